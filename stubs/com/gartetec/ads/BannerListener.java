// Stand-in for the WS ad SDK's missing com.gartetec.ads.BannerListener: passes a failed banner load
// on to the app's WSAdListener.
package com.gartetec.ads;

import com.gartetec.ads.types.BannerAd;

class BannerListener implements BannerAd.Listener {

    private final WSAdBanner banner;

    BannerListener(WSAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onLoadFailed() {
        if (banner.listener != null) {
            banner.listener.onFailedToReceive();
        }
    }
}
