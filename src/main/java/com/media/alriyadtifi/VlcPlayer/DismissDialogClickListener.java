/*
 * Closes the dialog it was given when a view is clicked, but only if that dialog exists and is
 * still showing. Any exception from dismissing is printed instead of thrown.
 */
package com.media.alriyadtifi.VlcPlayer;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener{
    public final Dialog dialog;

    public DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try{
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
