package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.livetv.db.CategoryDatabase;
import app.livetv.db.ChannelDatabase;
import app.ui.ApkDownloadTask;
import app.ui.AppConfig;
import app.ui.UpdateFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import start.StartApp;
import stubs.server.MakerPanel;
import stubs.server.StandIns;

/** The settings screen as the home settings tile opens it: its 13 menu entries and their pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Started before each test and stopped after it; the maker panel here answers update checks
     * and records activation requests.
     */
    StandIns stands;

    /** The maker's panel (update check, lookups) and the others on free ports. */
    @Before
    public void startStandIns() throws Exception {
        stands = StandIns.start();
        StartApp.pointAppConfig(stands);
    }

    @After
    public void stopStandIns() {
        stands.stop();
    }

    /** Opens SettingActivity as HomeActivity's settings tile does. */
    static SettingActivity open() {
        // setup() runs create, start and resume, so the first page is already in the container
        // when this returns.
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    /** Clicks menu entry index and returns the page shown in the container. */
    static Fragment choose(SettingActivity activity, int index) {
        ListView menu = activity.findViewById(R.id.setting_list);
        // A row view from the adapter, with the index as both position and id, serves as a tap on
        // the entry.
        menu.performItemClick(menu.getAdapter().getView(index, null, menu), index, index);
        // Fragment transactions are posted, so the looper is idled before the container is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.setting_container);
    }

    /** The device kind: "tv" (UI mode television), "tablet" (sw600dp) or "phone" (the default). */
    static void device(String kind) {
        // Qualifiers starting with + are added to the current ones, and phone changes nothing, so
        // a kind set earlier in the same test remains in force.
        if (kind.equals("tablet")) {
            RuntimeEnvironment.setQualifiers("+sw600dp");
        } else if (kind.equals("tv")) {
            RuntimeEnvironment.setQualifiers("+television");
            UiModeManager ui = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
            // HomeActivity.isTvDevice reads the UiModeManager, so its mode is set alongside the
            // television qualifier.
            shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
    }

    /** Runs the main looper until done holds, for at most 10 s (replies come from other threads). */
    static void await(String what, BooleanSupplier done) throws Exception {
        // Fails with the label once 10 s have passed; each round advances the looper clock 100 ms,
        // running delayed posts, and sleeps 20 ms of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void click(Fragment page, int id) {
        // getView() is null until the page's view exists, so callers pass a page already shown by
        // choose.
        page.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String pref(String file, String key) {
        // Mode 0 is private; null comes back when the key is absent, which the assertions on
        // cleared and logged-out values rely on.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).getString(key, null);
    }

    @Test
    public void walksTheThirteenEntriesOnPhoneTabletAndTv() {
        // Read by the app info page, which is checked at index 1.
        AppConfig.expiryDate = "2030-01-01";
        // Page classes in menu order, so pages[i] is what entry i shows; pages[0] is also the page
        // shown when the screen opens.
        String[] pages = {"app.ui.AllSettingsFragment", "app.ui.AppInfoFragment", "app.ui.ClearCacheFragment",
                "app.ui.HideCategoriesFragment", "app.ui.LivePlayerOptionsFragment", "app.ui.LogoutFragment",
                "app.ui.NetworkStatusFragment", "app.ui.ParentalControlFragment", "app.ui.UpdateFragment",
                "app.ui.VideoPlayerFragment", "app.settings.LanguageFragment", "app.settings.EpisodeOrderFragment",
                "app.settings.SeasonOrderFragment"};
        // Order matters: each kind adds qualifiers to those of the one before, so tv keeps
        // sw600dp, which is why tablet and tv both count as tablets below.
        for (String kind : new String[]{"phone", "tablet", "tv"}) {
            device(kind);
            SettingActivity activity = open();
            // Only the tv pass counts as a TV device, with the activity's densityDpi passed along.
            assertEquals(kind, kind.equals("tv"), HomeActivity.isTvDevice((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE), activity.displayMetrics.densityDpi));
            assertEquals(kind, !kind.equals("phone"), activity.isTablet);
            ListView menu = activity.findViewById(R.id.setting_list);
            assertEquals(13, menu.getAdapter().getCount());
            assertEquals(pages[0], activity.getSupportFragmentManager().findFragmentById(R.id.setting_container).getClass().getName());
            // Entries are walked from last to first, so each choice replaces a different page,
            // ending with the default page 0 chosen again.
            for (int i = pages.length - 1; i >= 0; i--) {
                Fragment page = choose(activity, i);
                assertEquals(kind, pages[i], page.getClass().getName());
                // A page without a view was never attached to the container.
                assertNotNull(kind + " " + pages[i], page.getView());
                if (i == 0) {
                    click(page, R.id.open_all_settings_btn);
                    // The all-settings button opens the system settings screen by its action.
                    assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
                } else if (i == 1) {
                    // 1.0 is the version name the test build reports; the expiry date is the one
                    // set above.
                    assertEquals("1.0", ((TextView) page.getView().findViewById(R.id.app_version)).getText().toString());
                    assertEquals("2030-01-01", ((TextView) page.getView().findViewById(R.id.app_expiry)).getText().toString());
                } else if (i == 3) {
                    // TV and tablet block categories in HideCatActivity, phones in HideMobileCatActivity
                    click(page, R.id.req_send_button);
                    assertEquals(kind.equals("phone") ? HideMobileCatActivity.class.getName() : HideCatActivity.class.getName(),
                            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                } else if (i == 6) {
                    click(page, R.id.open_network_btn);
                    // The network page's button opens the system Wi-Fi settings.
                    assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
                }
            }
        }
    }

    @Test
    public void playerChoicesAndOrdersAreSavedAsARadioGroup() {
        SettingActivity activity = open();
        // Index 4 is the live player page, where Exo starts checked.
        Fragment live = choose(activity, 4);
        assertTrue(((CheckBox) live.getView().findViewById(R.id.exo_player_checkbox)).isChecked());
        // Checking VLC saves its value and unchecks Exo, so the boxes act as one radio group.
        click(live, R.id.vlc_player_checkbox);
        assertEquals("livevlcplayer1", pref("liveplayerPreferences1", "liveappplayer1"));
        assertFalse(((CheckBox) live.getView().findViewById(R.id.exo_player_checkbox)).isChecked());

        // Index 9 is the video player page, whose choice goes to a different preferences file.
        Fragment video = choose(activity, 9);
        click(video, R.id.android_player_checkbox);
        assertEquals("vodijkplayer", pref("playerPreferences", "appplayer"));
        assertFalse(((CheckBox) video.getView().findViewById(R.id.exo_player_checkbox)).isChecked());

        // Index 11 is episode order: p2 starts checked, and checking p1 saves ascending.
        Fragment episodes = choose(activity, 11);
        assertTrue(((CheckBox) episodes.getView().findViewById(R.id.p2_checkbox)).isChecked());
        click(episodes, R.id.p1_checkbox);
        assertEquals("stb_series_episode_ascending", pref("stb_series_episode_Pref", "stb_series_episode_Pref_name"));
        assertFalse(((CheckBox) episodes.getView().findViewById(R.id.p2_checkbox)).isChecked());
        Fragment seasons = choose(activity, 12);
        click(seasons, R.id.p1_checkbox);
        assertEquals("stb_series_season_ascending", pref("stb_series_season_Pref", "stb_series_season_Pref_name"));

        // a reopened screen shows the saved choices
        activity = open();
        assertTrue(((CheckBox) choose(activity, 4).getView().findViewById(R.id.vlc_player_checkbox)).isChecked());
        assertTrue(((CheckBox) choose(activity, 9).getView().findViewById(R.id.android_player_checkbox)).isChecked());
        assertTrue(((CheckBox) choose(activity, 12).getView().findViewById(R.id.p1_checkbox)).isChecked());
    }

    @Test
    public void languageIsSavedAndAppliedOnRecreate() {
        // The default locale is process-wide, so it is restored in finally for the tests that
        // follow.
        Locale before = Locale.getDefault();
        try {
            SettingActivity activity = open();
            Fragment page = choose(activity, 10);
            ListView list = page.getView().findViewById(R.id.language_list);
            // The language list offers three languages.
            assertEquals(3, list.getAdapter().getCount());
            // Row 1 saves the language code ar.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("ar", pref("stblanguagepref", "stblanguageis"));
            // A new activity, built with no intent, applies the saved language when created,
            // giving an Arabic locale and a right-to-left layout.
            SettingActivity recreated = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals("ar", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(View.LAYOUT_DIRECTION_RTL, recreated.getResources().getConfiguration().getLayoutDirection());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void parentalPasswordChangesOnlyWithTheOldOne() {
        // The current parental password is put in AppConfig before the page reads it.
        AppConfig.parentPassword = "0000";
        Fragment page = choose(open(), 7);
        EditText old = page.getView().findViewById(R.id.parent_pass_et);
        EditText fresh = page.getView().findViewById(R.id.new_pass_et);

        // Only the new password is filled in, so the empty old-password field is refused first.
        fresh.setText("4321");
        click(page, R.id.req_send_button);
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());
        // A wrong old password is refused and the stored password stays 0000.
        old.setText("1111");
        click(page, R.id.req_send_button);
        assertEquals("Enter the correct parental password", ShadowToast.getTextOfLatestToast());
        assertEquals("0000", AppConfig.parentPassword);

        // With the right old password the new one goes both to AppConfig and to the Preferences
        // file as portalpass.
        old.setText("0000");
        click(page, R.id.req_send_button);
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("4321", AppConfig.parentPassword);
        assertEquals("4321", pref("Preferences", "portalpass"));
    }

    @Test
    public void clearCacheWipesDatabasesPrefsCacheAndApks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opening each database for writing creates its file, so the clear can be seen to delete
        // them.
        new CategoryDatabase(app).getWritableDatabase().close();
        new ChannelDatabase(app).getWritableDatabase().close();
        app.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodvlcplayer").commit();
        app.getSharedPreferences("Preferences", 0).edit().putString("portalpass", "4321").commit();
        // A file inside a subfolder of the cache dir shows that deletion reaches into folders.
        File cached = new File(app.getCacheDir(), "img/poster.png");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        // An apk and a txt file side by side in the download folder show that only the apk is
        // removed.
        File download = new File(Environment.getExternalStorageDirectory() + "/download/");
        download.mkdirs();
        File apk = new File(download, "app.apk");
        apk.createNewFile();
        File other = new File(download, "notes.txt");
        other.createNewFile();

        // Index 2 is the clear-cache page; the wipe is asserted right after the click and idle.
        click(choose(open(), 2), R.id.clear_cache_btn);
        assertFalse(app.getDatabasePath("LiveTvCatDB111").exists());
        assertFalse(app.getDatabasePath("LiveTvChannelsDB111").exists());
        assertEquals(null, pref("playerPreferences", "appplayer"));
        assertEquals(null, pref("Preferences", "portalpass"));
        assertFalse(cached.exists());
        assertFalse(apk.exists());
        assertTrue(other.exists());
        // The closing toast is read only after three seconds of looper time have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("All data refreshed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutReturnsHomeLoggedOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A saved PIN login gives logout something to clear.
        app.getSharedPreferences("mainAppPref", 0).edit().putString("isUsernameOrPin", "PIN_TYPE").commit();
        app.getSharedPreferences("loginauthprefs", 0).edit().putString("pinauth", "123456").commit();
        AppConfig.expiryDate = "2030-01-01";
        SettingActivity activity = open();
        Fragment page = choose(activity, 5);
        assertEquals("2030-01-01", ((TextView) page.getView().findViewById(R.id.expiry_date)).getText().toString());
        // With a login saved, the login message is hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.login_message).getVisibility());

        click(page, R.id.login_logout_btn);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The two flags together clear the task, so home starts as its only screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertTrue(activity.isFinishing());
        // Logout removes the saved PIN.
        assertEquals(null, pref("loginauthprefs", "pinauth"));

        // home finds no saved login: it shows the activation panel and sends no activation
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Home is built from the very intent logout started.
        await("activation panel", () -> homeActivity.findViewById(R.id.activation_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, homeActivity.findViewById(R.id.menu_layout).getVisibility());
        assertEquals("", ((TextView) homeActivity.findViewById(R.id.pin_et)).getText().toString());
        // An empty request list on the maker panel shows home sent no activation.
        assertEquals(0, stands.maker.activationRequests.length());
    }

    @Test
    public void updateIsCheckedAndTheApkDownloadedFromTheUpdatePanel() throws Exception {
        MakerPanel maker = stands.maker;
        SettingActivity activity = open();
        // the panel's latest version is this one: no update
        UpdateFragment page = (UpdateFragment) choose(activity, 8);
        // The version check reply comes from another thread, hence the polling await.
        await("no update", () -> page.versionText.getText().toString().equals("No update available"));
        assertEquals(View.GONE, page.updateButton.getVisibility());

        JSONObject latest = maker.data.getJSONObject("maker").getJSONObject("latest");
        // Raising the panel's latest version to 1.1 makes the next check report an update.
        latest.put("ver", "1.1");
        // Switching to page 0 and back builds a new update page, which runs the check again.
        choose(activity, 0);
        UpdateFragment newer = (UpdateFragment) choose(activity, 8);
        await("update", () -> newer.updateButton.getText().toString().equals("Update available"));
        // The download URL is the maker panel's URL followed by /apk/app-release.apk.
        assertEquals(maker.url() + "/apk/app-release.apk", newer.apkUrl);

        // The storage permission is granted so the download may write its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        newer.updateButton.performClick();
        // The status turns FINISHED only after onPostExecute has run, and the idle then runs
        // whatever it posted.
        await("download", () -> newer.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        // the file came (its length was known), but it is no APK signed like this app: refused
        assertTrue(newer.downloadTask.apkPath.endsWith("/download/"));
        assertFalse(new File(newer.downloadTask.apkPath, "app.apk").exists());
        assertEquals("Sorry, the app cannot be downloaded at the moment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReturnFromTheInstallPermissionScreenRetriesTheInstall() throws Exception {
        SettingActivity activity = open();
        UpdateFragment page = (UpdateFragment) choose(activity, 8);
        // A task built by hand with its path set lets installApk run without any download.
        page.downloadTask = new ApkDownloadTask(activity);
        page.downloadTask.apkPath = Environment.getExternalStorageDirectory() + "/download/";
        page.downloadTask.installApk();
        // Without permission to install packages, the app asks for it through an activity started
        // for a result.
        Intent allow = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", allow.getAction());
        // Granting the permission and then returning RESULT_OK makes the activity retry, this time
        // with an install intent of the APK MIME type.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(allow, Activity.RESULT_OK, null);
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
    }
}
