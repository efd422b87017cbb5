// Stand-in for the old Google AdMob SDK's CustomEventInterstitialListener, through which an
// interstitial adapter reports to mediation.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onReceivedAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}
