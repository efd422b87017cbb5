// Stand-in for the WS ad SDK's missing com.gartetec.ads.internal.AdRequestBuilder. The SDK's ad
// server is not rebuilt: loading its configuration fails (on the main thread), which the banner
// reports as "no ad".
package com.gartetec.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gartetec.ads.ConfigCallback;

public class AdRequestBuilder {

    private String applicationId;

    public AdRequestBuilder(Context context) {
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String buildInfo(int widthDp, int heightDp) {
        return applicationId + "_" + widthDp + "x" + heightDp;
    }

    public void loadConfig(final ConfigCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        });
    }
}
