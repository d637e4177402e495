/*
 * Click handler that closes the dialog passed to its constructor, but only while that dialog is
 * non-null and showing; any exception thrown by the dismissal is printed and swallowed.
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
    public void onClick(View v) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
