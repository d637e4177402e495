/*
 * Item click listener set on the episode grid; tapping an episode there does nothing.
 */
package com.media.alriyadtifi.VlcPlayer;

import android.view.View;
import android.widget.AdapterView;

public final class EpisodeClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
