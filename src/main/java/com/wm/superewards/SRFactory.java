/*
 * Entry point for the offer wall. Connect stores the key, context and optional error listener in
 * static fields and sends an init tracking event. After that, ShowOfferWall opens the Offers
 * activity with the key, or reports KEY_EMPTY_ERROR when no key is stored. A reward listener can
 * be stored and read back. SRAdFactory's init tracking also logs through SRLog here.
 */
package com.wm.superewards;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.renvelix.api.ApiConfig;
import com.renvelix.api.ApiTask;
import com.renvelix.api.TaskExecutor;
import com.renvelix.net.ApiClient;
import com.wm.superewards.model.NameValuePair;
import com.wm.superewards.storage.DataStore;

import java.util.ArrayList;

/**
 * All state is static and shared, so the last Connect call sets the key, context and listener for
 * every caller.
 */
public class SRFactory {	
	public static final int KEY_EMPTY_ERROR = 5;
	public static final int KEY_ILLEGAL_ERROR = 6;
	public static final int ID_ILLEGAL_ERROR = 0;
	public static final int SYS_ERROR = 1;
	public static final int API_SYS_ERROR = 2;
	public static final int OFFLINE_ERROR = 3;
	public static final int OTHER_ERROR = 4;
    private static SRListener mSRListener;
	private static Context mContext;	
    private static SRRewardListener mSRRewardListener;
    private static String SecretKey;
	private boolean EnableLog = false;
	private final String VERSION = "1.4";
	private static final String TAG = "Superewards";
	private static SRFactory Instance;
	public SRFactory(){
		Instance = this;
	}
	public interface SRListener {
		void onError(int reason);
	}
	public interface SRRewardListener {
	    public void onReward(String mName, int mAmount);
	}
	public String GetVersion(){
	    return this.VERSION;
	    }
	public static void Connect(Context context, String SecurityKey){
		SecretKey = SecurityKey;
		mContext = context;
		InitTrack();
		}
	public static void Connect(Context context, String SecurityKey, SRListener listener){
	    mSRListener = listener;
		SecretKey = SecurityKey;
		mContext = context;
		InitTrack();
	    }
	public SRListener GetListener(){
		return SRFactory.mSRListener;
		}
	public void SetRewardListener(SRRewardListener SRRlistener){
		SRFactory.mSRRewardListener = SRRlistener;
	    }
	public SRRewardListener GetRewardListener(){
	    return SRFactory.mSRRewardListener;
	    }
	public void SetEnableLog(boolean type){
		EnableLog = type;
		}
	public String GetSecretKey(){
		return SecretKey;
		}
    public static SRFactory GetInstance(){
    	if(Instance == null) Instance = new SRFactory();
    	return Instance;
	    }
    /**
     * Precondition: Connect has supplied a context. The key reaches Offers as the "key" string
     * extra.
     */
    public static void ShowOfferWall(){   	
    	if(SecretKey != null)
    	{
			Bundle bundle = new Bundle();
			bundle.putString("key", SecretKey);
		    Intent i = new Intent(mContext, Offers.class);
		    i.putExtras(bundle);
		    mContext.startActivity(i);
    	}
    	else {
    	  if(SRFactory.mSRListener != null)
    		  SRFactory.mSRListener.onError(GetInstance().KEY_EMPTY_ERROR);
    	}
	}
	/**
	 * Writes only when EnableLog is set on the object that GetInstance returns.
	 */
	public void SRLog(String msg){
		if(EnableLog) Log.i(TAG,msg);	
	}
	/**
	 * Builds the same event as SRAdFactory's init track, labeled as offer-wall initialization. It
	 * falls back to the package name when no key was given.
	 */
	private static void InitTrack(){
		ArrayList<NameValuePair> mList = new ArrayList<NameValuePair>();
		if(SecretKey != null) mList.add(new NameValuePair("ask", SecretKey));
		else {
			   String packageName = mContext.getApplicationContext().getPackageName();
		       mList.add(new NameValuePair("ask",packageName));
		}
		// The identifier here is the stored "UserId" value, not the device lookup that the ad
		// callback task performs.
		mList.add(new NameValuePair("di", DataStore.getInstance(mContext).getString("UserId"))); 
		mList.add(new NameValuePair("te", "11"));
		mList.add(new NameValuePair("ta", "任務牆初始化"));
		mList.add(new NameValuePair("ti", "0"));
		ApiTask mTask = new ApiTask(mContext);
		mTask.setApiTimeout(15000);//timeout 
		mTask.setMethod(ApiClient.Method.JSON_POST);
		mTask.setShowProgressDialog(false);
	    mTask.setOpenLog(true);
	    mTask.setUrl(ApiConfig.getInstance().trackUrl);
	    mTask.setParams(mList);
	    GetInstance().SRLog("[Track]-event:Init-name:任務牆初始化");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mTask.executeOnExecutor(TaskExecutor.getInstance().executor,null);
		else
			mTask.execute();
	}
}
