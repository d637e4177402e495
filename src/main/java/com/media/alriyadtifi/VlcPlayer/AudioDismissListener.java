/*
 * Dismiss callback set on the audio track dialog; it does nothing when that dialog closes.
 */
package com.media.alriyadtifi.VlcPlayer;

import android.content.DialogInterface;

public final class AudioDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {

    }
}
