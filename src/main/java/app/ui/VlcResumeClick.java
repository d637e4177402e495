/*
 * Starts the player without any seek after calling progressStore.remove(resumeKey) for the current
 * item. It then hides the upper and controls layouts, sets the pause image, shows the controls,
 * schedules their hiding and closes the dialog, as the resume-with-position handler does.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.MediaController;

import com.media.alriyadtifi.R;
import com.media.alriyadtifi.VlcMoviesMobileActivity;

/**
 * View.OnClickListener — calls remove(resumeKey) on the progress store,
 * starts the VLC player, hides the loading views, shows the pause icon,
 * updates the controls and dismisses the dialog.
 */
public final class VlcResumeClick implements View.OnClickListener {
    public final VlcMoviesMobileActivity activity;
    public final Dialog dialog;

    public VlcResumeClick(VlcMoviesMobileActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            VlcMoviesMobileActivity current = activity;
            // Removal comes before the start, so it happens even when the player or its control is
            // null.
            current.progressStore.remove(current.resumeKey);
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
            // The isShowing check skips dismissing a dialog that is already closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
