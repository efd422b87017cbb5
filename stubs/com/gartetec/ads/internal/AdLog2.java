// Stand-in for the WS ad SDK's missing com.gartetec.ads.internal.AdLog2: writes to
// android.util.Log.
package com.gartetec.ads.internal;

import android.util.Log;

public class AdLog2 {

    private static final String TAG = "WSAd";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    // logs the calling method and line
    public static void trace() {
        Log.v(TAG, new Throwable().getStackTrace()[1].toString());
    }
}
