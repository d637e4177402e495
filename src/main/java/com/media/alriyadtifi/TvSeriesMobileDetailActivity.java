/*
 * Shows one TV series: onCreate reads the series name, image, release date, rating and id from the
 * launching intent's extras, fills the poster, title, year, rating bar and a backdrop, then calls
 * loadSeriesInfo to fetch season and episode data. loadSeriesInfo sends a form-encoded request
 * with action get_series_info through a lazily created Volley queue. Its response handler fills
 * the static AppData.seasons map, which onCreate clears first, then builds the season list and the
 * first season's episode list. Item clicks on both lists go to listener objects built from that
 * response handler, and onDestroy stops the queue.
 */
package com.media.alriyadtifi;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import app.common.StringUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.EpisodeAdapter;
import app.adapters.SeasonMobileInfoAdapter;
import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;
import app.model.EpisodeDetail;
import app.model.IntRange;
import app.model.LiveCategory;
import app.model.SeasonDetail;
import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.LocaleHelper;

import app.util.DisplayInfoFormatter;
import app.util.MapUtils;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvSeriesMobileDetailActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Poster URL from the intent; null or empty falls back to the placeholder drawable, and only
     * null skips the backdrop image.
     */
    public String seriesImage = "";
    /**
     * Raw rating text; onCreate halves its numeric value for the rating bar.
     */
    public String seriesRating = "";
    public String releaseDate = "";
    /**
     * Episodes of the selected season; the episode adapter is built over this same vector, so it
     * must be filled before the adapter is created.
     */
    public Vector<EpisodeDetail> episodes = new Vector<>();
    /**
     * Log tag; VolleyErrorListener logs under the same string.
     */
    private static final String TAG = "MoviesVivaDramaDetailAc";
    public String pendingText;

    public String seriesId = "";
    /**
     * Form fields for the series info request; getParams copies them into each request body.
     */
    public HashMap<String, String> requestParams;
    /**
     * Set while walking AppData.seasons so that only the first key becomes selectedSeason.
     */
    public boolean firstSeason;
    public TextView titleText;
    public String seriesName;

    public RelativeLayout topLayout;
    public android.widget.ImageView posterImage;
    public int selectedSeason;
    public String username, password;
    /**
     * One IntRange per parsed season, in AppData.seasons key order, backing the season list
     * adapter.
     */
    public Vector<IntRange> seasons = new Vector<>();
    public EpisodeAdapter episodesAdapter;
    public RatingBar ratingBar;
    public TextView yearText;
    public boolean isTablet;
    public HistoryStore favoritesDb;

    /**
     * Being static, it is created by the first instance of this activity and reused by every later
     * one.
     */
    public static FavouritesStore sharedCache;

    /**
     * Records serverUrl joined with seriesId in the history store, skipping it when that exact
     * string is already present so no duplicate is added; a null activity throws before the try,
     * while store errors are only logged.
     */
    public static void saveSeriesToDb(TvSeriesMobileDetailActivity activity) {
        Objects.requireNonNull(activity);
        try {
            if (activity.favoritesDb != null) {
                if (!activity.favoritesDb.getSeries().contains(AppConfig.serverUrl + activity.seriesId))
                    activity.favoritesDb.addSeries(AppConfig.serverUrl + activity.seriesId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first loadSeriesInfo call, stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    public android.widget.ListView seasonsList;
    public android.widget.ListView episodesList;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request and result codes; no result changes this screen.
        StringUtils.logPair("onActivityResult req=", requestCode, ", res=", resultCode, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Detect tablet
        isTablet = getResources().getBoolean(R.bool.isTablet);
        
        setContentView(R.layout.activity_tv_series_mobile_detail);
        
        Log.d(TAG, "onCreate: movies viva drama detail actiivty");
        
        if (isTablet) {
            // Tablet-specific setup
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            if (getActionBar() != null) {
                getActionBar().hide();
            }
            // The same call is repeated by the visibility listener set at the end of onCreate.
            HomeActivity.hideSystemUi(this);
        } else {
            // Mobile setup
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Finishing leads to onDestroy, which stops the request queue.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        new Handler().postDelayed(new DelayedStartTask(), 1000);

        favoritesDb = new HistoryStore(TvSeriesMobileDetailActivity.this);

        username = AppConfig.username;
        password = AppConfig.password;

        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, and this line then throws, so
        // the caller must always pass them; a missing key only yields null.
        seriesName = bundle.getString("seriesName");
        seriesImage = bundle.getString("seriesImage");
        releaseDate = bundle.getString("releaseDate");
        seriesRating = bundle.getString("seriesRating");
        // The id feeds both the request's series_id field and the key that saveSeriesToDb stores.
        seriesId = bundle.getString("series_stream_id");

        seasonsList = (android.widget.ListView) findViewById(R.id.seasons_lv);
        episodesList = (android.widget.ListView) findViewById(R.id.episodes_lv);
        posterImage = findViewById(R.id.poster);
        titleText = findViewById(R.id.movie_name_is);
        ratingBar = findViewById(R.id.rating_bar);
        yearText = findViewById(R.id.year);
        try {

            // A null or empty URL loads the placeholder resource directly instead of a network
            // image.
            if (seriesImage != null && !seriesImage.isEmpty()) {

                Glide.with(TvSeriesMobileDetailActivity.this).load(seriesImage).placeholder(R.drawable.placeholderblue1).into(posterImage);
            } else {
                Glide.with(TvSeriesMobileDetailActivity.this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterImage);
            }

            titleText.setText(seriesName);
            yearText.setText(releaseDate);


            try {
                // Null, the literal text null, empty or N/A all count as no rating and show zero
                // stars.
                if (seriesRating==null||seriesRating.equals("null")||seriesRating.isEmpty()||seriesRating.equalsIgnoreCase("N/A"))
                {
                    ratingBar.setRating(0);
                }
                else{
                    // Halves the score, e.g. "7.6" becomes 3.8 on the bar; text that is not a
                    // number throws, is caught below and leaves the bar unchanged.
                    float rate= Float.parseFloat(seriesRating)/2;
                    Log.d(TAG, "onCreateView: "+rate);
                    ratingBar.setRating((rate));

                }


            }
            catch (Exception e){
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first instance creates the static store; later instances reuse it.
        if (sharedCache == null)
            sharedCache = new FavouritesStore(TvSeriesMobileDetailActivity.this);


        try {

            // The map is static and shared, so clearing it here keeps seasons of a previously
            // viewed series out of this one's list.
            AppData.seasons.clear();

            requestParams = new HashMap<String, String>();
            requestParams.clear();

            requestParams.put("username", username);
            requestParams.put("password", password);
            requestParams.put("action", "get_series_info");
            requestParams.put("series_id", seriesId);
            // The request runs asynchronously; both lists stay empty until its response arrives.
            loadSeriesInfo();


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Only a null URL takes the plain color branch; an empty string still goes to Glide.
            if (seriesImage == null) {
                topLayout.setBackgroundColor(TvSeriesMobileDetailActivity.this.getColor(R.color.colorSettingBackground));
            } else {
                {
                    // override(3, 5) asks Glide for a 3 by 5 pixel image, so the center-cropped
                    // result spread over the layout is a very coarse version of the poster.
                    RequestBuilder<Drawable> builder = Glide.with(TvSeriesMobileDetailActivity.this).load(seriesImage).override(3, 5);
                    builder.centerCrop().into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                           topLayout.setBackgroundColor(TvSeriesMobileDetailActivity.this.getColor(R.color.colorSettingBackground));

                        }

                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            // The fallback color covers the layout while loading, until
                            // onResourceReady replaces it with the image.
                            topLayout.setBackgroundColor(TvSeriesMobileDetailActivity.this.getColor(R.color.colorSettingBackground));

                        }

                        @Override
                        public void onLoadCleared(
                                Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(Drawable arg0, Transition<? super Drawable> arg1) {
                            // The tiny drawable becomes the whole layout's background and is
                            // stretched to its size.
                            topLayout.setBackground((Drawable) arg0);
                        }


                    });
                }



            }

        } catch (Exception e) {
            // Any failure while setting up the backdrop leaves the fallback color in place.
            topLayout.setBackgroundColor(TvSeriesMobileDetailActivity.this.getColor(R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Re-enter immersive mode on tablets when the system bars are shown
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // True when either the status bar flag or the navigation bar flag is cleared, that
                // is, when either bar has become visible.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    // isTablet is checked only after the two-second delay, so on phones the posted
                    // task does nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isTablet) {
                                HomeActivity.hideSystemUi(TvSeriesMobileDetailActivity.this);
                            }
                        }
                    }, 2000);
                }
            }
        });
    }


    /**
     * Builds and queues the series info request; requestParams must be filled beforehand, because
     * getParams reads it when Volley sends the request. The response handler fills AppData.seasons
     * and this activity's seasons and episodes, then attaches the adapters and click listeners.
     */
    public void loadSeriesInfo() {

        // Reuses one queue per activity instance rather than creating one per call.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        RequestQueue queue = requestQueue;

        Request sr = new StringRequest(1, AppConfig.serverUrl + AppConfig.playerApiPath, new TvSeriesMobileDetailHandler(this) {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // A response without an episodes object shows a no-data toast and leaves both
                    // lists without adapters.
                    if (!jsonObject.has("episodes"))
                        Toast.makeText(TvSeriesMobileDetailActivity.this, TvSeriesMobileDetailActivity.this.getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                    else {
                        // Each key of this object is a season number mapped to an array of episode
                        // objects, e.g. {"1": [...], "2": [...]}.
                        JSONObject ev = jsonObject.getJSONObject("episodes");

                        SeasonDetail season;

                        Iterator<String> seasonsIterator = ev.keys();

                        while (seasonsIterator.hasNext()) {

                            String seasonNumber = seasonsIterator.next();
                            
                            JSONArray array = ev.getJSONArray(seasonNumber);

                            season = new SeasonDetail();
                            
                            EpisodeDetail episode;
                            for (int i = 0; i < array.length(); i++) {
                                episode = EpisodeDetail.get(array.getJSONObject(i));
                                season.episodes.add(episode);
                            }
                            // seasonNumber receives the count of episode objects in the array,
                            // e.g. an array of 10 gives 10, and an empty array gives 0.
                            if (array.length() > 0) {

                                season.seasonNumber = array.length();

                            } else {
                                season.seasonNumber = 0;
                            }

                            try {
                                // A key that is not an integer throws here, so that season is
                                // logged and left out of AppData.seasons.
                                int seasonNum = Integer.parseInt(seasonNumber);
                                AppData.seasons.put(seasonNum, season);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        seasons.clear();

                        // Marks the next key read as the first one.
                        firstSeason = true;

                        int key;

                        // Season order in the list follows this key set's iteration order.
                        Set<Integer> keys = AppData.seasons.keySet();

                        Iterator<Integer> iterator = keys.iterator();

                        while (iterator.hasNext()) {
                            key = iterator.next();

                            if (firstSeason) {
                                selectedSeason = key;
                                firstSeason = false;
                            }

                            // Each entry pairs the season key with the episode count stored in the
                            // loop above.
                            seasons.add(new IntRange(key, AppData.seasons.get(key).seasonNumber));
                        }

                        SeasonMobileInfoAdapter adapter = new SeasonMobileInfoAdapter(seasons, TvSeriesMobileDetailActivity.this);

                        seasonsList.setAdapter(adapter);
                        // Focus and the highlight go to the first season.
                        seasonsList.requestFocus();
                        seasonsList.setSelection(0);

                        try {
                            if (seasons != null && !seasons.isEmpty()) {
                                // Replaces the key picked in the loop with the start of the first
                                // list entry.
                                selectedSeason = seasons.get(0).start;
                                episodes.clear();
                                int s = 0;

                                // If this lookup yields null, the copy below throws and is caught,
                                // and the episode list stays empty after the clear above.
                                SeasonDetail detail = AppData.seasons.get(selectedSeason);

                                while (s < detail.episodes.size()) {
                                    episodes.add(detail.episodes.get(s));
                                    s = s + 1;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The adapter gets the series image and the shared episodes vector.
                        episodesAdapter = new EpisodeAdapter(seriesImage, episodes, TvSeriesMobileDetailActivity.this);
                        episodesList.setAdapter(episodesAdapter);


                        // Both listeners receive the response handler instance, because this
                        // refers to the anonymous handler here, not to the activity.
                        seasonsList.setOnItemClickListener(new SeasonSelectListener2(this));


                        episodesList.setOnItemClickListener(new EpisodeClickListener2(this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new VolleyErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {


                // The body is sent form encoded, matching the key-value map returned by getParams().
                return MapUtils.singleEntryMap("Content-Type", "application/x-www-form-urlencoded");
            }

            @Override
            public Map<String, String> getParams() {

                // With no stored fields, no parameter map is returned.
                if (requestParams == null) {
                    return null;
                }


                // A fresh copy is built on every call, so the request never shares the activity's
                // map object.
                Map<String, String> params = new HashMap<String, String>();

                Iterator<String> iterator = requestParams.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, requestParams.get(key));
                }


                return params;
            }


        };

        // Ten-second timeout with one retry at the default backoff multiplier; caching is turned
        // off so every visit fetches current data.
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        // Volley sends the request on its own threads and delivers the callbacks on the main
        // thread.
        queue.add(sr);

    }






    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language before anything else uses it, so
        // resources load in that locale.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    public void onDestroy() {

        if (requestQueue != null) {
            // Stops the queue and drops it, so a later loadSeriesInfo would build a new one.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();


    }

    @Override
    public void onPause() {

        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
