/*
 * Static helpers that turn a request into a platform action: intents for mail, the browser,
 * sharing, the text screen and the Gomaji app, the clipboard, alert dialogs, and reads and writes
 * of the "settings" prefs file. No state is kept here; each method builds its intent, dialog or
 * pref edit and starts, shows or returns it at once. The "settings" file is the same one
 * DeviceUtils uses for the device id and storeCurrentVersionName uses for the kept version.
 */
package com.pelrovel.app.delicacy.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.business.GomajiHelper;
import com.pelrovel.app.delicacy.location.GeoHelper;
import com.pelrovel.app.delicacy.location.GeoHelperInterface;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.main.TextOnlyActivity;

public class CommonUtils {

    private static final String FEEDBACK_MAIL = "feedback@delicacy.example";

    public static String getCurrentVersionName(Context context) {
        try {
            // Reads the versionName of this app's own package; the NameNotFoundException branch
            // returns "" instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** UpdateHelper compares "pref_tag_version" with the running version to decide on a DB copy. */
    public static void storeCurrentVersionName(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // commit writes synchronously, so the version is on disk before this method returns.
        settings.edit().putString("pref_tag_version", getCurrentVersionName(context)).commit();
    }

    /** Push launches carry "IS_FROM_PUSH"; the list adapters read the flag. */
    public static void handlePushIntent(Intent intent) {
        if (intent != null) {
            // A null intent leaves the earlier flag as it was, while an intent without the extra
            // resets it to false.
            EnvProperty.IS_FROM_PUSH = intent.getBooleanExtra("IS_FROM_PUSH", false);
        }
    }

    public static void sendMail(Context context, String subject, String body) {
        sendMail(context, new String[]{FEEDBACK_MAIL}, subject, body, null);
    }

    /** Every caller passes a null userName. */
    public static void sendMail(Context context, String[] to, String subject, String body, String userName) {
        // The addresses are comma-joined into one mailto URI, and ACTION_SENDTO with mailto offers
        // only apps that handle mail links.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + TextUtils.join(",", to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }

    /** A price is a whole number above 0. */
    public static boolean checkPriceFormat(String price) {
        try {
            // Non-numbers, blanks, null and values beyond the int range throw
            // NumberFormatException and give false; "0" and "-5" parse but fail the test; "120"
            // passes.
            return Integer.parseInt(price) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void openTextActivity(Context context, String title, String text, boolean isHtml) {
        context.startActivity(getTextActivityIntent(context, title, text, isHtml));
    }

    public static void openTextActivityWithCouponSuggestion(Context context, String title, String text, boolean isHtml) {
        Intent intent = getTextActivityIntent(context, title, text, isHtml);
        // Same three extras as the plain text screen, plus the flag that shows the coupon button.
        intent.putExtra(TextOnlyActivity.SHOW_PROMOTE_COUPON_BUTTON, true);
        context.startActivity(intent);
    }

    private static Intent getTextActivityIntent(Context context, String title, String text, boolean isHtml) {
        Intent intent = new Intent(context, TextOnlyActivity.class);
        intent.putExtra(TextOnlyActivity.TEXT_ACTIVITY_TITLE, title);
        intent.putExtra(TextOnlyActivity.TEXT_ACTIVITY_MAIN_TEXT, text);
        intent.putExtra(TextOnlyActivity.IS_HTML, isHtml);
        return intent;
    }

    public static void copyInfo(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is used both as the clip label and as the copied content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(context, "已複製：" + text, Toast.LENGTH_SHORT).show();
    }

    public static void openBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The Gomaji app opens its own links when installed; otherwise the browser does. */
    public static void openGomajiAppFromURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (GomajiHelper.checkGomajiAppExist(context)) {
            // setPackage sends the link straight to that app with no chooser; when the app is
            // missing, any app that handles the URL may open it.
            intent.setPackage("com.wantoto.gomaji2");
        }
        context.startActivity(intent);
    }

    public static GeoHelperInterface getGeoHelper(Context context) {
        return GeoTools.getGeoHelperSingleInstance(context);
    }

    public static void showShareDialog(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the picker every time, even when the user has a default app for
        // text.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.common_share)));
    }

    public static AlertDialog getCommonConfirmDialog(Context context, String title, String message) {
        // The OK button has a null listener, so tapping it only dismisses; the dialog is returned
        // unshown for the caller to show.
        return new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("確定", null)
                .create();
    }

    /** Note the order: the value comes before the key. */
    public static void saveSettingsToLocal(Context context, String value, String key) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        settings.edit().putString(key, value).commit();
    }

    /** "" when the key was never saved. */
    public static String getSettingFromLocal(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Reads the same "settings" file that saveSettingsToLocal writes.
        return settings.getString(key, "");
    }

    /** Same text as GeoHelper.getDistanceDisplayStr, e.g. "2.3km" or "456m". */
    public static String convertDistance(Context context, double km) {
        // km goes through its String form, e.g. 2.3 becomes "2.3", before GeoHelper formats it.
        return GeoHelper.getDistanceDisplayStr(km + "");
    }

    public static int convertDIPtoPixel(Context context, int dip) {
        // Scales by screen density and rounds half up by adding 0.5 before truncating: 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
