/*
 * Filters incoming push messages and turns the ones that pass into a local notification. onReceive
 * drops the push unless both push setting flags are on, parses the JSON payload, and applies an
 * optional distance check and an optional county match against the device's stored location. A
 * push that passes opens InitPage, either with a store index or with the push type and alert
 * marked as coming from a push.
 */
package com.pelrovel.app.delicacy.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.AppInitHelper;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.SettingHelper;
import com.pelrovel.app.delicacy.location.GeoHelper;
import com.pelrovel.app.delicacy.main.InitPage;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONObject;

/**
 * Parse Broadcast Event
 *
 */
public class CustomParseBroadcastReceiver extends ParsePushBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		try {
			if (!SettingHelper.readPushEnableFlag(context) || !SettingHelper.readForcePushEnableFlag(context)) {
				return;
			}
			// The version is stored and the geo setup runs before parsing, so both happen even for
			// pushes that are dropped later.
			CommonUtils.storeCurrentVersionName(context);
			AppInitHelper.appGeoInit(context,null);
			// The payload is a JSON string under "com.parse.Data". Every field read below must be
			// present, or getString/getDouble throws and the catch logs and drops the push.
			JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

			String Title = json.getString("title").toString();
			// An empty title falls back to the app name from resources.
			if (Title.length() == 0) {
				Title = context.getString(R.string.app_name);
			}

			String Content     = json.getString("content").toString();
			String push_type    = json.getString("type").toString();
			String push_alert    = json.getString("alert").toString();

			// 附近推播
			double push_lat    = json.getDouble("lat");
			double push_lon   = json.getDouble("lng");
			double push_range   = json.getDouble("range");
			// Distance filtering applies only when lat, lng and range are all nonzero; e.g. with
			// range 500, a computed distance of 620 drops the push, while 480 shows it.
			if(push_lat != 0 && push_lon != 0 && push_range != 0) {
				LatLng currentLatLng = GeoHelper.getLocationFromLocal(context);
				Log.e("QQQQ", "xxxxxxx lat:"+currentLatLng.latitude);
				Log.e("QQQQ", "xxxxxxx lat:"+currentLatLng.longitude);
				float distance = GeoHelper.getDistanceFromSpecifiedTo(context, push_lon,push_lat,currentLatLng);
				Log.e("QQQQ", "xxxxxxx distance:"+distance);
				if(distance>push_range){
					return;
				}
			}
			// The county filter is optional: an absent key skips it, while a present one must
			// equal the locally stored county exactly.
			if (json.has("county")) {
				String currentCounty = GeoHelper.getCountyFromLocal(context);
				if(!currentCounty.equals(json.getString("county"))){
					return;
				}
			}

			Intent resultIntent = new Intent(context, InitPage.class);
			String storeIndex = json.getString("index").toString();
			// Any index other than "0" routes to a store; "0" passes the push type and alert
			// instead.
			if ((storeIndex!=null)&&(!storeIndex.equals("0"))) {
				resultIntent.putExtra("storeIndex", storeIndex);
			} else {
				resultIntent.putExtra("push_type", push_type);
				resultIntent.putExtra("push_alert", push_alert);
				resultIntent.putExtra("IS_FROM_PUSH", true);
			}
			NotificationHelper.showGeneralNotification(context,resultIntent,Title,Content);
		}catch(Exception e) {
			Log.e("CustomParseBroadcastReceiver", "push not shown", e);
		}
    }
}
