/*
 * Receives system UI visibility changes from the player's decor view and ignores them.
 */
package com.media.alriyadtifi;

import android.view.View;

public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
    }
}
