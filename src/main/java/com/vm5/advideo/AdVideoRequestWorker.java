/*
 * Turns a JSON ad response into a list of AdVideoModel objects, either from a string passed to
 * parseData or from a bundled asset read by getJSONFromAssets. Failures go to an optional
 * AdVideoFetcherListener, which must be set with setAdVideoFetcherListener before parsing for
 * onFail to be called. The parsed response object is held in the static jsonResponse, which every
 * instance shares. Each ad's content type depends on the device as well as the server's
 * content_type value.
 */
package com.vm5.advideo;

import android.content.Context;
import android.content.res.Configuration;

import com.vm5.advideo.listener.AdVideoFetcherListener;
import com.vm5.advideo.model.AdVideoModel;
import com.vm5.advideo.utils.AdSize;
import com.vm5.advideo.utils.Utils;
import com.vm5.advideo.utils.VM5Log;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdVideoRequestWorker {
    private static final String TAG = "AdRequestWorker";
    private static final boolean DEBUG = false;
    private static final String KEY_CID = "cid";
    private static final String KEY_APP_ID = "aid";
    private static final String KEY_APP_KEY = "akey";
    private static final String KEY_APP_NAME = "an";
    private static final String KEY_AD_UNIT_ID = "auid";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_USER_AGE_RANGE = "u_age_ran";
    private static final String KEY_USER_BIRTHDAY = "u_bir";
    private static final String KEY_USER_GENDER = "u_gdr";
    private static final String KEY_USER_PLACE_LIVE = "u_plc_liv";
    private static final String KEY_OS = "os";
    private static final String KEY_OS_VERSION = "osv";
    private static final String KEY_DEVICE_NAME = "dn";
    private static final String KEY_SCREEN_RESOLUTION = "sr";
    private static final String KEY_UL = "ul";
    private static final String KEY_AD_SIZE = "ad_size";
    private static final String KEY_NET = "net";
    private static final String KEY_LOADED = "loaded";
    public static String JSON_SESSION_ID = "sid";
    public static String JSON_CREATIVE_ID = "ctv_id";
    public static String JSON_CAMPAIGN_ID = "cmp_id"; 
    public static String JSON_CONTENT_TYPE = "content_type"; 
    public static String JSON_BANNER_BACKGROUND = "banner"; 
    public static String JSON_VIDEO_RATIO = "ad_video_ratio"; 
    public static String JSON_NAME = "name"; 
    public static String JSON_CONTENT_DETAIL = "content_detail"; 
    public static String JSON_REFERER = "referer";
    public static String JSON_BANNER_VIDEO_URL= "ad_video"; 
    public static String JSON_CONTENT_VIDEO_URL = "content_video";
    
    private AdVideoRequest request;
    private AdVideoFetcherListener fetcherListener;
    private Context context;
    
    public AdVideoRequestWorker(Context context, AdVideoRequest request) {
        super();
        this.request = request;
        this.context = context;
    }

    static InputStream assetStream = null;
	static JSONObject jsonResponse = null;
	
	public ArrayList<AdVideoModel> getJSONFromAssets(String assetName) {
		String adJsonString = Utils.loadAssetTextAsString(context, assetName);
		return parseData(adJsonString);
	}
    
    public ArrayList<AdVideoModel> parseData(String strJson) {
        ArrayList<AdVideoModel> results = new ArrayList<AdVideoModel>();
    	JSONArray JSONAdsData = null; 
        JSONObject ad = null;
        long currentTime = System.currentTimeMillis();
    	try {
			VM5Log.i("queueTask","JSON response "+strJson);
			jsonResponse = new JSONObject(strJson);
			//check for error
			try {
				// getString throws when "err" is absent, and the empty catch lets parsing go on.
				// When "err" is present, an empty list is returned, but only the exact
				// key-mismatch message reaches the listener as KEY_NOT_MATCH.
				if (jsonResponse.getString("err") != null) {		
					if (fetcherListener != null && jsonResponse.getString("err").equals("App id, App key not match.")){
						fetcherListener.onFail(AdVideoRequest.AdVideoErrorCode.KEY_NOT_MATCH);
					}
					return results;
				}
			} catch (JSONException e) {
			}
			// A missing "data" array throws to the outer catch, which reports INVALID_JSON.
			JSONAdsData = jsonResponse.getJSONArray("data");
			VM5Log.i("queueTask","Server return "+JSONAdsData.length()+" Ads");
			// An empty array reports NO_FILL and returns the empty list.
			if(JSONAdsData.length() == 0) {
				if (fetcherListener != null) {
					fetcherListener.onFail(AdVideoRequest.AdVideoErrorCode.NO_FILL);
				}
			}
			else
			{
				// A first ad without "name" or "ctv_id" throws here, before any model is built, so
				// the result is INVALID_JSON with an empty list.
				VM5Log.i("queueTask","First add in array is = "+JSONAdsData.getJSONObject(0).getString(JSON_NAME) + " , ctv_id = " + JSONAdsData.getJSONObject(0).getString(JSON_CREATIVE_ID));

				for (int i = 0; i < JSONAdsData.length(); i++) 
				{
					ad = JSONAdsData.getJSONObject(i);
					
					AdVideoModel model = new AdVideoModel();
					// Every model from one response gets the same fetch time, read once before
					// parsing.
					model.setFetchTime(currentTime);
					int sizeIndex = AdSize.convertSizeStringToInt(ad.getString(JSON_CONTENT_TYPE));
					
					// Tablets and landscape orientation force type 4 whatever the server sent, so
					// the server's value only applies to portrait phones.
					if (Utils.isTablet(context) || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						model.setContentType(4);//landscape
					}
					else{
						model.setContentType(sizeIndex);//potrait
					}
																							
					//fill data
					model.setBackgroundUrl("");
					// Types 2, 4 and 0 all read content_video and referer. Type 4 stores
					// content_video as the banner URL, and type 0 stores it as both the banner and
					// content URL. Any other type leaves both video URLs unset.
					switch (model.getContentType()) {
						case 2:
							model.setContentVideoUrl(ad.getString(JSON_CONTENT_VIDEO_URL));
							model.setReferer(ad.getString(JSON_REFERER));
							break;
	
						case 4: 
							model.setBannerVideoUrl(ad.getString(JSON_CONTENT_VIDEO_URL));
							model.setReferer(ad.getString(JSON_REFERER));
							break;
							
						case 0: //content + banner
							model.setBannerVideoUrl(ad.getString(JSON_CONTENT_VIDEO_URL));
							model.setContentVideoUrl(ad.getString(JSON_CONTENT_VIDEO_URL));
							model.setReferer(ad.getString(JSON_REFERER));
							break;
							
						default:
							break;
					}
					// These keys are required. If, say, the third ad lacks "sid", the exception
					// skips the rest, and the two models already added are still returned along
					// with an INVALID_JSON report.
					model.setName(ad.getString(JSON_NAME));
					model.setDetail(ad.getString(JSON_CONTENT_DETAIL));
					model.setCmp_id(ad.getString(JSON_CAMPAIGN_ID));
					model.setCtv_id(ad.getString(JSON_CREATIVE_ID));
					model.setSid(ad.getString(JSON_SESSION_ID));
					model.setAdVideoRatio(ad.getString(JSON_VIDEO_RATIO));
					// Priority follows server order, so the first ad gets 0.
					model.setPriority(i);
					
					// the banner background is optional
					try {
                        // When "banner" is missing, the background stays the empty string set
                        // above.
                        model.setBackgroundUrl(ad.getString(JSON_BANNER_BACKGROUND));
                    } catch (JSONException e1) {
                    }
					
					results.add(model);
				}
			}
		} catch (JSONException e) {
			// The results gathered before the exception are not cleared, so they are still
			// returned below.
			if (fetcherListener != null) {
	   			fetcherListener.onFail(AdVideoRequest.AdVideoErrorCode.INVALID_JSON);
	   		} else {
	   			VM5Log.w(TAG, "AdVideoFetcherListener not set");
	   		}
		}
    	return results;
    }

    /**
     * Without a listener, malformed JSON is only logged, and NO_FILL and key errors pass silently.
     */
    public void setAdVideoFetcherListener(AdVideoFetcherListener fetcherListener) {
        this.fetcherListener = fetcherListener;
    }
}
