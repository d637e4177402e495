/*
 * Closes the dialog given at construction when its cancel view is clicked, and does nothing if
 * that dialog is no longer showing.
 */
package com.media.alriyadtifi.LiveTv;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog when the Cancel button is tapped.
 */
public final class M3uTvBoxExoNormalTvPlayerActivity$DialogDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public M3uTvBoxExoNormalTvPlayerActivity$DialogDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
