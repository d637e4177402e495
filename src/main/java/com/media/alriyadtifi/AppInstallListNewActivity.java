/*
 * Shows a grid of every launcher activity on the device and starts the chosen app's launch intent.
 * onCreate reads the tablet flag and display metrics, picks a layout with HomeActivity.isTvDevice,
 * loads a background with Glide, hides system UI on tablets, then queries the package manager and
 * binds AppAdapter. installedApps is shared by the adapter and the click listener, so a grid
 * position indexes the same entry in both. When the user comes back from a launched app, or two
 * seconds after the system bars reappear, refreshLayout hides the system UI again on tablets.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

import java.util.List;
import java.util.Random;

public class AppInstallListNewActivity extends Activity {
    public static final int INITIAL_INDEX = 0;
    public DisplayMetrics displayMetrics;
    /**
     * Filled once in onCreate; its order is the grid order, and both AppAdapter and the click
     * listener read it by position.
     */
    public List<ResolveInfo> installedApps;
    public GridView appsGrid;

    /**
     * Comes from the R.bool.isTablet resource; it picks the layouts and decides whether
     * refreshLayout hides the system UI.
     */
    public boolean isTablet;

    public RelativeLayout topLayout;

    public UiModeManager uiModeManager;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("AppInstallListNewActivi", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
        SharedPreferences sharedPreferences = getSharedPreferences("MainScreenPreferences", MODE_PRIVATE);
        String theme = sharedPreferences.getString("stbmainscreen", "stbmainscreenitalic");

        // apps_grid is used on TV devices and on non-tablets; apps_grid_box only on a tablet that
        // isTvDevice does not report as a TV. For example, a phone gets apps_grid and a non-TV
        // tablet gets apps_grid_box.
        setContentView((HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi) || !isTablet)?R.layout.apps_grid:R.layout.apps_grid_box);

            try {
                topLayout = findViewById(R.id.top_relative_layout);
                // Glide loads asynchronously into this target: the solid setting color shows while
                // loading and on failure, and the drawable replaces it once ready.
                Glide.with(this).load(R.drawable.def_background111).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // The loaded Drawable becomes the background.
                        topLayout.setBackground((Drawable) resource);
                    }

                    // Empty, so when Glide clears the target, whatever background was last set
                    // stays in place.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
            } catch (Exception e) {
                // If starting the load throws, the solid setting color is used instead.
                topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                e.printStackTrace();
            }

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets go fullscreen, hide the action bar and call refreshLayout; other devices go
        // fullscreen and keep the screen on.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            refreshLayout();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Typeface typeface = Typeface.createFromAsset(getAssets(), "santor.otf");
        TextView title = findViewById(R.id.myapps1);
        title.setTypeface(typeface);

        // ACTION_MAIN with CATEGORY_LAUNCHER yields one ResolveInfo per launcher activity, so an
        // app with two launcher activities appears twice in the grid.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        installedApps = getPackageManager().queryIntentActivities(mainIntent, 0);
        this.appsGrid = (GridView) findViewById(R.id.apps_grid_id);
        android.widget.ListAdapter listAdapter = new AppAdapter(getBaseContext());
        this.appsGrid.setAdapter(listAdapter);
        this.appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ResolveInfo app = AppInstallListNewActivity.this.installedApps.get(position);
                // The launch intent is looked up by package name, not by the resolved activity, so
                // every entry of one app starts that package's default launch activity.
                Intent i = AppInstallListNewActivity.this.getPackageManager().getLaunchIntentForPackage(app.activityInfo.packageName);
                // Request code 9800 is not checked; onActivityResult calls refreshLayout for any
                // result.
                AppInstallListNewActivity.this.startActivityForResult(i, 9800);
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Runs when either the hide-navigation or the fullscreen flag is clear,
                        // meaning bars are showing. It re-hides them after 2000 ms through a
                        // Handler on the UI thread.
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    refreshLayout();
                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Only tablets re-hide the system UI through HomeActivity.hideSystemUi; on other devices this
     * does nothing.
     */
    public void refreshLayout() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        refreshLayout();
    }

    /**
     * Serves installedApps directly: the count and items come from the list, and an item's id is
     * its position.
     */
    public class AppAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;

        public AppAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return AppInstallListNewActivity.this.installedApps.size();
        }

        public Object getItem(int position) {
            return AppInstallListNewActivity.this.installedApps.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows follow the same rule as the activity layout: apps_grid_item on TV or
            // non-tablets, otherwise apps_grid_item_box. Recycled views are reused as they are, so
            // each item layout needs app_logo and app_name views.
            if (convertView == null) {

                boolean isTv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);

                // If it's not possible to reuse an existing view, inflate the layout
                convertView = inflater.inflate(
                        (isTv || !isTablet) ? R.layout.apps_grid_item : R.layout.apps_grid_item_box, null
                );
            }
            try {
                // Logs a random number from 0 to 5 on each bind.
                Log.d("AppInstallListNewActivi", "getView: "+new Random().nextInt(6));
                ImageView appLogo = convertView.findViewById(R.id.app_logo);
                // If the package cannot be found, getApplicationIcon throws. The catch below then
                // leaves a recycled view showing its previous icon and label.
                appLogo.setImageDrawable(context.getPackageManager().getApplicationIcon(installedApps.get(position).activityInfo.packageName));
                // The package name becomes the icon's content description.
                appLogo.setContentDescription(installedApps.get(position).activityInfo.packageName);
                TextView appName = convertView.findViewById(R.id.app_name);
                // The label comes from applicationInfo, so it is the app's label, not the label of
                // the launcher activity.
                appName.setText(context.getPackageManager().getApplicationLabel(installedApps.get(position).activityInfo.applicationInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
