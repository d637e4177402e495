/*
 * Keeps the last played live category id, category name and channel name in one SharedPreferences
 * file. save writes all three together, and each getter returns "" until something has been saved.
 */
package app.livetv.db;

import android.content.Context;
import android.content.SharedPreferences;

/** The last played live category and channel, in the SharedPreferences file LiveLastPlayed. */
public final class PlaybackStore {
    public SharedPreferences prefs;

    public PlaybackStore(Context context) {
        prefs = context.getSharedPreferences("LiveLastPlayed", Context.MODE_PRIVATE);
    }

    public final void save(String categoryId, String categoryName, String channelName) {
        // All three values go through one editor and one apply, which updates memory at once and
        // writes to disk in the background.
        prefs.edit().putString("catId", categoryId).putString("catName", categoryName).putString("channel", channelName).apply();
    }

    public final String getCategoryId() {
        return prefs.getString("catId", "");
    }

    public final String getCategoryName() {
        return prefs.getString("catName", "");
    }

    public final String getChannelName() {
        return prefs.getString("channel", "");
    }
}
