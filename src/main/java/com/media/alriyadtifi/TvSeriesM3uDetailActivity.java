/*
 * Shows one series' poster, name, year and rating, all taken from the starting intent, then posts
 * a get_series_info request to the player API and builds the season and episode lists from the
 * reply. The reply's "episodes" object is parsed into SeasonDetail entries in the shared
 * AppData.seasons map, keyed by season number. That map, the seasons vector and currentEpisodes
 * back the adapters. Season clicks refill currentEpisodes in place. requestParams must be filled
 * before loadSeriesInfo runs, because the request reads it only when Volley sends it.
 */
package com.media.alriyadtifi;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import com.bumptech.glide.request.transition.Transition;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.LocaleHelper;

import app.adapters.EpisodeAdapter;
import app.adapters.SeasonInfoAdapter;
import app.adapters.SeasonInfoTvAdapter;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.EpisodeDetail;
import app.model.IntRange;
import app.model.LiveCategory;
import app.model.SeasonDetail;

import com.bumptech.glide.request.target.CustomTarget;

public class TvSeriesM3uDetailActivity extends AppCompatActivity {

    public TextView seriesNameView, yearView;
    public ImageView posterView;
    public RatingBar ratingBar;
    /**
     * Static, so it is created by the first instance and reused by every later one.
     */
    public static FavouritesStore favouritesStore;
    public String seriesName, username, password, seasonName;
    public ListView seasonsList, episodesList;
    /**
     * History store that addFavorite writes the series key into when an episode is clicked.
     */
    public HistoryStore favorites;
    public SeasonInfoAdapter seasonListAdapter;
    public EpisodeAdapter episodeListAdapter;

    public SeasonInfoTvAdapter seasonGridAdapter;
    public EpisodeAdapter episodeGridAdapter;

    public String seriesImage = "";
    public String seriesRating = "";
    public String releaseDate = "";
    /**
     * The same Vector object is handed to the episode adapter, so clearing and refilling it, then
     * notifying, updates the visible list without a new adapter.
     */
    public Vector<EpisodeDetail> currentEpisodes = new Vector<EpisodeDetail>();
    public String seriesStreamId = "";

    /**
     * True only when the saved preference equals the ascending value; an unset preference means
     * descending.
     */
    public boolean ascendingOrder = false;

    /**
     * Set true before the season keys are walked so the first key seen becomes selectedSeason.
     */
    public boolean selectFirstSeason;
    /**
     * Key into AppData.seasons for the season whose episodes are currently in currentEpisodes.
     */
    public int selectedSeason;

    /**
     * Read by the request's getParams at send time; null there means no form body.
     */
    public HashMap<String, String> requestParams;

    /**
     * One IntRange per season: start is the season key, the second value is that season's episode
     * count.
     */
    public Vector<IntRange> seasons = new Vector<>();

    public boolean isTablet;
    /**
     * Filled in onCreate and read again in the response handler to pick the TV or non-TV adapters,
     * so it must be set before loadSeriesInfo.
     */
    public DisplayMetrics displayMetrics ;

    public RelativeLayout topLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesVivaDramaDetailAc", "onActivityResult req=" + requestCode + ", res=" + resultCode);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext( LocaleHelper.applySavedLanguage( base ) );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comes from a boolean resource, so the value follows the resource qualifiers of the
        // running device.
        isTablet = getResources().getBoolean(R.bool.isTablet);

         displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        StringBuilder log = new StringBuilder("onCreate: ");
        log.append(isTablet).append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels);
        Log.d("MoviesVivaDramaDetailAc", log.toString());

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The same isTvDevice test is repeated in the response handler, so the adapters chosen
        // there match the layout inflated here.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_series_m3u_detail_tv);
        }
        else {
            setContentView(R.layout.activity_tv_series_m3u_detail);
        }

        Log.d("MoviesVivaDramaDetailAc", "onCreate: movies viva drama detail actiivty");


        // Falls back to the descending value when the preference was never saved.
        final String episodesSortOrder = getSharedPreferences("stb_series_episode_Pref", Context.MODE_PRIVATE)
                .getString("stb_series_episode_Pref_name", "stb_series_episode_descending");
        ascendingOrder = episodesSortOrder.equals("stb_series_episode_ascending");

        // Tablets also hide the action bar and system bars; other devices only get the fullscreen
        // and keep-screen-on flags.
        if (isTablet) {

            // Full Screen Activity
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi(this);
        }
        else {

            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }


        // Delayed task that does nothing
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);

        favorites = new HistoryStore(this);

        username = AppConfig.username;
        password = AppConfig.password;
        // All values come from the launching intent's extras; seriesImage, releaseDate and
        // seriesRating may be null and are checked below.
        seriesName = getIntent().getExtras().getString("seriesName");
        seriesImage = getIntent().getExtras().getString("seriesImage");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        seriesRating = getIntent().getExtras().getString("seriesRating");
        seriesStreamId = getIntent().getExtras().getString("series_stream_id");

        seasonsList = (ListView) findViewById(R.id.seasons_lv);
        episodesList = (ListView) findViewById(R.id.episodes_lv);
        posterView = (ImageView) findViewById(R.id.poster);
        seriesNameView = (TextView) findViewById(R.id.movie_name_is);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        yearView = (TextView) findViewById(R.id.year);

        try {

            // A null or empty image URL loads the placeholder drawable itself instead of a remote
            // image.
            if (seriesImage != null && !seriesImage.isEmpty()) {

                Glide.with(this)
                        .load(seriesImage)
                        .placeholder(R.drawable.placeholderblue1)
                        .into(posterView);

            } else {

                Glide.with(this)
                        .load(R.drawable.placeholderblue1)
                        .into(posterView);
            }

            seriesNameView.setText(seriesName);

            yearView.setText(releaseDate);

            try {

                // Missing, "null", empty or "N/A" ratings show zero stars; a value that fails to
                // parse throws into the inner catch and leaves the bar as it was.
                if (seriesRating != null && !seriesRating.equals("null") && !seriesRating.isEmpty() && !seriesRating.equalsIgnoreCase("N/A")) {
                    float rating = Float.parseFloat(seriesRating);

                    // The source rating is halved for a five-star bar, e.g. "7.4" becomes 3.7
                    // stars.
                    float stars = rating / 2.0f;

                    Log.d("MoviesVivaDramaDetailAc", "onCreateView: " + stars);

                    ratingBar.setRating(stars);
                } else {
                    ratingBar.setRating(0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Only the first instance creates the store, because the field is static.
        if (favouritesStore == null) {
            favouritesStore = new FavouritesStore(this);
        }

        try {
            // Cleared before the request so seasons from a previously opened series do not mix
            // into this one.
            AppData.seasons.clear();
            requestParams = new HashMap<>();
            requestParams.clear();
            requestParams.put("username", username);
            requestParams.put("password", password);
            requestParams.put("action", "get_series_info");
            requestParams.put("series_id", seriesStreamId);
            // requestParams is complete at this point, which loadSeriesInfo's getParams relies on.
            loadSeriesInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{

            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);

            // Only a null image falls back to the plain color here; an empty string still goes
            // through Glide and ends in onLoadFailed.
            if ( seriesImage == null ) {
                topLayout.setBackgroundColor( getColor(R.color.colorSettingBackground) );
            } else {

                // The poster is loaded again with a size override and center crop into a custom
                // target that sets it as the top layout's background instead of into an ImageView.
                Glide.with(this)
                        .load(seriesImage)
                        .override(3, 5)
                        .centerCrop()
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource,
                                                        Transition<? super Drawable> transition
                            ) {
                                topLayout.setBackground(resource);
                            }


                            @Override
                            public void onLoadStarted(Drawable placeholder) {

                                // Shows the plain background color while the image loads;
                                // onLoadFailed below uses the same color if the load fails.
                                topLayout.setBackgroundColor( getColor(R.color.colorSettingBackground) );

                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {

                                topLayout.setBackgroundColor( getColor(R.color.colorSettingBackground) );
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }

        }catch( Exception e ) {

            // If building the background load throws, the top layout still gets the plain color.
            topLayout.setBackgroundColor( getColor(R.color.colorSettingBackground) );

            e.printStackTrace();
        }



        // Runs whenever the system bars' visibility changes, for example after a swipe reveals
        // them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Re-apply full screen shortly after the system bars become visible
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {

                            // Fires when either the fullscreen or the hide-navigation flag is
                            // cleared; the re-hide waits 2000 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Only tablets re-hide the bars, matching the tablet-only
                                    // hideSystemUi call in onCreate.
                                    if (isTablet) {
                                        HomeActivity.hideSystemUi(TvSeriesM3uDetailActivity.this);
                                    }
                                }
                            }, 2000);
                        }
                    }
                });


}

    private RequestQueue requestQueue;

    /**
     * Posts the stored requestParams on the screen's request queue. Success fills the season and
     * episode lists and wires their listeners; failure is only logged.
     */
    public void loadSeriesInfo() {
        // Created lazily and kept, so repeated loads share one queue until onDestroy stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        RequestQueue rQueue = requestQueue;

        // All parsing and list setup happen here on reply; any JSON or lookup exception is caught
        // at the end and leaves the lists as they were.
        Response.Listener < String > successListener = new TvSeriesM3uDetailHandler(this) {
            @Override
            public void onResponse(String response) {

                JSONObject obj = null;

                try {
                    obj = new JSONObject(response);

                    // A reply without an "episodes" key only shows the no-data toast, and no
                    // adapters or listeners are set.
                    if (!obj.has("episodes")) {
                        //Display a message with that no data is available
                        Toast.makeText(TvSeriesM3uDetailActivity.this, getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                    } else {

                        JSONObject episodes = obj.getJSONObject("episodes");


                        Iterator < String > keys = episodes.keys();

                        while (keys.hasNext()) {
                            // loop to get the dynamic key
                            String currentKey = keys.next();

                            // Each key under "episodes" names a season and maps to that season's
                            // array of episode objects.
                            JSONArray arrCompetitions = episodes.getJSONArray(currentKey);

                            SeasonDetail season = new SeasonDetail();

                            for (int i = 0; i < arrCompetitions.length(); i++) {
                                JSONObject currentCompetition = arrCompetitions.getJSONObject(i);
                                EpisodeDetail episode = EpisodeDetail.get(currentCompetition);
                                season.episodes.add(episode);
                            }

                            // seasonNumber is set to the episode count of the array, e.g. 8
                            // episodes give 8, and an empty array gives 0.
                            if (arrCompetitions.length() > 0) {

                                season.seasonNumber = arrCompetitions.length();
                            }
                            else {
                                season.seasonNumber = 0;
                            }



                            try {
                                // Keys that are not integers throw here and that season is
                                // dropped; a repeated key replaces the earlier season.
                                AppData.seasons.put(Integer.parseInt(currentKey), season);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                        seasons.clear();
                        // Set the first season to be selected
                        selectFirstSeason = true;
                        // The first key this map's iteration yields becomes the selected season;
                        // each key becomes one IntRange for the season list.
                        for (int seasonKey : AppData.seasons.keySet()) {
                            int i = seasonKey;

                            if (selectFirstSeason) {
                                selectedSeason = i;
                                selectFirstSeason = false;
                            }

                            seasons.add(new IntRange(i, AppData.seasons.get(i).seasonNumber));
                        }

                       
                        
                       

                        // Based on device season grid/list view will be called here
                        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                        // TV devices get the SeasonInfoTvAdapter, and all others get
                        // SeasonInfoAdapter; only one of the two fields is set.
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

                            seasonGridAdapter = new SeasonInfoTvAdapter(seasons, TvSeriesM3uDetailActivity.this);
                            seasonsList.setAdapter(seasonGridAdapter);
                        }
                        else {
                            seasonListAdapter = new SeasonInfoAdapter(seasons, TvSeriesM3uDetailActivity.this);
                            seasonsList.setAdapter(seasonListAdapter);
                        }

                        // Gives the season list focus with its first row selected, so D-pad
                        // navigation starts there.
                        seasonsList.requestFocus();
                        seasonsList.setSelection(0);
                        currentEpisodes.clear();

                        // The selected season's episodes are copied into currentEpisodes in the
                        // stored sort order.
                        SeasonDetail s1 = AppData.seasons.get(selectedSeason);
                        // Check if season is in reverse others show normally

                        if (ascendingOrder) {
                            // Ascending copies the parsed order unchanged.
                            int i = 0;
                            while (i < s1.episodes.size()) {
                                currentEpisodes.add(s1.episodes.get(i));
                                i = i + 1;
                            }
                        } else {
                            // Descending walks backwards, e.g. parsed [e1, e2, e3] becomes [e3,
                            // e2, e1].
                            int i = s1.episodes.size() - 1;
                            while (i >= 0) {
                                currentEpisodes.add(s1.episodes.get(i));
                                i = i - 1;
                            }
                        }

                        

                        Log.d("MoviesVivaDramaDetailAc", "onResponse: " + selectedSeason);

                        Log.d("MoviesVivaDramaDetailAc", "onResponse: " + currentEpisodes.size());

                        // Based on device season grid/list view will be called here
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

                            // Both branches build an EpisodeAdapter over the shared
                            // currentEpisodes; the field used records which device branch ran.
                            episodeGridAdapter = new EpisodeAdapter( seriesImage, currentEpisodes, TvSeriesM3uDetailActivity.this);
                            episodesList.setAdapter(episodeGridAdapter);
                        }
                        else {
                            episodeListAdapter = new EpisodeAdapter( seriesImage, currentEpisodes, TvSeriesM3uDetailActivity.this);
                            episodesList.setAdapter(episodeListAdapter);
                        }

                        // Call to open the episode list
                        seasonsList.setOnItemClickListener(new ListView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView <?> parent, View spinnerView, int position, long id) {

                                // Clear the episodes list
                                currentEpisodes.clear();

                                // The season is read from the clicked position.
                                SeasonDetail s1 = AppData.seasons.get(((IntRange)parent.getItemAtPosition(position)).start);
                                // The clicked row's IntRange start is the AppData.seasons key, so
                                // the season is found from the row rather than from its position.
                                selectedSeason = ((IntRange)parent.getItemAtPosition(position)).start;

                                // check for the reverse order

                                if (ascendingOrder) {
                                    int i = 0;
                                    while (i < s1.episodes.size()) {
                                        currentEpisodes.add(s1.episodes.get(i));
                                        i = i + 1;
                                    }
                                } else {
                                    int i = s1.episodes.size() - 1;
                                    while (i >= 0) {
                                        currentEpisodes.add(s1.episodes.get(i));
                                        i = i - 1;
                                    }
                                }
                                // Both fields are checked because only the one for this device
                                // type was created.
                                if (episodeGridAdapter != null) episodeGridAdapter.notifyDataSetChanged();
                                if (episodeListAdapter != null) episodeListAdapter.notifyDataSetChanged();
                            }
                        });

                        // An episode click only records the series in the history store via
                        // addFavorite.
                        episodesList.setOnItemClickListener(new ListView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView <?> parent, View spinnerView, int position, long id) {

                                // Remember this series in the history store
                                addFavorite(TvSeriesM3uDetailActivity.this);
                            }
                        });

                        // Only key-down events are handled; everything else returns false so the
                        // list's default handling still runs.
                        seasonsList.setOnKeyListener(new View.OnKeyListener() {

                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {

                                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                                    switch (keyCode) {

                                        // Back is consumed while the season list has focus, so it
                                        // does not reach the activity.
                                        case KeyEvent.KEYCODE_BACK:
                                            return true;

                                        // On tablets, right moves focus to the episode list;
                                        // elsewhere the case falls out of the switch and returns
                                        // false.
                                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                                            if ( isTablet ) {

                                                episodesList.requestFocus();
                                                return true;
                                            }

                                    }
                                }

                                return false;
                            }
                        });

                        // Mirrors the season list's key handling, with left returning focus to the
                        // season list on tablets.
                        episodesList.setOnKeyListener(new View.OnKeyListener() {

                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {

                                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                                    switch (keyCode) {

                                        case KeyEvent.KEYCODE_BACK:
                                            return true;

                                        case KeyEvent.KEYCODE_DPAD_LEFT:

                                            if ( isTablet ) {

                                                seasonsList.requestFocus();
                                                return true;
                                            }

                                    }
                                }

                                return false;
                            }
                        });

                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }



            }
        };

        // Failures are only logged, so the screen keeps whatever the intent extras showed.
        Response.ErrorListener errorListener = new SeriesInfoErrorListener();

        // POST to the configured server URL joined with the player API path.
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.playerApiPath,
                successListener, errorListener) {
            @Override
            public Map < String, String > getParams() {
                // The params are copied from requestParams at send time, so changes made to it
                // before sending are included.
                if (requestParams == null) {
                    return null;
                }

                Map < String, String > params = new HashMap < > ();

                for (String key: requestParams.keySet())
                    params.put(key, requestParams.get(key));

                return params;
            }

            @Override
            public Map < String, String > getHeaders() {
                Map < String, String > headers = new HashMap < > ();
                // Declares a form-encoded body, matching the key/value pairs returned by
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // 10000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each opening of the screen fetches fresh series data.
        request.setShouldCache(false);
        rQueue.add(request);
    }

    @Override
    public void onPause() {
        super.onPause();


    }



    @Override
    public void onDestroy() {
        // Stops the queue and drops the reference; a later loadSeriesInfo call would create a new
        // queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();

    }

    @Override
    public void onResume() {

        super.onResume();



    }

    /**
     * The history key is the server URL joined directly with the stream id, e.g. server "S" and id
     * "42" give "S42".
     */
    public static void addFavorite(TvSeriesM3uDetailActivity activity)
    {
        try {
            // The contains check keeps the key from being added twice; any store exception is
            // caught and printed.
            if (activity.favorites != null && !activity.favorites.getSeries().contains(AppConfig.serverUrl + activity.seriesStreamId))
                activity.favorites.addSeries(AppConfig.serverUrl + activity.seriesStreamId);

        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

}
