package com.media.alriyadtifi.LiveTv;

import android.view.View;

// Click listener that ignores clicks (used for the video surface)
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // no-op
    }
}
