/*
 * Keeps the app's SQLite file delicacy.db, which holds one table of food places, and answers
 * queries and updates against it. It picks where the file lives: external storage when
 * DeviceUtils.hasStorage(true) and the storage permission both hold, otherwise the internal
 * databases directory. It can seed the file from the raw resource R.raw.delicacy. Every read and
 * write goes through getWritableDatabase, which lazily opens one shared handle; closeDB and both
 * copy methods close that handle so the next call reopens at the current path. Search methods
 * build SQL text by wrapping earlier queries in "SELECT * FROM (...) WHERE ..." layers and run it
 * through doQuery.
 */
package com.pelrovel.app.delicacy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.PermissionHelper;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.update.UpdateHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonDBHelper {

	/**
	 * Used to resolve storage paths, open the raw resource and construct UpdateHelper; the
	 * constructor stores it and nothing else.
	 */
	private Context context = null;

	/**
	 * Shared handle, opened lazily by getWritableDatabase and closed by closeDB; it is null until
	 * the first call.
	 */
	private SQLiteDatabase db = null;

	public CommonDBHelper(Context ctx) {
		this.context = ctx;
	}

	private static String getInertnalDbDirPath(Context context) {
		// getDatabasePath("db") yields something like ".../databases/db", and dropping the last
		// two characters leaves ".../databases/" with its trailing separator, which getDBPath then
		// detects.
		String dbPath = context.getDatabasePath("db").getAbsolutePath();

		// Strip the trailing "db" name to keep only the directory.
		String dbDirPath = dbPath.substring(0, dbPath.length() - 2);
		return dbDirPath;
	}

	/**
	 * Returns the opened database, opening it again when it is closed.
	 * 
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase getWritableDatabase() {
		// The path is recomputed on each call, so a change in storage permission can point a
		// reopen at a different file.
		String dbPath = getDBPath(context);
		if (db == null || !db.isOpen()) {
			Log.e("QQQQ", "get new db...");
			try {
				// The open is tried only when there is no handle or the previous one was closed;
				// an already open handle is returned as is.
				db = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e1) {
				Log.e("QQQQ", "open db failed, force copying db...");
				e1.printStackTrace();
				// On a failed open, UpdateHelper is asked to update the database and the open is
				// retried once; if the retry also fails, its exception reaches the caller.
				UpdateHelper helper = new UpdateHelper(context);
				helper.updateDatabaseWithoutThrowException();
				db = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.OPEN_READWRITE);
			}
		}
		return db;
	}

	/**
	 * Any exception from File.delete is caught and printed, so the caller gets no sign that the
	 * delete failed.
	 */
	public void deleteInternalDatabase(String filePath) {
		try {
			File file = new File(filePath);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copy db from resource to the db path whether the db file exists or not.
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void forceCopyDBFromAsset(Context context) throws Exception {
		// The existing file is deleted first, then the resource is copied whether or not the file
		// was there.
		Log.e("QQQQ", "force copy db from asset...");
		// First, delete the existing database file.
		if (isDataBaseExist(context)) {
			Log.e("QQQQ", "db is exist, delete db...");
			// This uses the same test as getDBPathDirectory, so the file that gets deleted is the
			// one that getDBPath would open.
			if (DeviceUtils.hasStorage(true)) {
				if (PermissionHelper.checkStoragePermission(context)) {
					deleteSDcardDBData();
				} else {
					deleteInternalDatabase(getDBPath(context));
				}
			} else {
				deleteInternalDatabase(getDBPath(context));
			}
		}

		try {
			// Copy failures are only printed, so the method can return normally even when no
			// database file was written.
			copyFile(context.getResources().openRawResource(R.raw.delicacy),
					getDBPath(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closing the handle makes the next getWritableDatabase open the freshly copied file
		// rather than keep the old one.
		closeDB();
	}

	/**
	 * Copy db from resource while only the db is not exist.
	 * 
	 * @param context
	 */
	public void copyDBFromAsset(Context context) {
		Log.e("QQQQ", "copy db from asset...");
		// An existing file is kept untouched; this method seeds only a missing database.
		if (isDataBaseExist(context)) {
			Log.e("QQQQ", "db is exist, no need to copy");
		} else {
			try {
				copyFile(
						context.getResources().openRawResource(R.raw.delicacy),
						getDBPath(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		closeDB();
	}

	/**
	 * True when the resolved database path lies under the external storage root.
	 */
	private boolean isDbInSDcard() {
		return getDBPath(context).contains(
				Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * Streams the source into dstPath in 1024-byte chunks and closes both streams, whether the
	 * copy succeeds or not.
	 */
	private void copyFile(InputStream is, String dstPath) {
		OutputStream os = null;
		try {
			// The parent directory comes from getDBPathDirectory, not from dstPath; both callers
			// pass getDBPath, so the two agree.
			File dstFileDir = new File(getDBPathDirectory(context));
			dstFileDir.mkdirs();

			os = new FileOutputStream(dstPath);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}

			is.close();
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// After an IOException the partly written file is deleted, so an incomplete copy does
			// not remain as the database; a FileNotFoundException writes nothing, so nothing needs
			// removing.
			new File(dstPath).delete();
		} finally {
			// The input stream is closed again here because the try block's own close is skipped
			// when an exception occurs.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Looks for the file at the current path only, so a copy held in the other storage location
	 * does not count.
	 */
	private boolean isDataBaseExist(Context context) {
		File dbFile = new File(getDBPath(context));
		return dbFile.exists();
	}

	/**
	 * Joins the directory and "delicacy.db", adding a separator only when the directory lacks one.
	 * For example, ".../databases/" gives ".../databases/delicacy.db".
	 */
	public static String getDBPath(Context context) {
		String dbDirPath = getDBPathDirectory(context);
		String fullPath = null;
		boolean isEndWithSeperator = dbDirPath.endsWith(File.separator) ? true
				: false;
		if (isEndWithSeperator) {
			fullPath = dbDirPath + "delicacy.db";
		} else {
			fullPath = dbDirPath + File.separator + "delicacy.db";
		}
		return fullPath;
	}

	/**
	 * Any exception from the storage or permission checks falls back to the internal path, so this
	 * method always returns a directory.
	 */
	private static String getDBPathDirectory(Context context) {
		String dbDirPath;
		try {
			// If sdCard exist, always perfer to use sdCard dir first.
			if (DeviceUtils.hasStorage(true)) {
				if (PermissionHelper.checkStoragePermission(context)) {
					dbDirPath = getDBPathDirOnSDcard();
				} else {
					dbDirPath = getInertnalDbDirPath(context);
				}
			} else {
				// Use internal storage instead.
				dbDirPath = getInertnalDbDirPath(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Use internal storage instead.
			dbDirPath = getInertnalDbDirPath(context);
		}
		return dbDirPath;
	}

	/**
	 * The "-journal" file is removed only when the main file existed.
	 */
	private void deleteSDcardDBData() {
		File file = new File(getDBPathDirOnSDcard() + File.separator + "delicacy.db");
		if (file.exists()) {
			file.delete();
			File file2 = new File(getDBPathDirOnSDcard() + File.separator + "delicacy.db-journal");
			if(file2.exists()) {
				file2.delete();
			}
				
		}
	}

	/**
	 * A writable external root gets the app-specific subdirectory appended; otherwise the root
	 * path itself is returned.
	 */
	private static String getDBPathDirOnSDcard() {
		File sdcard = Environment
				.getExternalStorageDirectory();
		String dbDirPath;
		if (sdcard != null && sdcard.canWrite()) {
			dbDirPath = sdcard.getAbsolutePath()
					+ "/Android/data/com.pelrovel.delicacy";
		} else {
			dbDirPath = sdcard.getAbsolutePath();
		}

		return dbDirPath;
	}

	/**
	 * A null handle is logged and ignored.
	 */
	public void createTable(SQLiteDatabase db) {
		if(db == null) {
			Log.e("QQQQ", "db is null");
			return;
		}
		// "if not exists" makes repeated calls harmless; it never changes an existing table.
		final String DATABASE_CREATE_TABLE = "create table if not exists delicacy"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "ITEM_COUNTY char(20),ITEM_SECTION char(20),ITEM_NAME char(100),"
				+ "ITEM_PHONE char(40),ITEM_ADDRESS char(200),ITEM_MENU char(200),"
				+ "ITEM_OPEN_TIME char(255),ITEM_STAR_POINT INTEGER,ITEM_REMARK char(255),"
				+ "ITEM_COMMENT char(100),ITEM_LONGITUDE DOUBLE,ITEM_LATITUDE DOUBLE,"
				+ "ITEM_FOODTYPE char(40),ITEM_BACKUP_CAHR char(40),ITEM_BACKUP_INT INTEGER,"
				+ "ITEM_UNIQUE_ID char(255),ITEM_DISTANCE DOUBLE" + ");";

		db.execSQL(DATABASE_CREATE_TABLE);
	}

	/**
	 * Shared listing filter: rows whose ITEM_COMMENT contains '結束營業' or equals '暫時下架' are hidden,
	 * and rows come back in ascending _id order.
	 */
	private static final String QUERY_ALL = "SELECT * FROM delicacy WHERE "
			+ "ITEM_COMMENT not like '%結束營業%' AND "
			+ "ITEM_COMMENT != '暫時下架' ORDER BY _id ASC";

	public Cursor getAll() {
		return getWritableDatabase().rawQuery(QUERY_ALL, null);
	}

	/**
	 * Returns visible rows whose _id is at least bound, with the same hiding rules as QUERY_ALL.
	 */
	public Cursor getNewComing(int bound) {
		String query = "Select * from delicacy where _id >= " + bound + " AND "
				+ "ITEM_COMMENT not like '%結束營業%' AND "
				+ "ITEM_COMMENT != '暫時下架'";
		return getWritableDatabase().rawQuery(query, null);
	}

	/**
	 * Visible rows sorted by ITEM_STORE_SCORE, highest first.
	 */
	public Cursor getOrderedByStoreScore() {
		String query = "Select * from delicacy where ITEM_COMMENT"
				+ " not like '%結束營業%' AND ITEM_COMMENT"
				+ " != '暫時下架' ORDER BY ITEM_STORE_SCORE"
				+ " DESC";
		return getWritableDatabase().rawQuery(query, null);
	}

	/**
	 * No ITEM_COMMENT filter here, so hidden rows are included.
	 */
	private static final String QUERY_ALL_INCLUDE_CLOSED = "SELECT * FROM delicacy";
	
	public Cursor getAllIncludingClosed() {
		return getWritableDatabase().rawQuery(QUERY_ALL_INCLUDE_CLOSED, null);
	}

	private static final String QUERY_LAST_ROW = "SELECT * FROM delicacy ORDER BY _id DESC LIMIT 1";

	/**
	 * Returns the highest _id in the table, or 38000 when the table is empty or anything fails.
	 */
	public int getLastIndex() {
		try {
			Cursor cur = getWritableDatabase().rawQuery(QUERY_LAST_ROW, null);
			// Column 0 is _id, because the table definition puts _id first and the query selects
			// "*".
			String lastIndex = "38000"; // default value if table is empty.
			if (cur != null && cur.getCount() != 0) {
				cur.moveToFirst();
				lastIndex = cur.getString(0);
			}
			int lastIndexInt = Integer.parseInt(lastIndex);
			// The cursor is closed on the empty-table path as well.
			cur.close();
			return lastIndexInt;
		} catch (Exception e) {
			e.printStackTrace();
			return 38000;
		}
	}

	/**
	 * SQLite matches column names without regard to case, so "_ID" refers to the _id column.
	 */
	private static final String QUERY_PARTIAL = "SELECT * FROM delicacy WHERE _ID < 3500";

	public Cursor getPartial() {
		return getWritableDatabase().rawQuery(QUERY_PARTIAL, null);
	}

	@SuppressWarnings("rawtypes")
	public void insertToDbByJSON(JSONObject obj) {
		// Each JSON key is used directly as a column name and each value is stored as a string,
		// for example {"ITEM_NAME":"x"} fills ITEM_NAME.
		ContentValues args = new ContentValues();
		Iterator iterator = obj.keys();
		try {
			// 遍例json，并且插入数据
			while (iterator.hasNext()) {
				String keyValue = (String) iterator.next();
				args.put(keyValue, obj.getString(keyValue));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// SQLiteDatabase.insert returns -1 rather than throwing when the row cannot be inserted;
		// that result is discarded here.
		getWritableDatabase().insert("delicacy", null, args);
	}

	/**
	 * Inserts one row and returns its new row id, or -1 if the insert fails.
	 */
	public long create(String ITEM_COUNTY_VALUE, String ITEM_SECTION_VALUE,
			String ITEM_NAME_VALUE, String ITEM_PHONE_VALUE,
			String ITEM_ADDRESS_VALUE, String ITEM_MENU_VALUE,
			String ITEM_OPEN_TIME_VALUE, int ITEM_STAR_POINT_VALUE,
			String ITEM_REMARK_VALUE, String ITEM_COMMENT_VALUE,
			double ITEM_LONGITUDE_VALUE, double ITEM_LATITUDE_VALUE,
			String ITEM_FOODTYPE_VALUE, String ITEM_BACKUP_CAHR_VALUE,
			int ITEM_BACKUP_INT_VALUE, String ITEM_UNIQUE_ID_VALUE) {
		String encNameStr = "";
		// Underscores in the name become spaces before encoding; for example "a_b" becomes "a b".
		if (ITEM_NAME_VALUE.contains("_")) {
			encNameStr = ITEM_NAME_VALUE.replaceAll("_", " ");
		} else {
			encNameStr = ITEM_NAME_VALUE;
		}
		// ITEM_NAME is stored as the output of StringEncrypter, not as plain text.
		encNameStr = StringEncrypter.encrypt("myfish", encNameStr);
		// ITEM_LONGITUDE is stored as a value that StringEncrypter.encryptLong computes from both
		// coordinates, while ITEM_LATITUDE is stored unchanged. The nearby queries subtract
		// ITEM_LATITUDE/100 from the stored longitude before comparing it with a longitude range.
		double encLong = StringEncrypter.encryptLong(ITEM_LONGITUDE_VALUE,
				ITEM_LATITUDE_VALUE);
		ContentValues args = new ContentValues();
		args.put("ITEM_COUNTY", ITEM_COUNTY_VALUE);
		args.put("ITEM_SECTION", ITEM_SECTION_VALUE);
		args.put("ITEM_NAME", encNameStr);
		args.put("ITEM_PHONE", ITEM_PHONE_VALUE);
		args.put("ITEM_ADDRESS", ITEM_ADDRESS_VALUE);
		args.put("ITEM_MENU", ITEM_MENU_VALUE);
		args.put("ITEM_OPEN_TIME", ITEM_OPEN_TIME_VALUE);
		args.put("ITEM_STAR_POINT", ITEM_STAR_POINT_VALUE);
		args.put("ITEM_REMARK", ITEM_REMARK_VALUE);
		args.put("ITEM_COMMENT", ITEM_COMMENT_VALUE);
		args.put("ITEM_LONGITUDE", encLong);
		args.put("ITEM_LATITUDE", ITEM_LATITUDE_VALUE);
		args.put("ITEM_FOODTYPE", ITEM_FOODTYPE_VALUE);
		args.put("ITEM_BACKUP_CAHR", ITEM_BACKUP_CAHR_VALUE);
		args.put("ITEM_BACKUP_INT", ITEM_BACKUP_INT_VALUE);
		args.put("ITEM_UNIQUE_ID", ITEM_UNIQUE_ID_VALUE);
		// Distance starts at 0 and is later set by updateDistance.
		args.put("ITEM_DISTANCE", "0");
		long insertId = getWritableDatabase()
				.insert("delicacy", null, args);
		return insertId;
	}

	/**
	 * Returns the number of rows removed, which is 0 when no row has that id.
	 */
	public int delete(long rowId) {
		return getWritableDatabase().delete("delicacy",
				"_id=" + rowId, null);
	}

	/**
	 * index is placed directly into the WHERE text, so it must be a bare numeric id.
	 */
	public int updateStarPoint(String index, int startPoint) {
		ContentValues args = new ContentValues();
		args.put("ITEM_STAR_POINT", startPoint);
		return getWritableDatabase().update("delicacy",
				args, "_id=" + index, null);
	}

	/**
	 * Thumb counts are stored in ITEM_BACKUP_INT.
	 */
	public int updateThumbsPoint(String index, int thumbsNum) {
		ContentValues args = new ContentValues();
		args.put("ITEM_BACKUP_INT", thumbsNum);
		return getWritableDatabase().update("delicacy",
				args, "_id=" + index, null);
	}

	public void updateDistance(String index, double distance) {
		ContentValues args = new ContentValues();
		args.put("ITEM_DISTANCE", distance);
		// Here the id is passed as a bound argument instead of being concatenated into the SQL.
		String[] whereArgs = { index };
		getWritableDatabase().update("delicacy", args,
				"_id=?", whereArgs);
	}

	/**
	 * Maps a sort type to an ORDER BY suffix; any value other than the two named cases orders by
	 * ITEM_THUMB_NUM.
	 */
	private String orderBySortTypeStr(int sortType) {
		String s = "";
		if (sortType == EnvProperty.SORT_TYPE_NOT_SORT) {
			s = " ORDER BY _id DESC";
		} else if (sortType == EnvProperty.SORT_TYPE_SORT_BY_GOOD_STORE) {
			s = " ORDER BY ITEM_STORE_SCORE DESC";
		} else if (sortType == EnvProperty.SORT_TYPE_SORT_BY_THUMB) {
			s = " ORDER BY ITEM_THUMB_NUM DESC";
		} else {
			s = " ORDER BY ITEM_THUMB_NUM DESC";
		}
		return s;
	}

	/**
	 * Returns "" when either coordinate is 0 or range is -1, so the caller's wrapper query then
	 * has no WHERE clause.
	 */
	private String queryNearbyStr(double longitude, double latitude, double range) {
		String s = "";
		if (longitude != 0 && latitude != 0 && range != -1) {
			// The box extends range degrees each way on both axes with strict bounds. For example,
			// longitude 121.5 with range 0.01 accepts adjusted longitudes strictly between 121.49
			// and 121.51.
			double longUpper = longitude + range;
			double longLower = longitude - range;

			double latiUpper = latitude + range;
			double latiLower = latitude - range;

			String queryStr = "";
			queryStr = " WHERE ITEM_LONGITUDE- ("
					+ "ITEM_LATITUDE/100) < " + longUpper + " AND "
					+ "ITEM_LONGITUDE- (ITEM_LATITUDE"
					+ "/100) > " + longLower + " AND ITEM_LATITUDE"
					+ " < " + latiUpper + " AND ITEM_LATITUDE"
					+ " > " + latiLower + " AND ITEM_COMMENT"
					+ " != '暫時下架' AND ITEM_COMMENT"
					+ " not like '%結束營業%'";
			// Rows inside the box come back nearest first, using the stored ITEM_DISTANCE.
			s = queryStr + " ORDER BY ITEM_DISTANCE ASC";
		}

		return s;
	}

	/**
	 * Returns up to 5 random visible rows near the point, excluding comments containing '新北好證';
	 * with a coordinate of 0 it returns getAll instead.
	 */
	public Cursor queryNearbyRandomItems(double longitude, double latitude,
			double range) {
		Cursor result;
		if (longitude != 0 && latitude != 0) {
			double longUpper = longitude + range;
			double longLower = longitude - range;

			double latiUpper = latitude + range;
			double latiLower = latitude - range;

			String queryStr = "";
			queryStr = "SELECT * FROM delicacy"
					+ " WHERE ITEM_LONGITUDE- ("
					+ "ITEM_LATITUDE/100) < " + longUpper + " AND "
					+ "ITEM_LONGITUDE- (ITEM_LATITUDE"
					+ "/100) > " + longLower + " AND ITEM_LATITUDE"
					+ " < " + latiUpper + " AND ITEM_LATITUDE"
					+ " > " + latiLower + " AND ITEM_COMMENT"
					+ " != '暫時下架' AND ITEM_COMMENT"
					+ " NOT LIKE '%新北好證%' AND ITEM_COMMENT not like '%結束營業%'"
					+ " ORDER BY Random() LIMIT " + "5";

			result = doQuery(queryStr);

			// if the result is not enough, then increase the range and random
			// again.
			if (result.getCount() < 3) {
				// With fewer than 3 hits, the cursor is closed and the search is repeated with a
				// box four times as wide: a range of 0.01 becomes 0.04, then 0.16, and so on.
				result.close();
				result = queryNearbyRandomItems(longitude, latitude, range * 4);
			}

		} else {
			result = getAll();
		}
		return result;
	}

	/**
	 * Builds the query in stages: location box, keyword groups, food type, source, sort order and
	 * limit. If either coordinate is 0, every filter is skipped and getAll is returned.
	 */
	public Cursor queryNearbyItems(String foodType, String keywords,
			double longitude, double latitude, double range, boolean isSpecial,
			int sortType, boolean isLimit, String source) {
		Cursor cursor;
		if (longitude != 0 && latitude != 0) {
			double longUpper = longitude + range;
			double longLower = longitude - range;

			double latiUpper = latitude + range;
			double latiLower = latitude - range;

			String queryStr = "";
			// The special variant keeps only comments containing '月費' and does not apply the
			// hiding rules.
			if (isSpecial) {
				queryStr = "SELECT * FROM delicacy"
						+ " WHERE ITEM_LONGITUDE- ("
						+ "ITEM_LATITUDE/100) < " + longUpper
						+ " AND ITEM_LONGITUDE- ("
						+ "ITEM_LATITUDE/100) > " + longLower
						+ " AND ITEM_LATITUDE < " + latiUpper
						+ " AND ITEM_LATITUDE > " + latiLower
						+ " AND ITEM_COMMENT LIKE '%月費%'";
			} else {
				queryStr = "SELECT * FROM delicacy"
						+ " WHERE ITEM_LONGITUDE- ("
						+ "ITEM_LATITUDE/100) < " + longUpper
						+ " AND ITEM_LONGITUDE- ("
						+ "ITEM_LATITUDE/100) > " + longLower
						+ " AND ITEM_LATITUDE < " + latiUpper
						+ " AND ITEM_LATITUDE > " + latiLower
						+ " AND ITEM_COMMENT != '暫時下架' AND "
						+ "ITEM_COMMENT not like '%結束營業%'";
			}

			// A blank keyword string adds no clause; otherwise each non-empty token becomes a
			// group of four LIKE tests, and the groups are joined by searchLogic.
			if (keywords.trim().length() != 0) {
				String[] keyWordsArr;
				String searchLogic;
				// Only a literal " or " switches to OR; otherwise tokens split on single spaces
				// must all match. For example, "rice noodle" needs both words.
				if (keywords.contains(" or ")) {
					keyWordsArr = keywords.trim().split(" or ");
					searchLogic = " OR ";
				} else {
					keyWordsArr = keywords.trim().split(" ");
					searchLogic = " AND ";
				}
				queryStr += " AND (";
				for (int i = 0; i < keyWordsArr.length; i++) {
					if (keyWordsArr[i].length() == 0)
						continue;
					if (i == 0) {
						queryStr += querySingleKeywordStr(keyWordsArr[i]);
					}
					queryStr += searchLogic
							+ querySingleKeywordStr(keyWordsArr[i]);
				}
				queryStr += ")";
			}

			// The food type is matched as a substring of ITEM_FOODTYPE.
			if (foodType.length() != 0) {
				queryStr += "AND ITEM_FOODTYPE LIKE '%"
						+ escapeQuote(foodType) + "%'";
			}

			// Source is ignored for special queries. '新上架' keeps ids at or above
			// FoodsDataOperator.newComingItemIdBound; any other source must appear within
			// ITEM_COMMENT.
			if (!(source.length() == 0) && !isSpecial) {
				if (source.equals("新上架")) {
					queryStr = "SELECT * FROM (" + queryStr + ") WHERE _id >= "
							+ FoodsDataOperator.newComingItemIdBound;
				} else {
					queryStr = "SELECT * FROM (" + queryStr
							+ ") WHERE "
							+ "ITEM_COMMENT like '%" + escapeQuote(source)
							+ "%'";
				}
			}

			// Sort types without a named case fall back to ITEM_STORE_SCORE descending.
			if (sortType == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_THUMB) {
				queryStr += " ORDER BY ITEM_THUMB_NUM DESC";
			} else if (sortType == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_GOOD_STORE) {
				queryStr += " ORDER BY ITEM_STORE_SCORE DESC";
			} else if (sortType == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE) {
				queryStr += " ORDER BY ITEM_DISTANCE ASC";
			} else {
				queryStr += " ORDER BY ITEM_STORE_SCORE DESC";
			}

			// A special query sorted by distance returns only the nearest row; otherwise isLimit
			// caps the result at 10 rows.
			if ((sortType == V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE)
					& isSpecial) {
				queryStr += " LIMIT 1";
			} else if (isLimit) {
				queryStr += " LIMIT 10";
			}

			cursor = doQuery(queryStr);
		} else {
			cursor = getAll();
		}

		return cursor;
	}

	/**
	 * When rawQuery throws, the caller gets the unfiltered getAll cursor instead of an exception.
	 */
	private Cursor doQuery(String queryStr) {
		Cursor cursor = null;
		try {
			cursor = getWritableDatabase().rawQuery(queryStr, null);
		} catch (Exception e) {
			e.printStackTrace();
			// if the query fails, fall back to all items.
			cursor = getAll();
		}

		return cursor;
	}

	/**
	 * Counts the rows that QUERY_ALL would list; it returns 0 if the query fails.
	 */
	public int getDataCount() {
		int count = 0;
		try {
			String queryStr = "SELECT * FROM delicacy"
					+ " WHERE ITEM_COMMENT"
					+ " not like '%結束營業%' AND ITEM_COMMENT"
					+ " != '暫時下架' ORDER BY _id ASC";
			Cursor cursor = getWritableDatabase().rawQuery(queryStr, null);
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Writes the coordinates as given, without the StringEncrypter step that create applies to
	 * longitude.
	 */
	public int updateLocationNumber(int index, double longitude, double latitude) {
		ContentValues args = new ContentValues();
		args.put("ITEM_LONGITUDE", longitude);
		args.put("ITEM_LATITUDE", latitude);
		return getWritableDatabase().update("delicacy",
				args, "_id=" + index, null);
	}

	/**
	 * Safe to call repeatedly; the field keeps the closed handle, and getWritableDatabase replaces
	 * it on its next call.
	 */
	public void closeDB() {
		if(db != null && db.isOpen()) {
			db.close();
		}
	}

	// Doubles single quotes so a value can be placed inside a SQL string literal.
	private static String escapeQuote(String value) {
		// For example, O'Neil becomes O''Neil; null is passed through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds one parenthesised OR group that matches the escaped keyword as a substring of name,
	 * menu, food type or address.
	 */
	private String querySingleKeywordStr(String keyword) {
		keyword = escapeQuote(keyword);
		return 
				"(" 
				+ "ITEM_NAME"
				+ " LIKE '%" + keyword + "%' OR "
						+ "ITEM_MENU"
						+ " LIKE '%"
						+ keyword
						+ "%' OR "
						+ "ITEM_FOODTYPE"
						+ " LIKE '%"
						+ keyword
						+ "%' OR "
						+ "ITEM_ADDRESS" + " LIKE '%" + keyword + "%'" + ")";
	}

	/**
	 * 拆解關鍵字為單個個體然後再查詢
	 */
	private String queryBySingleKeyword(String foodType, String fromStr,
			String keywords, int starPoint, String comment, String county,
			String section, double longitude, double latitude, double range,
			int list_sort_type, boolean isSpecial) {
		// Each filter below wraps the previous query as a subquery, so every step can only narrow
		// or reorder what the earlier steps produced.
		Log.e("QQQQ", "query by single keywords: " + keywords);

		String[] keyWordsArr;
		String searchLogic;
		if (keywords.trim().length() == 0) {
		}
		String finalQuerySingleStr;

		// Input without a space is one keyword. Empty keywords also take this branch, and LIKE
		// '%%' then matches every non-NULL value.
		if (!keywords.contains(" ")) {
			String escapedKeywords = escapeQuote(keywords);
			String queryStrName = "SELECT * FROM " + fromStr + " WHERE "
					+ "ITEM_NAME LIKE '%" + escapedKeywords + "%'";
			String queryStrAddress = queryStrName + " OR "
					+ "ITEM_ADDRESS LIKE '%" + escapedKeywords + "%'";
			String queryStrMenu = queryStrAddress + " OR "
					+ "ITEM_MENU LIKE '%" + escapedKeywords + "%'";
			String queryStrType = queryStrMenu + " OR "
					+ "ITEM_FOODTYPE LIKE '%" + escapedKeywords + "%'";
			finalQuerySingleStr = queryStrType;
		} else {
			// Multi-word input splits on " or " for OR logic and otherwise on spaces for AND
			// logic, the same rule that queryNearbyItems uses.
			if (keywords.contains(" or ")) {
				keyWordsArr = keywords.trim().split(" or ");
				searchLogic = " OR ";
			} else {
				keyWordsArr = keywords.trim().split(" ");
				searchLogic = " AND ";
			}
			String queryOR_prefix = "SELECT * FROM delicacy"
					+ " WHERE ";
			for (int i = 0; i < keyWordsArr.length; i++) {
				if (i == 0) {
					queryOR_prefix += "(" + querySingleKeywordStr(keyWordsArr[i]);
				}
				queryOR_prefix += searchLogic
						+ querySingleKeywordStr(keyWordsArr[i]);

			}
			finalQuerySingleStr = queryOR_prefix + ")";
		}

		// FAVORITE_PRESURE_TOP_LEVEL keeps star points at or above that value,
		// FAVORITE_ALL_FAVORITE keeps any positive value, and any other value must match exactly.
		if (starPoint != EnvProperty.FAVORITE_NOT_SPECIFIED) {
			if (starPoint == EnvProperty.FAVORITE_PRESURE_TOP_LEVEL) {
				finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
						+ ") WHERE ITEM_STAR_POINT >= "
						+ starPoint;
			} else if (starPoint == EnvProperty.FAVORITE_ALL_FAVORITE) {
				finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
						+ ") WHERE ITEM_STAR_POINT > 0";
			} else {
				finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
						+ ") WHERE ITEM_STAR_POINT = "
						+ starPoint;
			}
		}

		// An empty comment hides rows marked '結束營業' or '暫時下架'. '新上架' adds the id bound, and other
		// comments must appear within ITEM_COMMENT. Special queries use only the '月費' filter.
		if (isSpecial) {
			finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
					+ ") WHERE ITEM_COMMENT like '%月費%'";
		} else if (comment.equals("")) {
			finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
					+ ") WHERE ITEM_COMMENT"
					+ " not like '%結束營業%' AND ITEM_COMMENT"
					+ " not like '%暫時下架%'";
		} else if (comment.equals("新上架")) {
			finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
					+ ") WHERE ITEM_COMMENT"
					+ " not like '%結束營業%' AND ITEM_COMMENT"
					+ " not like '%暫時下架%'" + " AND _id >= "
					+ FoodsDataOperator.newComingItemIdBound;
		} else {
			finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
					+ ") WHERE ITEM_COMMENT like '%"
					+ escapeQuote(comment) + "%' AND ITEM_COMMENT"
					+ " not like '%結束營業%' AND ITEM_COMMENT"
					+ " not like '%暫時下架%'";
		}

		// The sub-type array is fetched before the checks below, so this call also happens for
		// empty or "全部" food types.
		String[] foodTypeArr = V2_AdvancedSearchHelper.getSubFoodTypeArr(context, foodType);
		// Empty food types and ones containing "全部" add no filter; food types containing "小吃" also
		// add none, because no branch below handles them.
		if (!foodType.equals("") && !foodType.contains("全部")) {
			// This type also accepts rows whose ITEM_COMMENT equals one fixed value, even when the
			// food type does not match.
			if (foodType.equals("親友聚餐")) {
					finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
							+ ") WHERE ITEM_FOODTYPE like '%"
							+ escapeQuote(foodType) + "%' OR ITEM_COMMENT = 'EZTable'";
			} 
			else if (foodType.equals("吃到飽")) {
				finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
						+ ") WHERE ITEM_FOODTYPE like '%"
						+ escapeQuote(foodType) + "%' OR ITEM_MENU like '%吃到飽%'";
			} else if (!foodType.contains("小吃")) {
					if (foodTypeArr != null) {
						// Slot 0 of the returned array is overwritten with the requested type,
						// then every entry is joined as an OR of substring matches on
						// ITEM_FOODTYPE.
						foodTypeArr[0] = foodType;
						String repeatStr = "";
						for (int i = 0; i < foodTypeArr.length; i++) {
							if (i == 0) {
								repeatStr += "ITEM_FOODTYPE like '%"
										+ escapeQuote(foodTypeArr[i]) + "%'";
							} else {
								repeatStr += "OR ITEM_FOODTYPE"
										+ " like '%" + escapeQuote(foodTypeArr[i]) + "%'";
							}
						}
						finalQuerySingleStr = "SELECT * FROM ("
								+ finalQuerySingleStr + ") WHERE " + repeatStr;
					} else {
						finalQuerySingleStr = "SELECT * FROM ("
								+ finalQuerySingleStr + ") WHERE "
								+ "ITEM_FOODTYPE like '%"
								+ escapeQuote(foodType) + "%'";
					}
				}
			}

		if (county == null)
			county = "";
		// "請選擇" counts as no county chosen. Otherwise a row matches on a county substring or on a
		// section equal to the county text.
		if (!county.equals("") && !county.equals("請選擇")) {
			finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
					+ ") WHERE ITEM_COUNTY like '%" + escapeQuote(county)
					+ "%' OR ITEM_SECTION = '" + escapeQuote(county) + "'";
		}
		if (section == null)
			section = "";
		// The section is matched as a prefix, for example "中" matches "中正區".
		if (!section.equals("") && !section.contains("全部")) {
			finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
					+ ") WHERE ITEM_SECTION like '"
					+ escapeQuote(section) + "%'";
		}

		// A range of -1 skips the location step; queryNearbyStr also returns "" for zero
		// coordinates, leaving an unfiltered wrapper.
		if (range != -1) {
			finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
					+ ")" + queryNearbyStr(longitude, latitude, range);
		}

		// A special query returns only the newest matching row by _id; other queries get the sort
		// suffix from orderBySortTypeStr.
		if (isSpecial) {
			finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
					+ ") ORDER BY _id DESC LIMIT 1";
		} else {
			finalQuerySingleStr = "SELECT * FROM (" + finalQuerySingleStr
					+ ")" + orderBySortTypeStr(list_sort_type);
		}

		Log.e("QQQQ", "finalQuertSingleStr: " + finalQuerySingleStr);
		return finalQuerySingleStr;
	}

	/**
	 * 拆解關鍵字為單個個體然後再查詢
	 */
	private String queryByKeywordsStr(String foodType, String keywords,
			int starPoint, String comment, String county, String section,
			double longitude, double latitude, double range,
			int list_sort_type, boolean isSpecial) {
		// A null keyword string becomes empty, and trimming sends a single word with surrounding
		// spaces down the no-space branch.
		if (keywords == null)
			keywords = "";
		keywords = keywords.trim();
		String fromStr = "delicacy";
		
		return queryBySingleKeyword(foodType, fromStr, keywords, starPoint,
				comment, county, section, longitude, latitude, range,
				list_sort_type, isSpecial);
	}

	/**
	 * 拆解關鍵字為單個個體然後再查詢
	 * 
	 * @return Cursor
	 */
	public Cursor queryByKeywordsSpecial(String foodType, String keywords,
			int starPoint, String comment, String county, String section,
			double longitude, double latitude, double range, int list_sort_type) {
		// Same query as queryByKeywords, built with isSpecial set, so it yields at most one newest
		// row whose comment contains '月費'.
		String finalQueryStr = queryByKeywordsStr(foodType, keywords, starPoint,
				comment, county, section, longitude, latitude, range,
				list_sort_type, true);
		return doQuery(finalQueryStr);
	}

	/**
	 * 拆解關鍵字為單個個體然後再查詢
	 * 
	 * @return Cursor
	 */
	public Cursor queryByKeywords(String foodType, String keywords,
			int starPoint, String comment, String county, String section,
			double longitude, double latitude, double range, int list_sort_type) {
		// Runs through doQuery, so a failed query returns getAll rather than throwing.
		String finalQueryStr = queryByKeywordsStr(foodType, keywords, starPoint,
				comment, county, section, longitude, latitude, range,
				list_sort_type, false);
		
		return doQuery(finalQueryStr);
	}

	/**
	 * Applies no ITEM_COMMENT filter, so hidden rows with a high enough rating are included.
	 */
	public Cursor queryByStarPoint(int starPoint) {
		String queryStr = "SELECT * FROM delicacy"
				+ " WHERE ITEM_STAR_POINT >= " + starPoint
				+ " ORDER BY ITEM_STAR_POINT DESC";
		return doQuery(queryStr);
	}

	public Cursor querySingleItemById(String index) {
		// index is concatenated as is, so it must be a numeric id string; a query that fails
		// returns getAll through doQuery.
		String queryStr = "SELECT * FROM delicacy"
				+ " WHERE _id = " + index;
		return doQuery(queryStr);
	}
}
