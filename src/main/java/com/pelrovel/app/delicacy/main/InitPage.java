/*
 * Runs the launch screen. After the runtime-permission step it initializes app constants, shared
 * helpers and installed-app survey events, then routes by the launch intent's extras. A
 * store-index extra opens that store's detail page or message composer directly. Otherwise a
 * loading dialog stays up while a background thread updates the database. A weakly referenced
 * handler then receives the finish message on the main thread, dismisses the dialog and opens
 * either the station food list or the main tab page. The activity finishes itself as soon as it is
 * stopped.
 */
package com.pelrovel.app.delicacy.main;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.account.UserHelper;
import com.pelrovel.app.delicacy.ad.FlurryNativeFetcher;
import com.pelrovel.app.delicacy.ad.NativeAdHelper;
import com.pelrovel.app.delicacy.common.AppInitHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.common.FoodListUtils;
import com.pelrovel.app.delicacy.common.LoadingHelper;
import com.pelrovel.app.delicacy.common.PermissionHelper;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.coupon.CouponInfoHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.favorite.FavoriteManager;
import com.pelrovel.app.delicacy.landing.MainTabActivity;
import com.pelrovel.app.delicacy.location.GeoHelper;
import com.pelrovel.app.delicacy.store_list.FoodDetailActivity;
import com.pelrovel.app.delicacy.store_list.NewFoodListActivity;
import com.pelrovel.app.delicacy.update.UpdateHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * The app entry page, which initializes the data and then opens the main page
 * 
 */
public class InitPage extends GAnalyticBaseActivity{

	public static final int INTENT_OPEN_SINGLE_STORE = 1;
	private ProgressDialog progressDialog = null;

	/**
	 * Created along with the activity, so it is bound to the main thread's looper and can receive
	 * messages from the database thread.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A thread policy built with no detect calls flags nothing, so disk or network work on the
		// main thread during init is not reported; StrictMode exists from API 9.
		if(DeviceUtils.getSDKVersion()>=9){
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			        .build();
			StrictMode.setThreadPolicy(policy);

		}

        ActionBar bar = getSupportActionBar();
        if(bar!=null) {
            bar.hide();
            bar.setDisplayHomeAsUpEnabled(false);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_page);
		
		
		// When the basic permissions are missing, init is deferred to onRequestPermissionsResult
		// with request code 1.
		if(PermissionHelper.needPermissionGranted()) {
			if (PermissionHelper.checkBasicPermission(this)){
				init();
			} else {
				PermissionHelper.requestPermission(InitPage.this, 1);
			}
		} else {
			init();
		}
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Updates the database, then converts the stored favourites; any exception is logged and
	 * reported as false instead of propagating.
	 */
	private boolean dbInit(){
		boolean isSuccess = false;
		UpdateHelper updateHelper = new UpdateHelper(getApplicationContext());
		try {
			updateHelper.updateDatabase();
			FavoriteManager.convertOriFavStrToNewFavStr(getApplicationContext(), false);
			isSuccess = true;
		} catch (Exception e) {
			Log.e("InitPage", "database init failed", e);
			isSuccess = false;
		}
		return isSuccess;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Finishing on stop removes the launch page once the next activity covers it, so Back does
		// not return to it.
		finish();

	}
	
	private void getLaunceLocation(){
	}
	
