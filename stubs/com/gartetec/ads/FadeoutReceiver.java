// Stand-in for the WS ad SDK's missing com.gartetec.ads.FadeoutReceiver: on the banner's
// "bannerFadeout" broadcast, fades it out.
package com.gartetec.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FadeoutReceiver extends BroadcastReceiver {

    private final WSAdBanner banner;

    FadeoutReceiver(WSAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WSAdBanner.fadeOut(banner);
    }
}
