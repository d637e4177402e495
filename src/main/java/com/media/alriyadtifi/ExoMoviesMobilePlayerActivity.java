/*
 * Full-screen ExoPlayer video screen: onCreate reads the stream URL and metadata from the
 * launching Intent and builds the UI, and setPlayer picks an HLS, DASH or progressive source from
 * the URL's last path segment, with onPlayerError retrying once between HLS and progressive.
 * Handler-posted runnables share the activity's fields: a 500 ms progress loop, a 20 s clock, a 5
 * s controls hider, and a seek timer that applies D-pad left/right steps after one idle second;
 * the finished flag stops the first two. On the first rendered frame it may offer to resume from a
 * position saved in ProgressStore, and it collects audio, video and subtitle tracks, which menu
 * dialogs let the user switch through selectTrack. onPause releases the player and onResume
 * rebuilds it at lastPosition. When an M3U series episode ends, the next episode's URL is built
 * and the activity restarts itself with it.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.TrackListAdapter;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.warkiz.widget.IndicatorSeekBar;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.StalkerApi;
import app.ui.DismissDialogListener2;
import app.ui.LocaleHelper;
import app.ui.PlayerExitClickListener;
import app.ui.StalkerSession;
import app.ui.TrackItem;

import app.livetv.db.ProgressStore;
import app.livetv.db.SeriesDatabase;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import app.model.EpisodeDetail;
import app.model.IntRange;
import app.model.SeasonDetail;

import app.util.ProgressCalculator;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;
import okhttp3.OkHttpClient;

public class ExoMoviesMobilePlayerActivity extends Activity {

    /**
     * Kind of media source last prepared, one of "hlsvideo", "dashvideo" or "mpegvideo". setPlayer
     * and the onPlayerError fallback write it, and onPlayerError reads it to choose the retry.
     * Because it is static, every instance of this activity shares one value.
     */
    public static String sourceType = "videoextractor";
    /**
     * Set once a fallback retry has started. setPlayer clears it, so each URL gets at most one
     * switch between progressive and HLS before the error toast is shown.
     */
    private boolean fallbackTried = false;
    /**
     * Display size in pixels, read in onCreate and snapped to 720 or 1080 rows and 1280 or 1920
     * columns when the measured value is close. Being static, both hold whatever the most recently
     * created instance measured.
     */
    public static int screenHeight;
    public static int screenWidth;

    public SimpleExoPlayer player;
    /**
     * Saved playback positions keyed by the name extra. The first rendered frame reads it to offer
     * a resume, and saveProgress writes to it.
     */
    public ProgressStore channelStore = null;

    public IndicatorSeekBar progressBar;
    public TextView currentTimeLabel, totalTimeLabel, clockLabel;
    public ImageView playButton, playPauseImage;
    public Handler handler = new Handler();
    public ProgressCalculator playerUtils;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;

    public GridView episodesGrid;
    public SeriesDatabase seriesDatabase;

    public SurfaceView surfaceView;

    /**
     * forwardSeconds and backwardSeconds hold the pending D-pad seek in seconds while the seek
     * overlay is shown. Each right press adds 10 to forwardSeconds and each left press subtracts
     * 10 from backwardSeconds, so backwardSeconds is zero or negative. seekTimeoutTask scales the
     * active one to milliseconds, seeks, and resets both to 0.
     */
    public int videoId = 0, backwardSeconds, forwardSeconds;
    public String url, name, channelKey, playingEpisode;
    /**
     * Last nonzero playback position in milliseconds, recorded by progressUpdater. onResume seeks
     * the rebuilt player back to it after onPause has released the old one.
     */
    public long lastPosition = 0;

    public String resolution;
    public DefaultTrackSelector trackSelector;
    public TrackListAdapter audioTrackAdapter;
    public TrackListAdapter subtitleAdapter;

    /**
     * Rebuilt from the track selector's mapped info on every first-frame callback. subtitleTracks
     * gains a leading disable entry whenever it holds at least one real track.
     */
    public ArrayList<TrackItem> subtitleTracks, audioTracks, videoTracks;
    public SubtitleView subtitleView;

    /**
     * True when the Intent marks this as an M3U series episode. It enables filling episodes from
     * AppData.seasons, writing series history in saveProgress, and starting the next episode when
     * playback ends.
     */
    public boolean isM3uSeries;

    public TextView resolutionLabel, secForwardLabel;

    public LinearLayout forwardBackwardLayout, vodLayout;
    public ImageView livePoster, vodLogo;
    public TextView vodName;

    public String orgName, vodOrSeries;
    /**
     * True while the episode grid has focus. For a series, left and right keys then return without
     * starting a seek.
     */
    public boolean gridFocused;
    /**
     * Limits the resume-offer check to the first rendered frame of this activity instance.
     */
    public boolean firstRender;
    /**
     * Direction of the pending D-pad seek. The last arrow key pressed sets its own flag and clears
     * the other, and seekTimeoutTask clears both after seeking.
     */
    public boolean forwarding, rewinding;
    public String currentTimeText = "", totalTimeText = "";

    /**
     * Stops and releases the player and drops the reference, and does nothing once player is null.
     * setPlayer, onPause, onDestroy and the error fallback all rely on it leaving player null.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Calls StalkerApi.reportPlayback with StalkerSession.current off the main thread. params must
     * be a String array with at least two items, which are passed through in order; onCreate
     * supplies the video id and the URL. A failure is printed, and the result is an empty string
     * either way.
     */
    public final class SaveProgressTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            String[] obj = (String[]) params;
            try {

                StalkerApi.reportPlayback(StalkerSession.current, obj[0], obj[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Calls StalkerApi.reportStop with the current session off the main thread; onPause starts it
     * with an empty Integer array. A failure is printed rather than rethrown.
     */
    public final class ClearProgressTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            Integer[] obj = (Integer[]) params;
            try {

                StalkerApi.reportStop(StalkerSession.current);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Set once seekTimeoutTask has applied a seek. The first arrow press of a new seek clears it,
     * so the task keeps polling every 100 ms until it fires.
     */
    public boolean seekTimedOut = false;

    // applies the accumulated seek once the arrow keys have been idle for a second
    public Runnable seekTimeoutTask = new Runnable() {
        public void run() {

            try {

                // Each poll is posted on a new Handler on the calling thread's looper. Because
                // every arrow press refreshes lastSeekTime, the seek is applied only after more
                // than 1000 ms pass without a press.
                long now = SystemClock.uptimeMillis();

                if (now - lastSeekTime > 1000) {

                    seekTimedOut = true;

                    if (secForwardLabel != null) {

                        if (forwarding) {

                            if (player != null) {

                                long targetPosition = player.getCurrentPosition();
                                // Example: at 50 000 ms after three right presses, forwardSeconds
                                // is 30, so the target is 80 000 ms. With a 70 000 ms duration
                                // that overshoots, and the player is sent to the end instead.
                                if (targetPosition + forwardSeconds * 1000 <= player.getDuration()) {
                                    // forwardSeconds is scaled to milliseconds in place. It is
                                    // reset to 0 a few lines down, so the scaled value is never
                                    // carried into the next seek.
                                    forwardSeconds *= 1000;
                                    targetPosition = targetPosition + forwardSeconds;
                                    player.seekTo(targetPosition);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }

                        if (rewinding) {

                            if (player != null) {
                                long targetPosition = player.getCurrentPosition();

                                // backwardSeconds is zero or negative, so adding it moves back.
                                // Example: at 95 000 ms after three left presses it is -30, giving
                                // 65 000 ms. A result of 0 or less seeks to the start.
                                if (targetPosition + backwardSeconds * 1000 > 0) {
                                    backwardSeconds *= 1000;
                                    targetPosition = targetPosition + backwardSeconds;
                                    player.seekTo(targetPosition);
                                } else {
                                    player.seekTo(0);
                                }
                            }
                        }

                        // Clearing the accumulators and flags ends the seek session. Hiding the
                        // overlay lets progressUpdater resume writing the labels and bar.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        forwarding = false;
                        rewinding = false;
                        forwardBackwardLayout.setVisibility(View.GONE);

                        // The seek bar's indicator view, shown by the arrow press, is hidden again
                        // once the seek has been applied.
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        // Controls are shown and a hide is queued 5 s later, so the new position
                        // stays on screen briefly.
                        showControls();
                        scheduleControlsHide();
                    }

                } else {

                    // Keeps polling every 100 ms until a seek has been applied. After that
                    // seekTimedOut stays true, so a leftover post ends here without rescheduling.
                    if (!seekTimedOut) {
                        new Handler().postDelayed(seekTimeoutTask, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Seasons as (map key, season number) pairs, plus the current season's episodes. onCreate
     * fills them from AppData.seasons only for M3U series, and episodesCopy holds the same entries
     * as episodes.
     */
    public Vector<IntRange> seasons = new Vector<>();
    public Vector<EpisodeDetail> episodes = new Vector<>();
    public Vector<EpisodeDetail> episodesCopy = new Vector<>();

    /**
     * Episode labels from the "series" extra, shown in episodesGrid through EpisodeAdapter.
     */
    public ArrayList seriesList = new ArrayList();
    /**
     * episodePos indexes episodes at the episode now playing. seasonNumber is the AppData.seasons
     * key of its season and also forms part of the saved-progress name.
     */
    public int episodePos, seasonNumber;
    /**
     * Once true, clockUpdater and progressUpdater stop reposting themselves. onDestroy and
     * saveProgress set it.
     */
    public boolean finished = false;

    /**
     * Writes "HH:mm | weekday, dd. month yyyy" into clockLabel and reposts itself every 20 s until
     * finished. onCreate sets the first value directly and schedules the first run.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {

                Calendar now = Calendar.getInstance();
                DateFormat dateFormat = new SimpleDateFormat("HH:mm");
                DateFormat dateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (clockLabel != null)
                    clockLabel.setText("" + dateFormat.format(now.getTime()) + " | " + dateFormat2.format(now.getTime()) + "");

                if (!finished) {
                    new Handler().postDelayed(this, 20000);
                }

            } catch (Exception e) {
                Log.d("Tavi", "Exception in setTime");
            }
        }
    };

    /**
     * Refreshes the time labels and progress bar through handler every 500 ms until finished. If
     * player is null after onPause, the first player call throws, the catch prints it and the
     * repost is skipped, so the loop halts until onResume posts it again.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            try {

                // While the seek overlay is visible, the labels and bar show the preview target
                // set by the arrow keys. This update is therefore skipped, but the loop keeps
                // rescheduling.
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {

                    long totalDuration = player.getDuration();

                    long currentDuration = player.getCurrentPosition();

                    // A negative duration means the player does not know it yet. Treating it as 0
                    // keeps the total label and the percentage from using a negative value.
                    if (player.getDuration() < 0) {
                        totalDuration = 0;
                    }

                    currentTimeText = playerUtils.formatTime(currentDuration);

                    totalTimeText = playerUtils.formatTime(totalDuration);

                    totalTimeLabel.setText("" + totalTimeText);

                    // The position can exceed the reported duration, so the current-time label is
                    // capped at the total.
                    if (currentDuration > totalDuration) {
                        currentTimeLabel.setText("" + totalTimeText);
                    } else {
                        currentTimeLabel.setText("" + currentTimeText);
                    }

                    try {

                        // A position of 0 is not recorded, so a freshly reset player does not
                        // erase the last real position that onResume restores.
                        if (player.getCurrentPosition() != 0) {
                            lastPosition = player.getCurrentPosition();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    float progress = playerUtils.getProgressPercentage(currentDuration, totalDuration);

                    progressBar.setProgress(progress);

                    // The indicator text is the library's PROGRESS placeholder followed by the
                    // formatted current time.
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }

                if (!finished) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public final void attachBaseContext(Context base) {
        // Wraps the base context with whatever LocaleHelper.applySavedLanguage returns, before any
        // resources are loaded.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }

    /**
     * Counts indicatorHider passes and is reset to 0 in onCreate before the first one.
     */
    public int indicatorHideCount = 0;

    /**
     * Hides the seek bar's indicator view repeatedly. It is first posted 100 ms after onCreate and
     * reposts every 50 ms while the count is below 5, so it runs six times, the last at about 350
     * ms.
     */
    public Runnable indicatorHider = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (indicatorHideCount < 5) {
                new Handler().postDelayed(indicatorHider, 50);
            }
            indicatorHideCount++;
        }
    };

    /**
     * Public View-argument handler that toggles playback; errors from togglePlayPause are printed.
     */
    public void bigPlayButton(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_movies_mobile_player);
        // Both branches keep the screen on and go fullscreen. On tablets the action bar is also
        // hidden and HomeActivity.hideSystemUi is called.
        if (getResources().getBoolean(R.bool.isTablet)) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_img);

        playPauseImage.setImageResource(R.drawable.pauseplay);

        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButton = (ImageView) findViewById(R.id.btnply);
        currentTimeLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        secForwardLabel = (TextView) findViewById(R.id.sec_forward);
        resolutionLabel = (TextView) findViewById(R.id.channel_resolution);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        livePoster = (ImageView) findViewById(R.id.live_poster);

        // The activity starts with no pending seek and with the resume offer still pending for the
        // first rendered frame.
        forwardSeconds = 0;
        backwardSeconds = 0;
        forwarding = false;
        rewinding = false;
        firstRender = true;
        orgName = "";
        gridFocused = false;


        // The display metrics are only read to log the density.
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();

        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        // Snaps heights near common panel sizes: for example, 1200 becomes 1080 and 700 becomes
        // 720. Values outside both ranges are kept as read.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();

        Log.d("ExoMoviesMobilePlayerA", "Width: " + screenWidth);

        // Widths are snapped the same way: 1900 becomes 1920 and 1300 becomes 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        subtitleView = (SubtitleView) findViewById(R.id.subtitle);

        // Subtitles start hidden; showSubtitleTracks shows the view when a real track is picked.
        subtitleView.setVisibility(View.GONE);

        // White text on a transparent background and window, with edge type 0 and the default
        // typeface.
        CaptionStyleCompat captionStyle = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, 0, Color.WHITE, null);

        subtitleView.setStyle(captionStyle);

        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + screenWidth * 9 / 16);

        // The clock is filled once right away, and clockUpdater then refreshes it every 20 s.
        try {
            clockLabel = (TextView) findViewById(R.id.vod_date_time);
            Calendar now = Calendar.getInstance();
            DateFormat dateFormat = new SimpleDateFormat("HH:mm");
            DateFormat dateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

            clockLabel.setText("" + dateFormat.format(now.getTime()) + " | " + dateFormat2.format(now.getTime()) + "");
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The store is created only if it is still null.
        if (channelStore == null) {
            channelStore = new ProgressStore(this);
        }

        seriesDatabase = new SeriesDatabase(this);

        episodesGrid = (GridView)findViewById(R.id.series_episodes_gridview);

        // A failure anywhere in this block, including a missing extras bundle, is printed and
        // skips the rest. Fields set later in the block, such as isM3uSeries, then keep their
        // defaults.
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

            // epPos and seasonNameNumberIs locate the playing episode within AppData.seasons.
            // restartWithSeason passes both when moving to the next episode.
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePos = getIntent().getExtras().getInt("epPos");
            }

            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }

            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
            }

            // The "series" extra is a list of strings shown in the episode grid. Item clicks on
            // the grid are ignored.
            if (getIntent().getExtras().containsKey("series")) {
                seriesList = getIntent().getExtras().getStringArrayList("series");
                seriesList.size();

                EpisodeAdapter episodeAdapter = new EpisodeAdapter(this, seriesList);
                episodesGrid.setAdapter(episodeAdapter);

                episodesGrid.setOnItemClickListener(new EmptyItemClickListener());

                // When the grid gains focus, its first item is selected and the seek bar's thumb
                // is hidden. gridFocused then makes left and right keys skip seeking for series.
                episodesGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {

                        if (hasFocus) {
                            gridFocused = true;
                            Log.d("ExoMoviesMobilePlayerA", "onFocusChange: " + hasFocus);
                            episodesGrid.requestFocus();
                            episodesGrid.setSelection(0);
                            progressBar.hideThumb(true);
                        } else {
                            gridFocused = false;
                            progressBar.hideThumb(false);
                        }
                    }
                });
            }

            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");

        } catch (Exception e) {
            e.printStackTrace();
        }

        vodLogo = (ImageView) findViewById(R.id.player_vod_logo);
        vodName = (TextView) findViewById(R.id.player_vod_name);

        // The URL is handed to setPlayer below and reused by onResume, the error fallback and
        // restartWithSeason.
        url = getIntent().getStringExtra("url");
        videoId = getIntent().getIntExtra("vId", 0);

        getIntent().getStringExtra("description");

        // name is the key for saved positions in channelStore and defaults to an empty string.
        if (getIntent().getExtras().containsKey("name")) {
            name = getIntent().getStringExtra("name");
        } else {
            name = "";
        }

        if (getIntent().getExtras().containsKey("orgName")) {
            vodName.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
        } else {
            vodName.setText("");
            orgName = "";
        }

        // Defaults to "vod". The value "series" enables end-of-playback handling and blocks
        // arrow-key seeking while the grid has focus.
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrSeries = "vod";
        }

        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodePos);

        // With an isTv extra, the live poster replaces the VOD title block. Both logos load
        // through Glide with a placeholder until the image arrives, and without a logo extra the
        // VOD view shows only the placeholder drawable.
        try {
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String imageUrl = getIntent().getExtras().getString("logo");
                Glide.with(this)
                        .load(imageUrl)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String imageUrl = getIntent().getExtras().getString("logo");
                    Glide.with(this)
                            .load(imageUrl)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(vodLogo);
                } else {
                    Glide.with(this)
                            .load(R.drawable.placeholderblue1)
                            .into(vodLogo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Copies the chosen season's episodes into episodes and episodesCopy, and lists every
            // season as a (key, seasonNumber) pair. playNextM3uPlease walks this episodes list.
            if (isM3uSeries) {

                episodes.clear();
                episodesCopy.clear();
                SeasonDetail season = AppData.seasons.get(seasonNumber);
                for (int i = 0; i < season.episodes.size(); i++) {
                    episodes.add(season.episodes.get(i));
                    episodesCopy.add(season.episodes.get(i));
                }

                seasons.clear();
                for (int key : AppData.seasons.keySet()) {
                    seasons.add(new IntRange(key, AppData.seasons.get(key).seasonNumber));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isM3uSeries) {
                // playingEpisode is the current item's episode number and forms part of the
                // saved-progress name and the history entry. If episodePos is out of range this
                // throws and the value stays null.
                playingEpisode = episodes.get(episodePos).episodeNum;
            }
            Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: " + playingEpisode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resetting the counter lets indicatorHider run its full six passes.
        indicatorHideCount = 0;
        new Handler().postDelayed(indicatorHider, 100);
        // The sample100_img view is hidden one second after start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView)findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);

        // playerUtils must exist before progressUpdater and the seek listener run, because both
        // format times through it.
        playerUtils = new ProgressCalculator();

        // Builds a fresh player for the URL and starts playback.
        setPlayer(url);

        progressBar.setProgress(0);
        progressBar.setMax(100);
        // The bar runs from 0 to 100. The first progress update comes after 500 ms and then
        // reschedules itself, and the controls hide 5 s after start.
        handler.postDelayed(progressUpdater, 500);
        scheduleControlsHide();

        progressBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                // Only changes with fromUser set cause a seek; other progress changes are ignored
                // here.
                if (seekParams.fromUser) {
                    long totalDuration = player.getDuration();
                    Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + seekParams.progress);
                    // The bar's progress plus one is turned into a millisecond position by
                    // playerUtils.progressToTimer against the current duration.
                    int targetPosition = playerUtils.progressToTimer(seekParams.progress + 1, totalDuration);

                    player.seekTo(targetPosition);

                    // The labels are refreshed from the player right after seekTo, capping the
                    // current label at the total the same way progressUpdater does.
                    long totalDuration2 = player.getDuration();
                    long currentDuration2 = player.getCurrentPosition();

                    totalTimeLabel.setText("" + playerUtils.formatTime(totalDuration2));

                    if (currentDuration2 > totalDuration2) {
                        currentTimeLabel.setText("" + playerUtils.formatTime(totalDuration2));
                    } else {
                        currentTimeLabel.setText("" + playerUtils.formatTime(currentDuration2));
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

        // Visibility changes of the window's system UI are ignored.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new EmptySystemUiListener());

        progressBar.setFocusable(false);

        // Reports the video id and URL in the background; a failure to start the task is printed.
        try {
            new SaveProgressTask().execute(new String[]{String.valueOf(videoId), url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uptime in milliseconds of the last left or right press. seekTimeoutTask waits until more
     * than 1000 ms have passed since then.
     */
    public long lastSeekTime = 0;

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first hides visible controls. Only when the controls are already hidden does it
        // open the exit dialog, whose OK and cancel buttons get PlayerExitClickListener and
        // DismissDialogListener2. Back is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView)findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {

                    final Dialog dialog = new Dialog(this);
                    LayoutInflater factory = getLayoutInflater();
                    final View deleteDialogView = factory.inflate(R.layout.exit_player_dialog, null);

                    final Button ok = (Button) deleteDialogView.findViewById(R.id.exit_ok_button);
                    final Button cancel = (Button) deleteDialogView.findViewById(R.id.exit_cancel_button);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(deleteDialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ok.setOnClickListener(new PlayerExitClickListener(this, dialog));

                    cancel.setOnClickListener(new DismissDialogListener2(dialog));

                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up and down only reveal the controls and queue their hide; the key still reaches
            // super.onKeyDown.
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleControlsHide();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            togglePlayPause();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            // For a series with the episode grid focused, the arrow key is consumed here and no
            // seek starts.
            if (gridFocused) {
                if (vodOrSeries.equals("series")) {
                    return true;
                }
            }
            // Turning to rewind discards any pending forward steps. Each press moves the target
            // another 10 s back.
            forwardSeconds = 0;
            forwarding = false;
            rewinding = true;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // A visible overlay means a seek session is already open, so only the press time and
            // the preview change. The seekTimeoutTask already polling picks up the new total.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();

                backwardSeconds -= 10;
                long targetPosition = player.getCurrentPosition() + (backwardSeconds * 1000);
                // The preview shows 0:00 when the target would fall at or before the start,
                // matching the seek to 0 that seekTimeoutTask makes in that case.
                if (targetPosition > 0) {
                    secForwardLabel.setText(playerUtils.formatTime(targetPosition) + " / " + playerUtils.formatTime(player.getDuration()));
                    float progress = playerUtils.getProgressPercentage(targetPosition, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + playerUtils.formatTime(targetPosition));
                    currentTimeLabel.setText("" + playerUtils.formatTime(targetPosition));
                } else {
                    secForwardLabel.setText("0:00" + " / " + playerUtils.formatTime(player.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    currentTimeLabel.setText("0:00");
                }

            } else {

                // First press of a session: clear seekTimedOut, start polling after 100 ms and
                // show the overlay. The preview below works as in the branch above.
                seekTimedOut = false;

                new Handler().postDelayed(seekTimeoutTask, 100);

                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                backwardSeconds -= 10;

                long targetPosition = player.getCurrentPosition() + (backwardSeconds * 1000);
                if (targetPosition > 0) {
                    secForwardLabel.setText(playerUtils.formatTime(targetPosition) + " / " + playerUtils.formatTime(player.getDuration()));
                    float progress = playerUtils.getProgressPercentage(targetPosition, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + playerUtils.formatTime(targetPosition));
                    currentTimeLabel.setText("" + playerUtils.formatTime(targetPosition));
                } else {
                    secForwardLabel.setText("0:00" + " / " + playerUtils.formatTime(player.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    currentTimeLabel.setText("0:00");
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Same series-grid rule as for the left key.
            if (gridFocused) {
                if (vodOrSeries.equals("series")) {
                    return true;
                }
            }
            // Turning to fast-forward discards any pending backward steps.
            backwardSeconds = 0;
            forwarding = true;
            rewinding = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Repeat press within an open session. A target past the duration is previewed as the
            // end, with the bar at 100.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();

                forwardSeconds += 10;
                long targetPosition = player.getCurrentPosition() + (forwardSeconds * 1000);
                if (targetPosition <= player.getDuration()) {
                    secForwardLabel.setText(playerUtils.formatTime(targetPosition) + " / " + playerUtils.formatTime(player.getDuration()));
                    float progress = playerUtils.getProgressPercentage(targetPosition, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + playerUtils.formatTime(targetPosition));
                    currentTimeLabel.setText("" + playerUtils.formatTime(targetPosition));
                } else {
                    secForwardLabel.setText(playerUtils.formatTime(player.getDuration()) + " / " + playerUtils.formatTime(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + playerUtils.formatTime(player.getDuration()));
                    currentTimeLabel.setText("" + playerUtils.formatTime(player.getDuration()));
                }

            } else {

                // First press of a forward session starts the 100 ms polling and shows the
                // overlay.
                seekTimedOut = false;

                new Handler().postDelayed(seekTimeoutTask, 100);

                lastSeekTime = SystemClock.uptimeMillis();

                forwardBackwardLayout.setVisibility(View.VISIBLE);

                forwardSeconds += 10;
                long targetPosition = player.getCurrentPosition() + (forwardSeconds * 1000);
                if (targetPosition <= player.getDuration()) {
                    secForwardLabel.setText(playerUtils.formatTime(targetPosition) + " / " + playerUtils.formatTime(player.getDuration()));
                    float progress = playerUtils.getProgressPercentage(targetPosition, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + playerUtils.formatTime(targetPosition));
                    currentTimeLabel.setText("" + playerUtils.formatTime(targetPosition));
                } else {
                    secForwardLabel.setText(playerUtils.formatTime(player.getDuration()) + " / " + playerUtils.formatTime(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + playerUtils.formatTime(player.getDuration()));
                    currentTimeLabel.setText("" + playerUtils.formatTime(player.getDuration()));
                }
            }
        }

        // Every key except back and the series-grid arrow cases also reaches the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the center key is consumed, because the toggle already happened on key down.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Acts only when the controls are hidden, and then requests focus for the seek bar.
     */
    public final void showControls() {

        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }

    }

    /**
     * Posted by scheduleControlsHide; it hides only the controls layout, not the upper layout.
     */
    public Runnable controlsHider = new Runnable() {
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    public void playPause(View view) {

        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleControlsHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Every touch or key press removes the queued hide and queues a new one, so the controls
     * disappear 5 s after the last interaction.
     */
    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();

        handler.removeCallbacks(controlsHider);
        scheduleControlsHide();
    }

    /**
     * Queues controlsHider on handler to run after 5000 ms.
     */
    public final void scheduleControlsHide() {
        handler.postDelayed(controlsHider, 5000);
    }

    /**
     * Pausing shows the upper bar and controls with the start icon. Resuming hides both and shows
     * the pause icon. Nothing happens without a player.
     */
    public final void togglePlayPause() {

        if (player == null) {
            return;
        }

        if (player.getPlayWhenReady()) {

            player.setPlayWhenReady(false);

            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {

            player.setPlayWhenReady(true);
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * releasePlayer leaves player null, so a fresh player and track selector are always built, and
     * fallbackTried is cleared for the new URL.
     */
    private void setPlayer(String url) {
        releasePlayer();
        fallbackTried = false;
        if (player == null) {
            initPlayer();
        }

        // HTTP loads go through a new OkHttp client wrapped by DefaultDataSourceFactory, which
        // also serves non-HTTP URIs and feeds the bandwidth meter.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


        OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(client);

        DefaultDataSourceFactory dateSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, httpDataSourceFactory);


        // The source type is chosen by substrings of the last path segment. For example,
        // "index.m3u8" selects HLS, "manifest.mpd" selects DASH, and "movie.mkv" falls through to
        // a progressive source. A match can be anywhere in the segment, and only all-lowercase or
        // all-uppercase spellings are checked.
        String path = Uri.parse(url).getLastPathSegment();

        MediaSource videoSource;

        if (path.contains("m3u8") || path.contains("m3u") || path.contains("M3U8") || path.contains("M3U")) {
            sourceType = "hlsvideo";
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dateSourceFactory);
            factory.setExtractorFactory(hlsExtractorFactory);
            videoSource = factory.createMediaSource(Uri.parse(url));

        } else if (path.contains("mpd") || path.contains("MPD")) {

            sourceType = "dashvideo";

            videoSource = new DashMediaSource.Factory(dateSourceFactory).createMediaSource(Uri.parse(url));

        } else {
            sourceType = "mpegvideo";

            // Progressive loading checks whether to continue every 1 048 576 bytes (1 MiB).
            videoSource = new ProgressiveMediaSource.Factory(dateSourceFactory, new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(Uri.parse(url));

        }

        // Playback starts as soon as the prepared source is ready.
        player.prepare(videoSource);

        player.setPlayWhenReady(true);
    }

    @Override
    public final void onDestroy() {
        // Setting finished stops the clock and progress loops before the player is released.
        finished = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // The player is released whenever the activity leaves the foreground, and
        // ClearProgressTask is started. lastPosition keeps the spot for onResume.
        super.onPause();

        try {

            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            releasePlayer();
            new ClearProgressTask().execute(new Integer[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        try {
            // On first start the player already exists from onCreate, so nothing happens. After
            // onPause it rebuilds the player, seeks to lastPosition if one was recorded, and
            // restarts progressUpdater, removing any queued run first so only one loop runs.
            if (player == null) {
                setPlayer(url);
                if (lastPosition > 0) {
                    player.seekTo(lastPosition);
                }
                handler.removeCallbacks(progressUpdater);
                handler.postDelayed(progressUpdater, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the player around an adaptive track selector kept in trackSelector, which selectTrack
     * and the track lists depend on. Video renders to surfaceView and text output goes to
     * subtitleView.
     */
    public final void initPlayer() {

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        DefaultLoadControl loadControl = new DefaultLoadControl();

        // Default renderers and load control; the track selector is the one stored above.
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        player.setVideoSurfaceView(surfaceView);
        player.addTextOutput(subtitleView);
        player.addListener(new Player.EventListener() {

            @Override
            public void onShuffleModeEnabledChanged(boolean enabled) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // playbackState follows Player: 1 is idle, 3 is ready and 4 is ended. State 2
                // (buffering) is ignored.
                switch (playbackState) {
                    case 1: // idle

                        Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: State idle called "+lastPosition+" "+player.getDuration());
                        break;
                    case 3: // ready

                        if (player == null) {
                            return;
                        }

                        if (resolutionLabel == null) {
                            return;
                        }

                        // Shows the video size, such as "1920 x 1080". If there is no video format
                        // the access throws and the exception is printed.
                        try {
                            Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: "+player.getVideoFormat().width);
                            Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: "+player.getVideoFormat().height);

                            resolution = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                            resolutionLabel.setText(resolution);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 4: // ended
                        Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: State end called...");

                        try {

                            // At the end of a series episode, the isM3uSeries extra is read again
                            // and, when true, the next episode is started.
                            if (vodOrSeries.equalsIgnoreCase("series")) {

                                if (getIntent().getExtras().containsKey("isM3uSeries")) {
                                    isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
                                    if (isM3uSeries) {
                                        playNextM3uPlease(ExoMoviesMobilePlayerActivity.this);
                                    }
                                }

                                getIntent().getExtras().containsKey("series");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("ExoMoviesMobilePlayerA", "onPlayerError: called "+sourceType);
                // fall back between progressive and HLS playback before giving up
                if (!fallbackTried && sourceType.equals("mpegvideo")) {
                    // Progressive playback failed, so the player is rebuilt and the same URL is
                    // retried as HLS. fallbackTried is set first, so an error from the retry falls
                    // through to the toast.
                    fallbackTried = true;

                    String url = ExoMoviesMobilePlayerActivity.this.url;

                    releasePlayer();
                    if (player == null) {
                        initPlayer();
                    }

                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    OkHttpClient client = clientBuilder.build();

                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


                    OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(client);

                    DefaultDataSourceFactory dateSourceFactory = new DefaultDataSourceFactory(ExoMoviesMobilePlayerActivity.this, bandwidthMeter, httpDataSourceFactory);


                    sourceType = "hlsvideo";
                    DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
                    HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dateSourceFactory);
                    factory.setExtractorFactory(hlsExtractorFactory);
                    HlsMediaSource videoSource = factory.createMediaSource(Uri.parse(url));

                    player.prepare(videoSource);

                    player.setPlayWhenReady(true);
                } else if (!fallbackTried && sourceType.equals("hlsvideo")) {
                    // HLS playback failed, so the same URL is retried once as a progressive
                    // source.
                    fallbackTried = true;
                    String url = ExoMoviesMobilePlayerActivity.this.url;

                    releasePlayer();
                    if (player == null) {
                        initPlayer();
                    }

                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    OkHttpClient client = clientBuilder.build();

                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


                    OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(client);

                    DefaultDataSourceFactory dateSourceFactory = new DefaultDataSourceFactory(ExoMoviesMobilePlayerActivity.this, bandwidthMeter, httpDataSourceFactory);


                    sourceType = "mpegvideo";

                    ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dateSourceFactory, new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(Uri.parse(url));

                    player.prepare(videoSource);

                    player.setPlayWhenReady(true);
                } else {
                    // DASH errors, and any error after one retry, only show the stream_error
                    // toast; the player is left as it is.
                    Toast.makeText(ExoMoviesMobilePlayerActivity.this, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onLoadingChanged(boolean enabled) {

            }

            @Override
            public void onRepeatModeChanged(int reason) {

            }

            @Override
            public void onPositionDiscontinuity(int mode) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

        });

        player.addVideoListener(new VideoListener() {

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame() {

                Log.e("ExoMoviesMobilePlayerA", "player render first time...");
                // The resume check below runs only once per instance; the track collection after
                // it runs on every first-frame callback.
                if (firstRender) {

                    // channelKey is the name extra. A saved entry for it is offered only when the
                    // stored time, parsed as milliseconds, is within the current duration.
                    channelKey = name;
                    if (channelStore.getNames().contains(channelKey)) {
                        final long channelTime = Long.parseLong(channelStore.getTime(channelKey));

                        Log.d("Tavi", "channelTime: " + channelTime + " " + player.getDuration());
                        // offer to resume from the saved position
                        if (channelTime <= player.getDuration()) {

                            // Playback pauses behind the dialog. Resume restarts playback and
                            // seeks to the saved time, while Start plays from the current position
                            // and deletes the saved entry.
                            showControls();
                            player.setPlayWhenReady(false);
                            playPauseImage.setImageResource(R.drawable.startplay);

                            final Dialog dialog = new Dialog(ExoMoviesMobilePlayerActivity.this);
                            LayoutInflater factory = getLayoutInflater();
                            final View deleteDialogView = factory.inflate(R.layout.app_player_dialog, null);

                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            dialog.setContentView(deleteDialogView);
                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Button resume = (Button) deleteDialogView.findViewById(R.id.dialog_resume);
                            Button start = (Button) deleteDialogView.findViewById(R.id.dialog_start);

                            // Cancelling the dialog closes it without touching the player, so
                            // playback stays paused.
                            dialog.setCancelable(true);

                            resume.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    try {
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.GONE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseImage.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        scheduleControlsHide();
                                        player.seekTo(channelTime);
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            start.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    try {
                                        channelStore.remove(channelKey);
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.GONE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseImage.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        scheduleControlsHide();
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dialog.show();
                        }
                    }
                    // Cleared even when no dialog was shown, so later first-frame callbacks skip
                    // the resume check.
                    firstRender = false;
                }

                // The lists are rebuilt from scratch with one item per format, each storing group
                // index j, the group array and renderer index i. Renderer types 1, 2 and 3 are
                // audio, video and text, and CEA-608 captions are left out of the subtitle list.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                subtitleTracks = new ArrayList<>();
                audioTracks = new ArrayList<>();
                videoTracks = new ArrayList<>();
                if (mappedTrackInfo != null) {
                    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
                        for (int j = 0; j < groups.length; j++) {
                            TrackGroup trackGroup = groups.get(j);
                            for (int k = 0; k < trackGroup.length; k++) {
                                Format format = trackGroup.getFormat(k);
                                switch (player.getRendererType(i)) {
                                    case 1: // audio
                                        audioTracks.add(new TrackItem(j, groups, i, format.language));
                                        break;
                                    case 2: // video
                                        videoTracks.add(new TrackItem(j, groups, i, String.valueOf(format.bitrate)));
                                        break;
                                    case 3: // text
                                        if (!format.sampleMimeType.equals("application/cea-608"))
                                            subtitleTracks.add(new TrackItem(j, groups, i, format.language));
                                        break;
                                }
                            }
                        }
                    }

                    // The disable entry has -1 indices and no groups, which the subtitle dialog
                    // turns into a selectTrack call with -1.
                    if (subtitleTracks.size() > 0) {
                        subtitleTracks.add(0, new TrackItem(-1, null, -1, "disable"));
                    }
                }
            }
        });
    }

    /**
     * Advances episodePos, but at the last episode it steps back and does nothing. Example: with 5
     * episodes and episodePos 4, the increment gives 5, which is out of range, so it returns to 4
     * and nothing plays.
     */
    public static void playNextM3uPlease(ExoMoviesMobilePlayerActivity activity) {

        try {

            boolean playNext = false;

            if (activity.episodes != null) {

                if (!activity.episodes.isEmpty()) {

                    playNext = true;

                    activity.episodePos++;

                    if (activity.episodePos >= activity.episodes.size()) {
                        activity.episodePos--;
                        playNext = false;
                    }

                }

            }

            if (playNext) {

                // The next URL is AppConfig's serverUrl, then /series/, username, password, and
                // the next episode's id plus its container extension.
                activity.url = AppConfig.serverUrl + "/series/" + AppConfig.username + "/" + AppConfig.password + "/" + activity.episodes.get(activity.episodePos).id + "." + activity.episodes.get(activity.episodePos).containerExtension;

                // name is first set to the current episode's key, orgName + season +
                // playingEpisode ("Show", 2 and "3" give "Show23"), so saveProgress stores the
                // finished episode's position and history. saveProgress also sets finished,
                // stopping this instance's loops.
                activity.name = activity.orgName+""+activity.seasonNumber+""+activity.playingEpisode;

                Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: "+ activity.name);

                try {
                    activity.saveProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.name = activity.orgName+""+activity.seasonNumber+""+activity.episodes.get(activity.episodePos).episodeNum;

                Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: "+ activity.name);

                // Only after saving does name switch to the next episode's key; the restart then
                // carries it to the new instance.
                activity.restartWithSeason(activity.seasonNumber);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new instance of this activity with the current url, name, orgName, episodePos and
     * the given season, then finishes this one. The new onCreate rebuilds the episode list from
     * AppData.seasons, and the logo extra is copied from this activity's Intent.
     */
    public final void restartWithSeason(int seasonNo) {
        try {

            Intent intent = new Intent(this, ExoMoviesMobilePlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("description", "");
            intent.putExtra("logo", getIntent().getExtras().getString("logo"));
            intent.putExtra("name", name);
            intent.putExtra("orgName", orgName);
            intent.putExtra("vodOrSeries", "series");
            intent.putExtra("epPos", episodePos);
            intent.putExtra("seasonNameNumberIs", seasonNo);
            intent.putExtra("isM3uSeries", true);
            intent.putExtra("sFocus", "naturalepisode");
            intent.putExtra("mGenre", "movieGenre");
            intent.putExtra("mYear", "movieYear");
            intent.putExtra("series_stream_id", "");

            startActivityForResult(intent, 1002);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists audioTracks as collected at the last first-frame callback in a dialog that stays open
     * after a pick.
     */
    public final void showAudioTracks() {

        try {

            final Dialog alexOptionsDialog = new Dialog(this);

            LayoutInflater factory = getLayoutInflater();
            final View deleteDialogView = factory.inflate(R.layout.audio_track_listview, null);

            final ListView listView = (ListView) deleteDialogView.findViewById(R.id.series_ep_listview);

            alexOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            alexOptionsDialog.setContentView(deleteDialogView);
            try {
                alexOptionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackAdapter = new TrackListAdapter(this, audioTracks);
            listView.setAdapter(audioTrackAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    try {
                        if (audioTracks != null) {

                            if (!audioTracks.isEmpty()) {


                                // Picking an item forces track 0 of its group on its renderer.
                                // Items from one group share that group index, so any of them
                                // selects the same track.
                                TrackItem track = audioTracks.get(position);

                                TrackGroup trackGroup = (track.trackGroups == null) ? null : track.trackGroups.get(track.groupIndex);

                                if (trackGroup == null) {
                                    selectTrack(ExoMoviesMobilePlayerActivity.this, -1, null, -1);
                                } else {
                                    selectTrack(ExoMoviesMobilePlayerActivity.this, track.groupIndex, track.trackGroups, track.rendererIndex);
                                    String formatId = trackGroup.getFormat(0).id;
                                }

                                // Only the picked item keeps a selectedPosition; every other item
                                // is set to -1 before the adapter is refreshed.
                                track.selectedPosition = position;

                                for (int i = 0; i < audioTracks.size(); i++) {
                                    TrackItem other = audioTracks.get(i);
                                    if (i != position) {
                                        other.selectedPosition = -1;
                                    }
                                }

                                if (audioTrackAdapter != null) {
                                    audioTrackAdapter.notifyDataSetChanged();
                                }

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            alexOptionsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showAudioTracks, applied to subtitleTracks, and it also switches subtitleView
     * on or off.
     */
    public final void showSubtitleTracks() {

        try {

            final Dialog alexOptionsDialog = new Dialog(this);

            LayoutInflater factory = getLayoutInflater();
            final View deleteDialogView = factory.inflate(R.layout.subtitle_listview, null);

            final ListView listView = (ListView) deleteDialogView.findViewById(R.id.series_ep_listview);

            alexOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            alexOptionsDialog.setContentView(deleteDialogView);
            try {
                alexOptionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            subtitleAdapter = new TrackListAdapter(this, subtitleTracks);
            listView.setAdapter(subtitleAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    try {
                        if (subtitleTracks != null) {

                            if (!subtitleTracks.isEmpty()) {


                                TrackItem track = subtitleTracks.get(position);

                                TrackGroup trackGroup = (track.trackGroups == null) ? null : track.trackGroups.get(track.groupIndex);

                                if (trackGroup == null) {
                                    selectTrack(ExoMoviesMobilePlayerActivity.this, -1, null, -1);
                                    Log.d("ExoMoviesMobilePlayerA", "onItemClick: if called...");
                                } else {
                                    Log.d("ExoMoviesMobilePlayerA", "onItemClick: else called..."+track.groupIndex+" "+track.trackGroups+" "+track.rendererIndex);
                                    selectTrack(ExoMoviesMobilePlayerActivity.this, track.groupIndex, track.trackGroups, track.rendererIndex);
                                    String formatId = trackGroup.getFormat(0).id;
                                }
                                track.selectedPosition = position;

                                for (int i = 0; i < subtitleTracks.size(); i++) {
                                    TrackItem other = subtitleTracks.get(i);
                                    if (i != position) {
                                        other.selectedPosition = -1;
                                    }
                                }

                                // the first entry is the "disable" item
                                if (position == 0) {
                                    subtitleView.setVisibility(View.GONE);
                                } else {
                                    subtitleView.setVisibility(View.VISIBLE);
                                }

                                if (subtitleAdapter != null) {

                                    subtitleAdapter.notifyDataSetChanged();

                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            alexOptionsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets finished, which stops the clock and progress loops. A position is saved only when the
     * duration is known and more than 60 000 ms have played. Example: at 45 000 ms nothing is
     * stored, while at 125 000 ms the entry under name is updated, or added along with the
     * duration.
     */
    public final void saveProgress() {

        try {
            finished = true;
            String channelKey = name;
            long position = player.getCurrentPosition();

            Log.d("ExoMoviesMobilePlayerA", "back: " + channelKey + " " + position + " " + player.getDuration());

            // A negative duration means the player does not know the length, so no position is
            // stored.
            if (player.getDuration() < 0) {
                Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");
            } else {
                if (channelStore.getNames().contains(channelKey)) {
                    Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + position);
                    if (position > 60000) {
                        channelStore.update(channelKey, String.valueOf(position));
                    }

                } else {
                    if (position > 60000) {
                        channelStore.add(channelKey, String.valueOf(position), String.valueOf(player.getDuration()));
                        Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + String.valueOf(position) + " " + String.valueOf(player.getDuration()));
                    }
                }
            }

            // M3U series also record orgName, the season key and the current episode in
            // seriesDatabase.
            if (isM3uSeries) {
                saveHistory(orgName, String.valueOf(seasonNumber), playingEpisode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the stored episode for an existing series name or inserts a new row, and does
     * nothing while seriesDatabase is null. Failures are printed.
     */
    public final void saveHistory(String name, String seasonNo, String episodeNo) {
        try {
            if (seriesDatabase != null) {

                if (seriesDatabase.hasSeries(name)) {
                    Log.d("ExoMoviesMobilePlayerA", "update please..." + name+" "+seasonNo+" "+episodeNo);
                    seriesDatabase.updateSeriesEpisode(name, seasonNo, episodeNo);
                } else {
                    Log.d("ExoMoviesMobilePlayerA", "add please..." + name+" "+seasonNo+" "+episodeNo);
                    seriesDatabase.insertSeriesEpisode(name, seasonNo, episodeNo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reuses recycled rows through a ViewHolder kept in the view's tag, inflating
     * series_player_listitems only when convertView is null, and shows each string as the row
     * label.
     */
    public final class EpisodeAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;
        public List<String> items;

        public EpisodeAdapter(Context context, List<String> items) {
            super(context, R.layout.series_player_listitems, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems, null);

                holder.label = (TextView) convertView.findViewById(R.id.episode_tv);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText("" + items.get(position).toString());

            return convertView;
        }
    }

    public final class ViewHolder {
        public TextView label;
    }

    /**
     * Public View-argument handler that opens the player menu; errors are printed.
     */
    public void languageOptions(View view) {

        try {
            showPlayerMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The audio and subtitle buttons open their own dialogs on top of this menu, which stays open;
     * exit only dismisses the menu.
     */
    public final void showPlayerMenu() {
        try {

            final Dialog alexOptionsDialog = new Dialog(this);

            LayoutInflater factory = getLayoutInflater();
            final View deleteDialogView = factory.inflate(R.layout.player_mobile_menu, null);

            Button audio = (Button) deleteDialogView.findViewById(R.id.audio_track_bt);
            Button subtitle = (Button) deleteDialogView.findViewById(R.id.subtitle_track_bt);
            Button exit = (Button) deleteDialogView.findViewById(R.id.exit_bt);

            alexOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            alexOptionsDialog.setContentView(deleteDialogView);
            try {
                alexOptionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        showAudioTracks();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            subtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        showSubtitleTracks();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Dismisses this menu only if it is still showing.
            exit.setOnClickListener(new DismissDialogListener(alexOptionsDialog));

            alexOptionsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A groupIndex of -1 marks the disable entry and takes the first parameter path. Otherwise
     * track 0 of the chosen group is forced on that renderer. The new parameters take effect
     * through setParameters().
     */
    public static void selectTrack(ExoMoviesMobilePlayerActivity activity, int groupIndex, TrackGroupArray groups, int rendererIndex) {
        DefaultTrackSelector selector;
        DefaultTrackSelector.ParametersBuilder parameters;
        if (groupIndex == -1) {
            selector = activity.trackSelector;
            // buildUponParameters starts from the current parameters, so overrides on other
            // renderers are kept.
            parameters = selector.buildUponParameters();
            parameters.clearSelectionOverrides(rendererIndex);
        } else {
            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, 0);
            selector = activity.trackSelector;
            parameters = selector.buildUponParameters();
            parameters.setSelectionOverride(rendererIndex, groups, selectionOverride);
        }
        // Applying the builder makes the selector choose tracks again for the media that is
        // playing.
        selector.setParameters(parameters);
    }

}
