/*
 * Item-click listener that ignores every click; the player's episode grid installs it, so tapping
 * an episode does nothing.
 */
package com.media.alriyadtifi;

import android.view.View;
import android.widget.AdapterView;

public final class EmptyItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Do nothing
    }
}
