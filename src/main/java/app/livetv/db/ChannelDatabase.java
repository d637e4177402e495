/*
 * Keeps Channel records in per-name tables of one SQLite file, following the same steps as the
 * category store: strip the name, ensure the table, open, act, close. insertChannels writes a
 * batch through one compiled statement inside a single transaction. insertChannelUnique holds a
 * table near 20 rows: before it adds a row, it deletes every row sharing the stream id of the
 * first row a plain select returns. getChannels and getChannelNames clear and refill the shared
 * channels and channelNames vectors and return them. getChannelCount, getStreamId and
 * removeChannel have no catch of their own, so their errors reach the caller.
 */
package app.livetv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.Vector;

import app.model.Channel;

public final class ChannelDatabase extends SQLiteOpenHelper
{
   @Override public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {

   }

   @Override public final void onCreate(SQLiteDatabase db)
   {
   }

   public ChannelDatabase(Context context)
   {
      super(context, "LiveTvChannelsDB111", null, 1);
      this.context = context;
   }

   public final void createTable(String tbname)
   {
      try
      {
         SQLiteDatabase db = this.getWritableDatabase();
         // All eleven columns are TEXT, so the long bound for the list position is stored as text;
         // every insert method writes the two program columns as empty strings.
         db.execSQL("CREATE TABLE IF NOT EXISTS " + tbname + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, channel_num TEXT,channel_name TEXT,channel_stream_id TEXT,channel_stream_icon TEXT,channel_cat_id TEXT,channel_archive TEXT,channel_archive_duration TEXT,channel_cur_program TEXT,channel_cur_program_progress TEXT,channel_list_position TEXT)");
      }
      catch(Exception ex){ex.printStackTrace();}
   }

