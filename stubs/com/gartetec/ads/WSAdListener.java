// Stand-in for the WS ad SDK's missing com.gartetec.ads.WSAdListener: what a banner or interstitial
// tells the app about its load.
package com.gartetec.ads;

public interface WSAdListener {
    void onReceived();

    void onFailedToReceive();
}
