/*
 * Sends the user to a separate night-market app. It launches that app when the package manager
 * finds the package and returns a launch intent; otherwise it shows a dialog whose single button
 * opens the app's store page through ACTION_VIEW. Only openMarketApp is public, and the three
 * private helpers are the steps of that flow.
 */
package com.pelrovel.app.delicacy.nightmarkets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelrovel.app.delicacy.R;

public class MarketHelper {

    /**
     * Any exception from the package lookup, not just a missing package, is treated as not
     * installed.
     */
    private static boolean isMarketInstalled(Context context) {
        boolean isInstalled = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("org.wcastudio.ren.nightmarketplus", 0);
        } catch (Exception e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    private static void downloadMarketApp(Context context) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.wcastudio.ren.nightmarketplus"));
        context.startActivity(mIntent);
    }

    /**
     * The dialog has only a positive button, which starts the store-page intent with the same
     * context.
     */
    private static void showNeedDownloadMarketDialog(final Context context) {
        String title = "更多夜市資訊";
        String msg = "下載安裝台灣夜市APP，享受更豐富的夜市資訊";
        AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title).setMessage(msg).setPositiveButton("去下載", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadMarketApp(context);
                    }
                }).create();
        mAlertDialog.show();
    }

    public static void openMarketApp(Context context) {
        if (!isMarketInstalled(context)) {
            showNeedDownloadMarketDialog(context);
        } else {
            // An installed package can still return no launch intent, so a null intent also falls
            // back to the download dialog.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("org.wcastudio.ren.nightmarketplus");
            if (intent == null) {
                showNeedDownloadMarketDialog(context);
                return;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
        }
    }
}
