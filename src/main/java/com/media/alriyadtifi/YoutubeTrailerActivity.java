/*
 * Plays a single YouTube trailer, whose id comes from the "trailer" intent extra, and lets a
 * remote control drive it. The centre key toggles play and pause, and left and right build up a
 * pending seek of 10 seconds per press, shown in an overlay. The player listener keeps
 * currentSecond, videoDuration and isPlaying up to date and closes the screen when the video ends.
 * hideOverlayTask polls every 100 ms and, once no arrow key was pressed for over a second,
 * performs the pending seek and hides the overlay. The lifecycle methods pause playback in the
 * background and release the player view on destroy.
 */
package com.media.alriyadtifi;

import app.common.StringUtils;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import app.util.ProgressCalculator;

public class YoutubeTrailerActivity extends AppCompatActivity {
    /**
     * Direction of the pending seek. At most one of these is true, because each arrow key clears
     * the other and the finished seek clears both.
     */
    public boolean seekingBackward;
    public boolean seekingForward;

    /**
     * Accumulated seek in seconds: backward is negative, dropping by 10 per left press, and
     * forward is positive, rising by 10 per right press. Both return to 0 after the seek runs.
     */
    public float backwardSeekOffset;
    public float forwardSeekOffset;

    public LinearLayout seekOverlayLayout;
    public TextView seekTimeText;
    public ImageView seekIcon;
    public ProgressCalculator timeFormatter;
    /**
     * Both are reported by the player listener in seconds and feed the overlay label and the seek
     * target.
     */
    public float videoDuration;
    public float currentSecond;
    public YouTubePlayerView youTubePlayerView;
    /**
     * Stays null until onReady fires, so the key handlers and lifecycle methods check it first.
     */
    public YouTubePlayer youTubePlayer;
    /**
     * False after onPause; onCurrentSecond uses it to pause playback that keeps ticking while the
     * screen is in the background.
     */
    public boolean isResumed;

