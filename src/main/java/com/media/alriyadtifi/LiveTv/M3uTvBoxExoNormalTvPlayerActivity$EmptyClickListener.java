package com.media.alriyadtifi.LiveTv;

import android.view.View;

/**
 * No-op click listener to block clicks on the video surface.
 */
public final class M3uTvBoxExoNormalTvPlayerActivity$EmptyClickListener implements View.OnClickListener {
    /**
     * Listening with an empty handler makes the view consume clicks silently.
     */
    @Override
    public void onClick(View v) {
        // intentionally empty - ignore all clicks on this view
    }
}
