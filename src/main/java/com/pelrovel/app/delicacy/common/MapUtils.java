package com.pelrovel.app.delicacy.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MapUtils {

    public static void searchAddressOnGoogleMap(Context context, String address) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    /** A route from where the user is to the address. */
    public static void showRouteOnGoogleMap(Activity activity, String address) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(address))));
    }

    /** A pin named after the store at lat/lng; a latitude of 0 means unknown, so the address is searched. */
    public static void showOnGoogleMap(Activity activity, String name, String address, String lat, String lng) {
        if (Double.parseDouble(lat) == 0) {
            searchAddressOnGoogleMap(activity, address);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")")));
        }
    }
}
