/*
 * Keeps a local SQLite table of ad video records and tracks when each ad was played. A single
 * shared instance needs setContext and then open before any other call, because every query goes
 * through the database field that open sets. addAdVideo inserts or updates by ctv_id, setPlayed
 * stamps a play time, and syncList prunes rows missing from a fresh list and resets played markers
 * whose interval has passed. The read methods rebuild AdVideoModel objects through cursorToModel.
 * A played value of -1 marks an ad as not played since the last reset.
 */
package com.vm5.advideo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vm5.advideo.model.AdVideoModel;
import com.vm5.advideo.utils.VM5Log;
import com.vm5.advideo.view.AdVideoView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.PriorityQueue;

public class AdVideoDatabase
{
  public static String TAG = "AdVideoDatabase";
  /**
   * Created on the first getInstance call and shared by every caller after that.
   */
  private static AdVideoDatabase instance = null;
  /**
   * The order must match CREATE_TABLE_SQL and the positional indices 0–16 in cursorToModel. Moving
   * an entry would shift every field read.
   */
  private String[] allColumns = { "_id", "ctv_id", "cmp_id", "bannerVideoUrl", "contentVideoUrl", "played", "priority", "backgroundUrl", "detail", "referer", "contentDownloadedPath", "bannerDownloadedPath", "backgroundDownloadPath", "name", "ad_video_ratio", "content_type", "sid" };
  private Context context;
  private String[] ctvIdColumns = { "ctv_id" };
  private DBHelper dbHelper;
  private SQLiteDatabase database;
  private String[] playedColumns = { "played" };
  
  /**
   * The instance returned here has no context or open database until setContext and open have been
   * called.
   */
  public static AdVideoDatabase getInstance()
  {
    if (instance == null) {
      instance = new AdVideoDatabase();
    }
    return instance;
  }
  
  /**
   * Each call builds a new DBHelper, so open must follow to get a database from the new helper.
   */
  public void setContext(Context context)
  {
    this.context = context;
    this.dbHelper = new DBHelper(this.context);
  }
  
  /**
   * getWritableDatabase triggers DBHelper's onCreate, onUpgrade or onDowngrade when the table is
   * missing or the version differs.
   */
  public void open()
    throws SQLException
  {
    VM5Log.i(TAG, "open database");
    this.database = this.dbHelper.getWritableDatabase();
  }
  
