/*
 * Stores a few user settings in the private "settings" SharedPreferences file: four booleans and
 * one int, each with a setter and a reader. It also opens a store page for this app or a sibling
 * app. Each setter writes with commit(), and each reader checks contains() first and otherwise
 * falls back to its own default. With a null Context, setters do nothing and readers return that
 * default.
 */
package com.pelrovel.app.delicacy.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;

public class SettingHelper {

	// Hide photo flag
	public static void setHidePhotoFlag(Context activity, boolean hideFlag) {
		// commit() writes synchronously, so a read made right after this call already sees the new
		// value.
		if (activity != null) {
			SharedPreferences setting = activity.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = setting.edit();
			settingsEditor.putBoolean("pref_tag_hide_photo", hideFlag);
			settingsEditor.commit();
		}
	}

	public static boolean readHidePhotoFlag(Context activity) {
		// Photos are not hidden by default: without a stored value this returns false.
		boolean result = false;
		if (activity != null) {
			SharedPreferences setting = activity.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			if (setting.contains("pref_tag_hide_photo")) {
				result = setting.getBoolean("pref_tag_hide_photo", false);
			}
		}
		return result;
	}

	public static void setForcePushEnableFlag(Context activity, boolean enable) {
		if (activity != null) {
			SharedPreferences setting = activity.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = setting.edit();
			settingsEditor.putBoolean("pref_tag_force_enable_push", enable);
			settingsEditor.commit();
		}
	}

	public static boolean readForcePushEnableFlag(Context activity) {
		// Defaults to true, so forced push counts as enabled until false is explicitly written.
		boolean isForceEnable = true;
		if (activity != null) {
			SharedPreferences setting = activity.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			if (setting.contains("pref_tag_force_enable_push")) {
				isForceEnable = setting.getBoolean("pref_tag_force_enable_push", true);
			}
		}
		return isForceEnable;
	}

	public static void setPushEnableFlag(Context activity, boolean enable) {
		if (activity != null) {
			SharedPreferences setting = activity.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = setting.edit();
			settingsEditor.putBoolean("pref_tag_enable_push", enable);
			settingsEditor.commit();
		}
	}

	public static boolean readPushEnableFlag(Context activity) {
		// Push also counts as enabled when nothing is stored or the Context is null.
		boolean isPushEnable = true;
		if (activity != null) {
			SharedPreferences setting = activity.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			if (setting.contains("pref_tag_enable_push")) {
				isPushEnable = setting.getBoolean("pref_tag_enable_push", true);
			}
		}
		return isPushEnable;
	}

	// Enable Inter flag
	public static void setInterEnableFlag(Context activity, boolean enableFlag) {
		if (activity != null) {
			SharedPreferences setting = activity.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = setting.edit();
			settingsEditor.putBoolean("pref_tag_enable_inter", enableFlag);
			settingsEditor.commit();
		}
	}

	public static boolean readInterEnableFlag(Context activity) {
		// Defaults to true like the push flags; only an explicitly stored false turns it off.
		boolean result = true;
		if (activity != null) {
			SharedPreferences setting = activity.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			if (setting.contains("pref_tag_enable_inter")) {
				result = setting.getBoolean("pref_tag_enable_inter", true);
			}
		}
		return result;
	}

	// Sort type change
	public static void setSortTypeToLocal(Context activity, int type) {
		if (activity != null) {
			SharedPreferences setting = activity.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = setting.edit();
			settingsEditor.putInt("pref_tag_sort_type", type);
			settingsEditor.commit();
		}
	}

	public static int readSortTypeFromLocal(Context activity) {
		// With no stored value, results sort by distance. Any int is stored and returned
		// unchecked, so callers must write one of the V2_AdvancedSearchHelper sort constants.
		int result = V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE;
		if (activity != null) {
			SharedPreferences setting = activity.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			if (setting.contains("pref_tag_sort_type")) {
				result = setting.getInt("pref_tag_sort_type",
						V2_AdvancedSearchHelper.SORT_TYPE_SORT_BY_DISTANCE);
			}
		}
		return result;
	}

	/**
	 * Opens the store's details page for one of three package ids: "travel" and "drink" select the
	 * two sibling apps, and any other value selects this app. type must be non-null, because
	 * equals is called on it directly.
	 */
	public static void toAndroidMarket(Context activity, String type) {
		if (type.equals("travel")) {
			Intent toMarket = new Intent(Intent.ACTION_VIEW);
			toMarket.setData(Uri
					.parse("market://details?id=com.pelrovel.app.travel"));
			activity.startActivity(toMarket);
		} else if (type.equals("drink")) {
			Intent toMarket = new Intent(Intent.ACTION_VIEW);
			toMarket.setData(Uri
					.parse("market://details?id=com.pelrovel.app.finddrink"));
			activity.startActivity(toMarket);
		} else {
			Intent toMarket = new Intent(Intent.ACTION_VIEW);
			toMarket.setData(Uri
					.parse("market://details?id=com.pelrovel.app.delicacy"));
			activity.startActivity(toMarket);
		}
	}

}
