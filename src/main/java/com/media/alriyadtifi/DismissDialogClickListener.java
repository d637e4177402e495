/*
 * Click handler for a dialog that does nothing when the dialog is null or already hidden, and
 * prints any exception from dismissing instead of letting it reach the view's caller.
 */
package com.media.alriyadtifi;

import android.app.Dialog;
import android.view.View;

    /**
     * Listener that dismisses dialog on click
     */
    public final class DismissDialogClickListener implements View.OnClickListener {

        public final Dialog dialog;

        public DismissDialogClickListener(Dialog dialog) {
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
