/*
 * Talks to a Ministra portal over plain HttpURLConnection GETs on portal.php. newSession derives
 * the URLs from AppConfig. connect must then run the handshake, because every later call sends the
 * token it stores as a Bearer header. Every call goes through reply, which adds set-top-box
 * headers, parses the body as JSON and records the outcome in lastStatusCode. Callers receive
 * null, "" or an empty Vector when no usable answer came.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Client of the Ministra portal.php calls the players make. Every request runs on the caller's
 * thread; a null session makes no request.
 */
public final class StalkerApi {
    private static final String TAG = "StalkerApi";

    // 0 after a successful request, else the HTTP status (-1 when no answer came)
    public static int lastStatusCode = 0;

    public static StalkerSession newSession() {
        StalkerSession session = new StalkerSession();
        String url = AppConfig.serverUrl;
        int pos = url.indexOf("://");
        if (pos > 0) {
            PortalConfig.scheme = url.substring(0, pos);
            session.host = url.substring(pos + 3);
        } else {
            session.host = url;
        }
        session.portalUrl = url + "/portal.php";
        session.mac = AppConfig.macAddress;
        return session;
    }

    /**
     * Handshake, then get_profile. Returns 0 when the portal accepts the device, 2 when it refuses
     * it, 1 when no answer came.
     */
    public static int connect(StalkerSession session, Context context) {
        if (session == null) {
            return 1;
        }
        // The MAC goes into the Cookie header, so the device MAC's colons are written as %3A,
        // their URL-encoded form.
        if (session.mac == null || session.mac.isEmpty()) {
            session.mac = DeviceIdentity.getPrimaryMac(context).replace(":", "%3A");
        }
        // The handshake is sent while the token is still empty, so reply adds no Authorization
        // header. A missing or empty token counts as no answer (1).
        JSONObject js = request(session, "type=stb&action=handshake&token=");
        if (js == null || js.optString("token").isEmpty()) {
            return 1;
        }
        session.token = js.optString("token");
        js = request(session, "type=stb&action=get_profile&hd=1&stb_type=MAG254&num_banks=2&sn=&device_id=&device_id2=&signature=&auth_second_step=1&not_valid_token=0");
        if (js == null) {
            return 1;
        }
        // A reply without a "status" field counts as accepted.
        if (js.optInt("status", 0) != 0) {
            Log.d(TAG, "connect: refused " + js.optString("block_msg"));
            return 2;
        }
        return 0;
    }

    /** create_link for a movie or, with series set, one episode of it; "" on failure. */
    public static String createLink(StalkerSession session, String cmd, String series) {
        if (session == null) {
            return "";
        }
        JSONObject js = request(session, "type=vod&action=create_link&cmd=" + encode(cmd) + "&series=" + encode(series)
                + "&forced_storage=undefined&disable_ad=0&download=0");
        if (js == null) {
            return "";
        }
        String link = js.optString("cmd");
        int pos = link.indexOf(" ");
        return pos > 0 ? link.substring(pos + 1) : link;
    }

    /**
     * Passes the episode as the series parameter of createLink.
     */
    public static String createEpisodeLink(StalkerSession session, String cmd, String episode) {
        return createLink(session, cmd, episode);
    }

    /** Loads the pages from (inclusive) to to (exclusive) of a category with get_ordered_list. */
    public static Vector<VodMovie> loadMovies(StalkerSession session, Category category, int from, int to) {
        Vector<VodMovie> movies = new Vector<>();
        if (session == null) {
            return movies;
        }
        // Pages are counted from zero here but from one on the portal. For example, from 0 and to
        // 2 request p=1 and p=2. The first failed page stops the loop, so later pages stay
        // unloaded.
        for (int page = from; page < to; page++) {
            JSONObject js = request(session, "type=vod&action=get_ordered_list&category=" + encode(category.id)
                    + "&genre=*&p=" + (page + 1) + "&sortby=added&fav=0&not_ended=0&hd=0");
            if (js == null) {
                break;
            }
            // totalCount and pageSize keep their old values when the reply lacks the field.
            // loadedPages counts every page that got an answer, even one without data.
            category.totalCount = js.optInt("total_items", category.totalCount);
            category.pageSize = js.optInt("max_page_items", category.pageSize);
            category.loadedPages++;
            JSONArray data = js.optJSONArray("data");
            if (data == null) {
                continue;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                VodMovie movie = VodMovie.parse(item, session.host, false);
                // a movie seen before keeps its first object
                if (movie == null) {
                    movie = VodMovie.moviesByName.get(item.optString("name"));
                }
                if (movie != null) {
                    movies.add(movie);
                }
            }
        }
        Log.d(TAG, "loadMovies: " + category.id + " " + movies.size());
        return movies;
    }

