/*
 * Item click listener set on the player's episode grid. A click runs an empty body, so selecting a
 * cell changes nothing.
 */
package com.media.alriyadtifi;

import android.view.View;
import android.widget.AdapterView;

public final class EpisodeItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

        }
    }
