/*
 * Reacts to focus moving onto a row. For the category list it records the focused category's name,
 * stamps the time, clears loadStarted and posts the owner's categoryLoader. For the channel list
 * it asks the owner for the short EPG of that position. Errors are printed and swallowed.
 */
package com.media.alriyadtifi.LiveTv;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppData;
import app.ui.ItemClickSupport;

/**
 * Focus on a category row (type 0) schedules CategoryLoader for it; focus on a channel row
 * (type 1) loads that channel's short EPG.
 */
public final class ItemSelectedHandler implements ItemClickSupport.OnItemSelectedListener {
    public final TvBoxExoNormalTvPlayerActivity owner;
    public final int type;

    public ItemSelectedHandler(TvBoxExoNormalTvPlayerActivity owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onItemSelected(RecyclerView recyclerView, int position, View v) {
        try {
            if (type == 0) {
                owner.savedCategoryType = AppData.savedLiveCategories.get(position).name;
                // uptimeMillis is the monotonic clock since boot, so a wall-clock change does not
                // disturb the stamp.
                owner.lastLoadTime = SystemClock.uptimeMillis();
                owner.loadStarted = false;
                // new Handler() binds to the calling thread's looper, which that thread must have.
                // The runnable runs after the current focus event has finished, with the state set
                // above already in place.
                new Handler().post(owner.categoryLoader);
            } else {
                owner.loadShortEpg(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
