/*
 * Listens for focus changes and ignores them, since its callback body is empty.
 */
package com.media.alriyadtifi;

import android.view.View;

public class EmptyFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
