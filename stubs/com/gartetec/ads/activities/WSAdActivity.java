// Stand-in for the WS ad SDK's missing com.gartetec.ads.activities.WSAdActivity, its full-screen ad
// page. The stand-in SDK never shows a full-screen ad, so one is never active.
package com.gartetec.ads.activities;

public class WSAdActivity {

    public static boolean isActive() {
        return false;
    }
}
