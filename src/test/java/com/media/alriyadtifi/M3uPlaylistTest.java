/*
 * Tests the username login, in which HomeActivity downloads the M3U playlist from the local panel
 * and ParseResponseTask sorts each entry into AppData's live, movie or series groups. setUp calls
 * behindActivation, which starts the StandIns servers, points AppConfig at them and seeds the
 * saved login. Each test then builds HomeActivity and uses waitUntil to poll the main looper until
 * a group list fills. Shared state is static: stands, the AppConfig fields, AppData's group lists
 * and StreamIndex.byId. behindActivation, waitUntil and openFromHome are public static so other
 * tests can call them.
 */
package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.model.StreamIndex;
import app.ui.AppConfig;
import app.ui.AppData;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandIns;

/** The username (M3U) login: HomeActivity loads get.php and ParseResponseTask fills AppData's M3U groups. */
@RunWith(RobolectricTestRunner.class)
public class M3uPlaylistTest {
    /**
     * Static because behindActivation, itself static, assigns it; a new set is started before each
     * test and stopped after it.
     */
    public static StandIns stands;

    /** The state a successful username activation leaves; the maker's lookups point at a 404. */
    @Before
    public void setUp() throws Exception {
        behindActivation();
    }

    @After
    public void tearDown() {
        // Stops the servers behindActivation started; without this, each test would leave its
        // servers running.
        stands.stop();
    }

    public static void behindActivation() throws Exception {
        stands = StandIns.start();
        // One /none URL serves all four side lookups, so home startup reaches the panel for them
        // but gets no useful data back.
        String none = stands.panel.url() + "/none";
        AppConfig.domainListUrl = AppConfig.updateUrl = AppConfig.versionCheckUrl = AppConfig.contactInfoUrl = none;
        // Stream URLs asserted later are built from this address plus the credentials below, e.g.
        // <panel>/live/demo/demo-pass/101.ts.
        AppConfig.serverUrl = AppConfig.baseUrl = stands.panel.url();
        AppConfig.username = "demo";
        AppConfig.password = "demo-pass";
        // Stores the username login type and the saved credentials as an activation would leave
        // them; commit() writes synchronously, so the activity built next already sees them.
        RuntimeEnvironment.getApplication().getSharedPreferences("mainAppPref", 0).edit().putString("isUsernameOrPin", "USERNAME_TYPE").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("loginauthprefs", 0).edit().putString("usernameauth", "demo").putString("passwordauth", "demo-pass").commit();
        // These lists are static, and tests treat a list turning non-empty as the end of a load,
        // so a leftover entry would end a wait at once.
        AppData.m3uLiveGroups.clear();
        AppData.m3uMovieGroups.clear();
        AppData.m3uSeriesGroups.clear();
    }

