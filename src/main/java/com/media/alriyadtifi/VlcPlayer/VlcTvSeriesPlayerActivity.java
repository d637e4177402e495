/*
 * Plays one episode of a series full screen through LibVLC on a SurfaceView, with an overlay of
 * controls driven by touch and D-pad keys. onCreate reads the intent extras and fills the episode
 * list. When isM3uSeries is set the list comes from AppData.seasons; otherwise it comes from
 * episode names and a command in the extras. onCreate then calls startVlcPlayback and starts
 * Handler loops that refresh the clock every 20 seconds, redraw the seek bar every 500 ms and hide
 * the controls after 5 idle seconds. Forward and back keys only move a preview target made of
 * seekBaseTime plus forwardSeconds or backwardSeconds, and seekUpdater commits it about one second
 * after the last step. Player events report the resolution and, on the first Playing event, offer
 * to resume from the position saved in a ProgressStore under currentTitle. Moving to another M3U
 * episode saves progress and relaunches this activity with new extras, and onPause saves progress
 * and releases the player.
 */
package com.media.alriyadtifi.VlcPlayer;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.warkiz.widget.IndicatorSeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import app.util.DisplayInfoFormatter;

import app.common.StringUtils;

import app.livetv.db.FavouritesStore;
import app.livetv.db.ProgressStore;
import app.livetv.db.SeriesDatabase;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.StalkerApi;
import app.ui.LocaleHelper;
import app.ui.StalkerSession;

import app.adapters.AspectRatioListAdapter;
import app.adapters.AudioTrackAdapter;
import app.adapters.AudioTrackListAdapter;
import app.adapters.SubtitleAdapter;
import app.adapters.SubtitleListAdapter;
import app.adapters.TvAspectRatioListAdapter;

import app.model.EpisodeDetail;
import app.model.IdLabel;
import app.model.IdTitle;
import app.model.IntRange;
import app.model.SeasonDetail;
import app.model.ValueHolder;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import app.util.ProgressCalculator;

