package com.media.alriyadtifi;

import util.StringUtils;
import util.StringUtils2;

import a8.d;
import a8.e_2;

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

import b8.a_2;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import base.BaseActivity;

import progress.ProgressCalculator;

public class YoutubeTrailerActivity extends BaseActivity {
    public boolean seekingBackward;
    public boolean seekingForward;

    public float backwardSeekOffset;
    public float forwardSeekOffset;

    public LinearLayout seekOverlayLayout;
    public TextView seekTimeText;
    public ImageView seekIcon;
    public ProgressCalculator timeFormatter;
    public float videoDuration;
    public float currentSecond;
    public YouTubePlayerView youTubePlayerView;
    public e_2 youTubePlayer;
    public boolean isResumed;

    public boolean isPlaying = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_trailer);
        this.seekOverlayLayout = findViewById(R.id.forward_backward_layout);
        this.seekTimeText = findViewById(R.id.sec_forward);
        this.seekIcon = findViewById(R.id.for_back_iv);
        this.seekOverlayLayout.setVisibility(View.GONE);

        forwardSeekOffset = 0.0f;
        backwardSeekOffset = 0.0f;
        seekingForward = false;
        seekingBackward = false;
        timeFormatter = new ProgressCalculator();

        this.youTubePlayerView = findViewById(R.id.youtube_player_view);
        PlayerViewHelper.setup(youTubePlayerView);

        try {
            String youtubeId = getIntent().getExtras().getString("trailer");
            Log.d("YoutubeTrailerActivity", "called...: " + youtubeId);

            if (youtubeId != null && !youtubeId.isEmpty() && !youtubeId.equalsIgnoreCase("n/a")) {
                youTubePlayerView.c.getYouTubePlayer$core_release().e(new a_2() {
                    @Override
                    public void p(e_2 e) {
                        e.f(youtubeId, 0f);
                        youTubePlayer = e;
                    }

                    @Override
                    public void r(e_2 e, d state) {
                        s.d.m(e, "youTubePlayer");
                        s.d.m(state, "state");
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
                            finish();
                        }
                    }

                    @Override
                    public void b(e_2 e, float second) {
                        s.d.m(e, "youTubePlayer");
                        Log.d("YoutubeTrailerActivity", "onCurrentSecond: " + second);
                        currentSecond = second;
                        if (!isResumed && YoutubeTrailerActivity.this.youTubePlayerView != null) {
                            if (youTubePlayer != null) {
                                e_2 activePlayer = youTubePlayer;
                                activePlayer.pause();
                            }
                        }
                    }

                    @Override
                    public void l(e_2 player, float v) {
                        s.d.m(player, "youTubePlayer");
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

    public long lastKeyTime;
    public Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now - lastKeyTime > 1000) {
                    handlerStopped = true;
                    if (seekTimeText != null) {
                        if (seekingForward && youTubePlayer != null) {
                            youTubePlayer.a(currentSecond + forwardSeekOffset);
                        }
                        if (seekingBackward && youTubePlayer != null) {
                            youTubePlayer.a(currentSecond + backwardSeekOffset);
                        }
                        forwardSeekOffset = 0.0f;
                        backwardSeekOffset = 0.0f;
                        seekingForward = false;
                        seekingBackward = false;
                        seekOverlayLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!handlerStopped) {
                        new Handler().postDelayed(hideOverlayTask, 100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public boolean handlerStopped = false;

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                Log.d("YoutubeTrailerActivity", "onKeyDown: called");
                if (youTubePlayer != null) {
                    if (isPlaying) {
                        youTubePlayer.pause();
                    } else {
                        youTubePlayer.d();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (youTubePlayer != null) {
                    forwardSeekOffset = 0.0f;
                    seekingForward = false;
                    seekingBackward = true;
                    if (seekOverlayLayout.getVisibility() == View.VISIBLE) {
                        lastKeyTime = SystemClock.uptimeMillis();
                        backwardSeekOffset -= 10.0f;
                        float newPosition = currentSecond + backwardSeekOffset;
                        long totalTimeMillis = (long) (videoDuration * 1000.0f);
                        long currentPositionMillis = (long) (newPosition * 1000.0f);
                        if (currentPositionMillis > 0) {
                            StringBuilder builder = new StringBuilder();
                            StringUtils2.appendTime(timeFormatter, currentPositionMillis, builder, " / ");
                            StringUtils2.appendTimeToView(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        } else {
                            StringBuilder builder = StringUtils.newBuilder("00:00:00 / ");
                            StringUtils2.appendTimeToView(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        }
                        if (seekIcon != null)
                            seekIcon.setBackgroundResource(R.drawable.fast_backward_arrows);
                    } else {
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
                            StringUtils2.appendTime(timeFormatter, currentPositionMillis, builder, " / ");
                            StringUtils2.appendTimeToView(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        } else {
                            StringBuilder builder = StringUtils.newBuilder("00:00:00 / ");
                            StringUtils2.appendTimeToView(timeFormatter, totalTimeMillis, builder, seekTimeText);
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
                        if (currentPositionMillis <= totalTimeMillis) {
                            StringBuilder builder = new StringBuilder();
                            StringUtils2.appendTime(timeFormatter, currentPositionMillis, builder, " / ");
                            StringUtils2.appendTimeToView(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringUtils2.appendTime(timeFormatter, totalTimeMillis, builder, " / ");
                            StringUtils2.appendTimeToView(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        }
                        if (seekIcon != null)
                            seekIcon.setBackgroundResource(R.drawable.fast_forward_arrows);
                    } else {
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
                            StringUtils2.appendTime(timeFormatter, currentPositionMillis, builder, " / ");
                            StringUtils2.appendTimeToView(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringUtils2.appendTime(timeFormatter, totalTimeMillis, builder, " / ");
                            StringUtils2.appendTimeToView(timeFormatter, totalTimeMillis, builder, seekTimeText);
                        }
                        if (seekIcon != null)
                            seekIcon.setBackgroundResource(R.drawable.fast_forward_arrows);
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        try {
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
            isResumed = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        isResumed = true;

    }

}
