/*
 * Fetches the SDK material resource with a GET to a fixed path under BASE_URL, using a static
 * client picked by whether the calling thread has a Looper.
 */
package com.vm5.adplay.network;

import android.os.Looper;

import com.vm5.adplay.utils.Utils;

import extlibs.com.ext.loopj.android.http.AsyncHttpClient;
import extlibs.com.ext.loopj.android.http.AsyncHttpResponseHandler;
import extlibs.com.ext.loopj.android.http.SyncHttpClient;

public class MaterialRequestClient {

	private static final String BASE_URL = "http://materials.cdn.example/v1/common/";

	private static AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443);
	private static AsyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

    public static void get(AsyncHttpResponseHandler handler) {
        getClient().setUserAgent(Utils.getUserAgent());
        // No query parameters are sent; the full URL comes from getSdkUrl.
        getClient().get(getSdkUrl(), null, handler);
    }

	private static String getSdkUrl() {
		// The path is fixed, and the joined URL is passed through Utils.getHttpUrl before use.
		return Utils.getHttpUrl(BASE_URL + "SDK_AD_NW_android_2.0");
	}

	private static AsyncHttpClient getClient() {
		return Looper.myLooper() == null ? syncClient : asyncClient;
	}
}
