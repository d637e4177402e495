/*
 * A click listener that dismisses its dialog only while it is showing. The dialog passed in must
 * not be null, because isShowing is called on it directly.
 */
package com.media.alriyadtifi;

import android.app.Dialog;
import android.view.View;

public final class TvSeriesDismissIfShowingListener implements View.OnClickListener {

    public final Dialog dialog;

    public TvSeriesDismissIfShowingListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
