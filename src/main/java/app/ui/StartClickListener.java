/*
 * Handles the start-over button of the VLC movie player's resume dialog. It deletes the movie's
 * entry from the static progressStore under channelKey, resets the seek state, and starts
 * playback. It then switches the overlay to the playing state and closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.media.alriyadtifi.R;
import com.media.alriyadtifi.VlcM3uMoviesActivity;

/**
 * Start-over choice of the resume dialog: drops the saved position of the movie, plays it from the
 * start, then closes the dialog.
 */
public final class StartClickListener implements View.OnClickListener {

    public final VlcM3uMoviesActivity activity;
    public final Dialog dialog;

    public StartClickListener(final VlcM3uMoviesActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        try {
            VlcM3uMoviesActivity.progressStore.remove(this.activity.channelKey);
            this.activity.resetSeekState();
            // Playback only starts when both the media player and its control exist. Otherwise
            // only the views and the dialog change.
            if (this.activity.mediaPlayer != null && this.activity.playerControl != null) {
                this.activity.playerControl.start();
            }
            // The upper bar stays in the layout but is hidden, the controls row is removed from
            // it, and the icon shows pause because playback is running.
            this.activity.upperLayout.setVisibility(View.INVISIBLE);
            this.activity.controlsLayout.setVisibility(View.GONE);
            this.activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            this.activity.showControls();
            // Dismissal sits inside the try, so an exception in an earlier step leaves the dialog
            // open.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
