/*
 * Plays one movie or series stream full screen through LibVLC and runs its touch and remote-key
 * controls. onCreate reads the launch extras into the titles, poster and favourite state, starts
 * playback with playChannel and starts a 500 ms progress loop. LibVLC events then fill the
 * resolution and quality labels and offer to resume a saved position. D-pad and speed seeks only
 * move a preview target, which seekTimerRunnable applies after one idle second. Next and previous
 * pick a neighbour from a list chosen by the portal extra and categoryIndex, then relaunch this
 * activity with new extras and finish the current one.
 */
package com.media.alriyadtifi;

import app.adapters.AspectRatioListAdapter;
import app.adapters.AudioTrackAdapter;
import app.adapters.AudioTrackListAdapter;
import app.adapters.SubtitleAdapter;
import app.adapters.SubtitleListAdapter;
import app.adapters.TvAspectRatioListAdapter;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.media.alriyadtifi.M3uVod.M3uMoviesActivity;
import com.media.alriyadtifi.M3uVod.M3uTvSeriesActivity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.ui.AppCache;
import app.ui.AppConfig;
import app.ui.Category;
import app.ui.StalkerApi;
import app.ui.LocaleHelper;
import app.ui.VodMovie;
import app.ui.ResumePlaybackClickListener;
import app.ui.StartClickListener;
import app.ui.StalkerSession;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;
import app.livetv.db.ProgressStore;
import app.livetv.db.MovieFavouritesStore;
import app.livetv.db.MovieHistoryStore;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import app.model.ValueHolder;
import app.model.IdLabel;
import app.model.IdTitle;
import app.model.Movie;

import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import app.util.ProgressCalculator;

/**
 * The activity is its own click listener for every control button and its own LibVLC video-output
 * callback. Through that callback, onNewVideoLayout receives the decoded geometry and hands it to
 * updateVideoLayout, which resizes the surface and its frame.
 */
