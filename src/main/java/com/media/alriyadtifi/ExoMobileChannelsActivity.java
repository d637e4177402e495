/*
 * Mobile live-TV screen made of a category list, a channel list and an ExoPlayer preview on a
 * SurfaceView that can be blown up to full screen. Choosing a category refills the shared channels
 * vector that backs the channel adapter, and clicking a channel calls playChannel, which builds
 * the stream URL, picks an HLS, DASH or progressive source, starts playback and queues a short-EPG
 * request. Self-reposting runnables compare SystemClock timestamps to hide the sample image, the
 * info overlay and the full-screen controls, while progressRunnable redraws the programme seek bar
 * every 8 seconds until onDestroy sets destroyed. The player is released in onPause and rebuilt
 * through playChannel in onResume, and isActive decides whether a prepared source actually starts.
 */
package com.media.alriyadtifi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.CategoryAdapter;
import app.adapters.ChannelInfoAdapter;
import app.adapters.ShortEpgMobileAdapter;
import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;
import app.model.LiveStream;
import app.model.LocalEpgProgram;
import app.model.StreamCategory;
import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.CloseDialogListener;
import app.ui.EpgResponseListener;
import app.ui.ErrorPrintListener;
import app.ui.ExoPlayerEventListener;
import app.ui.ExoTrackSelectionListener;
import app.ui.LocaleHelper;
import app.ui.SearchChannelsClickListener;
import app.ui.TrackItem;
import app.util.ProgressCalculator;

import com.android.volley.toolbox.Volley;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import okhttp3.OkHttpClient;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

/**
 * Nearly all state lives in public fields, and the static helpers requestShortEpg and
 * updateProgress read and write them through the activity instance they are given.
 */
public class ExoMobileChannelsActivity extends Activity {

    private static final String TAG = "ExoMobileChannelsAct";

