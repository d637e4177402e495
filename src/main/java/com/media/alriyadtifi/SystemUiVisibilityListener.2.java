/*
 * Receives system bar visibility changes and ignores them.
 */
package com.media.alriyadtifi;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    @Override
    public void onSystemUiVisibilityChange(int changed) {
    }
}