	private void toMainPage(){

    	CommonUtils.handlePushIntent(getIntent());

	       // An external launch carrying keyStationName skips the main tabs and goes straight to
	       // the food list with all of the incoming extras.
	       if(getIntent()!=null && getIntent().getStringExtra("keyStationName")!=null){
			Bundle gsmbundle = getIntent().getExtras();
			Intent gsmintent = new Intent();
			gsmintent.putExtras(gsmbundle); 
			Log.e("QQQQ","invoke by another app...");
			gsmintent.setClass(this, NewFoodListActivity.class);
			startActivity(gsmintent);
	    } else {
			Log.e("QQQQ","invoke by native app...");
			Intent intent = new Intent(this, MainTabActivity.class);

			// Chooses between the launch_push and launch_normal analytics categories.
			boolean isPushLaunch = false;

			if (getIntent() != null && getIntent().hasExtra("push_type")) {
				isPushLaunch = true;
			} else {
				isPushLaunch = false;
			}

			// Only the three push-related extras are forwarded to the main tab page, each only
			// when present.
			if (getIntent() != null && getIntent().hasExtra("push_alert")) {
				intent.putExtra("push_alert", getIntent().getStringExtra("push_alert"));
			}

			if (getIntent() != null && getIntent().hasExtra("push_type")) {
				intent.putExtra("push_type", getIntent().getStringExtra("push_type"));
			}

			if (getIntent() != null && getIntent().hasExtra("order_store_name")) {
				intent.putExtra("order_store_name", getIntent().getStringExtra("order_store_name"));
			}

			String county = GeoHelper.getCountyFromLocal(InitPage.this);
			Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, InitPage.this);
			// The event uses the locally cached county as its action and the section as its label.
			tracker.send(new HitBuilders.EventBuilder().setCategory(isPushLaunch ? "launch_push" : "launch_normal").setAction(county).setLabel(GeoHelper.getSectionFromLocal(InitPage.this)).setValue(0).build());

			startActivity(intent);

		}
	}
	
	private void initStatistic(){
		if (!UserCommentHandler.isStatisticExist()){
        	UserCommentHandler.initStatistic(getApplicationContext());
        }		
	}

	private void singleInstanceInit(){
        UserHelper.getSingleInstance().init(this);
        // Clears any sign-in listener left over in the shared helper.
        UserHelper.setSignInListener(null);

        FoodsDataOperator.getInstance().init(this);

        NativeAdHelper nativeAdHelper = NativeAdHelper.getSingleInstance();
        nativeAdHelper.init(this);

        FlurryNativeFetcher flurryNativeFetcher = FlurryNativeFetcher.getSingleInstance();
        flurryNativeFetcher.init(this);
        flurryNativeFetcher.fetchLargeAds();
        flurryNativeFetcher.fetchSmallAds();


	}
	
	/**
	 * The item travels in a static field instead of the intent, so it must be set before
	 * startActivity.
	 */
	private void toDetailPage(ItemPOJO fitem){
		Intent intent = new Intent();
		intent.putExtra("IS_PUSH_SINGLE",true);
		intent.setClass(this, FoodDetailActivity.class);
		FoodDetailActivity.foodItem = fitem;
		startActivity(intent);
	}

	/**
	 * Constants and singletons are set up before routing, because both direct store branches and
	 * the main-page path rely on them.
	 */
	private void init() {

	    AppInitHelper.appConstantInit(getApplicationContext());
	    checkAppExistance();
	    singleInstanceInit();

	    if(getIntent()!=null && getIntent().getStringExtra("storeIndex")!=null) {
			//To open single store detail page
			String restoreIndex = getIntent().getStringExtra("storeIndex");
			Log.e("QQQQ","xxxxxx open single store: "+restoreIndex);
			// Looks up the store by the index given in the launch intent and opens its detail page
			// without waiting for the database update.
			ItemPOJO foodItem = FoodListUtils.getSpecificShopItem(restoreIndex);
			toDetailPage(foodItem);
			
		} else if (getIntent()!=null && getIntent().getStringExtra("storeIndexForMsg")!=null){
			//To open the message writing for a single store
			String restoreIndex = getIntent().getStringExtra("storeIndexForMsg");
			Log.e("QQQQ","xxxxxx open single store for msg: "+restoreIndex);
			ItemPOJO foodItem = FoodListUtils.getSpecificShopItem(restoreIndex);
			UserCommentHandler.doWriteMsg(this, foodItem, 1,null,null,null);
		} else {
			
			LoadingHelper.showLoadingDialog(this);
			Thread initThread=new Thread(new Runnable(){
			    @Override
			    public void run() {
			    	// The boolean result is not checked, so the finish message is sent and the
			    	// main page opens even if the update failed.
			    	dbInit();
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = DB_INIT_FINISH_CALLBACK;
						msg.obj = null;
						mHandler.sendMessage(msg);
					}
			    }
			});
			initThread.start(); //first init, then handle data		
			// These run on the main thread while the database thread is still working.
			initStatistic();
			initCouponInfo();
		}

	}
	
	/**
	 * Message.what for the end of the database update; it is distinct from case 1.
	 */
	private static final int DB_INIT_FINISH_CALLBACK = 1003;
	
	/**
	 * Holds the activity only weakly, so pending messages do not keep a finished activity alive.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<InitPage> mActivity;
 
		public MyHandler(InitPage activity) {
			mActivity = new WeakReference<InitPage>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// When the activity has already been collected, the message is dropped.
			InitPage activity = mActivity.get();
			if (activity != null) {
					switch (msg.what) {
					// Expects a JSON string in obj; a valid store object opens its detail page,
					// while invalid JSON falls back to the main page.
					case 1: {
								LoadingHelper.dismissLoadingDialog();
								String jsonstring = (String)msg.obj;
								JSONObject singleShopJson;
								try {
									singleShopJson = new JSONObject(jsonstring);
									ItemPOJO fitem = new ItemPOJO(singleShopJson);
									activity.toDetailPage(fitem);
								} catch (JSONException e) {
									e.printStackTrace();
									activity.toMainPage();
								}
	
							}
						break;
						case DB_INIT_FINISH_CALLBACK:
							LoadingHelper.dismissLoadingDialog();
				    		activity.toMainPage();
							break;
	
						default:
							break;
	
					}
			}
		}
	}
	
	/**
	 * Logs the per-app heap limits in megabytes, both the normal and the large memory class.
	 */
	private void memoryTest(){
		ActivityManager am = ( ActivityManager ) getSystemService( Context.ACTIVITY_SERVICE );
		int mMemoryClass = am.getMemoryClass();
		long mLargeMemoryClass = am.getLargeMemoryClass();
		Log.e("QQQQ", "xxxxxxxx memory limit: "+mMemoryClass+" "+mLargeMemoryClass);
	}
	
	/**
	 * Each check sends exactly one analytics event, labelled as either the exist count or the
	 * not-exist count.
	 */
	private void checkAppExistance(){
		isGomajiExist();
		isFoodnoteAppExist();
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed; this decides
	 * which survey event is sent.
	 */
	private boolean isRailExist(){
	    boolean app_installed;
		try
		{
		    getPackageManager().getPackageInfo("idv.nightgospel.TWRailScheduleLookUp", 0);
		    app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e1)
		{
		    app_installed = false;
			e1.printStackTrace();
			Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
			tracker.send(new HitBuilders.EventBuilder().setCategory("app_survey").setAction("total_rail_check").setLabel("rail_app_not_exist_count").setValue(0).build());
		}
		if(app_installed){
			Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
			tracker.send(new HitBuilders.EventBuilder().setCategory("app_survey").setAction("total_rail_check").setLabel("rail_app_exist_count").setValue(0).build());
		}
		return app_installed;
	}

	private boolean isFoodnoteAppExist(){
		boolean app_installed;
		try
		{
			getPackageManager().getPackageInfo("com.djages.taipeifoodblogs", 0);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			app_installed = false;
			e1.printStackTrace();
			Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, InitPage.this);
			tracker.send(new HitBuilders.EventBuilder().setCategory("app_survey").setAction("total_foodnote_check").setLabel("foodnote_app_not_exist_count").setValue(0).build());
		}
		if(app_installed){
			Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
			tracker.send(new HitBuilders.EventBuilder().setCategory("app_survey").setAction("total_foodnote_check").setLabel("foodnote_app_exist_count").setValue(0).build());
		}
		return app_installed;
	}
	
	private boolean isGomajiExist(){
	    boolean app_installed;
		try
		{
		    getPackageManager().getPackageInfo("com.wantoto.gomaji2", 0);
		    app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e1)
		{
		    app_installed = false;
			e1.printStackTrace();
			Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
			tracker.send(new HitBuilders.EventBuilder().setCategory("app_survey").setAction("total_gomaji_check").setLabel("gomaji_app_not_exist_count").setValue(0).build());
		}
		if(app_installed){
			Tracker tracker = TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this);
			tracker.send(new HitBuilders.EventBuilder().setCategory("app_survey").setAction("total_gomaji_check").setLabel("gomaji_app_exist_count").setValue(0).build());
		}
		return app_installed;
	}

	/**
	 * Both outcomes call init, so the app continues without the permissions when they are denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Log.e("QQQQ", "xxxxxxxx permisions granted");
					init();

				} else {

					Log.e("QQQQ", "xxxxxxxx permisions deny");
					init();
				}
				return;
			}
			default: {

			}
		}
	}
	
	private void initCouponInfo(){

		isStoreNameSimilar("測試短店家","測試中的長店家");

		// The coupon data is fetched only when coupons are enabled and no cached copy exists.
		if(EnvProperty.isCouponEnable){
			if(!CouponInfoHelper.isCouponInfoCacheExist()){
				CouponInfoHelper.getCouponInfoFromServerAndInitCouponInfoMap();
			}
		}
	}
	
	/**
	 * Returns true when at least 75% of the shorter name's characters occur anywhere in the longer
	 * one. For example, "abcd" against "abxyz" matches 2 of 4, which is 0.5, so the result is
	 * false. On equal lengths, storeNameb counts as the shorter name.
	 */
	public boolean isStoreNameSimilar(String storeNamea, String storeNameb){
		String shortStr = "";
		String longStr = "";
		if(storeNamea.length()<storeNameb.length()){
			shortStr = storeNamea;
			longStr = storeNameb;
		} else {
			shortStr = storeNameb;
			longStr = storeNamea;
		}
		
        int sameCnt = 0;
        int shortLen = shortStr.length();

        // Each character occurrence is checked on its own, so repeated characters each count when
        // present in the longer name.
        for (int i = 0; i <shortStr.length(); i++) {
        	String oneChar = shortStr.substring(i,i+1);
        	if(longStr.contains(oneChar)){
        		sameCnt++;
        	}
        }
        
        // An empty shorter name gives 0/0.0 = NaN; NaN < 0.75 is false, so the method returns
        // true.
        Double ppp = sameCnt/(double)shortLen;
        if( ppp<0.75 ){
        	return false;
        }
        
		return true;
		
	}
	
}