    /**
     * Overlay image that playChannel shows on API 26+ and that hideSampleRunnable hides once it
     * has stayed visible for more than 700 ms.
     */
    public ImageView playingSampleImage;
    /**
     * Uptime in ms when the sample image was last shown; playChannel refreshes it on every channel
     * change while the image is visible, so fast zapping keeps the image up.
     */
    public long sampleShownAt;
    /**
     * Ends the sample polling loop: set true when the runnable hides the image, and reset to false
     * by playChannel just before it starts a new loop.
     */
    public boolean sampleHidden;
    /**
     * Polls every 100 ms instead of hiding after a fixed delay, so a later refresh of
     * sampleShownAt extends the visible time. Example: shown at uptime 10,000; a pass at 10,400
     * sees 400, which is not above 700, and reposts; a pass at 10,800 sees 800 and hides the
     * image. Each pass creates a new Handler on the calling thread's looper, which for these posts
     * is the main thread.
     */
    public Runnable hideSampleRunnable = new Runnable() {

        public void run() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis() - ExoMobileChannelsActivity.this.sampleShownAt;
                if (uptimeMillis > 700) {
                    ExoMobileChannelsActivity.this.sampleHidden = true;
                    ExoMobileChannelsActivity.this.playingSampleImage.setVisibility(View.GONE);
                } else if (!ExoMobileChannelsActivity.this.sampleHidden) {
                    // The repost happens only while sampleHidden is false, so once the image has
                    // been marked hidden no further pass is queued.
                    new Handler().postDelayed(ExoMobileChannelsActivity.this.hideSampleRunnable, 100);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    };

    /**
     * Read from a boolean resource; on tablets onCreate adds extra window settings and
     * applyFullScreenUi hides the system UI, while phones only get the fullscreen and
     * keep-screen-on flags.
     */
    public boolean isTablet;
    public String extraInfo;

    /**
     * Adapter over the channels vector itself, so every change to channels must be followed by
     * notifyDataSetChanged before the list shows it.
     */
    public ChannelInfoAdapter channelAdapter;

    /**
     * Channels currently listed; list positions equal indexes here, so the click index i and
     * selectedPosition both point into this vector. Category clicks, favourite removal and the
     * parental-lock unlock clear or refill it.
     */
    public Vector<LiveStream> channels = new Vector<LiveStream>();
    public Handler handler = new Handler();

    /**
     * Replays currentStream; playChannel removes any pending post of it from handler before
     * switching, so a replay queued there does not fire after a newer channel has started.
     */
    public Runnable replayRunnable = new Runnable() {
        public void run() {
            playChannel(ExoMobileChannelsActivity.this.currentStream);
        }
    };
    /**
     * Copied from AppConfig in onCreate and used as path segments of the stream URL, whereas the
     * EPG URLs read AppConfig.username and AppConfig.password directly.
     */
    public String username;
    public String password;
    /**
     * Static, so it is created by the first instance's onCreate and reused by later ones; its keys
     * are AppConfig.serverUrl followed by the channel name.
     */
    public static FavouritesStore favouritesStore;
    /**
     * True while category position 0, the favourites list, is shown; the long-press dialog then
     * offers removal instead of adding.
     */
    public boolean showingFavourites = false;
    /**
     * Name of the channel last long-pressed; the dialog's button handlers read it when clicked,
     * not when the dialog was built.
     */
    public String selectedChannelName = "";
    /**
     * Set in onDestroy; progressRunnable checks it before reposting, which ends its 8-second loop.
     */
    public boolean destroyed;
    /**
     * Uptime in ms when the channel info overlay was last shown or refreshed by enterFullScreen,
     * playNext or playPrevious.
     */
    public long infoShownAt;
    public boolean infoHidden = false;
    /**
     * Same polling pattern as the sample image, with a 5000 ms limit checked every 1000 ms.
     * Example: overlay shown at uptime 20,000; the pass at 25,000 sees exactly 5000, which is not
     * above the limit, so it reposts, and the pass at 26,000 hides the layout and sets infoHidden.
     */
    public Runnable hideInfoRunnable = new Runnable() {

        public void run() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis() - ExoMobileChannelsActivity.this.infoShownAt;
                if (uptimeMillis > 5000) {
                    ExoMobileChannelsActivity.this.infoHidden = true;
                    if (ExoMobileChannelsActivity.this.channelInfoLayout != null)
                        ExoMobileChannelsActivity.this.channelInfoLayout.setVisibility(View.GONE);
                } else if (!ExoMobileChannelsActivity.this.infoHidden) {
                    new Handler().postDelayed(ExoMobileChannelsActivity.this.hideInfoRunnable, 1000);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    };

    /**
     * False between onPause and onResume; playChannel only prepares and starts the source while
     * this is true, but still records currentStream so onResume can restart it.
     */
    public boolean isActive;

    /**
     * Switched only by enterFullScreen and exitFullScreen; it changes what category clicks,
     * channel clicks, surface touches, the D-pad keys and the back key do.
     */
    public boolean isFullScreen;
    /**
     * True while the favourites dialog is open; channel clicks are ignored meanwhile, and the
     * dialog's buttons reset it.
     */
    public boolean dialogOpen = false;
    /**
     * Loaded in onCreate; used to fade the full-screen controls in on touch and out in
     * hideControlsRunnable.
     */
    public Animation fadeOut = null, fadeIn = null;
    /**
     * All posts and removals of hideControlsRunnable go through this one handler, so
     * removeCallbacks can cancel the previous 5-second timer before a new one is posted.
     */
    public Handler controlsHandler = null;
    /**
     * Fades out and hides the next and previous buttons and the back arrow, but only while still
     * in full screen; exitFullScreen hides them itself.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            android.util.Log.d("Tove", "here");

            if (ExoMobileChannelsActivity.this.isFullScreen) {
                ExoMobileChannelsActivity.this.nextButton.startAnimation(ExoMobileChannelsActivity.this.fadeOut);
                ExoMobileChannelsActivity.this.prevButton.startAnimation(ExoMobileChannelsActivity.this.fadeOut);
                ExoMobileChannelsActivity.this.backArrowLayout.startAnimation(ExoMobileChannelsActivity.this.fadeOut);
                ExoMobileChannelsActivity.this.nextButton.setVisibility(View.GONE);
                ExoMobileChannelsActivity.this.prevButton.setVisibility(View.GONE);
                ExoMobileChannelsActivity.this.backArrowLayout.setVisibility(View.GONE);
            }
        }
    };
    public ListView categoryList, channelList;
    public ListView shortEpgList;
    /**
     * Adapter over the shortEpg vector itself, so it shows whatever that vector holds after a
     * notify.
     */
    public ShortEpgMobileAdapter shortEpgAdapter;
    /**
     * Short EPG of the current channel; progressRunnable treats element 0 as the running
     * programme, with start and end as HH:mm strings.
     */
    public Vector<LocalEpgProgram> shortEpg = new Vector<LocalEpgProgram>();
    /**
     * Every 8 seconds on API 26+, recomputes the seek-bar position of the running programme from
     * element 0 of shortEpg and refetches the EPG when that programme ends. onCreate posts the
     * first run after 3 seconds, and each run posts the next one until destroyed is set.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                // Runs only on API 26+, matching onCreate, which only creates requestDateFormat
                // there, and requestShortEpg formats with it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (currentStream != null && shortEpg != null && !shortEpg.isEmpty()) {

                        Log.d(TAG, "run: called...1");
                        Calendar c = Calendar.getInstance();

                        // Refetches when the programme's end equals the current minute. Example:
                        // end "21:00" and clock at 21:00:05 gives a match. Because the check runs
                        // every 8 seconds, it can match several times within that minute, queuing
                        // a request each time.
                        if (shortEpg.get(0).end.equalsIgnoreCase(timeFormat.format(c.getTime()))) {
                            Log.d(TAG, "run: update please...");
                            requestShortEpg(ExoMobileChannelsActivity.this,
                                    AppConfig.serverUrl + AppConfig.playerApiPath + "?username=" + AppConfig.username
                                            + "&password=" + AppConfig.password
                                            + "&action=get_short_epg&stream_id=" + currentStream.streamId
                                            + "&limit=" + 50, currentStream);
                        }
                        if (shortEpg.isEmpty() == false) {
                            Log.d(TAG, "run: run 222...");
                            // Stored in fields shared with updateProgress rather than locals;
                            // endTime is the string that the minute check above compared.
                            startTime = String.valueOf(shortEpg.get(0).start);
                            currentTime = timeFormat.format(c.getTime());
                            endTime = String.valueOf(shortEpg.get(0).end);

                            // Parsing only HH:mm puts all three dates on the same epoch day in the
                            // default zone, so their differences are time-of-day offsets in ms.
                            Date start = timeFormat.parse(startTime);
                            Date now = timeFormat.parse(currentTime);
                            Date end = timeFormat.parse(endTime);
                            int progress;
                            // && binds tighter than ||, so this branch runs unless startTime
                            // carries a PM marker and currentTime carries an AM marker;
                            // currentTime is formatted with timeFormat, so under the HH:mm pattern
                            // it has no marker and this branch is taken.
                            if (!startTime.contains("PM") && !startTime.contains("pm")
                                    || !currentTime.contains("AM") && !currentTime.contains("am")) {
                                // Splitting into hours, minutes and seconds and rebuilding drops
                                // the sub-second part; integer division keeps the sign, so an
                                // elapsed value before start stays negative for the midnight
                                // branch below. Example: start 20:00, now 20:30, end 21:00 gives
                                // 1,800,000 elapsed ms and 3,600,000 duration ms.
                                long elapsed = now.getTime() - start.getTime();
                                int elapsedHours = (int) (elapsed / 3600000L);
                                int elapsedMinutes = (int) (elapsed / 60000L) % 60;
                                long elapsedSeconds = (int) (elapsed / 1000L) % 60;
                                long elapsedTotalSeconds = TimeUnit.HOURS.toSeconds(elapsedHours)
                                        + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds;
                                long duration = end.getTime() - start.getTime();
                                int durationHours = (int) (duration / 3600000L);
                                int durationMinutes = (int) (duration / 60000L) % 60;
                                long durationSeconds = (int) (duration / 1000L) % 60;
                                long durationMillis = (TimeUnit.HOURS.toSeconds(durationHours)
                                        + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds) * 1000L;
                                long elapsedMillis = elapsedTotalSeconds * 1000L;
                                // A negative duration means the end is earlier in the day than the
                                // start. Example: start 23:00, end 01:00 gives −79,200,000 ms.
                                // Lenient SimpleDateFormat parsing, the default, reads "24:00" as
                                // midnight of the next day, so dayEnd minus dayStart is
                                // 86,400,000.
                                if (durationMillis < 0L) {
                                    // the programme runs past midnight
                                    Date dayEnd = timeFormat.parse("24:00");
                                    Date dayStart = timeFormat.parse("00:00");
                                    // Wraps a now that is past midnight. Example: now 00:30 gives
                                    // −81,000,000 + 86,400,000 = 5,400,000 ms (90 minutes); now
                                    // 23:30 keeps 1,800,000 unchanged.
                                    if (elapsedMillis < 0L) {
                                        elapsedMillis += dayEnd.getTime() - dayStart.getTime();
                                    }
                                    // Example: start 23:00 gives untilMidnight 3,600,000; end
                                    // 01:00 adds another 3,600,000, so overnightDuration is
                                    // 7,200,000 and 00:30 sits at 5,400,000 of it.
                                    long untilMidnight = dayEnd.getTime() - start.getTime();
                                    long overnightDuration = end.getTime() - dayStart.getTime() + untilMidnight;
                                    progress = progressCalculator.getProgressPercentage(elapsedMillis, overnightDuration);
                                } else {
                                    progress = progressCalculator.getProgressPercentage(elapsedMillis, durationMillis);
                                }
                            } else {
                                // Handles a PM start with an AM now: elapsed is taken as a whole
                                // day minus the offset from now to start, and the duration as a
                                // whole day minus the start-to-end offset, both rebuilt from
                                // hours, minutes and seconds as above.
                                long untilStart = start.getTime() - now.getTime();
                                int untilStartHours = (int) (untilStart / 3600000L);
                                int untilStartMinutes = (int) (untilStart / 60000L) % 60;
                                long untilStartSeconds = (int) (untilStart / 1000L) % 60;
                                long elapsedTotalSeconds = 86400L - (TimeUnit.HOURS.toSeconds(untilStartHours)
                                        + TimeUnit.MINUTES.toSeconds(untilStartMinutes) + untilStartSeconds);
                                long duration = end.getTime() - start.getTime();
                                int durationHours = (int) (duration / 3600000L);
                                int durationMinutes = (int) (duration / 60000L) % 60;
                                long durationSeconds = (int) (duration / 1000L) % 60;
                                long durationMillis = (86400L - (TimeUnit.HOURS.toSeconds(durationHours)
                                        + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds)) * 1000L;
                                progress = progressCalculator.getProgressPercentage(elapsedTotalSeconds * 1000L, durationMillis);
                            }
                            // The bar's range is 0 to 100, set in onCreate; the value comes from
                            // progressCalculator.
                            progressBar.setProgress(progress);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Checked after the work, so a pass still posted when onDestroy runs does its update
            // but posts no successor.
            if (destroyed)
                return;
            new Handler().postDelayed(progressRunnable, 8000);
        }
    };
    public TextView currentProgramText;
    public TextView currentProgramTime;
    public TextView nextProgramText;
    public TextView nextProgramTime;
    /**
     * Target of the Glide background load in onCreate.
     */
    public RelativeLayout topLayout;

    /**
     * Order matters here: the views playChannel writes (channelName, channelLogo, progressBar,
     * playingSampleImage) and progressCalculator are set up before the first category's first
     * channel is played, and the listeners, controls and density layouts follow inside one try
     * block.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_mobile_channels);

        // Background picture of the toolbar
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The background colour shows while loading and on failure, the loaded drawable
            // replaces it when ready, and onLoadCleared leaves whatever background is already set.
            Glide.with(ExoMobileChannelsActivity.this)
                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable placeHolderDrawable) {

                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {

                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));

                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> ignored) {
                            Drawable drawable = (Drawable) resource;
                            topLayout.setBackground(drawable);

                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });


        } catch (Exception e) {

            // Runs if the Glide setup throws after topLayout was found, falling back to the plain
            // colour.
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));

            e.printStackTrace();

        }

        // Tablets get keep-screen-on, fullscreen, a hidden action bar and hidden system UI; phones
        // only keep the screen on and go fullscreen.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applyFullScreenUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Must exist before progressRunnable or updateProgress run, since both call it.
        progressCalculator = new ProgressCalculator();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d(TAG, "metrics density: " + displayMetrics.density);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + height);

        // Snaps common heights to nominal values; bounds are exclusive. Example: 1200 becomes
        // 1080, 700 becomes 720, while 1000 or 1400 stays as measured. Both results go into static
        // fields.
        if ((height > 1000) && (height < 1400)) {
            screenHeight = 1080;
        } else if ((height > 650) && (height < 800)) {
            screenHeight = 720;
        } else {
            screenHeight = height;

        }


        int width = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + width);
        // Same snapping for width: 1900 becomes 1920, 1300 becomes 1280, anything else is kept.
        if ((width > 1850) && (width < 2000)) {
            screenWidth = 1920;
        } else if ((width > 1200) && (width < 1350)) {
            screenWidth = 1280;
        } else {
            screenWidth = width;

        }

        shortEpgList = findViewById(R.id.short_epg);

        shortEpgAdapter =
                new ShortEpgMobileAdapter(
                        shortEpg,
                        this);

        shortEpgList.setAdapter(shortEpgAdapter);


        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        // Progress is a percentage, so the bar runs from 0 to 100 and starts empty.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        currentProgramText = (TextView) findViewById(R.id.channel_full_program);
        currentProgramTime = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramText = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTime = (TextView) findViewById(R.id.next_program_date_time);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelName = (TextView) findViewById(R.id.channel_full_name);

        // ZoneId and DateTimeFormatter come from java.time, available from API 26; below that the
        // request formats, zones and formatters stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            requestDateFormat = new SimpleDateFormat(
                    EPG_REQUEST_DATE_FORMAT);

            requestTimeFormat = new SimpleDateFormat(
                    EPG_REQUEST_TIME_FORMAT);


            // ZoneId.of throws for an unknown zone ID, and nothing in onCreate catches it.
            serverZone = ZoneId.of(AppConfig.timeZone);
            localZone = ZoneId.of(TimeZone.getDefault().getID());
            timeFormatter = DateTimeFormatter.ofPattern((EPG_REQUEST_TIME_FORMAT));
            dateFormatter = DateTimeFormatter.ofPattern((EPG_REQUEST_DATE_FORMAT));
            Log.d(TAG, "onCreate: " + AppConfig.timeZone + " " + serverZone + " " + localZone);


        }

        try {
            username = AppConfig.username;
            password = AppConfig.password;
            showingFavourites = false;
            isActive = true;

            // Created only when the static field is still null, so later instances reuse the first
            // store.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(ExoMobileChannelsActivity.this);
            }
            // Per instance, unlike favouritesStore; addToHistory skips its work while this is
            // null.
            historyStore = new HistoryStore(ExoMobileChannelsActivity.this);
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + 9 * screenWidth / 16);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // A click toggles between the small preview and full screen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFullScreen == false) {
                        enterFullScreen();
                    } else
                        exitFullScreen();
                }
            });
            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            resolutionText = (TextView) findViewById(R.id.channel_resolution);

            // Position 0 of this adapter is favourites and position i maps to liveCategories.get(i
            // - 1), so setSelection(1) highlights the first real category, matching the channels
            // loaded just below.
            categoryList.setAdapter(new CategoryAdapter(ExoMobileChannelsActivity.this, AppData.mobileLiveCategoryNames(), 1));
            categoryList.setSelection(1);
            channels.clear();
            // With no live categories get(0) throws, and the catch at the end of this block skips
            // everything after it: list listeners, controls, the progress timer and the density
            // layouts.
            StreamCategory firstCategory = AppData.liveCategories.get(0);
            channels.addAll(firstCategory.streams);
            channelAdapter = new ChannelInfoAdapter(
                    this,
                    channels
            );

            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);

            // Starts the first channel at launch and records index 0, so next and previous work
            // from the top of the list.
            if (firstCategory.streams != null && !firstCategory.streams.isEmpty()) {
                selectedPosition = 0;
                playChannel(firstCategory.streams.get(0));
            }

            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Category clicks do nothing in full screen.
                        if (isFullScreen) {
                            return;
                        }

                        // Cleared before refilling; on the adult path it stays empty until the PIN
                        // is accepted.
                        channels.clear();

                        if (i == 0) {

                            showingFavourites = true;


                            // Rebuilds favourites from the store: keys not starting with the
                            // current serverUrl are skipped, the prefix is stripped and the rest
                            // is looked up in LiveStream.streamsByName. Example: with serverUrl S,
                            // the key S + "News 24" yields the stream named "News 24"; names with
                            // no stream are skipped.
                            for (String key : favouritesStore.getChannels()) {
                                try {

                                    if (key.startsWith(AppConfig.serverUrl)) {
                                        LiveStream stream = LiveStream.streamsByName.get(key.substring(AppConfig.serverUrl.length()));

                                        if (stream != null) {
                                            channels.add(stream);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {


                            showingFavourites = false;


                            // The favourites row at position 0 shifts each category one place
                            // down.
                            StreamCategory category = AppData.liveCategories.get(i - 1);


                            // Matches any name containing "adult" in any case, such as "Adults
                            // VIP"; the empty list is redrawn before the PIN dialog opens.
                            if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")) {
                                channelAdapter.notifyDataSetChanged();
                                showParentalLockDialog(category);
                            } else {
                                channels.addAll(category.streams);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        try {

                            if (!channels.isEmpty()) {

                                LiveStream first = channels.get(0);


                            }
                        } catch (Exception exception) {

                            exception.printStackTrace();
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });


            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    try {

                        // In full screen a list click only leaves full screen and plays nothing.
                        if (isFullScreen) {

                            exitFullScreen();
                            return;
                        }

                        // The long-press handler returns false, so a click can follow the press;
                        // this check keeps it from starting playback behind the open dialog.
                        if (dialogOpen) {

                            return;
                        }
                        LiveStream stream = channels.get(i);


                        // Recorded before the same-channel check, so next and previous count from
                        // the clicked row even when no new channel starts.
                        selectedPosition = i;

                        if (stream != null && currentStream != null) {
                            // && binds tighter than ||: a match is equal numbers with the current
                            // name containing the clicked name, or equal names ignoring case.
                            // Example: current "5" "Sport HD" and clicked "5" "Sport" match. On a
                            // match the channel is not restarted, and full screen opens only in
                            // player state 3, ExoPlayer's STATE_READY.
                            if (currentStream.num != null &&
                                    currentStream.num.equalsIgnoreCase(stream.num)

                                    &&
                                    currentStream.name.toLowerCase().contains(stream.name.toLowerCase()) ||

                                    currentStream.name.equalsIgnoreCase(stream.name)


                            ) {
                                if (player.getPlaybackState() == 3) {
                                    enterFullScreen();
                                }
                                return;
                            }
                        }

                        Log.d("Arlo", "ijkVideoView Starts ");
                        playChannel(channels.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Moving the highlight, for example with the D-pad, only updates the viewing label and
            // selectedStream; playback is unchanged.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    try {
                        Log.d(TAG, "onItemSelected: called...");
                        selectedStream = channels.get(i);
                        viewingChannelText.setText(selectedStream.name);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });



            // Opens a dialog that adds the long-pressed channel to favourites, or removes it while
            // favourites are shown.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {

                    Log.d("Arlo", "long click pressed");
                    // Set at once, so the click that may follow this unconsumed long press is
                    // ignored.
                    dialogOpen = true;
                    final LiveStream stream = channels.get(i);

                    if (stream != null) {

                        selectedChannelName = stream.name;
                        final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
                        View view1 = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(view1);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView favText = (TextView) view1.findViewById(R.id.fav_text);
                        Button okayButton = (Button) view1.findViewById(R.id.dialog_okay);
                        Button cancelButton = (Button) view1.findViewById(R.id.dialog_cancel);
                        if (showingFavourites) {
                            okayButton.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName +
                                    getResources().getString(R.string.from_favourites));
                            // Not cancelable, so only the two buttons close it, and both reset
                            // dialogOpen; a back-press dismissal would leave it true and block
                            // channel clicks.
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Removes by serverUrl + name, then rebuilds the list from
                                        // the store in the same way as opening favourites.
                                        favouritesStore.removeChannel(AppConfig.serverUrl + selectedChannelName);
                                        channels.clear();
                                        for (String key : favouritesStore.getChannels()) {
                                            if (key.startsWith(AppConfig.serverUrl)) {
                                                LiveStream favStream = LiveStream.streamsByName.get(key.substring(AppConfig.serverUrl.length()));
                                                if (favStream != null) {
                                                    channels.add(favStream);
                                                }
                                            }
                                            Log.d(TAG, "onClick:1 " + key);
                                        }
                                        Log.d(TAG, "onClick: " + channels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        dialogOpen = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        dialogOpen = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                        } else {
                            okayButton.setText(getResources().getString(R.string.add));
                            favText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {

                                        // Checks for the same serverUrl + name key first, so a
                                        // channel is stored at most once.
                                        if (favouritesStore.getChannels().contains(AppConfig.serverUrl + selectedChannelName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Arlo", "exists");
                                        } else {
                                            Log.d("Arlo", "channel is added to Db " + AppConfig.serverUrl.length() + " " + AppConfig.serverUrl + selectedChannelName);
                                            favouritesStore.addChannel(AppConfig.serverUrl + selectedChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }

                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                        dialog.show();

                    }
                    // Returning false leaves the press unconsumed, which is why the click listener
                    // checks dialogOpen.
                    return false;
                }
            });

            Handler short_epg_handler = new Handler();
            // First progress update 3 seconds after launch; later ones are posted by
            // progressRunnable itself.
            short_epg_handler.postDelayed(progressRunnable, 3000);

            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrow = (ImageView) findViewById(R.id.back_arrow_iv);
            textClock = (TextClock) findViewById(R.id.text_clock);

            fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            controlsHandler = new Handler();

            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (isFullScreen) {
                            exitFullScreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restarts the 5-second hide timer so the controls stay up while the user
                    // keeps pressing.
                    controlsHandler.removeCallbacks(hideControlsRunnable);

                    controlsHandler.postDelayed(hideControlsRunnable, 5000);

                    playNext();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    controlsHandler.removeCallbacks(hideControlsRunnable);

                    controlsHandler.postDelayed(hideControlsRunnable, 5000);

                    playPrevious();
                }
            });

            long touchDownTime = System.currentTimeMillis();
            // onTouch runs for every event of a gesture: a tap enters full screen on ACTION_DOWN,
            // and the later events of the same tap take the full-screen branch, showing the
            // controls and posting the hide timer. Returning true consumes the events.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (isFullScreen == false) {
                        enterFullScreen();
                    } else {

                        // If the controls are already visible, only the pending hide is cancelled;
                        // the post below then restarts the 5-second countdown.
                        if (nextButton.isShown()) {
                            android.util.Log.d("Tove", "it is visible");
                            controlsHandler.removeCallbacks(hideControlsRunnable);
                        } else {
                            nextButton.startAnimation(fadeIn);
                            prevButton.startAnimation(fadeIn);
                            backArrowLayout.startAnimation(fadeIn);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);

                        }
                        controlsHandler.postDelayed(hideControlsRunnable, 5000);

                    }

                    return true;
                }
            });


            // Reuses the same DisplayMetrics object, refilled from the default display.
            DisplayMetrics screenInches = displayMetrics;
            getWindowManager().getDefaultDisplay().getMetrics(screenInches);


            // Fixed dp sizes for 480 dpi screens. Example: at density 3.0, 200 dp is 600 px and a
            // 395 dp margin is 1185 px. The casts require these views to sit in a RelativeLayout;
            // otherwise the exception skips the rest of this block.
            if (screenInches.densityDpi == 480) {

                ViewGroup.LayoutParams params = channelList.getLayoutParams();
                params.width = (int) (screenInches.density * 200);
                channelList.setLayoutParams(params);

                RelativeLayout.LayoutParams params_3 = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                params_3.width = (int) (screenInches.density * 200);
                params_3.leftMargin = (int) (screenInches.density * 395);
                textClock.setLayoutParams(params_3);

                RelativeLayout.LayoutParams params_4 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                params_4.width = (int) (screenInches.density * 200);
                params_4.height = (int) (screenInches.density * 106);
                params_4.leftMargin = (int) (screenInches.density * 395);
                surfaceView.setLayoutParams(params_4);


                RelativeLayout.LayoutParams params_5 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                params_5.width = (int) (screenInches.density * 200);
                params_5.leftMargin = (int) (screenInches.density * 395);
                viewingChannelText.setLayoutParams(params_5);
            }


            // Sizes for 560 dpi screens; at density 3.5, a 270 dp width is 945 px. exitFullScreen
            // sets the list, surface and label sizes again after leaving full screen.
            if (screenInches.densityDpi == 560) {

                ViewGroup.LayoutParams params = categoryList.getLayoutParams();
                params.width = (int) (screenInches.density * 190);
                categoryList.setLayoutParams(params);

                RelativeLayout.LayoutParams params_2 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                params_2.width = (int) (screenInches.density * 275);
                params_2.leftMargin = (int) (screenInches.density * 215);
                channelList.setLayoutParams(params_2);

                RelativeLayout.LayoutParams params_3 = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                params_3.width = (int) (screenInches.density * 270);
                params_3.leftMargin = (int) (screenInches.density * 500);
                textClock.setLayoutParams(params_3);

                RelativeLayout.LayoutParams params_4 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                params_4.width = (int) (screenInches.density * 270);
                params_4.height = (int) (screenInches.density * 136);
                params_4.leftMargin = (int) (screenInches.density * 500);

                surfaceView.setLayoutParams(params_4);

                RelativeLayout.LayoutParams params_5 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                params_5.width = (int) (screenInches.density * 270);
                params_5.leftMargin = (int) (screenInches.density * 500);
                params_5.topMargin = (int) (screenInches.density * 190);
                viewingChannelText.setLayoutParams(params_5);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wired outside the try above, so search still works when that block stopped early.
        final ImageButton searchButton = (ImageButton) findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
                    View searchView = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);

                    EditText search_epit_text = searchView.findViewById(R.id.search_et);
                    Button search_ok_button = searchView.findViewById(R.id.search_ok_button);
                    Button search_cancel_button = searchView.findViewById(R.id.search_cancel_button);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(searchView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The OK handler receives the activity, the text field and the dialog; Cancel
                    // only closes the dialog.
                    search_ok_button.setOnClickListener(new SearchChannelsClickListener(ExoMobileChannelsActivity.this, search_epit_text, dialog));
                    search_cancel_button
                            .setOnClickListener(new CloseDialogListener(dialog));

                    dialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Hides the system UI through HomeActivity on tablets only; entering and leaving full screen
     * call it again.
     */
    public final void applyFullScreenUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(ExoMobileChannelsActivity.this);
        }
    }

