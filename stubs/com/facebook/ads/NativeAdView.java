// Stand-in for Facebook Audience Network's NativeAdView template renderer. No native ad ever loads
// here, so what it renders is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {
    public enum Type {
        HEIGHT_120, HEIGHT_300
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        return new FrameLayout(context);
    }
}
