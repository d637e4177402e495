package app.ui;

public final class AppConfig {
    /**
     * Mutable global settings; login replies overwrite serverUrl, baseUrl and login at runtime.
     */
    public static String extraParams = "";

    public static int tzOffset = -1;
    public static String deviceKey = null;
    public static String version = "1.0";
    public static int refreshInterval = 0x1D;
    public static int hoursPerWeek = 168;
    public static String defaultPin = "0000";
    public static String timeZone = "Europe/Luxembourg";
    public static String macAddress = "";
    public static String serverUrl = "";
    /**
     * baseUrl prefixes every category block key, so changing it hides prior block lists.
     */
    public static String baseUrl = "";
    public static String username = "";
    public static String password = "";
    public static String playerApiPath = "/player_api.php";
    public static String liveApiPath = "/player_api.php";
    public static String vodApiPath = "/player_api.php";
    public static String seriesApiPath = "/player_api.php";

    public static int maxCacheSize = 16555;
    public static int timeoutSeconds = 0x012D;
    public static int buildCode = 0x0073;
    public static int pageSize = 0x0046;

    // 미디어 키 코드
    public static int keyPlay = 0x007E;
    public static int keyPause = 0x007F;
    public static int keyStop = 0x0056;
    public static int keyFastForward = 0x005A;
    public static int keyRewind = 0x0059;
    public static int keyNext = 0x0057;
    public static int keyPrevious = 0x0058;
    public static int keyInfo = 0x00A5;
    public static int keyFavourite = 0x00AE;
    public static int keyExit = 0x006F;
    public static int keyPassThrough = 0x0018;
    public static int keyPassThroughSecond = 0x0019;
    public static int channelUpKeyCode = 0x00A6;
    public static int channelDownKeyCode = 0x00A7;
    public static int channelListKeyCode = 0x00AC;
    public static int searchKey = 0x0054;
    public static int configCode = 0x00B0;

    public static String imageBaseUrl = "https://image.tmdb.org/t/p/w500";

    // 로그인
    public static String login = "";
    public static String portalName = "";
    public static String expiryDate = "";
    public static String parentPassword = defaultPin;
    public static String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
    public static String updateUrl = "http://update.example/panel/update/request/";
    // Contact info JSON (info, email, phone) shown on the home screen; set with the other server settings.
    public static String contactInfoUrl = "";
    // Home start-up: the list of lookup domains (JSON array), the server config (JSON array of
    // {login,url}), the background ({"back"}) and the key of the panel's update reply.
    public static String domainListUrl = "";
    public static String configUrl = "";
    public static String backgroundUrl = "";
    public static String updateKey = "";
    // Other servers the code names: the app version check, TMDB's API and images, the placeholder art.
    public static String versionCheckUrl = "https://updates.example/api/app/apk/version/";
    public static String tmdbApiUrl = "https://api.themoviedb.org/3/";
    public static String tmdbImageUrl = "https://image.tmdb.org/t/p/";
    public static String assetsUrl = "http://assets.example/placeholders/";

    static {
        // These parse results are discarded and have no effect.
        Integer.parseInt("DA", 16);
        Integer.parseInt("70", 16);
        Integer.parseInt("40", 16);
    }
}
