// Stand-in for the WS ad SDK's missing com.gartetec.ads.LayoutListener: on each layout pass, places
// the banner at the top or bottom by where it sits.
package com.gartetec.ads;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final WSAdBanner banner;

    LayoutListener(WSAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onGlobalLayout() {
        WSAdBanner.updateGravity(banner);
    }
}
