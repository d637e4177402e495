/*
 * Finishes the movies screen whenever its dialog is dismissed, whether by a button, the back key
 * or a cancel.
 */
package app.ui;

import android.content.DialogInterface;

import com.media.alriyadtifi.MoviesActivity;

public final class DismissFinishListener implements DialogInterface.OnDismissListener {
    public final MoviesActivity activity;

    public DismissFinishListener(MoviesActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
