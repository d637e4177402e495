/*
 * Player listener shared by the TV-box and mobile M3U live screens. Each constructor sets just one
 * of the two activity fields. Every callback reads the player, views and handler from
 * tvBoxActivity when it is set, and otherwise from mobileActivity. On error it does not retry
 * itself; it posts the activity's own replay or channel-switch runnable.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.media.alriyadtifi.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.media.alriyadtifi.M3uTv.M3uClassicExoMobileActivity;

/**
 * Player state of the M3U live screens: shows the video resolution once playback is ready, and on
 * failure briefly shows the channel info and replays the current channel.
 */
public final class PlayerEventListener implements Player.EventListener {

    private static final String TAG = "PlayerEventListener";

    public M3uTvBoxExoNormalTvPlayerActivity tvBoxActivity;
    public M3uClassicExoMobileActivity mobileActivity;

    public PlayerEventListener(final M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.tvBoxActivity = activity;
    }

    public PlayerEventListener(final M3uClassicExoMobileActivity activity) {
        this.mobileActivity = activity;
    }

    @Override
    public final void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {

        // 3 is ExoPlayer's ready state; other states leave the text as it is. For a 1920 by 1080
        // stream the text becomes "1920 x 1080".
        if (playbackState == 3) {
            SimpleExoPlayer player = tvBoxActivity != null ? tvBoxActivity.player : mobileActivity.player;
            TextView resolutionText = tvBoxActivity != null ? tvBoxActivity.resolutionText : mobileActivity.resolutionText;
            if (player != null && resolutionText != null) {
                try {
                    resolutionText.setText(player.getVideoFormat().width + " x " + player.getVideoFormat().height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onPlayerError(final ExoPlaybackException error) {
        Log.d(TAG, "onPlayerError: called");

        final View channelInfoLayout = tvBoxActivity != null ? tvBoxActivity.channelInfoLayout : mobileActivity.channelInfoLayout;
        // The info panel is shown, with a hide posted 2000 ms later, only when it is hidden. So an
        // error that arrives while the panel is already visible adds no second hide.
        if (channelInfoLayout.getVisibility() == View.GONE) {
            channelInfoLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    channelInfoLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
        if (tvBoxActivity != null) {
            if (tvBoxActivity.player != null && tvBoxActivity.currentChannel != null) {
                // The replay waits 4000 ms and needs both a player and a current channel; without
                // them no retry is posted.
                tvBoxActivity.handler.postDelayed(tvBoxActivity.replayRunnable, 4000);
            }
        } else if (mobileActivity.player != null && mobileActivity.currentChannel != null) {
            mobileActivity.handler.postDelayed(mobileActivity.channelSwitcher, 4000);
        }
    }
}
