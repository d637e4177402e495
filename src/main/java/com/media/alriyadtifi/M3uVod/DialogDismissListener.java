/*
 * Click listener that closes the dialog given to its constructor, but only when that dialog is
 * non-null and currently showing; the search dialog's cancel button uses it.
 */
package com.media.alriyadtifi.M3uVod;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {

    public final  Dialog dialog;

    public DialogDismissListener(Dialog dialog){
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
