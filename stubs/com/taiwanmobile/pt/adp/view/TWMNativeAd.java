// Stand-in for the Taiwan Mobile ad SDK's native ad. The network can't be had here, so every load
// is answered with "no fill" through the listener, on the main thread; with no ad there is no
// content and no click to pass on.
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class TWMNativeAd implements TWMAd {
    private TWMAdViewListener listener;

    public TWMNativeAd(Activity activity, String adUnitId) {
    }

    public void setAdListener(TWMAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd(TWMAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(TWMNativeAd.this, TWMAdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public JSONObject getNativeAdContent() {
        return null;
    }

    public void handleClick() {
    }
}
