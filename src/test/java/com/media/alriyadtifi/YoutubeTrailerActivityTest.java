/*
 * Checks the path from a movie's details screen to the trailer player. It opens
 * MoviesOneSingleActivity with a movie's extras, waits for the trailer button to show, clicks it
 * and checks the started intent, then builds YoutubeTrailerActivity from that same intent. No page
 * script runs under Robolectric, so the test calls the YouTubePlayerBridge methods the page's
 * script would call. It reads each command the activity sends back as the last javascript: URL the
 * WebView was told to load. Each test gets its own StandIns servers, with AppConfig pointed at
 * them before any screen starts.
 */
package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import start.StartApp;
import stubs.server.StandIns;

/** The movie details' trailer button hands the movie's YouTube id to the YouTube player. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTrailerActivityTest {
    /**
     * Servers for the app's network requests; a new set starts before each test and stops after
     * it, so each test gets its own ports.
     */
    StandIns stands;

    @Before
    public void setUp() throws Exception {
        stands = StandIns.start();
        // Must run after start and before any activity is built, because it copies the new
        // servers' URLs into AppConfig's static settings, which the screens read.
        StartApp.pointAppConfig(stands);
    }

    @After
    public void tearDown() {
        stands.stop();
    }

    /**
     * Depth-first search in child order: returns the view itself if it is a WebView, else the
     * first WebView found under it, or null when there is none.
     */
    static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void trailerButtonHandsTheMovieTrailerToThePlayer() throws Exception {
        // the extras the movie list sends for "The Quiet Harbour" (get_vod_info)
        Intent details = new Intent(RuntimeEnvironment.getApplication(), MoviesOneSingleActivity.class)
                .putExtra("movieImage", "").putExtra("movieGenre", "Drama").putExtra("moviePlot", "n/a")
                .putExtra("movieCast", "n/a").putExtra("movieRating", "7.4").putExtra("movieDirector", "n/a")
                .putExtra("releaseDate", "2021-03-12").putExtra("duration", "n/a").putExtra("coverback", "")
                .putExtra("youtube", "kQ3mXc8vP0s").putExtra("tmdb_id", "1001").putExtra("streamId", "301")
                .putExtra("name", "The Quiet Harbour").putExtra("streamExt", "mp4").putExtra("isFav", false)
                .putExtra("mIndex", 0).putExtra("catIndex", 0);
        // setup() runs create, start and resume and makes the window visible, so the details
        // screen begins its own loading here.
        MoviesOneSingleActivity movie = Robolectric.buildActivity(MoviesOneSingleActivity.class, details).setup().get();
        // Polls for up to 8 s of wall-clock time. Each pass runs what is queued on the main
        // looper, then sleeps 20 ms so work on other threads, such as replies from the servers,
        // can arrive. The loop ends after 8 s either way, and the assertions below then decide.
        long end = System.currentTimeMillis() + 8000;
        while (movie.trailerLayout.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        movie.trailerLayout.performClick();
        // getNextStartedActivity returns the intent the click passed to startActivity; its
        // "trailer" extra must carry the movie's "youtube" value, kQ3mXc8vP0s.
        Intent trailer = shadowOf(movie).getNextStartedActivity();
        assertEquals(YoutubeTrailerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("kQ3mXc8vP0s", trailer.getStringExtra("trailer"));

        // The player screen is built from the exact intent the click produced, so the extra it
        // reads is the one checked above.
        YoutubeTrailerActivity activity = Robolectric.buildActivity(YoutubeTrailerActivity.class, trailer).setup().get();
        // the player view starts its web player once the network is reported up (a sticky
        // broadcast on a device); then the page's script calls the bridge
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the looper delivers the broadcast; after that the player view's WebView exists
        // and has the bridge registered.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = findWebView(activity.youTubePlayerView);
        ShadowWebView shadowWeb = shadowOf(web);
        // This is the object the player view registered with addJavascriptInterface under the name
        // YouTubePlayerBridge; calling it here plays the part of the page's script.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowWeb.getJavascriptInterface("YouTubePlayerBridge");
        // Sent in the page's order, API ready before player ready. After both, the activity must
        // have loaded its video: the trailer id with a start of 0.0 seconds.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:loadVideo('kQ3mXc8vP0s', 0.0)", shadowWeb.getLastLoadedUrl());

        // play/pause and seek keys
        bridge.sendStateChange("PLAYING");
        // The bridge takes numbers as strings, as the page's script sends them. Here that is a 120
        // s video at 20 s, which gives the seek keys a length and a starting position.
        bridge.sendVideoDuration("120");
        bridge.sendVideoCurrentTime("20");
        shadowOf(Looper.getMainLooper()).idle();
        // While the state is PLAYING, the centre key must pause, which shows up as pauseVideo
        // being the last command.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:pauseVideo()", shadowWeb.getLastLoadedUrl());
        // Two right presses move the pending position from 20 s to 40 s. The overlay shows it
        // against the 120 s length as 0:40 / 2:00 before any seek is checked.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(View.VISIBLE, activity.seekOverlayLayout.getVisibility());
        assertEquals("0:40 / 2:00", activity.seekTimeText.getText().toString());
        // Moves the looper's clock 1.5 s so that delayed tasks posted by the key presses run; only
        // then are the seekTo(40.0) command and the hidden overlay expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("javascript:seekTo(40.0)", shadowWeb.getLastLoadedUrl());
        assertEquals(View.GONE, activity.seekOverlayLayout.getVisibility());
        // An ENDED state must close the player screen, which Robolectric reports through
        // isFinishing once finish() has been called.
        bridge.sendStateChange("ENDED");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
