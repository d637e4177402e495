/*
 * Drives the TV movies path end to end under Robolectric, against an Xtream-style panel that is
 * created before each test and stopped after it. setUp empties the shared static catalogue and
 * favourites state, points AppConfig at the panel and switches the UI mode to television, all
 * before any activity is built. The test then builds each screen from the intent the previous one
 * started, so the order is home, movie list, details, player. The package-visible helpers await,
 * nextStarted and clickItem poll or drive the main looper so posted work runs while the test
 * waits, and other tests can reuse them.
 */
package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

import app.model.CategoryGroup;
import app.model.Movie;
import app.ui.AppConfig;
import app.ui.AppData;
import stubs.server.StandIn;
import stubs.server.XtreamPanel;

/** TV: home movies tile, category list (D-pad and click), poster grid, get_vod_info details, Play, the Exo player's stream. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTvPathTest {
    /**
     * Replaced in setUp and stopped in tearDown, so each test gets its own panel and its own URL.
     */
    private XtreamPanel panel;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed to start, so every expected URL below is read back from panel.url()
        // rather than written out.
        panel = (XtreamPanel) new XtreamPanel(StandIn.loadData()).start(0);
        // The reset must come before any activity is built, because the screens read AppConfig and
        // the static lists when created.
        behindActivation(panel);
        // HomeActivity.isTvDevice takes a UiModeManager, so its mode is set here as well as any
        // layout choice.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    /**
     * The state a successful PIN activation leaves (and no catalogue or stores kept from another test); no lookup
     * server, so HomeActivity does not start the activation again while the test runs.
     */
    static void behindActivation(XtreamPanel panel) {
        // Static lists and maps outlive a single test in the same JVM; emptying them keeps an
        // earlier test's catalogue out of the grid counts asserted below.
        AppData.vodCategories.clear();
        AppData.movies.clear();
        Movie.moviesById.clear();
        CategoryGroup.byId.clear();
        // The favourites stores are static too, and are nulled so none carries over from another
        // test.
        MoviesOneActivity.favourites = null;
        MoviesMobileActivity.favouritesStore = null;
        MoviesOneSingleActivity.favoritesStore = null;
        ExoNewMoviesPlayerActivity.favoritesStore = null;
        // The empty domain list URL is what the doc comment calls having no lookup server.
        AppConfig.domainListUrl = "";
        // Server and base URL both point at the panel, so every request, including the stream URL
        // asserted at the end, is built from panel.url().
        AppConfig.serverUrl = panel.url();
        AppConfig.baseUrl = panel.url();
        AppConfig.username = "demo";
        AppConfig.password = "demo-pass";
        Context app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so both values are stored before
        // HomeActivity reads them.
        app.getSharedPreferences("mainAppPref", 0).edit().putString("isUsernameOrPin", "PIN_TYPE").commit();
        app.getSharedPreferences("loginauthprefs", 0).edit().putString("pinauth", "1234").commit();
    }

    /**
     * Polls value until it gives non-null or about 8 s pass, idling the main looper and sleeping
     * 20 ms per round; on timeout it returns null instead of failing, so callers assert on the
     * result. A value that turns non-null on the fourth call returns after three rounds, about 60
     * ms plus looper work.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        T v;
        while ((v = value.get()) == null && System.currentTimeMillis() < end) {
            // Idling runs work posted to the main thread, such as the callbacks that store network
            // replies.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return v;
    }

    /**
     * Each poll takes one intent off the activity's started queue and drops it if its component is
     * another class, so earlier intents for other screens are consumed. The first match is
     * returned; none within 8 s fails the assertion with the class name.
     */
    static Intent nextStarted(Activity a, Class<?> cls) throws InterruptedException {
        Intent i = await(() -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(cls.getName()) ? next : null;
        });
        assertNotNull("started " + cls.getSimpleName(), i);
        return i;
    }

    /**
     * Builds a fresh row view from the adapter and passes the position as both position and id,
     * which is what the item-click listener then receives.
     */
    static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void tileToCategoryToDetailsToExoPlayerStream() throws Exception {
        // setup() runs create, start and resume, so the tile's click listener is in place.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.movieLayout.performClick();
        Intent list = nextStarted(home, MoviesOneActivity.class);

        MoviesOneActivity movies = Robolectric.buildActivity(MoviesOneActivity.class, list).setup().get();
        // Before any key press the grid holds the 3 posters of the category the screen opens with.
        assertEquals(3, movies.channelGrid.getCount());
        // One ACTION_DOWN event is reused for every D-pad press.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        movies.categoryList.onKeyDown(down.getKeyCode(), down); // first selection, as the list takes on a TV's first layout
        // A second of looper time lets the work of the first selection, including delayed posts,
        // finish before more keys arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three more presses move the selection three rows; the category reached has 1 poster,
        // asserted after another idle.
        for (int i = 0; i < 3; i++) {
            movies.categoryList.onKeyDown(down.getKeyCode(), down);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, movies.channelGrid.getCount());
        // Clicking row 2 fills the static channelList, whose first entry is read straight from the
        // class.
        clickItem(movies.categoryList, 2);
        assertEquals("The Quiet Harbour", MoviesOneActivity.channelList.get(0).name);
        // Grid position 1 is the second film, whose name travels to the details screen as the name
        // extra.
        clickItem(movies.channelGrid, 1);
        Intent details = nextStarted(movies, MoviesOneSingleActivity.class);
        assertEquals("Winter Roads", details.getStringExtra("name"));

        MoviesOneSingleActivity single = Robolectric.buildActivity(MoviesOneSingleActivity.class, details).setup().get();
        single.playLayout.performClick();
        Intent play = nextStarted(single, ExoNewMoviesPlayerActivity.class);

        ExoNewMoviesPlayerActivity player = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, play).setup().get();
        // The player's URI is the base URL, /movie/, username, password, then the film id with its
        // extension, so the whole path is /movie/demo/demo-pass/302.mkv under the panel URL.
        assertEquals(panel.url() + "/movie/demo/demo-pass/302.mkv",
                player.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
