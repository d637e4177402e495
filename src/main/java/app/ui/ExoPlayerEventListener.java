package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.media.alriyadtifi.ExoMobileChannelsActivity;

/**
 * Reacts to player state: shows the video resolution once playback is ready, and briefly shows an
 * error overlay on failure.
 */
public final class ExoPlayerEventListener implements e2.f0_2.a_2 {

    public final ExoMobileChannelsActivity activity;

    public ExoPlayerEventListener(final ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void f(final boolean playWhenReady, final int playbackState) {

        // State 3 is the ready state reported by this player callback.
        if (playbackState == 3) {
            if (this.activity.player != null && this.activity.resolutionView != null) {

                try {
                    // Builds the text as width " x " height, for example "1920 x 1080"; a missing
                    // format causes a caught exception.
                    this.activity.resolutionText = this.activity.player.o.p + " x " + this.activity.player.o.q;
                    this.activity.resolutionView.setText(this.activity.resolutionText);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public final void w(final e2.h_2 error) {
        Log.d("ExoMobileChannelsAct", "onPlayerError: called 0");

        // The overlay is shown only when it is currently hidden, so repeated errors do not stack
        // hide timers.
        if (this.activity.errorOverlay.getVisibility() == View.GONE) {
            this.activity.errorOverlay.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ExoPlayerEventListener.this.activity.errorOverlay.setVisibility(View.GONE);
                }
            }, 2000);
        }
        if (this.activity.player != null && this.activity.channelView != null) {
            // hideErrorTask runs after 4000 ms, later than the overlay hide; it is skipped when
            // the player or channel view is absent.
            this.activity.handler.postDelayed(this.activity.hideErrorTask, 4000);
        }
    }

    @Override
    public final void v(e2.d0_2 playbackParameters) {

    }

    @Override
    public final void d() {

    }

    @Override
    public final void D(e2.l0_2 timeline, int reason) {

    }

    @Override
    public final void F(c3.y_2 trackGroups, s3.i_2 trackSelections) {

    }

    @Override
    public final void k(int repeatMode) {

    }

    @Override
    public final void A(boolean shuffleModeEnabled) {

    }

    @Override
    public final void j(boolean loading) {

    }

    @Override
    public final void n(int playbackState) {

    }
}
