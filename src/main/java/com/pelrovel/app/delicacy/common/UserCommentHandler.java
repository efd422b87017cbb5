/*
 * Keeps a client-side tally of ratings, messages, photos and prices for each item, and turns it
 * into scores, labels and star ratings for the UI. A global map from item index to StatisticUnit
 * is filled once by initStatistic, either from a JSON string saved in shared preferences or from a
 * server request whose response is saved first and then parsed. Until the map is filled, every
 * getter returns 0 and every cache updater does nothing. The user's own thumb for each item, menu
 * and message is kept in a separate preference file per kind, and the item thumb is read back so a
 * previous vote can be removed before a new one is counted. showSetThumbDialog ties this together:
 * each button posts the vote, adjusts the cache, records the new thumb and refreshes the given
 * views.
 */
package com.pelrovel.app.delicacy.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.dao.StatisticUnit;
import com.pelrovel.app.delicacy.http.HttpRestClient;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.message.UserMsgUploadActivity;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.update.UpdateHelper;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User comments helper
 *
 */
public class UserCommentHandler {

	/**
	 * Thumb codes are sent as ITEM_GOOD_POINT and stored as ints in the "thumb", "menu_thumb" and
	 * "msg_thumb" preference files, so changing a value breaks votes already stored on the device.
	 */
	public static final int THUMB_STATUS_GOOD = 1;
	public static final int THUMB_STATUS_NOTGOOD = -2;
	public static final int THUMB_STATUS_NORMAL = -1;
	/**
	 * Returned only by getThumbStatusFromLocal, when the item has no stored thumb; the menu and
	 * message getters fall back to THUMB_STATUS_NORMAL instead.
	 */
	public static final int THUMB_STATUS_NOT_EXIST = -3; // item id not exist

	/**
	 * These strings are used both as JSON field names in outgoing payloads and as map keys in the
	 * parsed lists, so they must match the server's field names.
	 */
	public static String ITEM_INDEX = "_id";
	public static String DEVICE_ID = "DEVICE_ID";
	public static String ITEM_GOOD_POINT = "ITEM_GOOD_POINT";
	public static String ITEM_STAR_POINT = "ITEM_STAR_POINT";
	public static String ITEM_USER_RESPONSE = "ITEM_USER_RESPONSE";

	public static String ITEM_USER_MESSAGE = "ITEM_USER_MESSAGE";
	public static String SEND_TIME = "SEND_TIME";

	public static String ITEM_USER_NICKNAME = "ITEM_USER_NICKNAME";
	
	/**
	 * MSG_THUMB and MENU_THUMB share the same key text, so a message map and a menu map store
	 * their thumb count under the same key.
	 */
	public static String MSG_ID = "pk";
	public static String MSG_THUMB = "THUMB";
	public static String MSG_THUMB_TYPE = "THUMB_TYPE";
	
	public static String MENU_ID = "menu_id";
	public static String MENU_NAME = "MENU_NAME";
	public static String MENU_THUMB = "THUMB";
	public static String MENU_CREATE_TIME = "CREATE_TIME";
	public static String MENU_THUMB_TYPE = "THUMB_TYPE";
	
	public static String ITEM_SMALL_IMG = "ITEM_SMALL_IMG";
	public static String ITEM_BIG_IMG = "ITEM_BIG_IMG";
	public static String ITEM_IMG_DES = "ITEM_IMG_DES";
	
	public static String ITEM_PRICE = "ITEM_PRICE";
	
	/**
	 * Item index to StatisticUnit; null means "not loaded yet", and every reader and updater below
	 * checks for null first. Entries are only added or replaced, never removed.
	 */
	public static Map<String, StatisticUnit> statisticCacheMap = null;
	