    /**
     * A result for request code 12219 marks the screen active and replays currentStream;
     * playChannel returns at once if that is null.
     */
    @Override
    public final void onActivityResult(int req, int res, Intent data) {
        Log.d(TAG, "onActivityResult req=" + req + ", res=" + res);
        if (req == 12219) {
            isActive = true;
            playChannel(currentStream);
        }
    }
    /**
     * Created together with the player and kept for its whole life.
     */
    public DefaultTrackSelector trackSelector;
    public SurfaceView surfaceView;

    /**
     * Created lazily by playChannel, and released and set to null by onPause and onDestroy.
     */
    public SimpleExoPlayer player;
    public ImageView backArrow, nextButton, prevButton;
    public TextClock textClock;
    public LinearLayout backArrowLayout;
    public ImageView channelLogo;
    public TextView channelName;
    public LiveStream selectedStream;
    public View channelInfoLayout;
    public ArrayList<TrackItem> videoTracks, audioTracks, textTracks;

    /**
     * Switches playback to the given stream: creates the player if needed, stops the old source,
     * builds a new source from the URL, starts it if the screen is active, then records
     * currentStream, requests the short EPG and updates the sample image, history, title and logo.
     */
    public final void playChannel(final LiveStream stream) {

        if (stream == null) {
            return;
        }

        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        // Cancels a pending replay so it cannot restart an older channel over this one.
        handler.removeCallbacks(replayRunnable);

        final String streamId = stream.streamId;

        // Example: serverUrl S, username "u", password "p" and stream id "101.m3u8" give
        // S/u/p/101.m3u8; the id is appended as it stands.
        final String url = AppConfig.serverUrl + "/" + username + "/" + password + "/" + streamId;

        // Built once and reused across channel changes; rebuilt only after onPause or onDestroy
        // set it to null.
        if (player == null) {

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            this.trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            DefaultLoadControl loadControl = new DefaultLoadControl();

            player = new SimpleExoPlayer.Builder(ExoMobileChannelsActivity.this, new DefaultRenderersFactory(
                    ExoMobileChannelsActivity.this)).setTrackSelector(this.trackSelector).setLoadControl(loadControl).build();
            this.player.setVideoSurfaceView(surfaceView);

            // Both listeners get this activity and are attached only when the player is created,
            // so they are not added twice.
            player.addListener(new ExoPlayerEventListener(ExoMobileChannelsActivity.this));
            player.addVideoListener(new ExoTrackSelectionListener(ExoMobileChannelsActivity.this));
        }


        // Stops the current source before the new one is prepared.
        player.stop();


        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        OkHttpClient httpClient = new OkHttpClient();
        String userAgent = AppConfig.userAgent;
        // HTTP loading goes through OkHttp, wrapped by DefaultDataSourceFactory with the bandwidth
        // meter.
        OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(httpClient);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoMobileChannelsActivity.this, bandwidthMeter, httpDataSourceFactory);

