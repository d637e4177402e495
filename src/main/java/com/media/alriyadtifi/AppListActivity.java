/*
 * Screen whose window setup depends on device class. onCreate applies fullscreen flags, picks one
 * of three layouts, styles the title with an asset font, then commits a fade transaction that puts
 * a new AppListFragment into apps_container. Returning from another activity hides the system UI
 * again.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.ui.AppListFragment;
import app.ui.LocaleHelper;
import androidx.appcompat.app.AppCompatActivity;

/**
 * App list screen that hosts AppListFragment in apps_container, using the saved app language.
 */
public class AppListActivity extends AppCompatActivity {

    public boolean isTablet;

    public DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets also hide the action bar and the system UI; other devices only get fullscreen
        // and keep-screen-on.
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
        // The metrics must be read before setContentView, because isTvDevice uses densityDpi to
        // pick the layout.
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("AppListActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        UiModeManager umm = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
        // The TV check comes first: TV gets apps_grid_tv, a tablet gets apps_grid, and anything
        // else gets apps_mobile_grid.
        setContentView(HomeActivity.isTvDevice(umm, displayMetrics.densityDpi)?R.layout.apps_grid_tv:(isTablet?R.layout.apps_grid:R.layout.apps_mobile_grid));
        TextView title = findViewById(R.id.myapps1);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "santor.otf");
        title.setTypeface(typeface);

        AppListFragment appsFragment = new AppListFragment();
        FragmentManager ssbackStack = getSupportFragmentManager();
        FragmentTransaction transaction = ssbackStack.beginTransaction();
        // replace runs on every onCreate, so after the activity is recreated, a new fragment takes
        // the place of any restored one in the container.
        transaction.replace(R.id.apps_container, appsFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener());
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The saved language is applied here, so the resources read in onCreate, including the
        // chosen layout, use that locale.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike onCreate, this hides the system UI for any result and on every device type.
        HomeActivity.hideSystemUi(this);
    }
}
