// Stand-in for the WS ad SDK's missing com.gartetec.ads.ShowReceiver: on the banner's "showBanner"
// broadcast, fades it in.
package com.gartetec.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShowReceiver extends BroadcastReceiver {

    private final WSAdBanner banner;

    ShowReceiver(WSAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WSAdBanner.fadeIn(banner);
    }
}
