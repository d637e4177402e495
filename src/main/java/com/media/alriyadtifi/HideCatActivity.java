/*
 * Lets the user block live, VOD and series categories on TV and tablet screens. onCreate picks a
 * TV or normal layout, sets full-screen flags and loads the header background through Glide. It
 * wires D-pad focus between the three lists and starts the live-category request. The requests
 * form a chain: the live reply starts the VOD request, and loadSeriesCategories and setupAdapters
 * are static so the listener classes can call them with the activity. Blocking state lives in
 * CategoryStore tables, under keys made of AppConfig.baseUrl plus the category name.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.adapters.CategoryAdapter2;
import app.livetv.db.CategoryStore;
import app.ui.AppConfig;
import app.ui.CategoryBlockClickListener;
import app.ui.CategoryErrorListener;
import app.ui.CategoryListListener;
import app.ui.CategoryRequest;
import app.ui.HideCatErrorListener;
import app.ui.HideCatLoadListener;
import app.ui.HideCatRequest;
import app.ui.LocaleHelper;
import app.ui.MoviesBlockClickListener;
import app.ui.SeriesBlockClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;

/**
 * TV and tablet screen to block categories: live, VOD and series names in three check lists,
 * filled by three requests that run one after another; a box per column checks or clears all.
 */
public class HideCatActivity extends androidx.appcompat.app.AppCompatActivity {
    public RelativeLayout topLayout;
    /**
     * Category names from the replies. The select-all listeners hold these Vector objects, so they
     * must be refilled in place and never replaced.
     */
    public Vector<String> liveCategories = new Vector<String>();
    public Vector<String> vodCategories = new Vector<String>();
    public Vector<String> seriesCategories = new Vector<String>();

    public ListView liveList;
    public ListView vodList;
    public ListView seriesList;
    public CheckBox liveCheckBox;
    public CheckBox vodCheckBox;
    public CheckBox seriesCheckBox;
    public View loadingView;
    /**
     * Rebuilt before each request with the same credentials and a different action value.
     */
    public HashMap<String, String> requestParams;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * Created on first use and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager umm = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The TV layout is used when HomeActivity.isTvDevice accepts the UI mode service and the
        // screen density.
        setContentView(HomeActivity.isTvDevice(umm, displayMetrics.densityDpi) ? R.layout.activity_hide_cat_tv : R.layout.activity_hide_cat);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(HideCatActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            Glide.with(this)
                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground(resource);
                        }

