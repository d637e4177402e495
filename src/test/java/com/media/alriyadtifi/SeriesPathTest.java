package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import app.adapters.EpisodeAdapter2;
import app.model.EpisodeDetail;
import app.model.SeriesInfo;
import app.seasondetail.ActivityState;

import app.ui.AppConfig;
import app.ui.AppData;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import start.StartApp;
import stubs.server.StandIns;

/** Series from the home tile to the player, on TV and on a phone, against the Xtream and TMDB stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SeriesPathTest {
    StandIns s;

    @Before
    public void behindActivation() throws Exception {
        s = StandIns.start();
        StartApp.pointAppConfig(s);
        AppConfig.domainListUrl = s.maker.url() + "/none"; // no lookup: the config reply would move serverUrl
        AppConfig.serverUrl = AppConfig.baseUrl = s.panel.url();
        AppConfig.username = "demo";
        AppConfig.password = "demo-pass";
        // Marks the login as PIN type, part of the state an activation leaves.
        RuntimeEnvironment.getApplication().getSharedPreferences("mainAppPref", 0).edit().putString("isUsernameOrPin", "PIN_TYPE").commit();
        // The static series lists are emptied so a catalogue from another test does not mix into
        // the grids.
        AppData.seriesCategories.clear();
        AppData.series.clear();
    }

    @After
    public void stop() {
        s.stop();
    }

    /**
     * Unlike the movie test's await this fails after 30 s instead of returning; each round
     * advances the main looper clock by 100 ms, so delayed posts run too, then sleeps 20 ms of
     * real time for replies from other threads.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The next started activity of the given class (others, e.g. the home screen's, are skipped). */
    static Intent started(Class<?> cls) throws Exception {
        // A one-element array lets the lambda hand the match back, since captured locals must be
        // effectively final.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Every intent read here leaves the queue, skipped ones too; a match stops the drain,
            // so intents started after it stay queued for the next call.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Home's Series tile, then the series list screen it opens: clicks the series named name. */
    static void openSeriesFromHome(Class<? extends Activity> listScreen, String name) throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.seriesLayout.performClick();
        // The list screen is built from the very intent the tile started.
        Activity list = open(listScreen, started(listScreen));
        GridView grid = list.findViewById(R.id.vod_chan_list);
        // Every row whose series name equals name is clicked, so two series with one name would
        // each open a detail screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SeriesInfo) grid.getAdapter().getItem(i)).name.equals(name)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
    }

    /** A TV: television ui mode, driven by the D-pad (not in touch mode). */
    static void tv() {
        // A 960 by 540 dp landscape television configuration applies to activities built
        // afterward, so tv() must run before open().
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television");
        // Out of touch mode, views keep focus and selection as on a D-pad device.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** The TV season screen of the named series, once the user chose its first season row and its episode rows are built. */
    static PM3uSeriesSeasonDetailActivity tvEpisodes(String name) throws Exception {
        tv();
        openSeriesFromHome(TvSeriesOneActivity.class, name);
        // Row 0 is the first season row as listed, which follows the season order setting.
        return chooseSeason(open(PM3uSeriesSeasonDetailActivity.class, started(PM3uSeriesSeasonDetailActivity.class)), 0);
    }

    static PM3uSeriesSeasonDetailActivity chooseSeason(PM3uSeriesSeasonDetailActivity detail, int row) throws Exception {
        // The season list fills after replies come in; the click waits until row row is laid out.
        waitFor(() -> detail.seasonsListView.getChildCount() > row);
        detail.seasonsListView.performItemClick(detail.seasonsListView.getChildAt(row), row, row);
        // Episodes, their adapter and at least one laid-out row must all exist before callers
        // click or inspect rows.
        waitFor(() -> !detail.episodes.isEmpty() && detail.episodeAdapter != null && detail.episodesListView.getChildCount() > 0);
        return detail;
    }

    static void clickEpisode(PM3uSeriesSeasonDetailActivity detail, int row) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so only visible rows
        // can be clicked this way.
        detail.episodesListView.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /**
     * Joins the episode ids with spaces and trims the last one, so ids 4022 and 4021 give "4022
     * 4021", and an empty list gives an empty string.
     */
    static String episodes(Vector<EpisodeDetail> list) {
        StringBuilder ids = new StringBuilder();
        for (EpisodeDetail e : list) {
            ids.append(e.id).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void tvSeriesToExoPlayerWithTmdbEpisodes() throws Exception {
        PM3uSeriesSeasonDetailActivity detail = tvEpisodes("Harbour Lights");
        // TMDB episode info arrives after the rows, so it is awaited on its own.
        waitFor(() -> !detail.episodeInfoMap.isEmpty());
        // seasons and episodes default to descending; TMDB names fill the rows
        assertEquals(2, detail.seasonList.get(0).start);
        // Descending order puts season 2 first, whose episodes 4022 and 4021 make up the rows.
        assertEquals("4022 4021", episodes(detail.episodes));
        assertEquals("The Storm", detail.episodeInfoMap.get("1").subtitle);
        // Row 1 in descending order is episode 4021, whose URL the player intent carries.
        clickEpisode(detail, 1);
        Intent play = started(ExoTvSeriesPlayerActivity.class);
        // A series URL is the panel URL, /series/, username, password, the episode id and its
        // container extension, mkv here.
        String url = s.panel.url() + "/series/demo/demo-pass/4021.mkv";
        assertEquals(url, play.getStringExtra("url"));
        ExoTvSeriesPlayerActivity player = open(ExoTvSeriesPlayerActivity.class, play);
        // The player must actually load the URL it was given, not only receive it.
        assertEquals(url, player.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void seriesUpdatedAtTheSameTimeAreAllListedNewestFirst() throws Exception {
        JSONArray series = s.panel.data.getJSONObject("panel").getJSONArray("series");
        // A copy of entry 1 with a new id and name keeps every other field, its times included, so
        // two series were updated at the same moment.
        series.put(new JSONObject(series.getJSONObject(1).toString()).put("series_id", 403).put("name", "Cedar Street Stories"));
        HomeActivity home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.seriesLayout.performClick();
        // No tv() call here, so the tile starts the phone list screen.
        GridView grid = open(TvSeriesMobileActivity.class, started(TvSeriesMobileActivity.class)).findViewById(R.id.vod_chan_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((SeriesInfo) grid.getAdapter().getItem(i)).name);
        }
        // Both entries with the same time are listed, the added copy ahead of the entry it was
        // copied from.
        assertEquals(List.of("Harbour Lights", "Cedar Street Stories", "Cedar Street"), names);
    }

    @Test
    public void phoneSeriesToExoPlayer() throws Exception {
        // Default qualifiers make a phone, so the tile opens TvSeriesMobileActivity.
        openSeriesFromHome(TvSeriesMobileActivity.class, "Cedar Street");
        TvSeriesMobileDetailActivity detail = open(TvSeriesMobileDetailActivity.class, started(TvSeriesMobileDetailActivity.class));
        waitFor(() -> detail.episodesAdapter != null && detail.episodesList.getChildCount() > 0);
        // Row 1 of the phone list is episode 4112, an mp4.
        detail.episodesList.performItemClick(detail.episodesList.getChildAt(1), 1, 1);
        Intent play = started(ExoMoviesMobilePlayerActivity.class);
        String url = s.panel.url() + "/series/demo/demo-pass/4112.mp4";
        assertEquals(url, play.getStringExtra("url"));
        ExoMoviesMobilePlayerActivity player = open(ExoMoviesMobilePlayerActivity.class, play);
        assertEquals(url, player.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    /** Ascending season and episode settings order the screen and the player; next episode follows that order. */
    @Test
    public void orderSettingsAndNextEpisode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both order preferences are committed before any screen is built, since the season screen
        // and player read them when created.
        app.getSharedPreferences("stb_series_season_Pref", 0).edit().putString("stb_series_season_Pref_name", "stb_series_season_ascending").commit();
        app.getSharedPreferences("stb_series_episode_Pref", 0).edit().putString("stb_series_episode_Pref_name", "stb_series_episode_ascending").commit();
        PM3uSeriesSeasonDetailActivity detail = tvEpisodes("Harbour Lights");
        assertEquals(1, detail.seasonList.get(0).start);
        assertEquals(2, detail.seasonList.get(1).start);
        // Ascending order puts season 1 first, with episodes 4011 then 4012.
        assertEquals("4011 4012", episodes(detail.episodes));
        clickEpisode(detail, 0);
        ExoTvSeriesPlayerActivity player = open(ExoTvSeriesPlayerActivity.class, started(ExoTvSeriesPlayerActivity.class));
        // The player receives the same episode list in the same order as the screen.
        assertEquals("4011 4012", episodes(player.episodeItems));
        player.playNextEpisode("naturalepisode");
        Intent next = started(ExoTvSeriesPlayerActivity.class);
        assertEquals(s.panel.url() + "/series/demo/demo-pass/4012.mkv", next.getStringExtra("url"));
        assertEquals("Harbour Lights12", next.getStringExtra("name"));
        // Starting the next episode finishes the current player, so players do not stack up.
        assertTrue(player.isFinishing());
        // at the last episode there is no next one
        ExoTvSeriesPlayerActivity last = open(ExoTvSeriesPlayerActivity.class, next);
        last.playNextEpisode("naturalepisode");
        // At the last of two episodes, index 1, the call leaves the index as it is and keeps the
        // activity open.
        assertEquals(1, last.episodeIndex);
        assertFalse(last.isFinishing());
    }

    /** The episode played last is remembered per series: reopening selects it and marks it playing. */
    @Test
    public void lastWatchedEpisodeIsMarked() throws Exception {
        PM3uSeriesSeasonDetailActivity detail = tvEpisodes("Cedar Street");
        // This series gets no TMDB episode info, yet its rows still come from the panel.
        assertTrue(detail.episodeInfoMap.isEmpty());
        assertEquals("4113 4112 4111", episodes(detail.episodes));
        // Row 1 in descending order is episode 4112.
        clickEpisode(detail, 1);
        started(ExoTvSeriesPlayerActivity.class);
        // A fresh screen built from a copy of the same intent acts as reopening the series.
        PM3uSeriesSeasonDetailActivity again = chooseSeason(open(PM3uSeriesSeasonDetailActivity.class, new Intent(detail.getIntent())), 0);
        // The remembered choice is held in static ActivityState fields as strings, season 1 and
        // episode 2.
        assertEquals("1", ActivityState.selectedSeason);
        assertEquals("2", ActivityState.selectedEpisode);
        // The selection is restored to row 1, the row clicked before.
        assertEquals(1, again.episodesListView.getSelectedPosition());
        EpisodeAdapter2.EpisodeViewHolder row = (EpisodeAdapter2.EpisodeViewHolder) again.episodesListView.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, row.playingIcon.getVisibility());
        row = (EpisodeAdapter2.EpisodeViewHolder) again.episodesListView.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, row.playingIcon.getVisibility());
    }
}
