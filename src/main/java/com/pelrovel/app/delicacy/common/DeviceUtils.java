/*
 * Device facts and small platform actions: the API level, a per-install id kept in the shared
 * "settings" prefs, the Wi-Fi state, the current time as text, showing and hiding the soft
 * keyboard, and the screen width. Two methods return a fixed false rather than asking the device.
 */
package com.pelrovel.app.delicacy.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Same value as getSDKVersion; both return the platform API level.
     */
    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    /** A random id made on first use and kept in prefs, so it stays the same for this install. */
    public static String getDeviceGUID(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String guid = settings.getString("pref_tag_device_guid", "");
        // An empty string marks a missing id; the first call makes a UUID and commits it before
        // returning, so later calls read the same value until app data is cleared.
        if (guid.length() == 0) {
            guid = UUID.randomUUID().toString();
            settings.edit().putString("pref_tag_device_guid", guid).commit();
        }
        return guid;
    }

    public static boolean isConnectedWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no network; a connected mobile network also gives
        // false, since only the Wi-Fi type counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getCurrentTimeStr() {
        // 24-hour clock in the default time zone, e.g. "2024-03-05 14:07:09" in form.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static void doHideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the given view, with no flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void doShowKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the system may decline, for example when the view does not
        // have focus.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** False, so the foods database stays in internal storage. */
    public static boolean hasStorage(boolean writable) {
        return false;
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels for the current orientation, not in dip.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Play services are only stand-ins here, so the LocationManager-based helper is used. */
    public static boolean isGooglePlayServiceAvailable(Context context) {
        return false;
    }
}
