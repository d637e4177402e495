/*
 * Full-screen movie player built on an IjkVideoView. Each activity instance plays one URL, and it
 * moves to the next or previous title by restarting itself with new intent extras. The "portal"
 * extra picks the source list: the static playlist lists, the favourites and history stores, or a
 * portal reached through StalkerApi on a background StreamLinkLoader thread. For playlist movies,
 * details come from a Volley info request. Seeking is previewed first: key presses and fast-mode
 * ticks move forwardTarget or backwardTarget away from seekBasePosition, and seekRunnable calls
 * seekTo once the keys have been idle for a second. Self-reposting Handler runnables drive the
 * clock, the progress bar and the control auto-hide. Resume positions live in the shared static
 * ProgressStore, keyed by movie name.
 */
package com.media.alriyadtifi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.android.volley.Response;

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

import com.android.volley.toolbox.Volley;

import com.media.alriyadtifi.M3uVod.M3uMoviesActivity;
import com.media.alriyadtifi.M3uVod.M3uTvSeriesActivity;
import com.warkiz.widget.IndicatorSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;
import app.livetv.db.ProgressStore;
import app.livetv.db.MovieFavouritesStore;
import app.livetv.db.MovieHistoryStore;
import app.model.StreamIndex;
import app.model.Movie;
import app.ui.AppCache;
import app.ui.AppConfig;
import app.ui.Category;
import app.ui.StalkerApi;
import app.ui.LocaleHelper;
import app.ui.VodMovie;
import app.ui.NonHidingMediaController;
import app.ui.StalkerSession;
import app.util.ProgressCalculator;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;
import com.android.volley.toolbox.StringRequest;

/**
 * The activity registers itself as the click listener for the icons and as the error, completion
 * and prepared listener of the video view in onCreate, so onClick, onError, onCompletion and
 * onPrepared below are those callbacks.
 */
