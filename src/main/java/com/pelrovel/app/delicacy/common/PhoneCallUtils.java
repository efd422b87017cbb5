package com.pelrovel.app.delicacy.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PhoneCallUtils {

    /** Dials at once, so the caller must already hold CALL_PHONE. */
    public static void makePhoneCall(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getPurePhoneNum(phone))));
    }

    /** Without CALL_PHONE it asks for it with request code 4; the activity calls again on a grant. */
    public static void makePhoneCallWithPermissionRequest(Activity activity, String phone) {
        if (PermissionHelper.needPermissionGranted() && !PermissionHelper.checkPhonePermission(activity)) {
            PermissionHelper.requestPermission(activity, 4);
        } else {
            makePhoneCall(activity, phone);
        }
    }

    /**
     * The first of several ";"-separated numbers, without dashes and ASCII or full-width
     * parentheses: "(02)2345-6789;0911-111111" gives "0223456789".
     */
    public static String getPurePhoneNum(String phone) {
        String phoneNum = phone.trim();
        if (phoneNum.contains(";")) {
            phoneNum = phoneNum.split(";")[0];
        }
        return phoneNum.replace("-", "").replace("(", "").replace(")", "").replace("（", "").replace("）", "").trim();
    }
}
