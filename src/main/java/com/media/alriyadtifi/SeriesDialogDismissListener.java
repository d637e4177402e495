/*
 * Click listener that closes the dialog passed to its constructor, but only while that dialog is
 * showing.
 */
package com.media.alriyadtifi;

import android.app.Dialog;
import android.view.View;

public final class SeriesDialogDismissListener implements View.OnClickListener {
    private final Dialog dialog;
    public SeriesDialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
