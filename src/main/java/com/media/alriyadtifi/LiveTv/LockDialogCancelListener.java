/*
 * Handles the PIN dialog's cancel button by dismissing the dialog it was built with, if that
 * dialog is still showing.
 */
package com.media.alriyadtifi.LiveTv;

import android.app.Dialog;
import android.view.View;

public final class LockDialogCancelListener implements View.OnClickListener {
    public final Dialog dialog;

    public LockDialogCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
