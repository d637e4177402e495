/*
 * System UI visibility listener that ignores every change; the player window installs it.
 */
package com.media.alriyadtifi;

import android.view.View;

public final class EmptySystemUiListener implements View.OnSystemUiVisibilityChangeListener {

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }
}
