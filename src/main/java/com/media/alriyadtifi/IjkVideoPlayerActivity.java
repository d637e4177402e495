/*
 * Plays one stream URL from the launching intent in an IjkVideoView and runs a custom overlay
 * around it: control bar, clock, seek bar, seek preview and an audio-track picker. onCreate picks
 * a layout, wires views and listeners, calls playChannel and starts the self-reposting handler
 * tasks. onPrepared starts playback, and on the first rendered frame it fills trackLanguages and
 * trackIndexByLanguage, which showLanguageDialog reads to reopen the stream on another audio
 * track. D-pad left/right presses build up a pending jump in forwardSeconds or backwardSeconds,
 * which seekApplyTask applies once the keys have been quiet for a second. onPause stops the stream
 * and records its position, onResume reopens it there, and activityDestroyed ends the clock and
 * progress loops.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import com.bumptech.glide.Glide;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import app.ui.AppConfig;
import app.ui.StalkerApi;
import app.ui.LocaleHelper;
import app.ui.NonHidingMediaController2;
import app.ui.StalkerSession;
import app.util.ProgressCalculator;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Registers itself with playerView as the error, completion and prepared listener in onCreate, so
 * the three callbacks below run for every stream this activity opens or reopens.
 */
public class IjkVideoPlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    /**
     * The video surface; every start, pause, seek, position and duration call goes through it,
     * with positions in milliseconds as ints.
     */
    public IjkVideoView playerView;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * Set only inside the info listener on the first rendered frame, from the player passed to it;
     * null before then.
     */
    public IjkMediaPlayer mediaPlayer;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public TextView currentTimeLabel;
    public TextView totalTimeLabel;
    public IndicatorSeekBar progressBar;
    public ProgressCalculator timeFormatter;
    public TextView resolutionText;
    public ImageView vodLogo;
    public TextView vodNameText;
    public ImageView livePoster;
    public TextView dateTimeText;
    public LinearLayout vodLayout;
    public ImageView playPauseImage;
    public ImageView playButton;
    public LinearLayout languageOptionView;
    /**
     * Created by the first playChannel call and hidden straight away; later calls reuse the same
     * instance.
     */
    public NonHidingMediaController2 loadingDialog;
    /**
     * The intent's url extra; playChannel, the language dialog and onResume all reopen this same
     * address.
     */
    public String streamUrl;

    public LinearLayout seekLayout;
    public TextView seekText;
    /**
     * Pending forward jump in seconds, built up by D-pad right; seekApplyTask turns it into
     * milliseconds when applying it and then resets it to zero.
     */
    public int forwardSeconds;
    /**
     * Pending backward jump in seconds, kept negative because each D-pad left subtracts
     * backwardStep, so it is added to the position rather than subtracted.
     */
    public int backwardSeconds;
    /**
     * Which direction seekApplyTask applies; a left or right press sets one flag and clears the
     * other, and also zeroes the other direction's amount, so only the last direction pressed
     * takes effect.
     */
    public boolean seekingForward;
    public boolean seekingBackward;
    /**
     * Position in ms saved when a new audio track is picked; onPrepared seeks back to it after the
     * reopen.
     */
    public int resumePosition;
    /**
     * Set in onDestroy; clockTask and progressTask stop reposting themselves once it is true.
     */
    public boolean activityDestroyed;
    /**
     * Time of the last left/right press on the elapsedRealtime clock, compared against
     * keyRepeatWindow (ms) to tell rapid presses from a fresh start.
     */
    public long lastKeyTime = 0;
    public long keyRepeatWindow = 500;
    /**
     * Seconds added or removed per left/right press; recomputed on each press from keyRepeatCount.
     */
    public int forwardStep = 10;
    public int backwardStep = 10;
    /**
     * Number of left/right presses in the current rapid run, shared by both directions; reset to
     * zero when a press comes keyRepeatWindow or more after the previous one.
     */
    public int keyRepeatCount = 0;
    /**
     * Languages of the audio tracks in the order the player lists them, shown as the rows of the
     * language dialog; a language may appear more than once.
     */
    public ArrayList<String> trackLanguages = new ArrayList<>();
    /**
     * Maps a language to its index in the player's full track list, video tracks included; for a
     * repeated language the later index wins.
     */
    public HashMap<String, Integer> trackIndexByLanguage = new HashMap<>();
    /**
     * Track index to select once the stream has been reopened from the language dialog.
     */
    public int resumeTrackIndex;
    /**
     * Set by onError and cleared by playChannel; onCompletion stops the view only while it is
     * false.
     */
    public boolean playbackError;
    /**
     * Set by a language choice; makes onPrepared seek back to resumePosition and the info listener
     * switch to resumeTrackIndex.
     */
    public boolean resumeRequested;
    /**
     * Main-thread handler for progressTask and controlsHideTask; onUserInteraction removes pending
     * hides from this handler only.
     */
    public Handler handler = new Handler();
    /**
     * Writes the clock as hour:minute plus the full date and reposts itself every 20 seconds on a
     * new Handler until the activity is destroyed.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public final void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat datef = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (dateTimeText != null) {
                    dateTimeText.setText(df.format(c.getTime()) + " | " + datef.format(c.getTime()));
                }
                // The repost sits inside the try, so an exception while setting the text also ends
                // the refresh cycle.
                if (!activityDestroyed) new Handler().postDelayed(clockTask, 20000);
            } catch (Exception ex) {
                Log.d("Robin", "Exception in setTime");
            }
        }
    };

    /**
     * Last formatted position and duration from progressTask; the position string is also used as
     * the seek bar indicator text.
     */
    public String currentTimeText = "";
    public String totalTimeText = "";
    /**
     * Every 500 ms, unless the seek preview is showing, copies the player's position and duration
     * into the labels and seek bar; skipping during the preview keeps the previewed target on
     * screen until seekApplyTask runs.
     */
    public Runnable progressTask = new Runnable() {
        @Override
        public final void run() {
            try {
                if (seekLayout.getVisibility() != View.VISIBLE) {

                    long totalDuration = playerView.getDuration();
                    long currentDuration = playerView.getCurrentPosition();
                    // A negative duration is treated as zero for the total label and the
                    // percentage.
                    if (playerView.getDuration() < 0) totalDuration = 0;

                    currentTimeText =  timeFormatter.formatTime(currentDuration);
                    totalTimeText = timeFormatter.formatTime(totalDuration);
                    totalTimeLabel.setText("" + totalTimeText);
                    // A position past the duration is shown as the duration, so the current label
                    // never reads beyond the total.
                    if (currentDuration > totalDuration)
                        currentTimeLabel.setText("" + totalTimeText);
                    else currentTimeLabel.setText("" + currentTimeText);

                    // The bar's max is set to 100 in onCreate, so the value from timeFormatter is
                    // used as a percentage of the bar.
                    int progress = timeFormatter.getProgressPercentage(currentDuration, totalDuration);
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }
                // The loop ends once activityDestroyed is set; an exception earlier in the run
                // also ends it, because the catch does not repost.
                if (!activityDestroyed)
                    handler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * How many times indicatorHideTask has run since onCreate reset it to zero.
     */
    public int indicatorHideTicks;
    /**
     * Hides the seek bar's floating indicator and reposts itself every 50 ms while the tick count
     * is below 5; started 100 ms after onCreate, it runs six times, at about 100, 150, 200, 250,
     * 300 and 350 ms, then stops.
     */
    public Runnable indicatorHideTask = new Runnable() {
        @Override
        public final void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (indicatorHideTicks < 5) {
                new Handler().postDelayed(indicatorHideTask, 50);
            }
            indicatorHideTicks++;
        }
    };

    /**
     * True once seekApplyTask has reached its apply step; stops further polling until the next run
     * of left/right presses sets it back to false.
     */
    public boolean seekApplyDone = false;
    /**
     * uptimeMillis of the latest left/right press; each press pushes the moment the jump is
     * applied one second further out.
     */
    public long lastSeekUptime;
    /**
     * Polls every 100 ms and applies the pending jump only after more than 1000 ms with no
     * left/right press, so a burst of presses becomes a single seek.
     */
    public Runnable seekApplyTask = new Runnable() {
        @Override
        public final void run() {
            try {
                long now = SystemClock.uptimeMillis();
                long sinceLast = now - lastSeekUptime;

                // Example: presses at 0, 300 and 600 ms leave lastSeekUptime at 600, so the first
                // poll to pass this test is the one at about 1700 ms.
                if (sinceLast > 1000) {
                    // Marked done before the null check, so a missing seekText ends the polling
                    // without any seek.
                    seekApplyDone = true;

                    if (seekText == null) {
                        return;
                    }

                    if (seekingForward) {
                        if (playerView != null) {
                            int currentPosition = playerView.getCurrentPosition();
                            int appliedPosition = 0;
                            // forwardSeconds is still in seconds here and is turned into ms only
                            // inside this branch; e.g. position 60 000 ms with 20 s pending seeks
                            // to 80 000 ms, while a target past the duration seeks to the duration
                            // itself.
                            if ((currentPosition + (forwardSeconds * 1000)) <= playerView.getDuration()) {
                                forwardSeconds = (forwardSeconds) * 1000;
                                appliedPosition = (currentPosition + forwardSeconds);
                                playerView.seekTo(appliedPosition);
                            } else {
                                playerView.seekTo(playerView.getDuration());
                            }
                        }
                    }

                    if (seekingBackward) {
                        if (playerView != null) {
                            int currentPosition = playerView.getCurrentPosition();
                            int appliedPosition = 0;
                            // backwardSeconds is negative, so this is a subtraction; e.g. position
                            // 20 000 ms with -30 s pending gives -10 000, which is not above zero,
                            // so the seek goes to 0.
                            if ((currentPosition + (backwardSeconds * 1000)) > 0) {
                                backwardSeconds = (backwardSeconds) * 1000;
                                appliedPosition = (currentPosition + backwardSeconds);
                                playerView.seekTo(appliedPosition);
                            } else {
                                playerView.seekTo(0);
                            }
                        }
                    }

                    // Clearing the amounts and directions makes the next press start a fresh jump
                    // from the new position.
                    forwardSeconds = 0;
                    backwardSeconds = 0;
                    seekingForward = false;
                    seekingBackward = false;

                    seekLayout.setVisibility(View.GONE);

                    if (progressBar != null) {
                        progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                    }

                    // After the seek the controls are shown again with a new five-second hide
                    // timer.
                    showControls();
                    scheduleControlsHide();

                } else if (!seekApplyDone) {
                    // Still inside the second of quiet, so the task checks again in 100 ms.
                    new Handler().postDelayed(seekApplyTask, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Hides the control bar; queued by scheduleControlsHide.
     */
    public Runnable controlsHideTask = new Runnable() {
        @Override
        public final void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Builds the screen in this order: layout and window flags, view lookup, player sizing and
     * listeners, clock, intent extras, playChannel, then the progress loop and seek bar listener;
     * timeFormatter and the views must exist before the loop and listeners that use them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String playerType;
        super.onCreate(savedInstanceState);

        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        isTablet = this.getResources().getBoolean(R.bool.isTablet);

        // The TV layout is used when HomeActivity.isTvDevice says so, otherwise the tablet or
        // phone layout by R.bool.isTablet; the window setup below depends only on isTablet.
        if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_ijk_video_player_tv);
        } else {
            if (isTablet) {
                setContentView(R.layout.activity_ijk_video_player);
            } else {
                setContentView(R.layout.activity_mobile_ijk_video_player);
            }
        }

        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = this.getActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi();
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressBar = (IndicatorSeekBar) this.findViewById(R.id.progressBar);
        playPauseImage = (ImageView) this.findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = (RelativeLayout) this.findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) this.findViewById(R.id.player_controls_layout);
        playButton = (ImageView) this.findViewById(R.id.btnply);
        currentTimeLabel = (TextView) this.findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = (TextView) this.findViewById(R.id.songTotalDurationLabel);
        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The seek preview starts hidden; its visibility tells the left/right handlers and
        // progressTask whether a seek run is in progress.
        seekLayout.setVisibility(View.GONE);
        seekText = (TextView) findViewById(R.id.sec_forward);
        resolutionText = (TextView) this.findViewById(R.id.channel_resolution);
        vodLayout = (LinearLayout) this.findViewById(R.id.vod_layout);
        livePoster = (ImageView) this.findViewById(R.id.live_poster);
        forwardSeconds = 0;
        backwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;

        playerView = (IjkVideoView) this.findViewById(R.id.movie);
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        // The player is sized from HomeActivity.displayWidthDp and displayHeightDp multiplied by
        // screen density, e.g. 960 × 2.0 = 1920 px wide, and pinned to the top-left with no
        // margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        params.width = (int) (HomeActivity.displayWidthDp * displayMetrics.density);
        params.height = (int) (HomeActivity.displayHeightDp * displayMetrics.density);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        playerView.setLayoutParams(params);
        // prevent showing the default android controller
        playerView.setMediaController(null);
        playerView.setOnErrorListener(this);
        playerView.setOnCompletionListener(this);
        playerView.setOnPreparedListener(this);
        playerView.requestFocus();
        // The key and touch listeners only hide the system bars again; returning false lets the
        // event carry on to the view and to this activity's own handlers.
        playerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                hideSystemUi();
                return false;
            }
        });
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                hideSystemUi();
                return false;
            }
        });
        playerView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int visibility) {
                hideSystemUi();
            }
        });

        // The first clock text is written here and clockTask takes over after 20 seconds; without
        // the date view the setText throws and neither happens.
        try {
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat datef = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

            dateTimeText.setText(df.format(c.getTime()) + " | " + datef.format(c.getTime()));

            new Handler().postDelayed(clockTask, 20000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        vodLogo = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameText = (TextView) findViewById(R.id.player_vod_name);

        try {
            // If the intent has no extras, getExtras() is null and containsKey throws; the catch
            // leaves the name text as the layout set it, while streamUrl has already been read.
            streamUrl = getIntent().getStringExtra("url");

            if (this.getIntent().getExtras().containsKey("name")) {
                vodNameText.setText(getIntent().getStringExtra("name"));
                String channelName =
                        getIntent().getStringExtra("name");
            } else {
                vodNameText.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The isTv extra selects the live layout, with the logo loaded into livePoster and the
            // VOD block hidden; otherwise the VOD block shows the logo extra or, without one, the
            // placeholder image.
            if (this.getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);

                String logo;

                logo = getIntent().getExtras().getString("logo");

                Glide.with(this).load(logo).placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);

                if (this.getIntent().getExtras().containsKey("logo")) {
                    String logo;

                    logo = getIntent().getExtras().getString("logo");

                    Glide.with(this).load(logo).placeholder(R.drawable.placeholderblue1).into(vodLogo);
                } else {
                    Glide.with(this).load(R.drawable.placeholderblue1).into(vodLogo);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // keep the seek bar indicator hidden for the first few ticks
        indicatorHideTicks = 0;
        new Handler().postDelayed(indicatorHideTask, 100);

        // The sample100_img view is hidden one second after start; the back key also hides it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                final ImageView sample_picture = (ImageView) findViewById(R.id.sample100_img);
                sample_picture.setVisibility(View.GONE);
            }
        }, 1000);

        // timeFormatter must exist before progressTask and the seek bar listener run, since both
        // use it.
        timeFormatter = new ProgressCalculator();
        // play channel
        this.playChannel(streamUrl);

        progressBar.setProgress(0);
        progressBar.setMax(100);
        // The progress loop starts after 500 ms, and the controls get their first five-second hide
        // timer.
        handler.postDelayed(progressTask, 500);
        scheduleControlsHide();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public final void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public final void onSeeking(SeekParams seekInfo) {
                // Only user drags seek; changes reported with fromUser false return without
                // touching the player.
                if (seekInfo.fromUser != true) {
                    return;
                }
                long totalDuration = playerView.getDuration();
                int position = 0;

                Log.d("IjkVideoPlayerActivity", "onProgressChanged: " + seekInfo.progress);
                // The bar runs from 0 to 100, so timeFormatter turns the reported value plus one
                // into a time in ms against the total duration.
                position = timeFormatter.progressToTimer(seekInfo.progress + 1, totalDuration);

                playerView.seekTo(position);

                // Labels are refreshed at once rather than waiting up to 500 ms for progressTask,
                // with the same clamp of position to duration.
                totalDuration = playerView.getDuration();
                long currentDuration = playerView.getCurrentPosition();
                //  update the time labels
                totalTimeLabel.setText("" + timeFormatter.formatTime(totalDuration));
                if (currentDuration > totalDuration)
                    currentTimeLabel.setText("" + timeFormatter.formatTime(totalDuration));
                else currentTimeLabel.setText("" + timeFormatter.formatTime(currentDuration));
            }

            @Override
            public final void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int visibility) {
                // If either the fullscreen or the hide-navigation bit is no longer set, the bars
                // are hidden again; on phones hideSystemUi does nothing.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    // re-hide the system UI, since something has changed to make the
                    // system UI re-appear
                    hideSystemUi();
                }
            }
        });

        // The seek bar is taken out of focus everywhere; on TV or tablet the play/pause image,
        // language option and play button are taken out too.
        progressBar.setFocusable(false);
        languageOptionView = (LinearLayout) findViewById(R.id.language_option);

        if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi) || isTablet) {
            playPauseImage.setFocusable(false);
            languageOptionView.setFocusable(false);
            playButton.setFocusable(false);
        }

    }

    /**
     * Records the error so that onCompletion leaves the view alone, hides the bars again and
     * returns false, reporting the error as not handled here.
     */
    @Override
    public final boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        Log.d("IjkVideoPlayerActivity", "onError: " + playerView.getCurrentPosition());
        playbackError = true;
        hideSystemUi();
        return false;
    }

    /**
     * Each key or touch dispatched to the activity first drops all pending hides on handler and
     * starts a new five-second timer, so the controls stay up while the user is active.
     */
    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        handler.removeCallbacks(controlsHideTask);
        scheduleControlsHide();
    }

    /**
     * Does nothing on phones; on tablets it hands this activity to HomeActivity.hideSystemUi.
     */
    public final void hideSystemUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Wraps the base context through LocaleHelper.applySavedLanguage before anything else runs, so
     * this activity's resources come from the returned context.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    /**
     * play  Channel
     */
    public final void playChannel(final String url) {
        // Clears playbackError, then hands the URL and two fixed request headers to playerView;
        // the result comes back through onPrepared or onError. Any exception is only printed, and
        // the view is left without a new stream.
        try {
            Log.d("IjkVideoPlayerActivity", "playChannel: true");
            playbackError = false;
            // The same two header values are also sent when the language dialog reopens the
            // stream, so both places must change together.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

            if (loadingDialog == null) {
                loadingDialog = new NonHidingMediaController2(this);
                loadingDialog.hide();
            }

            playerView.setVideoURI(Uri.parse(url), headers);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the large play button; any exception from togglePlayback is printed and
     * swallowed.
     */
    public void bigPlayButton(View view) {
        try {
            this.togglePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the branch from playerView.isPlaying(): pausing shows the start icon and both
     * overlay layouts, and resuming shows the pause icon and hides them.
     */
    public final void togglePlayback() {
        if (playerView.isPlaying()) {
            if (playerView == null) {
                return;
            }

            playerView.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if (playerView == null) {
                return;
            }

            playerView.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists trackLanguages, which stays empty until the first rendered frame fills it; picking a
     * row saves the position and track index, then stops and reopens streamUrl, leaving the rest
     * to onPrepared and its info listener.
     */
    public final void showLanguageDialog() {
        try {

            final Dialog dialog = new Dialog(this);

            LayoutInflater inflater = getLayoutInflater();
            ListView listView;
            View dialogLayout = inflater.inflate(R.layout.series_episode_listview, null);
            listView = (ListView) dialogLayout.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EpisodeAdapter adapter = new EpisodeAdapter(this, trackLanguages);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    try {
                        resumePosition = playerView.getCurrentPosition();
                        resumeRequested = true;
                        // The row's language is looked up in trackIndexByLanguage; e.g. tracks
                        // [video, eng, ara] give rows eng and ara mapped to 1 and 2, and two rows
                        // with the same language both map to the later index.
                        resumeTrackIndex = (int) trackIndexByLanguage.get(trackLanguages.get(position));
                        playerView.stopPlayback();

                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

                        // Stopping first and then reopening the same URL makes the player prepare
                        // again, so onPrepared runs with resumeRequested set.
                        playerView.setAspectRatio(0);
                        playerView.setVideoURI(Uri.parse(streamUrl), headers);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is closed even when the switch throws.
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row cache for EpisodeAdapter, stored as the row view's tag.
     */
    public final class ViewHolder {
        public TextView label;
    }

    /**
     * Acts only when the bar is GONE, so repeated calls don't keep requesting focus; callers pair
     * it with scheduleControlsHide.
     */
    public final void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    /**
     * Adds a hide after five seconds without removing earlier ones; only onUserInteraction clears
     * pending hides first.
     */
    public final void scheduleControlsHide() {
        handler.postDelayed(controlsHideTask, 5000);
    }

    /**
     * A press that no view consumed shows the controls and starts a hide timer; the event still
     * goes on to the base class.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleControlsHide();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Click handler that opens the language dialog; exceptions are printed and swallowed.
     */
    public void languageOptions(View view) {
        try {
            this.showLanguageDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the small play/pause image; it shares togglePlayback with bigPlayButton
     * and the center key.
     */
    public void playPause(View view) {
        try {
            this.togglePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back hides visible controls and is consumed, otherwise it goes to the base class; menu opens
     * the language dialog and is consumed; up/down show the controls, center toggles playback, and
     * left/right build a pending seek.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                final ImageView sample_picture = (ImageView) findViewById(R.id.sample100_img);
                sample_picture.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showLanguageDialog();
            hideSystemUi();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.d("IjkVideoPlayerActivity", "up/down button is pressed");
            showControls();
            scheduleControlsHide();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayback();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            forwardSeconds = 0;
            seekingForward = false;
            seekingBackward = true;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Step size grows with rapid presses: within keyRepeatWindow of the last press, counts
            // up to 5 give 10 s, 6 to 10 give 30 s, 15 to 20 give 60 s and any other count gives
            // 120 s; a slower press resets to 10 s and a count of zero.
            long now = SystemClock.elapsedRealtime();
            long diff = now - lastKeyTime;

            if (diff < keyRepeatWindow) {
                if (keyRepeatCount >= 0 && keyRepeatCount <= 5) {
                    backwardStep = 10;
                } else if (keyRepeatCount >= 5 && keyRepeatCount <= 10) {
                    backwardStep = 30;
                } else if (keyRepeatCount >= 15 && keyRepeatCount <= 20) {
                    backwardStep = 60;
                } else {
                    backwardStep = 120;
                }
            } else {
                backwardStep = 10;
                keyRepeatCount = 0;
            }

            keyRepeatCount++;
            lastKeyTime = SystemClock.elapsedRealtime();

            // With the preview already up, a press only pushes back the apply time and adds to the
            // pending amount; the preview shows the target, with anything at or below zero shown
            // as 0:00.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekUptime = SystemClock.uptimeMillis();
                backwardSeconds -= backwardStep;
                // Example: position 300 000 ms and two quick presses make backwardSeconds -20 and
                // preview 280 000 ms; the player itself does not move until seekApplyTask runs.
                long appliedPosition = (long) (playerView.getCurrentPosition()) + (backwardSeconds * 1000);
                if (appliedPosition > 0) {
                    seekText.setText(timeFormatter.formatTime(appliedPosition) + " / " + timeFormatter.formatTime(playerView.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(appliedPosition, playerView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(appliedPosition));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(appliedPosition));
                } else {
                    seekText.setText("0:00" + " / " + timeFormatter.formatTime(playerView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("0:00");
                }
            } else {
                // First press of a run: seekApplyTask is re-armed and its 100 ms polling starts
                // before the preview appears and the first step is added.
                seekApplyDone = false;
                new Handler().postDelayed(seekApplyTask, 100);
                lastSeekUptime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                backwardSeconds -= backwardStep;
                long appliedPosition = (long) (playerView.getCurrentPosition()) + (backwardSeconds * 1000);
                if (appliedPosition > 0) {
                    seekText.setText(timeFormatter.formatTime(appliedPosition) + " / " + timeFormatter.formatTime(playerView.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(appliedPosition, playerView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(appliedPosition));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(appliedPosition));
                } else {
                    seekText.setText("0:00" + " / " + timeFormatter.formatTime(playerView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("0:00");
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Mirrors the left branch with positive amounts; a preview target past the duration
            // shows the duration and a full bar.
            backwardSeconds = 0;
            seekingForward = true;
            seekingBackward = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            long now = SystemClock.elapsedRealtime();
            long diff = now - lastKeyTime;

            if (diff < keyRepeatWindow) {
                if (keyRepeatCount >= 0 && keyRepeatCount <= 5) {
                    forwardStep = 10;
                } else if (keyRepeatCount >= 5 && keyRepeatCount <= 10) {
                    forwardStep = 30;
                } else if (keyRepeatCount >= 15 && keyRepeatCount <= 20) {
                    forwardStep = 60;
                } else {
                    forwardStep = 120;
                }
            } else {
                forwardStep = 10;
                keyRepeatCount = 0;
            }

            keyRepeatCount++;
            lastKeyTime = SystemClock.elapsedRealtime();

            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekUptime = SystemClock.uptimeMillis();
                forwardSeconds = forwardSeconds + forwardStep;
                long appliedPosition = (long) (playerView.getCurrentPosition()) + (forwardSeconds * 1000);
                if (appliedPosition <= playerView.getDuration()) {
                    seekText.setText(timeFormatter.formatTime(appliedPosition) + " / " + timeFormatter.formatTime(playerView.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(appliedPosition, playerView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(appliedPosition));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(appliedPosition));
                } else {
                    seekText.setText(timeFormatter.formatTime(playerView.getDuration()) + " / " + timeFormatter.formatTime(playerView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerView.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(playerView.getDuration()));
                }


            } else {
                // Same start of a run as for the left key: polling is armed, then the preview is
                // shown.
                seekApplyDone = false;
                new Handler().postDelayed(seekApplyTask, 100);
                lastSeekUptime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                forwardSeconds = forwardSeconds + forwardStep;
                long appliedPosition = (long) (playerView.getCurrentPosition()) + (forwardSeconds * 1000);
                if (appliedPosition <= playerView.getDuration()) {
                    seekText.setText(timeFormatter.formatTime(appliedPosition) + " / " + timeFormatter.formatTime(playerView.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(appliedPosition, playerView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(appliedPosition));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(appliedPosition));
                } else {
                    seekText.setText(timeFormatter.formatTime(playerView.getDuration()) + " / " + timeFormatter.formatTime(playerView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerView.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(playerView.getDuration()));
                }
            }
        }

        // Left, right, up, down and center also reach the base class after being handled here.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs StalkerApi.reportStop off the main thread when the activity pauses. Failures are only
     * logged.
     */
    public final class BackgroundTask extends AsyncTask {
        /**
         * The cast holds because onPause passes an Integer[] straight through execute; the stop
         * report uses StalkerSession.current as it is when the task runs.
         */
        @Override
        public final Object doInBackground(Object[] arrayOfObject) {
            Integer[] params = (Integer[]) arrayOfObject;
            try {
                StalkerApi.reportStop(StalkerSession.current);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Shows each string of the given list as one text row, reusing row views through ViewHolder
     * tags.
     */
    public final class EpisodeAdapter extends ArrayAdapter<String> {

        public List<String> items;

        public LayoutInflater inflater;

        public EpisodeAdapter(Context context, List items) {
            super(context, R.layout.series_episode_listitems, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated and given a holder only when no recycled view is offered; recycled
            // rows reuse their stored TextView.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.label = (TextView) convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(items.get(position).toString());

            return convertView;
        }
    }

    /**
     * After a completion without an earlier error the view is stopped; after an error,
     * playbackError stays set and nothing is stopped here.
     */
    @Override
    public final void onCompletion(IMediaPlayer iMediaPlayer) {
        hideSystemUi();

        try {
            if (!playbackError) {
                playbackError =
                        false;
                if (playerView != null) {
                    playerView.stopPlayback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the flag first stops the clock and progress loops from reposting; the stream is then
     * stopped before the base teardown.
     */
    @Override
    public final void onDestroy() {
        activityDestroyed = true;

        if (playerView != null) {
            playerView.stopPlayback();
        }

        super.onDestroy();
    }

    /**
     * Consumes the release of the center key, whose press already toggled playback in onKeyDown.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("IjkVideoPlayerActivity", "center button is pressed");
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Set by onPause when it stopped the stream, with pausePosition holding the ms position at
     * that moment; onResume reads and clears it.
     */
    private boolean stoppedOnPause;
    private int pausePosition;

    /**
     * Runs on every resume but reopens only after a pause that stopped the stream; the first
     * resume after onCreate finds the flag false and does nothing here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Reopens the stream stopped in onPause and returns to the position it had then.
            if (stoppedOnPause && playerView != null) {
                stoppedOnPause = false;
                playChannel(streamUrl);
                // A position of zero means the stream was at its start, so no seek is sent.
                if (pausePosition > 0) {
                    playerView.seekTo(pausePosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pause records the position, stops the stream and starts a BackgroundTask to report the
     * stop; the report is sent even when playerView is null.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {
            Log.d("IjkVideoPlayerActivity", "onPause: called");
            if (playerView != null) {
                pausePosition = playerView.getCurrentPosition();
                playerView.stopPlayback();
                stoppedOnPause = true;
            }
            new BackgroundTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback can be started from this method. This is a callback method when
     * the video is ready to start playback.
     **/
    @Override
    public final void onPrepared(IMediaPlayer mediaplayer) {
        hideSystemUi();
        try {
            // Shows the video size as width * height, e.g. 1920 * 1080; a missing label view is
            // skipped.
            if (resolutionText != null) {
                resolutionText.setText("" + mediaplayer.getVideoWidth() + " * " + mediaplayer.getVideoHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // collect the audio tracks once rendering starts
        mediaplayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public final boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i2) {

                // Only the rendering-start event is handled, and every info event returns true;
                // the track lists are rebuilt from scratch so a reopen never keeps rows from the
                // previous stream.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mediaPlayer = (IjkMediaPlayer) iMediaPlayer;
                    IjkTrackInfo[] arrayOfIjkDefinition = mediaPlayer.getTrackInfo();
                    trackLanguages.clear();
                    trackIndexByLanguage.clear();
                    Log.d("IjkVideoPlayerActivity", "onInfoooo: " + arrayOfIjkDefinition.length);
                    for (int i = 0; i < arrayOfIjkDefinition.length; i++) {
                        Log.d("IjkVideoPlayerActivity", "onInfo inside: " + arrayOfIjkDefinition[i].getLanguage() + " " + arrayOfIjkDefinition[i].getTrackType() + " " + arrayOfIjkDefinition[i].getInfoInline());
                        if (arrayOfIjkDefinition[i].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            trackLanguages.add(arrayOfIjkDefinition[i].getLanguage());
                            trackIndexByLanguage.put(arrayOfIjkDefinition[i].getLanguage(), i);
                        }
                    }
                    // After a language pick, the currently selected audio track is deselected and
                    // the saved index is selected in its place.
                    if (resumeRequested) {
                        Log.d("IjkVideoPlayerActivity", "onPrepared: on info" + resumeTrackIndex + " " + mediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        mediaPlayer.deselectTrack(mediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        mediaPlayer.selectTrack(resumeTrackIndex);
                    }
                }
                return true;
            }
        });

        Log.d("IjkVideoPlayerActivity", "onPrepared: " + resumePosition + " " + playerView.getDuration());
        // A saved position within the duration is resumed by starting and then seeking, e.g. 120
        // 000 ms in a 3 600 000 ms stream jumps to 2:00; otherwise playback starts where the
        // player opened.
        if (resumePosition <= playerView.getDuration() && resumeRequested) {
            playerView.start();
            playerView.seekTo(resumePosition);
        } else {
            playerView.start();
        }

        // Each prepare also queues a five-second hide for the controls.
        scheduleControlsHide();
    }

}
