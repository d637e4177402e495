package com.media.alriyadtifi.LiveTv;

import android.view.View;
import android.widget.AdapterView;

/**
 * Consumes long presses on the channel list without any action.
 */
public final class M3uTvBoxExoNormalTvPlayerActivity$LongClickIgnorer implements AdapterView.OnItemLongClickListener {
    /**
     * Returns true so that the long press is consumed and no click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true; // consume long-click
    }
}
