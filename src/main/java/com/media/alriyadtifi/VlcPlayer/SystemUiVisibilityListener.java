/*
 * System UI visibility listener that ignores every visibility change it receives.
 */
package com.media.alriyadtifi.VlcPlayer;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener{


    @Override
    public final void onSystemUiVisibilityChange(int i) {

    }
}
