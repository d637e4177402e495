/*
 * Plays one episode of a series in a full-screen IjkVideoView and runs the controls around it:
 * touch and D-pad input, a clock, a progress bar, audio language switching and resume prompts.
 * onCreate reads the intent extras, builds the season's episode list from AppData.seasons, calls
 * playChannel to load the stream and starts the periodic runnables on the main thread; the
 * isStopped flag ends their rescheduling. The player callbacks drive the rest: onPrepared starts
 * playback and may offer to resume from progressStore, onError marks hasError, and onCompletion
 * calls playNextEpisode, which saves progress and relaunches this activity with the next episode
 * index. onPause stops the stream and remembers its position, and onResume reopens it there.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.warkiz.widget.IndicatorSeekBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.StalkerApi;
import app.ui.DialogDismissListener;
import app.ui.DismissAndFinishListener;
import android.app.ProgressDialog;
import app.ui.LocaleHelper;
import app.ui.StalkerSession;

import app.livetv.db.ProgressStore;
import app.livetv.db.SeriesDatabase;

import app.util.DisplayInfoFormatter;

import com.bumptech.glide.Glide;

import app.model.EpisodeDetail;
import app.model.IntRange;
import app.model.SeasonDetail;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.util.ProgressCalculator;

import app.common.StringUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class IjkSeriesMobilePlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * Static, so every instance of the activity shares them; onCreate overwrites them with the
     * display size in pixels, snapped to common values.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Index into the track array returned by getTrackInfo. It is chosen in the language dialog and
     * applied by the info listener after the stream reloads while resumeFromLast is true.
     */
    public int SelectedTrack;
    public String currentTimeText = "";
    public int episodeIndex;
    /**
     * Counts indicatorHider runs. onCreate resets it to 0 before the first post, and the runnable
     * reposts itself while the count is below 5, so it hides the indicator six times in all.
     */
    public int hideAttempts = 0;
    /**
     * True only until the first onPrepared finishes, so the resume prompt is offered once per
     * activity instance and not again when the stream reloads for a track change or after
     * onResume.
     */
    public boolean isFirstPrepare;
    /**
     * Read from the isM3uSeries extra, and false when that extra is absent; when true, onCreate
     * builds the episode list and saveProgress also records the last watched episode.
     */
    public boolean isM3uSeries;
    /**
     * At most one direction flag is true at a time. A left press sets backward and clears forward,
     * a right press does the opposite, and seekTimeoutTask clears both after applying the seek.
     */
    public boolean isSeekingBackward;
    public boolean isSeekingForward;
    /**
     * Progress-store key used by the resume dialog; the Start button removes the saved position
     * under this key.
     */
    public String lastEpisodeKey;
    /**
     * Set when an audio language is picked; onPrepared then seeks back to lastPosition and the
     * info listener reselects SelectedTrack.
     */
    public boolean resumeFromLast;

    public String totalTimeText = "";

    public String vodOrSeries;

    /**
     * Pending backward offset in whole seconds, lowered by 10 per left press so it is zero or
     * negative; seekTimeoutTask turns it into milliseconds and resets it to 0.
     */
    public int backwardSeekSeconds;
    public LinearLayout controlsLayout;
    public TextView currentTimeView;
    /**
     * Episodes of the current season in AppData order; episodeIndex indexes this vector when
     * building the next stream URL.
     */
    public Vector<EpisodeDetail> episodes = new Vector<>();
    public Vector<EpisodeDetail> episodesBackup = new Vector<>();

    /**
     * Pending forward offset in whole seconds, raised by 10 per right press until seekTimeoutTask
     * applies and clears it.
     */
    public int forwardSeekSeconds;
    /**
     * Maps a language name to its index in the track array. If two tracks report the same
     * language, the later index overwrites the earlier one while languageNames keeps both entries.
     */
    public HashMap<String, Integer> languageTrackIndex = new HashMap<>();

    public LinearLayout vodLayout;

    public IjkVideoView videoView;
    /**
     * Once true, seekTimeoutTask stops repolling; the first left or right press of a new burst
     * sets it back to false.
     */
    public boolean seekTimedOut = false;
    public ArrayList<String> languageNames = new ArrayList<>();
    /**
     * Uptime in milliseconds of the latest left or right press; the seek is applied once more than
     * 1000 ms have passed since this value.
     */
    public long lastTouchTime;
    /**
     * Position in milliseconds captured just before the stream is reloaded for an audio track
     * change.
     */
    public int lastPosition;
    public ProgressDialog loadingView;

    public ImageView livePoster;


    /**
     * Set from the info listener once rendering starts; the track selection calls need it.
     */
    public IjkMediaPlayer mediaPlayer;

    /**
     * Series title from the orgName extra, or empty. It is the prefix of the progress keys built
     * in playNextEpisode and the series key passed to saveEpisodeTiming.
     */
    public String orgName;
    public TextView nameView;

    /**
     * episodeNum of the episode at episodeIndex, set only for M3U series; it stays null if the
     * index is out of range.
     */
    public String playingEpisode;

    public ImageView playPauseImage;

    /**
     * Key into AppData.seasons for the season being played, read from the seasonNameNumberIs
     * extra.
     */
    public int seasonNumber;
    /**
     * Pairs each AppData.seasons key with that season's seasonNumber; onCreate rebuilds it for M3U
     * series.
     */
    public Vector<IntRange> seasonList = new Vector<>();
    public ArrayList seriesList = new ArrayList<>();

    public LinearLayout seekLayout;
    public TextView seekTimeView;
    /**
     * Key under which progressStore keeps the saved position. It is first taken from the name
     * extra and later rebuilt in playNextEpisode.
     */
    public String episodeName;
    public String streamUrl;
    public TextView totalTimeView;

    public ImageView logoView;

    public RelativeLayout upperLayout;

    public TextView resolutionView;

    public ImageView playButton;
    /**
     * Formats millisecond values and converts between time and bar percentage; onCreate creates it
     * before the first progressUpdater run.
     */
    public ProgressCalculator timeHelper;

    public IndicatorSeekBar progressBar;

    /**
     * Saved playback positions keyed by episodeName; the resume prompt reads them and saveProgress
     * writes them.
     */
    public ProgressStore progressStore = null;
    /**
     * Stores the last watched season and episode per series title through saveEpisodeTiming.
     */
    public SeriesDatabase timingStore;
    public TextView dateTimeView;

    /**
     * Shared main-thread handler for progressUpdater and controlsHider. onUserInteraction cancels
     * controlsHider through this same handler, so hide requests must be posted here.
     */
    public Handler handler = new Handler();

    /**
     * Set by saveProgress and onDestroy; clockUpdater and progressUpdater check it and stop
     * rescheduling themselves once it is true.
     */
    public boolean isStopped;

    /**
     * Set by onError and cleared by each playChannel call; onCompletion does nothing while it is
     * true.
     */
    public boolean hasError;

    // Runnable to update the clock periodically (every 20 seconds)
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Get current date and time
                Calendar calendar = Calendar.getInstance();
                // The formatters are built on each run with the default locale. The text is the
                // 24-hour time, then " | ", then the weekday, day, month name and year.
                DateFormat clockFormat = new SimpleDateFormat("HH:mm");
                DateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                // Update the TextView with the current time and date
                if (dateTimeView != null) {
                    String currentTime = clockFormat.format(calendar.getTime());
                    String currentDate = dateFormat.format(calendar.getTime());

                    dateTimeView.setText(currentTime + " | " + currentDate);
                }

                // If the activity is not stopped, keep updating the time every 20 seconds
                if (!isStopped) {
                    // Each run posts itself on a fresh Handler, so removing callbacks from the
                    // shared handler does not affect it; only isStopped ends the 20-second cycle.
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                // Log any exceptions
                Log.d("PlayerLog", "Exception in setTime");
            }
        }
    };


    // Runnable to periodically update the progress of the video
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Check if seek layout is visible
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    long duration = videoView.getDuration();
                    long currentPosition = videoView.getCurrentPosition();

                    // If duration is negative, reset it to 0
                    if (videoView.getDuration() < 0) {
                        duration = 0;
                    }

                    // Format and update the current time text
                    currentTimeText = timeHelper.formatTime(currentPosition);
                    totalTimeText = timeHelper.formatTime(duration);
                    totalTimeView.setText("" + totalTimeText);

                    // Update the current time view based on whether it exceeds duration
                    if (currentPosition > duration) {
                        currentTimeView.setText("" + totalTimeText);
                    } else {
                        currentTimeView.setText("" + currentTimeText);
                    }

                    try {
                        if (videoView.getCurrentPosition() != 0) {
                            videoView.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Calculate and update progress bar
                    int progress = timeHelper.getProgressPercentage(currentPosition, duration);


                    progressBar.setProgress(progress);
                    // "${PROGRESS}" is the bar's placeholder for its progress value; the formatted
                    // current time follows it here.
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }

                // If the activity is not stopped, continue updating the progress every 500 ms
                if (!isStopped) {
                    // Posted on the shared handler every 500 ms until isStopped is set. An
                    // exception thrown earlier in the run skips this repost and ends the cycle.
                    handler.postDelayed(this, 500);
                }
            } catch (Exception exception) {
                // Print stack trace in case of an exception
                exception.printStackTrace();
            }
        }
    };


    /**
     * Hides the seek bar's floating indicator repeatedly. onCreate posts it after 100 ms, then it
     * reposts every 50 ms while hideAttempts is below 5, so starting from 0 it runs six times.
     */
    public Runnable indicatorHider = new Runnable() {
        @Override
        public void run() {
            // Check if progressBar is not null
            if (progressBar != null) {
                // Set indicator elements to be hidden
                View indicator = progressBar.getIndicator().getContentView();
                indicator.setVisibility(View.INVISIBLE);

            }

            // Repeat the task up to 5 times
            if (hideAttempts < 5) {
                new Handler().postDelayed(indicatorHider, 50); // run every 50 ms
            }
            hideAttempts++;
        }
    };


    /**
     * Applies the accumulated D-pad seek in one jump. It is polled every 100 ms from the first
     * left or right press and seeks once more than 1000 ms pass without a press. For example,
     * three right presses give forwardSeekSeconds 30; at 60 000 ms in a 3 600 000 ms stream the
     * target of 90 000 is in range, so it seeks there. If seekTimeView is null nothing is applied,
     * but seekTimedOut is already true, so polling stops.
     */
    public Runnable seekTimeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Calculate the time elapsed since the last seek key press
                long timeSinceLastTouch = SystemClock.uptimeMillis() - lastTouchTime;
                final int ONE_SECOND = 1000; // One second in milliseconds

                if (timeSinceLastTouch > ONE_SECOND) {
                    // If more than one second has passed since the last key press, mark seek as timed out
                    seekTimedOut = true;

                    // Check if we need to update the seek layout
                    if (seekTimeView != null) {
                        if (isSeekingForward && videoView != null) {
                            long currentPosition = videoView.getCurrentPosition();

                            // Seek forward if within bounds, otherwise seek to end
                            if (forwardSeekSeconds * 1000 + currentPosition <= videoView.getDuration()) {
                                // The field is turned into milliseconds in place and reset to 0 a
                                // few lines below, so the conversion never compounds across
                                // bursts.
                                forwardSeekSeconds *= 1000;
                                videoView.seekTo((int) (currentPosition + forwardSeekSeconds));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }

                        if (isSeekingBackward && videoView != null) {
                            long currentPosition = videoView.getCurrentPosition();

                            // Seek backward if within bounds, otherwise seek to the start
                            if (backwardSeekSeconds * 1000 + currentPosition > 0) {
                                backwardSeekSeconds *= 1000;
                                videoView.seekTo((int) (currentPosition + backwardSeekSeconds));
                            } else {
                                videoView.seekTo(0);
                            }
                        }

                        // Reset seek variables
                        forwardSeekSeconds = 0;
                        backwardSeekSeconds = 0;
                        isSeekingForward = false;
                        isSeekingBackward = false;

                        // Hide the seek layout
                        seekLayout.setVisibility(View.GONE);

                        // Hide the progress bar indicator if the bar is not null
                        if (progressBar != null) {
                            View indicator = progressBar.getIndicator().getContentView();
                            indicator.setVisibility(View.INVISIBLE);

                        }

                        // Show controls and schedule hide action
                        showControls();
                        scheduleHideControls();
                    }
                } else {
                    // If seek has not timed out, schedule the task to check again
                    if (!seekTimedOut) {
                        new Handler().postDelayed(seekTimeoutTask, 100); // Delay for 100 ms
                    }
                }
            } catch (Exception e) {
                // Handle exceptions
                e.printStackTrace();
            }
        }
    };


    /**
     * scheduleHideControls posts this 5 s ahead; it hides only the controls layout and leaves the
     * upper layout as it is.
     */
    public Runnable controlsHider = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Moves to the next episode of the season and relaunches the activity for it. The stream URL
     * is serverUrl/series/username/password/id.extension, so an episode with id 123 and extension
     * mkv ends in /123.mkv. If the index would pass the last episode it is stepped back, so
     * nothing new plays and the index stays on the last one. An empty or null list returns at
     * once.
     */
    public final void playNextEpisode(String s) {

        try{

        if (episodes == null || episodes.isEmpty()) return;

        episodeIndex++;
        if (episodeIndex < episodes.size()) {
            streamUrl = AppConfig.serverUrl + "/series/" + AppConfig.username + "/" + AppConfig.password + "/" + episodes.get(episodeIndex).id + "." + episodes.get(episodeIndex).containerExtension;

            // Built from the still-current playingEpisode, so saveProgress stores the finished
            // episode's position under its own key. The key is a plain concatenation: title
            // "Show", season 2 and episode "5" give "Show25".
            episodeName = orgName + seasonNumber + playingEpisode;
            Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: "+
                    episodeName);
            try {

                saveProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rebuilt for the next episode so the relaunched activity receives that key as its
            // name extra.
            episodeName = orgName + seasonNumber+episodes.get(episodeIndex).episodeNum;
            Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: "+
                    episodeName);
            // restartWithEpisode starts a new instance with the updated URL and index and finishes
            // this one, so all further state lives in the new instance.
            this.restartWithEpisode("naturalepisode",seasonNumber);


        } else {
            episodeIndex--;
        }


    } catch (Exception e) {
        e.printStackTrace();
    }

    }

    /**
     * Binds the views, reads the intent extras, builds the episode list, starts loading the stream
     * and starts the periodic runnables. Order matters: timeHelper is created before playChannel
     * and before progressUpdater's first run at 500 ms, and the episode list is built before
     * playingEpisode is looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ijk_series_mobile_player);


        // Both branches keep the screen on and go fullscreen; the tablet branch also hides the
        // action bar and the system UI.
        if (getResources().getBoolean(R.bool.isTablet)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            // Hide the standard action bar
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(IjkSeriesMobilePlayerActivity.this);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);


        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButton = (ImageView) findViewById(R.id.btnply);
        currentTimeView = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeView = (TextView) findViewById(R.id.songTotalDurationLabel);

        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        seekTimeView = (TextView) findViewById(R.id.sec_forward);
        resolutionView = (TextView) findViewById(R.id.channel_resolution);

        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        livePoster = (ImageView) findViewById(R.id.live_poster);

        // The seek accumulators start cleared so the first left or right press begins a new burst
        // from zero.
        forwardSeekSeconds = 0;
        backwardSeekSeconds = 0;
        isSeekingForward = false;
        isSeekingBackward = false;
        isFirstPrepare = true;
        orgName="";


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: "+
                metrics.density);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // Heights from 1001 to 1399 snap to 1080 and heights from 651 to 799 snap to 720. Widths
        // from 1851 to 1999 snap to 1920 and widths from 1201 to 1349 snap to 1280. For example, a
        // 1200-pixel height becomes 1080, while 1400 stays 1400.
        screenHeight = wm.getDefaultDisplay().getHeight();
        DisplayInfoFormatter.logValue(StringUtils.newBuilder("Height: "), screenHeight, "ExoMoviesMobilePlayerA");
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        DisplayInfoFormatter.logValue(StringUtils.newBuilder("Width: "), screenWidth, "ExoMoviesMobilePlayerA");
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        videoView = (IjkVideoView) findViewById(R.id.movie);
        DisplayMetrics metrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics2);

        final float scale = metrics2.density;

        // Sizes the video view from HomeActivity's dp dimensions times the display density; 640 dp
        // at density 2.0 gives 1280 pixels, and the cast truncates fractions.
        int widthPixel = (int) (HomeActivity.displayWidthDp * scale);
        int heightPixel = (int) (HomeActivity.displayHeightDp * scale);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = widthPixel;
        layoutParams.height = heightPixel;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);

        // No built-in media controller is attached, so the custom control layouts and key handlers
        // are the only way to control playback.
        videoView.setMediaController(null);

        // This activity receives the player's error, completion and prepared callbacks, which
        // drive error marking, episode advance and the resume prompt.
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();



        // Attempt to retrieve and set the current time and date
        try {
            // Find the TextView in the layout
            dateTimeView = (TextView) findViewById(R.id.vod_date_time);

            // Get the current date and time
            Calendar calendar = Calendar.getInstance();

            // Create date formatters for time and date
            DateFormat clockFormat = new SimpleDateFormat("HH:mm");
            DateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

            // Retrieve formatted current time and date
            String currentTime = clockFormat.format(calendar.getTime());
            String currentDate = dateFormat.format(calendar.getTime());

            // Update the TextView text with the current time and date
            dateTimeView.setText(currentTime + " | " + currentDate);

            // Schedule periodic updates to the clock
            int delay = 20000; // 20000 milliseconds = 20 seconds
            // The text is filled immediately above; clockUpdater takes over after 20 s and keeps
            // posting itself.
            new Handler().postDelayed(clockUpdater, delay);
        }
        catch(Exception ae){
            // If an error occurs while setting the time, print the stack trace
            ae.printStackTrace();
        }

        // The progress store is created only when absent, while the series store is created on
        // every onCreate.
        if (progressStore== null) {
            progressStore = new ProgressStore(IjkSeriesMobilePlayerActivity.this);
        }
        timingStore = new SeriesDatabase(IjkSeriesMobilePlayerActivity.this);

        // These extras are read in one try block, so if any read throws, the reads after it are
        // skipped. episodeIndex, seasonNumber and isM3uSeries can then keep their defaults of 0, 0
        // and false.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId"))
                getIntent().getExtras().getString("vivaCatId");

            if (getIntent().getExtras().containsKey("vivaChId"))
                getIntent().getExtras().getInt("vivaChId");
            if (getIntent().getExtras().containsKey("cmd"))
                getIntent().getExtras().getString("cmd");
            if(getIntent().getExtras().containsKey("epPos")){
                episodeIndex=getIntent().getExtras().getInt("epPos");
            }

            if(getIntent().getExtras().containsKey("seasonNo")){
                getIntent().getExtras().getInt("seasonNo");
            }
            if(getIntent().getExtras().containsKey("seasonNameNumberIs")){
                seasonNumber=(int) getIntent().getExtras().getInt("seasonNameNumberIs");
            }
            if(getIntent().getExtras().containsKey("series")){
                seriesList=getIntent().getExtras().getStringArrayList("series");
                seriesList.size();
            }
            // getBoolean returns false when the key is absent.
            isM3uSeries=getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }

        logoView = (ImageView) findViewById(R.id.player_vod_logo);
        nameView = (TextView) findViewById(R.id.player_vod_name);
        streamUrl = getIntent().getStringExtra("url");

        getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");
        // A missing name extra leaves an empty key, and onPrepared then checks that empty key for
        // a saved position.
        if (getIntent().getExtras().containsKey("name")) {
            episodeName = getIntent().getStringExtra("name");
        } else {
            episodeName="";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            nameView.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
        } else {
            nameView.setText("");
            orgName = "";

        }
        // Defaults to "vod"; onCompletion advances to the next episode only when this is "series".
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrSeries = "vod";
        }

        Log.d("ExoMoviesMobilePlayerA", StringUtils.newBuilder("onCreate: ").append(episodeIndex).toString());

        try {
            // The presence of the isTv key alone selects the poster view. Otherwise the VOD layout
            // shows the logo extra or the placeholder image.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String live_logo = getIntent().getExtras().getString("logo");
                Glide.with(IjkSeriesMobilePlayerActivity.this).load(live_logo).placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);

                if (getIntent().getExtras().containsKey("logo")) {
                    String vod_logo = getIntent().getExtras().getString("logo");
                    Glide.with(IjkSeriesMobilePlayerActivity.this).load(vod_logo).placeholder(R.drawable.placeholderblue1).into(logoView);

                } else {
                    Glide.with(IjkSeriesMobilePlayerActivity.this).load(R.drawable.placeholderblue1).into(logoView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Copies the season's episodes from AppData.seasons. If seasonNumber is not a key, get
            // returns null, the exception is caught and both vectors stay empty, so
            // playNextEpisode returns at once.
            if (isM3uSeries) {
                episodes.clear();
                episodesBackup.clear();
                SeasonDetail seasonDetail=AppData.seasons.get(seasonNumber);
                for (int i = 0; i < seasonDetail.episodes.size(); i++) {
                    episodes.add(seasonDetail.episodes.get(i));
                    episodesBackup.add(seasonDetail.episodes.get(i));
                }

                // seasonList pairs each map key with that season's own seasonNumber.
                seasonList.clear();
                for (int seasonId :
                        AppData.seasons.keySet() ) {
                    seasonList.add(new IntRange(seasonId,AppData.seasons.get(seasonId).seasonNumber));
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isM3uSeries) {
                // An out-of-range episodeIndex throws here and is caught, leaving playingEpisode
                // null.
                playingEpisode = episodes.get(episodeIndex).episodeNum;
            }
            Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: "+ playingEpisode);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // hideAttempts restarts at 0 so indicatorHider gets its full run of six passes.
        hideAttempts = 0;
        Handler h = new Handler();

        h.postDelayed(indicatorHider, 100);

        // sample100_img is hidden after one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);


            timeHelper = new ProgressCalculator();

        // Loading starts here; playback itself begins in onPrepared.
        playChannel(streamUrl);

        progressBar.setProgress(0);
        // With the max at 100, every progress value set on the bar is a percentage of the
        // duration.
        progressBar.setMax(100);

        handler.postDelayed(progressUpdater, 500);


        scheduleHideControls();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {

                                                @Override
                                                public void onSeeking(SeekParams seekParams) {
                                                    // Only drags by the user seek. The bar's percentage
                                                    // plus 1 is turned into milliseconds, so progress 49
                                                    // is passed as 50. The labels are then refreshed
                                                    // from the player, and the current time is clamped
                                                    // to the duration as in progressUpdater.
                                                    if (seekParams.fromUser) {
                                                        final long duration = videoView.getDuration();

                                                        int progressPosition = seekParams.progress;

                                                        DisplayInfoFormatter.logValue(StringUtils.newBuilder("onProgressChanged: "), seekParams.progress, "ExoMoviesMobilePlayerA");


                                                        int progressPositionSeeked = timeHelper.progressToTimer(progressPosition + 1, duration);

                                                        videoView.seekTo(progressPositionSeeked);

                                                        long duration1 = videoView.getDuration();
                                                        long nextDuration = videoView.getCurrentPosition();
                                                        StringUtils.setTimeText(timeHelper, duration1, StringUtils.newBuilder(""), totalTimeView);


                                                        if (nextDuration > duration1) {
                                                            currentTimeView.setText("" + timeHelper.formatTime(duration1));

                                                        } else {

                                                            currentTimeView.setText("" + timeHelper.formatTime(nextDuration));

                                                        }
                                                    }

                                                }

                                                @Override
                                                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                                                }

                                                @Override
                                                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                                                }


                                            }
        );
        // The listener registered here ignores every change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiVisibilityListener());


        // The bar is not focusable, so it does not take D-pad focus away from the activity's key
        // handling.
        progressBar.setFocusable(false);
    }


    /**
     * Back hides visible controls first and shows an exit dialog otherwise, consuming the key
     * either way. Up and down reveal the controls and center toggles playback. Left or right add a
     * 10-second step and preview the target without seeking; seekTimeoutTask performs the actual
     * seek once presses stop for a second.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);


            } else {


                try{
                    // The exit dialog's OK listener receives both the activity and the dialog,
                    // while the Cancel listener receives only the dialog.
                    final Dialog exitDialog = new Dialog(IjkSeriesMobilePlayerActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogview = inflater.inflate(R.layout.exit_player_dialog, null);

                    Button btnOk = (Button) dialogview.findViewById(R.id.exit_ok_button);
                    Button btnCancel = (Button) dialogview.findViewById(R.id.exit_cancel_button);

                    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    exitDialog.setContentView(dialogview);
                    try {
                        exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    btnOk.setOnClickListener(new DismissAndFinishListener(IjkSeriesMobilePlayerActivity.this, exitDialog));
                    btnCancel.setOnClickListener(new DialogDismissListener(exitDialog));
                    try {
                        exitDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleHideControls();
        }  else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            // A left press drops any pending forward offset, so changing direction starts the
            // count anew.
            forwardSeekSeconds = 0;
            isSeekingForward = false;
            isSeekingBackward = true;
            showControls();


            if (progressBar != null) {
                View indicator = progressBar.getIndicator().getContentView();
                indicator.setVisibility(View.VISIBLE);

            }

            // If the overlay is already visible, a burst is in progress and the timeout poll is
            // running, so only the press time is refreshed and the offset grows.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();

                backwardSeekSeconds -= 10;
                final int ONE_SECOND = 1 * 1000;
                // Preview target in milliseconds. At 25 000 ms, two presses give -20 and a target
                // of 5 000. A third press gives -30 and a target below zero, which shows as 0:00
                // with the bar at 0.
                long timeElapsed = (long) videoView.getCurrentPosition() + backwardSeekSeconds * ONE_SECOND;
                if (timeElapsed > 0) {
                    StringBuilder seekText = new StringBuilder();
                    StringUtils.appendTime(timeHelper, timeElapsed, seekText, " / ");
                    StringUtils.setTimeText(timeHelper, videoView.getDuration(), seekText, seekTimeView);
                    final long duration = videoView.getDuration();
                    int smartProgressPosition = timeHelper.getProgressPercentage(timeElapsed, duration);
                    progressBar.setProgress(smartProgressPosition);
                    StringUtils.setIndicatorTime(timeHelper, timeElapsed, StringUtils.newBuilder("${PROGRESS}"), progressBar);
                    currentTimeView.setText("" + timeHelper.formatTime(timeElapsed));

                } else {


                    StringBuilder seekText = new StringBuilder().append("0:00 / ");
                    StringUtils.setTimeText(timeHelper, videoView.getDuration(), seekText, seekTimeView);
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    currentTimeView.setText("0:00");

                }
            } else {
                // On the first press of a burst the flag is cleared before posting, so the poll
                // keeps rescheduling itself until the timeout.
                seekTimedOut = false;
                int delay = 100; // mill
                new Handler().postDelayed(seekTimeoutTask, delay);
                lastTouchTime = SystemClock.uptimeMillis();

                seekLayout.setVisibility(View.VISIBLE);


                backwardSeekSeconds -= 10;
                final int ONE_SECOND = 1 * 1000;

                long timeElapsed = (long) videoView.getCurrentPosition() + backwardSeekSeconds * ONE_SECOND;


                if (timeElapsed > 0) {

                    StringBuilder seekText = new StringBuilder();
                    StringUtils.appendTime(timeHelper, timeElapsed, seekText, " / ");
                    StringUtils.setTimeText(timeHelper, videoView.getDuration(), seekText, seekTimeView);
                    final long duration = videoView.getDuration();
                    int smartProgressPosition = timeHelper.getProgressPercentage(timeElapsed, duration);
                    progressBar.setProgress(smartProgressPosition);
                    StringUtils.setIndicatorTime(timeHelper, timeElapsed, StringUtils.newBuilder("${PROGRESS}"), progressBar);
                    currentTimeView.setText("" + timeHelper.formatTime(timeElapsed));

                } else {
                    StringBuilder seekText = new StringBuilder().append("0:00 / ");
                    StringUtils.setTimeText(timeHelper, videoView.getDuration(), seekText, seekTimeView);
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    currentTimeView.setText("0:00");
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            // A right press drops any pending backward offset.
            backwardSeekSeconds = 0;
            isSeekingForward = true;
            isSeekingBackward = false;
            showControls();


            if (progressBar != null) {
                View indicator = progressBar.getIndicator().getContentView();

                indicator.setVisibility(View.VISIBLE);

            }

            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();

                forwardSeekSeconds += 10;
                final int ONE_SECOND = 1 * 1000;

                long timeElapsed = (long) videoView.getCurrentPosition() + forwardSeekSeconds * ONE_SECOND;
                // A target past the end previews as the full duration with the bar at 100. At 3
                // 590 000 ms in a 3 600 000 ms stream, one press targets exactly 3 600 000 and
                // shows it, while a second press exceeds the duration and is clamped.
                if (timeElapsed <= videoView.getDuration()) {
                    StringBuilder seekText = new StringBuilder();
                    StringUtils.appendTime(timeHelper, timeElapsed, seekText, " / ");
                    StringUtils.setTimeText(timeHelper, videoView.getDuration(), seekText, seekTimeView);
                    final long duration = videoView.getDuration();
                    int smartProgressPosition = timeHelper.getProgressPercentage(timeElapsed, duration);
                    progressBar.setProgress(smartProgressPosition);
                    StringUtils.setIndicatorTime(timeHelper, timeElapsed, StringUtils.newBuilder("${PROGRESS}"), progressBar);
                    currentTimeView.setText("" + timeHelper.formatTime(timeElapsed));
                } else {
                    StringBuilder seekText = new StringBuilder();
                    StringUtils.appendTime(timeHelper, videoView.getDuration(), seekText, " / ");
                    StringUtils.setTimeText(timeHelper, videoView.getDuration(), seekText, seekTimeView);
                    progressBar.setProgress(100);
                    StringUtils.setIndicatorTime(timeHelper, videoView.getDuration(), StringUtils.newBuilder("${PROGRESS}"), progressBar);
                    currentTimeView.setText("" + timeHelper.formatTime(videoView.getDuration()));

                }
            } else {
                seekTimedOut = false;
                int delay = 100; // mill
                new Handler().postDelayed(seekTimeoutTask, delay);
                lastTouchTime = SystemClock.uptimeMillis();

                seekLayout.setVisibility(View.VISIBLE);


                forwardSeekSeconds += 10;
                final int ONE_SECOND = 1 * 1000;

                long timeElapsed = (long) videoView.getCurrentPosition() + forwardSeekSeconds * ONE_SECOND;
                if (timeElapsed <= videoView.getDuration()) {
                    StringBuilder seekText = new StringBuilder();
                    StringUtils.appendTime(timeHelper, timeElapsed, seekText, " / ");
                    StringUtils.setTimeText(timeHelper, videoView.getDuration(), seekText, seekTimeView);
                    final long duration = videoView.getDuration();
                    int smartProgressPosition = timeHelper.getProgressPercentage(timeElapsed, duration);
                    progressBar.setProgress(smartProgressPosition);
                    StringUtils.setIndicatorTime(timeHelper, timeElapsed, StringUtils.newBuilder("${PROGRESS}"), progressBar);
                    currentTimeView.setText("" + timeHelper.formatTime(timeElapsed));
                } else {
                    StringBuilder seekText = new StringBuilder();
                    StringUtils.appendTime(timeHelper, videoView.getDuration(), seekText, " / ");
                    StringUtils.setTimeText(timeHelper, videoView.getDuration(), seekText, seekTimeView);
                    progressBar.setProgress(100);
                    StringUtils.setIndicatorTime(timeHelper, videoView.getDuration(), StringUtils.newBuilder("${PROGRESS}"), progressBar);
                    currentTimeView.setText("" + timeHelper.formatTime(videoView.getDuration()));

                }
            }
        }
        // Only Back is consumed above; every other key, including center and the seek keys, also
        // goes on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The center release is consumed, so only the press handled in onKeyDown toggles playback.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Every interaction cancels the pending hide and posts a new one, so the controls stay up
     * until 5 s after the last touch or key.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        handler.removeCallbacks(controlsHider);
        scheduleHideControls();
    }


    /**
     * Loads the given URL into the video view with two fixed request headers; the result arrives
     * later through onPrepared or onError. hasError is cleared first so that a completion after a
     * successful reload can advance episodes. The loading dialog is created once and kept hidden,
     * and any exception is only printed.
     */
    public final void playChannel(String streamUrl) {
        try {
            Log.d("ExoMoviesMobilePlayerA", "playChannel: true");
            hasError = false;
            HashMap<String, String> headers = new HashMap<>();

            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

            if (loadingView == null) {
                loadingView = new ProgressDialog(IjkSeriesMobilePlayerActivity.this);
                loadingView.hide();
            }


            Uri url = Uri.parse(streamUrl);
            videoView.setVideoURI(url,headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base context is wrapped with the saved language first, so resources and strings load in
     * that language.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }


    /**
     * Holds the row's TextView so recycled rows skip the lookup.
     */
    public final class ViewHolder {
        public TextView textView;
    }

    /**
     * List adapter that shows one plain string per row; showLanguageDialog uses it for the audio
     * language names.
     */
    public final class EpisodeAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;
        public List<String> items;

        public EpisodeAdapter(Context context, List<String> objects) {
            super(context, R.layout.series_episode_listitems, objects);
            this.items = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // A null convertView means a new row is inflated and tagged with a holder; otherwise
            // the recycled row's holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.textView = (TextView) view.findViewById(R.id.tvtext_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.textView.setText(items.get(position).toString());
            return view;
        }
    }

    /**
     * Pausing shows the upper layout and the controls with the start icon, and starting hides both
     * and shows the pause icon, keeping the two image views in step with the player state.
     */
    public final void togglePlayPause() {
        if (videoView.isPlaying()) {
            if (videoView == null) {
                return;
            }
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);


            // Show the upper layout and the player controls
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);

        } else {

            if (videoView == null) {
                return;
            }
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);


            // Hide the upper layout and the player controls
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Click handler that toggles playback and prints any failure instead of throwing.
     */
    public void bigPlayButton(View v) {

        try {

            togglePlayPause();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs StalkerApi.reportStop for the current StalkerSession off the main thread. onPause
     * starts it, and its result is not used.
     */
    public final class BackgroundTask extends AsyncTask<Integer, Void, Object> {

        @Override
        public Object doInBackground(Integer[] params) {
            try {
                StalkerApi.reportStop(StalkerSession.current);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }


    /**
     * Relaunches this activity for the episode at episodeIndex with the current streamUrl and
     * episodeName, then finishes this instance so only the new player remains. The new intent
     * always carries isM3uSeries true and sFocus "naturalepisode", and the logo extra is copied
     * from this intent.
     */
    public final void restartWithEpisode(String sFocus, int seasonNo) {
        try
        {
        Intent myIntent = new Intent(this, IjkSeriesMobilePlayerActivity.class);
        myIntent.putExtra("url", streamUrl);
        myIntent.putExtra("description", "");
        myIntent.putExtra("logo", getIntent().getExtras().getString("logo"));
        myIntent.putExtra("name", episodeName);
        myIntent.putExtra("orgName", orgName);
        myIntent.putExtra("vodOrSeries", "series");
        myIntent.putExtra("epPos",episodeIndex);
        myIntent.putExtra("seasonNameNumberIs",seasonNo);
         myIntent.putExtra("isM3uSeries",true);
         myIntent.putExtra("sFocus","naturalepisode");
        myIntent.putExtra("mGenre","movieGenre");
        myIntent.putExtra("mYear","movieYear");
        myIntent.putExtra("series_stream_id","");
        this.startActivityForResult(myIntent, 1002);
        this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Stores the current position under episodeName and, for M3U series, records the current
     * episode as the series' last watched. It also sets isStopped, which ends the clock and
     * progress loops. A negative duration skips the position save. Positions of 60 000 ms or less
     * are never written: 45 000 is dropped, while 125 000 is stored as "125000", with the duration
     * added only when the key is new.
     */
    public final void saveProgress() {
        try {

            isStopped = true;
        String currentProgramName = episodeName;
        int position = (int) videoView.getCurrentPosition();
        Log.d("ExoMoviesMobilePlayerA", "back: " + currentProgramName + " " + position + " " + videoView.getDuration());
        if (videoView.getDuration() < 0) {
            Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");
        } else if (progressStore.getNames().contains(currentProgramName)) {
            Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + position);
            if(position> 60000)
                progressStore.update(currentProgramName, String.valueOf(position));
        } else {
            if(position> 60000) {
                progressStore.add(currentProgramName, String.valueOf(position), String.valueOf((int) videoView.getDuration()));
                Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + String.valueOf((int) position) + " " + String.valueOf((int) videoView.getDuration()));
            }
        }
        if (isM3uSeries) {
            saveEpisodeTiming(orgName,String.valueOf(seasonNumber),playingEpisode);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only when the controls are fully gone; focus then moves to the seek bar.
     */
    public final void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }

    }

    /**
     * Posts controlsHider on the shared handler 5 s ahead without removing earlier posts, so an
     * earlier pending hide can still fire first.
     */
    public final void scheduleHideControls() {
        handler.postDelayed(controlsHider, 5000);
    }


    /**
     * Updates the stored episode when the series title is already known and inserts it otherwise;
     * a null store skips both, and failures are only printed.
     */
    public final void saveEpisodeTiming(String seriesTitle, String seasonNumber, String episodeName) {
try{
        if(timingStore!=null){
            if (timingStore.hasSeries(seriesTitle)) {
                // update current episode for the one already in dataset
                Log.d("ExoMoviesMobilePlayerA", "update please..." + seriesTitle + " " + seasonNumber + " " + episodeName);
                timingStore.updateSeriesEpisode(seriesTitle, seasonNumber, episodeName);
            } else {
                // add the episode for the first time
                Log.d("ExoMoviesMobilePlayerA", "add please..." + seriesTitle + " " + seasonNumber + " " + episodeName);
                timingStore.insertSeriesEpisode(seriesTitle, seasonNumber, episodeName);
            }
        }

        }  catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Click handler that opens the audio language dialog.
     */
    public void languageOptions(View view) {


        try {
            showLanguageDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When playback ends, stops the player and, for a series launched with isM3uSeries true, plays
     * the next episode. The whole step is skipped while hasError is set, so an errored stream does
     * not advance. isM3uSeries is read again from the intent here rather than from the field.
     */
    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        try{
            if(!hasError) {
        hasError = false;

            if (videoView != null) {
            videoView.stopPlayback();
        }


        try {
            if (vodOrSeries.equalsIgnoreCase("series")) {
                if (getIntent().getExtras().containsKey("isM3uSeries")) {
                    isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
                    if (isM3uSeries) {
                        playNextEpisode("naturalepisode");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



    }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * isStopped is set before playback stops so the loops stop rescheduling.
     */
    @Override
    public void onDestroy() {
        isStopped = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Marks the stream as failed so a following onCompletion does not advance, shows a short toast
     * and returns false.
     */
    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int i, int i2) {
        hasError = true;

        try{
            Toast toast = Toast.makeText(IjkSeriesMobilePlayerActivity.this, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * onPause sets these together and onResume reads them to reopen the stream at the saved
     * position.
     */
    private boolean stoppedOnPause;
    private int pausePosition;

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reopens the stream stopped in onPause and returns to the position it had then.
            if (stoppedOnPause && videoView != null) {
                stoppedOnPause = false;
                playChannel(streamUrl);
                // A saved position of 0 restarts playback from the start without a seek.
                if (pausePosition > 0) {
                    videoView.seekTo(pausePosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the position and stops the stream whenever the activity leaves the foreground, then
     * reports the stop on a background thread; the report runs even when videoView is null.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (videoView != null) {
                pausePosition = videoView.getCurrentPosition();
                videoView.stopPlayback();
                stoppedOnPause = true;
            }
            new BackgroundTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shows the audio languages gathered by onPrepared's info listener; the list is empty until
     * rendering has started. Picking one saves the position and track, then reloads the same URL
     * with the same headers. onPrepared then seeks back and selects the track.
     */
    public final void showLanguageDialog() {
        try {
            final Dialog exitDialog = new Dialog(IjkSeriesMobilePlayerActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            View dialogview = inflater.inflate(R.layout.series_episode_listview, null);


            ListView lv = (ListView) dialogview.findViewById(R.id.series_ep_listview);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(dialogview);
            try {
                exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            lv.setAdapter(new EpisodeAdapter(IjkSeriesMobilePlayerActivity.this, languageNames));

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, final View component,
                                        final int position, long id) {
                    try {
                        lastPosition = (int) videoView.getCurrentPosition();
                        resumeFromLast = true;
                        // The chosen name is looked up in languageTrackIndex, so when two tracks
                        // share a name, the last track with that name is used.
                        SelectedTrack = languageTrackIndex.get(languageNames.get(position));
                        videoView.stopPlayback();
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(streamUrl), headers);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is closed even when the reload fails.
                    exitDialog.cancel();

                }
            });


            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback, applies a pending resume after a track change and, on the first prepare,
     * offers to resume from a saved position. The resolution label reads the width, " * ", then
     * the height, for example "1920 * 1080".
     */
    @Override
    public void onPrepared(IMediaPlayer player) {
        try{
        if(resolutionView!=null){
            resolutionView.setText(player.getVideoWidth()+" * "+ player.getVideoHeight());
        }
        } catch (Exception e) {
            e.printStackTrace();
        }

        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {


                // Tracks are enumerated only once rendering starts. The name list and the index
                // map are rebuilt from scratch each time, collecting tracks of type 2 by language.
                if (arg1 == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mediaPlayer = (IjkMediaPlayer) mp;
                    IjkTrackInfo[] tracks = mediaPlayer.getTrackInfo();
                    languageNames.clear();
                    languageTrackIndex.clear();
                    DisplayInfoFormatter.logValue(new StringBuilder().append("onInfoooo: "), tracks.length, "ExoMoviesMobilePlayerA");
                    for (int i = 0; i < tracks.length; ++i) {
                        Log.d("ExoMoviesMobilePlayerA",
                                StringUtils.newBuilder("onInfo inside: ").append(tracks[i].getLanguage()).append(" ").append(tracks[i].getTrackType()).append(" ").append(tracks[i].getInfoInline()).toString());

                        if (tracks[i].getTrackType() == 2) {
                            languageNames.add(tracks[i].getLanguage());
                            languageTrackIndex.put(tracks[i].getLanguage(), i);
                        }

                    }
                    // After a language change, the currently selected type-2 track is replaced
                    // with the chosen index.
                    if (resumeFromLast) {
                        Log.d("ExoMoviesMobilePlayerA",
                                StringUtils.newBuilder("onPrepared: on info").append(SelectedTrack).append(" ").append(mediaPlayer.getSelectedTrack(2)).toString());
                        mediaPlayer.deselectTrack(mediaPlayer.getSelectedTrack(2));
                        mediaPlayer.selectTrack(SelectedTrack);

                    }
                }
                return true;
            }
        });

        Log.d("ExoMoviesMobilePlayerA", "onPrepared: " + lastPosition + " " + videoView.getDuration());
        // After a track change, playback resumes at lastPosition when it is within the duration;
        // otherwise, and on a normal load, it starts without a seek.
        if (lastPosition <= videoView.getDuration() && resumeFromLast) {
            videoView.start();
            videoView.seekTo(lastPosition);
        } else{
            videoView.start();
        }
        scheduleHideControls();

        // Offers the resume prompt only if a saved time exists for episodeName and is within the
        // duration; playback stays paused until a button is pressed. Resume seeks to the saved
        // time, while Start deletes the saved entry and plays on. For example, a saved "125000" in
        // a 3 600 000 ms stream opens the prompt.
        if (isFirstPrepare) {
            lastEpisodeKey = episodeName;
            if (progressStore.getNames().contains(lastEpisodeKey)) {
                final int channelTime = Integer.parseInt(progressStore.getTime(lastEpisodeKey));
                Log.d("PlayerLog", "channelTime: " + channelTime + " " + videoView.getDuration());
                if (channelTime <= videoView.getDuration()) {

                    showControls();
                    videoView.pause();
                    playPauseImage.setImageResource(R.drawable.startplay);
                    final Dialog exitDialog = new Dialog(IjkSeriesMobilePlayerActivity.this);

                    LayoutInflater inflater = getLayoutInflater();
                    View dialogview = inflater.inflate(R.layout.app_player_dialog, null);


                    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    exitDialog.setContentView(dialogview);
                    try {
                        exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Button btnOk = (Button) dialogview.findViewById(R.id.dialog_resume);

                    Button btnCancel = (Button) dialogview.findViewById(R.id.dialog_start);
                    // The dialog is cancelable, so dismissing it with Back leaves the player
                    // paused and applies neither button's action.
                    exitDialog.setCancelable(true);
                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                videoView.start();
                                upperLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);


                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                showControls();
                                scheduleHideControls();

                                videoView.seekTo(channelTime);

                                if (exitDialog.isShowing()) {
                                    exitDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                progressStore.remove(lastEpisodeKey);


                                videoView.start();
                                upperLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);


                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                showControls();
                                scheduleHideControls();
                                if (exitDialog.isShowing()) {
                                    exitDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    exitDialog.show();

                }

            }
            // Cleared even when no prompt was shown, so later prepares never prompt.
            isFirstPrepare = false;

        }
    }


    /**
     * A finger down anywhere reveals the controls and restarts the 5 s hide timer, and the event
     * still reaches the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
try{
            showControls();
            scheduleHideControls();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return super.onTouchEvent(me);
    }

    /**
     * Play/pause click handler that prints any failure instead of throwing.
     */
    public void playPause(View view) {

        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
