/*
 * Tests the live TV screens reached from the home screen's tv tile against an XtreamPanel server.
 * setUp writes the state a PIN activation leaves and clears static lists and favourite stores that
 * would otherwise carry over between tests. Each test opens HomeActivity, clicks the tile and
 * builds whichever screen the UI mode and player preference choose. Some tests change the panel's
 * JSON data or the category and channel stores first, so the screen loads the changed state. await
 * pumps the main looper while polling, and awaitStream matches the player's current URL against a
 * stream id.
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
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.media.alriyadtifi.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.media.alriyadtifi.OldLiveTv.ONExoTvPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Vector;
import java.util.function.Supplier;

import app.livetv.db.CategoryStore;
import app.livetv.db.ChannelDatabase;
import app.model.Channel;
import app.ui.AppConfig;
import app.ui.AppData;
import stubs.server.StandIn;
import stubs.server.XtreamPanel;

/** Live TV from the home tile: each live screen lists the stand-in's channels and plays the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvPathTest {
    private XtreamPanel panel;

    @Before
    public void setUp() throws Exception {
        // A new panel per test, stopped in tearDown, so data edits stay within one test.
        panel = (XtreamPanel) new XtreamPanel(StandIn.loadData()).start(0);
        // the state a successful PIN activation leaves
        AppConfig.serverUrl = panel.url();
        AppConfig.baseUrl = panel.url();
        AppConfig.username = "demo";
        AppConfig.password = "demo-pass";
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mainAppPref", 0).edit().putString("isUsernameOrPin", "PIN_TYPE").commit();
        app.getSharedPreferences("loginauthprefs", 0).edit().putString("pinauth", "1234").commit();
        // Static between tests; clearing streams and categories makes each screen load from this
        // test's panel.
        AppData.liveStreams.clear();
        AppData.liveCategories.clear();
        ExoMobileChannelsActivity.favouritesStore = null;
        ONExoTvPlayerActivity.favourites = null;
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    /**
     * Polls up to 8 seconds, advancing the main looper 20 ms and sleeping 20 ms per turn; returns
     * the first non-null value, or null on timeout, which callers check with assertNotNull.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        T v;
        while ((v = value.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return v;
    }

    /** Clicks the live tile of the home screen and returns the screen it starts. */
    static Intent openLiveTile(Class<?> screen) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.tvLayout.performClick();
        // Intents for other classes are drawn off and dropped while waiting, since each poll
        // removes the one it returns.
        Intent i = await(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName()) ? next : null;
        });
        assertNotNull("started " + screen.getSimpleName(), i);
        return i;
    }

    String awaitStream(Supplier<SimpleExoPlayer> player, String streamId) throws InterruptedException {
        // Panel URL, the demo credentials and the stream id: stream 101 gives the panel URL then
        // /demo/demo-pass/101. The player supplier is re-read each turn because the field may
        // still be null when polling starts.
        String expected = panel.url() + "/demo/demo-pass/" + streamId;
        return await(() -> player.get() != null && player.get().getCurrentMediaItem() != null
                && expected.equals(player.get().getCurrentMediaItem().playbackProperties.uri.toString()) ? expected : null);
    }

    static TvBoxExoNormalTvPlayerActivity openTvBox() throws InterruptedException {
        // Television mode makes the live tile start TvBoxExoNormalTvPlayerActivity instead of the
        // phone screen.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Intent intent = openLiveTile(TvBoxExoNormalTvPlayerActivity.class);
        return Robolectric.buildActivity(TvBoxExoNormalTvPlayerActivity.class, intent).setup().get();
    }

    static void clickRow(RecyclerView list, int position) throws InterruptedException {
        // The holder is null until that row is laid out, so the lookup is awaited before the
        // click.
        await(() -> list.findViewHolderForAdapterPosition(position)).itemView.performClick();
    }

    static String names(java.util.List<app.model.LiveCategory> categories) {
        java.util.List<String> names = new java.util.ArrayList<>();
        categories.forEach(c -> names.add(c.name));
        return names.toString();
    }

    /** Types into the dialog shown last and presses its OK button. */
    static void answerDialog(int field, int ok, String text) {
        // Takes whichever dialog appeared last, so it must run right after the action that opens
        // the lock or search dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(ok).performClick();
    }

    @Test
    public void tvBoxListsCategoriesAndPlaysTheChosenChannel() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("backgroundPref", 0).edit().putString("more_options_manage_epg", "yes").commit();
        TvBoxExoNormalTvPlayerActivity tv = openTvBox();
        // Favourite and History precede the panel's three categories, which puts News at index 2.
        assertEquals(5, tv.catList.getAdapter().getItemCount());
        assertEquals("News", AppData.savedLiveCategories.get(2).name);
        assertEquals(2, tv.channelList.getAdapter().getItemCount());
        assertNotNull(awaitStream(() -> tv.player, "101"));
        // the overlay's short EPG shows the channel's current programme (101: hourly slots of 4 titles)
        String[] guide = {"Morning Headlines", "Business Hour", "Capital Debate", "Evening Bulletin"};
        // Hours since the epoch modulo 4 pick the slot: 457001 hours gives 1, so Business Hour or
        // the next title, Capital Debate, is accepted.
        int hour = (int) (System.currentTimeMillis() / 3600000L % 4); // the hour may turn before the reply
        assertNotNull(await(() -> tv.shortEpgList.getCount() > 0 && java.util.Arrays.asList(guide[hour], guide[(hour + 1) % 4])
                .contains(((app.model.LocalEpgProgram) tv.shortEpgList.getAdapter().getItem(0)).title) ? tv : null));

        // Row 1 switches to stream 102 and the name view shows its number and name.
        clickRow(tv.channelList, 1);
        assertNotNull(awaitStream(() -> tv.player, "102"));
        assertEquals("2. World Report", tv.channelNameView.getText().toString());
    }

    static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void phoneListsCategoriesAndPlaysTheChosenChannel() throws Exception {
        Intent intent = openLiveTile(ExoMobileChannelsActivity.class);
        ActivityController<ExoMobileChannelsActivity> screen = Robolectric.buildActivity(ExoMobileChannelsActivity.class, intent).setup();
        ExoMobileChannelsActivity phone = screen.get();
        // The phone list shows four categories where the TV screen shows five.
        assertEquals(4, phone.categoryList.getCount());
        assertEquals(2, phone.channelList.getCount());
        assertNotNull(awaitStream(() -> phone.player, "101"));
        // Category 2 lists Stadium One first; clicking it plays stream 103.
        clickItem(phone.categoryList, 2);
        assertEquals("Stadium One", phone.channels.get(0).name);
        clickItem(phone.channelList, 0);
        assertNotNull(awaitStream(() -> phone.player, "103"));
        assertEquals("3. Stadium One", phone.channelName.getText().toString());
        // the short EPG of the chosen channel fills the overlay
        assertNotNull(await(() -> phone.currentProgramText.getText().length() > 0
                && "Match Day Live|Goals and Highlights|Tennis Open".contains(phone.currentProgramText.getText()) ? phone : null));
        // leaving the app and coming back plays the chosen channel again
        screen.pause().resume();
        // After pause and resume the player holds stream 103 again, not the first channel.
        assertEquals(panel.url() + "/demo/demo-pass/103", phone.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void phoneAdultCategoryShowsNoChannelsUntilTheParentalPin() throws Exception {
        JSONObject data = panel.data.getJSONObject("panel");
        // Added to the panel's data before the screen loads, so Adults Only becomes category index
        // 4 with one stream.
        data.getJSONArray("live_categories").put(new JSONObject("{category_id: '4', category_name: 'Adults Only'}"));
        data.getJSONArray("live_streams").put(new JSONObject("{stream_id: 104, num: 6, name: 'Late Club', category_id: '4', stream_type: 'live', stream_icon: '', tv_archive: 0, tv_archive_duration: 0}"));
        ExoMobileChannelsActivity phone = Robolectric.buildActivity(ExoMobileChannelsActivity.class, openLiveTile(ExoMobileChannelsActivity.class)).setup().get();
        clickItem(phone.categoryList, 4);
        // No channels until the parent password from AppConfig is typed, then its one stream.
        assertEquals(0, phone.channelList.getCount());
        answerDialog(R.id.lock_et, R.id.lock_ok_button, AppConfig.parentPassword);
        assertEquals(1, phone.channelList.getCount());
    }

    @Test
    public void oldLiveScreenPlaysTheChosenChannelWithTheOtherPlayerSetting() throws Exception {
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // This player preference in television mode sends the tile to ONExoTvPlayerActivity, whose
        // lists are AdapterViews clicked through clickItem.
        RuntimeEnvironment.getApplication().getSharedPreferences("liveplayerPreferences1", 0).edit()
                .putString("liveappplayer1", "liveandroidplayer1").commit();
        Intent intent = openLiveTile(ONExoTvPlayerActivity.class);
        ONExoTvPlayerActivity old = Robolectric.buildActivity(ONExoTvPlayerActivity.class, intent).setup().get();
        assertEquals(5, old.catList.getCount());
        assertEquals(2, old.chanList.getCount());
        assertNotNull(awaitStream(() -> old.player, "101"));
        clickItem(old.chanList, 1);
        assertNotNull(awaitStream(() -> old.player, "102"));
        assertEquals("2. World Report", old.channelFullName.getText().toString());
    }

    @Test
    public void tvBoxLeavesBlockedCategoriesOutAndOpensAdultOnesOnlyWithTheParentalPin() throws Exception {
        JSONObject data = panel.data.getJSONObject("panel");
        data.getJSONArray("live_categories").put(new JSONObject("{category_id: '4', category_name: 'Adults Only'}"));
        data.getJSONArray("live_streams").put(new JSONObject("{stream_id: 104, num: 6, name: 'Late Club', category_id: '4', stream_type: 'live', stream_icon: '', tv_archive: 0, tv_archive_duration: 0}"));
        // Blocked entries are keyed by base URL plus category name, so Sports is left out of the
        // saved list.
        new CategoryStore(RuntimeEnvironment.getApplication()).block(panel.url() + "Sports", "catptable");

        TvBoxExoNormalTvPlayerActivity tv = openTvBox();
        assertEquals("[Favourite, History, News, Radio, Adults Only]", names(AppData.savedLiveCategories));
        clickRow(tv.catList, 4);
        // 1234 is the login PIN, not the parent password: it is refused with a toast and the list
        // keeps its channels, Capital News first.
        answerDialog(R.id.lock_et, R.id.lock_ok_button, "1234");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("Capital News", tv.displayedChannels.get(0).name);
        // The parent password swaps the list for the adult category's single channel.
        answerDialog(R.id.lock_et, R.id.lock_ok_button, AppConfig.parentPassword);
        assertEquals(1, tv.displayedChannels.size());
        assertEquals("Late Club", tv.displayedChannels.get(0).name);
    }

    @Test
    public void tvBoxFavouritesZappingSearchRearrangeAndTheLastChannelRemembered() throws Exception {
        TvBoxExoNormalTvPlayerActivity tv = openTvBox();
        assertNotNull(awaitStream(() -> tv.player, "101"));
        // Marks stream 101 as favourite; the button then offers removal.
        tv.favouriteButton.performClick();
        assertEquals(tv.getString(R.string.remove_from_favourites), tv.favouriteButton.getText().toString());

        tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After back, DPAD_UP zaps from 101 to 102.
        tv.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertNotNull(awaitStream(() -> tv.player, "102"));

        tv.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        tv.searchButton.performClick();
        // The search text is applied on OK, narrowing the list to one channel.
        answerDialog(R.id.search_et, R.id.search_ok_button, "REPORT");
        assertEquals(1, tv.displayedChannels.size());

        // Category 0 is Favourite and holds the channel marked earlier; removing that favourite
        // from there empties the list.
        clickRow(tv.catList, 0);
        assertEquals(1, tv.displayedChannels.size());
        assertEquals("Capital News", tv.displayedChannels.get(0).name);
        clickRow(tv.channelList, 0);
        tv.favouriteButton.performClick();
        assertEquals(0, tv.displayedChannels.size());

        // In News, a long click on the first row, a downward focus search and back leave the order
        // saved.
        clickRow(tv.catList, 2);
        View first = await(() -> tv.channelList.findViewHolderForAdapterPosition(0)).itemView;
        first.performLongClick();
        first.requestFocus();
        tv.channelList.focusSearch(first, View.FOCUS_DOWN);
        tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ChannelDatabase db = new ChannelDatabase(tv);
        // The rearranged category is stored under panel URL plus _1, both as preference key and as
        // channel table name.
        assertNotNull(await(() -> tv.getSharedPreferences("SortManagementPref", 0).getString(panel.url() + "_1", null)));
        assertEquals("World Report", db.getChannelNames(panel.url() + "_1").get(0));
        // Row 1 is now Capital News, stream 101.
        clickRow(tv.channelList, 1);
        assertNotNull(awaitStream(() -> tv.player, "101"));

        // Reopening restores the saved order and the last channel played, at index 1, playing 101.
        TvBoxExoNormalTvPlayerActivity again = openTvBox();
        assertEquals("World Report", again.displayedChannels.get(0).name);
        assertEquals(1, again.currentChannelIndex);
        assertNotNull(awaitStream(() -> again.player, "101"));
    }

    @Test
    public void aRearrangedCategoryKeepsItsOrderAndGetsThePanelsNewChannel() throws Exception {
        TvBoxExoNormalTvPlayerActivity tv = openTvBox();
        ChannelDatabase db = new ChannelDatabase(tv);
        String table = panel.url() + "_1";
        // the state the screen's rearranging leaves: the table in the new order, the category marked
        Vector<Channel> rearranged = new Vector<>(db.getChannels(table));
        // Reversing the stored table and setting the marker gives that state without driving the
        // screen.
        Collections.reverse(rearranged);
        db.clearChannels(table);
        db.insertChannels(rearranged, table);
        tv.getSharedPreferences("SortManagementPref", 0).edit().putString(table, "1").commit();
        // Stream 104, Morning Desk, is a new category 1 channel only the panel knows.
        panel.data.getJSONObject("panel").getJSONArray("live_streams").put(new JSONObject()
                .put("stream_id", 104).put("num", 6).put("name", "Morning Desk").put("category_id", "1").put("stream_type", "live"));
        // Cleared so the next opening fetches streams from the panel instead of the lists just
        // loaded.
        AppData.liveStreams.clear();
        AppData.liveCategories.clear();
        openTvBox();
        // The saved order is kept and the panel's new channel is appended after it.
        assertEquals("[World Report, Capital News, Morning Desk]", db.getChannelNames(table).toString());
    }
}
