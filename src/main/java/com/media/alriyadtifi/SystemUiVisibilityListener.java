/*
 * Listens for system UI visibility changes and, if bit 4 or bit 2 of the flags is clear, posts a
 * DelayedRunnable 2000 ms later.
 */
package com.media.alriyadtifi;

import android.os.Handler;
import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    @Override
    public final void onSystemUiVisibilityChange(int it) {
        // Bit 4 is SYSTEM_UI_FLAG_FULLSCREEN and bit 2 is SYSTEM_UI_FLAG_HIDE_NAVIGATION. This is
        // the same test AppInstallListNewActivity writes with the named constants.
        if ((it & 4) == 0 || (it & 2) == 0) {
            new Handler().postDelayed(new DelayedRunnable(), 2000);
        }
    }
}
