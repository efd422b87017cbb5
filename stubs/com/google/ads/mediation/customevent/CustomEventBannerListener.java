// Stand-in for the old Google AdMob SDK's CustomEventBannerListener, through which a banner
// adapter reports to mediation.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}
