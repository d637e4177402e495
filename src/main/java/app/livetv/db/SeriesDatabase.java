/*
 * Records series, season and episode names in one table of a database file kept in the app's files
 * directory, opened directly with SQLiteDatabase rather than through a helper. openDatabase opens
 * the file on first use, or again if it was closed, and creates the table only when the file did
 * not exist before. Every other method calls openDatabase first and does nothing, or returns its
 * default, when it reports false. Insert, update and lookup build SQL text with single quotes
 * doubled; hasSeries instead compares the stored names in Java.
 */
package app.livetv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class SeriesDatabase
{
   public SeriesDatabase(Context context)
   {
      this.context = context;
   }

   /**
    * Reuses an open handle. The table is created only for a new file, so an existing file without
    * it is opened as it is.
    */
   public final boolean openDatabase()
   {
      if(database == null || !database.isOpen())
      {
         File databaseFile = new File(context.getFilesDir(), "bsmartm3uplayertvseries1.sqlite");
         // Checked before openOrCreateDatabase, because that call creates the file and would make
         // the check always true.
         boolean isDatabaseFileExists = databaseFile.exists();
         database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

         if(!isDatabaseFileExists)
         {
            final String sqlCommand_1st = "CREATE TABLE IF NOT EXISTS seriesseasonepisodeinfo (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,SERIES_NAME        \tTEXT, SEASON_NAME        \tTEXT, EPISODE_NAME        \tTEXT)";
            database.execSQL(sqlCommand_1st);
         }
      }

      // True only while the handle is open; callers skip their work on false.
      return database != null && database.isOpen();
   }

   public final void insertSeriesEpisode(String seriesName, String seasonName, String episodeName)
   {
      try
      {
         if (openDatabase() == true)
         {
            // Doubling quotes keeps each value one SQL literal: O'Neil becomes O''Neil, which SQL
            // reads back as O'Neil. A null argument throws NullPointerException, which the catch
            // below prints.
            seriesName = seriesName.replaceAll("'", "''");

            seasonName = seasonName.replaceAll("'", "''");
            episodeName = episodeName.replaceAll("'", "''");

            final String sqlCommand = "INSERT INTO seriesseasonepisodeinfo (SERIES_NAME,SEASON_NAME,EPISODE_NAME) VALUES('" + seriesName + "','" + seasonName + "','" + episodeName + "')";
            database.execSQL(sqlCommand);
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Returns "" when the database is not open or the series has no row. There is no catch, so an
    * error propagates once finally has closed the cursor.
    */
   public final String getEpisodeName(String seriesName)
   {
      String epsName = "";

      Cursor cursor = null;
      try
      {
         if (openDatabase() == true)
         {
            seriesName = seriesName.replaceAll("'", "''");
            String sqlCommand = "SELECT EPISODE_NAME FROM seriesseasonepisodeinfo WHERE SERIES_NAME='" + seriesName + "'";
            cursor = database.rawQuery(sqlCommand, null);

            if (cursor != null && cursor.getCount() > 0)
            {
               cursor.moveToFirst();
               // When several rows share the series name, the first row the query returns is used.
               epsName = cursor.getString(0);
               cursor.close();
            }
         }
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }

      return epsName;
   }

   /**
    * Same lookup as getEpisodeName, reading SEASON_NAME instead.
    */
   public final String getSeasonName(String seriesName)
   {
      String seasonName = "";

      Cursor cursor = null;
      try
      {
         if (openDatabase() == true)
         {
            seriesName = seriesName.replaceAll("'", "''");
            String sqlCommand = "SELECT SEASON_NAME FROM seriesseasonepisodeinfo WHERE SERIES_NAME='" + seriesName + "'";
            cursor = database.rawQuery(sqlCommand, null);

            if (cursor != null && cursor.getCount() > 0)
            {
               cursor.moveToFirst();
               seasonName = cursor.getString(0);
               cursor.close();
            }
         }
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }

      return seasonName;
   }

   /**
    * Reads every SERIES_NAME and compares with equals, so seriesName is used without quote
    * doubling and must match the stored text exactly, case included. Exceptions are not caught.
    */
   public final boolean hasSeries(String seriesName)
   {
      boolean dbExists = false;

      String sqlCommand;
      if (openDatabase() == true) 
	  {
          dbExists = false;
          sqlCommand = "SELECT SERIES_NAME FROM seriesseasonepisodeinfo";
          Cursor cursor = this.database.rawQuery(sqlCommand, null);
          while (cursor.moveToNext()) 
		  {
              final String name = cursor.getString(cursor.getColumnIndex("SERIES_NAME"));
              if (name.equals(seriesName)) 
			  {
                  dbExists = true;
                  // Stops at the first match; the cursor is still closed below.
                  break;
              }
          }
          cursor.close();
      }
      return dbExists;
   }

   /**
    * Changes every row with this series name; when there is none, nothing is stored, since no
    * insert follows.
    */
   public final void updateSeriesEpisode(String seriesName, String seasonName, String episodeName)
   {
      try
      {
         if (openDatabase() == true)
         {
            seriesName = seriesName.replaceAll("'", "''");

             seasonName = seasonName.replaceAll("'", "''");
             episodeName = episodeName.replaceAll("'", "''");

            final String sqlCommand = "UPDATE seriesseasonepisodeinfo SET SEASON_NAME='" + seasonName + "', EPISODE_NAME='" + episodeName + "' WHERE SERIES_NAME='" + seriesName + "'";
            database.execSQL(sqlCommand);
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Null until the first openDatabase call, then shared by every method of this object.
    */
   public SQLiteDatabase database = null;
   public Context context;
}