public class VlcTvSeriesPlayerActivity extends AppCompatActivity implements View.OnClickListener, IVLCVout.Callback,
        IVLCVout.OnNewVideoLayoutListener {
    private static final String TAG = "ExoTvSeriesPlayerActivi";
    /**
     * Runs the resize posted by the layout listener in startVlcPlayback; removing and reposting on
     * this one Handler folds a burst of layout changes into a single resizeVideo call.
     */
    public Handler layoutHandler = new Handler();
    /**
     * Non-null only between startVlcPlayback and releasePlayer; releasePlayer tests this field,
     * not mediaPlayer, to decide whether anything is left to release.
     */
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer = null;
    /**
     * Stops the clock and progress loops from queueing their next run; saveProgress and onDestroy
     * set it, and onPause clears it straight after saving.
     */
    public boolean isDestroyed;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public FrameLayout surface_frame = null;
    public View.OnLayoutChangeListener onLayoutChangeListener = null;
    /**
     * Geometry from the last onNewVideoLayout call, read by resizeVideo: the full coded size, the
     * visible size and the sample aspect ratio as numerator over denominator. A zero width or
     * height means the size is not known yet.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int visibleWidth = 0;
    public int visibleHeight = 0;
    public int sarNum = 0;
    public int sarDen = 0;
    /**
     * Set by showControls and cleared when the controls are hidden; showControls queues a new hide
     * poll only while this is false or the controls layout is not visible.
     */
    public boolean controlsVisible;
    public MediaController mediaController;
    /**
     * Display size read in onCreate and snapped to 1080 or 720 rows and to 1920 or 1280 columns
     * when close to them; being static, it is shared by every instance of the activity.
     */
    public static int screenHeight;
    public static int screenWidth;
    public LinearLayout controlsLayout;
    public LinearLayout optionsLayout;
    public RelativeLayout upperLayout, downArrowLayout, backToPlayerLayout;
    public TextView durationText, seekTimeText, resolutionText, resolutionTvText,
            vodNameText, vodInfoText, descriptionText,
            qualityFullText, qualityHdText, quality4kText, seasonEpisodeText;

    public ImageView liveLogo, channelLogo, posterImage, favTooltipView, audioTooltipView,
            subtitleTooltipView, aspectTooltipView, menuTooltipView, backTooltipView;
    public LinearLayout tvLayout, vodLayout;

    public TextView pauseMovieName, pauseSeasonEpisode;

    public ImageView playPauseIcon, nextIcon, prevIcon, forwardIcon, backwardIcon, movieBackIcon,
            audioIcon, favIcon, subtitleIcon, zoomIcon, menuIcon;

    /**
     * Handed on unchanged in the extras when restartWithEpisode relaunches the player; a missing
     * description extra becomes an empty string in onCreate.
     */
    public String description = "", currentChannel, logoUrl = "";
    public boolean isTablet;
    public LinearLayout ageLayout;

    public TextView dayText, dateText, timeText;
    public SimpleDateFormat dayFormat, dateFormat, timeFormat;
    /**
     * Grows by 20 on each clock refresh; onCreate sets it back to 0 right after queueing the first
     * refresh.
     */
    public int clockTicks;
    /**
     * Refreshes the day, date and time labels, then queues itself again 20 seconds later through a
     * fresh Handler while isDestroyed is false. An exception thrown before the requeue skips it,
     * which ends the loop for good.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                clockTicks += 20;
                Calendar now = Calendar.getInstance();
                DateFormat dayFormat = new SimpleDateFormat("EEEE");
                DateFormat dateFormat = new SimpleDateFormat("dd.MMMM yyyy");
                DateFormat timeFormat = new SimpleDateFormat("HH:mm");
                // With any of the three labels missing the texts are skipped, but the loop still
                // queues its next run.
                if (dayText != null && dateText != null && timeText != null) {
                    dayText.setText(dayFormat.format(now.getTime()));
                    dateText.setText(dateFormat.format(now.getTime()));
                    timeText.setText(timeFormat.format(now.getTime()));
                }
                int ticks = clockTicks;
                if (!isDestroyed) {
                    new Handler().postDelayed(clockUpdater, 1000 * 20);
                }
            } catch (Exception e) {
                Log.d("Nemo", "Exception in setTime");
            }
        }
    };
    /**
     * Resume positions keyed by currentTitle, each stored as milliseconds in a string.
     * onPlaybackStarted reads it, saveProgress writes it, and the entry for a title is removed
     * when its end is reached.
     */
    public ProgressStore watchHistory = null;
    /**
     * currentTitle is orgName, season and episode joined with nothing between them; series "Show",
     * season 2 and episode "5" give "Show25". It is both the ProgressStore key and the name extra
     * for the next launch. currentTime and totalTime hold the last formatted position and length.
     */
    public String currentTitle, currentTime = "", totalTime = "";
    public Handler progressHandler = new Handler();
    /**
     * Redraws the position label, seek bar and next-episode button every 500 ms on
     * progressHandler. While forwardLayout is visible a key seek preview is on screen, so the
     * redraw is skipped and the preview values are not replaced by the real position.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (forwardLayout.getVisibility() != View.VISIBLE && playerControl != null) {
                    long duration = playerControl.getDuration();
                    long pos = playerControl.getCurrentPosition();
                    // A negative length is treated as zero, so the label and the percentage never
                    // work with a negative total.
                    if (playerControl.getDuration() < 0) {
                        duration = 0;
                    }
                    currentTime = timeUtil.formatTime(pos);
                    totalTime = timeUtil.formatTime(duration);
                    // Once the position runs past the length the label shows the total in place of
                    // the position, so the left part never exceeds the duration.
                    if (pos > duration)
                        durationText.setText("" + totalTime + "/-" +
                                timeUtil.formatTime(duration - pos));
                    else
                        durationText.setText("" + currentTime + "/-" + timeUtil.formatTime(duration - pos));
                    try {
                        if (playerControl.getCurrentPosition() != 0) {
                            playerControl.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The seek bar range is set to 0..100 in onCreate, so the bar gets the
                    // position as a percentage of the length. The library replaces the ${PROGRESS}
                    // token in the indicator format with that value, and the current time follows
                    // it.
                    int progress = timeUtil.getProgressPercentage(pos, duration);
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + currentTime);
                    try {
                        // Minutes left, from the same millisecond values. A length of 2,700,000
                        // and a position of 2,580,000 give 2.0, which shows the button. An unknown
                        // length of 0 with position 0 gives 0.0, which hides it.
                        double nextTime = (double) (playerControl.getDuration()
                                - playerControl.getCurrentPosition()) / 60000.0;
                        // The next-episode button is hidden outside the last three minutes
                        if (!(nextTime <= 3.0 && nextTime > 0.0)) {
                            nextButton.clearAnimation();
                            nextButton.setVisibility(View.GONE);
                        } else if (nextButton.getVisibility() != View.VISIBLE) {
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Requeued on progressHandler even when the redraw was skipped, so the loop only
                // ends through isDestroyed or an exception thrown outside the inner try blocks.
                if (!isDestroyed) {
                    progressHandler.postDelayed(progressUpdater, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Counts the runs of hideAfterDelay. Starting from 0 in onCreate, the runnable runs six times
     * in all, 50 ms apart, hiding the seek bar indicator on each run.
     */
    public int retryCount = 0;
    public Runnable hideAfterDelay = new Runnable() {
        public void run() {
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (retryCount < 5)
                new Handler().postDelayed(hideAfterDelay, 50);
            retryCount++;
        }
    };

    /**
     * True until onPlaybackStarted has handled the first Playing event; onRestart sets it again so
     * a restarted player offers to resume once more.
     */
    public boolean firstPlay;
    /**
     * Choices shown by showAspectRatioDialog, rebuilt each time the dialog opens.
     */
    public Vector<ValueHolder> aspectRatios = new Vector<ValueHolder>();

    /**
     * Set once seekUpdater has committed a seek; set false again whenever a new preview opens,
     * which lets a new poll run.
     */
    public boolean seekFinished = false;
    /**
     * Polls every 100 ms while a key seek preview is open. Each press or speed tick refreshes
     * lastTouchTime, so the seek is committed only after one second with no new step. Forward
     * commits seekBaseTime plus the offset, clamped to the length; backward adds the negative
     * offset and clamps at 0. A base of 600,000 ms and three 10 s presses seek to 630,000 ms.
     */
    public Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastTouchTime > 1000) {
                    seekFinished = true;
                    if (seekTimeText != null) {
                        Log.d(TAG, "run: " + timeUtil.formatTime(seekBaseTime));
                        if (isForwardMode) {
                            Log.d(TAG, "run: " + timeUtil.formatTime(seekTargetTime));
                            if (playerControl != null) {
                                // seekBaseTime is in milliseconds and forwardSeconds is in
                                // seconds, so the comparison multiplies it by 1000 as the seek
                                // does.
                                if (seekBaseTime + forwardSeconds * 1000 <= playerControl.getDuration()) {
                                    forwardSeconds *= 1000;
                                    playerControl.seekTo((int) (seekBaseTime + forwardSeconds));
                                } else {
                                    playerControl.seekTo(playerControl.getDuration());
                                }
                            }
                        }
                        if (isBackwardMode) {
                            Log.d(TAG, "run: " + timeUtil.formatTime(rewindTargetTime));
                            if (playerControl != null) {
                                // backwardSeconds is zero or negative here: a base of 15,000 ms
                                // with -20 seconds would give -5,000, so the player is sent to 0
                                // instead.
                                if (seekBaseTime + backwardSeconds * 1000 > 0) {
                                    backwardSeconds *= 1000;
                                    playerControl.seekTo((int) (seekBaseTime + backwardSeconds));
                                } else {
                                    playerControl.seekTo(0);
                                }
                            }
                        }
                        // After the seek the speed state, the offsets and the direction flags are
                        // cleared and the preview is hidden. The controls made unfocusable during
                        // the key seek become focusable again, and down from the seek bar leads
                        // back to play/pause.
                        resetSeekState();
                        seekBar.setNextFocusDownId(R.id.play_pause_icon);
                        setControlsFocusable(VlcTvSeriesPlayerActivity.this);
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        isForwardMode = false;
                        isBackwardMode = false;
                        forwardLayout.setVisibility(View.GONE);
                        if (seekBar != null) {
                            seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                    }
                } else {
                    // Once a commit has set seekFinished no further poll is queued; a new preview
                    // sets it false and queues a fresh one.
                    if (!seekFinished)
                        new Handler().postDelayed(seekUpdater, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Setting this true ends the hide poll. Pausing, fast seeking and the resume prompt set it, so
     * the controls stay up instead of fading.
     */
    public boolean controlsHidden = false;
    /**
     * Polls every 200 ms and hides both overlays once 5,000 ms have passed since
     * lastInteractionTime. If controlsHidden becomes true before that, the poll stops without
     * hiding anything.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInteractionTime > 5000) {
                    controlsHidden = true;
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);
                    controlsVisible = false;
                } else {
                    if (!controlsHidden)
                        new Handler().postDelayed(hideControlsRunnable, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * uptimeMillis of the last showControls call, the start of the 5 s idle count.
     */
    public long lastInteractionTime;
    /**
     * All values are in milliseconds. lastTouchTime is the uptime of the last seek step and
     * seekBaseTime the position a seek gesture started from. seekTargetTime and rewindTargetTime
     * are the forward and backward targets the preview shows.
     */
    public long lastTouchTime, seekBaseTime, seekTargetTime = 0L, rewindTargetTime = 0L;
    /**
     * This one listener instance is registered on every MediaPlayer that startVlcPlayback creates.
     */
    public PlayerEventListener mediaEventListener = new PlayerEventListener(this);

    /**
     * Receives LibVLC player events. The weak reference is only used as the context of the error
     * toast; everything else reaches the activity through the enclosing instance.
     */
    public final class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<VlcTvSeriesPlayerActivity> activityRef;

        public PlayerEventListener(VlcTvSeriesPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcTvSeriesPlayerActivity mwe = activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "onEvent: pause");
                    break;
                case MediaPlayer.Event.Opening:
                    Log.d(TAG, "onEvent: Opening ");
                    break;
                // Reads the size of the current video track, shows it as width x height and
                // colours the quality labels from StalkerApi.qualityForWidth. "white" leaves all
                // three grey, "hd" highlights one, "fullhd" two and "4k" all three. With no track
                // the width stays 0 and the labels are cleared.
                case MediaPlayer.Event.Playing:
                    int width = 0;
                    try {
                        Media.VideoTrack track = mediaPlayer.getCurrentVideoTrack();
                        if (track != null) {
                            width = track.width;
                            int height = track.height;
                            resolutionText.setText(width + " x " + height);
                            resolutionTvText.setText(width + " x " + height);
                        } else {
                            resolutionText.setText("");
                            resolutionTvText.setText("");
                        }
                        try {
                            String res = StalkerApi.qualityForWidth(width);
                            if (res.equals("white")) {
                                qualityHdText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                qualityFullText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                quality4kText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                            } else if (res.equals("hd")) {
                                qualityHdText.setTextColor(getColor(R.color.fastlane_background));
                                qualityFullText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                                quality4kText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                            } else if (res.equals("fullhd")) {
                                qualityHdText.setTextColor(getColor(R.color.fastlane_background));
                                qualityFullText.setTextColor(getColor(R.color.fastlane_background));
                                quality4kText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                            } else if (res.equals("4k")) {
                                qualityHdText.setTextColor(getColor(R.color.fastlane_background));
                                qualityFullText.setTextColor(getColor(R.color.fastlane_background));
                                quality4kText.setTextColor(getColor(R.color.fastlane_background));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the label updates and in its own try, so a failure there does not
                    // block the resume prompt.
                    try {
                        onPlaybackStarted(VlcTvSeriesPlayerActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "onEvent: playing");
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d(TAG, "onEvent: Bufferig");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "onEvent: stopped.");
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "onEvent: error");
                    Toast toast = Toast.makeText(mwe, "Stream" + "xxxx" + " error...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                // At the end of the stream the player is released and the saved resume point for
                // currentTitle is removed, so starting this episode again begins at 0 without a
                // prompt.
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    releasePlayer();
                    checkIfNextEpisodeAvailableToPlay(watchHistory);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles only the first Playing event. If watchHistory holds a position for currentTitle that
     * is not past the length, playback pauses and a dialog offers to resume or start over. With no
     * saved position the pause icon and the controls are shown. firstPlay is then cleared, so
     * later Playing events, such as the one after a choice, do nothing here.
     */
    public static void onPlaybackStarted(VlcTvSeriesPlayerActivity activity) {
        try {
            if (activity.firstPlay) {
                try {
                    activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.currentChannel = activity.currentTitle;
                if (activity.watchHistory.getNames().contains(activity.currentChannel)) {
                    // Positions are stored as millisecond strings. If parsing throws, the outer
                    // catch skips the line that clears firstPlay, so the next Playing event tries
                    // again.
                    int channelTime = Integer.parseInt(activity.watchHistory.getTime(activity.currentChannel));
                    Log.d("Nemo", "channelTime: " + channelTime + " " + activity.playerControl.getDuration());
                    // A saved 1,200,000 ms against a length of 2,700,000 prompts. A saved value
                    // above the length shows neither the prompt nor the controls, and playback
                    // simply carries on.
                    if (channelTime <= activity.playerControl.getDuration()) {
                        if (activity.mediaPlayer != null) {
                            if (activity.playerControl != null)
                                activity.playerControl.pause();
                        }
                        // Stops the controls hide poll while the dialog is up.
                        activity.controlsHidden = true;
                        activity.playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        Dialog mediaDialog = new Dialog(activity);
                        View mediadialogView;
                        if (HomeActivity.isTvDevice((UiModeManager)
                                activity.getSystemService(Context.UI_MODE_SERVICE), activity.displayMetrics.densityDpi)) {
                            mediadialogView = (View) activity.getLayoutInflater().inflate(R.layout.app_player_dialog_tv, null);
                        } else {
                            mediadialogView = (View) activity.getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                        }
                        Button resumeBtn = (Button) mediadialogView.findViewById(R.id.dialog_resume);
                        Button startBtn = (Button) mediadialogView.findViewById(R.id.dialog_start);
                        mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mediaDialog.setContentView(mediadialogView);
                        try {
                            mediaDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cancelling with back closes the dialog without either button, which
                        // leaves the player paused.
                        mediaDialog.setCancelable(true);
                        // Resume seeks to the saved millisecond position and plays, and Start
                        // seeks to 0 and plays; both then close the dialog.
                        resumeBtn.setOnClickListener(view -> {
                            activity.playerControl.seekTo(channelTime);
                            activity.playerControl.start();
                            mediaDialog.cancel();
                        });
                        startBtn.setOnClickListener(view -> {
                            activity.playerControl.seekTo(0);
                            activity.playerControl.start();
                            mediaDialog.cancel();
                        });
                        try {
                            mediaDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    activity.showControls();
                }
                activity.firstPlay = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts the LibVLC player to MediaController's interface, in milliseconds. LibVLC positions
     * are fractions of the length, so getCurrentPosition and seekTo convert through getDuration.
     * Each call returns 0 or false, or does nothing, while mediaPlayer is null or the call throws.
     */
    public MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void pause() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public int getDuration() {
            try {
                // The length in milliseconds, narrowed to int.
                if (mediaPlayer != null)
                    return (int) mediaPlayer.getLength();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            try {
                // A fraction of 0.25 on a length of 2,400,000 gives 600,000 ms.
                if (mediaPlayer != null)
                    return (int) (mediaPlayer.getPosition() * getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public void seekTo(int pos) {
            try {
                if (mediaPlayer != null) {
                    // The reverse of getCurrentPosition: 600,000 on a length of 2,400,000 sets the
                    // fraction to 0.25.
                    mediaPlayer.setPosition((float) pos / getDuration());
                }
            } catch (Exception e) {
            }

        }

        @Override
        public boolean isPlaying() {
            try {
                if (mediaPlayer != null)
                    return mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // Fixed answers: no buffer figure or audio session is reported, and pausing and seeking
        // are always allowed.
        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };
    public ProgressCalculator timeUtil;
    /**
     * Seconds added per step. The key handlers set them from the press rate, and the speed ticks
     * set them from playbackSpeed.
     */
    public int forwardStep = 10, rewindStep = 10;
    /**
     * Counts presses within one quick run. lastSeekPressTime is the elapsedRealtime of the last
     * press, and seekWindowMs is the 500 ms gap that still counts as the same run.
     */
    public int seekPressCount = 0;
    public long lastSeekPressTime = 0L, seekWindowMs = 500;
    /**
     * Offset of the preview from seekBaseTime in seconds; backwardSeconds only goes down, so it
     * stays zero or negative.
     */
    public int forwardSeconds = 0, backwardSeconds = 0;
    public TextView speedLabel;
    /**
     * Pairs of an AppData.seasons key and its season number, built by loadEpisodes.
     */
    public Vector<IntRange> seasons = new Vector<IntRange>();
    public IndicatorSeekBar seekBar;
    /**
     * Episodes of the current M3U season, copied from AppData.seasons by loadEpisodes; both
     * vectors get the same items.
     */
    public Vector<EpisodeDetail> episodes = new Vector<>();
    public Vector<EpisodeDetail> episodesCopy = new Vector<>();
    public String genre = "", year = "";
    public int vodId = 0;
    public ImageView speedIcon;
    public FavouritesStore favourites = null;
    public String favLabel;
    /**
     * URL of the episode now playing; the M3U next and previous paths overwrite it before
     * relaunching.
     */
    public String streamUrl;
    /**
     * Joined after AppConfig.serverUrl to form the favourites key.
     */
    public String seriesStreamId = "";
    public ImageView nextButton;

    /**
     * Non-M3U data from the extras: seasonNumber is the season label, episodeList the episode
     * names and cmd the command handed to StalkerApi.createEpisodeLink. episodeIndex points into
     * episodeList or, for M3U, into episodes.
     */
    public String seasonNumber = "";
    public ArrayList<String> episodeList = new ArrayList<>();
    public int episodeIndex;
    public String cmd = "";

    /**
     * Steps one episode back. For M3U the new URL is built from AppConfig's server, username and
     * password plus the episode id and container extension; id 77 with extension mkv ends in
     * /series/<username>/<password>/77.mkv. The current episode's progress is saved before the
     * title switches, then restartWithEpisode relaunches. At the first episode the index is put
     * back to 0 and nothing else happens.
     */
    public final void playPreviousEpisode() {
        try {
            if (isM3uSeries) {
                if (episodes == null || episodes.isEmpty())
                    return;
                episodeIndex--;
                if (episodeIndex >= 0) {
                    streamUrl = AppConfig.serverUrl + "/series/"
                            + AppConfig.username + "/"
                            + AppConfig.password + "/"
                            + episodes.get(episodeIndex).id
                            + "." + episodes.get(episodeIndex).containerExtension;
                    // Rebuilds the key of the episode now playing, because saveProgress stores
                    // under currentTitle.
                    currentTitle = orgName + seasonNumberInt + playingEpisode;
                    try {
                        saveProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Now the key of the target episode, which the relaunch passes on as the name
                    // extra.
                    currentTitle = orgName + seasonNumberInt + episodes.get(episodeIndex).episodeNum;
                    restartWithEpisode("previousepisode", seasonNumberInt);
                } else {
                    episodeIndex = 0;
                }
            } else {
                if ((cmd.isEmpty() || cmd == null) && episodeList.isEmpty())
                    return;
                // Needs a command and a non-empty list of episode names; without them the method
                // returns with the index unchanged.
                if (cmd == null || cmd.isEmpty())
                    return;
                if (episodeList == null || episodeList.isEmpty())
                    return;
                episodeIndex--;
                if (episodeIndex >= 0) {
                    currentTitle = orgName + seasonNumber + playingEpisode;
                    try {
                        saveProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Progress is saved under the old key first, then currentTitle moves to the
                    // target episode name before the background task starts.
                    currentTitle = orgName + seasonNumber + episodeList.get(episodeIndex);
                    // EpisodeSwitchTask asks StalkerApi for the link of the named episode using
                    // cmd.
                    new EpisodeSwitchTask("previousepisode",
                            seasonNumber, episodeList).
                            execute(cmd, episodeList.get(episodeIndex));
                } else {
                    episodeIndex = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-M3U counterpart of playNextM3uEpisode. It saves progress under the current key, moves
     * currentTitle to the next name and starts EpisodeSwitchTask with cmd and that name. Past the
     * last episode the index is stepped back, so it stays on the last one.
     */
    public final void playNextEpisode(String playNxtEpTime) {
        try {
            if ((cmd.isEmpty() || cmd == null) && episodeList.isEmpty())
                return;
            if (cmd == null || cmd.isEmpty())
                return;
            if (episodeList == null || episodeList.isEmpty())
                return;
            episodeIndex++;
            if (episodeIndex < episodeList.size()) {
                currentTitle = orgName + seasonNumber + playingEpisode;
                try {
                    saveProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentTitle = orgName + seasonNumber + episodeList.get(episodeIndex);
                new EpisodeSwitchTask("nextepisode", seasonNumber,
                        episodeList).execute(cmd, episodeList.get(episodeIndex));
            } else {
                episodeIndex--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one fast-forward tick every 100 ms while fastForwarding is set. resetSeekState clears
     * the flag, and the loop ends after its next tick. At 8x each tick adds 8 seconds, about 80
     * seconds of preview per real second.
     */
    public Runnable forwardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                speedForwardStep(VlcTvSeriesPlayerActivity.this);
                if (fastForwarding) {
                    new Handler().postDelayed(forwardRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The rewind counterpart, stopped by clearing rewinding.
     */
    public Runnable rewindRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                speedBackwardStep(VlcTvSeriesPlayerActivity.this);
                if (rewinding) {
                    new Handler().postDelayed(rewindRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * fastForwarding and rewinding keep the tick loops running. firstForwardPress and
     * firstRewindPress make the first on-screen press of a run reset the seek state.
     */
    public boolean fastForwarding = false;
    public boolean rewinding = false;
    public boolean firstForwardPress = true;
    public boolean firstRewindPress = true;
    /**
     * Speed shown for the on-screen seek buttons, one of 1, 2, 4, 8, 16 or 32; it sets the label
     * and the number of seconds added per tick.
     */
    public float playbackSpeed = 1f;

    /**
     * When true, the next step in that direction takes a fresh seekBaseTime. A step in one
     * direction sets the other flag true, and resetSeekState sets both 150 ms after it runs.
     */
    public boolean wasForwarding = true, wasRewinding;
    /**
     * Direction of the open preview, read by seekUpdater to pick which target to commit; a step in
     * the other direction starts from this direction's target.
     */
    public boolean isForwardMode = false;

    public boolean isBackwardMode = false;

    /**
     * Starts a fresh instance of this activity for another M3U episode and finishes this one. The
     * extras carry what readIntentExtras and onCreate read back: url, name, orgName, epPos,
     * seasonNameNumberIs, genre, year, and the series id for the favourite check. isM3uSeries is
     * always true, because both callers are on the M3U path.
     */
    public final void restartWithEpisode(String playFromPref, int seasonNameNumberIs) {
        try {
            Intent intent = new Intent(
                    VlcTvSeriesPlayerActivity.this, VlcTvSeriesPlayerActivity.class);
            intent.putExtra("url", streamUrl);
            intent.putExtra("description", description);
            intent.putExtra("logo", logoUrl);
            intent.putExtra("name", currentTitle);
            intent.putExtra("orgName", orgName);
            intent.putExtra("vodOrSeries", "series");
            intent.putExtra("epPos", episodeIndex);
            intent.putExtra("seasonNameNumberIs", seasonNameNumberIs);
            intent.putExtra("isM3uSeries", true);
            intent.putExtra("sFocus", playFromPref);
            intent.putExtra("mGenre", genre);
            intent.putExtra("mYear", year);
            intent.putExtra("series_stream_id", seriesStreamId);
            VlcTvSeriesPlayerActivity.this.startActivityForResult(intent, 1002);
            VlcTvSeriesPlayerActivity.this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setKeyListeners() {
        try {
            // The key listeners never consume the event
            prevIcon.setOnKeyListener((view, keyCode, event) -> false);
            backwardIcon.setOnKeyListener((view, keyCode, event) -> false);
            playPauseIcon.setOnKeyListener((view, keyCode, event) -> false);
            forwardIcon.setOnKeyListener((view, keyCode, event) -> false);
            nextIcon.setOnKeyListener((view, keyCode, event) -> false);
            favIcon.setOnKeyListener((view, keyCode, event) -> false);
            audioIcon.setOnKeyListener((view, keyCode, event) -> false);
            subtitleIcon.setOnKeyListener((view, keyCode, event) -> false);
            zoomIcon.setOnKeyListener((view, keyCode, event) -> false);
            menuIcon.setOnKeyListener((view, keyCode, event) -> false);
            movieBackIcon.setOnKeyListener((view, keyCode, event) -> false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handed to DisplayInfoFormatter.metricsLine in onCreate; its densityDpi is what
     * HomeActivity.isTvDevice receives each time a layout is chosen.
     */
    public DisplayMetrics displayMetrics;

    /**
     * Views and listeners are set up first. readIntentExtras runs before the favourite check and
     * loadEpisodes because both read isM3uSeries and seasonNumberInt. playingEpisode and the
     * labels are set before startVlcPlayback and the progress loop begin.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Log.d(TAG, DisplayInfoFormatter.metricsLine(getWindowManager()
                .getDefaultDisplay(), displayMetrics, "onCreate: ")
                .append(isTablet).append(" ")
                .append(displayMetrics.densityDpi).append(" ")
                .append(displayMetrics.density).append(" ")
                .append(displayMetrics.widthPixels).append(" ")
                .append(displayMetrics.heightPixels).toString());
        // TV-class devices get the TV layout, chosen from the UI mode and the screen density.
        setContentView(HomeActivity.isTvDevice((UiModeManager) getSystemService(
                Context.UI_MODE_SERVICE), displayMetrics.densityDpi) ?
                R.layout.activity_vlc_tv_series_player_tv :
                R.layout.activity_vlc_tv_series_player);
        // Both paths go full screen and keep the screen on; tablets also hide the action bar and
        // the system bars.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(VlcTvSeriesPlayerActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        timeUtil = new ProgressCalculator();
        HomeActivity.hideSystemUi(VlcTvSeriesPlayerActivity.this);
        speedLabel = (TextView) findViewById(R.id.playback_speed);
        speedIcon = (ImageView) findViewById(R.id.playback_speed_img);
        optionsLayout = findViewById(R.id.options_layout);
        optionsLayout.setOnClickListener(view -> {
            try {
                showOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        hideSpeedLabel();
        seekBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        // One second after creation the seek bar is set to fill the width and wrap its height.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        seekBar.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                seekBar.setLayoutParams(params);
            }
        }, 1000);
        // The thumb shows only while the seek bar has focus, and seekFocused lets left and right
        // keys seek even while the controls are showing.
        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    seekFocused = true;
                    seekBar.hideThumb(false);
                } else {
                    seekFocused = false;
                    seekBar.hideThumb(true);
                }
            }
        });
        ageLayout = (LinearLayout) findViewById(R.id.ageLayout);
        TextView ageTxt = (TextView) findViewById(R.id.ageTxt);
        ageLayout.setVisibility(View.GONE);
        favTooltipView = (ImageView) findViewById(R.id.fav_tooltip_imgview);
        audioTooltipView = (ImageView) findViewById(R.id.audio_tooltip_imgview);
        subtitleTooltipView = (ImageView) findViewById(R.id.subtitle_tooltip_imgview);
        aspectTooltipView = (ImageView) findViewById(R.id.aspect_tooltip_imgview);
        menuTooltipView = (ImageView) findViewById(R.id.menu_tooltip_imgview);
        backTooltipView = (ImageView) findViewById(R.id.back_tooltip_imgview);
        seasonEpisodeText = findViewById(R.id.player_season_episode);
        downArrowLayout = findViewById(R.id.down_arrow_layout);
        backToPlayerLayout = findViewById(R.id.back_to_player_layout);
        ImageView downArrowGif1 = findViewById(R.id.down_arrow_gif1);
        ImageView downArrowGif2 = findViewById(R.id.down_arrow_gif2);
        ImageView upArrowGif1 = findViewById(R.id.up_arrow_gif1);
        ImageView upArrowGif2 = findViewById(R.id.up_arrow_gif2);
        showDownArrow();
        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        durationText = (TextView) findViewById(R.id.durationLabel);
        forwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // forwardLayout is the seek preview; its visibility tells the progress loop and the seek
        // steps whether a preview is open.
        forwardLayout.setVisibility(View.GONE);
        seekTimeText = (TextView) findViewById(R.id.sec_forward);
        resolutionText = (TextView) findViewById(R.id.channel_resolution);
        resolutionTvText = (TextView) findViewById(R.id.channel_tv_resolution);
        liveLogo = (ImageView) findViewById(R.id.live_poster);
        tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        pauseMovieName = (TextView) findViewById(R.id.pause_movie_name);
        pauseSeasonEpisode = (TextView) findViewById(R.id.pause_movie_season_episode);
        channelLogo = (ImageView) findViewById(R.id.channel_logo);
        descriptionText = (TextView) findViewById(R.id.vod_desc);
        qualityFullText = (TextView) findViewById(R.id.vod_quality_full);
        qualityHdText = (TextView) findViewById(R.id.vod_quality_hd);
        quality4kText = (TextView) findViewById(R.id.vod_quality_4k);
        playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        nextIcon = (ImageView) findViewById(R.id.next_icon);
        prevIcon = (ImageView) findViewById(R.id.prev_icon);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        backwardIcon = (ImageView) findViewById(R.id.backward_icon);
        movieBackIcon = (ImageView) findViewById(R.id.movie_back);
        audioIcon = (ImageView) findViewById(R.id.movie_audiotrack);
        favIcon = (ImageView) findViewById(R.id.movie_favourite);
        subtitleIcon = (ImageView) findViewById(R.id.movie_subtitle);
        zoomIcon = (ImageView) findViewById(R.id.movie_zoom);
        menuIcon = (ImageView) findViewById(R.id.movie_menu);
        nextButton = (ImageView) findViewById(R.id.playNextBtn);
        // The next-episode button zooms in when it gains focus and back out when focus leaves.
        nextButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        Animation animation2 = AnimationUtils.
                                loadAnimation(VlcTvSeriesPlayerActivity.this, R.anim.ep_zoom_in);
                        nextButton.startAnimation(animation2);
                    }
                    if (!hasFocus) {
                        Animation animation2 = AnimationUtils.
                                loadAnimation(VlcTvSeriesPlayerActivity.this, R.anim.ep_zoom_out);
                        nextButton.startAnimation(animation2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each icon shows its tooltip image only while it has focus.
        favIcon.setOnFocusChangeListener((view, b) -> {
            try {
                if (b) {
                    favTooltipView.setVisibility(View.VISIBLE);
                }
                if (!b) {
                    favTooltipView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        audioIcon.setOnFocusChangeListener((view, b) -> {
            try {
                if (b) {
                    audioTooltipView.setVisibility(View.VISIBLE);
                }
                if (!b) {
                    audioTooltipView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        subtitleIcon.setOnFocusChangeListener((view, b) -> {
            try {
                if (b) {
                    subtitleTooltipView.setVisibility(View.VISIBLE);
                }
                if (!b) {
                    subtitleTooltipView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        zoomIcon.setOnFocusChangeListener((view, b) -> {
            try {
                if (b) {
                    aspectTooltipView.setVisibility(View.VISIBLE);
                }
                if (!b) {
                    aspectTooltipView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        menuIcon.setOnFocusChangeListener((view, b) -> {
            try {
                if (b) {
                    menuTooltipView.setVisibility(View.VISIBLE);
                }
                if (!b) {
                    menuTooltipView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        movieBackIcon.setOnFocusChangeListener((view, b) -> {
            try {
                if (b) {
                    backTooltipView.setVisibility(View.VISIBLE);
                }
                if (!b) {
                    backTooltipView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // All controls and the next-episode button are handled by onClick.
        playPauseIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        nextIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        prevIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        forwardIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        backwardIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        movieBackIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        audioIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        favIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        subtitleIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        zoomIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        menuIcon.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        nextButton.setOnClickListener(VlcTvSeriesPlayerActivity.this);
        // Up from any control goes to the seek bar, and left and right on the seek bar stay on it.
        // Left of previous and right of next reach the options layout, which links back to both.
        seekBar.setNextFocusDownId(R.id.play_pause_icon);
        seekBar.setNextFocusRightId(R.id.progressBar);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        movieBackIcon.setNextFocusUpId(R.id.progressBar);
        audioIcon.setNextFocusUpId(R.id.progressBar);
        favIcon.setNextFocusUpId(R.id.progressBar);
        subtitleIcon.setNextFocusUpId(R.id.progressBar);
        zoomIcon.setNextFocusUpId(R.id.progressBar);
        menuIcon.setNextFocusUpId(R.id.progressBar);
        favIcon.setNextFocusLeftId(R.id.next_icon);
        movieBackIcon.setNextFocusRightId(R.id.prev_icon);
        prevIcon.setNextFocusLeftId(R.id.options_layout);
        nextIcon.setNextFocusRightId(R.id.options_layout);
        optionsLayout.setNextFocusLeftId(R.id.next_icon);
        optionsLayout.setNextFocusRightId(R.id.prev_icon);
        optionsLayout.setNextFocusUpId(R.id.progressBar);
        // When a key seek has made the controls unfocusable, down from the seek bar is pointed
        // back at the seek bar itself; seekUpdater points it at play/pause again. Returning false
        // lets normal key handling go on.
        seekBar.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                    event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!playPauseIcon.isFocusable()) {
                    seekBar.setNextFocusDownId(R.id.progressBar);
                }
            }
            return false;
        });
        seekBar.setNextFocusLeftId(R.id.progressBar);
        seekBar.setNextFocusRightId(R.id.progressBar);
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        controlsVisible = false;
        // Start values set before the extras are read, so a relaunched instance gets the same
        // defaults.
        forwardStep = 10;
        rewindStep = 10;
        seekPressCount = 0;
        forwardSeconds = 0;
        backwardSeconds = 0;
        isForwardMode = false;
        isBackwardMode = false;
        firstPlay = true;
        orgName = "";
        seekFocused = false;
        isM3uSeries = false;
        favourites = new FavouritesStore(this);
        // Two stores of the same database class: vodHistory takes the last episode for non-M3U
        // series and streamHistory for M3U ones.
        vodHistory = new SeriesDatabase(VlcTvSeriesPlayerActivity.this);
        streamHistory = new SeriesDatabase(VlcTvSeriesPlayerActivity.this);
        // Must run before the favourite check and loadEpisodes, which depend on the values it
        // reads.
        readIntentExtras();
        if (isM3uSeries) {
            if (favourites != null) {
                Vector<String> allFavs = favourites.getSeries();
                // The favourite key is AppConfig.serverUrl followed by seriesStreamId, the same
                // key toggleFavourite adds and removes. The label kept in favLabel decides what
                // the next toggle does.
                if (StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl),
                        seriesStreamId, allFavs)) {
                    favLabel = getResources().getString(R.string.remove_fav);
                    favIcon.setBackgroundResource(R.drawable.favourite_red2);
                } else {
                    favLabel = getResources().getString(R.string.add_fav);
                    favIcon.setBackgroundResource(R.drawable.favourite1);
                }
            }
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenHeight = display.getHeight();
        DisplayInfoFormatter.logValue(StringUtils.newBuilder("Height: "), screenHeight, TAG);
        // Near-standard heights are snapped: 1200 becomes 1080 and 700 becomes 720, while any
        // other value is kept.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = display.getWidth();
        DisplayInfoFormatter.logValue(StringUtils.newBuilder("Width: "), screenWidth, TAG);
        // Likewise 1900 becomes 1920 and 1300 becomes 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        surface_frame = findViewById(R.id.video_surface_frame);
        surfaceView = findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        Log.d(TAG, "onCreate: " + screenWidth * 9 / 16);
        try {
            dayText = findViewById(R.id.vod_day);
            dateText = findViewById(R.id.vod_date);
            timeText = findViewById(R.id.vod_time);
            // The labels are filled now, then clockUpdater refreshes them every 20 seconds.
            Calendar now = Calendar.getInstance();
            dayFormat = new SimpleDateFormat("EEEE");
            dateFormat = new SimpleDateFormat("dd.MMMM yyyy");
            timeFormat = new SimpleDateFormat("HH:mm");
            dayText.setText(dayFormat.format(now.getTime()));
            dateText.setText(dateFormat.format(now.getTime()));
            timeText.setText(timeFormat.format(now.getTime()));
            new Handler().postDelayed(clockUpdater, 1000 * 20);
            clockTicks = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (watchHistory == null) {
            watchHistory = new ProgressStore(VlcTvSeriesPlayerActivity.this);
        }
        loadEpisodes();
        posterImage = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameText = (TextView) findViewById(R.id.player_vod_name);
        vodInfoText = (TextView) findViewById(R.id.player_vod_year_genre);
        streamUrl = getIntent().getStringExtra("url");
        vodId = getIntent().getIntExtra("vId", 0);
        description = getIntent().getStringExtra("description");
        // A missing or empty description shows N/A and is kept as an empty string for the next
        // launch.
        if (description == null || description.isEmpty()) {
            descriptionText.setText("N/A");
            description = "";
        } else {
            descriptionText.setText(description);
        }
        if (getIntent().getExtras().containsKey("name")) {
            currentTitle = getIntent().getStringExtra("name");
        } else {
            currentTitle = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameText.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
            pauseMovieName.setText(getIntent().getStringExtra("orgName"));
        } else {
            vodNameText.setText("");
            orgName = "";
            pauseMovieName.setText("");
        }
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            String vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        }
        try {
            // The presence of an isTv extra, whatever its value, chooses the live layout with the
            // logo in liveLogo. Otherwise the VOD layout shows the logo as poster and channel
            // logo, or a placeholder.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logoUrl = getIntent().getExtras().getString("logo");
                Glide.with(this).load(logoUrl).
                        placeholder(R.drawable.placefinal).into(liveLogo);
            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrl = getIntent().getExtras().getString("logo");
                    Glide.with(this).
                            load(logoUrl).placeholder(R.drawable.placeholderblue1).into(posterImage);
                    Glide.with(this).
                            load(logoUrl).placeholder(R.drawable.placeholderblue1).into(channelLogo);
                } else {
                    Glide.with(this).
                            load(R.drawable.placeholderblue1).into(posterImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setKeyListeners();

        try {
            if (isM3uSeries) {
                if (getIntent().getExtras().containsKey("mGenre")) {
                    genre = getIntent().getExtras().getString("mGenre");
                }
                if (getIntent().getExtras().containsKey("mYear")) {
                    year = getIntent().getExtras().getString("mYear");
                }
                // Year and genre are separated by three spaces; non-M3U series show nothing here.
                vodInfoText.setText(year + "   " + genre);
            } else {
                vodInfoText.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The episode label comes from the M3U episode number or from the name list. An index
            // outside the list throws, and playingEpisode stays null.
            playingEpisode = isM3uSeries ? episodes.get(episodeIndex).episodeNum :
                    episodeList.get(episodeIndex);
            Log.d(TAG, "onCreate playingEpisode: " + playingEpisode);
            Log.d(TAG, "onCreate season number: " + seasonNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (isM3uSeries) {
                // M3U season 2 with episode 5 reads Season 2 Episode 5; non-M3U series put their
                // season label first, as given.
                seasonEpisodeText.setText("Season " + seasonNumberInt + " Episode " + playingEpisode);
                pauseSeasonEpisode.setText("Season " + seasonNumberInt + " Episode " + playingEpisode);
            } else {
                seasonEpisodeText.setText(seasonNumber + " Episode " + playingEpisode);
                pauseSeasonEpisode.setText(seasonNumber + " Episode " + playingEpisode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        retryCount = 0;
        // Starts hideAfterDelay 100 ms after creation.
        new Handler().postDelayed(hideAfterDelay, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);
        // Playback starts before the seek bar range is set and the 500 ms progress loop is queued.
        startVlcPlayback(streamUrl);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        Log.d(TAG, "updateProgressBar: called...");
        progressHandler.postDelayed(progressUpdater, 500);
        // A drag by the user maps the bar value plus one to milliseconds through progressToTimer
        // and seeks there. The position label is rewritten at once instead of waiting for the
        // progress loop.
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long duration = playerControl.getDuration();
                    DisplayInfoFormatter.logValue(StringUtils.newBuilder("onProgressChanged: "),
                            seekParams.progress, TAG);
                    int seekPos = timeUtil.progressToTimer(seekParams.progress + 1, duration);
                    playerControl.seekTo(seekPos);
                    duration = playerControl.getDuration();
                    long pos = playerControl.getCurrentPosition();
                    if (pos > duration)
                        durationText.setText(StringUtils.newBuilder("")
                                .append(timeUtil.formatTime(duration)).append("/-").
                                append(timeUtil.formatTime(duration - pos)).toString());
                    else
                        durationText.setText(StringUtils.newBuilder("")
                                .append(timeUtil.formatTime(pos)).append("/-").
                                append(timeUtil.formatTime(duration - pos)).toString());
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        // On tablets the system bars are hidden again whenever the full-screen or hide-navigation
        // flag is cleared.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility &
                                View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ||
                                (visibility &
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            if (isTablet) HomeActivity.hideSystemUi(VlcTvSeriesPlayerActivity.this);
                        }
                    }
                });
        try {
            // Non-M3U playback is reported to StalkerApi in the background with the VOD id and the
            // URL.
            if (!isM3uSeries)
                new StreamSetupTask().execute(String.valueOf(vodId), streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getIntent().getExtras().getString("sFocus", "natural");
            // The seek bar takes the first focus.
            seekBar.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks focus on the seek bar, set by its focus listener.
     */
    public boolean seekFocused;
    public Vector<IdLabel> subtitleTracks = new Vector<IdLabel>();

    /**
     * Fills subtitleTracks from the player's SPU tracks and shows them in a list. Picking one sets
     * that track and leaves the dialog open. Without a player, the list from the last opening is
     * shown. Dismissing the dialog makes the controls focusable again.
     */
    public final void showSubtitleDialog() {
        try {
            if (mediaPlayer != null) {
                subtitleTracks.clear();
                MediaPlayer.TrackDescription tracks[] = mediaPlayer.getSpuTracks();
                if (tracks != null) {
                    for (int i = 0; i < tracks.length; i++) {
                        Log.d(TAG,
                                "playChannel: " + tracks[i].id + " " + tracks[i].name);
                        subtitleTracks.add(new IdLabel(tracks[i].id, tracks[i].name));
                    }
                    Log.d(TAG,
                            "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
                    Log.d(TAG,
                            "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
                }
            }
            Dialog dialog = new Dialog(VlcTvSeriesPlayerActivity.this);
            View dialogView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = (View) getLayoutInflater()
                        .inflate(R.layout.new_vlc_tv_subtitle_listview, null);
            } else {
                dialogView = (View) getLayoutInflater()
                        .inflate(R.layout.new_vlc_subtitle_listview, null);
            }
            ListView listView = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseAdapter baseAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                baseAdapter = new SubtitleListAdapter(subtitleTracks, VlcTvSeriesPlayerActivity.this);
            } else {
                baseAdapter = new SubtitleAdapter(subtitleTracks, VlcTvSeriesPlayerActivity.this);
            }
            listView.setAdapter(baseAdapter);
            dialog.setOnDismissListener(new SubtitleDismissListener());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // The row position indexes subtitleTracks directly, so the list and the
                        // adapter must keep the same order.
                        if (!subtitleTracks.isEmpty()) {
                            if (mediaPlayer != null) {
                                int track = subtitleTracks.get(position).id;
                                mediaPlayer.setSpuTrack(track);
                            }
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
     * Routes the control clicks. The next icon and the next-episode button both go to the next
     * episode, on the M3U or the non-M3U path.
     */
    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            switch (id) {
                case R.id.next_icon:
                case R.id.playNextBtn:
                    try {
                        if (isM3uSeries) {
                            playNextM3uEpisode("nextepisode");
                        } else {
                            playNextEpisode("nextepisode");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.prev_icon:
                    playPreviousEpisode();
                    break;
                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.movie_subtitle:
                    showSubtitleDialog();
                    break;
                case R.id.forward_icon:
                    pressForward();
                    break;
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;
                case R.id.backward_icon:
                    pressBackward();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_favourite:
                    toggleFavourite();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only for M3U series. It adds or removes the key AppConfig.serverUrl plus
     * seriesStreamId depending on the text in favLabel, then swaps the label, icon and toast. For
     * non-M3U series it does nothing.
     */
    public final void toggleFavourite() {
        try {
            if (isM3uSeries) {
                if (favourites != null) {
                    if (favLabel.equals(getResources().getString(R.string.add_fav))) {
                        favLabel = getResources().getString(R.string.remove_fav);
                        favourites.addSeries(AppConfig.serverUrl + seriesStreamId);
                        favIcon.setBackgroundResource(R.drawable.favourite_red2);
                        Toast.makeText(VlcTvSeriesPlayerActivity.this,
                                "Added To Favorites.", Toast.LENGTH_LONG).show();
                    } else {
                        favLabel = getResources().getString(R.string.add_fav);
                        favourites.removeSeries(AppConfig.serverUrl + seriesStreamId);
                        favIcon.setBackgroundResource(R.drawable.favourite1);
                        Toast.makeText(VlcTvSeriesPlayerActivity.this,
                                "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Required by IVLCVout.Callback; no work is done when surfaces appear or go away.
     */
    @Override
    public final void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public final void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Moves to the next M3U episode. It builds the URL as playPreviousEpisode does, saves progress
     * under the current key, switches currentTitle and relaunches. Past the last episode the index
     * steps back and nothing else happens.
     */
    public final void playNextM3uEpisode(String playNxtEpTime) {
        try {
            if (episodes == null || episodes.isEmpty())
                return;
            episodeIndex++;
            if (episodeIndex < episodes.size()) {
                streamUrl = AppConfig.serverUrl + "/series/"
                        + AppConfig.username + "/"
                        + AppConfig.password + "/"
                        + episodes.get(episodeIndex).id
                        + "." + episodes.get(episodeIndex).containerExtension;
                currentTitle = orgName + seasonNumberInt + playingEpisode;
                Log.d(TAG, "playNextM3uPlease: " + currentTitle);
                try {
                    saveProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentTitle = orgName + seasonNumberInt + episodes.get(episodeIndex).episodeNum;
                Log.d(TAG, "playNextM3uPlease: " + currentTitle);
                restartWithEpisode("nextepisode", seasonNumberInt);
            } else {
                episodeIndex--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the video into the window while keeping its aspect ratio. The surface is sized to the
     * full coded picture and the frame to the visible part. For a 640 x 480 square-pixel video in
     * a 1920 x 1080 landscape window, ar is 1.333 and dar 1.778. The width then becomes 1080 x
     * 1.333 = 1440, and both views end up 1440 x 1080.
     */
    public final void resizeVideo() {
        int surfaceWidth = getWindow().getDecorView().getWidth();
        int surfaceHeight = getWindow().getDecorView().getHeight();
        // A zero width or height means the window has not been laid out yet.
        if (surfaceWidth * surfaceHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }
        // LibVLC is told the window size first, whether the video size is known or not.
        mediaPlayer.getVLCVout().setWindowSize(surfaceWidth, surfaceHeight);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (videoWidth * videoHeight == 0) {
            /* Unknown video size: placement is handled through the MediaPlayer API */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(lp);
            lp = surface_frame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surface_frame.setLayoutParams(lp);
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
            return;
        }
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            /* We handle the placement of the video using Android View LayoutParams */
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }
        double dw = surfaceWidth, dh = surfaceHeight;
        boolean isPortrait;
        // swap the window dimensions to match the current orientation
        isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        if (surfaceWidth > surfaceHeight && isPortrait ||
                surfaceWidth < surfaceHeight && !isPortrait) {
            dw = surfaceHeight;
            dh = surfaceWidth;
        }
        // compute the aspect ratio
        double ar, vw;
        // Equal numerator and denominator, zero over zero included, count as square pixels.
        // Otherwise a 720 x 576 picture with 4:3 pixels gets a width of 960 and ar 960 / 576 =
        // 1.667.
        if (sarDen == sarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = visibleWidth;
            ar = (double) visibleWidth / (double) visibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = visibleWidth * (double) sarNum / sarDen;
            ar = vw / visibleHeight;
        }
        // compute the display aspect ratio
        double dar = dw / dh;
        // A window narrower than the video keeps its width and shrinks the height; otherwise the
        // height is kept and the width shrinks.
        if (dar < ar)
            dh = dw / ar;
        else
            dw = dh * ar;
        // set display size
        lp.width = (int) Math.ceil(dw * videoWidth / visibleWidth);
        // The surface is scaled by full over visible size, and the frame crops to the fitted size.
        // A picture 1088 rows high with 1080 visible, fitted to 1080, gets a surface 1088 high
        // inside a frame 1080 high.
        lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
        surfaceView.setLayoutParams(lp);
        // set frame size (crop if necessary)
        lp = surface_frame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surface_frame.setLayoutParams(lp);
        surfaceView.invalidate();
    }

    /**
     * Stores the new geometry, resizes the surfaces and shows the visible size. The fields are
     * stored only when both resolution labels exist. The quality colours use the visible width
     * with the same mapping as the Playing event.
     */
    @Override
    public final void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionTvText != null && resolutionText != null) {
                this.videoWidth = width;
                this.videoHeight = height;
                this.visibleWidth = visibleWidth;
                this.visibleHeight = visibleHeight;
                this.sarNum = sarNum;
                this.sarDen = sarDen;
                resizeVideo();

                if (this.visibleWidth == 0 || this.visibleHeight == 0) {
                    resolutionText.setText("");
                    resolutionTvText.setText("");
                } else {
                    resolutionText.setText(this.visibleWidth + " x " + this.visibleHeight);
                    resolutionTvText.setText(this.visibleWidth + " x " + this.visibleHeight);
                }
            }
            try {
                String res = StalkerApi.qualityForWidth(visibleWidth);
                if (res.equals("white")) {
                    qualityHdText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                    qualityFullText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                    quality4kText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                } else if (res.equals("hd")) {
                    qualityHdText.setTextColor(getColor(R.color.fastlane_background));
                    qualityFullText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                    quality4kText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                } else if (res.equals("fullhd")) {
                    qualityHdText.setTextColor(getColor(R.color.fastlane_background));
                    qualityFullText.setTextColor(getColor(R.color.fastlane_background));
                    quality4kText.setTextColor(getColor(R.color.colorMoreDarkGrey));
                } else if (res.equals("4k")) {
                    qualityHdText.setTextColor(getColor(R.color.fastlane_background));
                    qualityFullText.setTextColor(getColor(R.color.fastlane_background));
                    quality4kText.setTextColor(getColor(R.color.fastlane_background));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases any earlier player first. It then builds LibVLC with its options and HTTP user
     * agents, creates a MediaPlayer with the shared event listener, attaches the surface, sets the
     * media and plays. onRestart calls it again, so each call starts from a clean release.
     */
    public final void startVlcPlayback(String videoUrl) {
        try {
            Log.d("Nemo", "inside play channel ");
            this.releasePlayer();
            ArrayList<String> options = new ArrayList<>();
            // Asks for OpenSL ES audio output, audio time stretching and verbose logging.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            libVlc = new LibVLC(this, options);
            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            // LibVLC sends only the last agent it is given, so the MAG200 agent is set last.
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(mediaEventListener);
            IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            vout.attachViews(this);
            Uri uri = Uri.parse(videoUrl);
            Media media = new Media(libVlc, uri);
            mediaPlayer.setMedia(media);
            // setMedia keeps its own hold on the media, so the local reference is released at
            // once.
            media.release();
            mediaPlayer.play();
            // The MediaController is bound to playerControl and anchored to the surface.
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(surfaceView);
            // Created once and kept in the field, so later calls reuse the same listener object.
            if (onLayoutChangeListener == null) {
                onLayoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            resizeVideo();
                        }
                    };

                    @Override
                    public void onLayoutChange(
                            View v,
                            int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Only real bound changes count; removing before posting merges several
                        // changes into one resizeVideo run.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            layoutHandler.removeCallbacks(runnable);
                            layoutHandler.post(runnable);
                        }
                    }
                };
            }
            surface_frame.addOnLayoutChangeListener(onLayoutChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the on-screen forward button. The first press of a run resets the seek state, and
     * every press pauses playback and steps the speed 2, 4, 8, 16, 32 and back to 2. Only the step
     * from 1 starts the tick loop, after 300 ms. Three presses therefore reach 8x with a single
     * loop adding 8 seconds a tick.
     */
    public final void pressForward() {
        try {
            if (firstForwardPress) {
                resetSeekState();
                firstForwardPress = false;
            }
            try {
                pauseIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the controls from auto-hiding while seeking.
            controlsHidden = true;
            speedIcon.setBackgroundResource(R.drawable.forward_playback);
            if (playbackSpeed == 1f) {
                setPlaybackSpeed(2f);
                fastForwarding = true;
                new Handler().postDelayed(forwardRunnable, 300);
            } else if (playbackSpeed == 2f) {
                setPlaybackSpeed(4f);
            } else if (playbackSpeed == 4f) {
                setPlaybackSpeed(8f);
            } else if (playbackSpeed == 8f) {
                setPlaybackSpeed(16f);
            } else if (playbackSpeed == 16f) {
                setPlaybackSpeed(32f);
            } else if (playbackSpeed == 32f) {
                setPlaybackSpeed(2f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the speed and shows its label, such as x 8. Any speed above 1 clears
     * speedLabelPending, so a hide queued earlier for speed 1 finds it false and leaves the label.
     * Values outside the six listed speeds only set playbackSpeed.
     */
    public final void setPlaybackSpeed(float v) {
        if (playerControl != null) {
            playbackSpeed = v;
            if (v == 1f) {
                speedLabel.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (speedLabelPending) {
                            hideSpeedLabel();
                            speedLabelPending = true;
                        }
                    }
                }, 1500);
            } else if (v == 2f) {
                speedLabelPending = false;
                speedLabel.setText(" x 2");
                showSpeedLabel();
            } else if (v == 4f) {
                speedLabelPending = false;
                speedLabel.setText(" x 4");
                showSpeedLabel();
            } else if (v == 8f) {
                speedLabelPending = false;
                speedLabel.setText(" x 8");
                showSpeedLabel();
            } else if (v == 16f) {
                speedLabelPending = false;
                speedLabel.setText(" x 16");
                showSpeedLabel();
            } else if (v == 32f) {
                speedLabelPending = false;
                speedLabel.setText(" x 32");
                showSpeedLabel();
            }
        }
    }

    public final void hideSpeedLabel() {
        try {
            speedIcon.setVisibility(View.GONE);
            speedLabel.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean speedLabelPending;

    public final void showSpeedLabel() {
        try {
            speedIcon.setVisibility(View.VISIBLE);
            speedLabel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any fast seek. It clears both directions and the loop flags so the tick loops stop,
     * puts the speed back to 1, rearms the first-press flags and hides the label. The flags that
     * make the next step take a new seekBaseTime are set 150 ms later.
     */
    public final void resetSeekState() {
        isForwardMode = false;
        isBackwardMode = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                wasRewinding = true;
                wasForwarding = true;
                Log.d(TAG, "run: reseet please");
            }
        }, 150);
        playbackSpeed = 1f;
        firstForwardPress = true;
        firstRewindPress = true;
        fastForwarding = false;
        rewinding = false;
        hideSpeedLabel();
    }

    /**
     * Rewind counterpart of pressForward, with the same speed cycle and rewindRunnable as its
     * loop.
     */
    public final void pressBackward() {
        try {
            if (firstRewindPress) {
                resetSeekState();
                firstRewindPress = false;
            }
            try {
                pauseIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;
            speedIcon.setBackgroundResource(R.drawable.backward_playback);
            if (playbackSpeed == 1f) {
                setPlaybackSpeed(2f);
                rewinding = true;
                new Handler().postDelayed(rewindRunnable, 300);
            } else if (playbackSpeed == 2f) {
                setPlaybackSpeed(4f);
            } else if (playbackSpeed == 4f) {
                setPlaybackSpeed(8f);
            } else if (playbackSpeed == 8f) {
                setPlaybackSpeed(16f);
            } else if (playbackSpeed == 16f) {
                setPlaybackSpeed(32f);
            } else if (playbackSpeed == 32f) {
                setPlaybackSpeed(2f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only if playing, switches to the play icon and shows the controls, setting
     * controlsHidden so they stay up.
     */
    public final void pauseIfPlaying() {
        try {
            if (playerControl != null && playerControl.isPlaying()) {
                if (playerControl != null) {
                    playerControl.pause();
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms leaving. OK closes the dialog, saves progress and finishes the activity; cancel
     * only closes the dialog.
     */
    public final void showExitDialog() {
        try {
            Dialog dialog = new Dialog(VlcTvSeriesPlayerActivity.this);
            View dialogView = (View) getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            Button exit_ok_button = (Button) dialogView.findViewById(R.id.exit_ok_button);
            Button exit_cancel_button = (Button) dialogView.findViewById(R.id.exit_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            exit_ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        saveProgress();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exit_cancel_button.setOnClickListener(new ExitCancelListener(dialog));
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
     * Filled from the player's audio tracks each time the audio dialog opens.
     */
    public Vector<IdTitle> audioTracks = new Vector<IdTitle>();

    /**
     * Lists the player's audio tracks the same way as subtitles, but choosing a track also closes
     * the dialog. Dismissing the dialog restores focus on the controls.
     */
    public final void showAudioTrackDialog() {
        try {
            if (mediaPlayer != null) {
                audioTracks.clear();
                MediaPlayer.TrackDescription tracks[] = mediaPlayer.getAudioTracks();
                if (tracks != null) {
                    for (int i = 0; i < tracks.length; i++) {
                        audioTracks.add(new IdTitle(tracks[i].id, tracks[i].name));
                    }
                    Log.d(TAG,
                            "showAudioTrackDialog: " +
                                    mediaPlayer.getAudioTracksCount());
                    Log.d(TAG,
                            "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }
            }
            Dialog dialog = new Dialog(VlcTvSeriesPlayerActivity.this);
            View dialogView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = (View) getLayoutInflater()
                        .inflate(R.layout.new_vlc_tv_audio_track_listview, null);
            } else {
                dialogView = (View) getLayoutInflater()
                        .inflate(R.layout.new_vlc_audio_track_listview, null);
            }
            ListView listView = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseAdapter baseAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                baseAdapter = new AudioTrackListAdapter(audioTracks,
                        VlcTvSeriesPlayerActivity.this);
            } else {
                baseAdapter = new AudioTrackAdapter(audioTracks,
                        VlcTvSeriesPlayerActivity.this);
            }
            listView.setAdapter(baseAdapter);
            dialog.setOnDismissListener(new AudioDismissListener());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if (!audioTracks.isEmpty()) {
                            if (mediaPlayer != null) {
                                // The row position indexes audioTracks, so it must match the
                                // adapter order.
                                int track = audioTracks.get(position).id;
                                mediaPlayer.setAudioTrack(track);
                            }
                        }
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

    /**
     * Offers four fixed ratios, 16:9, 16:10, 4:3 and 5:4, and hands the picked string to LibVLC's
     * setAspectRatio. Nothing opens while there is no player.
     */
    public final void showAspectRatioDialog() {
        try {
            if (aspectRatios != null && mediaPlayer != null) {
                aspectRatios.clear();
                aspectRatios.add(new ValueHolder("16:9"));
                aspectRatios.add(new ValueHolder("16:10"));
                aspectRatios.add(new ValueHolder("4:3"));
                aspectRatios.add(new ValueHolder("5:4"));
                Dialog dialog = new Dialog(VlcTvSeriesPlayerActivity.this);
                View dialogView;
                UiModeManager uiModeManager =
                        (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                    dialogView = (View) getLayoutInflater()
                            .inflate(R.layout.aspect_ratio_vlc_listview_tv, null);
                } else {
                    dialogView = (View) getLayoutInflater()
                            .inflate(R.layout.aspect_ratio_vlc_listview, null);
                }
                ListView listView = (ListView) dialogView.findViewById(R.id.series_ep_listview);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                try {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseAdapter baseAdapter;
                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                    baseAdapter = new TvAspectRatioListAdapter(aspectRatios,
                            VlcTvSeriesPlayerActivity.this);
                } else {
                    baseAdapter = new AspectRatioListAdapter(aspectRatios,
                            VlcTvSeriesPlayerActivity.this);
                }
                listView.setAdapter(baseAdapter);
                dialog.setOnDismissListener(new AspectDismissListener());
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.setAspectRatio(aspectRatios.get(position).value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when libVlc is already null, so the calls from onPause, onDestroy,
     * startVlcPlayback and the end event release the player only once. The view callback is
     * removed and the views detached before LibVLC itself is released.
     */
    public final void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.release();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        libVlc.release();
        libVlc = null;
    }

    /**
     * Saves the resume point and the last watched episode. Setting isDestroyed stops the clock and
     * progress loops from posting again; onPause clears it again, as it stays on this player.
     */
    public final void saveProgress() {
        try {
            isDestroyed = true;
            String channelTitle = currentTitle;
            long time = playerControl.getCurrentPosition();
            Log.d(TAG, "back: " + channelTitle + " " + time + " " +
                    playerControl.getDuration());
            // A negative length stores no position, but the last-episode history below is still
            // written.
            if (playerControl.getDuration() < 0) {
                Log.d(TAG, "saveMovieLastTime: do nothing...");
            } else if (watchHistory.getNames().contains(channelTitle)) {
                Log.d(TAG, "onKeyDown: update timing " + time);
                // Only positions past one minute are kept. At 45,000 ms an existing entry stays as
                // it was and no new one is added; at 90,000 ms the position is stored.
                if (time > 60 * 1000)
                    watchHistory.update(channelTitle, String.valueOf(time));
            } else {
                if (time > 60 * 1000) {
                    // A new entry also records the length.
                    watchHistory.add(channelTitle, String.valueOf(time),
                            String.valueOf(playerControl.getDuration()));
                    Log.d(TAG, "onKeyDown: add timing " +
                            String.valueOf(time) + " " +
                            String.valueOf(playerControl.getDuration()));
                }
            }
            // Records the last watched episode of the series, in the M3U history or the VOD
            // history.
            if (isM3uSeries)
                saveToStreamHistory(orgName,
                        String.valueOf(seasonNumberInt), playingEpisode);
            else
                saveToVodHistory(orgName, seasonNumber, playingEpisode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the holder, stops the loops and releases the player before the activity goes.
     */
    @Override
    public final void onDestroy() {
        surfaceHolder = null;
        isDestroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Back toggles play while the speed label shows, otherwise hides visible controls, otherwise
     * asks to exit. Menu opens the options, and up and down show the controls. Centre toggles play
     * unless a control has focus. Left and right seek when the controls are hidden or the seek bar
     * has focus. AppConfig keys exit, switch the overlay or toggle the favourite. Back, menu and a
     * centre press on a focused control return true; other keys also reach super.onKeyDown.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (speedIcon.getVisibility() == View.VISIBLE) {
                togglePlayPause();
            } else if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                upperLayout.setVisibility(View.INVISIBLE);
                controlsVisible = false;
                controlsHidden = true;
                showDownArrow();
            } else {
                showExitDialog();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(TAG, "up/down button is pressed");
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (playPauseIcon.isFocused() || nextIcon.isFocused()
                    || prevIcon.isFocused() || forwardIcon.isFocused() ||
                    backwardIcon.isFocused() || favIcon.isFocused() || audioIcon.isFocused() ||
                    subtitleIcon.isFocused() || zoomIcon.isFocused() ||
                    movieBackIcon.isFocused() || menuIcon.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // The controls are made unfocusable so D-pad focus stays on the seek bar during the
            // seek; seekUpdater makes them focusable again after the commit.
            if (controlsLayout.getVisibility() == View.GONE || seekFocused) {
                disableControlsFocus();
                rewindPlayback();
            } else showControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (controlsLayout.getVisibility() == View.GONE || seekFocused) {
                disableControlsFocus();
                fastForwardPlayback();
            } else showControls();
        } else if (keyCode == AppConfig.keyPassThrough || keyCode == AppConfig.keyPassThroughSecond) {
            // left to the default key handling
        } else if (keyCode == AppConfig.keyExit) {
            try {
                if (playerControl != null)
                    showExitDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyInfo) {
            try {
                // The info key shows both overlays when either is hidden and hides both when both
                // are showing; controlsHidden stops any hide poll either way.
                if (upperLayout.getVisibility() == View.VISIBLE &&
                        controlsLayout.getVisibility() == View.VISIBLE) {
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);
                } else {
                    upperLayout.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                }
                controlsHidden = true;
                controlsVisible = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyFavourite) {
            toggleFavourite();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs one fast-forward tick. The first tick after a reset takes its base from the rewind
     * target if a rewind preview is open, otherwise from the position. It opens the preview and
     * starts seekUpdater if needed, adds the step for the speed and shows the target, capped at
     * the length. From a zero offset, a base of 600,000 ms at 8x gives 624,000 ms after three
     * ticks.
     */
    public static void speedForwardStep(VlcTvSeriesPlayerActivity activity) {
        try {
            MediaController.MediaPlayerControl control = activity.playerControl;
            if (control != null) {
                activity.wasRewinding = true;
                activity.backwardSeconds = 0;
                if (activity.wasForwarding) {
                    if (activity.isBackwardMode) {
                        activity.seekBaseTime = activity.rewindTargetTime;
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                    } else {
                        activity.seekBaseTime = control.getCurrentPosition();
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
                    }
                    activity.wasForwarding = false;
                }
                activity.isForwardMode = true;
                activity.isBackwardMode = false;
                if (activity.seekBar != null) {
                    activity.seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                // the step per tick follows the playback speed
                float speed = activity.playbackSpeed;
                if (speed == 1f) {
                    activity.forwardStep = 0;
                } else if (speed == 2f) {
                    activity.forwardStep = 2;
                } else if (speed == 4f) {
                    activity.forwardStep = 4;
                } else if (speed == 8f) {
                    activity.forwardStep = 8;
                } else if (speed == 16f) {
                    activity.forwardStep = 16;
                } else if (speed == 32f) {
                    activity.forwardStep = 32;
                }
                // Each tick refreshes lastTouchTime, so seekUpdater cannot seek until the ticks
                // have stopped for a second.
                if (activity.forwardLayout.getVisibility() == View.VISIBLE) {
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    activity.seekFinished = false;
                    new Handler().postDelayed(activity.seekUpdater, 100);
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                    activity.forwardLayout.setVisibility(View.VISIBLE);
                }
                activity.forwardSeconds = activity.forwardSeconds + activity.forwardStep;
                long target = activity.seekBaseTime + activity.forwardSeconds * 1000;
                activity.seekTargetTime = target;
                ProgressCalculator timeUtil = activity.timeUtil;
                // Past the length, the preview shows the length on both sides with a full bar, and
                // the commit clamps to the length as well.
                if (target > control.getDuration()) {
                    activity.seekTimeText.setText(timeUtil.formatTime(control.getDuration()) + " / "
                            + timeUtil.formatTime(control.getDuration()));
                    activity.seekBar.setProgress(100);
                    activity.seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(control.getDuration()));
                    activity.durationText.setText("" + timeUtil.formatTime(control.getDuration()) + "/-00:00:00");
                } else {
                    activity.seekTimeText.setText(timeUtil.formatTime(target) + " / "
                            + timeUtil.formatTime(control.getDuration()));
                    int seekBarProgress = timeUtil.getProgressPercentage(target, control.getDuration());
                    activity.seekBar.setProgress(seekBarProgress);
                    activity.seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(target));
                    activity.durationText.setText("" + timeUtil.formatTime(target) + "/-"
                            + timeUtil.formatTime(control.getDuration() - target));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewind tick, the mirror of speedForwardStep. The offset grows more negative by the speed
     * step, and the preview stops at 0. A base of 600,000 ms at 4x reaches 580,000 ms after five
     * ticks.
     */
    public static void speedBackwardStep(VlcTvSeriesPlayerActivity activity) {
        try {
            MediaController.MediaPlayerControl control = activity.playerControl;
            if (control != null) {
                activity.wasForwarding = true;
                activity.forwardSeconds = 0;
                if (activity.wasRewinding) {
                    if (activity.isForwardMode) {
                        activity.seekBaseTime = activity.seekTargetTime;
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in if "
                                + activity.timeUtil.formatTime(activity.seekBaseTime));
                    } else {
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                        activity.seekBaseTime = control.getCurrentPosition();
                    }
                    activity.wasRewinding = false;
                }
                activity.isForwardMode = false;
                activity.isBackwardMode = true;
                if (activity.seekBar != null) {
                    activity.seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                // the step per tick follows the playback speed
                float speed = activity.playbackSpeed;
                if (speed == 1f) {
                    activity.rewindStep = 0;
                } else if (speed == 2f) {
                    activity.rewindStep = 2;
                } else if (speed == 4f) {
                    activity.rewindStep = 4;
                } else if (speed == 8f) {
                    activity.rewindStep = 8;
                } else if (speed == 16f) {
                    activity.rewindStep = 16;
                } else if (speed == 32f) {
                    activity.rewindStep = 32;
                }
                String zeroIndicator;
                if (activity.forwardLayout.getVisibility() == View.VISIBLE) {
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                    zeroIndicator = "${PROGRESS}00:00";
                } else {
                    activity.seekFinished = false;
                    new Handler().postDelayed(activity.seekUpdater, 100);
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                    activity.forwardLayout.setVisibility(View.VISIBLE);
                    zeroIndicator = "${PROGRESS}0:00";
                }
                activity.backwardSeconds = activity.backwardSeconds - activity.rewindStep;
                long target = activity.seekBaseTime + activity.backwardSeconds * 1000;
                activity.rewindTargetTime = target;
                ProgressCalculator timeUtil = activity.timeUtil;
                // At or below 0 the preview shows 0:00 and an empty bar.
                if (target > 0) {
                    activity.seekTimeText.setText(timeUtil.formatTime(target) + " / "
                            + timeUtil.formatTime(control.getDuration()));
                    int seekBarProgress = timeUtil.getProgressPercentage(target, control.getDuration());
                    activity.seekBar.setProgress(seekBarProgress);
                    activity.seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(target));
                    activity.durationText.setText("" + timeUtil.formatTime(target) + "/-"
                            + timeUtil.formatTime(control.getDuration() - target));
                } else {
                    activity.seekTimeText.setText("0:00 / " + timeUtil.formatTime(control.getDuration()));
                    activity.seekBar.setProgress(0);
                    activity.seekBar.setIndicatorTextFormat(zeroIndicator);
                    activity.durationText.setText("0:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles D-pad left. It stops any speed loop, shows the controls and moves the rewind target
     * by a step that grows with quick presses. A press more than 500 ms after the last one
     * restarts at 10 s. In a quick run, the first six presses move 10 s each and the seventh to
     * eleventh 30 s each; the count is shared with fastForwardPlayback. The first press opens the
     * preview and starts seekUpdater, and later presses only extend it.
     */
    public final void rewindPlayback() {
        try {
            wasForwarding = true;
            forwardSeconds = 0;
            if (wasRewinding) {
                if (isForwardMode) {
                    seekBaseTime = seekTargetTime;
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + timeUtil.formatTime(seekBaseTime));
                } else {
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                    seekBaseTime = playerControl.getCurrentPosition();
                }
                wasRewinding = false;
            }
            isForwardMode = false;
            isBackwardMode = true;
            fastForwarding = false;
            rewinding = false;
            showControls();
            if (seekBar != null)
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            long now = SystemClock.elapsedRealtime();
            // if user pressed quickly, increase step
            if (now - lastSeekPressTime < seekWindowMs) {
                if (seekPressCount >= 0 && seekPressCount <= 5)
                    rewindStep = 10;
                else if (seekPressCount >= 5 && seekPressCount <= 10)
                    rewindStep = 30;
                else if (seekPressCount >= 15 && seekPressCount <= 20)
                    rewindStep = 60;
                else {
                    rewindStep = 120;
                }
            } else {
                // reset when user starts a new gesture
                rewindStep = 10;
                seekPressCount = 0;
            }
            seekPressCount++;
            lastSeekPressTime = SystemClock.elapsedRealtime();
            if (forwardLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();
                backwardSeconds = backwardSeconds - rewindStep;
                // A base of 600,000 ms and a backwardSeconds of -30 give 570,000 ms.
                rewindTargetTime = seekBaseTime + backwardSeconds * 1000;
                if (rewindTargetTime > 0) {
                    seekTimeText.setText(timeUtil.formatTime(rewindTargetTime) + " / " +
                            timeUtil.formatTime(playerControl.getDuration()));
                    int seekBarProgress = timeUtil.getProgressPercentage(rewindTargetTime,
                            playerControl.getDuration());
                    seekBar.setProgress(seekBarProgress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(rewindTargetTime));
                    durationText.setText("" + timeUtil.formatTime(rewindTargetTime) + "/-" +
                            timeUtil.formatTime(playerControl.getDuration() - rewindTargetTime));
                } else {
                    seekTimeText.setText("0:00 / " + timeUtil.formatTime(playerControl.getDuration()));
                    seekBar.setProgress(0);
                    seekBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    durationText.setText("0:00");
                }
            } else {
                seekFinished = false;
                new Handler().postDelayed(seekUpdater, 100);
                lastTouchTime = SystemClock.uptimeMillis();
                forwardLayout.setVisibility(View.VISIBLE);
                backwardSeconds = backwardSeconds - rewindStep;
                rewindTargetTime = seekBaseTime + backwardSeconds * 1000;
                if (rewindTargetTime > 0) {
                    seekTimeText.setText(timeUtil.formatTime(rewindTargetTime) + " / " +
                            timeUtil.formatTime(playerControl.getDuration()));
                    int seekBarProgress = timeUtil.getProgressPercentage(rewindTargetTime,
                            playerControl.getDuration());
                    seekBar.setProgress(seekBarProgress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(rewindTargetTime));
                    durationText.setText("" + timeUtil.formatTime(rewindTargetTime) + "/-" +
                            timeUtil.formatTime(playerControl.getDuration() - rewindTargetTime));
                } else {
                    seekTimeText.setText("0:00 / " + timeUtil.formatTime(playerControl.getDuration()));
                    seekBar.setProgress(0);
                    seekBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    durationText.setText("0:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles D-pad right, mirroring rewindPlayback. When switching from a rewind preview, the
     * base is taken from the rewind target. The step grows the same way, and the target shown is
     * capped at the length.
     */
    public final void fastForwardPlayback() {
        try {
            wasRewinding = true;
            backwardSeconds = 0;
            if (wasForwarding) {
                if (isBackwardMode) {
                    seekBaseTime = rewindTargetTime;
                    Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                } else {
                    seekBaseTime = playerControl.getCurrentPosition();
                    Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
                }
                wasForwarding = false;
            }
            isForwardMode = true;
            isBackwardMode = false;
            fastForwarding = false;
            rewinding = false;
            showControls();
            if (seekBar != null)
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            long now = SystemClock.elapsedRealtime();
            // if user pressed quickly, increase step
            if (now - lastSeekPressTime < seekWindowMs) {
                if (seekPressCount >= 0 && seekPressCount <= 5)
                    forwardStep = 10;
                else if (seekPressCount >= 5 && seekPressCount <= 10)
                    forwardStep = 30;
                else if (seekPressCount >= 15 && seekPressCount <= 20)
                    forwardStep = 60;
                else {
                    forwardStep = 120;
                }
            } else {
                // reset when user starts a new gesture
                forwardStep = 10;
                seekPressCount = 0;
            }
            seekPressCount++;
            lastSeekPressTime = SystemClock.elapsedRealtime();
            if (forwardLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();
                forwardSeconds = forwardSeconds + forwardStep;
                seekTargetTime = seekBaseTime + forwardSeconds * 1000;
                // Capped at the length: with 2,700,000 ms and a target of 2,710,000, the preview
                // shows the length and a full bar.
                if (seekTargetTime <= playerControl.getDuration()) {
                    seekTimeText.setText(timeUtil.formatTime(seekTargetTime) + " / " +
                            timeUtil.formatTime(playerControl.getDuration()));
                    int seekBarProgress = timeUtil.getProgressPercentage(seekTargetTime,
                            playerControl.getDuration());
                    seekBar.setProgress(seekBarProgress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(seekTargetTime));
                    durationText.setText("" + timeUtil.formatTime(seekTargetTime) + "/-" +
                            timeUtil.formatTime(playerControl.getDuration() - seekTargetTime));
                } else {
                    seekTimeText.setText(timeUtil.formatTime(playerControl.getDuration()) + " / " +
                            timeUtil.formatTime(playerControl.getDuration()));
                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" +
                            timeUtil.formatTime(playerControl.getDuration()));
                    durationText.setText("" + timeUtil.formatTime(playerControl.getDuration()) + "/-00:00:00");
                }
            } else {
                seekFinished = false;
                new Handler().postDelayed(seekUpdater, 100);
                lastTouchTime = SystemClock.uptimeMillis();
                forwardLayout.setVisibility(View.VISIBLE);
                forwardSeconds = forwardSeconds + forwardStep;
                seekTargetTime = seekBaseTime + forwardSeconds * 1000;
                if (seekTargetTime <= playerControl.getDuration()) {
                    seekTimeText.setText(timeUtil.formatTime(seekTargetTime) + " / " +
                            timeUtil.formatTime(playerControl.getDuration()));
                    int seekBarProgress = timeUtil.getProgressPercentage(seekTargetTime,
                            playerControl.getDuration());
                    seekBar.setProgress(seekBarProgress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(seekTargetTime));
                    durationText.setText("" + timeUtil.formatTime(seekTargetTime) + "/-" +
                            timeUtil.formatTime(playerControl.getDuration() - seekTargetTime));
                } else {
                    seekTimeText.setText(timeUtil.formatTime(playerControl.getDuration()) + " / " +
                            timeUtil.formatTime(playerControl.getDuration()));
                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" +
                            timeUtil.formatTime(playerControl.getDuration()));
                    durationText.setText("" + timeUtil.formatTime(playerControl.getDuration()) + "/-00:00:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centre key releases are consumed here, so they go no further.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public LinearLayout forwardLayout;

    /**
     * When the controls were hidden, shows them and queues one hide poll. When they are already
     * showing, only resets the 5 s idle count, so each key press pushes the hide further back.
     */
    public final void showControls() {
        if (controlsLayout.getVisibility() != View.VISIBLE || controlsVisible == false) {
            controlsHidden = false;
            controlsVisible = true;
            new Handler().postDelayed(hideControlsRunnable, 200);
            lastInteractionTime = SystemClock.uptimeMillis();
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            lastInteractionTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Clears any seek, saves progress and releases the player; for non-M3U series it also reports
     * the stop in the background.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {
            resetSeekState();
            Log.d(TAG, "onPause: called");
            saveProgress();
            isDestroyed = false;
            releasePlayer();
            if (!isM3uSeries)
                new SessionCloseTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returning to a stopped activity builds a new player for the same URL with the overlays
     * hidden, and firstPlay is set so a saved position is offered again.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        try {
            resetSeekState();
            Log.d(TAG, "onRestart exomoviesplayer: called");
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            firstPlay = true;
            startVlcPlayback(streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context with the saved language before the activity uses it.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: exomovies player");
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Selects the episode source. M3U series take episodes from AppData.seasons and build URLs
     * from AppConfig; the others use StalkerApi with cmd and episodeList.
     */
    public boolean isM3uSeries;
    public SeriesDatabase vodHistory;
    public SeriesDatabase streamHistory;

    /**
     * Reports the VOD id and URL through StalkerApi off the main thread; the returned string is
     * not used.
     */
    public final class StreamSetupTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... cmd) {
            try {
                StalkerApi.reportPlayback(StalkerSession.current, cmd[0], cmd[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Reports the end of playback through StalkerApi off the main thread.
     */
    public final class SessionCloseTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... num) {
            try {
                StalkerApi.reportStop(StalkerSession.current);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Requests a link for the episode name in cmd[1] with the command in cmd[0], and stores it in
     * streamUrl from the background thread.
     */
    public final class EpisodeSwitchTask extends AsyncTask<String, Void, String> {

        public EpisodeSwitchTask(String fromPrev,
                                 String seasonNo,
                                 ArrayList<String> episodeList) {
        }

        @Override
        protected String doInBackground(String... cmd) {
            try {
                streamUrl = StalkerApi.createEpisodeLink(StalkerSession.current, cmd[0], cmd[1]);
                String command = cmd[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                new Intent(VlcTvSeriesPlayerActivity.this, VlcTvSeriesPlayerActivity.class).
                        putExtra("url", streamUrl);
                // The switch is never started; the failure is only logged
                throw new NullPointerException();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps one row per series name holding the last season and episode: an existing series is
     * updated and a new one inserted.
     */
    public final void saveToStreamHistory(String seriesName,
                                          String seasonNo,
                                          String episodeName) {
        try {
            if (streamHistory != null) {
                if (streamHistory.hasSeries(seriesName)) {
                    Log.d(TAG, "update please..." + seriesName + " " + seasonNo + " " + episodeName);
                    streamHistory.updateSeriesEpisode(seriesName, seasonNo, episodeName);
                } else {
                    Log.d(TAG, "add please..." + seriesName + " " + seasonNo + " " + episodeName);
                    streamHistory.insertSeriesEpisode(seriesName, seasonNo, episodeName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveToStreamHistory, on the VOD history store.
     */
    public final void saveToVodHistory(String seriesName,
                                       String seasonNo,
                                       String episodeName) {
        try {
            if (vodHistory != null) {
                if (vodHistory.hasSeries(seriesName)) {
                    Log.d(TAG, "update please..." + seriesName + " " + seasonNo + " " + episodeName);
                    vodHistory.updateSeriesEpisode(seriesName, seasonNo, episodeName);
                } else {
                    Log.d(TAG, "add please..." + seriesName + " " + seasonNo + " " + episodeName);
                    vodHistory.insertSeriesEpisode(seriesName, seasonNo, episodeName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the exit dialog if it is still showing.
     */
    private class ExitCancelListener implements View.OnClickListener {
        private Dialog dialog;

        ExitCancelListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Play and pause for the button, the centre key and back during a fast seek; resetSeekState
     * runs first and stops any speed loop. Pausing shows both overlays with focus on play/pause
     * and sets controlsHidden so they stay. Resuming hides the upper overlay and clears
     * controlsVisible, so showControls starts a new 5 s hide count.
     */
    public final void togglePlayPause() {
        try {
            resetSeekState();
            if (playerControl != null) {
                if (playerControl.isPlaying()) {
                    if (playerControl != null) {
                        playerControl.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        playPauseIcon.requestFocus();
                        controlsHidden = true;
                    }
                } else {
                    if (playerControl != null) {
                        playerControl.start();
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        upperLayout.setVisibility(View.INVISIBLE);
                        playPauseIcon.requestFocus();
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
     * Copies optional extras into fields. A missing key leaves the default set in onCreate, and a
     * missing extras bundle throws and leaves all of them at their defaults.
     */
    public final void readIntentExtras() {
        try {
            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = getIntent().getExtras().getString("cmd");
                getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodeIndex = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumberInt = getIntent().getExtras().getInt("seasonNameNumberIs");
                getIntent().getExtras().getInt("seasonNameNumberIs");
            }
            if (getIntent().getExtras().containsKey("stalkerSeasonNumber")) {
                seasonNumber = getIntent().getExtras().getString("stalkerSeasonNumber");
                getIntent().getExtras().getString("stalkerSeasonNumber");
            }
            if (getIntent().getExtras().containsKey("series")) {
                episodeList = getIntent().getExtras().getStringArrayList("series");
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For M3U series, copies the episodes of season seasonNumberInt from AppData.seasons into
     * episodes and episodesCopy, and lists every season key with its number. A key missing from
     * the map throws inside the try and leaves the lists empty, after which next and previous
     * return at once.
     */
    public final void loadEpisodes() {
        try {
            if (isM3uSeries) {
                episodes.clear();
                episodesCopy.clear();
                SeasonDetail seasonDetail = AppData.seasons.get(seasonNumberInt);
                for (int i = 0; i < seasonDetail.episodes.size(); i++) {
                    episodes.add(seasonDetail.episodes.get(i));
                    episodesCopy.add(seasonDetail.episodes.get(i));
                }
                seasons.clear();
                for (int key : AppData.seasons.keySet()) {
                    seasons.add(new IntRange(key, AppData.seasons.get(key).seasonNumber));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key into AppData.seasons from the seasonNameNumberIs extra; it is also part of the M3U title
     * key and season label.
     */
    public int seasonNumberInt;

    /**
     * Removes the finished episode's saved position from the store passed in, so it starts at 0
     * next time without the resume prompt.
     */
    private void checkIfNextEpisodeAvailableToPlay(ProgressStore playedTimeStore) {
        try {
            String title = currentTitle;
            if (playedTimeStore.getNames().contains(title)) {
                playedTimeStore.remove(title);
            }
            Log.d(TAG, "checkIfNextEpisodeAvailableToPlay: " + title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Series name and current episode label, both part of currentTitle and of the last-episode
     * history.
     */
    public String orgName, playingEpisode;

    /**
     * Makes every control focusable again after a key seek or a closed track dialog.
     */
    public static void setControlsFocusable(VlcTvSeriesPlayerActivity activity) {
        try {
            activity.playPauseIcon.setFocusable(true);
            activity.nextIcon.setFocusable(true);
            activity.prevIcon.setFocusable(true);
            activity.forwardIcon.setFocusable(true);
            activity.backwardIcon.setFocusable(true);
            activity.movieBackIcon.setFocusable(true);
            activity.audioIcon.setFocusable(true);
            activity.favIcon.setFocusable(true);
            activity.subtitleIcon.setFocusable(true);
            activity.zoomIcon.setFocusable(true);
            activity.menuIcon.setFocusable(true);
            activity.nextButton.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes focus away from every control during a key seek.
     */
    public final void disableControlsFocus() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            movieBackIcon.setFocusable(false);
            audioIcon.setFocusable(false);
            favIcon.setFocusable(false);
            subtitleIcon.setFocusable(false);
            zoomIcon.setFocusable(false);
            menuIcon.setFocusable(false);
            nextButton.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores focus on the controls when the aspect dialog closes; the audio and subtitle
     * listeners below do the same for their dialogs.
     */
    public class AspectDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            setControlsFocusable(VlcTvSeriesPlayerActivity.this);
        }
    }

    public class AudioDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            setControlsFocusable(VlcTvSeriesPlayerActivity.this);
        }
    }

    public class SubtitleDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            setControlsFocusable(VlcTvSeriesPlayerActivity.this);
        }
    }

    /**
     * Closes the options menu, then shows the exit confirmation.
     */
    private class ExitMenuListener implements View.OnClickListener {
        private Dialog dialog;

        ExitMenuListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showExitDialog();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows an options menu with audio, subtitle, aspect and exit buttons. The first three open
     * their dialog on top and leave the menu open; exit closes the menu first.
     */
    public final void showOptionsMenu() {
        try {
            Dialog dialog = new Dialog(VlcTvSeriesPlayerActivity.this);
            View dialogView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = (View) getLayoutInflater().inflate(R.layout.player_menu_tv, null);
            } else {
                dialogView = (View) getLayoutInflater().inflate(R.layout.player_menu, null);
            }
            Button audioTrackButton = (Button) dialogView.findViewById(R.id.audio_track_bt);
            Button subtitleTrackButton = (Button) dialogView.findViewById(R.id.subtitle_track_bt);
            Button aspectRatioButton = (Button) dialogView.findViewById(R.id.aspect_ratio_bt);
            Button exitButton = (Button) dialogView.findViewById(R.id.exit_bt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitleTrackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            aspectRatioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAspectRatioDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exitButton.setOnClickListener(new ExitMenuListener(dialog));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the down-arrow hint and hides the back-to-player hint.
     */
    public final void showDownArrow() {
        try {
            downArrowLayout.setVisibility(View.VISIBLE);
            backToPlayerLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
