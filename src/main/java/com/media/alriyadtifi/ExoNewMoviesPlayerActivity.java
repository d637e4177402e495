/*
 * Plays one VOD stream full screen in an ExoPlayer view with its own remote-driven controls, and
 * reaches neighbouring titles by starting a fresh instance of itself and finishing. onCreate reads
 * the launch extras and calls setupMediaSource, which picks an HLS, DASH or progressive source
 * from the URL's last path segment; initPlayer attaches listeners that retry failures, build the
 * track lists and offer resume. D-pad seeks build a pending offset from seekBasePosition that
 * seekHideRunnable applies after a second without keys, while progressUpdater repaints the bar
 * every 500 ms. The "portal" extra picks the list that next and previous walk, and the static
 * favoritesStore keeps resume positions keyed by title name.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.AspectRatioAdapter;
import app.adapters.AspectRatioAdapterTv;
import app.adapters.TrackListAdapter;
import app.adapters.TrackTvAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import app.common.StringUtils;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.media.alriyadtifi.M3uVod.M3uMoviesActivity;
import com.media.alriyadtifi.M3uVod.M3uTvSeriesActivity;
import com.warkiz.widget.IndicatorSeekBar;

import app.ui.AppCache;
import app.ui.AppConfig;
import app.ui.BaseCategory;
import app.ui.Category;
import app.ui.StalkerApi;
import app.ui.LocaleHelper;
import app.ui.BaseMovie;
import app.ui.VodMovie;
import app.ui.StalkerSession;
import app.ui.TrackItem;
import app.ui.DialogDismissListener;


import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;
import app.livetv.db.MovieFavouritesStore;
import app.livetv.db.MovieHistoryStore;
import app.livetv.db.ProgressStore;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Timeline;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import app.util.DisplayInfoFormatter;
import app.util.MapUtils;

import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;

import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import app.model.PositionState;
import app.model.StreamIndex;
import app.model.Movie;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import org.json.JSONObject;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;

import app.util.ProgressCalculator;

import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.StringRequest;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import com.google.android.exoplayer2.video.VideoListener;

public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ExoNewMoviesPlayerAct";

    /**
     * Resume positions keyed by channelName. Being static, it is shared by every instance, and
     * onCreate creates it only while it is still null. saveAndExit adds or updates entries, the
     * end-of-stream state and the dialog's Start button remove them, and the first rendered frame
     * reads them to decide whether to offer a resume.
     */
    public static ProgressStore favoritesStore;
    /**
     * Kind of source that setupMediaSource or an error retry built last: "mpegvideo", "dashvideo"
     * or "hlsvideo". onPlayerError reads it to choose the other loader to try. It is static, so
     * all instances share it, and each setupMediaSource call overwrites it.
     */
    public static String videoSourceType = "videoextractor";
    /**
     * Display height read in onCreate and snapped to 1080 or 720 when it falls inside the ranges
     * checked there; screenWidth gets the same treatment with 1920 and 1280.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Seek overlay. The seek methods show it when a seek starts, and seekHideRunnable hides it
     * when the seek is applied. Its visibility doubles as the pending-seek flag: the seek methods
     * test it to know whether a hide poller is already running, and progressUpdater stops
     * repainting while it shows.
     */
    public LinearLayout forwardBackwardLayout;
    /**
     * Shows the pending seek target over the duration while the seek overlay is visible.
     */
    public TextView secForwardLabel;
    /**
     * Seconds added to seekBasePosition by the pending forward seek. Each forward press or
     * fast-forward tick grows it by forwardStep, every backward press resets it to 0, and
     * seekHideRunnable zeroes it once the seek is applied.
     */
    public int forwardSeconds;
    public AspectRatioAdapter aspectRatioAdapter;
    public String movieGenre;
    /**
     * Pending backward offset in seconds, always zero or negative: each press or rewind tick
     * subtracts backwardStep, a forward press resets it to 0, and seekHideRunnable clears it after
     * seeking.
     */
    public int backwardSeconds;
    public AspectRatioAdapterTv aspectRatioAdapterTv;
    public String movieYear;
    /**
     * Direction of the pending seek. The seek methods set one of isForward and isBackward and
     * clear the other, and seekHideRunnable applies the offset of the one that is set, then clears
     * both.
     */
    public boolean isForward;
    /**
     * Speed indicator text. Together with playbackSpeedImg, its visibility tells onKeyDown that
     * fast-forward or rewind is active, so the back and play keys first return to normal playback.
     */
    public TextView playbackSpeedText;
    public String username;
    public boolean isBackward;
    public ImageView playbackSpeedImg;
    public String password;
    /**
     * True until the first rendered frame has run the resume check, so later first-frame callbacks
     * of this instance (after a retry, for example) don't offer resume again.
     */
    public boolean isFirstLoad;
    public DisplayMetrics displayMetrics;
    /**
     * Form fields sent by fetchMovieInfo's request. playNextMovie and playPreviousMovie rebuild it
     * with the credentials, the action get_vod_info and the chosen vod_id before each request.
     */
    public HashMap<String, String> requestParams;
    /**
     * URL from the "url" extra; setupMediaSource, both error retries and onRestart all rebuild the
     * media source from it.
     */
    public String streamUrl;
    public boolean isTablet;
    /**
     * Id of the m3u title. It forms the favourites and history key AppConfig.serverUrl + streamId,
     * and fetchMovieInfo overwrites it with the next title's stream_id before relaunching.
     */
    public String streamId;
    public int episodePosition;
    public LinearLayout optionsLayout;
    /**
     * History store for m3u titles. Category 2 of the m3u next and previous methods reads it
     * newest first, and addToHistoryM3u and the non-Stalker next and previous methods write to it.
     */
    public HistoryStore favoritesList;
    /**
     * From the "isResume" extra. When true, a stored position is resumed without asking on the
     * first frame; otherwise a Resume/Start dialog is shown.
     */
    public boolean resumeRequested;
    public TextView vodDayLabel;
    /**
     * Last positive playback position seen by progressUpdater, in milliseconds; the error retries
     * and onRestart seek back to it after rebuilding the player.
     */
    public long lastKnownPosition;
    /**
     * Target chosen by playNextMovie or playPreviousMovie. Null means there is no neighbour in
     * that direction, and then no request is sent.
     */
    public Movie nextMovie;
    public TextView vodDateLabel;
    public TextView vodTimeLabel;
    public ImageView playerVodLogo;
    public TextView playerVodName;
    public TextView upperMovieName;
    public TextView playerVodYearGenre;
    public String orgName;
    /**
     * Uptime of the latest seek press or fast-forward tick; seekHideRunnable waits until more than
     * 1000 ms have passed since it before applying the seek.
     */
    public long lastTouchTime;
    /**
     * Mirrors the seek bar's focus. While the controls are visible, left and right only seek when
     * this is true.
     */
    public boolean seekbarFocused;
    public TextView vodDesc;
    public TextView channelTvResolution;
    /**
     * Adapters are kept so the click handlers can refresh the open dialog; each dialog sets either
     * the TV or the phone adapter, depending on the device check.
     */
    public TrackListAdapter audioTrackAdapter;
    public ImageView livePoster;
    public TrackTvAdapter audioTrackAdapterTv;
    public LinearLayout tvLayout;
    public TrackListAdapter subtitleAdapter;
    public LinearLayout vodLayout;
    public TrackTvAdapter subtitleAdapterTv;
    public TextView vodQualityFull;
    /**
     * Name captured on the first frame for the resume lookup, so the Start button removes the same
     * entry that was found.
     */
    public String pendingChannelName;
    public TextView vodQualityHd;
    /**
     * Set by saveAndExit and onDestroy. The self-rescheduling clock and progress tasks stop
     * reposting once it is true, and DownloadTask no longer advances the queue.
     */
    public boolean isFinishing;
    public TextView vodQuality4k;
    /**
     * False between onPause and onRestart or onResume. setupMediaSource and the error retries only
     * prepare the player while it is true.
     */
    public boolean isResumed;
    public ImageView playPauseIcon;
    /**
     * Player errors since the last rendered frame. The first two each switch the source type, and
     * the third shows a long toast and resets the count.
     */
    public int errorCount;
    public ImageView nextIcon;
    public PlayerView playerView;
    public ImageView prevIcon;
    /**
     * The player's subtitle view. initPlayer registers it as the text output, and it stays hidden
     * until a subtitle entry other than "disable" is picked.
     */
    public SubtitleView subtitleView;
    public ImageView forwardIcon;
    /**
     * Current player, or null after releasePlayer. Each setupMediaSource call builds a new one, so
     * the listeners and the track selector belong to that instance only.
     */
    public SimpleExoPlayer player;
    public ImageView backwardIcon;
    /**
     * Replaced together with each new player in initPlayer. selectTrack changes overrides on it,
     * and onRenderedFirstFrame reads its mapped track info.
     */
    public DefaultTrackSelector trackSelector;
    public ImageView movieBack;
    /**
     * Rebuilt on each first rendered frame from the mapped tracks; the audio dialog's adapter and
     * its click handler index into it by list position.
     */
    public ArrayList<TrackItem> audioTracks;
    public ImageView movieAudioTrack;
    /**
     * Text tracks plus, when any exist, a leading "disable" entry whose null groups clear the
     * subtitle override.
     */
    public ArrayList<TrackItem> subtitleTracks;
    public ImageView movieFavourite;
    public ArrayList<TrackItem> videoTracks;
    public ImageView movieSubtitle;
    public ImageView movieZoom;
    public DownloadTask downloadTask;
    public ImageView movieSettings;
    /**
     * Guards startNextDownload so at most one DownloadTask is started at a time. It is set before
     * the task starts and cleared in the task's onPostExecute.
     */
    public boolean downloadInProgress;
    /**
     * Holds either the add_fav or the remove_fav string and acts as the state of the favourite
     * toggle: both toggle methods compare it with add_fav to choose between adding and removing.
     */
    public String favoriteLabel;
    /**
     * Uptime of the last control interaction; hideControlsTask hides the controls once more than
     * 5000 ms have passed since it.
     */
    public long lastTouchMs;
    public VodMovie currentMovie;
    /**
     * Stalker favourites store. Category 1 of the Stalker next and previous methods walks its list
     * in the order the store returns.
     */
    public MovieFavouritesStore favoritesController;
    /**
     * Category taken from AppCache.currentCategory. Its movies, totalCount and pageSize drive
     * paging in playNextStalkerMovie, and a censored value of 1 blocks adding favourites.
     */
    public Category currentChunk;
    public RelativeLayout playerUpperLayout;
    /**
     * Position of the playing title inside the list chosen by portal and categoryIndex. It is
     * passed as "mIndex" to the next instance, so navigation continues from there.
     */
    public int playlistIndex;
    /**
     * Playback position in milliseconds that the pending offset is measured from. It is taken
     * again, from the player or from the opposite direction's target, when seekRestart or
     * resumeFromStart is set.
     */
    public long seekBasePosition;
    public LinearLayout playerControlsLayout;
    /**
     * Which list the title came from, read from "catIndex": 1 means favourites, 2 history (walked
     * newest first), and 0 or values above 2 the loaded catalogue.
     */
    public int categoryIndex;
    public String resolutionText;
    /**
     * Latest link-resolving worker. Starting a new one sets the old one's cancelled flag, so a
     * replaced loader stops retrying and skips reopening the player if it hasn't reached that
     * point yet.
     */
    public StreamLoader streamLoader;
    public TextView resolutionLabel;
    /**
     * Stalker history store. openMoviePlayer adds the current movie to it, and category 2 of the
     * Stalker next and previous methods walks it newest first.
     */
    public MovieHistoryStore movieFavorites;
    public boolean speedLabelHidden;
    /**
     * Seek bar with the 0 to 100 range set in onCreate; its values are percentages of the
     * duration.
     */
    public IndicatorSeekBar progressBar;
    /**
     * True while the control bar is shown and hideControlsTask is armed. showControls only
     * refreshes the idle timer when this and the layout's visibility agree.
     */
    public boolean controlsVisible;
    /**
     * Shows the elapsed time, then "/-" and the remaining time.
     */
    public TextView durationLabel;
    /**
     * Formats milliseconds as time text and converts between playback position and bar percentage.
     */
    public ProgressCalculator timeFormatter;
    /**
     * True until the aspect dialog first builds its items and marks entry 0 as selected.
     */
    public boolean aspectRatioNeedsInit;
    public String channelName;
    /**
     * When true, the next backward seek takes seekBasePosition again. Forward seeks and
     * resetSeekState set it, and the backward seek that uses it clears it.
     */
    public boolean seekRestart;
    /**
     * Main-thread handler that carries the progressUpdater loop; the other delayed tasks post
     * through new Handler instances.
     */
    public Handler handler = new Handler();
    public String description = "";
    public String logoUrl = "";
    public long lastPosition;
    /**
     * Resize modes in dialog order. initAspectRatioModes fills it, and buildAspectRatioItems makes
     * one PositionState per entry.
     */
    public Vector<Integer> aspectRatioModes;
    /**
     * Rows of the aspect dialog; selectedIndex on a row marks the chosen mode.
     */
    public Vector<PositionState> aspectRatioItems;
    /**
     * elapsedRealtime of the previous D-pad seek press; presses less than seekWindowMs apart count
     * as one burst.
     */
    public long lastSeekTime;
    public long seekWindowMs;
    /**
     * Seconds added per press or tick. forwardSeek sets it from the press rhythm, and
     * applyForwardSeek sets it from playbackSpeed.
     */
    public int forwardStep;
    public int backwardStep;
    /**
     * Presses in the current burst; forwardSeek and backwardSeek reset it to 0 after a pause
     * longer than seekWindowMs.
     */
    public int seekPressCount;
    public Runnable setTimeTask;
    public String currentTimeText;
    public String totalTimeText;
    public Runnable progressUpdater;
    public int repeatCount;
    public Runnable speedHideTask;
    /**
     * Stops seekHideRunnable from rescheduling once it has applied a seek; the seek methods clear
     * it when they start a new seek.
     */
    public boolean seekHidden;
    public Runnable seekHideRunnable;
    /**
     * Pending page loads. The head stays in the queue while its task runs and is only removed in
     * onPostExecute.
     */
    public ArrayList<DownloadItem> downloadQueue;
    /**
     * Stops hideControlsTask from polling again. It is set once that task hides the controls and
     * by several pause and key paths, so paused controls stay on screen.
     */
    public boolean controlsHiddenFlag;
    public Runnable hideControlsTask;
    /**
     * Position the pending forward seek points at; used as the new base when the user turns to a
     * backward seek before the forward one is applied.
     */
    public long forwardTargetPosition;
    public long backwardTargetPosition;
    /**
     * Keeps forwardRunnable reposting every 100 ms. forwardSeek, backwardSeek and resetSeekState
     * clear it.
     */
    public boolean isFastForwarding;
    public boolean isRewinding;
    /**
     * True until the first fast-forward press of a session has cleared old seek state;
     * resetSeekState sets it true again.
     */
    public boolean forwardFirstPress;
    public boolean rewindFirstPress;
    /**
     * Current fast-forward or rewind rate, one of 1, 2, 4, 8, 16 or 32. It sets the per-tick step
     * of the repeating seek and the speed label; the shown code doesn't pass it to the player.
     */
    public float playbackSpeed;
    /**
     * When true, the next forward seek takes seekBasePosition again; the forward counterpart of
     * seekRestart.
     */
    public boolean resumeFromStart;
    public Runnable forwardRunnable;
    public Runnable backwardRunnable;
    /**
     * m3u favourites, stored as AppConfig.serverUrl followed by the id. onCreate creates it, and
     * category 1 of the m3u next and previous methods turns its entries back into Movie objects.
     */
    public FavouritesStore channelFavorites;
    /**
     * Scratch list that the m3u next and previous methods rebuild for favourites and history;
     * playlistIndex indexes it in those categories.
     */
    public Vector<Movie> playlistMovies;

    // Moves the pending forward target by the step that belongs to the current playback speed.
    public static void applyForwardSeek(ExoNewMoviesPlayerActivity activity) {
        // Called by forwardRunnable every 100 ms while isFastForwarding holds. Unlike forwardSeek,
        // it takes its step from playbackSpeed instead of the press rhythm, and any exception is
        // only printed.
        try {
            SimpleExoPlayer player = activity.player;
            if (player != null) {
                // The base is marked stale for backward seeks and any backward offset is dropped,
                // so switching direction later starts from this forward target.
                activity.seekRestart = true;
                activity.backwardSeconds = 0;
                // First forward tick since a reset or a backward seek: continue from the backward
                // target when one was pending, otherwise from where the player is now.
                if (activity.resumeFromStart) {
                    String message;
                    if (activity.isBackward) {
                        activity.seekBasePosition = activity.backwardTargetPosition;
                        message = "forwardThePlaybackSpeedPlease: if";
                    } else {
                        activity.seekBasePosition = player.getCurrentPosition();
                        message = "forwardThePlaybackSpeedPlease: else";
                    }
                    Log.d(TAG, message);
                    activity.resumeFromStart = false;
                }
                activity.isForward = true;
                activity.isBackward = false;
                IndicatorSeekBar progressBar = activity.progressBar;
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                // The step per 100 ms tick, in seconds, equals the speed, except 1.0, which gives
                // 0 and leaves the target where it is. At speed 8 the target moves 8 s per tick,
                // which is 80 s of media per real second.
                float speed = activity.playbackSpeed;
                if (speed == 1.0F) {
                    activity.forwardStep = 0;
                } else if (speed == 2.0F) {
                    activity.forwardStep = 2;
                } else if (speed == 4.0F) {
                    activity.forwardStep = 4;
                } else if (speed == 8.0F) {
                    activity.forwardStep = 8;
                } else if (speed == 16.0F) {
                    activity.forwardStep = 16;
                } else if (speed == 32.0F) {
                    activity.forwardStep = 32;
                }
                TextView label;
                String text;
                // A visible overlay means a seek is already pending and its hide poller is
                // running; otherwise the else branch shows the overlay and starts that poller.
                if (activity.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                    // Example: base 600,000 ms at speed 4 on the third tick gives forwardSeconds
                    // 12 and a target of 612,000 ms.
                    int seconds = activity.forwardSeconds += activity.forwardStep;
                    long target = activity.seekBasePosition + seconds * 1000;
                    activity.forwardTargetPosition = target;
                    // Past the end, only the display is clamped to the duration; seekHideRunnable
                    // clamps the real seek separately.
                    if (target > activity.player.getDuration()) {
                        activity.secForwardLabel.setText(activity.timeFormatter.formatTime(activity.player.getDuration()) + " / "
                                + activity.timeFormatter.formatTime(activity.player.getDuration()));
                        // setProgress takes a percentage here because onCreate sets the bar's
                        // maximum to 100.
                        activity.progressBar.setProgress(100.0F);
                        // The indicator bubble shows the target time next to the progress
                        // placeholder.
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(activity.player.getDuration()));
                        label = activity.durationLabel;
                        text = "" + activity.timeFormatter.formatTime(activity.player.getDuration()) + "/-00:00:00";
                    } else {
                        activity.secForwardLabel.setText(activity.timeFormatter.formatTime(target) + " / "
                                + activity.timeFormatter.formatTime(activity.player.getDuration()));
                        // getProgressPercentage turns the target and the duration into the 0 to
                        // 100 value the bar expects.
                        int progress = activity.timeFormatter.getProgressPercentage(target, activity.player.getDuration());
                        activity.progressBar.setProgress(progress);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(target));
                        label = activity.durationLabel;
                        text = "" + activity.timeFormatter.formatTime(target) + "/-"
                                + activity.timeFormatter.formatTime(activity.player.getDuration() - target);
                    }
                } else {
                    // Clearing seekHidden lets seekHideRunnable keep rescheduling itself every 100
                    // ms until it applies the seek.
                    activity.seekHidden = false;
                    new Handler().postDelayed(activity.seekHideRunnable, 100L);
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                    activity.forwardBackwardLayout.setVisibility(View.VISIBLE);
                    int seconds = activity.forwardSeconds += activity.forwardStep;
                    long target = activity.seekBasePosition + seconds * 1000;
                    activity.forwardTargetPosition = target;
                    if (target > activity.player.getDuration()) {
                        activity.secForwardLabel.setText(activity.timeFormatter.formatTime(activity.player.getDuration()) + " / "
                                + activity.timeFormatter.formatTime(activity.player.getDuration()));
                        activity.progressBar.setProgress(100.0F);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(activity.player.getDuration()));
                        label = activity.durationLabel;
                        text = "" + activity.timeFormatter.formatTime(activity.player.getDuration()) + "/-00:00:00";
                    } else {
                        activity.secForwardLabel.setText(activity.timeFormatter.formatTime(target) + " / "
                                + activity.timeFormatter.formatTime(activity.player.getDuration()));
                        int progress = activity.timeFormatter.getProgressPercentage(target, activity.player.getDuration());
                        activity.progressBar.setProgress(progress);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(target));
                        label = activity.durationLabel;
                        text = "" + activity.timeFormatter.formatTime(target) + "/-"
                                + activity.timeFormatter.formatTime(activity.player.getDuration() - target);
                    }
                }
                label.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Moves the pending backward target by the step that belongs to the current playback speed.
    public static void applyRewindSeek(ExoNewMoviesPlayerActivity activity) {
        // Backward counterpart of applyForwardSeek, driven by backwardRunnable: it lowers
        // backwardSeconds by the speed-based step and previews the target.
        try {
            if (activity.player != null) {
                // Marks the forward base stale and drops any forward offset, so reversing
                // direction later starts from this backward target.
                activity.resumeFromStart = true;
                activity.forwardSeconds = 0;
                // First rewind tick since a reset or a forward seek: continue from a pending
                // forward target, otherwise from the current position.
                if (activity.seekRestart) {
                    if (activity.isForward) {
                        activity.seekBasePosition = activity.forwardTargetPosition;
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + activity.timeFormatter.formatTime(activity.seekBasePosition));
                    } else {
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                        activity.seekBasePosition = activity.player.getCurrentPosition();
                    }
                    activity.seekRestart = false;
                }
                activity.isForward = false;
                activity.isBackward = true;
                IndicatorSeekBar progressBar = activity.progressBar;
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                float speed = activity.playbackSpeed;
                if (speed == 1.0F) {
                    activity.backwardStep = 0;
                } else if (speed == 2.0F) {
                    activity.backwardStep = 2;
                } else if (speed == 4.0F) {
                    activity.backwardStep = 4;
                } else if (speed == 8.0F) {
                    activity.backwardStep = 8;
                } else if (speed == 16.0F) {
                    activity.backwardStep = 16;
                } else if (speed == 32.0F) {
                    activity.backwardStep = 32;
                }
                IndicatorSeekBar bar;
                String format;
                if (activity.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                    // Example: base 90,000 ms at speed 16 gives backwardSeconds -16 and a target
                    // of 74,000 ms on the first tick. A sixth tick reaches -96 and a target below
                    // 0, which the code below shows as 0:00.
                    int seconds = activity.backwardSeconds -= activity.backwardStep;
                    long target = activity.seekBasePosition + seconds * 1000;
                    activity.backwardTargetPosition = target;
                    // Targets above zero are previewed normally and the method returns; zero or
                    // below fall through to the 0:00 display, and seekHideRunnable later seeks to
                    // 0.
                    if (target > 0L) {
                        activity.secForwardLabel.setText(activity.timeFormatter.formatTime(target) + " / "
                                + activity.timeFormatter.formatTime(activity.player.getDuration()));
                        int progress = activity.timeFormatter.getProgressPercentage(target, activity.player.getDuration());
                        activity.progressBar.setProgress(progress);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(target));
                        activity.durationLabel.setText("" + activity.timeFormatter.formatTime(target) + "/-"
                                + activity.timeFormatter.formatTime(activity.player.getDuration() - target));
                        return;
                    }
                    // A target at or before 0 pins the preview to 0:00 and the bar to 0.
                    activity.secForwardLabel.setText("0:00 / " + activity.timeFormatter.formatTime(activity.player.getDuration()));
                    activity.progressBar.setProgress(0.0F);
                    bar = activity.progressBar;
                    format = "${PROGRESS}00:00";
                } else {
                    activity.seekHidden = false;
                    new Handler().postDelayed(activity.seekHideRunnable, 100L);
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                    activity.forwardBackwardLayout.setVisibility(View.VISIBLE);
                    int seconds = activity.backwardSeconds -= activity.backwardStep;
                    long target = activity.seekBasePosition + seconds * 1000;
                    activity.backwardTargetPosition = target;
                    if (target > 0L) {
                        activity.secForwardLabel.setText(activity.timeFormatter.formatTime(target) + " / "
                                + activity.timeFormatter.formatTime(activity.player.getDuration()));
                        int progress = activity.timeFormatter.getProgressPercentage(target, activity.player.getDuration());
                        activity.progressBar.setProgress(progress);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(target));
                        activity.durationLabel.setText("" + activity.timeFormatter.formatTime(target) + "/-"
                                + activity.timeFormatter.formatTime(activity.player.getDuration() - target));
                        return;
                    }
                    activity.secForwardLabel.setText("0:00 / " + activity.timeFormatter.formatTime(activity.player.getDuration()));
                    activity.progressBar.setProgress(0.0F);
                    bar = activity.progressBar;
                    format = "${PROGRESS}0:00";
                }
                bar.setIndicatorTextFormat(format);
                activity.durationLabel.setText("0:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a page range for the category to downloadQueue unless an equal item is already queued,
     * judged by DownloadItem.equals: same category index, id ignoring case and range. It then
     * tries to start the head of the queue. A duplicate isn't added, but the start attempt still
     * runs, and it does nothing while a download is in progress.
     */
    public final void enqueueDownload(Category chunk, int startIndex, int endIndex) {
        DownloadItem item = new DownloadItem(chunk, startIndex, endIndex);
        Iterator<DownloadItem> iterator = downloadQueue.iterator();
        boolean found;
        while (true) {
            if (!iterator.hasNext()) {
                found = false;
                break;
            }
            if (iterator.next().equals(item)) {
                found = true;
                StringUtils.logPair("found same download item ", startIndex, " ", endIndex, "downloads");
                break;
            }
        }
        if (!found) {
            downloadQueue.add(item);
        }
        startNextDownload();
    }

    /**
     * Handles one D-pad right press. It grows the pending forward offset by a step that depends on
     * how quickly presses follow each other, previews the target on the bar and labels, and leaves
     * the real seek to seekHideRunnable.
     */
    public final void forwardSeek() {
        try {
            // The backward offset is dropped and flagged for a new base, so a later left press
            // measures from this forward target.
            seekRestart = true;
            backwardSeconds = 0;
            if (resumeFromStart) {
                String message;
                if (isBackward) {
                    seekBasePosition = backwardTargetPosition;
                    message = "forwardThePlaybackSpeedPlease: if";
                } else {
                    seekBasePosition = player.getCurrentPosition();
                    message = "forwardThePlaybackSpeedPlease: else";
                }
                Log.d(TAG, message);
                resumeFromStart = false;
            }
            isForward = true;
            isBackward = false;
            // A manual press ends any fast-forward or rewind repetition, because the repeating
            // runnables stop once these flags are false.
            isFastForwarding = false;
            isRewinding = false;
            // Keeps the control bar up and pushes back its 5 s auto-hide.
            showControls();
            IndicatorSeekBar bar = progressBar;
            if (bar != null) {
                bar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // repeated presses within the seek window jump further
            if (SystemClock.elapsedRealtime() - lastSeekTime < seekWindowMs) {
                // Presses less than seekWindowMs (500 ms) apart keep seekPressCount growing.
                // Counts up to 5 give 10 s, 6 to 10 give 30 s, 15 to 20 give 60 s, and other
                // counts give 120 s. Example: six quick presses add 10 s each, 60 s in all, and
                // the seventh adds 30 s.
                int count = seekPressCount;
                if (count >= 0 && count <= 5) {
                    forwardStep = 10;
                } else if (count >= 5 && count <= 10) {
                    forwardStep = 30;
                } else if (count >= 15 && count <= 20) {
                    forwardStep = 60;
                } else {
                    forwardStep = 120;
                }
            } else {
                // A pause longer than the window starts again at 10 s with a fresh count.
                forwardStep = 10;
                seekPressCount = 0;
            }
            seekPressCount++;
            lastSeekTime = SystemClock.elapsedRealtime();
            TextView label;
            String text;
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();
                // Example: base 1,200,000 ms after three quick presses gives forwardSeconds 30 and
                // a target of 1,230,000 ms.
                int seconds = forwardSeconds += forwardStep;
                long target = seekBasePosition + seconds * 1000;
                forwardTargetPosition = target;
                // Targets up to the duration are previewed as a time and a percentage; beyond it
                // the display shows the end with 100%.
                if (target <= player.getDuration()) {
                    secForwardLabel.setText(timeFormatter.formatTime(target) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(target, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target));
                    label = durationLabel;
                    text = "" + timeFormatter.formatTime(target) + "/-" + timeFormatter.formatTime(player.getDuration() - target);
                } else {
                    secForwardLabel.setText(timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(100.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                    label = durationLabel;
                    text = "" + timeFormatter.formatTime(player.getDuration()) + "/-00:00:00";
                }
            } else {
                seekHidden = false;
                new Handler().postDelayed(seekHideRunnable, 100L);
                lastTouchTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                int seconds = forwardSeconds += forwardStep;
                long target = seekBasePosition + seconds * 1000;
                forwardTargetPosition = target;
                if (target <= player.getDuration()) {
                    secForwardLabel.setText(timeFormatter.formatTime(target) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(target, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target));
                    label = durationLabel;
                    text = "" + timeFormatter.formatTime(target) + "/-" + timeFormatter.formatTime(player.getDuration() - target);
                } else {
                    secForwardLabel.setText(timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(100.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                    label = durationLabel;
                    text = "" + timeFormatter.formatTime(player.getDuration()) + "/-00:00:00";
                }
            }
            label.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stalker favourite toggle. favoriteLabel says whether the title is in favoritesController,
     * and the store and the heart icon are switched together. Titles in a category whose censored
     * flag is 1 are refused with a toast, and nothing happens without a current movie and a
     * current category.
     */
    public final void toggleFavorite() {
        try {
            if (currentMovie != null) {
                BaseCategory category = this.currentChunk;
                if (category != null) {
                    if (category.censored == 1) {
                        Toast.makeText(this, "Cannot add to favorites...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The label string, not a store lookup, decides the direction. If
                    // updateFavoriteIcon never ran, favoriteLabel is still null, and the exception
                    // from equals is only printed.
                    if (favoriteLabel.equals(getResources().getString(R.string.add_fav))) {
                        if (favoritesController != null) {
                            favoriteLabel = getResources().getString(R.string.remove_fav);
                            favoritesController.add(currentMovie, AppConfig.baseUrl);
                            movieFavourite.setBackgroundResource(R.drawable.favorite_red);
                            Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        try {
                            if (favoritesController != null) {
                                favoriteLabel = getResources().getString(R.string.add_fav);
                                favoritesController.remove(currentMovie, AppConfig.baseUrl);
                                movieFavourite.setBackgroundResource(R.drawable.favourite);
                                Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the current Stalker movie in history if it isn't there yet, then relaunches this
     * activity for the given link with the playlist position and the "stalkerplay" portal. It
     * finishes this instance, so only the new player remains. focus is passed on as "sFocus", so
     * the new instance puts focus back on the next or previous button.
     */
    public final void openMoviePlayer(String url, String description, String logo, String channelName, String focus) {
        try {
            MovieHistoryStore history = this.movieFavorites;
            if (history != null) {
                BaseMovie item = this.currentMovie;
                // The check is by movieId under the current base URL, so replaying a title doesn't
                // add a second history row.
                if (item != null && !history.contains(item.movieId, AppConfig.baseUrl)) {
                    this.movieFavorites.add(this.currentMovie, AppConfig.baseUrl);
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", description);
        intent.putExtra("logo", logo);
        intent.putExtra("name", channelName);
        intent.putExtra("orgName", channelName);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", playlistIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", focus);
        // "stalkerplay" matches none of the three m3u portal values, so next and previous in the
        // new instance go to the Stalker methods.
        intent.putExtra("portal", "stalkerplay");
        startActivity(intent);
        finish();
    }

    /**
     * Routes "next" to the method for the current source, chosen by the "portal" extra:
     * "abnormal_series", "abnormal" and "m3uplay" have their own methods, and any other value goes
     * to the Stalker method unless a "vivaVod" extra is present. With no "portal" extra nothing
     * happens. It runs for the next button, the next key and when playback ends.
     */
    public final void playNextItem() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playNextNonStalkerSeries();
                } else if (portal.equals("abnormal")) {
                    playNextNonStalkerMovie();
                } else if (portal.equals("m3uplay")) {
                    playNextMovie();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    try {
                        if (getIntent().getExtras().containsKey("vivaVod")) {
                            Log.d(TAG, "onPlayerStateChanged: yes inside.");
                            HashMap<String, Integer> channelIndex = AppCache.channelIndex;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    playNextStalkerMovie();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * m3u next: picks the following Movie from the list named by categoryIndex, advances
     * playlistIndex and asks the server for the title's details; fetchMovieInfo's response handler
     * then relaunches the player. Nothing happens when the catalogue list is null or the index is
     * already at the end.
     */
    public final void playNextMovie() {
        try {
            Vector<Movie> channels = MoviesOneActivity.channelList;
            if (channels != null) {
                // Cleared first, so a branch that finds no neighbour leaves nothing to request.
                nextMovie = null;
                int category = this.categoryIndex;
                if (category == 0) {
                    int size = channels.size();
                    int next = playlistIndex + 1;
                    if (next < size) {
                        playlistIndex = next;
                        nextMovie = MoviesOneActivity.channelList.get(next);
                    }
                } else if (category == 1) {
                    // Favourites are stored as AppConfig.serverUrl followed by the id, so
                    // stripping the prefix gives the key into Movie.moviesById. Entries from
                    // another server or with no loaded movie are skipped, so playlistIndex counts
                    // only matched titles. Example: an entry equal to serverUrl followed by 123
                    // looks up key 123.
                    playlistMovies.clear();
                    FavouritesStore favourites = channelFavorites;
                    if (favourites != null) {
                        for (String url : favourites.getMovies()) {
                            try {
                                if (url.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(url.substring(AppConfig.serverUrl.length())) != null) {
                                    playlistMovies.add(Movie.moviesById.get(url.substring(AppConfig.serverUrl.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Vector<Movie> movies = playlistMovies;
                        if (movies != null && !movies.isEmpty() && playlistIndex + 1 < playlistMovies.size()) {
                            int next = ++playlistIndex;
                            nextMovie = playlistMovies.get(next);
                        }
                    }
                } else if (category == 2) {
                    playlistMovies.clear();
                    HistoryStore history = favoritesList;
                    if (history != null) {
                        Vector<String> list = history.getMovies();
                        // History is walked from its last element backwards, so index 0 of
                        // playlistMovies is the entry that was stored last.
                        for (int index = list.size() - 1; index >= 0; index--) {
                            String url = list.get(index);
                            if (url.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(url.substring(AppConfig.serverUrl.length())) != null) {
                                playlistMovies.add(Movie.moviesById.get(url.substring(AppConfig.serverUrl.length())));
                            }
                        }
                        Vector<Movie> movies = playlistMovies;
                        if (movies != null && !movies.isEmpty() && playlistIndex + 1 < playlistMovies.size()) {
                            int next = ++playlistIndex;
                            nextMovie = playlistMovies.get(next);
                        }
                    }
                } else {
                    // Values of categoryIndex above 2 walk the same catalogue list as 0.
                    int size = channels.size();
                    Log.d(TAG, "playNextMoviePlease: " + playlistIndex + " " + size);
                    int next = playlistIndex + 1;
                    if (next < size) {
                        playlistIndex = next;
                        nextMovie = MoviesOneActivity.channelList.get(next);
                    }
                }
                if (nextMovie != null) {
                    (requestParams = new HashMap<>()).clear();
                    // A fresh map per step, so fields from an earlier request can't carry over.
                    // The new title's URL, name and metadata all come from the get_vod_info
                    // response.
                    requestParams.put("username", AppConfig.username);
                    requestParams.put("password", AppConfig.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", nextMovie.streamId);
                    fetchMovieInfo("nextmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stalker next: takes the following VodMovie from the list that categoryIndex selects and
     * opens it. Titles with a usable url open directly; when needsLink() says a link must be
     * created first, a StreamLoader thread does that and reopens the player later. It returns
     * without action at the end of the list or when the needed store or category is missing.
     */
    public final void playNextStalkerMovie() {
        try {
            int category = this.categoryIndex;
            VodMovie movie;
            String url;
            String desc;
            String logo;
            String name;
            // Branches: 1 is favourites, 2 is history, values above 2 use the current category's
            // loaded movies, and 0 uses the shared AppCache.records.
            if (category != 0) {
                BaseMovie item;
                if (category == 1) {
                    MovieFavouritesStore favorites = favoritesController;
                    if (favorites == null) {
                        return;
                    }
                    // Favourites are walked in the order the store returns them for the current
                    // base URL.
                    Vector<VodMovie> list = favorites.list(AppConfig.baseUrl);
                    if (list.isEmpty() || playlistIndex + 1 >= list.size()) {
                        return;
                    }
                    AppCache.currentMovie = this.currentMovie = list.get(++playlistIndex);
                    Log.d(TAG, ": " + this.currentMovie.url);
                    // Any loader still running is cancelled, so only the newest request reaches
                    // the player.
                    if (this.currentMovie.needsLink()) {
                        StreamLoader loader = this.streamLoader;
                        if (loader != null) {
                            loader.cancelled = true;
                        }
                        VodMovie current = this.currentMovie;
                        String cmd = current.url;
                        this.streamLoader = new StreamLoader(this, current, "nextmovie");
                        StreamLoader newLoader = this.streamLoader;
                        new Thread(newLoader).start();
                        return;
                    }
                    item = this.currentMovie;
                    url = item.url;
                    desc = item.description;
                    logo = item.screenshotUrl;
                    name = item.name;
                } else if (category != 2) {
                    Category chunk = this.currentChunk;
                    if (chunk == null || this.currentMovie == null) {
                        return;
                    }
                    // Catalogue path for categoryIndex values above 2: walks currentChunk.movies.
                    int size = chunk.movies.size();
                    Log.d(TAG, ": " + playlistIndex + " " + size + " " + this.currentChunk.totalCount);
                    int next = playlistIndex + 1;
                    if (next >= size) {
                        return;
                    }
                    playlistIndex = next;
                    // Prefetch: when the new index is the last loaded one and the category has
                    // more titles, the page after it is queued. Example: pageSize 14, 28 loaded,
                    // totalCount 100, moving to index 27: (27 + 1) / 14 = 2, so the range from
                    // page 2 to 3 is requested.
                    if (size < this.currentChunk.totalCount && next + 1 == size) {
                        Log.d(TAG, ": load new chunk please....");
                        int nextPosition = playlistIndex + 1;
                        Category current = this.currentChunk;
                        int page = nextPosition / current.pageSize;
                        enqueueDownload(current, page, page + 1);
                    }
                    movie = this.currentChunk.movies.get(playlistIndex);
                    AppCache.currentMovie = movie;
                    Log.d(TAG, ": " + movie.url);
                    if (movie.needsLink()) {
                        StreamLoader loader = this.streamLoader;
                        if (loader != null) {
                            loader.cancelled = true;
                        }
                        this.streamLoader = new StreamLoader(this, movie, "nextmovie");
                        StreamLoader newLoader = this.streamLoader;
                        new Thread(newLoader).start();
                        return;
                    }
                    url = movie.url;
                    desc = movie.description;
                    logo = movie.screenshotUrl;
                    name = movie.name;
                } else {
                    if (movieFavorites == null) {
                        return;
                    }
                    // History is copied in reverse, so index 0 is the title stored last.
                    Vector<VodMovie> list = new Vector<>();
                    list.clear();
                    Vector<VodMovie> history = movieFavorites.list(AppConfig.baseUrl);
                    for (int index = history.size() - 1; index >= 0; index--) {
                        list.add(history.get(index));
                    }
                    if (list.isEmpty() || playlistIndex + 1 >= list.size()) {
                        return;
                    }
                    AppCache.currentMovie = this.currentMovie = list.get(++playlistIndex);
                    Log.d(TAG, ": " + this.currentMovie.url);
                    if (this.currentMovie.needsLink()) {
                        StreamLoader loader = this.streamLoader;
                        if (loader != null) {
                            loader.cancelled = true;
                        }
                        VodMovie current = this.currentMovie;
                        String cmd = current.url;
                        this.streamLoader = new StreamLoader(this, current, "nextmovie");
                        StreamLoader newLoader = this.streamLoader;
                        new Thread(newLoader).start();
                        return;
                    }
                    item = this.currentMovie;
                    url = item.url;
                    desc = item.description;
                    logo = item.screenshotUrl;
                    name = item.name;
                }
            } else {
                if (this.currentChunk == null || this.currentMovie == null) {
                    return;
                }
                // categoryIndex 0 walks AppCache.records, which DownloadTask extends through
                // AppCache.addRecords, so prefetched pages become reachable here.
                int size = AppCache.records.size();
                Log.d(TAG, ": " + playlistIndex + " " + size + " " + this.currentChunk.totalCount);
                int next = playlistIndex + 1;
                if (next >= size) {
                    return;
                }
                playlistIndex = next;
                Category chunk = this.currentChunk;
                // Same prefetch rule as the catalogue branch, with records.size() as the loaded
                // count.
                if (size < chunk.totalCount) {
                    int nextPosition = next + 1;
                    if (nextPosition == size) {
                        int page = nextPosition / chunk.pageSize;
                        enqueueDownload(chunk, page, page + 1);
                    }
                }
                movie = AppCache.records.get(playlistIndex);
                AppCache.currentMovie = movie;
                Log.d(TAG, ": " + movie.url);
                if (movie.needsLink()) {
                    StreamLoader loader = this.streamLoader;
                    if (loader != null) {
                        loader.cancelled = true;
                    }
                    this.streamLoader = new StreamLoader(this, movie, "nextmovie");
                    StreamLoader newLoader = this.streamLoader;
                    new Thread(newLoader).start();
                    return;
                }
                url = movie.url;
                desc = movie.description;
                logo = movie.screenshotUrl;
                name = movie.name;
            }
            // Reached only by titles that already hold a playable url; the "nextmovie" focus hint
            // goes to the relaunched instance.
            openMoviePlayer(url, desc, logo, name, "nextmovie");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same portal dispatch as playNextItem, for the previous title; it runs for the previous
     * button and the previous key.
     */
    public final void playPreviousItem() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playPreviousNonStalkerSeries();
                } else if (portal.equals("abnormal")) {
                    playPreviousNonStalkerMovie();
                } else if (portal.equals("m3uplay")) {
                    playPreviousMovie();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    try {
                        if (getIntent().getExtras().containsKey("vivaVod")) {
                            Log.d(TAG, "onPlayerStateChanged: yes inside.");
                            HashMap<String, Integer> channelIndex = AppCache.channelIndex;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    playPreviousStalkerMovie();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * m3u previous: steps playlistIndex back inside the list for categoryIndex and requests the
     * details of that Movie; at index 0 nothing happens.
     */
    public final void playPreviousMovie() {
        try {
            Vector<Movie> channels = MoviesOneActivity.channelList;
            if (channels != null) {
                nextMovie = null;
                int category = this.categoryIndex;
                if (category == 0) {
                    Log.d(TAG, "playNextMoviePlease: " + this.playlistIndex);
                    int index = this.playlistIndex;
                    if (index - 1 >= 0) {
                        int previous = this.playlistIndex = index - 1;
                        nextMovie = MoviesOneActivity.channelList.get(previous);
                    }
                } else if (category == 1) {
                    if (channelFavorites != null) {
                        playlistMovies.clear();
                        // The favourites and history lists are rebuilt with the same filtering and
                        // order as playNextMovie, so an index moves consistently in both
                        // directions.
                        for (String url : channelFavorites.getMovies()) {
                            try {
                                if (url.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(url.substring(AppConfig.serverUrl.length())) != null) {
                                    playlistMovies.add(Movie.moviesById.get(url.substring(AppConfig.serverUrl.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Vector<Movie> movies = playlistMovies;
                        if (movies != null && !movies.isEmpty()) {
                            int index = this.playlistIndex;
                            if (index - 1 >= 0) {
                                int previous = this.playlistIndex = index - 1;
                                nextMovie = playlistMovies.get(previous);
                            }
                        }
                    }
                } else if (category == 2) {
                    if (favoritesList != null) {
                        playlistMovies.clear();
                        Vector<String> list = favoritesList.getMovies();
                        for (int position = list.size() - 1; position >= 0; position--) {
                            String url = list.get(position);
                            if (url.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(url.substring(AppConfig.serverUrl.length())) != null) {
                                playlistMovies.add(Movie.moviesById.get(url.substring(AppConfig.serverUrl.length())));
                            }
                        }
                        Vector<Movie> movies = playlistMovies;
                        if (movies != null && !movies.isEmpty()) {
                            int index = this.playlistIndex;
                            if (index - 1 >= 0) {
                                int previous = this.playlistIndex = index - 1;
                                nextMovie = playlistMovies.get(previous);
                            }
                        }
                    }
                } else {
                    int index = this.playlistIndex;
                    if (index - 1 >= 0) {
                        nextMovie = channels.get(this.playlistIndex = index - 1);
                    }
                }
                // The "previousmovie" hint makes the relaunched player focus the previous button.
                if (nextMovie != null) {
                    (requestParams = new HashMap<>()).clear();
                    requestParams.put("username", AppConfig.username);
                    requestParams.put("password", AppConfig.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", nextMovie.streamId);
                    fetchMovieInfo("previousmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stalker previous: mirror of playNextStalkerMovie that steps back one title in the selected
     * list. It never queues downloads, since earlier titles are already loaded; at index 0 it
     * returns.
     */
    public final void playPreviousStalkerMovie() {
        try {
            int category = this.categoryIndex;
            BaseMovie item;
            String url;
            String desc;
            String logo;
            if (category == 0) {
                if (this.currentChunk == null || this.currentMovie == null) {
                    return;
                }
                int index = this.playlistIndex;
                if (index - 1 < 0) {
                    return;
                }
                int previous = this.playlistIndex = index - 1;
                // The previous title becomes both the cached and the current movie, and
                // openMoviePlayer then adds it to history.
                AppCache.currentMovie = this.currentMovie = AppCache.records.get(previous);
                Log.d(TAG, ": " + this.currentMovie.url);
                if (this.currentMovie.needsLink()) {
                    StreamLoader loader = this.streamLoader;
                    if (loader != null) {
                        loader.cancelled = true;
                    }
                    VodMovie current = this.currentMovie;
                    String cmd = current.url;
                    this.streamLoader = new StreamLoader(this, current, "previousmovie");
                    StreamLoader newLoader = this.streamLoader;
                    new Thread(newLoader).start();
                    return;
                }
                item = this.currentMovie;
                url = item.url;
                desc = item.description;
                logo = item.screenshotUrl;
            } else if (category == 1) {
                MovieFavouritesStore favorites = favoritesController;
                if (favorites == null) {
                    return;
                }
                Vector<VodMovie> list = favorites.list(AppConfig.baseUrl);
                if (list.isEmpty()) {
                    return;
                }
                int index = this.playlistIndex;
                if (index - 1 < 0) {
                    return;
                }
                AppCache.currentMovie = this.currentMovie = list.get(this.playlistIndex = index - 1);
                Log.d(TAG, ": " + this.currentMovie.url);
                if (this.currentMovie.needsLink()) {
                    StreamLoader loader = this.streamLoader;
                    if (loader != null) {
                        loader.cancelled = true;
                    }
                    VodMovie current = this.currentMovie;
                    String cmd = current.url;
                    this.streamLoader = new StreamLoader(this, current, "previousmovie");
                    StreamLoader newLoader = this.streamLoader;
                    new Thread(newLoader).start();
                    return;
                }
                item = this.currentMovie;
                url = item.url;
                desc = item.description;
                logo = item.screenshotUrl;
            } else if (category == 2) {
                if (movieFavorites == null) {
                    return;
                }
                Vector<VodMovie> list = new Vector<>();
                list.clear();
                Vector<VodMovie> history = movieFavorites.list(AppConfig.baseUrl);
                for (int position = history.size() - 1; position >= 0; position--) {
                    list.add(history.get(position));
                }
                if (list.isEmpty()) {
                    return;
                }
                int index = this.playlistIndex;
                if (index - 1 < 0) {
                    return;
                }
                AppCache.currentMovie = this.currentMovie = list.get(this.playlistIndex = index - 1);
                Log.d(TAG, ": " + this.currentMovie.url);
                if (this.currentMovie.needsLink()) {
                    StreamLoader loader = this.streamLoader;
                    if (loader != null) {
                        loader.cancelled = true;
                    }
                    VodMovie current = this.currentMovie;
                    String cmd = current.url;
                    this.streamLoader = new StreamLoader(this, current, "previousmovie");
                    StreamLoader newLoader = this.streamLoader;
                    new Thread(newLoader).start();
                    return;
                }
                item = this.currentMovie;
                url = item.url;
                desc = item.description;
                logo = item.screenshotUrl;
            } else {
                Category chunk = this.currentChunk;
                if (chunk == null || this.currentMovie == null) {
                    return;
                }
                int index = this.playlistIndex;
                if (index - 1 < 0) {
                    return;
                }
                int previous = this.playlistIndex = index - 1;
                AppCache.currentMovie = this.currentMovie = chunk.movies.get(previous);
                Log.d(TAG, ": " + this.currentMovie.url);
                if (this.currentMovie.needsLink()) {
                    StreamLoader loader = this.streamLoader;
                    if (loader != null) {
                        loader.cancelled = true;
                    }
                    VodMovie current = this.currentMovie;
                    String cmd = current.url;
                    this.streamLoader = new StreamLoader(this, current, "previousmovie");
                    StreamLoader newLoader = this.streamLoader;
                    new Thread(newLoader).start();
                    return;
                }
                item = this.currentMovie;
                url = item.url;
                desc = item.description;
                logo = item.screenshotUrl;
            }
            openMoviePlayer(url, desc, logo, item.name, "previousmovie");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh player and a media source for url, chosen by the URL's last path segment.
     * m3u8, m3u, M3U8 or M3U gives HLS; otherwise mpd or MPD gives DASH; anything else gives a
     * progressive source. The tests are case-sensitive substring checks on exactly those
     * spellings. Example: a path ending in 123.mkv gives a progressive source, and one ending in
     * index.m3u8 gives HLS.
     */
    public final void setupMediaSource(String url) {
        // Releasing first sets player to null, so the check that follows always builds a new
        // player and track selector.
        releasePlayer();
        if (player == null) {
            initPlayer();
        }
        // HTTP goes through an OkHttp client wrapped in ExoPlayer's data source factory, which
        // also feeds the bandwidth meter used for adaptive selection.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.hostnameVerifier(new AllowAllHostnameVerifier());
        OkHttpClient client = builder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        String userAgent = AppConfig.userAgent;
        OkHttpDataSourceFactory httpFactory = new OkHttpDataSourceFactory(client);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, httpFactory);
        String lastPathSegment = Uri.parse(url).getLastPathSegment();
        MediaSource videoSource;
        if (!lastPathSegment.contains("m3u8") && !lastPathSegment.contains("m3u") && !lastPathSegment.contains("M3U8")
                && !lastPathSegment.contains("M3U")) {
            // videoSourceType records the choice, so onPlayerError knows which loader to switch
            // away from.
            if (!lastPathSegment.contains("mpd") && !lastPathSegment.contains("MPD")) {
                videoSourceType = "mpegvideo";
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                DefaultLoadErrorHandlingPolicy extractorsProvider = new DefaultLoadErrorHandlingPolicy();
                Uri uri = Uri.parse(url);
                // The progressive source checks whether to keep loading every 1,048,576 bytes (1
                // MiB).
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(extractorsProvider).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(uri);
            } else {
                videoSourceType = "dashvideo";
                videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
            }
        } else {
            videoSourceType = "hlsvideo";
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
            factory.setExtractorFactory(hlsExtractorFactory);
            videoSource = factory.createMediaSource(Uri.parse(url));
        }
        // The source is prepared only while the activity is resumed; one built during a pause is
        // left unprepared.
        if (isResumed) {
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Stops and releases the player and clears the field. The null check in setupMediaSource and
     * the periodic tasks' null checks depend on the field being cleared here.
     */
    public final void releasePlayer() {
        SimpleExoPlayer current = this.player;
        if (current != null) {
            current.stop();
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Syncs favoriteLabel and the heart icon with whether the Stalker favourites hold the current
     * movie under the base URL. Without the store or a current movie it does nothing, and
     * favoriteLabel keeps its old value.
     */
    public final void updateFavoriteIcon() {
        MovieFavouritesStore favorites = favoritesController;
        if (favorites != null) {
            BaseMovie item = this.currentMovie;
            if (item != null) {
                View icon;
                int drawable;
                if (favorites.contains(item.movieId, AppConfig.baseUrl)) {
                    favoriteLabel = getResources().getString(R.string.remove_fav);
                    icon = this.movieFavourite;
                    drawable = R.drawable.favorite_red;
                } else {
                    favoriteLabel = getResources().getString(R.string.add_fav);
                    icon = this.movieFavourite;
                    drawable = R.drawable.favourite;
                }
                icon.setBackgroundResource(drawable);
            }
        }
    }

    /**
     * m3u version: passes the server URL and streamId to StringUtils.containsAppended against the
     * favourites list, and toggleFavoriteM3u adds and removes entries built from that same pair.
     * The result sets favoriteLabel and the heart icon.
     */
    public final void updateFavoriteIconM3u() {
        FavouritesStore favourites = channelFavorites;
        if (favourites != null) {
            Vector<String> list = favourites.getMovies();
            View icon;
            int drawable;
            if (StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl), streamId, list)) {
                favoriteLabel = getResources().getString(R.string.remove_fav);
                icon = this.movieFavourite;
                drawable = R.drawable.favorite_red;
            } else {
                favoriteLabel = getResources().getString(R.string.add_fav);
                icon = this.movieFavourite;
                drawable = R.drawable.favourite;
            }
            icon.setBackgroundResource(drawable);
        }
    }

    /**
     * Shows the resize-mode list in a dialog with the TV or phone layout and applies the chosen
     * mode to the player view at once.
     */
    public final void showAspectRatioDialog() {
        try {
            Dialog dialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            View view;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.aspect_ratio_listview_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.aspect_ratio_listview, null);
            }
            ListView listView = (ListView) view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // First opening only: builds one item per mode and marks entry 0. Later openings reuse
            // the items, so the last choice stays marked.
            if (aspectRatioNeedsInit) {
                buildAspectRatioItems();
                aspectRatioItems.get(0).selectedIndex = 0;
                aspectRatioNeedsInit = false;
            }
            ArrayAdapter adapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                AspectRatioAdapterTv tvAdapter = new AspectRatioAdapterTv(aspectRatioItems, this);
                adapter = tvAdapter;
                aspectRatioAdapterTv = tvAdapter;
            } else {
                AspectRatioAdapter listAdapter = new AspectRatioAdapter(aspectRatioItems, this);
                adapter = listAdapter;
                aspectRatioAdapter = listAdapter;
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Rebuilding the items resets every mark before the clicked row is marked. The
                // position-to-mode mapping below follows the order set in initAspectRatioModes.
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                    try {
                        ExoNewMoviesPlayerActivity.this.buildAspectRatioItems();
                        ExoNewMoviesPlayerActivity.this.aspectRatioItems.get(position).selectedIndex = position;
                        if (position == 0) {
                            ExoNewMoviesPlayerActivity.this.playerView.setResizeMode(0);
                        } else if (position == 1) {
                            ExoNewMoviesPlayerActivity.this.playerView.setResizeMode(3);
                        } else if (position == 2) {
                            ExoNewMoviesPlayerActivity.this.playerView.setResizeMode(4);
                        } else if (position == 3) {
                            ExoNewMoviesPlayerActivity.this.playerView.setResizeMode(1);
                        } else if (position == 4) {
                            ExoNewMoviesPlayerActivity.this.playerView.setResizeMode(2);
                        }
                        BaseAdapter current;
                        if (HomeActivity.isTvDevice(uiModeManager, ExoNewMoviesPlayerActivity.this.displayMetrics.densityDpi)) {
                            current = ExoNewMoviesPlayerActivity.this.aspectRatioAdapterTv;
                            if (current == null) {
                                return;
                            }
                        } else {
                            current = ExoNewMoviesPlayerActivity.this.aspectRatioAdapter;
                            if (current == null) {
                                return;
                            }
                        }
                        current.notifyDataSetChanged();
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
     * Lists audioTracks, which are collected on each first rendered frame, and switches the audio
     * renderer to the picked group.
     */
    public final void showAudioTrackDialog() {
        try {
            Dialog dialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            View view;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.audio_track_listview_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.audio_track_listview, null);
            }
            ListView listView = (ListView) view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayAdapter adapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                TrackTvAdapter tvAdapter = new TrackTvAdapter(this, audioTracks);
                adapter = tvAdapter;
                audioTrackAdapterTv = tvAdapter;
            } else {
                TrackListAdapter listAdapter = new TrackListAdapter(this, audioTracks);
                adapter = listAdapter;
                audioTrackAdapter = listAdapter;
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Picking an item overrides its renderer with format 0 of the item's group, or
                // clears the override for entries without groups. Then only the clicked item keeps
                // its position in selectedPosition and the rest get -1, which the adapters use to
                // mark the choice. Example: picking row 2 of three gives -1, -1, 2.
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                    try {
                        ArrayList<TrackItem> tracks = ExoNewMoviesPlayerActivity.this.audioTracks;
                        if (tracks != null && !tracks.isEmpty()) {
                            String userAgent = AppConfig.userAgent;
                            TrackItem item = ExoNewMoviesPlayerActivity.this.audioTracks.get(position);
                            TrackGroupArray groups = item.trackGroups;
                            TrackGroup group;
                            if (groups == null) {
                                group = null;
                            } else {
                                int trackIndex = item.groupIndex;
                                group = groups.get(trackIndex);
                            }
                            int i = 0;
                            if (group == null) {
                                ExoNewMoviesPlayerActivity.selectTrack(ExoNewMoviesPlayerActivity.this, -1, null, -1);
                            } else {
                                ExoNewMoviesPlayerActivity.selectTrack(ExoNewMoviesPlayerActivity.this, item.groupIndex, groups, item.rendererIndex);
                                String formatId = group.getFormat(0).id;
                            }
                            item.selectedPosition = position;
                            for (; i < ExoNewMoviesPlayerActivity.this.audioTracks.size(); i++) {
                                TrackItem other = ExoNewMoviesPlayerActivity.this.audioTracks.get(i);
                                if (i != position) {
                                    other.selectedPosition = -1;
                                }
                            }
                            BaseAdapter current;
                            if (HomeActivity.isTvDevice(uiModeManager, ExoNewMoviesPlayerActivity.this.displayMetrics.densityDpi)) {
                                current = ExoNewMoviesPlayerActivity.this.audioTrackAdapterTv;
                                if (current == null) {
                                    return;
                                }
                            } else {
                                current = ExoNewMoviesPlayerActivity.this.audioTrackAdapter;
                                if (current == null) {
                                    return;
                                }
                            }
                            current.notifyDataSetChanged();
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
     * Sets up the window and views, reads the launch extras into fields, starts playback and the
     * periodic tasks, and restores focus. Order matters: initFields runs before the extras are
     * read so its defaults don't overwrite them, and it sets isResumed true before
     * setupMediaSource so the first source is prepared.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTablet comes from a resource qualifier. Tablets also hide the system bars, and the
        // visibility listener further down hides them again when they reappear.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // displayMetrics is handed to DisplayInfoFormatter.metricsLine with the default display;
        // its densityDpi feeds every isTvDevice check in this class, and those checks choose
        // between TV and phone layouts.
        Log.d(TAG, DisplayInfoFormatter.metricsLine(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate: ")
                .append(isTablet).append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density)
                .append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());
        // The TV layout is chosen when HomeActivity.isTvDevice says so from the UI mode service
        // and the screen density.
        setContentView(HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)
                ? R.layout.activity_exo_new_movies_player_tv
                : R.layout.activity_exo_new_movies_player);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        timeFormatter = new ProgressCalculator();
        lastKnownPosition = 0L;
        playbackSpeedText = findViewById(R.id.playback_speed);
        playbackSpeedImg = findViewById(R.id.playback_speed_img);
        (optionsLayout = findViewById(R.id.options_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The options area opens the same menu as the MENU key.
                try {
                    ExoNewMoviesPlayerActivity.this.showPlayerMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The speed indicator stays hidden until fast-forward or rewind shows it.
        hideSpeedLabel();
        progressBar = findViewById(R.id.progressBar);
        ImageView downArrow = findViewById(R.id.down_arrow);
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ExoNewMoviesPlayerActivity.this.progressBar.getLayoutParams();
                params.width = -1;
                params.height = -2;
                ExoNewMoviesPlayerActivity.this.progressBar.setLayoutParams(params);
            }
        }, 1000L);
        // Focus decides both seekbarFocused, which lets left and right seek while the controls are
        // shown, and whether the thumb is drawn.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Log.d(TAG, "onFocusChange seekbar: true");
                    ExoNewMoviesPlayerActivity.this.seekbarFocused = true;
                    ExoNewMoviesPlayerActivity.this.progressBar.hideThumb(false);
                } else {
                    Log.d(TAG, "onFocusChange seekbar: false");
                    ExoNewMoviesPlayerActivity.this.seekbarFocused = false;
                    ExoNewMoviesPlayerActivity.this.progressBar.hideThumb(true);
                }
            }
        });
        playerUpperLayout = findViewById(R.id.player_upper_layout);
        playerControlsLayout = findViewById(R.id.player_controls_layout);
        durationLabel = findViewById(R.id.durationLabel);
        (forwardBackwardLayout = findViewById(R.id.forward_backward_layout)).setVisibility(View.GONE);
        secForwardLabel = findViewById(R.id.sec_forward);
        resolutionLabel = findViewById(R.id.channel_resolution);
        channelTvResolution = findViewById(R.id.channel_tv_resolution);
        livePoster = findViewById(R.id.live_poster);
        tvLayout = findViewById(R.id.tv_layout);
        vodLayout = findViewById(R.id.vod_layout);
        vodDesc = findViewById(R.id.vod_desc);
        vodQualityFull = findViewById(R.id.vod_quality_full);
        vodQualityHd = findViewById(R.id.vod_quality_hd);
        vodQuality4k = findViewById(R.id.vod_quality_4k);
        playPauseIcon = findViewById(R.id.play_pause_icon);
        nextIcon = findViewById(R.id.next_icon);
        prevIcon = findViewById(R.id.prev_icon);
        forwardIcon = findViewById(R.id.forward_icon);
        backwardIcon = findViewById(R.id.backward_icon);
        movieBack = findViewById(R.id.movie_back);
        movieAudioTrack = findViewById(R.id.movie_audiotrack);
        movieFavourite = findViewById(R.id.movie_favourite);
        movieSubtitle = findViewById(R.id.movie_subtitle);
        movieZoom = findViewById(R.id.movie_zoom);
        movieSettings = findViewById(R.id.movie_settings);
        // Both need the views found above.
        setClickListeners();
        setFocusOrder();
        // While the buttons are non-focusable during a seek, D-pad down from the bar targets the
        // bar itself, so focus stays there; returning false lets normal key handling continue.
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN
                        && !ExoNewMoviesPlayerActivity.this.playPauseIcon.isFocusable()) {
                    ExoNewMoviesPlayerActivity.this.progressBar.setNextFocusDownId(R.id.progressBar);
                }
                return false;
            }
        });
        // The credentials are used by fetchMovieInfo to build m3u movie URLs.
        username = AppConfig.username;
        password = AppConfig.password;
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        initFields();
        // The Stalker paths rely on the caller having put the title and its category into AppCache
        // before launching.
        currentMovie = AppCache.currentMovie;
        currentChunk = AppCache.currentCategory;
        // Four stores are created: Stalker favourites and history, and m3u favourites and history.
        // The next and previous methods pick among them by portal and categoryIndex.
        favoritesController = new MovieFavouritesStore(this);
        movieFavorites = new MovieHistoryStore(this);
        channelFavorites = new FavouritesStore(this);
        favoritesList = new HistoryStore(this);
        String userAgent = AppConfig.userAgent;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Heights between 1000 and 1400 snap to 1080, and between 650 and 800 to 720; for example,
        // 1200 becomes 1080.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        DisplayInfoFormatter.logValue(StringUtils.newBuilder("Height: "), screenHeight, TAG);
        int height = screenHeight;
        if (height > 1000 && height < 1400) {
            screenHeight = 1080;
        } else if (height > 650 && height < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        DisplayInfoFormatter.logValue(StringUtils.newBuilder("Width: "), screenWidth, TAG);
        // Widths between 1850 and 2000 snap to 1920, and between 1200 and 1350 to 1280; for
        // example, 1900 becomes 1920.
        int width = screenWidth;
        if (width > 1850 && width < 2000) {
            screenWidth = 1920;
        } else if (width > 1200 && width < 1350) {
            screenWidth = 1280;
        }
        (playerView = findViewById(R.id.playerView)).setUseController(false);
        (subtitleView = playerView.getSubtitleView()).setVisibility(View.GONE);
        // The player view's own controller is turned off because this activity draws its own
        // controls, and the subtitle view stays hidden until a real subtitle track is picked.
        subtitleView.setStyle(new CaptionStyleCompat(-1, 0, 0, 0, -1, null));
        Log.d(TAG, "onCreate: " + screenWidth * 9 / 16);
        try {
            vodDayLabel = findViewById(R.id.vod_day);
            vodDateLabel = findViewById(R.id.vod_date);
            vodTimeLabel = findViewById(R.id.vod_time);
            // The clock labels are filled now and then refreshed by setTimeTask, which reposts
            // itself every 20 s.
            Calendar currentTime = Calendar.getInstance();
            DateFormat dayFormat = new SimpleDateFormat("EEEE");
            DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
            DateFormat timeFormat = new SimpleDateFormat("HH:mm");
            vodDayLabel.setText(dayFormat.format(currentTime.getTime()));
            vodDateLabel.setText(dateFormat.format(currentTime.getTime()));
            vodTimeLabel.setText(timeFormat.format(currentTime.getTime()));
            new Handler().postDelayed(setTimeTask, 20000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The static store is created once and kept for later instances.
        if (favoritesStore == null) {
            favoritesStore = new ProgressStore(this);
        }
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
            if (getIntent().getExtras().containsKey("isResume")) {
                resumeRequested = getIntent().getExtras().getBoolean("isResume");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Position and source list passed from the previous instance or the list screen;
            // without these extras both stay 0.
            if (getIntent().getExtras().containsKey("mIndex")) {
                playlistIndex = getIntent().getExtras().getInt("mIndex");
            }
            if (getIntent().getExtras().containsKey("catIndex")) {
                categoryIndex = getIntent().getExtras().getInt("catIndex");
            }
            Log.d(TAG, "onCreate: " + categoryIndex + " " + playlistIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // m3u metadata used for the favourites key and the year and genre line.
            if (getIntent().getExtras().containsKey("streamId")) {
                streamId = getIntent().getExtras().getString("streamId");
            }
            if (getIntent().getExtras().containsKey("mGenre")) {
                movieGenre = getIntent().getExtras().getString("mGenre");
            }
            if (getIntent().getExtras().containsKey("mYear")) {
                movieYear = getIntent().getExtras().getString("mYear");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerVodLogo = findViewById(R.id.player_vod_logo);
        playerVodName = findViewById(R.id.player_vod_name);
        upperMovieName = findViewById(R.id.upper_movie_name);
        playerVodYearGenre = findViewById(R.id.player_vod_year_genre);
        streamUrl = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);
        String descriptionExtra = getIntent().getStringExtra("description");
        description = descriptionExtra;
        // An empty or missing description shows N/A on screen, while the field becomes an empty
        // string.
        if (descriptionExtra != null && !descriptionExtra.isEmpty()) {
            vodDesc.setText(description);
        } else {
            vodDesc.setText("N/A");
            description = "";
        }
        // channelName is the key into the resume store, so the same name must come in when a title
        // is saved and when it is resumed.
        if (getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        } else {
            channelName = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            // orgName is shown as the title, and in the upper bar with a fixed suffix.
            playerVodName.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
            upperMovieName.setText(getIntent().getStringExtra("orgName") + " - Summary and Details");
        } else {
            playerVodName.setText("");
            orgName = "";
            upperMovieName.setText("");
        }
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            getIntent().getStringExtra("vodOrSeries");
        }
        Log.d(TAG, StringUtils.newBuilder("onCreate: ").append(episodePosition).toString());
        try {
            RequestBuilder<Drawable> request;
            ImageView target;
            // An "isTv" extra swaps the movie details for the live poster layout.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logoUrl = getIntent().getExtras().getString("logo");
                request = Glide.with(this).load(logoUrl).placeholder(R.drawable.placefinal);
                target = livePoster;
            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrl = getIntent().getExtras().getString("logo");
                    request = Glide.with(this).load(logoUrl).placeholder(R.drawable.placeholderblue1);
                } else {
                    request = Glide.with(this).load(R.drawable.placeholderblue1);
                }
                target = playerVodLogo;
            }
            request.into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Chooses the favourites store by portal. With no "portal" extra neither sync runs,
            // and favoriteLabel stays null.
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    updateFavoriteIconM3u();
                } else {
                    updateFavoriteIcon();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // m3u titles show the year and genre extras; Stalker titles use the cached movie, or
            // an empty line without one.
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    playerVodYearGenre.setText(movieYear + "   " + movieGenre);
                } else if (currentMovie == null) {
                    playerVodYearGenre.setText("");
                } else {
                    playerVodYearGenre.setText(currentMovie.year + "   " + currentMovie.genre);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        repeatCount = 0;
        // speedHideTask runs six times at 50 ms intervals from 100 ms on, hiding the seek bar's
        // indicator bubble each time.
        new Handler().postDelayed(speedHideTask, 100L);
        // The sample100_img view is hidden a second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                ((ImageView) ExoNewMoviesPlayerActivity.this.findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000L);
        setupMediaSource(streamUrl);
        progressBar.setProgress(0.0F);
        progressBar.setMax(100.0F);
        Log.d(TAG, "updateProgressBar: called...");
        // Starts the 500 ms refresh loop on the shared handler.
        handler.postDelayed(progressUpdater, 500L);
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            // Only user drags seek. progress + 1 is turned into milliseconds by progressToTimer
            // for the current duration, the player seeks there, and the time label is rewritten;
            // when the position reads past the duration, the duration is shown instead.
            @Override
            public final void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long duration = ExoNewMoviesPlayerActivity.this.player.getDuration();
                    DisplayInfoFormatter.logValue(StringUtils.newBuilder("onProgressChanged: "), seekParams.progress, TAG);
                    int position = ExoNewMoviesPlayerActivity.this.timeFormatter.progressToTimer(seekParams.progress + 1, duration);
                    ExoNewMoviesPlayerActivity.this.player.seekTo(position);
                    long newDuration = ExoNewMoviesPlayerActivity.this.player.getDuration();
                    long currentPosition = ExoNewMoviesPlayerActivity.this.player.getCurrentPosition();
                    TextView label;
                    StringBuilder builder;
                    if (currentPosition > newDuration) {
                        label = ExoNewMoviesPlayerActivity.this.durationLabel;
                        builder = StringUtils.newBuilder("");
                        StringUtils.appendTime(ExoNewMoviesPlayerActivity.this.timeFormatter, newDuration, builder, "/-");
                    } else {
                        label = ExoNewMoviesPlayerActivity.this.durationLabel;
                        builder = StringUtils.newBuilder("");
                        StringUtils.appendTime(ExoNewMoviesPlayerActivity.this.timeFormatter, currentPosition, builder, "/-");
                    }
                    label.setText(builder.append(ExoNewMoviesPlayerActivity.this.timeFormatter.formatTime(newDuration - currentPosition))
                            .toString());
                }
            }

            @Override
            public final void onStartTrackingTouch(IndicatorSeekBar seekBar) {}

            @Override
            public final void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int visibility) {
                // system bars became visible again
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    // Only tablets hide the bars again; other devices keep whatever the system
                    // shows.
                    if (ExoNewMoviesPlayerActivity.this.isTablet) {
                        HomeActivity.hideSystemUi(ExoNewMoviesPlayerActivity.this);
                    }
                }
            }
        });
        try {
            // sFocus from the previous instance puts focus back on the button that was pressed, so
            // repeated next or previous presses keep working; the thumb is hidden while focus sits
            // on a button.
            String sFocus = getIntent().getExtras().getString("sFocus", "natural");
            if (sFocus.equals("nextmovie")) {
                nextIcon.requestFocus();
                progressBar.hideThumb(true);
            } else if (!sFocus.equals("previousmovie")) {
                progressBar.requestFocus();
            } else {
                prevIcon.requestFocus();
                progressBar.hideThumb(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fills the mode list that the aspect dialog builds its items from.
        initAspectRatioModes();
    }

    /**
     * Lists subtitleTracks and applies the chosen text track, showing the subtitle view for real
     * tracks and hiding it for the disable entry.
     */
    public final void showSubtitleDialog() {
        try {
            Dialog dialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            View view;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.subtitle_listview_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.subtitle_listview, null);
            }
            ListView listView = (ListView) view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayAdapter adapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                TrackTvAdapter tvAdapter = new TrackTvAdapter(this, subtitleTracks);
                adapter = tvAdapter;
                subtitleAdapterTv = tvAdapter;
            } else {
                TrackListAdapter listAdapter = new TrackListAdapter(this, subtitleTracks);
                adapter = listAdapter;
                subtitleAdapter = listAdapter;
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Same selection handling as the audio dialog: override or clear depending on the
                // groups, then mark only the clicked row.
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                    try {
                        ArrayList<TrackItem> tracks = ExoNewMoviesPlayerActivity.this.subtitleTracks;
                        if (tracks != null && !tracks.isEmpty()) {
                            String userAgent = AppConfig.userAgent;
                            TrackItem item = ExoNewMoviesPlayerActivity.this.subtitleTracks.get(position);
                            TrackGroupArray groups = item.trackGroups;
                            TrackGroup group;
                            if (groups == null) {
                                group = null;
                            } else {
                                int trackIndex = item.groupIndex;
                                group = groups.get(trackIndex);
                            }
                            if (group == null) {
                                ExoNewMoviesPlayerActivity.selectTrack(ExoNewMoviesPlayerActivity.this, -1, null, -1);
                                Log.d(TAG, "onItemClick: if called...");
                            } else {
                                Log.d(TAG, "onItemClick: else called..." + item.groupIndex + " " + item.trackGroups + " " + item.rendererIndex);
                                ExoNewMoviesPlayerActivity.selectTrack(ExoNewMoviesPlayerActivity.this, item.groupIndex, item.trackGroups, item.rendererIndex);
                                String formatId = group.getFormat(0).id;
                            }
                            item.selectedPosition = position;
                            for (int i = 0; i < ExoNewMoviesPlayerActivity.this.subtitleTracks.size(); i++) {
                                TrackItem other = ExoNewMoviesPlayerActivity.this.subtitleTracks.get(i);
                                if (i != position) {
                                    other.selectedPosition = -1;
                                }
                            }
                            // the first entry is "disable"
                            if (position == 0) {
                                ExoNewMoviesPlayerActivity.this.subtitleView.setVisibility(View.GONE);
                            } else {
                                ExoNewMoviesPlayerActivity.this.subtitleView.setVisibility(View.VISIBLE);
                            }
                            BaseAdapter current;
                            if (HomeActivity.isTvDevice(uiModeManager, ExoNewMoviesPlayerActivity.this.displayMetrics.densityDpi)) {
                                current = ExoNewMoviesPlayerActivity.this.subtitleAdapterTv;
                                if (current == null) {
                                    return;
                                }
                            } else {
                                current = ExoNewMoviesPlayerActivity.this.subtitleAdapter;
                                if (current == null) {
                                    return;
                                }
                            }
                            current.notifyDataSetChanged();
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
     * Handles one D-pad left press, mirroring forwardSeek with a negative offset; targets at or
     * before 0 are previewed as 0:00 and applied as a seek to 0.
     */
    public final void backwardSeek() {
        try {
            // The forward offset is dropped and the forward base flagged stale, so a later right
            // press measures from this backward target.
            resumeFromStart = true;
            forwardSeconds = 0;
            if (seekRestart) {
                if (isForward) {
                    seekBasePosition = forwardTargetPosition;
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatTime(seekBasePosition));
                } else {
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                    seekBasePosition = player.getCurrentPosition();
                }
                seekRestart = false;
            }
            isForward = false;
            isBackward = true;
            isFastForwarding = false;
            isRewinding = false;
            showControls();
            IndicatorSeekBar bar = progressBar;
            if (bar != null) {
                bar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // repeated presses within the seek window jump further
            if (SystemClock.elapsedRealtime() - lastSeekTime < seekWindowMs) {
                // Same burst rule as forwardSeek: the step grows with seekPressCount while presses
                // stay less than 500 ms apart.
                int count = seekPressCount;
                if (count >= 0 && count <= 5) {
                    backwardStep = 10;
                } else if (count >= 5 && count <= 10) {
                    backwardStep = 30;
                } else if (count >= 15 && count <= 20) {
                    backwardStep = 60;
                } else {
                    backwardStep = 120;
                }
            } else {
                backwardStep = 10;
                seekPressCount = 0;
            }
            seekPressCount++;
            lastSeekTime = SystemClock.elapsedRealtime();
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();
                // Example: base 300,000 ms after two quick presses gives backwardSeconds -20 and a
                // target of 280,000 ms.
                int seconds = backwardSeconds -= backwardStep;
                long target = seekBasePosition + seconds * 1000;
                backwardTargetPosition = target;
                if (target > 0L) {
                    secForwardLabel.setText(timeFormatter.formatTime(target) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(target, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target));
                    durationLabel.setText("" + timeFormatter.formatTime(target) + "/-" + timeFormatter.formatTime(player.getDuration() - target));
                    return;
                }
                secForwardLabel.setText("0:00 / " + timeFormatter.formatTime(player.getDuration()));
                progressBar.setProgress(0.0F);
                progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            } else {
                seekHidden = false;
                new Handler().postDelayed(seekHideRunnable, 100L);
                lastTouchTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                int seconds = backwardSeconds -= backwardStep;
                long target = seekBasePosition + seconds * 1000;
                backwardTargetPosition = target;
                if (target > 0L) {
                    secForwardLabel.setText(timeFormatter.formatTime(target) + " / " + timeFormatter.formatTime(player.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(target, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target));
                    durationLabel.setText("" + timeFormatter.formatTime(target) + "/-" + timeFormatter.formatTime(player.getDuration() - target));
                    return;
                }
                secForwardLabel.setText("0:00 / " + timeFormatter.formatTime(player.getDuration()));
                progressBar.setProgress(0.0F);
                progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            }
            durationLabel.setText("0:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the seek defaults and creates the delayed tasks as fields, so the same Runnable objects
     * can be posted and reposted by the methods below; none of them runs until something posts it
     * after onCreate.
     */
    public ExoNewMoviesPlayerActivity() {
        new ArrayList<>();
        lastPosition = 0L;
        new Vector<>();
        aspectRatioModes = new Vector<>();
        aspectRatioItems = new Vector<>();
        lastSeekTime = 0L;
        // Presses closer together than this many milliseconds count as a burst in forwardSeek and
        // backwardSeek.
        seekWindowMs = 500L;
        forwardStep = 10;
        backwardStep = 10;
        seekPressCount = 0;
        // Refreshes the day, date and time labels and reposts itself every 20 s until isFinishing
        // is set; failures are only logged.
        setTimeTask = new Runnable() {
            @Override
            public final void run() {
                try {
                    Calendar currentTime = Calendar.getInstance();
                    DateFormat dayFormat = new SimpleDateFormat("EEEE");
                    DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                    DateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    TextView dayLabel = ExoNewMoviesPlayerActivity.this.vodDayLabel;
                    if (dayLabel != null && ExoNewMoviesPlayerActivity.this.vodDateLabel != null && ExoNewMoviesPlayerActivity.this.vodTimeLabel != null) {
                        dayLabel.setText(dayFormat.format(currentTime.getTime()));
                        ExoNewMoviesPlayerActivity.this.vodDateLabel.setText(dateFormat.format(currentTime.getTime()));
                        ExoNewMoviesPlayerActivity.this.vodTimeLabel.setText(timeFormat.format(currentTime.getTime()));
                    }
                    if (!ExoNewMoviesPlayerActivity.this.isFinishing) {
                        new Handler().postDelayed(ExoNewMoviesPlayerActivity.this.setTimeTask, 20000L);
                    }
                } catch (Exception e) {
                    Log.d("PlayerDebug", "Exception in setTime");
                }
            }
        };
        currentTimeText = "";
        totalTimeText = "";
        // Every 500 ms, unless the seek overlay is showing, copies the player position into the
        // bar, its bubble and the time label, and keeps lastKnownPosition for the error retries.
        // It reposts itself on the shared handler until isFinishing is set.
        progressUpdater = new Runnable() {
            @Override
            public final void run() {
                try {
                    if (ExoNewMoviesPlayerActivity.this.forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                        SimpleExoPlayer current = ExoNewMoviesPlayerActivity.this.player;
                        if (current != null) {
                            long duration = current.getDuration();
                            long currentPosition = ExoNewMoviesPlayerActivity.this.player.getCurrentPosition();
                            if (currentPosition > 0L) {
                                ExoNewMoviesPlayerActivity.this.lastKnownPosition = currentPosition;
                            }
                            // A negative duration, which means it isn't known yet, counts as 0, so
                            // the labels and the percentage stay defined.
                            if (ExoNewMoviesPlayerActivity.this.player.getDuration() < 0L) {
                                duration = 0L;
                            }
                            ExoNewMoviesPlayerActivity.this.currentTimeText = ExoNewMoviesPlayerActivity.this.timeFormatter.formatTime(currentPosition);
                            ExoNewMoviesPlayerActivity.this.totalTimeText = ExoNewMoviesPlayerActivity.this.timeFormatter.formatTime(duration);
                            TextView label;
                            String text;
                            // Example: at 65,000 ms of 5,400,000 the label reads the formatted 65
                            // s, then "/-" and the formatted 5,335,000 ms that remain.
                            if (currentPosition > duration) {
                                label = ExoNewMoviesPlayerActivity.this.durationLabel;
                                text = ExoNewMoviesPlayerActivity.this.totalTimeText + "/-"
                                        + ExoNewMoviesPlayerActivity.this.timeFormatter.formatTime(duration - currentPosition);
                            } else {
                                label = ExoNewMoviesPlayerActivity.this.durationLabel;
                                text = ExoNewMoviesPlayerActivity.this.currentTimeText + "/-"
                                        + ExoNewMoviesPlayerActivity.this.timeFormatter.formatTime(duration - currentPosition);
                            }
                            label.setText(text);
                            try {
                                if (ExoNewMoviesPlayerActivity.this.player.getCurrentPosition() != 0L) {
                                    ExoNewMoviesPlayerActivity.this.lastPosition = ExoNewMoviesPlayerActivity.this.player.getCurrentPosition();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int progress = ExoNewMoviesPlayerActivity.this.timeFormatter.getProgressPercentage(currentPosition, duration);
                            ExoNewMoviesPlayerActivity.this.progressBar.setProgress(progress);
                            ExoNewMoviesPlayerActivity.this.progressBar.setIndicatorTextFormat("${PROGRESS}"
                                    + ExoNewMoviesPlayerActivity.this.currentTimeText);
                        }
                    }
                    if (!ExoNewMoviesPlayerActivity.this.isFinishing) {
                        ExoNewMoviesPlayerActivity.this.handler.postDelayed(this, 500L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        repeatCount = 0;
        // Hides the bar's indicator bubble and reposts itself 50 ms later while repeatCount is
        // below 5, so after repeatCount is reset to 0 it runs six times.
        speedHideTask = new Runnable() {
            @Override
            public final void run() {
                IndicatorSeekBar bar = ExoNewMoviesPlayerActivity.this.progressBar;
                if (bar != null) {
                    bar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                }
                if (ExoNewMoviesPlayerActivity.this.repeatCount < 5) {
                    new Handler().postDelayed(ExoNewMoviesPlayerActivity.this.speedHideTask, 50L);
                }
                ExoNewMoviesPlayerActivity.this.repeatCount++;
            }
        };
        seekHidden = false;
        // Applies a pending seek. Polled every 100 ms while the seek overlay is up, it waits until
        // lastTouchTime is more than a second old, then seeks by the accumulated offset and
        // restores the normal controls.
        seekHideRunnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    ExoNewMoviesPlayerActivity activity = ExoNewMoviesPlayerActivity.this;
                    // apply the pending seek once the keys have been idle for a second
                    if (uptimeMillis - activity.lastTouchTime > 1000L) {
                        // Setting seekHidden stops the 100 ms polling until a new seek clears it.
                        activity.seekHidden = true;
                        if (activity.secForwardLabel != null) {
                            Log.d(TAG, "run: " + activity.timeFormatter.formatTime(activity.seekBasePosition));
                            if (activity.isForward) {
                                Log.d(TAG, "run: " + activity.timeFormatter.formatTime(activity.forwardTargetPosition));
                                SimpleExoPlayer current = activity.player;
                                if (current != null) {
                                    // forwardSeconds is still in seconds here, while the base
                                    // position is in milliseconds, so the check scales it as the
                                    // multiply below does.
                                    if (activity.seekBasePosition + activity.forwardSeconds * 1000 <= current.getDuration()) {
                                        // Example: base 600,000 ms with forwardSeconds 40 seeks to
                                        // 640,000 ms.
                                        int offset = activity.forwardSeconds *= 1000;
                                        activity.player.seekTo(activity.seekBasePosition + offset);
                                    } else {
                                        SimpleExoPlayer target = activity.player;
                                        target.seekTo(target.getDuration());
                                    }
                                }
                            }
                            if (activity.isBackward) {
                                Log.d(TAG, "run: " + activity.timeFormatter.formatTime(activity.backwardTargetPosition));
                                SimpleExoPlayer current = activity.player;
                                if (current != null) {
                                    // backwardSeconds is zero or negative; a target before 0
                                    // seeks to 0.
                                    if (activity.seekBasePosition + activity.backwardSeconds * 1000 > 0) {
                                        int offset = activity.backwardSeconds *= 1000;
                                        activity.player.seekTo(activity.seekBasePosition + offset);
                                    } else {
                                        SimpleExoPlayer target = activity.player;
                                        target.seekTo(0);
                                    }
                                }
                            }
                            // resetSeekState prepares the base to be taken again; then focus,
                            // offsets, direction flags and the overlay return to their idle state,
                            // so the next press starts a new seek.
                            activity.resetSeekState();
                            activity.progressBar.setNextFocusDownId(R.id.play_pause_icon);
                            ExoNewMoviesPlayerActivity.enableFocusables(activity);
                            activity.forwardSeconds = 0;
                            activity.backwardSeconds = 0;
                            activity.isForward = false;
                            activity.isBackward = false;
                            activity.forwardBackwardLayout.setVisibility(View.GONE);
                            IndicatorSeekBar bar = activity.progressBar;
                            if (bar != null) {
                                bar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                            }
                            activity.showControls();
                        }
                    } else if (!activity.seekHidden) {
                        new Handler().postDelayed(activity.seekHideRunnable, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        downloadQueue = new ArrayList<>();
        controlsHiddenFlag = false;
        // Polls every 200 ms and hides the upper and control layouts once lastTouchMs is more than
        // 5 s old. A true controlsHiddenFlag ends the polling, which is how paused playback keeps
        // its controls.
        hideControlsTask = new Runnable() {
            @Override
            public final void run() {
                try {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    ExoNewMoviesPlayerActivity activity = ExoNewMoviesPlayerActivity.this;
                    if (uptimeMillis - activity.lastTouchMs > 5000L) {
                        activity.controlsHiddenFlag = true;
                        activity.playerUpperLayout.setVisibility(View.INVISIBLE);
                        activity.playerControlsLayout.setVisibility(View.GONE);
                        activity.controlsVisible = false;
                    } else if (!activity.controlsHiddenFlag) {
                        new Handler().postDelayed(activity.hideControlsTask, 200L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        forwardTargetPosition = 0L;
        backwardTargetPosition = 0L;
        isFastForwarding = false;
        isRewinding = false;
        forwardFirstPress = true;
        rewindFirstPress = true;
        playbackSpeed = 1.0F;
        resumeFromStart = true;
        // Fast-forward loop: one applyForwardSeek tick now, then another every 100 ms while
        // isFastForwarding stays true.
        forwardRunnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    ExoNewMoviesPlayerActivity.applyForwardSeek(ExoNewMoviesPlayerActivity.this);
                    if (ExoNewMoviesPlayerActivity.this.isFastForwarding) {
                        new Handler().postDelayed(ExoNewMoviesPlayerActivity.this.forwardRunnable, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Rewind loop: one applyRewindSeek tick now, then another every 100 ms while isRewinding
        // stays true.
        backwardRunnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    ExoNewMoviesPlayerActivity.applyRewindSeek(ExoNewMoviesPlayerActivity.this);
                    if (ExoNewMoviesPlayerActivity.this.isRewinding) {
                        new Handler().postDelayed(ExoNewMoviesPlayerActivity.this.backwardRunnable, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        channelFavorites = null;
        playlistMovies = new Vector<>();
    }

    /**
     * Makes every control button focusable again after a seek. disableFocusables removes focus
     * from them during a seek, so left and right act as seek keys instead of moving focus.
     */
    public static void enableFocusables(ExoNewMoviesPlayerActivity activity) {
        try {
            activity.playPauseIcon.setFocusable(true);
            activity.nextIcon.setFocusable(true);
            activity.prevIcon.setFocusable(true);
            activity.forwardIcon.setFocusable(true);
            activity.backwardIcon.setFocusable(true);
            activity.movieBack.setFocusable(true);
            activity.movieAudioTrack.setFocusable(true);
            activity.movieFavourite.setFocusable(true);
            activity.movieSubtitle.setFocusable(true);
            activity.movieZoom.setFocusable(true);
            activity.movieSettings.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A track index of -1 clears the override for the renderer.
    public static void selectTrack(ExoNewMoviesPlayerActivity activity, int trackIndex, TrackGroupArray groups, int rendererIndex) {
        DefaultTrackSelector selector;
        DefaultTrackSelector.ParametersBuilder builder;
        if (trackIndex == -1) {
            selector = activity.trackSelector;
            builder = selector.buildUponParameters();
            builder.clearSelectionOverrides(rendererIndex);
        } else {
            // The override selects format 0 of group trackIndex for that renderer; setting the new
            // parameters makes the player switch tracks.
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(trackIndex, 0);
            selector = activity.trackSelector;
            builder = selector.buildUponParameters();
            builder.setSelectionOverride(rendererIndex, groups, override);
        }
        selector.setParameters(builder);
    }

    /**
     * Starts a DownloadTask for the head of downloadQueue unless one is already running. The item
     * is removed only when that task finishes, so the queue drains one page range at a time.
     */
    public final void startNextDownload() {
        if (!downloadQueue.isEmpty() && !downloadInProgress) {
            DownloadItem item = downloadQueue.get(0);
            downloadInProgress = true;
            // The task reads its range from the queued item, which stays at index 0 until
            // onPostExecute.
            Log.d(TAG, "dequeueDownload: ");
            (downloadTask = new DownloadTask(item.chunk, item.startIndex, item.endIndex)).execute(new String[0]);
        }
    }

    public final void disableFocusables() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            movieBack.setFocusable(false);
            movieAudioTrack.setFocusable(false);
            movieFavourite.setFocusable(false);
            movieSubtitle.setFocusable(false);
            movieZoom.setFocusable(false);
            movieSettings.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the requestParams form to the server's player API. On success it builds the next
     * title's direct movie URL and relaunches the player through openM3uMovie, passing focus
     * through as "sFocus".
     */
    public final void fetchMovieInfo(String focus) {
        Volley.newRequestQueue(this).add(new StringRequest(1, AppConfig.serverUrl + AppConfig.playerApiPath, new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                try {
                    // The info fields fall back to "n/a", but a missing movie_data key throws, and
                    // then the exception is printed and nothing is opened.
                    JSONObject rootObject = new JSONObject(response);
                    JSONObject info = rootObject.getJSONObject("info");
                    String logo = info.has("movie_image") ? info.getString("movie_image") : "n/a";
                    String genre = info.has("genre") ? info.getString("genre") : "n/a";
                    String plot = info.has("plot") ? info.getString("plot") : "n/a";
                    String year = info.has("releasedate") ? info.getString("releasedate") : "n/a";
                    JSONObject movieData = rootObject.getJSONObject("movie_data");
                    // streamId is updated before openM3uMovie, so the history entry and
                    // lastStreamId name the new title.
                    ExoNewMoviesPlayerActivity.this.streamId = movieData.getString("stream_id");
                    String name = movieData.getString("name");
                    String extension = movieData.getString("container_extension");
                    // Example: stream_id 123 with container_extension mkv gives serverUrl +
                    // "/movie/" + username + "/" + password + "/123.mkv".
                    String url = AppConfig.serverUrl + "/movie/" + ExoNewMoviesPlayerActivity.this.username + "/"
                            + ExoNewMoviesPlayerActivity.this.password + "/" + ExoNewMoviesPlayerActivity.this.streamId + "."
                            + extension;
                    ExoNewMoviesPlayerActivity activity = ExoNewMoviesPlayerActivity.this;
                    activity.openM3uMovie(url, plot, logo, name, focus, activity.streamId, genre, year);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new NewMoviesVolleyErrorListener()) {
            // Declares the body as URL-encoded form data to match the fields from getParams.
            @Override
            public final Map<String, String> getHeaders() {
                return MapUtils.singleEntryMap("Content-Type", "application/x-www-form-urlencoded");
            }

            // Copies requestParams into a new map for the request; with no params the request
            // carries none.
            @Override
            public final Map<String, String> getParams() {
                if (ExoNewMoviesPlayerActivity.this.requestParams == null) {
                    return null;
                }
                HashMap<String, String> params = new HashMap<>();
                for (String key : ExoNewMoviesPlayerActivity.this.requestParams.keySet()) {
                    params.put(key, ExoNewMoviesPlayerActivity.this.requestParams.get(key));
                }
                return params;
            }
        });
    }

    public final void hideSpeedLabel() {
        try {
            playbackSpeedImg.setVisibility(View.GONE);
            playbackSpeedText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a player with an adaptive track selector, attaches it to the view and to the
     * subtitle output, and installs the state, error and first-frame listeners.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(selectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        SimpleExoPlayer newPlayer = player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        playerView.setPlayer(newPlayer);
        // Resize mode 3 is also the second entry of initAspectRatioModes.
        playerView.setResizeMode(3);
        player.addTextOutput(subtitleView);
        player.addListener(new Player.EventListener() {
            // State 3 fills the resolution and quality badges, and state 4, logged as the end,
            // clears the resume entry and moves to the next title; state 1 is only logged.
            @Override
            public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case 1:
                        Log.d(TAG, StringUtils.newBuilder("onPlayerStateChanged: State idle called ").append(ExoNewMoviesPlayerActivity.this.lastPosition)
                                .append(" ").append(ExoNewMoviesPlayerActivity.this.player.getDuration()).toString());
                        break;
                    case 3: {
                        ExoNewMoviesPlayerActivity activity = ExoNewMoviesPlayerActivity.this;
                        // Returns early when the player was released or the views aren't bound.
                        if (activity.player == null || activity.resolutionLabel == null) {
                            return;
                        }
                        try {
                            Log.d(TAG, "onPlayerStateChanged: " + activity.player.getVideoFormat().width);
                            Log.d(TAG, "onPlayerStateChanged: " + activity.player.getVideoFormat().height);
                            // Example: a 1920 by 1080 video shows "1920 x 1080" on both resolution
                            // labels.
                            activity.resolutionText = activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height;
                            activity.resolutionLabel.setText(activity.resolutionText);
                            TextView tvResolution = activity.channelTvResolution;
                            if (tvResolution != null) {
                                tvResolution.setText(activity.resolutionText);
                            }
                            try {
                                // qualityForWidth returns a tier name: "white" lights no badge,
                                // "hd" lights HD, "fullhd" lights HD and Full HD, and "4k" lights
                                // all three; any other name leaves the colours unchanged.
                                String quality = StalkerApi.qualityForWidth(activity.player.getVideoFormat().width);
                                TextView label4k;
                                int color;
                                if (quality.equals("white")) {
                                    activity.vodQualityHd.setTextColor(activity.getColor(R.color.colorMoreDarkGrey));
                                    activity.vodQualityFull.setTextColor(activity.getColor(R.color.colorMoreDarkGrey));
                                    label4k = activity.vodQuality4k;
                                    color = activity.getColor(R.color.colorMoreDarkGrey);
                                } else if (quality.equals("hd")) {
                                    activity.vodQualityHd.setTextColor(activity.getColor(R.color.fastlane_background));
                                    activity.vodQualityFull.setTextColor(activity.getColor(R.color.colorMoreDarkGrey));
                                    label4k = activity.vodQuality4k;
                                    color = activity.getColor(R.color.colorMoreDarkGrey);
                                } else if (!quality.equals("fullhd")) {
                                    if (!quality.equals("4k")) {
                                        return;
                                    }
                                    activity.vodQualityHd.setTextColor(activity.getColor(R.color.fastlane_background));
                                    activity.vodQualityFull.setTextColor(activity.getColor(R.color.fastlane_background));
                                    label4k = activity.vodQuality4k;
                                    color = activity.getColor(R.color.fastlane_background);
                                } else {
                                    activity.vodQualityHd.setTextColor(activity.getColor(R.color.fastlane_background));
                                    activity.vodQualityFull.setTextColor(activity.getColor(R.color.fastlane_background));
                                    label4k = activity.vodQuality4k;
                                    color = activity.getColor(R.color.colorMoreDarkGrey);
                                }
                                label4k.setTextColor(color);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 4: {
                        Log.d(TAG, "onPlayerStateChanged: State end called...");
                        // A finished title loses its resume entry, so it starts from the beginning
                        // next time; then autoplay continues with playNextItem.
                        String name = ExoNewMoviesPlayerActivity.this.channelName;
                        if (ExoNewMoviesPlayerActivity.favoritesStore.getNames().contains(name)) {
                            ExoNewMoviesPlayerActivity.favoritesStore.remove(name);
                        }
                        try {
                            ExoNewMoviesPlayerActivity.this.playNextItem();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // The first two errors since the last rendered frame each rebuild the player with the
            // other loader for the same URL, progressive to HLS or HLS to progressive, and seek
            // back to lastKnownPosition. A DASH source shows a short toast instead. Example:
            // progressive fails (count 1, HLS tried), HLS fails (count 2, progressive tried),
            // progressive fails again: long toast, count back to 0.
            @Override
            public final void onPlayerError(ExoPlaybackException error) {
                ExoNewMoviesPlayerActivity activity = ExoNewMoviesPlayerActivity.this;
                Toast toast;
                // retry twice, switching between progressive and HLS loading
                if (activity.errorCount++ < 2) {
                    DisplayInfoFormatter.logValue(StringUtils.newBuilder("onPlayerError: called ").append(ExoNewMoviesPlayerActivity.videoSourceType).append(" "),
                            ExoNewMoviesPlayerActivity.this.errorCount, TAG);
                    String sourceType = ExoNewMoviesPlayerActivity.videoSourceType;
                    // Progressive failed: rebuild the player with an HLS source for the same URL.
                    if (sourceType.equals("mpegvideo")) {
                        ExoNewMoviesPlayerActivity current = ExoNewMoviesPlayerActivity.this;
                        String url = current.streamUrl;
                        current.releasePlayer();
                        if (current.player == null) {
                            current.initPlayer();
                        }
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.hostnameVerifier(new AllowAllHostnameVerifier());
                        OkHttpClient client = builder.build();
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        String userAgent = AppConfig.userAgent;
                        OkHttpDataSourceFactory httpFactory = new OkHttpDataSourceFactory(client);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(current, bandwidthMeter, httpFactory);
                        ExoNewMoviesPlayerActivity.videoSourceType = "hlsvideo";
                        DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
                        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                        factory.setExtractorFactory(hlsExtractorFactory);
                        HlsMediaSource source = factory.createMediaSource(Uri.parse(url));
                        // The retry is only prepared while resumed, as in setupMediaSource; the
                        // seek restores where playback was.
                        if (current.isResumed) {
                            current.player.prepare(source);
                            current.player.setPlayWhenReady(true);
                            Log.d(TAG, "playHlsStream mpeg: " + current.lastKnownPosition);
                            long position = current.lastKnownPosition;
                            if (position > 0L) {
                                current.player.seekTo(position);
                                return;
                            }
                        }
                        return;
                    }
                    // HLS failed: rebuild the player with a progressive source for the same URL.
                    if (ExoNewMoviesPlayerActivity.videoSourceType.equals("hlsvideo")) {
                        ExoNewMoviesPlayerActivity current = ExoNewMoviesPlayerActivity.this;
                        String url = current.streamUrl;
                        current.releasePlayer();
                        if (current.player == null) {
                            current.initPlayer();
                        }
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.hostnameVerifier(new AllowAllHostnameVerifier());
                        OkHttpClient client = builder.build();
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        String userAgent = AppConfig.userAgent;
                        OkHttpDataSourceFactory httpFactory = new OkHttpDataSourceFactory(client);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(current, bandwidthMeter, httpFactory);
                        ExoNewMoviesPlayerActivity.videoSourceType = "mpegvideo";
                        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        DefaultLoadErrorHandlingPolicy extractorsProvider = new DefaultLoadErrorHandlingPolicy();
                        Uri uri = Uri.parse(url);
                        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(extractorsProvider).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(uri);
                        if (current.isResumed) {
                            current.player.prepare(source);
                            current.player.setPlayWhenReady(true);
                            Log.d(TAG, "playMpegStream mpeg: " + current.lastKnownPosition);
                            long position = current.lastKnownPosition;
                            if (position > 0L) {
                                current.player.seekTo(position);
                                return;
                            }
                        }
                        return;
                    }
                    // Neither progressive nor HLS, so a DASH source: no retry, only a short toast,
                    // although the count was still raised.
                    AppCompatActivity context = ExoNewMoviesPlayerActivity.this;
                    toast = Toast.makeText(context, context.getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT);
                } else {
                    // Third error: the count resets, so a later error starts retrying again.
                    activity.errorCount = 0;
                    toast = Toast.makeText(activity, activity.getResources().getString(R.string.stream_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }

            @Override
            public final void onLoadingChanged(boolean isLoading) {}

            @Override
            public final void onTimelineChanged(Timeline timeline, int reason) {}

            @Override
            public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

            @Override
            public final void onSeekProcessed() {}

            @Override
            public final void onShuffleModeEnabledChanged(boolean enabled) {}

            @Override
            public final void onPositionDiscontinuity(int reason) {}

            @Override
            public final void onRepeatModeChanged(int repeatMode) {}

            @Override
            public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
        });
        player.addVideoListener(new VideoListener() {
            // On each first rendered frame: clears the error count, decides on resume during the
            // first load only, then rebuilds the audio, video and subtitle lists from the mapped
            // tracks.
            @Override
            public final void onRenderedFirstFrame() {
                Log.e(TAG, "player render first time...");
                ExoNewMoviesPlayerActivity activity = ExoNewMoviesPlayerActivity.this;
                activity.errorCount = 0;
                // isFirstLoad limits the resume handling to the first frame of this instance.
                if (activity.isFirstLoad) {
                    activity.resetSeekState();
                    try {
                        activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.pendingChannelName = activity.channelName;
                    if (ExoNewMoviesPlayerActivity.favoritesStore.getNames().contains(activity.pendingChannelName)) {
                        // The stored time is a string of milliseconds written by saveAndExit.
                        long channelTime = Long.parseLong(ExoNewMoviesPlayerActivity.favoritesStore.getTime(activity.pendingChannelName));
                        Log.d("PlayerDebug", "channelTime: " + channelTime + " " + activity.player.getDuration());
                        // A saved time past the duration is ignored, and playback simply
                        // continues.
                        if (channelTime <= activity.player.getDuration()) {
                            // An "isResume" launch seeks straight to the saved time; otherwise
                            // playback pauses and a dialog offers Resume or Start.
                            if (activity.resumeRequested) {
                                activity.resetSeekState();
                                activity.player.setPlayWhenReady(true);
                                activity.playerUpperLayout.setVisibility(View.INVISIBLE);
                                activity.playerControlsLayout.setVisibility(View.GONE);
                                activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                activity.showControls();
                                activity.player.seekTo(channelTime);
                            } else {
                                activity.player.setPlayWhenReady(false);
                                // controlsHiddenFlag stops the auto-hide polling while the dialog
                                // waits.
                                activity.controlsHiddenFlag = true;
                                activity.playPauseIcon.setBackgroundResource(R.drawable.play_back);
                                Dialog dialog = new Dialog(activity);
                                LayoutInflater layoutInflater;
                                int layout;
                                if (HomeActivity.isTvDevice((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE),
                                        activity.displayMetrics.densityDpi)) {
                                    layoutInflater = activity.getLayoutInflater();
                                    layout = R.layout.app_player_dialog_tv;
                                } else {
                                    layoutInflater = activity.getLayoutInflater();
                                    layout = R.layout.app_player_dialog;
                                }
                                View view = layoutInflater.inflate(layout, null);
                                dialog.requestWindowFeature(1);
                                dialog.setContentView(view);
                                try {
                                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Button resumeButton = (Button) view.findViewById(R.id.dialog_resume);
                                Button startButton = (Button) view.findViewById(R.id.dialog_start);
                                // The dialog can be cancelled, which leaves playback paused with
                                // the play icon shown.
                                dialog.setCancelable(true);
                                resumeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View clicked) {
                                        try {
                                            ExoNewMoviesPlayerActivity.this.resetSeekState();
                                            ExoNewMoviesPlayerActivity.this.player.setPlayWhenReady(true);
                                            ExoNewMoviesPlayerActivity.this.playerUpperLayout.setVisibility(View.INVISIBLE);
                                            ExoNewMoviesPlayerActivity.this.playerControlsLayout.setVisibility(View.GONE);
                                            ExoNewMoviesPlayerActivity.this.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                            ExoNewMoviesPlayerActivity.this.showControls();
                                            ExoNewMoviesPlayerActivity.this.player.seekTo(channelTime);
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                startButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View clicked) {
                                        try {
                                            // Start drops the saved entry, so the title isn't
                                            // offered a resume again until saveAndExit stores a
                                            // new position.
                                            ExoNewMoviesPlayerActivity.favoritesStore.remove(ExoNewMoviesPlayerActivity.this.pendingChannelName);
                                            ExoNewMoviesPlayerActivity.this.player.setPlayWhenReady(true);
                                            ExoNewMoviesPlayerActivity.this.playerUpperLayout.setVisibility(View.INVISIBLE);
                                            ExoNewMoviesPlayerActivity.this.playerControlsLayout.setVisibility(View.GONE);
                                            ExoNewMoviesPlayerActivity.this.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                            ExoNewMoviesPlayerActivity.this.showControls();
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // No saved position: show the pause icon and the auto-hiding controls.
                        activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        activity.showControls();
                    }
                    activity.isFirstLoad = false;
                }
                // The lists are rebuilt from scratch, one TrackItem per format. Renderer type 1
                // goes to audio labelled by language, 2 to video labelled by bitrate, and 3 to
                // subtitles except CEA-608 captions; other types are skipped.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = activity.trackSelector.getCurrentMappedTrackInfo();
                activity.subtitleTracks = new ArrayList<>();
                activity.audioTracks = new ArrayList<>();
                activity.videoTracks = new ArrayList<>();
                if (mappedTrackInfo != null) {
                    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
                        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
                            TrackGroup group = groups.get(groupIndex);
                            for (int formatIndex = 0; formatIndex < group.length; formatIndex++) {
                                Format format = group.getFormat(formatIndex);
                                int trackType = activity.player.getRendererType(rendererIndex);
                                ArrayList<TrackItem> list;
                                TrackItem trackItem;
                                if (trackType != 1) {
                                    if (trackType != 2) {
                                        if (trackType != 3 || format.sampleMimeType.equals("application/cea-608")) {
                                            continue;
                                        }
                                        list = activity.subtitleTracks;
                                        trackItem = new TrackItem(groupIndex, groups, rendererIndex, format.language);
                                    } else {
                                        list = activity.videoTracks;
                                        trackItem = new TrackItem(groupIndex, groups, rendererIndex, String.valueOf(format.bitrate));
                                    }
                                } else {
                                    list = activity.audioTracks;
                                    trackItem = new TrackItem(groupIndex, groups, rendererIndex, format.language);
                                }
                                list.add(trackItem);
                            }
                        }
                    }
                    // A "disable" row goes in at position 0 only when real subtitles exist; its -1
                    // indexes and null groups clear the text override when picked.
                    if (activity.subtitleTracks.size() > 0) {
                        activity.subtitleTracks.add(0, new TrackItem(-1, null, -1, "disable"));
                    }
                }
            }

            @Override
            public final void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
        });
    }

    /**
     * Replaces aspectRatioItems with one fresh PositionState per mode in aspectRatioModes, which
     * clears any earlier selection mark.
     */
    public final void buildAspectRatioItems() {
        try {
            aspectRatioItems.clear();
            for (int i = 0; i < aspectRatioModes.size(); i++) {
                aspectRatioItems.add(new PositionState(aspectRatioModes.get(i).intValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the favourite action to the m3u or the Stalker toggle according to the "portal" extra;
     * without one nothing happens.
     */
    public final void toggleFavoriteByPortal() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    toggleFavoriteM3u();
                } else {
                    toggleFavorite();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * m3u favourite toggle keyed by AppConfig.serverUrl + streamId. As in the Stalker toggle,
     * favoriteLabel decides whether to add or remove, but no category check applies.
     */
    public final void toggleFavoriteM3u() {
        try {
            if (favoriteLabel.equals(getResources().getString(R.string.add_fav))) {
                if (channelFavorites != null) {
                    favoriteLabel = getResources().getString(R.string.remove_fav);
                    channelFavorites.addMovie(AppConfig.serverUrl + streamId);
                    movieFavourite.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    if (channelFavorites != null) {
                        favoriteLabel = getResources().getString(R.string.add_fav);
                        channelFavorites.removeMovie(AppConfig.serverUrl + streamId);
                        movieFavourite.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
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
     * Relaunches this activity for the next m3u title. saveAndExit first stores this title's
     * resume point and finishes it, addToHistoryM3u records the new streamId, and the intent
     * carries the metadata plus the "m3uplay" portal, so navigation in the new instance stays on
     * the m3u path.
     */
    public final void openM3uMovie(String url, String description, String logo, String channelName, String sFocus,
                                   String streamId, String movieGenre, String movieYear) {
        try {
            saveAndExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addToHistoryM3u();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", channelName);
        intent.putExtra("description", description);
        intent.putExtra("orgName", channelName);
        intent.putExtra("logo", logo);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", playlistIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", sFocus);
        intent.putExtra("streamId", streamId);
        intent.putExtra("mGenre", movieGenre);
        intent.putExtra("mYear", movieYear);
        intent.putExtra("portal", "m3uplay");
        startActivity(intent);
        finish();
    }

    /**
     * Pauses only when the player is actually playing, and keeps the controls up by ending the
     * auto-hide polling; the fast-forward and rewind handlers call it first.
     */
    public final void pausePlayback() {
        try {
            SimpleExoPlayer current = this.player;
            if (current != null && current.isPlaying()) {
                SimpleExoPlayer playing = this.player;
                if (playing != null) {
                    playing.setPlayWhenReady(false);
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    controlsHiddenFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any fast-forward or rewind state first, then switches between playing and paused.
     * Pausing shows both layouts and stops the auto-hide. Resuming hides the upper layout and sets
     * controlsVisible false, so showControls arms the 5 s auto-hide again.
     */
    public final void togglePlayPause() {
        try {
            resetSeekState();
            SimpleExoPlayer current = this.player;
            if (current != null) {
                if (current.isPlaying()) {
                    SimpleExoPlayer playing = this.player;
                    if (playing != null) {
                        playing.setPlayWhenReady(false);
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        controlsHiddenFlag = true;
                    }
                } else {
                    SimpleExoPlayer paused = this.player;
                    if (paused != null) {
                        paused.setPlayWhenReady(true);
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        controlsVisible = false;
                        showControls();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next for "abnormal" titles from M3uMoviesActivity.displayedItems. It adds the item to
     * history under serverUrl + name if missing, then relaunches with its url, empty metadata and
     * the same portal, so the chain keeps using this method. At the end of the list nothing
     * happens.
     */
    public final void playNextNonStalkerMovie() {
        try {
            Vector<StreamIndex> items = M3uMoviesActivity.displayedItems;
            if (items != null && !items.isEmpty()) {
                int size = M3uMoviesActivity.displayedItems.size();
                Log.d(TAG, "playNextNonStalkerM3uMoviePlease: " + this.playlistIndex + " " + size);
                int index = this.playlistIndex;
                if (index + 1 < size) {
                    index++;
                    this.playlistIndex = index;
                    if (M3uMoviesActivity.displayedItems.get(index) != null) {
                        HistoryStore history = favoritesList;
                        if (history != null && !history.getMovies().contains(AppConfig.serverUrl + M3uMoviesActivity.displayedItems.get(index).name)) {
                            favoritesList.addMovie(AppConfig.serverUrl + M3uMoviesActivity.displayedItems.get(index).name);
                        }
                        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", M3uMoviesActivity.displayedItems.get(index).url);
                        intent.putExtra("name", "");
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", "");
                        intent.putExtra("logo", "");
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", this.playlistIndex);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Series counterpart using M3uTvSeriesActivity.seriesList. History is keyed by serverUrl +
     * series_stream_id in the series part of the store, and the portal stays "abnormal_series".
     */
    public final void playNextNonStalkerSeries() {
        try {
            Vector<StreamIndex> items = M3uTvSeriesActivity.seriesList;
            if (items != null && !items.isEmpty()) {
                int size = M3uTvSeriesActivity.seriesList.size();
                Log.d(TAG, "playNextNonStalkerM3uSeriesPlease: " + this.playlistIndex + " " + size);
                int index = this.playlistIndex;
                if (index + 1 < size) {
                    index++;
                    this.playlistIndex = index;
                    if (M3uTvSeriesActivity.seriesList.get(index) != null) {
                        HistoryStore history = favoritesList;
                        if (history != null && !history.getSeries().contains(AppConfig.serverUrl + M3uTvSeriesActivity.seriesList.get(index).series_stream_id)) {
                            favoritesList.addSeries(AppConfig.serverUrl + M3uTvSeriesActivity.seriesList.get(index).series_stream_id);
                        }
                        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", M3uTvSeriesActivity.seriesList.get(index).url);
                        intent.putExtra("name", "");
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", "");
                        intent.putExtra("logo", "");
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", this.playlistIndex);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous for "abnormal" titles: the same steps as the next version, one position back, doing
     * nothing at index 0.
     */
    public final void playPreviousNonStalkerMovie() {
        try {
            Vector<StreamIndex> items = M3uMoviesActivity.displayedItems;
            if (items != null && !items.isEmpty()) {
                int size = M3uMoviesActivity.displayedItems.size();
                Log.d(TAG, "playPreviousNonStalkerM3uMoviePlease: " + this.playlistIndex + " " + size);
                int index = this.playlistIndex;
                if (index - 1 >= 0) {
                    index--;
                    this.playlistIndex = index;
                    if (M3uMoviesActivity.displayedItems.get(index) != null) {
                        HistoryStore history = favoritesList;
                        if (history != null && !history.getMovies().contains(AppConfig.serverUrl + M3uMoviesActivity.displayedItems.get(index).name)) {
                            favoritesList.addMovie(AppConfig.serverUrl + M3uMoviesActivity.displayedItems.get(index).name);
                        }
                        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", M3uMoviesActivity.displayedItems.get(index).url);
                        intent.putExtra("name", "");
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", "");
                        intent.putExtra("logo", "");
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", this.playlistIndex);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous for "abnormal_series" titles: the same steps as playNextNonStalkerSeries, one
     * position back, doing nothing at index 0.
     */
    public final void playPreviousNonStalkerSeries() {
        try {
            Vector<StreamIndex> items = M3uTvSeriesActivity.seriesList;
            if (items != null && !items.isEmpty()) {
                int size = M3uTvSeriesActivity.seriesList.size();
                Log.d(TAG, "playPreviousNonStalkerM3uSeriesPlease: " + this.playlistIndex + " " + size);
                int index = this.playlistIndex;
                if (index - 1 >= 0) {
                    index--;
                    this.playlistIndex = index;
                    if (M3uTvSeriesActivity.seriesList.get(index) != null) {
                        HistoryStore history = favoritesList;
                        if (history != null && !history.getSeries().contains(AppConfig.serverUrl + M3uTvSeriesActivity.seriesList.get(index).series_stream_id)) {
                            favoritesList.addSeries(AppConfig.serverUrl + M3uTvSeriesActivity.seriesList.get(index).series_stream_id);
                        }
                        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", M3uTvSeriesActivity.seriesList.get(index).url);
                        intent.putExtra("name", "");
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", "");
                        intent.putExtra("logo", "");
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", this.playlistIndex);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu with audio, subtitle and aspect buttons that open their dialogs on top of it, and an
     * exit button that only dismisses the menu.
     */
    public final void showPlayerMenu() {
        try {
            Dialog dialog = new Dialog(this);
            View view;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.player_menu_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.player_menu, null);
            }
            Button audioTrackBt = (Button) view.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBt = (Button) view.findViewById(R.id.subtitle_track_bt);
            Button aspectRatioBt = (Button) view.findViewById(R.id.aspect_ratio_bt);
            Button exitBt = (Button) view.findViewById(R.id.exit_bt);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    try {
                        ExoNewMoviesPlayerActivity.this.showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitleTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    try {
                        ExoNewMoviesPlayerActivity.this.showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            aspectRatioBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    try {
                        ExoNewMoviesPlayerActivity.this.showAspectRatioDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exitBt.setOnClickListener(new DialogDismissListener(dialog));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context with the saved language before any resources are read.
     */
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(context));
    }

    /**
     * Ends fast-forward or rewind and the pending direction, returns the speed to 1 and hides the
     * speed label. The two base-capture flags are turned on only after 150 ms, so a seek key
     * handled within that time still measures from the existing base.
     */
    public final void resetSeekState() {
        isForward = false;
        isBackward = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                ExoNewMoviesPlayerActivity.this.seekRestart = true;
                ExoNewMoviesPlayerActivity.this.resumeFromStart = true;
                Log.d(TAG, "run: reseet please");
            }
        }, 150L);
        playbackSpeed = 1.0F;
        forwardFirstPress = true;
        rewindFirstPress = true;
        isFastForwarding = false;
        isRewinding = false;
        hideSpeedLabel();
    }

    // Stores the resume position (or clears it near the end) and closes the player.
    public final void saveAndExit() {
        // isFinishing is set first, so the clock and progress loops stop reposting.
        try {
            isFinishing = true;
            String name = channelName;
            long currentPosition = player.getCurrentPosition();
            Log.d(TAG, "back: " + name + " " + currentPosition + " " + player.getDuration());
            // Nothing is stored while the duration is unknown. Within the last 60 s the entry is
            // removed; otherwise an existing entry is updated, or a new one added, only past the
            // first 60 s. Example: at 5,360,000 ms of 5,400,000 the entry is removed (threshold
            // 5,340,000), and at 45,000 ms nothing is written.
            if (player.getDuration() >= 0L) {
                if (currentPosition >= player.getDuration() - 60000L && player.getDuration() != -1L) {
                    if (favoritesStore.getNames().contains(name)) {
                        favoritesStore.remove(name);
                    }
                    Log.d(TAG, "onKeyDown: last minute...");
                } else if (favoritesStore.getNames().contains(name)) {
                    Log.d(TAG, "onKeyDown: update timing " + currentPosition);
                    if (currentPosition > 60000L) {
                        favoritesStore.update(name, String.valueOf(currentPosition));
                    }
                } else if (currentPosition > 60000L) {
                    favoritesStore.add(name, String.valueOf(currentPosition), String.valueOf(player.getDuration()));
                    Log.d(TAG, "onKeyDown: add timing " + String.valueOf(currentPosition) + " "
                            + String.valueOf(player.getDuration()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Publishes the last streamId and index in static fields of MoviesOneSingleActivity; this
        // runs even when the store update threw.
        MoviesOneSingleActivity.lastStreamId = streamId;
        MoviesOneSingleActivity.lastMIndex = playlistIndex;
        finish();
    }

    public final void setClickListeners() {
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        movieBack.setOnClickListener(this);
        movieAudioTrack.setOnClickListener(this);
        movieFavourite.setOnClickListener(this);
        movieSubtitle.setOnClickListener(this);
        movieZoom.setOnClickListener(this);
        movieSettings.setOnClickListener(this);
    }

    /**
     * Resets the seek, control and metadata fields to their defaults. isResumed starts true, so
     * the first setupMediaSource prepares the player.
     */
    public final void initFields() {
        controlsVisible = false;
        aspectRatioNeedsInit = true;
        forwardStep = 10;
        backwardStep = 10;
        seekPressCount = 0;
        forwardSeconds = 0;
        backwardSeconds = 0;
        isForward = false;
        isBackward = false;
        isFirstLoad = true;
        orgName = "";
        isResumed = true;
        seekbarFocused = false;
        movieGenre = "";
        movieYear = "";
        streamId = "";
    }

    /**
     * Each press pauses playback and moves the rewind speed through 2, 4, 8, 16, 32 and back to 2.
     * Only the step from 1 to 2 starts backwardRunnable, after 300 ms; later presses just change
     * the step it reads. Example: three presses reach speed 8, so each 100 ms tick moves the
     * target back 8 s.
     */
    public final void rewindSpeedUp() {
        try {
            // The first press of a session clears leftover seek state; resetSeekState sets the
            // flag true again when playback returns to normal.
            if (rewindFirstPress) {
                resetSeekState();
                rewindFirstPress = false;
            }
            try {
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the controls from auto-hiding while the speed is being changed.
            controlsHiddenFlag = true;
            playbackSpeedImg.setBackgroundResource(R.drawable.backward_color);
            float speed = playbackSpeed;
            if (speed == 1.0F) {
                // Only this step starts the repeating seek; at the higher speeds the loop is
                // already running.
                applyPlaybackSpeed(2.0F);
                isRewinding = true;
                new Handler().postDelayed(backwardRunnable, 300L);
            } else if (speed == 2.0F) {
                applyPlaybackSpeed(4.0F);
            } else if (speed == 4.0F) {
                applyPlaybackSpeed(8.0F);
            } else if (speed == 8.0F) {
                applyPlaybackSpeed(16.0F);
            } else if (speed == 16.0F) {
                applyPlaybackSpeed(32.0F);
            } else if (speed == 32.0F) {
                // From 32 the cycle returns to 2 without starting the loop again; it keeps running
                // because isRewinding is still true.
                applyPlaybackSpeed(2.0F);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fast-forward counterpart of rewindSpeedUp using forwardRunnable, with the same cycle of
     * speeds and the same 300 ms start delay.
     */
    public final void forwardSpeedUp() {
        try {
            if (forwardFirstPress) {
                resetSeekState();
                forwardFirstPress = false;
            }
            try {
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHiddenFlag = true;
            playbackSpeedImg.setBackgroundResource(R.drawable.forward_color);
            float speed = playbackSpeed;
            if (speed == 1.0F) {
                applyPlaybackSpeed(2.0F);
                isFastForwarding = true;
                new Handler().postDelayed(forwardRunnable, 300L);
            } else if (speed == 2.0F) {
                applyPlaybackSpeed(4.0F);
            } else if (speed == 4.0F) {
                applyPlaybackSpeed(8.0F);
            } else if (speed == 8.0F) {
                applyPlaybackSpeed(16.0F);
            } else if (speed == 16.0F) {
                applyPlaybackSpeed(32.0F);
            } else if (speed == 32.0F) {
                applyPlaybackSpeed(2.0F);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the speed, writes its label from " x 2" to " x 32" and shows the indicator; with no
     * player nothing changes. A speed outside the listed values sets the field but leaves the
     * label as it is. Speed 1 writes " x 1" and schedules a check 1.5 s later that hides the
     * indicator only when speedLabelHidden is true.
     */
    public final void applyPlaybackSpeed(float speed) {
        if (player != null) {
            playbackSpeed = speed;
            if (speed == 1.0F) {
                playbackSpeedText.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (ExoNewMoviesPlayerActivity.this.speedLabelHidden) {
                            ExoNewMoviesPlayerActivity.this.hideSpeedLabel();
                            ExoNewMoviesPlayerActivity.this.speedLabelHidden = true;
                        }
                    }
                }, 1500L);
            } else {
                TextView label;
                String text;
                if (speed == 2.0F) {
                    speedLabelHidden = false;
                    label = playbackSpeedText;
                    text = " x 2";
                } else if (speed == 4.0F) {
                    speedLabelHidden = false;
                    label = playbackSpeedText;
                    text = " x 4";
                } else if (speed == 8.0F) {
                    speedLabelHidden = false;
                    label = playbackSpeedText;
                    text = " x 8";
                } else if (speed == 16.0F) {
                    speedLabelHidden = false;
                    label = playbackSpeedText;
                    text = " x 16";
                } else {
                    if (speed != 32.0F) {
                        return;
                    }
                    speedLabelHidden = false;
                    label = playbackSpeedText;
                    text = " x 32";
                }
                label.setText(text);
                showSpeedLabel();
            }
        }
    }

    /**
     * Defines D-pad navigation: up from every control returns to the seek bar, down from the bar
     * goes to play/pause, and left of previous and right of next reach the options area, which
     * leads back to next and previous.
     */
    public final void setFocusOrder() {
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        progressBar.setNextFocusRightId(R.id.progressBar);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        movieBack.setNextFocusUpId(R.id.progressBar);
        movieAudioTrack.setNextFocusUpId(R.id.progressBar);
        movieFavourite.setNextFocusUpId(R.id.progressBar);
        movieSubtitle.setNextFocusUpId(R.id.progressBar);
        movieZoom.setNextFocusUpId(R.id.progressBar);
        movieSettings.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusLeftId(R.id.options_layout);
        nextIcon.setNextFocusRightId(R.id.options_layout);
        optionsLayout.setNextFocusLeftId(R.id.next_icon);
        optionsLayout.setNextFocusRightId(R.id.prev_icon);
        optionsLayout.setNextFocusUpId(R.id.progressBar);
    }

    public final void showSpeedLabel() {
        try {
            playbackSpeedImg.setVisibility(View.VISIBLE);
            playbackSpeedText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the control buttons. The forward and backward icons act as fast-forward and
     * rewind, and the back icon asks before exiting.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.backward_icon:
                    rewindSpeedUp();
                    break;
                case R.id.forward_icon:
                    forwardSpeedUp();
                    break;
                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_favourite:
                    try {
                        toggleFavoriteByPortal();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case R.id.movie_subtitle:
                    showSubtitleDialog();
                    break;
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;
                case R.id.next_icon:
                    playNextItem();
                    break;
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.prev_icon:
                    playPreviousItem();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the self-reposting tasks and frees the player when the activity goes away.
     */
    @Override
    public final void onDestroy() {
        isFinishing = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Remote and keyboard handling. Keys that return early are consumed here; the rest, including
     * the D-pad and the AppConfig media keys, also reach the default handling at the end.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fast-forward or rewind, then hides visible controls, and only after
        // that offers to exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playbackSpeedImg.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                playerUpperLayout.setVisibility(View.INVISIBLE);
                controlsVisible = false;
                controlsHiddenFlag = true;
                return true;
            }
            showExitDialog();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showPlayerMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // Up and down only wake the controls; the event then goes on to the default handling,
        // which moves focus.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(TAG, "up/down button is pressed");
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // With a control focused, the key is consumed without toggling playback; otherwise the
            // center key toggles between play and pause.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() || forwardIcon.isFocused()
                    || backwardIcon.isFocused() || movieFavourite.isFocused() || movieAudioTrack.isFocused()
                    || movieSubtitle.isFocused() || movieZoom.isFocused() || movieSettings.isFocused() || movieBack.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left seeks backward when the controls are hidden or the seek bar has focus;
            // otherwise it only refreshes the controls. The buttons lose focusability first, so
            // repeated presses aren't taken as focus moves.
            if (playerControlsLayout.getVisibility() == View.GONE || seekbarFocused) {
                disableFocusables();
                backwardSeek();
            } else {
                Log.d(TAG, "onKeyDown: Left comes in seekbar else");
                showControls();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right follows the same rule as left, checked in two steps.
            if (playerControlsLayout.getVisibility() == View.GONE) {
                Log.d(TAG, "onKeyDown: GONE");
                disableFocusables();
                forwardSeek();
            } else if (!seekbarFocused) {
                Log.d(TAG, "onKeyDown: Right comes in seekbar else");
                showControls();
            } else {
                Log.d(TAG, "onKeyDown: is seekbar");
                disableFocusables();
                forwardSeek();
            }
        } else if (keyCode == AppConfig.keyPlay) {
            try {
                if (playbackSpeedImg.getVisibility() == View.VISIBLE) {
                    togglePlayPause();
                } else if (!this.player.isPlaying()) {
                    SimpleExoPlayer current = this.player;
                    if (current != null) {
                        current.setPlayWhenReady(true);
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        controlsVisible = false;
                        showControls();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyPause) {
            try {
                if (this.player.isPlaying()) {
                    SimpleExoPlayer current = this.player;
                    if (current != null) {
                        current.setPlayWhenReady(false);
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        controlsHiddenFlag = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyStop) {
            // keyStop asks for confirmation before leaving, and only while a player exists.
            try {
                if (this.player != null) {
                    showExitDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyInfo) {
            try {
                if (playerUpperLayout.getVisibility() == View.VISIBLE && playerControlsLayout.getVisibility() == View.VISIBLE) {
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    controlsHiddenFlag = true;
                } else {
                    playerUpperLayout.setVisibility(View.VISIBLE);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    controlsHiddenFlag = true;
                }
                controlsVisible = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyFavourite) {
            try {
                toggleFavoriteByPortal();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyNext) {
            try {
                playNextItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyPrevious) {
            try {
                playPreviousItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyFastForward) {
            try {
                forwardSpeedUp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyRewind) {
            try {
                rewindSpeedUp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The center key's release is consumed so it has no further effect; onKeyDown already handled
     * the press.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Marks the activity as not resumed so no source is prepared, releases the player, and reports
     * the stop to the Stalker session on a background task.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {
            isResumed = false;
            // Pending seek state is cleared so it can't be applied to the rebuilt player.
            resetSeekState();
            Log.d(TAG, "onPause: called");
            releasePlayer();
            // A new task object is needed for each call because an AsyncTask instance can only be
            // executed once.
            new ClearCacheTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before onStart and onResume, so it sets isResumed itself; the player is rebuilt from
     * streamUrl and sent back to lastKnownPosition.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        try {
            isResumed = true;
            resetSeekState();
            Log.d(TAG, "onRestart exomoviesplayer: called");
            playerUpperLayout.setVisibility(View.INVISIBLE);
            playerControlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            // setupMediaSource prepares immediately because isResumed was just set.
            setupMediaSource(streamUrl);
            // Seeks only when a position was recorded; otherwise playback starts from the
            // beginning.
            if (player != null && lastKnownPosition > 0L) {
                player.seekTo(lastKnownPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the activity as resumed; the player itself is only rebuilt in onRestart.
     */
    @Override
    public final void onResume() {
        super.onResume();
        isResumed = true;
        Log.d(TAG, "onResume: exomovies player");
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Confirmation before leaving. OK dismisses the dialog and runs saveAndExit, so the resume
     * point is stored; Cancel only dismisses.
     */
    public final void showExitDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View view;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.exit_player_dialog_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            }
            Button okBt = (Button) view.findViewById(R.id.exit_ok_button);
            Button cancelBt = (Button) view.findViewById(R.id.exit_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ExoNewMoviesPlayerActivity.this.saveAndExit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelBt.setOnClickListener(new DialogDismissListener(dialog));
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the controls are already up, only the idle timestamp is refreshed, which pushes the 5 s
     * auto-hide back. Otherwise they are shown, and a new hideControlsTask polling chain starts
     * 200 ms later.
     */
    public final void showControls() {
        if (playerControlsLayout.getVisibility() == View.VISIBLE && controlsVisible) {
            lastTouchMs = SystemClock.uptimeMillis();
        } else {
            controlsHiddenFlag = false;
            controlsVisible = true;
            new Handler().postDelayed(hideControlsTask, 200L);
            lastTouchMs = SystemClock.uptimeMillis();
            playerControlsLayout.setVisibility(View.VISIBLE);
        }
    }

    // Resize modes in the order shown in the aspect ratio dialog.
    public final void initAspectRatioModes() {
        try {
            // Clearing first keeps repeated calls from duplicating entries.
            aspectRatioModes.clear();
            aspectRatioModes.add(Integer.valueOf(0));
            aspectRatioModes.add(Integer.valueOf(3));
            aspectRatioModes.add(Integer.valueOf(4));
            aspectRatioModes.add(Integer.valueOf(1));
            aspectRatioModes.add(Integer.valueOf(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds AppConfig.serverUrl + streamId to the m3u history unless it is already there.
     */
    public final void addToHistoryM3u() {
        try {
            HistoryStore history = favoritesList;
            if (history != null && !history.getMovies().contains(AppConfig.serverUrl + streamId)) {
                favoritesList.addMovie(AppConfig.serverUrl + streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resolves a playable link for a movie on a worker thread, then reopens the player.
    public final class StreamLoader implements Runnable {
        /**
         * Set by the activity when a newer loader replaces this one; checked between attempts and
         * before posting to the UI thread.
         */
        public boolean cancelled;
        /**
         * Link from the last createLink call; an empty string when none was obtained.
         */
        public String result;
        public Context context;
        public VodMovie movie;
        /**
         * Focus hint ("nextmovie" or "previousmovie") passed on to openMoviePlayer.
         */
        public String source;

        /**
         * Makes up to two createLink attempts, connecting the shared session when there is none
         * and again before the retry. Connection status 2 ends the thread without reopening
         * anything, and any other non-zero status stops the attempts. The UI thread then opens the
         * player only when StalkerApi.lastStatusCode is 0, using the created link or, if that is
         * empty, the movie's own url.
         */
        @Override
        public final void run() {
            result = "";
            boolean retry = false;
            int attempts = 0;
            do {
                if (retry || StalkerSession.current == null) {
                    int status = StalkerApi.connect(StalkerSession.current = StalkerApi.newSession(), context);
                    if (status == 2) {
                        return;
                    }
                    if (status != 0) {
                        break;
                    }
                }
                // Titles with an absolute http, https, rtmp or rtsp url are requested as
                // /media/<movieId>.mpg, and any other url is sent as the command itself. Example:
                // movieId 42 with an http url gives /media/42.mpg.
                String path = StringUtils.concat(StringUtils.newBuilder("/media/"), movie.movieId, ".mpg");
                VodMovie current = movie;
                String streamParam = current.seriesParam;
                if (!current.url.startsWith("http://") && !movie.url.startsWith("https://") && !movie.url.startsWith("rtmp://")
                        && !movie.url.startsWith("rtsp://")) {
                    path = movie.url;
                }
                result = StalkerApi.createLink(StalkerSession.current, path, streamParam);
                // the server may answer the first request with 403; try once more
                retry = StalkerApi.lastStatusCode == 403 && ++attempts < 2;
            } while (retry && !cancelled);
            // A loader cancelled by this point doesn't reopen the player.
            if (cancelled) {
                return;
            }
            ExoNewMoviesPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ExoNewMoviesPlayerActivity activity = ExoNewMoviesPlayerActivity.this;
                    BaseMovie item = StreamLoader.this.movie;
                    String link = StreamLoader.this.result;
                    String focus = StreamLoader.this.source;
                    // lastStatusCode is a static in StalkerApi, so it holds the result of the
                    // latest call made through it when this runs.
                    if (StalkerApi.lastStatusCode == 0) {
                        activity.openMoviePlayer(link != null && !link.isEmpty() ? link : item.url, item.description, item.screenshotUrl, item.name, focus);
                    }
                }
            });
        }

        public StreamLoader(Context context, VodMovie movie, String source) {
            this.context = context;
            this.movie = movie;
            this.source = source;
        }
    }

    /**
     * Reports the stop to the current Stalker session off the UI thread; onPause starts it.
     */
    public final class ClearCacheTask extends AsyncTask<Integer, Void, String> {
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
     * One queued page range for a category.
     */
    public final class DownloadItem {
        public Category chunk;
        public int startIndex;
        public int endIndex;

        /**
         * Two items match when both categories are null, whatever the ranges, or when the category
         * index matches, the ids match ignoring case and start and end are equal. enqueueDownload
         * relies on this to skip duplicates.
         */
        @Override
        public final boolean equals(Object obj) {
            if (obj instanceof DownloadItem) {
                DownloadItem other = (DownloadItem) obj;
                Category otherChunk = other.chunk;
                if (otherChunk == null && chunk == null) {
                    return true;
                }
                if (otherChunk != null) {
                    Category ownChunk = chunk;
                    if (ownChunk != null) {
                        if (otherChunk.index != ownChunk.index) {
                            return false;
                        }
                        if (otherChunk.id.equalsIgnoreCase(ownChunk.id) && other.startIndex == startIndex && other.endIndex == endIndex) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        public DownloadItem(Category chunk, int startIndex, int endIndex) {
            this.chunk = chunk;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }

    /**
     * Loads one page range of a category into AppCache.records in the background, then starts the
     * next queued range.
     */
    public final class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Outer instance captured for use in both the background and the UI callbacks.
         */
        public ExoNewMoviesPlayerActivity activity = ExoNewMoviesPlayerActivity.this;
        public int startIndex;
        public int endIndex;
        public Category chunk;

        /**
         * Connects a session first when none exists. A failed connect returns early, yet
         * onPostExecute still removes the item, so that range is dropped, not retried.
         */
        @Override
        public final String doInBackground(String... params) {
            activity.downloadInProgress = true;
            Log.d(TAG, "doInBackground: called movies");
            if (StalkerSession.current == null) {
                int status = StalkerApi.connect(StalkerSession.current = StalkerApi.newSession(), activity);
                if (status == 2) {
                    return null;
                }
                if (status != 0) {
                    return null;
                }
            }
            try {
                Category current = chunk;
                if (current != null) {
                    // The loaded titles are appended to AppCache.records, the list that
                    // categoryIndex 0 navigation indexes.
                    AppCache.addRecords(StalkerApi.loadMovies(StalkerSession.current, current, startIndex, endIndex));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Skipped once the activity is finishing, which leaves the queue and downloadInProgress as
         * they were.
         */
        @Override
        public final void onPostExecute(String result) {
            ExoNewMoviesPlayerActivity owner = activity;
            if (!owner.isFinishing) {
                try {
                    Log.d(TAG, "onMovieListDownloaded: movies");
                    // Removing the head here, not when the task starts, keeps a running range in
                    // the queue, where enqueueDownload's duplicate check sees it.
                    owner.downloadQueue.remove(0);
                    owner.downloadInProgress = false;
                    owner.startNextDownload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public DownloadTask(Category chunk, int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.chunk = chunk;
        }

        @Override
        public final void onProgressUpdate(String... values) {
        }
    }
}