    /**
     * Follows the PLAYING and PAUSED states so that the centre key knows whether to pause or to
     * play.
     */
    public boolean isPlaying = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_trailer);
        this.seekOverlayLayout = findViewById(R.id.forward_backward_layout);
        this.seekTimeText = findViewById(R.id.sec_forward);
        this.seekIcon = findViewById(R.id.for_back_iv);
        // The overlay stays hidden until the first seek key is pressed.
        this.seekOverlayLayout.setVisibility(View.GONE);

        forwardSeekOffset = 0.0f;
        backwardSeekOffset = 0.0f;
        seekingForward = false;
        seekingBackward = false;
        timeFormatter = new ProgressCalculator();

        this.youTubePlayerView = findViewById(R.id.youtube_player_view);
        getLifecycle().addObserver(youTubePlayerView);

        try {
            // A missing extras bundle throws here and is caught below, leaving an empty player.
            String youtubeId = getIntent().getExtras().getString("trailer");
            Log.d("YoutubeTrailerActivity", "called...: " + youtubeId);

            // A null, empty or "n/a" id shows a toast and adds no listener, so no video is loaded.
            if (youtubeId != null && !youtubeId.isEmpty() && !youtubeId.equalsIgnoreCase("n/a")) {
                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer e) {
                        // The video starts at 0 seconds once the player is ready. The player is
                        // stored only at this point, so keys pressed earlier have no effect.
                        e.loadVideo(youtubeId, 0f);
                        youTubePlayer = e;
                    }

                    @Override
                    public void onStateChange(YouTubePlayer e, PlayerConstants.PlayerState state) {
                        Intrinsics.checkNotNullParameter(e, "youTubePlayer");
                        Intrinsics.checkNotNullParameter(state, "state");
                        // States are matched by their string names.
                        String stateName = String.valueOf(state);
                        Log.d("YoutubeTrailerActivity", "onStateChange: " + stateName);
                        if (stateName.equals("PLAYING")) {
                            Log.d("YoutubeTrailerActivity", "onStateChange1: " + state);
                            isPlaying = true;
                        }
                        if (stateName.equals("PAUSED")) {
                            Log.d("YoutubeTrailerActivity", "onStateChange1: " + state);
                            isPlaying = false;
                        }
                        if (stateName.equals("ENDED")) {
                            Log.d("YoutubeTrailerActivity", "onStateChange1: " + state);
                            isPlaying = false;
                            // Reaching the end closes the trailer screen.
                            finish();
                        }
                    }

                    @Override
                    public void onCurrentSecond(YouTubePlayer e, float second) {
                        Intrinsics.checkNotNullParameter(e, "youTubePlayer");
                        Log.d("YoutubeTrailerActivity", "onCurrentSecond: " + second);
                        currentSecond = second;
                        // Any progress tick while the activity is not resumed pauses the video
                        // again.
                        if (!isResumed && YoutubeTrailerActivity.this.youTubePlayerView != null) {
                            if (youTubePlayer != null) {
                                YouTubePlayer activePlayer = youTubePlayer;
                                activePlayer.pause();
                            }
                        }
                    }

                    @Override
                    public void onVideoDuration(YouTubePlayer player, float v) {
                        Intrinsics.checkNotNullParameter(player, "youTubePlayer");
                        Log.d("YoutubeTrailerActivity", "onVideoDuration: " + v);
                        videoDuration = v;
                    }

                });
            } else {
                Toast.makeText(this, "Youtube Trailer Not Found...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uptime of the last arrow-key press, which hideOverlayTask compares against a one-second
     * quiet period.
     */
    public long lastKeyTime;
    /**
     * Reposts itself every 100 ms until more than 1000 ms have passed since the last arrow key,
     * then seeks to currentSecond plus the offset and clears the seek state. Example: at 30 s
     * after three left presses the offset is -30, so it seeks to 0.
     */
    public Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now - lastKeyTime > 1000) {
                    handlerStopped = true;
                    // With no time label the task stops without seeking, because handlerStopped is
                    // already set.
                    if (seekTimeText != null) {
                        if (seekingForward && youTubePlayer != null) {
                            youTubePlayer.seekTo(currentSecond + forwardSeekOffset);
                        }
                        if (seekingBackward && youTubePlayer != null) {
                            // backwardSeekOffset is negative, so adding it moves back in the
                            // video.
                            youTubePlayer.seekTo(currentSecond + backwardSeekOffset);
                        }
                        forwardSeekOffset = 0.0f;
                        backwardSeekOffset = 0.0f;
                        seekingForward = false;
                        seekingBackward = false;
                        seekOverlayLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!handlerStopped) {
                        // Each repost uses a new Handler on the current thread's looper, which
                        // keeps the task on the UI thread it started on.
                        new Handler().postDelayed(hideOverlayTask, 100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Set once the pending seek has run. onKeyDown clears it when it shows the overlay and starts
     * polling.
     */
    public boolean handlerStopped = false;

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down go straight to the default key handling.
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                Log.d("YoutubeTrailerActivity", "onKeyDown: called");
                if (youTubePlayer != null) {
                    if (isPlaying) {
                        youTubePlayer.pause();
                    } else {
                        youTubePlayer.play();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (youTubePlayer != null) {
                    // Switching to backward drops any forward offset, so presses in the two
                    // directions never add up.
                    forwardSeekOffset = 0.0f;
                    seekingForward = false;
                    seekingBackward = true;
                    // A visible overlay means polling is already running, so only the timestamp,
                    // offset and label change; otherwise the else branch starts the polling.
                    if (seekOverlayLayout.getVisibility() == View.VISIBLE) {
                        lastKeyTime = SystemClock.uptimeMillis();
                        backwardSeekOffset -= 10.0f;
                        float newPosition = currentSecond + backwardSeekOffset;
                        // Example: at currentSecond 25 with offset -30 the target is -5 s, so the
                        // label shows 00:00:00 instead of a negative time.
                        long totalTimeMillis = (long) (videoDuration * 1000.0f);
                        long currentPositionMillis = (long) (newPosition * 1000.0f);
                        if (currentPositionMillis > 0) {
                            StringBuilder builder = new StringBuilder();
                            StringUtils.appendTime(timeFormatter, currentPositionMillis, builder, " / ");
                            StringUtils.setTimeText(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        } else {
                            StringBuilder builder = StringUtils.newBuilder("00:00:00 / ");
                            StringUtils.setTimeText(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        }
                        if (seekIcon != null)
                            seekIcon.setBackgroundResource(R.drawable.fast_backward_arrows);
                    } else {
                        // The stop flag is cleared before posting so that the task keeps
                        // rescheduling itself.
                        handlerStopped = false;
                        new Handler().postDelayed(hideOverlayTask, 100);
                        lastKeyTime = SystemClock.uptimeMillis();
                        seekOverlayLayout.setVisibility(View.VISIBLE);
                        backwardSeekOffset -= 10.0f;
                        float newPosition = currentSecond + backwardSeekOffset;
                        long totalTimeMillis = (long) (videoDuration * 1000.0f);
                        long currentPositionMillis = (long) (newPosition * 1000.0f);
                        if (currentPositionMillis > 0) {
                            StringBuilder builder = new StringBuilder();
                            StringUtils.appendTime(timeFormatter, currentPositionMillis, builder, " / ");
                            StringUtils.setTimeText(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        } else {
                            StringBuilder builder = StringUtils.newBuilder("00:00:00 / ");
                            StringUtils.setTimeText(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        }
                        if (seekIcon != null)
                            seekIcon.setBackgroundResource(R.drawable.fast_backward_arrows);
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (youTubePlayer != null) {
                    backwardSeekOffset = 0.0f;
                    seekingForward = true;
                    seekingBackward = false;
                    if (seekOverlayLayout.getVisibility() == View.VISIBLE) {
                        lastKeyTime = SystemClock.uptimeMillis();
                        forwardSeekOffset += 10.0f;
                        float newPosition = currentSecond + forwardSeekOffset;
                        long totalTimeMillis = (long) (videoDuration * 1000.0f);
                        long currentPositionMillis = (long) (newPosition * 1000.0f);
                        // Past the end the label shows the total duration as the position. The
                        // seek in hideOverlayTask still uses the unclamped offset.
                        if (currentPositionMillis <= totalTimeMillis) {
                            StringBuilder builder = new StringBuilder();
                            StringUtils.appendTime(timeFormatter, currentPositionMillis, builder, " / ");
                            StringUtils.setTimeText(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringUtils.appendTime(timeFormatter, totalTimeMillis, builder, " / ");
                            StringUtils.setTimeText(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        }
                        if (seekIcon != null)
                            seekIcon.setBackgroundResource(R.drawable.fast_forward_arrows);
                    } else {
                        // Same start-up as the backward case: clear the stop flag, begin polling,
                        // stamp the time and show the overlay.
                        handlerStopped = false;
                        new Handler().postDelayed(hideOverlayTask, 100);
                        lastKeyTime = SystemClock.uptimeMillis();
                        seekOverlayLayout.setVisibility(View.VISIBLE);
                        forwardSeekOffset += 10.0f;
                        float newPosition = currentSecond + forwardSeekOffset;
                        long totalTimeMillis = (long) (videoDuration * 1000.0f);
                        long currentPositionMillis = (long) (newPosition * 1000.0f);
                        if (currentPositionMillis <= totalTimeMillis) {
                            StringBuilder builder = new StringBuilder();
                            StringUtils.appendTime(timeFormatter, currentPositionMillis, builder, " / ");
                            StringUtils.setTimeText(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringUtils.appendTime(timeFormatter, totalTimeMillis, builder, " / ");
                            StringUtils.setTimeText(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        }
                        if (seekIcon != null)
                            seekIcon.setBackgroundResource(R.drawable.fast_forward_arrows);
                    }
                }
            }
        }
        // Every key, including handled arrows and the centre key, is also passed to the default
        // handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        try {
            // Releasing the player view here frees the embedded player when the screen goes away.
            if (youTubePlayerView != null) youTubePlayerView.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            if (youTubePlayerView != null) {
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                    Log.d("YoutubeTrailerActivity", "onPause: the video");
                }
            }
            // Marks the screen as not resumed so that later progress ticks pause the video.
            isResumed = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Playback is not resumed here; it starts again only when the centre key is pressed.
        isResumed = true;

    }

}
