/*
 * Click listener that closes the dialog it was built with, and does nothing while that dialog is
 * not showing.
 */
package com.media.alriyadtifi;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
  public final Dialog dialog;

  public DialogDismissListener(Dialog dialog) {
    this.dialog = dialog;
  }

  public void onClick(View v) {
    if (this.dialog.isShowing()) {
      this.dialog.dismiss();
    }
  }
}
