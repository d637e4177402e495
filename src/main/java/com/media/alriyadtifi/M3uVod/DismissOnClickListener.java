/*
 * Click listener that closes the dialog it was given, and only calls dismiss while that dialog is
 * showing; showSearchDialog uses it for its cancel button.
 */
package com.media.alriyadtifi.M3uVod;

import android.app.Dialog;
import android.view.View;

public final class DismissOnClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissOnClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
