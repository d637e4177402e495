/*
 * Stores parental control blocks as server-prefixed category keys in three tables of one SQLite
 * file. Each public method checks the table name against the three fixed names, then opens the
 * database lazily, creating the tables on first use, so callers need no setup call. Errors are
 * printed and swallowed: reads then return an empty list and writes change nothing.
 */
package app.livetv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

/**
 * Blocked category keys (server prefix + category name) of the parental control, one table per
 * kind: catptable (live), movieptable (vod), seriesptable (series), in the file ParentalControlDB.
 */
public final class CategoryStore {
    public static final String TAG = "CategoryStore";
    public Context context;
    public SQLiteDatabase database = null;

    public CategoryStore(Context context) {
        this.context = context;
    }

    public final boolean openDatabase() {
        // Reopens when the handle is null or was closed, and runs CREATE TABLE IF NOT EXISTS each
        // time so existing rows are kept.
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase("ParentalControlDB", Context.MODE_PRIVATE, null);
            for (String table : new String[]{"catptable", "movieptable", "seriesptable"}) {
                database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
            }
        }
        return database != null && database.isOpen();
    }

    /**
     * Table names are joined into the SQL text, so only these three exact names pass; any other
     * name makes the callers return early.
     */
    public static boolean isTable(String table) {
        return table.equals("catptable") || table.equals("movieptable") || table.equals("seriesptable");
    }

    public final void block(String key, String table) {
        if (!isTable(table)) return;
        try {
            // The name column has no UNIQUE constraint, so this lookup is what keeps a key from
            // being inserted twice.
            if (openDatabase() && !getBlocked(table).contains(key)) {
                database.execSQL("INSERT INTO " + table + " (name) VALUES(?)", new Object[]{key});
                Log.d(TAG, "block: " + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unblock(String key, String table) {
        if (!isTable(table)) return;
        try {
            if (openDatabase()) {
                // Deletes every row with this key; a key that is not stored changes nothing.
                database.execSQL("DELETE FROM " + table + " WHERE name=?", new Object[]{key});
                Log.d(TAG, "unblock: " + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Vector<String> getBlocked(String table) {
        Vector<String> names = new Vector<>();
        if (!isTable(table)) return names;
        try {
            if (openDatabase()) {
                // ORDER BY id returns the keys in the order they were blocked.
                Cursor cursor = database.rawQuery("SELECT name FROM " + table + " ORDER BY id", null);
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }
}