    /** get_categories: the portal's VOD categories, parsed into AppCache.queue. */
    public static void loadCategories(StalkerSession session) {
        // This call reads the whole reply, not request(), because request() reads "js" as an
        // object while here "js" is an array.
        JSONObject reply = session == null ? null : reply(session, "type=vod&action=get_categories");
        JSONArray js = reply == null ? null : reply.optJSONArray("js");
        if (js == null) {
            return;
        }
        // The queue is only cleared once an array has arrived, so a failed call leaves the
        // previous categories in place. Entries that Category.parse rejects are skipped.
        synchronized (AppCache.lock) {
            AppCache.queue.clear();
            for (int i = 0; i < js.length(); i++) {
                Category category = Category.parse(js.optJSONObject(i));
                if (category != null) {
                    AppCache.queue.add(category);
                }
            }
        }
        Log.d(TAG, "loadCategories: " + AppCache.queue.size());
    }

    public static void reportPlayback(StalkerSession session, String id, String url) {
        if (session == null) {
            return;
        }
        // The reply is not read. Logging is done purely for its effect on the portal.
        request(session, "type=stb&action=log&real_action=play&param=" + encode(url) + "&content_id=" + encode(id) + "&tmp_type=2");
    }

    public static void reportStop(StalkerSession session) {
        if (session == null) {
            return;
        }
        request(session, "type=stb&action=log&real_action=stop&param=&content_id=&tmp_type=2");
    }

    /**
     * Maps a video width to a quality name. For example, 1279 gives "white", 1280 and 1919 give
     * "hd", 1920 gives "fullhd", and 3840 or more gives "4k".
     */
    public static String qualityForWidth(int width) {
        if (width < 1280) {
            return "white";
        }
        if (width < 1920) {
            return "hd";
        }
        if (width < 3840) {
            return "fullhd";
        }
        return "4k";
    }

    /**
     * Null becomes an empty parameter, so the query text never contains "null".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** GETs portal.php with the given query and returns its "js" object, or null. */
    private static JSONObject request(StalkerSession session, String query) {
        JSONObject reply = reply(session, query);
        return reply == null ? null : reply.optJSONObject("js");
    }

    /** GETs portal.php with the given query and returns the whole reply, or null. */
    private static JSONObject reply(StalkerSession session, String query) {
        HttpURLConnection connection = null;
        try {
            // Each call opens a new connection with 10-second connect and read timeouts. The fixed
            // JsHttpRequest suffix is appended after the caller's query.
            URL url = new URL(session.portalUrl + "?" + query + "&JsHttpRequest=1-xml");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", AppConfig.userAgent);
            connection.setRequestProperty("X-User-Agent", "Model: MAG254; Link: Ethernet");
            // The MAC, language and URL-encoded time zone travel as cookies. The Bearer header is
            // added only after connect has stored a token.
            connection.setRequestProperty("Cookie", "mac=" + session.mac + "; stb_lang=en; timezone=" + encode(AppConfig.timeZone));
            if (session.token != null && !session.token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + session.token);
            }
            // A non-200 answer logs the query, keeps the code in lastStatusCode and returns null
            // without reading the body.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "request: " + code + " " + query);
                lastStatusCode = code;
                return null;
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine drops the line breaks, so the body is joined into one string before it is
            // parsed.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            // The status is set to 0 before parsing. If the JSON is invalid, the catch then
            // overwrites it with -1.
            lastStatusCode = 0;
            return new JSONObject(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
            lastStatusCode = -1;
            return null;
        } finally {
            // The connection is released on every path, including non-200 answers and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
