// Stand-in for the Branelin ad SDK's missing com.branelin.mobileads.BranelinInterstitial. The ad
// network is not rebuilt: a load answers NO_FILL (on the main thread) and the ad is never ready.
package com.branelin.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BranelinInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(BranelinInterstitial interstitial);

        void onInterstitialFailed(BranelinInterstitial interstitial, BranelinErrorCode errorCode);

        void onInterstitialShown(BranelinInterstitial interstitial);

        void onInterstitialClicked(BranelinInterstitial interstitial);

        void onInterstitialDismissed(BranelinInterstitial interstitial);
    }

    private InterstitialAdListener listener;

    public BranelinInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialFailed(BranelinInterstitial.this, BranelinErrorCode.NO_FILL);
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
