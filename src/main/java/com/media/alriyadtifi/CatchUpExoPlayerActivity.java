/*
 * Plays one stream URL from the launching intent in full screen, with remote-control seeking,
 * resume from a saved position, and moving on to the next episode. onCreate reads the extras and
 * calls playUrl. playUrl rebuilds the ExoPlayer through releasePlayer and initPlayer, then picks
 * an HLS, DASH or progressive source from the URL's last path segment. The player's listeners
 * retry with the other format on error, offer to resume on the first rendered frame, and queue the
 * next episode when playback ends. Handler runnables repeat to refresh the clock and progress bar
 * and to hide the controls, and the released flag stops the first two. Left and right presses add
 * up a seek offset that seekRunnable applies once the keys pause, and back writes the position to
 * the shared watch-history store.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.warkiz.widget.IndicatorSeekBar;

import app.adapters.TrackListAdapter;

import app.ui.AppConfig;
import app.ui.StalkerApi;
import app.ui.LocaleHelper;
import app.ui.StalkerSession;
import app.ui.TrackItem;
import app.livetv.db.RecentPlaysDb;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.util.ProgressCalculator;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.video.VideoListener;
import okhttp3.OkHttpClient;

public class CatchUpExoPlayerActivity extends Activity {

    public ImageView playPauseImage;
    /**
     * Static, so it is shared by every instance. It records which kind of source was prepared last
     * ("hlsvideo", "dashvideo" or "mpegvideo"), and onPlayerError reads it to choose the retry.
     */
    public static String videoType = "videoextractor";
    /**
     * One store per process: onCreate creates it only while it is still null, and later instances
     * reuse it. Entries are keyed by contentName and hold a position in milliseconds as a string.
     */
    public static RecentPlaysDb watchHistory;
    public SurfaceView videoSurface;
    /**
     * URL of the current stream. LoadEpisodeTask overwrites it with the next episode's link, the
     * fallback retries it, and onResume replays it after a pause.
     */
    public String streamUrl;
    public int vodId = 0;
    /**
     * Set by the back key and by onDestroy. Once it is true, clockUpdater and progressUpdater stop
     * rescheduling themselves.
     */
    public boolean released;
    /**
     * Cleared by every playUrl call and set by onPlayerError just before its retry.
     */
    private boolean fallbackTried;
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    /**
     * Created while the activity is constructed. It runs progressUpdater and controlsHider, and
     * stopHandler removes pending controlsHider posts from it.
     */
    public Handler handler = new Handler();
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public ImageView playButton;
    public IndicatorSeekBar progressBar;
    public TextView currentTimeLabel;
    public TextView totalTimeLabel;
    public ProgressCalculator timeFormatter;
    /**
     * Rebuilt by setTracks on each first rendered frame. subtitleTracks then begins with a
     * "disable" entry whenever it holds any text track.
     */
    public ArrayList<TrackItem> subtitleTracks, audioTracks, videoTracks;
    public SubtitleView subtitleView;
    /**
     * Watch-history key that the restart button of the resume dialog deletes. It is copied from
     * contentName on the first rendered frame.
     */
    public String resumeKey;
    public String currentTimeText;
    public String totalTimeText;
    public LinearLayout seekLayout;
    public TextView seekLabel;
    /**
     * Seek offsets in seconds built up by the D-pad: each right press adds 10 to forwardSeconds
     * and each left press takes 10 from rewindSeconds. seekRunnable applies them and resets both
     * to 0.
     */
    public int forwardSeconds, rewindSeconds;
    /**
     * firstRender is true only from onCreate until the first rendered frame, so the resume prompt
     * can appear at most once per activity instance.
     */
    public boolean seekingForward, seekingBackward, firstRender;
    public TextView dateTimeLabel;
    public TextView titleLabel;
    /**
     * Key into watch history. For episodes, LoadEpisodeTask sets it to originalName + seasonName +
     * episodeName.
     */
    public String contentName;
    public String originalName;
    public String contentType;
    /**
     * Static display size, snapped in onCreate to 1920 or 1280 wide and 1080 or 720 high when the
     * reported value is close to one of those.
     */
    public static int screenWidth, screenHeight;
    /**
     * Series command from the "cmd" extra. The constructor sets it to "" so that the
     * end-of-playback and grid-click checks can call isEmpty on it.
     */
    public String seriesCommand;
    public GridView episodesGrid;
    /**
     * Index into episodeList of the episode playing now. It is incremented when playback ends and
     * set directly by a grid click.
     */
    public int episodePosition;
    public ArrayList episodeList;
    public String seasonName;
    public TrackListAdapter subtitleTrackAdapter, audioTrackAdapter;
    /**
     * Uptime in ms of the last left or right press. seekRunnable waits until more than 500 ms have
     * passed since this moment before it seeks.
     */
    public long lastUserActionTime;

    public CatchUpExoPlayerActivity() {
        new ArrayList<>();
        new HashMap<>();
        // Starts as an empty list, so the ended-state handler can test isEmpty even when the
        // intent carries no "series" extra.
        episodeList = new ArrayList();
        seriesCommand = "";
    }

    /**
     * Removes every pending controlsHider and posts a fresh one, which restarts the 5-second
     * countdown to hiding the controls bar. It is called from onUserInteraction, so any key or
     * touch pushes the hiding back.
     */
    private void stopHandler() {
        Log.d("CatchUpExoPlayerAct", "stopHandler: remove call backs...");
        handler.removeCallbacks(controlsHider);
        resetControlsTimer();
    }

    /**
     * Builds a new player in the player field and attaches the surface, the subtitle output and
     * two listeners. Callers in this class call it only after releasePlayer has set player to
     * null, so each prepare uses a freshly built player.
     */
    public final void initPlayer() {
        // 1. Create a default TrackSelector
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        // Kept in a field because setTracks reads its mapped track info and applyTrackSelection
        // rewrites its parameters.
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create a default LoadControl
        DefaultLoadControl loadControl = new DefaultLoadControl();

        // 3. Create the player
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        player.setVideoSurfaceView(videoSurface);
        // Subtitle cues go straight to the SubtitleView, which stays hidden until a subtitle row
        // other than "disable" is picked.
        player.addTextOutput(subtitleView);

        // A new listener is made for each player. It reads and writes activity fields
        // (fallbackTried, videoType, streamUrl), so a player rebuilt during a fallback sees the
        // same state.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("CatchUpExoPlayerAct", "onPlayerError: called " + videoType);
                // The fallback alternates between progressive and HLS. A progressive failure
                // retries the same URL as HLS, and an HLS failure retries it as progressive. Each
                // retry sets videoType to the other kind, and only one fallback is tried per
                // playUrl call. DASH failures only show a toast.
                if (!fallbackTried && videoType.equals("mpegvideo")) {
                    // Retry the stream as HLS
                    String url = streamUrl;
                    // Set before the rebuild, so an error from the retried source goes to the
                    // toast branch and does not retry again.
                    fallbackTried = true;
                    // Releasing leaves player null, so the check below always builds a fresh
                    // player with its own listeners before the HLS source is prepared.
                    releasePlayer();
                    if (player == null) {
                        initPlayer();
                    }
                    // The data-source chain matches playUrl: an OkHttp client with
                    // AllowAllHostnameVerifier, wrapped by DefaultDataSourceFactory with a
                    // bandwidth meter.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.hostnameVerifier(new AllowAllHostnameVerifier());
                    OkHttpClient httpClient = builder.build();
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(httpClient);
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(CatchUpExoPlayerActivity.this, bandwidthMeter, httpDataSourceFactory);
                    // videoType now says HLS, but fallbackTried is already set, so a failure of
                    // this retry ends in the toast.
                    videoType = "hlsvideo";
                    DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
                    HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                    mediaSourceFactory.setExtractorFactory(hlsExtractorFactory);
                    HlsMediaSource source = mediaSourceFactory.createMediaSource(Uri.parse(url));
                    player.prepare(source);
                    player.setPlayWhenReady(true);
                } else if (!fallbackTried && videoType.equals("hlsvideo")) {
                    // Retry the stream as a progressive download
                    String url = streamUrl;
                    // Same rebuild as the HLS retry above, but it ends with a progressive source.
                    fallbackTried = true;
                    releasePlayer();
                    if (player == null) {
                        initPlayer();
                    }
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.hostnameVerifier(new AllowAllHostnameVerifier());
                    OkHttpClient httpClient = builder.build();
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(httpClient);
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(CatchUpExoPlayerActivity.this, bandwidthMeter, httpDataSourceFactory);
                    videoType = "mpegvideo";
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
                    Uri uri = Uri.parse(url);
                    // Matches the default branch of playUrl: default extractors, the default
                    // load-error policy, and a check on whether to keep loading after every 1 MiB
                    // (1024 * 1024 bytes).
                    ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1024 * 1024).createMediaSource(uri);
                    player.prepare(source);
                    player.setPlayWhenReady(true);
                } else {
                    // Reached for DASH sources, for any videoType that is neither HLS nor
                    // progressive, and for any error after a fallback in the same playUrl call.
                    Toast.makeText(CatchUpExoPlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 1 = idle, 4 = ended
                if (playbackState == 1) {
                    Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: State idle called " + lastPlaybackPosition + " " + player.getDuration());
                }
                else if (playbackState == 4) {
                    Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: State end called...");
                    // At the end of playback the resume entry is deleted, so the next open starts
                    // from the beginning and shows no resume prompt.
                    String key = contentName;
                    if (watchHistory.getRecentNames().contains(key)) {
                        watchHistory.deleteRecent(key);
                    }
                    try {
                        // Auto-advance runs only for content whose type is "series" (case ignored)
                        // and that was opened with a "series" extra. A missing extras bundle
                        // throws here, and the catch below logs it.
                        if (contentType.equalsIgnoreCase("series") && getIntent().getExtras().containsKey("series")) {
                            if ((!seriesCommand.isEmpty() && seriesCommand != null) || !episodeList.isEmpty()) {
                                if (seriesCommand != null && !seriesCommand.isEmpty()) {
                                    if (episodeList != null && !episodeList.isEmpty()) {
                                        Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: " + episodePosition);
                                        // The next episode loads only while the incremented index
                                        // is still in range. With 5 episodes at position 4 the
                                        // index becomes 5, fails 5 < 5, and playback simply stops.
                                        episodePosition++;
                                        Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: " + episodePosition);
                                        if (episodePosition < episodeList.size()) {
                                            LoadEpisodeTask epTask = new LoadEpisodeTask();
                                            // LoadEpisodeTask fetches the link for this episode
                                            // name in the background and then passes it to
                                            // playUrl.
                                            epTask.execute(seriesCommand, (String) episodeList.get(episodePosition));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity(int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int shuffleModeEnabled) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean isLoading) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

        });

        player.addVideoListener(
                new VideoListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        Log.e("CatchUpExoPlayerAct", "player render first time...");
                        // The resume check runs only once. Later first-frame callbacks, for
                        // example after a fallback or for the next episode, go straight to
                        // setTracks.
                        if (firstRender) {
                            resumeKey = contentName;
                            if (watchHistory.getRecentNames().contains(resumeKey)) {
                                // The stored value is a position in milliseconds, written as a
                                // string by the back-key handler.
                                final long savedPosition = Long.parseLong(watchHistory.getSavedTime(resumeKey));
                                Log.d("Kira", "channelTime: " + savedPosition + " " + player.getDuration());
                                // A saved position beyond the duration is ignored. While the
                                // duration is still unknown ExoPlayer reports a negative value, so
                                // no prompt appears in that case.
                                if (savedPosition <= player.getDuration()) {
                                    showControls();
                                    // Playback is paused while the user chooses to resume or
                                    // restart, and both buttons turn play-when-ready back on.
                                    player.setPlayWhenReady(false);
                                    playPauseImage.setImageResource(R.drawable.startplay);
                                    final Dialog dialog = new Dialog(CatchUpExoPlayerActivity.this);
                                    View layout = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(layout);
                                    try {
                                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Button resumeBt = (Button) layout.findViewById(R.id.dialog_resume);
                                    Button restartBt = (Button) layout.findViewById(R.id.dialog_start);
                                    // Cancelling with back closes the dialog but leaves the player
                                    // paused, and the saved entry stays in watch history.
                                    dialog.setCancelable(true);
                                    resumeBt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                player.setPlayWhenReady(true);
                                                // Both layouts are hidden, then showControls makes
                                                // the controls bar visible again and
                                                // resetControlsTimer hides it 5 seconds later.
                                                upperLayout.setVisibility(View.GONE);
                                                controlsLayout.setVisibility(View.GONE);
                                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                                showControls();
                                                resetControlsTimer();
                                                // Jumps to the saved position; a stored "754000"
                                                // resumes at 12:34.
                                                player.seekTo(savedPosition);

                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    restartBt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Restart deletes the saved entry and turns playback
                                                // back on without seeking, so playback continues
                                                // from the current position.
                                                watchHistory.deleteRecent(resumeKey);
                                                player.setPlayWhenReady(true);
                                                upperLayout.setVisibility(View.GONE);
                                                controlsLayout.setVisibility(View.GONE);
                                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                                showControls();
                                                resetControlsTimer();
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
                            firstRender = false;
                        }
                        // Tracks are read again on every first frame, so the audio and subtitle
                        // menus match the source that has just started.
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        setTracks(mappedTrackInfo);
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    }
                }
        );
    }

    @Override
    public final void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_catch_up_exo_player);

        // Keeps the screen on and asks for a full-screen window during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        HomeActivity.hideSystemUi(this);

        progressBar = findViewById(R.id.progressBar);
        playPauseImage = findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        playButton = findViewById(R.id.btnply);
        currentTimeLabel = findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = findViewById(R.id.songTotalDurationLabel);
        seekLayout = findViewById(R.id.forward_backward_layout);
        // The seek preview starts hidden. Its visibility later tells progressUpdater to leave the
        // bar alone and tells the D-pad handlers whether a seek is already under way.
        seekLayout.setVisibility(View.GONE);
        seekLabel = findViewById(R.id.sec_forward);
        forwardSeconds = 0;
        rewindSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        // firstRender is set to true only here, which ties the resume prompt to this onCreate.
        firstRender = true;
        originalName = "";

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("CatchUpExoPlayerAct", "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("CatchUpExoPlayerAct", "Height: " + screenHeight);
        // Sizes close to common TV resolutions are rounded to them. A height of 1200 (between 1000
        // and 1400) becomes 1080, and a width of 1300 (between 1200 and 1350) becomes 1280. Any
        // other value is kept as reported.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("CatchUpExoPlayerAct", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        videoSurface = findViewById(R.id.surfaceView);
        subtitleView = (SubtitleView) findViewById(R.id.subtitle);
        subtitleView.setVisibility(View.GONE);

        // White text on a transparent background and window, with no edge effect (edge type 0) and
        // the default typeface.
        subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, 0, Color.WHITE, null));

        Log.d("CatchUpExoPlayerAct", "onCreate: " + (screenWidth*9) / 16);

        try {
            dateTimeLabel = (TextView) findViewById(R.id.vod_date_time);
            final Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            DateFormat DATE_FORMAT_1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            // Shows the hour and minute, a bar, then the weekday, day, month name and year.
            // clockUpdater repeats this every 20 seconds.
            dateTimeLabel.setText(sdf.format(cal.getTime()) + " | " + DATE_FORMAT_1.format(cal.getTime()));
            // Only this first post is made here; after it, clockUpdater schedules itself again on
            // a new Handler until released is set.
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The store is static, so it is created once and then shared with later instances.
        if (watchHistory == null) {
            watchHistory = new RecentPlaysDb(CatchUpExoPlayerActivity.this);
        }
        episodesGrid = findViewById(R.id.series_episodes_gridview);
        // Every series extra is optional. A missing extras bundle throws inside this block and is
        // caught, which leaves the constructor defaults in place.
        try {
            if (getIntent().getExtras().containsKey("cmd")) {
                seriesCommand = getIntent().getExtras().getString("cmd");
            }
            if(getIntent().getExtras().containsKey("epPos")){
                episodePosition = getIntent().getExtras().getInt("epPos");
            }
            if(getIntent().getExtras().containsKey("seasonNo")){
                int season = getIntent().getExtras().getInt("seasonNo");
            }
            if(getIntent().getExtras().containsKey("seasonNameNumberIs")){
                seasonName = getIntent().getExtras().getString("seasonNameNumberIs");
            }
            if (getIntent().getExtras().containsKey("series")) {
                // Replaces the empty default list with the episode names. The grid shows one cell
                // per name and starts scrolled to epPos.
                episodeList =getIntent().getExtras().getStringArrayList("series");
                EpisodeListAdapter episodeAdapter = new EpisodeListAdapter(this, episodeList);
                episodesGrid.setAdapter(episodeAdapter);
                try {
                    episodesGrid.setSelection(episodePosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                episodesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Log.d("CatchUpExoPlayerAct", "onItemClick: " + episodeList.get(position));
                            // A click does nothing without a series command. Otherwise
                            // episodePosition follows the click, so auto-advance carries on from
                            // the clicked episode.
                            if (seriesCommand != null && !seriesCommand.isEmpty()) {
                                episodePosition = position;
                                LoadEpisodeTask epTask = new LoadEpisodeTask();
                                epTask.execute(seriesCommand, (String) episodeList.get(position));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if(getIntent().getExtras().containsKey("isM3uSeries")){
                boolean isM3u = getIntent().getExtras().getBoolean("isM3uSeries");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleLabel = (TextView) findViewById(R.id.player_vod_name);

        // vId defaults to 0 when absent. SaveHistoryTask reports it together with the URL.
        streamUrl = getIntent().getStringExtra("url");
        vodId = getIntent().getIntExtra("vId", 0);
        String description = getIntent().getStringExtra("description");
        // name becomes the watch-history key. Without it, every such item shares the empty key.
        if (getIntent().getExtras().containsKey("name")) {
            contentName = getIntent().getStringExtra("name");
        } else {
            contentName = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            titleLabel.setText(getIntent().getStringExtra("orgName"));
            originalName = getIntent().getStringExtra("orgName");
        } else {
            titleLabel.setText("");
            originalName ="";
        }
        // Any value other than "series" (case ignored) turns off auto-advance at the end of
        // playback. The default is "vod".
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            contentType = getIntent().getStringExtra("vodOrSeries");
        } else {
            contentType = "vod";
        }
        Log.d("CatchUpExoPlayerAct", "onCreate: " + episodePosition);

        // indicatorHider runs six times in all: first after 100 ms, then every 50 ms while its
        // count is below 5, covering counts 0 through 5.
        indicatorHideCount = 0;
        new Handler().postDelayed(indicatorHider, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides the info image one second after start; the back key also hides it when the
                // controls are showing.
                ImageView info = (ImageView) findViewById(R.id.sample100_img);
                info.setVisibility(View.GONE);
            }
        }, 1000);
        timeFormatter = new ProgressCalculator();

        // playUrl runs before the progress loop is scheduled, so progressUpdater finds a prepared
        // player on its first run 500 ms later.
        playUrl(streamUrl);

        progressBar.setProgress(0);
        // The bar works in percent, from 0 to 100. progressUpdater and the D-pad handlers both
        // write values on this scale.
        progressBar.setMax(100);
        handler.postDelayed(progressUpdater, 500);
        // Starts the 5-second countdown after which controlsHider hides the controls bar.
        resetControlsTimer();
        progressBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                // Changes the user did not make are ignored, so only a drag by the user seeks.
                if (seekParams.fromUser) {
                    long duration = player.getDuration();
                    Log.d("CatchUpExoPlayerAct", "onProgressChanged: " + seekParams.progress);
                    // timeFormatter turns the bar value plus one, together with the duration, into
                    // the target in ms that is passed to seekTo.
                    int toProgress = timeFormatter.progressToTimer(seekParams.progress + 1, duration);
                    player.seekTo(toProgress);
                    // The labels are refreshed at once instead of waiting for the next
                    // progressUpdater run.
                    duration = player.getDuration();
                    long curr = player.getCurrentPosition();
                    totalTimeLabel.setText("" + timeFormatter.formatTime(duration));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(curr));
                }
            }
        });
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener
                        (new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                    // System bars became visible; nothing is done here.
                                }
                            }
                        });
        // A bar that cannot take focus receives no D-pad key events, so seeking goes through
        // onKeyDown and seekRunnable.
        progressBar.setFocusable(false);
        try {
            // Reports the start of playback, with the content id and the URL, on a background
            // thread. Failures are only logged.
            SaveHistoryTask histTask = new SaveHistoryTask();
            histTask.execute(String.valueOf(vodId), streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback of url from scratch. The old player is released, the fallback flag cleared
     * and a new player built, and then a source type is chosen by a substring test on the last
     * path segment. For example, "list.m3u8" or "index.M3U" selects HLS, "manifest.mpd" selects
     * DASH, and "movie.mp4" falls through to a progressive source.
     */
    public final void playUrl(String url) {
        releasePlayer();
        fallbackTried = false;

        if (player == null) {
            initPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.hostnameVerifier(new AllowAllHostnameVerifier());
        OkHttpClient httpClient = builder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(httpClient);
        // setup default datasource factory
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(CatchUpExoPlayerActivity.this,
                bandwidthMeter, httpDataSourceFactory);

        Uri videoUri = Uri.parse(url);
        String lastSegment = videoUri.getLastPathSegment();
        MediaSource source;
        // HLS is tested first, so a segment that contains both "m3u" and "mpd" is played as HLS.
        if (lastSegment.contains("m3u8") ||
                lastSegment.contains("m3u") || lastSegment.contains("M3U8") || lastSegment.contains("M3U")) {
            // videoType records the branch taken, so that onPlayerError can pick the retry format.
            videoType = "hlsvideo";
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
            mediaSourceFactory.setExtractorFactory(hlsExtractorFactory);
            source = mediaSourceFactory.createMediaSource(Uri.parse(url));
        } else if (lastSegment.contains("mpd") ||
                lastSegment.contains("MPD")) {
            videoType = "dashvideo";
            source = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        } else {
            videoType = "mpegvideo";
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
            Uri uri = Uri.parse(url);
            // A progressive source whose loader checks whether to continue after every 1 MiB of
            // data.
            source =
                    new ProgressiveMediaSource.Factory(
                            dataSourceFactory,
                            extractorsFactory)
                            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                            .setContinueLoadingCheckIntervalBytes(1024 * 1024)
                            .createMediaSource(uri);
        }

        // The source is prepared and played right away; onRenderedFirstFrame later reads its
        // tracks.
        player.prepare(source);
        player.setPlayWhenReady(true);
    }

    /**
     * Does nothing when player is already null. Afterwards player is always null, and callers test
     * for that before building a new player.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Grid adapter that shows each episode name as the text of one cell. Cells are reused through
     * an EpisodeViewHolder kept in the view's tag.
     */
    public final class EpisodeListAdapter extends ArrayAdapter<String> {

        public List<String> items;
        public LayoutInflater inflater;

        public EpisodeListAdapter(Context context, List<String> items) {
            super(context, R.layout.series_episode_listitems, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final View getView(int position, View view, final ViewGroup viewGroup) {
            EpisodeViewHolder vHolder;
            // A cell is inflated only when no recycled view is passed in; a recycled view already
            // carries its holder in its tag.
            if (view == null) {
                vHolder = new EpisodeViewHolder();
                view = inflater.inflate(R.layout.series_episode_listitems, null);
                vHolder.titleView = (TextView) view.findViewById(R.id.tvtext_item);

                view.setTag(vHolder);
            } else {
                vHolder = (EpisodeViewHolder) view.getTag();
            }
            // The cell text is the item's string with nothing added before it.
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append(items.get(position).toString());
            vHolder.titleView.setText(sb.toString());
            return view;
        }

    }

    /**
     * Keeps the title view of one grid cell, so getView does not have to look it up again.
     */
    public final class EpisodeViewHolder {
        public TextView titleView;
    }

    /**
     * Runs with the arguments (series command, episode name). The background step asks StalkerApi
     * for the episode's stream link and stores it in streamUrl, and the main-thread step sets
     * contentName and plays the link. If the request throws, streamUrl keeps its old value and
     * episodeName stays empty. onPostExecute then replays the old URL under the key originalName +
     * seasonName.
     */
    public final class LoadEpisodeTask extends AsyncTask<String, Void, String> {
        public String episodeName = "";

        @Override
        public final String doInBackground(String... params) {
            episodeName = "";
            try {
                String jsonStr = StalkerApi.createEpisodeLink(StalkerSession.current, params[0], params[1]);
                streamUrl = jsonStr;
                episodeName = params[1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public final void onPostExecute(String response) {
            try {
                // The watch-history key joins show, season and episode names, for example "Show" +
                // "S1" + "E2" gives "ShowS1E2".
                contentName = originalName + seasonName + episodeName;
                playUrl(streamUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes (content id, URL) to StalkerApi.reportPlayback off the main thread. The result is
     * always the empty string and is never read.
     */
    public final class SaveHistoryTask extends AsyncTask<String, Void, String> {

        @Override
        public final String doInBackground(String... params) {
            try {
                StalkerApi.reportPlayback(StalkerSession.current, params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
    /**
     * Calls StalkerApi.reportStop for the current session off the main thread and is started from
     * onPause. Its Integer parameters are not read.
     */
    public final class SyncHistoryTask extends AsyncTask<Integer, Void, String> {

        @Override
        public final String doInBackground(Integer... params) {

            try {
                StalkerApi.reportStop(StalkerSession.current);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }


    /**
     * Refreshes the date-and-time label, then schedules itself again in 20 seconds on a new
     * Handler unless released is set. The repost sits inside the try, so an exception is logged
     * and ends the loop.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                DateFormat DATE_FORMAT_1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                TextView dtTime = dateTimeLabel;
                if (dtTime != null) {
                    dtTime.setText(sdf.format(cal.getTime()) + " | " + DATE_FORMAT_1.format(cal.getTime()));
                }

                if (!released) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("Kira", "Exception in setTime");
            }
        }
    };
    /**
     * Last non-zero position in ms recorded by progressUpdater. onResume seeks here after
     * rebuilding the player.
     */
    public long lastPlaybackPosition = 0;
    /**
     * Every 500 ms, copies the player's position and duration into the labels and the seek bar. It
     * skips this while the seek preview is showing, so the previewed target is not overwritten.
     * Like clockUpdater, an exception skips the repost and ends the loop.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    long total = player.getDuration();
                    long curr = player.getCurrentPosition();
                    // An unknown duration is negative, so total is clamped to 0 before the labels
                    // and the percentage are computed.
                    if (player.getDuration() < 0) {
                        total = 0;
                    }
                    currentTimeText = timeFormatter.formatTime(curr);
                    totalTimeText = timeFormatter.formatTime(total);
                    totalTimeLabel.setText("" + totalTimeText);
                    currentTimeLabel.setText("" + currentTimeText);
                    try {
                        // A position of 0 is not recorded, so a fresh player reporting 0 does not
                        // erase the position onResume will return to.
                        if (player.getCurrentPosition() != 0)
                            lastPlaybackPosition = player.getCurrentPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int progress = timeFormatter.getProgressPercentage(curr, total);
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }
                // Reposts only while released is false; back and onDestroy end the loop.
                if (!released) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Counts indicatorHider runs; onCreate resets it to 0 before the first post.
     */
    public int indicatorHideCount;
    /**
     * Hides the content view of the seek bar's indicator. It is reposted every 50 ms until the
     * count reaches 5.
     */
    public Runnable indicatorHider = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            Log.d("CatchUpExoPlayerAct", "run: " + indicatorHideCount);
            if (indicatorHideCount < 5) {
                new Handler().postDelayed(indicatorHider, 50);
            }
            indicatorHideCount++;
        }
    };

    /**
     * Set by seekRunnable when it applies a seek and cleared by the left and right keys when they
     * start a new one. While it is false and presses keep coming, seekRunnable keeps polling.
     */
    public boolean seekApplied;

    /**
     * Reports the stop through SyncHistoryTask after the player is released. Failures are only
     * logged.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {
            Log.d("CatchUpExoPlayerAct", "onPause: called");
            // The player is released on pause and is re-created in onResume.
            releasePlayer();
            SyncHistoryTask syncHistoryTask = new SyncHistoryTask();
            syncHistoryTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // After onCreate the player already exists, so this branch runs only when returning
            // from onPause. playUrl builds a new player, and the seek restores
            // lastPlaybackPosition; for example, 120000 ms continues at 2:00.
            if (player == null && streamUrl != null) {
                playUrl(streamUrl);
                player.seekTo(lastPlaybackPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies D-pad seeks only after the presses pause. It polls every 100 ms, and once more than
     * 500 ms have passed since lastUserActionTime it applies the collected offset with a single
     * seekTo. For example, three right presses 200 ms apart give forwardSeconds 30. About 500 ms
     * after the last press the player then jumps from 60000 ms to 90000 ms, or to the end if that
     * comes first.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long diff = SystemClock.uptimeMillis() - lastUserActionTime;
                if (diff > 500) {
                    // Set before seeking. A new left or right press clears it, and the poll in the
                    // else branch runs only while it is false.
                    seekApplied = true;
                    if (seekLabel != null) {
                        if (seekingForward) {
                            if (player != null) {
                                long position = player.getCurrentPosition();
                                // The offset is counted in seconds, so it is compared in ms, as
                                // it is seeked.
                                if (position + (forwardSeconds * 1000) <= player.getDuration()) {
                                    // The field is converted to ms in place. It is reset to 0
                                    // below, so the converted value never carries into the next
                                    // seek.
                                    forwardSeconds = forwardSeconds * 1000;
                                    player.seekTo(position + (forwardSeconds));

                                } else {
                                    // A target past the end is clamped to the duration.
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }
                        if (seekingBackward) {
                            if (player != null) {

                                long position1 = player.getCurrentPosition();
                                // rewindSeconds is negative. The target is the current position
                                // plus that offset in ms, and a target before 0 seeks to 0.
                                if (position1 + (rewindSeconds * 1000) > 0) {
                                    rewindSeconds = rewindSeconds * 1000;
                                    player.seekTo(position1 + (rewindSeconds));
                                } else {
                                    player.seekTo(0);
                                }
                            }
                        }
                        // All seek state is cleared, so the next press starts a fresh offset,
                        // shows the preview again and posts a new seekRunnable.
                        forwardSeconds = 0;
                        rewindSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        // After the seek, the controls bar stays visible for another 5 seconds.
                        showControls();
                        resetControlsTimer();
                    }
                } else {
                    // While presses keep arriving within 500 ms of each other, the check repeats
                    // every 100 ms.
                    if (!seekApplied) {
                        new Handler().postDelayed(seekRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Hides only the controls bar; the upper layout keeps its current visibility.
     */
    public Runnable controlsHider = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Only menu, and back while the controls are showing, return true early. Every other key, back
     * included when the controls are hidden, reaches the default Activity handling at the end.
     */
    @Override
    public final boolean onKeyDown(int keyEventCode, KeyEvent keyEvent) {
        if (keyEventCode == KeyEvent.KEYCODE_BACK) {
            // A first back press only hides the controls. A second press, with the controls
            // hidden, saves the position and then lets the default back handling run.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView info = (ImageView) findViewById(R.id.sample100_img);
                info.setVisibility(View.GONE);

                controlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {
                    // Stops the clock and progress loops from rescheduling themselves.
                    released = true;

                    String key = contentName;
                    long curr = player.getCurrentPosition();
                    Log.d("CatchUpExoPlayerAct", "back: " + key + " " + curr + " " + player.getDuration());
                    // Nothing is saved while the duration is unknown, which ExoPlayer reports as a
                    // negative value.
                    if (player.getDuration() >= 0) {
                        // Within the last minute the entry counts as watched and is deleted. With
                        // a duration of 3000000 ms, any position from 2940000 ms on deletes it.
                        if (curr >= (player.getDuration() - 60000) && player.getDuration() != -1) {
                            if (watchHistory.getRecentNames().contains(key)) {
                                watchHistory.deleteRecent(key);
                            }
                            Log.d("CatchUpExoPlayerAct", "onKeyDown: last minute...");
                        } else {
                            // Only positions past one minute are written. Leaving at 45000 ms
                            // writes nothing and an existing entry keeps its old value, while
                            // 61000 ms is stored as "61000".
                            if (watchHistory.getRecentNames().contains(key)) {
                                Log.d("CatchUpExoPlayerAct", "onKeyDown: update timing " + curr);
                                if (curr > 60000) {
                                    watchHistory.updateTime(key, String.valueOf(curr));
                                }
                            } else {
                                Log.d("CatchUpExoPlayerAct", "onKeyDown: add timing " + curr);
                                if (curr > 60000) {
                                    watchHistory.addRecent(key, String.valueOf(curr));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (keyEventCode == KeyEvent.KEYCODE_MENU) {
            try {
                showPlayerMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyEventCode == KeyEvent.KEYCODE_DPAD_DOWN || keyEventCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up and down only show the controls and restart the hide countdown.
            Log.d("CatchUpExoPlayerAct", "up/down button is pressed");
            showControls();
            resetControlsTimer();
        } else if (keyEventCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // The null check comes before player.getPlayWhenReady(), so a released player is skipped.
            if (player != null && player.getPlayWhenReady()) {
                if (player != null) {
                    // Pausing shows both layouts and leaves them up; resuming hides both.
                    player.setPlayWhenReady(false);
                    playPauseImage.setImageResource(R.drawable.startplay);
                    playButton.setBackgroundResource(R.drawable.startplay);
                    upperLayout.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (player != null) {
                    player.setPlayWhenReady(true);
                    playPauseImage.setImageResource(R.drawable.pauseplay);
                    playButton.setBackgroundResource(R.drawable.pauseplay);
                    upperLayout.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                }
            }
        } else if (keyEventCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Switching to rewind drops any forward offset. Each left press takes 10 seconds off
            // rewindSeconds, so the value is negative.
            forwardSeconds = 0;
            seekingForward = false;
            seekingBackward = true;
            controlsLayout.setVisibility(View.VISIBLE);
            if (progressBar != null) progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            // With the preview already showing, a press only extends the offset and restarts the
            // wait. Otherwise it opens the preview and posts a new seekRunnable.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastUserActionTime = SystemClock.uptimeMillis();
                rewindSeconds = rewindSeconds - 10;
                // Preview target in ms. At 95000 ms, two left presses give rewindSeconds -20 and a
                // preview of 75000 ms. A target at or below 0 shows 0:00 and an empty bar.
                long position = player.getCurrentPosition() + (rewindSeconds * 1000);
                if (position > 0) {
                    seekLabel.setText(timeFormatter.formatTime(position) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(position, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(position));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(position));
                } else {
                    seekLabel.setText("0:00" + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    currentTimeLabel.setText("" + "0:00");
                }
            } else {
                // Cleared so that the new seekRunnable keeps polling until the presses pause.
                seekApplied = false;
                new Handler().postDelayed(seekRunnable, 100);
                lastUserActionTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);

                rewindSeconds = rewindSeconds - 10;
                long position = player.getCurrentPosition() + (rewindSeconds * 1000);
                if (position > 0) {
                    seekLabel.setText(timeFormatter.formatTime(position) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(position, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(position));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(position));
                } else {
                    seekLabel.setText("0:00" + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    currentTimeLabel.setText("" + "0:00");
                }
            }
        } else if (keyEventCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Switching to forward drops any rewind offset.
            rewindSeconds = 0;
            seekingForward = true;
            seekingBackward = false;
            controlsLayout.setVisibility(View.VISIBLE);
            if (progressBar != null) progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastUserActionTime = SystemClock.uptimeMillis();

                forwardSeconds = forwardSeconds + 10;
                long position = player.getCurrentPosition() + (forwardSeconds * 1000);
                // A target past the duration is previewed as the duration with a full bar,
                // matching the clamp in seekRunnable.
                if (position <= player.getDuration()) {
                    seekLabel.setText(timeFormatter.formatTime(position) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(position, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(position));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(position));
                } else {
                    seekLabel.setText(timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "" + timeFormatter.formatTime(player.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(player.getDuration()));
                }
            } else {
                seekApplied = false;
                new Handler().postDelayed(seekRunnable, 100);

                lastUserActionTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                forwardSeconds = forwardSeconds + 10;
                long position = player.getCurrentPosition() + (forwardSeconds * 1000);
                if (position <= player.getDuration()) {
                    seekLabel.setText(timeFormatter.formatTime(position) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(position, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(position));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(position));
                } else {
                    seekLabel.setText(timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "" + timeFormatter.formatTime(player.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(player.getDuration()));
                }
            }
        } else if (keyEventCode == AppConfig.channelDownKeyCode) {
            // These keys have no action in this player.
        } else if (keyEventCode == AppConfig.channelUpKeyCode) {
        } else if (keyEventCode == AppConfig.channelListKeyCode) {
        }
        // Every key that reaches this point also gets the default handling, including back after
        // the position has been saved.
        return super.onKeyDown(keyEventCode, keyEvent);
    }

    @Override
    public final boolean onKeyUp(int keyEventCode, KeyEvent keyEvent) {
        // The center key's release is consumed and only logged; the play/pause toggle already
        // happened on key down.
        if (keyEventCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("CatchUpExoPlayerAct", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyEventCode, keyEvent);
    }

    /**
     * Every key or touch restarts the hide countdown of the controls through stopHandler.
     */
    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        Log.d("CatchUpExoPlayerAct", "onUserInteraction: called");
        stopHandler();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touching the screen shows the controls bar for 5 seconds.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                resetControlsTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only makes the controls bar visible. Callers pair it with resetControlsTimer to schedule
     * hiding.
     */
    public final void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Menu dialog with three buttons: audio tracks, subtitle tracks, and exit, which only closes
     * this dialog.
     */
    public final void showPlayerMenu() {
        try {
            Dialog dialog = new Dialog(CatchUpExoPlayerActivity.this);
            View layout = getLayoutInflater().inflate(R.layout.player_menu, null);
            Button audio_track_bt = (Button) layout.findViewById(R.id.audio_track_bt);
            Button sub_track_bt = (Button) layout.findViewById(R.id.subtitle_track_bt);
            Button exit_bt = (Button) layout.findViewById(R.id.exit_bt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audio_track_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            sub_track_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exit_bt.setOnClickListener(new DialogDismissListener(dialog));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists audioTracks as collected by setTracks. Picking a row overrides the audio renderer's
     * selection and marks only that row as selected.
     */
    public final void showAudioTrackDialog() {
        try {
            Dialog dialog = new Dialog(CatchUpExoPlayerActivity.this);
            View layout = getLayoutInflater().inflate(R.layout.audio_track_listview, null);
            ListView vodCatListView = (ListView) layout.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackAdapter = new TrackListAdapter(this, audioTracks);
            vodCatListView.setAdapter(audioTrackAdapter);

            vodCatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (audioTracks != null && !audioTracks.isEmpty()) {
                            TrackItem trackItem = audioTracks.get(position);

                            TrackGroup trackGroup = null;
                            if (trackItem.trackGroups != null) {
                                trackGroup = trackItem.trackGroups
                                        .get(trackItem.groupIndex);
                            }
                            // A row without track groups clears the overrides instead of setting
                            // one.
                            if (trackGroup == null) {
                                applyTrackSelection(CatchUpExoPlayerActivity.this, -1, null, -1);
                            } else {
                                // Passed as (group index, track groups, renderer index), which
                                // applyTrackSelection receives as type, trackGroup and trackIndex.
                                applyTrackSelection(CatchUpExoPlayerActivity.this, trackItem.groupIndex, trackItem.trackGroups, trackItem.rendererIndex);
                                String mimeType = trackGroup.getFormat(0).id;
                            }

                            // The chosen row holds its own position and every other row holds -1.
                            trackItem.selectedPosition = position;
                            for (int i = 0; i < audioTracks.size(); i++) {
                                TrackItem tItem = audioTracks.get(i);
                                if (i != position)
                                    tItem.selectedPosition = -1;
                            }
                            if (audioTrackAdapter != null)
                                audioTrackAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the audio dialog but for subtitleTracks, and it also shows or hides the
     * SubtitleView.
     */
    public final void showSubtitleTrackDialog() {
        try {
            Dialog dialog = new Dialog(CatchUpExoPlayerActivity.this);
            View layout = getLayoutInflater().inflate(R.layout.subtitle_listview, null);
            ListView vodCatListView = (ListView) layout.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            subtitleTrackAdapter = new TrackListAdapter(this, subtitleTracks);
            vodCatListView.setAdapter(subtitleTrackAdapter);

            vodCatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (subtitleTracks != null && !subtitleTracks.isEmpty()) {

                            TrackItem trackItem = subtitleTracks.get(position);
                            TrackGroup trackGroup = null;
                            if (trackItem.trackGroups != null) {
                                trackGroup = trackItem.trackGroups
                                        .get(trackItem.groupIndex);
                            }
                            if (trackGroup == null) {
                                applyTrackSelection(CatchUpExoPlayerActivity.this, -1, null, -1);
                                Log.d("CatchUpExoPlayerAct", "onItemClick: if called...");
                            } else {
                                Log.d("CatchUpExoPlayerAct", "onItemClick: else called..."
                                        + trackItem.groupIndex + " " + trackItem.trackGroups + " " + trackItem.rendererIndex);
                                applyTrackSelection(CatchUpExoPlayerActivity.this, trackItem.groupIndex, trackItem.trackGroups, trackItem.rendererIndex);
                                String mimeType = trackGroup.getFormat(0).id;

                            }

                            trackItem.selectedPosition = position;
                            for (int i = 0; i < subtitleTracks.size(); i++) {
                                TrackItem tItem = subtitleTracks.get(i);
                                if (i != position)
                                    tItem.selectedPosition = -1;
                            }
                            // Row 0 is the "disable" entry that setTracks puts first, so choosing
                            // it hides subtitles and any other row shows them.
                            if (position == 0) {
                                subtitleView.setVisibility(View.GONE);
                            } else {
                                subtitleView.setVisibility(View.VISIBLE);
                            }
                            if (subtitleTrackAdapter != null)
                                subtitleTrackAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts controlsHider 5 seconds ahead without removing earlier posts. When this runs through
     * onUserInteraction, stopHandler has already removed them.
     */
    public final void resetControlsTimer() {
        handler.postDelayed(controlsHider, 5000);
    }

    /**
     * The base context is passed through LocaleHelper.applySavedLanguage before the activity uses
     * it.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    /**
     * released is set before the player is freed, so the repeating runnables stop rescheduling.
     */
    @Override
    public final void onDestroy() {
        released = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Sorts every track by renderer type: 1 is audio, 2 is video and 3 is text. Audio and text are
     * labelled by language, video by bitrate. CEA-608 caption tracks are left out.
     */
    private void setTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        // The lists are rebuilt on each call, so selection marks from an earlier source are lost.
        subtitleTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (mappedTrackInfo != null) {
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray trackGroup = mappedTrackInfo.getTrackGroups(rendererIndex);
                for (int groupIndex = 0; groupIndex < trackGroup.length; groupIndex++) {
                    TrackGroup track = trackGroup.get(groupIndex);
                    // One TrackItem per format, each holding the renderer's TrackGroupArray and
                    // its group index. A group with three formats yields three items with the same
                    // group index.
                    for (int trackIndex = 0; trackIndex < track.length; trackIndex++) {
                        Format f = track.getFormat(trackIndex);
                        switch (player.getRendererType(rendererIndex)) {
                            case 1:
                                audioTracks.add(new TrackItem(groupIndex, trackGroup, rendererIndex, f.language));
                                break;
                            case 2:
                                videoTracks.add(new TrackItem(groupIndex, trackGroup, rendererIndex, String.valueOf(f.bitrate)));
                                break;
                            case 3:
                                if (!f.sampleMimeType.equals("application/cea-608"))
                                    subtitleTracks.add(new TrackItem(groupIndex, trackGroup, rendererIndex, f.language));
                                break;
                        }
                    }
                }
            }
            if (subtitleTracks.size() > 0) {
                // The "disable" row has group -1 and no groups, which the subtitle dialog turns
                // into clearing the overrides.
                subtitleTracks.add(0, new TrackItem(-1, null, -1, "disable"));
            }
        }
    }

    /**
     * Changes the selector's parameters for the renderer at index trackIndex. With type -1 it
     * clears that renderer's overrides. Otherwise it overrides the renderer to use group number
     * type of trackGroup, always taking that group's first track (index 0). For example, type 2
     * with renderer 1 selects track 0 of group 2 for renderer 1.
     */
    public static void applyTrackSelection(CatchUpExoPlayerActivity activity, int type, TrackGroupArray trackGroup, int trackIndex) {
        DefaultTrackSelector selector;
        DefaultTrackSelector.ParametersBuilder trackParam;

        if (type == -1) {
            selector = activity.trackSelector;
            trackParam = selector.buildUponParameters();
            trackParam.clearSelectionOverrides(trackIndex);
        } else {
            DefaultTrackSelector.SelectionOverride tov = new DefaultTrackSelector.SelectionOverride(type, 0);
            selector = activity.trackSelector;
            trackParam = selector.buildUponParameters();
            trackParam.setSelectionOverride(trackIndex, trackGroup, tov);
        }
        // Setting the built parameters makes the player select tracks again under the new
        // override.
        selector.setParameters(trackParam);
    }
}
