/*
 * Lazily builds one Google Analytics tracker per tracker name and caches it in the application's
 * shared tracker map, so later calls return the same instance.
 */
package com.pelrovel.app.delicacy.customize;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.main.MyApplication;

public class TrackerManager {
	/**
	 * Synchronized so that two threads cannot both create a tracker for the same name. Any name
	 * other than APP_TRACKER or GLOBAL_TRACKER gets the ecommerce config. Advertising-id
	 * collection, automatic activity tracking and exception reporting are switched on only when
	 * the tracker is first created.
	 */
	public static synchronized Tracker getTracker(
			MyApplication.TrackerName trackerId, Context context) {
		if (!MyApplication.mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			Tracker t = null;
			if (trackerId == MyApplication.TrackerName.APP_TRACKER) {
				t = analytics.newTracker(R.xml.app_tracker);
			} else if (trackerId == MyApplication.TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			
			t.enableAdvertisingIdCollection(true);
			t.enableAutoActivityTracking(true);
			t.enableExceptionReporting(true);
			MyApplication.mTrackers.put(trackerId, t);
		}
		return MyApplication.mTrackers.get(trackerId);
	}
}
