// Stand-in for Play services' availability check: Play services can't be had here, so they are
// reported missing, and the app uses Android's LocationManager instead.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
