/*
 * A process-wide singleton that fronts a lazily created CommonDBHelper for queries, asset copying
 * and JSON inserts, and maps cursor rows to ItemPOJO. init must run before any database call,
 * because the helper is built from the stored context on first use. Row mapping cleans the name
 * and address, decodes the open time and longitude, and takes the favorite state from
 * FavoriteManager. A static id bound, set by initNewComingIdBound, decides which items count as
 * newly added.
 */
package com.pelrovel.app.delicacy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelrovel.app.delicacy.common.Base64;
import com.pelrovel.app.delicacy.common.StrUtils;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodsDataOperator {
	public static final int ITEM_COUNTY = 0;
	public static final int ITEM_SECTION = 1;
	public static final int ITEM_NAME = 2;
	public static final int ITEM_PHONE = 3;
	public static final int ITEM_ADDRESS = 4;
	public static final int ITEM_MENU = 5;
	public static final int ITEM_OPEN_TIME = 6;
	public static final int ITEM_STAR_POINT = 7;
	public static final int ITEM_INDEX = 8;
	public static final int ITEM_REMARK = 9;
	
	public static final int ITEM_COMMENT = 10;
	public static final int ITEM_LONGITUDE = 11;
	public static final int ITEM_LATITUDE = 12;
	public static final int ITEM_DISTANCE = 13;
	public static final int ITEM_FOODTYPE = 14;
	
	public static final int ITEM_BACKUP_CAHR = 15;
	public static final int ITEM_BACKUP_INT = 16;
	
	public static final int ITEM_UNIQUE_ID = 17;
	public static final int ITEM_STORE_SCORE = 19;

	private static FoodsDataOperator foodsDataOperator = null;
	public static int rowCountIncludingClosed = 0;

	/**
	 * Static and shared by all callers; it stays 0 until initNewComingIdBound runs.
	 */
	public static int newComingItemIdBound = 0;

	private Context context = null;
	private CommonDBHelper dbHelper = null;

	public static synchronized FoodsDataOperator getInstance() {
		if (foodsDataOperator == null)
			foodsDataOperator = new FoodsDataOperator();
		return foodsDataOperator;
	}

	/**
	 * Keeps the application context, not the caller's, so no Activity is held; only the first call
	 * takes effect.
	 */
	public void init(Context ctx) {
		if (context == null)
			context = ctx.getApplicationContext();
	}

	public int getLastIndex() {
		return getDbHelper().getLastIndex();
	}

	/**
	 * The bound is the last row index minus 2500, so the newest 2500 ids count as new. Example:
	 * last index 42000 gives 39500, and items with id 39500 or more are new. If the lookup throws,
	 * 30000 is used.
	 */
	public void initNewComingIdBound() {

		try {
			int id = getDbHelper().getLastIndex();
			newComingItemIdBound = id - 2500;
		} catch (Exception e) {
			e.printStackTrace();
			newComingItemIdBound = 0 + 30000;
		}
		Log.e("QQQQ", "new coming itemId bound: " + newComingItemIdBound);
	}

	/**
	 * A bound of 0 or less, from no initialization or a last index of 2500 or below, is replaced
	 * by 100000. Then only ids of 100000 or more count as new.
	 */
	private int getNewComingItemIdBound() {
		return newComingItemIdBound <= 0 ? 100000 : newComingItemIdBound;
	}

	public boolean isNewComingItem(int id) {
		return id >= getNewComingItemIdBound();
	}

	public Cursor getNewComing() {
		return getDbHelper().getNewComing(getNewComingItemIdBound());
	}

	public Cursor getOrderedByStoreScore() {
		return getDbHelper().getOrderedByStoreScore();
	}

	public void copyDBFromAssetIfNecessary(Context context) {
		getDbHelper().copyDBFromAsset(context);
	}

	public Cursor querySingleItem(String itemIndex) {
		return getDbHelper().querySingleItemById(itemIndex);
	}

	/**
	 * Built on first use with the stored context, so init must have been called before this.
	 */
	private CommonDBHelper getDbHelper() {
		if (dbHelper == null)
			dbHelper = new CommonDBHelper(context);
		return dbHelper;
	}

	public int getDataCount() {
		return getDbHelper().getDataCount();
	}

	public SQLiteDatabase getWritableDatabase() {
		return getDbHelper().getWritableDatabase();
	}

	public Cursor getNearbyItems(String foodType, String keywords,
			double longitude, double latitude, double range,
			boolean isSpecial, int sortType, boolean isLimit, String source) {
		Cursor oriCursor = getDbHelper().queryNearbyItems(foodType, keywords,
				longitude, latitude, range, isSpecial, sortType, isLimit,
				source);

		return oriCursor;
	}

	public Cursor getNearbyRandomItems(double longitude, double latitude,
			double range) {
		Cursor oriCursor = getDbHelper().queryNearbyRandomItems(longitude,
				latitude, range);
		return oriCursor;
	}

	public void forceCopyDatabase() throws Exception {
		getDbHelper().forceCopyDBFromAsset(context);
	}

	public Cursor queryByKeywords(String foodTypeStr, String keywords,
			int starPoint, String comment, String county, String section,
			double longitude, double latitude, double range,
			int list_sort_type) {
		Cursor basicCursor = getDbHelper().queryByKeywords(foodTypeStr,
				keywords, starPoint, comment, county, section, longitude,
				latitude, range, list_sort_type);
		return basicCursor;
	}

	public Cursor queryByStarPoint(int starPoint) {
		return getDbHelper().queryByStarPoint(starPoint);
	}

	/**
	 * Same as queryByStarPoint with a star point of 1.
	 */
	public Cursor queryAllStar() {
		return getDbHelper().queryByStarPoint(1);
	}

	/**
	 * Inserts the JSON array one object at a time; a parse error stops the loop, and rows inserted
	 * before it stay.
	 */
	public void setEmergencyToDB(String jsonString) {
		try {
			JSONArray jArr = new JSONArray(jsonString);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject json = jArr.getJSONObject(i);

				getDbHelper().insertToDbByJSON(json);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same query as getNearbyItems, converted with the 10000-row cap; unlike getNearbyItems, this
	 * closes the cursor itself.
	 */
	public ArrayList<ItemPOJO> getNearbyItemsArray(String foodType,
			String keywords, double longitude, double latitude, double range,
			boolean isSpecial, int sortType, boolean isLimit, String source) {
		Cursor cursor = getDbHelper().queryNearbyItems(foodType, keywords,
				longitude, latitude, range, isSpecial, sortType, isLimit,
				source);
		ArrayList<ItemPOJO> pojoArrayList = CursorToArrayConverter
				.getArrayFromCursor(cursor,
						CursorToArrayConverter.MAX_ITEM_COUNT_10000);
		cursor.close();
		return pojoArrayList;
	}

	/**
	 * Reads row 0 of the lookup, so the index must match an existing row.
	 */
	public ItemPOJO getSingleItemFromDb(String index) {
		Cursor cursor = FoodsDataOperator.getInstance().querySingleItem(index);
		cursor.moveToPosition(0);
		ItemPOJO pojo = getItemPOJOFromCursor(cursor);
		cursor.close();
		return pojo;

	}

	/**
	 * Builds an item from the cursor's current row, which the cursor must already point at. In the
	 * name, underscores become spaces and backslashes are dropped, so Tea_House\ becomes Tea
	 * House.
	 */
	public ItemPOJO getItemPOJOFromCursor(Cursor cursor) {

		String item_name = ValueGetter.getFromString(cursor,
				DbSchemaDefine.ITEM_NAME);
		if (item_name != null && item_name.contains("_")) {
			item_name = item_name.replace("_", " ");
		}
		if (item_name != null && item_name.contains("\\")) {
			item_name = item_name.replace("\\", "");
		}
		String itemAddress = StrUtils.getDeMagicStr(ValueGetter.getFromString(
				cursor, DbSchemaDefine.ITEM_ADDRESS));

		// open time is stored Base64-encoded twice
		String itemOpenTime = "無";
		// If decoding throws IOException, the default open-time text is kept.
		try {
			itemOpenTime = new String(Base64.decode(new String(Base64
					.decode(ValueGetter.getFromString(cursor,
							DbSchemaDefine.ITEM_OPEN_TIME)).getBytes())));
		} catch (IOException e) {
			e.printStackTrace();
		}

		ItemPOJO item = new ItemPOJO();
		// The row id is read as text and serves both as the item index and as the favorite lookup
		// key.
		String index = ValueGetter.getFromInteger(cursor,
				DbSchemaDefine.ITEM_INDEX);
		item.setIndex(index);
		item.setCounty(ValueGetter.getFromString(cursor,
				DbSchemaDefine.ITEM_COUNTY));
		item.setSection(ValueGetter.getFromString(cursor,
				DbSchemaDefine.ITEM_SECTION));
		item.setName(item_name);
		item.setPhone(ValueGetter.getFromString(cursor,
				DbSchemaDefine.ITEM_PHONE));
		item.setAddress(itemAddress);
		// Line breaks are removed from the menu text.
		item.setMenu(ValueGetter.getFromString(cursor,
				DbSchemaDefine.ITEM_MENU).replace("\n", ""));
		item.setOpenTime(itemOpenTime);
		// The star value is the favorite type from FavoriteManager, not the ITEM_STAR_POINT
		// column.
		item.setStar(FavoriteManager.getFavoriteType(context, index) + "");
		item.setRemark(ValueGetter.getFromString(cursor,
				DbSchemaDefine.ITEM_REMARK));
		// The source comes from the comment column; CursorToArrayConverter filters on this value.
		item.setSource(ValueGetter.getFromString(cursor,
				DbSchemaDefine.ITEM_COMMENT));
		// Longitude is decoded from both stored coordinates, while latitude is copied as stored.
		item.setLongtude(StringEncrypter.decryptLong(
				ValueGetter.getFromDoubleNum(cursor,
						DbSchemaDefine.ITEM_LONGITUDE),
				ValueGetter.getFromDoubleNum(cursor,
						DbSchemaDefine.ITEM_LATITUDE)) + "");
		item.setLatitude(ValueGetter.getFromDouble(cursor,
				DbSchemaDefine.ITEM_LATITUDE));
		item.setFoodType(ValueGetter.getFromString(cursor,
				DbSchemaDefine.ITEM_FOODTYPE));
		item.setDistance(ValueGetter.getFromDoubleNum(cursor,
				DbSchemaDefine.ITEM_DISTANCE));

		return item;
	}

}
