// Stand-in for the WS ad SDK's missing com.gartetec.ads.DisableRotateReceiver: on the banner's
// "disableAdRotate" broadcast, stops its ad rotation.
package com.gartetec.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DisableRotateReceiver extends BroadcastReceiver {

    private final WSAdBanner banner;

    DisableRotateReceiver(WSAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WSAdBanner.disableRotate(banner);
    }
}
