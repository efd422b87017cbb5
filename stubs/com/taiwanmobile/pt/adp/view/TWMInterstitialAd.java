// Stand-in for the Taiwan Mobile ad SDK's interstitial. The network can't be had here, so every
// load is answered with "no fill" through the listener, on the main thread, and there is never an
// ad to show.
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TWMInterstitialAd implements TWMAd {
    private TWMAdViewListener listener;

    public TWMInterstitialAd(Activity activity, String adUnitId) {
    }

    public void setAdListener(TWMAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd(TWMAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(TWMInterstitialAd.this, TWMAdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
