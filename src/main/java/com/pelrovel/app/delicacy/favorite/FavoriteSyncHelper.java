/*
 * Moves favorites between local preferences and a remote service, and keeps the older
 * index-to-star JSON object format readable. Food favorites and blog-note favorites each keep a
 * timestamp under "<which>_timestamp" in the "foodnote" preferences. checkFavriteUpdate and
 * checkBlogFavriteUpdate compare it with the cloud timestamp to pull, push or do nothing. Pulled
 * food data in the old object format is stored and converted through FavoriteManager, while array
 * data is stored directly. The old format lives under "pref_tag_fav_str" in "settings", with a
 * placeholder pattern dropped on read and write, and uploads are JSON bodies carrying a token,
 * posted through HttpHelper.
 */
package com.pelrovel.app.delicacy.favorite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelrovel.app.delicacy.network.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSyncHelper {

	/**
	 * Parsed old-format object, reloaded by getFavoriteCacheObject when null or holding at most
	 * one key.
	 */
	private static JSONObject favoriteCacheObj = null;
	private static ArrayList<String> favoriteNoteCacheArr = null;

	public final static String FAVORITE = "fav";
	public final static String FAVORITE_BLOG = "blog_fav";
	
	public static final int FAVORITE_TYPE_NOT_FAVORITE = 0;
	/**
	 * Shares 0 with FAVORITE_TYPE_NOT_FAVORITE; FavoriteManager passes it to mean no star filter.
	 */
	public static final int FAVORITE_TYPE_NOT_SPECIFIED = 0;
	/**
	 * Star values 1 to 3 are stored on each item as strings, e.g. "1".
	 */
	public static final int FAVORITE_TYPE_WANT_TO_GO = 1;
	public static final int FAVORITE_TYPE_ONCE_BEEN_IN_THERE = 2;
	public static final int FAVORITE_TYPE_FAVORITE = 3;	
	
	
	// ============================================
	public static JSONObject getFavoriteCacheObject(Context context) {

		// An object with one key or fewer counts as not loaded, so one holding only a single key
		// is read again from storage on each call.
		if ((favoriteCacheObj == null) || (favoriteCacheObj.length() <= 1)) {
			favoriteCacheObj = getFavoriteCacheObjectFromLocal(context);
		}
		return favoriteCacheObj;
	}

	// ========================================
	public static void doPostFavoriteToCloudForAnalytic(Context context, String account) {

		// A null or empty account sends nothing; otherwise the new-format array goes as one string
		// field next to the account.
		if ((account == null) || (account.length() == 0)) {
			return;
		}

		String postData = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("ACCOUNT", account);
			obj.put("FAVORITE_DATA", FavoriteManager.getFavJsonArrFromLocal(context));
			postData = obj.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HttpHelper.postData(context, postData, "https://favorites-server.example/food/api/send_user_favorite_data.php", false);
		return;
	}

	// ========================================
	// ========================================
	public static boolean isOldFavExist(Context context) {

		String oldFavStr = FavoriteSyncHelper.readFavoriteStrFromLocal(context);
		// Relies on readFavoriteStrFromLocal returning empty for missing or placeholder data.
		if (oldFavStr.length() != 0) {
			return true;
		} else {
			return false;
		}
	}

	// =========================================
	public static JSONObject getFavoriteCacheObjectFromLocal(Context context) {
		String favStr = FavoriteSyncHelper.readFavoriteStrFromLocal(context);
		JSONObject obj;
		// Missing, placeholder or unparsable data all give a new empty object, never null.
		if (favStr.length() != 0) {

			try {
				obj = new JSONObject(favStr);
				return obj;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		obj = new JSONObject();
		return obj;
	}

	// ==========================================================
	public static void getUserFavoriteFromCloud(Context context, String token) {

		Log.e("QQQQ", "getting favorite from cloud...");

		// Without a token nothing is requested; otherwise only the token is sent through
		// HttpHelper.doGetUserFavoriteFromCloud.
		if ((token == null) || (token.length() == 0)) {
			return;
		}
		// prepare post data
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String postData = obj.toString();
		HttpHelper.doGetUserFavoriteFromCloud(context, postData);

	}

	// ==========================================================
	public static void setUserFavoriteToCloud(Context context, String favStr, String token) {

		if ((token == null) || (token.length() == 0)) {
			return;
		}

		String postData = "";
		try {
			JSONObject fObj = new JSONObject();
			// The favorites go as a string under "data", paired with the stored food timestamp,
			// which is 0 when none was saved.
			fObj.put("data", favStr);
			fObj.put("timestamp", getFavoriteUpdateTime(context, FAVORITE));

			JSONObject obj = new JSONObject();
			obj.put("token", token);
			obj.put("favorite", fObj);
			postData = obj.toString();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HttpHelper.postData(context, postData, "https://favorites-server.example/api/user/set_favorite", false);
		Log.e("QQQQ", "xxxxxx post favorite to cloud...");
	}

	// ==========================================================
	public static void setUserBlogFavoriteToCloud(Context context, JSONArray bfObj, String token) {
		Log.e("QQQQ", "xxxxxx setUserBlogFavoriteToCloud... " + bfObj);

		if ((token == null) || (token.length() == 0)) {
			return;
		}

		String postData = "";
		try {
			JSONObject fObj = new JSONObject();
			// Unlike the food upload, the blog array is nested as a JSON array rather than a
			// string, and it carries the blog timestamp.
			fObj.put("data", bfObj);
			fObj.put("timestamp", getFavoriteUpdateTime(context, FAVORITE_BLOG));

			JSONObject obj = new JSONObject();
			obj.put("token", token);
			obj.put("blog_favorite", fObj);
			postData = obj.toString();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HttpHelper.postData(context, postData, "https://favorites-server.example/api/user/set_blog_favorite", false);
		Log.e("QQQQ", "xxxxxx post blog favorite to cloud...");
	}

	// ==========================================================
	public static void setUserFavoriteToLocal(Context context, JSONObject favObj) {
		String favStr = "";
		try {
			// A missing "data" field leaves favStr empty, and empty data stores nothing.
			favStr = favObj.getString("data");
		} catch (Exception e) {
		}
		if (favStr.equals("") == false) {
			// A leading "{" marks the old object format, which is saved in the old slot and
			// force-converted into the new array; anything else is stored as the new array, which
			// also reloads FavoriteManager's map.
			if( favStr.startsWith("{")){
				// old format: store to local
				setFavoriteStrToLocal(context, favStr);
				
				// convert to new format
				FavoriteManager.convertOriFavStrToNewFavStr(context, true);
			}else{
				// store to local
				FavoriteManager.setFavJsonArrToLocal(context, favStr);
			}
		}
	}

	// ==========================================================
	public static void setUserBlogFavoriteToLocal(Context context, JSONArray favArr) {
		String favStr = "";
		try {
			// A null array throws into the empty catch, so nothing is stored.
			favStr = favArr.toString();
		} catch (Exception e) {
		}
		if (favStr.equals("") == false) {
			// store to local
			BlogFavoriteManager.setFavoriteFoodNoteStrToLocal(context, favStr);
		}
	}

	// =============================================
	public static Long getFavoriteUpdateTime(Context context, String which) {

		SharedPreferences setting = context.getSharedPreferences("foodnote", 0);
		// Returns 0 when never set; both sync checks treat a local 0 as having no local version
		// and pull from the cloud.
		if (setting.contains(which + "_timestamp") == false) {
			return (long) 0;
		} else {
			return setting.getLong(which + "_timestamp", 0);
		}
	}

	// =============================================
	public static void setFavoriteUpdateTime(Context context, String which) {

		// Any name other than the two known ones is ignored; the stamp is the current wall-clock
		// time in milliseconds.
		if (which.equals(FAVORITE) || which.equals(FAVORITE_BLOG)) {

			SharedPreferences setting = context.getSharedPreferences("foodnote", 0);
			SharedPreferences.Editor editor = setting.edit();
			editor.putLong(which + "_timestamp", System.currentTimeMillis());
			editor.commit();
		}
	}
	
	// =============================================
	public static void setFavoriteUpdateTime(Context context, String which, long timestamp) {

		// Used after a pull so local time equals the cloud time and the next check finds them
		// equal.
		if (which.equals(FAVORITE) || which.equals(FAVORITE_BLOG)) {

			SharedPreferences setting = context.getSharedPreferences("foodnote", 0);
			SharedPreferences.Editor editor = setting.edit();
			editor.putLong(which + "_timestamp", timestamp);
			editor.commit();
		}
	}

	// =========================================
	public static void clearFavoriteUpdateTime(Context context) {
		SharedPreferences setting = context.getSharedPreferences("foodnote", 0);
		SharedPreferences.Editor editor = setting.edit();
		// Writes 0 rather than removing the keys; getFavoriteUpdateTime reads both the same, so
		// the next checks pull from the cloud.
		editor.putLong(FAVORITE + "_timestamp", 0);
		editor.putLong(FAVORITE_BLOG + "_timestamp", 0);
		editor.commit();
	}

	// ===========================================
	public static void checkFavriteUpdate(Context context, JSONObject favObj, String token) {
		Log.d("dd", "checkFavriteUpdate");
		try {
			// A missing or non-numeric cloud timestamp throws and skips the whole check.
			Long cloudTime = favObj.getLong("timestamp");
			Long localTime = FavoriteSyncHelper.getFavoriteUpdateTime(context,FavoriteSyncHelper.FAVORITE);
			Log.d("dd", "localTime: " + localTime);
			Log.d("dd", "cloudTime: " + cloudTime);
			// Traced: local 0 pulls whatever the cloud has; local 500 with cloud 500 does nothing;
			// local 600 with cloud 500 pushes the local array stamped 600; local 400 with cloud
			// 500 pulls and saves 500.
			if (localTime == 0) {
				FavoriteSyncHelper.setUserFavoriteToLocal(context, favObj);
				FavoriteSyncHelper.setFavoriteUpdateTime(context,FAVORITE, cloudTime);
			} else if (localTime.equals(cloudTime)) {
				Log.d("dd", "localTime == cloudTime");
			} else if (localTime > cloudTime) {
				Log.d("dd", "localTime > cloudTime");
				// A push leaves the local timestamp as it was.
				FavoriteSyncHelper.setUserFavoriteToCloud(context, FavoriteManager.getFavJsonArrFromLocal(context), token);
			} else if (localTime < cloudTime) {
				Log.d("dd", "localTime < cloudTime");
				FavoriteSyncHelper.setUserFavoriteToLocal(context, favObj);
				FavoriteSyncHelper.setFavoriteUpdateTime(context, FAVORITE, cloudTime);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ====================================================
	public static void checkBlogFavriteUpdate(Context context, JSONObject favObj, String token) {
		Log.d("dd", "checkBlogFavriteUpdate");
		try {
			Long cloudTime = favObj.getLong("timestamp");
			Long localTime = FavoriteSyncHelper.getFavoriteUpdateTime(context,FAVORITE_BLOG);
			Log.d("dd", "blog localTime: " + localTime);
			Log.d("dd", "blog cloudTime: " + cloudTime);
			if (localTime == 0) {
				// Here "data" must be a JSON array; any other value throws and stops the check
				// before the timestamp is saved.
				FavoriteSyncHelper.setUserBlogFavoriteToLocal(context, favObj.getJSONArray("data"));
				FavoriteSyncHelper.setFavoriteUpdateTime(context,FAVORITE_BLOG, cloudTime);
			} else if (localTime.equals(cloudTime)) {
				Log.d("dd", "blog localTime == blog cloudTime");
			} else if (localTime > cloudTime) {
				Log.d("dd", "blog localTime > blog cloudTime");
				FavoriteSyncHelper.setUserBlogFavoriteToCloud(context, BlogFavoriteManager.getFavoriteFoodNoteArr(context), token);
			} else if (localTime < cloudTime) {
				Log.d("dd", "blog localTime < blog cloudTime");
				FavoriteSyncHelper.setUserBlogFavoriteToLocal(context, favObj.getJSONArray("data"));
				FavoriteSyncHelper.setFavoriteUpdateTime(context, FAVORITE_BLOG, cloudTime);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ========================================================
	// ==================================
	public static void setFavoriteStrToLocal(Context context, String favStr) {

		// force filter out this placeholder data
		if (favStr.contains("\"10997\":0,\"10998\":0,\"10999\":0")) {
			favStr = "";
		}

		// ----------
		SharedPreferences setting = context.getSharedPreferences("settings", 0);
		SharedPreferences.Editor settingsEditor = setting.edit();
		settingsEditor.putString("pref_tag_fav_str", favStr);
		settingsEditor.commit();

	}

	// =============================
	public static String readFavoriteStrFromLocal(Context context) {

		SharedPreferences setting = context.getSharedPreferences("settings", 0);
		String s = "";
		// Returns empty when the key is missing or the stored value holds the placeholder pattern;
		// only other values are logged.
		if (setting.contains("pref_tag_fav_str")) {

			s = setting.getString("pref_tag_fav_str", "");
			// force filter out this placeholder data
			if (s.contains("\"10997\":0,\"10998\":0,\"10999\":0")) {
				s = "";
			} else {
				Log.e("QQQQ", "xxxxx readFavoriteStrFromLocal " + s);
			}
		}
		return s;
	}
	
	// -----------------------------------------------------------
	
}
