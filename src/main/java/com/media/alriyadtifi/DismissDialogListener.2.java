/*
 * Click listener that dismisses its dialog when the dialog is non-null and showing, printing any
 * exception instead of rethrowing it; showPlayerMenu uses it for the exit button.
 */
package com.media.alriyadtifi;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {

    private final Dialog dialog;

    public DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
