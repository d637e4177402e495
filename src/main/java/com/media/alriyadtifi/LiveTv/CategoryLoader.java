/*
 * Switches the activity's channel list to the category named by owner.savedCategoryType and
 * debounces against owner.lastLoadTime. When more than 500 ms of uptime have passed since that
 * stamp, it clears displayedChannels and records the category on the owner. It then loads
 * favourites, loads history, asks for a PIN for adult-named categories, or loads the category's
 * table directly, and finally shows the first channel's name and requests its short EPG. Otherwise
 * it reposts itself every 100 ms until a load has started. All the state it reads and writes lives
 * on the owner activity.
 */
package com.media.alriyadtifi.LiveTv;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import app.model.Channel;
import app.model.LiveCategory;
import app.ui.AppConfig;
import app.ui.AppData;

public final class CategoryLoader implements Runnable {
    public final TvBoxExoNormalTvPlayerActivity owner;

    public CategoryLoader(TvBoxExoNormalTvPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            long now = SystemClock.uptimeMillis();
            // Debounce: with lastLoadTime 10000 and now 10400 only 400 ms have passed, so the run
            // falls to the polling branch.
            if ((now - owner.lastLoadTime) > 500) {
                owner.loadStarted = true;
                owner.sampleImage.setVisibility(View.GONE);

                try {
                    owner.displayedChannels.clear();

                    LiveCategory category = AppData.findSavedLiveCategory(owner.savedCategoryType);
                    // currentCategoryName receives the category id and currentCategoryType its
                    // display name; playChannel saves both for restore.
                    owner.currentCategoryName = category.id;
                    owner.currentCategoryType = category.name;
                    if (category.name != null) {
                        if (category.name.equals("Favourite")) {
                            owner.favouriteMode = true;
                            owner.loadFavourites();
                        } else if (category.name.equals("History")) {
                            owner.favouriteMode = false;
                            owner.loadHistory();
                        } else {
                            owner.favouriteMode = false;
                            Log.d("TvBoxExoNormalTvPl", "run: else called...");
                            // Show pin lock for adult categories
                            if (category.name.toLowerCase().contains("adults")
                                    || category.name.toLowerCase().contains("adult")
                                    || category.name.toLowerCase().contains("top xxx")) {
                                // The channels load only after a correct PIN, so displayedChannels
                                // stays empty and the first-channel step below does nothing.
                                owner.showPinDialog(category);
                            } else {
                                // Table key is base URL, an underscore, then the id without
                                // spaces, e.g. id "Sports HD" gives baseUrl + "_SportsHD".
                                String catType = AppConfig.baseUrl + "_" + category.id.replace(" ", "").trim();
                                owner.loadChannels(catType, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed lookup, such as a null category, ends the run before the channel
                    // text is touched.
                    return;
                }

                try {
                    if (! owner.displayedChannels.isEmpty()) {
                        Channel channel = owner.displayedChannels.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    owner.displayedChannels.size();
                    if (owner.displayedChannels != null && ! owner.displayedChannels.isEmpty()) {
                        owner.viewingChannelText.setText(owner.displayedChannels.get(0).name);
                        owner.loadShortEpg(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (! owner.loadStarted) {
                    // Keeps polling every 100 ms until loadStarted is set.
                    new Handler().postDelayed(owner.categoryLoader, 100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
