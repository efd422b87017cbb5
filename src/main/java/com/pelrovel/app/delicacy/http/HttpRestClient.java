package com.pelrovel.app.delicacy.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * One shared asynchronous client for absolute URLs. A handler made on the UI thread gets its
 * callbacks there.
 */
public class HttpRestClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.post(url, params, responseHandler);
    }

    /** Posts the JSON text as the body, with content type application/json. */
    public static void postJSON(Context context, String url, String json, ResponseHandlerInterface responseHandler) {
        client.post(context, url, new StringEntity(json, "UTF-8"), "application/json", responseHandler);
    }
}