public class IjkBoxPlayerActivity extends androidx.appcompat.app.AppCompatActivity implements
        View.OnClickListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    /**
     * Static, so every player instance shares one ProgressStore; onCreate creates it only while it
     * is still null. exitPlayer writes positions and onPrepared reads them to offer resuming.
     * onCompletion and the resume dialog's start button remove them. Every access is keyed by
     * movieName.
     */
    public static ProgressStore timingStore;
    /**
     * Screen height in pixels as read in onCreate. It snaps to 1080 when strictly between 1000 and
     * 1400, and to 720 when strictly between 650 and 800; for example 1200 becomes 1080 while 900
     * stays 900. Static, so all instances share the value written by the latest onCreate.
     */
    public static int displayHeight;
    /**
     * Screen width in pixels. It snaps to 1920 when strictly between 1850 and 2000, and to 1280
     * when strictly between 1200 and 1350; a width of 1366 lies outside both ranges and stays as
     * read.
     */
    public static int displayWidth;

    public ProgressCalculator timeUtil;
    public TextView playbackSpeedText;
    public String movieName;
    public ImageView playbackSpeedImage;
    /**
     * Filled in onCreate; its densityDpi is passed to HomeActivity.isTvDevice whenever a dialog
     * chooses between its TV and box layouts.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Read from the isTablet boolean resource. It decides whether onCreate hides the action bar
     * and system bars, and whether hideSystemUi does anything at all.
     */
    public boolean isTablet;
    public LinearLayout forwardBackwardLayout;
    public LinearLayout optionsLayout;
    public TextView secForwardText;
    /**
     * Seconds added up by the current forward preview. It grows by forwardStep on every press or
     * tick and is multiplied by 1000 before being added to seekBasePosition. seekRunnable turns it
     * into milliseconds in place for the seek and then resets it to 0, and every backward action
     * clears it.
     */
    public int forwardSeconds;
    /**
     * Backward counterpart of forwardSeconds. Each step is subtracted, so it goes negative, and
     * seekBasePosition plus backwardSeconds times 1000 is the backward target.
     */
    public int backwardSeconds;
    /**
     * Direction of the pending preview; the preview methods set one and clear the other.
     * seekRunnable reads these flags to choose which target to seek to. When the direction flips,
     * they also decide whether the new base is the other direction's target.
     */
    public boolean isForwarding;
    public boolean isBackwarding;
    /**
     * True until the first onPrepared. Only that prepare sets the pause icon and may offer the
     * resume dialog; later prepares, such as the reload after an audio track switch, skip that
     * block.
     */
    public boolean firstPrepare;
    /**
     * Playback position in milliseconds at the moment an audio track was picked. onPrepared seeks
     * back to it after the reload if it is not past the new duration.
     */
    public int audioSwitchPosition;
    /**
     * uptimeMillis of the latest seek press or fast-mode tick. seekRunnable applies nothing until
     * 1000 ms have passed since this stamp, so every press extends the wait.
     */
    public long lastSeekKeyTime;
    /**
     * Set when an audio track is chosen and never cleared. From then on, every rendering start
     * reapplies selectedAudioTrack and every prepare seeks to audioSwitchPosition.
     */
    public boolean audioTrackChanged;
    /**
     * Index into the player's track-info array, not into audioTracks, as looked up through
     * audioTrackIndexes.
     */
    public int selectedAudioTrack;
    public String videoUrl;
    /**
     * Copy of movieName taken in the first onPrepared. The resume dialog's start button uses it to
     * drop the saved entry.
     */
    public String resumeName;
    public int episodePosition;
    /**
     * Set by exitPlayer and onDestroy. clockRunnable and progressRunnable stop reposting once it
     * is true, and DownloadTask then skips its queue bookkeeping.
     */
    public boolean isClosing;
    public TextView dayText;
    public TextView dateText;
    public TextView timeText;
    public DownloadTask downloadTask;
    /**
     * Guards dequeueDownload so that at most one DownloadTask runs at a time. It is set before the
     * task starts and cleared in onPostExecute.
     */
    public boolean isDownloading;
    public ImageView vodLogo;
    /**
     * uptimeMillis when showControls last showed or refreshed the controls; controlsHideRunnable
     * hides them 5000 ms after this.
     */
    public long controlsShownTime;
    public TextView vodNameText;
    public TextView upperMovieName;
    public TextView yearGenreText;
    /**
     * Millisecond position that previews count from, captured only while the matching capture flag
     * is set. It comes from the player's current position, or from the other direction's target
     * when the direction has just flipped. So a backward preview that reached 50 s and then turns
     * forward continues from 50 s.
     */
    public int seekBasePosition;
    /**
     * Mirrors the seek bar's focus through its focus listener. While the controls are visible,
     * left and right keys seek only when this is true.
     */
    public boolean seekBarFocused;
    public TextView descriptionText;
    public ImageView livePoster;
    /**
     * Cleared by setPlaybackSpeed for every speed above 1 and read by the delayed check posted for
     * speed 1.
     */
    public boolean hideSpeedOnNormal;
    public LinearLayout tvLayout;
    public LinearLayout vodLayout;

    public ImageView playPauseIcon;
    public ImageView nextIcon;
    public ImageView prevIcon;
    public ImageView forwardIcon;
    public ImageView backwardIcon;
    public ImageView backIcon;
    public ImageView audioTrackIcon;
    public ImageView favouriteIcon;
    public ImageView subtitleIcon;
    public ImageView zoomIcon;
    public ImageView settingsIcon;

    // set when a backward seek has to take the current position as its base
    public boolean captureBackwardBase;
    // set when a forward seek has to take the current position as its base
    public boolean captureForwardBase;

    public String movieGenre;
    public String movieYear;
    public String username;
    public String password;
    /**
     * Holds the current text of R.string.add_fav or R.string.remove_fav, set by the two update
     * icon methods in onCreate. Both toggle methods compare it with add_fav to choose between
     * adding and removing, so it must be set before they run.
     */
    public String favouriteState;
    /**
     * Form fields for the next loadVodInfo request, filled by the playlist next and previous
     * methods with credentials, the action and the vod id.
     */
    public HashMap<String, String> requestParams;
    public IjkVideoView ijkVideoView;
    public VodMovie movie;
    public String streamId;
    public NonHidingMediaController mediaController;
    public Category category;
    public HistoryStore historyStore;
    public IjkMediaPlayer ijkMediaPlayer;
    /**
     * Position of the current title in whichever list categoryIndex selects. Next and previous
     * move it by one and pass it to the restarted activity as mIndex; exitPlayer also publishes
     * it.
     */
    public int movieIndex;
    /**
     * Taken from the catIndex extra. The navigation methods treat 1 as the favourites list and 2
     * as the history list in reverse stored order. 0 and every other value select a main list, and
     * which list that is depends on the method.
     */
    public int categoryIndex;
    /**
     * Playlist movie chosen by playNextM3uMovie or playPreviousM3uMovie. It is reset to null
     * first, so it stays null at either end of the list and then no request is made.
     */
    public Movie nextStream;
    /**
     * The newest background link resolver. Starting a new one sets cancelled on the previous one,
     * so only the newest can start playback.
     */
    public StreamLinkLoader streamLinkLoader;
    public MovieFavouritesStore stalkerFavouritesStore;
    public MovieHistoryStore vodStore;
    /**
     * Set by onError and cleared by playChannel. While it is set, onCompletion leaves the saved
     * resume position in place.
     */
    public boolean playbackError;
    public RelativeLayout upperLayout;
    /**
     * True while a showControls auto-hide cycle is running. While it is true and the controls are
     * visible, showControls only refreshes the timestamp.
     */
    public boolean controlsShown;
    public LinearLayout controlsLayout;
    public TextView resolutionText;
    public IndicatorSeekBar seekBar;
    public TextView durationLabel;

    /**
     * Language strings of the audio tracks found at rendering start, in track order, as shown by
     * showAudioTrackDialog. Two tracks with the same language give two rows, but audioTrackIndexes
     * keeps only the later index for that key, so both rows select the later track.
     */
    public ArrayList<String> audioTracks = new ArrayList<String>();
    /**
     * Maps a language string to its index in the track-info array, filled alongside audioTracks.
     */
    public HashMap<String, Integer> audioTrackIndexes = new HashMap<String, Integer>();
    /**
     * Owns the progressRunnable loop; the other loops each post through a new Handler.
     */
    public Handler progressHandler = new Handler();
    public String description = "";
    public String logoUrl = "";

    /**
     * Press-burst state shared by seekForward and seekBackward. A press within seekPressInterval
     * ms of the previous one raises seekPressCount, which picks the step in seconds; a slower
     * press resets the count and the step to 10.
     */
    public long lastSeekPressTime = 0;
    public long seekPressInterval = 500;
    public int forwardStep = 10;
    public int backwardStep = 10;
    public int seekPressCount = 0;

    /**
     * Refreshes the day, date and time labels every 20 seconds after onCreate's first update. The
     * formats give the weekday name, the day, month name and year, and 24-hour time in the default
     * locale. The repost sits inside the try, so an exception ends the loop, and it stops once
     * isClosing is set.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                if (dayText != null && dateText != null && timeText != null) {
                    dayText.setText(dayFormat.format(c.getTime()));
                    dateText.setText(dateFormat.format(c.getTime()));
                    timeText.setText(timeFormat.format(c.getTime()));
                }
                if (!isClosing) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Marlo", "Exception in setTime");
            }
        }
    };

    /**
     * Last formatted position and duration written by progressRunnable.
     */
    public String currentTimeText = "";
    public String totalTimeText = "";

    /**
     * Every 500 ms, while no seek preview is showing, writes the position and remaining time into
     * durationLabel and a percentage into the seek bar. Skipping while the preview layout is
     * visible keeps it from overwriting the target the seek methods display. A negative duration
     * is treated as 0. Example: total 600,000 and current 150,000 give the current text, "/-",
     * then formatTime of 450,000. If the position is past the duration, the duration is shown as
     * the position. An exception stops the loop because the repost is inside the try.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    if (ijkVideoView != null) {
                        long totalDuration = ijkVideoView.getDuration();
                        long currentDuration = ijkVideoView.getCurrentPosition();

                        if (ijkVideoView.getDuration() < 0) {
                            totalDuration = 0;
                        }

                        currentTimeText = timeUtil.formatTime(currentDuration);
                        totalTimeText = timeUtil.formatTime(totalDuration);

                        if (currentDuration > totalDuration) {
                            durationLabel.setText(totalTimeText + "/-"
                                    + timeUtil.formatTime((totalDuration - currentDuration)));

                        } else {
                            durationLabel.setText(currentTimeText + "/-"
                                    + timeUtil.formatTime((totalDuration - currentDuration)));
                        }

                        int progress = timeUtil.getProgressPercentage(currentDuration, totalDuration);
                        seekBar.setProgress(progress);
                        seekBar.setIndicatorTextFormat("${PROGRESS}"
                                + currentTimeText);
                    }
                }
                if (!isClosing)
                    progressHandler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Run counter for indicatorHideRunnable; onCreate resets it to 0 before the first post.
     */
    public int indicatorHideCount = 0;

    /**
     * Hides the seek bar's indicator bubble repeatedly at start-up. The first run comes 100 ms
     * after onCreate posts it, and each run whose count is below 5 reposts itself 50 ms later.
     * Counts 0 through 5 therefore give six runs in all, the last about 350 ms after the first
     * post.
     */
    public Runnable indicatorHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                seekBar.getIndicator().getContentView()
                        .setVisibility(View.INVISIBLE);
            }

            if (indicatorHideCount < 5) {
                new Handler().postDelayed(indicatorHideRunnable,
                        50);
            }
            indicatorHideCount++;
        }
    };

    /**
     * Ends seekRunnable's 100 ms polling once a seek has been applied. Each new preview clears it
     * before posting seekRunnable.
     */
    public boolean seekApplied = false;

    /**
     * Applies a previewed seek once 1000 ms pass without a new press or tick, polling every 100 ms
     * until then. Forward seeks to base plus forwardSeconds in milliseconds, clamped to the
     * duration. Backward seeks to base plus the negative backwardSeconds in milliseconds, clamped
     * to 0. Example: base 300,000 with backwardSeconds -30 seeks to 270,000; with -400 the sum is
     * negative and it seeks to 0. Afterwards it resets speed state, restores focus order and
     * focusability, clears counters and flags, hides the preview and shows the controls.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSeekKeyTime > 1000) {
                    seekApplied = true;

                    if (secForwardText != null) {

                        Log.d("ExoNewMoviesPlayerAct", "run: " + timeUtil.formatTime(seekBasePosition));

                        if (isForwarding) {
                            Log.d("ExoNewMoviesPlayerAct", "run: " + timeUtil.formatTime(forwardTarget));

                            if (ijkVideoView != null) {

                                // forwardSeconds becomes milliseconds in place here; it is set
                                // back to 0 further down, so the next preview starts from zero
                                // seconds.
                                if ((seekBasePosition + forwardSeconds * 1000) <= ijkVideoView.getDuration()) {
                                    forwardSeconds *= 1000;
                                    ijkVideoView.seekTo(seekBasePosition
                                            + forwardSeconds);

                                } else {
                                    ijkVideoView
                                            .seekTo(ijkVideoView
                                                    .getDuration());
                                }

                            }
                        }

                        if (isBackwarding) {
                            Log.d("ExoNewMoviesPlayerAct", "run: " + timeUtil.formatTime(backwardTarget));
                            if (ijkVideoView != null) {
                                // Strictly greater than 0; a sum of exactly 0 takes the other
                                // branch, which also seeks to 0.
                                if ((seekBasePosition + backwardSeconds * 1000) > 0) {
                                    backwardSeconds *= 1000;
                                    ijkVideoView.seekTo(seekBasePosition
                                            + backwardSeconds);

                                } else {
                                    ijkVideoView
                                            .seekTo(0);
                                }

                            }
                        }
                        // resetPlaybackSpeed clears both direction flags and, 150 ms later, arms
                        // both base captures. The next preview therefore captures a fresh base
                        // from the current position.
                        resetPlaybackSpeed();
                        seekBar.setNextFocusDownId(R.id.play_pause_icon);
                        // Undoes setFocusableFalse, which the D-pad paths call before starting a
                        // preview.
                        setFocusableTrue(IjkBoxPlayerActivity.this);
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        isForwarding = false;
                        isBackwarding = false;

                        forwardBackwardLayout.setVisibility(View.GONE);

                        if (seekBar != null) {
                            seekBar.getIndicator().getContentView()
                                    .setVisibility(View.INVISIBLE);
                        }
                        showControls();
                    }

                } else {
                    // Still inside the idle window: poll again in 100 ms unless a seek has already
                    // been applied.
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
     * Pending page loads, handled head first and one at a time. The head stays in the list while
     * its DownloadTask runs and is removed in onPostExecute, so queueDownload's duplicate check
     * also matches the running item.
     */
    public ArrayList<DownloadItem> downloadQueue = new ArrayList<DownloadItem>();
    /**
     * Ends the controlsHideRunnable polling without hiding anything. Pausing, the fast modes and
     * the info key set it to keep the controls on screen until showControls is called again.
     */
    public boolean controlsHideDone = false;

    /**
     * Polls every 200 ms. Once 5000 ms have passed since controlsShownTime, it hides the upper and
     * control layouts and ends the cycle. showControls refreshes the timestamp, so the 5 seconds
     * count from the latest call, not from when the cycle began. Setting controlsHideDone stops
     * the polling without hiding, which is how a paused player keeps its controls visible.
     */
    public Runnable controlsHideRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                if (SystemClock.uptimeMillis() - controlsShownTime > 5000) {
                    controlsHideDone = true;
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);

                    controlsShown = false;

                } else {
                    if (!controlsHideDone) {
                        new Handler().postDelayed(controlsHideRunnable, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Millisecond targets last shown by the previews; when the opposite direction takes over, it
     * uses them as its new base.
     */
    public int forwardTarget = 0;
    public int backwardTarget = 0;
    /**
     * True while the fast-forward or fast-rewind tick should keep reposting; cleared by
     * resetPlaybackSpeed and by the single-step seek methods.
     */
    public boolean fastForwarding = false;
    public boolean fastRewinding = false;
    /**
     * True when the next fastForward or rewind call should first reset speed state. It is cleared
     * after that reset, so repeated presses step the speed up instead of starting over.
     */
    public boolean forwardReset = true;
    public boolean backwardReset = true;
    /**
     * Multiplier shown by the fast modes: 1, 2, 4, 8, 16 or 32. The video is paused in these
     * modes, and the multiplier only sets how many seconds each 100 ms tick adds to the preview.
     * Comparing this float with these whole numbers is exact.
     */
    public float playbackSpeed = 1.0f;

    /**
     * Fast-forward tick. Every 100 ms it moves the preview ahead by forwardStep seconds, so at x8
     * the target advances 80 seconds per real second. Each tick also refreshes lastSeekKeyTime, so
     * seekRunnable applies nothing until the ticks stop and a second passes.
     */
    public Runnable fastForwardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                forwardThePlaybackSpeed(IjkBoxPlayerActivity.this);

                if (fastForwarding) {
                    new Handler().postDelayed(fastForwardRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fast-rewind tick: each 100 ms it moves the preview back by backwardStep seconds while
     * fastRewinding stays true.
     */
    public Runnable fastRewindRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                backwardThePlaybackSpeed(IjkBoxPlayerActivity.this);

                if (fastRewinding) {
                    new Handler().postDelayed(fastRewindRunnable, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Playlist favourites, keyed by AppConfig.serverUrl plus the stream id; addToHistory writes
     * history keys in the same form.
     */
    public FavouritesStore m3uFavouritesStore = null;
    /**
     * Scratch list rebuilt on every playlist next or previous call from the favourites or history
     * keys; for categories 1 and 2, movieIndex indexes into it.
     */
    public Vector<Movie> favouriteStreams = new Vector<Movie>();

    /**
     * Static fast-forward tick that takes the activity. It arms the backward base capture,
     * captures the forward base if armed, and maps playbackSpeed to forwardStep seconds; speed 1
     * maps to 0, so a tick at normal speed moves nothing. It then adds the step and redraws the
     * preview text, seek bar and label. Example: base 60,000 ms at x4 gives forwardSeconds 12
     * after three ticks and a target of 72,000 ms. A target past the duration shows the duration
     * and 100 percent.
     */
    public static void forwardThePlaybackSpeed(IjkBoxPlayerActivity activity) {
        try {
            if (activity.ijkVideoView != null) {
                activity.captureBackwardBase = true;
                activity.backwardSeconds = 0;
                if (activity.captureForwardBase) {
                    if (activity.isBackwarding) {
                        activity.seekBasePosition = activity.backwardTarget;

                        Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");

                    } else {
                        activity.seekBasePosition = activity.ijkVideoView
                                .getCurrentPosition();

                        Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");

                    }
                    activity.captureForwardBase = false;

                }
                activity.isForwarding = true;
                activity.isBackwarding = false;
                if (activity.seekBar != null) {
                    activity.seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                if (activity.playbackSpeed == 1) {
                    activity.forwardStep = 0;
                } else if (activity.playbackSpeed == 2) {
                    activity.forwardStep = 2;
                } else if (activity.playbackSpeed == 4) {
                    activity.forwardStep = 4;
                } else if (activity.playbackSpeed == 8) {
                    activity.forwardStep = 8;
                } else if (activity.playbackSpeed == 16) {
                    activity.forwardStep = 16;
                } else if (activity.playbackSpeed == 32) {
                    activity.forwardStep = 32;
                }

                // A visible preview layout means a preview is already running and seekRunnable is
                // already polling, so only the stamp and the target change. Otherwise this is the
                // first tick and starts both.
                if (activity.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    activity.lastSeekKeyTime = SystemClock.uptimeMillis();
                    activity.forwardTarget = activity.seekBasePosition + (activity.forwardSeconds += activity.forwardStep) * 1000;

                    if (activity.forwardTarget <= activity.ijkVideoView.getDuration()) {

                        activity.secForwardText.setText(activity.timeUtil.formatTime(activity.forwardTarget) + " / "
                                + activity.timeUtil.formatTime(activity.ijkVideoView.getDuration()));

                    } else {
                        activity.secForwardText.setText(activity.timeUtil.formatTime(activity.ijkVideoView.getDuration())
                                + " / "
                                + activity.timeUtil.formatTime(activity.ijkVideoView.getDuration()));

                    }

                    if (activity.forwardTarget <= activity.ijkVideoView.getDuration()) {

                        int progress = activity.timeUtil.getProgressPercentage(activity.forwardTarget,
                                activity.ijkVideoView.getDuration());
                        activity.seekBar.setProgress(progress);
                        activity.seekBar.setIndicatorTextFormat("${PROGRESS}"
                                + activity.timeUtil.formatTime(activity.forwardTarget));

                        activity.durationLabel.setText(""
                                + activity.timeUtil.formatTime(activity.forwardTarget)
                                + "/-"
                                + activity.timeUtil.formatTime((activity.ijkVideoView.getDuration() - activity.forwardTarget)));

                    } else {
                        activity.seekBar.setProgress(100);
                        activity.seekBar.setIndicatorTextFormat("${PROGRESS}"
                                + activity.timeUtil.formatTime(activity.ijkVideoView.getDuration()));

                        activity.durationLabel.setText(""
                                + activity.timeUtil.formatTime(activity.ijkVideoView.getDuration())
                                + "/-00:00:00");
                    }

                } else {
                    // Cleared before posting, so the new seekRunnable keeps polling until the keys
                    // go idle.
                    activity.seekApplied = false;
                    new Handler().postDelayed(activity.seekRunnable, 100);
                    activity.lastSeekKeyTime = SystemClock.uptimeMillis();
                    activity.forwardBackwardLayout.setVisibility(View.VISIBLE);
                    activity.forwardTarget = activity.seekBasePosition + (activity.forwardSeconds += activity.forwardStep) * 1000;

                    if (activity.forwardTarget <= activity.ijkVideoView.getDuration()) {

                        activity.secForwardText.setText(activity.timeUtil.formatTime(activity.forwardTarget) + " / "
                                + activity.timeUtil.formatTime(activity.ijkVideoView.getDuration()));

                    } else {
                        activity.secForwardText.setText(activity.timeUtil.formatTime(activity.ijkVideoView.getDuration())
                                + " / "
                                + activity.timeUtil.formatTime(activity.ijkVideoView.getDuration()));

                    }

                    if (activity.forwardTarget <= activity.ijkVideoView.getDuration()) {
                        int progress = activity.timeUtil.getProgressPercentage(activity.forwardTarget,
                                activity.ijkVideoView.getDuration());
                        activity.seekBar.setProgress(progress);
                        activity.seekBar.setIndicatorTextFormat("${PROGRESS}"
                                + activity.timeUtil.formatTime(activity.forwardTarget));

                        activity.durationLabel.setText(""
                                + activity.timeUtil.formatTime(activity.forwardTarget)
                                + "/-"
                                + activity.timeUtil.formatTime((activity.ijkVideoView.getDuration() - activity.forwardTarget)));

                    } else {

                        activity.seekBar.setProgress(100);
                        activity.seekBar.setIndicatorTextFormat("${PROGRESS}"
                                + activity.timeUtil.formatTime(activity.ijkVideoView.getDuration()));

                        activity.durationLabel.setText(""
                                + activity.timeUtil.formatTime(activity.ijkVideoView.getDuration())
                                + "/-00:00:00");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static fast-rewind tick mirroring forwardThePlaybackSpeed. It arms the forward base capture
     * and clears forwardSeconds. It takes the base from forwardTarget when the direction flips, or
     * from the current position otherwise, then subtracts backwardStep seconds per tick. Example:
     * base 200,000 ms at x16 gives backwardSeconds -80 after five ticks and a target of 120,000
     * ms. A target at or below 0 shows 0:00 and 0 percent.
     */
    public static void backwardThePlaybackSpeed(IjkBoxPlayerActivity activity) {
        try {
            if (activity.ijkVideoView != null) {
                activity.captureForwardBase = true;
                activity.forwardSeconds = 0;
                if (activity.captureBackwardBase) {
                    if (activity.isForwarding) {
                        activity.seekBasePosition = activity.forwardTarget;
                        Log.d("ExoNewMoviesPlayerAct",
                                "backwardThePlaybackSpeedPlease: in if "
                                        + activity.timeUtil.formatTime(activity.seekBasePosition));
                    } else {
                        Log.d("ExoNewMoviesPlayerAct",
                                "backwardThePlaybackSpeedPlease: in else");

                        activity.seekBasePosition = activity.ijkVideoView
                                .getCurrentPosition();

                    }
                    activity.captureBackwardBase = false;

                }
                activity.isForwarding = false;
                activity.isBackwarding = true;
                if (activity.seekBar != null) {
                    activity.seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                if (activity.playbackSpeed == 1) {
                    activity.backwardStep = 0;
                } else if (activity.playbackSpeed == 2) {
                    activity.backwardStep = 2;
                } else if (activity.playbackSpeed == 4) {
                    activity.backwardStep = 4;
                } else if (activity.playbackSpeed == 8) {
                    activity.backwardStep = 8;
                } else if (activity.playbackSpeed == 16) {
                    activity.backwardStep = 16;
                } else if (activity.playbackSpeed == 32) {
                    activity.backwardStep = 32;
                }

                if (activity.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    activity.lastSeekKeyTime = SystemClock.uptimeMillis();

                    activity.backwardTarget = activity.seekBasePosition + (activity.backwardSeconds -= activity.backwardStep) * 1000;

                    if (activity.backwardTarget > 0) {

                        activity.secForwardText.setText(activity.timeUtil.formatTime(activity.backwardTarget)
                                + " / "
                                + activity.timeUtil.formatTime(activity.ijkVideoView
                                .getDuration()));

                    } else {
                        activity.secForwardText.setText("0:00" + " / "
                                + activity.timeUtil.formatTime(activity.ijkVideoView
                                .getDuration()));
                    }

                    if (activity.backwardTarget > 0) {

                        int progress = activity.timeUtil.getProgressPercentage(
                                activity.backwardTarget, activity.ijkVideoView.getDuration());
                        activity.seekBar.setProgress(progress);
                        activity.seekBar.setIndicatorTextFormat("${PROGRESS}"
                                + activity.timeUtil
                                .formatTime(activity.backwardTarget));

                        activity.durationLabel.setText(""
                                + activity.timeUtil.formatTime(activity.backwardTarget)
                                + "/-"
                                + activity.timeUtil.formatTime((activity.ijkVideoView
                                .getDuration() - activity.backwardTarget)));
                    } else {
                        // At or below zero the preview pins to the start, and seekRunnable will
                        // seek to 0 as well.
                        activity.seekBar.setProgress(0);
                        activity.seekBar.setIndicatorTextFormat("${PROGRESS}"
                                + "00:00");
                        activity.durationLabel.setText("0:00");
                    }

                } else {
                    activity.seekApplied = false;

                    new Handler().postDelayed(activity.seekRunnable, 100);
                    activity.lastSeekKeyTime = SystemClock.uptimeMillis();
                    activity.forwardBackwardLayout.setVisibility(View.VISIBLE);

                    activity.backwardTarget = activity.seekBasePosition + (activity.backwardSeconds -= activity.backwardStep) * 1000;

                    if (activity.backwardTarget > 0) {

                        activity.secForwardText.setText(activity.timeUtil.formatTime(activity.backwardTarget)
                                + " / "
                                + activity.timeUtil.formatTime(activity.ijkVideoView
                                .getDuration()));

                    } else {
                        activity.secForwardText.setText("0:00" + " / "
                                + activity.timeUtil.formatTime(activity.ijkVideoView
                                .getDuration()));
                    }

                    if (activity.backwardTarget > 0) {

                        int progress = activity.timeUtil.getProgressPercentage(
                                activity.backwardTarget, activity.ijkVideoView.getDuration());
                        activity.seekBar.setProgress(progress);
                        activity.seekBar.setIndicatorTextFormat("${PROGRESS}"
                                + activity.timeUtil
                                .formatTime(activity.backwardTarget));

                        activity.durationLabel.setText(""
                                + activity.timeUtil.formatTime(activity.backwardTarget)
                                + "/-"
                                + activity.timeUtil.formatTime((activity.ijkVideoView
                                .getDuration() - activity.backwardTarget)));
                    } else {
                        activity.seekBar.setProgress(0);
                        activity.seekBar.setIndicatorTextFormat("${PROGRESS}"
                                + "0:00");
                        activity.durationLabel.setText("0:00");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a page load unless an equal item is already waiting or running, then tries to start
     * the queue head. Two calls with the same category and the values 2 and 3 leave one item.
     * While a load runs, dequeueDownload does nothing, so the new item waits until onPostExecute
     * chains to it.
     */
    public final void queueDownload(Category p, int s, int e) {
        DownloadItem itm = new DownloadItem(p, s, e);
        boolean isAvailable = false;
        for (DownloadItem item : downloadQueue) {
            if (item.equals(itm)) {
                isAvailable = true;
                Log.d("downloads", "found same download item " + s + " " + e);
                break;
            }
        }

        if (!isAvailable) {
            downloadQueue.add(itm);

        }

        dequeueDownload();

    }

    /**
     * Single D-pad step forward. It stops any fast mode, shows the controls and captures the base
     * if armed: from backwardTarget when a backward preview was active, otherwise from the current
     * position. Quick repeated presses grow forwardStep: counts 0 to 5 give 10 seconds, 6 to 10
     * give 30, 15 to 20 give 60, and any other count 120. Example: from a 120,000 ms base, three
     * quick presses make forwardSeconds 30 and the target 150,000 ms. seekRunnable performs the
     * actual seek.
     */
    public final void seekForward() {
        try {
            captureBackwardBase = true;
            backwardSeconds = 0;
            if (captureForwardBase) {
                if (isBackwarding) {
                    seekBasePosition = backwardTarget;
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");
                } else {
                    seekBasePosition = ijkVideoView.getCurrentPosition();
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                }
                captureForwardBase = false;
            }
            isForwarding = true;
            isBackwarding = false;
            fastForwarding = false;
            fastRewinding = false;
            showControls();
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // repeated presses within the interval make the step grow
            if (SystemClock.elapsedRealtime() - lastSeekPressTime < seekPressInterval) {
                if (seekPressCount >= 0 && seekPressCount <= 5) {
                    forwardStep = 10;
                } else if (seekPressCount >= 5 && seekPressCount <= 10) {
                    forwardStep = 30;
                } else if (seekPressCount >= 15 && seekPressCount <= 20) {
                    forwardStep = 60;
                } else {
                    forwardStep = 120;
                }
            } else {
                forwardStep = 10;
                seekPressCount = 0;
            }
            seekPressCount++;
            // Stamped with elapsedRealtime to match the interval test above. The idle test in
            // seekRunnable uses the separate uptimeMillis stamp, and each clock is only compared
            // with its own readings.
            lastSeekPressTime = SystemClock.elapsedRealtime();

            // With a preview already showing, this extends the idle wait and moves the target;
            // otherwise it starts a new preview and the seekRunnable poll.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekKeyTime = SystemClock.uptimeMillis();
                forwardTarget = seekBasePosition + (forwardSeconds += forwardStep) * 1000;

                if (forwardTarget <= ijkVideoView.getDuration()) {
                    secForwardText.setText(timeUtil.formatTime(forwardTarget) + " / "
                            + timeUtil.formatTime(ijkVideoView.getDuration()));
                    int progress = timeUtil.getProgressPercentage(forwardTarget, ijkVideoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(forwardTarget));
                    durationLabel.setText("" + timeUtil.formatTime(forwardTarget) + "/-"
                            + timeUtil.formatTime(ijkVideoView.getDuration() - forwardTarget));
                } else {
                    secForwardText.setText(timeUtil.formatTime(ijkVideoView.getDuration()) + " / "
                            + timeUtil.formatTime(ijkVideoView.getDuration()));
                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(ijkVideoView.getDuration()));
                    durationLabel.setText("" + timeUtil.formatTime(ijkVideoView.getDuration()) + "/-00:00:00");
                }
            } else {
                seekApplied = false;
                new Handler().postDelayed(seekRunnable, 100);
                lastSeekKeyTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                forwardTarget = seekBasePosition + (forwardSeconds += forwardStep) * 1000;

                if (forwardTarget <= ijkVideoView.getDuration()) {
                    secForwardText.setText(timeUtil.formatTime(forwardTarget) + " / "
                            + timeUtil.formatTime(ijkVideoView.getDuration()));
                    int progress = timeUtil.getProgressPercentage(forwardTarget, ijkVideoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(forwardTarget));
                    durationLabel.setText("" + timeUtil.formatTime(forwardTarget) + "/-"
                            + timeUtil.formatTime(ijkVideoView.getDuration() - forwardTarget));
                } else {
                    secForwardText.setText(timeUtil.formatTime(ijkVideoView.getDuration()) + " / "
                            + timeUtil.formatTime(ijkVideoView.getDuration()));
                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(ijkVideoView.getDuration()));
                    durationLabel.setText("" + timeUtil.formatTime(ijkVideoView.getDuration()) + "/-00:00:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single D-pad step backward with the same base capture and step sizes as seekForward,
     * subtracting instead of adding. Example: base 90,000 ms and one press give backwardSeconds
     * -10 and a target of 80,000 ms. A positive target returns right after drawing. A target at or
     * below 0 shows 0:00 and 0 percent, then reaches the shared label update at the end, which
     * sets the duration label to 0:00.
     */
    public final void seekBackward() {
        try {
            captureForwardBase = true;
            forwardSeconds = 0;
            if (captureBackwardBase) {
                if (isForwarding) {
                    seekBasePosition = forwardTarget;
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if "
                            + timeUtil.formatTime(seekBasePosition));
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");
                    seekBasePosition = ijkVideoView.getCurrentPosition();
                }
                captureBackwardBase = false;
            }
            isForwarding = false;
            isBackwarding = true;
            fastForwarding = false;
            fastRewinding = false;
            showControls();
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // repeated presses within the interval make the step grow
            if (SystemClock.elapsedRealtime() - lastSeekPressTime < seekPressInterval) {
                if (seekPressCount >= 0 && seekPressCount <= 5) {
                    backwardStep = 10;
                } else if (seekPressCount >= 5 && seekPressCount <= 10) {
                    backwardStep = 30;
                } else if (seekPressCount >= 15 && seekPressCount <= 20) {
                    backwardStep = 60;
                } else {
                    backwardStep = 120;
                }
            } else {
                backwardStep = 10;
                seekPressCount = 0;
            }
            seekPressCount++;
            lastSeekPressTime = SystemClock.elapsedRealtime();

            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekKeyTime = SystemClock.uptimeMillis();
                backwardTarget = seekBasePosition + (backwardSeconds -= backwardStep) * 1000;

                if (backwardTarget > 0) {
                    secForwardText.setText(timeUtil.formatTime(backwardTarget) + " / "
                            + timeUtil.formatTime(ijkVideoView.getDuration()));
                    int progress = timeUtil.getProgressPercentage(backwardTarget, ijkVideoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(backwardTarget));
                    durationLabel.setText("" + timeUtil.formatTime(backwardTarget) + "/-"
                            + timeUtil.formatTime(ijkVideoView.getDuration() - backwardTarget));
                    return;
                }
                secForwardText.setText("0:00 / " + timeUtil.formatTime(ijkVideoView.getDuration()));
                seekBar.setProgress(0);
                seekBar.setIndicatorTextFormat("${PROGRESS}0:00");
            } else {
                seekApplied = false;
                new Handler().postDelayed(seekRunnable, 100);
                lastSeekKeyTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                backwardTarget = seekBasePosition + (backwardSeconds -= backwardStep) * 1000;

                if (backwardTarget > 0) {
                    secForwardText.setText(timeUtil.formatTime(backwardTarget) + " / "
                            + timeUtil.formatTime(ijkVideoView.getDuration()));
                    int progress = timeUtil.getProgressPercentage(backwardTarget, ijkVideoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(backwardTarget));
                    durationLabel.setText("" + timeUtil.formatTime(backwardTarget) + "/-"
                            + timeUtil.formatTime(ijkVideoView.getDuration() - backwardTarget));
                    return;
                }
                secForwardText.setText("0:00 / " + timeUtil.formatTime(ijkVideoView.getDuration()));
                seekBar.setProgress(0);
                seekBar.setIndicatorTextFormat("${PROGRESS}0:00");
            }
            durationLabel.setText("0:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or removes the current portal movie in stalkerFavouritesStore under AppConfig.baseUrl,
     * flipping favouriteState and the favourite drawable. A category whose censored field is 1 is
     * refused with a toast. With a null movie or category nothing happens, and any exception is
     * only printed.
     */
    public final void toggleStalkerFavourite() {
        try {
            if (movie != null) {
                Category currentCategory = category;
                if (currentCategory != null) {
                    if (currentCategory.censored == 1) {
                        Toast
                                .makeText(IjkBoxPlayerActivity.this,
                                        "Cannot add to favorites...",
                                        Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (favouriteState.equals(getResources().getString(R.string.add_fav))) {
                        if (stalkerFavouritesStore != null) {
                            favouriteState = getResources().getString(R.string.remove_fav);
                            stalkerFavouritesStore.add(movie, AppConfig.baseUrl);
                            favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                            Toast.makeText(IjkBoxPlayerActivity.this,
                                    "Added To Favorites.", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        try {
                            if (stalkerFavouritesStore != null) {
                                favouriteState = getResources().getString(
                                        R.string.add_fav);
                                stalkerFavouritesStore.remove(movie, AppConfig.baseUrl);
                                favouriteIcon.setBackgroundResource(R.drawable.favourite);
                                Toast.makeText(IjkBoxPlayerActivity.this,
                                        "Removed From Favorites.",
                                        Toast.LENGTH_LONG).show();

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
     * Records the movie field in the portal history store if it is not there yet, then restarts
     * this activity for the given URL and finishes the current one. mIndex and catIndex keep list
     * navigation going, sFocus picks the focused button, and portal "stalkerplay" sends later next
     * and previous calls to the portal methods. A failing history write is printed and does not
     * stop the restart.
     */
    public final void playStalkerMovie(String url, String description, String logo, String name, String focus) {

        try {
            if (vodStore != null && movie != null) {
                if (!vodStore.contains(movie.movieId, AppConfig.baseUrl)) {
                    vodStore.add(movie, AppConfig.baseUrl);
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        Intent intent_video = new Intent(IjkBoxPlayerActivity.this,
                IjkBoxPlayerActivity.class);
        intent_video.putExtra("url", url);
        intent_video.putExtra("description", description);
        intent_video.putExtra("logo", logo);
        intent_video.putExtra("name", name);
        intent_video.putExtra("orgName", name);

        intent_video.putExtra("vodOrSeries", "vod");
        intent_video.putExtra("mIndex", movieIndex);
        intent_video.putExtra("catIndex", categoryIndex);
        intent_video.putExtra("sFocus", focus);
        intent_video.putExtra("portal", "stalkerplay");
        startActivity(intent_video);
        finish();
    }

    /**
     * Picks the next playlist movie from the list categoryIndex selects and requests its details;
     * playback starts later, in loadVodInfo's response. A favourites or history key counts only if
     * it starts with AppConfig.serverUrl and the rest names a movie in Movie.moviesById, so
     * movieIndex moves within the filtered list. Example: the key serverUrl plus "512" looks up id
     * "512". At the end of a list nothing is requested. The outer check needs
     * MoviesOneActivity.channelList even for categories 1 and 2.
     */
    public final void playNextM3uMovie() {
        try {
            Vector<Movie> movies = MoviesOneActivity.channelList;
            if (movies != null) {
                nextStream = null;
                if (categoryIndex == 0) {
                    int moviesCount = movies.size();
                    int goTo = movieIndex + 1;
                    if (goTo < moviesCount) {
                        movieIndex = goTo;
                        nextStream = MoviesOneActivity.channelList.get(goTo);
                    }
                } else if (categoryIndex == 1) {
                    // Rebuilt from the store on every call, so favourites changed since the
                    // activity started are reflected.
                    favouriteStreams.clear();
                    if (m3uFavouritesStore != null) {
                        Vector<String> favScrs = m3uFavouritesStore.getMovies();
                        for (String src : favScrs) {
                            try {
                                if (src.startsWith(AppConfig.serverUrl)
                                        && Movie.moviesById.get(src.substring(AppConfig.serverUrl.length())) != null) {
                                    favouriteStreams.add(Movie.moviesById.get(src.substring(AppConfig.serverUrl.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (favouriteStreams != null && !favouriteStreams.isEmpty() && movieIndex + 1 < favouriteStreams.size()) {
                            movieIndex = movieIndex + 1;
                            nextStream = favouriteStreams.get(movieIndex);
                        }
                    }

                } else if (categoryIndex == 2) {
                    favouriteStreams.clear();
                    if (historyStore != null) {
                        Vector<String> histoScrs = historyStore.getMovies();
                        // Walked from the last stored key to the first, so index 0 is the store's
                        // last key.
                        for (int i = histoScrs.size() - 1; i >= 0; i--) {
                            String src = histoScrs.get(i);

                            if (src.startsWith(AppConfig.serverUrl)
                                    && Movie.moviesById.get(src.substring(AppConfig.serverUrl.length())) != null) {
                                favouriteStreams.add(Movie.moviesById.get(src.substring(AppConfig.serverUrl.length())));
                            }
                        }

                        if (favouriteStreams != null && !favouriteStreams.isEmpty() && movieIndex + 1 < favouriteStreams.size()) {
                            movieIndex = movieIndex + 1;
                            nextStream = favouriteStreams.get(movieIndex);
                        }
                    }
                } else {
                    int moviesCount = movies.size();
                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: "
                            + movieIndex + " " + moviesCount);
                    int goTo = movieIndex + 1;
                    if (goTo < moviesCount) {
                        movieIndex = goTo;
                        nextStream = MoviesOneActivity.channelList.get(goTo);
                    }
                }

                // The get_vod_info action with vod_id asks the server for one movie's details, and
                // the credentials come from AppConfig.
                if (nextStream != null) {
                    requestParams = new HashMap<String, String>();
                    requestParams.clear();

                    requestParams.put("username", AppConfig.username);
                    requestParams.put("password", AppConfig.password);
                    requestParams.put("action", "get_vod_info");

                    requestParams.put("vod_id", nextStream.streamId);

                    loadVodInfo("nextmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves through the portal list chosen by categoryIndex. Category 0 reads AppCache.records, 1
     * the favourites store, 2 the history store in reverse, and any other value the category's
     * movies. The choice is published as AppCache.currentMovie, which the restarted activity's
     * onCreate reads back. Movies that need a link are resolved on a new StreamLinkLoader thread,
     * which cancels the older loader; the others restart playback at once. At the end of the list
     * the method returns without changes.
     */
    public final void playNextStalkerMovie() {
        try {
            VodMovie m;
            if (categoryIndex == 0) {
                if (category == null || movie == null) {
                    return;
                }
                int count = AppCache.records.size();

                Log.d("ExoNewMoviesPlayerAct", ": " + movieIndex + " " + count + " "
                        + category.totalCount);
                int goTo = movieIndex + 1;
                if (goTo >= count) {
                    return;
                }
                movieIndex = goTo;
                // Near the end of the loaded records, and while the server holds more, the next
                // page is queued in advance. Example: with pageSize 14, 28 records loaded and goTo
                // 27, refPos is 28 / 14 = 2, so queueDownload(category, 2, 3) runs.
                if (count < category.totalCount) {
                    if ((goTo + 1) == count) {
                        int refPos = (goTo + 1) / category.pageSize;
                        queueDownload(category, refPos, refPos + 1);
                    }
                }

                m = AppCache.records.get(movieIndex);
                AppCache.currentMovie = m;
                Log.d("ExoNewMoviesPlayerAct", ": " + m.url);
                if (m.needsLink()) {

                    if (streamLinkLoader != null) {
                        // Only the newest loader may start playback; the older one checks this
                        // flag between retries and after its request loop.
                        streamLinkLoader.cancelled = true;
                    }

                    streamLinkLoader = new StreamLinkLoader(IjkBoxPlayerActivity.this, m, "nextmovie");
                    new Thread(streamLinkLoader).start();

                    return;
                }
                playStalkerMovie(m.url, m.description, m.screenshotUrl, m.name, "nextmovie");
            } else if (categoryIndex == 1) {
                if (stalkerFavouritesStore == null) {
                    return;
                }
                Vector<VodMovie> favScrs = stalkerFavouritesStore
                        .list(AppConfig.baseUrl);
                // An empty list, or the current entry being its last, returns with movieIndex
                // unchanged.
                if (favScrs.isEmpty() || movieIndex + 1 >= favScrs.size()) {
                    return;
                }

                movieIndex = movieIndex + 1;
                AppCache.currentMovie = movie = favScrs.get(movieIndex);
                Log.d("ExoNewMoviesPlayerAct", ": " + movie.url);
                if (movie.needsLink()) {

                    if (streamLinkLoader != null) {
                        streamLinkLoader.cancelled = true;
                    }

                    streamLinkLoader = new StreamLinkLoader(IjkBoxPlayerActivity.this, movie, "nextmovie");
                    new Thread(streamLinkLoader).start();

                    return;

                }
                playStalkerMovie(movie.url, movie.description, movie.screenshotUrl, movie.name, "nextmovie");
            } else if (categoryIndex == 2) {
                if (vodStore == null) {
                    return;
                }
                // Copied in reverse, so index 0 is the last entry the store lists, the same order
                // the previous method uses.
                Vector<VodMovie> histoMovies = new Vector<VodMovie>();

                histoMovies.clear();

                Vector<VodMovie> movieList = vodStore
                        .list(AppConfig.baseUrl);

                for (int i = movieList.size() - 1; i >= 0; i--) {
                    histoMovies.add(movieList.get(i));
                }

                if (histoMovies.isEmpty() || movieIndex + 1 >= histoMovies.size()) {
                    return;
                }

                movieIndex = movieIndex + 1;
                AppCache.currentMovie = movie = histoMovies.get(movieIndex);
                Log.d("ExoNewMoviesPlayerAct", ": " + movie.url);
                if (movie.needsLink()) {

                    if (streamLinkLoader != null) {
                        streamLinkLoader.cancelled = true;
                    }

                    streamLinkLoader = new StreamLinkLoader(IjkBoxPlayerActivity.this, movie, "nextmovie");
                    new Thread(streamLinkLoader).start();

                    return;

                }
                playStalkerMovie(movie.url, movie.description, movie.screenshotUrl, movie.name, "nextmovie");

            } else {
                if (category == null || movie == null) {
                    return;
                }
                int count = category.movies.size();

                Log.d("ExoNewMoviesPlayerAct", ": " + movieIndex + " " + count + " "
                        + category.totalCount);
                int goTo = movieIndex + 1;
                if (goTo >= count) {
                    return;
                }
                movieIndex = goTo;
                // Same look-ahead as category 0, measured against the category's own movie list.
                if (count < category.totalCount && goTo + 1 == count) {
                    Log.d("ExoNewMoviesPlayerAct", ": load new chunk please....");
                    int refPos = (movieIndex + 1) / category.pageSize;
                    queueDownload(category, refPos, refPos + 1);
                }

                m = category.movies.get(movieIndex);
                AppCache.currentMovie = m;
                Log.d("ExoNewMoviesPlayerAct", ": " + m.url);
                if (m.needsLink()) {

                    if (streamLinkLoader != null) {
                        streamLinkLoader.cancelled = true;
                    }

                    streamLinkLoader = new StreamLinkLoader(IjkBoxPlayerActivity.this, m, "nextmovie");
                    new Thread(streamLinkLoader).start();

                    return;
                }
                playStalkerMovie(m.url, m.description, m.screenshotUrl, m.name, "nextmovie");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextM3uMovie that moves movieIndex back by one over the same filtered
     * favourites or history lists. At index 0 nothing is requested.
     */
    public final void playPreviousM3uMovie() {
        try {
            Vector<Movie> movies = MoviesOneActivity.channelList;
            if (movies != null) {
                nextStream = null;
                if (categoryIndex == 0) {
                    Log.d("ExoNewMoviesPlayerAct",
                            "playNextMoviePlease: " + movieIndex);
                    if (movieIndex - 1 >= 0) {
                        movieIndex = movieIndex - 1;
                        nextStream = MoviesOneActivity.channelList.get(movieIndex);
                    }
                } else if (categoryIndex == 1) {

                    if (m3uFavouritesStore != null) {
                        favouriteStreams.clear();
                        Vector<String> favScrs = m3uFavouritesStore.getMovies();
                        for (String src : favScrs) {
                            try {
                                if (src.startsWith(AppConfig.serverUrl)
                                        && Movie.moviesById.get(src.substring(AppConfig.serverUrl.length())) != null) {
                                    favouriteStreams.add(Movie.moviesById.get(src.substring(AppConfig.serverUrl.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (favouriteStreams != null && !favouriteStreams.isEmpty()) {
                            if (movieIndex - 1 >= 0) {
                                movieIndex = movieIndex - 1;
                                nextStream = favouriteStreams.get(movieIndex);
                            }
                        }
                    }

                } else if (categoryIndex == 2) {
                    if (historyStore != null) {
                        favouriteStreams.clear();
                        Vector<String> histoScrs = historyStore.getMovies();
                        for (int i = histoScrs.size() - 1; i >= 0; i--) {
                            String src = histoScrs.get(i);

                            if (src.startsWith(AppConfig.serverUrl)
                                    && Movie.moviesById.get(src.substring(AppConfig.serverUrl.length())) != null) {
                                favouriteStreams.add(Movie.moviesById.get(src.substring(AppConfig.serverUrl.length())));
                            }
                        }

                        if (favouriteStreams != null && !favouriteStreams.isEmpty()) {
                            if (movieIndex - 1 >= 0) {
                                movieIndex = movieIndex - 1;
                                nextStream = favouriteStreams.get(movieIndex);
                            }
                        }
                    }
                } else {
                    if (movieIndex - 1 >= 0) {
                        movieIndex = movieIndex - 1;
                        nextStream = movies.get(movieIndex);
                    }
                }

                if (nextStream != null) {
                    requestParams = new HashMap<String, String>();
                    requestParams.clear();
                    requestParams.put("username", AppConfig.username);
                    requestParams.put("password", AppConfig.password);
                    requestParams.put("action", "get_vod_info");

                    requestParams.put("vod_id", nextStream.streamId);
                    loadVodInfo("previousmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves back through the same portal lists as playNextStalkerMovie. It assigns the chosen
     * entry to the movie field and ends with one shared playStalkerMovie call for entries that
     * need no link. No page loads are queued going backwards. Index 0, a missing store and an
     * empty list all return early.
     */
    public final void playPreviousStalkerMovie() {
        try {
            if (categoryIndex == 0) {
                if (category == null || movie == null) {
                    return;
                }
                // At the first entry there is no previous title, so nothing changes.
                if (movieIndex - 1 < 0) {
                    return;
                }
                movieIndex = movieIndex - 1;

                AppCache.currentMovie = movie = AppCache.records.get(movieIndex);
                Log.d("ExoNewMoviesPlayerAct", ": " + movie.url);
                if (movie.needsLink()) {

                    if (streamLinkLoader != null) {
                        streamLinkLoader.cancelled = true;
                    }

                    streamLinkLoader = new StreamLinkLoader(IjkBoxPlayerActivity.this, movie, "previousmovie");
                    new Thread(streamLinkLoader).start();

                    return;

                }
            } else if (categoryIndex == 1) {
                if (stalkerFavouritesStore == null) {
                    return;
                }
                Vector<VodMovie> favScrs = stalkerFavouritesStore
                        .list(AppConfig.baseUrl);
                if (favScrs.isEmpty()) {
                    return;
                }

                if (movieIndex - 1 < 0) {
                    return;
                }
                movieIndex = movieIndex - 1;
                AppCache.currentMovie = movie = favScrs.get(movieIndex);
                Log.d("ExoNewMoviesPlayerAct", ": " + movie.url);
                if (movie.needsLink()) {

                    if (streamLinkLoader != null) {
                        streamLinkLoader.cancelled = true;
                    }

                    streamLinkLoader = new StreamLinkLoader(IjkBoxPlayerActivity.this, movie, "previousmovie");
                    new Thread(streamLinkLoader).start();

                    return;
                }
            } else if (categoryIndex == 2) {
                if (vodStore == null) {
                    return;
                }
                Vector<VodMovie> histoMovies = new Vector<VodMovie>();

                histoMovies.clear();
                Vector<VodMovie> movieList = vodStore
                        .list(AppConfig.baseUrl);

                for (int i = movieList.size() - 1; i >= 0; i--) {
                    histoMovies.add(movieList.get(i));
                }

                if (histoMovies.isEmpty()) {
                    return;
                }

                if (movieIndex - 1 < 0) {
                    return;
                }
                movieIndex = movieIndex - 1;
                AppCache.currentMovie = movie = histoMovies.get(movieIndex);
                Log.d("ExoNewMoviesPlayerAct", ": " + movie.url);
                if (movie.needsLink()) {

                    if (streamLinkLoader != null) {
                        streamLinkLoader.cancelled = true;
                    }

                    streamLinkLoader = new StreamLinkLoader(IjkBoxPlayerActivity.this, movie, "previousmovie");
                    new Thread(streamLinkLoader).start();

                    return;
                }
            } else {
                if (category == null || movie == null) {
                    return;
                }
                if (movieIndex - 1 < 0) {
                    return;
                }
                movieIndex = movieIndex - 1;

                AppCache.currentMovie = movie = category.movies.get(movieIndex);
                Log.d("ExoNewMoviesPlayerAct", ": " + movie.url);
                if (movie.needsLink()) {

                    if (streamLinkLoader != null) {
                        streamLinkLoader.cancelled = true;
                    }

                    streamLinkLoader = new StreamLinkLoader(IjkBoxPlayerActivity.this, movie, "previousmovie");
                    new Thread(streamLinkLoader).start();

                    return;

                }
            }
            playStalkerMovie(movie.url, movie.description, movie.screenshotUrl, movie.name, "previousmovie");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets favouriteState and the favourite drawable from whether the portal favourites store
     * holds this movie id under AppConfig.baseUrl; with no movie or store, nothing is set.
     */
    public final void updateStalkerFavouriteIcon() {
        if (stalkerFavouritesStore != null && movie != null) {
            if (stalkerFavouritesStore.contains(movie.movieId, AppConfig.baseUrl)) {
                favouriteState = getResources().getString(R.string.remove_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                favouriteState = getResources().getString(R.string.add_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Playlist version, which looks for AppConfig.serverUrl plus streamId among the stored
     * favourite keys.
     */
    public final void updateM3uFavouriteIcon() {
        if (m3uFavouritesStore != null) {
            Vector<String> favSrcs = m3uFavouritesStore.getMovies();
            if (favSrcs.contains(AppConfig.serverUrl + streamId)) {
                favouriteState = getResources().getString(R.string.remove_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                favouriteState = getResources().getString(R.string.add_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Builds the player from intent extras and AppCache. It picks the layout, binds views, click
     * handlers and focus links, resets preview state and opens the stores. It reads index, stream
     * and metadata extras, loads the poster with Glide and sets the favourite state by portal. It
     * then requests playback of the url extra, starts the progress loop, attaches the seek
     * listener and focuses the button named by sFocus. Most extras are read from
     * getIntent().getExtras() inside try blocks, so a failure there is printed and the fields keep
     * their defaults.
     */
    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        // Devices that HomeActivity.isTvDevice accepts, judged by UI mode and density, get the TV
        // layout and all others the box layout. Both layouts need every view id looked up below,
        // since the results are used without null checks.
        if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_ijk_tv_movies_player);
        } else {
            setContentView(R.layout.activity_ijk_box_movies_player);
        }

        // Tablets also hide the action bar and the system bars; other devices only get the
        // fullscreen and keep-screen-on flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi(IjkBoxPlayerActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        timeUtil = new ProgressCalculator();
        playbackSpeedText = (TextView) findViewById(R.id.playback_speed);
        playbackSpeedImage = (ImageView) findViewById(R.id.playback_speed_img);

        optionsLayout = (LinearLayout) findViewById(R.id.options_layout);
        // Tapping the options area opens the audio track picker, as the menu key does.
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showAudioTrackDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The speed badge starts hidden and appears only when a fast mode steps above x1.
        hidePlaybackSpeed();

        seekBar = (IndicatorSeekBar) findViewById(R.id.progressBar);

        ImageView down = (ImageView) findViewById(R.id.down_arrow);

        Handler handler = new Handler();
        // One second after creation, the seek bar's layout params are set to full width and
        // wrapped height.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                LinearLayout.LayoutParams flay = (LinearLayout.LayoutParams) seekBar
                        .getLayoutParams();
                flay.width = LinearLayout.LayoutParams.MATCH_PARENT;
                flay.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                seekBar.setLayoutParams(flay);

            }
        }, 1000);

        // The thumb is drawn only while the bar has focus, and seekBarFocused lets onKeyDown send
        // left and right keys to seeking.
        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: true");
                    seekBarFocused = true;
                    seekBar.hideThumb(false);
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: false");
                    seekBarFocused = false;
                    seekBar.hideThumb(true);
                }
            }
        });

        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);

        durationLabel = (TextView) findViewById(R.id.durationLabel);
        // The preview layout starts hidden. Its visibility tells the seek methods whether a press
        // is the first or a repeat, and tells progressRunnable to stay quiet.
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        secForwardText = (TextView) findViewById(R.id.sec_forward);
        resolutionText = (TextView) findViewById(R.id.channel_resolution);
        TextView tvResolution = (TextView) findViewById(R.id.channel_tv_resolution);

        livePoster = (ImageView) findViewById(R.id.live_poster);

        tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);

        descriptionText = (TextView) findViewById(R.id.vod_desc);
        TextView vod_quality_full = (TextView) findViewById(R.id.vod_quality_full);
        TextView vod_quality_hd = (TextView) findViewById(R.id.vod_quality_hd);
        TextView vod_quality_4k = (TextView) findViewById(R.id.vod_quality_4k);

        playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        nextIcon = (ImageView) findViewById(R.id.next_icon);
        prevIcon = (ImageView) findViewById(R.id.prev_icon);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        backwardIcon = (ImageView) findViewById(R.id.backward_icon);

        backIcon = (ImageView) findViewById(R.id.movie_back);
        audioTrackIcon = (ImageView) findViewById(R.id.movie_audiotrack);
        favouriteIcon = (ImageView) findViewById(R.id.movie_favourite);
        subtitleIcon = (ImageView) findViewById(R.id.movie_subtitle);
        zoomIcon = (ImageView) findViewById(R.id.movie_zoom);
        settingsIcon = (ImageView) findViewById(R.id.movie_settings);

        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);

        backIcon.setOnClickListener(this);
        audioTrackIcon.setOnClickListener(this);
        favouriteIcon.setOnClickListener(this);
        subtitleIcon.setOnClickListener(this);
        zoomIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);

        // Explicit focus links: up from every icon goes to the seek bar, down from the bar goes to
        // play/pause, and prev and next wrap around through the options area.
        seekBar.setNextFocusDownId(R.id.play_pause_icon);
        seekBar.setNextFocusRightId(R.id.progressBar);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);

        backIcon.setNextFocusUpId(R.id.progressBar);
        audioTrackIcon.setNextFocusUpId(R.id.progressBar);
        favouriteIcon.setNextFocusUpId(R.id.progressBar);
        subtitleIcon.setNextFocusUpId(R.id.progressBar);
        zoomIcon.setNextFocusUpId(R.id.progressBar);
        settingsIcon.setNextFocusUpId(R.id.progressBar);

        prevIcon.setNextFocusLeftId(R.id.options_layout);
        nextIcon.setNextFocusRightId(R.id.options_layout);

        optionsLayout.setNextFocusLeftId(R.id.next_icon);
        optionsLayout.setNextFocusRightId(R.id.prev_icon);
        optionsLayout.setNextFocusUpId(R.id.progressBar);

        // While the icons are unfocusable during a seek, pressing down on the bar points the next
        // focus at the bar itself. Returning false lets normal key handling go on.
        seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!playPauseIcon.isFocusable()) {
                        seekBar.setNextFocusDownId(R.id.progressBar);
                    }
                }

                return false;
            }
        });

        username = AppConfig.username;
        password = AppConfig.password;

        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        controlsShown = false;

        // Preview counters and direction flags start cleared for this instance.
        forwardStep = 10;
        backwardStep = 10;
        seekPressCount = 0;

        forwardSeconds = 0;
        backwardSeconds = 0;
        isForwarding = false;
        isBackwarding = false;
        firstPrepare = true;

        seekBarFocused = false;

        movieGenre = "";
        movieYear = "";
        streamId = "";

        // The portal movie and category come from AppCache, which is set before the activity
        // starts, for example by the navigation methods below.
        movie = AppCache.currentMovie;
        category = AppCache.currentCategory;

        stalkerFavouritesStore = new MovieFavouritesStore(
                IjkBoxPlayerActivity.this);
        vodStore = new MovieHistoryStore(
                IjkBoxPlayerActivity.this);
        m3uFavouritesStore = new FavouritesStore(IjkBoxPlayerActivity.this);

        historyStore = new HistoryStore(IjkBoxPlayerActivity.this);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("ExoNewMoviesPlayerAct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();

        Log.d("ExoNewMoviesPlayerAct", "Height: " + displayHeight);

        if (displayHeight > 1000 && displayHeight < 1400) {

            displayHeight = 1080;
        }

        else if (displayHeight > 650 && displayHeight < 800) {

            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();

        Log.d("ExoNewMoviesPlayerAct", "Width: " + displayWidth);

        if (displayWidth > 1850 && displayWidth < 2000) {

            displayWidth = 1920;
        }

        else if (displayWidth > 1200 && displayWidth < 1350) {

            displayWidth = 1280;
        }

        // The activity is the error, completion and prepared listener. The video view is not
        // focusable, so D-pad focus moves only among the controls.
        ijkVideoView = (IjkVideoView) findViewById(R.id.movie);
        ijkVideoView.setMediaController(null);
        ijkVideoView.setOnErrorListener(this);
        ijkVideoView.setOnCompletionListener(this);
        ijkVideoView.setOnPreparedListener(this);

        ijkVideoView.setFocusable(false);

        try {
            dayText = (TextView) findViewById(R.id.vod_day);
            dateText = (TextView) findViewById(R.id.vod_date);
            timeText = (TextView) findViewById(R.id.vod_time);

            Calendar c = Calendar.getInstance();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            dayText.setText(dayFormat.format(c.getTime()));
            dateText.setText(dateFormat.format(c.getTime()));
            timeText.setText(timeFormat.format(c.getTime()));

            // Starts the 20-second clock loop after drawing the first values just above.
            new Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception n) {
            n.printStackTrace();
        }

        // Only the first player instance creates the store; later instances reuse the static one.
        if (timingStore == null) {
            timingStore = new ProgressStore(
                    IjkBoxPlayerActivity.this);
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
        } catch (Exception n2) {
            n2.printStackTrace();
        }

        // mIndex and catIndex come from the restart extras of the navigation methods or from the
        // launching screen; when they are missing, both stay 0.
        try {
            if (getIntent().getExtras().containsKey("mIndex")) {
                movieIndex = getIntent().getExtras().getInt("mIndex");
            }

            if (getIntent().getExtras().containsKey("catIndex")) {
                categoryIndex = getIntent().getExtras().getInt("catIndex");
            }

            Log.d("ExoNewMoviesPlayerAct", "onCreate: " + categoryIndex + " " + movieIndex);
        } catch (Exception m2) {
            m2.printStackTrace();
        }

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
        } catch (Exception m2) {
            m2.printStackTrace();
        }

        vodLogo = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameText = (TextView) findViewById(R.id.player_vod_name);
        upperMovieName = (TextView) findViewById(R.id.upper_movie_name);
        yearGenreText = (TextView) findViewById(R.id.player_vod_year_genre);

        // The url extra is the stream to play; the audio track picker reloads this same URL.
        videoUrl = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);

        description = getIntent().getStringExtra("description");

        // A missing or empty description shows N/A and is stored as an empty string.
        if (description == null || description.isEmpty()) {
            descriptionText.setText("N/A");
            description = "";
        } else {
            descriptionText.setText(description);
        }

        // movieName is the key for saved resume positions, so titles with the same name share one
        // entry.
        if (getIntent().getExtras().containsKey("name")) {
            movieName = getIntent().getStringExtra("name");
        } else {
            movieName = "";
        }

        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameText.setText(getIntent().getStringExtra("orgName"));
            getIntent().getStringExtra("orgName");
            upperMovieName.setText(getIntent().getStringExtra("orgName") +
                    " - Summary and Details");

        } else {
            vodNameText.setText("");
            upperMovieName.setText("");
        }

        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            getIntent().getStringExtra("vodOrSeries");
        }

        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + episodePosition);

        try {
            RequestBuilder<Drawable> builder;
            ImageView logoView;
            // The isTv extra selects the live layout with the live poster. Otherwise the VOD
            // layout shows the logo extra, or only the placeholder when there is no logo extra.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logoUrl = getIntent().getExtras().getString("logo");

                builder = Glide.with(this)
                        .load(logoUrl)
                        .placeholder(R.drawable.placefinal);
                logoView = livePoster;

            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);

                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrl = getIntent().getExtras().getString("logo");

                    builder = Glide.with(this)
                            .load(logoUrl)
                            .placeholder(R.drawable.placeholderblue1);

                } else {
                    builder = Glide.with(this)
                            .load(R.drawable.placeholderblue1);

                }
                logoView = vodLogo;

            }

            builder.into(logoView);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The portal extra decides which favourites store is consulted; without it,
            // favouriteState stays null.
            if (getIntent().getExtras().containsKey("portal")) {
                String portalIs = getIntent().getExtras().getString("portal",
                        "no");
                if (portalIs.equals("m3uplay")) {
                    updateM3uFavouriteIcon();
                } else {
                    updateStalkerFavouriteIcon();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portalIs = getIntent().getExtras().getString("portal",
                        "no");
                if (portalIs.equals("m3uplay")) {
                    yearGenreText.setText(movieYear + "   " + movieGenre);
                } else {
                    if (movie == null) {
                        yearGenreText.setText("");
                    } else {
                        yearGenreText.setText(movie.year + "   "
                                + movie.genre);
                    }
                }
            }
        } catch (Exception n) {
            n.printStackTrace();
        }

        indicatorHideCount = 0;

        new Handler().postDelayed(indicatorHideRunnable, 100);

        Handler h = new Handler();
        // Hides the sample100_img view one second after creation; the back key also hides it when
        // it closes the controls.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView b = (ImageView) findViewById(R.id.sample100_img);
                b.setVisibility(View.GONE);
            }
        }, 1000);

        // Playback is only requested here; onPrepared starts it once the stream is ready.
        playChannel(videoUrl);

        seekBar.setProgress(0);
        seekBar.setMax(100);

        updateProgressBar();
        // Only user-driven changes seek. The percentage plus one is turned into milliseconds by
        // progressToTimer and applied at once, then the label is redrawn from the player's
        // reported position. The setProgress calls made by the loops arrive with fromUser false
        // and do nothing here.
        seekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {

            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                if (seekParams.fromUser) {
                    // the user moved the bar, so jump to the matching position
                    long totalDuration = ijkVideoView.getDuration();

                    Log.d("ExoNewMoviesPlayerAct", "onProgressChanged: " + seekParams.progress);
                    int currentPosition = timeUtil.progressToTimer(
                            seekParams.progress + 1, totalDuration);
                    ijkVideoView.seekTo(currentPosition);
                    totalDuration = ijkVideoView.getDuration();
                    long currentDuration = ijkVideoView.getCurrentPosition();
                    if (currentDuration > totalDuration) {
                        durationLabel.setText(""
                                + timeUtil.formatTime(totalDuration)
                                + "/-"
                                + timeUtil.formatTime((totalDuration - currentDuration)));
                    } else {
                        durationLabel.setText(""
                                + timeUtil.formatTime(currentDuration)
                                + "/-"
                                + timeUtil.formatTime((totalDuration - currentDuration)));
                    }

                }

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        // Whenever the fullscreen or hide-navigation flag drops, the bars are hidden again;
        // hideSystemUi acts only on tablets.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    hideSystemUi();
                }
            }
        });

        // After a restart from the next or previous button, sFocus is "nextmovie" or
        // "previousmovie" and focus stays on that button. Any other value, including the default
        // "natural", focuses the seek bar.
        try {
            String passFocus = getIntent().getExtras().getString("sFocus",
                    "natural");
            if (passFocus.equals("nextmovie")) {
                nextIcon.requestFocus();
                seekBar.hideThumb(true);
            } else if (passFocus.equals("previousmovie")) {
                prevIcon.requestFocus();
                seekBar.hideThumb(true);
            } else {
                seekBar.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the error so that onCompletion keeps the saved position, re-hides the system bars and
     * returns false.
     */
    @Override
    public final boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d("ExoNewMoviesPlayerAct", "onError: " + ijkVideoView.getCurrentPosition());
        playbackError = true;
        hideSystemUi();
        return false;
    }

    /**
     * Makes every control icon focusable again; seekRunnable calls it after applying a seek.
     */
    public static void setFocusableTrue(IjkBoxPlayerActivity activity) {
        try {
            activity.playPauseIcon.setFocusable(true);
            activity.nextIcon.setFocusable(true);
            activity.prevIcon.setFocusable(true);
            activity.forwardIcon.setFocusable(true);
            activity.backwardIcon.setFocusable(true);
            activity.backIcon.setFocusable(true);
            activity.audioTrackIcon.setFocusable(true);
            activity.favouriteIcon.setFocusable(true);
            activity.subtitleIcon.setFocusable(true);
            activity.zoomIcon.setFocusable(true);
            activity.settingsIcon.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves or clears the resume position, publishes the stream id and index, then finishes. With
     * a non-negative duration, a position within the last 60 seconds removes the entry. Otherwise
     * an existing entry is updated, or a new one is added with the duration, but only after the
     * first 60 seconds. Example: duration 5,400,000 ms and position 5,370,000 remove the entry;
     * position 45,000 with no entry stores nothing. Setting isClosing first stops the clock and
     * progress loops.
     */
    public static void exitPlayer(IjkBoxPlayerActivity activity) {
        try {
            activity.isClosing = true;
            String movieName = activity.movieName;
            long timing = activity.ijkVideoView.getCurrentPosition();
            Log.d("ExoNewMoviesPlayerAct", "back: " + movieName + " "
                    + timing + " " + activity.ijkVideoView.getDuration());
            if (activity.ijkVideoView.getDuration() >= 0) {

                // within the last minute the saved position is dropped
                if (timing >= activity.ijkVideoView.getDuration() - 60 * 1000
                        && (activity.ijkVideoView.getDuration() != -1)) {
                    if (timingStore.getNames()
                            .contains(movieName)) {
                        timingStore
                                .remove(movieName);
                    }
                    Log.d("ExoNewMoviesPlayerAct",
                            "onKeyDown: last minute...");

                } else if (timingStore.getNames()
                        .contains(movieName)) {
                    Log.d("ExoNewMoviesPlayerAct",
                            "onKeyDown: update timing " + timing);
                    // An existing entry is only overwritten after the first minute, so a short
                    // look at the start keeps the earlier saved point.
                    if (timing > 60 * 1000) {
                        timingStore
                                .update(movieName,
                                        String.valueOf(timing));

                    }

                } else if (timing > 60 * 1000) {
                    timingStore
                            .add(movieName,
                                    String.valueOf(timing),
                                    String.valueOf(activity.ijkVideoView
                                            .getDuration()));
                    Log.d("ExoNewMoviesPlayerAct",
                            "onKeyDown: add timing "
                                    + String.valueOf(timing) + " "
                                    + String.valueOf(activity.ijkVideoView
                                    .getDuration()));

                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // These sit outside the try, so they are written even when saving the position failed.
        MoviesOneSingleActivity.lastStreamId = activity.streamId;
        MoviesOneSingleActivity.lastMIndex = activity.movieIndex;
        activity.finish();
    }

    /**
     * Called by the D-pad paths just before seekForward or seekBackward; seekRunnable undoes it
     * through setFocusableTrue.
     */
    public final void setFocusableFalse() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            backIcon.setFocusable(false);
            audioTrackIcon.setFocusable(false);
            favouriteIcon.setFocusable(false);
            subtitleIcon.setFocusable(false);
            zoomIcon.setFocusable(false);
            settingsIcon.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends requestParams as form fields to AppConfig.serverUrl plus playerApiPath, and restarts
     * the player through playM3uMovie from the JSON reply, passing the focus along. The error
     * listener is empty, so network failures end silently. Each call creates a new Volley request
     * queue.
     */
    public final void loadVodInfo(final String focus) {

        String str_api = AppConfig.serverUrl + AppConfig.playerApiPath;

        Volley.newRequestQueue(IjkBoxPlayerActivity.this).add(new StringRequest(1, str_api,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        try {
                            JSONObject obj_main = new JSONObject(response);

                            JSONObject obj_info = obj_main.getJSONObject("info");
                            // Optional info fields fall back to "n/a" instead of throwing.
                            String coverImage = obj_info.has("movie_image") ? obj_info.getString("movie_image") : "n/a";
                            String genre = obj_info.has("genre") ? obj_info.getString("genre") : "n/a";
                            String plot = obj_info.has("plot") ? obj_info.getString("plot") : "n/a";
                            String realIs = obj_info.has("releasedate") ? obj_info.getString("releasedate") : "n/a";

                            // stream_id, name and container_extension are required; a missing one
                            // throws, the exception is printed and nothing plays.
                            JSONObject obj_movie = obj_main.getJSONObject("movie_data");
                            String newStreamId = obj_movie.getString("stream_id");
                            String name = obj_movie.getString("name");
                            String xtension = obj_movie.getString("container_extension");

                            // The URL takes the form
                            // serverUrl/movie/username/password/streamId.extension, with username
                            // and password copied from AppConfig in onCreate.
                            String url = AppConfig.serverUrl + "/movie/" + username + "/" + password + "/" + newStreamId + "." + xtension;
                            playM3uMovie(url, plot, coverImage, name, focus, newStreamId, genre, realIs);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, error -> { }) {

            @Override
            public final Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public final Map<String, String> getParams() {
                // Without params the request carries no form fields; otherwise each key is copied
                // into a new map.
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();

                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }

                return params;
            }
        });
    }

    /**
     * Only tablets re-hide the system bars; other devices rely on the fullscreen flag set in
     * onCreate.
     */
    public final void hideSystemUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(IjkBoxPlayerActivity.this);
        }
    }

    public final void hidePlaybackSpeed() {
        try {
            playbackSpeedImage.setVisibility(View.GONE);
            playbackSpeedText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes to the playlist or portal toggle by the portal extra; without a portal extra nothing
     * happens.
     */
    public final void toggleFavourite() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portalIs = getIntent().getExtras().getString("portal",
                        "no");
                if (portalIs.equals("m3uplay")) {
                    toggleM3uFavourite();
                } else {
                    toggleStalkerFavourite();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or removes AppConfig.serverUrl plus streamId in the playlist favourites, the same key
     * updateM3uFavouriteIcon looks up, and flips favouriteState and the drawable.
     */
    public final void toggleM3uFavourite() {
        try {
            if (favouriteState.equals(getResources().getString(R.string.add_fav))) {
                if (m3uFavouritesStore != null) {
                    favouriteState = getResources().getString(R.string.remove_fav);
                    m3uFavouritesStore.addMovie(AppConfig.serverUrl + streamId);
                    favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(IjkBoxPlayerActivity.this,
                            "Added To Favorites.", Toast.LENGTH_LONG).show();

                }
            } else {
                try {
                    if (m3uFavouritesStore != null) {
                        favouriteState = getResources().getString(R.string.add_fav);
                        m3uFavouritesStore.removeMovie(AppConfig.serverUrl + streamId);
                        favouriteIcon.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(IjkBoxPlayerActivity.this,
                                "Removed From Favorites.", Toast.LENGTH_LONG)
                                .show();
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
     * addToHistory reads the streamId field, not the parameter, so the title being left is
     * recorded before the restart. The restart passes the new stream id, genre, year and portal
     * "m3uplay", which onCreate uses for the favourite icon and the year and genre line.
     */
    public final void playM3uMovie(String url, String description, String logo, String name, String focus, String streamId, String genre, String year) {
        try {
            addToHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent_video = new Intent(IjkBoxPlayerActivity.this,
                IjkBoxPlayerActivity.class);
        intent_video.putExtra("url", url);
        intent_video.putExtra("name", name);
        intent_video.putExtra("description", description);
        intent_video.putExtra("orgName", name);
        intent_video.putExtra("logo", logo);
        intent_video.putExtra("vodOrSeries", "vod");

        intent_video.putExtra("mIndex", movieIndex);
        intent_video.putExtra("catIndex", categoryIndex);
        intent_video.putExtra("sFocus", focus);

        intent_video.putExtra("streamId", streamId);
        intent_video.putExtra("mGenre", genre);
        intent_video.putExtra("mYear", year);

        intent_video.putExtra("portal", "m3uplay");
        startActivity(intent_video);
        finish();
    }

    /**
     * Pauses only while playing, then shows the play icon and the control layout and stops the
     * auto-hide poll so the controls stay up.
     */
    public final void pausePlayback() {
        try {
            if (ijkVideoView != null && ijkVideoView.isPlaying()) {
                if (ijkVideoView != null) {
                    ijkVideoView.pause();
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsHideDone = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the error flag and gives the URL to the video view with a set-top-box style
     * User-Agent and X-User-Agent header. The NonHidingMediaController is created once and hidden;
     * onCreate gave the video view a null controller.
     */
    public final void playChannel(String url) {
        try {
            Log.d("ExoNewMoviesPlayerAct", "playChannel: true");
            playbackError = false;

            HashMap<String, String> options = new HashMap<>();

            options.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            options.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

            if (mediaController == null) {
                mediaController = new NonHidingMediaController(IjkBoxPlayerActivity.this);
                mediaController.hide();
            }

            ijkVideoView.setVideoURI(Uri.parse(url), options);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always resets fast-mode state first, so pressing play/pause during a fast mode ends it.
     * Pausing pins the upper and control layouts. Resuming hides the upper layout and clears
     * controlsShown, so showControls starts a fresh 5-second cycle.
     */
    public final void togglePlayPause() {
        try {

            resetPlaybackSpeed();
            if (ijkVideoView != null) {
                if (ijkVideoView.isPlaying()) {
                    if (ijkVideoView != null) {
                        ijkVideoView.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsHideDone = true;
                    }

                } else {
                    if (ijkVideoView != null) {
                        ijkVideoView.start();
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsShown = false;
                        showControls();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the portal extra. "abnormal_series" and "abnormal" use the static lists of
     * M3uTvSeriesActivity and M3uMoviesActivity, and "m3uplay" uses the server playlist. Any other
     * value goes to the portal, unless a vivaVod extra is present, in which case nothing happens.
     */
    public final void playNext() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portalIs = getIntent().getExtras().getString("portal",
                        "no");
                if (portalIs.equals("abnormal_series")) {
                    playNextNonStalkerM3uSeries();
                } else if (portalIs.equals("abnormal")) {
                    playNextNonStalkerM3uMovie();
                } else if (portalIs.equals("m3uplay")) {
                    playNextM3uMovie();
                } else if (!getIntent().getExtras().containsKey("vivaVod")) {
                    playNextStalkerMovie();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next entry of M3uMoviesActivity.displayedItems and adds the server URL plus the
     * entry's name to movie history if it is absent. It then restarts with only the url and the
     * indexes filled; the name and metadata extras are empty strings and the focus is "natural".
     */
    public final void playNextNonStalkerM3uMovie() {
        try {
            Vector<StreamIndex> movies = M3uMoviesActivity.displayedItems;
            if (movies != null && !movies.isEmpty()) {

                int moviesCount = M3uMoviesActivity.displayedItems.size();
                Log.d("ExoNewMoviesPlayerAct",
                        "playNextNonStalkerM3uMoviePlease: " + movieIndex + " "
                                + moviesCount);
                int goTo = movieIndex + 1;
                if (goTo < moviesCount) {
                    movieIndex = goTo;
                    StreamIndex streamIndex = M3uMoviesActivity.displayedItems.get(movieIndex);
                    if (streamIndex != null) {
                        if (historyStore != null) {
                            Vector<String> histoSrcs = historyStore.getMovies();
                            if (!histoSrcs.contains(AppConfig.serverUrl
                                    + streamIndex.name)) {
                                historyStore.addMovie(AppConfig.serverUrl
                                        + streamIndex.name);
                            }

                        }
                        Intent intent_video = new Intent(IjkBoxPlayerActivity.this,
                                IjkBoxPlayerActivity.class);
                        intent_video.putExtra("url", streamIndex.url);
                        intent_video.putExtra("name", "");
                        intent_video.putExtra("description", "");
                        intent_video.putExtra("orgName", "");
                        intent_video.putExtra("logo", "");
                        intent_video.putExtra("vodOrSeries", "vod");
                        intent_video.putExtra("mIndex", movieIndex);
                        intent_video.putExtra("catIndex", categoryIndex);
                        intent_video.putExtra("sFocus", "natural");

                        intent_video.putExtra("streamId", "");
                        intent_video.putExtra("mGenre", "");
                        intent_video.putExtra("mYear", "");
                        intent_video.putExtra("portal", "abnormal");

                        startActivity(intent_video);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the movie version for M3uTvSeriesActivity.seriesList, recording series_stream_id in
     * the series history instead of the name.
     */
    public final void playNextNonStalkerM3uSeries() {
        try {
            Vector<StreamIndex> tvseries = M3uTvSeriesActivity.seriesList;
            if (tvseries != null && !tvseries.isEmpty()) {

                int tvSeriesCount = M3uTvSeriesActivity.seriesList.size();
                Log.d("ExoNewMoviesPlayerAct",
                        "playNextNonStalkerM3uSeriesPlease: " + movieIndex + " "
                                + tvSeriesCount);
                int goTo = movieIndex + 1;
                if (goTo < tvSeriesCount) {
                    movieIndex = goTo;
                    StreamIndex streamIndex = M3uTvSeriesActivity.seriesList
                            .get(movieIndex);
                    if (streamIndex != null) {
                        if (historyStore != null) {
                            Vector<String> histoSrcs = historyStore.getSeries();
                            if (!histoSrcs.contains(AppConfig.serverUrl
                                    + streamIndex.series_stream_id)) {
                                historyStore.addSeries(AppConfig.serverUrl
                                        + streamIndex.series_stream_id);
                            }

                        }
                        Intent intent_video = new Intent(IjkBoxPlayerActivity.this,
                                IjkBoxPlayerActivity.class);
                        intent_video.putExtra("url", streamIndex.url);
                        intent_video.putExtra("name", "");
                        intent_video.putExtra("description", "");
                        intent_video.putExtra("orgName", "");
                        intent_video.putExtra("logo", "");
                        intent_video.putExtra("vodOrSeries", "vod");
                        intent_video.putExtra("mIndex", movieIndex);
                        intent_video.putExtra("catIndex", categoryIndex);
                        intent_video.putExtra("sFocus", "natural");

                        intent_video.putExtra("streamId", "");
                        intent_video.putExtra("mGenre", "");
                        intent_video.putExtra("mYear", "");
                        intent_video.putExtra("portal", "abnormal_series");
                        startActivity(intent_video);
                        finish();

                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same dispatch as playNext, going to the previous title.
     */
    public final void playPrevious() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portalIs = getIntent().getExtras().getString("portal",
                        "no");
                if (portalIs.equals("abnormal_series")) {
                    playPreviousNonStalkerM3uSeries();
                } else if (portalIs.equals("abnormal")) {
                    playPreviousNonStalkerM3uMovie();
                } else if (portalIs.equals("m3uplay")) {
                    playPreviousM3uMovie();
                } else if (!getIntent().getExtras().containsKey("vivaVod")) {
                    playPreviousStalkerMovie();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves back one entry in M3uMoviesActivity.displayedItems, with the same history write and
     * restart extras as the next version; at index 0 nothing happens.
     */
    public final void playPreviousNonStalkerM3uMovie() {
        try {
            Vector<StreamIndex> movies = M3uMoviesActivity.displayedItems;
            if (movies != null && !movies.isEmpty()) {

                int moviesCount = M3uMoviesActivity.displayedItems.size();
                Log.d("ExoNewMoviesPlayerAct",
                        "playPreviousNonStalkerM3uMoviePlease: " + movieIndex
                                + " " + moviesCount);
                if (movieIndex - 1 >= 0) {
                    movieIndex = movieIndex - 1;
                    StreamIndex streamIndex = M3uMoviesActivity.displayedItems
                            .get(movieIndex);
                    if (streamIndex != null) {
                        if (historyStore != null) {
                            Vector<String> histoSrcs = historyStore.getMovies();
                            if (!histoSrcs.contains(AppConfig.serverUrl
                                    + streamIndex.name)) {
                                historyStore.addMovie(AppConfig.serverUrl
                                        + streamIndex.name);
                            }

                        }
                        Intent intent_video = new Intent(IjkBoxPlayerActivity.this,
                                IjkBoxPlayerActivity.class);
                        intent_video.putExtra("url", streamIndex.url);
                        intent_video.putExtra("name", "");
                        intent_video.putExtra("description", "");
                        intent_video.putExtra("orgName", "");
                        intent_video.putExtra("logo", "");
                        intent_video.putExtra("vodOrSeries", "vod");
                        intent_video.putExtra("mIndex", movieIndex);
                        intent_video.putExtra("catIndex", categoryIndex);
                        intent_video.putExtra("sFocus", "natural");

                        intent_video.putExtra("streamId", "");
                        intent_video.putExtra("mGenre", "");
                        intent_video.putExtra("mYear", "");
                        intent_video.putExtra("portal", "abnormal");
                        startActivity(intent_video);
                        finish();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves back one entry in the series list, recording series_stream_id in the series history
     * before restarting.
     */
    public final void playPreviousNonStalkerM3uSeries() {
        try {
            Vector<StreamIndex> tvseries = M3uTvSeriesActivity.seriesList;
            if (tvseries != null && !tvseries.isEmpty()) {
                int tvSeriesCount = M3uTvSeriesActivity.seriesList.size();
                Log.d("ExoNewMoviesPlayerAct",
                        "playPreviousNonStalkerM3uSeriesPlease: " + movieIndex
                                + " " + tvSeriesCount);
                if (movieIndex - 1 >= 0) {
                    movieIndex = movieIndex - 1;
                    StreamIndex streamIndex = M3uTvSeriesActivity.seriesList
                            .get(movieIndex);
                    if (streamIndex != null) {
                        if (historyStore != null) {
                            Vector<String> histoSrcs = historyStore.getSeries();
                            if (!histoSrcs.contains(AppConfig.serverUrl
                                    + streamIndex.series_stream_id)) {
                                historyStore.addSeries(AppConfig.serverUrl
                                        + streamIndex.series_stream_id);
                            }

                        }
                        Intent intent_video = new Intent(this,
                                IjkBoxPlayerActivity.class);
                        intent_video.putExtra("url", streamIndex.url);
                        intent_video.putExtra("name", "");
                        intent_video.putExtra("description", "");
                        intent_video.putExtra("orgName", "");
                        intent_video.putExtra("logo", "");
                        intent_video.putExtra("vodOrSeries", "vod");
                        intent_video.putExtra("mIndex", movieIndex);
                        intent_video.putExtra("catIndex", categoryIndex);
                        intent_video.putExtra("sFocus", "natural");

                        intent_video.putExtra("streamId", "");
                        intent_video.putExtra("mGenre", "");
                        intent_video.putExtra("mYear", "");
                        intent_video.putExtra("portal", "abnormal_series");
                        startActivity(intent_video);
                        finish();
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends any fast mode. It clears the direction flags at once and arms both base captures 150 ms
     * later, so the next preview starts from the current position. The speed returns to 1 and both
     * reset flags are set, so the next fast key starts again from x2. The tick loops stop and the
     * badge is hidden.
     */
    public final void resetPlaybackSpeed() {
        this.isForwarding = false;
        this.isBackwarding = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                captureBackwardBase = true;
                captureForwardBase = true;
                Log.d("ExoNewMoviesPlayerAct", "run: reseet please");
            }
        }, 150);
        playbackSpeed = 1.0f;
        forwardReset = true;
        backwardReset = true;
        fastForwarding = false;
        fastRewinding = false;
        hidePlaybackSpeed();
    }

    /**
     * Wraps the base context with the language saved through LocaleHelper before the activity uses
     * it.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    /**
     * Enters or steps up fast-rewind. The first press after a reset clears state, playback pauses
     * and the controls stay up. From x1 it goes to x2 and starts the tick loop 300 ms later.
     * Further presses step to x4, x8, x16 and x32, then back to x2, without starting a second
     * loop. Example: pressing rewind during fast-forward resets first, which stops the forward
     * ticks, and then rewinds at x2.
     */
    public final void rewind() {
        try {
            if (backwardReset) {
                resetPlaybackSpeed();
                backwardReset = false;
            }
            try {
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHideDone = true;
            playbackSpeedImage.setBackgroundResource(R.drawable.backward_color);
            if (playbackSpeed == 1) {
                setPlaybackSpeed(2);
                fastRewinding = true;
                new Handler().postDelayed(fastRewindRunnable, 300);
            } else if (playbackSpeed == 2) {
                setPlaybackSpeed(4);
            } else if (playbackSpeed == 4) {
                setPlaybackSpeed(8);
            } else if (playbackSpeed == 8) {
                setPlaybackSpeed(16);
            } else if (playbackSpeed == 16) {
                setPlaybackSpeed(32);
            } else if (playbackSpeed == 32) {
                setPlaybackSpeed(2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward counterpart of rewind, with the same cycle from x2 to x32 and fastForwardRunnable as
     * its tick loop.
     */
    public final void fastForward() {
        try {
            if (forwardReset) {
                resetPlaybackSpeed();
                forwardReset = false;
            }
            try {
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHideDone = true;
            playbackSpeedImage.setBackgroundResource(R.drawable.forward_color);
            if (playbackSpeed == 1) {

                setPlaybackSpeed(2);
                fastForwarding = true;
                new Handler().postDelayed(fastForwardRunnable, 300);
            } else if (playbackSpeed == 2) {
                setPlaybackSpeed(4);
            } else if (playbackSpeed == 4) {
                setPlaybackSpeed(8);
            } else if (playbackSpeed == 8) {
                setPlaybackSpeed(16);
            } else if (playbackSpeed == 16) {
                setPlaybackSpeed(32);
            } else if (playbackSpeed == 32) {
                setPlaybackSpeed(2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the multiplier and updates the badge text, and any speed above 1 shows the badge.
     * Before the video view exists nothing changes. Values other than 1, 2, 4, 8, 16 and 32 are
     * stored but leave the text as it was.
     */
    public final void setPlaybackSpeed(float i) {

        if (ijkVideoView != null) {
            playbackSpeed = i;
            if (i == 1) {
                playbackSpeedText.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hideSpeedOnNormal) {
                            hidePlaybackSpeed();
                            hideSpeedOnNormal = true;
                        }
                    }
                }, 1500);

            } else if (i == 2) {
                hideSpeedOnNormal = false;
                playbackSpeedText.setText(" x 2");
                showPlaybackSpeed();
            } else if (i == 4) {
                hideSpeedOnNormal = false;
                playbackSpeedText.setText(" x 4");
                showPlaybackSpeed();
            } else if (i == 8) {
                hideSpeedOnNormal = false;
                playbackSpeedText.setText(" x 8");
                showPlaybackSpeed();
            } else if (i == 16) {
                hideSpeedOnNormal = false;
                playbackSpeedText.setText(" x 16");
                showPlaybackSpeed();
            } else if (i == 32) {
                hideSpeedOnNormal = false;
                playbackSpeedText.setText(" x 32");
                showPlaybackSpeed();

            }

        }

    }

    /**
     * Lists the audio track languages collected at the last rendering start, and the list is empty
     * when none were found. Picking one remembers the position and the track-info index, stops
     * playback and reopens the same URL with the same headers. onPrepared then seeks back, and the
     * info listener switches the track when rendering starts.
     */
    public final void showAudioTrackDialog() {
        try {
            final Dialog dialog = new Dialog(IjkBoxPlayerActivity.this);
            View v;
            if (HomeActivity.isTvDevice(
                    (UiModeManager) getSystemService(UI_MODE_SERVICE),
                    displayMetrics.densityDpi)) {
                v = getLayoutInflater().inflate(
                        R.layout.series_tv_episode_listview, null);
            } else {
                v = getLayoutInflater().inflate(R.layout.series_episode_listview,
                        null);
            }

            final ListView listview = (ListView) v
                    .findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayAdapter<String> adapter;
            if (HomeActivity.isTvDevice(
                    (UiModeManager) getSystemService(UI_MODE_SERVICE),
                    displayMetrics.densityDpi)) {
                adapter = new TvEpisodeAdapter(this, audioTracks);
            } else {
                adapter = new EpisodeAdapter(this, audioTracks);
            }
            listview.setAdapter(adapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        audioSwitchPosition = ijkVideoView.getCurrentPosition();
                        audioTrackChanged = true;
                        selectedAudioTrack = audioTrackIndexes.get(audioTracks.get(position));
                        // Stopping and reopening is how the change takes effect: the actual track
                        // selection happens in the info listener of the new player.
                        ijkVideoView.stopPlayback();
                        HashMap<String, String> options = new HashMap<>();

                        options.put(
                                "User-Agent",
                                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        options.put("X-User-Agent",
                                "Model: MAG254; Link: Ethernet");
                        ijkVideoView.setAspectRatio(0);

                        ijkVideoView.setVideoURI((Uri.parse(videoUrl)),
                                options);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showPlaybackSpeed() {
        try {
            playbackSpeedImage.setVisibility(View.VISIBLE);
            playbackSpeedText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog whose OK button runs exitPlayer, which saves the resume position before
     * finishing; cancel only closes the dialog.
     */
    public final void showExitDialog() {
        try {

            final Dialog dialog = new Dialog(IjkBoxPlayerActivity.this);
            View v;
            if (HomeActivity.isTvDevice(
                    (UiModeManager) getSystemService(UI_MODE_SERVICE),
                    displayMetrics.densityDpi)) {
                v = getLayoutInflater().inflate(R.layout.exit_player_dialog_tv,
                        null);
            } else {
                v = getLayoutInflater().inflate(R.layout.exit_player_dialog,
                        null);
            }
            Button exitButton = (Button) v.findViewById(R.id.exit_ok_button);
            Button cancelButton = (Button) v.findViewById(R.id.exit_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        exitPlayer(IjkBoxPlayerActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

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
     * Shows the control layout and keeps it up for 5 seconds from the latest call. While a cycle
     * runs, it only refreshes controlsShownTime; otherwise it starts a new controlsHideRunnable
     * poll. The upper layout is not shown here.
     */
    public final void showControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE && controlsShown) {
            controlsShownTime = SystemClock.uptimeMillis();
        } else {
            controlsHideDone = false;
            controlsShown = true;
            new Handler().postDelayed(controlsHideRunnable, 200);
            controlsShownTime = SystemClock.uptimeMillis();
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the 500 ms progress loop on progressHandler; onCreate calls it once.
     */
    public final void updateProgressBar() {
        Log.d("ExoNewMoviesPlayerAct", "updateProgressBar: called...");
        progressHandler.postDelayed(progressRunnable, 500);

    }

    /**
     * Maps icon clicks to actions; ids not listed fall into the default branch and do nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.backward_icon:
                    rewind();
                    break;
                case R.id.forward_icon:
                    fastForward();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_favourite:
                    try {
                        toggleFavourite();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.next_icon:
                    playNext();
                    break;
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.prev_icon:
                    playPrevious();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When playback ends with no earlier error, the saved resume position is dropped and playback
     * stopped; after an error, both steps are skipped.
     */
    @Override
    public final void onCompletion(IMediaPlayer mp) {
        hideSystemUi();
        try {
            if (!playbackError) {
                String downloadFileName = movieName;
                if (timingStore.getNames()
                        .contains(downloadFileName)) {
                    timingStore
                            .remove(downloadFileName);
                }
                playbackError = false;

                if (ijkVideoView != null) {
                    ijkVideoView.stopPlayback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets isClosing so the clock and progress loops stop reposting, then stops playback.
     */
    @Override
    public final void onDestroy() {
        isClosing = true;
        if (ijkVideoView != null) {
            ijkVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Back first leaves a fast mode, then hides the controls, and only then asks to exit; back and
     * menu are always consumed. Left and right seek when the controls are hidden or the bar has
     * focus, and otherwise only refresh the controls; up and down show them. Center toggles
     * playback unless a control icon has focus. Other keys are matched against the codes in
     * AppConfig. Every key except back, menu and center on a focused icon then reaches the default
     * handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A visible speed badge means a fast mode is on; togglePlayPause resets it and,
                // since fast modes pause, resumes playback.
                if (playbackSpeedImage.getVisibility() == View.VISIBLE) {
                    togglePlayPause();
                } else if (controlsLayout.getVisibility() == View.VISIBLE) {
                    ImageView b = (ImageView) findViewById(R.id.sample100_img);
                    b.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                    upperLayout.setVisibility(View.INVISIBLE);

                    controlsShown = false;
                    controlsHideDone = true;
                } else {
                    showExitDialog();
                }
                return true;

            case KeyEvent.KEYCODE_MENU:

                try {
                    showAudioTrackDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                Log.d("ExoNewMoviesPlayerAct", "up/down button is pressed");
                showControls();

                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.d("ExoNewMoviesPlayerAct", "up/down button is pressed");
                showControls();

                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:

                // Left also seeks while the controls show but the bar has focus; the icons are
                // made unfocusable first.
                if (controlsLayout.getVisibility() == View.GONE || seekBarFocused) {
                    setFocusableFalse();
                    seekBackward();
                } else {
                    Log.d("ExoNewMoviesPlayerAct",
                            "onKeyDown: Left comes in seekbar else");
                    showControls();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:

                if (controlsLayout.getVisibility() == View.GONE) {
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: GONE");
                    setFocusableFalse();
                    seekForward();
                } else {

                    if (seekBarFocused) {
                        Log.d("ExoNewMoviesPlayerAct", "onKeyDown: is seekbar");

                        setFocusableFalse();
                        seekForward();
                    } else {
                        Log.d("ExoNewMoviesPlayerAct",
                                "onKeyDown: Right comes in seekbar else");
                        showControls();
                    }

                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (playPauseIcon.isFocused() || nextIcon.isFocused()
                        || prevIcon.isFocused()
                        || forwardIcon.isFocused() || backwardIcon.isFocused()
                        || favouriteIcon.isFocused() || audioTrackIcon.isFocused()
                        || subtitleIcon.isFocused() || zoomIcon.isFocused()
                        || settingsIcon.isFocused() || backIcon.isFocused()) {
                    return true;
                }
                togglePlayPause();
                break;

            default:
                // remote keys configured for the portal; these two are left to the system
                if (keyCode != AppConfig.keyPassThrough && keyCode != AppConfig.keyPassThroughSecond) {
                    if (keyCode == AppConfig.keyExit) {
                        try {
                            if (ijkVideoView != null) {
                                showExitDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == AppConfig.keyInfo) {
                        try {
                            // The info key toggles both layouts together and stops the auto-hide,
                            // so the choice lasts until another action calls showControls.
                            if (upperLayout.getVisibility() == View.VISIBLE && controlsLayout.getVisibility() == View.VISIBLE) {
                                upperLayout.setVisibility(View.INVISIBLE);
                                controlsLayout.setVisibility(View.GONE);
                                controlsHideDone = true;
                            } else {
                                upperLayout.setVisibility(View.VISIBLE);
                                controlsLayout.setVisibility(View.VISIBLE);
                                controlsHideDone = true;
                            }
                            controlsShown = false;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == AppConfig.keyFavourite) {
                        try {
                            toggleFavourite();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == AppConfig.keyNext) {
                        try {
                            playNext();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == AppConfig.keyPrevious) {
                        try {
                            playPrevious();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == AppConfig.keyFastForward) {
                        try {
                            fastForward();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == AppConfig.keyRewind) {
                        try {
                            rewind();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Key-up of the center key is always consumed.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Log.d("ExoNewMoviesPlayerAct", "center button is pressed");
                return true;

            default:
                break;
        }

        return super.onKeyUp(keyCode, event);

    }

    /**
     * Leaving the screen ends any fast mode and pauses playback.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {
            resetPlaybackSpeed();
            if (ijkVideoView != null) {
                pausePlayback();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every prepare, including the reload after an audio switch. It shows the resolution
     * and installs an info listener that collects audio tracks at rendering start and reapplies
     * the chosen one. It starts playback, seeking back to audioSwitchPosition after a switch. On
     * the first prepare only, a saved position no later than the duration pauses playback and
     * offers to resume.
     */
    @Override
    public final void onPrepared(IMediaPlayer mp) {
        hideSystemUi();

        try {
            if (resolutionText != null) {
                resolutionText.setText(mp.getVideoWidth() + " x "
                        + mp.getVideoHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tracks are read when rendering starts, not in onPrepared. Both collections are cleared
        // first, so a reload does not duplicate entries.
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                    ijkMediaPlayer = (IjkMediaPlayer) iMediaPlayer;
                    IjkTrackInfo[] mTrackInfo = ijkMediaPlayer.getTrackInfo();
                    audioTracks.clear();
                    audioTrackIndexes.clear();
                    Log.d("ExoNewMoviesPlayerAct", "onInfoooo: " + mTrackInfo.length);

                    for (int j = 0; j < mTrackInfo.length; j++) {
                        Log.d("ExoNewMoviesPlayerAct", "onInfo inside: " + mTrackInfo[j].getLanguage() + " " + mTrackInfo[j].getTrackType() + " " + mTrackInfo[j].getInfoInline());

                        // track type 2 is audio
                        if (mTrackInfo[j].getTrackType() == 2) {
                            audioTracks.add(mTrackInfo[j].getLanguage());
                            audioTrackIndexes.put(mTrackInfo[j].getLanguage(), j);
                        }
                    }

                    if (audioTrackChanged) {
                        Log.d("ExoNewMoviesPlayerAct", "onPrepared: on info" + selectedAudioTrack + " " + ijkMediaPlayer.getSelectedTrack(2));
                        // The selected audio track is deselected before the chosen track-info
                        // index is selected.
                        ijkMediaPlayer.deselectTrack(ijkMediaPlayer.getSelectedTrack(2));
                        ijkMediaPlayer.selectTrack(selectedAudioTrack);
                    }

                }
                return true;
            }
        });

        Log.d("ExoNewMoviesPlayerAct", "onPrepared: " + audioSwitchPosition + " " + ijkVideoView.getDuration());
        // After a track switch, playback resumes at the remembered position if that position is
        // within the new duration.
        if (audioSwitchPosition <= ijkVideoView.getDuration() && audioTrackChanged) {
            ijkVideoView.start();
            ijkVideoView.seekTo(audioSwitchPosition);

        } else {
            ijkVideoView.start();
        }

        if (firstPrepare) {
            try {
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            } catch (Exception e) {
                e.printStackTrace();
            }

            resumeName = movieName;
            if (timingStore.getNames().contains(resumeName)) {
                final int channelTime = Integer.parseInt(timingStore
                        .getTime(resumeName));
                Log.d("Marlo", "channelTime: " + channelTime + " " + ijkVideoView.getDuration());
                // A saved time past the duration is ignored: playback continues and no dialog
                // appears.
                if ((channelTime <= ijkVideoView.getDuration())) {
                    ijkVideoView.pause();
                    controlsHideDone = true;

                    playPauseIcon.setBackgroundResource(R.drawable.play_back);

                    final Dialog dialog = new Dialog(IjkBoxPlayerActivity.this);
                    View dialogView;
                    if (HomeActivity.isTvDevice(
                            (UiModeManager) getSystemService(UI_MODE_SERVICE),
                            displayMetrics.densityDpi)) {
                        dialogView = getLayoutInflater().inflate(
                                R.layout.app_player_dialog_tv, null);
                    } else {
                        dialogView = getLayoutInflater().inflate(
                                R.layout.app_player_dialog, null);
                    }

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Button resumeBtn = (Button) dialogView
                            .findViewById(R.id.dialog_resume);
                    Button startbtn = (Button) dialogView
                            .findViewById(R.id.dialog_start);
                    // Cancelling the dialog leaves playback paused with the play icon shown.
                    dialog.setCancelable(true);
                    resumeBtn
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Resume ends any fast mode, starts playback, seeks to the
                                        // saved time and shows the controls for 5 seconds.
                                        resetPlaybackSpeed();
                                        ijkVideoView.start();
                                        upperLayout.setVisibility(View.INVISIBLE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                        showControls();
                                        ijkVideoView
                                                .seekTo(channelTime);
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                    startbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Starting over forgets the saved time and plays on from where the
                                // player already is.
                                timingStore.remove(resumeName);
                                ijkVideoView.start();
                                upperLayout.setVisibility(View.INVISIBLE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                showControls();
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
            } else {
                // With no saved position, it only sets the pause icon and shows the controls.
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                showControls();
            }

            firstPrepare = false;
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("ExoNewMoviesPlayerAct", "onResume: exomovies player");
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Records AppConfig.serverUrl plus the current streamId in movie history once; the playlist
     * navigation methods strip the server URL to read these keys back.
     */
    public final void addToHistory() {
        try {
            if (historyStore != null && !historyStore.getMovies().contains(AppConfig.serverUrl + streamId)) {
                historyStore.addMovie(AppConfig.serverUrl + streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a DownloadTask for the queue head when nothing is loading; the head stays queued
     * until that task's onPostExecute removes it and calls this again.
     */
    public final void dequeueDownload() {
        if (!downloadQueue.isEmpty() && !isDownloading) {
            DownloadItem item = downloadQueue.get(0);

            isDownloading = true;
            Log.d("ExoNewMoviesPlayerAct", "dequeueDownload: ");

            // The from and to values come straight from the queued item.
            downloadTask = new DownloadTask(item.category, item.from, item.to);
            downloadTask.execute();

        }
    }

    /**
     * Resolves a playable link for a portal movie on a background thread, then restarts playback
     * with it on the UI thread. It writes the shared StalkerSession.current when it has to
     * connect. It reads StalkerApi.lastStatusCode, a static set by the API calls, to detect a 403
     * and to decide whether to play.
     */
    public final class StreamLinkLoader implements Runnable {

        public boolean cancelled;
        public String link;
        public Context context;
        public VodMovie movie;
        public String focus;

        @Override
        public final void run() {

            link = "";
            boolean errState = false;
            int errCount = 0;
            // The first pass connects only when no session exists, while a retry always opens a
            // new session. Example: a first 403 makes errCount 1 and loops once more with a fresh
            // session; a second 403 makes errCount 2 and ends the loop. The status check on the UI
            // thread then skips playback.
            do {
                if (errState || StalkerSession.current == null) {
                    int connectState = StalkerApi.connect(StalkerSession.current = StalkerApi.newSession(), context);
                    // Connect state 2 ends run() without a link, any other
                    // non-zero state ends the loop quietly, and only 0 goes on to request a link.
                    if (connectState == 2) {
                        return;
                    }
                    if (connectState != 0) {
                        break;
                    }
                }

                // The default request path uses the movie id. A url without an http, https, rtmp
                // or rtsp scheme is passed to createLink in place of that path.
                String linkIs = "/media/" + movie.movieId + ".mpg";
                String cmdIs = movie.seriesParam;

                if (!movie.url.startsWith("http://") && !movie.url.startsWith("https://")
                        && !movie.url.startsWith("rtmp://") && !movie.url.startsWith("rtsp://")) {

                    linkIs = movie.url;

                }

                link = StalkerApi.createLink(StalkerSession.current, linkIs, cmdIs);

                // a 403 answer is retried once with a fresh session
                errState = StalkerApi.lastStatusCode == 403 && ++errCount < 2;

            } while (errState && !cancelled);
            // A newer loader took over during the request, so this one must not start playback.
            if (cancelled) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Plays only on status 0; an empty or null link falls back to the movie's
                    // stored url.
                    if (StalkerApi.lastStatusCode == 0) {
                        String url;
                        if (link != null && !link.isEmpty()) {
                            url = link;
                        } else {
                            url = movie.url;
                        }

                        playStalkerMovie(url, movie.description, movie.screenshotUrl, movie.name, focus);
                    }

                }
            });

        }

        public StreamLinkLoader(Context context, VodMovie movie, String argFocus) {
            this.context = context;
            this.movie = movie;
            this.focus = argFocus;

        }
    }

    /**
     * Key for one page load. Items are equal when the category index, the id ignoring case, and
     * the from and to values all match. Two items without a category are equal whatever their
     * ranges. Only the linear scan in queueDownload compares items.
     */
    public final class DownloadItem {
        public Category category;
        public int from;
        public int to;

        @Override
        public final boolean equals(Object other) {
            if (other instanceof DownloadItem) {
                DownloadItem itm = (DownloadItem) other;
                if (itm.category == null && category == null) {
                    return true;
                } else if (itm.category != null && category != null) {
                    if (itm.category.index != category.index) {
                        return false;
                    }
                    if (itm.category.id.equalsIgnoreCase(category.id) && (itm.from == from)
                            && (itm.to == to)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public DownloadItem(Category category, int from, int to) {
            this.category = category;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Loads one range of a category's movies from the portal into AppCache on the background
     * thread, connecting first if no session exists. onPostExecute runs on the UI thread, removes
     * the queue head and starts the next load. When the activity is closing, the queue is left as
     * it is and isDownloading stays true.
     */
    public final class DownloadTask extends AsyncTask<String, String, String> {

        public IjkBoxPlayerActivity activity = IjkBoxPlayerActivity.this;
        public int from;
        public int to;
        public Category category;

        public DownloadTask(Category category, int from, int to) {
            this.from = from;
            this.to = to;
            this.category = category;
        }

        @Override
        protected String doInBackground(String... params) {
            activity.isDownloading = true;
            Log.d("ExoNewMoviesPlayerAct", "doInBackground: called movies");
            // Any non-zero connect state skips
            // the load but still reaches onPostExecute.
            if (StalkerSession.current == null) {
                int connectState = StalkerApi.connect(StalkerSession.current = StalkerApi.newSession(), activity);
                if (connectState == 2) {
                    return null;
                }
                if (connectState != 0) {
                    return null;
                }
            }
            try {
                if (category != null) {
                    // Loaded records are appended to AppCache, whose records list is what
                    // playNextStalkerMovie reads for category 0.
                    AppCache.addRecords(StalkerApi.loadMovies(StalkerSession.current, category, from, to));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            if (!activity.isClosing) {

                try {
                    Log.d("ExoNewMoviesPlayerAct", "onMovieListDownloaded: movies");
                    // The finished item is the head, because dequeueDownload always starts index
                    // 0.
                    activity.downloadQueue.remove(0);
                    activity.isDownloading = false;
                    activity.dequeueDownload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * List adapter for the track dialog on TV devices. Rows are recycled through the
     * EpisodeViewHolder stored as the view tag, and each row shows the string at its position.
     */
    public final class TvEpisodeAdapter extends ArrayAdapter<String> {

        public List<String> itemList;
        public LayoutInflater mInflater;

        public TvEpisodeAdapter(Context context, List<String> episodeLengths) {
            super(context, R.layout.series_tv_episode_listitems,
                    episodeLengths);
            itemList = episodeLengths;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EpisodeViewHolder holder;

            if (convertView == null) {
                holder = new EpisodeViewHolder();
                convertView = mInflater
                        .inflate(R.layout.series_episode_listitems, null);

                holder.aTvtextItem = (TextView) convertView
                        .findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
            }
            String episodeLength = itemList.get(position).toString();

            holder.aTvtextItem.setText(episodeLength);

            return convertView;

        }

    }

    /**
     * Same row binding for other devices, inflating the other row layout.
     */
    public final class EpisodeAdapter extends ArrayAdapter<String> {
        public List<String> itemList;
        public LayoutInflater mInflater;

        public EpisodeAdapter(Context context, List<String> episodeLengths) {
            super(context, R.layout.series_episode_listitems, episodeLengths);
            itemList = episodeLengths;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EpisodeViewHolder holder;

            if (convertView == null) {
                holder = new EpisodeViewHolder();
                convertView = mInflater.inflate(R.layout.series_tv_episode_listitems,
                        null);

                holder.aTvtextItem = (TextView) convertView
                        .findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
            }
            String episodeLength = itemList.get(position).toString();
            holder.aTvtextItem.setText(episodeLength);

            return convertView;

        }

    }

    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    public final class EpisodeViewHolder {
        public TextView aTvtextItem;
    }
}
