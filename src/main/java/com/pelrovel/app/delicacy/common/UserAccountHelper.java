package com.pelrovel.app.delicacy.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class UserAccountHelper {

    /**
     * The e-mail of the first Google account on the device, or "" when there is none. With
     * checkPermission set, "" is also returned while GET_ACCOUNTS is not granted, instead of asking
     * the account list for it.
     */
    public static String getUserGoogleAccount(Context context, boolean checkPermission) {
        if (checkPermission && !PermissionHelper.checkAccountPermission(context)) {
            return "";
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return "";
        }
        return accounts[0].name;
    }
}
