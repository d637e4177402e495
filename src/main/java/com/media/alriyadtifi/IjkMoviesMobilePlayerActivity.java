/*
 * Plays one video stream full-screen in an ijk video view, with its own overlay for the clock, the
 * elapsed and total time, a seek bar and play controls, and remembers how far the viewer got.
 * onCreate reads the intent extras, sizes the view, starts the stream through playChannel and
 * launches the self-reposting runnables that refresh the clock, the progress bar and the control
 * hiding. onPrepared starts playback, fills the audio language list once rendering begins and, on
 * the first preparation only, may offer to resume from a time stored in the shared watchHistory
 * database. D-pad left and right build up a seek preview that seekFinisher applies after a second
 * without key presses, and the back key stores or drops the saved position. Setting isDestroyed is
 * what stops the reposting loops.
 */
package com.media.alriyadtifi;

import app.ui.AppConfig;
import app.ui.LocaleHelper;
import app.ui.NoAutoShowMediaController;
import app.livetv.db.RecentPlaysDb;
import app.common.StringUtils;
import com.bumptech.glide.Glide;
import app.util.ProgressCalculator;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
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
import android.widget.GridView;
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

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class IjkMoviesMobilePlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * Languages of the tracks collected by onPrepared's info listener, in track order.
     * showEpisodeList displays this list, and the clicked row indexes into it.
     */
    public ArrayList<String> audioLanguages = new ArrayList<>();
    /**
     * Maps each collected language to its track index. If two tracks share a language, both rows
     * appear in the list but the map keeps only the later index.
     */
    public HashMap<String, Integer> audioTrackIndexes = new HashMap<>();
    private List<String> resolutionList = new ArrayList<>();
    public String channelName;
    public String streamUrl;
    public IjkVideoView videoView;
    /**
     * Static, so each onCreate overwrites these values for every instance. Measured sizes close to
     * common resolutions are snapped to them in onCreate.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Runs progressUpdater and controlsHider. The other delays are posted on fresh Handlers, which
     * removeCallbacks on this one does not reach.
     */
    public Handler handler = new Handler();
    /**
     * Set in onDestroy and when back leaves the player. timeUpdater and progressUpdater read it
     * before reposting themselves.
     */
    public boolean isDestroyed;
    public int episodePosition;
    /**
     * Set by onError and cleared each time playChannel starts a stream. While it is true,
     * onCompletion leaves the saved position in watchHistory.
     */
    public boolean hasError;
    public TextView dateTimeText;
    /**
     * Writes the current time to dateTimeText as "HH:mm | weekday, day. month year" and reposts
     * itself every 20 seconds until isDestroyed is set. onCreate posts the first run.
     */
    public Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                DateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
                DateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null) {
                    dateTimeText.setText(simpleTimeFormat.format(calendar.getTime()) + " | " + simpleDateFormat.format(calendar.getTime()));
                }
                if (!isDestroyed)
                    new Handler().postDelayed(timeUpdater, 20000);
            } catch (Exception e) {
                Log.d("DevLog", "Exception in setTime");
            }

        }
    };

    public NoAutoShowMediaController channelDialog;
    public IjkMediaPlayer mediaPlayer;
    /**
     * A single database shared by all instances, created by the first onCreate and reused after
     * that.
     */
    public static RecentPlaysDb watchHistory;
    /**
     * hasResumePosition, selectedTrackIndex and resumePosition are filled when a language is
     * picked. onPrepared and the info listener consume them after the stream reopens.
     */
    public boolean hasResumePosition;
    public int selectedTrackIndex;
    public int resumePosition;
    public TextView elapsedTimeText, totalTimeText;
    public ImageView playPauseImage;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public IndicatorSeekBar seekBar;
    public ProgressCalculator timeFormatter;
    public ImageView playButton;
    public LinearLayout vodLayout;
    public ImageView livePoster;
    public ImageView vodLogo;
    public TextView vodName;
    public boolean isTablet;
    public TextView resolutionText;

    /**
     * Hides the system bars again on tablets only. It runs on prepare, error and completion, so
     * each of those events reapplies the hiding.
     */
    public void refreshTabletUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    /**
     * Opens url with fixed User-Agent and X-User-Agent headers and resets hasError. Playback
     * itself begins later, when the view calls onPrepared. Any exception is logged and swallowed.
     */
    public void playChannel(String url) {
        try {
            Log.d("ExoMoviesMobilePlayerA", "playChannel: true");
            hasError = false;
            HashMap<String, String> headers = new HashMap<String, String>();
            String ua = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
            String xUa = "Model: MAG254; Link: Ethernet";

            headers.put("User-Agent", ua);
            headers.put("X-User-Agent", xUa);
            // The controller is built and hidden only once and is never attached to the view,
            // which was given no media controller in onCreate.
            if (channelDialog == null) {
                channelDialog = new NoAutoShowMediaController(IjkMoviesMobilePlayerActivity.this);
                channelDialog.hide();
            }
            videoView.setVideoURI(Uri.parse(url), headers);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seek counters in seconds: forward counts up by 10 and rewind counts down by 10. seekFinisher
     * resets both to 0 after applying them.
     */
    public int forwardSeekSeconds, rewindSeekSeconds;
    public LinearLayout seekLayout;
    public TextView seekText;
    public boolean isSeekingForward, isSeekingBackward;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ijk_movies_mobile_player);
        // isTablet comes from a boolean resource. Tablets also get the action bar hidden and the
        // system UI flags set, while phones only get full screen and keep-screen-on.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar bar = getActionBar();
            if (bar != null) {
                bar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        seekBar = findViewById(R.id.progressBar);
        playPauseImage = findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        playButton = findViewById(R.id.btnply);
        elapsedTimeText = findViewById(R.id.songCurrentDurationLabel);
        totalTimeText = findViewById(R.id.songTotalDurationLabel);
        seekLayout = findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        seekText = findViewById(R.id.sec_forward);
        resolutionText = findViewById(R.id.channel_resolution);
        vodLayout = findViewById(R.id.vod_layout);
        livePoster = findViewById(R.id.live_poster);
        forwardSeekSeconds = 0;
        rewindSeekSeconds = 0;
        isSeekingForward = false;
        isSeekingBackward = false;
        isFirstPlay = true;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        // Snaps the measured height to a standard value: for example, 1200 becomes 1080 and 700
        // becomes 720. Heights outside both windows stay as measured. Width is handled the same
        // way with 1920 and 1280.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMoviesMobilePlayerA", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        videoView = findViewById(R.id.movie);
        DisplayMetrics metrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics2);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Sizes the video view as HomeActivity's dp dimensions times the screen density. For
        // example, 640 dp at density 2.0 gives 1280 px.
        params.width = (int) (HomeActivity.displayWidthDp * metrics2.density);
        params.height = (int) (HomeActivity.displayHeightDp * metrics2.density);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoView.setLayoutParams(params);
        // The activity draws its own controls and receives the error, completion and prepared
        // callbacks itself.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();
        // Shows the clock at once; timeUpdater takes over after 20 seconds. A failure here is only
        // logged.
        try {
            dateTimeText = findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            DateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
            DateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(simpleTimeFormat.format(calendar.getTime()) + " | " + simpleDateFormat.format(calendar.getTime()));
            new Handler().postDelayed(timeUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (watchHistory == null) {
            watchHistory = new RecentPlaysDb(IjkMoviesMobilePlayerActivity.this);
        }
        GridView seriesGrid = findViewById(R.id.series_episodes_gridview);
        // Optional extras are read only when present, and only epPos is kept, in episodePosition.
        // Any exception, such as an absent extras bundle, is logged and onCreate goes on.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                String vivaCatId = getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                int vivaChId = getIntent().getExtras().getInt("vivaChId");
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                String cmd = getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePosition = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                int seasonNo = getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                String  seasonNameNumberIs = getIntent().getExtras().getString("seasonNameNumberIs");
            }
            getIntent().getExtras().containsKey("series");
            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                Boolean isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        vodLogo = findViewById(R.id.player_vod_logo);
        vodName = findViewById(R.id.player_vod_name);
        streamUrl = getIntent().getStringExtra("url");
        int id = getIntent().getIntExtra("vId", 0);
        String desc = getIntent().getStringExtra("description");
        // Without a name extra, channelName is empty. channelName is also the key used for
        // watchHistory.
        if (getIntent().getExtras().containsKey("name"))
            channelName = getIntent().getStringExtra("name");
        else
            channelName = "";
        if (getIntent().getExtras().containsKey("orgName")) {
            vodName.setText(getIntent().getStringExtra("orgName"));
            String orgName = getIntent().getStringExtra("orgName");
        } else {
            vodName.setText("");
        }
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            String vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        }
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodePosition);
        try {
            // The presence of isTv alone, not its value, picks the live layout: the poster shows
            // the logo extra and the VOD title block is hidden. Otherwise the VOD block shows the
            // logo, or a placeholder if there is none.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String url = getIntent().getExtras().getString("logo");
                Glide.with(IjkMoviesMobilePlayerActivity.this).load(url).placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String url = getIntent().getExtras().getString("logo");
                    Glide.with(IjkMoviesMobilePlayerActivity.this).load(url).placeholder(R.drawable.placeholderblue1).into(vodLogo);
                } else {
                    Glide.with(IjkMoviesMobilePlayerActivity.this).load(R.drawable.placeholderblue1).into(vodLogo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // indicatorHider hides the seek-bar indicator six times: first at 100 ms, then every 50 ms
        // (ticks 0 to 5). The sample image is removed after one second.
        indicatorTicks = 0;
        new Handler().postDelayed(indicatorHider, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);
        timeFormatter = new ProgressCalculator();
        // Starts loading the stream, resets the bar to 0 of 100, and begins the 500 ms
        // progressUpdater loop and the first control hide.
        playChannel(streamUrl);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        handler.postDelayed(progressUpdater, 500);
        scheduleHideControls();
        // Dragging seeks immediately. The bar value plus one and the current duration go to
        // timeFormatter to get the seek time. Both labels are then refreshed, with the elapsed
        // time capped at the total.
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long duration = videoView.getDuration();
                    Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + seekParams.progress);
                    int timeSeek = timeFormatter.progressToTimer(seekParams.progress + 1, duration);
                    videoView.seekTo(timeSeek);

                    long totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();
                    StringUtils.setTimeText(timeFormatter, totalDuration, StringUtils.newBuilder(""), totalTimeText);

                    // Displaying time completed playing
                    if (currentDuration > totalDuration) {
                        elapsedTimeText.setText("" + timeFormatter.formatTime(totalDuration));
                    } else {
                        elapsedTimeText.setText("" + timeFormatter.formatTime(currentDuration));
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
        // The registered listener's callback does nothing.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener());
        seekBar.setFocusable(false);
    }

    /**
     * Lists audioLanguages in a dialog; the list is empty until a stream has started rendering
     * once. Picking a row stores the current position and the chosen track index, then reopens
     * streamUrl, so onPrepared seeks back and the info listener switches the track.
     */
    public void showEpisodeList() {
        try {
            Dialog episodeDialog = new Dialog(IjkMoviesMobilePlayerActivity.this);
            LayoutInflater dialogInflater = getLayoutInflater();

            View epView = dialogInflater.inflate(R.layout.series_episode_listview, null);
            final ListView epListView = epView.findViewById(R.id.series_ep_listview);

            episodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            episodeDialog.setContentView(epView);
            try {
                episodeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            epListView.setAdapter(new EpisodeListAdapter(IjkMoviesMobilePlayerActivity.this, audioLanguages));
            epListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        resumePosition = videoView.getCurrentPosition();
                        hasResumePosition = true;
                        // If the language is missing from the map, unboxing throws here, before
                        // stopPlayback. The current stream then keeps playing and the dialog still
                        // closes below.
                        selectedTrackIndex = audioTrackIndexes.get(audioLanguages.get(i));

                        videoView.stopPlayback();
                        HashMap<String, String> headers = new HashMap<String, String>();
                        String ua = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
                        String xUa = "Model: MAG254; Link: Ethernet";

                        headers.put("User-Agent", ua);
                        headers.put("X-User-Agent", xUa);

                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(streamUrl), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    episodeDialog.cancel();
                }
            });

            episodeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Pausing swaps both images to the start icon and reveals the upper and control layouts.
     * Resuming shows the pause icon and hides both layouts.
     */
    public void togglePlayPause() {
        if (videoView.isPlaying()) {
            if (videoView == null) {
                return;
            }
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {

            if (videoView == null) {
                return;
            }
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Uptime in milliseconds of the last left or right press. seekFinisher waits until more than
     * 1000 ms have passed since it.
     */
    public long lastSeekTime;
    public String currentTime = "", totalTime = "";
    /**
     * Every 500 ms, unless the seek preview is visible, writes the elapsed and total times, sets
     * the bar from timeFormatter's progress value, and puts the elapsed time into the indicator
     * text. A negative duration is shown as 0, and the elapsed time is capped at the total. The
     * repost sits inside the try, so an exception ends the loop.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    long duration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();
                    if (videoView.getDuration() < 0) {
                        duration = 0;
                    }
                    currentTime = timeFormatter.formatTime(currentDuration);
                    totalTime = timeFormatter.formatTime(duration);

                    // Displaying Total Duration time
                    totalTimeText.setText("" + totalTime);

                    // Displaying time completed playing
                    if (currentDuration > duration) {
                        elapsedTimeText.setText("" + totalTime);
                    } else {
                        elapsedTimeText.setText("" + currentTime);
                    }
                    try {
                        if (videoView.getCurrentPosition() != 0) {
                            videoView.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Updating progress bar
                    int progress = timeFormatter.getProgressPercentage(currentDuration, duration);
                    seekBar.setProgress(progress);

                    seekBar.setIndicatorTextFormat("${PROGRESS}" + currentTime);
                }
                if (!isDestroyed)
                    handler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public boolean isFirstPlay;
    public String lastChannel;

    @Override
    public void onPrepared(IMediaPlayer player) {
        refreshTabletUi();
        try {
            if (resolutionText != null) {
                int videoWidth = player.getVideoWidth();
                int videoHeight = player.getVideoHeight();
                resolutionText.setText("" + videoWidth + " * " + videoHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the first rendered frame, rebuilds the language list from the track info, keeping
        // tracks whose type is 2 together with their index. After a language pick, the selected
        // audio track is deselected and the stored index is selected instead.
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mediaPlayer = (IjkMediaPlayer) iMediaPlayer;
                    IjkTrackInfo[] tracks = mediaPlayer.getTrackInfo();
                    audioLanguages.clear();
                    audioTrackIndexes.clear();
                    Log.d("ExoMoviesMobilePlayerA", "onInfoooo: " + tracks.length);
                    for (int j = 0; j < tracks.length; j++) {
                        Log.d("ExoMoviesMobilePlayerA", "onInfo inside: " + tracks[j].getLanguage() + " " + tracks[j].getTrackType() + " " + tracks[j].getInfoInline());
                        if (tracks[j].getTrackType() == 2) {
                            audioLanguages.add(tracks[j].getLanguage());
                            audioTrackIndexes.put(tracks[j].getLanguage(), j);
                        }
                    }
                    if (hasResumePosition) {
                        Log.d("ExoMoviesMobilePlayerA", "onPrepared: on info" + selectedTrackIndex + " " + mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        mediaPlayer.deselectTrack(mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        mediaPlayer.selectTrack(selectedTrackIndex);
                    }
                }

                return true;
            }
        });
        Log.d("ExoMoviesMobilePlayerA", "onPrepared: " + resumePosition + " " + videoView.getDuration());
        // A resume position from a language switch is used only if it does not exceed the
        // duration; playback starts either way.
        if (resumePosition <= videoView.getDuration() && hasResumePosition) {
            videoView.start();
            videoView.seekTo(resumePosition);
        } else {
            videoView.start();
        }
        scheduleHideControls();
        // Only the first preparation consults watchHistory. isFirstPlay is cleared at the end, so
        // later preparations skip this block.
        if (isFirstPlay) {
            lastChannel = channelName;
            if (watchHistory.getRecentNames().contains(lastChannel)) {
                // The saved time is stored as text in milliseconds. A value greater than the
                // duration plays from the start with no dialog.
                int channelTime = Integer.parseInt(watchHistory.getSavedTime(lastChannel));
                Log.d("DevLog", "channelTime: " + channelTime + " " + videoView.getDuration());
                if (channelTime <= videoView.getDuration()) {
                    showControls();
                    // Playback stays paused behind the dialog. It resumes only through one of the
                    // two buttons, so cancelling the dialog leaves it paused.
                    videoView.pause();
                    playPauseImage.setImageResource(R.drawable.startplay);
                    // Dialog offering to resume or to start from the beginning
                    final Dialog resumeDialog = new Dialog(IjkMoviesMobilePlayerActivity.this);
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View dialView = layoutInflater.inflate(R.layout.app_player_dialog, null);
                    resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    resumeDialog.setContentView(dialView);
                    try {
                        resumeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final Button dialogRes = dialView.findViewById(R.id.dialog_resume);
                    Button dialogStart = dialView.findViewById(R.id.dialog_start);
                    resumeDialog.setCancelable(true);
                    dialogRes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                videoView.start();
                                upperLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                showControls();
                                scheduleHideControls();
                                // Resume seeks to the stored time. The start button instead
                                // deletes the stored entry and plays from where the stream stands.
                                videoView.seekTo(channelTime);
                                if (resumeDialog.isShowing()) {
                                    resumeDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialogStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                watchHistory.deleteRecent(lastChannel);
                                videoView.start();
                                upperLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                showControls();
                                scheduleHideControls();
                                if (resumeDialog.isShowing()) {
                                    resumeDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    resumeDialog.show();
                }
            }
            isFirstPlay = false;
        }

    }

    /**
     * Both this handler and bigPlayButton delegate to togglePlayPause and log any exception.
     * languageOptions does the same with showEpisodeList.
     */
    public void playPause(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bigPlayButton(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void languageOptions(View view) {
        try {
            showEpisodeList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row adapter for the language list. It reuses row views through a holder kept in the view
     * tag. items refers to the same list object that was passed in, so it reflects later changes
     * to audioLanguages.
     */
    public class EpisodeListAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;
        public List<String> items;

        public EpisodeListAdapter(Context context, List<String> audiolist) {
            super(context, R.layout.series_episode_listitems, audiolist);
            items = audiolist;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            EpisodeViewHolder holder;

            // Check if an existing view is being reused, otherwise inflate the view
            if (view == null) {
                holder = new EpisodeViewHolder();
                view = inflater.inflate(R.layout.series_episode_listitems, null);

                view.setTag(holder);
                holder.label = view.findViewById(R.id.tvtext_item);
            } else {
                holder = (EpisodeViewHolder) view.getTag();

            }
            holder.label.setText(items.get(position).toString());

            return view;
        }

    }

    public class EpisodeViewHolder {
        public TextView label;

    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        hasError = true;
        refreshTabletUi();
        try {
            Toast.makeText(IjkMoviesMobilePlayerActivity.this, "This stream is currently offline. It will be back soon", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        refreshTabletUi();
        try {
            if (!hasError) {
                String channelName = this.channelName;
                if (watchHistory.getRecentNames().contains(channelName)) {
                    watchHistory.deleteRecent(channelName);
                }
                hasError = false;
                if (videoView != null) {

                    videoView.stopPlayback();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Setting isDestroyed first stops the reposting loops, then the stream is released.
        isDestroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Set by onPause when it stopped the stream, so onResume reopens it only in that case.
     */
    private boolean stoppedOnPause;
    private int pausePosition;

    /**
     * Reopens streamUrl and requests a seek to the remembered position right after setting the
     * URI, before preparation. A position of 0 skips the seek.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reopens the stream stopped in onPause and returns to the position it had then.
            if (stoppedOnPause && videoView != null) {
                stoppedOnPause = false;
                playChannel(streamUrl);
                if (pausePosition > 0) {
                    videoView.seekTo(pausePosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            if (videoView != null) {
                pausePosition = videoView.getCurrentPosition();
                videoView.stopPlayback();
                stoppedOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With the controls visible, back only hides them and consumes the event. Otherwise the
        // position is saved, isDestroyed ends the loops, and the event falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            }
            try {
                isDestroyed = true;
                String channelName = this.channelName;
                long currentDuration = videoView.getCurrentPosition();
                Log.d("ExoMoviesMobilePlayerA", "back: " + channelName + " " + currentDuration + " " + videoView.getDuration());

                if (videoView.getDuration() >= 0) {
                    // Within the last minute the saved position is dropped, otherwise it is stored
                    if (currentDuration >= (videoView.getDuration() - 60000) && videoView.getDuration() != (-1)) {
                        if (watchHistory.getRecentNames().contains(channelName)) {
                            watchHistory.deleteRecent(channelName);
                        }
                        Log.d("ExoMoviesMobilePlayerA", "onKeyDown: last minute...");
                    } else
                    {
                        if (watchHistory.getRecentNames().contains(channelName)) {
                            Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + currentDuration);
                            if (currentDuration > 60000)
                                watchHistory.updateTime(channelName, String.valueOf(currentDuration));
                        } else {
                            Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + currentDuration);
                            if (currentDuration > 60000)
                                watchHistory.addRecent(channelName, String.valueOf(currentDuration));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleHideControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleHideControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();


        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Each press moves the preview back 10 s from the live position. For example, two
            // presses at 100,000 ms preview 80,000. A preview at or below zero shows 0:00 and an
            // empty bar. Clearing the forward counter means switching direction starts a new
            // count.
            forwardSeekSeconds = 0;
            isSeekingForward = false;
            isSeekingBackward = true;
            showControls();
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                rewindSeekSeconds = rewindSeekSeconds - 10;
                long seek = (long) videoView.getCurrentPosition() + (rewindSeekSeconds * 1000);
                if (seek > 0) {
                    StringBuilder seekLabel = new StringBuilder();
                    StringUtils.appendTime(timeFormatter, seek, seekLabel, " / ");
                    StringUtils.setTimeText(timeFormatter, videoView.getDuration(), seekLabel, seekText);
                    int progress = timeFormatter.getProgressPercentage(seek, videoView.getDuration());
                    seekBar.setProgress(progress);
                    StringUtils.setIndicatorTime(timeFormatter, seek, StringUtils.newBuilder("${PROGRESS}"), seekBar);
                    elapsedTimeText.setText("" + timeFormatter.formatTime(seek));
                } else {
                    StringUtils.setTimeText(timeFormatter, videoView.getDuration(), new StringBuilder().append("0:00").append(" / "), seekText);
                    int progress = (0);
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    elapsedTimeText.setText("0:00");
                }
            } else {
                // Only the first press of a burst shows the preview layout and starts seekFinisher
                // polling. Later presses just update lastSeekTime, which postpones the seek.
                seekFinished = false;
                new Handler().postDelayed(seekFinisher, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                rewindSeekSeconds = rewindSeekSeconds - 10;
                long seek = (long) videoView.getCurrentPosition() + (rewindSeekSeconds * 1000);
                if (seek > 0) {
                    StringBuilder seekLabel = new StringBuilder();
                    StringUtils.appendTime(timeFormatter, seek, seekLabel, " / ");
                    StringUtils.setTimeText(timeFormatter, videoView.getDuration(), seekLabel, seekText);
                    int progress = timeFormatter.getProgressPercentage(seek, videoView.getDuration());
                    seekBar.setProgress(progress);
                    StringUtils.setIndicatorTime(timeFormatter, seek, StringUtils.newBuilder("${PROGRESS}"), seekBar);
                    elapsedTimeText.setText("" + timeFormatter.formatTime(seek));
                } else {
                    StringUtils.setTimeText(timeFormatter, videoView.getDuration(), new StringBuilder().append("0:00").append(" / "), seekText);
                    int progress = (0);
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    elapsedTimeText.setText("0:00");
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Mirrors the left key with +10 s steps. A preview past the duration shows the
            // duration and a full bar.
            rewindSeekSeconds = 0;
            isSeekingForward = true;
            isSeekingBackward = false;
            showControls();
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                forwardSeekSeconds = forwardSeekSeconds + 10;
                long seek = (long) videoView.getCurrentPosition() + (forwardSeekSeconds * 1000);
                if (seek <= videoView.getDuration()) {
                    StringBuilder seekLabel = new StringBuilder();
                    StringUtils.appendTime(timeFormatter, seek, seekLabel, " / ");
                    StringUtils.setTimeText(timeFormatter, videoView.getDuration(), seekLabel, seekText);
                    int progress = timeFormatter.getProgressPercentage(seek, videoView.getDuration());
                    seekBar.setProgress(progress);
                    StringUtils.setIndicatorTime(timeFormatter, seek, StringUtils.newBuilder("${PROGRESS}"), seekBar);
                    elapsedTimeText.setText("" + timeFormatter.formatTime(seek));
                } else {
                    StringBuilder seekLabel = new StringBuilder();
                    StringUtils.appendTime(timeFormatter, videoView.getDuration(), seekLabel, " / ");
                    StringUtils.setTimeText(timeFormatter, videoView.getDuration(), seekLabel, seekText);
                    int progress = (100);
                    seekBar.setProgress(progress);
                    StringUtils.setIndicatorTime(timeFormatter, videoView.getDuration(), StringUtils.newBuilder("${PROGRESS}"), seekBar);
                    elapsedTimeText.setText("" + timeFormatter.formatTime(videoView.getDuration()));
                }
            } else {
                seekFinished = false;
                new Handler().postDelayed(seekFinisher, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                forwardSeekSeconds = forwardSeekSeconds + 10;
                long seek = (long) videoView.getCurrentPosition() + (forwardSeekSeconds * 1000);
                if (seek <= videoView.getDuration()) {
                    StringBuilder seekLabel = new StringBuilder();
                    StringUtils.appendTime(timeFormatter, seek, seekLabel, " / ");
                    StringUtils.setTimeText(timeFormatter, videoView.getDuration(), seekLabel, seekText);
                    int progress = timeFormatter.getProgressPercentage(seek, videoView.getDuration());
                    seekBar.setProgress(progress);
                    StringUtils.setIndicatorTime(timeFormatter, seek, StringUtils.newBuilder("${PROGRESS}"), seekBar);
                    elapsedTimeText.setText("" + timeFormatter.formatTime(seek));
                } else {
                    StringBuilder seekLabel = new StringBuilder();
                    StringUtils.appendTime(timeFormatter, videoView.getDuration(), seekLabel, " / ");
                    StringUtils.setTimeText(timeFormatter, videoView.getDuration(), seekLabel, seekText);
                    int progress = (100);
                    seekBar.setProgress(progress);
                    StringUtils.setIndicatorTime(timeFormatter, videoView.getDuration(), StringUtils.newBuilder("${PROGRESS}"), seekBar);
                    elapsedTimeText.setText("" + timeFormatter.formatTime(videoView.getDuration()));
                }
            }

        }
        // Every key, including the ones handled above, is also passed to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Consumes the center release, since the toggle already happened on key down.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleHideControls();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Any interaction removes every pending controlsHider and posts a fresh 5 s one, so the
     * controls stay while the user is active.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        handler.removeCallbacks(controlsHider);
        scheduleHideControls();

    }

    public Runnable controlsHider;
    public int indicatorTicks;
    public Runnable indicatorHider;
    public boolean seekFinished;
    // Applies the accumulated seek once no seek key was pressed for a second
    public Runnable seekFinisher = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 100 ms until more than 1000 ms have passed since the last press. It
                // then seeks from the current position by the counter converted to milliseconds,
                // clamped to 0 or to the duration. For example, a counter of 30 at 60,000 ms seeks
                // to 90,000. Finally it resets the counters and flags, hides the preview, and
                // shows the controls for 5 s.
                long currentTime = SystemClock.uptimeMillis() - lastSeekTime;
                if (currentTime > 1000) {
                    seekFinished = true;
                    if (seekText != null) {
                        if (isSeekingForward && videoView != null) {
                            int position = videoView.getCurrentPosition();
                            if ((position + (forwardSeekSeconds * 1000)) <= videoView.getDuration()) {
                                forwardSeekSeconds *= 1000;
                                videoView.seekTo(position + forwardSeekSeconds);
                            } else {
                                videoView.seekTo((int) videoView.getDuration());
                            }
                        }
                        if (isSeekingBackward && videoView != null) {
                            int position = videoView.getCurrentPosition();
                            if ((position + (rewindSeekSeconds * 1000)) > 0) {
                                rewindSeekSeconds *= 1000;
                                videoView.seekTo(position + rewindSeekSeconds);
                            } else {
                                videoView.seekTo(0);
                            }
                        }

                        forwardSeekSeconds = 0;
                        rewindSeekSeconds = 0;
                        isSeekingForward = false;
                        isSeekingBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        if (seekBar != null) {
                            seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                        scheduleHideControls();
                    }
                } else if (!seekFinished) {
                    new Handler().postDelayed(seekFinisher, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    {
        // Assigned during construction. controlsHider hides only controlsLayout, leaving
        // upperLayout as it is.
        controlsHider = new Runnable() {
            @Override
            public void run() {
                controlsLayout.setVisibility(View.GONE);
            }
        };
        indicatorHider = new Runnable() {
            @Override
            public void run() {
                if (seekBar != null) {
                    seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                }
                if (indicatorTicks < 5)
                    new Handler().postDelayed(indicatorHider, 50);
                indicatorTicks++;
            }
        };
    }

    /**
     * Acts only when the controls are gone: it shows them and moves focus to the seek bar.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            seekBar.requestFocus();
        }
    }

    /**
     * Posts without removing earlier hides, so the earliest pending one decides when the controls
     * vanish. onUserInteraction removes them first.
     */
    public void scheduleHideControls() {
        handler.postDelayed(controlsHider, 5000);
    }
}
