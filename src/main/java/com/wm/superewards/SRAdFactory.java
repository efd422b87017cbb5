/*
 * Reports an advertiser's completed mission to the backend and passes the server's verdict to one
 * static listener. Connect stores the key, context and optional listener in static fields and then
 * sends an init tracking event. MissionComplete must come after Connect, because it reads the
 * stored context and key. It checks them, then builds a JSON POST that the inner CallbackTask
 * runs. That task finds a device identifier off the UI thread, sends the request and hands the raw
 * outcome to a TaskListener, which maps response codes and transport statuses to the error
 * constants.
 */
package com.wm.superewards;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.renvelix.api.ApiConfig;
import com.renvelix.api.ApiTask;
import com.renvelix.api.TaskExecutor;
import com.renvelix.api.TaskListener;
import com.renvelix.net.ApiClient;
import com.renvelix.net.ApiClient.Method;
import com.renvelix.net.ApiClient.RequestStatus;
import com.wm.superewards.model.NameValuePair;
import com.wm.superewards.storage.DataStore;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Key, context, listener and singleton are static fields, so every instance shares them. Each
 * constructor call also replaces the object that GetInstance returns.
 */
public class SRAdFactory {	
	/**
	 * These codes go to SRAdListener.onError. Server codes 102, 201, 202 and 999 map to 7, 8, 9
	 * and 6. The package check gives 10 and a missing key gives 5. Codes 0 to 4 come from the
	 * transport status.
	 */
	public static final int USER_NOT_AUTH_ERROR = 7; //無權核發器
    public static final int USER_NOT_DOWNLOAD_ERROR = 8; //無下載紀錄
    public static final int DUPLICATE_REPORT_ERROR = 9; //重複核發
	public static final int PACKAGENAME_ERROR = 10; //packagename不符
	public static final int KEY_ILLEGAL_ERROR = 6;
	public static final int KEY_EMPTY_ERROR = 5;
	public static final int ID_ILLEGAL_ERROR = 0;
	public static final int SYS_ERROR = 1;
	public static final int API_SYS_ERROR = 2;
	public static final int OFFLINE_ERROR = 3;
	public static final int OTHER_ERROR = 4;
    private static SRAdListener mSRAdListener;
	private static Context mContext;
    private static String SecretKey;
	/**
	 * Unlike the static fields, this flag belongs to one object. MissionComplete passes it to the
	 * callback task, and SRAdLog checks it.
	 */
	private boolean EnableLog = false;
	private final String VERSION = "1.4";
	private static final String TAG = "Superewards";
	private static SRAdFactory Instance;
	public SRAdFactory(){
		Instance = this;
	}
	public interface SRAdListener {
		void onSuccess();
		void onError(int reason);
	}	
	public String GetVersion(){
	    return this.VERSION;
	    }
	/**
	 * This overload leaves mSRAdListener untouched, so a listener registered earlier stays in
	 * place.
	 */
	public static void Connect(Context context, String Key){
		SecretKey = Key;
		mContext = context;
		InitTrack();
		}
	/**
	 * Replaces any earlier listener; later MissionComplete results all go to this one.
	 */
	public static void Connect(Context context, String Key, SRAdListener listener){
		mSRAdListener = listener;
		SecretKey = Key;
		mContext = context;
		InitTrack();		
	    }
	public SRAdListener GetListener(){
		return SRAdFactory.mSRAdListener;
		}
	public void SetEnableLog(boolean type){
		EnableLog = type;
		}
	public String GetSecretKey(){
		return SecretKey;
		}
    public static SRAdFactory GetInstance(){
    	if(Instance == null) Instance = new SRAdFactory();
    	return Instance;
	    }
	/**
	 * Precondition: Connect has run, since mContext is read here. The result arrives later through
	 * the listener, after the background request finishes.
	 */
	public void MissionComplete(String type , String packageName){
		//確認packagename是否一致
		String mPackageName = mContext.getApplicationContext().getPackageName();

		// The key is checked first, so a missing key reports KEY_EMPTY_ERROR even when the package
		// name also differs.
		if(SecretKey == null) //沒設金鑰
		{
			if(mSRAdListener != null) mSRAdListener.onError(SRAdFactory.KEY_EMPTY_ERROR);
			return ;
		}
		else if(!mPackageName.equals(packageName)){
			if(mSRAdListener != null) mSRAdListener.onError(SRAdFactory.PACKAGENAME_ERROR);
			return ;
		}
		
		//設置參數 
		ArrayList<NameValuePair> mList = new ArrayList<NameValuePair>();
		// CallbackTask appends a fifth parameter, "di", in doInBackground once the device
		// identifier is known.
		mList.add(new NameValuePair("p", "1"));
		mList.add(new NameValuePair("ask", SecretKey));
		mList.add(new NameValuePair("type", type));
		mList.add(new NameValuePair("packageName", packageName));		
		//開始傳送
		CallbackTask mTask = new CallbackTask(mContext);	
		// 15000 ms overrides the task's 30000 ms default.
		mTask.SetApiTimeout(15000);
		mTask.SetMethod(Method.JSON_POST);
		mTask.SetShowProgressDialog(false);
		mTask.SetOpenLog(EnableLog);
		// The endpoint is the configured base URL with "/Callback" appended.
		mTask.SetUrl(ApiConfig.getInstance().baseUrl+"/Callback");
		mTask.SetParams(mList);
		mTask.SetTaskListener(new TaskListener() {
			@Override
			public void RequestDone(String res, String cookies, int statusCode,
					RequestStatus type) {

				// Only an OK response is parsed. A body that is not JSON or has no "c" field
				// reports OTHER_ERROR; a code not listed below ends with no callback at all.
				if(type == RequestStatus.OK)
				try {
                    JSONObject mJsonObject = new JSONObject(res);
                    int check = mJsonObject.getInt("c");
                    
                    if ( check == 1){
                        if(mSRAdListener != null) mSRAdListener.onSuccess();
                    }
                    else if ( check == 102){
                        if(mSRAdListener != null) mSRAdListener.onError(SRAdFactory.USER_NOT_AUTH_ERROR);
                    }
                    else if ( check == 201){
                        if(mSRAdListener != null) mSRAdListener.onError(SRAdFactory.USER_NOT_DOWNLOAD_ERROR);
                    }
                    else if ( check == 202){
                        if(mSRAdListener != null) mSRAdListener.onError(SRAdFactory.DUPLICATE_REPORT_ERROR);
                    }
                    else if ( check == 999){
                        if(mSRAdListener != null) mSRAdListener.onError(SRAdFactory.KEY_ILLEGAL_ERROR);
                    }
                    
				} catch (Exception e) {
					if(mSRAdListener != null) mSRAdListener.onError(SRAdFactory.OTHER_ERROR);
				}

				
				// This runs for every status. An OK response matches none of these branches, so
				// nothing is reported twice after the parsing above.
				if(mSRAdListener != null)
				{
					if(type == RequestStatus.ID_NULL) mSRAdListener.onError(SRAdFactory.ID_ILLEGAL_ERROR);
					else if(type == RequestStatus.OFF_LINE) mSRAdListener.onError(SRAdFactory.OFFLINE_ERROR);
					else if(type == RequestStatus.SERVER_ERROR) mSRAdListener.onError(SRAdFactory.SYS_ERROR);
					else if(type == RequestStatus.OTHER_EXP) mSRAdListener.onError(SRAdFactory.OTHER_ERROR);
					else if(type == RequestStatus.CONNECTION_TIMEOUT) mSRAdListener.onError(SRAdFactory.API_SYS_ERROR);
					}
			}
			});
		// From Honeycomb on, the task runs on the shared TaskExecutor executor instead of the
		// default AsyncTask scheduling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mTask.executeOnExecutor(TaskExecutor.getInstance().executor, null);
		else
			mTask.execute();	
	}
	/**
	 * Writes only when this instance's EnableLog is set.
	 */
	public void SRAdLog(String msg){
		if(EnableLog) Log.i(TAG,msg);	
	}
	/**
	 * Sends one tracking event for advertiser initialization. It carries the key, or the app's
	 * package name when no key is stored, plus the stored "UserId" as "di". Logging on the task is
	 * forced on. The log line goes through SRFactory's instance, so it appears only when SRFactory
	 * logging is enabled.
	 */
	private static void InitTrack()
	{
		ArrayList<NameValuePair> mList = new ArrayList<NameValuePair>();
		if(SecretKey != null) mList.add(new NameValuePair("ask", SecretKey));
		else {
			   String packageName = mContext.getApplicationContext().getPackageName();
		       mList.add(new NameValuePair("ask",packageName));
		}
		mList.add(new NameValuePair("di", DataStore.getInstance(mContext).getString("UserId"))); 
		mList.add(new NameValuePair("te", "11"));
		mList.add(new NameValuePair("ta", "廣告主初始化"));
		mList.add(new NameValuePair("ti", "0"));
		ApiTask mTask = new ApiTask(mContext);
		mTask.setApiTimeout(15000);//timeout 
		mTask.setMethod(Method.JSON_POST);
		mTask.setShowProgressDialog(false);
	    mTask.setOpenLog(true);
	    mTask.setUrl(ApiConfig.getInstance().trackUrl);
	    mTask.setParams(mList);
	    SRFactory.GetInstance().SRLog("[Track]-event:Init-name:廣告主初始化");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mTask.executeOnExecutor(TaskExecutor.getInstance().executor,null);
		else
			mTask.execute();
	}
	/**
	 * Non-static inner class, so only an SRAdFactory object can create it. It keeps its own
	 * context field, separate from the outer static one, and is set up through its setters before
	 * execute.
	 */
	private class CallbackTask extends AsyncTask<Void,Void,ApiClient.Response>
	{
		private Context mContext;
		private TaskListener mListener;
		private ProgressDialog mWaitingDialog;
		private String Url;
		private Method mMethod;
		private ArrayList<NameValuePair> mParams;
		/**
		 * By default it shows a dialog and logs. IsIdNull records that no identifier was found, so
		 * onPostExecute reports ID_NULL instead of a response.
		 */
		private boolean IsShowDialog = true, OpenLog = true , IsIdNull = false;
		private int MaxTimeOut = 30000;
		private String ErrMsg;
		public CallbackTask(Context context)
		{
			mContext = context;
		}
	    public void SetShowProgressDialog(boolean type){
	    	IsShowDialog = type;
	    }
	    public void SetOpenLog(boolean type){
	    	OpenLog = type;
	    }
	    public void SetTaskListener(TaskListener listener){
	    	mListener = listener;
	    }
	    public void SetUrl(String url){
	    	Url = url;
	    }
	    public void SetParams(ArrayList<NameValuePair> params){
	    	mParams = params;
	    }
		public void SetMethod(Method method){
			mMethod = method;
		}
		public void SetApiTimeout(int time){
			MaxTimeOut = time;
		}
		@Override
		protected void onPreExecute() {
			// The dialog text is Chinese when Offers.SysLangMode is "zh" or null, and English for
			// any other value.
			if(this.IsShowDialog)
			{
				if(mWaitingDialog == null)
				{
					if(Offers.SysLangMode != null)
				    {						
				    	if(Offers.SysLangMode.equals("zh"))
					    	mWaitingDialog = ProgressDialog.show(mContext, "", "處理中...");
				    	else mWaitingDialog = ProgressDialog.show(mContext, "", "Loading...");
				    }
				    else mWaitingDialog = ProgressDialog.show(mContext, "", "處理中...");
				}
				else if(!mWaitingDialog.isShowing()) mWaitingDialog.show();
			}
		}
		@Override
		protected ApiClient.Response doInBackground(Void... params) {
			ApiClient.Response mResult = null;
			ErrMsg = "";

			// Identifiers are tried in order: telephony device ID, then Wi-Fi MAC, then
			// advertising ID. Each later source is used only when the earlier one gave nothing.
			String DeviceId = ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

			// Fall back to the Wi-Fi MAC address, then to the advertising ID
	    	if(DeviceId == null)
	    	{

	    		 WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				 // When Wi-Fi is off, it is switched on to read the MAC and then switched off
				 // again, so the setting ends as it started.
				 if(!mWifiManager.isWifiEnabled())
				 {
		    	     mWifiManager.setWifiEnabled(true);
      		         WifiInfo info = mWifiManager.getConnectionInfo();
		             DeviceId = info.getMacAddress();
		             mWifiManager.setWifiEnabled(false);
				 }
				 else 
				 {
			    	 WifiInfo info = mWifiManager.getConnectionInfo();
			    	 DeviceId = info.getMacAddress();
				 }
	    	 }

	    	 // An empty MAC string also triggers the advertising ID lookup. Its exceptions are
	    	 // caught and only recorded in ErrMsg, which becomes the response body when ID_NULL is
	    	 // reported.
	    	 if(DeviceId == null || DeviceId.length() == 0){
	    		try {
	    		    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
    			    DeviceId = adInfo.getId();
				} catch (IOException e) {
						ErrMsg = "io:"+e.toString();
				} catch (IllegalStateException e) {
					    ErrMsg = "illeglstate:"+e.toString();
				} catch (GooglePlayServicesNotAvailableException e) {
					    ErrMsg = "available:"+e.toString();
				} catch (GooglePlayServicesRepairableException e) {
					    ErrMsg = "repairable:"+e.toString();
				}
	    	 }

	    	 // Only a null identifier stops the request and sets the ID_NULL flag.
	    	 if(DeviceId == null) IsIdNull = true;
	    	 else
	    	 {
		    	 mParams.add(new NameValuePair("di", DeviceId));		    	 
		    	 ApiClient mClient = ApiClient.getInstance(mContext);
		    	 mClient.setTimeout(MaxTimeOut);
	    	     // Any method other than these three leaves mResult null.
	    	     if(mMethod == Method.GET) mResult = mClient.get(Url, "", mParams);
	    	     else if(mMethod == Method.POST) mResult = mClient.post(Url, "", mParams);
	             else if(mMethod == Method.JSON_POST) mResult = mClient.postJson(Url, "", mParams);
	    	 }
			return mResult;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(ApiClient.Response result) {
			// Logs the URL, and when there is a response, its status code, status name, body and
			// cookies.
			if(OpenLog) 
			{
				Log.i("renvelix", "res:"+this.Url+"\n request done"); 
			    if(result!=null)Log.i("Renvelix", 
			    "statusCode:"+result.statusCode+"\n"+
				result.status.name()+"\n"+
			    "res:"+result.body+"\n"+
				"cookies:"+result.cookies);
			}
			// For ID_NULL the listener gets ErrMsg as the body, empty cookies and status code 0.
			if(mListener != null) 
			
			    if(IsIdNull){
			     	mListener.RequestDone(ErrMsg, "", 0, RequestStatus.ID_NULL);
			    }else
			    	 mListener.RequestDone(result.body, result.cookies, result.statusCode, result.status);
			
			// The dialog is closed only if it was requested and is still showing.
			if(IsShowDialog && mWaitingDialog.isShowing())
			{
				mWaitingDialog.cancel();
				mWaitingDialog.dismiss();
			}
		}
	}

}
