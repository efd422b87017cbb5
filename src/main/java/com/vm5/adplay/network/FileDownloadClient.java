/*
 * Issues plain GET downloads through a static client picked by whether the calling thread has a
 * Looper.
 */
package com.vm5.adplay.network;

import android.os.Looper;

import extlibs.com.ext.loopj.android.http.AsyncHttpClient;
import extlibs.com.ext.loopj.android.http.AsyncHttpResponseHandler;
import extlibs.com.ext.loopj.android.http.SyncHttpClient;

public class FileDownloadClient {

	private static AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443);
	private static AsyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

	public static void get(String url, AsyncHttpResponseHandler handler) {
		// The timeout and retry settings are set on the shared client on every call, so they also
		// hold for any later GET through that client.
		getClient().setConnectTimeout(3000);
		getClient().setMaxRetriesAndTimeout(3, 1000);
		getClient().get(url, handler);
	}

	private static AsyncHttpClient getClient() {
		return Looper.myLooper() == null ? syncClient : asyncClient;
	}
}
