/*
 * Click handler for a dialog in the series player: dismisses the dialog if showing, has the
 * activity save playback progress, then finishes it.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.media.alriyadtifi.IjkSeriesMobilePlayerActivity;

public final class DismissAndFinishListener implements View.OnClickListener {
    public final IjkSeriesMobilePlayerActivity activity;
    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        try {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            IjkSeriesMobilePlayerActivity ijkSeriesMobilePlayerActivity = this.activity;
            int i = IjkSeriesMobilePlayerActivity.screenHeight;
            // Progress is saved before finish is called. If saveProgress throws, finish is skipped
            // and the exception is only printed, so the activity stays open.
            ijkSeriesMobilePlayerActivity.saveProgress();
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DismissAndFinishListener(IjkSeriesMobilePlayerActivity ijkSeriesMobilePlayerActivity, Dialog dialog) {
        this.activity = ijkSeriesMobilePlayerActivity;
        this.dialog = dialog;
    }
}
