/*
 * Saves Stalker portal VOD items as full rows in one table of PortalMoviesDB, keyed by portal and
 * movie id, so the same id under two portals is two separate entries. Each method opens the
 * database on demand and creates the table if needed, and list rebuilds VodMovie objects in
 * insertion order. Errors are printed and swallowed, giving false or an empty list.
 */
package app.livetv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

import app.ui.VodMovie;

/**
 * Portal (Stalker) VOD items kept per portal in one table of PortalMoviesDB; MovieFavouritesStore
 * and MovieHistoryStore differ only in the table.
 */
public class PortalMovieStore {
    public static final String TAG = "PortalMovieStore";
    public Context context;
    public SQLiteDatabase database = null;
    public String table;

    public PortalMovieStore(Context context, String table) {
        this.context = context;
        this.table = table;
    }

    public final boolean openDatabase() {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase("PortalMoviesDB", Context.MODE_PRIVATE, null);
            // UNIQUE(portal, id) is the constraint that add's INSERT OR REPLACE conflicts on.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (pk_id INTEGER PRIMARY KEY AUTOINCREMENT, portal TEXT, id TEXT, name TEXT, url TEXT, screenshot_url TEXT, description TEXT, year TEXT, genre TEXT, series_param TEXT, category_id TEXT, censored INTEGER, UNIQUE(portal, id))");
        }
        return database != null && database.isOpen();
    }

    public final void add(VodMovie m, String portal) {
        try {
            if (openDatabase()) {
                // For a repeated portal and id, SQLite deletes the old row and inserts a new one
                // with a higher pk_id. The re-added item therefore moves to the end of list's
                // order with its fields refreshed. censored is stored as 1 or 0.
                database.execSQL("INSERT OR REPLACE INTO " + table + " (portal,id,name,url,screenshot_url,description,year,genre,series_param,category_id,censored) VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{portal, m.movieId, m.name, m.url, m.screenshotUrl, m.description, m.year, m.genre, m.seriesParam, m.categoryId, m.censored ? 1 : 0});
                Log.d(TAG, "add: " + m.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void remove(VodMovie m, String portal) {
        try {
            if (openDatabase()) {
                // Matches on portal and movie id only; the other fields of m are not used.
                database.execSQL("DELETE FROM " + table + " WHERE portal=? AND id=?", new Object[]{portal, m.movieId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean contains(String movieId, String portal) {
        boolean found = false;
        try {
            if (openDatabase()) {
                Cursor cursor = database.rawQuery("SELECT id FROM " + table + " WHERE portal=? AND id=?", new String[]{portal, movieId});
                // moveToFirst is true only when at least one matching row exists.
                found = cursor.moveToFirst();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    public final Vector<VodMovie> list(String portal) {
        Vector<VodMovie> movies = new Vector<>();
        try {
            if (openDatabase()) {
                // Columns are read back by position, so the order of this select list must match
                // the getString indexes below.
                Cursor cursor = database.rawQuery("SELECT id,name,url,screenshot_url,description,year,genre,series_param,category_id,censored FROM " + table + " WHERE portal=? ORDER BY pk_id", new String[]{portal});
                while (cursor.moveToNext()) {
                    VodMovie m = new VodMovie();
                    m.movieId = cursor.getString(0);
                    m.name = cursor.getString(1);
                    m.url = cursor.getString(2);
                    m.screenshotUrl = cursor.getString(3);
                    m.description = cursor.getString(4);
                    m.year = cursor.getString(5);
                    m.genre = cursor.getString(6);
                    m.seriesParam = cursor.getString(7);
                    m.categoryId = cursor.getString(8);
                    // Only a stored 1 counts as censored.
                    m.censored = cursor.getInt(9) == 1;
                    try {
                        // streamId is filled only when movieId is a whole number; otherwise it
                        // keeps its default value and the item is still listed.
                        m.streamId = Integer.parseInt(m.movieId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    movies.add(m);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return movies;
    }
}
