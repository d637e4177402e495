/*
 * Holds the activity, the saved position and the dialog that a single resume click needs.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.media.alriyadtifi.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

/**
 * Resumes the episode from the saved position chosen in the resume dialog, then closes the dialog.
 */
public final class ResumeClickListener implements View.OnClickListener {

    public final VlcMobileTvSeriesPlayerActivity activity;
    public final int pos;
    public final Dialog dialog;

    public ResumeClickListener(VlcMobileTvSeriesPlayerActivity activity, int pos, Dialog dialog) {
        this.activity = activity;
        this.pos = pos;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Playback starts before the seek. When the media player or its control is missing the
            // seek is skipped, but the controls are still shown and the dialog is still closed.
            if (activity.mediaPlayer != null && activity.playerControl != null) {
                activity.playerControl.start();
                activity.playerControl.seekTo(pos);
            }
            activity.showControls();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // An exception stops the remaining steps, so the dialog may stay open; it is printed,
            // not rethrown.
            e.printStackTrace();
        }
    }
}
