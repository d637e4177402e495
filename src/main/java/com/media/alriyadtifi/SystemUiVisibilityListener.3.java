/*
 * Listener for system UI visibility changes on the player window's decor view. Every change is
 * ignored.
 */
package com.media.alriyadtifi;

import android.view.View;

 public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener
        {
            @Override
            public final void onSystemUiVisibilityChange(int visibility)
            {
            }
        }
