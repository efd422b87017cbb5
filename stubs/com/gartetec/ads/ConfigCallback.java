// Stand-in for the WS ad SDK's missing com.gartetec.ads.ConfigCallback: the answer to the banner's
// configuration load. The stand-in has no ad server, so the load fails and the banner reports "no
// ad".
package com.gartetec.ads;

public class ConfigCallback {

    private final WSAdBanner banner;

    ConfigCallback(WSAdBanner banner) {
        this.banner = banner;
    }

    public void onFailed() {
        banner.setAdLoadFailed(true);
    }
}
