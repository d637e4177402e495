/*
 * Handles a click on a row. For the category list (type 0) it copies the clicked category into the
 * owner's state, then shows favourites, shows history, asks for a PIN when the name looks adult,
 * or loads the category's channels. For any other type it plays the channel at the clicked
 * position. Exceptions, such as a position outside the list, are printed and ignored.
 */
package com.media.alriyadtifi.LiveTv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LiveCategory;
import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.ItemClickSupport;

/** Click on a row of the category list (type 0) or of the channel list (type 1). */
public final class ItemClickHandler implements ItemClickSupport.OnItemClickListener {
    public final TvBoxExoNormalTvPlayerActivity owner;
    public final int type;

    public ItemClickHandler(TvBoxExoNormalTvPlayerActivity owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        try {
            if (type == 0) {
                LiveCategory category = AppData.savedLiveCategories.get(position);
                // the same category state CategoryLoader sets when a row is focused
                owner.savedCategoryType = category.name;
                owner.currentCategoryName = category.id;
                owner.currentCategoryType = category.name;
                // Both the flag and the branch below compare the exact name "Favourite", so a
                // differently cased name falls through to the other checks.
                owner.favouriteMode = category.name.equals("Favourite");
                if (category.name.equals("Favourite")) {
                    owner.loadFavourites();
                } else if (category.name.equals("History")) {
                    owner.loadHistory();
                } else if (category.name.toLowerCase().contains("adults")
                        || category.name.toLowerCase().contains("adult")
                        || category.name.toLowerCase().contains("top xxx")) {
                    owner.showPinDialog(category);
                } else {
                    // Spaces are removed from the id before it is appended: id "Sports HD" with
                    // base URL B gives B_SportsHD.
                    owner.loadChannels(AppConfig.baseUrl + "_" + category.id.replace(" ", "").trim(), true);
                }
            } else {
                // The clicked position is used directly as an index into owner.displayedChannels.
                owner.playChannel(owner.displayedChannels.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
