package com.media.alriyadtifi;

import android.os.Handler;
import android.view.View;

// Schedules a no-op task when the status or navigation bar becomes visible
public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    /**
     * Fires when either the navigation or the status bar is shown; the posted task does nothing
     * after 2000 ms.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            new Handler().postDelayed(
                    new NoOpRunnable(), 2000);
        }
    }
}
