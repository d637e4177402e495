/*
 * A click listener that closes the dialog it was built with. It does nothing when the dialog is
 * null or already hidden, and it prints any exception the dismiss throws.
 */
package com.media.alriyadtifi;

import android.app.Dialog;
import android.view.View;

public final class NewMoviesDismissDialogClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public NewMoviesDismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
