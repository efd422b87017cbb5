/*
 * Hosts the offer pages in one fullscreen activity and keeps their fragment stack. onCreate
 * computes screen size and scale rates against the layout size in resources, sets the language
 * from the device country, and keeps any key passed in the intent. onResume takes a device id once
 * and starts a background thread that fetches the advertising id, stores it, and posts message 1
 * to the handler, which then either reports an error and finishes or calls GetCheckUser.
 * GetCheckUser registers a package-change receiver and posts the user data to the server; the
 * reply either stores profile values and shows HomePage, or reports an error code to the listener
 * and finishes. History mirrors the fragments on screen, and its last entry is treated as the
 * current OfferPage.
 */
package com.wm.superewards;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.renvelix.request.HttpRequestTask;
import com.renvelix.request.RequestCallback;
import com.renvelix.request.ServerConfig;
import com.renvelix.request.SimpleRequestCallback;
import com.renvelix.request.TaskExecutor;
import com.renvelix.util.HttpConfig;
import com.renvelix.util.ResourceUtils;
import com.wm.superewards.data.PreferenceHelper;
import com.wm.superewards.model.NameValuePair;
import com.wm.superewards.page.HomePage;
import com.wm.superewards.page.OfferPage;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Offers extends FragmentActivity
{
	/**
	 * Tracking id given to each tracker that GetGaTracker creates.
	 */
	private final String PropertyID= "UA-00000000-0";
	/**
	 * Usable screen height and width in pixels, set in onCreate; the height excludes the status
	 * bar.
	 */
	public static int ViewH;
	public static int ViewW;
	/**
	 * Ratio of the real view size to the designed layout size from su_layout_width and
	 * su_layout_height; e.g. a 1080-pixel-wide screen over a layout width of 720 gives 1.5. These
	 * are static, so pages can read them without a reference to this activity.
	 */
	public static double ResizeWRate = 1;
	public static double ResizeHRate = 1;
	public static DisplayMetrics dm = null;
	/**
	 * Holds "zh" or "en" after onCreate; CopyToClipBoard uses it to pick the toast text.
	 */
	public static String SysLangMode = "zh";
	/**
	 * Fragments in display order; the navigation and callback methods cast the last entry to
	 * OfferPage and treat it as the current page.
	 */
	private static ArrayList<Fragment> History;
	/**
	 * Key from the launching intent; it is static, so it outlives a single instance, and GetKey
	 * falls back to the stored "Key" preference while it is null.
	 */
	static private String UserKey;
	private PackageChangeReceiver receiver;
	/**
	 * The device id, or the advertising id when no device id was found; if it is still null when
	 * message 1 arrives, the handler reports error 0.
	 */
	private String UserId;
	private Handler handler;
	/**
	 * Set once per instance and never cleared.
	 */
	private boolean idThreadStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The title and fullscreen flags come before setContentView, because window features must
		// be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(ResourceUtils.getResourceId(getPackageName(), "layout", "su_activity_offers"));
		
		dm = this.getApplicationContext().getResources().getDisplayMetrics();
		ViewH = (dm.heightPixels - getStatusBarHeight());
		ViewW = dm.widthPixels;
        
        // The designed layout size is stored as strings; a non-numeric value makes parseInt throw
        // and onCreate fail.
        int layout_width = Integer.parseInt(getResources().getString(ResourceUtils.getResourceId(getPackageName(), "string", "su_layout_width")));
        int layout_height = Integer.parseInt(getResources().getString(ResourceUtils.getResourceId(getPackageName(), "string", "su_layout_height")));
        
        ResizeWRate = ViewW/(double)layout_width;
        ResizeHRate = ViewH/(double)layout_height;
		// The stored language is read and then always overwritten: country TW or CN gives "zh",
		// and any other country gives "en".
		SysLangMode = PreferenceHelper.getInstance(this.getApplicationContext()).getValue("Language");
		if(Locale.getDefault().getCountry().equals("TW")||Locale.getDefault().getCountry().equals("CN"))
		{
			PreferenceHelper.getInstance(this.getApplicationContext()).setValue("Language","zh");
			SysLangMode = "zh";
		}
		else
		{
			PreferenceHelper.getInstance(this.getApplicationContext()).setValue("Language","en");
			SysLangMode = "en";
		}
		
		Bundle extras = getIntent().getExtras();
		// A key from the intent is both kept in UserKey and persisted, so GetKey can still find it
		// later without extras.
		if(extras != null)
		{
			UserKey = extras.getString("key");
			PreferenceHelper.getInstance(this.getApplicationContext()).setValue("Key", extras.getString("key"));
		}
		History = new ArrayList<Fragment>();
		// The handler is created on the main thread, so handleMessage runs there and can call
		// finish and start fragment transactions after the background id lookup.
		handler = new Handler() { 
            public void handleMessage(Message msg) {
                switch(msg.what){ 
                	case 1:
				    	// Message 1 comes from getIdThread when the id lookup ends; a null id
				    	// reports error 0 to the listener, if one is set, and closes the activity.
				    	if(UserId == null)
				    	{
				    		if(SRFactory.GetInstance().GetListener() != null)
				    		{
				    			SRFactory.GetInstance().GetListener().onError(0);
				    		}
			    			finish();
				    	}
				    	else
				    	{
				    		SRFactory.GetInstance().SRLog(UserId);
				    		GetCheckUser();
				    	}
                		break;
                	default:
                		break;
                }
                super.handleMessage(msg);
            }
		};
	}
	public void onResume()
	{
		super.onResume();
		
		History.size();
		
		// This runs only while UserId is null and no id thread has been started. The thread still
		// runs after GetUniqueId succeeds, to store the advertising id as SUGAID.
		if(UserId == null && !idThreadStarted)
		{
			idThreadStarted = true;
			UserId = GetUniqueId(this);
			new Thread(new Runnable() { 
	            public void run() { 
	            	getIdThread();
	            } 
	        }).start(); 
		}
	}
	public void onPause()
	{
		super.onPause();

		History.size();
	}
	public void onDestroy()
	{
		super.onDestroy();
		if(receiver != null)
		{
			unregisterReceiver(receiver);
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
        
        // Activity results are passed only to the top page.
        if(History.size() > 0)
        {
	        ((OfferPage)History.get(History.size() - 1)).onActivityResult(requestCode, resultCode, data);
        }
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is handed to the top OfferPage, which handles its own navigation; the default
		// behaviour is used only with an empty History or a null top entry.
		if(History.size() > 0)
		{
			OfferPage page = (OfferPage)History.get(History.size() - 1);
			if(page != null)
			{
				page.goBack();
			}
			else
			{
				super.onBackPressed();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
	/**
	 * Reads the system status_bar_height dimension and returns 0 if that resource is missing, in
	 * which case ViewH becomes the full display height.
	 */
	private int getStatusBarHeight() {   
        int result = 0;   
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");   
        if (resourceId > 0) {   
            result = getResources().getDimensionPixelSize(resourceId);   
        }   
        return result;   
  	}
	/**
	 * Prefers the in-memory key and falls back to the persisted one; returns null when neither
	 * exists, and GetCheckUser treats that as error 6.
	 */
	public String GetKey()
	{
		if(UserKey != null)
		{
			return UserKey;
		}
		return PreferenceHelper.getInstance(this.getApplicationContext()).getValue("Key");
	}
	/**
	 * Asks the current page to redraw its text after a language change; nothing happens when
	 * History is empty.
	 */
	public void ResetViewLanguage()
	{
		if(History.size() > 0)
		{
			OfferPage page = (OfferPage)History.get(History.size() - 1);
			if(page != null)
			{
				page.resetLanguage();
			}
		}
	}
	/**
	 * Replaces the whole stack with one fragment: every tracked fragment is removed, History is
	 * cleared, and the new fragment is put into content_frame, leaving exactly one entry in
	 * History.
	 */
	public void switchContent(Fragment fragment,int slide)
	{
		if(History.size() > 0)
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for(int i = 0; i < History.size(); i++)
			{
				ft.remove(History.get(i));
			}
			ft.commit();
			History.clear();
		}
		History.add(fragment);
		this.getSupportFragmentManager().popBackStack();
		this.getSupportFragmentManager().beginTransaction().replace(ResourceUtils.getResourceId(getPackageName(), "id", "content_frame"), fragment).commit();
	}
	/**
	 * Pushes a fragment on top; the current one is hidden, not removed, so PrevFragment can show
	 * it again. History must not be empty, or get(-1) throws.
	 */
	public void HideFragment(Fragment fragment,String tag)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(History.get(History.size() - 1));
		ft.add(ResourceUtils.getResourceId(getPackageName(), "id", "content_frame"), fragment);
		ft.show(fragment);
		ft.commit();
		// onPause is called by hand because hiding a fragment does not pause it.
		History.get(History.size() - 1).onPause();
		History.add(fragment);
	}
	/**
	 * Pops the top fragment and shows the one below it, calling its onResume by hand to match the
	 * onPause from HideFragment; nothing happens with one entry or none.
	 */
	public void PrevFragment()
	{
		if(History.size() > 1)
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(History.get(History.size() - 1));
			History.remove(History.size()-1);
			ft.show(History.get(History.size() - 1));
			ft.commit();
			History.get(History.size() - 1).onResume();
		}
	}
	/**
	 * Swaps the top fragment for a new one without keeping the old one in History, so going back
	 * skips it; History must not be empty.
	 */
	public void HideFragmentAndRemoveNow(Fragment fragment,String tag)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(History.get(History.size() - 1));
		History.remove(History.size()-1);
		ft.add(ResourceUtils.getResourceId(getPackageName(), "id", "content_frame"), fragment);
		ft.show(fragment);
		ft.commit();
		History.add(fragment);
	}
    
	/**
	 * Uses the ClipData API from API 11 up and the older text clipboard below that, then shows a
	 * toast chosen by SysLangMode.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	@SuppressWarnings({ "deprecation" })
	public static void CopyToClipBoard(Context mContext, String txt)
	{
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
	        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
	        android.content.ClipData clip = android.content.ClipData.newPlainText("superewards", txt); 
            clipboard.setPrimaryClip(clip); 
	    } else { 
            ClipboardManager clipboard = (ClipboardManager) 
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
            clipboard.setText(txt);
	    } 
		if(SysLangMode.equals("zh"))
		{
			Toast.makeText(mContext, mContext.getResources().getString(ResourceUtils.getResourceId(mContext.getPackageName(), "string", "su_copy_success")), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(mContext, mContext.getResources().getString(ResourceUtils.getResourceId(mContext.getPackageName(), "string", "su_copy_success_en")), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Runs off the main thread because getAdvertisingIdInfo blocks. The advertising id replaces
	 * UserId only when no device id was found, but it is always stored as SUGAID, and a failure
	 * stores an empty SUGAID. UserId is then persisted, and message 1 hands control back to the
	 * handler.
	 */
	public void getIdThread()
	{
		try
		{
		    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
		    if(UserId == null)
		    {
		    	UserId = adInfo.getId();
		    }
			PreferenceHelper.getInstance(this.getApplicationContext()).setValue("SUGAID",adInfo.getId());
		}
		catch(Exception e)
		{
		    if(UserId == null)
		    {
			    UserId = null;
		    }
			PreferenceHelper.getInstance(this.getApplicationContext()).setValue("SUGAID","");
		}
		PreferenceHelper.getInstance(this).setValue("UserId", UserId);
		Message message = new Message(); 
		message.what = 1;  
		handler.sendMessage(message);
	}
	/**
	 * Returns the telephony device id, or the Wi-Fi MAC address when that id is null; if Wi-Fi is
	 * off, it is switched on just long enough to read the address and then switched off again.
	 */
	public static String GetUniqueId(Context Mcontext)
	{
		String deviceId = ((TelephonyManager) Mcontext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (deviceId == null)
		{
			// if it is a tablet, there is no IMEI
			final WifiManager wifiManager = (WifiManager)Mcontext.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled())
			{
				deviceId = wifiManager.getConnectionInfo().getMacAddress();
			}
			else
			{
				// to get mac address you must reactivate the wifi connection
				wifiManager.setWifiEnabled(true);
				deviceId = wifiManager.getConnectionInfo().getMacAddress();
				wifiManager.setWifiEnabled(false);
			}
		}
		return deviceId;
	}
	private void GetCheckUser()
	{				
	    String Key = GetKey();
	    if(Key == null)
		{
	    	if(SRFactory.GetInstance().GetListener() != null)
    		{
    			SRFactory.GetInstance().GetListener().onError(6);
    		}
			finish();
		}
	    else
	    {
	    	// The receiver is created once and keeps the UserId current at that moment; its
	    	// callback refreshes the top page, and onDestroy unregisters it.
	    	if(receiver == null)
	    	{
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_PACKAGE_ADDED); //添加数据为增加程序
				filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
				filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
				filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
				filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
				filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
				filter.addDataScheme("package");
				receiver = new PackageChangeReceiver(this.UserId, new SimpleRequestCallback() {
					@Override
					public void RequestDone()
					{
						if(History.size() > 0)
						{
							OfferPage page = (OfferPage)History.get(History.size() - 1);
							if(page != null)
							{
								page.onRequestDone();
							}
						}
					}
				});
				registerReceiver(receiver, filter); 
	    	}
	
		    // Request fields: p is fixed at 1, di is the device id, ask is the key, and token and
		    // gaid come from preferences, each sent as an empty string when missing or empty.
		    ArrayList<NameValuePair> data = new ArrayList<NameValuePair>(); 
		    String userToken = PreferenceHelper.getInstance(this).getValue("token");
		    String gaId = PreferenceHelper.getInstance(this).getValue("SUGAID");
		    data.add(new NameValuePair("p", "1"));
		    data.add(new NameValuePair("di", this.UserId));
		    data.add(new NameValuePair("ask", Key));
		    if((userToken!=null)&&(userToken.length()>0))
		    	data.add(new NameValuePair("token", userToken));
		    else
		    	data.add(new NameValuePair("token", ""));

		    if((gaId!=null)&&(gaId.length()>0))
		    	data.add(new NameValuePair("gaid", gaId));
		    else
		    	data.add(new NameValuePair("gaid", ""));

		    // Sent as a JSON POST with cookies and a 15-second timeout to the configured server
		    // URL.
		    HttpRequestTask req = new HttpRequestTask(this);
		    req.setTimeout(15000);
		    req.setMethod(HttpConfig.RequestMethod.JSON_POST);
		    req.setSendCookies(true);
		    req.setCheckConnection(true);
		    req.setUrl(ServerConfig.getInstance().serverUrl); 
		 	req.setParams(data);
		    req.setCallback(new RequestCallback() {
				@Override
				public void RequestDone(String data,String DetailCookies,int responseCode,HttpConfig.RequestStatus status)
				{
					// Reply code c: 1, or any value other than 0 and 999, stores token, nickname,
					// inviteCode and point and then shows HomePage; 0 reports error 1 and 999
					// reports error 6. A parse failure or a missing field reports 2, as
					// SERVER_ERROR does; OFF_LINE reports 3 and any other status 4. Every error
					// path finishes the activity.
					if(status == HttpConfig.RequestStatus.OK)
					{
						try
						{
					 		JSONObject json =  new JSONObject(data);
					 		int c = (int)json.getInt("c");
					 		if(c == 1)
					 		{	
					 			if(!json.isNull("token")){
						 			PreferenceHelper.getInstance(Offers.this).setValue("token", json.getString("token"));
					 			}else{
						 			PreferenceHelper.getInstance(Offers.this).setValue("token", "");
					 			}
					 			if(!json.isNull("nickname")){
						 			PreferenceHelper.getInstance(Offers.this).setValue("nickname", json.getString("nickname"));
					 			}else{
						 			PreferenceHelper.getInstance(Offers.this).setValue("nickname", "");
					 			}
					 			if(!json.isNull("inviteCode")){
						 			PreferenceHelper.getInstance(Offers.this).setValue("inviteCode", json.getString("inviteCode"));
					 			}else{
						 			PreferenceHelper.getInstance(Offers.this).setValue("inviteCode", "");
					 			}
					 			// This branch stores point through getDouble while the fallback
					 			// branch uses getInt; e.g. a point of 12 is stored as "12.0" here
					 			// and as "12" there, and 12.5 becomes "12" there.
					 			PreferenceHelper.getInstance(Offers.this).setValue("point", String.valueOf(json.getDouble("point")));								
						 		switchContent(new HomePage(),0);			 	
					 		}	
					 		else if(c == 0)
					 		{			
				    			if(SRFactory.GetInstance().GetListener() != null)
					    		{
					    			SRFactory.GetInstance().GetListener().onError(1);
					    		}
					 			finish();
					 		}
					 		else if(c == 999)	//Superrewards key error.
					 		{
				    			if(SRFactory.GetInstance().GetListener() != null)
					    		{
				    				SRFactory.GetInstance().GetListener().onError(6);
					    		}
					 			finish();
					 		}
					 		else
					 		{		
					 			if(!json.isNull("token")){
						 			PreferenceHelper.getInstance(Offers.this).setValue("token", json.getString("token"));
					 			}else{
						 			PreferenceHelper.getInstance(Offers.this).setValue("token", "");
					 			}
					 			if(!json.isNull("nickname")){
						 			PreferenceHelper.getInstance(Offers.this).setValue("nickname", json.getString("nickname"));
					 			}else{
						 			PreferenceHelper.getInstance(Offers.this).setValue("nickname", "");
					 			}
					 			if(!json.isNull("inviteCode")){
						 			PreferenceHelper.getInstance(Offers.this).setValue("inviteCode", json.getString("inviteCode"));
					 			}else{
						 			PreferenceHelper.getInstance(Offers.this).setValue("inviteCode", "");
					 			}
					 			PreferenceHelper.getInstance(Offers.this).setValue("point", String.valueOf(json.getInt("point")));
						 		switchContent(new HomePage(),0);
					 		}	
					 	}
						catch(Exception e)
						{
			    			if(SRFactory.GetInstance().GetListener() != null)
				    		{
				    			SRFactory.GetInstance().GetListener().onError(2);
				    		}
							finish();
						}
					}
					else if(status == HttpConfig.RequestStatus.OFF_LINE)
					{
		    			if(SRFactory.GetInstance().GetListener() != null)
			    		{
			    			SRFactory.GetInstance().GetListener().onError(3);
			    		}
						finish();
					}
					else if(status == HttpConfig.RequestStatus.SERVER_ERROR)
					{
		    			if(SRFactory.GetInstance().GetListener() != null)
			    		{
			    			SRFactory.GetInstance().GetListener().onError(2);
			    		}
						finish();
					}
					else
					{
		    			if(SRFactory.GetInstance().GetListener() != null)
			    		{
			    			SRFactory.GetInstance().GetListener().onError(4);
			    		}
						finish();
					}
				}
		    });	
		    // From API 11 the task runs on the shared executor; older versions use the default
		    // execute.
		    if (Build.VERSION.SDK_INT >= 11) 
		    {
		    	req.executeOnExecutor(TaskExecutor.getInstance().executor, null);
		    }
		    else
		    {
		    	req.execute();
			}
	    }
	} 
	/**
	 * Forwards tracking to the top page; nothing happens when History is empty.
	 */
	public void SendTrack(OfferPage.TrackType type,String TrackName)
	{
		if(History.size() > 0)
		{
			((OfferPage)History.get(History.size() - 1)).track(type,TrackName);
		}
	}
	/**
	 * Builds a new tracker on each call, with INFO logging and advertising id collection turned
	 * on; SendGaView and SendGaEvent each send one hit through it.
	 */
	private Tracker GetGaTracker(Context mContext)
	{
		GoogleAnalytics.getInstance(mContext).getLogger().setLogLevel(Logger.LogLevel.INFO);
		Tracker mTracker = GoogleAnalytics.getInstance(mContext).newTracker(PropertyID);
		mTracker.enableAdvertisingIdCollection(true);
		return mTracker;
	}
	public void SendGaView(Context mContext,String ViewName)
	{
		Tracker mTracker = GetGaTracker(mContext);
		mTracker.setScreenName(ViewName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		mTracker.setScreenName(null);
	}
	public void SendGaEvent(Context mContext,String Category,String Action,String Label)
	{
		Tracker mTracker = GetGaTracker(mContext);
		mTracker.send(new HitBuilders.EventBuilder().setCategory(Category).setAction(Action).setLabel(Label).build());
	}
}
