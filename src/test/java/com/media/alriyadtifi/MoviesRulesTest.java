/*
 * Checks the movie-screen rules on both the TV path (MoviesOneActivity with
 * MoviesOneSingleActivity details) and the phone path (MoviesMobileActivity with
 * MoviesM3uDetailActivity). setUp starts the StandIns servers, points the app at the panel and
 * TMDB, and sets the UI mode to television. In that mode the home tile opens the TV list; tests
 * that need the phone screens switch the mode to normal first. fromTile goes through HomeActivity
 * so the catalogue loads as a user would see it, and several tests read the static
 * MoviesOneActivity.channelList directly. What the screens saved is checked through
 * FavouritesStore, ProgressStore and RecentPlaysDb.
 */
package com.media.alriyadtifi;

import static com.media.alriyadtifi.MoviesTvPathTest.await;
import static com.media.alriyadtifi.MoviesTvPathTest.behindActivation;
import static com.media.alriyadtifi.MoviesTvPathTest.clickItem;
import static com.media.alriyadtifi.MoviesTvPathTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.livetv.db.FavouritesStore;
import app.livetv.db.ProgressStore;
import app.livetv.db.RecentPlaysDb;
import app.model.Movie;
import app.ui.AppConfig;
import stubs.server.StandIns;

/** Rules of the movie screens: sort, search, favourites, parental lock, resume, trailer, next/previous, player choice, failures. */
@RunWith(RobolectricTestRunner.class)
public class MoviesRulesTest {
    private StandIns stands;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        stands = StandIns.start();
        behindActivation(stands.panel);
        // Sends TMDB API and image lookups to the local tmdb server.
        AppConfig.tmdbApiUrl = stands.tmdb.url() + "/3/";
        AppConfig.tmdbImageUrl = stands.tmdb.url() + "/t/p/";
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    @After
    public void tearDown() {
        stands.stop();
    }

