/*
 * Handles the series player's start-over button. It deletes the episode's saved position from
 * dbHelper under channelKey and starts playback when the player exists. It then shows the controls
 * and closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.media.alriyadtifi.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

/**
 * Drops the saved position of the episode and plays it from the start, then closes the dialog.
 */
public final class StartOverClickListener implements View.OnClickListener {

    public final VlcMobileTvSeriesPlayerActivity activity;
    public final Dialog dialog;

    public StartOverClickListener(VlcMobileTvSeriesPlayerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Removing the saved position first means a later resume check for channelKey no
            // longer sees the old position.
            activity.dbHelper.remove(activity.channelKey);
            if (activity.mediaPlayer != null && activity.playerControl != null) {
                activity.playerControl.start();
            }
            activity.showControls();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
