/*
 * Dismiss listener whose onDismiss does nothing, so dismissal triggers no extra work.
 */
package com.media.alriyadtifi;

import android.content.DialogInterface;

public final class NoOpDismissListener3 implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