	/**
	 * Get json string for user's comments
	 * 
	 * @param context
	 * @param itemIndex
	 * @param goodPoint: thumb status (good, normal or not good)
	 * @param starPoint
	 * @return
	 */
	public static String getCommentJson(Context context, String itemIndex, int goodPoint,
			String starPoint) {
		JSONObject obj = new JSONObject();
		
		// On a JSONException the caller gets an empty string rather than a partial object;
		// starPoint is sent as a string and the user response is always empty.
		try {
			obj.put(ITEM_INDEX, itemIndex);
			obj.put(DEVICE_ID, DeviceUtils.getDeviceGUID(context));
			obj.put(ITEM_GOOD_POINT, goodPoint);
			obj.put(ITEM_STAR_POINT, starPoint);
			obj.put(ITEM_USER_RESPONSE, "");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return obj.toString();
	}
	
	public static void uploadSuggestionMenuThumbJson(Context context, String menuId, int thumbType) {
		JSONObject obj = new JSONObject();

		try {
			// The payload carries the menu id, the device id and the thumb code, and is posted
			// without waiting for any result here.
			obj.put(MENU_ID, menuId);
			obj.put(DEVICE_ID, DeviceUtils.getDeviceGUID(context));
			obj.put(MENU_THUMB_TYPE, thumbType);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpHelper.postData(context, obj.toString(), "http://service.example/food/api/add_thumb_to_suggestion_menu.php", false);
		
	}
	
	public static void uploadMsgThumbJson(Context context, JSONArray dataArr) {
		JSONObject obj = new JSONObject();
		
		try {
			// The whole array of message thumbs goes up in one request together with this device's
			// id; on a JSONException nothing is posted.
			obj.put("data", dataArr);
			obj.put(DEVICE_ID, DeviceUtils.getDeviceGUID(context));
			
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		HttpHelper.postData(context, obj.toString(), "http://service.example/food/api/add_thumb_to_user_message.php", false);
	}

	/**
	 * @param context
	 * @param itemIndex
	 * @param itemMsg
	 * @param userNickName
	 * @return
	 */
	public static String getUserMsgJson(Context context, String itemIndex,
			String itemMsg, String userNickName) {
		JSONObject obj = new JSONObject();

		try {
			obj.put(ITEM_INDEX, itemIndex);
			obj.put(DEVICE_ID, DeviceUtils.getDeviceGUID(context));
			obj.put(ITEM_USER_MESSAGE, itemMsg);

			obj.put(SEND_TIME, DeviceUtils.getCurrentTimeStr());
			obj.put(ITEM_USER_NICKNAME, userNickName);
			
			// The account field is added only when the board-service flag is set, so the server
			// must accept payloads with or without it.
			if(EnvProperty.IS_BOARD_SERVICE_PURCHASED)
				obj.put("ACCOUNT", UserAccountHelper.getUserGoogleAccount(context, true));

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return obj.toString();
	}
	
	public static List<Map<String, String>> parseSuggestionMenuToList(String userSuggestionMenuStrFromServer) {

		List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();
		
		// Null, empty, or "[]" input all give an empty list; a JSONException partway through
		// leaves only the entries parsed before it.
		if (userSuggestionMenuStrFromServer != null && !userSuggestionMenuStrFromServer.equals("")) {
		
			try {
				JSONArray jsArr = new JSONArray(userSuggestionMenuStrFromServer);
				if (jsArr.length() == 0)
					return menuList;
	
				for (int i = 0; i < jsArr.length(); i++) {
					Map<String, String> menuMap = new HashMap<String, String>();
					JSONObject jsObj = jsArr.getJSONObject(i);
					menuMap.put(MENU_ID, jsObj.getString(MENU_ID));
					menuMap.put(MENU_NAME, jsObj.getString(MENU_NAME));
					menuMap.put(MENU_THUMB, jsObj.getString(MENU_THUMB));
					menuMap.put(MENU_CREATE_TIME, jsObj.getString(MENU_CREATE_TIME));
					
					// Inserting at index 0 reverses the server order: an array [A, B, C] becomes
					// the list [C, B, A].
					menuList.add(0, menuMap);
				}
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return menuList;
	}
	
	public static List<Map<String, String>> parseMsgToList(String itemMsgStrFromServer) {

		List<Map<String, String>> msgList = new ArrayList<Map<String, String>>();
		
		// Same parsing rules as the menu list: null or empty input gives an empty list, and a bad
		// entry stops parsing but keeps what was already read.
		if (itemMsgStrFromServer != null && !itemMsgStrFromServer.equals("")) {
		
			try {
				JSONArray jsArr = new JSONArray(itemMsgStrFromServer);
				if (jsArr.length() == 0)
					return msgList;
	
				for (int i = 0; i < jsArr.length(); i++) {
					Map<String, String> msgMap = new HashMap<String, String>();
					JSONObject jsObj = jsArr.getJSONObject(i);
					msgMap.put(ITEM_USER_MESSAGE, jsObj.getString(ITEM_USER_MESSAGE));
					
					String nickName;
					// One fixed substring in a nickname is replaced by another before display; all
					// other nicknames pass through unchanged.
					if(jsObj.getString(ITEM_USER_NICKNAME).contains("愛吃鬼")) {
						nickName = jsObj.getString(ITEM_USER_NICKNAME).replace("愛吃鬼", "愛吃客");
					} else
						nickName = jsObj.getString(ITEM_USER_NICKNAME);
					
					msgMap.put(ITEM_USER_NICKNAME, nickName);
					msgMap.put(SEND_TIME, jsObj.getString(SEND_TIME));
					msgMap.put(MSG_THUMB, jsObj.getString(MSG_THUMB));
					msgMap.put(MSG_ID, jsObj.getString(MSG_ID));
					
					// As with menus, each new entry goes to the front, so the list ends up in
					// reverse server order.
					msgList.add(0, msgMap);
				}
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return msgList;
	}

	/**
	 * @param index
	 * @param handler
	 */
	public static void getItemMsgFromServer(String index, Handler handler) {
		// The work is handed to HttpHelper, and the handler passed in receives the outcome.
		HttpHelper.doGetItemMsg(index, handler);
	}
	
	public static void getItemMenuFromServer(String index, Handler handler) {
		HttpHelper.doGetItemMenu(index, handler);
	}

	public static void getStatisticFromServer(final Context context) {

		String getUrl = "http://service.example/food/api/get_all_statics_x.php";
		// The request is asynchronous, so the cache stays as it was until onSuccess runs on a
		// later callback.
		HttpRestClient.get(getUrl, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				if (response != null) {
					
					// The raw response is saved before parsing, so the next start can load it
					// through initStatistic without a network call.
					setStatisticCacheStrToLocal(context, response.toString());
					setTotalStatisticToCache(response);
					
				}
			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, Throwable throwable,
					JSONArray errorResponse) {
				// On failure nothing is saved or cached, so a null cache stays null and all
				// getters keep returning 0.
				super.onFailure(statusCode, headers, throwable, errorResponse);

			};

		});
	}

	/**
	 * Integer division that truncates toward zero: "7" divided by 2 gives 3. A zero divisor throws
	 * ArithmeticException, and a non-numeric string throws NumberFormatException.
	 */
	public static BigDecimal div(String comments,
			BigDecimal totalComments) {
		  //RoundingMode.DOWN: truncate
        return new BigDecimal(comments).divide(totalComments,0 ,BigDecimal.ROUND_DOWN);
	}
	
	public static int remainder(BigDecimal temp, BigDecimal totalComments) {
        // Remainder as an int: 7 remainder 2 gives 1. The sign follows the dividend, so -7
        // remainder 2 gives -1.
        return temp.remainder(totalComments).intValue();
	}
	
	public static int remainderStr(String temp, BigDecimal totalComments) {
        return new BigDecimal(temp).remainder(totalComments).intValue();
	}
	
	public static void setTotalStatisticToCache(JSONObject statcObj) {
		
		try {
			// Each key is an item index and each value is a fixed-width decimal string of at least
			// 19 characters. Characters 0-3 are the price; 4-6, 7-9, 10-12, 13-15 and 16-18 are
			// three-digit counts.
			Iterator<String> it = statcObj.keys();
			while (it.hasNext()) {
				String index = it.next();

				if (index == null || index.length() == 0)
					continue;
				
				String val = "" + statcObj.get(index);

				// For example, "0150002010003004005" gives price 150, not-good 2, normal 10,
				// photos 3, messages 4 and thumbs-good 5. The slice named goodNum is stored as the
				// normal count.
				int personPrice = Integer.valueOf(val.substring(0, 4));
				int notGoodNum = Integer.valueOf(val.substring(4, 7));
				int goodNum = Integer.valueOf(val.substring(7, 10));
				int photoNum = Integer.valueOf(val.substring(10, 13));
				int msgNum = Integer.valueOf(val.substring(13, 16));
				int thumbGoodNum = Integer.valueOf(val.substring(16, 19));
				
				// Only StringIndexOutOfBounds and number-format errors from the slices above
				// escape this method; the catch below handles JSONException only.
				StatisticUnit statisticUnit = new StatisticUnit(0, 0, 0, 0, 0, 0);
				statisticUnit.setThumbNum(thumbGoodNum);
				statisticUnit.setMsgNum(msgNum);
				statisticUnit.setPhotoNum(photoNum);
				statisticUnit.setNormalNum(goodNum);
				statisticUnit.setNotGoodNum(notGoodNum);
				
				statisticUnit.setItemPrice(personPrice);

				// The map is created lazily on the first key, so an empty JSON object leaves the
				// cache null and "not loaded".
				if(statisticCacheMap == null) {
					statisticCacheMap = new HashMap<String, StatisticUnit>();
					statisticCacheMap.put(index, statisticUnit);
				} else {
					statisticCacheMap.put(index, statisticUnit);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public static void setTotalStatisticToCache(String statisticStr) {

		// An empty string means nothing was saved, so the cache is left untouched.
		if (statisticStr == null || statisticStr.equals(""))
			return;
		
		JSONObject statcObj = null;
		try {
			statcObj = new JSONObject(statisticStr);
			setTotalStatisticToCache(statcObj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	
	private static Map<String, StatisticUnit> getStatisticCache() {
		return statisticCacheMap;
	}
	
	/**
	 * True once any load has put at least one entry; initStatistic uses this to load only once per
	 * process.
	 */
	public static boolean isStatisticExist() {
		return statisticCacheMap != null;
	}

	public static void updateThumbStatisticCache(Context context, String index, int goodPointValue) {

		// Without a loaded cache there is nothing to adjust, and the vote is counted only on the
		// server.
		if (getStatisticCache() == null)
			return;

		StatisticUnit statisticUnit;
		
		try {
			statisticUnit = getStatisticCache().get(index);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}

		// With no cached entry there is no earlier vote to remove, so a new unit gets a single 1
		// in the constructor position picked by the thumb code; any other code gives all zeros.
		if (statisticUnit == null) { //if statisticUnit == null, create one
			
			switch (goodPointValue) {
			case THUMB_STATUS_NOTGOOD:
				statisticUnit = new StatisticUnit(0, 0, 0, 0, 1, 0);
				break;
			case THUMB_STATUS_NORMAL:
				statisticUnit = new StatisticUnit(0, 0, 0, 1, 0, 0);
				break;
			case THUMB_STATUS_GOOD:
				statisticUnit = new StatisticUnit(1, 0, 0, 0, 0, 0);
				break;
			default:
				statisticUnit = new StatisticUnit(0, 0, 0, 0, 0, 0);
				break;

			}
		} else { //update existing statisticUnit
			// The old vote must be read from preferences before setThumbStatusToLocal overwrites
			// it. Callers therefore call this method first, or the new vote would be removed
			// instead of the old one.
			statisticUnit = removeOriginalThumb(context, index, statisticUnit);
			switch (goodPointValue) {
			case THUMB_STATUS_NOTGOOD:
				statisticUnit.setNotGoodNum(statisticUnit.getNotGoodNum() + 1);
				break;
			case THUMB_STATUS_NORMAL:
				statisticUnit.setNormalNum(statisticUnit.getNormalNum() + 1);
				break;
			case THUMB_STATUS_GOOD:
				statisticUnit.setThumbNum(statisticUnit.getThumbNum() + 1);
			default:
				break;
			}
		}
		
		getStatisticCache().put(index, statisticUnit);
	}
	
	/**
	 * Remove the user's original thumb from the statistic unit
	 * @param context
	 * @param index
	 * @param statisticUnit
	 * 
	 * @return updated statistic unit
	 */
	private static StatisticUnit removeOriginalThumb(Context context,
			String index, StatisticUnit statisticUnit) {
		
		//minus original thumb
		int origThumb = getThumbStatusFromLocal(context, index);
		
		// A missing stored thumb (THUMB_STATUS_NOT_EXIST) matches no case, so a first vote on a
		// cached item changes nothing here before the increment.
		switch (origThumb) {
		case THUMB_STATUS_NOTGOOD:
			statisticUnit.setNotGoodNum(statisticUnit.getNotGoodNum() - 1);
			break;
		case THUMB_STATUS_NORMAL:
			statisticUnit.setNormalNum(statisticUnit.getNormalNum() - 1);
			break;
		case THUMB_STATUS_GOOD:
			statisticUnit.setThumbNum(statisticUnit.getThumbNum() - 1);
			break;
		}
		return statisticUnit;
	}
	
	/**
	 * Set msg statistic cache
	 */
	public static void updateMsgNumToCache(String index, int msgNum) {
		// Replaces the message count with the value given; an item not yet cached gets a new unit
		// with a 1 in the second constructor position, whatever msgNum is.
		if(getStatisticCache() == null)
			return;
		
		StatisticUnit statisticUnit = getStatisticCache().get(index);
		if(statisticUnit == null) { // new one
			statisticUnit = new StatisticUnit(0,1,0,0,0,0);
		} else {
			statisticUnit.setMsgNum(msgNum);
		}
		getStatisticCache().put(index, statisticUnit);
	}
	
	/**
	 * Set photo statistic cache
	 * 
	 * @param index
	 * @param photoNum
	 */
	public static void updatePhotoNumToCache(String index, int photoNum) {
		// Replaces the photo count with the value given; an item not yet cached gets a new unit
		// with a 1 in the third constructor position, whatever photoNum is.
		if(getStatisticCache() == null)
			return;
		
		StatisticUnit statisticUnit = getStatisticCache().get(index);
		if(statisticUnit == null) { // new one
			statisticUnit = new StatisticUnit(0,0,1,0,0,0);
		} else {
			statisticUnit.setPhotoNum(photoNum);
		}
		getStatisticCache().put(index, statisticUnit);
	}

	public static void initStatistic(final Context appContext) {
		
		// Runs only while the cache is null, so later calls are cheap, and a running server fetch
		// that has not returned may be started again.
		if (!isStatisticExist()) { // load all statistic data to global cache
			
			String cacheStatisticStr = getStatisticCacheStrFromLocal(appContext);
			
			// A server fetch happens after a first install or update, after the daily cache
			// expires, or when nothing was saved; otherwise the saved string is parsed at once.
			if(UpdateHelper.isFirstInstallOrUpdate(appContext) || LocalCacheHandler.isDailyCacheExpired(appContext) 
					|| cacheStatisticStr.length() == 0) { // Get Statistic from server
				
				Log.e("QQQQ", "xxxx getStatisticFromServer...");
				getStatisticFromServer(appContext);
				
			} else { // Get Statistic from local
			
				Log.e("QQQQ", "xxxx getStatisticFromLocal...");
				setTotalStatisticToCache(cacheStatisticStr);
			}
		}
	}
	
	/**
	 * Every per-item getter below returns 0 both when the cache is not loaded and when the item
	 * has no entry, so callers cannot tell these cases apart.
	 */
	public static int getSingleMsgNum(String index) {
		
		if (getStatisticCache() == null)
			return 0;

		StatisticUnit statisticUnit;

		statisticUnit = getStatisticCache().get(index);

		if (statisticUnit != null) {
			return statisticUnit.getMsgNum();
		}
		return 0;
	}
	
	public static String getItemPriceStr(String index) {
		
		int price = getItemPrice(index);
		// A price of 0 (unknown or uncached) shows as an empty string; any other value gets a
		// currency suffix, e.g. 150 becomes "150" plus that suffix.
		return price == 0 ? "" : price + "元";
	}
	
	public static int getItemPrice(String index) {
		
		if (getStatisticCache() == null)
			return 0;

		StatisticUnit statisticUnit;

		statisticUnit = getStatisticCache().get(index);

		if (statisticUnit != null) {
			return statisticUnit.getItemPrice();
		}
		return 0;
	}
	
	//受訪人次
	public static int getTotalCommentNumber(String index) {
		
		// Each of the three counts falls back to 0 separately, so the sum is 0 for an uncached
		// item.
		return getThumbsGoodNum(index) + getThumbsNormalNum(index) + getThumbsNotGoodNum(index);
	}
	
	//很贊
	public static int getThumbsGoodNum(String index) {
		
		if (getStatisticCache() == null)
			return 0;

		StatisticUnit statisticUnit;

		statisticUnit = getStatisticCache().get(index);

		if (statisticUnit != null) {
			return statisticUnit.getThumbNum();
		}
		return 0;
	}
	
	//普通
	public static int getThumbsNormalNum(String index) {
		
		if (getStatisticCache() == null)
			return 0;

		StatisticUnit statisticUnit;

		statisticUnit = getStatisticCache().get(index);

		if (statisticUnit != null) {
			return statisticUnit.getNormalNum();
		}
		return 0;
	}
	
	//好雷
	public static int getThumbsNotGoodNum(String index) {
		
		if (getStatisticCache() == null)
			return 0;

		StatisticUnit statisticUnit;

		statisticUnit = getStatisticCache().get(index);

		if (statisticUnit != null) {
			return statisticUnit.getNotGoodNum();
		}
		return 0;
	}
	
	//已有
	public static int getPhotosNum(String index) {
		
		if (getStatisticCache() == null)
			return 0;

		StatisticUnit statisticUnit;

		statisticUnit = getStatisticCache().get(index);

		if (statisticUnit != null) {
			return statisticUnit.getPhotoNum();
		}
		return 0;
	}
	
	/**
	 * 用戶對於每個item是否按贊的更新狀況
	 * @param context
	 * @param index
	 */
	public static int getThumbStatusFromLocal(Context context, String index) {
		// Values are ints keyed by item index in the "thumb" preference file. Checking contains()
		// first lets a missing key be reported as THUMB_STATUS_NOT_EXIST instead of the 0 default.
		SharedPreferences prefs = context.getSharedPreferences("thumb", Context.MODE_PRIVATE); 

		if(prefs.contains(index))
			return prefs.getInt(index, 0);
		else
			return THUMB_STATUS_NOT_EXIST;
	}
	
	public static void setThumbStatusToLocal(Context context, String index, int thumbPointValue) {
		
		SharedPreferences prefs = context.getSharedPreferences("thumb", Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = prefs.edit(); 

		//add/update new thumb
		prefsEditor.putInt(index, thumbPointValue); 
		// commit() writes synchronously, so the next read in the same dialog flow, such as
		// updateUserRatingBar, already sees the new thumb.
		prefsEditor.commit(); 
	}
	
	/**
	 * Keep menu thumb status into local preference
	 * @param context
	 * @param menuId
	 * @param thumbPointValue
	 */
	public static void setMenuThumbStatusToLocal(Context context, String menuId, int thumbPointValue) {
		
		SharedPreferences prefs = context.getSharedPreferences("menu_thumb", Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = prefs.edit(); 

		//add/update new thumb
		prefsEditor.putInt(menuId, thumbPointValue); 
		prefsEditor.commit(); 
	}
	
	public static int getMenuThumbStatusFromLocal(Context context, String menuId) {
		
		SharedPreferences prefs = context.getSharedPreferences("menu_thumb", Context.MODE_PRIVATE); 
		// Unlike item thumbs, a menu with no stored thumb reads as THUMB_STATUS_NORMAL.
		if(prefs.contains(menuId))
			return prefs.getInt(menuId, 0);
		else
			return THUMB_STATUS_NORMAL;
	}
	
	
	/**
	 * Keep message thumb status into local preference
	 * @param context
	 * @param msgId
	 * @param thumbPointValue
	 */
	public static void setMsgThumbStatusToLocal(Context context, String msgId, int thumbPointValue) {
		
		SharedPreferences prefs = context.getSharedPreferences("msg_thumb", Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = prefs.edit(); 

		//add/update new thumb
		prefsEditor.putInt(msgId, thumbPointValue); 
		prefsEditor.commit(); 
	}
	
	public static int getMsgThumbStatusFromLocal(Context context, String msgId) {
		
		SharedPreferences prefs = context.getSharedPreferences("msg_thumb", Context.MODE_PRIVATE); 
		// A message with no stored thumb also reads as THUMB_STATUS_NORMAL.
		if(prefs.contains(msgId))
			return prefs.getInt(msgId, 0);
		else
			return THUMB_STATUS_NORMAL;
	}
	
	/**
	 * Store score from the users' thumbs:
	 * (good*4 + normal*0.5 - notGood*2) / total, scaled by 22 and damped while
	 * there are 20 or fewer votes; a non-zero result is at least 20.
	 * @param good
	 * @param normal
	 * @param notGood
	 * @return
	 */
	public static int getGoodStoreScore(int good, int normal, int notGood) {
		int maxPoint = 22;
		// Negative counts are treated as 0 so they cannot pull the ratio down.
		if(good < 0)
			good = 0;
		if(normal < 0)
			normal = 0;
		if(notGood < 0)
			notGood = 0;
		
		double total = good + normal + notGood;
		int score;
		if(total == 0)
			score = 0;
		else {
			// For example, good 10, normal 5 and not-good 5 give a total of 20 and a ratio of (40
			// + 2.5 - 10) / 20 = 1.625.
			double scoreR = (good * 4 + normal * 0.5 - notGood * 2) / (total);
			// The bonus damps small samples: it is (10 + total) / 30 up to 20 votes, so 1 vote
			// gives about 0.37 and 20 votes give 1.0. Above 20 votes it is 1.
			double bonus = total > 20 ? 1 : (10 + total) / 30;
			
			// The example above gives 22 × 1.625 × 1 = 35.75, truncated to 35. All good with more
			// than 20 votes gives the maximum, 88.
			score = (int)(maxPoint * scoreR * bonus);
			// Any negative or small result, such as all not-good votes (ratio -2), is raised to
			// 20; only a total of 0 returns 0.
			if(score < 20)
				score = 20;
		}
		
		return score;
		
	}

	public static int getStoreScoreByIndex(String index) {

		if (getStatisticCache() == null)
			return 0;

		StatisticUnit statisticUnit;

		statisticUnit = getStatisticCache().get(index);

		if (statisticUnit != null) {
			// The score comes from the cached unit itself, not from getGoodStoreScore in this
			// class.
			return statisticUnit.getStoreScore();
		}
		return 0;
	}
	
	public static String getStatisticCacheStrFromLocal(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"app_cache_objs", Context.MODE_PRIVATE);
		
		// Returns "" when nothing was saved; initStatistic treats that length of 0 as a reason to
		// fetch from the server.
		if(prefs.contains("pref_tag_statistic_cache"))
			return prefs.getString("pref_tag_statistic_cache", "");
		else
			return "";
	}
	
	public static void setStatisticCacheStrToLocal(Context context, String statisticCache) {
		SharedPreferences prefs = context.getSharedPreferences(
				"app_cache_objs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("pref_tag_statistic_cache", statisticCache);

		prefsEditor.commit();
	}

	public static void doProvidePrice(final Context context, final String index, final String price, final TextView priceView) {

		String deviceId = DeviceUtils.getDeviceGUID(context);
		JSONObject sendObj = new JSONObject();
		
		try {
			sendObj.put("_id", index);
			sendObj.put("DEVICE_ID", deviceId);
			sendObj.put("ITEM_PRICE", price);
			
			// The post is sent before the price is parsed, so a non-numeric price still reaches
			// the server, but the cache and view are not updated; the exception is only printed.
			HttpHelper.postData(context, sendObj.toString(), "http://service.example/food/provide_item_price.php", true);
			
			// The local cache and label are updated only when a view is given, so calls without a
			// view leave the cached price alone.
			if(priceView != null) {
				updatePriceToCache(index, Integer.parseInt(price));
				priceView.setText("均價" + price);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void doProvideSuggestionMenu(final Context context, final String index, final String menuName) {
		
		String deviceId = DeviceUtils.getDeviceGUID(context);
		JSONObject sendObj = new JSONObject();
		
		try {
			
			sendObj.put("_id", index);
			sendObj.put("DEVICE_ID", deviceId);
			sendObj.put(MENU_NAME, menuName);
			
			// Fire-and-forget: no local cache or list is updated after a menu suggestion is
			// posted.
			HttpHelper.postData(context, sendObj.toString(), "http://service.example/food/api/upload_suggestion_menu.php", true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updatePriceToCache(String index, int price) {
		
		if(getStatisticCache() == null)
			return;
		
		StatisticUnit statisticUnit = getStatisticCache().get(index);
		// Unlike the message and photo updaters, a new unit here gets the actual price rather than
		// a count of one.
		if(statisticUnit == null) { // new one
			statisticUnit = new StatisticUnit(0,0,0,0,0,0);
			statisticUnit.setItemPrice(price);
		} else {
			statisticUnit.setItemPrice(price);
		}
		getStatisticCache().put(index, statisticUnit);
	}

	public static String getConclusionStrByIndex(String index) {

		return getConclusionStr(getStoreScoreByIndex(index), getTotalCommentNumber(index));
	}

	public static String getConclusionStr(int storeScore, int totalPeople) {

		String conclusionStr = "";

		// Five or fewer voters always give the "new item" label, whatever the score. Above that,
		// the bands are 70+, 55-69, 45-54, 35-44 and below 35.
		if (totalPeople <= 5) {
			conclusionStr = "新上架，成長中";
		} else if (storeScore >= 70) {
			conclusionStr = "非去不可";
		} else if (storeScore >= 55) {
			conclusionStr = "不會失望";
		} else if (storeScore >= 45) {
			conclusionStr = "值得一試";
		} else if (storeScore >= 35) {
			conclusionStr = "評價中等";
		} else {
			conclusionStr = "努力學習中";
		}

		return conclusionStr;
	}

	public static float getRatingBarAlpha(int ratingCount) {
		float ratingAlpha = 1.0f;

		// Fades the rating bar for few ratings: 4 or fewer gives 0.4, 5-6 gives 0.5, 7-8 gives
		// 0.75, and more gives full opacity.
		if (ratingCount <= 4) {
			ratingAlpha = 0.4f;
		} else if (ratingCount <= 6) {
			ratingAlpha = 0.5f;
		} else if (ratingCount <= 8) {
			ratingAlpha = 0.75f;
		} else {
			ratingAlpha = 1.0f;
		}
		return ratingAlpha;
	}

	public static String getDisplayStoreScore(int storeScore) {
		
		String displayStr;
		
		// Scores of 20 or less, which includes the clamped minimum and "no votes", show nothing.
		if(storeScore <= 20) {
			displayStr = "";
		} else if (storeScore < 60) {
			// Mid-range scores are scaled up with integer arithmetic: 35 × 7 / 6 = 40. The largest
			// value here is 59, which shows as 68.
			displayStr = storeScore * 7 / 6 + "分";
		} else {
			// High scores are shifted by 10, so 60 shows as 70 and the maximum 88 shows as 98.
			displayStr = storeScore + 10 + "分";
		}
		
		return displayStr;
	}

	public static String getDisplayStoreScoreByIndex(String index) {

		int storeScore = getStoreScoreByIndex(index);
		return getDisplayStoreScore(storeScore);
	}

	public static int getRatingByIndex(String index) {
		
		int storeScore = getStoreScoreByIndex(index);
		return getRatingByScore(storeScore);
	}
	
	public static int getRatingByScore(int storeScore) {
		int rating;
		
		// Maps a score to a 0-10 rating: for example 35 gives 5, 60 gives 7, 88 gives 10, and 0 or
		// less gives 0.
		if (storeScore > 75) {
			rating = 10;
		} else if (storeScore > 67) {
			rating = 9;
		} else if (storeScore > 60) {
			rating = 8;
		} else if (storeScore > 52) {
			rating = 7;
		} else if (storeScore > 45) {
			rating = 6;
		} else if (storeScore > 40) {
			rating = 6;
		} else if (storeScore > 35) {
			rating = 5;
		} else if (storeScore > 20) {
			rating = 5;
		} else if (storeScore > 0) {
			rating = 3;
		} else {
			if(storeScore == 0)
				rating = 0;
			else
				rating = 0;
		}

		return rating;
	}
	
	/**
	 * @param activity
	 * @param itemPOJO
	 * @param detailScoreView the view will be updated when a thumb button is clicked
	 * @param detailRatingBar
	 */
	public static void showSetThumbDialog(final Activity activity,
			final ItemPOJO itemPOJO, final TextView detailScoreView,
			final RatingBar detailRatingBar, final BaseAdapter adapter,
			boolean isDirectFinish, boolean needUploadMsg) {

		final String itemName = itemPOJO.getName();
		final String itemIndex = itemPOJO.getIndex();
		
		String message = "您覺得整體來說..";
		// Buttons are placed by dialog role: neutral is "good", negative is "normal" and positive
		// is "not good". The button constants in the show listener below follow this mapping.
		AlertDialog theAlertDialog = new AlertDialog.Builder(activity,
				R.style.AlertDialogTheme)
				.setTitle(
						activity.getString(R.string.set_goodpoint_dialog_title)
								+ " " + itemName)
				.setMessage(message)
				.setNeutralButton(activity.getString(R.string.set_goodpoint_dialog_good),
				// Listener For Good
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String sendDataStr = UserCommentHandler.getCommentJson(
								activity, itemIndex,
								THUMB_STATUS_GOOD, "0");
						TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER,
								activity).send(
								new HitBuilders.EventBuilder()
										.setCategory("user_commit")
										.setAction("give_rating").setLabel("good")
										.setValue(0L).build());
						
						
						// Each button runs the same order of steps: post, update the cache (which
						// reads the old thumb), store the new thumb, refresh the views, then
						// optionally open the message screen and finish.
						HttpHelper.postData(activity, sendDataStr, "http://service.example/food/user_response.php", !needUploadMsg);
						
						// This must come before setThumbStatusToLocal, because removeOriginalThumb
						// reads the previous thumb from preferences.
						UserCommentHandler.updateThumbStatisticCache(
								activity, itemIndex, THUMB_STATUS_GOOD);
						UserCommentHandler.setThumbStatusToLocal(
								activity, itemIndex, THUMB_STATUS_GOOD);
						updateCommentView(activity, itemIndex, detailScoreView, detailRatingBar, adapter);
						
						// The message screen is opened with the chosen thumb and no list views, so
						// its static view fields are cleared.
						if(needUploadMsg) {
							doWriteMsg(activity, itemPOJO, THUMB_STATUS_GOOD, null, null, null);
						}
						
						// Finishing right after startActivity closes the calling screen while any
						// message screen opened above stays open.
						if(isDirectFinish)
							activity.finish();
					}
				})
				.setNegativeButton(activity.getString(R.string.set_goodpoint_dialog_normal),
						// Listener For Normal
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								String sendDataStr = UserCommentHandler
										.getCommentJson(activity, itemIndex, THUMB_STATUS_NORMAL,
												"0");

								TrackerManager
										.getTracker(
												MyApplication.TrackerName.APP_TRACKER,
												activity)
										.send(new HitBuilders.EventBuilder()
												.setCategory("user_commit")
												.setAction("give_rating")
												.setLabel("normal")
												.setValue(0L).build());

								HttpHelper.postData(activity, sendDataStr, "http://service.example/food/user_response.php", !needUploadMsg);

								UserCommentHandler.updateThumbStatisticCache(activity,
										itemIndex, THUMB_STATUS_NORMAL);

								UserCommentHandler.setThumbStatusToLocal(activity,
										itemIndex, THUMB_STATUS_NORMAL);
								updateCommentView(activity, itemIndex, detailScoreView, detailRatingBar, adapter);

								if(needUploadMsg) {
									doWriteMsg(activity, itemPOJO, THUMB_STATUS_NORMAL, null, null, null);
								}

								if(isDirectFinish)
									activity.finish();
							}
						})
				.setPositiveButton(activity.getString(R.string.set_goodpoint_dialog_not_good),
				// Listener For Not Good
				new AlertDialog.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {

						String sendDataStr = UserCommentHandler
								.getCommentJson(activity, itemIndex,
										THUMB_STATUS_NOTGOOD, "0");

						
						TrackerManager
						.getTracker(
								MyApplication.TrackerName.APP_TRACKER,
								activity)
						.send(new HitBuilders.EventBuilder()
								.setCategory("user_commit")
								.setAction("give_rating")
								.setLabel("not_good")
								.setValue(0L).build());
						
						
						HttpHelper.postData(activity, sendDataStr, "http://service.example/food/user_response.php", !needUploadMsg);

						UserCommentHandler.updateThumbStatisticCache(
								activity, itemIndex, THUMB_STATUS_NOTGOOD);

						UserCommentHandler.setThumbStatusToLocal(
								activity, itemIndex, THUMB_STATUS_NOTGOOD);
						updateCommentView(activity, itemIndex, detailScoreView, detailRatingBar, adapter);

						if(needUploadMsg)
							doWriteMsg(activity, itemPOJO, THUMB_STATUS_NOTGOOD, null, null, null);


						if(isDirectFinish)
							activity.finish();
					}
				}).create();

		
		// In admin mode this listener is never attached, so all three buttons stay enabled and the
		// same thumb can be given again.
		if(!EnvProperty.isAdminMode) {
			theAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	
				@Override
				public void onShow(DialogInterface dialogInterface) {
					
					// disable the button of the thumb the user already gave
					if (UserCommentHandler.getThumbStatusFromLocal(activity, itemIndex) == THUMB_STATUS_NOT_EXIST) {
		
						((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
		                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
		                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					} else if (UserCommentHandler.getThumbStatusFromLocal(activity, itemIndex) == THUMB_STATUS_GOOD) {
						((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
		                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
		                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					} else if (UserCommentHandler.getThumbStatusFromLocal(activity, itemIndex) == THUMB_STATUS_NORMAL) {
						((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
		                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
		                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					} else {
						((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
		                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
		                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}
				}
			});
		}
		
		// Showing the dialog fires the listener above, so buttons are enabled against the thumb
		// stored at this moment.
		theAlertDialog.show();
	}

	private static void updateCommentView(Activity activity, String itemIndex, TextView detailScoreView, RatingBar detailRatingBar, BaseAdapter adapter) {
		
		//update header score text
		if(detailScoreView != null) {
			// Scores of 20 or less give an empty string, and then no conclusion label is shown
			// either.
			String detailScoreStr = UserCommentHandler.getDisplayStoreScoreByIndex(itemIndex);
			if(detailScoreStr.length() == 0)
				detailScoreView.setText("");
			else
				detailScoreView.setText(detailScoreStr + " " + UserCommentHandler.getConclusionStrByIndex(itemIndex));
		}
		
		//update user's thumb rating bar
		if(detailRatingBar != null) {
			UserCommentHandler.updateUserRatingBar(activity, itemIndex, detailRatingBar);
		}
		
		//update list item display
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	public static void updateUserRatingBar(Activity activity, String itemIndex,
			RatingBar detailRatingBar) {

		int rating;
		// A stored not-good thumb, or any code other than the three checked, gives 1 star; no vote
		// gives 0, good gives 5 and normal gives 3.
		if (UserCommentHandler.getThumbStatusFromLocal(activity, itemIndex) == THUMB_STATUS_NOT_EXIST) {
			rating = 0;
		} else if (UserCommentHandler.getThumbStatusFromLocal(activity, itemIndex) == THUMB_STATUS_GOOD) {
			rating = 5;
		} else if (UserCommentHandler.getThumbStatusFromLocal(activity, itemIndex) == THUMB_STATUS_NORMAL) {
			rating = 3;
		} else {
			rating = 1;
		}
		
		detailRatingBar.setRating(rating);
	}
	
	public static void doWriteMsg(Activity activity, ItemPOJO itemPojo, int commentType, TextView listMsgCountText, TextView listStoreScoreText, TextView listPriceText) {
		
		// The list views are handed over through static fields on the upload activity before it
		// starts, so that screen can update them; null views are passed as-is.
		UserMsgUploadActivity.providePriceTextView = listPriceText;
		UserMsgUploadActivity.thumbStoreScore = listStoreScoreText;
		UserMsgUploadActivity.userMsgText = listMsgCountText;
		final Intent intent = new Intent();
		// The activity gets the thumb code and the item object as extras; ItemPOJO must be
		// serializable or parcelable for putExtra to accept it.
		intent.putExtra("commentType", commentType);
		intent.putExtra("ITEM_POJO", itemPojo);
		intent.setClass(activity, UserMsgUploadActivity.class);
		activity.startActivity(intent);
	}

}
