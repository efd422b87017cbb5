// Stand-in for the WS ad SDK's missing com.gartetec.ads.internal.AdRotator, which rotates served
// ads
// between slots. The stand-in SDK serves none, so nothing rotates and no slot has a URL.
package com.gartetec.ads.internal;

import android.webkit.WebView;

public class AdRotator {

    private static final AdRotator instance = new AdRotator();

    public static AdRotator getInstance() {
        return instance;
    }

    public boolean isRotating() {
        return false;
    }

    public void attach(WebView webView) {
    }

    public String buildUrl(String adSlotId, int widthDp, int heightDp) {
        return null;
    }
}
