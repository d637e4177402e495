/*
 * Turns a long press on a row into an edit mode of the owner activity. Type 0 starts category
 * editing and any other type starts channel editing, with the pressed view handed over.
 */
package com.media.alriyadtifi.LiveTv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ItemClickSupport;

/** A long click starts rearranging the category list (type 0) or the channel list (type 1). */
public final class ItemLongClickHandler implements ItemClickSupport.OnItemLongClickListener {
    public final TvBoxExoNormalTvPlayerActivity owner;
    public final int type;

    public ItemLongClickHandler(TvBoxExoNormalTvPlayerActivity owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
        if (type == 0) {
            owner.startCategoryEditMode(v);
        } else {
            owner.startChannelsEditMode(v);
        }
        // Every long click is reported as handled, whatever the type.
        return true;
    }
}
