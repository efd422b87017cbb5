/*
 * Creates and versions the single SQLite table behind AdVideoDatabase. Any version change, up or
 * down, drops the table and recreates it empty.
 */
package com.vm5.advideo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
  /**
   * Column names used as ContentValues keys and in queries. Each must match a column in
   * CREATE_TABLE_SQL.
   */
  public static final String COLUMN_ID = "_id";
  public static final String backgroundDownloadPath = "backgroundDownloadPath";
  public static final String backgroundUrl = "backgroundUrl";
  public static final String bannerDownloadedPath = "bannerDownloadedPath";
  public static final String bannerVideoUrl = "bannerVideoUrl";
  public static final String cmp_id = "cmp_id";
  public static final String contentDownloadedPath = "contentDownloadedPath";
  public static final String contentVideoUrl = "contentVideoUrl";
  public static final String content_type = "content_type";
  public static final String ctv_id = "ctv_id";
  public static final String detail = "detail";
  public static final String name = "name";
  public static final String played = "played";
  public static final String priority = "priority";
  public static final String ratio = "ad_video_ratio";
  public static final String referer = "referer";
  public static final String sid = "sid";
  
  public static String AD_VIDEOS_TABLE = "advideo_table";
  public static String DATABASE_NAME = "vm5_advideo";
  /**
   * Raising or lowering this number deletes every stored row the next time the database is opened.
   */
  public static int DB_VERSION = 7;
  /**
   * Built once when the class loads, from AD_VIDEOS_TABLE as it is then. Reassigning that
   * non-final field later does not change these SQL strings.
   */
  private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + AD_VIDEOS_TABLE + ";";
  /**
   * The column order here matches AdVideoDatabase.allColumns, which the positional reads in
   * cursorToModel depend on.
   */
  private static final String CREATE_TABLE_SQL = "CREATE TABLE " + AD_VIDEOS_TABLE + "( _id INTEGER PRIMARY KEY, ctv_id TEXT,cmp_id TEXT,bannerVideoUrl TEXT,contentVideoUrl INTEGER,played INTEGER,priority INTEGER,backgroundUrl TEXT,detail TEXT,referer TEXT,contentDownloadedPath TEXT,bannerDownloadedPath TEXT,backgroundDownloadPath TEXT,name TEXT,ad_video_ratio TEXT,content_type INTEGER,sid TEXT"+");";
  
  private SQLiteOpenHelper helper;

  public DBHelper(Context context) {
    super(context,  DATABASE_NAME, null , DB_VERSION);
  }

  @Override
  public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    sqLiteDatabase.execSQL(DROP_TABLE_SQL);
    onCreate(sqLiteDatabase);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    sqLiteDatabase.execSQL(DROP_TABLE_SQL);
    onCreate(sqLiteDatabase);
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
  }

  @Override
  public synchronized void close() {
    if (this.helper != null) helper.close();
    super.close();
  }
}
