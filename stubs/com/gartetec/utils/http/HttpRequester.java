// Stand-in for the WS ad SDK's missing com.gartetec.utils.http.HttpRequester, which only ever asks
// the SDK's ad server. That server is not rebuilt: every request fails (on the main thread), so the
// banner reports "no ad".
package com.gartetec.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.gartetec.ads.AdRequestCallback;

public class HttpRequester {

    public void request(String url, QueryParams params, final AdRequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        });
    }
}
