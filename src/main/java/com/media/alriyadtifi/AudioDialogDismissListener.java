/*
 * Dismiss listener for the audio track dialog; it takes no action on close.
 */
package com.media.alriyadtifi;

import android.content.DialogInterface;

public final class AudioDialogDismissListener implements DialogInterface.OnDismissListener {


    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
