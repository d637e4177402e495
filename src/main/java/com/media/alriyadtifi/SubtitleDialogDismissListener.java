/*
 * Dismiss listener for the subtitle track dialog; it takes no action on close.
 */
package com.media.alriyadtifi;

import android.content.DialogInterface;

public final class SubtitleDialogDismissListener implements DialogInterface.OnDismissListener {


    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
