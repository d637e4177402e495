/*
 * Dismiss callback set on the subtitle dialog; closing the dialog does nothing.
 */
package com.media.alriyadtifi.VlcPlayer;

import android.content.DialogInterface;

public final class SubtitleDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }
}
