/*
 * Click listener that dismisses its dialog only while it is showing, so repeated clicks are
 * harmless.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
