// Stand-in for the WS ad SDK's missing com.gartetec.utils.DisplayUtils: screen size, unit and time
// helpers.
package com.gartetec.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.gartetec.ads.common.ScreenSize;

import java.net.URI;
import java.sql.Timestamp;

public class DisplayUtils {

    public static String toUrlString(URI uri) {
        return uri.toString();
    }

    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    // 0 when the system has no status bar height
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static float pxToDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // a - b in milliseconds
    public static long diffMillis(Timestamp a, Timestamp b) {
        return a.getTime() - b.getTime();
    }
}
