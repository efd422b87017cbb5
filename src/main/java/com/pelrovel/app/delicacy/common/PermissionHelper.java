/*
 * Checks and requests Android runtime permissions. needPermissionGranted gates the flow on API
 * level 23. Each check method compares ContextCompat.checkSelfPermission with PERMISSION_GRANTED
 * for one permission. requestPermission turns a request code into the set of permissions to ask
 * for, and the system later hands the same code back to the activity's onRequestPermissionsResult.
 * PhoneCallUtils shows the intended order: check first, and request only when the check fails.
 */
package com.pelrovel.app.delicacy.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions. The request codes are the ones the callers' onRequestPermissionsResult
 * handle: 1 basic (location and storage), 2 location, 3 camera, 4 phone call, 7 accounts,
 * 8 storage.
 */
public class PermissionHelper {

    /**
     * Runtime prompts exist from API 23 on. Below that, permissions are granted at install time,
     * so a false here lets callers go straight to the action.
     */
    public static boolean needPermissionGranted() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Both must be granted for true. The && short-circuits, so storage is not checked when
     * location is already missing.
     */
    public static boolean checkBasicPermission(Activity activity) {
        return checkLocationPermission(activity) && checkStoragePermission(activity);
    }

    public static boolean checkLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkCameraPermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean checkPhonePermission(Context context) {
        return isGranted(context, Manifest.permission.CALL_PHONE);
    }

    public static boolean checkAccountPermission(Context context) {
        return isGranted(context, Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Treats any result other than PERMISSION_GRANTED, including a denial, as not granted.
     */
    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A code outside 1, 2, 3, 4, 7 and 8 (for example 5) returns without asking, so no result
     * callback ever comes for it.
     */
    public static void requestPermission(Activity activity, int requestCode) {
        String[] permissions;
        switch (requestCode) {
            case 1:
                // Code 1 asks for both permissions in one system request. The grant results come
                // back in this array's order: location first, then storage.
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case 2:
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                break;
            case 3:
                permissions = new String[]{Manifest.permission.CAMERA};
                break;
            case 4:
                permissions = new String[]{Manifest.permission.CALL_PHONE};
                break;
            case 7:
                permissions = new String[]{Manifest.permission.GET_ACCOUNTS};
                break;
            case 8:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            default:
                return;
        }
        // Asynchronous: the answer arrives later in the activity's onRequestPermissionsResult,
        // tagged with the same requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
