package app.livetv.db;

import android.content.Context;

/**
 * Recently played channels, movies and series: tables hist_live, hist_movie, hist_series of
 * HistoryDB. Items come back oldest first.
 */
public final class HistoryStore extends KeyListStore {
    public HistoryStore(Context context) {
        // Adding a key again leaves it at its first place in the order.
        super(context, "HistoryDB", "hist_");
    }
}