    /** The movies screen as the home tile opens it (TV or phone), with the catalogue loaded. */
    private static <T extends android.app.Activity> T fromTile(Class<T> screen) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.movieLayout.performClick();
        // The Intent the tile started, fetched through nextStarted, builds the requested screen.
        return Robolectric.buildActivity(screen, nextStarted(home, screen)).setup().get();
    }

    private static MoviesOneActivity tvList() throws Exception {
        return fromTile(MoviesOneActivity.class);
    }

    private static List<String> names(List<Movie> movies) {
        List<String> out = new ArrayList<>();
        for (Movie m : movies) {
            out.add(m.name);
        }
        return out;
    }

    private static View inDialog(int id) {
        // Reads from the most recently shown dialog, so call it right after the action that opened
        // that dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void longClick(AdapterView<?> grid, int position) {
        // Calls the long-click listener directly with a null view; only the position reaches it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }

    /**
     * Kept so a test can hand a result back to the list as if the details screen had closed.
     */
    private Intent detailsIntent;

    private MoviesOneSingleActivity details(MoviesOneActivity list, int position) throws Exception {
        clickItem(list.channelGrid, position);
        detailsIntent = nextStarted(list, MoviesOneSingleActivity.class);
        return Robolectric.buildActivity(MoviesOneSingleActivity.class, detailsIntent).setup().get();
    }

    @Test
    public void sortDialogOrdersTheShownMoviesAndRemembersTheChoice() throws Exception {
        MoviesOneActivity list = tvList();
        // The starting order; the last choice, p2, brings it back.
        assertEquals(List.of("Kitchen Rules", "The Quiet Harbour", "Winter Roads"), names(MoviesOneActivity.channelList));
        // Each checkbox id is paired by index with the order it must give, e.g. p5 gives Winter
        // Roads, The Quiet Harbour, Kitchen Rules.
        int[] boxes = {R.id.p3_checkbox, R.id.p4_checkbox, R.id.p5_checkbox, R.id.p2_checkbox};
        String[][] orders = {{"The Quiet Harbour", "Winter Roads", "Kitchen Rules"}, {"Kitchen Rules", "The Quiet Harbour", "Winter Roads"},
                {"Winter Roads", "The Quiet Harbour", "Kitchen Rules"}, {"Kitchen Rules", "The Quiet Harbour", "Winter Roads"}};
        for (int i = 0; i < boxes.length; i++) {
            list.sortButton.performClick();
            inDialog(boxes[i]).performClick();
            assertEquals(List.of(orders[i]), names(MoviesOneActivity.channelList));
        }
        // Reopening the dialog shows the last choice, p2, still checked.
        list.sortButton.performClick();
        assertTrue(((android.widget.CheckBox) inDialog(R.id.p2_checkbox)).isChecked());

        // The phone list, built here from an empty Intent, applies the same p5 order.
        MoviesMobileActivity phone = Robolectric.buildActivity(MoviesMobileActivity.class, new Intent()).setup().get();
        phone.findViewById(R.id.sort_btn).performClick();
        inDialog(R.id.p5_checkbox).performClick();
        assertEquals(List.of("Winter Roads", "The Quiet Harbour", "Kitchen Rules"), names(phone.movies));
    }

    @Test
    public void sortLatestOnThePhoneListsTheChosenCategory() throws Exception {
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        MoviesMobileActivity phone = fromTile(MoviesMobileActivity.class);
        // After picking category 3, the p2 sort keeps only that category's movie, not the whole
        // catalogue.
        phone.categoryList.performItemClick(null, 3, 3);
        phone.findViewById(R.id.sort_btn).performClick();
        inDialog(R.id.p2_checkbox).performClick();
        assertEquals(List.of("Kitchen Rules"), names(phone.movies));
    }

    @Test
    public void moviesAddedAtTheSameTimeAreAllListed() throws Exception {
        // Editing panel.data before the list loads changes what the panel serves.
        JSONArray streams = stands.panel.data.getJSONObject("panel").getJSONArray("vod_streams");
        // A copy of stream 1 with a new id and name keeps its other fields, so both carry the same
        // added time.
        streams.put(new JSONObject(streams.getJSONObject(1).toString()).put("stream_id", 305).put("name", "Winter Roads Again"));
        tvList();
        // Both movies are listed, the copy ahead of the original.
        assertEquals(List.of("Kitchen Rules", "The Quiet Harbour", "Winter Roads Again", "Winter Roads"), names(MoviesOneActivity.channelList));
    }

    @Test
    public void searchKeepsNamesContainingTheTextIgnoringCase() throws Exception {
        MoviesOneActivity list = tvList();
        list.searchButton.performClick();
        ((TextView) inDialog(R.id.search_et)).setText("  ");
        inDialog(R.id.search_ok_button).performClick();
        assertEquals(app.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        assertEquals(3, MoviesOneActivity.channelList.size());
        list.searchButton.performClick();
        ((TextView) inDialog(R.id.search_et)).setText("HARB");
        inDialog(R.id.search_ok_button).performClick();
        assertEquals(List.of("The Quiet Harbour"), names(MoviesOneActivity.channelList));
        // The counter reads "1 / 1" for the single match.
        assertEquals("1 / 1", list.channelCountText.getText().toString());

        MoviesMobileActivity phone = Robolectric.buildActivity(MoviesMobileActivity.class, new Intent()).setup().get();
        phone.searchField.setText("road");
        phone.searchButton.performClick();
        assertEquals(List.of("Winter Roads"), names(phone.movies));
    }

    @Test
    public void favouritesFromListAndDetailsShowInTheFavouriteRow() throws Exception {
        MoviesOneActivity list = tvList();
        // Position 2 is Winter Roads, stream id 302.
        longClick(list.channelGrid, 2);
        assertTrue(((TextView) inDialog(R.id.fav_text)).getText().toString().contains("Winter Roads"));
        inDialog(R.id.dialog_okay).performClick();
        assertEquals(app.getString(R.string.added_to_favourites), ShadowToast.getTextOfLatestToast());
        // Favourites are keyed by serverUrl + stream id with no separator, e.g. <panel url> +
        // "302".
        assertTrue(new FavouritesStore(app).getMovies().contains(AppConfig.serverUrl + "302"));
        // Category position 1 is the Favourite row, which now shows just this movie.
        clickItem(list.categoryList, 1);
        assertEquals(List.of("Winter Roads"), names(MoviesOneActivity.channelList));

        MoviesOneSingleActivity single = details(list, 0);
        // favLL on the details screen toggles the favourite off again.
        single.findViewById(R.id.favLL).performClick();
        assertFalse(new FavouritesStore(app).getMovies().contains(AppConfig.serverUrl + "302"));
        // When details returns a result, the list rebuilds its Favourite row, which is now empty.
        shadowOf(list).receiveResult(detailsIntent, 0, null);
        assertEquals(0, MoviesOneActivity.channelList.size());
    }

    @Test
    public void lockedCategoryAsksForThePin() throws Exception {
        JSONObject panel = stands.panel.data.getJSONObject("panel");
        // Adds category 12, Adults 18+, holding one movie, Night Club, copied from stream 2 with
        // its own id and added time.
        panel.getJSONArray("vod_categories").put(new JSONObject().put("category_id", "12").put("category_name", "Adults 18+"));
        panel.getJSONArray("vod_streams").put(new JSONObject(panel.getJSONArray("vod_streams").getJSONObject(2).toString())
                .put("stream_id", 304).put("name", "Night Club").put("category_id", "12").put("added", "1716000000"));
        MoviesOneActivity list = tvList();
        // Night Club is not among the starting three.
        assertEquals(3, MoviesOneActivity.channelList.size());
        clickItem(list.categoryList, 4);
        // Clicking the locked category shows nothing until the PIN is accepted.
        assertEquals(0, MoviesOneActivity.channelList.size());
        ((TextView) inDialog(R.id.lock_et)).setText("1111");
        inDialog(R.id.lock_ok_button).performClick();
        assertEquals(app.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        ((TextView) inDialog(R.id.lock_et)).setText(AppConfig.parentPassword);
        inDialog(R.id.lock_ok_button).performClick();
        assertEquals(List.of("Night Club"), names(MoviesOneActivity.channelList));
        // on the phone, a cancelled PIN keeps the category locked through the "latest" sort
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        MoviesMobileActivity phone = fromTile(MoviesMobileActivity.class);
        phone.categoryList.performItemClick(null, 4, 4);
        inDialog(R.id.lock_cancel_button).performClick();
        phone.findViewById(R.id.sort_btn).performClick();
        inDialog(R.id.p2_checkbox).performClick();
        assertEquals(0, phone.movies.size());
    }

    @Test
    public void savedPositionOffersContinueAndThePlayerResumes() throws Exception {
        // Saves a position of 1,710,000 ms out of 5,700,000 ms; the details bar shows 30 because
        // 1710000 / 5700000 = 0.30.
        new ProgressStore(app).add("Winter Roads", "1710000", "5700000");
        MoviesOneSingleActivity single = details(tvList(), 2);
        assertEquals(View.VISIBLE, single.continueLayout.getVisibility());
        assertEquals(30, single.progressBar.getProgress());
        single.continueLayout.performClick();
        // Continue starts the player with isResume true; Play starts it with false.
        assertTrue(nextStarted(single, ExoNewMoviesPlayerActivity.class).getBooleanExtra("isResume", false));
        single.playLayout.performClick();
        assertFalse(nextStarted(single, ExoNewMoviesPlayerActivity.class).getBooleanExtra("isResume", true));

        // Once the saved position is gone, a result from the player hides Continue, so the details
        // screen rechecks progress whenever it gets a result.
        new ProgressStore(app).remove("Winter Roads");
        shadowOf(single).receiveResult(new Intent(single, ExoNewMoviesPlayerActivity.class), 0, null);
        assertEquals(View.GONE, single.continueLayout.getVisibility());
    }

    @Test
    public void nextAndPreviousPlayTheNeighboursOfTheList() throws Exception {
        // Position 1 plays 301.mp4: next goes to its neighbour 302.mkv, and previous from there
        // comes back to 301.mp4.
        MoviesOneSingleActivity single = details(tvList(), 1);
        single.playLayout.performClick();
        Intent play = nextStarted(single, ExoNewMoviesPlayerActivity.class);
        ExoNewMoviesPlayerActivity player = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, play).setup().get();
        player.nextIcon.performClick();
        Intent next = nextStarted(player, ExoNewMoviesPlayerActivity.class);
        assertEquals(AppConfig.serverUrl + "/movie/demo/demo-pass/302.mkv", next.getStringExtra("url"));
        // The first player finishes when it hands over to the next.
        assertTrue(player.isFinishing());
        ExoNewMoviesPlayerActivity second = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, next).setup().get();
        second.prevIcon.performClick();
        assertEquals(AppConfig.serverUrl + "/movie/demo/demo-pass/301.mp4",
                nextStarted(second, ExoNewMoviesPlayerActivity.class).getStringExtra("url"));
    }

    @Test
    public void phonePlayButtonStartsThePlayerTheSettingChooses() throws Exception {
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        MoviesMobileActivity list = fromTile(MoviesMobileActivity.class);
        // Each appplayer value is paired by index with the player class it must start.
        String[] settings = {"vodijkplayer", "vodvlcplayer"};
        Class<?>[] players = {IjkMoviesMobilePlayerActivity.class, VlcMoviesMobileActivity.class};
        for (int i = 0; i < settings.length; i++) {
            app.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", settings[i]).commit();
            clickItem(list.movieGrid, 0);
            MoviesM3uDetailActivity detail = Robolectric.buildActivity(MoviesM3uDetailActivity.class,
                    nextStarted(list, MoviesM3uDetailActivity.class)).setup().get();
            detail.watchmovie.performClick();
            assertEquals(AppConfig.serverUrl + "/movie/demo/demo-pass/303.mp4", nextStarted(detail, players[i]).getStringExtra("url"));
        }
    }

    @Test
    public void ijkPlayerOffersTheSavedPositionAndSavesItOnBack() throws Exception {
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        app.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodijkplayer").commit();
        String url = AppConfig.serverUrl + "/movie/demo/demo-pass/303.mp4";
        // Gives the Robolectric media player a 5,400,000 ms duration for this URL so it can
        // prepare and seek.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5400000, 0));
        // Reset so no value from an earlier test remains.
        IjkMoviesMobilePlayerActivity.watchHistory = null;
        // A saved time of 1,800,000 ms makes the player offer to resume.
        new RecentPlaysDb(app).addRecent("Kitchen Rules", "1800000");
        MoviesMobileActivity list = fromTile(MoviesMobileActivity.class);
        clickItem(list.movieGrid, 0);
        MoviesM3uDetailActivity detail = Robolectric.buildActivity(MoviesM3uDetailActivity.class,
                nextStarted(list, MoviesM3uDetailActivity.class)).setup().get();
        detail.watchmovie.performClick();
        IjkMoviesMobilePlayerActivity player = Robolectric.buildActivity(IjkMoviesMobilePlayerActivity.class,
                nextStarted(detail, IjkMoviesMobilePlayerActivity.class)).setup().get();
        // Lets the player's delayed work run so the resume dialog is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        inDialog(R.id.dialog_resume).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(player.videoView.getCurrentPosition() >= 1800000);
        // Two minutes of playback move the position to at least 1,800,000 + 120,000 = 1,920,000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The first Back is handled by the player; after the second, the saved time equals the
        // current position.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(String.valueOf(player.videoView.getCurrentPosition()), new RecentPlaysDb(app).getSavedTime("Kitchen Rules"));
        assertTrue(Long.parseLong(new RecentPlaysDb(app).getSavedTime("Kitchen Rules")) >= 1920000);
    }

    @Test
    public void unknownMovieOrFailedRequestOpensNoDetails() throws Exception {
        MoviesOneActivity list = tvList();
        // The first click runs after a stream is removed from the panel's data, the second after
        // the panel is stopped.
        stands.panel.data.getJSONObject("panel").getJSONArray("vod_streams").remove(2);
        clickItem(list.channelGrid, 0);
        stands.panel.stop();
        clickItem(list.channelGrid, 1);
        // With no positive condition to wait for, the looper runs for a fixed 1.5 s; the check is
        // that neither click started a screen.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
