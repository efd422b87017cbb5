// Stand-in for the ad SDK's missing com.vm5.adplay.utils.AdLog: writes to android.util.Log.
package com.vm5.adplay.utils;

import android.util.Log;

public class AdLog {

    private static final String TAG = "Adplay";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    // Follows the log level set for the SDK's tag (errors are logged unless it is turned down).
    public static boolean isErrorLoggingEnabled() {
        return Log.isLoggable(TAG, Log.ERROR);
    }
}
