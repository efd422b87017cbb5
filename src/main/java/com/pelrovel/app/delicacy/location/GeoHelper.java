/*
 * Tracks the device location through the fused location provider and turns it into distances, an
 * address and a small copy in shared preferences. Callers get one shared instance from
 * sharedInstance. requestUpdate connects the client, onConnected starts updates, and
 * onLocationChanged stores the fix, stops updates, reverse-geocodes it, posts the address to the
 * caller's Handler and saves it locally. A 60-second timer stops updates whether or not a fix has
 * arrived. The last fix and address live in static fields, so every instance shares them and they
 * outlive renewGeoHelper and sharedInstance with forceNew.
 */
package com.pelrovel.app.delicacy.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GeoHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GeoHelperInterface {

	// Constants
	public static final int LOCATION_UPDATE_CALLBACK = 0;
	/**
	 * The what value of the Message sent to the Handler after a fix. Its obj is the Address, which
	 * may be null.
	 */
	public static final int ADDRESS_UPDATE_CALLBACK = 1;

	private static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 30;
	/**
	 * 30 s between updates (30000 ms), and 15 s (15000 ms) below as the fastest rate accepted.
	 * Both products are computed as int and fit well before widening to long.
	 */
	private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 15;
	private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Always the application context, set once in the constructor.
	 */
	private Context context = null;
	/**
	 * Receives the address message. requestUpdate sets it, and each later call replaces it.
	 */
	private Handler mHandler = null;
	/**
	 * The pending 60-second stop timer. A new requestUpdate cancels it before scheduling another.
	 */
	private Timer mCancelTimer = null;

	// Define an object that holds accuracy and frequency parameters
	private LocationRequest mLocationRequest;
	private GoogleApiClient mLocationClient;

	/**
	 * Static cache of the last fix and its address, shared by all instances. Both are null until a
	 * fix or last known location is read.
	 */
	private static Location myLocation = null;
	private static Address currentAddress = null;

	private static GeoHelper instance;

	/**
	 * Builds the client with this object as connection and failure listener, plus a high-accuracy
	 * request using the intervals above. It does not connect yet.
	 */
	private GeoHelper(Context mContext) {
		this.context = mContext.getApplicationContext();

		mLocationClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
	}

	/**
	 * With forceNew, the current instance is disconnected and replaced by a new one built from
	 * mContext. Otherwise an instance is created only if none exists, and the context passed on
	 * later calls is ignored.
	 */
	public static GeoHelper sharedInstance(Context mContext, boolean forceNew) {
		if (forceNew) {
			if (instance != null) {
				instance.disConnectLocationService();
			}
			instance = null;
			instance = new GeoHelper(mContext);
		} else {
			if (instance == null) {
				instance = new GeoHelper(mContext);
			}
		}
		return instance;
	}

	/**
	 * Stores the handler, then connects or starts updates. It schedules a stop after 60*1000 ms on
	 * a Timer thread; calling again cancels the earlier timer, so only the newest deadline
	 * applies.
	 */
	@Override
	public void requestUpdate(Handler handler) {
		mHandler = handler;
		doConnectAndUpdatingLocation();

		// Cancel the update request after 60 seconds
		if (mCancelTimer != null) {
			mCancelTimer.cancel();
		}
		Timer timer = new Timer();
		mCancelTimer = timer;
		timer.schedule(new CancelLocationUpdateTimerTask(), 60*1000);
	}

	@Override
	public void removeUpdate() {
		stopUpdatingLocation();
	}

	/**
	 * Returns the fused provider's last known location only while the shared instance's client is
	 * connected. Otherwise it returns the static cached fix, which may be null.
	 */
	public static Location getLastLocation(Context context) {
		GoogleApiClient mLocationClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API)
				.build();
		if (instance != null && instance.mLocationClient != null && instance.mLocationClient.isConnected()) {
			mLocationClient = instance.mLocationClient;
		} else {
			return myLocation;
		}
		return LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
	}

	/**
	 * Handles three cases. With no client, it builds and connects one and returns the cached fix.
	 * With a disconnected client, it starts connecting and returns the cached fix. With a
	 * connected client, it reads the last known location into the cache and returns it, so callers
	 * can get null until a fix exists.
	 */
	public Location getCurrentLocation() {
    	if (mLocationClient == null) {
			mLocationClient = new GoogleApiClient.Builder(context)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			doConnectAndUpdatingLocation();
			return myLocation;
		}
		else {
			if (!mLocationClient.isConnected())  {
				doConnectAndUpdatingLocation();
			}
			else {
				myLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
			}
			return myLocation;
		}
    }

	@Override
	public Address getCurrentAddress() {
		// Computed only while no address is cached. A null result leaves the cache empty, so the
		// next call tries again; onLocationChanged overwrites the cache on every fix.
		if (currentAddress == null) {
			Address myAddr = getLocationAddress(getCurrentLocation());
			if (myAddr != null) {
				currentAddress = myAddr;
			}
		}
		return currentAddress;
	}

	@Override
	public double getCurrentLongitude() {
		Location location = getCurrentLocation();
		if (location != null) {
			return location.getLongitude();
		}
		// Returns 0 when there is no location yet.
		return 0;
	}

	@Override
	public double getCurrentLatitude() {
		Location location = getCurrentLocation();
		if (location != null) {
			return location.getLatitude();
		}
		return 0;
	}

	private void sendAddressMsgToHandler(Address currentAddress) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = ADDRESS_UPDATE_CALLBACK;
			msg.obj = currentAddress;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public LatLng getCurrentLatLng() {
		// Each coordinate call runs getCurrentLocation on its own, so with a connected client the
		// two values come from two separate last-location reads.
		return new LatLng(getCurrentLatitude(), getCurrentLongitude());
	}

	// return distance in kilometers, rounded down to 0.1
	private float getDistanceTo(Context context, String addressName) {

		// Geocodes the address name, then measures from the cached or current fix. distanceTo
		// gives meters, so 2345 m becomes (int)23.45 = 23, then 2.3 km. An unknown address, no
		// fix, or any exception gives 0.
		float btwDistance = 0.0f;
		try {
			LatLng destGp = GeoTools.getLocationByName(context, addressName);

			if (destGp != null) {

				if (myLocation == null) {
					myLocation = getCurrentLocation();
				}

				if (myLocation != null) {
					Location dest = new Location("");
					dest.setLongitude(destGp.longitude);
					dest.setLatitude(destGp.latitude);
					btwDistance = (int) (myLocation.distanceTo(dest) / 100f) / 10.0f;
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return btwDistance;
	}

	// return distance in kilometers, rounded down to 0.01
	private float getDistanceTo(Context context, double longitude, double latitude) {

		// Works like the address version but takes explicit coordinates and keeps two decimals:
		// 2345 m becomes (int)234.5 = 234, then 2.34 km. No fix or any exception gives 0.
		float btwDistance = 0.0f;
		try {

			if (myLocation == null) {
				myLocation = getCurrentLocation();
			}

			if (myLocation != null) {
				Location dest = new Location("");
				dest.setLongitude(longitude);
				dest.setLatitude(latitude);

				btwDistance = (int) (myLocation.distanceTo(dest) / 10f) / 100.0f;
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return btwDistance;
	}

	// return distance in kilometers, rounded down to 0.1
	private float getDistanceFromSpecifiedTo(Context context, String addressName, LatLng specifiedGeo) {
		// Measures from the given point instead of the device fix. A null point, or an address
		// that does not geocode, gives 0.
		float btwDistance = 0.0f;
		try {
			LatLng destGp = GeoTools.getLocationByName(context, addressName);

			if (specifiedGeo != null && destGp != null) {

				Location specifiedLocation = convertGeoToLocation(specifiedGeo);

				if (specifiedLocation != null) {
					Location dest = new Location("");
					dest.setLongitude(destGp.longitude);
					dest.setLatitude(destGp.latitude);
					btwDistance = (int) (specifiedLocation.distanceTo(dest) / 100f) / 10.0f;
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return btwDistance;
	}

	// return distance in kilometers, rounded down to 0.01
	public static float getDistanceFromSpecifiedTo(Context context, double longitude, double latitude, LatLng specifiedGeo) {
		// Static, so it needs no connection. A null specifiedGeo makes convertGeoToLocation throw,
		// which is caught here and gives 0.
		float btwDistance = 0.0f;

		try {
			Location specifiedLocation = convertGeoToLocation(specifiedGeo);

			if (specifiedLocation != null) {
				Location dest = new Location("");
				dest.setLongitude(longitude);
				dest.setLatitude(latitude);

				btwDistance = (int) (specifiedLocation.distanceTo(dest) / 10f) / 100.0f;
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return btwDistance;
	}

	/**
	 * Prefers the given coordinates but falls back to geocoding the address in three cases: either
	 * coordinate is exactly 0, the coordinate distance is over 500 km, or the coordinate path
	 * throws. For example, longitude 121.5 with latitude 0 goes straight to the address lookup. A
	 * null specifiedGeo returns 0 without any lookup.
	 */
	@Override
	public float getDistanceFromSpecifiedInfloat(String address, double longitude, double latitude, LatLng specifiedGeo) {
		float item_distance = 0.0f;

		if (specifiedGeo == null) {
			return item_distance;
		}

		try {
			if (longitude == 0) {
				item_distance = getDistanceFromSpecifiedTo(context, address, specifiedGeo);
			}
			else {
				if (latitude == 0) {
					item_distance = getDistanceFromSpecifiedTo(context, address, specifiedGeo);
				}
				else {
					item_distance = getDistanceFromSpecifiedTo(context, longitude, latitude, specifiedGeo);
					if (item_distance > 500.0) {
						item_distance = getDistanceFromSpecifiedTo(context, address, specifiedGeo);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			item_distance = getDistanceFromSpecifiedTo(context, address, specifiedGeo);
		}

		return item_distance;
	}

	/**
	 * Returns the given value unchanged.
	 */
	public static double getDistanceInKmFromServer(double serverDistance) {
		double distance = 0;
			distance = serverDistance;
		return distance;
	}

	/**
	 * Turns a kilometer string into a label. For example, 2.37 gives (int)23.7 = 23, then "2.3km",
	 * and 0.456 gives "456m". An unparsable string, 0, or 3000 or more gives an empty string.
	 */
	public static String getDistanceDisplayStr(String item_distance) {
		String distanceStr = "";
			double distance = 0;
			try {
				distance = Double.parseDouble(item_distance);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (distance != 0 && distance < 3000) {
				if (distance >= 1) {
					distanceStr = ((int)(10.00f * distance)) / 10.0f + "km";
				}
				else {
					distanceStr = (int)(1000 * distance) + "m";
				}
			}
		return distanceStr;
	}

	/**
	 * Follows the same fallback rules as getDistanceFromSpecifiedInfloat, but measures from the
	 * device fix: a zero coordinate, a result above 500 km or an exception sends it to the address
	 * lookup.
	 */
	@Override
	public float getDistanceInfloat(String address, double longitude, double latitude) {
		float item_distance = 0.0f;

		try {
			if (longitude == 0) {
				item_distance = getDistanceTo(context, address);
			}
			else {
				if (latitude == 0) {
					item_distance = getDistanceTo(context, address);
				}
				else {
					item_distance = getDistanceTo(context, longitude, latitude);
					if (item_distance > 500.0) {
						item_distance = getDistanceTo(context, address);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			item_distance = getDistanceTo(context, address);
		}

		return item_distance;
	}

	@Override
    public boolean hasCurrentLocation() {
    	// Returns at once if a fix is cached. Otherwise getCurrentLocation may start a connection
    	// as a side effect.
    	return (myLocation != null || getCurrentLocation() != null);
    }

    /**
     * Returns null when there is no internet connection, no location, a geocoder exception or an
     * empty result. Otherwise it returns the single requested match, localized for Taiwan.
     */
    private Address getLocationAddress(Location location) {

        Address address = null;

        if (!ErrorHelper.checkInternetConnection(context)) {
            return null;
        }

        if (location == null) {
            return null;
        }
        else {

            Geocoder gc = new Geocoder(context, Locale.TAIWAN);
            List<Address> addressList = null;
            try {
                addressList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            if (addressList != null && addressList.size() != 0)
            {
                address = addressList.get(0);
            }

            return address;
        }
    }

    public static Location getMyLocation() {
    	return myLocation;
    }



    /**
     * Builds a Location with an empty provider name from the coordinates. geo must not be null.
     */
    public static Location convertGeoToLocation(LatLng geo) {
        double longitude = geo.longitude;
        double latitude = geo.latitude;
        Location loc = new Location("");
        loc.setLongitude(longitude);
        loc.setLatitude(latitude);

        return loc;
    }


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e("QQQQ", "Location service conntection failed");
	}

	/**
	 * Updates start only once the client reports a connection, so doConnectAndUpdatingLocation
	 * just calls connect when the client is disconnected.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.e("QQQQ", "Location service conntected callback, start updating location");
		startUpdatingLocation();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Connecting leaves the update request to onConnected, while an already connected client
	 * requests updates at once. A null client does nothing.
	 */
	public void doConnectAndUpdatingLocation() {
		if (mLocationClient != null) {
			if (!mLocationClient.isConnected()) {
				mLocationClient.connect();
			} else {
				startUpdatingLocation();
			}
		}
	}

	private void startUpdatingLocation() {
		if (mLocationClient != null) {
			try {
				// Registers this object for updates. If the call throws, the exception is logged
				// and no updates are registered.
				LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes updates only while connected.
	 */
	private void stopUpdatingLocation() {
		if (mLocationClient != null) {
			try {
				if (mLocationClient.isConnected()) {
					LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void disConnectLocationService() {
		if (mLocationClient != null) {
			if (mLocationClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
				mLocationClient.disconnect();
			}
		}
	}

	/**
	 * Stores the fix, or the last known location if the fix is null, then stops updates,
	 * reverse-geocodes, posts the address to the handler and caches it. The cache call reads
	 * currentAddress, so a null address throws inside the try and nothing is saved for that fix.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.e("QQQQ", "onLocationChanged callback");
		String msg = "Updated Location: " +
				Double.toString(location.getLatitude()) + "," +
				Double.toString(location.getLongitude()
				);
		Log.e("QQQQ", msg);

		if (location == null) {
			myLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
		}
		else {
			myLocation = location;
		}

		// Stopping here means each requestUpdate delivers one fix, and a new call is needed for
		// the next one.
		stopUpdatingLocation();
		currentAddress = getLocationAddress(myLocation);

		sendAddressMsgToHandler(currentAddress);

        try {
            cacheLocationToLocal(context, location.getLatitude(), location.getLongitude(), currentAddress.getAdminArea(), currentAddress.getAddressLine(0));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void doConnectLocationService() {
		doConnectAndUpdatingLocation();
	}

	@Override
	public void renewGeoHelper(Context context) {
		if (instance != null) {
			instance.disConnectLocationService();
			instance = null;
			sharedInstance(context, true);
		}
	}

	/**
	 * Runs once on the Timer's background thread, 60 seconds after requestUpdate, and stops
	 * updates whether or not a fix arrived.
	 */
	private class CancelLocationUpdateTimerTask extends TimerTask {

		@Override
		public void run() {
			if (mLocationClient != null) {
				Log.e("QQQQ", "Remove location update since no responce after 60 secs");
				stopUpdatingLocation();
			}
		}

	}

    /**
     * Stores the coordinates as strings, the county, and characters 5 to 10 of the address line
     * under PREF_LOCATION, with a synchronous commit. The log line takes the same substring first,
     * so a null line or one under 11 characters throws before anything is written, and the
     * exception is swallowed.
     */
    public static void cacheLocationToLocal(Context context, double latitude, double longitude, String county, String section) {
        try {
            Log.e("QQQQ", "xxxxxx cache location to local.." + county + " " + section.substring(5, 11));

            SharedPreferences locationPref = context.getSharedPreferences("PREF_LOCATION", Context.MODE_PRIVATE);
            SharedPreferences.Editor settingsEditor = locationPref.edit();

            settingsEditor.putString("lat", latitude + "");
            settingsEditor.putString("lng", longitude + "");
            settingsEditor.putString("county", county);

            // only keep the section name
            settingsEditor.putString("section", section.substring(5, 11));

            settingsEditor.commit();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing keys default to "0" and unparsable values are replaced, so the result is LatLng(0,
     * 0) when nothing usable is stored.
     */
    public static LatLng getLocationFromLocal(Context context) {
        Log.e("QQQQ", "xxxxxx get location from local..");

        LatLng lng;

        try {
            SharedPreferences locationPref = context.getSharedPreferences("PREF_LOCATION", Context.MODE_PRIVATE);
            double lat = Double.parseDouble(locationPref.getString("lat", "0"));
            double lng1 = Double.parseDouble(locationPref.getString("lng", "0"));
            lng = new LatLng(lat, lng1);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();

            lng = new LatLng(0, 0);
        }

        return lng;
    }

    /**
     * Returns the saved county, or an empty string if none was saved or reading failed.
     */
    public static String getCountyFromLocal(Context context) {
        String county;

        try {
            SharedPreferences locationPref = context.getSharedPreferences("PREF_LOCATION", Context.MODE_PRIVATE);
            county = locationPref.getString("county", "");
        }
        catch (Exception e) {
            e.printStackTrace();

            county = "";
        }

        return county;
    }

    /**
     * Returns the saved six-character section, or an empty string if none was saved or reading
     * failed.
     */
    public static String getSectionFromLocal(Context context) {
        String section;

        try {
            SharedPreferences locationPref = context.getSharedPreferences("PREF_LOCATION", Context.MODE_PRIVATE);
            section = locationPref.getString("section", "");
        }
        catch (Exception e) {
            e.printStackTrace();

            section = "";
        }

        return section;
    }

}
