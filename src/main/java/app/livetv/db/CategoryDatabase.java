/*
 * Stores LiveCategory records in one SQLite file, one table for each name the caller supplies, and
 * creates each table when it is first used. Every public method except deleteDb strips the
 * characters - , . : / + _ from the table name and calls ensureTable, which creates the table if
 * sqlite_master does not list it. The method then opens the database, runs its insert, delete or
 * select, and closes it. Reads clear the categories or categoryNames field, fill it and return
 * that same vector, so the next read refills the object an earlier caller holds.
 */
package app.livetv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import app.model.LiveCategory;

public final class CategoryDatabase extends SQLiteOpenHelper
{
   /**
    * The constructor passes version 1, so this runs only if that number is raised; the empty body
    * leaves every stored table as it is.
    */
   @Override public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {

   }

   /**
    * Left empty because tables are made per name by createTable when a method first needs one.
    */
   @Override public final void onCreate(SQLiteDatabase db)
   {
   }

   /**
    * Deletes the whole LiveTvCatDB111 file and every category table in it; the name must match the
    * one passed to super in the constructor.
    */
   public final void deleteDb()
   {
      try
      {
         if(context != null)
            context.deleteDatabase("LiveTvCatDB111");
      }
      catch(Exception ex){ex.printStackTrace();}
   }

   public CategoryDatabase(Context context)
   {
      super(context, "LiveTvCatDB111", null, 1);
      this.context = context;
   }

   /**
    * The name is concatenated into the SQL unchanged, so it must already be stripped; IF NOT
    * EXISTS makes a repeated call change nothing.
    */
   public final void createTable(String tbname)
   {
      try
      {
         SQLiteDatabase db = this.getWritableDatabase();
         db.execSQL("CREATE TABLE IF NOT EXISTS " + tbname + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, catid TEXT,catname TEXT,parentid TEXT,listposition TEXT)");
      }
      catch(Exception ex){ex.printStackTrace();}
   }

   public final void insertCategories(Vector<LiveCategory> vec, String tbname)
   {
      try
      {
         // For example "us-news.hd" becomes "usnewshd". Every method strips the same way, so
         // writes and reads for one caller name reach one table, and names differing only in these
         // characters share it.
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);

         SQLiteDatabase db = this.getWritableDatabase();
         // One ContentValues serves every row; each put overwrites its key, so no value carries
         // over from the previous category.
         ContentValues values = new ContentValues();

         for(LiveCategory cat : vec)
         {
            values.put("catid", cat.id);
            values.put("catname", cat.name);
            values.put("parentid", cat.parentId);
            values.put("listposition", cat.index);

            // Each insert commits on its own, so a failure partway through leaves the earlier rows
            // stored; id autoincrements, so a category inserted twice appears twice.
            db.insert(tbname, null, values);
         }
         db.close();
      }
      catch(Exception ex){ex.printStackTrace();}
   }

   public final void insertCategory(LiveCategory cat, String tbname)
   {
      try
      {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);

         SQLiteDatabase db = this.getWritableDatabase();
         ContentValues values = new ContentValues();

         values.put("catid", cat.id);
         values.put("catname", cat.name);
         values.put("parentid", cat.parentId);
         values.put("listposition", cat.index);

         db.insert(tbname, null, values);
         db.close();
      }
      catch (Exception ex) 
	  {
		  ex.printStackTrace();
	  }
   }

   public final void clearCategories(String tbname)
   {
      try
      {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         // Running ensureTable first means clearing an unknown name creates an empty table instead
         // of failing; the delete removes rows but keeps the table.
         ensureTable(tbname);

         SQLiteDatabase db = this.getWritableDatabase();
         String sel = "delete from "+ tbname;
         db.execSQL(sel);
         db.close();
      }
      catch(Exception ex){ex.printStackTrace();}
   }

   /**
    * Expects a name already stripped by the caller. If the lookup throws, exist stays false and
    * createTable runs anyway, and its IF NOT EXISTS keeps an existing table intact.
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

   public final Vector<LiveCategory> getCategories(String tbname)
   {
      try
      {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);

         SQLiteDatabase db = this.getReadableDatabase();

         // Cleared before the query, so an exception later on returns an empty or partly filled
         // vector.
         categories.clear();
         Cursor cursor = db.rawQuery("SELECT * FROM " + tbname, new String[]{});

         // move to first row
         if (cursor != null)
         {
            if(cursor.moveToFirst())
            {
               do
               {
                  String id = cursor.getString(cursor.getColumnIndex("catid"));
                  String name = cursor.getString(cursor.getColumnIndex("catname"));
                  String parentId = cursor.getString(cursor.getColumnIndex("parentid"));
                  String listposition = cursor.getString(cursor.getColumnIndex("listposition"));

                  // listposition is stored as TEXT and parsed here, so a stored "3" gives index 3;
                  // a non-numeric value throws NumberFormatException, the catch below ends the
                  // loop, and the rows read so far are returned.
                  categories.add(new LiveCategory(id, name, parentId, Integer.parseInt(listposition)));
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

      return categories;
   }

   public final Vector<String> getCategoryNames(String tbname)
   {
      try
      {
         tbname = tbname.replaceAll("[-,.:/+_]", "");
         ensureTable(tbname);

         SQLiteDatabase db = this.getReadableDatabase();

         // Holds one entry per row, duplicates included.
         categoryNames.clear();
         Cursor cursor = db.rawQuery("SELECT * FROM " + tbname, new String[]{});

         // move to first row
         if (cursor != null)
         {
            if(cursor.moveToFirst())
            {
               do
               {
                  String name = cursor.getString(cursor.getColumnIndex("catname"));
                  categoryNames.add(name);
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

      return categoryNames;
   }

   public Vector<String> categoryNames = new Vector<>();
   public Vector<LiveCategory> categories = new Vector<>();

   public Context context;
}
