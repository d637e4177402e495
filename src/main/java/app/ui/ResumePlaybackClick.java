/*
 * Resumes playback from a stored position when the user picks that option in the dialog. It starts
 * the player through mediaPlayerControl, hides the upper and controls layouts and sets the pause
 * image. It then shows the controls and schedules their hiding before seeking to pos and closing
 * the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.MediaController;

import com.media.alriyadtifi.R;
import com.media.alriyadtifi.VlcMoviesMobileActivity;

/**
 * View.OnClickListener — starts the VLC player, hides the loading views,
 * shows the pause icon, updates the controls, seeks to the given position
 * and dismisses the dialog.
 */
public final class ResumePlaybackClick implements View.OnClickListener {
    public final VlcMoviesMobileActivity activity;
    /**
     * Position handed to seekTo, in the milliseconds that MediaPlayerControl uses.
     */
    public final int pos;
    public final Dialog dialog;

    public ResumePlaybackClick(VlcMoviesMobileActivity activity, int pos, Dialog dialog) {
        this.activity = activity;
        this.pos = pos;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            VlcMoviesMobileActivity current = activity;
            // start() runs only when both the player and its control exist; the steps after it run
            // either way.
            if (current.mediaPlayer != null) {
                MediaController.MediaPlayerControl playerControl = current.mediaPlayerControl;
                if (playerControl != null) {
                    playerControl.start();
                }
            }
            current.playerUpperLayout.setVisibility(View.GONE);
            current.controlsLayout.setVisibility(View.GONE);
            current.playPauseImg.setImageResource(R.drawable.pauseplay);
            current.showControls();
            current.scheduleHideControls();
            current.mediaPlayerControl.seekTo(pos);
            // Dismissing only a showing dialog skips the call when it is already closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
