// Stand-in for Play services' fused location provider. Play services are missing here, so it
// knows no location and sends no updates.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    public Location getLastLocation(GoogleApiClient client) {
        return null;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    }
}
