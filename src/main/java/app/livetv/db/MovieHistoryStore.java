package app.livetv.db;

import android.content.Context;

/** Portal movies played before, table portal_hist. */
public final class MovieHistoryStore extends PortalMovieStore {
    public MovieHistoryStore(Context context) {
        // Adding a movie again replaces its row and moves it to the end.
        super(context, "portal_hist");
    }
}
