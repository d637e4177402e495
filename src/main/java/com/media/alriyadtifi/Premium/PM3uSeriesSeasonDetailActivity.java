/*
 * Shows one series' seasons and episodes and starts playback of the chosen episode. onCreate fills
 * the header from AppData.selectedSeries, restores the last saved season and episode from
 * SeriesDatabase into the static ActivityState, and sends a get_series_info request to the player
 * API. populateSeasons turns AppData.seasons into the sorted season list. SeasonLoadRunnable waits
 * until the selection has been idle, then loads TMDB episode details through fetchEpisodes and
 * EpisodeParseTask, or falls back to the plain episode list. Every path ends by building an
 * EpisodeAdapter2 over episodes and restoring the selected episode; playEpisode saves progress and
 * opens the player, and onActivityResult rebuilds the lists on return.
 */
package com.media.alriyadtifi.Premium;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.adapters.EpisodeAdapter2;
import app.adapters.SeasonAdapter;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.ExoTvSeriesPlayerActivity;
import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.LocaleHelper;

import app.model.AscendingSeasonComparator;

import app.livetv.db.HistoryStore;
import app.livetv.db.SeriesDatabase;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import app.model.EpisodeDetail;
import app.model.IntRange;
import app.model.SeasonDetail;
import app.model.SeriesInfo;
import app.model.TextRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.seasondetail.EpisodesResponseListener;
import app.seasondetail.PosterLoader;
import app.seasondetail.ResponseErrorListener;
import app.seasondetail.SeasonEpisodesRequest;
import app.seasondetail.SeasonFocusListener;
import app.seasondetail.SeasonItemClickListener;
import app.seasondetail.SeasonKeyListener;
import app.seasondetail.SeasonSpinnerSelectListener;

import app.model.DescendingSeasonComparator;

import app.seasondetail.ActivityState;
import com.android.volley.DefaultRetryPolicy;

/**
 * Passes itself to EpisodeAdapter2 four times, as PlaybackHost and as the up, left and right key
 * listeners, so the adapter's callbacks arrive here.
 */
public class PM3uSeriesSeasonDetailActivity extends AppCompatActivity implements EpisodeAdapter2.PlaybackHost, EpisodeAdapter2.UpKeyListener, EpisodeAdapter2.LeftKeyListener, EpisodeAdapter2.RightKeyListener {
    // Components
    public RearrangeLiveTvChannels2 episodesListView;
    public ListView seasonsListView;

    /**
     * Fallback position: the first season in onCreate and the first episode when no saved episode
     * matches.
     */
    public static final int defaultIndex = 0;
    /**
     * Request code that lets onActivityResult recognise a return from the episode player.
     */
    private static final int REQ_PLAYEXO2 = 99;

    public SeasonAdapter seasonAdapter;
    public SeriesDatabase seriesDatabase;
    /**
     * Rebuilt by populateSeasons from AppData.seasons. Each entry's start is the key into
     * AppData.seasons, and that key is also used as the selected season number.
     */
    public Vector<IntRange> seasonList = new Vector<>();

    public EpisodeAdapter2 episodeAdapter;
    /**
     * The list the episode adapter shows; playEpisode indexes it with the adapter position.
     * onActivityResult refills it in ascending or reversed order.
     */
    public Vector<EpisodeDetail> episodes = new Vector<>();
    public GifImageView progressBar;

    public RequestQueue requestQueue;

    public String tmdbId;
    public TextView nameView;
    public ImageView logoView;
    public TextView ratingView;
    public TextView yearView;
    public TextView descriptionView;
    public RatingBar ratingBar;
    public ImageView sampleImage;
    public String posterUrl = "";
    public String releaseDate = "";
    public String plot = "";
    public ImageView backgroundImage;
    public String backdropUrl = "";

    // info
    public SeriesInfo seriesInfo;
    public String coverUrl;
    public String seriesId = "";
    public TextView taglineView;
    public boolean firstLoad = true;
    public String seriesName = "";

