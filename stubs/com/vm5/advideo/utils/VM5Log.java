// Stand-in for the ad SDK's missing com.vm5.advideo.utils.VM5Log: writes to android.util.Log.
package com.vm5.advideo.utils;

import android.util.Log;

public class VM5Log {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
