// Stand-in for the WS ad SDK's missing com.gartetec.ads.WSAdInterstitial: the SDK's ad server is
// not rebuilt, so a load answers "no ad" (on the main thread) and the ad is never ready.
package com.gartetec.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class WSAdInterstitial {

    private WSAdListener listener;

    public WSAdInterstitial(Activity activity, String applicationId) {
    }

    public void setWSAdListener(WSAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceive();
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
