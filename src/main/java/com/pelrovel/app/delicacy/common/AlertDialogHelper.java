package com.pelrovel.app.delicacy.common;

import android.content.Context;

public class AlertDialogHelper {

    /** A message with one OK button. */
    public static void showAllert(Context context, String title, String message) {
        CommonUtils.getCommonConfirmDialog(context, title, message).show();
    }
}
