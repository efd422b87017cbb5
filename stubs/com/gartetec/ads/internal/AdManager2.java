// Stand-in for the WS ad SDK's missing com.gartetec.ads.internal.AdManager2. The stand-in SDK keeps
// nothing per context, so there is nothing to release.
package com.gartetec.ads.internal;

import android.content.Context;

public class AdManager2 {

    private static final AdManager2 instance = new AdManager2();

    public static AdManager2 getInstance() {
        return instance;
    }

    public void release(Context context) {
    }
}
