/*
 * Click handler that closes its dialog only while it is still showing, so repeat clicks on a
 * closed dialog are ignored.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener2 implements View.OnClickListener
{
    public final Dialog dialog;

    public DismissDialogListener2(final Dialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}
