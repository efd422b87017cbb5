/*
 * Checks whether the Wawabank app is installed and launches it, falling back to its Google Play
 * page when it cannot be launched.
 */
package com.pelrovel.app.delicacy.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Wawabank app when it is installed, or its Google Play page to download it.
 */
public class WawabakHelper {

    private static final String WAWABANK_PACKAGE_NAME = "com.wawabank";

    public static boolean isWawaBankExist(Context context) {
        boolean isInstalled = true;
        try {
            // getPackageInfo throws when the package is absent; any exception here, not only that
            // one, counts as not installed.
            context.getPackageManager().getPackageInfo(WAWABANK_PACKAGE_NAME, 0);
        } catch (Exception e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public static void openWawaBank(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WAWABANK_PACKAGE_NAME);
        // A null launch intent means the app is absent or has no launcher screen, so the store
        // page opens instead.
        if (intent == null) {
            downloadWawaBank(context);
            return;
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(intent);
    }

    public static void downloadWawaBank(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + WAWABANK_PACKAGE_NAME));
        context.startActivity(intent);
    }
}
