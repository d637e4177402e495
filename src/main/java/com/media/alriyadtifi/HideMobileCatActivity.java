/*
 * Shows three side-by-side category lists for live, VOD and series, with names fetched from the
 * player API one after another. onCreate fills the shared params map and calls loadLiveCategories.
 * That request builds its POST body from params only when Volley sends it. A successful parse then
 * calls loadVodCategories, which rebuilds params before queuing its own request.
 * loadSeriesCategories repeats the pattern on the series path, and bindAdapters attaches an
 * adapter and click listener to each list over the three vectors. Every request goes through one
 * lazily created queue, which onDestroy stops.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.adapters.CategoryLockAdapter;
import app.livetv.db.CategoryStore;
import app.ui.AppConfig;
import app.ui.CategoryBlockClickListener2;
import app.ui.CategoryLoadCallback;
import app.ui.GenericErrorListener;
import app.ui.HideMobileCatPostRequest;
import app.ui.HideMobileCatRequest;
import app.ui.HideMobileCatResponse;
import app.ui.LiveCategoryBlockClickListener;
import app.ui.LocaleHelper;
import app.ui.MovieCategoryBlockClickListener;
import app.ui.VolleyErrorLogListener;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.util.MapUtils;

import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideMobileCatActivity extends androidx.appcompat.app.AppCompatActivity {
    public RelativeLayout topLayout ;
    /**
     * Live names in the order the API returns them; filled by loadLiveCategories' response handler
     * and given to the "live" adapter in bindAdapters.
     */
    public Vector<String> liveCategories = new Vector<String>();
    public Vector<String> vodCategories = new Vector<String>();
    public Vector<String> seriesCategories = new Vector<String>();

    public ListView liveList;
    public ListView vodList;
    public ListView seriesList;
    /**
     * Form fields for the request about to be sent. Each load method replaces this map, and
     * getParams reads it only when Volley builds the body, so it must be set before the request is
     * queued.
     */
    public HashMap<String, String> params;
    public boolean isTablet;
    /**
     * Created on first use by getRequestQueue and released in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from resources, so the value can differ by device configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_hide_mobile_cat);
        // Tablets also hide the action bar and the system UI through HomeActivity.hideSystemUi;
        // both branches keep the screen on and go fullscreen.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            ActionBar actionBar = this.getActionBar();

            if(actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(HideMobileCatActivity.this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try{
            topLayout=(RelativeLayout)findViewById(R.id.top_relative_layout);
            // Loads the background drawable asynchronously; the plain settings colour is shown
            // while it loads and if it fails.
            Glide.with(this)

                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget<Drawable>() {

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)
                        {
                            topLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }


                    });
        }
        catch (Exception ex)
        {
            // Fallback used when starting the Glide load throws.
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        liveList=(ListView)findViewById(R.id.tv_list_is);
        vodList=(ListView)findViewById(R.id.movies_list_is);
        seriesList=(ListView)findViewById(R.id.tvseries_list_is);

        // Links D-pad focus so that left and right move between the three lists in the order live,
        // VOD, series.
        liveList.setNextFocusRightId(R.id.movies_list_is);
        vodList.setNextFocusRightId(R.id.tvseries_list_is);
        seriesList.setNextFocusLeftId(R.id.movies_list_is);
        vodList.setNextFocusLeftId(R.id.tv_list_is);

        // Every list starts empty, and each response handler fills only its own vector.
        liveCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();

        Log.d("HideMobileCatActivity","onCreate: load player categories");
        try {
            // The credentials plus the action name tell the player API which list to return;
            // loadLiveCategories reads this map when its request is sent.
            params = new HashMap<String, String>();
            params.clear();
            params.put("username", AppConfig.username);
            params.put("password", AppConfig.password);
            params.put("action", "get_live_categories");
            loadLiveCategories();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registers UiVisibilityListener so the activity reacts when the system bars reappear.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new UiVisibilityListener());
    }

    /**
     * POSTs the live-category action to the player API. On success it replaces liveCategories with
     * the returned names and starts the VOD load. Any parse error is printed, and then no VOD
     * request is made.
     */
    public final void loadLiveCategories() {
        RequestQueue queue = getRequestQueue();

        // method 1 is POST
        StringRequest strreq = new StringRequest(1,
                AppConfig.serverUrl + AppConfig.playerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            liveCategories.clear();
                            // Expects a JSON array of objects that each carry category_name; for
                            // example, [{"category_name":"News"},{"category_name":"Sports"}] gives
                            // liveCategories = [News, Sports].
                            JSONArray catarray = new JSONArray(response);
                            for (int i = 0; i < catarray.length(); i++) {
                                JSONObject catobj = catarray.getJSONObject(i);
                                liveCategories.add(catobj.getString("category_name"));
                            }

                            // The VOD load starts here rather than in onCreate, so params is
                            // replaced only after the live request has already built its body from
                            // it.
                            loadVodCategories(HideMobileCatActivity.this);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, new HideCatErrorListener()) {
            @Override
            public final Map<String, String> getHeaders() {
                return MapUtils.singleEntryMap("Content-Type", "application/x-www-form-urlencoded");
            }

            @Override
            public final Map<String, String> getParams() {
                if (params == null)
                    return null;

                Map<String, String> params2 = new HashMap<String, String>();
                for (String str : params.keySet()) {
                    params2.put(str, params.get(str));
                }

                return params2;
            }
        };

        // Sets a 10 s initial timeout and one retry. With Volley's default multiplier of 1, the
        // retry gets 20 s (10000 + 10000 × 1).
        strreq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off Volley's response cache so each visit fetches the current categories.
        strreq.setShouldCache(false);
        queue.add(strreq);
    }

    /**
     * Replaces params with the VOD action and queues a HideMobileCatPostRequest on the shared
     * queue; the response goes to CategoryLoadCallback and errors go to VolleyErrorLogListener.
     */
    public static void loadVodCategories(HideMobileCatActivity mainActivity) {
        //loadvodcategories
        mainActivity.params = new HashMap<String, String>();
        mainActivity.params.clear();
        mainActivity.params.put("username", AppConfig.username);
        mainActivity.params.put("password", AppConfig.password);
        mainActivity.params.put("action", "get_vod_categories");

        RequestQueue queue2 = mainActivity.getRequestQueue();
        Request strreq2 = new HideMobileCatPostRequest(mainActivity,
                AppConfig.serverUrl + AppConfig.playerApiPath,
                new CategoryLoadCallback(mainActivity), new VolleyErrorLogListener());
        strreq2.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strreq2.setShouldCache(false);
        queue2.add(strreq2);

    }

    /**
     * Same pattern as loadVodCategories, but it uses the series action, AppConfig.seriesApiPath,
     * HideMobileCatResponse and GenericErrorListener.
     */
    public static void loadSeriesCategories(HideMobileCatActivity mainActivity) {
        //loadseriescategories
        mainActivity.params = new HashMap<String, String>();
        mainActivity.params.clear();
        mainActivity.params.put("username", AppConfig.username);
        mainActivity.params.put("password", AppConfig.password);
        mainActivity.params.put("action", "get_series_categories");

        RequestQueue queue2 = mainActivity.getRequestQueue();
        Request strreq2 = new HideMobileCatRequest(mainActivity,
                AppConfig.serverUrl + AppConfig.seriesApiPath,
                new HideMobileCatResponse(mainActivity), new GenericErrorListener());
        strreq2.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strreq2.setShouldCache(false);
        queue2.add(strreq2);

    }

    /**
     * Gives each list a CategoryLockAdapter over the matching vector, tagged live, vod or series,
     * and all three click listeners share one CategoryStore. A failure part way through is printed
     * and leaves the later lists unbound.
     */
    public static void bindAdapters(HideMobileCatActivity mainActivity) {
        //bindadapters
        try {
            CategoryStore catStore = new CategoryStore(mainActivity);
            CategoryLockAdapter adapter = new CategoryLockAdapter(mainActivity, mainActivity.liveCategories, "live");
            mainActivity.liveList.setAdapter(adapter);
            mainActivity.liveList.setOnItemClickListener(new LiveCategoryBlockClickListener(mainActivity, catStore));

            adapter = new CategoryLockAdapter(mainActivity, mainActivity.vodCategories, "vod");
            mainActivity.vodList.setAdapter(adapter);
            mainActivity.vodList.setOnItemClickListener(new MovieCategoryBlockClickListener(mainActivity, catStore));

            adapter = new CategoryLockAdapter(mainActivity, mainActivity.seriesCategories, "series");
            mainActivity.seriesList.setAdapter(adapter);
            mainActivity.seriesList.setOnItemClickListener(new CategoryBlockClickListener2(mainActivity, catStore));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates one queue per activity instance on first use, so every load shares it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping halts the queue's dispatcher threads, and clearing the field lets
        // getRequestQueue build a new queue if it is called again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }
}
