/*
 * Stores recently played items as NAME/TIME text pairs in a table named recent, inside a private
 * SQLite file. Every public method first calls openDatabase, which opens the file lazily, reuses
 * the handle while it stays open, and creates the table only when the file did not exist
 * beforehand. Names are spliced into the SQL with single quotes doubled, while times go in as
 * bound arguments. Rows are not unique by name, so one name can hold several rows.
 */
package app.livetv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.Vector;

public final class RecentPlaysDb {
    public Context context = null;
    public SQLiteDatabase database = null;

    public RecentPlaysDb(Context context1) {
        context = context1;
    }

    public final void addRecent(String name, String time) {
        try {
            if (openDatabase()) {
                // Doubling each quote keeps the name inside the SQL literal, so O'Brien is written
                // as 'O''Brien'.
                name = name.replaceAll("'", "''");
                database.execSQL("INSERT INTO recent (NAME,TIME) VALUES('" + name + "',?)", new Object[]{time});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with this name; unlike the other writers, exceptions from execSQL reach
     * the caller.
     */
    public final void deleteRecent(String name) {
        if (openDatabase()) {
            name = name.replaceAll("'", "''");
            database.execSQL("DELETE FROM recent WHERE NAME='" + name + "'");
        }
    }

    /**
     * Names come back in the order SQLite yields them, duplicates included; the vector is empty
     * when the database cannot be opened.
     */
    public final Vector<String> getRecentNames() {
        Vector<String> vector = new Vector<>();
        if (openDatabase()) {
            Cursor cursor = database.rawQuery("SELECT NAME FROM recent", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("NAME"));
                vector.add(name);
                Log.d("PlayerDB", "checkExist: " + name);
            }
            cursor.close();
        }
        return vector;
    }

    public final String getSavedTime(String name) {
        String time = "60000";
        try {
            if (openDatabase()) {
                String escapedName = name.replaceAll("'", "''");
                Cursor cursor = database.rawQuery("SELECT TIME FROM recent WHERE NAME='" + escapedName + "'", null);
                if (cursor != null) {
                    // When no row matches, moveToFirst fails and getString throws, so the catch
                    // leaves the default "60000" as the result. With several matching rows only
                    // the first TIME is returned.
                    cursor.moveToFirst();
                    time = cursor.getString(0);
                    cursor.close();
                    return time;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public final void updateTime(String name, String time) {
        try {
            if (openDatabase()) {
                name = name.replaceAll("'", "''");
                // Sets TIME on every row with this name; when none match, nothing is inserted.
                database.execSQL("UPDATE recent SET TIME=? WHERE NAME='" + name + "'", new Object[]{time});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean openDatabase() {
        if (database == null || !database.isOpen()) {
            File databaseFile = new File(context.getFilesDir(), "bplayersmart11.sqlite");
            // Existence is checked before openOrCreateDatabase because that call creates the file,
            // which would hide a first run.
            boolean databaseExists = databaseFile.exists();
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            if (!databaseExists) {
                String createTable = "CREATE TABLE "
                        + "recent"
                        + " ("
                        + "pk_id"
                        + " INTEGER PRIMARY KEY "
                        + " AUTOINCREMENT "
                        + " NOT NULL,"
                        + "NAME        \tTEXT"
                        + ", "
                        + "TIME        \tTEXT"
                        + ")";

                database.execSQL(createTable);
            }
        }
        // Callers test this result and skip their SQL when it is false.
        return database != null && database.isOpen();
    }
}
