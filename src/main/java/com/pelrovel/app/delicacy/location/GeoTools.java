package com.pelrovel.app.delicacy.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.pelrovel.app.delicacy.common.EnvProperty;

public class GeoTools {

    /** The same helper AppInitHelper.appGeoInit starts: Play services or the LocationManager one. */
    public static GeoHelperInterface getGeoHelperSingleInstance(Context context) {
        if (EnvProperty.IS_PLAY_SERVICE_AVAILABLE) {
            return GeoHelper.sharedInstance(context, false);
        } else {
            return GeoHelperWithoutGooglePlayService.sharedInstance(context);
        }
    }

    /** Geocodes an address or place name; null when offline or not found. */
    public static LatLng getLocationByName(Context context, String addressName) {
        return GeoHelperWithoutGooglePlayService.getLocationByName(context, addressName);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
