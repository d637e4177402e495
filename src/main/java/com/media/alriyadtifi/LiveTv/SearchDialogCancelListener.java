/*
 * Handles the search dialog's cancel button by dismissing its dialog, if that dialog is still
 * showing.
 */
package com.media.alriyadtifi.LiveTv;

import android.app.Dialog;
import android.view.View;

public final class SearchDialogCancelListener implements View.OnClickListener {
    public final Dialog dialog;

    public SearchDialogCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