    /**
     * Holds the credentials, action and series_id used for the get_series_info request.
     */
    public HashMap<String, String> requestParams;
    public Vector<String> seasonKeys = new Vector<>();

    public HistoryStore historyStore;

    // Arrangement
    public boolean isAscendingSeasons;

    public String username;
    public String password;
    /**
     * Read from preferences; decides whether onActivityResult copies a season's episodes in stored
     * or reversed order.
     */
    public boolean isAscendingEpisodes;
    public boolean isInitialized = false;
    /**
     * True on create and after returning from the player. The adapter-building methods use it once
     * to jump to the saved episode, then clear it, so later loads start at the first episode.
     */
    public boolean restoreSelection = true;

    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    public UiModeManager uiModeManager;

    // TMDB episode details, keyed by episode number
    public HashMap<String, TextRecord> episodeInfoMap = new HashMap<>();

    /**
     * Compared with SystemClock.uptimeMillis in SeasonLoadRunnable, so it has to be set on the
     * same uptime clock.
     */
    public long lastInteractionTime;
    /**
     * One shared instance so that it can re-post itself while the selection keeps changing.
     */
    public Runnable seasonLoadRunnable = new SeasonLoadRunnable();
    /**
     * Once true, SeasonLoadRunnable stops re-posting itself.
     */
    public boolean loadStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resource flag that differs by device configuration; passed on to the adapters.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("PM3uSeriesSeasonDeta", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The same TV check picks the season row layout in populateSeasons, so the layout and the
        // rows stay matched.
        boolean tvDevice = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);

        // Has to run before the findViewById calls below, or they would all return null.
        setContentView(tvDevice ? R.layout.activity_pm3u_series_season_detail_tv : R.layout.activity_pm3u_series_season_detail);

        // Resets per-screen flags so a new instance starts by restoring the saved selection.
        restoreSelection = true;
        isInitialized = false;

        // Make sure to clear previous keys...
        seasonKeys.clear();
        episodeInfoMap.clear();

        firstLoad = true;

        // ActivityState is static and outlives earlier instances of this screen, so its selection
        // is cleared before the database values are loaded.
        ActivityState.selectedSeasonIndex = defaultIndex;
        ActivityState.selectedSeason = "";
        ActivityState.selectedEpisode = "";
        ActivityState.selectedSeasonNumber = 0;

        username = AppConfig.username;
        password = AppConfig.password;

        SharedPreferences prefs = getSharedPreferences("stb_series_season_Pref", Context.MODE_PRIVATE);
        // Any saved value other than the ascending marker, or no value at all, gives descending
        // order.
        boolean isAscendingOrder = prefs.getString("stb_series_season_Pref_name", "stb_series_season_descending").equals("stb_series_season_ascending");
        if (isAscendingOrder)
            isAscendingSeasons = true;
        else
            isAscendingSeasons = false;

        // Same rule as the season order: only the ascending marker gives ascending episodes.
        SharedPreferences prefsEp = getSharedPreferences("stb_series_episode_Pref", Context.MODE_PRIVATE);
        boolean isAscendingOrderEp = prefsEp.getString("stb_series_episode_Pref_name", "stb_series_episode_descending").equals("stb_series_episode_ascending");
        isAscendingEpisodes = isAscendingOrderEp;

        // Series database
        historyStore = new HistoryStore(this);

        // Stores the last watched season and episode per series name; read by
        // refreshSelectionState and written by saveSeriesProgress.
        seriesDatabase = new SeriesDatabase(this);

        // no info image...
        sampleImage = findViewById(R.id.sample_img);
        backgroundImage = findViewById(R.id.background_image);
        progressBar = findViewById(R.id.cir_progress_bar);

        seasonsListView = findViewById(R.id.dialog_seasons_listview);

        episodesListView = findViewById(R.id.channels_list_view);

        episodesListView.setNumColumns(1);

