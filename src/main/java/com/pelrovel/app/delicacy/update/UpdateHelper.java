/*
 * Decides at startup how to refresh the local foods database by comparing the current version name
 * with the one stored under "pref_tag_version" in the private "settings" preferences. A missing or
 * different stored version forces a full copy through FoodsDataOperator. A matching one leaves the
 * asset copy to FoodsDataOperator.copyDBFromAssetIfNecessary. The same preferences file also holds
 * the flag that controls the special event dialog.
 */
package com.pelrovel.app.delicacy.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.dao.FoodsDataOperator;

public class UpdateHelper {

	private Context context = null;

	public UpdateHelper(Context ctx) {
		context = ctx;
	}

	/**
	 * Calls forceCopyDatabaseWithFavorite and swallows any exception, printing its stack trace, so
	 * the caller continues without error handling.
	 */
	public void updateDatabaseWithoutThrowException() {
		Log.e("QQQQ",
				"database is malform, force updating database with favorite...");
		try {
			forceCopyDatabaseWithFavorite();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Exceptions from either copy path reach the caller.
	 */
	public void updateDatabase() throws Exception {
		if (isFirstInstallOrUpdate(context)) {
			Log.e("QQQQ", "force updating database with favorite...");
			forceCopyDatabaseWithFavorite();
		} else {
			// normal reading database from here
			FoodsDataOperator.getInstance()
					.copyDBFromAssetIfNecessary(context);
		}
	}

	/**
	 * True when the key is absent or its value differs from the current version name. For example,
	 * stored "1.2.0" against current "1.3.0" gives true. This method only reads the key and never
	 * writes it.
	 */
	public static boolean isFirstInstallOrUpdate(Context context) {
		String currentVersionName = CommonUtils.getCurrentVersionName(context);
		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		if ((!settings.contains("pref_tag_version"))
				|| (!settings.getString("pref_tag_version", "").equals(
						currentVersionName))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks only presence, so an older stored version counts as not a first install.
	 */
	public static boolean isFirstInstall(Context context) {
		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		if (!settings.contains("pref_tag_version")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false only when "special_event_join_fb" holds exactly "special_event_not_show", the
	 * value setSpecialEventToDone writes.
	 */
	public static boolean showSpecialEventDialog(Context context) {
		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		if ((!settings.contains("special_event_join_fb"))
				|| (!settings.getString("special_event_join_fb", "").equals(
						"special_event_not_show"))) {
			return true;
		} else {
			return false;
		}
	}

	public static void setSpecialEventToDone(Context context) {
		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString("special_event_join_fb",
				"special_event_not_show");
		// commit writes synchronously, so a following showSpecialEventDialog call already sees the
		// new value.
		settingsEditor.commit();
	}

	private void forceCopyDatabaseWithFavorite() throws Exception {

		FoodsDataOperator.getInstance().forceCopyDatabase();
	}

	private boolean needNewDatabase() {
		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		// Defaults to true when no version has been stored.
		boolean result = true;
		if (settings.contains("pref_tag_version")) {
			String versionNameBeforeUpdate = settings.getString(
					"pref_tag_version", "");

			result = lessThanNewDBVersion(versionNameBeforeUpdate);
		}
		return result;
	}

	/**
	 * Looks only at the second dot-separated part: "1.2.5" gives "2" and true, "1.3.0" gives "3"
	 * and false. A name with no dot makes splitNum[1] throw ArrayIndexOutOfBoundsException.
	 */
	private boolean lessThanNewDBVersion(String versionNameBeforeUpdate) {
		Log.e("QQQQ", "versionNameBeforeUpdate: " + versionNameBeforeUpdate);
		String[] splitNum = versionNameBeforeUpdate.split("\\.");
		Log.e("QQQQ", "middle " + splitNum[1]);
		return (splitNum[1].equals("2") || splitNum[1].equals("1")) ? true
				: false;
	}

}
