package app.livetv.db;

import android.content.Context;

/** Favourite portal movies, table portal_fav. */
public final class MovieFavouritesStore extends PortalMovieStore {
    public MovieFavouritesStore(Context context) {
        // This table shares PortalMoviesDB with portal_hist; rows are kept per portal.
        super(context, "portal_fav");
    }
}
