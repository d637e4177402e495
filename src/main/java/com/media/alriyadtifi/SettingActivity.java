/*
 * Builds the settings screen. It picks a layout and a menu adapter by device kind, checking TV
 * first, then tablet, then phone. It fills the menu with thirteen titles whose positions match the
 * cases of newPage, and shows a page by swapping the fragment in setting_container. Both the
 * selection listener and the click listener go through showPage, which drops repeated and
 * out-of-range positions. selectedIndex survives recreation through onSaveInstanceState.
 * attachBaseContext applies the saved language before any resource is read, and onActivityResult
 * passes request 79 on to the update page when that page is open.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.adapters.SettingGridAdapter;
import app.adapters.SettingMobileAdapter;
import app.adapters.SettingTvAdapter;
import app.settings.EpisodeOrderFragment;
import app.settings.LanguageFragment;
import app.settings.SeasonOrderFragment;
import app.ui.AllSettingsFragment;
import app.ui.AppInfoFragment;
import app.ui.ClearCacheFragment;
import app.ui.HideCategoriesFragment;
import app.ui.LivePlayerOptionsFragment;
import app.ui.LocaleHelper;
import app.ui.LogoutFragment;
import app.ui.NetworkStatusFragment;
import app.ui.ParentalControlFragment;
import app.ui.UpdateFragment;
import app.ui.VideoPlayerFragment;

import java.util.Vector;

/**
 * Settings screen: the menu list on the left, the page of the chosen entry in setting_container.
 */
public class SettingActivity extends AppCompatActivity {

    // menu entry shown when the screen opens
    public static int DEFAULT_INDEX = 0;

    /**
     * Read from the R.bool.isTablet resource. It picks the window setup in onCreate and the layout
     * and adapter for devices that are not TVs, and it decides whether system UI is hidden again
     * after onActivityResult.
     */
    public boolean isTablet;
    /**
     * Filled in onCreate before the TV check, which needs its densityDpi.
     */
    public DisplayMetrics displayMetrics;
    public ListView menuList;
    /**
     * The position of each entry is the page index: entry i opens newPage(i). Index 0, or any
     * index newPage has no case for, gives AllSettingsFragment.
     */
    public Vector<String> menuItems = new Vector<String>();
    /**
     * -1 means no page is shown yet, so the first showPage(0) is not taken for a repeat.
     */
    public int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches set fullscreen and keep-screen-on. Only the tablet branch hides the action
        // bar and calls HomeActivity.hideSystemUi.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager umm = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        boolean isTv = HomeActivity.isTvDevice(umm, displayMetrics.densityDpi);
        // The TV check wins over isTablet. A TV whose resources also say tablet gets the TV layout
        // and adapter but the tablet window setup above.
        setContentView(isTv ? R.layout.activity_setting_tv : (isTablet ? R.layout.activity_setting : R.layout.activity_setting_mobile));

        // same order as the pages in newPage
        menuItems.clear();
        menuItems.add(getString(R.string.setting_all_settings));
        menuItems.add(getString(R.string.setting_app_info));
        menuItems.add(getString(R.string.setting_clear_cache));
        menuItems.add(getString(R.string.setting_hide_categories));
        menuItems.add(getString(R.string.setting_live_player));
        menuItems.add(getString(R.string.setting_logout));
        menuItems.add(getString(R.string.setting_network));
        menuItems.add(getString(R.string.setting_parental_control));
        menuItems.add(getString(R.string.setting_update));
        menuItems.add(getString(R.string.setting_video_player));
        menuItems.add(getString(R.string.setting_language));
        menuItems.add(getString(R.string.setting_episode_order));
        menuItems.add(getString(R.string.setting_season_order));

        // All three layouts must define setting_list, because the same id is looked up whichever
        // layout was set.
        menuList = (ListView) findViewById(R.id.setting_list);
        if (isTv) {
            menuList.setAdapter(new SettingTvAdapter(this, menuItems));
        } else if (isTablet) {
            menuList.setAdapter(new SettingGridAdapter(this, menuItems));
        } else {
            menuList.setAdapter(new SettingMobileAdapter(this, menuItems));
        }

        // D-pad moves select an entry, touch clicks it; both show its page
        menuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
            }
        });

        // after a recreate (language change) the fragment manager brings the open page back
        if (savedInstanceState == null) {
            showPage(DEFAULT_INDEX);
        } else {
            // Only the index is restored here, without a new transaction. This keeps the menu
            // highlight in step with the page the fragment manager brings back, and it lets a tap
            // on the open entry be ignored.
            selectedIndex = savedInstanceState.getInt("selectedIndex", -1);
        }
        // Focus goes to the list so that D-pad input starts in the menu and not inside the page.
        menuList.setSelection(selectedIndex);
        menuList.requestFocus();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener());
    }

    /**
     * Replaces the page in setting_container with page index of the menu.
     */
    public final void showPage(int index) {
        // Example with 13 entries and selectedIndex 3: showPage(3), showPage(-1) and showPage(13)
        // all return without a transaction; showPage(4) goes on.
        if (index == selectedIndex || index < 0 || index >= menuItems.size()) {
            return;
        }
        Log.d("SettingActivity", "showPage: " + index);
        // Recorded before the transaction, so any later call, and onSaveInstanceState, sees the
        // new page even before the fragment is attached.
        selectedIndex = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each call builds a new fragment, so going back to an entry starts its page afresh.
        // replace removes whatever page was in the container.
        transaction.replace(R.id.setting_container, newPage(index));
        // commit runs later on the main thread. After the activity state is saved, commit throws
        // IllegalStateException.
        transaction.commit();
    }

    public static Fragment newPage(int index) {
        switch (index) {
            case 1:
                return new AppInfoFragment();
            case 2:
                return new ClearCacheFragment();
            case 3:
                return new HideCategoriesFragment();
            case 4:
                return new LivePlayerOptionsFragment();
            case 5:
                return new LogoutFragment();
            case 6:
                return new NetworkStatusFragment();
            case 7:
                return new ParentalControlFragment();
            case 8:
                return new UpdateFragment();
            case 9:
                return new VideoPlayerFragment();
            case 10:
                return new LanguageFragment();
            case 11:
                return new EpisodeOrderFragment();
            case 12:
                return new SeasonOrderFragment();
            default:
                return new AllSettingsFragment();
        }
    }

    /**
     * D-pad left inside a page: focus goes back to the menu, which keeps its selection.
     */
    public final void requestListFocus() {
        menuList.requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("selectedIndex", selectedIndex);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The context is wrapped before the activity's resources exist, so the getString calls in
        // onCreate return texts in the saved language.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the install permission screen: the update page's download task tries again
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.setting_container);
        // Forwarded only while UpdateFragment is the page in the container. With any other page,
        // only super sees the result.
        if (requestCode == 79 && page instanceof UpdateFragment) {
            page.onActivityResult(requestCode, resultCode, data);
        }
        // On tablets, system UI is hidden again after returning from the other screen.
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }
}
