/*
 * Click listener that dismisses its dialog if it is showing; a click on an already closed dialog
 * does nothing.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class CloseDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    public CloseDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
