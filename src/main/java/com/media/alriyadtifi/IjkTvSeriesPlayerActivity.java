/*
 * Plays one series episode full screen in an IjkVideoView and drives a remote-control player UI
 * around it: a progress bar, a control row, a seek overlay, a speed badge, a clock, and dialogs
 * for audio tracks, resume and exit. onCreate reads the intent extras, wires the views, builds the
 * M3U episode list from AppData.seasons when needed and starts the stream; onPrepared starts
 * playback, offers to resume from ProgressStore and collects the audio tracks once rendering
 * begins. Key presses go through onKeyDown to step seeks, speed seeks, episode navigation and
 * dialogs. Self-reposting Runnables compare SystemClock times against shared fields to refresh the
 * bar and clock, hide idle controls and apply a pending seek once input stops. Changing episode
 * saves progress through triggerSaveAsync and then starts a fresh instance of this activity with
 * new extras, finishing the current one.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.warkiz.widget.IndicatorSeekBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import app.ui.AppCache;
import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.ControlsFocusListener;
import app.ui.CustomMediaController;
import app.ui.FocusVisibilityListener;
import app.ui.ImageVisibilityFocusListener;
import app.ui.LocaleHelper;
import app.ui.OverlayFocusListener;
import app.ui.PlayerFocusListenerB;
import app.ui.PlayerFocusListenerC;
import app.ui.StalkerApi;
import app.ui.StalkerSession;

import app.livetv.db.FavouritesStore;
import app.livetv.db.ProgressStore;
import app.livetv.db.SeriesDatabase;

import app.model.EpisodeDetail;
import app.model.IntRange;
import app.model.SeasonDetail;

import app.util.ProgressCalculator;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class IjkTvSeriesPlayerActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    private static final String TAG = "ExoTvSeriesPlayerActivi";

    // Screen size, snapped to 720/1080 and 1280/1920 when close
    public static int screenHeight;
    /**
     * Both screen fields are static, so every instance writes the same pair and the values stay
     * readable after the activity is gone.
     */
    public static int screenWidth;

    // Player
    public IjkVideoView videoView;
    /**
     * Created on the first playStream call and hidden at once; the same instance is reused for
     * later calls.
     */
    public CustomMediaController loadingDialog;
    /**
     * Assigned in the info listener when rendering starts, cast from the player the video view
     * reports, and used to deselect and select audio tracks.
     */
    public IjkMediaPlayer mediaPlayer;
    /**
     * Set by onError and cleared at the start of playStream; onCompletion returns early while it
     * is set, so a failed stream does not advance to the next episode.
     */
    public boolean streamError;
    /**
     * Set by triggerSaveAsync and onDestroy; once true, the clock and progress loops skip their
     * next repost and stop.
     */
    public boolean released;
    /**
     * True until the first onPrepared has run; the resume prompt is offered only then, so later
     * prepares, such as the reload after an audio track switch, skip it.
     */
    public boolean firstPrepare;

    // Audio tracks
    public ArrayList<String> audioLanguages = new ArrayList<>();
    /**
     * Maps a language string to its index in getTrackInfo; if two audio tracks share a language,
     * the map keeps the later index while audioLanguages lists the language twice, so both rows
     * pick the same track.
     */
    public HashMap<String, Integer> audioTrackIndexes = new HashMap<>();
    /**
     * Playback position in milliseconds captured just before an audio track reload; onPrepared
     * seeks back to it.
     */
    public int trackSwitchPosition;
    /**
     * Never cleared once set, so every later prepare in this instance re-selects
     * selectedAudioTrack and seeks back to trackSwitchPosition.
     */
    public boolean trackSwitched;
    public int selectedAudioTrack;

    // Clock
    public int clockTicks;
    /**
     * These formatters only render the first clock text in onCreate; clockRunnable builds its own
     * formatters on every run.
     */
    public SimpleDateFormat dayFormat;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public TextView dayLabel;
    public TextView dateLabel;
    public TextView clockLabel;

    // UI components
    public RelativeLayout playerUpperLayout;
    public LinearLayout playerControlsLayout;
    public TextView resolutionLabel;
    public IndicatorSeekBar progressBar;
    public TextView durationLabel;
    public LinearLayout forwardBackwardLayout;
    public TextView secForwardLabel;
    public ImageView vodLogo;
    public TextView vodNameLabel;
    public TextView yearGenreLabel;
    public TextView pauseMovieName;
    public TextView pauseSeasonEpisode;
    public ImageView channelLogo;
    public TextView vodDesc;
    public ImageView livePoster;
    public LinearLayout tvLayout;
    public LinearLayout vodLayout;
    public ImageView playPauseIcon;
    public ImageView nextIcon;
    public ImageView prevIcon;
    public ImageView forwardIcon;
    public ImageView backwardIcon;
    public ImageView movieBackIcon;
    public ImageView audioTrackIcon;
    public ImageView favoriteIcon;
    public ImageView subtitleIcon;
    public ImageView zoomButton;
    public ImageView menuButton;
    public ImageView playNextButton;
    public TextView speedLabel;
    public ImageView speedIcon;
    public TextView seasonEpisodeLabel;
    public RelativeLayout downArrowLayout;
    public RelativeLayout backToPlayerLayout;
    public ImageView favTooltip;
    public ImageView backTooltip;
    public ImageView audioTooltip;
    public ImageView subtitleTooltip;
    public ImageView aspectTooltip;
    public ImageView menuTooltip;
    public LinearLayout ageLayout;
    public LinearLayout optionsLayout;
    public DisplayMetrics displayMetrics;
    /**
     * Read from a boolean resource, so its value depends on the resource qualifiers of the device;
     * it decides whether applyFullscreen hides the system UI.
     */
    public boolean isTablet;
    /**
     * Mirrors whether the progress bar has focus; DPAD left and right start a step seek only while
     * the controls are hidden or this is true.
     */
    public boolean focusOnProgress;

    /**
     * Created during field initialisation on the main thread, so progressRunnable posted here runs
     * on the main looper.
     */
    public Handler handler = new Handler();
    /**
     * Supplies formatTime, getProgressPercentage and progressToTimer; it is created in onCreate
     * before any loop or seek method can use it.
     */
    public ProgressCalculator timeFormatter;

    // DB
    public ProgressStore watchHistoryDb = null;
    public FavouritesStore favoritesDb = null;
    /**
     * Keeps the last watched episode for non-M3U series; seriesTimingDb below is a second instance
     * used for M3U series.
     */
    public SeriesDatabase playbackHistoryDb;
    public SeriesDatabase seriesTimingDb;

    // Item data
    public String itemName;
    /**
     * Selects between two navigation paths: M3U series use episodeList and relaunch this activity,
     * the others use episodeNames with seriesCommand and a background link request.
     */
    public boolean isM3uSeries;
    public String description = "";
    public String logoUrl = "";
    public String streamUrl;
    /**
     * Read from the "vId" extra and sent, as a string, with the stream URL by SaveStreamTask.
     */
    public int vodId = 0;
    public String vodOrSeries;
    public String orgName;
    public String genre = "";
    public String year = "";
    /**
     * Holds one of two string resources and is compared with the add text to decide whether the
     * favourite key adds or removes the series.
     */
    public String favoriteText;
    /**
     * Copy of itemName taken on the first prepare, so the resume dialog's start button removes the
     * entry that was offered.
     */
    public String resumeKey;

    // Series
    public ArrayList<String> episodeNames = new ArrayList<>();
    /**
     * Index into episodeList for M3U series or into episodeNames otherwise, taken from the "epPos"
     * extra and moved by the next and previous methods.
     */
    public int episodeIndex;
    /**
     * Key into AppData.seasons for M3U series, from the "seasonNameNumberIs" extra; it is also
     * forwarded on relaunch.
     */
    public int seasonNumber;
    /**
     * Filled in onCreate with one IntRange per AppData.seasons key, pairing the key with that
     * season's seasonNumber.
     */
    public Vector<IntRange> seasonList = new Vector<>();
    public Vector<EpisodeDetail> episodeList = new Vector<>();
    public Vector<EpisodeDetail> episodeListCopy = new Vector<>();
    public String seriesId = "";
    /**
     * Episode label of what is playing, set once in onCreate; the season labels and the
     * last-watched save both use it.
     */
    public String playingEpisode;
    public String seasonName = "";
    /**
     * Value of the "cmd" extra, passed as the first argument to StalkerApi.createEpisodeLink; the
     * non-M3U navigation returns early when it is empty.
     */
    public String seriesCommand = "";

    // Controls visibility
    public boolean controlsShown;
    /**
     * Uptime in milliseconds of the last interaction; hideControlsRunnable hides the controls once
     * more than 5000 ms have passed since it.
     */
    public long controlsShownTime;
    /**
     * When true, hideControlsRunnable stops polling without hiding anything, which keeps the
     * controls up while paused or toggled by the info key.
     */
    public boolean controlsTimerStopped = false;

    // Seeking
    public int forwardOffset;
    /**
     * Seconds of pending rewind, held as a negative number; each step subtracts from it.
     */
    public int rewindOffset;
    public boolean seekingForward;
    public boolean seekingBackward;
    /**
     * elapsedRealtime of the last step-seek press; forward and rewind share it, so alternating
     * quick presses keep growing the same step count.
     */
    public long lastSeekTime = 0L;
    /**
     * Presses less than this many milliseconds apart count as one burst and get larger steps.
     */
    public long seekResetWindow = 500L;
    public int forwardStepSeconds = 10;
    public int rewindStepSeconds = 10;
    /**
     * Number of presses in the current quick burst; a press after a gap of 500 ms or more sets it
     * back to 0 before counting.
     */
    public int seekStepCount = 0;
    /**
     * Uptime of the last seek input; seekApplyRunnable applies the seek only after more than 1000
     * ms without input.
     */
    public long lastInteractionTime;
    /**
     * Set once a pending seek is applied so the seek poller stops; each new burst clears it before
     * posting a poller.
     */
    public boolean seekIdle = false;
    /**
     * Position in milliseconds the offsets are added to, captured on the first press of a
     * direction; switching direction mid-burst takes the other direction's target as the new base.
     */
    public long seekBasePosition;
    public long forwardTargetPosition = 0L;
    public long rewindTargetPosition = 0L;
    /**
     * When true, the next rewind press or tick recaptures seekBasePosition; resetRewind and
     * resetForward are both set true again by resetSpeedState after 150 ms.
     */
    public boolean resetRewind;
    public boolean resetForward = true;

    // Speed control
    public boolean speedViewsHideable;
    /**
     * The ticker Runnables repost themselves every 100 ms while their flag is true;
     * resetSpeedState and the step-seek methods clear both flags.
     */
    public boolean forwardTicking = false;
    public boolean rewindTicking = false;
    /**
     * The first speed press in a direction calls resetSpeedState, which sets these flags back to
     * true, and then clears its own flag.
     */
    public boolean firstForwardPress = true;
    public boolean firstRewindPress = true;
    /**
     * Assigned only the values 1, 2, 4, 8, 16 and 32, which the tick methods map to seconds per
     * 100 ms tick; 1x maps to 0 seconds.
     */
    public float playbackSpeed = 1.0f;

    public String lastPositionText = "";
    public String durationText = "";
    /**
     * Counts runs of hideBarRunnable, which reposts itself only while the count is below 5.
     */
    public int hideBarCount = 0;

    /**
     * Builds new formatters on each run, writes the day, date and time labels when all three
     * exist, and reposts itself every 20 seconds.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Advances by 20 per run to match the 20 second repost delay; onCreate sets it to
                // 0.
                clockTicks += 20;
                Calendar calendar = Calendar.getInstance();
                DateFormat dayFormatter = new SimpleDateFormat("EEEE");
                DateFormat dateFormatter = new SimpleDateFormat("dd.MMMM yyyy");
                DateFormat timeFormatter = new SimpleDateFormat("HH:mm");
                if (dayLabel != null && dateLabel != null && clockLabel != null) {
                    dayLabel.setText(dayFormatter.format(calendar.getTime()));
                    dateLabel.setText(dateFormatter.format(calendar.getTime()));
                    clockLabel.setText(timeFormatter.format(calendar.getTime()));
                }
                // The repost goes through a new Handler on the current main looper; once released
                // is set, this run does not repost and the chain ends.
                if (!released) new Handler().postDelayed(clockRunnable, 20000L);
            } catch (Exception e) {
                Log.d("Mirel", "Exception in setTime");
            }
        }
    };

    /**
     * Every 500 ms, refreshes the time label, bar and play-next button from the player, except
     * while the seek overlay is visible, when the pending target owns the bar.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    if (videoView != null) {
                        long duration = videoView.getDuration();
                        long currentPosition = videoView.getCurrentPosition();
                        // An unknown, negative duration is treated as 0, so the duration text and
                        // percentage do not use a negative total.
                        if (videoView.getDuration() < 0) duration = 0;
                        lastPositionText = timeFormatter.formatTime(currentPosition);
                        durationText = timeFormatter.formatTime(duration);
                        // When the position runs past the duration, as with a zero duration from
                        // an unknown length, the left part shows the duration instead of the
                        // position.
                        if (currentPosition > duration) {
                            durationLabel.setText(durationText + "/-" + timeFormatter.formatTime(duration - currentPosition));
                        } else {
                            durationLabel.setText(lastPositionText + "/-" + timeFormatter.formatTime(duration - currentPosition));
                        }
                        int seekValue = timeFormatter.getProgressPercentage(currentPosition, duration);
                        progressBar.setProgress(seekValue);
                        // ${PROGRESS} is the IndicatorSeekBar template token, followed here by the
                        // formatted position for the bubble text.
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + lastPositionText);
                        try {
                            // Remaining time in minutes, for example (2,700,000 - 2,580,000) /
                            // 60000.0 = 2.0, which falls inside the window and shows the button;
                            // an unknown duration gives a negative value and hides it.
                            double remainingTimeInMinutes = (videoView.getDuration() - videoView.getCurrentPosition()) / 60000.0;
                            // the play-next button only shows during the last three minutes
                            if (!(remainingTimeInMinutes <= 3 && remainingTimeInMinutes > 0)) {
                                playNextButton.clearAnimation();
                                playNextButton.setVisibility(View.GONE);
                            } else if (playNextButton.getVisibility() != View.VISIBLE) {
                                playNextButton.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Repost only while not released; exceptions inside are caught, so a failing
                // refresh still reschedules as long as it happens before this line.
                if (!released) handler.postDelayed(this, 500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forces the seek bar's indicator bubble invisible at counts 0 through 5: one run 100 ms after
     * onCreate posts it, then five more about 50 ms apart, six runs in all.
     */
    public Runnable hideBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            if (hideBarCount < 5) new Handler().postDelayed(hideBarRunnable, 50L);
            hideBarCount++;
        }
    };

    // Applies a pending forward/backward seek once the keys have been idle for a second
    public Runnable seekApplyRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // While input keeps arriving within a second, lastInteractionTime keeps moving
                // forward and this branch waits, polling every 100 ms.
                if (SystemClock.uptimeMillis() - lastInteractionTime > 1000L) {
                    seekIdle = true;
                    if (secForwardLabel != null) {
                        Log.d(TAG, "run: " + timeFormatter.formatTime(seekBasePosition));
                        if (seekingForward) {
                            Log.d(TAG, "run: " + timeFormatter.formatTime(forwardTargetPosition));
                            if (videoView != null) {
                                // Example: base 600,000 ms and forwardOffset 30 give 630,000 ms,
                                // which is within the duration and becomes the seek target; a sum
                                // past the duration seeks to the duration itself.
                                if (seekBasePosition + forwardOffset * 1000 <= videoView.getDuration()) {
                                    // The offset is converted to milliseconds in place; it is set
                                    // back to 0 further down, so the conversion is not applied
                                    // twice.
                                    forwardOffset *= 1000;
                                    videoView.seekTo((int) (seekBasePosition + forwardOffset));
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }
                        if (seekingBackward) {
                            Log.d(TAG, "run: " + timeFormatter.formatTime(rewindTargetPosition));
                            if (videoView != null) {
                                // rewindOffset is negative: base 20,000 ms with offset -30 gives
                                // -10,000, which is not above 0, so the seek goes to 0.
                                if (seekBasePosition + rewindOffset * 1000 > 0) {
                                    rewindOffset *= 1000;
                                    videoView.seekTo((int) (seekBasePosition + rewindOffset));
                                } else {
                                    videoView.seekTo(0);
                                }
                            }
                        }
                        // After the seek is applied, speed state is reset, the control row becomes
                        // focusable again, the overlay is hidden and the controls are shown for
                        // another five seconds.
                        resetSpeedState();
                        // Restores the down-focus target that the progress bar's key listener may
                        // have pointed at itself while the controls were not focusable.
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        enableFocusable(IjkTvSeriesPlayerActivity.this);
                        forwardOffset = 0;
                        rewindOffset = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if (progressBar != null) progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        showControlsTemporarily();
                    }
                } else if (!seekIdle) {
                    new Handler().postDelayed(seekApplyRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Hides the controls five seconds after the last interaction
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Each showControlsTemporarily call moves controlsShownTime forward, so the 200 ms
                // poll keeps postponing the hide while the user is active.
                if (SystemClock.uptimeMillis() - controlsShownTime > 5000L) {
                    controlsTimerStopped = true;
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    controlsShown = false;
                } else if (!controlsTimerStopped) {
                    new Handler().postDelayed(hideControlsRunnable, 200L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Started 300 ms after the first fast-forward speed press; each run calls fastForwardTick and
     * reposts every 100 ms while forwardTicking stays true.
     */
    public Runnable forwardTicker = new Runnable() {
        @Override
        public void run() {
            try {
                fastForwardTick(IjkTvSeriesPlayerActivity.this);
                if (forwardTicking) {
                    new Handler().postDelayed(forwardTicker, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Started 300 ms after the first rewind speed press; each run calls rewindTick and reposts
     * every 100 ms while rewindTicking stays true.
     */
    public Runnable rewindTicker = new Runnable() {
        @Override
        public void run() {
            try {
                rewindTick(IjkTvSeriesPlayerActivity.this);
                if (rewindTicking) {
                    new Handler().postDelayed(rewindTicker, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Moves the pending rewind target back by one tick at the current speed. At 4x, each 100 ms
     * tick subtracts 4 seconds, so one real second moves the target back 40 seconds; at 1x the
     * step is 0.
     */
    public static void rewindTick(IjkTvSeriesPlayerActivity activity) {
        try {
            if (activity.videoView == null) return;
            // Any pending forward offset is dropped, and the next forward input recaptures its
            // base.
            activity.resetForward = true;
            activity.forwardOffset = 0;

            // The first rewind of a burst takes its base from the forward target when a forward
            // seek was pending, so a direction change continues from the shown position; otherwise
            // it uses the live play position.
            if (activity.resetRewind) {
                if (activity.seekingForward) {
                    activity.seekBasePosition = activity.forwardTargetPosition;
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + activity.timeFormatter.formatTime(activity.seekBasePosition));
                } else {
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                    activity.seekBasePosition = activity.videoView.getCurrentPosition();
                }
                activity.resetRewind = false;
            }

            activity.seekingForward = false;
            activity.seekingBackward = true;

            if (activity.progressBar != null) activity.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            // Exact float comparison matches because playbackSpeed is only ever assigned these
            // literal values.
            if (activity.playbackSpeed == 1.0f) {
                activity.rewindStepSeconds = 0;
            } else if (activity.playbackSpeed == 2.0f) {
                activity.rewindStepSeconds = 2;
            } else if (activity.playbackSpeed == 4.0f) {
                activity.rewindStepSeconds = 4;
            } else if (activity.playbackSpeed == 8.0f) {
                activity.rewindStepSeconds = 8;
            } else if (activity.playbackSpeed == 16.0f) {
                activity.rewindStepSeconds = 16;
            } else if (activity.playbackSpeed == 32.0f) {
                activity.rewindStepSeconds = 32;
            }
            // A visible overlay means a seekApplyRunnable is already polling, so this branch only
            // pushes the idle deadline forward and updates the labels.
            if (activity.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                activity.lastInteractionTime = SystemClock.uptimeMillis();
                activity.rewindOffset -= activity.rewindStepSeconds;
                // Example: base 300,000 ms and offset -8 seconds give a target of 292,000 ms.
                activity.rewindTargetPosition = activity.seekBasePosition + activity.rewindOffset * 1000;
                // A target at or below 0 shows zero time and an empty bar; seekApplyRunnable later
                // seeks to 0 in that case.
                if (activity.rewindTargetPosition > 0)
                {
                    activity.secForwardLabel.setText(activity.timeFormatter.formatTime(activity.rewindTargetPosition) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                    int seekValue = activity.timeFormatter.getProgressPercentage(activity.rewindTargetPosition, activity.videoView.getDuration());
                    activity.progressBar.setProgress(seekValue);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(activity.rewindTargetPosition));
                    activity.durationLabel.setText(activity.timeFormatter.formatTime(activity.rewindTargetPosition) + "/-" + activity.timeFormatter.formatTime(activity.videoView.getDuration() - activity.rewindTargetPosition));
                }
                else
                {
                    activity.secForwardLabel.setText("0" + ":" + "00" + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                    activity.progressBar.setProgress(0);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                    activity.durationLabel.setText("0:00");
                }
            } else {
                // The first tick of a burst clears seekIdle, starts the apply poller and shows the
                // overlay before computing the target.
                activity.seekIdle = false;
                new Handler().postDelayed(activity.seekApplyRunnable, 100L);
                activity.lastInteractionTime = SystemClock.uptimeMillis();
                activity.forwardBackwardLayout.setVisibility(View.VISIBLE);
                activity.rewindOffset -= activity.rewindStepSeconds;
                activity.rewindTargetPosition = activity.seekBasePosition + activity.rewindOffset * 1000;
                if (activity.rewindTargetPosition > 0)
                {
                    activity.secForwardLabel.setText(activity.timeFormatter.formatTime(activity.rewindTargetPosition) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                    int seekValue = activity.timeFormatter.getProgressPercentage(activity.rewindTargetPosition, activity.videoView.getDuration());
                    activity.progressBar.setProgress(seekValue);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(activity.rewindTargetPosition));
                    activity.durationLabel.setText(activity.timeFormatter.formatTime(activity.rewindTargetPosition) + "/-" + activity.timeFormatter.formatTime(activity.videoView.getDuration() - activity.rewindTargetPosition));
                }
                else
                {
                    activity.secForwardLabel.setText("0" + ":" + "00" + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                    activity.progressBar.setProgress(0);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    activity.durationLabel.setText("0:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of rewindTick for the forward direction: each tick adds forwardStepSeconds for the
     * current speed to the pending offset and updates the overlay, bar and time label.
     */
    public static void fastForwardTick(IjkTvSeriesPlayerActivity activity) {
        try {
            if (activity.videoView != null)
            {
                activity.resetRewind = true;
                activity.rewindOffset = 0;
                // The first forward input of a burst takes its base from a pending rewind target,
                // or else from the live play position.
                if (activity.resetForward) {
                    if (activity.seekingBackward) {
                        activity.seekBasePosition = activity.rewindTargetPosition;
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                    } else {
                        activity.seekBasePosition = activity.videoView.getCurrentPosition();
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
                    }
                    activity.resetForward = false;
                }
                activity.seekingForward = true;
                activity.seekingBackward = false;
                if (activity.progressBar != null) activity.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                if (activity.playbackSpeed == 1.0f) {
                    activity.forwardStepSeconds = 0;
                } else if (activity.playbackSpeed == 2.0f) {
                    activity.forwardStepSeconds = 2;
                } else if (activity.playbackSpeed == 4.0f) {
                    activity.forwardStepSeconds = 4;
                } else if (activity.playbackSpeed == 8.0f) {
                    activity.forwardStepSeconds = 8;
                } else if (activity.playbackSpeed == 16.0f) {
                    activity.forwardStepSeconds = 16;
                } else if (activity.playbackSpeed == 32.0f) {
                    activity.forwardStepSeconds = 32;
                }
                if (activity.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    activity.lastInteractionTime = SystemClock.uptimeMillis();
                    activity.forwardOffset += activity.forwardStepSeconds;
                    activity.forwardTargetPosition = activity.seekBasePosition + activity.forwardOffset * 1000;
                    // A target past the end is shown as the full duration with the bar at 100;
                    // seekApplyRunnable seeks to the duration in that case.
                    if (activity.forwardTargetPosition > activity.videoView.getDuration())
                    {
                        activity.secForwardLabel.setText(activity.timeFormatter.formatTime(activity.videoView.getDuration()) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                        activity.progressBar.setProgress(100);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                        activity.durationLabel.setText(activity.timeFormatter.formatTime(activity.videoView.getDuration()) + "/-00:00:00");
                    }
                    else
                    {
                        activity.secForwardLabel.setText(activity.timeFormatter.formatTime(activity.forwardTargetPosition) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                        int seekValue = activity.timeFormatter.getProgressPercentage(activity.forwardTargetPosition, activity.videoView.getDuration());
                        activity.progressBar.setProgress(seekValue);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(activity.forwardTargetPosition));
                        activity.durationLabel.setText(activity.timeFormatter.formatTime(activity.forwardTargetPosition) + "/-" + activity.timeFormatter.formatTime(activity.videoView.getDuration() - activity.forwardTargetPosition));
                    }
                } else {
                    // The first tick of a burst clears seekIdle, starts the apply poller and shows
                    // the overlay.
                    activity.seekIdle = false;
                    new Handler().postDelayed(activity.seekApplyRunnable, 100L);
                    activity.lastInteractionTime = SystemClock.uptimeMillis();
                    activity.forwardBackwardLayout.setVisibility(View.VISIBLE);
                    activity.forwardOffset += activity.forwardStepSeconds;
                    activity.forwardTargetPosition = activity.seekBasePosition + activity.forwardOffset * 1000;
                    if (activity.forwardTargetPosition > activity.videoView.getDuration())
                    {
                        activity.secForwardLabel.setText(activity.timeFormatter.formatTime(activity.videoView.getDuration()) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                        activity.progressBar.setProgress(100);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                        activity.durationLabel.setText(activity.timeFormatter.formatTime(activity.videoView.getDuration()) + "/-00:00:00");
                    }
                    else
                    {
                        activity.secForwardLabel.setText(activity.timeFormatter.formatTime(activity.forwardTargetPosition) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                        int seekValue = activity.timeFormatter.getProgressPercentage(activity.forwardTargetPosition, activity.videoView.getDuration());
                        activity.progressBar.setProgress(seekValue);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(activity.forwardTargetPosition));
                        activity.durationLabel.setText(activity.timeFormatter.formatTime(activity.forwardTargetPosition) + "/-" + activity.timeFormatter.formatTime(activity.videoView.getDuration() - activity.forwardTargetPosition));
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses disableFocusability on the same twelve controls; it is static and takes the
     * activity, so the Runnables call it with the outer instance.
     */
    public static void enableFocusable(IjkTvSeriesPlayerActivity activity) {
        try {
            activity.playPauseIcon.setFocusable(true);
            activity.nextIcon.setFocusable(true);
            activity.prevIcon.setFocusable(true);
            activity.forwardIcon.setFocusable(true);
            activity.backwardIcon.setFocusable(true);
            activity.movieBackIcon.setFocusable(true);
            activity.audioTrackIcon.setFocusable(true);
            activity.favoriteIcon.setFocusable(true);
            activity.subtitleIcon.setFocusable(true);
            activity.zoomButton.setFocusable(true);
            activity.menuButton.setFocusable(true);
            activity.playNextButton.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances to the next M3U episode: builds its URL, saves the current episode's progress under
     * its own key, then relaunches this activity on the new episode. At the last episode the index
     * is restored and nothing else happens.
     */
    public final void playNextM3uEpisode(String direction) {
        try {
            if (episodeList != null && !episodeList.isEmpty()) {
                episodeIndex = episodeIndex + 1;
                if (episodeIndex < episodeList.size()) {
                    // URL form is serverUrl/series/username/password/id.containerExtension for the
                    // target episode.
                    streamUrl = AppConfig.serverUrl + "/series/" + AppConfig.username + "/" + AppConfig.password + "/" + episodeList.get(episodeIndex).id + "." + episodeList.get(episodeIndex).containerExtension;
                    // itemName must hold the current episode's key when triggerSaveAsync runs,
                    // since the save reads it. Example: orgName "Show", season 2, episode "5"
                    // gives "Show25".
                    itemName = orgName + seasonNumber + playingEpisode;
                    Log.d(TAG, "playNextM3uPlease: " + itemName);
                    try { triggerSaveAsync(); } catch (Exception e) { e.printStackTrace(); }
                    // itemName then switches to the target episode's key, which
                    // relaunchWithEpisode passes on as the "name" extra for resuming.
                    itemName = orgName + seasonNumber + episodeList.get(episodeIndex).episodeNum;
                    Log.d(TAG, "playNextM3uPlease: " + itemName);
                    // relaunchWithEpisode starts a new instance and finishes this one.
                    relaunchWithEpisode(direction, seasonNumber);
                } else {
                    episodeIndex--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back one episode on either path; at index 0 the index stays 0 and nothing else
     * happens.
     */
    public final void playPreviousEpisode() {
        try {
            if (isM3uSeries) {
                if (episodeList == null || episodeList.isEmpty()) return;
                episodeIndex = episodeIndex - 1;
                if (episodeIndex < 0) {
                    episodeIndex = 0;
                    return;
                }
                // Same URL form as playNextM3uEpisode, for the episode now at episodeIndex.
                streamUrl = AppConfig.serverUrl + "/series/" + AppConfig.username + "/" + AppConfig.password + "/" + episodeList.get(episodeIndex).id + "." + episodeList.get(episodeIndex).containerExtension;
                itemName = orgName + seasonNumber + playingEpisode;
                try { triggerSaveAsync(); } catch (Exception e) { e.printStackTrace(); }
                itemName = orgName + seasonNumber + episodeList.get(episodeIndex).episodeNum;
                relaunchWithEpisode("previousepisode", seasonNumber);
            } else {
                // The non-M3U path needs both a series command and a list of episode names; it
                // returns early when either is missing.
                if ((seriesCommand.isEmpty() || seriesCommand == null) && episodeNames.isEmpty()) return;
                if (seriesCommand == null || seriesCommand.isEmpty()) return;
                if (episodeNames == null || episodeNames.isEmpty()) return;
                episodeIndex = episodeIndex - 1;
                if (episodeIndex < 0) { episodeIndex = 0; return; }
                try {
                    // The current episode's key is set before the save, then replaced by the
                    // previous episode's key.
                    itemName = orgName + seasonName + playingEpisode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try { triggerSaveAsync(); } catch (Exception e) { e.printStackTrace(); }
                itemName = orgName + seasonName + episodeNames.get(episodeIndex);
                // The background task requests a link for the command and the target episode name
                // and writes the result into streamUrl.
                LoadEpisodeTask loadEpisodeTask = new LoadEpisodeTask("previousepisode", seasonName, episodeNames);
                loadEpisodeTask.execute(seriesCommand, episodeNames.get(episodeIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next-episode path for non-M3U series; at the end of episodeNames the index is put back and
     * nothing else happens.
     */
    public final void playNextInList(String direction) {
        try {
            if ((seriesCommand.isEmpty() || seriesCommand == null) && episodeNames.isEmpty()) return;
            if (seriesCommand == null || seriesCommand.isEmpty()) return;
            if (episodeNames == null || episodeNames.isEmpty()) return;
            episodeIndex = episodeIndex + 1;
            if (episodeIndex >= episodeNames.size()) { episodeIndex--; return; }
            itemName = orgName + seasonName + playingEpisode;
            // triggerSaveAsync also sets released, so from here on the clock and progress loops
            // stop reposting in this instance.
            try { triggerSaveAsync(); } catch (Exception e) { e.printStackTrace(); }
            itemName = orgName + seasonName + episodeNames.get(episodeIndex);
            LoadEpisodeTask loadEpisodeTask = new LoadEpisodeTask(direction, seasonName, episodeNames);
            loadEpisodeTask.execute(seriesCommand, episodeNames.get(episodeIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // The arrow icons step the speed seek rather than making a single step seek,
                // unlike the DPAD keys.
                case R.id.backward_icon:
                    speedUpRewind();
                    break;
                case R.id.forward_icon:
                    speedUpFastForward();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                // The next icon and the play-next button share the same path, chosen by
                // isM3uSeries.
                case R.id.next_icon:
                case R.id.playNextBtn:
                    try {
                        if (isM3uSeries) playNextM3uEpisode("nextepisode");
                        else playNextInList("nextepisode");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.prev_icon:
                    playPreviousEpisode();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Each episode change starts a fresh instance, so onCreate is also the entry point when
        // moving between episodes.
        super.onCreate(bundle);
        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        // TV devices, as judged by HomeActivity.isTvDevice from the UI mode and density, get a
        // separate layout; both layouts must contain the same view ids.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_ijk_tv_series_player_tv);
        } else {
            setContentView(R.layout.activity_ijk_tv_series_player);
        }

        // Tablets also hide the action bar and system UI; both branches keep the screen on and use
        // fullscreen.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        timeFormatter = new ProgressCalculator();
        HomeActivity.hideSystemUi(this);
        speedLabel = findViewById(R.id.playback_speed);
        speedIcon = findViewById(R.id.playback_speed_img);
        optionsLayout = findViewById(R.id.options_layout);
        // The options area opens the audio track dialog, the same one the menu key opens.
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showEpisodeList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Starts with the speed badge hidden; speedIcon and speedLabel must be found first, or
        // hideSpeedViews only logs the exception.
        hideSpeedViews();
        progressBar = findViewById(R.id.progressBar);
        // One second after creation the bar is stretched to its parent's width; the cast requires
        // the bar's parent to be a LinearLayout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams mainParam = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                mainParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
                mainParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(mainParam);
            }
        }, 1000);

        // The thumb shows only while the bar has focus, and focusOnProgress tells onKeyDown that
        // left and right should seek.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusOnProgress = true;
                    progressBar.hideThumb(false);
                } else {
                    focusOnProgress = false;
                    progressBar.hideThumb(true);
                }
            }
        });
        ageLayout = findViewById(R.id.ageLayout);
        TextView ageTxt = findViewById(R.id.ageTxt);
        // The age layout starts hidden and nothing shown here makes it visible.
        ageLayout.setVisibility(View.GONE);
        favTooltip = findViewById(R.id.fav_tooltip_imgview);
        audioTooltip = findViewById(R.id.audio_tooltip_imgview);
        subtitleTooltip = findViewById(R.id.subtitle_tooltip_imgview);
        aspectTooltip = findViewById(R.id.aspect_tooltip_imgview);
        menuTooltip = findViewById(R.id.menu_tooltip_imgview);
        backTooltip = findViewById(R.id.back_tooltip_imgview);
        seasonEpisodeLabel = findViewById(R.id.player_season_episode);
        downArrowLayout = findViewById(R.id.down_arrow_layout);
        backToPlayerLayout = findViewById(R.id.back_to_player_layout);
        ImageView down_arrow_gif1 = findViewById(R.id.down_arrow_gif1);
        ImageView down_arrow_gif2 = findViewById(R.id.down_arrow_gif2);
        ImageView up_arrow_gif1 = findViewById(R.id.up_arrow_gif1);
        ImageView up_arrow_gif2 = findViewById(R.id.up_arrow_gif2);
        // Starts in the down-arrow state: the down arrow layout is shown and the back-to-player
        // layout hidden.
        showDownArrow();
        playerUpperLayout = findViewById(R.id.player_upper_layout);
        playerControlsLayout = findViewById(R.id.player_controls_layout);
        durationLabel = findViewById(R.id.durationLabel);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        // The overlay starts hidden; the tick methods and progressRunnable treat its visibility as
        // the sign that a seek is pending.
        forwardBackwardLayout.setVisibility(View.GONE);
        secForwardLabel = findViewById(R.id.sec_forward);
        resolutionLabel = findViewById(R.id.channel_resolution);
        TextView channelTvResolution = findViewById(R.id.channel_tv_resolution);
        livePoster = findViewById(R.id.live_poster);
        tvLayout = findViewById(R.id.tv_layout);
        vodLayout = findViewById(R.id.vod_layout);
        pauseMovieName = findViewById(R.id.pause_movie_name);
        pauseSeasonEpisode = findViewById(R.id.pause_movie_season_episode);
        channelLogo = findViewById(R.id.channel_logo);
        vodDesc = findViewById(R.id.vod_desc);
        TextView vodQualityFull = findViewById(R.id.vod_quality_full);
        TextView vodQualityHd = findViewById(R.id.vod_quality_hd);
        TextView vodQuality4k = findViewById(R.id.vod_quality_4k);
        playPauseIcon = findViewById(R.id.play_pause_icon);
        nextIcon = findViewById(R.id.next_icon);
        prevIcon = findViewById(R.id.prev_icon);
        forwardIcon = findViewById(R.id.forward_icon);
        backwardIcon = findViewById(R.id.backward_icon);
        movieBackIcon = findViewById(R.id.movie_back);
        audioTrackIcon = findViewById(R.id.movie_audiotrack);
        favoriteIcon = findViewById(R.id.movie_favourite);
        subtitleIcon = findViewById(R.id.movie_subtitle);
        zoomButton = findViewById(R.id.movie_zoom);
        menuButton = findViewById(R.id.movie_menu);
        playNextButton = findViewById(R.id.playNextBtn);
        // The play-next button zooms in when it gains focus and zooms back out when it loses it.
        playNextButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        Animation animSlideIn = AnimationUtils.loadAnimation(IjkTvSeriesPlayerActivity.this, R.anim.ep_zoom_in);
                        playNextButton.startAnimation(animSlideIn);
                    }
                    if (!hasFocus) {
                        Animation animSlideOut = AnimationUtils.loadAnimation(IjkTvSeriesPlayerActivity.this, R.anim.ep_zoom_out);
                        playNextButton.startAnimation(animSlideOut);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each of these side controls gets a focus listener class from app.ui that is given this
        // activity.
        favoriteIcon.setOnFocusChangeListener(new FocusVisibilityListener(this));
        audioTrackIcon.setOnFocusChangeListener(new ControlsFocusListener(this));
        subtitleIcon.setOnFocusChangeListener(new OverlayFocusListener(this));
        zoomButton.setOnFocusChangeListener(new ImageVisibilityFocusListener(this));
        menuButton.setOnFocusChangeListener(new PlayerFocusListenerB(this));
        movieBackIcon.setOnFocusChangeListener(new PlayerFocusListenerC(this));
        // All control clicks are routed to onClick, which acts on the ids it switches on and
        // ignores the rest.
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        movieBackIcon.setOnClickListener(this);
        audioTrackIcon.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        subtitleIcon.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        playNextButton.setOnClickListener(this);
        // Focus graph: down from the bar goes to play/pause, up from the controls goes to the bar,
        // and left and right wrap through the options area between prev and next.
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        // Left and right on the bar point back at itself, so those presses do not carry focus away
        // from it.
        progressBar.setNextFocusRightId(R.id.progressBar);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        movieBackIcon.setNextFocusUpId(R.id.progressBar);
        audioTrackIcon.setNextFocusUpId(R.id.progressBar);
        favoriteIcon.setNextFocusUpId(R.id.progressBar);
        subtitleIcon.setNextFocusUpId(R.id.progressBar);
        zoomButton.setNextFocusUpId(R.id.progressBar);
        menuButton.setNextFocusUpId(R.id.progressBar);
        favoriteIcon.setNextFocusLeftId(R.id.next_icon);
        movieBackIcon.setNextFocusRightId(R.id.prev_icon);
        prevIcon.setNextFocusLeftId(R.id.options_layout);
        nextIcon.setNextFocusRightId(R.id.options_layout);
        optionsLayout.setNextFocusLeftId(R.id.next_icon);
        optionsLayout.setNextFocusRightId(R.id.prev_icon);
        optionsLayout.setNextFocusUpId(R.id.progressBar);

        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // while the controls are not focusable, keep the focus on the progress bar
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && !playPauseIcon.isFocusable()) {
                    progressBar.setNextFocusDownId(R.id.progressBar);
                }
                // Returning false leaves the key to the default handling, which then follows the
                // possibly redirected down target.
                return false;
            }
        });
        progressBar.setNextFocusLeftId(R.id.progressBar);
        progressBar.setNextFocusRightId(R.id.progressBar);
        playPauseIcon.setBackgroundResource(R.drawable.play_back);

        // Seek and step state starts fresh for each instance; the step sizes start at 10 seconds.
        controlsShown = false;
        forwardStepSeconds = 10;
        rewindStepSeconds = 10;
        seekStepCount = 0;
        forwardOffset = 0;
        rewindOffset = 0;
        seekingForward = false;
        seekingBackward = false;
        firstPrepare = true;
        orgName = "";
        focusOnProgress = false;
        isM3uSeries = false;
        HashMap<String, Integer> channelIndex = AppCache.channelIndex;
        favoritesDb = new FavouritesStore(this);
        playbackHistoryDb = new SeriesDatabase(this);
        seriesTimingDb = new SeriesDatabase(this);
        // readIntentExtras must run before the isM3uSeries checks below, because it sets that flag
        // and the series fields.
        readIntentExtras();
        if (isM3uSeries) {
            if (favoritesDb != null) {
                // The favourite state uses the key serverUrl plus seriesId, the same key the
                // favourite key handler adds or removes.
                Vector<String> favList = favoritesDb.getSeries();
                if (favList.contains(AppConfig.serverUrl + seriesId)) {
                    favoriteText = getResources().getString(R.string.remove_fav);
                    favoriteIcon.setBackgroundResource(R.drawable.favourite_red2);
                } else {
                    favoriteText = getResources().getString(R.string.add_fav);
                    favoriteIcon.setBackgroundResource(R.drawable.favourite1);
                }
            }
        }

        String macAddress = AppConfig.macAddress;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        Log.d(TAG, "metrics density: " + density);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Example: a reported height of 1,200 becomes 1080 and 700 becomes 720; heights outside
        // both ranges are kept as reported.
        screenHeight = display.getHeight();
        Log.d(TAG, "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = display.getWidth();
        Log.d(TAG, "Width: " + screenWidth);
        // Example: a reported width of 1,900 becomes 1920 and 1,300 becomes 1280; other widths are
        // kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        videoView = findViewById(R.id.movie);
        // No built-in media controller is used; the activity's own layouts and listeners handle
        // all control, and the video view is kept out of the focus chain.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setFocusable(false);
        try {
            dayLabel = findViewById(R.id.vod_day);
            dateLabel = findViewById(R.id.vod_date);
            clockLabel = findViewById(R.id.vod_time);
            Calendar calendar = Calendar.getInstance();
            dayFormat = new SimpleDateFormat("EEEE");
            dateFormat = new SimpleDateFormat("dd.MMMM yyyy");
            timeFormat = new SimpleDateFormat("HH:mm");
            String day = dayFormat.format(calendar.getTime());
            String updateDate = dateFormat.format(calendar.getTime());
            String curTime = timeFormat.format(calendar.getTime());
            dayLabel.setText(day);
            dateLabel.setText(updateDate);
            clockLabel.setText(curTime);
            // The first text is written here directly; clockRunnable takes over after 20 seconds.
            new Handler().postDelayed(clockRunnable, 20000);
            clockTicks = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (watchHistoryDb == null) watchHistoryDb = new ProgressStore(this);
        try {
            // For M3U series, the episode lists are copied from the season keyed by seasonNumber;
            // a missing season throws inside the try and leaves both lists empty.
            if (isM3uSeries) {
                // load the episodeList from the seasonList
                episodeList.clear();
                episodeListCopy.clear();
                SeasonDetail sDetail = AppData.seasons.get(seasonNumber);
                for (int a = 0; a < sDetail.episodes.size(); a++) {
                    episodeList.add(sDetail.episodes.get(a));
                    episodeListCopy.add(sDetail.episodes.get(a));
                }
                seasonList.clear();
                // Each seasons key is unboxed and paired with that season's own seasonNumber.
                for (Integer key : AppData.seasons.keySet()) {
                    int intValue = key;
                    seasonList.add(new IntRange(intValue, AppData.seasons.get(intValue).seasonNumber));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        vodLogo = findViewById(R.id.player_vod_logo);
        vodNameLabel = findViewById(R.id.player_vod_name);
        yearGenreLabel = findViewById(R.id.player_vod_year_genre);

        // The "url" extra is the stream to play; relaunches put the next episode's URL here.
        streamUrl = getIntent().getStringExtra("url");
        vodId = getIntent().getIntExtra("vId", 0);
        description = getIntent().getStringExtra("description");
        // An absent or empty description shows "N/A" and is stored as an empty string, so
        // relaunches pass on "".
        if (description == null || description.isEmpty()) {
            vodDesc.setText("N/A");
            description = "";
        } else {
            vodDesc.setText(description);
        }

        // getExtras() is dereferenced outside any try from here on, so this activity expects to be
        // started with extras.
        if (getIntent().getExtras().containsKey("name")) {
            itemName = getIntent().getStringExtra("name");
        } else {
            itemName = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameLabel.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
            pauseMovieName.setText(getIntent().getStringExtra("orgName"));
        } else {
            vodNameLabel.setText("");
            orgName = "";
            pauseMovieName.setText("");
        }
        // see if this is tv or vod
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            // onCompletion advances automatically only when this equals "series", ignoring case;
            // without the extra the value is "vod".
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrSeries = "vod";
        }
        try {
            // The "isTv" extra chooses the live layout with a poster; otherwise the VOD layout
            // loads the logo into two image views, or a placeholder when there is no logo.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logoUrl = getIntent().getExtras().getString("logo");
                Glide.with(this)
                        .load(logoUrl)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);
            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrl = getIntent().getExtras().getString("logo");
                    Glide.with(this)
                            .load(logoUrl)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(vodLogo);
                    Glide.with(this)
                            .load(logoUrl)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(channelLogo);
                } else {
                    Glide.with(this)
                            .load(R.drawable.placeholderblue1)
                            .into(vodLogo);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        // Key listeners go on after all the controls have been found.
        setButtonKeyListeners();
        // update genre and year
        updateGenreAndYear();
        try {
            // Reads the episode label from the list that matches the series type; an index out of
            // range leaves playingEpisode null and only logs the exception.
            playingEpisode = (isM3uSeries) ? episodeList.get(episodeIndex).episodeNum : episodeNames.get(episodeIndex);
            Log.d(TAG, "onCreate playingEpisode: " + playingEpisode);
            Log.d(TAG, "onCreate season number: " + seasonName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (isM3uSeries) {
                // Example: season 2 and episode "5" give "Season 2 Episode 5"; the other path puts
                // seasonName in front, as given.
                seasonEpisodeLabel.setText("Season " + seasonNumber + " Episode " + playingEpisode);
                pauseSeasonEpisode.setText("Season " + seasonNumber + " Episode " + playingEpisode);
            } else {
                seasonEpisodeLabel.setText(seasonName + " Episode " + playingEpisode);
                pauseSeasonEpisode.setText(seasonName + " Episode " + playingEpisode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        hideBarCount = 0;
        // The indicator bubble is forced hidden a few times shortly after start.
        new Handler().postDelayed(hideBarRunnable, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);
        // Playback starts before the bar range is set; onPrepared then takes over once the player
        // is ready.
        playStream(streamUrl);
        progressBar.setProgress(0);
        // The bar works in percent from 0 to 100, matching what getProgressPercentage returns.
        progressBar.setMax(100);
        // Starts the 500 ms refresh chain; it is called only here, and a second call would start a
        // second chain.
        updateProgressBar();
        // Only changes made by the user (seekParams.fromUser) seek. Updates from the progress loop only
        // move the bar.
        progressBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long videoDuration = videoView.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    // ProgressCalculator maps the percent, plus one, and the duration to a
                    // position in milliseconds.
                    int progress = timeFormatter.progressToTimer(seekParams.progress + 1, videoDuration);
                    videoView.seekTo(progress);
                    long totalDuration = videoView.getDuration();
                    long videoPos = videoView.getCurrentPosition();
                    // The time label follows the same position-past-duration rule as
                    // progressRunnable.
                    if (videoPos > totalDuration) {
                        durationLabel.setText(timeFormatter.formatTime(totalDuration) + "/-" + timeFormatter.formatTime(totalDuration - videoPos));
                    } else {
                        durationLabel.setText(timeFormatter.formatTime(videoPos) + "/-" + timeFormatter.formatTime(totalDuration - videoPos));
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

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // If the system bars come back, for example after a swipe, fullscreen is applied
                // again; applyFullscreen acts only on tablets.
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    applyFullscreen();
                }
            }
        });

        try {
            // For non-M3U series, playback of vodId and the URL is reported through StalkerApi on
            // a background thread.
            if (!isM3uSeries) {
                String[] strArr = new String[]{String.valueOf(vodId), streamUrl};
                new SaveStreamTask().execute(strArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String focus = getIntent().getExtras().getString("sFocus", "natural");
            // Focus always starts on the progress bar whatever the "sFocus" extra holds.
            progressBar.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onError(IMediaPlayer iMediaPlayer, int arg1, int arg2) {
        // Flags the error so onCompletion does not advance, re-applies fullscreen and shows a
        // short toast; returning false leaves the error unhandled as far as the player is
        // concerned.
        Log.d(TAG, "onError: " + videoView.getCurrentPosition());
        streamError = true;
        applyFullscreen();
        Toast.makeText(this, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A visible speed badge means a speed seek is active; back then ends it through
            // togglePlayPause, which resets speed and toggles playback.
            if (speedIcon.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            } else if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                playerUpperLayout.setVisibility(View.INVISIBLE);
                controlsShown = false;
                controlsTimerStopped = true;
                showDownArrow();
                return true;
            } else {
                showExitDialog();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showEpisodeList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(TAG, "up/down button is pressed");
            showControlsTemporarily();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // With any listed control focused, center is consumed without toggling playback;
            // playNextButton and optionsLayout are not in the list, so center on them also toggles
            // playback.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() || forwardIcon.isFocused() || backwardIcon.isFocused() || favoriteIcon.isFocused() || audioTrackIcon.isFocused() || subtitleIcon.isFocused() || zoomButton.isFocused() || movieBackIcon.isFocused() || menuButton.isFocused()) return true;
            else { togglePlayPause(); }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right seeks only when the controls are hidden or the bar is focused; focus is taken
            // off the control row first so the burst stays on the bar, and enableFocusable brings
            // it back after the seek.
            if (playerControlsLayout.getVisibility() == View.GONE) {
                disableFocusability();
                startFastForward();
            } else if (focusOnProgress) {
                disableFocusability();
                startFastForward();
            } else showControlsTemporarily();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (playerControlsLayout.getVisibility() == View.GONE) {
                disableFocusability();
                startRewind();
            } else if (focusOnProgress) {
                disableFocusability();
                startRewind();
            } else showControlsTemporarily();
        } else if (keyCode != AppConfig.keyPassThrough && keyCode != AppConfig.keyPassThroughSecond) {
            if (keyCode == AppConfig.keyExit) {
                try {
                    if (videoView != null) { showExitDialog(); }
                } catch (Exception e) { e.printStackTrace(); }
            } else if (keyCode == AppConfig.keyInfo) {
                try {
                    // The info key toggles both layouts together and stops the hide timer, so they
                    // stay as chosen until the next interaction.
                    if (playerUpperLayout.getVisibility() == View.VISIBLE && playerControlsLayout.getVisibility() == View.VISIBLE) {
                        playerUpperLayout.setVisibility(View.INVISIBLE); playerControlsLayout.setVisibility(View.GONE);
                        controlsTimerStopped = true;
                    } else {
                        playerUpperLayout.setVisibility(View.VISIBLE); playerControlsLayout.setVisibility(View.VISIBLE);
                        controlsTimerStopped = true;
                    }
                    controlsShown = false;
                } catch (Exception e) { e.printStackTrace(); }
            } else if (keyCode == AppConfig.keyFavourite) {
                try {
                    // Favourites apply only to M3U series; the key is serverUrl plus seriesId and
                    // the icon follows the new state.
                    if (isM3uSeries && favoritesDb != null) {
                        String msg;
                        if (favoriteText.equals(getResources().getString(R.string.add_fav))) {
                            favoriteText = getResources().getString(R.string.remove_fav);
                            favoritesDb.addSeries(AppConfig.serverUrl + seriesId);
                            favoriteIcon.setBackgroundResource(R.drawable.favourite_red2);
                            msg = "Added To Favorites.";
                        } else {
                            favoriteText = getResources().getString(R.string.add_fav);
                            favoritesDb.removeSeries(AppConfig.serverUrl + seriesId);
                            favoriteIcon.setBackgroundResource(R.drawable.favourite1);
                            msg = "Removed From Favorites.";
                        }
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
        // Keys not returned above also go through the default activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One DPAD press makes one rewind step; quick repeats make the steps larger, and the pending
     * seek is applied a second after the last press.
     */
    public final void startRewind() {
        try {
            resetForward = true;
            forwardOffset = 0;
            if (resetRewind) {
                if (seekingForward) { seekBasePosition = forwardTargetPosition; Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatTime(seekBasePosition)); }
                else { Log.d(TAG, "backwardThePlaybackSpeedPlease: in else"); seekBasePosition = videoView.getCurrentPosition(); }
                resetRewind = false;
            }
            seekingForward = false;
            // Any running speed ticker is stopped, so step seeks take over from a speed seek.
            seekingBackward = true; forwardTicking = false; rewindTicking = false;
            showControlsTemporarily();
            if (progressBar != null) progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            // repeated presses within the reset window jump further each time
            if (SystemClock.elapsedRealtime() - lastSeekTime < seekResetWindow) {
                // With gaps under 500 ms, counts 0 to 5 give 10 s, 6 to 10 give 30 s, 11 to 14
                // give 120 s, 15 to 20 give 60 s and higher counts 120 s. Example: the seventh
                // quick press sees count 6 and steps 30 s.
                if ((seekStepCount >= 0 && seekStepCount <= 5)) { rewindStepSeconds = 10; }
                else if ((seekStepCount >= 5 && seekStepCount <= 10)) { rewindStepSeconds = 30; }
                else if ((seekStepCount >= 15 && seekStepCount <= 20)) { rewindStepSeconds = 60; }
                else { rewindStepSeconds = 120; }
            } else { rewindStepSeconds = 10; seekStepCount = 0; }
            // The count and time are shared with startFastForward, so mixed quick presses keep
            // growing the step.
            seekStepCount++; lastSeekTime = SystemClock.elapsedRealtime();
            // A visible overlay means the apply poller is already waiting, so only the deadline
            // and labels change.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastInteractionTime = SystemClock.uptimeMillis();
                rewindOffset -= rewindStepSeconds;
                rewindTargetPosition = seekBasePosition + rewindOffset * 1000;
                if (rewindTargetPosition > 0)
                {
                    secForwardLabel.setText(timeFormatter.formatTime(rewindTargetPosition) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int seekValue = timeFormatter.getProgressPercentage(rewindTargetPosition, videoView.getDuration());
                    progressBar.setProgress(seekValue);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(rewindTargetPosition));
                    durationLabel.setText(timeFormatter.formatTime(rewindTargetPosition) + "/-" + timeFormatter.formatTime(videoView.getDuration() - rewindTargetPosition));
                }
                else
                {
                    secForwardLabel.setText("0" + ":" + "00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    durationLabel.setText("0:00");
                }
            } else {
                // The first press of a burst starts the apply poller and shows the overlay.
                seekIdle = false;
                new Handler().postDelayed(seekApplyRunnable, 100);
                lastInteractionTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                rewindOffset -= rewindStepSeconds;
                rewindTargetPosition = seekBasePosition + rewindOffset * 1000;
                if (rewindTargetPosition > 0)
                {
                    secForwardLabel.setText(timeFormatter.formatTime(rewindTargetPosition) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int seekValue = timeFormatter.getProgressPercentage(rewindTargetPosition, videoView.getDuration());
                    progressBar.setProgress(seekValue);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(rewindTargetPosition));
                    durationLabel.setText(timeFormatter.formatTime(rewindTargetPosition) + "/-" + timeFormatter.formatTime(videoView.getDuration() - rewindTargetPosition));
                }
                else
                {
                    secForwardLabel.setText("0" + ":" + "00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    durationLabel.setText("0:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward counterpart of startRewind. Example: base 600,000 ms and three quick presses of 10 s
     * give forwardOffset 30 and a target of 630,000 ms.
     */
    public final void startFastForward() {
        try {
            resetRewind = true;
            rewindOffset = 0;
            // The first forward press of a burst takes its base from a pending rewind target, or
            // else from the live position.
            if (resetForward) {
                if (seekingBackward) { seekBasePosition = rewindTargetPosition; Log.d(TAG, "forwardThePlaybackSpeedPlease: if"); }
                else { seekBasePosition = videoView.getCurrentPosition(); Log.d(TAG, "forwardThePlaybackSpeedPlease: else"); }
                resetForward = false;
            }
            seekingForward = true; seekingBackward = false; forwardTicking = false; rewindTicking = false;
            showControlsTemporarily();
            if (progressBar != null) progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            // repeated presses within the reset window jump further each time
            if (SystemClock.elapsedRealtime() - lastSeekTime < seekResetWindow) {
                // Same step table as startRewind, with the same shared count and time.
                if (seekStepCount >= 0 && seekStepCount <= 5) { forwardStepSeconds = 10; }
                else if (seekStepCount >= 5 && seekStepCount <= 10) { forwardStepSeconds = 30; }
                else if (seekStepCount >= 15 && seekStepCount <= 20) { forwardStepSeconds = 60; }
                else { forwardStepSeconds = 120; }
            } else { forwardStepSeconds = 10; seekStepCount = 0; }
            seekStepCount++; lastSeekTime = SystemClock.elapsedRealtime();
            // The overlay being visible means a poller is already running for this burst.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastInteractionTime = SystemClock.uptimeMillis();
                forwardOffset += forwardStepSeconds;
                forwardTargetPosition = seekBasePosition + forwardOffset * 1000;
                if (forwardTargetPosition > videoView.getDuration())
                {
                    secForwardLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    durationLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + "/-00:00:00");
                }
                else
                {
                    secForwardLabel.setText(timeFormatter.formatTime(forwardTargetPosition) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int seekValue = timeFormatter.getProgressPercentage(forwardTargetPosition, videoView.getDuration());
                    progressBar.setProgress(seekValue);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardTargetPosition));
                    durationLabel.setText(timeFormatter.formatTime(forwardTargetPosition) + "/-" + timeFormatter.formatTime(videoView.getDuration() - forwardTargetPosition));
                }
            } else {
                seekIdle = false;
                new Handler().postDelayed(seekApplyRunnable, 100);
                lastInteractionTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                forwardOffset += forwardStepSeconds;
                forwardTargetPosition = seekBasePosition + forwardOffset * 1000;
                // Targets past the end are shown as the full duration; seekApplyRunnable then
                // seeks to the duration.
                if (forwardTargetPosition > videoView.getDuration())
                {
                    secForwardLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    durationLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + "/-00:00:00");
                }
                else
                {
                    secForwardLabel.setText(timeFormatter.formatTime(forwardTargetPosition) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int seekValue = timeFormatter.getProgressPercentage(forwardTargetPosition, videoView.getDuration());
                    progressBar.setProgress(seekValue);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardTargetPosition));
                    durationLabel.setText(timeFormatter.formatTime(forwardTargetPosition) + "/-" + timeFormatter.formatTime(videoView.getDuration() - forwardTargetPosition));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tablets re-hide the system UI; other devices keep only the window flags set in
     * onCreate.
     */
    public final void applyFullscreen() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    public final void hideSpeedViews() {
        try {
            speedIcon.setVisibility(View.GONE);
            speedLabel.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while playing: pauses, shows the play icon and control row and stops the hide
     * timer so the row stays; the upper layout is left as it is.
     */
    public final void pausePlayback() {
        try {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playPauseIcon.setBackgroundResource(R.drawable.play_back);
                playerControlsLayout.setVisibility(View.VISIBLE);
                controlsTimerStopped = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each load clears streamError and sends two fixed client headers with the request;
     * showEpisodeList sends the same pair when it reloads for an audio track.
     */
    public final void playStream(String streamUrl) {
        try {
            Log.d(TAG, "playChannel: true");
            streamError = false;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
            if (loadingDialog == null) {
                loadingDialog = new CustomMediaController(this);
                loadingDialog.hide();
            }
            videoView.setVideoURI(Uri.parse(streamUrl), headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speed state is reset first, so any speed seek stops. Pausing shows both layouts and stops
     * the hide timer; playing hides the upper layout and restarts the five second hide.
     */
    public final void togglePlayPause() {
        try {
            resetSpeedState();
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    playerUpperLayout.setVisibility(View.VISIBLE);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    playPauseIcon.requestFocus();
                    controlsTimerStopped = true;
                } else {
                    videoView.start();
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    playPauseIcon.requestFocus();
                    // Clearing controlsShown makes showControlsTemporarily take its branch that
                    // posts a new hide poller.
                    controlsShown = false;
                    showControlsTemporarily();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new instance of this activity for the M3U episode already prepared in the fields,
     * then finishes this one; it is called only from the M3U navigation paths, hence isM3uSeries
     * is passed as true.
     */
    public final void relaunchWithEpisode(String focus, int season) {
        try {
            Intent intent = new Intent(this, IjkTvSeriesPlayerActivity.class);
            intent.putExtra("url", streamUrl);
            intent.putExtra("description", description);
            intent.putExtra("logo", logoUrl);
            intent.putExtra("name", itemName);
            intent.putExtra("orgName", orgName);
            intent.putExtra("vodOrSeries", "series");
            intent.putExtra("epPos", episodeIndex);
            // The season goes back in under "seasonNameNumberIs", the same extra readIntentExtras
            // reads into seasonNumber.
            intent.putExtra("seasonNameNumberIs", season);
            intent.putExtra("isM3uSeries", true);
            intent.putExtra("sFocus", focus);
            intent.putExtra("mGenre", genre);
            intent.putExtra("mYear", year);
            intent.putExtra("series_stream_id", seriesId);
            startActivityForResult(intent, 1002);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any speed seek: directions, speed, first-press flags and tickers are reset at once, and
     * the speed badge is hidden.
     */
    public final void resetSpeedState() {
        seekingForward = false;
        seekingBackward = false;
        // The base-recapture flags are set only after 150 ms, so a direction input inside that
        // window still uses the current seekBasePosition.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetRewind = true;
                resetForward = true;
                Log.d(TAG, "run: reseet please");
            }
        }, 150L);
        playbackSpeed = 1.0f;
        firstForwardPress = true;
        firstRewindPress = true;
        forwardTicking = false;
        rewindTicking = false;
        hideSpeedViews();
    }

    // Saves the watched position of the current episode and records it as last watched
    public final void triggerSaveAsync() {
        try {
            // Setting released stops the clock and progress loops, whether or not the activity
            // then finishes or relaunches.
            released = true;
            String key = itemName;
            long position = videoView.getCurrentPosition();
            Log.d(TAG, "back: " + key + " " + position + " " + videoView.getDuration());
            // An unknown, negative duration skips ProgressStore, but the last-watched episode
            // below is still saved.
            if (videoView.getDuration() < 0) {
                Log.d(TAG, "saveMovieLastTime: do nothing...");
            } else if (watchHistoryDb.getNames().contains(key)) {
                Log.d(TAG, "onKeyDown: update timing " + position);
                // Only positions over 60,000 ms are stored; for example 45,000 ms leaves an
                // existing entry unchanged and adds none.
                if (position > 60000L) {
                    watchHistoryDb.update(key, String.valueOf(position));
                }
            } else if (position > 60000L) {
                // A new entry stores both the position and the duration as strings.
                watchHistoryDb.add(key, String.valueOf(position), String.valueOf(videoView.getDuration()));
                Log.d(TAG, "onKeyDown: add timing " + String.valueOf(position) + " " + String.valueOf(videoView.getDuration()));
            }
            // The last-watched episode is recorded regardless of position: M3U series use
            // seriesTimingDb with the season number, the others playbackHistoryDb with seasonName.
            if (isM3uSeries) {
                saveM3uSeriesProgress(orgName, String.valueOf(seasonNumber), playingEpisode);
            } else {
                saveSeriesProgress(orgName, seasonName, playingEpisode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs a listener on eleven controls, each returning false; playNextButton gets none.
     */
    public final void setButtonKeyListeners() {
        try {
            // down presses on the controls fall through to the default focus handling
            prevIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            backwardIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            playPauseIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            forwardIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            nextIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            favoriteIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            audioTrackIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            subtitleIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            zoomButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            menuButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            movieBackIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Steps the rewind speed 2x -> 4x -> 8x -> 16x -> 32x -> 2x
    public final void speedUpRewind() {
        try {
            // The first speed press in this direction clears all speed state once, including a
            // ticker running in the other direction.
            if (firstRewindPress) {
                resetSpeedState();
                firstRewindPress = false;
            }
            try {
                // Playback pauses for the speed seek; the seek is applied by seekApplyRunnable and
                // togglePlayPause starts playback again.
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The hide timer stops, so the controls stay up during the speed seek.
            controlsTimerStopped = true;
            speedIcon.setBackgroundResource(R.drawable.backward_playback);
            float speed = playbackSpeed;
            // Only the first press from 1x starts the ticker, 300 ms later; later presses change
            // the speed, which the running ticker reads on its next tick. Example: three presses
            // reach 8x, moving 8 seconds per tick.
            if (speed == 1.0f) {
                setPlaybackSpeed(2.0f);
                rewindTicking = true;
                new Handler().postDelayed(rewindTicker, 300L);
            } else if (speed == 2.0f) {
                setPlaybackSpeed(4.0f);
            } else if (speed == 4.0f) {
                setPlaybackSpeed(8.0f);
            } else if (speed == 8.0f) {
                setPlaybackSpeed(16.0f);
            } else if (speed == 16.0f) {
                setPlaybackSpeed(32.0f);
            } else if (speed == 32.0f) {
                // After 32x the speed wraps to 2x and the ticker keeps running.
                setPlaybackSpeed(2.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Steps the fast-forward speed 2x -> 4x -> 8x -> 16x -> 32x -> 2x
    public final void speedUpFastForward() {
        // Forward counterpart of speedUpRewind with the same speed cycle and ticker start.
        try {
            if (firstForwardPress) {
                resetSpeedState();
                firstForwardPress = false;
            }
            try {
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsTimerStopped = true;
            speedIcon.setBackgroundResource(R.drawable.forward_playback);
            float speed = playbackSpeed;
            if (speed == 1.0f) {
                setPlaybackSpeed(2.0f);
                forwardTicking = true;
                new Handler().postDelayed(forwardTicker, 300L);
            } else if (speed == 2.0f) {
                setPlaybackSpeed(4.0f);
            } else if (speed == 4.0f) {
                setPlaybackSpeed(8.0f);
            } else if (speed == 8.0f) {
                setPlaybackSpeed(16.0f);
            } else if (speed == 16.0f) {
                setPlaybackSpeed(32.0f);
            } else if (speed == 32.0f) {
                setPlaybackSpeed(2.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the speed and updates the badge; a value outside the known set is still stored, but
     * the badge is left as it was.
     */
    public final void setPlaybackSpeed(float speed) {
        if (videoView != null) {
            playbackSpeed = speed;
            if (speed == 1.0f) {
                speedLabel.setText(" x 1");
                // At 1x the label is set and a hide is scheduled for 1.5 seconds later, acting
                // only if speedViewsHideable is true by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (speedViewsHideable) {
                            hideSpeedViews();
                            speedViewsHideable = true;
                        }
                    }
                }, 1500L);
            } else {
                String label;
                if (speed == 2.0f) {
                    label = " x 2";
                } else if (speed == 4.0f) {
                    label = " x 4";
                } else if (speed == 8.0f) {
                    label = " x 8";
                } else if (speed == 16.0f) {
                    label = " x 16";
                } else if (speed == 32.0f) {
                    label = " x 32";
                } else {
                    return;
                }
                // Any speed above 1x shows the badge and blocks the delayed 1x hide.
                speedViewsHideable = false;
                speedLabel.setText(label);
                showSpeedViews();
            }
        }
    }

    // Lists the audio tracks of the stream; picking one restarts the stream on that track
    public final void showEpisodeList() {
        try {
            Dialog dialog = new Dialog(this);
            View view;
            // The dialog layout and the adapter class both depend on the same TV device test.
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.series_tv_episode_listview, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.series_episode_listview, null);
            }
            ListView listView = view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listView.setAdapter(HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)
                    ? new TvEpisodeAdapter(this, audioLanguages) : new EpisodeAdapter(this, audioLanguages));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    try {
                        // The current position is saved so onPrepared can seek back after the
                        // reload.
                        trackSwitchPosition = videoView.getCurrentPosition();
                        trackSwitched = true;
                        // The chosen row's language is looked up to get the track index that the
                        // info listener selects once rendering restarts.
                        selectedAudioTrack = audioTrackIndexes.get(audioLanguages.get(position));
                        // The same URL is stopped and loaded again with the same headers;
                        // onPrepared then starts playback and seeks back, and the info listener
                        // switches the track.
                        videoView.stopPlayback();
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(streamUrl), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog closes after any row click, whether or not the switch succeeded.
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the down arrow and hides the back-to-player layout.
     */
    public final void showDownArrow() {
        try {
            downArrowLayout.setVisibility(View.VISIBLE);
            backToPlayerLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSpeedViews() {
        try {
            speedIcon.setVisibility(View.VISIBLE);
            speedLabel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving: OK saves progress and finishes, cancel only closes the dialog.
     */
    public final void showExitDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            Button okButton = view.findViewById(R.id.exit_ok_button);
            Button cancelButton = view.findViewById(R.id.exit_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Progress is saved before finish so the position and last-watched episode
                        // are recorded.
                        triggerSaveAsync();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For M3U series, shows year and genre from the "mYear" and "mGenre" extras separated by three
     * spaces; other series get an empty label.
     */
    public final void updateGenreAndYear() {
        try {
            String text;
            if (isM3uSeries) {
                if (getIntent().getExtras().containsKey("mGenre")) {
                    genre = getIntent().getExtras().getString("mGenre");
                }
                if (getIntent().getExtras().containsKey("mYear")) {
                    year = getIntent().getExtras().getString("mYear");
                }
                text = year + "   " + genre;
            } else {
                text = "";
            }
            yearGenreLabel.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the controls are already up within an active cycle, only the timestamp moves; otherwise a
     * new 200 ms hide poll starts, so only one poller runs per cycle.
     */
    public final void showControlsTemporarily() {
        if (playerControlsLayout.getVisibility() == View.VISIBLE && controlsShown) {
            controlsShownTime = SystemClock.uptimeMillis();
        } else {
            controlsTimerStopped = false;
            controlsShown = true;
            new Handler().postDelayed(hideControlsRunnable, 200L);
            controlsShownTime = SystemClock.uptimeMillis();
            playerControlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Upserts the last watched season and episode for an M3U series, keyed by series name.
     */
    public final void saveM3uSeriesProgress(String name, String season, String episode) {
        try {
            if (seriesTimingDb != null) {
                if (seriesTimingDb.hasSeries(name)) {
                    Log.d(TAG, "update please..." + name + " " + season + " " + episode);
                    seriesTimingDb.updateSeriesEpisode(name, season, episode);
                } else {
                    Log.d(TAG, "add please..." + name + " " + season + " " + episode);
                    seriesTimingDb.insertSeriesEpisode(name, season, episode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateProgressBar() {
        Log.d(TAG, "updateProgressBar: called...");
        handler.postDelayed(progressRunnable, 500L);
    }

    /**
     * Same upsert as saveM3uSeriesProgress, but into playbackHistoryDb for non-M3U series, with
     * the season name as given.
     */
    public final void saveSeriesProgress(String name, String season, String episode) {
        try {
            if (playbackHistoryDb != null) {
                if (playbackHistoryDb.hasSeries(name)) {
                    Log.d(TAG, "update please..." + name + " " + season + " " + episode);
                    playbackHistoryDb.updateSeriesEpisode(name, season, episode);
                } else {
                    Log.d(TAG, "add please..." + name + " " + season + " " + episode);
                    playbackHistoryDb.insertSeriesEpisode(name, season, episode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void attachBaseContext(Context context) {
        // The context is wrapped with the saved language before the activity uses it, so resources
        // load in that locale.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(context));
    }

    @Override
    public final void onCompletion(IMediaPlayer iMediaPlayer) {
        applyFullscreen();
        try {
            // A stream that failed does not advance; the flag was set by onError.
            if (streamError) return;
            streamError = false;
            if (videoView != null) {
                videoView.stopPlayback();
            }
            // Only series advance when an episode finishes; anything else stops here.
            if (!vodOrSeries.equalsIgnoreCase("series")) return;
            boolean hasM3uFlag = getIntent().getExtras().containsKey("isM3uSeries");
            // The assignment re-reads the flag into isM3uSeries; M3U series move on through a
            // relaunch.
            if (hasM3uFlag && (isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries"))) {
                playNextM3uEpisode("naturalepisode");
            }
            // When the "series" extra exists, the list path runs too, so an intent with both
            // extras triggers both paths.
            if (getIntent().getExtras().containsKey("series")) {
                playNextInList("naturalepisode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // released is set first so the loops stop, then the player is stopped before the activity
        // is torn down.
        released = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Center key-ups are consumed; the center action itself is handled in onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Leaving the screen ends any speed seek and pauses; non-M3U series also report the
            // stop through StalkerApi on a background thread.
            resetSpeedState();
            if (videoView != null) {
                pausePlayback();
            }
            if (!isM3uSeries) {
                new NotifyStopTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPrepared(IMediaPlayer iMediaPlayer) {
        applyFullscreen();
        try {
            if (resolutionLabel != null) {
                // Shows the decoded frame size, for example "1920 x 1080".
                String videoSize = iMediaPlayer.getVideoWidth() + " x " + iMediaPlayer.getVideoHeight();
                resolutionLabel.setText(videoSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer player, int what, int extra) {
                // Tracks are read once the first frame renders; the list and map are rebuilt on
                // each such event.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The player is cast to IjkMediaPlayer and kept in mediaPlayer for track
                    // selection.
                    IjkTrackInfo[] trackInfo = (mediaPlayer = (IjkMediaPlayer) player).getTrackInfo();
                    audioLanguages.clear();
                    audioTrackIndexes.clear();
                    Log.d(TAG, "onInfoooo: " + trackInfo.length);
                    for (int i = 0; i < trackInfo.length; i++) {
                        Log.d(TAG, "onInfo inside: " + trackInfo[i].getLanguage() + " " + trackInfo[i].getTrackType() + " " + trackInfo[i].getInfoInline());
                        // track type 2 is audio
                        if (trackInfo[i].getTrackType() == 2) {
                            audioLanguages.add(trackInfo[i].getLanguage());
                            audioTrackIndexes.put(trackInfo[i].getLanguage(), i);
                        }
                    }
                    // After an audio track reload, the currently selected audio track is dropped
                    // and the chosen index selected.
                    if (trackSwitched) {
                        Log.d(TAG, "onPrepared: on info" + selectedAudioTrack + " " + mediaPlayer.getSelectedTrack(2));
                        mediaPlayer.deselectTrack(mediaPlayer.getSelectedTrack(2));
                        mediaPlayer.selectTrack(selectedAudioTrack);
                    }
                }
                return true;
            }
        });
        Log.d(TAG, "onPrepared: " + trackSwitchPosition + " " + videoView.getDuration());
        // After a track switch, playback resumes at the saved position when it lies within the
        // duration; otherwise it starts from wherever the player begins.
        if (trackSwitchPosition <= videoView.getDuration() && trackSwitched) {
            videoView.start();
            videoView.seekTo(trackSwitchPosition);
        } else {
            videoView.start();
        }
        if (firstPrepare) {
            try {
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            } catch (Exception e) {
                e.printStackTrace();
            }
            resumeKey = itemName;
            // A stored position at or below the duration pauses playback and offers resume or
            // start over; for example a stored "1800000" resumes 30 minutes in.
            if (watchHistoryDb.getNames().contains(resumeKey)) {
                final int savedPosition = Integer.parseInt(watchHistoryDb.getTime(resumeKey));
                Log.d("Mirel", "channelTime: " + savedPosition + " " + videoView.getDuration());
                if (savedPosition <= videoView.getDuration()) {
                    videoView.pause();
                    controlsTimerStopped = true;
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    Dialog dialog = new Dialog(this);
                    View view = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(view);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Button resumeButton = view.findViewById(R.id.dialog_resume);
                    Button startButton = view.findViewById(R.id.dialog_start);
                    // Being cancelable, back closes the dialog and leaves playback paused.
                    dialog.setCancelable(true);
                    resumeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                showDownArrow();
                                videoView.start();
                                playerUpperLayout.setVisibility(View.INVISIBLE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                showControlsTemporarily();
                                // Playback starts before the seek to the saved position.
                                videoView.seekTo(savedPosition);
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
                        public void onClick(View v) {
                            try {
                                showDownArrow();
                                // Starting over removes the saved entry, so the prompt is not
                                // offered again for this key.
                                watchHistoryDb.remove(resumeKey);
                                videoView.start();
                                playerUpperLayout.setVisibility(View.INVISIBLE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                showControlsTemporarily();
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
                // Without a saved entry, playback continues and the controls show for five
                // seconds.
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                showControlsTemporarily();
            }
            // Cleared after the first prepare, so reloads in this instance never prompt again.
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
        Log.d(TAG, "onResume: exomovies player");
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The touch event is only passed on to the default handling.
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Takes the twelve controls out of the focus chain during a DPAD seek so focus stays on the
     * bar; enableFocusable restores them once the seek is applied.
     */
    public final void disableFocusability() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            movieBackIcon.setFocusable(false);
            audioTrackIcon.setFocusable(false);
            favoriteIcon.setFocusable(false);
            subtitleIcon.setFocusable(false);
            zoomButton.setFocusable(false);
            menuButton.setFocusable(false);
            playNextButton.setFocusable(false);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Each extra is optional and an absent one leaves its field at the default; this must run
     * before onCreate uses isM3uSeries or the series fields.
     */
    public final void readIntentExtras() {
        try {
            if (getIntent().getExtras().containsKey("cmd")) {
                seriesCommand = getIntent().getExtras().getString("cmd");
                getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodeIndex = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
                getIntent().getExtras().getInt("seasonNameNumberIs");
                String macAddress = AppConfig.macAddress;
            }
            if (getIntent().getExtras().containsKey("stalkerSeasonNumber")) {
                seasonName = getIntent().getExtras().getString("stalkerSeasonNumber");
                getIntent().getExtras().getString("stalkerSeasonNumber");
                String macAddress = AppConfig.macAddress;
            }
            if (getIntent().getExtras().containsKey("series")) {
                episodeNames = getIntent().getExtras().getStringArrayList("series");
                getIntent().getExtras().getStringArrayList("series");
            }
            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
            }
            if (getIntent().getExtras().containsKey("series_stream_id")) {
                seriesId = getIntent().getExtras().getString("series_stream_id");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * params[0] is the vod id as a string and params[1] the stream URL, both sent through
     * StalkerApi.reportPlayback; failures are only logged.
     */
    public final class SaveStreamTask extends AsyncTask<String, Void, String> {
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
     * doInBackground takes the series command and the episode name and writes the returned link
     * into the activity's streamUrl from the background thread.
     */
    public final class LoadEpisodeTask extends AsyncTask<String, Void, String> {

        public LoadEpisodeTask(String direction, String season, ArrayList<String> episodes) {
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                streamUrl = StalkerApi.createEpisodeLink(StalkerSession.current, params[0], params[1]);
                String command = params[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public final void onPostExecute(String result) {
            try {
                new Intent(IjkTvSeriesPlayerActivity.this, IjkTvSeriesPlayerActivity.class)
                        .putExtra("url", streamUrl);
                // the relaunch is never reached; this always ends in the catch below
                throw new NullPointerException();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports through StalkerApi that playback stopped; started from onPause for non-M3U series
     * only.
     */
    public final class NotifyStopTask extends AsyncTask<Integer, Void, String> {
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
     * Reuses rows through a ViewHolder stored in the view tag, so a row is inflated only when no
     * convertView is supplied; each row shows the string at its position.
     */
    public final class TvEpisodeAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater inflater;

        public TvEpisodeAdapter(Context context, List<String> items) {
            super(context, R.layout.series_tv_episode_listitems, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.text = itemView.findViewById(R.id.tvtext_item);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            holder.text.setText(items.get(position).toString());
            return itemView;
        }
    }

    /**
     * Same ViewHolder reuse as TvEpisodeAdapter; each row shows the string at its position.
     */
    public final class EpisodeAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater inflater;

        public EpisodeAdapter(Context context, List<String> items) {
            super(context, R.layout.series_episode_listitems, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = inflater.inflate(R.layout.series_tv_episode_listitems, null);
                holder.text = itemView.findViewById(R.id.tvtext_item);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            holder.text.setText(items.get(position).toString());
            return itemView;
        }
    }

    /**
     * Caches the row's text view so reused rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView text;
    }
}
