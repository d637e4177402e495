/*
 * When the user confirms in the resume dialog, resumes a movie from a saved position and then
 * closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.media.alriyadtifi.R;
import com.media.alriyadtifi.VlcM3uMoviesActivity;

public final class ResumePlaybackClickListener implements View.OnClickListener {

    public final VlcM3uMoviesActivity activity;
    /**
     * Seek target passed to playerControl.seekTo.
     */
    public final int position;
    public final Dialog dialog;

    public ResumePlaybackClickListener(final VlcM3uMoviesActivity activity,
                                final int position,
                                final Dialog dialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        try {
            // Seek state is reset before playback starts and before the seek below.
            this.activity.resetSeekState();

            if (this.activity.mediaPlayer != null && this.activity.playerControl != null) {
                this.activity.playerControl.start();
            }

            // The layouts are hidden and then shown again through showControls, with the
            // play/pause icon set to its pause image because playback is running.
            this.activity.upperLayout.setVisibility(View.INVISIBLE);
            this.activity.controlsLayout.setVisibility(View.GONE);
            this.activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            this.activity.showControls();

            if (this.activity.mediaPlayer != null && this.activity.playerControl != null) {
                // The seek comes after start, so it acts on a player that is already playing.
                this.activity.playerControl.seekTo(this.position);
            }

            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

        } catch (Exception e) {
            // Any exception skips the remaining steps, including closing the dialog.
            e.printStackTrace();
        }
    }
}
