/*
 * Posts tracking hits: a hit builder supplies its request parameters, which are logged along with
 * the hit type and sent to the tracking endpoint, and the reply goes to a response handler.
 */
package com.vm5.adn.api;

import android.os.Looper;

import com.vm5.advideo.utils.VM5Log;

import extlibs.com.ext.loopj.android.http.AsyncHttpClient;
import extlibs.com.ext.loopj.android.http.AsyncHttpResponseHandler;
import extlibs.com.ext.loopj.android.http.JsonHttpResponseHandler;
import extlibs.com.ext.loopj.android.http.RequestParams;
import extlibs.com.ext.loopj.android.http.SyncHttpClient;

public class AdTracker {
	public static final String TAG = "AdTracker";
	private static final String URL = "https://api.adnetwork.example/ads/api/sdk/track";
	
	private static AsyncHttpClient asyncClient = new AsyncHttpClient();
	private static AsyncHttpClient syncClient = new SyncHttpClient();
	
	/**
	 * Uses a plain JsonHttpResponseHandler whose callbacks are not overridden here, so nothing
	 * acts on the reply.
	 */
	public static void send(AdHitBuilder hitBuilder) {
		send(hitBuilder, new JsonHttpResponseHandler());
	}
	
	public static void send(AdHitBuilder hitBuilder, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = hitBuilder.packupRequestParams();
		VM5Log.d(TAG, "AdTracker send : " + params);
		VM5Log.d(TAG, "AdTracker send :" + hitBuilder.getType());
		getClient().post(URL, params, responseHandler);
	}

	/**
	 * On a thread with no Looper, the sync client sends the request and runs the handler before
	 * send returns.
	 */
	private static AsyncHttpClient getClient() {
		// Sync client on threads without a Looper, async client otherwise
		return (Looper.myLooper() == null) ? syncClient : asyncClient;
	}
}
