package com.media.alriyadtifi;

import android.view.KeyEvent;
import android.view.View;

public final class TvSeriesKeyListener implements View.OnKeyListener {

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only BACK reaches the body. Every key returns false, so the grid's normal
        // handling always runs.
        if (i != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        keyEvent.getAction();
        return false;
    }
}
