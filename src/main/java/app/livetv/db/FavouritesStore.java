package app.livetv.db;

import android.content.Context;

/** Favourite channels, movies and series: tables fav_live, fav_movie, fav_series of FavouritesDB. */
public final class FavouritesStore extends KeyListStore {
    public FavouritesStore(Context context) {
        // Tables are fav_live, fav_movie and fav_series; a repeated add is ignored.
        super(context, "FavouritesDB", "fav_");
    }
}
