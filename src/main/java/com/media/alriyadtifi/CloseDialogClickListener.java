/*
 * Click handler that dismisses the dialog given at construction if it is showing; a null dialog
 * makes onClick throw a NullPointerException.
 */
package com.media.alriyadtifi;

import android.app.Dialog;
import android.view.View;

public final class CloseDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        public final Dialog dialog;

        public CloseDialogClickListener(Dialog dialog) {
            this.dialog = dialog;
        }
    }