   public final void insertChannels(Vector<Channel> vec, String tbname)
   {
      try
      {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);

         SQLiteDatabase db = this.getWritableDatabase();
         // The statement is compiled once and reused for every row; bind indices 1 to 10 follow
         // the column order written here.
         SQLiteStatement stmt = db.compileStatement("INSERT INTO " + tbname + " (channel_num,channel_name,channel_stream_id,channel_stream_icon,channel_cat_id,channel_archive,channel_archive_duration,channel_cur_program,channel_cur_program_progress,channel_list_position) values(?,?,?,?,?,?,?,?,?,?)");
         // If any row throws, setTransactionSuccessful is never reached, and endTransaction rolls
         // back every row of this call.
         db.beginTransaction();
         try
         {
         for(Channel chan : vec)
         {
            // Clears the previous row's values before rebinding all ten parameters.
            stmt.clearBindings();
            // bindString throws IllegalArgumentException for null, so one channel with a null
            // field rolls back the whole batch, and the outer catch prints the error.
            stmt.bindString(1, chan.num);
            stmt.bindString(2, chan.name);
            stmt.bindString(3, chan.streamId);
            stmt.bindString(4, chan.icon);
            stmt.bindString(5, chan.categoryId);
            stmt.bindString(6, chan.archive);
            stmt.bindString(7, chan.archiveDuration);
            stmt.bindString(8, "");
            stmt.bindString(9, "");
            stmt.bindLong(10, chan.index);
            stmt.executeInsert();
         }
         db.setTransactionSuccessful();
         }
         finally
         {
            // In finally, so the transaction is ended and the database closed even when an insert
            // throws.
            db.endTransaction();
            db.close();
         }
      }
      catch(Exception ex){ex.printStackTrace();}
   }

   /**
    * Inserts one row through ContentValues; unlike insertChannels, a null field is stored as NULL
    * rather than aborting.
    */
   public final void insertChannel(Channel chan, String tbname)
   {
      try
      {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);

         SQLiteDatabase db = this.getWritableDatabase();
         ContentValues values = new ContentValues();

         values.put("channel_num", chan.num);
         values.put("channel_name", chan.name);
         values.put("channel_stream_id", chan.streamId);
         values.put("channel_stream_icon", chan.icon);
         values.put("channel_cat_id", chan.categoryId);
         values.put("channel_archive", chan.archive);
         values.put("channel_archive_duration", chan.archiveDuration);
         values.put("channel_cur_program", "");
         values.put("channel_cur_program_progress", "");
         values.put("channel_list_position", chan.index);

         db.insert(tbname, null, values);
         db.close();
      }
      catch(Exception ex){ex.printStackTrace();}
   }

   /**
    * Adds a row after trimming. The check below covers a full table, but nothing here tests
    * whether this channel's stream id is already stored.
    */
   public final void insertChannelUnique(Channel chan, String tbname)
   {
      try
      {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);
				 
         Log.d("LiveTvChannelsDB", "insertCatData: " + getChannelCount(tbname));
         
         // keep at most 20 entries: drop the rows of the first stored stream before adding
		 if (getChannelCount(tbname) >= 20) {
                final String oldestStreamId = this.getStreamId(tbname);
                Log.d("LiveTvChannelsDB", "insertHistoryCatChannelToPlaylistDB: " + oldestStreamId);
                // tbname is already stripped, so historyTable equals tbname.
                final String historyTable = tbname.replaceAll("[-,.:/+_]", "");
                this.ensureTable(historyTable);
                final SQLiteDatabase historyDb = this.getWritableDatabase();
                historyDb.delete(historyTable, "channel_stream_id = ?", new String[] { String.valueOf(oldestStreamId) });
                historyDb.close();
                Log.d("LiveTvChannelsDB", "insertHistoryCatChannelToPlaylistDB: " + getChannelCount(tbname));
            }


         SQLiteDatabase db = this.getWritableDatabase();
         ContentValues values = new ContentValues();

         values.put("channel_num", chan.num);
         values.put("channel_name", chan.name);
         values.put("channel_stream_id", chan.streamId);
         values.put("channel_stream_icon", chan.icon);
         values.put("channel_cat_id", chan.categoryId);
         values.put("channel_archive", chan.archive);
         values.put("channel_archive_duration", chan.archiveDuration);
         values.put("channel_cur_program", "");
         values.put("channel_cur_program_progress", "");
         values.put("channel_list_position", chan.index);

         db.insert(tbname, null, values);
         db.close();
      }
      catch (Exception ex) 
	  {
		  ex.printStackTrace();
	  }
   }
   
    /**
     * queryNumEntries counts the table's rows. The database is closed before returning, so callers
     * open it again with getWritableDatabase.
     */
    public final long getChannelCount(final String tbname) {
        String lastChannelTable;
        lastChannelTable = tbname.replaceAll("[-,.:/+_]", "");
        this.ensureTable(lastChannelTable);
        final SQLiteDatabase db = this.getReadableDatabase();
        final long i = DatabaseUtils.queryNumEntries(db, lastChannelTable);
        db.close();
        return i;
    }
	
	/**
	 * Reads the first row of a SELECT * with no ORDER BY and returns its channel_stream_id, or an
	 * empty string when the table has no rows.
	 */
	public final String getStreamId(final String tbname) {
        String streamId = "";
        String channelTable;
        channelTable = tbname.replaceAll("[-,.:/+_]", "");
        this.ensureTable(channelTable);
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery("SELECT * FROM " + channelTable, new String[0]);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                streamId = cursor.getString(cursor.getColumnIndex("channel_stream_id"));
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return streamId;
    }

   public final void clearChannels(String tbname)
   {
      try
      {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);

         SQLiteDatabase db = this.getWritableDatabase();
         // Deletes every row but keeps the table; ensureTable above creates an empty table for an
         // unknown name.
         String sel = "delete from "+ tbname;
         db.execSQL(sel);
         db.close();
      }
      catch(Exception ex){ex.printStackTrace();}
   }

   /**
    * Deletes every row with this stream id, duplicates included; exceptions are not caught here.
    */
   public final void removeChannel(Channel chan, String tbname)
   {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);
         SQLiteDatabase db = this.getWritableDatabase();
         db.delete(tbname, "channel_stream_id = ?", new String[]{ String.valueOf(chan.streamId) });
         db.close();
   }

   /**
    * Expects a stripped name. A failed lookup leaves exist false, so createTable still runs, and
    * its IF NOT EXISTS protects an existing table.
    */
   public final void ensureTable(String tbname)
   {
      // a failed lookup still falls through to creating the table
      boolean exist=false;
      try
      {
         SQLiteDatabase db = this.getReadableDatabase();
         Cursor cur = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{ tbname });
         if (cur != null)
         {
             if (cur.getCount() > 0)
             {
                 exist=true;
             }
             cur.close();
         }
      }
      catch(Exception ex){ex.printStackTrace();}

      if(!exist)
      {
         createTable(tbname);
      }
   }

   public final Vector<Channel> getChannels(String tbname)
   {
      try
      {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);

         SQLiteDatabase db = this.getReadableDatabase();

         // Cleared first, so an exception partway through returns an empty or partly filled
         // vector.
         channels.clear();
         Cursor cursor = db.rawQuery("SELECT * FROM " + tbname, new String[]{});

         // move to first row
         if (cursor != null)
         {
            if(cursor.moveToFirst())
            {
               do
               {
                  String num = cursor.getString(cursor.getColumnIndex("channel_num"));
                  String name = cursor.getString(cursor.getColumnIndex("channel_name"));
                  String streamId = cursor.getString(cursor.getColumnIndex("channel_stream_id"));
                  String streamIcon = cursor.getString(cursor.getColumnIndex("channel_stream_icon"));
                  String catId = cursor.getString(cursor.getColumnIndex("channel_cat_id"));
                  String archive = cursor.getString(cursor.getColumnIndex("channel_archive"));
                  String archiveDuration = cursor.getString(cursor.getColumnIndex("channel_archive_duration"));
                  String curProgram = cursor.getString(cursor.getColumnIndex("channel_cur_program"));
                  String curProgramProgress = cursor.getString(cursor.getColumnIndex("channel_cur_program_progress"));
                  String listposition = cursor.getString(cursor.getColumnIndex("channel_list_position"));

                  // listposition is passed on as the stored text; this method does no parsing.
                  channels.add(new Channel(num, name, streamId, streamIcon, catId, archive, archiveDuration, curProgramProgress, listposition));
               }
               while (cursor.moveToNext());
            }
            cursor.close();
         }
         cursor.close();
         db.close();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }

      return channels;
   }

   public final Vector<String> getChannelNames(String tbname)
   {
      try
      {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);

         SQLiteDatabase db = this.getReadableDatabase();

         // Holds one entry per row, duplicates included.
         channelNames.clear();
         Cursor cursor = db.rawQuery("SELECT * FROM " + tbname, new String[]{});

         // move to first row
         if (cursor != null)
         {
            if(cursor.moveToFirst())
            {
               do
               {
                  String name = cursor.getString(cursor.getColumnIndex("channel_name"));
                  channelNames.add(name);
               }
               while (cursor.moveToNext());
            }
            cursor.close();
         }
         cursor.close();
         db.close();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }

      return channelNames;
   }

   public Vector<String> channelNames = new Vector<>();
   public Vector<Channel> channels = new Vector<>();

   public Context context;
}
