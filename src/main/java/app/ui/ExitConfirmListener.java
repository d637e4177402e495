/*
 * Exit button of the VLC series player's confirm dialog: it closes the dialog if it is still
 * showing, releases the player, then finishes the activity. An exception is printed and skips the
 * steps after the one that failed.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.media.alriyadtifi.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public final class ExitConfirmListener implements View.OnClickListener {

    public final VlcMobileTvSeriesPlayerActivity activity;
    public final Dialog dialog;

    public ExitConfirmListener(VlcMobileTvSeriesPlayerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.activity.releasePlayer();
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
