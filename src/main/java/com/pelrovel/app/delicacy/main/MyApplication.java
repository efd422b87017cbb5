/*
 * Keeps the analytics trackers in one static map keyed by TrackerName, which every caller in the
 * process shares.
 */
package com.pelrovel.app.delicacy.main;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyApplication extends Application {

    /**
     * The keys of mTrackers.
     */
    public enum TrackerName {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    // Filled by customize.TrackerManager, one tracker per name.
    public static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
}
