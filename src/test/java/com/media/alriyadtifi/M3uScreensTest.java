/*
 * Robolectric tests that drive the M3U live, movie and series screens through their lists, dialogs
 * and buttons, and check which stream URL reaches the player or the player activity that is
 * started. Each test opens a screen with openFromHome and a tile index (1 live, 2 movies, 3
 * series), clicks category and item positions, and compares the shown list through names. The
 * tvdpi qualifier makes openFromHome return the TV screens; without it the phone screens come
 * back. Helpers and the shared stands fixture come from M3uPlaylistTest.
 */
package com.media.alriyadtifi;

import static com.media.alriyadtifi.M3uPlaylistTest.openFromHome;
import static com.media.alriyadtifi.M3uPlaylistTest.stands;
import static com.media.alriyadtifi.M3uPlaylistTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.livetv.db.HistoryStore;
import app.model.StreamIndex;
import app.ui.AppConfig;

import com.google.android.exoplayer2.MediaItem;
import com.media.alriyadtifi.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.media.alriyadtifi.M3uTv.M3uClassicExoMobileActivity;
import com.media.alriyadtifi.M3uVod.M3uMoviesActivity;
import com.media.alriyadtifi.M3uVod.M3uMoviesMobileActivity;
import com.media.alriyadtifi.M3uVod.M3uTvSeriesActivity;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The M3U screens from the home tiles to the stream the player is asked for (tvdpi = the TV screens). */
@RunWith(RobolectricTestRunner.class)
public class M3uScreensTest {
    @Before
    public void setUp() throws Exception {
        M3uPlaylistTest.behindActivation();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when a test fails, so stands is stopped after every test.
        stands.stop();
    }

    /**
     * Writes each item's name followed by ';', so two items give "A;B;" and an empty list gives
     * "". One assertEquals then checks both order and count.
     */
    static String names(Vector<StreamIndex> items) {
        StringBuilder out = new StringBuilder();
        for (StreamIndex item : items) {
            out.append(item.name).append(';');
        }
        return out.toString();
    }

