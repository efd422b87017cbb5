package com.pelrovel.app.delicacy.business;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.LocalCacheHandler;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.update.UpdateHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GomajiHelper {

	/**
	 * Type codes for openGomaji. Only 1 to 3 have their own deep links; any other int, including
	 * GOMAJI_TYPE_CARD, goes to the default branch and is sent as an item pid.
	 */
	public static final int GOMAJI_TYPE_NEARBY = 1;
	public static final int GOMAJI_TYPE_RESTAURENT = 2;
	public static final int GOMAJI_TYPE_TRAVEL = 3;
	public static final int GOMAJI_TYPE_CARD = 4;
	
	/**
	 * Shared in-memory store-info cache for the whole process; null means not yet loaded, and
	 * initGomajiJSONObj sets it at most once.
	 */
	private static JSONObject gomajiJSONObj = null;

	/**
	 * check if gomaji app exist or not
	 * @param context
	 */
	public static boolean checkGomajiAppExist(Context context){
		boolean isExsit = false;
		try {
		    // getPackageInfo throws NameNotFoundException when no package with this name is
		    // installed, so reaching the next line means it exists.
		    context.getPackageManager().getPackageInfo("com.wantoto.gomaji2", 0);
		    isExsit = true;
		} catch (PackageManager.NameNotFoundException e) {
			isExsit = false;
		}
		return isExsit;
	}
	
	/**
	 * check gomaji card app if exist
	 */
	public static boolean checkGomajiCardAppExist(Context context){
		boolean isExsit = false;
		try {
		    context.getPackageManager().getPackageInfo("com.gomaji.card", 0);
		    isExsit = true;
		} catch (PackageManager.NameNotFoundException e) {
			isExsit = false;
		}
		return isExsit;
	}
	
	
	
	/**
	 * download gomaji app
	 * @param context
	 */
	private static void downloadGomajiApp(Context context, boolean fromDialog){
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(Uri.parse("http://ad.apps.fm/dEsXzVVQg0lH0cT8xEZxe65px440Px0vtrw1ww5B54wqhf1hVytIeuJLMG13vMCsHYRhsQ0GWF_4Lm1BaWpfUfmEYYmD-fSu8eGDVAtzl-R2RB3tV5ptKvkx8KfGcxxtFvw7vexkReEIzTYDgyVzdA"));
		context.startActivity(webIntent);
	}
	
	private static void downloadGomajiCardApp(Context context){
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(Uri.parse("market://details?id=com.gomaji.card&referrer=utm_source%3DexampleAPP%26utm_campaign%3DexampleAPP"));
		try{
			context.startActivity(webIntent);
		}catch(ActivityNotFoundException e){
			// No installed app can open the store link.
		}
	}
	
	private static void openGomajiWebWithUrl(Context context, String url){
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(webIntent);
	}
	
	private static void openGomajiWeb(Context context, int type){
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		// Web fallback when the app is installed but its deep link could not start: travel gets
		// its own page and every other type gets the general listing page.
		if (type == GomajiHelper.GOMAJI_TYPE_TRAVEL){
			webIntent.setData(Uri.parse("http://m.gomaji.com/travel.php?ch=2&ref=341"));
		} else {
			webIntent.setData(Uri.parse("http://m.gomaji.com/index.php?ch=7&ref=341"));
		}
		context.startActivity(webIntent);
	}
	
	/**
	 * show a dialog to user for trying to download gomaji app
	 */
	private static void showNeedDownloadGomajiDialog(final Context context, final int type, boolean fromLargeBanner){		
		// The impression event is labelled with whether a banner URL was supplied, giving
		// "fromLargeBanner true" or "fromLargeBanner false".
		Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
		tracker.send(new HitBuilders.EventBuilder()
			.setCategory("business")
		    .setAction("show_download_gomaji_app_dialog")
		    .setLabel("fromLargeBanner " + fromLargeBanner)
		    .setValue(0)
		    .build());
		
		String title = "啟用優惠功能";
		String message = "下載GOMAJI APP，可啟用「即買即用，最低3折起」的優惠功能，超多餐旅券優惠，每日更新！";
		new AlertDialog.Builder(context, R.style.AlertDialogTheme)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("去下載", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The click label follows the type code; any code other than 1 to 3 is recorded as
				// LARGE_BANNER_DIALOG, whatever its real source.
				if (type == GomajiHelper.GOMAJI_TYPE_TRAVEL){
					Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
					tracker.send(new HitBuilders.EventBuilder()
						.setCategory("business")
					    .setAction("do_download_gomaji_app")
					    .setLabel("GOMAJI_TYPE_TRAVEL_DIALOG")
					    .setValue(0)
					    .build());
					
				} else if (type == GomajiHelper.GOMAJI_TYPE_RESTAURENT){
					Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
					tracker.send(new HitBuilders.EventBuilder()
						.setCategory("business")
					    .setAction("do_download_gomaji_app")
					    .setLabel("GOMAJI_TYPE_RESTAURENT_DIALOG")
					    .setValue(0)
					    .build());
				} else if (type == GomajiHelper.GOMAJI_TYPE_NEARBY){
					Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
					tracker.send(new HitBuilders.EventBuilder()
						.setCategory("business")
					    .setAction("do_download_gomaji_app")
					    .setLabel("GOMAJI_TYPE_NEARBY_DIALOG")
					    .setValue(0)
					    .build());
				} else {
					Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
					tracker.send(new HitBuilders.EventBuilder()
						.setCategory("business")
					    .setAction("do_download_gomaji_app")
					    .setLabel("LARGE_BANNER_DIALOG")
					    .setValue(0)
					    .build());
				}
								
				// Runs only from the positive button; dismissing the dialog sends no click event
				// and opens nothing.
				GomajiHelper.downloadGomajiApp(context, true);
			}
			
		})
		.create()
		.show();
	}
	
	/**
	 * open gomaji card app
	 * @param context
	 */
	public static void openGomajiCardApp(final Context context){
		// Without the card app the user only gets a dialog that leads to the store page; nothing
		// else is opened.
		if (!GomajiHelper.checkGomajiCardAppExist(context)){
			new AlertDialog.Builder(context, R.style.AlertDialogTheme)
			.setTitle("附近好康")
			.setMessage("請先下載「免費夠麻吉卡」，即可使用此功能，限量贈送200元吃飯金！")
			.setPositiveButton("去下載", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
					tracker.send(new HitBuilders.EventBuilder()
					.setCategory("business")
				    .setAction("do_download_gomaji_card_app")
				    .setLabel("GOMAJI_TYPE_CARD")
				    .setValue(0)
				    .build());
					
					GomajiHelper.downloadGomajiCardApp(context);
				}
			})
			.create()
			.show();
		} else {
			Intent intent 
			 = context.getPackageManager().getLaunchIntentForPackage("com.gomaji.card");
			
			// getLaunchIntentForPackage returns null when the installed package has no launcher
			// entry, in which case nothing happens and no event is sent.
			if (intent != null) {				
				Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("business")
			    .setAction("open_gomaji_card_app")
			    .setLabel("GOMAJI_TYPE_CARD")
			    .setValue(0)
			    .build());
				
				// NEW_TASK lets startActivity work when the context is not an Activity, for
				// example an application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(intent);
			}
		}
	}
	
	public static void startNewActivity(Context context, String packageName) {
	    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
	    // No launch intent means the package is not installed or cannot be launched, so the store
	    // page for that package id is opened instead.
	    if (intent == null) {
	    	//try to launch the google play
	    	Intent newIntent = new Intent(Intent.ACTION_VIEW);
	    	newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    newIntent.setData(Uri.parse("market://details?id=" + packageName));
		    context.startActivity(newIntent);
	    } else {
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(intent);
	    }
	}
	
	/**
	 * open gomaji
	 * @param context
	 */
	public static void openGomaji(final Context context, int type, String largeUrl){
		if (!checkGomajiAppExist(context)){
			
			// The largeUrl value itself is not used here; only whether it is null decides the
			// dialog's analytics label.
			if (largeUrl == null){
				showNeedDownloadGomajiDialog(context, type, false);
			} else {
				showNeedDownloadGomajiDialog(context, type, true);
			}
		} else {
			try {
				Intent gomajiIntent = null;
				
				switch (type) {
				case GomajiHelper.GOMAJI_TYPE_NEARBY:
					gomajiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("gomaji://action?ch_id=7&city_id=100001&ref=341"));
					
					Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
					tracker.send(new HitBuilders.EventBuilder()
					.setCategory("business")
				    .setAction("open_gomaji_app")
				    .setLabel("GOMAJI_TYPE_NEARBY")
				    .setValue(0)
				    .build());
					
					break;
					
				case GomajiHelper.GOMAJI_TYPE_RESTAURENT:
					gomajiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("gomaji://action?ch_id=7&ref=341"));
					
					tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
					tracker.send(new HitBuilders.EventBuilder()
					.setCategory("business")
				    .setAction("open_gomaji_app")
				    .setLabel("GOMAJI_TYPE_RESTAURENT")
				    .setValue(0)
				    .build());
					
					break;
					
				case GomajiHelper.GOMAJI_TYPE_TRAVEL:
					gomajiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("gomaji://action?ch_id=2&ref=341"));
					
					//tracker
					tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
					tracker.send(new HitBuilders.EventBuilder()
					.setCategory("business")
				    .setAction("open_gomaji_app")
				    .setLabel("GOMAJI_TYPE_TRAVEL")
				    .setValue(0)
				    .build());
					
					break;

				default:
					// Any code outside 1 to 3 is treated as a single item id and placed straight
					// into the pid parameter.
					gomajiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("gomaji://action?pid="+type+"&ref=341"));
					
					//tracker
					tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, context);
					tracker.send(new HitBuilders.EventBuilder()
					.setCategory("business")
				    .setAction("open_gomaji_app")
				    .setLabel("GOMAJI_TYPE_SINGLE_ITEM")
				    .setValue(0)
				    .build());
				}
				
				context.startActivity(gomajiIntent);
				
			} catch (Exception e) {
				e.printStackTrace();
				// A supplied banner URL takes priority over the generic type page, so the user
				// lands on the same target the banner pointed to.
				if (largeUrl != null) { //用大廣告的連結
					openGomajiWebWithUrl(context, largeUrl);
				} else {
					openGomajiWeb(context, type);	
				}
			}
		}		
	}
	
	private static void getGomajiInfoFromServerAndInitGomajiInstance(Context context){
		//do a http request to get gomaji info
		HttpHelper.doGetGomajiInfo(context);
	}
	
	/**
	 * init the instance from the gomaji json string, if not initialized yet
	 * @param infoJsonStr
	 */
	public static void initGomajiJSONObj(String infoJsonStr){
		// Null or empty input is ignored and leaves the cache as it was.
		if ((infoJsonStr != null) && (infoJsonStr.length() != 0)){
			// Only the first successful parse is kept; later calls do nothing while the object is
			// set. A parse error leaves it null, so a later call can try again.
			if (gomajiJSONObj == null){
				try {
					gomajiJSONObj = new JSONObject(infoJsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static boolean checkGomajiInfoCacheExist(){
		return (gomajiJSONObj != null);
	}
	
	/**
	 * get the JSON string by the store id
	 * @param storeId
	 */
	public static String getGomajiStoreInfoById(String storeId){
		String result = "";
		if (gomajiJSONObj != null){
			try {
				// A missing store id leaves result as "", the same value returned when the cache
				// is not loaded, so callers cannot tell the two cases apart.
				if (gomajiJSONObj.has(storeId)){ //get gomaji info
					result = gomajiJSONObj.getString(storeId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static void setGomajiCacheStrToLocal(Context context, String jsonStr){
		SharedPreferences myPrefs = context.getSharedPreferences("app_cache_objs", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor prefsPrivateEditor = myPrefs.edit(); 
		prefsPrivateEditor.putString("pref_tag_gomaji_cache", jsonStr);
		// commit writes synchronously, so a read right after this call sees the new string.
		prefsPrivateEditor.commit();
	}
	
	public static String getGomajiCacheStrFromLocal(Context context){
		String result = "";
		SharedPreferences myPrefs = context.getSharedPreferences("app_cache_objs", Context.MODE_PRIVATE);
		
		// Returns "" when the key was never written; initGomajiInfo treats that as no local copy.
		if (myPrefs.contains("pref_tag_gomaji_cache")){
			result = myPrefs.getString("pref_tag_gomaji_cache", "");
		}
		return result;
	}
	
	public static void initGomajiInfo(Context context){
		// Does nothing once the in-memory object exists, so repeated calls cost only a null check.
		if (! GomajiHelper.checkGomajiInfoCacheExist()){
			
			String localCacheStr = GomajiHelper.getGomajiCacheStrFromLocal(context);
			
			// The network fetch is chosen on first install or update, when the daily cache has
			// expired, or when no local string is stored. Otherwise the stored string is parsed,
			// and if that parse fails the object stays null.
			if (UpdateHelper.isFirstInstallOrUpdate(context)
					|| LocalCacheHandler.isDailyCacheExpired(context) 
					|| localCacheStr.length() == 0){
				//update...1.get data from server/2.init the instance
				Log.e("QQQQ", "xxxx get gomaji info from server...");
				GomajiHelper.getGomajiInfoFromServerAndInitGomajiInstance(context);
			} else { //use the cached daily info
				Log.e("QQQQ", "xxxx get gomaji info from disk cache...");
				GomajiHelper.initGomajiJSONObj(localCacheStr);
			}
		}
	}
	
}
