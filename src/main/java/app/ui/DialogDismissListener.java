/*
 * Click handler that closes the dialog it was given.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {

    public final Dialog dialog;

    public DialogDismissListener(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        // The isShowing check makes a click after the dialog has closed do nothing.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
