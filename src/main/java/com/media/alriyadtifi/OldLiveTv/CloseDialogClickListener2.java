/*
 * Click handler that closes the wrapped dialog when clicked, skipping the dismiss call if the
 * dialog is no longer showing.
 */
package com.media.alriyadtifi.OldLiveTv;

import android.app.Dialog;
import android.view.View;

public final class CloseDialogClickListener2 implements View.OnClickListener {

    public final Dialog dialog;

    public CloseDialogClickListener2(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
