/*
 * Click handler that dismisses its dialog only while it is showing, so a click on an already
 * closed dialog does nothing.
 */
package com.media.alriyadtifi.OldLiveTv;

import android.app.Dialog;
import android.view.View;

public final class CloseDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

   public CloseDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
