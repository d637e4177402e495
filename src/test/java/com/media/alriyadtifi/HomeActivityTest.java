/*
 * Tests the launcher in two states. With empty credentials HomeActivity runs activation against
 * the StandIns servers and, after the maker server refuses the PIN, ends on a subscription dialog
 * showing the MAC and a key. homeBehindActivation instead writes the URLs, credentials and login
 * preferences a successful activation leaves, and the tile tests click each tile and compare the
 * class of the activity it starts. waitFor and clickAll pump the main looper while the servers
 * answer.
 */
package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.ui.AppConfig;
import app.ui.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.StartApp;
import stubs.server.StandIns;

/** The launcher: activation (refused by the maker's stand-in) and, behind it, the home tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Stored as this device's MAC in setUp; the activation request must carry it and the
     * subscription dialog must show it.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";
    StandIns stands;
    Context app;

    @Before
    public void setUp() throws Exception {
        stands = StandIns.start();
        StartApp.pointAppConfig(stands);
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the MAC is in place before HomeActivity reads it.
        app.getSharedPreferences("Preferences", 0).edit().putString("uniquemacidis", MAC).commit();
        AppConfig.username = "";
        AppConfig.password = "";
    }

    @After
    public void tearDown() {
        stands.stop();
    }

    /**
     * Polls up to 10 seconds: each turn advances the main looper by 200 ms of virtual time,
     * running posted and delayed work, then sleeps 20 ms of real time so server replies can
     * arrive; the assertion fails once the deadline passes.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next one, or
     * null when none is left.
     */
    Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void refusedActivationEndsOnTheSubscriptionScreenWithMacAndKey() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // domain list -> lookup of this MAC (unknown: "null") -> server config -> activation panel
        waitFor(() -> home.activationLayout.getVisibility() == View.VISIBLE);
        // The server config reply set the login URL to the maker's activation endpoint.
        assertEquals(stands.maker.url() + "/api/activate", AppConfig.login);
        assertEquals(View.VISIBLE, home.pinEt.getVisibility());
        home.pinEt.setText("1234");
        home.activateButton.performClick();
        // The activity finishes after the refused reply, which marks that the request went out.
        waitFor(home::isFinishing);
        assertEquals("1234", stands.maker.activationRequests.getJSONObject(0).getString("pin"));
        assertEquals(MAC, stands.maker.activationRequests.getJSONObject(0).getString("mac"));
        Intent refused = nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), refused.getComponent().getClassName());
        assertTrue(refused.hasExtra("key"));
        // The refusal leaves the username empty.
        assertEquals("", AppConfig.username);

        Activity sub = Robolectric.buildActivity(SubscriptionActivity.class, refused).setup().get();
        // The subscription screen opens its dialog on setup, so the latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Each text is a string resource label followed by the value, here the mac_id label then
        // AA:BB:CC:DD:EE:01.
        assertEquals(app.getString(R.string.mac_id) + MAC, ((TextView) dialog.findViewById(R.id.mac_idis)).getText().toString());
        assertEquals(app.getString(R.string.device_key) + refused.getStringExtra("key"),
                ((TextView) dialog.findViewById(R.id.device_key)).getText().toString());
        // it can't be dismissed
        assertFalse(shadowOf(dialog).isCancelable());
        // Back leaves the dialog showing and the activity running.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(sub.isFinishing());
    }

    /** The state a successful activation leaves (server URLs, login, login prefs), then the home it opens. */
    HomeActivity homeBehindActivation() {
        // no lookup answers, so the refusing activation never runs
        AppConfig.domainListUrl = stands.maker.url() + "/none";
        AppConfig.serverUrl = stands.panel.url();
        AppConfig.baseUrl = stands.panel.url();
        AppConfig.username = "demo";
        AppConfig.password = "demo-pass";
        app.getSharedPreferences("mainAppPref", 0).edit().putString("isUsernameOrPin", "PIN_TYPE").commit();
        app.getSharedPreferences("loginauthprefs", 0).edit().putString("pinauth", "1234").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Called directly to show the menu without going through activation.
        home.startHome();
        assertEquals(View.VISIBLE, home.menuLayout.getVisibility());
        return home;
    }

    @Test
    public void eachTileOpensItsScreenBehindActivation() throws Exception {
        HomeActivity home = homeBehindActivation();
        // The refresh tile empties the cached streams; the tv tile click below must load them
        // again before starting its screen.
        home.refreshLayout.performClick();
        assertTrue(AppData.liveStreams.isEmpty());

        // Tile views paired with the screen each must start, in PIN login and the default,
        // non-television UI mode.
        Object[][] tiles = {
                {home.tvLayout, ExoMobileChannelsActivity.class},
                {home.movieLayout, MoviesMobileActivity.class},
                {home.seriesLayout, TvSeriesMobileActivity.class},
                {home.catchUpLayout, CatchUpTvActivity.class},
                {home.radioLayout, RadioPlayerActivity.class},
                {home.settingsLayout, SettingActivity.class},
                {home.appsLayout, AppListActivity.class},
                {home.allAppsLayout, AppInstallListNewActivity.class},
        };
        clickAll(home, tiles);
        assertFalse(AppData.liveStreams.isEmpty());

        // username login: the live, movie and series tiles open the M3U screens from the playlist
        app.getSharedPreferences("mainAppPref", 0).edit().putString("isUsernameOrPin", "USERNAME_TYPE").commit();
        // These group lists are static and emptied so no groups from an earlier test are reused.
        AppData.m3uLiveGroups.clear();
        AppData.m3uMovieGroups.clear();
        AppData.m3uSeriesGroups.clear();
        Object[][] m3uTiles = {
                {home.tvLayout, com.media.alriyadtifi.M3uTv.M3uClassicExoMobileActivity.class},
                {home.movieLayout, com.media.alriyadtifi.M3uVod.M3uMoviesMobileActivity.class},
                {home.seriesLayout, com.media.alriyadtifi.M3uVod.M3uTvSeriesMobileActivity.class},
        };
        clickAll(home, m3uTiles);
    }

    @Test
    public void tvHomeFillsItsRowsAndOpensTheBigScreens() throws Exception {
        // Television mode gives HomeActivity its movie and series grids and sends tiles to the
        // larger screens.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        HomeActivity home = homeBehindActivation();
        waitFor(() -> home.seriesGrid != null && home.seriesGrid.getChildCount() > 0 && home.movieGrid.getChildCount() > 0);
        // The info panel's first line is the first movie's name.
        assertEquals(home.movies.get(0).name, home.movieInfo.getText().toString().split("\n")[0]);
        home.movieGrid.getChildAt(0).performClick();
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local.
        Intent[] details = new Intent[1];
        waitFor(() -> (details[0] = nextStarted()) != null);
        assertEquals(MoviesOneSingleActivity.class.getName(), details[0].getComponent().getClassName());
        assertEquals(home.movies.get(0).name, details[0].getStringExtra("name"));

        Object[][] tiles = {
                {home.tvLayout, com.media.alriyadtifi.LiveTv.TvBoxExoNormalTvPlayerActivity.class},
                {home.movieLayout, MoviesOneActivity.class},
                {home.seriesLayout, TvSeriesOneActivity.class},
        };
        clickAll(home, tiles);
        // another live player setting opens the old live screen
        app.getSharedPreferences("liveplayerPreferences1", 0).edit().putString("liveappplayer1", "livevlcplayer1").commit();
        clickAll(home, new Object[][]{{home.tvLayout, com.media.alriyadtifi.OldLiveTv.ONExoTvPlayerActivity.class}});
        // Username login sends the three tiles to the M3U variants of the TV screens.
        app.getSharedPreferences("mainAppPref", 0).edit().putString("isUsernameOrPin", "USERNAME_TYPE").commit();
        Object[][] m3uTiles = {
                {home.tvLayout, com.media.alriyadtifi.LiveTv.M3uTvBoxExoNormalTvPlayerActivity.class},
                {home.movieLayout, com.media.alriyadtifi.M3uVod.M3uMoviesActivity.class},
                {home.seriesLayout, com.media.alriyadtifi.M3uVod.M3uTvSeriesActivity.class},
        };
        clickAll(home, m3uTiles);
    }

    /**
     * Clicks each tile in turn and takes the next started intent; because each poll removes what
     * it returns, the pairing holds only if every click starts exactly one activity.
     */
    void clickAll(HomeActivity home, Object[][] tiles) throws Exception {
        for (Object[] tile : tiles) {
            ((View) tile[0]).performClick();
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = nextStarted()) != null);
            assertNotNull(started[0].getComponent());
            assertEquals(((Class<?>) tile[1]).getName(), started[0].getComponent().getClassName());
        }
    }
}
