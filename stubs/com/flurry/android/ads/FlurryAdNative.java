// Stand-in for Flurry Ads' FlurryAdNative. The network can't be had here, so every fetch is
// answered with "no fill" (onError, FETCH) on the main thread, and the ad never becomes ready or
// has assets.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class FlurryAdNative {
    // The error code reported for a fetch that found no ad.
    private static final int ERROR_CODE_NO_FILL = 0;

    private FlurryAdNativeListener listener;

    public FlurryAdNative(Context context, String adSpace) {
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public boolean isReady() {
        return false;
    }

    public boolean isExpired() {
        return false;
    }

    public boolean isVideoAd() {
        return false;
    }

    public FlurryAdNativeAsset getAsset(String name) {
        return null;
    }

    // Nothing is shown, so there is nothing to track.
    public void setTrackingView(View view) {
    }
}
