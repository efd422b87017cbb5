/*
 * Keeps the user's starred food items as a JSON array in local preferences, mirrored in a static
 * TreeMap keyed by item index. Reads and filters use the map, while every change rewrites the
 * whole array. setAsFavorite reloads the map from storage, edits one entry and saves; saving
 * rebuilds the map from the stored string. A conversion step turns the older index-to-star object
 * kept by FavoriteSyncHelper into this array and, when logged in, posts it to the cloud. Listing
 * methods sort the items by distance from the current location before filtering by star value or a
 * search condition.
 */
package com.pelrovel.app.delicacy.favorite;

import android.content.Context;
import android.util.Log;

import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.common.LocalCacheHandler;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.foodnote.FoodNoteFragment;
import com.pelrovel.app.delicacy.foodnote.FoodNoteItem;
import com.pelrovel.app.delicacy.location.GeoHelperInterface;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.search.V2_SearchConditionPojo;
import com.pelrovel.app.delicacy.sort.SortHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteManager {

	/**
	 * Shared cache keyed by item index; null until getFavoriteMap or setAsFavorite loads it, and
	 * rebuilt from the stored JSON after each save.
	 */
	private static TreeMap<String, ItemPOJO> favMap;


	// ========================================
	public static void setAsFavorite(Context context, ItemPOJO pojo, int favType) {

		// Reloading first makes the edit apply to the persisted state rather than to an older
		// cached map.
		favMap = getFavMapFromLocal(context);
		if (favMap.containsKey(pojo.getIndex())) {
			// A star value of 0 removes the entry; any other value overwrites its star string,
			// e.g. favType 2 stores "2".
			if (favType == 0) {
				favMap.remove(pojo.getIndex());
			} else {
				favMap.get(pojo.getIndex()).setStar("" + favType);
			}

		} else {
			// Clearing an item that is not stored changes nothing and skips the save.
			if (favType == 0) {
				return;
			}

			pojo.setStar("" + favType);
			favMap.put(pojo.getIndex(), pojo);
		}
		// The save goes through setFavJsonArrToLocal, which also replaces favMap with a map parsed
		// from the saved string.
		writeFavMapToLocal(context);
	}

	// ========================================
	// ========================================
	// ========================================
	public static int getFavoriteType(Context context, String index) {
		
		// Without a context nothing can be read, so the item counts as not favorite.
		if( context==null ){
			return 0;
		}

		TreeMap<String, ItemPOJO> favMap = getFavoriteMap(context);
		int starNum = 0;
		if (favMap.containsKey(index)) {
			try {
				String typeStr = favMap.get(index).getStar();
				// A star string that is not a number is caught and leaves the result at 0.
				starNum = Integer.parseInt(typeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return starNum;
	}

	// =========================================
	public static boolean isOldFavLengthMatchNewFav(Context context, int oldFavLength) {

		try {
			String newFavStr = FavoriteManager.getFavJsonArrFromLocal(context);
			// new favorites are stored as a plain JSON array
			JSONArray arr = new JSONArray(newFavStr);
			int newFavSize = arr.length();
			// A mismatch is reported only when the new array is shorter by 3 or more, e.g. 10 old
			// keys against 7 new entries gives false, against 8 gives true; a parse failure also
			// returns true.
			if ((oldFavLength - newFavSize) >= 3) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	// =========================================
	public static boolean isNewFavExist(Context context) {

		String newFavStr = FavoriteManager.getFavJsonArrFromLocal(context);
		// Any non-empty stored string counts, including "[]", whose length is 2.
		if (newFavStr.length() != 0) {
			return true;
		} else {
			return false;
		}
	}

	// =========================================
	public static TreeMap<String, ItemPOJO> getFavoriteMap(Context context) {

		// Loads once; later calls return the cached map, which each save keeps current.
		if (favMap == null) {
			favMap = getFavMapFromLocal(context);
		}
		return favMap;
	}

	// =========================================
	private static TreeMap<String, ItemPOJO> getFavMapFromLocal(Context context) {

		String jsonArrStr = getFavJsonArrFromLocal(context);
		TreeMap<String, ItemPOJO> favMap = new TreeMap<String, ItemPOJO>();
		if (jsonArrStr.length() == 0) {
			return favMap;
		}

		// process data
		try {

			JSONArray arr = new JSONArray(jsonArrStr);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				ItemPOJO pojo = new ItemPOJO(obj);
				// Keys come from each object's "_id" field, so a repeated id keeps the last
				// object; a malformed entry ends the loop and returns what was parsed so far.
				favMap.put(obj.getString("_id"), pojo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return favMap;

	}

	public static String getFavJsonArrFromLocal(Context context) {
		// An empty result means no new-format favorites are stored.
		String jsonArrStr = LocalCacheHandler.getStrFromLocalPref(context, "new_favorite",
				"PREF_TAG_FAVORITE_JSONARR");
		return jsonArrStr;
	}

	public static void setFavJsonArrToLocal(Context context, String favArr) {
		LocalCacheHandler.setStrToLocalPref(context, "new_favorite",
				"PREF_TAG_FAVORITE_JSONARR", favArr);
		// Refreshing after every write keeps favMap equal to what was stored, including arrays
		// received from the cloud.
		refreshFavoriteMap(context);
	}

	private static void writeFavMapToLocal(Context context) {

		if (favMap != null) {

			JSONArray arr = new JSONArray();
			Collection<ItemPOJO> itemArr = favMap.values();
			for (ItemPOJO pojo : itemArr) {
				arr.put(pojo.getJsonObj());
			}

			setFavJsonArrToLocal(context, arr.toString());

		}
	}

	private static void refreshFavoriteMap(Context context) {
		favMap = null;
		favMap = getFavMapFromLocal(context);
	}

	public static float getFavImgAlpha(int starStr) {

		double alpha = 1.0;
		// Star 1 gives 0.6, star 2 gives 0.2, and every other value, including 0 and 3, gives full
		// opacity.
		if (starStr == 1) {
			alpha = 0.6;
		} else if (starStr == 2) {
			alpha = 0.2;
		} else {
			alpha = 1.0;
		}

		return (float) alpha;
	}

	// ============================================

	public static void convertOriFavStrToNewFavStr(Context context, boolean forceConvert) {

		// =============================
		// check if old favorite exist
		try {

			// Without forceConvert it returns early when no old data exists, or when new data
			// exists and its size is close enough to the old object's key count.
			if (!forceConvert) {

				if (!FavoriteSyncHelper.isOldFavExist(context)) {
					return;
				}

				// check new favorite exist or not
				if (isNewFavExist(context)) {
					// check counting match
					JSONObject obj = FavoriteSyncHelper.getFavoriteCacheObjectFromLocal(context);
					int oldFavSize = obj.length();
					if (isOldFavLengthMatchNewFav(context, oldFavSize)) {
						return;
					}
				}
			}

			Log.e("QQQQ", "do convert favorite...");
			// =============================
			JSONObject obj = FavoriteSyncHelper.getFavoriteCacheObjectFromLocal(context);

			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String index = keys.next();
				int value = obj.getInt(index);
				// The "need_update" key and zero stars are skipped; each other key is an item
				// index looked up in the database and starred through setAsFavorite, so each entry
				// rewrites the whole array.
				if ((index.equals("need_update") == true) || (value == 0)) {
					continue;
				}

				ItemPOJO pojo = FoodsDataOperator.getInstance().getSingleItemFromDb(index);
				FavoriteManager.setAsFavorite(context, pojo, obj.getInt(index));
			}

			// update to cloud ..
			if (UserHelper.isLogin(context)) {
				Log.e("QQQQ", "do post converted favorite to cloud...");
				// The timestamp is set before the post because setUserFavoriteToCloud sends the
				// stored food timestamp with the data.
				FavoriteSyncHelper.setFavoriteUpdateTime(context,FavoriteSyncHelper.FAVORITE);
				FavoriteSyncHelper.setUserFavoriteToCloud(context, FavoriteManager.getFavJsonArrFromLocal(context), UserHelper.getSingleInstance().getUserPojo().getUserToken());
			}

		} catch (Exception e) {
			// A failure, such as a non-integer value, ends the conversion partway; entries already
			// saved stay stored.
			e.printStackTrace();
		}

	}

	// ==================================================
	// return favorite arr
	public static ArrayList<ItemPOJO> getFavoriteArrByType(Context context, int favType) {
		TreeMap<String, ItemPOJO> map = getFavoriteMap(context);
		ArrayList<ItemPOJO> tmpArr = new ArrayList<ItemPOJO>(map.values());

		// order by distance
		GeoHelperInterface geoHelper = GeoTools.getGeoHelperSingleInstance(context);
		// Sorting happens on the copied list before filtering, so both the full and filtered
		// results come out in distance order.
		SortHelper.orderByDistance(context, tmpArr, geoHelper.getCurrentLatLng());

		// This constant shares the value 0 with FAVORITE_TYPE_NOT_FAVORITE, so passing 0 returns
		// every favorite unfiltered.
		if (favType == FavoriteSyncHelper.FAVORITE_TYPE_NOT_SPECIFIED) {
			return tmpArr; // show all
		}
		ArrayList<ItemPOJO> arr = new ArrayList<ItemPOJO>();
		for (ItemPOJO pojo : tmpArr) {
			// Star strings are parsed here without a catch, unlike in getFavoriteType.
			if (Integer.parseInt(pojo.getStar()) == favType) {
				arr.add(pojo);
			}
		}

		return arr;
	}

	// ==============================================================
	public static ArrayList<ItemPOJO> getFavoriteArrBySearchCondition(Context context, V2_SearchConditionPojo searchPojo, int favoriteType) {

		// (1) prefilter by favorite type
		ArrayList<ItemPOJO> favArr = getFavoriteArrByType(context, favoriteType);

		// (2) filter by search condition
		ArrayList<ItemPOJO> arr = V2_AdvancedSearchHelper.getFilterArrBySearchCondition(searchPojo, favArr);
		return arr;
	}

	// ==============================================================
	// return favorite note
	public static FoodNoteFragment getFavoriteNoteFragment(Context context) {

		FoodNoteFragment fragment = new FoodNoteFragment(6);
		ArrayList<String> itemList = BlogFavoriteManager.getFavoriteFoodNoteArrayList(context);
		// The fragment always gets a list, empty when BlogFavoriteManager returns null; each
		// stored string becomes one FoodNoteItem.
		if (itemList != null) {
			List<FoodNoteItem> itemListArr = new ArrayList<FoodNoteItem>();
			for (String s : itemList) {
				FoodNoteItem item = new FoodNoteItem(s);
				itemListArr.add(item);
			}
			fragment.setList(itemListArr);
		} else {
			fragment.setList(new ArrayList<FoodNoteItem>());
		}
		return fragment;
	}

}
