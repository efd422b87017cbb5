/*
 * Builds JSON reports about a listing item from a space-separated attribute string and posts them
 * through HttpHelper.postData to one fixed report endpoint. Both senders write the same four
 * header keys, then map tokens to item fields by position, so callers must keep the token order
 * shown below. A return of 0 means nothing was posted, because the input was null or a JSON put
 * failed; otherwise it is whatever postData returns.
 */
package com.pelrovel.app.delicacy.common;

import android.content.Context;

import com.pelrovel.app.delicacy.network.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtils {
	// Modify item
	public static final String ITEM_TYPE = "ITEM_TYPE";
	public static final String APP_VERSION = "VERSION";
	public static final String ITEM_ORIGINAL = "ITEM_ORIGINAL";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String ITEM_TYPE_MODIFICATION = "MODIFICATION";
	public static final String ITEM_TYPE_SUGGESTION = "SUGGESTION";
	public static final String ITEM_TYPE_COMMENT = "COMMENT";

	public static int sendModifiedItemToServer(Context activity,
			String newAttr, String originStr, String index) {
		int result = 0;
		if (newAttr != null) {
			// Splitting on a single space means a run of spaces yields empty tokens and shifts
			// every later field. At least ten tokens are required because valueArr[9] is read
			// below; a shorter array throws ArrayIndexOutOfBoundsException, which is not caught
			// here.
			String[] valueArr = newAttr.trim().split(" ");
			JSONObject obj = new JSONObject();
			try {
				obj.put(ServerUtils.ITEM_TYPE, ServerUtils.ITEM_TYPE_MODIFICATION);
				obj.put(ServerUtils.APP_VERSION, CommonUtils.getCurrentVersionName(activity));
				obj.put(ServerUtils.ITEM_ORIGINAL, originStr);
				obj.put(ServerUtils.DEVICE_ID, DeviceUtils.getDeviceGUID(activity));

				// Positional mapping runs from token 0 as county up to token 9 as food type.
				// originStr is sent unchanged as the original text, and index is sent as the
				// record id.
				obj.put("_id", index);
				obj.put("ITEM_COUNTY", valueArr[0]);
				obj.put("ITEM_SECTION", valueArr[1]);
				obj.put("ITEM_NAME", valueArr[2]);
				obj.put("ITEM_PHONE", valueArr[3]);
				obj.put("ITEM_ADDRESS", valueArr[4]);
				obj.put("ITEM_MENU", valueArr[5]);
				obj.put("ITEM_OPEN_TIME", valueArr[6]);
				obj.put("ITEM_REMARK", valueArr[7]);
				obj.put("ITEM_COMMENT", valueArr[8]);
				obj.put("ITEM_FOODTYPE", valueArr[9]);
			} catch (JSONException e) {
				e.printStackTrace();
				return result;
			}
			result = HttpHelper.postData(activity, obj.toString(),
					"http://server.example/api/report.php", true);
		}
		return result;
	}

	public static int sendSuggestItemToServer(Context activity, String newAttr) {
		int result = 0;
		if (newAttr != null) {
			// Same single-space split as the modification sender, but eleven tokens are needed
			// here, with token 10 as the report time.
			String[] valueArr = newAttr.trim().split(" ");

			// A field cannot hold a real space, since the split would break it, so underscores
			// stand in for spaces and are turned back here. For example, the token "a_b" is sent
			// as "a b". The modification sender does no such replacement.
			for (int i = 0; i < valueArr.length; i++) {
				if (valueArr[i] != null && valueArr[i].contains("_")) {
					valueArr[i] = valueArr[i].replace("_", " ");
				}
			}

			JSONObject obj = new JSONObject();
			try {
				obj.put(ServerUtils.ITEM_TYPE, ServerUtils.ITEM_TYPE_SUGGESTION);
				obj.put(ServerUtils.APP_VERSION, CommonUtils.getCurrentVersionName(activity));
				// A suggestion has no earlier record, so the original text and _id are sent as
				// empty strings.
				obj.put(ServerUtils.ITEM_ORIGINAL, "");
				obj.put(ServerUtils.DEVICE_ID, DeviceUtils.getDeviceGUID(activity));

				obj.put("_id", "");
				obj.put("ITEM_COUNTY", valueArr[0]);
				obj.put("ITEM_SECTION", valueArr[1]);
				obj.put("ITEM_NAME", valueArr[2]);
				obj.put("ITEM_PHONE", valueArr[3]);
				obj.put("ITEM_ADDRESS", valueArr[4]);
				obj.put("ITEM_MENU", valueArr[5]);
				obj.put("ITEM_OPEN_TIME", valueArr[6]);
				obj.put("ITEM_REMARK", valueArr[7]);
				obj.put("ITEM_COMMENT", valueArr[8]);
				obj.put("ITEM_FOODTYPE", valueArr[9]);
				obj.put("ITEM_REPORT_TIME", valueArr[10]);
			} catch (JSONException e) {
				e.printStackTrace();
				return result;
			}
			result = HttpHelper.postData(activity, obj.toString(),
					"http://server.example/api/report.php", true);
		}
		return result;
	}

}
