/*
 * Records the playback position and length of each item name in its own SQLite file under the app
 * files directory. Values are kept and read back as strings, with "0" for anything missing. add
 * inserts a row and update changes only TIME. getNames lets callers check that a name exists
 * before reading, as ItemGridAdapter does before parsing both values.
 */
package app.livetv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.Vector;

/**
 * Stores the resume position (TIME) and the length (DURATION) of each played item, both in
 * milliseconds, in table progress of playerprogress.sqlite in the app files directory.
 */
public final class ProgressStore {
    public Context context = null;
    public SQLiteDatabase database = null;

    public ProgressStore(Context context1) {
        context = context1;
    }

    public final boolean openDatabase() {
        if (database == null || !database.isOpen()) {
            // Opened by file path rather than by database name.
            File databaseFile = new File(context.getFilesDir(), "playerprogress.sqlite");
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            // TIME and DURATION are TEXT, so callers convert them to and from numbers; NAME has no
            // unique constraint.
            database.execSQL("CREATE TABLE IF NOT EXISTS progress (pk_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, NAME TEXT, TIME TEXT, DURATION TEXT)");
        }
        return database != null && database.isOpen();
    }

    /**
     * There is no ORDER BY, so the order is whatever SQLite returns.
     */
    public final Vector<String> getNames() {
        Vector<String> vector = new Vector<>();
        try {
            if (openDatabase()) {
                Cursor cursor = database.rawQuery("SELECT NAME FROM progress", null);
                while (cursor.moveToNext()) {
                    vector.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vector;
    }

    /**
     * add does not check for an existing row, so calling it twice for one name leaves two rows.
     */
    public final void add(String name, String time, String duration) {
        try {
            if (openDatabase()) {
                database.execSQL("INSERT INTO progress (NAME,TIME,DURATION) VALUES(?,?,?)", new Object[]{name, time, duration});
                Log.d("ProgressStore", "add: " + name + " " + time + "/" + duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void update(String name, String time) {
        try {
            if (openDatabase()) {
                // Updates every row with this name; a name that was never added stays absent,
                // because no row is created.
                database.execSQL("UPDATE progress SET TIME=? WHERE NAME=?", new Object[]{time, name});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getTime(String name) {
        return getValue("TIME", name);
    }

    public final String getDuration(String name) {
        return getValue("DURATION", name);
    }

    private String getValue(String column, String name) {
        // "0" is returned when the name is missing, the value is null or the query fails, so
        // callers that parse the result get 0.
        String value = "0";
        try {
            if (openDatabase()) {
                // column is joined into the SQL text and comes only from getTime and getDuration.
                Cursor cursor = database.rawQuery("SELECT " + column + " FROM progress WHERE NAME=?", new String[]{name});
                // When one name has several rows, the value of the first row returned is used.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    value = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public final void remove(String name) {
        try {
            if (openDatabase()) {
                database.execSQL("DELETE FROM progress WHERE NAME=?", new Object[]{name});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
