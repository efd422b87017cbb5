/*
 * Posts JSON analytics payloads to one of two fixed log endpoints, chosen at each call by the
 * public BETA_LOG flag. The request goes through a static client that getClient picks by whether
 * the calling thread has a Looper.
 */
package com.vm5.adplay.network;

import android.content.Context;
import android.os.Looper;

import com.vm5.adplay.utils.Utils;

import extlibs.com.ext.loopj.android.http.AsyncHttpClient;
import extlibs.com.ext.loopj.android.http.AsyncHttpResponseHandler;
import extlibs.com.ext.loopj.android.http.SyncHttpClient;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class AnalyticClient {

	private static final String PROD_LOG_URL = "http://a.analytics.example/prod-log";

    private static final String BETA_LOG_URL = "http://a.analytics.example/beta-log";

    /**
     * Public and mutable; it is read on every post, so changing it redirects all later posts.
     */
    public static boolean BETA_LOG = false;

	private static AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443);
	private static AsyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

    public static void post(Context context, StringEntity params, AsyncHttpResponseHandler handler) {
        String url = BETA_LOG ? BETA_LOG_URL : PROD_LOG_URL;
        getClient().setUserAgent(Utils.getUserAgent());
        // A 3000 ms connect timeout and up to 3 retries with 1000 ms between them are set on the
        // shared client before each post.
        getClient().setConnectTimeout(3000);
        getClient().setMaxRetriesAndTimeout(3, 1000);
        params.setContentType(new BasicHeader("Content-Type", "application/json"));
        getClient().post(context, Utils.getHttpUrl(url), params, "application/json", handler);
    }

	private static AsyncHttpClient getClient() {
		return Looper.myLooper() == null ? syncClient : asyncClient;
	}
}
