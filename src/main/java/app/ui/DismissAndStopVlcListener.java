/*
 * Click handler that dismisses the dialog if showing, releases the movie activity's player and
 * then finishes the activity.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.media.alriyadtifi.VlcMoviesMobileActivity;

public final class DismissAndStopVlcListener implements View.OnClickListener {
    public final VlcMoviesMobileActivity activity;
    public final Dialog dialog;

    public DismissAndStopVlcListener(VlcMoviesMobileActivity vlcMoviesMobileActivity, Dialog dialog) {
        this.activity = vlcMoviesMobileActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // Release comes before finish. If either call throws, the rest is skipped and the
            // exception is only printed.
            this.activity.releasePlayer();
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
