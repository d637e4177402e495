/*
 * Click listener that closes the dialog given at construction if that dialog is showing. A null
 * dialog is skipped, and any exception from dismissing is printed and swallowed.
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
    public final void onClick(View view) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
