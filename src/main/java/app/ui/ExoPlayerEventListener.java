/*
 * Reacts to ExoPlayer events on the mobile channels screen. When playback reaches the ready state,
 * it writes the video's pixel size into the resolution label. On a playback error, it flashes the
 * channel info overlay for two seconds and schedules the activity's replayRunnable on the
 * activity's handler. Every other callback is empty.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.media.alriyadtifi.ExoMobileChannelsActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public final class ExoPlayerEventListener implements Player.EventListener {

    /**
     * Host activity whose player, views, handler and current stream these callbacks read.
     */
    public final ExoMobileChannelsActivity activity;

    public ExoPlayerEventListener(final ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {

        // 3 is Player.STATE_READY, so the label is rewritten each time the player becomes ready,
        // including after buffering.
        if (playbackState == 3) {
            if (this.activity.player != null && this.activity.resolutionText != null) {

                try {
                    // The label reads "width x height", for example "1920 x 1080"; if there is no
                    // video format this throws, is caught, and leaves the label as it was.
                    this.activity.resolutionText.setText(this.activity.player.getVideoFormat().width + " x " + this.activity.player.getVideoFormat().height);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public final void onPlayerError(final ExoPlaybackException error) {
        Log.d("ExoMobileChannelsAct", "onPlayerError: called 0");

        // The overlay is shown and timed out only when it was hidden; if it is already visible, it
        // is left as is and no hide is scheduled.
        if (this.activity.channelInfoLayout.getVisibility() == View.GONE) {
            this.activity.channelInfoLayout.setVisibility(View.VISIBLE);
            // new Handler() binds to the calling thread's looper; the hide runs 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ExoPlayerEventListener.this.activity.channelInfoLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
        if (this.activity.player != null && this.activity.currentStream != null) {
            // replayRunnable runs after 4000 ms, later than the overlay hide; it is skipped when
            // the player or current stream is absent.
            this.activity.handler.postDelayed(this.activity.replayRunnable, 4000);
        }
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public final void onSeekProcessed() {

    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public final void onLoadingChanged(boolean loading) {

    }

    @Override
    public final void onPositionDiscontinuity(int playbackState) {

    }
}
