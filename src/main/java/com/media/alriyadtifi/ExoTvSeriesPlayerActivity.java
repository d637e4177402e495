/*
 * Plays one series episode full screen with ExoPlayer and lets a remote or touch user seek, pick
 * tracks, resize the picture and move between episodes. onCreate reads the launching intent's
 * extras, builds the UI and calls loadMediaSource, which picks an HLS, DASH or progressive source
 * from the URL's last path segment. onPlayerError swaps between progressive and HLS up to twice.
 * Seek presses and simulated fast-forward ticks add seconds to a preview that SeekTickTask commits
 * after a second with no presses. Moving to another episode saves the position in ProgressStore,
 * then relaunches this activity or asks StalkerApi for a link.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.warkiz.widget.IndicatorSeekBar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import app.adapters.AspectRatioAdapter;
import app.adapters.AspectRatioAdapterTv;
import app.adapters.TrackListAdapter;
import app.adapters.TrackTvAdapter;

import app.livetv.db.FavouritesStore;
import app.livetv.db.ProgressStore;
import app.livetv.db.SeriesDatabase;

import app.model.EpisodeDetail;
import app.model.IntRange;
import app.model.PositionState;
import app.model.SeasonDetail;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.StalkerApi;
import app.ui.FocusListenerAudio;
import app.ui.FocusListenerBack;
import app.ui.FocusListenerFavourite;
import app.ui.FocusListenerMenu;
import app.ui.FocusListenerSubtitle;
import app.ui.FocusListenerZoom;
import app.ui.LocaleHelper;
import app.ui.StalkerSession;
import app.ui.TrackItem;

import app.util.ProgressCalculator;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;

import okhttp3.OkHttpClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Every button click is routed through onClick, because the activity registers itself as the
 * listener. Most state is kept in public fields shared by the timer runnables, the key handlers
 * and the dialogs. The focus listener classes are also constructed with this activity.
 */
public class ExoTvSeriesPlayerActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ExoTvSeriesPlayerActivi";

    /**
     * Static, so its value is shared by every instance of the activity. loadMediaSource sets it to
     * "hlsvideo", "dashvideo" or "mpegvideo", and onPlayerError reads it to decide which source
     * type to retry with.
     */
    public static String sourceType = "videoextractor";
    /**
     * Filled in onCreate from the default display and snapped to common sizes: a height between
     * 1000 and 1400 becomes 1080, and a height between 650 and 800 becomes 720.
     */
    public static int screenHeight;
    /**
     * Snapped the same way in onCreate: a width between 1850 and 2000 becomes 1920, and a width
     * between 1200 and 1350 becomes 1280.
     */
    public static int screenWidth;
    public ProgressCalculator timeFormatter;
    public ImageView zoomButton;
    public SubtitleView subtitleView;
    /**
     * The last strictly positive position seen by progressRunnable. onRestart and the error
     * retries in onPlayerError seek back to it after they rebuild the player.
     */
    public long resumePosition;
    public ImageView menuButton;
    public SimpleExoPlayer player;
    public String favouriteLabel;
    public DefaultTrackSelector trackSelector;
    public String episodeKey;
    /**
     * True while a HideControlsTask polling loop is running for the current display of the
     * controls. showControlsTemporarily then only refreshes the timestamp instead of starting a
     * second loop.
     */
    public boolean controlsTimerArmed;
    public ArrayList<TrackItem> audioTrackItems;
    public boolean isM3uSeries;
    public ArrayList<TrackItem> subtitleTrackItems;
    public ArrayList<TrackItem> videoTrackItems;
    public boolean aspectRatioMainFlag;
    /**
     * HideControlsTask hides the controls once more than 5000 ms have passed since this uptime
     * value.
     */
    public long lastControlTouchTime;
    public LinearLayout forwardBackwardLayout;
    public TextView secForwardView;
    /**
     * The position in milliseconds that the accumulated seconds are added to during a seek
     * session. It is picked again only when the matching stale flag is set.
     */
    public long seekBasePosition;
    /**
     * Positive seconds added by forwardSeek or applyForwardSpeed. It is reset to zero by any
     * rewind step and after SeekTickTask commits.
     */
    public int forwardSecondsAccum;
    /**
     * Counts down as a negative number of seconds, so the target is base plus this value times
     * 1000. It is reset by any forward step and after a commit.
     */
    public int rewindSecondsAccum;
    public boolean seekingForward;
    public TextView speedLabel;
    public boolean speedLabelHidden;
    public boolean seekingBackward;
    public ImageView speedIcon;
    /**
     * Set to true in onCreate and cleared after the first rendered frame, so the resume dialog is
     * offered at most once per activity instance.
     */
    public boolean firstRenderPending;
    public String streamUrl;
    /**
     * Index into episodeItems for M3U series, or into episodeTitles otherwise. The next and
     * previous handlers move it by one and undo the move when it falls out of range.
     */
    public int episodeIndex;
    /**
     * When true, the next rewind step must pick a new base position. It becomes true on every
     * forward step, so a change of direction starts from forwardTargetPosition instead of the old
     * base.
     */
    public boolean forwardBaseStale;
    public String episodeTitle;
    public TextView dayTxt;
    public TextView dateTxt;
    public TextView timeTxt;
    public ImageView nextButton;
    public TrackListAdapter audioAdapter;
    public ImageView player_vodPoster;
    public RelativeLayout downArrowLayout;
    public TrackTvAdapter audioAdapterTv;
    public TextView player_vod_name;
    public RelativeLayout backToPlayerLayout;
    public TrackListAdapter subtitleAdapter;
    public TextView player_vod_year_genre;
    public TextView seasonEpisodeView;
    public TrackTvAdapter subtitleAdapterTv;
    public String contentType;
    public ImageView favTooltip;
    public AspectRatioAdapter aspectAdapter;
    public String orgName;
    public ImageView backTooltip;
    public AspectRatioAdapterTv aspectAdapterTv;
    public int seasonNumber;
    public ImageView audioTooltip;
    public boolean progressBarFocused;
    public ImageView subtitleTooltip;
    public TextView pauseMovieNameTxt;
    public ImageView aspectTooltip;
    public TextView pauseSeasonEpisodeTxt;
    public ImageView menuTooltip;
    public ImageView channelLogo;
    public LinearLayout ageLayout;
    public TextView player_vod_desc;
    /**
     * Used only by saveVodTiming for series that are not M3U. seriesTimingStore is a separate
     * SeriesDatabase instance used for M3U series.
     */
    public SeriesDatabase vodHistoryStore;
    public TextView channelResolutionTxt;
    public SeriesDatabase seriesTimingStore;
    public ImageView livePosterImg;
    public DisplayMetrics displayMetrics;
    public LinearLayout tvLayout;
    public boolean isTablet;
    public LinearLayout vodLayout;
    public LinearLayout optionsLayout;
    public TextView player_vod_quality_full;
    public int clockTick;
    public TextView player_vod_quality_hd;
    public SimpleDateFormat dayFormat;
    public TextView player_vod_quality_4k;
    public SimpleDateFormat dateFormat;
    public ImageView playPauseIcon;
    public SimpleDateFormat timeFormat;
    public ImageView nextIcon;
    /**
     * Uptime of the latest seek step. SeekTickTask commits the seek only after 1000 ms pass with
     * no newer step.
     */
    public long seekTouchTime;
    public RelativeLayout upperLayout;
    public ImageView prevIcon;
    public LinearLayout playerControlsLayout;
    public ImageView forwardIcon;
    public String resolutionText;
    public ImageView backwardIcon;
    public String channelNameKey;
    public TextView resolutionView;
    public ImageView playerBackIcon;
    /**
     * Once true, clockUpdater and progressRunnable stop rescheduling themselves. saveProgress sets
     * it as well as onDestroy, so saving also freezes the progress display.
     */
    public boolean activityFinished;
    public IndicatorSeekBar progressBar;
    public ImageView audioTrackIcon;
    /**
     * loadMediaSource and the error retries prepare the player only while this is true. onPause
     * clears it, and onRestart and onResume set it again.
     */
    public boolean playWhenResumed;
    public TextView durationLabel;
    public ImageView favouriteIcon;
    /**
     * Counts errors since the last ready state. onPlayerError retries while the count before
     * increment is below 2 and resets it to zero on the third error.
     */
    public int playerErrorCount;
    public ImageView subtitleIcon;
    public PlayerView playerView;
    /**
     * Only progressRunnable is posted through this handler. The other timers create a new Handler
     * on the posting thread each time.
     */
    public Handler handler = new Handler();
    public ProgressStore progressStore = null;
    public String description = "";
    public String logoUrl = "";
    /**
     * Loaded in onCreate from the episode-order preference. refreshEpisodeList keeps the season's
     * order when it is true and reverses it otherwise.
     */
    public boolean ascendingOrder = false;
    public ArrayList<String> episodeTitles = new ArrayList<>();
    public long lastPosition = 0L;
    public int vodId = 0;
    public String genre = "";
    public String year = "";
    /**
     * Holds five values set by initSeekSteps, which addAspectRatios turns into aspectRatioItems
     * for the aspect-ratio dialog.
     */
    public Vector<Integer> seekSteps = new Vector<>();
    public Vector<PositionState> aspectRatioItems = new Vector<>();
    public long lastSeekTapTime = 0L;
    /**
     * Two seek presses closer together than this many milliseconds count as one burst and can
     * raise the step size.
     */
    public long seekResetInterval = 500L;
    public int forwardStepSeconds = 10;
    public int rewindStepSeconds = 10;
    public int seekTapCount = 0;
    /**
     * Each entry pairs a key of AppData.seasons with that season's seasonNumber field. It is
     * rebuilt by refreshEpisodeList.
     */
    public Vector<IntRange> seasonItems = new Vector<>();
    /**
     * The current season's episodes in display order. episodeIndex indexes this list for M3U
     * series.
     */
    public Vector<EpisodeDetail> episodeItems = new Vector<>();
    public Vector<EpisodeDetail> episodeItemsCopy = new Vector<>();
    public FavouritesStore favouriteStore = null;
    public String seriesStreamId = "";
    public String seasonName = "";
    /**
     * The command string passed with the episode title to StalkerApi.createEpisodeLink for series
     * that are not M3U. Next and previous navigation does nothing while it is empty.
     */
    public String playlistCommand = "";

    /**
     * Redraws the day, date and time labels every 20 seconds. onCreate posts the first run, and
     * each run posts the next until activityFinished is set.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public final void run() {
            try {
                clockTick += 20;
                Calendar cal = Calendar.getInstance();
                DateFormat dayFormatter = new SimpleDateFormat("EEEE");
                DateFormat dateFormatter = new SimpleDateFormat("dd.MMMM yyyy");
                DateFormat timeFormatter = new SimpleDateFormat("HH:mm");
                // Skips the update if any of the three lookups in onCreate returned null or threw
                // before the fields were assigned.
                if (dayTxt != null && dateTxt != null && timeTxt != null) {
                    dayTxt.setText(dayFormatter.format(cal.getTime()));
                    dateTxt.setText(dateFormatter.format(cal.getTime()));
                    timeTxt.setText(timeFormatter.format(cal.getTime()));
                }
                if (!activityFinished) {
                    new Handler().postDelayed(clockUpdater, 20000L);
                }
            } catch (Exception exception) {
                Log.d("DebugTag", "Exception in setTime");
            }
        }
    };

    public String currentTimeText = "";
    public String durationText = "";

    /**
     * Refreshes the time label, the seek bar and the next-episode button every 500 ms. It skips
     * the update while the seek overlay is visible, so the preview of a pending seek is not
     * overwritten by the real position.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    if (player != null) {
                        long duration = player.getDuration();
                        long currentPosition = player.getCurrentPosition();
                        // A zero position, as right after a new prepare, does not erase the last
                        // real position kept for resuming.
                        if (currentPosition > 0L) {
                            resumePosition = currentPosition;
                        }
                        // An unknown duration is reported as a negative value and is treated as
                        // zero here, so the percentage and the labels work from 0.
                        if (player.getDuration() < 0L) {
                            duration = 0L;
                        }
                        currentTimeText = timeFormatter.formatTime(currentPosition);
                        durationText = timeFormatter.formatTime(duration);
                        // When the position passes the duration, for example while the duration is
                        // still unknown and so zero, the label shows the duration rather than the
                        // position as its first part.
                        if (currentPosition > duration) {
                            durationLabel.setText(durationText + "/-" + timeFormatter.formatTime(duration - currentPosition));
                        } else {
                            durationLabel.setText(currentTimeText + "/-" + timeFormatter.formatTime(duration - currentPosition));
                        }
                        try {
                            if (player.getCurrentPosition() != 0L) {
                                lastPosition = player.getCurrentPosition();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        // getProgressPercentage turns the position and the duration into the 0 to
                        // 100 value that the bar's maximum of 100, set in onCreate, expects.
                        progressBar.setProgress((float) timeFormatter.getProgressPercentage(currentPosition, duration));
                        // The bar's indicator format keeps the library's ${PROGRESS} token and
                        // appends the formatted current time.
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                        try {
                            // Dividing by 60000.0 keeps the result fractional. A 45-minute episode
                            // at 43:00 has 2,700,000 minus 2,580,000 ms left, which is 2.0
                            // minutes, so the button shows; at 40:00 it is 5.0 minutes, so the
                            // button hides.
                            double remainingMinutes = (player.getDuration() - player.getCurrentPosition()) / 60000.0;
                            // The next-episode button shows only while at most three minutes remain.
                            if (!(remainingMinutes <= 3.0) || !(remainingMinutes > 0.0)) {
                                // Clearing the animation first stops a running focus zoom from
                                // leaving the view scaled once it is gone.
                                nextButton.clearAnimation();
                                nextButton.setVisibility(View.GONE);
                            } else if (nextButton.getVisibility() != View.VISIBLE) {
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                // Rescheduling sits outside the visibility check, so the loop keeps running during
                // a seek session and resumes updates once the overlay hides.
                if (!activityFinished) {
                    handler.postDelayed(this, 500L);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * Counts runs of HideIndicatorTask, which reposts itself while the count is below 5, for six
     * runs in total.
     */
    public int indicatorHideCount = 0;
    public Runnable indicatorHideTask = new HideIndicatorTask();
    /**
     * Set by SeekTickTask when it commits. The unlabeled else-branch there reposts the task only
     * while this is false.
     */
    public boolean seekTickDone = false;
    public Runnable seekTickTask = new SeekTickTask();
    /**
     * When true, a pending HideControlsTask stops polling instead of hiding later. Pausing, trick
     * play and the info key set it so the controls stay visible.
     */
    public boolean controlsHideRequested = false;
    public Runnable hideControlsTask = new HideControlsTask();
    public long forwardTargetPosition = 0L;
    public long rewindTargetPosition = 0L;
    /**
     * Keeps ForwardSpeedTask reposting itself every 100 ms. resetSpeed and the direct seek
     * handlers clear it to end the loop.
     */
    public boolean forwardSpeedRunning = false;
    public boolean rewindSpeedRunning = false;
    /**
     * While true, the next fastForward press first calls resetSpeed. fastForward then clears it,
     * so later presses in the same burst only raise the speed.
     */
    public boolean forwardSpeedEnabled = true;
    public boolean rewindSpeedEnabled = true;
    /**
     * The trick-play multiplier, one of 1, 2, 4, 8, 16 or 32. Nothing in this class hands it to
     * the player; applyForwardSpeed and applyRewindSpeed turn it into seconds per 100 ms tick.
     */
    public float playbackSpeed = 1.0F;
    /**
     * When true, the next forward step must pick a new base position. Every rewind step sets it,
     * and resetSpeed sets it 150 ms after being called.
     */
    public boolean rewindBaseStale = true;
    public Runnable forwardSpeedTask = new ForwardSpeedTask();
    public Runnable rewindSpeedTask = new RewindSpeedTask();

    /**
     * Runs once per ForwardSpeedTask tick and moves the pending target forward by the current
     * speed in seconds. At speed 4 for one second, ten ticks add 40 s to the preview. Every tick
     * renews seekTouchTime, so SeekTickTask waits until ticking stops and a further second has
     * passed before it seeks.
     */
    public final void applyForwardSpeed() {
        try {
            if (player != null) {
                forwardBaseStale = true;
                rewindSecondsAccum = 0;

                // On the first forward tick after a rewind, the base continues from the rewind
                // target; otherwise it starts from the real position. The stale flag is then
                // cleared so later ticks keep that base.
                if (rewindBaseStale) {
                    String logMsg;
                    if (seekingBackward) {
                        seekBasePosition = rewindTargetPosition;
                        logMsg = "forwardThePlaybackSpeedPlease: if";
                    } else {
                        seekBasePosition = player.getCurrentPosition();
                        logMsg = "forwardThePlaybackSpeedPlease: else";
                    }
                    Log.d(TAG, logMsg);
                    rewindBaseStale = false;
                }

                seekingForward = true;
                seekingBackward = false;
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                // Speed 1 gives a zero step, so ticks at normal speed leave the target where it
                // is. Any speed outside the list keeps the previous step.
                if (playbackSpeed == 1.0F) {
                    forwardStepSeconds = 0;
                } else if (playbackSpeed == 2.0F) {
                    forwardStepSeconds = 2;
                } else if (playbackSpeed == 4.0F) {
                    forwardStepSeconds = 4;
                } else if (playbackSpeed == 8.0F) {
                    forwardStepSeconds = 8;
                } else if (playbackSpeed == 16.0F) {
                    forwardStepSeconds = 16;
                } else if (playbackSpeed == 32.0F) {
                    forwardStepSeconds = 32;
                }

                // Whether the overlay is already visible tells a continuing session from a new
                // one. Only a new session starts the SeekTickTask watcher and shows the overlay.
                if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    seekTouchTime = SystemClock.uptimeMillis();
                    forwardSecondsAccum += forwardStepSeconds;
                    forwardTargetPosition = seekBasePosition + (long) forwardSecondsAccum * 1000;
                    // When the target passes the end, only the display is clamped to the duration.
                    // The stored target is not, and SeekTickTask then seeks to the duration.
                    if (forwardTargetPosition <= player.getDuration()) {
                        secForwardView.setText(timeFormatter.formatTime(forwardTargetPosition) + " / " + timeFormatter.formatTime(player.getDuration()));
                        progressBar.setProgress((float) timeFormatter.getProgressPercentage(forwardTargetPosition, player.getDuration()));
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardTargetPosition));
                        durationLabel.setText("" + timeFormatter.formatTime(forwardTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - forwardTargetPosition));
                    } else {
                        secForwardView.setText(timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                        progressBar.setProgress(100.0F);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                        durationLabel.setText("" + timeFormatter.formatTime(player.getDuration()) + "/-00:00:00");
                    }
                } else {
                    // Clearing the flag lets the new watcher keep reposting until it commits.
                    seekTickDone = false;
                    (new Handler()).postDelayed(seekTickTask, 100L);
                    seekTouchTime = SystemClock.uptimeMillis();
                    forwardBackwardLayout.setVisibility(View.VISIBLE);
                    forwardSecondsAccum += forwardStepSeconds;
                    forwardTargetPosition = seekBasePosition + (long) forwardSecondsAccum * 1000;
                    if (forwardTargetPosition <= player.getDuration()) {
                        secForwardView.setText(timeFormatter.formatTime(forwardTargetPosition) + " / " + timeFormatter.formatTime(player.getDuration()));
                        progressBar.setProgress((float) timeFormatter.getProgressPercentage(forwardTargetPosition, player.getDuration()));
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardTargetPosition));
                        durationLabel.setText("" + timeFormatter.formatTime(forwardTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - forwardTargetPosition));
                    } else {
                        secForwardView.setText(timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                        progressBar.setProgress(100.0F);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                        durationLabel.setText("" + timeFormatter.formatTime(player.getDuration()) + "/-00:00:00");
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The mirror of applyForwardSpeed. It subtracts the speed in seconds on each tick, so base
     * 120000 at speed 8 reaches a target of 96000 after three ticks, and the display is clamped at
     * zero.
     */
    public final void applyRewindSpeed() {
        try {
            if (player != null) {
                rewindBaseStale = true;
                forwardSecondsAccum = 0;

                // After a forward run the rewind continues from forwardTargetPosition instead of
                // the real position.
                if (forwardBaseStale) {
                    if (seekingForward) {
                        seekBasePosition = forwardTargetPosition;
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatTime(seekBasePosition));
                    } else {
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                        seekBasePosition = player.getCurrentPosition();
                    }
                    forwardBaseStale = false;
                }
                seekingForward = false;
                seekingBackward = true;
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                if (playbackSpeed == 1.0F) {
                    rewindStepSeconds = 0;
                } else if (playbackSpeed == 2.0F) {
                    rewindStepSeconds = 2;
                } else if (playbackSpeed == 4.0F) {
                    rewindStepSeconds = 4;
                } else if (playbackSpeed == 8.0F) {
                    rewindStepSeconds = 8;
                } else if (playbackSpeed == 16.0F) {
                    rewindStepSeconds = 16;
                } else if (playbackSpeed == 32.0F) {
                    rewindStepSeconds = 32;
                }

                if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    seekTouchTime = SystemClock.uptimeMillis();
                    rewindSecondsAccum -= rewindStepSeconds;
                    rewindTargetPosition = seekBasePosition + (long) rewindSecondsAccum * 1000;
                    // A target of zero or less shows the start of the stream. The in-range
                    // branches return early, so the final "0:00" duration label is reached only in
                    // that case.
                    if (rewindTargetPosition > 0L) {
                        secForwardView.setText(timeFormatter.formatTime(rewindTargetPosition) + " / " + timeFormatter.formatTime(player.getDuration()));
                        progressBar.setProgress((float) timeFormatter.getProgressPercentage(rewindTargetPosition, player.getDuration()));
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(rewindTargetPosition));
                        durationLabel.setText("" + timeFormatter.formatTime(rewindTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - rewindTargetPosition));
                        return;
                    }
                    secForwardView.setText("0:00 / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(0.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                } else {
                    seekTickDone = false;
                    (new Handler()).postDelayed(seekTickTask, 100L);
                    seekTouchTime = SystemClock.uptimeMillis();
                    forwardBackwardLayout.setVisibility(View.VISIBLE);
                    rewindSecondsAccum -= rewindStepSeconds;
                    rewindTargetPosition = seekBasePosition + (long) rewindSecondsAccum * 1000;
                    if (rewindTargetPosition > 0L) {
                        secForwardView.setText(timeFormatter.formatTime(rewindTargetPosition) + " / " + timeFormatter.formatTime(player.getDuration()));
                        progressBar.setProgress((float) timeFormatter.getProgressPercentage(rewindTargetPosition, player.getDuration()));
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(rewindTargetPosition));
                        durationLabel.setText("" + timeFormatter.formatTime(rewindTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - rewindTargetPosition));
                        return;
                    }
                    secForwardView.setText("0:00 / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(0.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                }
                durationLabel.setText("0:00");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handles one D-pad-right press. Starting at 60000 ms, the first press gives base 60000 and
     * target 70000, and a quick second press gives 80000. A following left press then bases its
     * rewind on 80000, because this method marks the forward base as stale for the other
     * direction.
     */
    public final void forwardSeek() {
        try {
            forwardBaseStale = true;
            rewindSecondsAccum = 0;

            if (rewindBaseStale) {
                if (seekingBackward) {
                    seekBasePosition = rewindTargetPosition;
                    Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                } else {
                    seekBasePosition = player.getCurrentPosition();
                    Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
                }
                rewindBaseStale = false;
            }

            seekingForward = true;
            seekingBackward = false;
            // Stops any running trick-play loop so its ticks do not add to the same accumulator as
            // these presses.
            forwardSpeedRunning = false;
            rewindSpeedRunning = false;
            showControlsTemporarily();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Repeated presses within the reset interval grow the step size.
            if (SystemClock.elapsedRealtime() - lastSeekTapTime < seekResetInterval) {
                // With the count starting at 0 for a burst, presses one to six step 10 s and
                // presses seven to eleven step 30 s; the later branches give 60 or 120 s.
                if (seekTapCount >= 0 && seekTapCount <= 5) {
                    forwardStepSeconds = 10;
                } else if (seekTapCount >= 5 && seekTapCount <= 10) {
                    forwardStepSeconds = 30;
                } else if (seekTapCount >= 15 && seekTapCount <= 20) {
                    forwardStepSeconds = 60;
                } else {
                    forwardStepSeconds = 120;
                }
            } else {
                // A press after a pause of 500 ms or more starts a new burst at the 10 s step with
                // the count back at zero.
                forwardStepSeconds = 10;
                seekTapCount = 0;
            }

            // The count and the time stamp are updated after the step is chosen, so the press that
            // started a burst is counted as 1 when the next press arrives.
            seekTapCount++;
            lastSeekTapTime = SystemClock.elapsedRealtime();

            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                seekTouchTime = SystemClock.uptimeMillis();
                forwardSecondsAccum += forwardStepSeconds;
                forwardTargetPosition = seekBasePosition + (long) forwardSecondsAccum * 1000;
                if (forwardTargetPosition <= player.getDuration()) {
                    secForwardView.setText(timeFormatter.formatTime(forwardTargetPosition) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress((float) timeFormatter.getProgressPercentage(forwardTargetPosition, player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardTargetPosition));
                    durationLabel.setText("" + timeFormatter.formatTime(forwardTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - forwardTargetPosition));
                } else {
                    secForwardView.setText(timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(100.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                    durationLabel.setText("" + timeFormatter.formatTime(player.getDuration()) + "/-00:00:00");
                }
            } else {
                seekTickDone = false;
                (new Handler()).postDelayed(seekTickTask, 100L);
                seekTouchTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                forwardSecondsAccum += forwardStepSeconds;
                forwardTargetPosition = seekBasePosition + (long) forwardSecondsAccum * 1000;
                if (forwardTargetPosition <= player.getDuration()) {
                    secForwardView.setText(timeFormatter.formatTime(forwardTargetPosition) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress((float) timeFormatter.getProgressPercentage(forwardTargetPosition, player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardTargetPosition));
                    durationLabel.setText("" + timeFormatter.formatTime(forwardTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - forwardTargetPosition));
                } else {
                    secForwardView.setText(timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(100.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                    durationLabel.setText("" + timeFormatter.formatTime(player.getDuration()) + "/-00:00:00");
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Used only for M3U series. It reloads episodeItems and episodeItemsCopy with the same content
     * from AppData.seasons for seasonNumber, reversed when ascendingOrder is false, so seasons
     * with episodes E1, E2, E3 become E3, E2, E1 and episodeIndex 0 means E3. Both lists are
     * cleared first, so a missing season leaves them empty after the exception is caught.
     */
    public final void refreshEpisodeList() {
        try {
            if (isM3uSeries) {
                episodeItems.clear();
                episodeItemsCopy.clear();
                SeasonDetail seasonDetail = AppData.seasons.get(seasonNumber);
                if (ascendingOrder) {
                    for (int j = 0; j < seasonDetail.episodes.size(); j++) {
                        episodeItems.add(seasonDetail.episodes.get(j));
                        episodeItemsCopy.add(seasonDetail.episodes.get(j));
                    }
                } else {
                    for (int j = seasonDetail.episodes.size() - 1; j >= 0; j--) {
                        episodeItems.add(seasonDetail.episodes.get(j));
                        episodeItemsCopy.add(seasonDetail.episodes.get(j));
                    }
                }

                seasonItems.clear();
                // seasonItems follows the map's own key order and is rebuilt from scratch on each
                // call.
                for (Integer key : AppData.seasons.keySet()) {
                    int value = key;
                    seasonItems.add(new IntRange(value, AppData.seasons.get(Integer.valueOf(value)).seasonNumber));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Advances one entry in episodeItems, saves the current position, and relaunches the activity
     * for the new episode. At the last entry the index is moved back and nothing else happens:
     * with five episodes and index 4, the increment gives 5, which fails the size check and is
     * undone.
     */
    public final void playNextEpisode(String command) {
        try {
            if (episodeItems != null && !episodeItems.isEmpty()) {
                if (++episodeIndex < episodeItems.size()) {
                    // Builds the episode URL as server, "/series/", user name, password, the
                    // episode id and its container extension, all from AppConfig and the list
                    // entry.
                    streamUrl = AppConfig.serverUrl + "/series/" + AppConfig.username + "/" + AppConfig.password + "/" + episodeItems.get(episodeIndex).id + "." + episodeItems.get(episodeIndex).containerExtension;
                    // Rebuilds the key of the episode being left, from episodeTitle, which
                    // onCreate set to its episode number, so saveProgress stores under the same
                    // key the resume check used.
                    episodeKey = orgName + seasonNumber + episodeTitle;
                    Log.d(TAG, "playNextM3uPlease: " + episodeKey);
                    try {
                        // saveProgress also sets activityFinished, so the clock and the progress
                        // loops stop before this activity finishes.
                        saveProgress();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    // The new key goes to the next instance as the "name" extra, which becomes its
                    // episodeKey for the resume lookup.
                    episodeKey = orgName + seasonNumber + episodeItems.get(episodeIndex).episodeNum;
                    Log.d(TAG, "playNextM3uPlease: " + episodeKey);
                    openEpisodeActivity(command, seasonNumber);
                } else {
                    episodeIndex--;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Goes back one episode. M3U series relaunch the activity with a URL built here; other series
     * ask PlaybackUrlTask for a link. At index 0 the decrement is undone by setting the index back
     * to 0, and nothing is played.
     */
    public final void playPreviousEpisode() {
        try {
            if (isM3uSeries) {
                if (episodeItems == null || episodeItems.isEmpty()) {
                    return;
                }
                if (--episodeIndex >= 0) {
                    streamUrl = AppConfig.serverUrl + "/series/" + AppConfig.username + "/" + AppConfig.password + "/" + episodeItems.get(episodeIndex).id + "." + episodeItems.get(episodeIndex).containerExtension;
                    episodeKey = orgName + seasonNumber + episodeTitle;
                    try {
                        saveProgress();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    episodeKey = orgName + seasonNumber + episodeItems.get(episodeIndex).episodeNum;
                    openEpisodeActivity("previousepisode", seasonNumber);
                    return;
                }
                episodeIndex = 0;
                return;
            }

            // Navigation needs both a command and a list of titles. The later checks return when
            // either one is missing.
            if ((playlistCommand.isEmpty() || playlistCommand == null) && episodeTitles.isEmpty()) {
                return;
            }

            if (playlistCommand == null || playlistCommand.isEmpty()) {
                return;
            }

            if (episodeTitles == null || episodeTitles.isEmpty()) {
                return;
            }

            if (--episodeIndex < 0) {
                episodeIndex = 0;
                return;
            }
            // Series that are not M3U key their progress by orgName, the season name string and
            // the episode title, instead of the season number used for M3U series.
            episodeKey = orgName + seasonName + episodeTitle;
            try {
                saveProgress();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            episodeKey = orgName + seasonName + episodeTitles.get(episodeIndex);
            // The task receives the playlist command and the title of the episode to load as its
            // two string arguments.
            new PlaybackUrlTask("previousepisode", seasonName, episodeTitles).execute(new String[]{playlistCommand, episodeTitles.get(episodeIndex)});
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Always rebuilds the player before loading, so every source gets a fresh track selector and
     * fresh listeners. Case-sensitive substrings of the last path segment choose the type:
     * ".../1234.m3u8" becomes HLS, ".../manifest.mpd" becomes DASH, and ".../55.mkv" becomes
     * progressive. A URL without a path segment gives null here; the exception is caught and
     * nothing is prepared.
     */
    public final void loadMediaSource(String url) {
        try {
            releasePlayer();
            // releasePlayer has just set player to null, so this always creates a new instance.
            if (player == null) {
                initPlayer();
            }

            // The OkHttp client checks host names through StreamHostnameVerifier, which defers to
            // the platform default verifier.
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            okHttpBuilder.hostnameVerifier(new StreamHostnameVerifier());
            OkHttpClient okHttpClient = okHttpBuilder.build();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(okHttpClient);
            // DefaultDataSourceFactory handles local schemes itself and sends network requests
            // through the OkHttp factory, reporting to the bandwidth meter.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, okHttpDataSourceFactory);

            String lastPathSegment = Uri.parse(url).getLastPathSegment();
            MediaSource videoSource;
            if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) {
                sourceType = "hlsvideo";
                DefaultHlsExtractorFactory extractorFactoryHls = new DefaultHlsExtractorFactory();
                HlsMediaSource.Factory factoryHls = new HlsMediaSource.Factory(dataSourceFactory);
                factoryHls.setExtractorFactory(extractorFactoryHls);
                videoSource = factoryHls.createMediaSource(Uri.parse(url));
            } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
                sourceType = "dashvideo";
                videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
            } else {
                sourceType = "mpegvideo";
                // Progressive sources check whether to continue loading every 1048576 bytes, which
                // is 1 MiB, and use the default policy for load errors.
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(Uri.parse(url));
            }

            // While the activity is paused, the new player is created but left unprepared.
            // onRestart sets the flag again before it calls this method.
            if (playWhenResumed) {
                player.prepare(videoSource);
                player.setPlayWhenReady(true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Setting the field to null is what lets loadMediaSource and the error retries detect that a
     * new player must be built. trackSelector keeps pointing at the old selector until initPlayer
     * replaces it.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Opens the resize-mode list with a TV or phone layout, depending on HomeActivity.isTvDevice.
     * The first opening builds the list and marks entry 0, which matches the fit mode set in
     * initPlayer. A click maps the row to a PlayerView resize mode and refreshes the adapter.
     */
    public final void showAspectRatioDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            View v;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                v = getLayoutInflater().inflate(R.layout.aspect_ratio_listview_tv, null);
            } else {
                v = getLayoutInflater().inflate(R.layout.aspect_ratio_listview, null);
            }

            ListView seriesListView = (ListView) v.findViewById(R.id.series_ep_listview);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (aspectRatioMainFlag) {
                addAspectRatios();
                // Runs once per activity, through aspectRatioMainFlag, so later openings keep
                // whatever entry was selected last.
                aspectRatioItems.get(0).selectedIndex = 0;
                aspectRatioMainFlag = false;
            }

            ArrayAdapter adapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                AspectRatioAdapterTv tvAdapter = new AspectRatioAdapterTv(aspectRatioItems, this);
                adapter = tvAdapter;
                aspectAdapterTv = tvAdapter;
            } else {
                AspectRatioAdapter listAdapter = new AspectRatioAdapter(aspectRatioItems, this);
                adapter = listAdapter;
                aspectAdapter = listAdapter;
            }
            seriesListView.setAdapter(adapter);

            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // Refills the same Vector that was passed to the adapter constructor with
                        // fresh entries before marking the clicked one, so no earlier selection
                        // stays set.
                        addAspectRatios();
                        aspectRatioItems.get(position).selectedIndex = position;

                        // The rows use ExoPlayer's resize-mode constants in the order fit (0),
                        // fill (3), zoom (4), fixed width (1) and fixed height (2), the same order
                        // as the values in initSeekSteps.
                        if (position == 0) {
                            playerView.setResizeMode(0);
                        } else if (position == 1) {
                            playerView.setResizeMode(3);
                        } else if (position == 2) {
                            playerView.setResizeMode(4);
                        } else if (position == 3) {
                            playerView.setResizeMode(1);
                        } else if (position == 4) {
                            playerView.setResizeMode(2);
                        }
                        BaseAdapter currentAdapter;
                        // Refreshes whichever adapter this device type used. The early return
                        // covers a dialog shown before that adapter was stored.
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            currentAdapter = aspectAdapterTv;
                            if (currentAdapter == null)
                                return;
                        } else {
                            currentAdapter = aspectAdapter;
                            if (currentAdapter == null)
                                return;
                        }

                        currentAdapter.notifyDataSetChanged();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Lists audioTrackItems, which is built on each first rendered frame. Before any frame it is
     * null, and the click handler's guard then does nothing.
     */
    public final void showAudioTrackDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            View v;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                v = getLayoutInflater().inflate(R.layout.audio_track_listview_tv, null);
            } else {
                v = getLayoutInflater().inflate(R.layout.audio_track_listview, null);
            }

            ListView seriesListView = (ListView) v.findViewById(R.id.series_ep_listview);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayAdapter adapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                TrackTvAdapter tvAdapter = new TrackTvAdapter(this, audioTrackItems);
                adapter = tvAdapter;
                audioAdapterTv = tvAdapter;
            } else {
                TrackListAdapter listAdapter = new TrackListAdapter(this, audioTrackItems);
                adapter = listAdapter;
                audioAdapter = listAdapter;
            }

            seriesListView.setAdapter(adapter);

            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (audioTrackItems != null && !audioTrackItems.isEmpty()) {
                            TrackItem track = audioTrackItems.get(i);
                            // An entry with a null group array is a placeholder and routes to
                            // selectTrack(-1, ...), which clears overrides instead of setting one.
                            TrackGroupArray groups = track.trackGroups;
                            TrackGroup trackGroup;
                            if (groups == null) {
                                trackGroup = null;
                            } else {
                                trackGroup = groups.get(track.groupIndex);
                            }

                            if (trackGroup == null) {
                                selectTrack(-1, null, -1);
                            } else {
                                // The override always picks track 0 of the entry's group, so all
                                // entries made from tracks in the same group select the same
                                // override.
                                selectTrack(track.groupIndex, groups, track.rendererIndex);
                                String trackName = trackGroup.getFormat(0).id;
                            }
                            // Marks the clicked row with its own index and every other row with
                            // -1, so exactly one row shows as selected when the adapter redraws.
                            track.selectedPosition = i;

                            for (int j = 0; j < audioTrackItems.size(); j++) {
                                TrackItem trackItem = audioTrackItems.get(j);
                                if (j != i) {
                                    trackItem.selectedPosition = -1;
                                }
                            }

                            BaseAdapter currentAdapter;
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                currentAdapter = audioAdapterTv;
                                if (currentAdapter == null)
                                    return;
                            } else {
                                currentAdapter = audioAdapter;
                                if (currentAdapter == null)
                                    return;
                            }

                            currentAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Lists subtitleTrackItems, where index 0 is the "disable" entry that onRenderedFirstFrame
     * inserts whenever any text track exists.
     */
    public final void showSubtitleDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            View v;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                v = getLayoutInflater().inflate(R.layout.subtitle_listview_tv, null);
            } else {
                v = getLayoutInflater().inflate(R.layout.subtitle_listview, null);
            }

            ListView seriesListView = (ListView) v.findViewById(R.id.series_ep_listview);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayAdapter adapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                TrackTvAdapter tvAdapter = new TrackTvAdapter(this, subtitleTrackItems);
                adapter = tvAdapter;
                subtitleAdapterTv = tvAdapter;
            } else {
                TrackListAdapter listAdapter = new TrackListAdapter(this, subtitleTrackItems);
                adapter = listAdapter;
                subtitleAdapter = listAdapter;
            }
            seriesListView.setAdapter(adapter);

            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (subtitleTrackItems != null && !subtitleTrackItems.isEmpty()) {
                            TrackItem track = subtitleTrackItems.get(i);
                            TrackGroupArray groups = track.trackGroups;
                            TrackGroup trackGroup;
                            if (groups == null) {
                                trackGroup = null;
                            } else {
                                trackGroup = groups.get(track.groupIndex);
                            }

                            if (trackGroup == null) {
                                selectTrack(-1, null, -1);
                                Log.d(TAG, "onItemClick: if called...");
                            } else {
                                Log.d(TAG, "onItemClick: else called..." + track.groupIndex + " " + track.trackGroups + " " + track.rendererIndex);
                                selectTrack(track.groupIndex, track.trackGroups, track.rendererIndex);
                                String trackName = trackGroup.getFormat(0).id;
                            }
                            track.selectedPosition = i;

                            for (int j = 0; j < subtitleTrackItems.size(); j++) {
                                TrackItem trackItem = subtitleTrackItems.get(j);
                                if (j != i) {
                                    trackItem.selectedPosition = -1;
                                }
                            }

                            // Row 0 is that disable entry, so choosing it hides the subtitle view
                            // as well as clearing the text override; any other row shows the view.
                            if (i == 0) {
                                subtitleView.setVisibility(View.GONE);
                            } else {
                                subtitleView.setVisibility(View.VISIBLE);
                            }

                            BaseAdapter currentAdapter;
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                currentAdapter = subtitleAdapterTv;
                                if (currentAdapter == null)
                                    return;
                            } else {
                                currentAdapter = subtitleAdapter;
                                if (currentAdapter == null)
                                    return;
                            }

                            currentAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Next-episode clicks take the M3U path or the command-based path according to isM3uSeries,
     * which readIntentExtras set from the launching intent.
     */
    @Override
    public void onClick(View view) {
        try {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.next_icon:
                case R.id.playNextBtn:
                    try {
                        if (isM3uSeries) {
                            playNextEpisode("nextepisode");
                        } else {
                            playNextSeriesEpisode("nextepisode");
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                case R.id.prev_icon:
                    playPreviousEpisode();
                    break;
                case R.id.forward_icon:
                    fastForward();
                    break;
                case R.id.backward_icon:
                    rewind();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;
                case R.id.movie_favourite:
                    toggleFavourite();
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
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        // Wraps the base context with the saved language before the activity uses any resources.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }

    /**
     * The order of steps matters. readIntentExtras must run before the favourite check and
     * refreshEpisodeList, which read isM3uSeries, seasonNumber and episodeIndex. The episode title
     * needs the list that refreshEpisodeList fills. loadMediaSource needs playerView and
     * subtitleView in place, because initPlayer attaches the player to them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " "
                + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        // The TV layout or the phone layout is chosen once here; the dialogs repeat the same
        // isTvDevice test each time they open.
        setContentView(HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)
                ? R.layout.activity_exo_tv_series_player_tv
                : R.layout.activity_exo_tv_series_player);

        SharedPreferences preferences = getSharedPreferences("stb_series_episode_Pref", Context.MODE_PRIVATE);
        // Without a stored preference, the order defaults to descending, so ascendingOrder stays
        // false.
        String episodeByOrder = preferences.getString("stb_series_episode_Pref_name", "stb_series_episode_descending");

        if (episodeByOrder.equals("stb_series_episode_ascending")) {
            ascendingOrder = true;
        } else {
            ascendingOrder = false;
        }

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();

            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        timeFormatter = new ProgressCalculator();
        resumePosition = 0L;

        HomeActivity.hideSystemUi(this);

        speedLabel = (TextView) findViewById(R.id.playback_speed);
        speedIcon = (ImageView) findViewById(R.id.playback_speed_img);
        optionsLayout = (LinearLayout) findViewById(R.id.options_layout);
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    showPlayerMenu();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        hideSpeedIndicator();

        // The seek bar is created from the layout, and its width and height are set again after a
        // delay.
        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // After one second the bar is set to -1 (MATCH_PARENT) width and -2 (WRAP_CONTENT)
                // height.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                params.width = -1;
                params.height = -2;
                progressBar.setLayoutParams(params);
            }
        }, 1000L);

        // The focus flag lets onKeyDown treat left and right as seek keys while the bar has focus,
        // even when the controls are visible.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    progressBarFocused = true;
                    progressBar.hideThumb(false);
                } else {
                    progressBarFocused = false;
                    progressBar.hideThumb(true);
                }
            }
        });

        ageLayout = (LinearLayout) findViewById(R.id.ageLayout);
        TextView ageTxt = (TextView) findViewById(R.id.ageTxt);
        ageLayout.setVisibility(View.GONE);

        favTooltip = (ImageView) findViewById(R.id.fav_tooltip_imgview);
        audioTooltip = (ImageView) findViewById(R.id.audio_tooltip_imgview);
        subtitleTooltip = (ImageView) findViewById(R.id.subtitle_tooltip_imgview);
        aspectTooltip = (ImageView) findViewById(R.id.aspect_tooltip_imgview);
        menuTooltip = (ImageView) findViewById(R.id.menu_tooltip_imgview);
        backTooltip = (ImageView) findViewById(R.id.back_tooltip_imgview);

        seasonEpisodeView = (TextView) findViewById(R.id.player_season_episode);
        downArrowLayout = (RelativeLayout) findViewById(R.id.down_arrow_layout);
        backToPlayerLayout = (RelativeLayout) findViewById(R.id.back_to_player_layout);
        ImageView gif1 = (ImageView) findViewById(R.id.down_arrow_gif1);
        ImageView gif2 = (ImageView) findViewById(R.id.down_arrow_gif2);
        ImageView upGif1 = (ImageView) findViewById(R.id.up_arrow_gif1);
        ImageView upGif2 = (ImageView) findViewById(R.id.up_arrow_gif2);

        showDownArrow();

        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        playerControlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);

        durationLabel = (TextView) findViewById(R.id.durationLabel);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The overlay's visibility marks an active seek session: every seek step and the progress
        // loop check it, and SeekTickTask hides it again.
        forwardBackwardLayout.setVisibility(View.GONE);

        secForwardView = (TextView) findViewById(R.id.sec_forward);

        resolutionView = (TextView) findViewById(R.id.channel_resolution);
        channelResolutionTxt = (TextView) findViewById(R.id.channel_tv_resolution);
        livePosterImg = (ImageView) findViewById(R.id.live_poster);
        tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);

        pauseMovieNameTxt = (TextView) findViewById(R.id.pause_movie_name);
        pauseSeasonEpisodeTxt = (TextView) findViewById(R.id.pause_movie_season_episode);
        channelLogo = (ImageView) findViewById(R.id.channel_logo);

        player_vod_desc = (TextView) findViewById(R.id.vod_desc);

        player_vod_quality_full = (TextView) findViewById(R.id.vod_quality_full);
        player_vod_quality_hd = (TextView) findViewById(R.id.vod_quality_hd);
        player_vod_quality_4k = (TextView) findViewById(R.id.vod_quality_4k);

        playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        nextIcon = (ImageView) findViewById(R.id.next_icon);
        prevIcon = (ImageView) findViewById(R.id.prev_icon);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        backwardIcon = (ImageView) findViewById(R.id.backward_icon);
        playerBackIcon = (ImageView) findViewById(R.id.movie_back);
        audioTrackIcon = (ImageView) findViewById(R.id.movie_audiotrack);
        favouriteIcon = (ImageView) findViewById(R.id.movie_favourite);
        subtitleIcon = (ImageView) findViewById(R.id.movie_subtitle);
        zoomButton = (ImageView) findViewById(R.id.movie_zoom);
        menuButton = (ImageView) findViewById(R.id.movie_menu);
        nextButton = (ImageView) findViewById(R.id.playNextBtn);

        nextButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        Animation animation = AnimationUtils.loadAnimation(ExoTvSeriesPlayerActivity.this, R.anim.ep_zoom_in);
                        nextButton.startAnimation(animation);
                    }

                    if (!hasFocus) {
                        Animation animation = AnimationUtils.loadAnimation(ExoTvSeriesPlayerActivity.this, R.anim.ep_zoom_out);
                        nextButton.startAnimation(animation);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        // Each focus listener is built with a reference to this activity.
        favouriteIcon.setOnFocusChangeListener(new FocusListenerFavourite(this));
        audioTrackIcon.setOnFocusChangeListener(new FocusListenerAudio(this));
        subtitleIcon.setOnFocusChangeListener(new FocusListenerSubtitle(this));
        zoomButton.setOnFocusChangeListener(new FocusListenerZoom(this));
        menuButton.setOnFocusChangeListener(new FocusListenerMenu(this));
        playerBackIcon.setOnFocusChangeListener(new FocusListenerBack(this));

        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        playerBackIcon.setOnClickListener(this);
        audioTrackIcon.setOnClickListener(this);
        favouriteIcon.setOnClickListener(this);
        subtitleIcon.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Down from the bar leads to play/pause. Left and right lead back to the bar itself, so
        // those keys do not move focus and reach onKeyDown as seek keys.
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        progressBar.setNextFocusRightId(R.id.progressBar);

        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        playerBackIcon.setNextFocusUpId(R.id.progressBar);
        audioTrackIcon.setNextFocusUpId(R.id.progressBar);
        favouriteIcon.setNextFocusUpId(R.id.progressBar);
        subtitleIcon.setNextFocusUpId(R.id.progressBar);
        zoomButton.setNextFocusUpId(R.id.progressBar);
        menuButton.setNextFocusUpId(R.id.progressBar);

        favouriteIcon.setNextFocusLeftId(R.id.next_icon);
        playerBackIcon.setNextFocusRightId(R.id.prev_icon);
        prevIcon.setNextFocusLeftId(R.id.options_layout);
        nextIcon.setNextFocusRightId(R.id.options_layout);
        optionsLayout.setNextFocusLeftId(R.id.next_icon);
        optionsLayout.setNextFocusRightId(R.id.prev_icon);
        optionsLayout.setNextFocusUpId(R.id.progressBar);

        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent event) {
                // While disableFocus has made the controls unfocusable during a seek, down keeps
                // focus on the bar. Returning false lets the key continue to normal handling.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && !playPauseIcon.isFocusable())
                    progressBar.setNextFocusDownId(R.id.progressBar);
                return false;
            }
        });

        progressBar.setNextFocusLeftId(R.id.progressBar);
        progressBar.setNextFocusRightId(R.id.progressBar);

        playPauseIcon.setBackgroundResource(R.drawable.play_back);

        // Default seek state before any intent data is read. Each burst starts with 10-second
        // steps and empty accumulators.
        controlsTimerArmed = false;
        aspectRatioMainFlag = true;
        forwardStepSeconds = 10;
        rewindStepSeconds = 10;
        seekTapCount = 0;
        forwardSecondsAccum = 0;
        rewindSecondsAccum = 0;
        seekingForward = false;
        seekingBackward = false;
        firstRenderPending = true;
        orgName = "";
        playWhenResumed = true;
        progressBarFocused = false;
        playerErrorCount = 0;
        isM3uSeries = false;

        // The stores are created before readIntentExtras, but the favourite check below needs
        // isM3uSeries, which is only known after it runs.
        favouriteStore = new FavouritesStore(this);
        vodHistoryStore = new SeriesDatabase(this);
        seriesTimingStore = new SeriesDatabase(this);
        readIntentExtras();

        if (isM3uSeries) {
            if (favouriteStore != null) {
                Vector<String> favouriteList = favouriteStore.getSeries();
                // Favourites are keyed by the server URL followed by the series stream id.
                // toggleFavourite compares favouriteLabel with the add-favourite string to decide
                // which way to switch.
                if (favouriteList.contains(AppConfig.serverUrl + seriesStreamId)) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    favouriteIcon.setBackgroundResource(R.drawable.favourite_red2);
                } else {
                    favouriteLabel = getResources().getString(R.string.add_fav);
                    favouriteIcon.setBackgroundResource(R.drawable.favourite1);
                }
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The raw size is logged before it is snapped: for example, 1200 becomes 1080 and 700
        // becomes 720.
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        SharedPreferences preferences1 = getSharedPreferences("SubtitleColors", Context.MODE_PRIVATE);
        // Subtitle colours are stored as colour strings with defaults given here. Color.parseColor
        // throws on a malformed value, and this part of onCreate has no try block.
        String forgetColor = preferences1.getString("forgroundColor", "#FCE4EC");
        String backgetColor = preferences1.getString("backgroundColor", "#00000000");
        String windowColor = preferences1.getString("windowColor", "#00000000");
        int edgeType = preferences1.getInt("edgeType", 0);
        String edgeColor = preferences1.getString("edgeColor", "#FCE4EC");
        int fontSize = preferences1.getInt("fontSize", 0);

        playerView = (PlayerView) findViewById(R.id.playerView);
        playerView.setUseController(false);
        subtitleView = playerView.getSubtitleView();
        subtitleView.setVisibility(View.GONE);
        subtitleView.setStyle(new CaptionStyleCompat(Color.parseColor(forgetColor),
                Color.parseColor(backgetColor),
                Color.parseColor(windowColor),
                edgeType,
                Color.parseColor(edgeColor),
                null));

        int playerHeight = screenWidth * 9 / 16;

        // Size settings 1 to 4 map to fractions from 0.06 to 0.09 of the view height; 0 or any
        // other value keeps the library default.
        if (fontSize == 0) {
            subtitleView.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION);
        } else if (fontSize == 1) {
            subtitleView.setFractionalTextSize(.06f);
        } else if (fontSize == 2) {
            subtitleView.setFractionalTextSize(.07f);
        } else if (fontSize == 3) {
            subtitleView.setFractionalTextSize(.08f);
        } else if (fontSize == 4) {
            subtitleView.setFractionalTextSize(.09f);
        }

        try {
            dayTxt = (TextView) findViewById(R.id.vod_day);
            dateTxt = (TextView) findViewById(R.id.vod_date);
            timeTxt = (TextView) findViewById(R.id.vod_time);

            // Draws the clock once at once, because clockUpdater first runs 20 seconds later.
            Calendar cal = Calendar.getInstance();
            dayFormat = new SimpleDateFormat("EEEE");
            dateFormat = new SimpleDateFormat("dd.MMMM yyyy");
            timeFormat = new SimpleDateFormat("HH:mm");
            dayTxt.setText(dayFormat.format(cal.getTime()));
            dateTxt.setText(dateFormat.format(cal.getTime()));
            timeTxt.setText(timeFormat.format(cal.getTime()));
            new Handler().postDelayed(clockUpdater, 20000L);
            clockTick = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (progressStore == null)
            progressStore = new ProgressStore(this);
        // Needs seasonNumber and isM3uSeries from readIntentExtras; without them the M3U lists
        // stay empty.
        refreshEpisodeList();
        player_vodPoster = (ImageView) findViewById(R.id.player_vod_logo);
        player_vod_name = (TextView) findViewById(R.id.player_vod_name);
        player_vod_year_genre = (TextView) findViewById(R.id.player_vod_year_genre);

        streamUrl = getIntent().getStringExtra("url");
        vodId = getIntent().getIntExtra("vId", 0);
        description = getIntent().getStringExtra("description");
        if (description != null && !description.isEmpty()) {
            player_vod_desc.setText(description);
        } else {
            player_vod_desc.setText("N/A");
            description = "";
        }

        if (getIntent().getExtras().containsKey("name")) {
            // This key decides whether a saved position exists for the episode and the key under
            // which saveProgress later stores it.
            episodeKey = getIntent().getStringExtra("name");
        } else {
            episodeKey = "";
        }

        if (getIntent().getExtras().containsKey("orgName")) {
            player_vod_name.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
            pauseMovieNameTxt.setText(getIntent().getStringExtra("orgName"));
        } else {
            player_vod_name.setText("");
            orgName = "";
            pauseMovieNameTxt.setText("");
        }

        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            // Only the value "series" lets the end of playback advance to the next episode; with
            // no extra, the content counts as "vod".
            contentType = getIntent().getStringExtra("vodOrSeries");
        } else {
            contentType = "vod";
        }

        try {
            RequestBuilder<Drawable> builder;
            ImageView target;

            // Live content shows the TV layout with its own poster. Otherwise, when a logo exists,
            // it is loaded into both the poster and the channel logo, and with no logo a
            // placeholder goes into the poster.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logoUrl = getIntent().getExtras().getString("logo");
                builder = Glide.with(this).load(logoUrl).placeholder(R.drawable.placefinal);
                target = livePosterImg;
            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrl = getIntent().getExtras().getString("logo");
                    Glide.with(this).load(logoUrl).placeholder(R.drawable.placeholderblue1).into(player_vodPoster);
                    builder = Glide.with(this).load(logoUrl).placeholder(R.drawable.placeholderblue1);
                    target = channelLogo;
                } else {
                    builder = Glide.with(this).load(R.drawable.placeholderblue1);
                    target = player_vodPoster;
                }
            }
            builder.into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setKeyListeners();
        updateSeriesInfo();

        try {
            if (isM3uSeries) {
                // A bad index or an empty list throws here; the exception is caught and
                // episodeTitle stays null.
                episodeTitle = episodeItems.get(episodeIndex).episodeNum;
            } else {
                episodeTitle = episodeTitles.get(episodeIndex);
            }
            Log.d(TAG, "onCreate playingEpisode: " + episodeTitle);
            Log.d(TAG, "onCreate season number: " + seasonName);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            if (isM3uSeries) {
                seasonEpisodeView.setText("Season " + seasonNumber + " Episode " + episodeTitle);
                pauseSeasonEpisodeTxt.setText("Season " + seasonNumber + " Episode " + episodeTitle);
            } else {
                seasonEpisodeView.setText(seasonName + " Episode " + episodeTitle);
                pauseSeasonEpisodeTxt.setText(seasonName + " Episode " + episodeTitle);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // HideIndicatorTask first runs after 100 ms and then every 50 ms, six times in all, the
        // last at about 350 ms.
        indicatorHideCount = 0;
        (new Handler()).postDelayed(indicatorHideTask, 100L);

        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                ImageView imageView = (ImageView) findViewById(R.id.sample100_img);
                imageView.setVisibility(View.GONE);
            }
        }, 1000L);

        // playWhenResumed is already true, so the source is prepared and starts playing as soon as
        // it is ready.
        loadMediaSource(streamUrl);

        progressBar.setProgress(0.0F);
        progressBar.setMax(100.0F);
        Log.d(TAG, "updateProgressBar: called...");
        handler.postDelayed(progressRunnable, 500L);

        progressBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public final void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                // Only drags by the user seek. Calls to setProgress from the progress loop also
                // report here but are filtered out by fromUser.
                if (seekParams.fromUser) {
                    long pos = player.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    // The reported progress is raised by 1 before ProgressCalculator turns it into
                    // a position within the current duration.
                    int seekPosition = timeFormatter.progressToTimer(seekParams.progress + 1, pos);
                    player.seekTo(seekPosition);
                    long duration = player.getDuration();
                    long currentPosition = player.getCurrentPosition();

                    if (currentPosition > duration) {
                        durationLabel.setText("" + timeFormatter.formatTime(duration) + "/-" + timeFormatter.formatTime(duration - currentPosition));
                    } else {
                        durationLabel.setText("" + timeFormatter.formatTime(currentPosition) + "/-" + timeFormatter.formatTime(duration - currentPosition));
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int visibility) {
                // Hide the system bars again on tablets when either comes back.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    if (isTablet) {
                        HomeActivity.hideSystemUi(ExoTvSeriesPlayerActivity.this);
                    }
                }
            }
        });

        try {
            // Only series that are not M3U report the start of playback, passing the vod id and
            // the URL to StalkerApi.
            if (!isM3uSeries) {
                new SaveTimingTask().execute(new String[]{String.valueOf(vodId), streamUrl});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The "sFocus" value is read and discarded; focus always goes to the seek bar.
            getIntent().getExtras().getString("sFocus", "natural");
            progressBar.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before the aspect-ratio dialog first opens, because addAspectRatios copies
        // these values.
        initSeekSteps();
    }

    /**
     * Handles one D-pad-left press, mirroring forwardSeek. From base 120000 the first press
     * targets 110000 and a quick second press 100000. A target of zero or less shows the start
     * instead.
     */
    public final void rewindSeek() {
        try {
            rewindBaseStale = true;
            forwardSecondsAccum = 0;

            if (forwardBaseStale) {
                if (seekingForward) {
                    seekBasePosition = forwardTargetPosition;
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatTime(seekBasePosition));
                } else {
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                    seekBasePosition = player.getCurrentPosition();
                }

                forwardBaseStale = false;
            }

            seekingForward = false;
            seekingBackward = true;
            // Stops any trick-play loop so its ticks do not change the target while presses are
            // being counted.
            forwardSpeedRunning = false;
            rewindSpeedRunning = false;

            showControlsTemporarily();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Repeated presses within the reset interval grow the step size.
            if (SystemClock.elapsedRealtime() - lastSeekTapTime < seekResetInterval) {
                // With the count starting at 0 for a burst, presses one to six step 10 s and
                // presses seven to eleven step 30 s; the later branches give 60 or 120 s.
                if (seekTapCount >= 0 && seekTapCount <= 5) {
                    rewindStepSeconds = 10;
                } else if (seekTapCount >= 5 && seekTapCount <= 10) {
                    rewindStepSeconds = 30;
                } else if (seekTapCount >= 15 && seekTapCount <= 20) {
                    rewindStepSeconds = 60;
                } else {
                    rewindStepSeconds = 120;
                }
            } else {
                rewindStepSeconds = 10;
                seekTapCount = 0;
            }

            seekTapCount++;
            lastSeekTapTime = SystemClock.elapsedRealtime();

            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                seekTouchTime = SystemClock.uptimeMillis();
                rewindSecondsAccum -= rewindStepSeconds;
                rewindTargetPosition = seekBasePosition + (long) rewindSecondsAccum * 1000;
                if (rewindTargetPosition > 0L) {
                    secForwardView.setText(timeFormatter.formatTime(rewindTargetPosition) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress((float) timeFormatter.getProgressPercentage(rewindTargetPosition, player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(rewindTargetPosition));
                    durationLabel.setText("" + timeFormatter.formatTime(rewindTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - rewindTargetPosition));
                    return;
                }
                secForwardView.setText("0:00 / " + timeFormatter.formatTime(player.getDuration()));
                progressBar.setProgress(0.0F);
                progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            } else {
                seekTickDone = false;
                (new Handler()).postDelayed(seekTickTask, 100L);
                seekTouchTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                rewindSecondsAccum -= rewindStepSeconds;
                rewindTargetPosition = seekBasePosition + (long) rewindSecondsAccum * 1000;
                if (rewindTargetPosition > 0L) {
                    secForwardView.setText(timeFormatter.formatTime(rewindTargetPosition) + " / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress((float) timeFormatter.getProgressPercentage(rewindTargetPosition, player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(rewindTargetPosition));
                    durationLabel.setText("" + timeFormatter.formatTime(rewindTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - rewindTargetPosition));
                    return;
                }
                secForwardView.setText("0:00 / " + timeFormatter.formatTime(player.getDuration()));
                progressBar.setProgress(0.0F);
                progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            }
            durationLabel.setText("0:00");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Needs the selector created by initPlayer. A group index of -1 removes any override for the
     * renderer; any other value forces track 0 of that group in the given group array.
     */
    public final void selectTrack(int groupIndex, TrackGroupArray groups, int rendererIndex) {
        DefaultTrackSelector.ParametersBuilder params;
        if (groupIndex == -1) {
            params = trackSelector.buildUponParameters();
            params.clearSelectionOverrides(rendererIndex);
        } else {
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, 0);
            params = trackSelector.buildUponParameters();
            params.setSelectionOverride(rendererIndex, groups, override);
        }
        trackSelector.setParameters(params);
    }

    /**
     * The counterpart to disableFocus. SeekTickTask calls it after a commit so the on-screen
     * controls can take D-pad focus again.
     */
    public final void setControlsFocusable() {
        try {
            playPauseIcon.setFocusable(true);
            nextIcon.setFocusable(true);
            prevIcon.setFocusable(true);
            forwardIcon.setFocusable(true);
            backwardIcon.setFocusable(true);
            playerBackIcon.setFocusable(true);
            audioTrackIcon.setFocusable(true);
            favouriteIcon.setFocusable(true);
            subtitleIcon.setFocusable(true);
            zoomButton.setFocusable(true);
            menuButton.setFocusable(true);
            nextButton.setFocusable(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Each value is read only when its key is present; otherwise the field keeps its default, such
     * as index 0 or an empty command. An intent with no extras throws on the first check, and the
     * exception is caught with all defaults kept.
     */
    public final void readIntentExtras() {
        try {
            if (getIntent().getExtras().containsKey("cmd")) {
                playlistCommand = getIntent().getExtras().getString("cmd");
                getIntent().getExtras().getString("cmd");
            }

            if (getIntent().getExtras().containsKey("epPos")) {
                episodeIndex = getIntent().getExtras().getInt("epPos");
            }

            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
                getIntent().getExtras().getInt("seasonNameNumberIs");
            }

            if (getIntent().getExtras().containsKey("stalkerSeasonNumber")) {
                seasonName = getIntent().getExtras().getString("stalkerSeasonNumber");
                getIntent().getExtras().getString("stalkerSeasonNumber");
            }

            if (getIntent().getExtras().containsKey("series")) {
                // Replaces the initial empty list, so episodeTitles can become null only if the
                // extra itself holds null.
                episodeTitles = getIntent().getExtras().getStringArrayList("series");
                getIntent().getExtras().getStringArrayList("series");
            }

            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
            }

            if (getIntent().getExtras().containsKey("series_stream_id")) {
                seriesStreamId = getIntent().getExtras().getString("series_stream_id");
            }

            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void hideSpeedIndicator() {
        try {
            speedIcon.setVisibility(View.GONE);
            speedLabel.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds a new selector and player each time and attaches them to playerView and the subtitle
     * view. It also registers the state, error and first-frame listeners that drive auto-advance,
     * retries, the resume dialog and the track lists.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        playerView.setPlayer(player);
        playerView.setResizeMode(0);
        player.addTextOutput(subtitleView);
        player.addListener(new Player.EventListener() {

            @Override
            public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The cases are Player states: 4 is ended, 1 is idle and 3 is ready.
                switch (playbackState) {
                    case 4:
                        Log.d(TAG, "onPlayerStateChanged: State end called...");
                        try {
                            // At the end of a series episode, the M3U path and the "series" path
                            // are checked separately, so an intent holding both extras would
                            // trigger both.
                            if (contentType.equalsIgnoreCase("series")) {
                                if (getIntent().getExtras().containsKey("isM3uSeries")) {
                                    isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
                                    if (isM3uSeries) {
                                        // "naturalepisode" reaches the next instance as its
                                        // "sFocus" extra.
                                        playNextEpisode("naturalepisode");
                                    }
                                }

                                if (getIntent().getExtras().containsKey("series")) {
                                    playNextSeriesEpisode("naturalepisode");
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        break;
                    case 1:
                        Log.d(TAG, "onPlayerStateChanged: State idle called " + lastPosition + " " + player.getDuration());
                        break;
                    case 3:
                        // Reaching the ready state clears the retry budget, so a later failure
                        // gets two source-type swaps again.
                        playerErrorCount = 0;
                        Log.d(TAG, "onPlayerStateChanged: ready " + playerErrorCount);
                        // A return here leaves the listener callback, not just the switch.
                        if (player == null || resolutionView == null) return;
                        try {
                            if (player.getVideoFormat() != null) {
                                Log.d(TAG, "onPlayerStateChanged: " + player.getVideoFormat().width);
                                Log.d(TAG, "onPlayerStateChanged: " + player.getVideoFormat().height);
                                resolutionText = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                                resolutionView.setText(resolutionText);
                                if (channelResolutionTxt != null) {
                                    channelResolutionTxt.setText(resolutionText);
                                }

                                try {
                                    // The code from qualityForWidth lights the badges
                                    // cumulatively: "hd" lights one, "fullhd" lights two, "4k"
                                    // lights all three, and "white" greys them all.
                                    String code = StalkerApi.qualityForWidth(player.getVideoFormat().width);
                                    if (code.equals("white")) {
                                        player_vod_quality_hd.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                        player_vod_quality_full.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                        player_vod_quality_4k.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                        return;
                                    }

                                    if (code.equals("hd")) {
                                        player_vod_quality_hd.setTextColor(getColor(R.color.fastlane_background));
                                        player_vod_quality_full.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                        player_vod_quality_4k.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                        return;
                                    }

                                    if (code.equals("fullhd")) {
                                        player_vod_quality_hd.setTextColor(getColor(R.color.fastlane_background));
                                        player_vod_quality_full.setTextColor(getColor(R.color.fastlane_background));
                                        player_vod_quality_4k.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                        return;
                                    }

                                    if (code.equals("4k")) {
                                        player_vod_quality_hd.setTextColor(getColor(R.color.fastlane_background));
                                        player_vod_quality_full.setTextColor(getColor(R.color.fastlane_background));
                                        player_vod_quality_4k.setTextColor(getColor(R.color.fastlane_background));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public final void onPlayerError(ExoPlaybackException error) {
                Toast toast;
                // The count before increment decides the outcome. Errors with a count of 0 and 1
                // retry with the other source type, the third shows a long centred toast and
                // resets the count, and a DASH source, matching neither type, gets a short toast.
                if (playerErrorCount++ < 2) {
                    Log.d(TAG, "onPlayerError: called " + sourceType + " " + playerErrorCount);
                    if (sourceType.equals("mpegvideo")) {
                        // The URL is copied before the player is rebuilt, so the retry uses the
                        // stream that failed.
                        String url = streamUrl;
                        releasePlayer();
                        if (player == null) {
                            initPlayer();
                        }

                        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
                        okHttpBuilder.hostnameVerifier(new StreamHostnameVerifier());
                        OkHttpClient okHttpClient = okHttpBuilder.build();
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(okHttpClient);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoTvSeriesPlayerActivity.this, bandwidthMeter, okHttpDataSourceFactory);

                        // A failed progressive source is retried as HLS from the last kept
                        // position, and sourceType is updated so the next failure swaps back.
                        sourceType = "hlsvideo";
                        DefaultHlsExtractorFactory extractorFactoryHls = new DefaultHlsExtractorFactory();
                        HlsMediaSource.Factory factoryHls = new HlsMediaSource.Factory(dataSourceFactory);
                        factoryHls.setExtractorFactory(extractorFactoryHls);
                        HlsMediaSource videoSource = factoryHls.createMediaSource(Uri.parse(url));

                        if (playWhenResumed) {
                            player.prepare(videoSource);
                            player.setPlayWhenReady(true);
                            Log.d(TAG, "playHlsStream mpeg: " + resumePosition);
                            if (resumePosition > 0L) {
                                player.seekTo(resumePosition);
                            }
                        }
                        return;
                    }

                    if (sourceType.equals("hlsvideo")) {
                        String url = streamUrl;
                        releasePlayer();
                        if (player == null) {
                            initPlayer();
                        }

                        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
                        okHttpBuilder.hostnameVerifier(new StreamHostnameVerifier());
                        OkHttpClient okHttpClient = okHttpBuilder.build();
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(okHttpClient);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoTvSeriesPlayerActivity.this, bandwidthMeter, okHttpDataSourceFactory);

                        // A failed HLS source is retried as progressive, which a further error
                        // would swap back to HLS while retries remain.
                        sourceType = "mpegvideo";
                        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(Uri.parse(url));

                        if (playWhenResumed) {
                            player.prepare(videoSource);
                            player.setPlayWhenReady(true);
                            Log.d(TAG, "playMpegStream mpeg: " + resumePosition);
                            // Seeking right after prepare is accepted by the player and applies
                            // once the new source is ready.
                            if (resumePosition > 0L) {
                                player.seekTo(resumePosition);
                            }
                        }
                        return;
                    }

                    toast = Toast.makeText(ExoTvSeriesPlayerActivity.this, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT);
                } else {
                    playerErrorCount = 0;
                    toast = Toast.makeText(ExoTvSeriesPlayerActivity.this, getResources().getString(R.string.stream_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }

            @Override
            public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public final void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public final void onSeekProcessed() {
            }

            @Override
            public final void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public final void onRepeatModeChanged(int playbackState) {
            }

            @Override
            public final void onPositionDiscontinuity(int reason) {
            }

            @Override
            public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }
        });

        // The first-frame callback can fire more than once. The resume logic is guarded by
        // firstRenderPending, while the track lists are rebuilt on every call.
        player.addVideoListener(new VideoListener() {
            @Override
            public final void onRenderedFirstFrame() {
                Log.e(TAG, "player render first time...");
                if (firstRenderPending) {
                    resetSpeed();
                    try {
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    channelNameKey = episodeKey;
                    // Offer to resume when a saved position exists for this episode.
                    if (progressStore.getNames().contains(channelNameKey)) {
                        // A stored time beyond the current duration skips the dialog and plays
                        // from the start, with the icon already showing pause.
                        final long channelTime = Long.parseLong(progressStore.getTime(channelNameKey));
                        Log.d("DebugTag", "channelTime: " + channelTime + " " + player.getDuration());
                        if (channelTime <= player.getDuration()) {
                            // Playback waits while the dialog is open, and the hide loop is
                            // stopped so the controls stay as they are.
                            player.setPlayWhenReady(false);
                            controlsHideRequested = true;
                            playPauseIcon.setBackgroundResource(R.drawable.play_back);

                            final Dialog dialog = new Dialog(ExoTvSeriesPlayerActivity.this);
                            View v = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(v);
                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Button dialogResumeBtn = (Button) v.findViewById(R.id.dialog_resume);
                            Button dialogStartBtn = (Button) v.findViewById(R.id.dialog_start);

                            // Cancelling the dialog with back leaves the player paused at the
                            // start, with neither button's action applied.
                            dialog.setCancelable(true);

                            dialogResumeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    try {
                                        showDownArrow();
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.INVISIBLE);
                                        playerControlsLayout.setVisibility(View.GONE);
                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                        showControlsTemporarily();
                                        // Resume seeks to the saved position and keeps the saved
                                        // value for later.
                                        player.seekTo(channelTime);
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            });

                            dialogStartBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    try {
                                        showDownArrow();
                                        // Start over deletes the saved position, so the next
                                        // launch of this episode offers no dialog until
                                        // saveProgress writes one again.
                                        progressStore.remove(channelNameKey);
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.INVISIBLE);
                                        playerControlsLayout.setVisibility(View.GONE);
                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                        showControlsTemporarily();
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            });

                            try {
                                dialog.show();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    } else {
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        showControlsTemporarily();
                    }
                    firstRenderPending = false;
                }

                // Adds one item per format, classified by renderer type: 1 is audio, 2 is video
                // and 3 is text. Each item records its group index, the group array and the
                // renderer index that selectTrack needs.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                subtitleTrackItems = new ArrayList<>();
                audioTrackItems = new ArrayList<>();
                videoTrackItems = new ArrayList<>();

                if (mappedTrackInfo != null) {
                    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                        for (int j = 0; j < trackGroupArray.length; j++) {
                            TrackGroup trackGroup = trackGroupArray.get(j);
                            for (int k = 0; k < trackGroup.length; k++) {
                                Format format = trackGroup.getFormat(k);
                                int rendererType = player.getRendererType(i);
                                if (rendererType == 1) {
                                    audioTrackItems.add(new TrackItem(j, trackGroupArray, i, format.language));
                                } else if (rendererType == 2) {
                                    videoTrackItems.add(new TrackItem(j, trackGroupArray, i, String.valueOf(format.bitrate)));
                                } else if (rendererType == 3) {
                                    // Closed-caption tracks with this MIME type are left out of
                                    // the subtitle list.
                                    if (format.sampleMimeType.equals("application/cea-608"))
                                        continue;
                                    subtitleTrackItems.add(new TrackItem(j, trackGroupArray, i, format.language));
                                }
                            }
                        }
                    }

                    if (subtitleTrackItems.size() > 0) {
                        // The "disable" entry is added at index 0 only when at least one text
                        // track exists, which the subtitle dialog relies on when row 0 hides the
                        // view.
                        subtitleTrackItems.add(0, new TrackItem(-1, null, -1, "disable"));
                    }
                }
            }

            @Override
            public final void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        });
    }

    /**
     * Rebuilds aspectRatioItems as one fresh entry per value in seekSteps, in the same order.
     */
    public final void addAspectRatios() {
        try {
            aspectRatioItems.clear();
            for (int i = 0; i < seekSteps.size(); i++) {
                aspectRatioItems.add(new PositionState(seekSteps.get(i).intValue()));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void toggleFavourite() {
        try {
            // Only M3U series have a favourite state; the label string stored in favouriteLabel
            // decides whether this call adds or removes the entry.
            if (isM3uSeries && favouriteStore != null) {
                if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    favouriteStore.addSeries(AppConfig.serverUrl + seriesStreamId);
                    favouriteIcon.setBackgroundResource(R.drawable.favourite_red2);
                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                } else {
                    favouriteLabel = getResources().getString(R.string.add_fav);
                    favouriteStore.removeSeries(AppConfig.serverUrl + seriesStreamId);
                    favouriteIcon.setBackgroundResource(R.drawable.favourite1);
                    Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void pausePlayback() {
        try {
            // Only acts while playing; it shows the controls and sets controlsHideRequested so no
            // hide timer takes them away during trick play.
            if (player != null && player.getPlayWhenReady()) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    controlsHideRequested = true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void togglePlayPause() {
        try {
            // resetSpeed runs first so any trick-play loop stops before play or pause changes.
            resetSpeed();
            if (player != null) {
                if (player.getPlayWhenReady()) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        playPauseIcon.requestFocus();
                        controlsHideRequested = true;
                    }
                } else {
                    if (player != null) {
                        player.setPlayWhenReady(true);
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        upperLayout.setVisibility(View.INVISIBLE);
                        playPauseIcon.requestFocus();
                        // Clearing the armed flag forces showControlsTemporarily to start a fresh
                        // hide timer instead of just extending the old one.
                        controlsTimerArmed = false;
                        showControlsTemporarily();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts a new instance of this activity for the chosen M3U episode and finishes the current
     * one. All state travels in extras, and isM3uSeries and "series" content are always set to
     * true.
     */
    public final void openEpisodeActivity(String stype, int seasonNumber) {
        try {
            Intent redirect = new Intent(this, ExoTvSeriesPlayerActivity.class);
            redirect.putExtra("url", streamUrl);
            redirect.putExtra("description", description);
            redirect.putExtra("logo", logoUrl);
            redirect.putExtra("name", episodeKey);
            redirect.putExtra("orgName", orgName);
            redirect.putExtra("vodOrSeries", "series");
            redirect.putExtra("epPos", episodeIndex);
            redirect.putExtra("seasonNameNumberIs", seasonNumber);
            redirect.putExtra("isM3uSeries", true);
            redirect.putExtra("sFocus", stype);
            redirect.putExtra("mGenre", genre);
            redirect.putExtra("mYear", year);
            redirect.putExtra("series_stream_id", seriesStreamId);

            startActivityForResult(redirect, 1002);
            finish();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void playNextSeriesEpisode(String command) {
        try {
            // Mirrors the command-based part of playPreviousEpisode. At the last title the
            // increment is undone and nothing is played.
            if ((playlistCommand.isEmpty() || playlistCommand == null) && episodeTitles.isEmpty()) {
                return;
            }

            if (playlistCommand == null || playlistCommand.isEmpty()) {
                return;
            }

            if (episodeTitles == null || episodeTitles.isEmpty()) {
                return;
            }

            if (++episodeIndex >= episodeTitles.size()) {
                episodeIndex--;
                return;
            }
            episodeKey = orgName + seasonName + episodeTitle;
            try {
                saveProgress();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The new key is built from the title at the new index, after the old episode's
            // progress has been saved.
            episodeKey = orgName + seasonName + episodeTitles.get(episodeIndex);
            new PlaybackUrlTask(command, seasonName, episodeTitles).execute(new String[]{playlistCommand, episodeTitles.get(episodeIndex)});
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A small menu that opens the audio, subtitle and aspect-ratio dialogs. The exit button only
     * closes this menu.
     */
    public final void showPlayerMenu() {
        try {
            final Dialog dialog = new Dialog(this);
            View v;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                v = getLayoutInflater().inflate(R.layout.player_menu_tv, null);
            } else {
                v = getLayoutInflater().inflate(R.layout.player_menu, null);
            }
            Button audioTrackBtn = (Button) v.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBtn = (Button) v.findViewById(R.id.subtitle_track_bt);
            Button aspectRatioBtn = (Button) v.findViewById(R.id.aspect_ratio_bt);
            Button exitBtn = (Button) v.findViewById(R.id.exit_bt);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            subtitleTrackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            aspectRatioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        showAspectRatioDialog();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            exitBtn.setOnClickListener(new MenuExitClickListener(dialog));

            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void resetSpeed() {
        seekingForward = false;
        // The direction flags are cleared at once, but the stale flags below are set only after
        // 150 ms. A seek press within that window therefore keeps the previous base position.
        seekingBackward = false;

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Marks both bases as stale, so the next press in either direction starts from the
                // real position.
                forwardBaseStale = true;
                rewindBaseStale = true;
                Log.d(TAG, "run: reseet please");
            }
        }, 150L);

        playbackSpeed = 1.0F;
        // Restores the enabled flags, so the next fastForward or rewind press begins a new speed
        // cycle with a reset.
        forwardSpeedEnabled = true;
        rewindSpeedEnabled = true;
        forwardSpeedRunning = false;
        rewindSpeedRunning = false;
        hideSpeedIndicator();
    }

    /**
     * Sets activityFinished first, which stops the clock and progress loops for good, then records
     * the position under episodeKey. Nothing is stored while the duration is unknown or at 60
     * seconds or less: 45000 ms saves nothing, 90000 ms saves the time. The season and episode
     * last watched are then written under the series name.
     */
    public final void saveProgress() {
        try {
            activityFinished = true;
            String key = episodeKey;
            long currentPosition = player.getCurrentPosition();
            Log.d(TAG, "back: " + key + " " + currentPosition + " " + player.getDuration());

            if (player.getDuration() < 0L) {
                Log.d(TAG, "saveMovieLastTime: do nothing...");
            } else if (progressStore.getNames().contains(key)) {
                Log.d(TAG, "onKeyDown: update timing " + currentPosition);
                // An existing entry at 60 seconds or less keeps its earlier saved time.
                if (currentPosition > 60000L) {
                    progressStore.update(key, String.valueOf(currentPosition));
                }
            } else if (currentPosition > 60000L) {
                // A new entry also stores the duration.
                progressStore.add(key, String.valueOf(currentPosition), String.valueOf(player.getDuration()));
                Log.d(TAG, "onKeyDown: add timing " + String.valueOf(currentPosition) + " " + String.valueOf(player.getDuration()));
            }

            if (isM3uSeries) {
                saveSeriesTiming(orgName, String.valueOf(seasonNumber), episodeTitle);
            } else {
                saveVodTiming(orgName, seasonName, episodeTitle);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Every listener returns false, so these keys continue to the views' own handling and then to
     * onKeyDown.
     */
    public final void setKeyListeners() {
        try {
            prevIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            backwardIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            playPauseIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            forwardIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            nextIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            favouriteIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            audioTrackIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            subtitleIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            zoomButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            menuButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            playerBackIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The first press in a burst resets trick play, pauses, sets speed 2 and starts
     * RewindSpeedTask after 300 ms. Later presses step the speed through 4, 8, 16 and 32 and then
     * back to 2 without starting another loop.
     */
    public final void rewind() {
        try {
            if (rewindSpeedEnabled) {
                resetSpeed();
                rewindSpeedEnabled = false;
            }

            try {
                pausePlayback();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Stops any hide timer so the controls stay visible during trick play.
            controlsHideRequested = true;
            speedIcon.setBackgroundResource(R.drawable.backward_playback);
            if (playbackSpeed == 1.0F) {
                setPlaybackSpeed(2.0F);
                rewindSpeedRunning = true;
                (new Handler()).postDelayed(rewindSpeedTask, 300L);
            } else if (playbackSpeed == 2.0F) {
                setPlaybackSpeed(4.0F);
            } else if (playbackSpeed == 4.0F) {
                setPlaybackSpeed(8.0F);
            } else if (playbackSpeed == 8.0F) {
                setPlaybackSpeed(16.0F);
            } else if (playbackSpeed == 16.0F) {
                setPlaybackSpeed(32.0F);
            } else if (playbackSpeed == 32.0F) {
                setPlaybackSpeed(2.0F);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void fastForward() {
        try {
            if (forwardSpeedEnabled) {
                resetSpeed();
                forwardSpeedEnabled = false;
            }

            try {
                pausePlayback();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            controlsHideRequested = true;
            speedIcon.setBackgroundResource(R.drawable.forward_playback);
            if (playbackSpeed == 1.0F) {
                setPlaybackSpeed(2.0F);
                forwardSpeedRunning = true;
                (new Handler()).postDelayed(forwardSpeedTask, 300L);
            } else if (playbackSpeed == 2.0F) {
                setPlaybackSpeed(4.0F);
            } else if (playbackSpeed == 4.0F) {
                setPlaybackSpeed(8.0F);
            } else if (playbackSpeed == 8.0F) {
                setPlaybackSpeed(16.0F);
            } else if (playbackSpeed == 16.0F) {
                setPlaybackSpeed(32.0F);
            } else if (playbackSpeed == 32.0F) {
                setPlaybackSpeed(2.0F);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only runs while a player exists. It stores the multiplier, which the tick methods turn into
     * seconds per step, and updates the label. A value outside the listed speeds returns after
     * being stored, with the label unchanged.
     */
    public final void setPlaybackSpeed(float speed) {
        if (player != null) {
            playbackSpeed = speed;

            if (speed == 1.0F) {
                speedLabel.setText(" x 1");
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (speedLabelHidden) {
                            hideSpeedIndicator();
                            speedLabelHidden = true;
                        }
                    }
                }, 1500L);
            } else {
                String str;
                if (speed == 2.0F) {
                    speedLabelHidden = false;
                    str = " x 2";
                } else if (speed == 4.0F) {
                    speedLabelHidden = false;
                    str = " x 4";
                } else if (speed == 8.0F) {
                    speedLabelHidden = false;
                    str = " x 8";
                } else if (speed == 16.0F) {
                    speedLabelHidden = false;
                    str = " x 16";
                } else {
                    if (speed != 32.0F) {
                        return;
                    }
                    speedLabelHidden = false;
                    str = " x 32";
                }
                speedLabel.setText(str);
                showSpeedIndicator();
            }
        }
    }

    /**
     * Shows the hint layout and hides the back-to-player layout.
     */
    public final void showDownArrow() {
        try {
            downArrowLayout.setVisibility(View.VISIBLE);
            backToPlayerLayout.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void showSpeedIndicator() {
        try {
            speedIcon.setVisibility(View.VISIBLE);
            speedLabel.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Confirming saves the position under episodeKey and finishes the activity; cancelling only
     * closes the dialog.
     */
    public final void showExitDialog() {
        try {
            final Dialog exitDialog = new Dialog(this);
            View v = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            Button yesButton = (Button) v.findViewById(R.id.exit_ok_button);
            Button noButton = (Button) v.findViewById(R.id.exit_cancel_button);

            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(v);
            try {
                exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        if (exitDialog.isShowing())
                            exitDialog.dismiss();

                        saveProgress();
                        finish();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            noButton.setOnClickListener(new DismissDialogClickListener(exitDialog));

            try {
                exitDialog.show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void updateSeriesInfo() {
        try {
            String label;
            // Only M3U series show year and genre, with three spaces between them and taken from
            // the "mYear" and "mGenre" extras; other series show an empty label.
            if (isM3uSeries) {
                if (getIntent().getExtras().containsKey("mGenre")) {
                    genre = getIntent().getExtras().getString("mGenre");
                }

                if (getIntent().getExtras().containsKey("mYear")) {
                    year = getIntent().getExtras().getString("mYear");
                }

                label = year + "   " + genre;
            } else {
                label = "";
            }

            player_vod_year_genre.setText(label);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * While the controls are visible and a hide loop is running, this only pushes the deadline
     * back. Otherwise it starts a new loop that checks every 200 ms. A touch at 0 ms and another
     * at 3000 ms hides the controls soon after 8000 ms.
     */
    public final void showControlsTemporarily() {
        if (playerControlsLayout.getVisibility() == View.VISIBLE && controlsTimerArmed) {
            lastControlTouchTime = SystemClock.uptimeMillis();
        } else {
            controlsHideRequested = false;
            controlsTimerArmed = true;
            (new Handler()).postDelayed(hideControlsTask, 200L);
            lastControlTouchTime = SystemClock.uptimeMillis();
            playerControlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserts or updates the one row for the series name with the given season and episode.
     */
    public final void saveSeriesTiming(String key, String seasonName, String episode) {
        try {
            if (seriesTimingStore != null) {
                if (seriesTimingStore.hasSeries(key)) {
                    Log.d(TAG, "update please..." + key + " " + seasonName + " " + episode);
                    seriesTimingStore.updateSeriesEpisode(key, seasonName, episode);
                } else {
                    Log.d(TAG, "add please..." + key + " " + seasonName + " " + episode);
                    seriesTimingStore.insertSeriesEpisode(key, seasonName, episode);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void saveVodTiming(String key, String seasonName, String episode) {
        try {
            if (vodHistoryStore != null) {
                if (vodHistoryStore.hasSeries(key)) {
                    Log.d(TAG, "update please..." + key + " " + seasonName + " " + episode);
                    vodHistoryStore.updateSeriesEpisode(key, seasonName, episode);
                } else {
                    Log.d(TAG, "add please..." + key + " " + seasonName + " " + episode);
                    vodHistoryStore.insertSeriesEpisode(key, seasonName, episode);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // Setting the flag stops the self-posting clock and progress loops before the player is
        // released.
        activityFinished = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back undoes the most recent layer first: it stops trick play while the speed label
        // shows, then hides visible controls, and only then asks to exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (speedIcon.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ImageView img = (ImageView) findViewById(R.id.sample100_img);
                img.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                upperLayout.setVisibility(View.INVISIBLE);
                controlsTimerArmed = false;
                controlsHideRequested = true;
                showDownArrow();
                return true;
            }
            showExitDialog();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showPlayerMenu();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(TAG, "up/down button is pressed");
            showControlsTemporarily();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // When one of these controls has focus, the key is consumed without toggling playback.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() || forwardIcon.isFocused() || backwardIcon.isFocused()
                    || favouriteIcon.isFocused() || audioTrackIcon.isFocused() || subtitleIcon.isFocused() || zoomButton.isFocused() || playerBackIcon.isFocused()
                    || menuButton.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left and right seek only when the controls are hidden or the bar has focus.
            // disableFocus then keeps the D-pad on the bar for the whole seek session; otherwise
            // the press only extends the hide timer.
            if (playerControlsLayout.getVisibility() == View.GONE || progressBarFocused) {
                disableFocus();
                rewindSeek();
            } else {
                showControlsTemporarily();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (playerControlsLayout.getVisibility() == View.GONE || progressBarFocused) {
                disableFocus();
                forwardSeek();
            } else {
                showControlsTemporarily();
            }
        } else if (keyCode == AppConfig.keyPlay) {
            try {
                if (!player.getPlayWhenReady()) {
                    if (player != null) {
                        player.setPlayWhenReady(true);
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsTimerArmed = false;
                        showControlsTemporarily();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyPause) {
            try {
                if (player.getPlayWhenReady()) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        controlsHideRequested = true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyStop) {
            try {
                if (player != null) {
                    showExitDialog();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyInfo) {
            try {
                // Info toggles both layouts together. Either way the hide loop is stopped and
                // disarmed, so the controls stay as set until another action.
                if (upperLayout.getVisibility() == View.VISIBLE && playerControlsLayout.getVisibility() == View.VISIBLE) {
                    upperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    controlsHideRequested = true;
                } else {
                    upperLayout.setVisibility(View.VISIBLE);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    controlsHideRequested = true;
                }
                controlsTimerArmed = false;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyFavourite) {
            toggleFavourite();
        }

        // Keys not handled above also reach the default activity handling, including the arrow
        // keys after they have been processed here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // The centre key's release is consumed so it does not trigger a second action after
        // onKeyDown.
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
            // Clearing the flag makes any source load before onRestart build the player without
            // preparing it.
            playWhenResumed = false;
            resetSpeed();
            Log.d(TAG, "onPause: called");
            releasePlayer();
            if (!isM3uSeries) {
                // Only series that are not M3U report the stop to StalkerApi.
                new ClearSessionTask().execute(new Integer[0]);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        try {
            playWhenResumed = true;
            resetSpeed();
            Log.d(TAG, "onRestart exomoviesplayer: called");
            upperLayout.setVisibility(View.INVISIBLE);
            playerControlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            // Rebuilds the player from the current URL. onResume does not load anything, so
            // loading happens only in onCreate and here.
            loadMediaSource(streamUrl);
            // The seek is accepted before the prepared source is ready and applies once it is.
            if (player != null && resumePosition > 0L) {
                player.seekTo(resumePosition);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        playWhenResumed = true;
        Log.d(TAG, "onResume: exomovies player");
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * The five values follow the resize-mode order the aspect-ratio click handler uses: fit, fill,
     * zoom, fixed width and fixed height.
     */
    public final void initSeekSteps() {
        try {
            seekSteps.clear();
            seekSteps.add(Integer.valueOf(0));
            seekSteps.add(Integer.valueOf(3));
            seekSteps.add(Integer.valueOf(4));
            seekSteps.add(Integer.valueOf(1));
            seekSteps.add(Integer.valueOf(2));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Makes the on-screen controls unfocusable during a seek so the D-pad stays on the seek bar;
     * setControlsFocusable reverses this.
     */
    public final void disableFocus() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            playerBackIcon.setFocusable(false);
            audioTrackIcon.setFocusable(false);
            favouriteIcon.setFocusable(false);
            subtitleIcon.setFocusable(false);
            zoomButton.setFocusable(false);
            menuButton.setFocusable(false);
            nextButton.setFocusable(false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Polls every 100 ms and commits the pending seek once more than 1000 ms have passed since the
     * last step. With the last press at 0 ms, the check at about 1100 ms seeks, resets trick play,
     * restores focus, clears the accumulators and hides the overlay.
     */
    private final class SeekTickTask implements Runnable {
        @Override
        public final void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now - seekTouchTime > 1000L) {
                    seekTickDone = true;
                    if (secForwardView != null) {
                        Log.d(TAG, "run: " + timeFormatter.formatTime(seekBasePosition));
                        if (seekingForward) {
                            Log.d(TAG, "run: " + timeFormatter.formatTime(forwardTargetPosition));
                            if (player != null) {
                                // The bound check and the seek both scale the second count by
                                // 1000, so the value passed on is the base plus the accumulated
                                // seconds in milliseconds: base 60000 with 20 seconds gives 80000.
                                if (seekBasePosition + forwardSecondsAccum * 1000 <= player.getDuration()) {
                                    forwardSecondsAccum *= 1000;
                                    player.seekTo(seekBasePosition + forwardSecondsAccum);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }

                        if (seekingBackward) {
                            Log.d(TAG, "run: " + timeFormatter.formatTime(rewindTargetPosition));
                            if (player != null) {
                                // A target of zero or below seeks to the start of the stream.
                                if (seekBasePosition + rewindSecondsAccum * 1000 > 0) {
                                    rewindSecondsAccum *= 1000;
                                    player.seekTo(seekBasePosition + rewindSecondsAccum);
                                } else {
                                    player.seekTo(0);
                                }
                            }
                        }

                        // Stops any trick-play loop, so no further ticks change the target after
                        // the seek.
                        resetSpeed();
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        setControlsFocusable();

                        // The accumulators are cleared after the seek, so the next burst starts
                        // from an empty preview.
                        forwardSecondsAccum = 0;
                        rewindSecondsAccum = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        forwardBackwardLayout.setVisibility(View.GONE);

                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControlsTemporarily();
                    }
                } else if (!seekTickDone) {
                    (new Handler()).postDelayed(seekTickTask, 100L);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Calls applyForwardSpeed every 100 ms for as long as forwardSpeedRunning is true; fastForward
     * starts it 300 ms after the first press.
     */
    private final class ForwardSpeedTask implements Runnable {
        @Override
        public final void run() {
            try {
                applyForwardSpeed();
                if (forwardSpeedRunning) {
                    new Handler().postDelayed(forwardSpeedTask, 100L);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Calls applyRewindSpeed every 100 ms for as long as rewindSpeedRunning is true.
     */
    private final class RewindSpeedTask implements Runnable {
        @Override
        public final void run() {
            try {
                applyRewindSpeed();
                if (rewindSpeedRunning) {
                    new Handler().postDelayed(rewindSpeedTask, 100L);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Hides both layouts once 5000 ms have passed since lastControlTouchTime. It keeps polling
     * every 200 ms only while no other code has set controlsHideRequested.
     */
    private final class HideControlsTask implements Runnable {
        @Override
        public final void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now - lastControlTouchTime > 5000L) {
                    controlsHideRequested = true;
                    upperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    controlsTimerArmed = false;
                } else if (!controlsHideRequested) {
                    (new Handler()).postDelayed(hideControlsTask, 200L);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Hides the seek bar's indicator bubble and reposts itself every 50 ms until
     * indicatorHideCount reaches 5.
     */
    private final class HideIndicatorTask implements Runnable {
        @Override
        public final void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }

            if (indicatorHideCount < 5) {
                new Handler().postDelayed(indicatorHideTask, 50L);
            }
            indicatorHideCount++;
        }
    }

    /**
     * Returns whatever HttpsURLConnection's default host name verifier decides for the host and
     * session.
     */
    static final class StreamHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Closes the given dialog if it is showing; it is used for the exit dialog's cancel button.
     */
    static final class DismissDialogClickListener implements View.OnClickListener {
        private final Dialog dialog;

        DismissDialogClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Closes only the menu dialog; the activity keeps playing.
     */
    static final class MenuExitClickListener implements View.OnClickListener {
        private final Dialog dialog;

        MenuExitClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reports playback through StalkerApi off the main thread. execute passes a String array,
     * which arrives here as the same array, so the cast holds; the result is not used.
     */
    public final class SaveTimingTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            try {
                StalkerApi.reportPlayback(StalkerSession.current, args[0], args[1]);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return "";
        }
    }

    public final class PlaybackUrlTask extends AsyncTask {

        public PlaybackUrlTask(String command, String seasonName, ArrayList<String> episodeTitles) {
        }

        @Override
        public final Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            try {
                // The link is written to streamUrl from the worker thread. On failure streamUrl
                // keeps the previous episode's URL.
                streamUrl = StalkerApi.createEpisodeLink(StalkerSession.current, args[0], args[1]);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return "";
        }

        @Override
        public final void onPostExecute(Object result) {
            try {
                Intent redirect = new Intent(ExoTvSeriesPlayerActivity.this, ExoTvSeriesPlayerActivity.class)
                        .putExtra("url", streamUrl);
                // The new episode is never started; the exception is only logged.
                throw new NullPointerException();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Tells StalkerApi that playback stopped for the current session; it is started from onPause
     * with an empty argument array.
     */
    public final class ClearSessionTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            try {
                StalkerApi.reportStop(StalkerSession.current);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return "";
        }
    }
}