  /**
   * Works as an upsert keyed on ctv_id. A new row starts with played = -1. An existing row keeps
   * its played value and ctv_id, and gets the new sid only if it is currently unplayed.
   */
  public void addAdVideo(AdVideoModel v)
  {
    VM5Log.v(TAG, "addAdVideo = " + v.getCtv_id());
    VM5Log.i(TAG, "add " + v.getName() + "to database");
    // This lookup decides between insert and update. Because only the count is used, at most one
    // row per ctv_id is created here.
    Cursor cursor = this.database.rawQuery("SELECT * FROM " + DBHelper.AD_VIDEOS_TABLE + " WHERE " + DBHelper.ctv_id + " is ?", new String[] { String.valueOf(v.getCtv_id()) });
    try
    {
      if (cursor.getCount() == 0)
      {
        try
        {
          ContentValues values = new ContentValues();
          values.put(DBHelper.ctv_id, v.getCtv_id());
          values.put(DBHelper.cmp_id, v.getCmp_id());
          values.put(DBHelper.bannerVideoUrl, v.getBannerVideoUrl());
          values.put(DBHelper.detail, v.getDetail());
          values.put(DBHelper.referer, v.getReferer());
          values.put(DBHelper.contentVideoUrl, v.getContentVideoUrl());
          values.put(DBHelper.backgroundUrl, v.getBackgroundUrl());
          // -1 is the not-played marker that setPlayed and syncList test against.
          values.put(DBHelper.played, Integer.valueOf(-1));
          values.put(DBHelper.name, v.getName());
          values.put(DBHelper.ratio, v.getAdVideoRatio());
          values.put(DBHelper.backgroundDownloadPath, v.getBackgroundDownloadPath());
          values.put(DBHelper.contentDownloadedPath, v.getContentDownloadedPath());
          values.put(DBHelper.bannerDownloadedPath, v.getBannerDownloadedPath());
          values.put(DBHelper.priority, Integer.valueOf(v.getPriority()));
          values.put(DBHelper.content_type, Integer.valueOf(v.getContentType()));
          values.put(DBHelper.sid, v.getSid());
          this.database.insert(DBHelper.AD_VIDEOS_TABLE, null, values);
          VM5Log.v(TAG, "New ! " + v.getCtv_id() + " add it!");
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        VM5Log.v(TAG, v.getCtv_id() + " already have it! updating");
        ContentValues values = new ContentValues();
        values.put(DBHelper.cmp_id, v.getCmp_id());
        values.put(DBHelper.bannerVideoUrl, v.getBannerVideoUrl());
        values.put(DBHelper.detail, v.getDetail());
        values.put(DBHelper.referer, v.getReferer());
        values.put(DBHelper.contentVideoUrl, v.getContentVideoUrl());
        values.put(DBHelper.backgroundUrl, v.getBackgroundUrl());
        values.put(DBHelper.name, v.getName());
        values.put(DBHelper.ratio, v.getAdVideoRatio());
        values.put(DBHelper.backgroundDownloadPath, v.getBackgroundDownloadPath());
        values.put(DBHelper.contentDownloadedPath, v.getContentDownloadedPath());
        values.put(DBHelper.bannerDownloadedPath, v.getBannerDownloadedPath());
        values.put(DBHelper.priority, Integer.valueOf(v.getPriority()));
        values.put(DBHelper.content_type, Integer.valueOf(v.getContentType()));
        // getPlayedTime returns -1 both for an unplayed row and for a failed lookup. So an ad
        // played within its interval keeps its old sid, and an unplayed ad takes the new one.
        if (getPlayedTime(v.getCtv_id()) == -1L)
        {
          VM5Log.v(TAG, "Ad interval over refresh sid");
          values.put(DBHelper.sid, v.getSid());
        }
        else
        {
          VM5Log.v(TAG, "Ad still in interval not updating sid");
        }
        this.database.beginTransaction();
        try
        {
          this.database.update(DBHelper.AD_VIDEOS_TABLE, values, "ctv_id=?", new String[] { v.getCtv_id() });
          this.database.setTransactionSuccessful();
        }
        finally
        {
          this.database.endTransaction();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // The cursor is closed on every path, including when the update throws.
      cursor.close();
    }
  }
  
  /**
   * Returns an empty queue when the table is empty or the query fails. The queue has no
   * comparator, so poll order follows the elements' natural ordering. The SQL "priority ASC" sort
   * only decides the order they are offered in.
   */
  public PriorityQueue getLoadedAdVideoQueue()
  {
    PriorityQueue queue = new PriorityQueue<>();
    VM5Log.i(TAG, "getLoadedAdVideoQueue");
    Cursor cursor = null;
    try
    {
      cursor = this.database.query(DBHelper.AD_VIDEOS_TABLE, this.allColumns, null, null, null, null, "priority ASC");
      // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
      // never runs.
      cursor.moveToFirst();
      while (!cursor.isAfterLast())
      {
        queue.offer(cursorToModel(cursor));
        cursor.moveToNext();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return queue;
  }
  
  /**
   * Builds a comma-joined list of ctv_ids in _id order, with a trailing comma. Example: two rows
   * "a" and "b" give "a,b,", and an empty table or a failed query gives "".
   */
  public String getLoadedList()
  {
    new ArrayList<>();
    Cursor cursor = null;
    String list = "";
    try
    {
      cursor = this.database.query(DBHelper.AD_VIDEOS_TABLE, this.ctvIdColumns, null, null, null, null, "_id ASC");
      cursor.moveToFirst();
      list = "";
      while (!cursor.isAfterLast())
      {
        list = list + cursor.getString(cursor.getColumnIndex(DBHelper.ctv_id)) + ",";
        cursor.moveToNext();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * Rows come back in _id (insertion) order. On failure the list holds whatever rows were read
   * before the exception.
   */
  public ArrayList<AdVideoModel> getLoadedAdModelArrayList()
  {
    VM5Log.i(TAG, "getLoadedAdModelArrayList");
    ArrayList<AdVideoModel> list = new ArrayList<>();
    Cursor cursor = null;
    try
    {
      cursor = this.database.query(DBHelper.AD_VIDEOS_TABLE, this.allColumns, null, null, null, null, "_id ASC");
      cursor.moveToFirst();
      while (!cursor.isAfterLast())
      {
        list.add(cursorToModel(cursor));
        cursor.moveToNext();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }
  
  /**
   * The "played = -1" condition means only the first play is stamped. Later calls leave that
   * timestamp alone until a reset sets it back to -1.
   */
  public void setPlayed(AdVideoModel ad)
  {
    ContentValues values = new ContentValues();
    values.put(DBHelper.played, Long.valueOf(System.currentTimeMillis()));
    this.database.beginTransaction();
    try
    {
      this.database.update(DBHelper.AD_VIDEOS_TABLE, values, "ctv_id=? AND played = -1", new String[] { ad.getCtv_id() });
      this.database.setTransactionSuccessful();
      return;
    }
    finally
    {
      this.database.endTransaction();
    }
  }
  
  /**
   * Returns the played value of the last matching row. It returns -1 for a null ad, for no
   * matching row, for an unplayed ad, or when the query fails.
   */
  public long getPlayedTime(AdVideoModel ad)
  {
    long l = -1L;
    if (ad == null)
    {
      VM5Log.e(TAG, "getPlayedTime ad is null!!");
      return -1L;
    }
    new ArrayList<>();
    Cursor cursor = null;
    try
    {
      cursor = this.database.query(DBHelper.AD_VIDEOS_TABLE, this.playedColumns, "ctv_id=?", new String[] { ad.getCtv_id() }, null, null, null);
      cursor.moveToFirst();
      l = -1L;
      while (!cursor.isAfterLast())
      {
        l = cursor.getLong(cursor.getColumnIndex(DBHelper.played));
        cursor.moveToNext();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return l;
  }
  
  /**
   * Same lookup keyed by a raw id. An empty id returns -1 without a query, and the id must not be
   * null because equals is called on it.
   */
  public long getPlayedTime(String ctv_id)
  {
    long l = -1L;
    if (ctv_id.equals("")) {
      return -1L;
    }
    new ArrayList<>();
    Cursor cursor = null;
    try
    {
      cursor = this.database.query(DBHelper.AD_VIDEOS_TABLE, this.playedColumns, "ctv_id=?", new String[] { ctv_id }, null, null, null);
      cursor.moveToFirst();
      l = -1L;
      while (!cursor.isAfterLast())
      {
        l = cursor.getLong(cursor.getColumnIndex(DBHelper.played));
        cursor.moveToNext();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return l;
  }
  
  /**
   * Runs in one transaction. Any loaded row whose model is not found in newAdList (by
   * AdVideoModel.equals) is deleted. A kept row whose played time is more than
   * AD_VIDEO_MINIMUM_INTERVAL ago is set back to -1.
   */
  public void syncList(ArrayList<AdVideoModel> newAdList)
  {
    // The snapshot is read before the transaction starts, so the loop works over rows as they were
    // at that moment.
    ArrayList<AdVideoModel> loadedList = getLoadedAdModelArrayList();
    this.database.beginTransaction();
    try
    {
      Iterator<AdVideoModel> iterator = loadedList.iterator();
      while (iterator.hasNext())
      {
        AdVideoModel model = iterator.next();
        if (!newAdList.contains(model))
        {
          this.database.delete(DBHelper.AD_VIDEOS_TABLE, "ctv_id=?", new String[] { model.getCtv_id() });
        }
        else if (System.currentTimeMillis() - getInstance().getPlayedTime(model) > AdVideoView.AD_VIDEO_MINIMUM_INTERVAL)
        {
          // This opens a transaction nested inside the outer one. The changes become permanent
          // only when the outer transaction in this method ends successfully.
          resetAdPlayedTime(model);
          VM5Log.v(TAG, "Resetting Ad " + model.getName() + " played value to -1");
        }
      }
      this.database.setTransactionSuccessful();
      return;
    }
    finally
    {
      this.database.endTransaction();
    }
  }
  
  /**
   * Marks every row as unplayed in a single update.
   */
  public void resetPlayedTime()
  {
    ContentValues values = new ContentValues();
    values.put(DBHelper.played, Integer.valueOf(-1));
    this.database.beginTransaction();
    try
    {
      this.database.update(DBHelper.AD_VIDEOS_TABLE, values, null, null);
      this.database.setTransactionSuccessful();
      return;
    }
    finally
    {
      this.database.endTransaction();
    }
  }
  
  /**
   * Marks only the rows with this ad's ctv_id as unplayed.
   */
  public void resetAdPlayedTime(AdVideoModel ad)
  {
    ContentValues values = new ContentValues();
    values.put(DBHelper.played, Integer.valueOf(-1));
    this.database.beginTransaction();
    try
    {
      this.database.update(DBHelper.AD_VIDEOS_TABLE, values, "ctv_id =?", new String[] { ad.getCtv_id() });
      this.database.setTransactionSuccessful();
      return;
    }
    finally
    {
      this.database.endTransaction();
    }
  }
  
  /**
   * Closing the helper closes the database. open must be called again before any further query.
   */
  public void close()
  {
    VM5Log.i(TAG, "close databe");
    if ((this.dbHelper != null) && (this.database.isOpen())) {
      this.dbHelper.close();
    }
  }
  
  /**
   * Clears all play stamps first, so every ad in the returned queue has played = -1.
   */
  public PriorityQueue flushAdVideoQueue()
  {
    resetPlayedTime();
    return getLoadedAdVideoQueue();
  }
  
  /**
   * Returns the model for the last matching row, or null if there is no match or the query fails.
   */
  public AdVideoModel getAdVideoWithCtvId(String ctv_id)
  {
    AdVideoModel model = null;
    Cursor cursor = null;
    try
    {
      cursor = this.database.query(DBHelper.AD_VIDEOS_TABLE, this.allColumns, "ctv_id=?", new String[] { ctv_id }, null, null, null);
      cursor.moveToFirst();
      model = null;
      while (!cursor.isAfterLast())
      {
        model = cursorToModel(cursor);
        cursor.moveToNext();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return model;
  }
  
  /**
   * Reads by column position, so the cursor must use the allColumns order. Index 0 (_id) is
   * skipped. The result is null only when the cursor is null.
   */
  private static AdVideoModel cursorToModel(Cursor cursor)
  {
    AdVideoModel model = null;
    if (cursor != null)
    {
      model = new AdVideoModel();
      model.setCtv_id(cursor.getString(1));
      model.setCmp_id(cursor.getString(2));
      model.setBannerVideoUrl(cursor.getString(3));
      model.setContentVideoUrl(cursor.getString(4));
      model.setPlayed(cursor.getLong(5));
      model.setPriority(cursor.getInt(6));
      model.setBackgroundUrl(cursor.getString(7));
      model.setDetail(cursor.getString(8));
      model.setReferer(cursor.getString(9));
      model.setContentDownloaded(cursor.getString(10));
      model.setBannerDownloadedPath(cursor.getString(11));
      model.setBackgroundDownloadPath(cursor.getString(12));
      model.setName(cursor.getString(13));
      model.setAdVideoRatio(cursor.getString(14));
      model.setContentType(cursor.getInt(15));
      model.setSid(cursor.getString(16));
    }
    return model;
  }
}
