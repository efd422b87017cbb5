// Stand-in for the WS ad SDK's missing com.gartetec.ads.ReloadReceiver: on the banner's
// "reloadBanner" broadcast, reloads it.
package com.gartetec.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {

    private final WSAdBanner banner;

    ReloadReceiver(WSAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        banner.reloadBannerIfStale();
    }
}