    /**
     * Polls done for at most about 10 seconds. Each round runs the tasks queued on Robolectric's
     * paused main looper, where posted results land, then sleeps 20 ms so background work such as
     * the download can progress. On timeout, fail() throws and ends the loop.
     */
    public static void waitUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Home after activation; tile 1 live, 2 movies, 3 series; returns the M3U screen it opens. */
    public static Activity openFromHome(int tile) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.startHome();
        // Waiting on the series groups assumes the playlist has series entries; a playlist without
        // them would time out here.
        waitUntil(() -> !AppData.m3uSeriesGroups.isEmpty());
        (tile == 1 ? home.tvLayout : tile == 2 ? home.movieLayout : home.seriesLayout).performClick();
        // The click only records the Intent; its class name picks the screen, which is then built
        // with that same Intent so the extras reach it.
        Intent next = shadowOf(home).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Runs the work the new screen posted during setup before handing it back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void groupTitlesLogosAndLiveMovieSeriesSplit() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup().get().startHome();
        waitUntil(() -> !AppData.m3uSeriesGroups.isEmpty());
        // Each name list starts with the fixed Favourite and History entries, followed by the
        // playlist's group names.
        assertEquals(Arrays.asList("Favourite", "History", "News", "Sports", "Radio"), AppData.m3uLiveGroupNames());
        assertEquals(Arrays.asList("Favourite", "History", "Drama", "Comedy"), AppData.m3uMovieGroupNames());
        assertEquals(Arrays.asList("Favourite", "History", "Crime", "Family"), AppData.m3uSeriesGroupNames());
        // %s is the stream type, so format(cred, "live") + "101.ts" gives
        // <panel>/live/demo/demo-pass/101.ts.
        String cred = stands.panel.url() + "/%s/demo/demo-pass/";
        // Group index 0 is News, yet News is third in the name list, so group indexes trail name
        // positions by two.
        StreamIndex news = AppData.m3uLiveGroups.get(0).streams.get(0);
        assertEquals("Capital News", news.name);
        assertEquals(stands.images.url() + "/images/live/101.png", news.logo);
        assertEquals(String.format(cred, "live") + "101.ts", news.url);
        // byId is keyed by stream name and holds the very object stored in the group.
        assertEquals(news, StreamIndex.byId.get("Capital News"));
        // Movie group 1 is Comedy, the fourth name after Favourite, History and Drama.
        StreamIndex comedy = AppData.m3uMovieGroups.get(1).streams.get(0);
        assertEquals("Kitchen Rules", comedy.name);
        assertEquals(String.format(cred, "movie") + "303.mp4", comedy.url);
        StreamIndex episode = AppData.m3uSeriesGroups.get(1).streams.get(2);
        // For series, the full EXTINF title, including the episode part, is kept in series_name.
        assertEquals("Cedar Street - S01E03 - Guests", episode.series_name);
        assertEquals("4113", episode.series_stream_id);
        assertEquals(stands.images.url() + "/images/series/402.jpg", episode.logo);
        assertEquals(4, AppData.m3uSeriesGroups.get(0).streams.size());
    }

    @Test
    public void strayAndUnattributedLinesOfAPlaylist() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Feeds a hand-written playlist straight to the parser, skipping the download; it mixes \n
        // and \r\n endings and includes a blank line.
        home.new ParseResponseTask().execute("#EXTM3U\n"
                + "http://h/live/u/p/999.ts\n"
                + "#EXTINF:-1 tvg-logo=\"http://h/t.png\" group-title=\"Kids\",Toons\n"
                + "#EXTINF:-1,Plain Channel\r\n"
                + "http://h/live/u/p/5.m3u8\r\n"
                + "#EXTINF:-1 group-title=\"Kids\",Cartoon, Extra\n"
                + "\n"
                + "http://h/movie/u/p/7.mkv\n");
        // Waits on movie groups because this playlist has no series entries, so waiting on series
        // would never end.
        waitUntil(() -> !AppData.m3uMovieGroups.isEmpty());
        // a URL without #EXTINF and an #EXTINF without URL are dropped; no group-title is group ""
        assertEquals(Arrays.asList("Favourite", "History", ""), AppData.m3uLiveGroupNames());
        StreamIndex plain = AppData.m3uLiveGroups.get(0).streams.get(0);
        assertEquals(1, AppData.m3uLiveGroups.get(0).streams.size());
        assertEquals("Plain Channel", plain.name);
        // A missing tvg-logo gives an empty string, not null.
        assertEquals("", plain.logo);
        // The \r\n ending of the URL line is not kept in url.
        assertEquals("http://h/live/u/p/5.m3u8", plain.url);
        // Only Plain Channel is registered; the movie entry is not added to byId.
        assertEquals(1, StreamIndex.byId.size());
        // The entry with a /movie/ .mkv URL lands in the movie groups, and the blank line between
        // its EXTINF and URL does not break the pair.
        assertEquals(Arrays.asList("Favourite", "History", "Kids"), AppData.m3uMovieGroupNames());
        // Only the first comma ends the EXTINF attributes; later commas stay in the name.
        assertEquals("Cartoon, Extra", AppData.m3uMovieGroups.get(0).streams.get(0).name);
        assertTrue(AppData.m3uSeriesGroups.isEmpty());
    }

    @Test
    public void failedDownloadOpensNothing() throws Exception {
        // A wrong password makes the panel refuse the playlist, which drives the failure path.
        AppConfig.password = "wrong";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Hiding the view first proves that the click below is what shows it.
        home.hideConnecting();
        // With no playlist loaded yet, the movies tile starts the download itself.
        home.movieLayout.performClick();
        assertEquals(View.VISIBLE, home.connectingLayout.getVisibility());
        // The view hides again once the failed download is handled; no groups are filled and no
        // screen is started.
        waitUntil(() -> home.connectingLayout.getVisibility() == View.GONE);
        assertTrue(AppData.m3uMovieGroups.isEmpty());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
