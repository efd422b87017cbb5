/*
 * Checks network state and shows the app's error messages. checkInternetConnection asks
 * ConnectivityManager for the active network. The toast and dialog variants call it, tell the user
 * when the device is offline, and return the same boolean so a caller can stop on false. All
 * dialogs go through showDialog, which shows a title, a message and a single OK button.
 */
package com.pelrovel.app.delicacy.errorhandle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pelrovel.app.delicacy.R;

public class ErrorHelper {

    private static final String NO_NETWORK_MESSAGE = "網路連線失敗，請檢查網路設定";

    /** Silent: true when the device has a connected network. */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, for example in airplane
        // mode, hence the null check that follows.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Connected means the link is up; it does not prove that a given server answers.
        return info != null && info.isConnected();
    }

    /** Tells the user by itself when offline, so callers need no message of their own. */
    public static boolean checkNetwork(Context context) {
        return checkNetworkWithToast(context);
    }

    public static boolean checkNetworkWithToast(Context context) {
        if (!checkInternetConnection(context)) {
            Toast.makeText(context, NO_NETWORK_MESSAGE, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Takes an Activity because the alert dialog needs an activity window to show in, unlike a
     * toast.
     */
    public static boolean checkNetworkWithDialog(Activity activity) {
        if (!checkInternetConnection(activity)) {
            showDialog(activity, "無法連線", NO_NETWORK_MESSAGE);
            return false;
        }
        return true;
    }

    public static void showErrorAppearDialog(Activity activity) {
        showDialog(activity, "發生錯誤", "發生錯誤，請稍後再試");
    }

    /** Location services are off. */
    public static void showNoCurrentLocationDialog(Activity activity) {
        showDialog(activity, "無法定位", "請開啟定位服務（GPS 或網路定位）後再試");
    }

    /** Location services are on but no position has come in yet. */
    public static void showNoCurrentLocationNeedRestartDialog(Activity activity) {
        showDialog(activity, "尚未取得位置", "目前還沒有取得您的位置，請稍後重新整理，或重新開啟程式");
    }

    /**
     * R.style.AlertDialogTheme gives every message the same look.
     */
    private static void showDialog(Activity activity, String title, String message) {
        // A null listener on the OK button means pressing it only closes the dialog.
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("確定", null)
                .create().show();
    }
}