public class VlcM3uMoviesActivity extends AppCompatActivity implements View.OnClickListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    private static final String debugTag = "ExoNewMoviesPlayerAct";

    /**
     * onDestroy and saveProgressAndExit set this flag. Once it is true, clockRunnable and
     * progressRunnable stop re-posting themselves, and MovieDownloadTask.onPostExecute leaves the
     * download queue untouched.
     */
    boolean destroyed = false;

    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    IndicatorSeekBar progressBar;
    LinearLayout optionsLayout, forwardBackwardLayout;
    TextView durationLabel;
    private TextView seekLabel, resolutionLabel, resolutionTvLabel;
    private ImageView playbackSpeedIcon, livePosterView;
    private TextView playbackSpeedLabel;
    LinearLayout tvLayout, vodLayout;
    TextView descriptionLabel;
    TextView vodQualityFull, vodQualityHd, vodQuality4k;
    public ImageView playPauseIcon, nextIcon, prevIcon, forwardIcon, backwardIcon, backButton, audioTrackButton, favouriteButton, subtitleButton, zoomButton, settingsButton;
    ImageView logoView;
    TextView nameLabel, titleLabel, yearGenreLabel;
    /**
     * resetFlags blanks streamId, movieYear and movieGenre before the extras are read, so each
     * stays empty when its extra is absent. AppConfig.serverUrl followed by streamId is the key
     * used in the m3u favourites and history stores.
     */
    String streamId = "", movieYear, movieGenre, username, password;
    int episodePosition;
    VodMovie currentMovie;
    /**
     * This is the category the movie was opened from, taken from AppCache. Category-based next and
     * previous page through its movies, enqueueChunk asks for more of them, and
     * toggleFavoritePortal refuses to act when it is censored.
     */
    Category movieChunk = null;
    /**
     * movieIndex is the position of the playing item in the list that categoryIndex selects. Next
     * and previous move it by exactly one, and the new value is passed to the relaunched activity
     * as mIndex, so the chain of screens keeps its place. Both stay 0 when the extras are missing.
     */
    int movieIndex, categoryIndex;
    /**
     * This field holds either the add_fav or the remove_fav string. The toggle methods compare it
     * with add_fav to decide whether the next press adds or removes. It is set only by
     * updateVodFavoriteIcon, updateM3uFavoriteIcon and the toggles themselves.
     */
    String favouriteLabel;
    PlayerEventListener eventListener = new PlayerEventListener(this);
    /**
     * seriesStore and vodStore hold portal favourites and portal history, and their lookups are
     * filtered by AppConfig.baseUrl. m3uFavouritesStore and the HistoryStore named m3uFavorites
     * hold m3u entries keyed by AppConfig.serverUrl followed by an id or name.
     */
    MovieFavouritesStore seriesStore;
    MovieHistoryStore vodStore;
    FavouritesStore m3uFavouritesStore;
    HistoryStore m3uFavorites;
    boolean isTablet;
    DisplayMetrics displayMetrics;
    ProgressCalculator timeFormatter;

    /**
     * playChannel sets this and releasePlayer clears it. releasePlayer returns at once while it is
     * null, so a second release, for example from onPause and then onDestroy, does nothing.
     */
    LibVLC libVlc;
    SurfaceHolder surfaceHolder;
    MediaController mediaController;
    private SurfaceView surfaceView;
    /**
     * playerControl, the track dialogs and updateVideoLayout all reach the player through this
     * field. playChannel replaces it each time it runs.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * The store is static, so it is created by the first onCreate and then shared by every
     * instance. Its keys are movie names and its values are positions in milliseconds, stored as
     * strings.
     */
    public static ProgressStore progressStore;
    private FrameLayout videoFrame = null;
    private Handler handler = new Handler();
    /**
     * The listener is built on the first playChannel and then added to videoFrame. It triggers
     * updateVideoLayout whenever the frame's bounds change, for example after a rotation.
     */
    private View.OnLayoutChangeListener layoutChangeListener = null;
    /**
     * These fields hold the last geometry reported by onNewVideoLayout, including the sample
     * aspect ratio sarNum:sarDen. While videoWidth or videoHeight is 0, updateVideoLayout fills
     * the screen and leaves scaling to LibVLC.
     */
    private int videoHeight = 0, videoWidth = 0, visibleHeight = 0, visibleWidth = 0, sarNum = 0, sarDen = 0;
    /**
     * These static fields hold the display size, snapped to common values in onCreate. They are
     * only written and logged in this class.
     */
    public static int screenWidth, screenHeight;

    /**
     * This handler is kept separately for progressRunnable, so the 500 ms loop always re-posts on
     * the same object.
     */
    private Handler progressHandler = new Handler();

    /**
     * progressRunnable fills these with the formatted position and length. currentTimeText is also
     * appended to the seekbar indicator text.
     */
    private String currentTimeText = "", totalTimeText = "";
    /**
     * The saved-progress code uses movieName as its key. orgName is the display title, and
     * streamUrl is the address that playChannel opens in onCreate and again in onRestart.
     */
    String logoUrl, movieName, description = "", orgName, streamUrl;

    public VlcM3uMoviesActivity() {
        new ArrayList<>();
        new Vector<>();
        new Vector<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isTablet boolean resource decides which window flags are set below. It also decides
        // whether the system bars are hidden again when they reappear.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(debugTag, "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        // HomeActivity.isTvDevice chooses between the TV layout and the handheld layout. Every
        // dialog in this class uses the same test to pick its TV variant.
        int layoutRes = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)
                ? R.layout.activity_vlc_tv_m3u_movies
                : R.layout.activity_vlc_m3u_movies;
        setContentView(layoutRes);

        // Tablets get keep-screen-on and fullscreen, with the action bar and system UI hidden.
        // Other devices get only the two window flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar supportActionBar = getActionBar();
            if (supportActionBar != null) supportActionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        timeFormatter = new ProgressCalculator();
        playbackSpeedLabel = findViewById(R.id.playback_speed);
        playbackSpeedIcon = findViewById(R.id.playback_speed_img);
        optionsLayout = findViewById(R.id.options_layout);

        // Tapping the options area opens the audio, subtitle and aspect-ratio menu. Any exception
        // from building the dialog is only printed.
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showPlayerMenu();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The speed icon and label start hidden. They appear only when fastForwardPlayback or
        // rewindPlayback sets a rate above 1.
        hidePlaybackSpeed();
        progressBar = findViewById(R.id.progressBar);
        ImageView downArrow = findViewById(R.id.down_arrow);

        // After one second, once the first layout pass is done, the seekbar is stretched to the
        // full width of its parent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(params);
            }
        }, 1000);

        // Focus on the seekbar shows its thumb and sets seekbarFocused. onKeyDown reads that flag
        // to decide whether left and right seek or merely show the controls.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Log.d(debugTag, "onFocusChange seekbar: true");
                    seekbarFocused = true;
                    progressBar.hideThumb(false);
                } else {
                    Log.d(debugTag, "onFocusChange seekbar: false");
                    seekbarFocused = false;
                    progressBar.hideThumb(true);
                }
            }
        });

        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        durationLabel = findViewById(R.id.durationLabel);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        seekLabel = findViewById(R.id.sec_forward);
        resolutionLabel = findViewById(R.id.channel_resolution);
        resolutionTvLabel = findViewById(R.id.channel_tv_resolution);
        livePosterView = findViewById(R.id.live_poster);

        tvLayout = findViewById(R.id.tv_layout);
        vodLayout = findViewById(R.id.vod_layout);
        descriptionLabel = findViewById(R.id.vod_desc);
        vodQualityFull = findViewById(R.id.vod_quality_full);
        vodQualityHd = findViewById(R.id.vod_quality_hd);
        vodQuality4k = findViewById(R.id.vod_quality_4k);
        playPauseIcon = findViewById(R.id.play_pause_icon);
        nextIcon = findViewById(R.id.next_icon);
        prevIcon = findViewById(R.id.prev_icon);
        forwardIcon = findViewById(R.id.forward_icon);
        backwardIcon = findViewById(R.id.backward_icon);
        backButton = findViewById(R.id.movie_back);
        audioTrackButton = findViewById(R.id.movie_audiotrack);
        favouriteButton = findViewById(R.id.movie_favourite);
        subtitleButton = findViewById(R.id.movie_subtitle);
        zoomButton = findViewById(R.id.movie_zoom);
        settingsButton = findViewById(R.id.movie_settings);

        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        audioTrackButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // Up from any control goes to the seekbar, and down from the seekbar goes to play/pause.
        // The seekbar's right neighbour is the seekbar itself, so a right press does not move
        // focus away from it.
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        progressBar.setNextFocusRightId(R.id.progressBar);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        backButton.setNextFocusUpId(R.id.progressBar);
        audioTrackButton.setNextFocusUpId(R.id.progressBar);
        favouriteButton.setNextFocusUpId(R.id.progressBar);
        subtitleButton.setNextFocusUpId(R.id.progressBar);
        zoomButton.setNextFocusUpId(R.id.progressBar);
        settingsButton.setNextFocusUpId(R.id.progressBar);
        // Left from previous and right from next both lead to the options area, and the options
        // area points back to them. D-pad focus therefore wraps around the row of controls.
        prevIcon.setNextFocusLeftId(R.id.options_layout);
        nextIcon.setNextFocusRightId(R.id.options_layout);
        optionsLayout.setNextFocusLeftId(R.id.next_icon);
        optionsLayout.setNextFocusRightId(R.id.prev_icon);
        optionsLayout.setNextFocusUpId(R.id.progressBar);

        // During a seek preview, disableControlFocus makes play/pause unfocusable. Pressing down
        // then points the seekbar's next-down at itself, so focus stays on the seekbar.
        // seekTimerRunnable restores play/pause as the target. The listener returns false, so
        // normal key handling still runs.
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (!playPauseIcon.isFocusable()) {
                            progressBar.setNextFocusDownId(R.id.progressBar);
                        }
                    }
                }
                return false;
            }
        });

        // The credentials are copied once here. fetchMovieInfo puts them into the URL it builds
        // for the next or previous m3u movie.
        username = AppConfig.username;
        password = AppConfig.password;

        // resetFlags runs before any extra is read. It blanks orgName, movieGenre, movieYear and
        // streamId, which the extras below may then fill.
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        resetFlags();

        // currentMovie and movieChunk come from the shared AppCache, not from the intent. They
        // decide the portal favourite state and the category-based next and previous.
        currentMovie = AppCache.currentMovie;
        movieChunk = AppCache.currentCategory;
        seriesStore = new MovieFavouritesStore(this);
        vodStore = new MovieHistoryStore(this);
        m3uFavouritesStore = new FavouritesStore(this);
        m3uFavorites = new HistoryStore(this);


        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(debugTag, "metrics density: " + metrics.density);

        // Raw display sizes are snapped to standard values. A height from 1001 to 1399 becomes
        // 1080 and one from 651 to 799 becomes 720. A width from 1851 to 1999 becomes 1920 and one
        // from 1201 to 1349 becomes 1280. For example, 1104 becomes 1080; other values are kept as
        // they are.
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d(debugTag, "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d(debugTag, "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        videoFrame = findViewById(R.id.video_surface_frame);
        surfaceView = findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();

        Log.d(debugTag, "onCreate: " + (screenWidth * 9) / 16);

        // The day name, date and time labels are filled at once. clockRunnable then refreshes them
        // every 20 seconds until the activity is destroyed.
        try {
            dayLabel = findViewById(R.id.vod_day);
            dateLabel = findViewById(R.id.vod_date);
            timeLabel = findViewById(R.id.vod_time);

            Calendar time = Calendar.getInstance();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            dayLabel.setText(dayFormat.format(time.getTime()));
            dateLabel.setText(dateFormat.format(time.getTime()));
            timeLabel.setText(timeFormat.format(time.getTime()));

            new Handler().postDelayed(clockRunnable, 20000);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The store is created only when none exists yet, so saved positions survive across player
        // instances.
        if (progressStore == null) progressStore = new ProgressStore(this);

        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                getIntent().getExtras().getString("vivaCatId");
            }

            if (getIntent().getExtras().containsKey("vivaChId")) {
                getIntent().getExtras().getInt("vivaChId");
            }

            if (getIntent().getExtras().containsKey("cmd")) {
                getIntent().getExtras().getString("cmd");
            }

            if (getIntent().getExtras().containsKey("epPos")) {
                episodePosition = getIntent().getExtras().getInt("epPos");
            }

            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }

            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                getIntent().getExtras().getString("seasonNameNumberIs");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When these extras are absent, both indices keep their default of 0. A categoryIndex of 0
        // selects the first list branch in the next and previous methods.
        try {
            if (getIntent().getExtras().containsKey("mIndex")) movieIndex = getIntent().getExtras().getInt("mIndex");
            if (getIntent().getExtras().containsKey("catIndex"))
                categoryIndex = getIntent().getExtras().getInt("catIndex");
            Log.d(debugTag, "onCreate: " + categoryIndex + " " + movieIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The m3u flows supply streamId, genre and year. Portal launches omit them, and the values
        // stay empty from resetFlags.
        try {
            if (getIntent().getExtras().containsKey("streamId")) {
                streamId = getIntent().getExtras().getString("streamId");
            }

            if (getIntent().getExtras().containsKey("mGenre")) {
                movieGenre = getIntent().getExtras().getString("mGenre");
            }

            if (getIntent().getExtras().containsKey("mYear")) {
                movieYear = getIntent().getExtras().getString("mYear");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        logoView = findViewById(R.id.player_vod_logo);
        nameLabel = findViewById(R.id.player_vod_name);
        titleLabel = findViewById(R.id.upper_movie_name);
        yearGenreLabel = findViewById(R.id.player_vod_year_genre);

        // This is the only place the stream address is taken from the intent. onRestart replays
        // the same streamUrl.
        streamUrl = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);

        description = getIntent().getStringExtra("description");
        // A missing or empty description shows "N/A", and the field is normalised to an empty
        // string.
        if (description == null || description.isEmpty()) {
            descriptionLabel.setText("N/A");
            description = "";
        } else {
            descriptionLabel.setText(description);
        }

        // movieName is the key that promptResumePosition and saveProgressAndExit use for saved
        // progress. All the m3u next and previous launches pass an empty name, so they share the
        // empty key.
        if (getIntent().getExtras().containsKey("name")) {
            movieName = getIntent().getStringExtra("name");
        } else movieName = "";

        // When orgName is present it fills the name label and the upper title, with a fixed suffix
        // added. Otherwise the labels are blanked.
        if (getIntent().getExtras().containsKey("orgName")) {
            nameLabel.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
            titleLabel.setText(getIntent().getStringExtra("orgName") + " - Summary and Details");
        } else {
            nameLabel.setText("");
            orgName = "";
            titleLabel.setText("");
        }

        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            getIntent().getStringExtra("vodOrSeries");
        }

        Log.d(debugTag, "onCreate: " + episodePosition);
        try {
            // An isTv extra switches to the TV panel with a live poster. Otherwise the VOD panel
            // shows the logo, or a placeholder when no logo is given.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logoUrl = getIntent().getExtras().getString("logo");

                Glide.with(this)
                        .load(logoUrl)
                        .placeholder(R.drawable.placefinal)
                        .into(livePosterView);
            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);

                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrl = getIntent().getExtras().getString("logo");
                    Glide.with(this)
                            .load(logoUrl)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(logoView);
                } else {
                    Glide.with(this)
                            .load(R.drawable.placeholderblue1)
                            .into(logoView);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The m3uplay portal reads favourite state from the m3u store by streamId. Every other
        // portal value reads it from the portal store by movieId. With no portal extra,
        // favouriteLabel is left unset.
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) updateM3uFavoriteIcon();
                else updateVodFavoriteIcon();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // For m3u play, year and genre come from the extras. Other portals take them from
        // currentMovie, or show nothing when it is null.
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    yearGenreLabel.setText(movieYear + "   " + movieGenre);
                } else {
                    if (currentMovie == null) {
                        yearGenreLabel.setText("");
                    } else {
                        yearGenreLabel.setText(currentMovie.year + "   " + currentMovie.genre);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // hideLabelRunnable first runs after 100 ms. It then re-posts every 50 ms while
        // hideCounter is below 5. With the counter at 0 it runs six times, at 100, 150, 200, 250,
        // 300 and 350 ms, hiding the seekbar indicator each time.
        hideCounter = 0;
        new Handler().postDelayed(hideLabelRunnable, 100);

        // The sample image is hidden one second after start. The BACK key also hides it whenever
        // it closes the controls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView sampleDemoImage = findViewById(R.id.sample100_img);
                sampleDemoImage.setVisibility(View.GONE);
            }
        }, 1000);

        // Playback starts before the seekbar is set up. The progress loop's first tick comes 500
        // ms later, by which time the range is 0 to 100.
        playChannel(streamUrl);

        progressBar.setProgress(0);
        progressBar.setMax(100);

        startProgressUpdates();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only drags by the user seek. The seekbar value plus one is turned into a time
                // for the current duration, and playback jumps there at once, without the
                // one-second preview that key seeks use.
                if (seekParams.fromUser) {
                    long duration = playerControl.getDuration();
                    Log.d(debugTag, "onProgressChanged: " + seekParams.progress);
                    int seekPosition = timeFormatter.progressToTimer(seekParams.progress + 1, duration);
                    playerControl.seekTo(seekPosition);
                    duration = playerControl.getDuration();
                    long currentPosition = playerControl.getCurrentPosition();
                    // The label reads position "/-" remaining. Once the position passes the
                    // duration, the total is shown in place of the position.
                    if (currentPosition > duration) {
                        durationLabel.setText("" + timeFormatter.formatTime(duration) +
                                "/-" +
                                timeFormatter.formatTime(duration - currentPosition));
                    } else {
                        durationLabel.setText("" + timeFormatter.formatTime(currentPosition) +
                                "/-" +
                                timeFormatter.formatTime(duration - currentPosition));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        // On tablets, whenever the status or navigation bar becomes visible, hideSystemUi is
        // called again to keep playback immersive.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    if (isTablet) HomeActivity.hideSystemUi(VlcM3uMoviesActivity.this);
                }
            }
        });

        // sFocus carries the button that led here. After next or previous, focus returns to the
        // same button and the seekbar thumb is hidden. Any other value, and a missing one, gives
        // the default "natural", which focuses the seekbar.
        try {
            String storeStatus = getIntent().getExtras().getString("sFocus", "natural");

            if (storeStatus.equals("nextmovie")) {
                nextIcon.requestFocus();
            } else if (storeStatus.equals("previousmovie")) {
                prevIcon.requestFocus();
            } else {
                progressBar.requestFocus();
                // The early return skips hideThumb. Focusing the seekbar has already shown the
                // thumb through its focus listener.
                return;
            }
            progressBar.hideThumb(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper.applySavedLanguage wraps the base context, so this activity's resources use
        // the saved app language.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    TextView dayLabel;
    TextView dateLabel;
    TextView timeLabel;

    /**
     * clockRunnable is the same formatter as in onCreate, run every 20 seconds. It skips the
     * update if any label is missing, and it stops re-posting once destroyed is set. Each round
     * creates a new Handler on the main looper.
     */
    Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar time = Calendar.getInstance();
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                if ((dayLabel != null) && (dateLabel != null) && (timeLabel != null)) {
                    dayLabel.setText(dayFormat.format(time.getTime()));
                    dateLabel.setText(dateFormat.format(time.getTime()));
                    timeLabel.setText(timeFormat.format(time.getTime()));
                }

                if (!destroyed)
                    new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception ex) {
                Log.d("Deva", "Exception in setTime");
            }

        }
    };

    /**
     * progressRunnable refreshes the duration label and the seekbar every 500 ms from
     * playerControl. It skips the update while the seek preview overlay is visible, so the
     * previewed target is not overwritten by the real position.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    if (playerControl != null) {
                        long duration = playerControl.getDuration();
                        long currentPosition = playerControl.getCurrentPosition();

                        // A negative length is shown as 0 so that the total and the progress
                        // percentage stay at zero.
                        if (playerControl.getDuration() < 0) {
                            duration = 0;
                        }

                        currentTimeText = timeFormatter.formatTime(currentPosition);
                        totalTimeText = timeFormatter.formatTime(duration);
                        if (currentPosition > duration) {
                            durationLabel.setText("" + totalTimeText + "/-" + timeFormatter.formatTime(duration - currentPosition));
                        } else {
                            durationLabel.setText("" + currentTimeText + "/-" + timeFormatter.formatTime(duration - currentPosition));
                        }

                        try {
                            if (playerControl.getCurrentPosition() != 0) {
                                playerControl.getCurrentPosition();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The seekbar value is timeFormatter's percentage for position over
                        // duration, on the 0 to 100 range set in onCreate. The indicator text is
                        // built from the current time.
                        int progress = timeFormatter.getProgressPercentage(currentPosition, duration);
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                    }
                }

                // The loop re-posts itself on progressHandler until destroyed. An exception inside
                // the try skips the re-post, which ends the loop.
                if (!destroyed) progressHandler.postDelayed(this, 500);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * This counter bounds hideLabelRunnable to six runs after each reset. onCreate resets it to 0.
     */
    int hideCounter = 0;

    Runnable hideLabelRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);

            if (hideCounter < 5)
                new Handler().postDelayed(hideLabelRunnable, 50);

            hideCounter++;
        }
    };

    /**
     * The state is checked only when both seriesStore and currentMovie exist. It looks for movieId
     * under AppConfig.baseUrl. Otherwise favouriteLabel and the icon are left as they were.
     */
    private void updateVodFavoriteIcon() {
        if (seriesStore != null && currentMovie != null) {
            if (seriesStore.contains(currentMovie.movieId, AppConfig.baseUrl)) {
                favouriteLabel = getResources().getString(R.string.remove_fav);
                favouriteButton.setBackgroundResource(R.drawable.favorite_red);
            } else {
                favouriteLabel = getResources().getString(R.string.add_fav);
                favouriteButton.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * seekingForward and seekingBackward record which preview direction is active.
     * seekTimerRunnable applies only that direction, and the next press in the opposite direction
     * rebases from its target.
     */
    boolean seekingForward = false;
    boolean seekingBackward = false;
    boolean seekTimerDone = false;
    /**
     * lastSeekTouch and lastControlTouch hold SystemClock.uptimeMillis of the last seek press and
     * the last control activity. The seek timer and the hide timer each compare against their own
     * value.
     */
    long lastSeekTouch;
    long lastControlTouch;

    /**
     * seekTimerRunnable polls every 100 ms. Once more than 1000 ms have passed since the last seek
     * press, it applies the previewed target, clears the preview state and restores control focus.
     * Because each press refreshes lastSeekTouch, the seek lands between 1.0 and about 1.1 s after
     * the final press.
     */
    Runnable seekTimerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long time = SystemClock.uptimeMillis();
                if ((time - lastSeekTouch) > 1000) { // one full second
                    seekTimerDone = true;
                    if (seekLabel != null) {
                        Log.d(debugTag, "run: " + timeFormatter.formatTime(playheadMs));
                        if (seekingForward) {
                            Log.d(debugTag, "run: " + timeFormatter.formatTime(seekTargetForward));
                            if (playerControl != null) {
                                // Example: playheadMs is 600,000 and seekSeconds is 20. 620,000 is
                                // within a length of 5,400,000, so seekSeconds becomes 20,000 and
                                // playback seeks to 620,000 ms. A target past the end seeks to the
                                // duration instead.
                                if ((playheadMs + seekSeconds * 1000) <= playerControl.getDuration()) {
                                    seekSeconds *= 1000;
                                    playerControl.seekTo((int) (playheadMs + seekSeconds));
                                } else {
                                    playerControl.seekTo(playerControl.getDuration());
                                }
                            }
                        }
                        if (seekingBackward) {
                            Log.d(debugTag, "run: " + timeFormatter.formatTime(seekTargetBackward));
                            if (playerControl != null) {
                                // backwardSeconds is negative. Example: playheadMs is 30,000 and
                                // backwardSeconds is -40, giving -10,000, which is not above 0, so
                                // playback seeks to 0.
                                if (playheadMs + backwardSeconds * 1000 > 0) {
                                    backwardSeconds *= 1000;
                                    playerControl.seekTo((int) (playheadMs + backwardSeconds));
                                } else {
                                    playerControl.seekTo(0);
                                }
                            }
                        }
                        // After a commit, resetSeekState clears the directions, the rate and the
                        // speed label, and re-arms the rebase flags after 150 ms. The counters are
                        // zeroed and the overlay is hidden, so the next press starts from the real
                        // position.
                        resetSeekState();
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        enableControlFocus();
                        seekSeconds = 0;
                        backwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if (progressBar != null)
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        showControls();
                    }
                } else {
                    // seekTimerRunnable re-posts itself only until it has committed. seekTimerDone
                    // stops duplicate chains, and each fresh preview resets it.
                    if (!seekTimerDone) {
                        new Handler().postDelayed(seekTimerRunnable, 100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The queue is a raw list of ChunkRequest, in order of arrival. Its head is the request being
     * downloaded, and it is removed only when that download finishes.
     */
    ArrayList downloadQueue = new ArrayList<>();
    MovieDownloadTask downloadTask;
    boolean downloadRunning = false;

    /**
     * A request is added only if no queued request equals it under ChunkRequest.equals. A page
     * that is already pending is therefore not fetched twice. The queue is then pumped.
     */
    private void enqueueChunk(Category chunk, int startIndex, int endIndex) {

        boolean found = false;
        ChunkRequest item = new ChunkRequest(chunk, startIndex, endIndex);
        for (Iterator i = downloadQueue.iterator(); i.hasNext(); ) {
            ChunkRequest qitem = (ChunkRequest) i.next();
            if (qitem.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + startIndex + " " + endIndex);
                break;
            }
        }
        if (!found) {
            downloadQueue.add(item);
        }
        dequeueDownload();
    }

    /**
     * Downloads run one at a time, head first. dequeueDownload starts a MovieDownloadTask for the
     * head and sets downloadRunning. MovieDownloadTask.onPostExecute removes the head, clears the
     * flag and calls back in here.
     */
    private void dequeueDownload() {
        // do not dequeue if the queue is empty or while another download is running.
        if (downloadQueue.isEmpty() || downloadRunning) return;
        ChunkRequest chunkRequest = (ChunkRequest) downloadQueue.get(0);
        downloadRunning = true;
        Log.d(debugTag, "dequeueDownload: ");
        downloadTask = new MovieDownloadTask(chunkRequest.chunk, chunkRequest.startIndex, chunkRequest.endIndex);
        downloadTask.execute(new String[0]);
    }

    /**
     * ChunkRequest is one queued page request: a category plus a start and end page index, as
     * passed to StalkerApi.loadMovies.
     */
    public class ChunkRequest {
        public Category chunk;
        public int startIndex;
        public int endIndex;

        public ChunkRequest(Category category, int start, int end) {
            chunk = category;
            startIndex = start;
            endIndex = end;
        }

        /**
         * Two requests are equal when their categories share the selected flag and have titles
         * that are equal ignoring case, and their start and end indices match. Two requests whose
         * categories are both null are equal whatever their indices.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ChunkRequest)) return false;
            ChunkRequest other = (ChunkRequest) obj;
            if (other.chunk == null && chunk == null) {
                return true;
            }
            if (other.chunk == null || chunk == null) {
                return false;
            }
            if (other.chunk.selected != chunk.selected) return false;
            return other.chunk.title.equalsIgnoreCase(chunk.title)
                    && ((other.startIndex == startIndex) && (other.endIndex == endIndex));
        }
    }

    /**
     * disableControlFocus runs at the start of every D-pad seek. The buttons become unfocusable,
     * so focus stays on the seekbar while the presses build up a preview. enableControlFocus
     * undoes it after the commit.
     */
    private void disableControlFocus() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);

            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            backButton.setFocusable(false);
            audioTrackButton.setFocusable(false);
            favouriteButton.setFocusable(false);
            subtitleButton.setFocusable(false);
            zoomButton.setFocusable(false);
            settingsButton.setFocusable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * hideControlsRunnable polls every 200 ms and hides the upper and control bars once 5000 ms
     * have passed without control activity. Example: with showControls at t = 0, the poll at about
     * 5200 ms hides them. Setting controlsHidden stops the polling and keeps the controls up, as
     * pausing does.
     */
    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long time = SystemClock.uptimeMillis();
                if ((time - lastControlTouch) > 5000) {
                    // no touches in the last 5 seconds
                    controlsHidden = true;
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);
                    controlsVisible = false;
                } else {
                    if (!controlsHidden) {
                        new Handler().postDelayed(hideControlsRunnable, 200);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * seekTimerRunnable calls this after a commit, so D-pad focus can move between the buttons
     * again.
     */
    private void enableControlFocus() {
        try {
            playPauseIcon.setFocusable(true);
            nextIcon.setFocusable(true);
            prevIcon.setFocusable(true);

            forwardIcon.setFocusable(true);
            backwardIcon.setFocusable(true);
            backButton.setFocusable(true);
            audioTrackButton.setFocusable(true);
            favouriteButton.setFocusable(true);
            subtitleButton.setFocusable(true);
            zoomButton.setFocusable(true);
            settingsButton.setFocusable(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * seekSeconds is the forward offset in seconds built up from playheadMs. backwardSeconds is
     * the backward offset, stored as a negative number. Each direction zeroes the other's counter
     * when a press in that direction arrives.
     */
    int seekSeconds;
    int backwardSeconds;
    /**
     * playheadMs is the base that preview targets are measured from. It is taken from the player,
     * or from the other direction's target when the direction changes.
     */
    long playheadMs = 0; // remember where we were last at
    /**
     * These targets are playheadMs plus the offset in milliseconds. They are shown in the overlay,
     * and seekForward and seekBackward use them as the new base on a direction change.
     */
    long seekTargetForward = 0;
    long seekTargetBackward = 0;
    /**
     * controlsVisible tells showControls that the bars are already shown, so it only refreshes the
     * timer. controlsHidden stops hideControlsRunnable and keeps the bars in their current state.
     */
    boolean controlsVisible;
    boolean controlsHidden;
    /**
     * These flags keep forwardSpeedRunnable and backwardSpeedRunnable re-posting. A normal seek
     * press or resetSeekState clears them.
     */
    boolean fastForwardActive = false;
    boolean fastBackwardActive = false;
    /**
     * resetFlags sets firstOpen, and promptResumePosition clears it. The resume prompt is
     * therefore offered only on the first Playing event of this instance.
     */
    boolean firstOpen;
    boolean seekbarFocused;

    /**
     * On the first Playing event, this looks up a saved position under movieName. If the position
     * fits within the current length, playback pauses and a resume-or-start dialog appears. With
     * no entry, the controls are shown. An entry longer than the length shows nothing.
     */
    private void promptResumePosition() {
        try {
            if (firstOpen) {
                try {
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                channelKey = movieName;
                if (progressStore.getNames().contains(channelKey)) {
                    String channelTime = progressStore.getTime(channelKey);
                    // The stored value is a millisecond string written by saveProgressAndExit. A
                    // value that does not parse throws, and the outer catch ends the method before
                    // firstOpen is cleared.
                    int channelTimeToResume = Integer.parseInt(channelTime);
                    Log.d("Deva", "channelTime: " + channelTimeToResume + " " + playerControl.getDuration());
                    if (channelTimeToResume <= playerControl.getDuration()) {
                        if ((mediaPlayer != null) && (playerControl != null)) {
                            playerControl.pause();
                        }
                        controlsHidden = true;
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        // The paused state and the play icon are set before the dialog is built.
                        // Whichever button is chosen then decides how playback restarts.
                        final Dialog dialog = new Dialog(VlcM3uMoviesActivity.this);

                        View layout;
                        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                            layout = getLayoutInflater().inflate(R.layout.app_player_dialog_tv, null);
                        else
                            layout = getLayoutInflater().inflate(R.layout.app_player_dialog, null);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(layout);

                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        Button resumeButton = (Button) layout.findViewById(R.id.dialog_resume);
                        Button startButton = (Button) layout.findViewById(R.id.dialog_start);

                        dialog.setCancelable(true);

                        // The saved time, this activity and the dialog are handed to the listener
                        // classes, which act on them when the button is pressed.
                        resumeButton.setOnClickListener(new ResumePlaybackClickListener(this, channelTimeToResume, dialog));
                        startButton.setOnClickListener(new StartClickListener(this, dialog));
                        try {
                            dialog.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                } else {
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    showControls();
                }
                firstOpen = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * resetFlags returns the speed steps to 10 seconds, clears the counters and direction flags,
     * and sets firstOpen. It also blanks the metadata fields that onCreate fills next from the
     * extras.
     */
    private void resetFlags() {
        controlsVisible = false;
        seekSpeed = 10;
        backwardValue = 10;
        seekStreak = 0;
        seekSeconds = 0;
        backwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        firstOpen = true;
        orgName = "";
        seekbarFocused = false;
        movieGenre = "";
        movieYear = "";
        streamId = "";
    }

    /**
     * seekForward handles one right press or forward seek. It cancels any fast mode, picks a step
     * from how quickly the presses come, adds it to seekSeconds and shows the target time. It
     * schedules nothing that seeks; the commit waits for seekTimerRunnable.
     */
    private void seekForward() {
        try {
            seekPending = true;
            backwardSeconds = 0;
            // The base is rebased only when seekBackward or resetSeekState has armed
            // speedResetPending. After a backward preview it starts from seekTargetBackward;
            // otherwise it starts from the live position. Presses in one direction then go on
            // adding to the same base.
            if (speedResetPending) {
                if (seekingBackward) {
                    playheadMs = seekTargetBackward;
                    Log.d(debugTag, "forwardThePlaybackSpeedPlease: if");
                } else {
                    playheadMs = playerControl.getCurrentPosition();
                    Log.d(debugTag, "forwardThePlaybackSpeedPlease: else");
                }
                speedResetPending = false;
            }
            seekingForward = true;
            seekingBackward = false;
            fastForwardActive = false;
            fastBackwardActive = false;
            showControls();

            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);

            // A press within 500 ms of the previous one keeps the streak running, and the step
            // grows from 10 to 30, 60 and 120 seconds as the streak lengthens. A slower press
            // resets the streak and uses 10 seconds. For example, the first six quick presses each
            // add 10 seconds.
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastSeekTime < seekCooldownMs) {
                if (seekStreak >= 0 && seekStreak <= 5) {
                    seekSpeed = 10;
                } else if (seekStreak >= 5 && seekStreak <= 10) {
                    seekSpeed = 30;
                } else if (seekStreak >= 15 && seekStreak <= 20) {
                    seekSpeed = 60;
                } else {
                    seekSpeed = 120;
                }
            } else {
                seekSpeed = 10;
                seekStreak = 0;
            }

            seekStreak++;
            lastSeekTime = SystemClock.elapsedRealtime();

            // When the overlay is already visible, the press only extends the target. The first
            // press also shows the overlay and starts seekTimerRunnable.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTouch = SystemClock.uptimeMillis();
                seekSeconds += seekSpeed;
                // Example: playheadMs is 600,000 and two quick presses give seekSeconds 20, so the
                // target is 620,000 ms. The label, the seekbar and the duration label all show
                // that target. A target past the length is shown as the length itself, at 100
                // percent.
                seekTargetForward = playheadMs + (seekSeconds * 1000);
                // each time we press the button enlarge the increment and reset the delay
                if (seekTargetForward <= playerControl.getDuration()) {
                    seekLabel.setText(timeFormatter.formatTime(seekTargetForward) +
                            " / " +
                            timeFormatter.formatTime(playerControl.getDuration()));
                    int percent = timeFormatter.getProgressPercentage(seekTargetForward, playerControl.getDuration());
                    progressBar.setProgress(percent);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetForward));
                    durationLabel.setText("" + timeFormatter.formatTime(seekTargetForward) +
                            "/-" +
                            timeFormatter.formatTime(playerControl.getDuration() - seekTargetForward));
                } else {
                    seekLabel.setText(timeFormatter.formatTime(playerControl.getDuration()) +
                            " / " +
                            timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                    durationLabel.setText("" + timeFormatter.formatTime(playerControl.getDuration()) +
                            "/-00:00:00");
                }
            } else {
                // seekTimerDone is cleared before the timer is posted. Without that, a finished
                // earlier chain would stop the new timer from re-posting.
                seekTimerDone = false;
                new Handler().postDelayed(seekTimerRunnable, 100);
                lastSeekTouch = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                seekSeconds += seekSpeed;
                seekTargetForward = playheadMs + (seekSeconds * 1000);
                if (seekTargetForward <= playerControl.getDuration()) {
                    seekLabel.setText(timeFormatter.formatTime(seekTargetForward) +
                            " / " +
                            timeFormatter.formatTime(playerControl.getDuration()));
                    int percent = timeFormatter.getProgressPercentage(seekTargetForward, playerControl.getDuration());
                    progressBar.setProgress(percent);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetForward));
                    durationLabel.setText("" + timeFormatter.formatTime(seekTargetForward) +
                            "/-" +
                            timeFormatter.formatTime(playerControl.getDuration() - seekTargetForward));
                } else {
                    seekLabel.setText(timeFormatter.formatTime(playerControl.getDuration()) +
                            " / " +
                            timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                    durationLabel.setText("" + timeFormatter.formatTime(playerControl.getDuration()) +
                            "/-00:00:00");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * lastSeekTime and seekCooldownMs set the streak window: presses less than 500 ms apart count
     * as one streak. seekSpeed and seekStreak are shared by both directions.
     */
    long lastSeekTime = 0;
    long seekCooldownMs = 500;
    int seekSpeed = 10;
    private int seekStreak = 0;

    /**
     * seekBackward mirrors seekForward. It arms the forward rebase, zeroes seekSeconds, subtracts
     * the step from backwardSeconds and previews playheadMs plus that negative offset.
     */
    private void seekBackward() {
        try {
            speedResetPending = true;
            seekSeconds = 0;
            // seekPending is armed by seekForward, forwardThePlaybackSpeedPlease and
            // resetSeekState. After a forward preview, the backward base becomes
            // seekTargetForward, so for example 620,000 minus 10 seconds gives 610,000.
            if (seekPending) {
                if (seekingForward) {
                    playheadMs = seekTargetForward;
                    Log.d(debugTag, "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatTime(playheadMs));
                } else {
                    Log.d(debugTag, "backwardThePlaybackSpeedPlease: in else");
                    playheadMs = playerControl.getCurrentPosition();
                }
                seekPending = false;
            }
            seekingForward = false;
            seekingBackward = true;
            fastForwardActive = false;
            fastBackwardActive = false;
            showControls();
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);

            long currentTime = SystemClock.elapsedRealtime();

            if (currentTime - lastSeekTime < seekCooldownMs) {
                if (seekStreak >= 0 && seekStreak <= 5) {
                    backwardValue = 10;
                } else if (seekStreak >= 5 && seekStreak <= 10) {
                    backwardValue = 30;
                } else if (seekStreak >= 15 && seekStreak <= 20) {
                    backwardValue = 60;
                } else {
                    backwardValue = 120;
                }
            } else {
                backwardValue = 10;
                seekStreak = 0;
            }

            seekStreak++;
            lastSeekTime = SystemClock.elapsedRealtime();
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTouch = SystemClock.uptimeMillis();
                // backwardSeconds grows more negative with each press. For example, two 10-second
                // presses from 300,000 give -20 and a target of 280,000 ms.
                backwardSeconds -= backwardValue;
                seekTargetBackward = playheadMs + (backwardSeconds * 1000);
                // A target at or below zero is shown as the start of the stream, at 0 percent.
                if (seekTargetBackward > 0) {
                    seekLabel.setText(timeFormatter.formatTime(seekTargetBackward) +
                            " / " +
                            timeFormatter.formatTime(playerControl.getDuration()));
                    int percent = timeFormatter.getProgressPercentage(seekTargetBackward, playerControl.getDuration());
                    progressBar.setProgress(percent);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetBackward));
                    durationLabel.setText("" + timeFormatter.formatTime(seekTargetBackward) +
                            "/-" +
                            timeFormatter.formatTime(playerControl.getDuration() - seekTargetBackward));
                } else {
                    seekLabel.setText("0:00 / " +
                            timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    durationLabel.setText("0:00");
                }
            } else {
                seekTimerDone = false;
                new Handler().postDelayed(seekTimerRunnable, 100);
                lastSeekTouch = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                backwardSeconds -= backwardValue;
                seekTargetBackward = playheadMs + (backwardSeconds * 1000);
                if (seekTargetBackward > 0) {
                    seekLabel.setText(timeFormatter.formatTime(seekTargetBackward) +
                            " / " +
                            timeFormatter.formatTime(playerControl.getDuration()));
                    int percent = timeFormatter.getProgressPercentage(seekTargetBackward, playerControl.getDuration());
                    progressBar.setProgress(percent);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetBackward));
                    durationLabel.setText("" + timeFormatter.formatTime(seekTargetBackward) +
                            "/-" +
                            timeFormatter.formatTime(playerControl.getDuration() - seekTargetBackward));
                } else {
                    seekLabel.setText("0:00 / " +
                            timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    durationLabel.setText("0:00");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * backwardValue is the backward step in seconds. seekBackward sets it to 10 to 120 from the
     * streak, and backwardThePlaybackSpeedPlease sets it to the fast rate.
     */
    int backwardValue = 10;

    /**
     * When the controls are already up, showControls only refreshes lastControlTouch, which pushes
     * back the 5 s hide. Otherwise it shows them and starts one new hide poller, so pollers do not
     * pile up.
     */
    public void showControls() {
        if ((controlsLayout.getVisibility() == View.VISIBLE) && (controlsVisible)) {
            lastControlTouch = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            controlsVisible = true;
            new Handler().postDelayed(hideControlsRunnable, 200);
            lastControlTouch = SystemClock.uptimeMillis();
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * startProgressUpdates starts the 500 ms progress loop once, from onCreate. progressRunnable
     * keeps it going itself.
     */
    private void startProgressUpdates() {
        Log.d(debugTag, "updateProgressBar: called...");
        progressHandler.postDelayed(progressRunnable, 500);
    }

    /**
     * rewindFirst and forwardFirst make the first speed press since resetSeekState clear the seek
     * state. playbackRate is shared by both directions, so pressing rewind after forward at x2
     * steps on to x4.
     */
    boolean rewindFirst = true;
    boolean forwardFirst = true;
    float playbackRate = 1.0f;

    /**
     * rewindPlayback pauses playback and steps the rate x2, x4, x8, x16, x32 and then back to x2.
     * The step from 1 to 2 also starts backwardSpeedRunnable, which moves the preview target back
     * every 100 ms.
     */
    private void rewindPlayback() {

        try {
            if (rewindFirst) {
                resetSeekState();
                rewindFirst = false;
            }

            try {
                pauseIfPlaying();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            controlsHidden = true;
            playbackSpeedIcon.setBackgroundResource(R.drawable.backward_color);
            if (playbackRate == 1.0f) {
                setPlaybackRate(2.0f);
                fastBackwardActive = true;
                new Handler().postDelayed(backwardSpeedRunnable, 300);
            } else if (playbackRate == 2.0f) {
                setPlaybackRate(4.0f);
            } else if (playbackRate == 4.0f) {
                setPlaybackRate(8.0f);
            } else if (playbackRate == 8.0f) {
                setPlaybackRate(16.0f);
            } else if (playbackRate == 16.0f) {
                setPlaybackRate(32.0f);
            } else if (playbackRate == 32.0f) {
                setPlaybackRate(2.0f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * fastForwardPlayback mirrors rewindPlayback for the forward direction. The step from 1 to 2
     * starts forwardSpeedRunnable, which moves the preview target forward every 100 ms.
     */
    private void fastForwardPlayback() {

        try {
            if (forwardFirst) {
                resetSeekState();
                forwardFirst = false;
            }
            try {
                pauseIfPlaying();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            controlsHidden = true;

            playbackSpeedIcon.setBackgroundResource(R.drawable.forward_color);
            if (playbackRate == 1.0f) {
                setPlaybackRate(2.0f);
                fastForwardActive = true;
                new Handler().postDelayed(forwardSpeedRunnable, 300);
            } else if (playbackRate == 2.0f) {
                setPlaybackRate(4.0f);
            } else if (playbackRate == 4.0f) {
                setPlaybackRate(8.0f);
            } else if (playbackRate == 8.0f) {
                setPlaybackRate(16.0f);
            } else if (playbackRate == 16.0f) {
                setPlaybackRate(32.0f);
            } else if (playbackRate == 32.0f) {
                setPlaybackRate(2.0f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    boolean speedLabelPending;

    /**
     * setPlaybackRate does nothing without playerControl. The rate is stored before the label is
     * chosen, so a rate outside x2 to x32 still changes playbackRate but returns with the label
     * unchanged. It only updates the UI; the player's real speed is not changed here.
     */
    private void setPlaybackRate(float rate) {
        if (playerControl != null) {
            playbackRate = rate;
            if (rate == 1.0f) {
                playbackSpeedLabel.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (speedLabelPending) {
                            hidePlaybackSpeed();
                            speedLabelPending = true;
                        }
                    }
                }, 1500);
            } else {
                String label;
                if (rate == 2.0f) {
                    label = " x 2";
                } else if (rate == 4.0f) {
                    label = " x 4";
                } else if (rate == 8.0f) {
                    label = " x 8";
                } else if (rate == 16.0f) {
                    label = " x 16";
                } else if (rate == 32.0f) {
                    label = " x 32";
                } else {
                    return;
                }
                speedLabelPending = false;
                playbackSpeedLabel.setText(label);
                showPlaybackSpeed();
            }
        }
    }

    /**
     * pauseIfPlaying pauses only when the player is playing. It shows the controls and sets
     * controlsHidden, so they stay up while the speed preview runs.
     */
    private void pauseIfPlaying() {
        try {
            if ((playerControl != null) && playerControl.isPlaying()) {
                if (playerControl != null) {
                    playerControl.pause();
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The key is AppConfig.serverUrl followed by streamId. It is added to the HistoryStore named
     * m3uFavorites only when not already present, so repeated plays leave a single entry.
     */
    private void addToM3uFavorites() {
        try {
            if (m3uFavorites != null && (!m3uFavorites.getMovies().contains(AppConfig.serverUrl + streamId))) {
                m3uFavorites.addMovie(AppConfig.serverUrl + streamId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The favourite icon is red, and the label reads remove_fav, when the m3u favourites store
     * lists AppConfig.serverUrl followed by streamId.
     */
    private void updateM3uFavoriteIcon() {
        if (m3uFavouritesStore != null) {
            Vector<String> channels = m3uFavouritesStore.getMovies();
            if (channels.contains(AppConfig.serverUrl + streamId)) {
                favouriteLabel = getResources().getString(R.string.remove_fav);
                favouriteButton.setBackgroundResource(R.drawable.favorite_red);
            } else {
                favouriteLabel = getResources().getString(R.string.add_fav);
                favouriteButton.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    @Override
    public void onClick(View v) {

        try {
            // onClick dispatches by view id. Settings and any other id fall to default and do
            // nothing. Exceptions from any action are printed and swallowed.
            switch (v.getId()) {
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.backward_icon:
                    rewindPlayback();
                    break;
                case R.id.forward_icon:
                    fastForwardPlayback();
                    break;
                case R.id.next_icon:
                    playNextByPortal();
                    break;
                case R.id.prev_icon:
                    playPreviousByPortal();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;
                case R.id.movie_favourite:
                    try {
                        toggleFavoriteByPortal();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.movie_subtitle:
                    showSubtitleDialog();
                    break;
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fetchMovieInfo posts a form request to the server's player API, using requestParams2 as its
     * body. It reads the info and movie_data objects, builds the movie URL and relaunches through
     * openM3uMovieIntent. The action string becomes the sFocus of the new screen.
     */
    private void fetchMovieInfo(final String action) {

        StringRequest req = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.playerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject mainObject = new JSONObject(response);
                            JSONObject jsonInfo = mainObject.getJSONObject("info");
                            String plot, genre, cover_big, releaseDate;

                            // Each missing info field falls back to "n/a", so the next screen
                            // always receives non-null text.
                            if (jsonInfo.has("movie_image"))
                                cover_big = jsonInfo.getString("movie_image");
                            else cover_big = "n/a";

                            if (jsonInfo.has("genre"))
                                genre = jsonInfo.getString("genre");
                            else genre = "n/a";

                            if (jsonInfo.has("plot"))
                                plot = jsonInfo.getString("plot");
                            else plot = "n/a";

                            if (jsonInfo.has("releasedate"))
                                releaseDate = jsonInfo.getString("releasedate");
                            else releaseDate = "n/a";

                            JSONObject jsonMovieData = mainObject.getJSONObject("movie_data");
                            String streamId = jsonMovieData.getString("stream_id");
                            String name = jsonMovieData.getString("name");
                            String extention = jsonMovieData.getString("container_extension");

                            // The movie address is server, then /movie/, username, password and
                            // stream_id, followed by "." and container_extension.
                            String url = AppConfig.serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + extention;
                            openM3uMovieIntent(url, plot, cover_big, name, action, streamId, genre, releaseDate);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network errors are ignored, and a JSON parse failure is only printed. In
                    // both cases the current movie keeps playing.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The form fields are copied from requestParams2 at send time. playNextMovie and
                // playPreviousMovie fill that map just before the fetch. A null map sends no body.
                if (requestParams2 == null) return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams2.keySet()) {
                    params.put(key, requestParams2.get(key));
                }
                return params;
            }
        };

        Volley.newRequestQueue(this).add(req);
    }

    /**
     * requestParams2 holds username, password, action and vod_id for the next fetchMovieInfo call.
     * A fresh map is made for each call.
     */
    HashMap<String, String> requestParams2;


    /**
     * toggleFavoritePortal works only with a current movie and its category. A censored category
     * shows a toast and changes nothing. Otherwise favouriteLabel decides between add and remove
     * in seriesStore under AppConfig.baseUrl, and the icon and label flip to match.
     */
    private void toggleFavoritePortal() {
        try {
            if (currentMovie != null) {
                Category category = movieChunk;
                if (category != null) {
                    if (category.censored == 1) {
                        Toast.makeText(VlcM3uMoviesActivity.this, "Cannot add to favorites...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {
                        if (seriesStore != null) {
                            favouriteLabel = getResources().getString(R.string.remove_fav);
                            seriesStore.add(currentMovie, AppConfig.baseUrl);
                            favouriteButton.setBackgroundResource(R.drawable.favorite_red);
                            Toast.makeText(VlcM3uMoviesActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        try {
                            if (seriesStore != null) {
                                favouriteLabel = getResources().getString(R.string.add_fav);
                                seriesStore.remove(currentMovie, AppConfig.baseUrl);
                                favouriteButton.setBackgroundResource(R.drawable.favourite);
                                Toast.makeText(VlcM3uMoviesActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * showExitDialog asks before leaving. OK dismisses the dialog and calls saveProgressAndExit;
     * cancel only dismisses it and playback goes on.
     */
    private void showExitDialog() {
        try {
            final Dialog dialog = new Dialog(this);

            View layout;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                layout = getLayoutInflater().inflate(R.layout.exit_player_dialog_tv, null);
            else
                layout = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);

            Button okButton = (Button) layout.findViewById(R.id.exit_ok_button);
            Button cancelButton = (Button) layout.findViewById(R.id.exit_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        saveProgressAndExit(VlcM3uMoviesActivity.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * releasePlayer releases the player, detaches its video output and removes this callback, then
     * releases LibVLC. Clearing libVlc turns later calls into no-ops until playChannel runs again.
     */
    private void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.release();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        libVlc.release();
        libVlc = null;
    }

    /**
     * playChannel always releases any earlier player first. It then builds a fresh LibVLC with the
     * given options, wires the event listener and the surface, plays the URL, and registers the
     * frame layout listener.
     */
    private void playChannel(String url) {
        try {
            Log.d("Deva", "inside play channel ");
            releasePlayer();
            // The options select OpenSL ES audio output, enable audio time-stretching and turn on
            // verbose LibVLC logging.
            ArrayList<String> options = new ArrayList<>();
            String aout = "opensles";
            options.add("--aout=" + aout);
            options.add("--audio-time-stretch");
            options.add("-vvv");

            libVlc = new LibVLC(this, options);
            surfaceHolder.setKeepScreenOn(true);

            // LibVLC sends only the last agent it is given, so the MAG200 agent is set last.
            libVlc.setUserAgent("X-User-Agent","Model: MAG250; Link: Ethernet");
            libVlc.setUserAgent("User-Agent","Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

            // Create media player
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(eventListener);
            // Set up video output
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            vout.attachViews(this);

            Media m = new Media(libVlc, Uri.parse(url));
            // The player keeps its own reference to the media once setMedia is called, so the
            // local reference is released straight away.
            mediaPlayer.setMedia(m);
            m.release();
            mediaPlayer.play();

            // A MediaController is bound to playerControl and anchored to the surface. Nothing in
            // this class calls show on it.
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(surfaceView);

            if (layoutChangeListener == null) {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable mRelayoutTask = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoLayout();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Only a real change of bounds schedules a relayout. Pending tasks are
                        // removed first, so a burst of layout passes leads to a single
                        // updateVideoLayout.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            handler.removeCallbacks(mRelayoutTask);
                            handler.post(mRelayoutTask);
                        }
                    }
                };
            }
            videoFrame.addOnLayoutChangeListener(layoutChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CacheClearTask reports playback stopped to the portal session through StalkerApi.reportStop.
     * It runs off the main thread because that call is network work; onPause starts it.
     */
    private class CacheClearTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... channelData) {
            try {
                StalkerApi.reportStop(StalkerSession.current);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * updateVideoLayout fits the video into the window. The surface is sized for the full decoded
     * frame, and videoFrame is sized to the visible part, so any padding outside the visible area
     * is cropped.
     */
    private void updateVideoLayout() {
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        // While the window has no size yet, nothing is done. The next layout change or video
        // layout event tries again.
        if (width * height == 0) {
            Log.e(debugTag, "Invalid surface size");
            return;
        }

        mediaPlayer.getVLCVout().setWindowSize(width, height);

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (videoWidth * videoHeight == 0) {
            /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(lp);
            lp = videoFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(lp);
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
            return;
        }

        // With both dimensions on MATCH_PARENT, LibVLC's own aspect and scale are reset, so the
        // LayoutParams computed below decide the placement.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            /* We handle the placement of the video using Android View LayoutParams */
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        double dw = width, dh = height;
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Window width and height are swapped when they disagree with the reported orientation, so
        // dw and dh always match the orientation being shown.
        if (width > height && isPortrait || width < height && !isPortrait) {
            dw = height;
            dh = width;
        }

        // compute the aspect ratio
        double ar, vw;
        // Equal SAR terms, including 0:0, mean square pixels. Otherwise the width is stretched by
        // sarNum/sarDen. For example, 720 visible pixels at 16:15 give 768 and an aspect of
        // 768/576 = 1.33.
        if (sarDen == sarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = visibleWidth;
            ar = (double) visibleWidth / (double) visibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = visibleWidth * (double) sarNum / sarDen;
            ar = vw / visibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;
        // The video is letterboxed or pillarboxed to fit. Example: a 1920x1080 window with a
        // 1920x800 visible picture gives ar 2.4 and dar 1.78, which is less than ar, so dh becomes
        // 1920 / 2.4 = 800 and the frame is 1920x800.
        if (dar < ar)
            dh = dw / ar;
        else
            dw = dh * ar;

        // set display size
        lp.width = (int) Math.ceil(dw * videoWidth / visibleWidth);
        lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
        surfaceView.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = videoFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        videoFrame.setLayoutParams(lp);

        surfaceView.invalidate();
    }



    /**
     * aspectRatios is rebuilt each time the aspect dialog opens. Each entry's value string is
     * passed unchanged to mediaPlayer.setAspectRatio.
     */
    public Vector<ValueHolder> aspectRatios = new Vector<>();

    /**
     * showAspectRatioDialog does nothing without a player. It offers four fixed ratios, and
     * picking one applies it at once while the dialog stays open.
     */
    private void showAspectRatioDialog() {
        try {
            if ((aspectRatios != null) && (mediaPlayer != null)) {
                aspectRatios.clear();
                aspectRatios.add(new ValueHolder("16:9"));
                aspectRatios.add(new ValueHolder("16:10"));
                aspectRatios.add(new ValueHolder("4:3"));
                aspectRatios.add(new ValueHolder("5:4"));

                final Dialog dialog = new Dialog(this);

                View layout;
                UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                    layout = getLayoutInflater().inflate(R.layout.aspect_ratio_vlc_listview_tv, null);
                else
                    layout = getLayoutInflater().inflate(R.layout.aspect_ratio_vlc_listview, null);

                ListView seriesListView = (ListView) layout.findViewById(R.id.series_ep_listview);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(layout);
                try {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                ListAdapter adapter;
                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                    adapter = new TvAspectRatioListAdapter(aspectRatios, this);
                } else {
                    adapter = new AspectRatioListAdapter(aspectRatios, this);
                }
                seriesListView.setAdapter(adapter);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });


                seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        try {
                            if (mediaPlayer != null)
                                mediaPlayer.setAspectRatio(aspectRatios.get(position).value);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * surfaceHolder is cleared and the loops are stopped by setting destroyed before the player is
     * released. Callbacks already queued then see the flag and do not re-post.
     */
    @Override
    protected void onDestroy() {
        surfaceHolder = null;
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * onKeyDown routes remote keys. BACK steps out one layer at a time, D-pad keys show the
     * controls or seek, and the AppConfig key codes map to exit, info, favourite, next, previous,
     * fast-forward and rewind. Keys that are not consumed early still reach super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK first ends a speed preview through togglePlayPause, which resets the seek state. If
        // the controls are showing, it hides them. Only then does it offer the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playbackSpeedIcon.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                upperLayout.setVisibility(View.INVISIBLE);
                controlsVisible = false;
                controlsHidden = true;
                return true;
            }
            showExitDialog();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showPlayerMenu();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(debugTag, "up/down button is pressed");
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // When a control button has focus, CENTER is consumed here so that the button's own
            // click runs instead of a second play/pause toggle.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() || forwardIcon.isFocused()
                    || backwardIcon.isFocused() || favouriteButton.isFocused() || audioTrackButton.isFocused()
                    || subtitleButton.isFocused() || zoomButton.isFocused() || settingsButton.isFocused()
                    || backButton.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // LEFT seeks back when the controls are gone or the seekbar has focus. With the
            // controls up and focus on a button, it only keeps the controls visible.
            if (controlsLayout.getVisibility() == View.GONE || seekbarFocused) {
                disableControlFocus();
                seekBackward();
            } else {
                Log.d(debugTag, "onKeyDown: Left comes in seekbar else");
                showControls();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // RIGHT seeks forward when the controls are gone or the seekbar has focus. Otherwise
            // it only refreshes the controls.
            if (controlsLayout.getVisibility() == View.GONE) {
                Log.d(debugTag, "onKeyDown: GONE");
                disableControlFocus();
                seekForward();
            } else if (!seekbarFocused) {
                Log.d(debugTag, "onKeyDown: Right comes in seekbar else");
                showControls();
            } else {
                Log.d(debugTag, "onKeyDown: is seekbar");
                disableControlFocus();
                seekForward();
            }
        } else if (keyCode != AppConfig.keyPassThrough && keyCode != AppConfig.keyPassThroughSecond) {
            if (keyCode == AppConfig.keyExit) {
                try {
                    if (playerControl != null) {
                        showExitDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (keyCode == AppConfig.keyInfo) {
                try {
                    // The info key toggles both bars together. Setting controlsHidden stops the
                    // auto-hide poller, so the chosen state stays.
                    if (upperLayout.getVisibility() == View.VISIBLE && controlsLayout.getVisibility() == View.VISIBLE) {
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsLayout.setVisibility(View.GONE);
                    } else {
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                    }
                    controlsHidden = true;
                    controlsVisible = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (keyCode == AppConfig.keyFavourite) {
                try {
                    toggleFavoriteByPortal();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (keyCode == AppConfig.keyNext) {
                try {
                    playNextByPortal();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (keyCode == AppConfig.keyPrevious) {
                try {
                    playPreviousByPortal();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (keyCode == AppConfig.keyFastForward) {
                try {
                    fastForwardPlayback();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (keyCode == AppConfig.keyRewind) {
                try {
                    rewindPlayback();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Every key not returned above, including handled D-pad keys, also reaches the default
        // handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // CENTER key-up is consumed so the default handler does not act on it a second time after
        // onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(debugTag, "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Leaving the screen clears the seek state, releases LibVLC and reports the stop to the portal
     * in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            resetSeekState();
            Log.d(debugTag, "onPause: called");
            releasePlayer();
            new CacheClearTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On return, the same streamUrl plays again in a fresh player, with the bars hidden. The first
     * Playing event has already cleared firstOpen, so no resume prompt appears this time.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            resetSeekState();
            Log.d(debugTag, "onRestart exomoviesplayer: called");
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            playChannel(streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(debugTag, "onResume: exomovies player");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * seekPending makes the next backward press rebase on the forward target or the live position.
     * speedResetPending does the same for the next forward press. Each direction arms the other.
     */
    boolean seekPending;
    boolean speedResetPending = true;

    /**
     * resetSeekState clears the directions, the fast modes, the rate and the speed label at once.
     * The rebase flags are re-armed after 150 ms, so the next seek measures from the real
     * position.
     */
    public void resetSeekState() {
        seekingForward = false;
        seekingBackward = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                seekPending = true;
                speedResetPending = true;
                Log.d(debugTag, "run: reseet please");
            }
        }, 150);
        playbackRate = 1.0f;

        forwardFirst = true;
        rewindFirst = true;
        fastForwardActive = false;
        fastBackwardActive = false;
        hidePlaybackSpeed();
    }

    /**
     * subtitleTracks holds the id and name of each subtitle track and is rebuilt whenever the
     * subtitle dialog opens. channelKey is set to movieName in promptResumePosition.
     */
    Vector<IdLabel> subtitleTracks = new Vector<>();
    public String channelKey;

    private void hidePlaybackSpeed() {
        try {
            playbackSpeedIcon.setVisibility(View.GONE);
            playbackSpeedLabel.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showPlaybackSpeed() {
        try {
            playbackSpeedIcon.setVisibility(View.VISIBLE);
            playbackSpeedLabel.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * forwardSpeedRunnable advances the preview every 100 ms while fastForwardActive is set. Each
     * tick also refreshes lastSeekTouch, so seekTimerRunnable's one-second idle test cannot pass
     * while the loop runs.
     */
    Runnable forwardSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                forwardThePlaybackSpeedPlease();
                if (fastForwardActive) {
                    new Handler().postDelayed(forwardSpeedRunnable, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * forwardThePlaybackSpeedPlease is one fast-forward tick. It works like seekForward, but the
     * step is the playback rate in seconds, not the streak-based step.
     */
    private void forwardThePlaybackSpeedPlease() {
        try {
            if (playerControl != null) {
                seekPending = true;
                backwardSeconds = 0;

                if (speedResetPending) {
                    if (seekingBackward) {
                        playheadMs = seekTargetBackward;
                        Log.d(debugTag, "forwardThePlaybackSpeedPlease: if");
                    } else {
                        playheadMs = playerControl.getCurrentPosition();
                        Log.d(debugTag, "forwardThePlaybackSpeedPlease: else");
                    }
                    speedResetPending = false;
                }
                seekingForward = true;
                seekingBackward = false;
                if (progressBar != null)
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                // At x4, for example, each 100 ms tick adds 4 seconds, so the target moves 40
                // seconds per real second. At the base rate of 1 the step is 0.
                if (playbackRate == 1.0f) {
                    seekSpeed = 0;
                } else if (playbackRate == 2.0f) {
                    seekSpeed = 2;
                } else if (playbackRate == 4.0f) {
                    seekSpeed = 4;
                } else if (playbackRate == 8.0f) {
                    seekSpeed = 8;
                } else if (playbackRate == 16.0f) {
                    seekSpeed = 16;
                } else if (playbackRate == 32.0f) {
                    seekSpeed = 32;
                }

                if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    lastSeekTouch = SystemClock.uptimeMillis();
                    seekSeconds += seekSpeed;
                    seekTargetForward = playheadMs + (seekSeconds * 1000);
                    if (seekTargetForward <= playerControl.getDuration()) {
                        seekLabel.setText(timeFormatter.formatTime(seekTargetForward) +
                                " / " +
                                timeFormatter.formatTime(playerControl.getDuration()));
                        int percent = timeFormatter.getProgressPercentage(seekTargetForward, playerControl.getDuration());
                        progressBar.setProgress(percent);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetForward));
                        durationLabel.setText("" + timeFormatter.formatTime(seekTargetForward) +
                                "/-" +
                                timeFormatter.formatTime(playerControl.getDuration() - seekTargetForward));
                    } else {
                        seekLabel.setText(timeFormatter.formatTime(playerControl.getDuration()) +
                                " / " +
                                timeFormatter.formatTime(playerControl.getDuration()));
                        progressBar.setProgress(100);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                        durationLabel.setText("" + timeFormatter.formatTime(playerControl.getDuration()) +
                                "/-00:00:00");
                    }
                } else {
                    seekTimerDone = false;
                    new Handler().postDelayed(seekTimerRunnable, 100);
                    lastSeekTouch = SystemClock.uptimeMillis();
                    forwardBackwardLayout.setVisibility(View.VISIBLE);
                    seekSeconds += seekSpeed;
                    seekTargetForward = playheadMs + (seekSeconds * 1000);
                    if (seekTargetForward <= playerControl.getDuration()) {
                        seekLabel.setText(timeFormatter.formatTime(seekTargetForward) +
                                " / " +
                                timeFormatter.formatTime(playerControl.getDuration()));
                        int percent = timeFormatter.getProgressPercentage(seekTargetForward, playerControl.getDuration());
                        progressBar.setProgress(percent);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetForward));
                        durationLabel.setText("" + timeFormatter.formatTime(seekTargetForward) +
                                "/-" +
                                timeFormatter.formatTime(playerControl.getDuration() - seekTargetForward));
                    } else {
                        seekLabel.setText(timeFormatter.formatTime(playerControl.getDuration()) +
                                " / " +
                                timeFormatter.formatTime(playerControl.getDuration()));
                        progressBar.setProgress(100);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                        durationLabel.setText("" + timeFormatter.formatTime(playerControl.getDuration()) +
                                "/-00:00:00");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * backwardSpeedRunnable is the rewind counterpart of forwardSpeedRunnable. It re-posts every
     * 100 ms while fastBackwardActive is set.
     */
    Runnable backwardSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                backwardThePlaybackSpeedPlease();
                if (fastBackwardActive)
                    new Handler().postDelayed(backwardSpeedRunnable, 100);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * backwardThePlaybackSpeedPlease is one rewind tick. It rebases like seekBackward, then
     * subtracts the playback rate in seconds from backwardSeconds, so x8 moves the target 8
     * seconds back per tick.
     */
    private void backwardThePlaybackSpeedPlease() {
        try {
            if (playerControl != null) {
                speedResetPending = true;
                seekSeconds = 0;
                if (seekPending) {
                    if (seekingForward) {
                        playheadMs = seekTargetForward;
                        Log.d(debugTag, "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatTime(playheadMs));
                    } else {
                        Log.d(debugTag, "backwardThePlaybackSpeedPlease: in else");
                        playheadMs = playerControl.getCurrentPosition();
                    }
                    seekPending = false;
                }
                seekingForward = false;
                seekingBackward = true;
                if (progressBar != null)
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);

                if (playbackRate == 1.0f) {
                    backwardValue = 0;
                } else if (playbackRate == 2.0f) {
                    backwardValue = 2;
                } else if (playbackRate == 4.0f) {
                    backwardValue = 4;
                } else if (playbackRate == 8.0f) {
                    backwardValue = 8;
                } else if (playbackRate == 16.0f) {
                    backwardValue = 16;
                } else if (playbackRate == 32.0f) {
                    backwardValue = 32;
                }

                if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    lastSeekTouch = SystemClock.uptimeMillis();
                    backwardSeconds -= backwardValue;
                    seekTargetBackward = playheadMs + (backwardSeconds * 1000);
                    if (seekTargetBackward > 0) {
                        seekLabel.setText(timeFormatter.formatTime(seekTargetBackward) +
                                " / " +
                                timeFormatter.formatTime(playerControl.getDuration()));
                        int percent = timeFormatter.getProgressPercentage(seekTargetBackward, playerControl.getDuration());
                        progressBar.setProgress(percent);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetBackward));
                        durationLabel.setText("" + timeFormatter.formatTime(seekTargetBackward) +
                                "/-" +
                                timeFormatter.formatTime(playerControl.getDuration() - seekTargetBackward));
                    } else {
                        seekLabel.setText("0:00 / " +
                                timeFormatter.formatTime(playerControl.getDuration()));
                        progressBar.setProgress(0);
                        progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                        durationLabel.setText("0:00");
                    }
                } else {
                    seekTimerDone = false;
                    new Handler().postDelayed(seekTimerRunnable, 100);
                    lastSeekTouch = SystemClock.uptimeMillis();
                    forwardBackwardLayout.setVisibility(View.VISIBLE);
                    backwardSeconds -= backwardValue;
                    seekTargetBackward = playheadMs + (backwardSeconds * 1000);
                    if (seekTargetBackward > 0) {
                        seekLabel.setText(timeFormatter.formatTime(seekTargetBackward) +
                                " / " +
                                timeFormatter.formatTime(playerControl.getDuration()));
                        int percent = timeFormatter.getProgressPercentage(seekTargetBackward, playerControl.getDuration());
                        progressBar.setProgress(percent);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetBackward));
                        durationLabel.setText("" + timeFormatter.formatTime(seekTargetBackward) +
                                "/-" +
                                timeFormatter.formatTime(playerControl.getDuration() - seekTargetBackward));
                    } else {
                        seekLabel.setText("0:00 / " +
                                timeFormatter.formatTime(playerControl.getDuration()));
                        progressBar.setProgress(0);
                        progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                        durationLabel.setText("0:00");
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The subtitle list is refreshed from the player's SPU tracks each time the dialog opens.
     * Without a player, the last list is shown. A pick applies at once and the dialog stays open.
     */
    private void showSubtitleDialog() {
        try {
            if (mediaPlayer != null) {
                subtitleTracks.clear();
                MediaPlayer.TrackDescription trackDescriptions[] = mediaPlayer.getSpuTracks();
                if (trackDescriptions != null) {
                    for (int idx = 0; idx < trackDescriptions.length; idx++) {
                        MediaPlayer.TrackDescription track = trackDescriptions[idx];
                        Log.d(debugTag, "playChannel: " + track.id + " " + track.name);
                        subtitleTracks.add(new IdLabel(track.id, track.name));
                    }
                    Log.d(debugTag, "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
                    Log.d(debugTag, "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
                }
            }

            final Dialog dialog = new Dialog(this);

            View layout;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                layout = getLayoutInflater().inflate(R.layout.new_vlc_tv_subtitle_listview, null);
            else
                layout = getLayoutInflater().inflate(R.layout.new_vlc_subtitle_listview, null);

            ListView seriesListView = (ListView) layout.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ListAdapter adapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                adapter = new SubtitleListAdapter(subtitleTracks, this);
            } else {
                adapter = new SubtitleAdapter(subtitleTracks, this);
            }
            seriesListView.setAdapter(adapter);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });


            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        if ((!subtitleTracks.isEmpty()) && (mediaPlayer != null)) {
                            // Each list entry keeps LibVLC's track id, so the row position maps
                            // straight to the id passed to setSpuTrack.
                            int spuToSub = subtitleTracks.get(position).id;
                            mediaPlayer.setSpuTrack(spuToSub);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    Vector<IdTitle> audioTracks = new Vector<>();

    /**
     * The audio list is rebuilt from getAudioTracks in the same way as the subtitle list. Choosing
     * a row sets that track and then closes the dialog.
     */
    private void showAudioTrackDialog() {
        try {
            if (mediaPlayer != null) {
                audioTracks.clear();
                MediaPlayer.TrackDescription trackDescriptions[] = mediaPlayer.getAudioTracks();
                if (trackDescriptions != null) {
                    for (int idx = 0; idx < trackDescriptions.length; idx++) {
                        MediaPlayer.TrackDescription track = trackDescriptions[idx];
                        audioTracks.add(new IdTitle(track.id, track.name));
                    }
                    Log.d(debugTag, "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());
                    Log.d(debugTag, "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }
            }

            final Dialog dialog = new Dialog(this);

            View layout;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                layout = getLayoutInflater().inflate(R.layout.new_vlc_tv_audio_track_listview, null);
            else
                layout = getLayoutInflater().inflate(R.layout.new_vlc_audio_track_listview, null);

            ListView seriesListView = (ListView) layout.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ListAdapter adapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                adapter = new AudioTrackListAdapter(audioTracks, this);
            } else {
                adapter = new AudioTrackAdapter(audioTracks, this);
            }
            seriesListView.setAdapter(adapter);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });


            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        if ((!audioTracks.isEmpty()) && (mediaPlayer != null)) {
                            int spuToAudio = audioTracks.get(position).id;
                            mediaPlayer.setAudioTrack(spuToAudio);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * showPlayerMenu opens from the MENU key or the options area. Each button opens its own dialog
     * on top of the menu, and exit only dismisses the menu.
     */
    private void showPlayerMenu() {
        try {
            final Dialog dialog = new Dialog(this);

            View layout;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                layout = getLayoutInflater().inflate(R.layout.player_menu_tv, null);
            else
                layout = getLayoutInflater().inflate(R.layout.player_menu, null);

            Button audioButton = (Button) layout.findViewById(R.id.audio_track_bt);
            Button subtitleButton = (Button) layout.findViewById(R.id.subtitle_track_bt);
            Button aspectButton = (Button) layout.findViewById(R.id.aspect_ratio_bt);
            Button exitButton = (Button) layout.findViewById(R.id.exit_bt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            subtitleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            aspectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAspectRatioDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * LibVLC reports the decoded and visible size and the SAR here. The geometry is stored and
     * applied only when both resolution labels exist; the labels then show the visible size, or
     * blank when it is zero.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if ((resolutionTvLabel != null) && (resolutionLabel != null)) {
                this.videoWidth = width;
                this.videoHeight = height;
                this.visibleWidth = visibleWidth;
                this.visibleHeight = visibleHeight;
                this.sarNum = sarNum;
                this.sarDen = sarDen;
                updateVideoLayout();
                if (this.visibleWidth != 0 && this.visibleHeight != 0) {
                    resolutionLabel.setText(this.visibleWidth + " x " + this.visibleHeight);
                    resolutionTvLabel.setText(this.visibleWidth + " x " + this.visibleHeight);
                } else {
                    resolutionLabel.setText("");
                    resolutionTvLabel.setText("");
                }
            }
            try {
                // StalkerApi.qualityForWidth maps the visible width to a tier. "hd" highlights HD,
                // "fullhd" highlights HD and Full, and "4k" highlights all three. "white" greys
                // all three, and any other value leaves the colours unchanged.
                String res = StalkerApi.qualityForWidth(visibleWidth);
                if (res.equals("white")) {
                    vodQualityHd.setTextColor(getColor(R.color.colorMoreDarkGrey));
                    vodQualityFull.setTextColor(getColor(R.color.colorMoreDarkGrey));
                    vodQuality4k.setTextColor(getColor(R.color.colorMoreDarkGrey));
                } else if (res.equals("hd")) {
                    vodQualityHd.setTextColor(getColor(R.color.fastlane_background));
                    vodQualityFull.setTextColor(getColor(R.color.colorMoreDarkGrey));
                    vodQuality4k.setTextColor(getColor(R.color.colorMoreDarkGrey));
                } else if (res.equals("fullhd")) {
                    vodQualityHd.setTextColor(getColor(R.color.fastlane_background));
                    vodQualityFull.setTextColor(getColor(R.color.fastlane_background));
                    vodQuality4k.setTextColor(getColor(R.color.colorMoreDarkGrey));
                } else if (res.equals("4k")) {
                    vodQualityHd.setTextColor(getColor(R.color.fastlane_background));
                    vodQualityFull.setTextColor(getColor(R.color.fastlane_background));
                    vodQuality4k.setTextColor(getColor(R.color.fastlane_background));
                } else {
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The surface create and destroy callbacks need no work here. Sizing is handled through
     * onNewVideoLayout and the frame's layout listener.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     * Listen to player events.
     */
    class PlayerEventListener implements MediaPlayer.EventListener {

        /**
         * The activity is held weakly and used only as the Toast context. The other members are
         * reached through the enclosing instance of this inner class.
         */
        private WeakReference<VlcM3uMoviesActivity> activityRef;

        public PlayerEventListener(VlcM3uMoviesActivity playbackActivity) {
            this.activityRef = new WeakReference<>(playbackActivity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcM3uMoviesActivity activity = activityRef.get();

            switch (event.type) {
                case MediaPlayer.Event.EncounteredError:
                    Log.d(debugTag, "onEvent: error");
                    Toast toast = Toast.makeText(activity, "Streamxxxx error...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                // At the end of the stream, the player is released and any saved position for
                // movieName is dropped, so the next open starts without a resume prompt.
                case MediaPlayer.Event.EndReached:
                    Log.d(debugTag, "MediaPlayerEndReached");
                    releasePlayer();
                    try {
                        String key = movieName;
                        if (progressStore.getNames().contains(key)) {
                            progressStore.remove(key);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // On Playing, the current video track's size fills the resolution labels and the
                // quality tier, and the resume prompt is offered. Any exception in either step is
                // printed and the event handling goes on.
                case MediaPlayer.Event.Playing:
                    int videoWidth = 0, videoHeight = 0;
                    try {
                        Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                        if (videoTrack != null) {
                            videoWidth = videoTrack.width;
                            videoHeight = videoTrack.height;
                            resolutionLabel.setText(videoWidth + " x " + videoHeight);
                            resolutionTvLabel.setText(videoWidth + " x " + videoHeight);
                        } else {
                            resolutionLabel.setText("");
                            resolutionTvLabel.setText("");
                        }
                        try {
                            String res = StalkerApi.qualityForWidth(videoWidth);
                            if (res.equals("white")) {
                                vodQualityHd.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                vodQualityFull.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                vodQuality4k.setTextColor(getColor(R.color.colorMoreDarkGrey));
                            } else if (res.equals("hd")) {
                                vodQualityHd.setTextColor(getColor(R.color.fastlane_background));
                                vodQualityFull.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                vodQuality4k.setTextColor(getColor(R.color.colorMoreDarkGrey));
                            } else if (res.equals("fullhd")) {
                                vodQualityHd.setTextColor(getColor(R.color.fastlane_background));
                                vodQualityFull.setTextColor(getColor(R.color.fastlane_background));
                                vodQuality4k.setTextColor(getColor(R.color.colorMoreDarkGrey));
                            } else if (res.equals("4k")) {
                                vodQualityHd.setTextColor(getColor(R.color.fastlane_background));
                                vodQualityFull.setTextColor(getColor(R.color.fastlane_background));
                                vodQuality4k.setTextColor(getColor(R.color.fastlane_background));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        promptResumePosition();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Log.d(debugTag, "onEvent: playing");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(debugTag, "onEvent: pause");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d(debugTag, "onEvent: stopped.");
                    break;
                case MediaPlayer.Event.Opening:
                    Log.d(debugTag, "onEvent: Opening ");
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d(debugTag, "onEvent: Bufferig");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * playerControl adapts LibVLC to the MediaPlayerControl interface that the seek code, the
     * progress loop and the MediaController use. Every call returns 0 or false, or does nothing,
     * when there is no player.
     */
    public MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            try {
                if (mediaPlayer != null) mediaPlayer.play();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void pause() {
            try {
                if (mediaPlayer != null) mediaPlayer.pause();
            } catch (Exception ex) {
            }

        }

        @Override
        public int getDuration() {
            try {
                // getDuration returns LibVLC's length in milliseconds, cast to int.
                if (mediaPlayer != null) return (int) mediaPlayer.getLength();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            try {
                // LibVLC reports position as a fraction from 0 to 1. For example, 0.25 of a
                // 7,200,000 ms length gives 1,800,000 ms.
                if (mediaPlayer != null) return (int) (mediaPlayer.getPosition() * getDuration());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }

        @Override
        public void seekTo(int pos) {
            try {
                // seekTo turns milliseconds back into a fraction. For example, 1,800,000 over
                // 7,200,000 sets position 0.25.
                if (mediaPlayer != null) mediaPlayer.setPosition(pos / (float) getDuration());
            } catch (Exception ex) {
            }
        }

        @Override
        public boolean isPlaying() {
            try {
                if (mediaPlayer != null) return mediaPlayer.isPlaying();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };

    /**
     * saveProgressAndExit stores the stop position under movieName, remembers the stream and index
     * in MoviesOneSingleActivity, and finishes. Positions in the first minute are never saved, and
     * positions in the last minute clear any saved entry.
     */
    private void saveProgressAndExit(VlcM3uMoviesActivity moviesActivity) {
        try {
            moviesActivity.destroyed = true;
            String key = moviesActivity.movieName;
            long progress = moviesActivity.playerControl.getCurrentPosition();
            Log.d(debugTag, "back: " + key + " " + progress + " " + moviesActivity.playerControl.getDuration());
            if (moviesActivity.playerControl.getDuration() >= 0) {
                // Example: with a length of 5,400,000, any position from 5,340,000 counts as
                // finished and removes the entry. A position of 45,000 is neither added nor
                // updated, because it is under 60,000.
                if ((progress >= (moviesActivity.playerControl.getDuration() - 60000)) && (moviesActivity.playerControl.getDuration() != -1)) {
                    if (progressStore.getNames().contains(key)) {
                        progressStore.remove(key);
                    }
                    Log.d(debugTag, "onKeyDown: last minute...");
                } else if (progressStore.getNames().contains(key)) {
                    Log.d(debugTag, "onKeyDown: update timing " + progress);
                    if (progress > 60000) {
                        progressStore.update(key, String.valueOf(progress));
                    }
                } else if (progress > 60000) {
                    progressStore.add(key, String.valueOf(progress), String.valueOf(moviesActivity.playerControl.getDuration()));
                    Log.d(debugTag, "onKeyDown: add timing " + String.valueOf(progress) + " " + String.valueOf(moviesActivity.playerControl.getDuration()));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // These statics are set even when saving fails, so the list screen can find the movie that
        // was just played.
        MoviesOneSingleActivity.lastStreamId = moviesActivity.streamId;
        MoviesOneSingleActivity.lastMIndex = moviesActivity.movieIndex;
        moviesActivity.finish();
    }

    /**
     * togglePlayPause always ends any seek or speed preview first. Pausing shows both bars and
     * pins them with controlsHidden. Resuming hides the upper bar and restarts the 5 s auto-hide
     * of the controls.
     */
    private void togglePlayPause() {
        try {
            resetSeekState();
            if (playerControl != null) {
                if (playerControl.isPlaying()) {
                    if (playerControl != null) {
                        playerControl.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                } else {
                    if (playerControl != null) {
                        playerControl.start();
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsVisible = false;
                        showControls();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The portal extra picks the list: "abnormal_series" and "abnormal" use the m3u list screens,
     * "m3uplay" uses the m3u movie list through the API, and other values use category paging.
     * Without a portal extra, next does nothing.
     */
    private void playNextByPortal() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String storeStatus = getIntent().getExtras().getString("portal", "no");
                if (storeStatus.equals("abnormal_series")) {
                    playNextNonStalkerSeries();
                } else if (storeStatus.equals("abnormal")) {
                    playNextNonStalkerMovie();
                } else if (storeStatus.equals("m3uplay")) {
                    playNextMovie();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    try {
                        if (getIntent().getExtras().containsKey("vivaVod")) {
                            Log.d(debugTag, "onPlayerStateChanged: yes inside.");
                            HashMap<String, Integer> channelIndex = AppCache.channelIndex;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    playNextFromCategory();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * nextMovie is the chosen neighbour for the m3u API path. movieQueue is rebuilt from a store
     * each time favourites or history are browsed.
     */
    Movie nextMovie;
    Vector<Movie> movieQueue = new Vector<>();

    /**
     * playNextMovie picks the next m3u movie and fetches its details, which end in a relaunch. It
     * needs MoviesOneActivity.channelList to be loaded, even for the favourites and history
     * branches.
     */
    private void playNextMovie() {
        try {
            if (MoviesOneActivity.channelList != null) {
                nextMovie = null;
                if (categoryIndex == 0) {
                    int total = MoviesOneActivity.channelList.size();
                    if ((movieIndex + 1) < total) {
                        movieIndex++;
                        nextMovie = MoviesOneActivity.channelList.get(movieIndex);
                    }
                } else if (categoryIndex == 1) {
                    // Favourites are filtered to keys that start with the current serverUrl. The
                    // prefix is cut to get an id, and ids unknown to Movie.moviesById are skipped,
                    // so movieIndex counts only the matching movies.
                    movieQueue.clear();
                    if (m3uFavouritesStore != null) {
                        Vector<String> channels = m3uFavouritesStore.getMovies();
                        for (String channel : channels) {
                            try {
                                if (channel.startsWith(AppConfig.serverUrl)) {
                                    if (Movie.moviesById.get(channel.substring(AppConfig.serverUrl.length())) != null) {
                                        movieQueue.add(Movie.moviesById.get(channel.substring(AppConfig.serverUrl.length())));
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (movieQueue != null && !movieQueue.isEmpty()) {
                            if ((movieIndex + 1) < movieQueue.size()) {
                                movieIndex++;
                                nextMovie = movieQueue.get(movieIndex);
                            }
                        }
                    }
                } else if (categoryIndex == 2) {
                    movieQueue.clear();
                    if (m3uFavorites != null) {
                        Vector<String> m3uChannels = m3uFavorites.getMovies();
                        // History is walked from its last entry to its first, so index 0 is the
                        // most recent item, matching the reversed order used in the category
                        // methods.
                        for (int j = m3uChannels.size() - 1; j >= 0; j--) {
                            String streamId = m3uChannels.get(j);
                            if (streamId.startsWith(AppConfig.serverUrl)) {
                                if (Movie.moviesById.get(streamId.substring(AppConfig.serverUrl.length())) != null) {
                                    movieQueue.add(Movie.moviesById.get(streamId.substring(AppConfig.serverUrl.length())));
                                }
                            }
                        }
                        if (movieQueue != null && !movieQueue.isEmpty()) {
                            if ((movieIndex + 1) < movieQueue.size()) {
                                movieIndex++;
                                nextMovie = movieQueue.get(movieIndex);
                            }
                        }
                    }
                } else {
                    int total = MoviesOneActivity.channelList.size();
                    Log.d(debugTag, "playNextMoviePlease: " + movieIndex + " " + total);

                    if ((movieIndex + 1) < total) {
                        movieIndex++;
                        nextMovie = MoviesOneActivity.channelList.get(movieIndex);
                    }
                }

                // The details are requested only when a neighbour exists. At the end of the list,
                // movieIndex is unchanged and nothing happens.
                if (nextMovie != null) {
                    requestParams2 = new HashMap<String, String>();
                    requestParams2.clear();
                    requestParams2.put("username", AppConfig.username);
                    requestParams2.put("password", AppConfig.password);
                    requestParams2.put("action", "get_vod_info");
                    requestParams2.put("vod_id", nextMovie.streamId);

                    fetchMovieInfo("nextmovie");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * playPreviousByPortal mirrors playNextByPortal, dispatching on the same portal values to the
     * previous-item methods.
     */
    private void playPreviousByPortal() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String storeStatus = getIntent().getExtras().getString("portal", "no");
                if (storeStatus.equals("abnormal_series")) {
                    playPreviousNonStalkerSeries();
                } else if (storeStatus.equals("abnormal")) {
                    playPreviousNonStalkerMovie();
                } else if (storeStatus.equals("m3uplay")) {
                    playPreviousMovie();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    try {
                        if (getIntent().getExtras().containsKey("vivaVod")) {
                            Log.d(debugTag, "onPlayerStateChanged: yes inside.");
                            HashMap<String, Integer> channelIndex = AppCache.channelIndex;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    playPreviousFromCategory();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * playPreviousMovie mirrors playNextMovie, building the same queues. It stops at index 0 and
     * otherwise moves movieIndex back one.
     */
    private void playPreviousMovie() {
        try {
            if (MoviesOneActivity.channelList != null) {
                nextMovie = null;
                if (categoryIndex == 0) {
                    Log.d(debugTag, "playNextMoviePlease: " + movieIndex);
                    if ((movieIndex - 1) >= 0) {
                        movieIndex--;
                        nextMovie = MoviesOneActivity.channelList.get(movieIndex);
                    }
                } else if (categoryIndex == 1) {
                    if (m3uFavouritesStore != null) {
                        movieQueue.clear();
                        Vector<String> channels = m3uFavouritesStore.getMovies();
                        for (String channel : channels) {
                            try {
                                if (channel.startsWith(AppConfig.serverUrl)) {
                                    if (Movie.moviesById.get(channel.substring(AppConfig.serverUrl.length())) != null) {
                                        movieQueue.add(Movie.moviesById.get(channel.substring(AppConfig.serverUrl.length())));
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (movieQueue != null && !movieQueue.isEmpty()) {
                            if ((movieIndex - 1) >= 0) {
                                movieIndex--;
                                nextMovie = movieQueue.get(movieIndex);
                            }
                        }
                    }
                } else if (categoryIndex == 2) {
                    if (m3uFavorites != null) {
                        movieQueue.clear();
                        Vector<String> m3uChannels = m3uFavorites.getMovies();
                        for (int j = m3uChannels.size() - 1; j >= 0; j--) {
                            String streamId = m3uChannels.get(j);
                            if (streamId.startsWith(AppConfig.serverUrl)) {
                                if (Movie.moviesById.get(streamId.substring(AppConfig.serverUrl.length())) != null) {
                                    movieQueue.add(Movie.moviesById.get(streamId.substring(AppConfig.serverUrl.length())));
                                }
                            }
                        }
                        if (movieQueue != null && !movieQueue.isEmpty()) {
                            if ((movieIndex - 1) >= 0) {
                                movieIndex--;
                                nextMovie = movieQueue.get(movieIndex);
                            }
                        }
                    }
                } else {
                    if ((movieIndex - 1) >= 0) {
                        movieIndex--;
                        nextMovie = MoviesOneActivity.channelList.get(movieIndex);
                    }
                }
                if (nextMovie != null) {
                    requestParams2 = new HashMap<String, String>();
                    requestParams2.clear();
                    requestParams2.put("username", AppConfig.username);
                    requestParams2.put("password", AppConfig.password);
                    requestParams2.put("action", "get_vod_info");
                    requestParams2.put("vod_id", nextMovie.streamId);
                    fetchMovieInfo("previousmovie");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * streamResolver is the most recent link-resolving task. Starting another marks it cancelled,
     * so an older result cannot relaunch the screen after a newer request.
     */
    StreamResolveTask streamResolver;

    /**
     * playNextFromCategory moves to the next portal movie in the list for categoryIndex. Movies
     * that need a fresh link are resolved on a background thread first. Others relaunch straight
     * away through openMovieIntent.
     */
    private void playNextFromCategory() {
        try {
            String logo, url, name, description;
            if (categoryIndex == 0) {
                if ((movieChunk == null) || (currentMovie == null)) return;

                int total = AppCache.records.size();
                Log.d(debugTag, ": " + movieIndex + " " + total + " " + movieChunk.totalCount);
                if ((movieIndex + 1) >= total) return;
                movieIndex++;
                // When not every record is loaded and the new index is the last one loaded, the
                // next page is queued. Example: with pageSize 14, 28 loaded and a totalCount of
                // 100, moving to index 27 queues pages 2 to 3.
                if (total < movieChunk.totalCount) {
                    if ((movieIndex + 1) == total) {
                        int startIndex = total / movieChunk.pageSize;
                        int endIndex = startIndex + 1;
                        enqueueChunk(movieChunk, startIndex, endIndex);
                    }
                }
                VodMovie temp = AppCache.records.get(movieIndex);
                AppCache.currentMovie = temp;
                Log.d(debugTag, ": " + temp.url);
                // needsLink means the stored URL cannot be played as it is. StreamResolveTask asks
                // the portal for a link and relaunches when the answer arrives.
                if (temp.needsLink()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamResolveTask(this, temp, "nextmovie");
                    new Thread(streamResolver).start();
                    return;
                }
                url = temp.url;
                name = temp.name;
                logo = temp.screenshotUrl;
                description = temp.description;
            } else if (categoryIndex == 1) {
                if (seriesStore == null) return;
                Vector<VodMovie> items = seriesStore.list(AppConfig.baseUrl);

                if (items.isEmpty() || (movieIndex + 1) >= items.size()) return;
                movieIndex++;
                currentMovie = items.get(movieIndex);
                AppCache.currentMovie = currentMovie;
                Log.d(debugTag, ": " + currentMovie.url);
                if (currentMovie.needsLink()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamResolveTask(this, currentMovie, "nextmovie");
                    new Thread(streamResolver).start();
                    return;
                }
                url = currentMovie.url;
                name = currentMovie.name;
                logo = currentMovie.screenshotUrl;
                description = currentMovie.description;
            } else if (categoryIndex == 2) {
                if (vodStore == null) return;
                Vector<VodMovie> movieChunkItems = new Vector<>();
                movieChunkItems.clear();
                Vector<VodMovie> items = vodStore.list(AppConfig.baseUrl);
                // History is reversed so that index 0 is the newest entry, the same order the
                // history list uses for movieIndex.
                for (int i = items.size() - 1; i >= 0; i--) {
                    movieChunkItems.add(items.get(i));
                }
                if (movieChunkItems.isEmpty() || (movieIndex + 1) >= movieChunkItems.size()) return;
                movieIndex++;
                currentMovie = movieChunkItems.get(movieIndex);
                AppCache.currentMovie = currentMovie;
                Log.d(debugTag, ": " + currentMovie.url);
                if (currentMovie.needsLink()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamResolveTask(this, currentMovie, "nextmovie");
                    new Thread(streamResolver).start();
                    return;
                }
                url = currentMovie.url;
                name = currentMovie.name;
                logo = currentMovie.screenshotUrl;
                description = currentMovie.description;
            } else {
                if ((movieChunk == null) || (currentMovie == null)) return;
                int total = movieChunk.movies.size();
                Log.d(debugTag, ": " + movieIndex + " " + total + " " + movieChunk.totalCount);
                if ((movieIndex + 1) >= total) return;
                movieIndex++;
                // Example: with pageSize 14, 14 movies loaded and a totalCount of 40, moving to
                // index 13 gives startIndex (13 + 1) / 14 = 1 and queues pages 1 to 2.
                if (total < movieChunk.totalCount && (movieIndex + 1) == total) {
                    Log.d(debugTag, ": load new chunk please....");
                    int startIndex = (movieIndex + 1) / movieChunk.pageSize;
                    int endIndex = startIndex + 1;
                    enqueueChunk(movieChunk, startIndex, endIndex);
                }
                VodMovie temp = movieChunk.movies.get(movieIndex);
                AppCache.currentMovie = temp;
                Log.d(debugTag, ": " + temp.url);
                if (temp.needsLink()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamResolveTask(this, temp, "nextmovie");
                    new Thread(streamResolver).start();
                    return;
                }
                url = temp.url;
                name = temp.name;
                logo = temp.screenshotUrl;
                description = temp.description;
            }
            openMovieIntent(url, description, logo, name, "nextmovie");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * playPreviousFromCategory mirrors playNextFromCategory. Moving back never reaches an unloaded
     * page, so no chunk is queued. It stops at index 0.
     */
    private void playPreviousFromCategory() {
        try {
            String logo, url, name, description;
            if (categoryIndex == 0) {
                if ((movieChunk == null) || (currentMovie == null)) return;
                if ((movieIndex - 1) < 0) return;
                movieIndex--;
                currentMovie = AppCache.records.get(movieIndex);
                AppCache.currentMovie = currentMovie;
                Log.d(debugTag, ": " + currentMovie.url);
                if (currentMovie.needsLink()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamResolveTask(this, currentMovie, "previousmovie");
                    new Thread(streamResolver).start();
                    return;
                }
            } else if (categoryIndex == 1) {
                if (seriesStore == null) return;
                Vector<VodMovie> items = seriesStore.list(AppConfig.baseUrl);
                if (items.isEmpty()) return;
                if ((movieIndex - 1) < 0) return;
                movieIndex--;
                currentMovie = items.get(movieIndex);
                AppCache.currentMovie = currentMovie;
                Log.d(debugTag, ": " + currentMovie.url);
                if (currentMovie.needsLink()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamResolveTask(this, currentMovie, "previousmovie");
                    new Thread(streamResolver).start();
                    return;
                }
            } else if (categoryIndex == 2) {
                if (vodStore == null) return;
                Vector<VodMovie> movieChunkItems = new Vector<>();
                movieChunkItems.clear();
                Vector<VodMovie> items = vodStore.list(AppConfig.baseUrl);
                for (int i = items.size() - 1; i >= 0; i--) {
                    movieChunkItems.add(items.get(i));
                }
                if (movieChunkItems.isEmpty()) return;
                if ((movieIndex - 1) < 0) return;
                movieIndex--;
                currentMovie = movieChunkItems.get(movieIndex);
                AppCache.currentMovie = currentMovie;
                Log.d(debugTag, ": " + currentMovie.url);
                if (currentMovie.needsLink()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamResolveTask(this, currentMovie, "previousmovie");
                    new Thread(streamResolver).start();
                    return;
                }
            } else {
                Category chunk = movieChunk;
                if ((chunk == null) || (currentMovie == null)) return;
                if ((movieIndex - 1) < 0) return;
                movieIndex--;
                currentMovie = chunk.movies.get(movieIndex);
                AppCache.currentMovie = currentMovie;
                Log.d(debugTag, ": " + currentMovie.url);
                if (currentMovie.needsLink()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamResolveTask(this, currentMovie, "previousmovie");
                    new Thread(streamResolver).start();
                    return;
                }
            }
            // Every branch that does not hand off to StreamResolveTask has set currentMovie, so
            // the shared tail relaunches with its stored URL and metadata.
            url = currentMovie.url;
            name = currentMovie.name;
            logo = currentMovie.screenshotUrl;
            description = currentMovie.description;
            openMovieIntent(url, description, logo, name, "previousmovie");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * toggleM3uFavorite flips the m3u favourite keyed by serverUrl followed by streamId.
     * favouriteLabel decides add or remove, and the icon, label and toast follow the new state.
     */
    private void toggleM3uFavorite() {
        try {
            if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {
                if (m3uFavouritesStore != null) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    m3uFavouritesStore.addMovie(AppConfig.serverUrl + streamId);
                    favouriteButton.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(VlcM3uMoviesActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    if (m3uFavouritesStore != null) {
                        favouriteLabel = getResources().getString(R.string.add_fav);
                        m3uFavouritesStore.removeMovie(AppConfig.serverUrl + streamId);
                        favouriteButton.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(VlcM3uMoviesActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the "m3uplay" portal uses the m3u store. Any other portal value toggles the portal
     * store, and with no portal extra nothing happens.
     */
    private void toggleFavoriteByPortal() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String storeStatus = getIntent().getExtras().getString("portal", "no");
                if (storeStatus.equals("m3uplay")) {
                    toggleM3uFavorite();
                } else {
                    toggleFavoritePortal();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * openM3uMovieIntent records the current stream in m3u history, then starts a new instance
     * with the fetched metadata, the moved movieIndex and portal "m3uplay". It finishes this
     * instance, so only one player stays on the back stack.
     */
    private void openM3uMovieIntent(String url, String plot, String cover_big, String name, String sourceTag, String streamId, String cat, String year) {
        try {
            addToM3uFavorites();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("description", plot);
        intent.putExtra("orgName", name);
        intent.putExtra("logo", cover_big);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", movieIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", sourceTag);

        intent.putExtra("streamId", streamId);
        intent.putExtra("mGenre", cat);
        intent.putExtra("mYear", year);
        intent.putExtra("portal", "m3uplay");
        startActivity(intent);

        finish();
    }

    /**
     * openMovieIntent adds currentMovie to portal history if it is not already there, then
     * relaunches with portal "stalkerplay" and the moved indices. It finishes this instance.
     */
    private void openMovieIntent(String url, String plot, String cover_big, String name, String sourceTag) {

        try {
            if (vodStore != null) {
                if (currentMovie != null) {
                    if (!vodStore.contains(currentMovie.movieId, AppConfig.baseUrl)) {
                        vodStore.add(currentMovie, AppConfig.baseUrl);
                    }
                }
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }


        Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", plot);
        intent.putExtra("logo", cover_big);
        intent.putExtra("name", name);
        intent.putExtra("orgName", name);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", movieIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", sourceTag);
        intent.putExtra("portal", "stalkerplay");
        startActivity(intent);

        finish();
    }

    /**
     * StreamResolveTask runs on a plain Thread because the portal calls block. The result is
     * applied on the UI thread.
     */
    private class StreamResolveTask implements Runnable {
        /**
         * The next resolve request sets cancelled. The loop stops retrying, and the task returns
         * before touching the UI.
         */
        boolean cancelled;
        public VodMovie movie;
        public Context context;
        private String resolvedUrl;
        private String sourceTag;

        public StreamResolveTask(Context context, VodMovie movie, String sourceTag) {
            this.context = context;
            this.movie = movie;
            this.sourceTag = sourceTag;
        }

        @Override
        public void run() {
            resolvedUrl = "";
            boolean needsRetry = false;
            int attempt = 0;
            // Resolves a playable link. A session is created when none exists, or after a 403. A
            // check result of 2 ends the task; any other non-zero result stops without a link. A 403 is
            // retried once: the first 403 gives attempt 1 < 2 and a retry, and a second 403 gives
            // attempt 2 and stops.
            do {
                if (needsRetry || (StalkerSession.current == null)) {
                    StalkerSession.current = StalkerApi.newSession();
                    int checkResult = StalkerApi.connect(StalkerSession.current, context);
                    if (checkResult == 2) {
                        return;
                    }
                    if (checkResult != 0) {
                        break;
                    }
                }
                // A network URL asks for a link for "/media/" plus movieId plus ".mpg". Any other
                // stored url is passed unchanged as the path, and seriesParam supplies the link
                // options.
                String path = "/media/" + movie.movieId + ".mpg";
                String linkOptions = movie.seriesParam;
                if (!(movie.url.startsWith("http://"))
                        && !(movie.url.startsWith("https://"))
                        && !(movie.url.startsWith("rtmp://"))
                        && !(movie.url.startsWith("rtsp://"))) {
                    path = movie.url;
                }
                resolvedUrl = StalkerApi.createLink(StalkerSession.current, path, linkOptions);
                // retry once on 403
                needsRetry = (StalkerApi.lastStatusCode == 403) && (++attempt < 2);
            } while (needsRetry && !cancelled);
            if (cancelled) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The screen relaunches only when the last portal status is 0. An empty link
                    // falls back to the movie's stored URL.
                    if (StalkerApi.lastStatusCode == 0) {
                        openMovieIntent(resolvedUrl != null && !resolvedUrl.isEmpty() ? resolvedUrl : movie.url,
                                movie.description, movie.screenshotUrl, movie.name, sourceTag);
                    }
                }
            });
        }
    }

    /**
     * MovieDownloadTask loads one page range of a category's movies in the background and appends
     * them to AppCache.records, which category-index-0 navigation reads. It then pumps the
     * download queue on the UI thread.
     */
    private class MovieDownloadTask extends AsyncTask<String, String, String> {
        VlcM3uMoviesActivity activity = VlcM3uMoviesActivity.this;
        int startIndex;
        int endIndex;
        Category category;

        MovieDownloadTask(Category category, int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.category = category;
        }

        @Override
        protected String doInBackground(String... params) {
            activity.downloadRunning = true;
            Log.d(debugTag, "doInBackground: called movies");
            // A session is created only when none exists yet. A check result of 2, like any
            // other non-zero result, returns without loading, and onPostExecute still advances
            // the queue.
            if (StalkerSession.current == null) {
                StalkerSession.current = StalkerApi.newSession();
                int checkResult = StalkerApi.connect(StalkerSession.current, activity);
                if (checkResult == 2) {
                    return null;
                }
                if (checkResult != 0) {
                    return null;
                }
            }
            try {
                if (category != null) {
                    // Loaded records are appended to the shared cache. playNextFromCategory reads
                    // AppCache.records.size() as the loaded total on its next call.
                    AppCache.addRecords(StalkerApi.loadMovies(StalkerSession.current, category, startIndex, endIndex));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The queue advances only while the activity is alive. The finished head is removed,
            // and the next request starts if there is one.
            if (!activity.destroyed) {
                try {
                    Log.d(debugTag, "onMovieListDownloaded: movies");
                    activity.downloadQueue.remove(0);
                    activity.downloadRunning = false;
                    activity.dequeueDownload();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    /**
     * playNextNonStalkerMovie plays the next item of the m3u movie screen's displayedItems. It
     * records the item in history and relaunches with its URL, portal "abnormal" and empty
     * metadata. At the last item it does nothing.
     */
    private void playNextNonStalkerMovie() {
        try {
            if (M3uMoviesActivity.displayedItems != null) {
                if (!(M3uMoviesActivity.displayedItems.isEmpty())) {
                    int total = M3uMoviesActivity.displayedItems.size();
                    Log.d(debugTag, "playNextNonStalkerM3uMoviePlease: " + movieIndex + " " + total);
                    if ((movieIndex + 1) < total) {
                        movieIndex++;
                        if (M3uMoviesActivity.displayedItems.get(movieIndex) != null) {
                            // Recorded in history under the key the list's own plays use.
                            if (m3uFavorites != null && (!m3uFavorites.getMovies().contains(AppConfig.serverUrl + M3uMoviesActivity.displayedItems.get(movieIndex).name))) {
                                m3uFavorites.addMovie(AppConfig.serverUrl + M3uMoviesActivity.displayedItems.get(movieIndex).name);
                            }
                            Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
                            intent.putExtra("url", M3uMoviesActivity.displayedItems.get(movieIndex).url);
                            // No name is passed, so movieName is empty on the next screen.
                            // Progress is then saved and looked up under the empty key.
                            intent.putExtra("name", "");
                            intent.putExtra("description", "");
                            intent.putExtra("orgName", "");
                            intent.putExtra("logo", "");
                            intent.putExtra("vodOrSeries", "vod");
                            intent.putExtra("mIndex", movieIndex);
                            intent.putExtra("catIndex", categoryIndex);
                            intent.putExtra("sFocus", "natural");
                            intent.putExtra("streamId", "");
                            intent.putExtra("mGenre", "");
                            intent.putExtra("mYear", "");
                            intent.putExtra("portal", "abnormal");
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * playNextNonStalkerSeries is the series counterpart of playNextNonStalkerMovie. It records
     * series_stream_id in the series history and relaunches with portal "abnormal_series".
     */
    private void playNextNonStalkerSeries() {
        try {
            if (M3uTvSeriesActivity.seriesList != null) {
                if (!(M3uTvSeriesActivity.seriesList.isEmpty())) {
                    int total = M3uTvSeriesActivity.seriesList.size();
                    Log.d(debugTag, "playNextNonStalkerM3uSeriesPlease: " + movieIndex + " " + total);
                    if ((movieIndex + 1) < total) {
                        movieIndex++;
                        if (M3uTvSeriesActivity.seriesList.get(movieIndex) != null) {
                            if (m3uFavorites != null && (!m3uFavorites.getSeries().contains(AppConfig.serverUrl + M3uTvSeriesActivity.seriesList.get(movieIndex).series_stream_id))) {
                                m3uFavorites.addSeries(AppConfig.serverUrl + M3uTvSeriesActivity.seriesList.get(movieIndex).series_stream_id);
                            }
                            Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
                            intent.putExtra("url", M3uTvSeriesActivity.seriesList.get(movieIndex).url);
                            intent.putExtra("name", "");
                            intent.putExtra("description", "");
                            intent.putExtra("orgName", "");
                            intent.putExtra("logo", "");
                            intent.putExtra("vodOrSeries", "vod");
                            intent.putExtra("mIndex", movieIndex);
                            intent.putExtra("catIndex", categoryIndex);
                            intent.putExtra("sFocus", "natural");
                            intent.putExtra("streamId", "");
                            intent.putExtra("mGenre", "");
                            intent.putExtra("mYear", "");
                            intent.putExtra("portal", "abnormal_series");
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * playPreviousNonStalkerMovie mirrors playNextNonStalkerMovie. It stops at index 0 and
     * otherwise relaunches with the previous item.
     */
    private void playPreviousNonStalkerMovie() {
        try {
            if (M3uMoviesActivity.displayedItems != null) {
                if (!(M3uMoviesActivity.displayedItems.isEmpty())) {
                    int total = M3uMoviesActivity.displayedItems.size();
                    Log.d(debugTag, "playPreviousNonStalkerM3uMoviePlease: " + movieIndex + " " + total);
                    if ((movieIndex - 1) >= 0) {
                        movieIndex--;
                        if (M3uMoviesActivity.displayedItems.get(movieIndex) != null) {
                            if (m3uFavorites != null && (!m3uFavorites.getMovies().contains(AppConfig.serverUrl + M3uMoviesActivity.displayedItems.get(movieIndex).name))) {
                                m3uFavorites.addMovie(AppConfig.serverUrl + M3uMoviesActivity.displayedItems.get(movieIndex).name);
                            }

                            Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
                            intent.putExtra("url", M3uMoviesActivity.displayedItems.get(movieIndex).url);
                            intent.putExtra("name", "");
                            intent.putExtra("description", "");
                            intent.putExtra("orgName", "");
                            intent.putExtra("logo", "");
                            intent.putExtra("vodOrSeries", "vod");
                            intent.putExtra("mIndex", movieIndex);
                            intent.putExtra("catIndex", categoryIndex);
                            intent.putExtra("sFocus", "natural");
                            intent.putExtra("streamId", "");
                            intent.putExtra("mGenre", "");
                            intent.putExtra("mYear", "");
                            intent.putExtra("portal", "abnormal");
                            startActivity(intent);
                            finish();
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * playPreviousNonStalkerSeries mirrors playNextNonStalkerSeries. It stops at index 0 and
     * otherwise relaunches with the previous series item.
     */
    private void playPreviousNonStalkerSeries() {
        try {
            if (M3uTvSeriesActivity.seriesList != null) {
                if (!(M3uTvSeriesActivity.seriesList.isEmpty())) {
                    int total = M3uTvSeriesActivity.seriesList.size();
                    Log.d(debugTag, "playPreviousNonStalkerM3uSeriesPlease: " + movieIndex + " " + total);
                    if ((movieIndex - 1) >= 0) {
                        movieIndex--;
                        if (M3uTvSeriesActivity.seriesList.get(movieIndex) != null) {
                            if (m3uFavorites != null && (!m3uFavorites.getSeries().contains(AppConfig.serverUrl + M3uTvSeriesActivity.seriesList.get(movieIndex).series_stream_id))) {
                                m3uFavorites.addSeries(AppConfig.serverUrl + M3uTvSeriesActivity.seriesList.get(movieIndex).series_stream_id);
                            }
                            Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
                            intent.putExtra("url", M3uTvSeriesActivity.seriesList.get(movieIndex).url);
                            intent.putExtra("name", "");
                            intent.putExtra("description", "");
                            intent.putExtra("orgName", "");
                            intent.putExtra("logo", "");
                            intent.putExtra("vodOrSeries", "vod");
                            intent.putExtra("mIndex", movieIndex);
                            intent.putExtra("catIndex", categoryIndex);
                            intent.putExtra("sFocus", "natural");
                            intent.putExtra("streamId", "");
                            intent.putExtra("mGenre", "");
                            intent.putExtra("mYear", "");
                            intent.putExtra("portal", "abnormal_series");
                            startActivity(intent);

                            finish();
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
