/*
 * Turns an AdRequest into form fields and posts them to the ad request endpoint, passing the reply
 * to the caller's response handler. The HTTP client is chosen on each call by whether the calling
 * thread has a Looper.
 */
package com.vm5.adn.api;

import android.os.Looper;

import com.vm5.advideo.utils.VM5Log;

import extlibs.com.ext.loopj.android.http.AsyncHttpClient;
import extlibs.com.ext.loopj.android.http.AsyncHttpResponseHandler;
import extlibs.com.ext.loopj.android.http.RequestParams;
import extlibs.com.ext.loopj.android.http.SyncHttpClient;

public class AdRequestClient {
	private static final String TAG = "AdRequestClient";
	
	private static final String URL = "https://api.adnetwork.example/ads/api/sdk/request";
	
	/**
	 * Both clients are static and shared by every call in the process.
	 */
	private static AsyncHttpClient asyncClient = new AsyncHttpClient();
	private static AsyncHttpClient syncClient = new SyncHttpClient();

	public static void post(AdRequest request, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("ctv_type", request.getAdType());
		params.put("ip", request.getIp());
		params.put("ctv_format", request.getFormat());
		params.put("orientation", request.getOrientation());
		params.put("pid", request.getAuid());
		params.put("cid", request.getCid());
		params.put("dn", request.getDeviceName());
		// Latitude and longitude go out as Float objects. AdRequest sets both to 0 and has no
		// setter for them.
		params.put("lat", Float.valueOf(request.getLatitude()));
		params.put("lng", Float.valueOf(request.getLongtitude()));
		params.put("net", request.getNetworkType());
		params.put("dev", request.getDeviceType());
		params.put("os", request.getOS());
		params.put("osv", request.getOSVersion());
		params.put("sr", request.getScreenResolution());
		params.put("ul", request.getUserLanguage());
		params.put("aid", request.getApplicationId());
		params.put("an", request.getApplicationName());
		
		VM5Log.d(TAG, "AdRequestClient post: " + params);
		getClient().post(URL, params, responseHandler);
	}

	/**
	 * On a thread with no Looper, the sync client blocks the caller until the response handler has
	 * run on that same thread, so the result is ready before post returns.
	 */
	private static AsyncHttpClient getClient() {
		// Sync client on threads without a Looper, async client otherwise
		return (Looper.myLooper() == null) ? syncClient : asyncClient;
	}
}
