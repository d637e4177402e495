/*
 * Hides the channel info overlay once more than 5 seconds of uptime have passed since
 * owner.channelInfoShownAt. Until then it reposts itself every second while channelInfoHidden is
 * false, so refreshing that stamp keeps the overlay up.
 */
package com.media.alriyadtifi.LiveTv;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public final class ChannelInfoHider implements Runnable {
    public final TvBoxExoNormalTvPlayerActivity owner;

    public ChannelInfoHider(TvBoxExoNormalTvPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            long now = SystemClock.uptimeMillis();
            if (now - owner.channelInfoShownAt > 5 * 1000) {
                owner.channelInfoHidden = true;
                if (owner.channelInfoLayout != null) {
                    owner.channelInfoLayout.setVisibility(View.GONE);
                }
            } else {
                if (! owner.channelInfoHidden) {
                    new Handler().postDelayed(owner.channelInfoHiderTask, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