    /** Long-presses an item as the user does and answers the dialog it opens with the given button. */
    static void longPress(AdapterView<?> list, int position, int button) {
        // Calls the long-click listener directly, with a null view and the position as the id. The
        // button is then found in ShadowDialog.getLatestDialog(), so the listener must have opened
        // a dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    @Config(qualifiers = "tvdpi")
    public void liveTvPlaysTheFirstChannelAndListsAGroup() throws Exception {
        M3uTvBoxExoNormalTvPlayerActivity live = (M3uTvBoxExoNormalTvPlayerActivity) openFromHome(1);
        // The player is set up and fed asynchronously, so the test polls until a current item
        // exists before reading its URI.
        waitUntil(() -> live.player != null && live.player.getCurrentMediaItem() != null);
        // Before any click, stream 101 plays; its URL is the panel address plus the
        // /live/demo/demo-pass/ path.
        assertEquals(stands.panel.url() + "/live/demo/demo-pass/101.ts", live.player.getCurrentMediaItem().playbackProperties.uri.toString());
        // Category position 3 holds only Stadium One.
        live.categoryList.performItemClick(null, 3, 3);
        assertEquals("Stadium One;", names(live.channels));
        live.categoryList.performItemClick(null, 2, 2);
        live.channelList.performItemClick(null, 1, 1);
        // The second channel of category 2 is stream 102; the wait covers the player's
        // asynchronous switch.
        waitUntil(() -> live.player.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/live/demo/demo-pass/102.ts"));
        // A second click on the channel already chosen shows the channel info panel.
        live.channelList.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, live.channelInfoLayout.getVisibility());
        live.showSearchDialog();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_et)).setText("world");
        // The search dialog narrows the channel list to names matching "world".
        ShadowDialog.getLatestDialog().findViewById(R.id.search_ok_button).performClick();
        assertEquals("World Report;", names(live.channels));
        live.categoryList.performItemClick(null, 1, 1);
        assertEquals("World Report;Capital News;", names(live.channels));
        // Pressed once, the favourite button puts World Report into category 0; pressed again,
        // category 0 is empty, so the button toggles.
        live.favouriteButton.performClick();
        live.categoryList.performItemClick(null, 0, 0);
        assertEquals("World Report;", names(live.channels));
        live.favouriteButton.performClick();
        live.categoryList.performItemClick(null, 0, 0);
        assertEquals("", names(live.channels));
    }

    @Test
    public void liveOnThePhonePlaysAPickedChannelAndSearchesInsideAGroup() throws Exception {
        M3uClassicExoMobileActivity live = (M3uClassicExoMobileActivity) openFromHome(1);
        // Same polling as the TV test, because phone playback also starts asynchronously.
        waitUntil(() -> live.player != null && live.player.getCurrentMediaItem() != null);
        live.categoryListView.performItemClick(null, 2, 2);
        live.channelListView.performItemClick(null, 1, 1);
        MediaItem playing = live.player.getCurrentMediaItem();
        assertEquals(stands.panel.url() + "/live/demo/demo-pass/102.ts", playing.playbackProperties.uri.toString());
        // assertSame checks the identical MediaItem object, so clicking the playing channel again
        // does not load a new item.
        live.channelListView.performItemClick(null, 1, 1);
        assertSame(playing, live.player.getCurrentMediaItem());
        live.findViewById(R.id.live_search_button).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_et)).setText("world");
        ShadowDialog.getLatestDialog().findViewById(R.id.search_ok_button).performClick();
        assertEquals("World Report;", names(live.visibleChannels));
    }

    @Test
    public void moviesListSortSearchAndPlay() throws Exception {
        M3uMoviesMobileActivity movies = (M3uMoviesMobileActivity) openFromHome(2);
        movies.categoryList.performItemClick(null, 3, 3);
        assertEquals("Kitchen Rules;", names(movies.visibleItems));
        movies.categoryList.performItemClick(null, 2, 2);
        movies.findViewById(R.id.sort_btn).performClick();
        // With the p5 box ticked, category 2 shows Winter Roads before The Quiet Harbour.
        ShadowDialog.getLatestDialog().findViewById(R.id.p5_checkbox).performClick();
        assertEquals("Winter Roads;The Quiet Harbour;", names(movies.visibleItems));
        ((EditText) movies.findViewById(R.id.search_et)).setText("quiet");
        // The search field is filled before the button is pressed, because the button reads the
        // text.
        movies.findViewById(R.id.movie_drama_search_button).performClick();
        assertEquals("The Quiet Harbour;", names(movies.visibleItems));
        movies.channelGrid.performItemClick(null, 0, 0);
        // Robolectric only records started activities, so the intent is read back rather than a
        // player opened.
        Intent play = shadowOf(movies).getNextStartedActivity();
        assertEquals(ExoMoviesMobilePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(stands.panel.url() + "/movie/demo/demo-pass/301.mp4", play.getStringExtra("url"));
        // After the movie is played, category 1 lists it.
        movies.categoryList.performItemClick(null, 1, 1);
        assertEquals("The Quiet Harbour;", names(movies.visibleItems));
        // dialog_yes on that entry removes it, leaving category 1 empty.
        longPress(movies.channelGrid, 0, R.id.dialog_yes);
        assertEquals("", names(movies.visibleItems));
        movies.categoryList.performItemClick(null, 2, 2);
        // dialog_okay on a category 2 item adds it to category 0, and the same button inside
        // category 0 removes it again.
        longPress(movies.channelGrid, 1, R.id.dialog_okay);
        movies.categoryList.performItemClick(null, 0, 0);
        assertEquals("The Quiet Harbour;", names(movies.visibleItems));
        longPress(movies.channelGrid, 0, R.id.dialog_okay);
        assertEquals("", names(movies.visibleItems));
    }

    @Test
    @Config(qualifiers = "tvdpi")
    public void seriesTvListsAGroupAndPlaysAnEpisodeWithTheChosenPlayer() throws Exception {
        M3uTvSeriesActivity series = (M3uTvSeriesActivity) openFromHome(3);
        // The player choice is read from these preferences when an episode is clicked, so it is
        // written before the click. "vodijkplayer" leads to IjkBoxPlayerActivity below.
        series.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodijkplayer").commit();
        series.categoryList.performItemClick(null, 3, 3);
        // seriesList is static and filled asynchronously; category 3 holds three episodes.
        waitUntil(() -> M3uTvSeriesActivity.seriesList.size() == 3);
        series.seriesGrid.performItemClick(null, 1, 1);
        Intent play = shadowOf(series).getNextStartedActivity();
        assertEquals(IjkBoxPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(stands.panel.url() + "/series/demo/demo-pass/4112.mp4", play.getStringExtra("url"));
        // After episode 4112 is played, category 1 lists it under the name format show - SxxEyy -
        // title.
        series.categoryList.performItemClick(null, 1, 1);
        assertEquals("Cedar Street - S01E02 - The Garden;", names(M3uTvSeriesActivity.seriesList));
        series.categoryList.performItemClick(null, 3, 3);
        waitUntil(() -> M3uTvSeriesActivity.seriesList.size() == 3);
        longPress(series.seriesGrid, 2, R.id.dialog_okay);
        // The adapter's view for position 2 now shows the fav icon, marking the long-pressed
        // episode.
        assertEquals(View.VISIBLE, series.seriesAdapter.getView(2, null, series.seriesGrid).findViewById(R.id.fav_icon).getVisibility());
        series.categoryList.performItemClick(null, 0, 0);
        assertEquals("Cedar Street - S01E03 - Guests;", names(M3uTvSeriesActivity.seriesList));
        // dialog_okay inside category 0 removes the episode, so the list ends empty.
        longPress(series.seriesGrid, 0, R.id.dialog_okay);
        assertEquals("", names(M3uTvSeriesActivity.seriesList));
    }

    @Test
    @Config(qualifiers = "tvdpi")
    public void tvNextAndPreviousPlayTheNeighbouringMovieAndEpisode() throws Exception {
        M3uMoviesActivity movies = (M3uMoviesActivity) openFromHome(2);
        movies.categoryList.performItemClick(null, 2, 2);
        // displayedItems is static and filled asynchronously; category 2 holds two movies.
        waitUntil(() -> M3uMoviesActivity.displayedItems.size() == 2);
        movies.vodGrid.performItemClick(null, 0, 0);
        // The intent the grid started is handed to buildActivity, so the player runs with the same
        // extras the screen passed.
        ExoNewMoviesPlayerActivity player = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, shadowOf(movies).getNextStartedActivity()).setup().get();
        player.nextIcon.performClick();
        StreamIndex second = M3uMoviesActivity.displayedItems.get(1);
        // Next from position 0 starts the movie at position 1 of displayedItems.
        assertEquals(second.url, shadowOf(player).getNextStartedActivity().getStringExtra("url"));
        // HistoryStore keys a movie by AppConfig.serverUrl followed by its name.
        assertTrue(new HistoryStore(player).getMovies().contains(AppConfig.serverUrl + second.name));

        M3uTvSeriesActivity series = (M3uTvSeriesActivity) openFromHome(3);
        series.categoryList.performItemClick(null, 3, 3);
        waitUntil(() -> M3uTvSeriesActivity.seriesList.size() == 3);
        series.seriesGrid.performItemClick(null, 1, 1);
        player = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, shadowOf(series).getNextStartedActivity()).setup().get();
        // Previous from episode position 1 (stream 4112) starts stream 4111.
        player.prevIcon.performClick();
        assertEquals(stands.panel.url() + "/series/demo/demo-pass/4111.mp4", shadowOf(player).getNextStartedActivity().getStringExtra("url"));
    }
}