        logoView = findViewById(R.id.logotop);
        nameView = findViewById(R.id.nametop);
        ratingView = findViewById(R.id.imdtop);
        ratingBar = findViewById(R.id.ratint_bar);
        descriptionView = findViewById(R.id.description);
        yearView = findViewById(R.id.addedtop);
        taglineView = findViewById(R.id.tagline);

        // If no series is selected, the header is left empty and seriesId stays "", so the request
        // below is sent with an empty series_id.
        seriesInfo = AppData.selectedSeries;

        try {
            plot = "";
            posterUrl = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (seriesInfo != null) {
            try {
                releaseDate = seriesInfo.releaseDate;
                tmdbId = seriesInfo.tmdbId;
                backdropUrl = seriesInfo.backdropPath;

                nameView.setText(seriesInfo.name);
                nameView.setSelected(true);

                // Load tmdb poster ... image change
                if (posterUrl != null && !posterUrl.equals(""))
                    new Handler().postDelayed(new PosterLoader(PM3uSeriesSeasonDetailActivity.this), 2500);
            } catch (Exception e) {
                // If filling the header fails, the logo is hidden and the series name is shown as
                // text instead.
                e.printStackTrace();
                logoView.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(seriesInfo.name);
            }

            try {
                // A non-empty backdrop URL loads with a 700 ms cross-fade and the default image as
                // placeholder; otherwise the default image is shown directly.
                if (backdropUrl != null && !backdropUrl.equals(""))
                    Glide
                            .with(PM3uSeriesSeasonDetailActivity.this)
                            .load(backdropUrl)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .transition(DrawableTransitionOptions.withCrossFade(700))
                            .placeholder(R.drawable.try_back)
                            .into(backgroundImage);
                else
                    Glide
                            .with(PM3uSeriesSeasonDetailActivity.this)
                            .load(R.drawable.try_back)
                            .into(backgroundImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (seriesInfo != null) {
            seriesName = seriesInfo.name;
            coverUrl = seriesInfo.cover;
            seriesId = seriesInfo.seriesId;

            // A rating of "n/a" in any case shows as empty text.
            if (seriesInfo.rating != null && !seriesInfo.rating.equalsIgnoreCase("n/a"))
                ratingView.setText(seriesInfo.rating);

            else
                ratingView.setText("");

            try {
                // The rating is halved for the bar, so "7.6" gives 3.8. Text that is not a number
                // throws, and the catch leaves the bar unchanged.
                if (seriesInfo.rating != null && !seriesInfo.rating.equals("null") && !seriesInfo.rating.isEmpty() && !seriesInfo.rating.equalsIgnoreCase("n/a")) {
                    float rating = (Float.parseFloat(seriesInfo.rating)) / 2;
                    ratingBar.setRating(rating);
                } else
                    ratingBar.setRating(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A plot of "n/a" in any case, or a null plot, shows as empty text.
                if (seriesInfo.plot != null && !seriesInfo.plot.equalsIgnoreCase("n/a"))
                    descriptionView.setText(seriesInfo.plot);
                else
                    descriptionView.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Shows only the year: "2019-05-01" gives "2019". Strings of four characters or
                // fewer leave yearView unchanged.
                if (releaseDate != null && !releaseDate.isEmpty()) {
                    if (releaseDate.length() > 3)
                        yearView.setText(releaseDate.substring(0, 4));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                taglineView.setText(plot + " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Has to run after seriesName is set above, because the database lookup is keyed by the
        // series name.
        refreshSelectionState();

        // seasons
        AppData.seasons.clear();

        // Populate data...
        requestParams = new HashMap<>();
        requestParams.clear();

        // Player API parameters for the series info request; series_id comes from the selected
        // series or stays "".
        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action", "get_series_info");
        // The response goes to EpisodesResponseListener, which gets this activity, and errors go
        // to ResponseErrorListener.
        requestParams.put("series_id", seriesId);

        //  Request a string response from the provided URL.
        Volley.newRequestQueue(this).add(new SeasonEpisodesRequest(this,
                AppConfig.serverUrl + AppConfig.playerApiPath, new EpisodesResponseListener(PM3uSeriesSeasonDetailActivity.this),
                new ResponseErrorListener()));
    }

    /**
     * Parses a TMDB season response off the main thread into episodeInfoMap, then builds the
     * episode adapter on the main thread. The field episodes has to be filled before it finishes,
     * because the adapter and the selection restore read it.
     */
    public class EpisodeParseTask extends AsyncTask<String, String, String> {

        public EpisodeParseTask(String seasonKey) {
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // A body without an "episodes" array throws; the catch returns "error" and
                // onPostExecute falls back to loadDefaultContent.
                JSONObject object = new JSONObject(params[0]);
                JSONArray jsonArray = object.getJSONArray("episodes");

                // An empty array still returns "success", with episodeInfoMap left unchanged.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject episodeObj = jsonArray.getJSONObject(i);
                        // Entries without episode_number are skipped, since that number is the map
                        // key.
                        if (episodeObj.has("episode_number")) {
                            TextRecord textRecord = new TextRecord();

                            // Record layout: title is the episode number, subtitle the name, url
                            // the overview, description the still path and imageUrl the runtime.
                            if (episodeObj.has("episode_number"))
                                textRecord.title = episodeObj.getString("episode_number");

                            if (episodeObj.has("name"))
                                textRecord.subtitle = episodeObj.getString("name");

                            // An overview that is "null", "n/a" or empty is replaced by the
                            // localized no-information text.
                            if (episodeObj.has("overview"))
                                textRecord.url = !episodeObj.getString("overview").equalsIgnoreCase("null") && !episodeObj.getString("overview").equalsIgnoreCase("n/a") && !episodeObj.getString("overview").isEmpty() ? episodeObj.getString("overview") : getResources().getString(R.string.no_information);
                            else
                                textRecord.url = getResources().getString(R.string.no_information);

                            // A JSON null comes back from getString as the text "null", so that is
                            // stored as "" rather than as a path.
                            if (episodeObj.has("still_path")) {
                                String stillPath = episodeObj.getString("still_path");
                                if (stillPath != null && !stillPath.equalsIgnoreCase("null"))
                                    textRecord.description = "" + stillPath;
                                else
                                    textRecord.description = "";
                            }

                            if (episodeObj.has("air_date")) {
                                episodeObj.getString("air_date");
                            }

                            if (episodeObj.has("runtime")) {
                                String runTime = episodeObj.getString("runtime");
                                textRecord.imageUrl = runTime;
                            }

                            // A repeated episode number overwrites the record stored before it.
                            episodeInfoMap.put(episodeObj.getString("episode_number"), textRecord);
                        }
                    }
                }

                return "success";

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "error";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                hideProgress();

                if (result.equals("error"))
                    loadDefaultContent("parseSeasonEpisodeTmdbDataTask error catch");

                else {
                    // The map is passed with the details parsed above; the adapter gets cover and
                    // series name for display.
                    episodeAdapter = new EpisodeAdapter2(PM3uSeriesSeasonDetailActivity.this, episodes,
                            coverUrl, seriesName, PM3uSeriesSeasonDetailActivity.this, PM3uSeriesSeasonDetailActivity.this, PM3uSeriesSeasonDetailActivity.this, PM3uSeriesSeasonDetailActivity.this
                            , episodeInfoMap, isTablet, uiModeManager, displayMetrics.densityDpi);
                    episodesListView.setAdapter(episodeAdapter);

                    try {
                        // When restoring, the loop keeps the last episode whose number matches the
                        // saved one. For episodes 5,4,3,2,1 and a saved "3" it selects position 2;
                        // with no match it stays at 0.
                        if (restoreSelection) {
                            if (ActivityState.selectedEpisode != null && !ActivityState.selectedEpisode.isEmpty()) {
                                int timeIndex = defaultIndex;
                                for (int i = 0; i < episodes.size(); i++) {
                                    if (episodes.get(i).episodeNum.equals(ActivityState.selectedEpisode))
                                        timeIndex = i;
                                }

                                episodesListView.setSelectedPositionSmooth(timeIndex);
                                episodesListView.requestFocus();
                            } else
                                episodesListView.setSelectedPositionSmooth(defaultIndex);
                        } else
                            episodesListView.setSelectedPositionSmooth(defaultIndex);

                        // Cleared after the first build, so later season changes start at the
                        // first episode.
                        restoreSelection = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                // Any failure while building the list falls back to the plain episode list.
                loadDefaultContent("parseSeasonEpisodeTmdbDataTask onpostexecute catch");
                e.printStackTrace();
            }
        }
    }

    /**
     * Fallback used when the TMDB request or its parse fails: builds the adapter with an emptied
     * detail map and restores the selection the same way as the success path.
     */
    public void loadDefaultContent(String message) {
        try {
            hideProgress();
            Log.d("PM3uSeriesSeasonDeta", "loadDefaultContentPlease: " + message);

            // Emptied so that details from an earlier season cannot show against this season's
            // episodes.
            episodeInfoMap.clear();

            episodeAdapter = new EpisodeAdapter2(PM3uSeriesSeasonDetailActivity.this, episodes,
                    coverUrl, seriesName, PM3uSeriesSeasonDetailActivity.this, PM3uSeriesSeasonDetailActivity.this, PM3uSeriesSeasonDetailActivity.this, PM3uSeriesSeasonDetailActivity.this
                    , episodeInfoMap, isTablet, uiModeManager, displayMetrics.densityDpi);
            episodesListView.setAdapter(episodeAdapter);

            try {
                if (restoreSelection) {
                    if (ActivityState.selectedEpisode != null && !ActivityState.selectedEpisode.isEmpty()) {
                        int timeIndex = defaultIndex;
                        for (int i = 0; i < episodes.size(); i++) {
                            if (episodes.get(i).episodeNum.equals(ActivityState.selectedEpisode))
                                timeIndex = i;
                        }

                        episodesListView.setSelectedPositionSmooth(timeIndex);
                        episodesListView.requestFocus();
                    } else
                        episodesListView.setSelectedPositionSmooth(defaultIndex);
                } else
                    episodesListView.setSelectedPositionSmooth(defaultIndex);

                restoreSelection = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a key of the form "Season <number>": "Season 2" requests tv/<tmdbId>/season/2. A key
     * without a space throws at items[1], and the exception is only logged.
     */
    public void fetchTmdbSeason(String seasonKey) {
        try {
            // seasonKey has the form "Season <number>"
            String[] items = seasonKey.split(" ");
            String episodeUrl = AppConfig.tmdbApiUrl + "tv/" + tmdbId + "/season/" + items[1] + "?api_key=YOUR_TMDB_API_KEY";
            fetchEpisodes(episodeUrl, seasonKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET request for the TMDB season and passes the body to EpisodeParseTask; every
     * failure path ends in loadDefaultContent.
     */
    public void fetchEpisodes(String url, String seasonKey) {
        try {
            // The queue is created on first use and reused for later season loads.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);

            // Method 0 is a GET in Volley; the listener is raw, so the response is cast to String.
            final Request stringRequest = new StringRequest(0, url,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object res) {
                            String response = (String) res;

                            try {
                                // An HTML page or a literal "null" body means there is no usable
                                // season data.
                                if (response.startsWith("<!doctype") || response.equals("null")) {
                                    loadDefaultContent("fetchEpisodesDetailVolley doctype");
                                } else {
                                    // Parse episodes...
                                    new EpisodeParseTask(seasonKey).execute(response);
                                }
                            } catch (Exception e) {
                                loadDefaultContent("fetchEpisodesDetailVolley inner catch");
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors and timeouts, after the retry, also fall back to the plain
                    // list.
                    loadDefaultContent("fetchEpisodesDetailVolley volley error");
                    error.printStackTrace();
                }
            }
            );

            // 6000 ms timeout with one retry and the default backoff; caching is off, so each
            // season load goes to the network.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);
            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            loadDefaultContent("fetchEpisodesDetailVolley outer catch");
            e.printStackTrace();
        }
    }

    /**
     * Static, taking the activity; rebuilds seasonList, attaches the adapter, selects the saved
     * season and installs the season list listeners.
     */
    public static void populateSeasons(PM3uSeriesSeasonDetailActivity activity) {
        try {
            // Cleared and refilled in place, so an adapter created earlier over this list shows
            // the new content.
            activity.seasonList.clear();
            Collection<Integer> integerCollection = AppData.seasons.keySet();
            for (Integer value : integerCollection)
                activity.seasonList.add(new IntRange(value, AppData.seasons.get(value).seasonNumber));

            // Sort by the saved season order...
            if (activity.isAscendingSeasons)
                Collections.sort(activity.seasonList, new AscendingSeasonComparator());
            else
                Collections.sort(activity.seasonList, new DescendingSeasonComparator());

            // Adapter...
            if (activity.seasonAdapter == null) {
                // Created only once and reused on later calls. TV devices get the TV row layout;
                // tablets and phones get the same standard layout.
                activity.seasonAdapter = HomeActivity.isTvDevice(activity.uiModeManager, activity.displayMetrics.densityDpi) ? new SeasonAdapter(activity,
                        R.layout.f2_season_player_listview_tv, activity.seasonList) : activity.isTablet ?
                        new SeasonAdapter(activity, R.layout.f2_season_player_listview, activity.seasonList) :
                        new SeasonAdapter(activity, R.layout.f2_season_player_listview, activity.seasonList);
            }


            activity.seasonsListView.setAdapter(activity.seasonAdapter);

            // ---------------------------------------------------------

            try {
                // The saved season is matched against each entry's start as text; with no match
                // the current selection is kept. With no saved season the first row is selected
                // and focused.
                if (ActivityState.selectedSeason != null && !ActivityState.selectedSeason.isEmpty() && activity.seasonList != null) {
                    for (int i = 0; i < activity.seasonList.size(); i++) {
                        if (String.valueOf(activity.seasonList.get(i).start).equals(ActivityState.selectedSeason)) {
                            activity.seasonsListView.setSelection(i);
                            break;
                        }
                    }
                } else {
                    activity.seasonsListView.setSelection(0);
                    activity.seasonsListView.requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listeners get the activity so that season changes can reach its fields.
            activity.seasonsListView.setOnItemSelectedListener(new SeasonSpinnerSelectListener(activity));
            activity.seasonsListView.setOnItemClickListener(new SeasonItemClickListener(activity));
            activity.seasonsListView.setOnFocusChangeListener(new SeasonFocusListener(activity));
            activity.seasonsListView.setOnKeyListener(new SeasonKeyListener(activity));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounces season changes: the load starts only after more than 500 ms without interaction.
     * Last interaction at 1000 and a run at 1300 gives 300, so it re-posts every 100 ms until the
     * gap passes 500.
     */
    private class SeasonLoadRunnable implements Runnable {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                if ((currentTime - lastInteractionTime) > 500) {
                    // The selection has been idle for 500 milliseconds, load the season's episode details

                    loadStarted = true;

                    // Hides the no-info image and shows the progress view until one of the load
                    // paths calls hideProgress.
                    sampleImage.setVisibility(View.GONE);

                    try {
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Loads metadata...
                        if (tmdbId != null && !tmdbId.isEmpty())
                            fetchTmdbSeason("Season " + ActivityState.selectedSeasonNumber);
                        else
                            loadNonTmdbContent(PM3uSeriesSeasonDetailActivity.this, "selected item id not found");
                    } catch (Exception e) {
                        hideProgress();
                        e.printStackTrace();
                    }
                } else {
                    // Re-posts only while no load has started; once loadStarted is set, later runs
                    // that fall inside the 500 ms window do nothing.
                    if (!loadStarted)
                        new Handler().postDelayed(seasonLoadRunnable, 100);
                }

            } catch (Exception e) {
                hideProgress();
                e.printStackTrace();
            }
        }
    }

    /**
     * Static fallback for series without a TMDB id. It builds the adapter with an emptied detail
     * map and restores the saved episode the same way as loadDefaultContent.
     */
    public static void loadNonTmdbContent(PM3uSeriesSeasonDetailActivity movieDetailActivity, String s) {
        try {
            movieDetailActivity.hideProgress();
            Log.d("PM3uSeriesSeasonDeta", "loadNonTmdbContent: " + s);

            movieDetailActivity.episodeInfoMap.clear();

            movieDetailActivity.episodeAdapter = new EpisodeAdapter2(movieDetailActivity, movieDetailActivity.episodes,
                    movieDetailActivity.coverUrl, movieDetailActivity.seriesName,
                    movieDetailActivity, movieDetailActivity, movieDetailActivity, movieDetailActivity
                    , movieDetailActivity.episodeInfoMap, movieDetailActivity.isTablet, movieDetailActivity.uiModeManager, movieDetailActivity.displayMetrics.densityDpi);
            movieDetailActivity.episodesListView.setAdapter(movieDetailActivity.episodeAdapter);

            try {
                if (movieDetailActivity.restoreSelection) {
                    if (ActivityState.selectedEpisode != null && !ActivityState.selectedEpisode.isEmpty()) {
                        int timeIndex = defaultIndex;
                        for (int i = 0; i < movieDetailActivity.episodes.size(); i++) {
                            if (movieDetailActivity.episodes.get(i).episodeNum.equals(ActivityState.selectedEpisode))
                                timeIndex = i;
                        }

                        movieDetailActivity.episodesListView.setSelectedPositionSmooth(timeIndex);
                        movieDetailActivity.episodesListView.requestFocus();
                    } else
                        movieDetailActivity.episodesListView.setSelectedPositionSmooth(defaultIndex);
                } else
                    movieDetailActivity.episodesListView.setSelectedPositionSmooth(defaultIndex);

                movieDetailActivity.restoreSelection = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the episode at the adapter position. It records the playing season and episode, saves
     * history and progress, builds the stream URL and starts the player for a result. An index out
     * of range throws, and nothing is launched.
     */
    public void playEpisode(int index) {
        try {
            String epNumber = episodes.get(index).episodeNum;
            ActivityState.playingSeason = String.valueOf(ActivityState.selectedSeasonNumber);
            ActivityState.playingEpisode = epNumber;

            // Add history...
            try {
                // History and progress are written before the player starts, so onActivityResult's
                // database refresh sees this episode.
                ensureHistoryEntry();

                String seriesKey = seriesName;
                saveSeriesProgress(seriesKey, String.valueOf(ActivityState.selectedSeasonNumber), epNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stream path is server/series/user/password/id.extension; an id of 1234 with
            // extension mkv ends in "/1234.mkv".
            String url = AppConfig.serverUrl + "/series/" + username + "/" + password + "/" + episodes.get(index).id + "." + episodes.get(index).containerExtension;
            // Joined without separators: series "Show", season 2 and episode 5 give "Show25".
            String title = seriesName + ActivityState.selectedSeasonNumber + epNumber;
            Log.e("PM3uSeriesSeasonDeta", "onItemClick: " + title);

            Intent exoPlayer2 = new Intent(this, ExoTvSeriesPlayerActivity.class);
            exoPlayer2.putExtra("url", url);
            exoPlayer2.putExtra("description", "");
            exoPlayer2.putExtra("logo", coverUrl);
            exoPlayer2.putExtra("name", title);
            exoPlayer2.putExtra("orgName", seriesName);
            exoPlayer2.putExtra("vodOrSeries", "series");

            exoPlayer2.putExtra("isM3uSeries", true);

            exoPlayer2.putExtra("seasonNo", ActivityState.selectedSeasonNumber);
            exoPlayer2.putExtra("seasonNameNumberIs", ActivityState.selectedSeasonNumber);

            exoPlayer2.putExtra("epPos", index);
            exoPlayer2.putExtra("sFocus", "natural");
            exoPlayer2.putExtra("mYear", releaseDate);
            exoPlayer2.putExtra("mGenre", "");

            exoPlayer2.putExtra("series_stream_id", seriesId);

            // The request code lets onActivityResult rebuild the lists when the player returns.
            startActivityForResult(exoPlayer2, REQ_PLAYEXO2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language before any resources are read.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    // ______________________ Local Database SQLite ___________________________
    public void saveSeriesProgress(String seriesName, String seasonNumber, String episodeNumber) {
        try {
            if (seriesDatabase != null) {
                if (seriesDatabase.hasSeries(seriesName)) {
                    Log.d("PM3uSeriesSeasonDeta", "update please..." + seriesName + " " + seasonNumber + " " + episodeNumber);
                    seriesDatabase.updateSeriesEpisode(seriesName, seasonNumber, episodeNumber);
                } else {
                    Log.d("PM3uSeriesSeasonDeta", "add please..." + seriesName + " " + seasonNumber + " " + episodeNumber);
                    seriesDatabase.insertSeriesEpisode(seriesName, seasonNumber, episodeNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ___________________________________________________________________________

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Tracks whether the screen is in the foreground; set back to true in onResume.
            resumed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean resumed;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After playback, restores the just-played selection from the database and rebuilds the
        // episode list and the season list.
        if (requestCode == REQ_PLAYEXO2) {
            try {
                restoreSelection = true;
                refreshSelectionState();

                ActivityState.selectedSeasonIndex = ActivityState.selectedSeasonIndex;
                // selectedSeasonIndex has to be a valid position in seasonList; otherwise this
                // throws and the catch skips the rebuild.
                ActivityState.selectedSeasonNumber = seasonList.get(ActivityState.selectedSeasonIndex).start;

                episodes.clear();

                // A key with no season in AppData.seasons gives null, and the loop below throws
                // into the catch.
                SeasonDetail season = AppData.seasons.get(ActivityState.selectedSeasonNumber);

                if (isAscendingEpisodes) {
                    for (int i = 0; i < season.episodes.size(); i++)
                        episodes.add(season.episodes.get(i));
                } else {
                    // Reverse copy: for three episodes it adds indices 2, 1, 0.
                    int size = season.episodes.size()-1;
                    for (int i = size; i >= 0; i--)
                        episodes.add(season.episodes.get(i));
                }

                // Rebuild the seasons list...
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Detaching the adapter first forces populateSeasons to reattach it
                            // and apply the saved season again after the 300 ms delay.
                            seasonsListView.setAdapter(null);
                            populateSeasons(PM3uSeriesSeasonDetailActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * History is keyed by server URL plus series id joined directly; the key is added only if it
     * is not already present.
     */
    public void ensureHistoryEntry() {
        try {
            if (historyStore != null && !historyStore.getSeries().contains(AppConfig.serverUrl + seriesId)) {
                historyStore.addSeries(AppConfig.serverUrl + seriesId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empties the shared season map that populateSeasons and onActivityResult read.
     */
    public void resetSeasonData() {
        AppData.seasons.clear();
    }

    /**
     * Null-checked because the progress view may be missing from the loaded layout.
     */
    public void hideProgress() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the last saved season and episode for seriesName into ActivityState; with no database
     * the previous values stay.
     */
    public void refreshSelectionState() {
        if (seriesDatabase != null)
        {
            ActivityState.selectedSeason = seriesDatabase.getSeasonName(seriesName);
            ActivityState.selectedEpisode = seriesDatabase.getEpisodeName(seriesName);
        }
    }

}
