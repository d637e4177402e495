/*
 * Click listener that dismisses the dialog it was given, and does nothing if that dialog is no
 * longer showing.
 */
package com.media.alriyadtifi;

import android.app.Dialog;
import android.view.View;

public final class BoxDialogDismissListener implements View.OnClickListener {
    private final Dialog dialog;
    public BoxDialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
