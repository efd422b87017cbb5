// Stand-in for the WS ad SDK's missing com.gartetec.ads.AdRequestCallback: the answer to a banner's
// ad request. The stand-in has no ad server, so a request fails and the banner reports "no ad".
package com.gartetec.ads;

import java.net.URI;
import java.util.List;

public class AdRequestCallback {

    private final WSAdBanner banner;

    AdRequestCallback(WSAdBanner banner, boolean redirect, URI uri, List list) {
        this.banner = banner;
    }

    public void onFailed() {
        banner.setAdLoadFailed(true);
    }
}
