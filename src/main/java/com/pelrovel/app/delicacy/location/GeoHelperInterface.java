/*
 * Declares the location operations: requesting and removing updates reported to a Handler, reading
 * the current address and coordinates, computing distances from coordinates or an address, and
 * connecting, disconnecting or renewing the location service.
 */
package com.pelrovel.app.delicacy.location;

import android.content.Context;
import android.location.Address;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

public interface GeoHelperInterface {

	void requestUpdate(Handler handler);
	void removeUpdate();

	Address getCurrentAddress();
	double getCurrentLatitude();
	double getCurrentLongitude();
	LatLng getCurrentLatLng();
	boolean hasCurrentLocation();
	float getDistanceFromSpecifiedInfloat(String address, double longitude, double latitude, LatLng specifiedGeo);
	float getDistanceInfloat(String address, double longitude, double latitude);

	void doConnectLocationService();
	void disConnectLocationService();
	void renewGeoHelper(Context context);

}
