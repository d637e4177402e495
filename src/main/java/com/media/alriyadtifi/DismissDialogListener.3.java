/*
 * Closes the given dialog when its view is clicked, calling dismiss only while the dialog is still
 * showing, so a repeated click does nothing.
 */
package com.media.alriyadtifi;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }
}
