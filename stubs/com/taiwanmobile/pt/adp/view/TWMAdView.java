// Stand-in for the Taiwan Mobile ad SDK's banner view. The network can't be had here, so every
// load is answered with "no fill" through the listener, on the main thread.
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TWMAdView extends FrameLayout implements TWMAd {
    private TWMAdViewListener listener;

    public TWMAdView(Context context) {
        super(context);
    }

    public TWMAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWMAdView(Activity activity, TWMAdSize adSize, String adUnitId) {
        super(activity);
    }

    public void setAdListener(TWMAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd(TWMAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(TWMAdView.this, TWMAdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
