package com.pelrovel.app.delicacy.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog for the whole app. Showing a new one dismisses the one before.
 */
public class LoadingHelper {

    private static ProgressDialog loadingDialog = null;

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, "讀取中，請稍候...");
    }

    public static void showLoadingDialog(Context context, String message) {
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /** Safe to call with no dialog, or after the dialog's activity is gone. */
    public static void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog = null;
    }
}
