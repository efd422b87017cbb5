package com.pelrovel.app.delicacy;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoder (robolectric.properties names it for every run): it knows a few places, and
 * the address of a point is the nearest of them, in the form Android's geocoder gives in Taiwan.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    static final Object[][] PLACES = {
        {"台北101", "110台灣台北市信義區信義路五段7號", "台北市", 25.0336, 121.5648, "信義區", "信義路五段"},
        {"台北車站", "100台灣台北市中正區北平西路3號", "台北市", 25.0478, 121.5170, "中正區", "北平西路"},
        {"鹽埕埔", "803台灣高雄市鹽埕區大勇路1號", "高雄市", 22.6250, 120.2830, "鹽埕區", "大勇路"},
    };

    /** When set, the city every address names, spelled as a host may spell it. */
    public static String adminArea;

    private static Address address(Object[] place) {
        Address address = new Address(Locale.TAIWAN);
        address.setFeatureName((String) place[0]);
        address.setAddressLine(0, (String) place[1]);
        address.setAdminArea(adminArea != null ? adminArea : (String) place[2]);
        address.setSubAdminArea((String) place[2]);
        address.setLocality((String) place[5]);
        address.setThoroughfare((String) place[6]);
        address.setLatitude((Double) place[3]);
        address.setLongitude((Double) place[4]);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        for (Object[] place : PLACES) {
            if (place[0].equals(name)) {
                return Collections.singletonList(address(place));
            }
        }
        return new ArrayList<Address>();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        Object[] nearest = PLACES[0];
        for (Object[] place : PLACES) {
            if (Math.abs((Double) place[3] - latitude) + Math.abs((Double) place[4] - longitude)
                    < Math.abs((Double) nearest[3] - latitude) + Math.abs((Double) nearest[4] - longitude)) {
                nearest = place;
            }
        }
        return Collections.singletonList(address(nearest));
    }
}
