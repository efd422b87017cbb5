// Stand-in for Google Analytics' Tracker (Play services, which can't be had here): it takes the
// hits and reports nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
