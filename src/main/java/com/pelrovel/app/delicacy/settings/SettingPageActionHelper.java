/*
 * Static actions behind the settings page items. Most of them first call
 * ErrorHelper.checkNetworkWithToast and return early when it reports false; the store-listing and
 * share actions skip that check. Each action either launches an Intent for another screen or
 * external app, or hands off to CommonUtils for mail and sharing.
 */
package com.pelrovel.app.delicacy.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.business.CooperationActivity;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;
import com.pelrovel.app.delicacy.main.FoodDataErrorReplyAndSuggestionActivity;

public class SettingPageActionHelper {

	/** 
	 * 前往合作說明頁
	 */
	public static void toCooperationPage(Context mContext) {
		if (!ErrorHelper.checkNetworkWithToast(mContext)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, CooperationActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 前往店家資料回報與建議頁
	 */
	public static void toFoodSuggestionPage(Context mContext) {
		if (!ErrorHelper.checkNetworkWithToast(mContext)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, FoodDataErrorReplyAndSuggestionActivity.class);
		// The static foodItem is cleared before launch, so a store left there by an earlier
		// opening is not carried into this one.
		FoodDataErrorReplyAndSuggestionActivity.foodItem = null;
		mContext.startActivity(intent);
	}

	/**
	 * 用Android mail幫忙寄信 回E-mail
	 */
	public static void errorReply(Context mContext) {
		if (!ErrorHelper.checkNetworkWithToast(mContext)) {
			return;
		}
		// The subject is the resource text followed by the app's version name.
		String subject = mContext.getString(R.string.error_report_subject) + CommonUtils.getCurrentVersionName(mContext);
		String prefix = mContext.getString(R.string.error_report_message);

		// The mail body has a debug header, the API level, the device model, a blank line, and
		// then the message resource.
		String systeminfos = "Debug-infos:";
		// Build.VERSION.SDK holds the API level as a string.
		systeminfos += "\nOS API Level: " + android.os.Build.VERSION.SDK;
		systeminfos += "\nModel: " + android.os.Build.MODEL + "\n";
		String customMsg = systeminfos + "\n" + prefix;

		CommonUtils.sendMail(mContext, subject, customMsg);
	}

	/**
	 * 前往手機免費軟體程式商店 :[Android市場]找到該APP, 供user評價
	 */
	public static void toAndroidMarket(Context mContext) {
		// There is no network check here. When no installed app handles market: URIs, nothing
		// opens.
		String uri = "market://details?id=com.pelrovel.app.delicacy";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(uri));
		try {
			mContext.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// No app store is installed; there is nothing to open.
		}
	}

	/**
	 *  前往粉絲專頁((須有網路連結))
	 */
	public static void toFacebookFanPage(Context mContext) {
		if (!ErrorHelper.checkNetworkWithToast(mContext)) {
			return;
		}
		String fbaddress = "http://www.facebook.com/sample.fanpage";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(fbaddress));
		// Unlike toAndroidMarket, this startActivity call has no ActivityNotFoundException catch
		// around it.
		mContext.startActivity(i);
	}
	
	/**
	 * 分享給朋友
	 */
	public static void shareAPPToFriend(Activity activity) {
		// The share text ends with the app share link and a newline, and CommonUtils presents it.
		String tips = "一起用「食在方便」找美食！ " + EnvProperty.APP_SHARE_LINK + "\n";

		CommonUtils.showShareDialog(activity, tips);
	}

}
