/*
 * Keeps string keys in three tables of one SQLite file named by the subclass; each table name is a
 * prefix plus live, movie or series. readItems, addItem and removeItem open the database on demand
 * and do the work, while the get, add and remove methods for each kind only pass the kind.
 * Failures are printed and give an empty list or no change.
 */
package app.livetv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

/**
 * Keeps plain keys (server url + id or name) in one table per kind: live channels, movies and
 * series. FavouritesStore and HistoryStore differ only in the file and table names.
 */
public class KeyListStore {
    public static final String TAG = "KeyListStore";
    public Context context;
    public SQLiteDatabase database = null;
    /**
     * File name passed to openOrCreateDatabase, for example "FavouritesDB".
     */
    public String dbName;
    /**
     * Joined with the kind to form the table name: "fav_" and "movie" give fav_movie.
     */
    public String tablePrefix;

    public KeyListStore(Context context, String dbName, String tablePrefix) {
        this.context = context;
        this.dbName = dbName;
        this.tablePrefix = tablePrefix;
    }

    public final boolean openDatabase() {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            for (String kind : new String[]{"live", "movie", "series"}) {
                // item is UNIQUE, so each key can appear only once per table.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + tablePrefix + kind + " (id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT UNIQUE)");
            }
        }
        return database != null && database.isOpen();
    }

    /**
     * kind is not checked: a kind with no table makes the query throw, and the catch returns the
     * empty list.
     */
    public final Vector<String> readItems(String kind) {
        Vector<String> items = new Vector<>();
        try {
            if (openDatabase()) {
                // ORDER BY id gives the oldest entry first.
                Cursor cursor = database.rawQuery("SELECT item FROM " + tablePrefix + kind + " ORDER BY id", null);
                while (cursor.moveToNext()) {
                    items.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public final void addItem(String kind, String item) {
        try {
            if (openDatabase()) {
                // INSERT OR IGNORE drops a repeat, so re-adding a stored key keeps its original id
                // and its place in the order.
                database.execSQL("INSERT OR IGNORE INTO " + tablePrefix + kind + " (item) VALUES(?)", new Object[]{item});
                Log.d(TAG, "add " + kind + ": " + item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void removeItem(String kind, String item) {
        try {
            if (openDatabase()) {
                database.execSQL("DELETE FROM " + tablePrefix + kind + " WHERE item=?", new Object[]{item});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Vector<String> getChannels() {
        return readItems("live");
    }

    public final void addChannel(String key) {
        addItem("live", key);
    }

    public final void removeChannel(String key) {
        removeItem("live", key);
    }

    public final Vector<String> getMovies() {
        return readItems("movie");
    }

    public final void addMovie(String key) {
        addItem("movie", key);
    }

    public final void removeMovie(String key) {
        removeItem("movie", key);
    }

    public final Vector<String> getSeries() {
        return readItems("series");
    }

    public final void addSeries(String key) {
        addItem("series", key);
    }

    public final void removeSeries(String key) {
        removeItem("series", key);
    }
}
