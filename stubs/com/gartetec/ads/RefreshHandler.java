// Stand-in for the WS ad SDK's missing com.gartetec.ads.RefreshHandler: the banner's UI-thread
// handler. Nothing in the stand-in SDK sends it messages.
package com.gartetec.ads;

import android.os.Handler;
import android.os.Looper;

class RefreshHandler extends Handler {

    RefreshHandler(WSAdBanner banner) {
        super(Looper.getMainLooper());
    }
}
