package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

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

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        AppConfig.serverUrl = AppConfig.baseUrl = s.panel.url();
        AppConfig.username = "demo";
        AppConfig.password = "demo-pass";
        RuntimeEnvironment.getApplication().getSharedPreferences("mainAppPref", 0).edit().putString("isUsernameOrPin", "PIN_TYPE").commit();
        AppData.seriesCategories.clear();
        AppData.series.clear();
    }

    @After
    public void stop() {
        s.stop();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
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

    /** Home's Series tile, then the series list screen it opens; clicks the series named name. */
    static Intent openSeriesFromHome(Class<? extends Activity> listScreen, String name) throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.seriesLayout.performClick();
        Activity list = open(listScreen.asSubclass(Activity.class), started(listScreen));
        android.widget.GridView grid = list.findViewById(R.id.vod_chan_list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((app.model.SeriesInfo) grid.getAdapter().getItem(i)).name.equals(name)) {
                grid.performItemClick(null, i, i);
            }
        }
        return null;
    }

    @Test
    public void tvSeriesToExoPlayerWithTmdbEpisodes() throws Exception {
        RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        openSeriesFromHome(TvSeriesOneActivity.class, "Harbour Lights");
        Intent detailIntent = started(PM3uSeriesSeasonDetailActivity.class);
        assertEquals("5001", detailIntent.getStringExtra("tmdb_id"));
        PM3uSeriesSeasonDetailActivity detail = open(PM3uSeriesSeasonDetailActivity.class, detailIntent);
        // seasons default to descending, episodes too; TMDB names fill the rows
        waitFor(() -> !detail.episodeInfoMap.isEmpty() && detail.episodesListView.getChildCount() > 0);
        assertEquals(2, detail.seasonList.get(0).start);
        assertEquals("The Storm", detail.episodeInfoMap.get("1").subtitle);
        RecyclerView.ViewHolder row = detail.episodesListView.findViewHolderForAdapterPosition(1);
        row.itemView.performClick();
        Intent play = started(ExoTvSeriesPlayerActivity.class);
        String url = s.panel.url() + "/series/demo/demo-pass/4021.mkv";
        assertEquals(url, play.getStringExtra("url"));
        ExoTvSeriesPlayerActivity player = open(ExoTvSeriesPlayerActivity.class, play);
        assertEquals(url, player.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
