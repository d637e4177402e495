/*
 * Tests the category-blocking screens reached from settings page 3. Before each test the StandIns
 * servers start and their addresses and the demo credentials go into the static AppConfig, so the
 * app acts as if already activated. openFromSettings clicks the page's send button and builds
 * HideCatActivity from the intent it starts. Row clicks and select-all boxes then toggle entries
 * in CategoryStore, and a fresh HomeActivity reloads its tiles to show which categories remain.
 */
package com.media.alriyadtifi;

import static com.media.alriyadtifi.SettingActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.livetv.db.CategoryStore;
import app.ui.AppConfig;
import app.ui.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartApp;
import stubs.server.StandIns;

/**
 * Blocking categories on TV and tablet (settings page "hide categories" -> HideCatActivity), behind
 * the activation, and what the home tiles then load.
 */
@RunWith(RobolectricTestRunner.class)
public class HideCatActivityTest {
    /**
     * Started in the before step and stopped in the after step of every test.
     */
    StandIns stands;

    @Before
    public void behindActivation() throws Exception {
        stands = StandIns.start();
        StartApp.pointAppConfig(stands);
        AppConfig.domainListUrl = stands.maker.url() + "/none"; // no lookup: the config reply would move serverUrl
        AppConfig.serverUrl = stands.panel.url();
        AppConfig.baseUrl = stands.panel.url();
        AppConfig.login = stands.maker.url() + "/api/activate";
        AppConfig.username = "demo";
        AppConfig.password = "demo-pass";
    }

    @After
    public void stop() {
        stands.stop();
    }

    /**
     * Builds the row view through the adapter with no recycled view and passes the position as
     * both position and id; idling the main looper then runs what the click posted before the
     * caller reads the store.
     */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens HideCatActivity from the settings page and waits for the three lists. */
    static HideCatActivity openFromSettings(boolean refused) throws Exception {
        // The phone test below leaves this call out and receives HideMobileCatActivity instead.
        SettingActivityTest.device("tablet");
        SettingActivity settings = SettingActivityTest.open();
        Fragment page = SettingActivityTest.choose(settings, 3);
        SettingActivityTest.click(page, R.id.req_send_button);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // With refused set, only the loading view is awaited, because the series list then never
        // gets an adapter.
        HideCatActivity activity = (HideCatActivity) Robolectric.buildActivity(HideCatActivity.class, intent).setup().get();
        // the VOD reply hides the loading view, the series reply binds the lists
        await("categories", () -> activity.loadingView.getVisibility() == View.GONE && (refused || activity.seriesList.getAdapter() != null));
        return activity;
    }

    @Test
    public void listsTheThreeKindsFromThePanel() throws Exception {
        HideCatActivity activity = openFromSettings(false);
        // The panel serves three live, two VOD and two series categories, and with none blocked
        // all three select-all boxes start checked.
        assertEquals("[News, Sports, Radio]", activity.liveCategories.toString());
        assertEquals("[Drama, Comedy]", activity.vodCategories.toString());
        assertEquals("[Crime, Family]", activity.seriesCategories.toString());
        assertEquals(3, activity.liveList.getAdapter().getCount());
        assertEquals(2, activity.vodList.getAdapter().getCount());
        assertEquals(2, activity.seriesList.getAdapter().getCount());
        assertTrue(activity.liveCheckBox.isChecked() && activity.vodCheckBox.isChecked() && activity.seriesCheckBox.isChecked());

        // a wrong password gets no categories: the loading view goes, the lists stay empty
        AppConfig.password = "wrong";
        // The wrong password lasts only for this test; the before step resets it.
        HideCatActivity refused = openFromSettings(true);
        assertEquals(0, refused.liveCategories.size());
        assertEquals(null, refused.liveList.getAdapter());
    }

    @Test
    public void blockedCategoriesLeaveTheHomeListsAndComeBackWhenUnblocked() throws Exception {
        HideCatActivity activity = openFromSettings(false);
        CategoryStore store = new CategoryStore(activity);
        // Live row 1 is Sports: the store gets base URL plus name, and the live select-all box
        // unchecks.
        clickRow(activity.liveList, 1);
        assertEquals("[" + AppConfig.baseUrl + "Sports]", store.getBlocked("catptable").toString());
        assertFalse(activity.liveCheckBox.isChecked());
        // Series row 1 blocks Family, and clicking the VOD box blocks both VOD categories at once.
        clickRow(activity.seriesList, 1);
        activity.vodCheckBox.performClick();
        assertEquals(2, store.getBlocked("movieptable").size());
        assertEquals(1, store.getBlocked("seriesptable").size());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Refresh empties the cached lists, so each tile fetches from the panel again; live keeps
        // News and Radio after Favourite and History.
        home.refreshLayout.performClick();
        home.tvLayout.performClick();
        await("live categories", () -> AppData.liveCategories.size() == 2 && !AppData.liveStreams.isEmpty());
        assertEquals("[Favourite, History, News, Radio]", AppData.liveCategoryNames().toString());
        home.seriesLayout.performClick();
        await("series", () -> !AppData.series.isEmpty());
        assertEquals("[ALL, FAVORITE, Crime]", AppData.seriesCategoryNames().toString());
        home.movieLayout.performClick();
        await("movies", () -> !AppData.movies.isEmpty());
        assertEquals("[ALL, FAVORITE]", AppData.vodCategoryNames().toString());

        // unblocking: the select-all box and a second row click
        activity = openFromSettings(false);
        // Reopened, the VOD box reads unchecked since its categories are blocked; clicking it
        // unblocks both, and live row 1 clicked again releases Sports.
        assertFalse(activity.vodCheckBox.isChecked());
        activity.vodCheckBox.performClick();
        clickRow(activity.liveList, 1);
        assertEquals(0, store.getBlocked("movieptable").size());
        assertEquals(0, store.getBlocked("catptable").size());
        home.refreshLayout.performClick();
        home.movieLayout.performClick();
        await("movies again", () -> AppData.vodCategories.size() == 2);
        home.tvLayout.performClick();
        await("live again", () -> AppData.liveCategories.size() == 3);
    }

    @Test
    public void phonesBlockInHideMobileCatActivity() throws Exception {
        // Without the tablet setting, the same send button starts HideMobileCatActivity.
        SettingActivity settings = SettingActivityTest.open();
        SettingActivityTest.click(SettingActivityTest.choose(settings, 3), R.id.req_send_button);
        HideMobileCatActivity activity = (HideMobileCatActivity) Robolectric.buildActivity(HideMobileCatActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        await("categories", () -> activity.seriesList.getAdapter() != null);
        assertEquals(3, activity.liveList.getAdapter().getCount());
        CategoryStore store = new CategoryStore(activity);
        // One row per list: live 0 is News, VOD 1 is Comedy, series 0 is Crime, each under its own
        // table name.
        clickRow(activity.liveList, 0);
        clickRow(activity.vodList, 1);
        clickRow(activity.seriesList, 0);
        assertEquals("[" + AppConfig.baseUrl + "News]", store.getBlocked("catptable").toString());
        assertEquals("[" + AppConfig.baseUrl + "Comedy]", store.getBlocked("movieptable").toString());
        assertEquals("[" + AppConfig.baseUrl + "Crime]", store.getBlocked("seriesptable").toString());
        // A second click on the same row unblocks it.
        clickRow(activity.liveList, 0);
        assertEquals(0, store.getBlocked("catptable").size());
    }
}
