/*
 * Shows the detail screen for one movie: it reads the movie's metadata from the launching intent,
 * fills the poster, rating, text fields and favourite state, and lets the user play, resume,
 * favourite or open a trailer. Play and continue both call startPlayer, which records the stream
 * in history, builds the stream URL from AppConfig and the path fields, and starts
 * ExoNewMoviesPlayerActivity with request code 99; onActivityResult then refreshes the
 * watch-progress bar from ProgressStore. When a tmdb_id extra is present, onCreate also sends one
 * Volley GET for extra details and hands the response to MovieDetailsCallback. CastAdapter renders
 * PlaceholderDefaults entries and relies on uiModeManager, metrics and playLayout, which onCreate
 * sets. Favourites and history entries are keyed by AppConfig.serverUrl followed directly by the
 * stream id.
 */
package com.media.alriyadtifi;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.bumptech.glide.request.transition.Transition;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;
import app.livetv.db.ProgressStore;
import app.model.PlaceholderDefaults;
import app.model.ValueWrapper;
import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.MoviesOneLogoTarget;
import app.ui.DateUtils;
import app.ui.PrintStackTraceErrorListener;
import app.ui.LocaleHelper;
import app.util.ProgressCalculator;

import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;
import com.android.volley.toolbox.StringRequest;

public class MoviesOneSingleActivity extends AppCompatActivity {
    /**
     * Bound by findViewById in onCreate after setContentView, so they are null before onCreate
     * runs.
     */
    public TextView nameView, genreView, yearView,lengthView,directorView,castView,descriptionView;
    public ImageView posterView;
    public RatingBar ratingBar;
    /**
     * Set in onCreate from AppConfig.username; together with pathSuffix it forms the two path
     * segments between "/movie/" and the stream file name in the playback URL.
     */
    public String pathPrefix;


    public String pathSuffix;
    public HorizontalGridView castGrid;
    public String imageUrl = "";

    public String genre = "";
    public String plot = "";
    public String cast = "";
    public String rating = "";
    public String director = "";
    public String releaseDate = "";
    public String duration = "";

    /**
     * The same pattern formats both dates passed to daysBetween, so they share one format.
     * Locale.ENGLISH keeps the digits ASCII whatever the device language is.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public DateUtils dateoHelper ;

    /**
     * Used as the stream file name in the playback URL and, prefixed with AppConfig.serverUrl, as
     * the key in the favourites and history stores.
     */
    public String streamId;
    public CastAdapter castAdapter;
    public String movieName;
    public String streamExtension;
    public RelativeLayout topLayout;
    public UiModeManager uiModeManager;
    public DisplayMetrics metrics;
    public ProgressStore watchHistory;
    public ProgressCalculator timeCalculator;
    public int movieIndex, categoryIndex;
    public RequestQueue requestQueue;
    public String tmdbId = "";
    /**
     * Used as the path segment after AppConfig.tmdbApiUrl in the details request, so the URL reads
     * ".../movie/<tmdbId>".
     */
    public String mediaType = "movie";
    public String apiKey = "YOUR_TMDB_API_KEY";
    /**
     * Appended after "en," in include_video_language; with the default "en", the parameter becomes
     * "en,en".
     */
    public String language = "en";
    public ArrayList<PlaceholderDefaults> castList = new ArrayList<>();
    public ArrayList<ValueWrapper> trailerList = new ArrayList<>();
    /**
     * Static, so it is created by the first instance and then shared by every later instance in
     * the process.
     */
    public static FavouritesStore favoritesStore;
    public boolean resumed;
    public HistoryStore historyStore;
    public String coverUrl;
    public RelativeLayout progressLayout;
    public LinearLayout playLayout;
    public LinearLayout continueLayout;
    public LinearLayout trailerLayout;
    public SeekBar progressBar;
    /**
     * Sent to the player as the "isResume" extra: the continue button sets it to true and the play
     * button sets it to false before each launch.
     */
    public boolean continueWatching;
    /**
     * Static, so the values survive across instances. onActivityResult copies them back into
     * movieIndex and streamId when the player returns.
     */
    public static int lastMIndex;
    public static String lastStreamId;
    public boolean isTablet;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the context before super receives it, so every resource this activity loads
        // resolves in the saved language rather than the system one.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }


    @Override
    public final void onDestroy() {

        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.d("MoviesOneSingleActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);


        // 99 is the request code that startPlayer uses for every player launch, so only a return
        // from the player refreshes the progress UI.
        if (requestCode == 99) {
            try {

                this.movieIndex = lastMIndex;
                this.streamId = lastStreamId;
                try{
                    if(watchHistory != null){
                        // The progress store is keyed by movie name, not stream id, so two movies
                        // with the same name share one entry. Time and duration are stored as
                        // strings; a non-numeric value throws NumberFormatException here, the
                        // inner catch absorbs it, and the bar keeps its old state.
                        if(watchHistory.getNames().contains(movieName)){
                            long elapsedTime = Long.parseLong(watchHistory.getTime(movieName));
                            long totalTime = Long.parseLong(watchHistory.getDuration(movieName));
                            // The percentage comes from ProgressCalculator. For example, 30
                            // minutes watched of a 120-minute movie would give 25, if the
                            // calculator returns elapsed over total times 100.
                            int progress = timeCalculator.getProgressPercentage(elapsedTime, totalTime);
                            progressBar.setProgress(progress);
                            progressLayout.setVisibility(View.VISIBLE);
                        }else{
                            progressBar.setProgress(0);
                            progressLayout.setVisibility(View.GONE);
                        }
                        // The continue button mirrors the progress bar, so it appears only when
                        // saved progress exists for this movie.
                        continueLayout.setVisibility(progressLayout.getVisibility());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks for the key before adding it, so replaying the same movie never adds a second history
     * entry. Any store failure is logged and ignored.
     */
    public final void addToRecent() {
        try {

            if (historyStore != null) {
                if (!historyStore.getMovies().contains(AppConfig.serverUrl + streamId)) {
                    historyStore.addMovie(AppConfig.serverUrl + streamId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPlayer(MoviesOneSingleActivity activity) {

        try {
            // Runs in its own try, so a history failure cannot stop playback from starting.
            activity.addToRecent();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {


            SharedPreferences sharedPref = activity.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);

            // Defaults to "vodexoplayer" when no choice is saved. In the shown code, all three
            // branches start ExoNewMoviesPlayerActivity with the same extras and request code 99.
            String player = sharedPref.getString("appplayer", "vodexoplayer");

            if (player.equals("vodijkplayer")) {

                Intent IntentLogin = null;


                // With streamId "123" and streamExtension "mp4", this yields AppConfig.serverUrl +
                // "/movie/" + pathPrefix + "/" + pathSuffix + "/123.mp4".
                String mUrl1 = AppConfig.serverUrl + "/movie/" + activity.pathPrefix + "/" + activity.pathSuffix + "/" + activity.streamId + "." + activity.streamExtension;

                IntentLogin = new Intent(activity, ExoNewMoviesPlayerActivity.class);
                IntentLogin.putExtra("url", mUrl1);


                IntentLogin.putExtra("name", activity.movieName);
                IntentLogin.putExtra("description", activity.plot);
                IntentLogin.putExtra("orgName", activity.movieName);
                IntentLogin.putExtra("logo", activity.imageUrl);
                IntentLogin.putExtra("vodOrSeries", "vod");
                IntentLogin.putExtra("mIndex", activity.movieIndex);
                IntentLogin.putExtra("catIndex", activity.categoryIndex);
                IntentLogin.putExtra("sFocus", "natural");
                IntentLogin.putExtra("streamId", activity.streamId);
                IntentLogin.putExtra("mGenre", activity.genre);
                IntentLogin.putExtra("mYear", activity.releaseDate);
                IntentLogin.putExtra("portal", "m3uplay");
                IntentLogin.putExtra("isResume", activity.continueWatching);
                // Started for result so that onActivityResult can refresh the progress bar when
                // the player closes.
                activity.startActivityForResult(IntentLogin, 99);
            } else if (player.equals("vodexoplayer")) {

                Intent IntentLogin = null;


                String mUrl1 = AppConfig.serverUrl + "/movie/" + activity.pathPrefix + "/" + activity.pathSuffix + "/" + activity.streamId + "." + activity.streamExtension;


                IntentLogin = new Intent(activity, ExoNewMoviesPlayerActivity.class);
                IntentLogin.putExtra("url", mUrl1);


                IntentLogin.putExtra("name", activity.movieName);
                IntentLogin.putExtra("description", activity.plot);
                IntentLogin.putExtra("orgName", activity.movieName);
                IntentLogin.putExtra("logo", activity.imageUrl);
                IntentLogin.putExtra("vodOrSeries", "vod");
                IntentLogin.putExtra("mIndex", activity.movieIndex);
                IntentLogin.putExtra("catIndex", activity.categoryIndex);
                IntentLogin.putExtra("sFocus", "natural");
                IntentLogin.putExtra("streamId", activity.streamId);
                IntentLogin.putExtra("mGenre", activity.genre);
                IntentLogin.putExtra("mYear", activity.releaseDate);
                IntentLogin.putExtra("portal", "m3uplay");
                IntentLogin.putExtra("isResume", activity.continueWatching);
                activity.startActivityForResult(IntentLogin, 99);
            } else {

                Intent IntentLogin = null;


                String mUrl1 = AppConfig.serverUrl + "/movie/" + activity.pathPrefix + "/" + activity.pathSuffix + "/" + activity.streamId + "." + activity.streamExtension;


                IntentLogin = new Intent(activity, ExoNewMoviesPlayerActivity.class);
                IntentLogin.putExtra("url", mUrl1);


                IntentLogin.putExtra("name", activity.movieName);
                IntentLogin.putExtra("description", activity.plot);
                IntentLogin.putExtra("orgName", activity.movieName);
                IntentLogin.putExtra("logo", activity.imageUrl);
                IntentLogin.putExtra("vodOrSeries", "vod");
                IntentLogin.putExtra("mIndex", activity.movieIndex);
                IntentLogin.putExtra("catIndex", activity.categoryIndex);
                IntentLogin.putExtra("sFocus", "natural");
                IntentLogin.putExtra("streamId", activity.streamId);
                IntentLogin.putExtra("mGenre", activity.genre);
                IntentLogin.putExtra("mYear", activity.releaseDate);
                IntentLogin.putExtra("portal", "m3uplay");
                IntentLogin.putExtra("isResume", activity.continueWatching);
                activity.startActivityForResult(IntentLogin, 99);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // True when the key exists in the object and is not JSON null.
    public static boolean hasJsonValue(MoviesOneSingleActivity activity, JSONObject object, String key) {
        // Checks for null first, so a missing object counts as "no value" and does not throw.
        return object != null && object.has(key) && !object.isNull(key);
    }


    /**
     * Feeds the cast grid from a caller-supplied list. The list is stored by reference, so changes
     * the caller makes show up once the adapter is notified.
     */
    public final class CastAdapter extends RecyclerView.Adapter<CastAdapter.CastViewHolder> {




        public Context context;
        public List<PlaceholderDefaults> gridItems = new ArrayList<>();

        public CastAdapter(Context context, List<PlaceholderDefaults> items) {
            this.context = context;
            this.gridItems = items;
        }


        @NonNull
        @Override
        public final CastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            // Reads the outer activity's uiModeManager and metrics, so holders can only be created
            // after onCreate has set both. TV devices get cast_layout_classic; all other devices
            // get cast_layout_classic_box.
            if(HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {

                view = LayoutInflater.from(context).inflate(R.layout.cast_layout_classic, parent, false);

            }
            else {

                view = LayoutInflater.from(context).inflate(R.layout.cast_layout_classic_box, parent, false);
            }

            return new CastViewHolder(view);
        }

        @Override
        public final long getItemId(int position) {

            // Item ids equal positions, so an id names a slot, not a particular cast member.
            return position;
        }

        @Override
        public final int getItemViewType(int position) {

            // Returning the position as the view type gives every position its own recycle pool,
            // so a holder is only ever reused for the same position.
            return position;
        }

        @Override
        public final void onBindViewHolder(@NonNull CastViewHolder holder, int position) {
            try {
                try {

                    // A null or empty title leaves the text as it was inflated or last bound. Each
                    // field has its own try, so a failure in one does not stop the others from
                    // binding.
                    if (gridItems.get(position).defaultTitle != null && !gridItems.get(position).defaultTitle.isEmpty()) {
                        (holder).castNameView.setText(gridItems.get(position).defaultTitle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    if (gridItems.get(position).defaultSubtitle != null && !gridItems.get(position).defaultSubtitle.isEmpty()) {
                        (holder).charNameView.setText(gridItems.get(position).defaultSubtitle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // When there is no poster URL, Glide loads the placeholder drawable itself.
                    // Failed URL loads show that same drawable through error().
                    RequestBuilder<Drawable> row_thumbnail = (gridItems.get(position).defaultPosterUrl != null && !gridItems.get(position).defaultPosterUrl.isEmpty()) ?
                            Glide.with(MoviesOneSingleActivity.this)
                                    .load(gridItems.get(position).defaultPosterUrl)
                                    .placeholder(R.drawable.cast_place_holder_111)
                                    .error(R.drawable.cast_place_holder_111)
                            : Glide.with(MoviesOneSingleActivity.this)
                            .load(R.drawable.cast_place_holder_111)
                            .placeholder(R.drawable.cast_place_holder_111)
                            .error(R.drawable.cast_place_holder_111);



                    row_thumbnail.into((holder).imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final int getItemCount() {
            return gridItems.size();
        }


        /**
         * Holds the four views of one cast cell and wires its focus, key and click behaviour once,
         * at creation time.
         */
        public final class CastViewHolder extends RecyclerView.ViewHolder {

            public CircleImageView imageView,selectorView;
            public TextView castNameView,charNameView;

            public CastViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_View);
                selectorView = itemView.findViewById(R.id.white_selector);
                castNameView = itemView.findViewById(R.id.cast_name);
                charNameView = itemView.findViewById(R.id.char_name);
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        try {
                            // On focus, the name turns white, both texts are selected (which lets
                            // marquee-style text scroll when the layout enables it) and the
                            // selector ring appears; losing focus reverses all of this.
                            if (hasFocus) {
                                castNameView.setSelected(true);
                                castNameView.setTextColor(Color.WHITE);
                                charNameView.setTextColor(getOuterActivity().getColor(R.color.colorMoreDarkGrey));
                                charNameView.setSelected(true);
                                selectorView.setVisibility(View.VISIBLE);
                            } else{
                                castNameView.setSelected(false);
                                castNameView.setTextColor(getOuterActivity().getColor(R.color.colorMoreDarkGrey));
                                charNameView.setSelected(false);
                                charNameView.setTextColor(getOuterActivity().getColor(R.color.colorMoreDarkGrey));
                                selectorView.setVisibility(View.GONE);
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });
                itemView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        getBindingAdapterPosition();
                        // Acts only on ACTION_DOWN, so the matching key-up does not move focus a
                        // second time. It sends focus back to the play button and consumes the
                        // event; every other key returns false and gets default handling.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {

                                playLayout.requestFocus();
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            }
        }
        /**
         * Gives the anonymous listeners inside the holder a way to reach the activity for color
         * lookups.
         */
        final MoviesOneSingleActivity getOuterActivity() {
            return MoviesOneSingleActivity.this;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTablet comes from a resource flag. It selects the window flags below; whether the
        // device counts as TV depends on UiModeManager and density instead.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();

        // Metrics must be filled before the isTvDevice check below and before CastAdapter inflates
        // any views, since both read densityDpi.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("MoviesOneSingleActivity", "onCreate: "+isTablet+ " " +metrics.densityDpi+" "+metrics.density+" "+metrics.widthPixels+" "+metrics.heightPixels);


        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
           setContentView(R.layout.activity_movies_one_single_tv);
        }
        else {
            setContentView(R.layout.activity_movies_one_single);
        }

        dateoHelper = new DateUtils();
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(this);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        pathPrefix = AppConfig.username;
        pathSuffix = AppConfig.password;



        // The launching intent must carry extras: getExtras() returning null would throw here,
        // outside any try, and stop onCreate. Missing string keys come back as null.
        imageUrl = getIntent().getExtras().getString("movieImage");
        genre = getIntent().getExtras().getString("movieGenre");
        plot = getIntent().getExtras().getString("moviePlot");
        cast = getIntent().getExtras().getString("movieCast");
        rating = getIntent().getExtras().getString("movieRating");
        director = getIntent().getExtras().getString("movieDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        duration = getIntent().getExtras().getString("duration");
        streamId = getIntent().getExtras().getString("streamId");
        movieName = getIntent().getExtras().getString("name");
        streamExtension = getIntent().getExtras().getString("streamExt");
        getIntent().getExtras().getBoolean("isFav");
        movieIndex = getIntent().getExtras().getInt("mIndex");
        categoryIndex = getIntent().getExtras().getInt("catIndex");
        getIntent().getExtras().getString("coverback");
        tmdbId = getIntent().getExtras().getString("tmdb_id");



        Log.e("MoviesOneSingleActivity","onCreate 111....: "+tmdbId);
        nameView = (TextView) findViewById(R.id.movie_name_is);
        topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
        posterView = (ImageView) findViewById(R.id.poster);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        genreView = (TextView) findViewById(R.id.genre);
        yearView = (TextView) findViewById(R.id.year);
        lengthView = (TextView) findViewById(R.id.length);
        directorView = (TextView) findViewById(R.id.director);
        castView = (TextView) findViewById(R.id.actors);
        descriptionView = (TextView) findViewById(R.id.description);
        castGrid = (HorizontalGridView) findViewById(R.id.cast_list);



        try {
            resumed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created only once per process; later instances reuse the first one.
        if (favoritesStore==null) {
            favoritesStore = new FavouritesStore(this);
        }


        continueLayout = (LinearLayout) findViewById(R.id.continueLL);
        // Hidden until the progress check below finds saved progress for this movie.
        continueLayout.setVisibility(View.GONE);

        continueLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    continueWatching = true;

                    startPlayer(MoviesOneSingleActivity.this);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        historyStore = new HistoryStore(this);

        try {
            timeCalculator = new ProgressCalculator();
            watchHistory = new ProgressStore(this);
            progressLayout = (RelativeLayout) findViewById(R.id.movie_progress_layout);
            progressBar = (SeekBar) findViewById(R.id.movie_progressBar);
            progressBar.setPadding(0, 0, 0, 0);
            progressLayout.setVisibility(View.GONE);

            // Repeats the onActivityResult logic at start-up, so a movie that was watched before
            // shows its progress bar and continue button immediately.
            if(watchHistory != null){
                if(watchHistory.getNames().contains(movieName)){
                    long elapsedTime = Long.parseLong(watchHistory.getTime(movieName));
                    long totalTime = Long.parseLong(watchHistory.getDuration(movieName));
                    int progress = timeCalculator.getProgressPercentage(elapsedTime, totalTime);
                    progressBar.setProgress(progress);
                    progressLayout.setVisibility(View.VISIBLE);
                    continueLayout.setVisibility(View.VISIBLE);
                }else{
                    progressBar.setProgress(0);
                    progressLayout.setVisibility(View.GONE);
                    continueLayout.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ImageView backImg = (ImageView) findViewById(R.id.back_btn);
        backImg.setVisibility(View.GONE);
        // The Handler is created on the main thread, so the back button reappears on that thread
        // one second after creation.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                backImg.setVisibility(View.VISIBLE);
            }
        }, 1000);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                finish();
            }
        });

        try {
            nameView.setText(movieName);

            // A null or empty URL, or "n/a" in any case, shows the placeholder drawable instead of
            // starting a network load.
            RequestBuilder<Drawable> posterViewGlide = (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.equalsIgnoreCase("n/a"))
                    ? Glide.with(this).load(imageUrl).placeholder(R.drawable.placeholderblue1)
                    : Glide.with(this).load(R.drawable.placeholderblue1);
            posterViewGlide.into(posterView);
            try{
                // The source rating is halved to fit the bar; for example, "7.4" becomes 3.7
                // stars. The literal text "null", an empty string and "N/A" all give 0, and
                // non-numeric text throws, is logged, and leaves the bar unchanged.
                if(rating != null && !rating.equals("null") && !rating.isEmpty() && !rating.equalsIgnoreCase("N/A")) {
                    float auxRating = Float.parseFloat(rating) / 2;
                    Log.d("MoviesOneSingleActivity", "onCreateView: "+auxRating);
                    ratingBar.setRating( auxRating);
                }
                else {
                    ratingBar.setRating(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            genreView.setText(genre);
            yearView.setText(releaseDate);
            lengthView.setText(duration);
            directorView.setText(director);
            castView.setText(cast);
            descriptionView.setText(plot);
        } catch (Exception e) {
            e.printStackTrace();
        }


        playLayout = (LinearLayout) findViewById(R.id.playLL);
        // Points left focus at itself, so pressing left on the play button keeps focus there.
        playLayout.setNextFocusLeftId(R.id.playLL);
        playLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                continueWatching = false;
                startPlayer(MoviesOneSingleActivity.this);


            }


        });

        trailerLayout = (LinearLayout) findViewById(R.id.trailerLL);
        // Hidden here, and a click does nothing while trailerList is empty; otherwise it opens the
        // first trailer's value in YoutubeTrailerActivity.
        trailerLayout.setVisibility(View.GONE);
        trailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!trailerList.isEmpty()) {
                        startActivity(new Intent(MoviesOneSingleActivity.this, YoutubeTrailerActivity.class).putExtra("trailer", trailerList.get(0).value));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        final ImageView favicon = (ImageView) findViewById(R.id.fav_icon);
        Vector<String> favourites = favoritesStore.getMovies();


        // Picks the initial heart icon from the stored favourites, using the same serverUrl +
        // streamId key that the toggle below uses.
        if (favourites.contains(AppConfig.serverUrl + streamId)) {
            Glide.with(this).load(R.drawable.favorite_red).into(favicon);
        } else {
            Glide.with(this).load(R.drawable.favourite).into(favicon);
        }
        LinearLayout favLL = (LinearLayout) findViewById(R.id.favLL);
        favLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Re-reads the store on each click instead of caching a flag, so the toggle
                    // always follows the stored state.
                    if (favoritesStore.getMovies().contains(AppConfig.serverUrl + streamId)) {
                        favoritesStore.removeMovie(AppConfig.serverUrl + streamId);
                        Glide.with(MoviesOneSingleActivity.this).load(R.drawable.favourite).into(favicon);
                    } else {
                        favoritesStore.addMovie(AppConfig.serverUrl + streamId);
                        Glide.with(MoviesOneSingleActivity.this).load(R.drawable.favorite_red).into(favicon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        });

        // Cleared before the details request is sent, so entries from an earlier onCreate on this
        // instance cannot mix with the new response.
        trailerList.clear();
        castList.clear();

        try{

            TextView newLabel = (TextView) findViewById(R.id.new_icon_tv);
            newLabel.setVisibility(View.GONE);

            // Reads AppData.latestMovie, not this screen's extras. Its "added" value is parsed as
            // seconds and multiplied by 1000 for milliseconds, so "100" becomes 100000 ms. The
            // label shows when daysBetween returns less than 6.
            if(AppData.latestMovie != null && AppData.latestMovie.added != null) {
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                String today = dateFormat.format(calendar.getTime());
                calendar.setTimeInMillis(Long.parseLong(AppData.latestMovie.added)*1000);
                String chDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar).toString();
                long days = dateoHelper.daysBetween(chDate, today, dateFormat);
                if (days < 6)
                    newLabel.setVisibility(View.VISIBLE);
                else
                    newLabel.setVisibility(View.GONE);
            }
            else newLabel.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (tmdbId != null && !tmdbId.isEmpty()) {
                // With tmdbId "42", this produces tmdbApiUrl +
                // "movie/42?api_key=...&append_to_response=credits,images,videos&include_video_language=en,en".
                // Credits, images and videos are returned in the same response.
                String url = AppConfig.tmdbApiUrl + mediaType + "/" + tmdbId + "?api_key=" + apiKey + "&append_to_response=credits,images,videos&include_video_language=en," + language;
                if (requestQueue == null) {
                    // The queue is created lazily and kept on the instance, so repeated requests
                    // from this activity share one queue.
                    requestQueue = Volley.newRequestQueue(this);
                }
                // Method 0 is Volley's GET. Failures only reach PrintStackTraceErrorListener, so
                // the screen keeps its intent-supplied data.
                Request request = new StringRequest(0, url, new MovieDetailsCallback(this), new PrintStackTraceErrorListener());
                // Uses a 6000 ms timeout with zero retries, so a slow server gives one attempt;
                // with caching off, every open fetches fresh data.
                request.setRetryPolicy(new DefaultRetryPolicy(6000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                request.setShouldCache(false);
                requestQueue.add(request);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }



    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Cleared on pause and set again in onResume, so the flag is true only while the
            // activity is in the foreground.
            resumed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {

        super.onResume();
        resumed = true;

    }

    /**
     * Loads the cover at 1280x720 into MoviesOneLogoTarget. A null, empty or "null" cover URL falls back
     * to applyBackground.
     */
    public static void loadCover(MoviesOneSingleActivity activity) {
        try {
            if(activity.coverUrl != null && !activity.coverUrl.equals("null") && !activity.coverUrl.isEmpty()) {
                // The image is decoded at 1280x720, and DiskCacheStrategy.RESOURCE caches that
                // transformed result rather than the original download. MoviesOneLogoTarget
                // receives the drawable.
                Glide.with(activity).load(activity.coverUrl).override(1280,720).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(new MoviesOneLogoTarget(activity));
            }
            else {
                activity.applyBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void applyBackground() {
        try {
            // Only a null imageUrl gives the solid background color directly; any other value goes
            // through Glide.
            if(imageUrl == null) topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            else {
                // Downsampling to 3 by 5 pixels means that, when stretched as the layout
                // background, the poster shows only its broad colors.
                Glide.with(this).load(imageUrl).override(3,5).centerCrop().into(new CustomTarget<Drawable>() {
                    @Override
                    public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        topLayout.setBackground((Drawable) resource);
                    }

                    @Override
                    public final void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public final void onLoadFailed(@Nullable Drawable placeholder) {
                        topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                    }

                    @Override
                    public final void onLoadStarted(@Nullable Drawable errorDrawable) {
                        // Sets the solid color as soon as loading starts, so the layout never
                        // shows a stale background while waiting; a failed load keeps that same
                        // color.
                        topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