        MediaSource mediaSource;

        // The last segment is the stream id, so its extension picks the source type. Example:
        // "101.m3u8" gives HLS, "101.mpd" gives DASH, and "101" or "101.ts" gives progressive.
        String pathSegment = Uri.parse(url)
                .getLastPathSegment();


        // "m3u8" also contains "m3u"; only fully lower- or upper-case spellings match.
        if (pathSegment.contains("m3u8") || pathSegment.contains("m3u") || pathSegment.contains("M3U8") || pathSegment.contains("M3U")
        ) {
            DefaultHlsExtractorFactory defaultHlsExtractorFactory = new DefaultHlsExtractorFactory();
            HlsMediaSource.Factory HlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
            HlsMediaSourceFactory.setExtractorFactory(defaultHlsExtractorFactory);
            mediaSource = HlsMediaSourceFactory.createMediaSource(Uri.parse(url));

        } else if (pathSegment.contains("mpd") || pathSegment.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        } else {
            DefaultExtractorsFactory extractorsFactoryProgressive = new DefaultExtractorsFactory();
            // Progressive streams are parsed by the default extractors, with a continue-loading
            // check every 1 MiB (1024 × 1024 bytes).
            MediaSource firstSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactoryProgressive).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy())
                    .setContinueLoadingCheckIntervalBytes(1024 * 1024).createMediaSource(Uri.parse(url));
            mediaSource = firstSource;
        }

        // While paused the source is built but not prepared; onResume replays currentStream
        // through a fresh player.
        if (isActive) {
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }

        Log.d("Arlo", "ijkVideoView Actually Starts ");
        // Set even when not active, so onResume and onActivityResult replay this stream and
        // progressRunnable refetches its EPG.
        currentStream = stream;
        // Asks for up to 50 short-EPG entries for this stream; the response goes to
        // EpgResponseListener.
        requestShortEpg(this, AppConfig.serverUrl + AppConfig.playerApiPath + "?username=" + AppConfig.username
                + "&password=" + AppConfig.password + "&action=get_short_epg&stream_id=" + stream.streamId + "&limit=" + 50, stream);


        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The loop is posted before sampleShownAt is written, but it runs at least 100 ms
                // later on the same thread, so it sees the new value.
                if (playingSampleImage.getVisibility() != View.VISIBLE) {
                    sampleHidden = false;
                    new Handler().postDelayed(hideSampleRunnable, 100);
                    sampleShownAt = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                } else {
                    // Already visible means a loop is still polling; moving the timestamp extends
                    // the display by another 700 ms.
                    sampleShownAt = SystemClock.uptimeMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            addToHistory(stream.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        channelName.setText(stream.num + ". " + stream.name);

        try {
            // An empty icon shows the placeholder; a null icon throws, which is caught, and the
            // previous logo stays.
            if (stream.icon.isEmpty()) {
                Glide.with(this).load(R.drawable.placefinal2).into(channelLogo);
            } else {
                Glide.with(this)
                        .load(stream.icon)
                        .placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2).into(channelLogo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public LiveStream currentStream;

    /**
     * Index into channels of the channel reached by a click, next or previous; −1 until one is
     * chosen.
     */
    public int selectedPosition = -1;
    public SeekBar progressBar;

    public HistoryStore historyStore;

    /**
     * Static and set in onCreate, so they hold the last instance's snapped values.
     */
    public static int screenHeight, screenWidth;

    /**
     * Records serverUrl + name once; a name already in the history is not added again.
     */
    public final void addToHistory(String name) {


        try {
            if (historyStore != null &&
                    !historyStore.getChannels().contains(AppConfig.serverUrl + name)) {
                historyStore.addChannel(AppConfig.serverUrl + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public TextView resolutionText;
    public TextView viewingChannelText;

    /**
     * Stretches the surface over its parent, makes the lists unfocusable so the D-pad keys reach
     * onKeyDown as next and previous, and shows the info overlay for 5 seconds.
     */
    public final void enterFullScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        surfaceView.setLayoutParams(params);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        isFullScreen = true;

        // If the overlay is already up, its polling loop is running, so only the timestamp moves;
        // otherwise a new loop starts.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            infoShownAt = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            infoShownAt = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        applyFullScreenUi();
    }

    /**
     * Puts the list back on the playing row, restores the density-specific preview size, returns
     * focus to the channel list and hides the full-screen controls.
     */
    public final void exitFullScreen() {


        try {
            // Skipped when the list has become shorter than the saved index, for example after
            // switching to a smaller category.
            if (selectedPosition < channels.size()) {
                channelList.setSelection(selectedPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        // Same sizes as onCreate for 480 and 560 dpi, plus a 50 dp top margin for the surface.
        if (displayMetrics.densityDpi == 480) {
            ViewGroup.LayoutParams params = channelList.getLayoutParams();
            params.width = (int) (displayMetrics.density * 200);
            channelList.setLayoutParams(params);

            RelativeLayout.LayoutParams params_3 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params_3.width = (int) (displayMetrics.density * 200);
            params_3.height = (int) (displayMetrics.density * 106);
            params_3.leftMargin = (int) (displayMetrics.density * 395);
            params_3.topMargin = (int) (displayMetrics.density * 50);
            surfaceView.setLayoutParams(params_3);


            RelativeLayout.LayoutParams params_4 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            params_4.width = (int) (displayMetrics.density * 200);
            params_4.leftMargin = (int) (displayMetrics.density * 395);
            viewingChannelText.setLayoutParams(params_4);
        } else if (displayMetrics.densityDpi == 560) {
            ViewGroup.LayoutParams params = categoryList.getLayoutParams();
            params.width = (int) (displayMetrics.density * 190);
            categoryList.setLayoutParams(params);

            RelativeLayout.LayoutParams params_2 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            params_2.width = (int) (displayMetrics.density * 275);
            params_2.leftMargin = (int) (displayMetrics.density * 215);
            channelList.setLayoutParams(params_2);

            RelativeLayout.LayoutParams params_3 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params_3.width = (int) (displayMetrics.density * 270);
            params_3.height = (int) (displayMetrics.density * 136);
            params_3.leftMargin = (int) (displayMetrics.density * 500);
            params_3.topMargin = (int) (displayMetrics.density * 50);

            surfaceView.setLayoutParams(params_3);

            RelativeLayout.LayoutParams params_4 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            params_4.width = (int) (displayMetrics.density * 270);
            params_4.leftMargin = (int) (displayMetrics.density * 500);
            params_4.topMargin = (int) (displayMetrics.density * 190);
            viewingChannelText.setLayoutParams(params_4);
        } else {
            // Default preview of 230 × 116 dp at left 430 dp. Example: at density 2.0 that is 460
            // × 232 px at 860 px. Only this branch hides the info overlay at once; on 480 and 560
            // dpi it stays until hideInfoRunnable hides it.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (displayMetrics.density * 230);
            params.height = (int) (displayMetrics.density * 116);
            params.leftMargin = (int) (displayMetrics.density * 430);
            params.topMargin = (int) (displayMetrics.density * 50);
            surfaceView.setLayoutParams(params);
            channelInfoLayout.setVisibility(View.GONE);
        }
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        isFullScreen = false;
        channelList.requestFocus();

        // These controls are assigned inside onCreate's try block and may still be null if it
        // stopped early.
        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        applyFullScreenUi();
    }

    /**
     * In full screen, D-pad up plays the next channel and down the previous; those keys still
     * reach super. Back first hides the info overlay, then leaves full screen, and outside full
     * screen finishes the activity.
     */
    @Override
    public final boolean onKeyDown(int keyCode,
                                   KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (isFullScreen)) {
            playNext();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (isFullScreen)) {
            playPrevious();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else
                    exitFullScreen();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Example: five channels at index 3 moves to 4 and plays it; at index 4, 5 is not below 5, so
     * currentStream restarts. In full screen the info overlay is shown or its timer refreshed.
     */
    public final void playNext() {
        try {

            if (selectedPosition + 1 < channels.size()) {
                selectedPosition++;
                if (selectedPosition < channels.size()) {
                    playChannel(channels.get(selectedPosition));
                }
            } else {
                playChannel(currentStream);
            }

            if (isFullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownAt = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    infoShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At index 0, or at −1 before any choice, nothing moves and currentStream restarts.
     */
    public final void playPrevious() {


        try {
            if (selectedPosition - 1 >= 0) {
                selectedPosition--;
                playChannel(channels.get(selectedPosition));
            } else {
                playChannel(currentStream);
            }

            if (isFullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownAt = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    infoShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Asks for the parental PIN before listing a category; channels was cleared by the caller, so
     * Cancel leaves an empty list.
     */
    public final void showParentalLockDialog(final StreamCategory category) {
        try {
            final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pin = (EditText) view.findViewById(R.id.lock_et);
            Button okButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only input is rejected with a toast and the dialog stays
                    // open.
                    if (pin.getText().toString().equals("") || pin.getText().toString().trim().isEmpty()) {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        // The PIN must equal AppConfig.parentPassword exactly, untrimmed; a wrong
                        // PIN shows a toast and keeps the dialog open.
                        if (AppConfig.parentPassword.equals(pin.getText().toString())) {

                            channels.addAll(category.streams);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new DismissDialogListener(dialog));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isActive before releasing, so any playChannel call while paused builds a source but
     * does not start it; the null player makes onResume rebuild.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {

            this.isActive = false;
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context with the saved language before the activity uses any resources.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    /**
     * After onCreate the player already exists, so the first resume does not replay; after a pause
     * the null player triggers playChannel(currentStream), which does nothing if no channel was
     * played.
     */
    @Override
    public final void onResume() {
        super.onResume();
        this.isActive = true;
        if (player == null) {
            playChannel(currentStream);
        }
    }

    /**
     * Setting destroyed stops progressRunnable from posting again; the player is stopped and
     * released before super.onDestroy.
     */
    @Override
    public final void onDestroy() {
        this.destroyed = true;
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
        super.onDestroy();
    }

    public ProgressCalculator progressCalculator;

    /**
     * Queues a fresh short-EPG request for the given stream, clearing the stored EPG strings
     * first.
     */
    public static void requestShortEpg(ExoMobileChannelsActivity activity, String url, LiveStream stream) {
        // Locks the activity, so two callers cannot both create requestQueue or interleave the
        // field resets.
        synchronized (activity) {

            try {
                activity.currentCalendar = Calendar.getInstance();
                activity.requestCalendar = Calendar.getInstance();
                // Below API 26 requestDateFormat is null, so this throws, the catch prints it and
                // no request is queued.
                activity.requestDate = activity.requestDateFormat.format(activity.requestCalendar.getTime());
                activity.requestTimeFormat.format(activity.requestCalendar.getTime());
                // The Volley queue is created on first use and reused for later requests.
                if (activity.requestQueue == null) {
                    activity.requestQueue = Volley.newRequestQueue(activity);
                }
                // Cleared before the request, so values from the previous channel do not remain
                // while the new one is pending.
                activity.epgTitle = null;
                activity.epgStart = null;
                activity.epgEnd = null;
                activity.epgNextTitle = null;
                activity.epgDescription = "";


                // Method 0 is Volley's GET; the response goes to EpgResponseListener together with
                // the activity and the stream, and errors go to ErrorPrintListener.
                Request request = new StringRequest(0, url, new EpgResponseListener(activity, stream), new ErrorPrintListener());
                // 4000 ms timeout with no retries, and no cache, so each call goes to the server.
                request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                request.setShouldCache(false);
                activity.requestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One-shot version of the progressRunnable calculation for a given programme, without the API
     * check or reposting; it needs progressCalculator and progressBar from onCreate.
     */
    public static void updateProgress(ExoMobileChannelsActivity activity, LocalEpgProgram program) {
        try {
            Calendar c = Calendar.getInstance();
            activity.startTime = String.valueOf(program.start);
            activity.currentTime = activity.timeFormat.format(c.getTime());
            activity.endTime = String.valueOf(program.end);
            Date start = activity.timeFormat.parse(activity.startTime);
            Date now = activity.timeFormat.parse(activity.currentTime);
            Date end = activity.timeFormat.parse(activity.endTime);
            int progress;
            // Same branch choice and arithmetic as progressRunnable. Example: start 23:00, end
            // 01:00 and now 00:30 give 5,400,000 of 7,200,000 ms.
            if (!activity.startTime.contains("PM") && !activity.startTime.contains("pm")
                    || !activity.currentTime.contains("AM") && !activity.currentTime.contains("am")) {
                long elapsed = now.getTime() - start.getTime();
                int elapsedHours = (int) (elapsed / 3600000L);
                int elapsedMinutes = (int) (elapsed / 60000L) % 60;
                long elapsedSeconds = (int) (elapsed / 1000L) % 60;
                long elapsedTotalSeconds = TimeUnit.HOURS.toSeconds(elapsedHours)
                        + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds;
                long duration = end.getTime() - start.getTime();
                int durationHours = (int) (duration / 3600000L);
                int durationMinutes = (int) (duration / 60000L) % 60;
                long durationSeconds = (int) (duration / 1000L) % 60;
                long durationMillis = (TimeUnit.HOURS.toSeconds(durationHours)
                        + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds) * 1000L;
                long elapsedMillis = elapsedTotalSeconds * 1000L;
                if (durationMillis < 0L) {
                    // the programme runs past midnight
                    Date dayEnd = activity.timeFormat.parse("24:00");
                    Date dayStart = activity.timeFormat.parse("00:00");
                    if (elapsedMillis < 0L) {
                        elapsedMillis += dayEnd.getTime() - dayStart.getTime();
                    }
                    long untilMidnight = dayEnd.getTime() - start.getTime();
                    long overnightDuration = end.getTime() - dayStart.getTime() + untilMidnight;
                    progress = activity.progressCalculator.getProgressPercentage(elapsedMillis, overnightDuration);
                } else {
                    progress = activity.progressCalculator.getProgressPercentage(elapsedMillis, durationMillis);
                }
            } else {
                long untilStart = start.getTime() - now.getTime();
                int untilStartHours = (int) (untilStart / 3600000L);
                int untilStartMinutes = (int) (untilStart / 60000L) % 60;
                long untilStartSeconds = (int) (untilStart / 1000L) % 60;
                long elapsedTotalSeconds = 86400L - (TimeUnit.HOURS.toSeconds(untilStartHours)
                        + TimeUnit.MINUTES.toSeconds(untilStartMinutes) + untilStartSeconds);
                long duration = end.getTime() - start.getTime();
                int durationHours = (int) (duration / 3600000L);
                int durationMinutes = (int) (duration / 60000L) % 60;
                long durationSeconds = (int) (duration / 1000L) % 60;
                long durationMillis = (86400L - (TimeUnit.HOURS.toSeconds(durationHours)
                        + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds)) * 1000L;
                progress = activity.progressCalculator.getProgressPercentage(elapsedTotalSeconds * 1000L, durationMillis);
            }
            // Any parse or null error above is caught, so the bar then keeps its previous value.
            activity.progressBar.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily by requestShortEpg.
     */
    public RequestQueue requestQueue;
    public String requestDate;
    public Calendar requestCalendar, currentCalendar;
    /**
     * Created in onCreate only on API 26+ with the patterns below.
     */
    public SimpleDateFormat requestDateFormat, requestTimeFormat;
    public ZoneId serverZone, localZone;

    public DateTimeFormatter timeFormatter, dateFormatter;
    public String epgTitle, epgStart, epgEnd, epgNextTitle, startTime, currentTime, endTime, epgDescription;

    /**
     * Built when the instance is created; the static block has already run by then, so it uses the
     * HH:mm pattern.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(
            EPG_REQUEST_TIME_FORMAT);

    /**
     * A date pattern and a 24-hour time pattern, shared by the SimpleDateFormat and
     * DateTimeFormatter fields.
     */
    public static String EPG_REQUEST_DATE_FORMAT;
    public static String EPG_REQUEST_TIME_FORMAT;

    static {
        new LinkedList<>();
        EPG_REQUEST_DATE_FORMAT = "yyyy-MM-dd";
        EPG_REQUEST_TIME_FORMAT = "HH:mm";
    }
}
