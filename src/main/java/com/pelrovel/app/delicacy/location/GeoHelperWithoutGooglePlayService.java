/*
 * Supplies the device location, a reverse-geocoded address and distance figures using only the
 * platform LocationManager and Geocoder. A lazily created singleton holds the context and the
 * caller's handler. requestUpdate registers one listener on the GPS and network providers when
 * they are enabled. The first fix that arrives is stored in static fields, reverse geocoded,
 * cached through GeoHelper and sent to the handler, and then the updates stop; a 60-second timer
 * also unregisters the listener. The getters read the static location and address, falling back to
 * the newest last-known fix when no update has arrived. The distance helpers measure from the
 * current or a given point to a coordinate, or to a place name that is geocoded on demand.
 */
package com.pelrovel.app.delicacy.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GeoHelperWithoutGooglePlayService implements GeoHelperInterface {

	/**
	 * Message.what value used for location results sent to the handler passed to requestUpdate;
	 * obj carries the Address, which may be null.
	 */
	public static final int LOCATION_UPDATE_CALLBACK = 0;
	private static GeoHelperWithoutGooglePlayService instance = null;
	/**
	 * Static so the static getLastLocation can fill it without an instance; the constructor,
	 * getLastLocation and both provider checks set it when it is still null.
	 */
	private static LocationManager locationManager = null;
	
	/**
	 * Static cache of the latest fix, shared by every instance; it is set by the listener, lazily
	 * from the last-known fix, or by the current-location distance helpers.
	 */
	private static Location myLocation = null;
	/**
	 * Static cache of the address for myLocation; the listener overwrites it, even with null,
	 * while getCurrentAddress only stores non-null results.
	 */
	private static Address currentAddress = null;
	private Context context = null;

	/**
	 * Handler from the latest requestUpdate call; while it is null, location results are not
	 * delivered.
	 */
	private Handler mHandler = null;
	private Timer mCancelTimer = null;

	private GeoHelperWithoutGooglePlayService(Context context) {
		this.context = context;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}
	
	@Override
	public LatLng getCurrentLatLng(){
		// Yields (0.0, 0.0) when no location is known, because both getters fall back to zero.
		LatLng gp = new LatLng(getCurrentLatitude(), getCurrentLongitude());
		return gp;
	}

	/**
	 * Only the context of the first call is kept; later calls return the same instance until
	 * renewGeoHelper replaces it.
	 */
	public static GeoHelperWithoutGooglePlayService sharedInstance(Context mContext) {
		
		if (instance == null) {
			instance = new GeoHelperWithoutGooglePlayService(mContext);
		}

		return instance;
	}

	@Override
	public void requestUpdate(Handler mHandler) {
		this.mHandler = mHandler;
		if (isGpsEnable()) {
			Log.e("QQQQ", "GPS enable");
			// Minimum time 0 ms and minimum distance 0 m ask for every update; the listener
			// unregisters itself after the first one anyway.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
					0, locatListener);
		}
		if (isNetworkEnable()) {
			Log.e("QQQQ", "Network enable");
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, locatListener);
		}
		
	    //remove location update after 60 sec
		if (mCancelTimer != null) {
			// Cancelling the earlier timer gives a repeated request a full 60-second window and
			// leaves at most one pending cancel task.
			mCancelTimer.cancel();
		}
		mCancelTimer = new Timer();
		// This fallback unregisters the listener 60 s after the latest request. It runs even if
		// a fix already arrived, and only removes updates.
		mCancelTimer.schedule(new CancelLocationUpdateTimerTask(),60*1000);
	}
	
	@Override
	public void removeUpdate() {
		if(locationManager!=null && locatListener!=null){
			locationManager.removeUpdates(locatListener);
		}
	}

	/**
	 * Returns the newer of the two last-known fixes by getTime. For example, GPS at time 1000 and
	 * network at time 2000 gives the network fix; equal times give the GPS fix; null only when
	 * both providers have none.
	 */
	public static Location getLastLocation(Context context) {

		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		Location mGpsLocation = null;
		Location mNetworkLocation = null;
		mGpsLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		mNetworkLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (mGpsLocation == null && mNetworkLocation == null) {
			return null;
		} else if (mGpsLocation != null) {
			if (mNetworkLocation == null) {
				return mGpsLocation;
			} else {
				if (mNetworkLocation.getTime() > mGpsLocation.getTime()) {
					return mNetworkLocation;
				} else {
					return mGpsLocation;
				}
			}
		}

		// Reached only when the GPS fix is null and the network fix is not.
		return mNetworkLocation;
	}

	/**
	 * Returns null when there is no connection, no location, an exception from the geocoder, or no
	 * result; otherwise it returns the first of at most one match.
	 */
	private Address getLocationAddress(Location location) {
		if (!ErrorHelper.checkInternetConnection(context)) {
			return null;
		}

		if (location == null) {
			return null;
		}

		Geocoder gc = new Geocoder(context, Locale.CHINESE);
		List<Address> addressList = null;

		try {
			addressList = gc.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (addressList == null || addressList.size() == 0) {
			return null;
		}

		return addressList.get(0);
	}

	/**
	 * Forward-geocodes a place name to a LatLng, returning null when offline, when the name is
	 * null, or when nothing matches.
	 */
	public static LatLng getLocationByName(Context context, String addressName) {
		if (!ErrorHelper.checkInternetConnection(context)) {
			return null;
		}

		Geocoder gc = new Geocoder(context, Locale.CHINESE);
		List<Address> addressList = null;
		if (addressName == null) {
			return null;
		}
		
		// Up to 10 attempts: an exception leaves the list null and retries, while the first
		// non-null list stops the loop, even if that list is empty.
		for(int i=0;i<10;i++){
		try {
			addressList = gc.getFromLocationName(addressName, 1);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		}

		if(addressList!=null){
			break;
		}
		}

		if (addressList == null || addressList.size() == 0) {
			return null;
		}

		Address mAddress = addressList.get(0);
		LatLng mLocation = new LatLng(mAddress.getLatitude(),
				mAddress.getLongitude());
		return mLocation;
	}

	private boolean isGpsEnable() {

		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private boolean isNetworkEnable() {

		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Uses the cached fix when there is one; only the first null cache triggers a last-known
	 * lookup, and later changes come from the listener or the distance helpers.
	 */
	public Location getCurrentLocation(){
		if( myLocation == null ) {
			myLocation = getLastLocation(context);
		}
		return myLocation;
	}

	@Override
	public Address getCurrentAddress() {
		if(currentAddress==null){
			Address myAddr = getLocationAddress(getCurrentLocation());
			if(myAddr!=null){
				currentAddress = myAddr;
			}
		}
		return currentAddress;
	}

	@Override
	public double getCurrentLongitude() {
		Location location = getCurrentLocation();
		
		if( location != null ) return location.getLongitude();
		
		return 0.0;
	}

	@Override
	public double getCurrentLatitude() {
		Location location = getCurrentLocation();
		if( location != null ) return location.getLatitude();
		return 0.0;
	}

	/**
	 * Runs on the Timer's own thread and removes the listener whether or not a fix has already
	 * arrived.
	 */
	private class CancelLocationUpdateTimerTask extends TimerTask {
		@Override
		public void run() {
			if(locationManager!=null && locatListener!=null){
				Log.e("QQQQ","Remove location update since no responce after 60 secs");
				locationManager.removeUpdates(locatListener);
			}
		}
	}
	
	LocationListener locatListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// not implement
		}

		@Override
		public void onProviderEnabled(String provider) {
			// not implement
		}

		@Override
		public void onProviderDisabled(String provider) {
			// not implement
		}

		@Override
		public void onLocationChanged(android.location.Location loc) {
			
			// A null fix falls back to the last-known location and unregisters the listener right
			// away.
			if(loc==null){
				loc = getLastLocation(context);
				locationManager.removeUpdates(locatListener);
			}
			
			myLocation = loc;
			currentAddress = getLocationAddress(loc);
			// The place is kept for the push filter, as GeoHelper keeps it.
			try {
				// A null address or location throws inside this call and is caught, so the local
				// cache is skipped but the handler is still notified.
				GeoHelper.cacheLocationToLocal(context, loc.getLatitude(), loc.getLongitude(), currentAddress.getAdminArea(), currentAddress.getAddressLine(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unregistering here means one request yields at most one delivered fix.
			locationManager.removeUpdates(locatListener);
			sendMsgToHandler(currentAddress);
		}
	};
	
	private void sendMsgToHandler(Address addr) {

		if (mHandler != null) {
			Message msg = new Message();
			msg.what=LOCATION_UPDATE_CALLBACK;
			msg.obj=addr;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Distance in kilometres to a geocoded name, truncated to one decimal; it is 0 when geocoding
	 * fails or no location is known.
	 */
	private float getDistanceTo(Context context, String mShopStationStr) {

		float distance = 0;
		try {
			LatLng destGp = getLocationByName(context, mShopStationStr);
			if(destGp!=null) {
				if(myLocation == null){
					myLocation = getLastLocation(context);
				}
				if(myLocation != null) {
					Location dest = new Location("");
					dest.setLongitude(destGp.longitude);
					dest.setLatitude(destGp.latitude);
					// For example, 1234 m: 1234/100 = 12.34, truncated to 12, and 12/10 gives 1.2
					// km.
					distance = (float) ((int)(myLocation.distanceTo(dest)/100))/10;
					
					
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return distance;

	}

	/**
	 * Distance in kilometres to a coordinate, truncated to two decimals: 1234 m gives 1234/10 =
	 * 123.4, truncated to 123, then 1.23 km.
	 */
	private float getDistanceTo(Context context, double longitude, double latitude) {
		
		float distance = 0;
		try {
			if(myLocation==null){
				myLocation = getLastLocation(context);
			}
			if(myLocation != null) {
				Location dest = new Location("");
				dest.setLongitude(longitude);
				dest.setLatitude(latitude);
				distance = (float) ((int)(myLocation.distanceTo(dest)/10))/100;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return distance;
		
	}

	/**
	 * Same as the name-based getDistanceTo, but measured from specifiedGeo instead of the device
	 * location.
	 */
	private float getDistanceFromSpecifiedTo(Context context, String mShopStationStr, LatLng specifiedGeo) {

		float distance = 0;
		try {
			LatLng destGp = getLocationByName(context, mShopStationStr);
			if(specifiedGeo!=null&&destGp!=null) {
				Location specifiedLocation = convertGeoToLocation(specifiedGeo);
				if(specifiedLocation != null) {
					Location dest = new Location("");
					dest.setLongitude(destGp.longitude);
					dest.setLatitude(destGp.latitude);
					distance = (float) ((int)(specifiedLocation.distanceTo(dest)/100))/10;
					
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return distance;
		
	}

	/**
	 * Same as the coordinate getDistanceTo, but measured from specifiedGeo; a null specifiedGeo
	 * throws inside the try and yields 0.
	 */
	private float getDistanceFromSpecifiedTo(Context context, double longitude, double latitude, LatLng specifiedGeo) {
		
		float distance = 0;
		try {
			Location specifiedLocation = convertGeoToLocation(specifiedGeo);
			if(specifiedLocation != null) {
				Location dest = new Location("");
				dest.setLongitude(longitude);
				dest.setLatitude(latitude);
				distance = (float) ((int)(specifiedLocation.distanceTo(dest)/10))/100;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return distance;
		
	}

	/**
	 * A zero longitude or latitude is treated as missing and switches to geocoding shopRoadStr. A
	 * coordinate result above 500 km is recomputed from the name, as is any exception.
	 */
	@Override
	public float getDistanceFromSpecifiedInfloat(String shopRoadStr, double longitude, double latitude, LatLng specifiedGeo) {

		float item_distance = 0;
		if(specifiedGeo==null){
			return item_distance;
		}
		try {
			if(longitude==0){
				item_distance = getDistanceFromSpecifiedTo(context, shopRoadStr, specifiedGeo);
			}else if(latitude==0){
				item_distance = getDistanceFromSpecifiedTo(context, shopRoadStr, specifiedGeo);
			} else {
				item_distance = getDistanceFromSpecifiedTo(context, longitude, latitude, specifiedGeo);
				if(item_distance>500){
					item_distance = getDistanceFromSpecifiedTo(context, shopRoadStr, specifiedGeo);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			item_distance = getDistanceFromSpecifiedTo(context, shopRoadStr, specifiedGeo);
		}
		return item_distance;
		
	}

	/**
	 * Builds a Location with an empty provider name so that Location.distanceTo can be used on a
	 * LatLng.
	 */
	private Location convertGeoToLocation(LatLng geo){
		double longitude = geo.longitude;
		double latitude = geo.latitude;
		Location loc = new Location("");
		loc.setLongitude(longitude);
		loc.setLatitude(latitude);
		return loc;
	}


	/**
	 * Same dispatch as getDistanceFromSpecifiedInfloat, but measured from the device's current
	 * location.
	 */
	@Override
	public float getDistanceInfloat(String shopRoadStr, double longitude, double latitude) {
		
		float item_distance = 0;
		try {
			if(longitude==0){
				item_distance = getDistanceTo(context, shopRoadStr);
			}else if(latitude==0){
				item_distance = getDistanceTo(context, shopRoadStr);
			} else {
				item_distance = getDistanceTo(context, longitude, latitude);
				if(item_distance>500){
					item_distance = getDistanceTo(context, shopRoadStr);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			item_distance = getDistanceTo(context, shopRoadStr);
		}
		return item_distance;
		
	}

	@Override
	public boolean hasCurrentLocation() {
		// Queries the providers on every call instead of reading the cached myLocation.
		return getLastLocation(context)!=null;
	}
	
	@Override
	public void disConnectLocationService() {
		//Do nothing
	}

	@Override
	public void doConnectLocationService() {
		//Do nothing
	}
	
	/**
	 * Only acts when an instance already exists. The static location and address caches survive
	 * the replacement.
	 */
	@Override
	public void renewGeoHelper(Context context) {
		if(instance!=null){
			instance = null;
			sharedInstance(context);
		}
	}
}