                        // Left empty, so a cleared load keeps whatever background is already set.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        // Until the image arrives, or if it fails, the header shows the plain
                        // setting colour instead.
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception ex) {
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        liveList = (ListView) findViewById(R.id.tv_list_is);
        vodList = (ListView) findViewById(R.id.movies_list_is);
        seriesList = (ListView) findViewById(R.id.tvseries_list_is);
        liveCheckBox = (CheckBox) findViewById(R.id.live_select_all);
        vodCheckBox = (CheckBox) findViewById(R.id.vod_select_all);
        seriesCheckBox = (CheckBox) findViewById(R.id.series_select_all);
        loadingView = findViewById(R.id.hide_cat_progress);

        // These focus links let a D-pad move left and right across the three lists: live, VOD,
        // then series.
        liveList.setNextFocusRightId(R.id.movies_list_is);
        vodList.setNextFocusRightId(R.id.tvseries_list_is);
        seriesList.setNextFocusLeftId(R.id.movies_list_is);
        vodList.setNextFocusLeftId(R.id.tv_list_is);

        // The table names are passed as they stand. They must match the ones used by setupAdapters
        // and the row click listeners so that both read and write the same rows.
        liveCheckBox.setOnClickListener(new SelectAllClickListener(liveList, liveCategories, "catptable"));
        vodCheckBox.setOnClickListener(new SelectAllClickListener(vodList, vodCategories, "movieptable"));
        seriesCheckBox.setOnClickListener(new SelectAllClickListener(seriesList, seriesCategories, "seriesptable"));

        // The lists are cleared before loading, so the chain always starts from empty name lists.
        liveCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();

        Log.d("HideCatActivity", "onCreate: load player categories");
        loadingView.setVisibility(View.VISIBLE);
        try {
            requestParams = new HashMap<String, String>();
            requestParams.put("username", AppConfig.username);
            requestParams.put("password", AppConfig.password);
            requestParams.put("action", "get_live_categories");
            // Only the live request starts here. Each later request is sent after the previous
            // reply has been handled.
            loadLiveCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new UiVisibilityListener());
    }

    /**
     * Sends the live-category POST; its reply fills liveCategories and starts the VOD request.
     */
    public final void loadLiveCategories() {
        RequestQueue queue = getRequestQueue();
        Request strreq = new CategoryRequest(HideCatActivity.this,
                AppConfig.serverUrl + AppConfig.playerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            liveCategories.clear();
                            JSONArray catarray = new JSONArray(response);
                            for (int i = 0; i < catarray.length(); i++) {
                                liveCategories.add(catarray.getJSONObject(i).getString("category_name"));
                            }
                            loadVodCategories(HideCatActivity.this);
                        } catch (Exception ex) {
                            hideLoadingIndicator();
                            ex.printStackTrace();
                        }
                    }
                }, new CategoryErrorListener(HideCatActivity.this));
        // Each request waits up to 10 seconds and is retried once. Caching is off, so every visit
        // to the screen fetches fresh lists.
        strreq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strreq.setShouldCache(false);
        queue.add(strreq);
    }

    /**
     * Static so listener classes can call it with the activity. The VOD reply goes to
     * HideCatLoadListener, and a failure goes to CategoryErrorListener.
     */
    public static void loadVodCategories(HideCatActivity mainActivity) {
        mainActivity.requestParams = new HashMap<String, String>();
        mainActivity.requestParams.put("username", AppConfig.username);
        mainActivity.requestParams.put("password", AppConfig.password);
        mainActivity.requestParams.put("action", "get_vod_categories");

        RequestQueue queue2 = mainActivity.getRequestQueue();
        Request strreq2 = new HideCatRequest(mainActivity,
                AppConfig.serverUrl + AppConfig.playerApiPath,
                new HideCatLoadListener(mainActivity), new CategoryErrorListener(mainActivity));
        strreq2.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strreq2.setShouldCache(false);
        queue2.add(strreq2);
    }

    /**
     * Unlike the other two requests, this one is sent to seriesApiPath. Its failure goes to
     * HideCatErrorListener.
     */
    public static void loadSeriesCategories(HideCatActivity mainActivity) {
        mainActivity.requestParams = new HashMap<String, String>();
        mainActivity.requestParams.put("username", AppConfig.username);
        mainActivity.requestParams.put("password", AppConfig.password);
        mainActivity.requestParams.put("action", "get_series_categories");

        RequestQueue queue2 = mainActivity.getRequestQueue();
        Request strreq2 = new CategoryRequest(mainActivity,
                AppConfig.serverUrl + AppConfig.seriesApiPath,
                new CategoryListListener(mainActivity), new HideCatErrorListener(mainActivity));
        strreq2.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strreq2.setShouldCache(false);
        queue2.add(strreq2);
    }

    /**
     * Binds the three lists once the series reply is in; the three click listeners share one
     * CategoryStore. A select-all box starts checked when none of its categories is blocked.
     */
    public static void setupAdapters(HideCatActivity mainActivity) {
        try {
            // A single store instance is shared by all three row listeners. The select-all boxes
            // create their own store on each click.
            CategoryStore catStore = new CategoryStore(mainActivity);
            mainActivity.liveList.setAdapter(new CategoryAdapter2(mainActivity, R.layout.hide_category_check_item, mainActivity.liveCategories, "live"));
            mainActivity.liveList.setOnItemClickListener(new CategoryBlockClickListener(mainActivity, catStore));
            mainActivity.liveCheckBox.setChecked(noneBlocked(catStore, mainActivity.liveCategories, "catptable"));

            mainActivity.vodList.setAdapter(new CategoryAdapter2(mainActivity, R.layout.hide_category_check_item, mainActivity.vodCategories, "vod"));
            mainActivity.vodList.setOnItemClickListener(new MoviesBlockClickListener(mainActivity, catStore));
            mainActivity.vodCheckBox.setChecked(noneBlocked(catStore, mainActivity.vodCategories, "movieptable"));

            mainActivity.seriesList.setAdapter(new CategoryAdapter2(mainActivity, R.layout.hide_category_check_item, mainActivity.seriesCategories, "series"));
            mainActivity.seriesList.setOnItemClickListener(new SeriesBlockClickListener(mainActivity, catStore));
            mainActivity.seriesCheckBox.setChecked(noneBlocked(catStore, mainActivity.seriesCategories, "seriesptable"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false at the first name whose baseUrl + name key is in the table. An empty name
     * list, or an empty table, gives true.
     */
    public static boolean noneBlocked(CategoryStore store, Vector<String> names, String table) {
        Vector<String> blocked = store.getBlocked(table);
        for (String name : names) {
            if (blocked.contains(AppConfig.baseUrl + name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides the loading spinner.
     */
    public final void hideLoadingIndicator() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Select-all box of one column: checked unblocks every category of the column, unchecked
     * blocks them all (keys baseUrl + name, as the row clicks write them).
     */
    public final class SelectAllClickListener implements View.OnClickListener {
        public final ListView list;
        public final Vector<String> names;
        public final String table;

        public SelectAllClickListener(ListView list, Vector<String> names, String table) {
            this.list = list;
            this.names = names;
            this.table = table;
        }

        @Override
        public void onClick(View v) {
            CategoryStore store = new CategoryStore(HideCatActivity.this);
            // The box has already toggled when onClick runs, so isChecked is its new state:
            // checked unblocks, unchecked blocks.
            boolean checked = ((CheckBox) v).isChecked();
            // Only the names loaded so far are changed. A click before a list has arrived affects
            // no categories.
            for (String name : names) {
                if (checked) {
                    store.unblock(AppConfig.baseUrl + name, table);
                } else {
                    store.block(AppConfig.baseUrl + name, table);
                }
            }
            // The adapter is null until setupAdapters has run. Once it exists, the redraw makes
            // every row show the new state.
            if (list.getAdapter() != null) {
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns one shared queue per activity instance, so all three requests go through the same
     * queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue before super.onDestroy drops pending requests, so no reply handler
        // runs after the activity is gone. Clearing the field means a later call would create a
        // new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Applies LocaleHelper.applySavedLanguage to the base context before onCreate runs, so
        // resources resolve through the returned context.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }
}
