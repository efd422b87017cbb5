package com.vm5.advideo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.vm5.advideo.AdVideoRequest;

/**
 * Utils class for network connectivity
 *
 */
public class Connectivity
{
	private static final String TAG = "Connectivity";
	/**
	 * Bit flags 1, 2 and 4, so a request's connectivity setting can combine several with |.
	 */
	public static int USE_WIFI = 1;
	public static int USE_MOBILE = 2;
	public static int USE_FAST_NETWORK = 4;
	/**
	 * Get the active network info
	 * 
	 * @param context
	 * @return
	 */

	public static NetworkInfo getNetworkInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so callers have to check
		// for null.
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Check if there is any connectivity
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnected(Context context)
	{
		NetworkInfo info = Connectivity.getNetworkInfo(context);
		return (info != null && info.isConnected() == true);
	}

	/**
	 * Check if there is any connectivity to a Wifi network
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnectedWifi(Context context)
	{
		NetworkInfo info = Connectivity.getNetworkInfo(context);
		return (info != null && info.isConnected() == true && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Check if there is any connectivity to a mobile network
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnectedMobile(Context context)
	{
		NetworkInfo info = Connectivity.getNetworkInfo(context);
		return (info != null && info.isConnected() == true && info.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * Check the active connection with isConnectionSlow
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnectedFast(Context context)
	{
		NetworkInfo info = Connectivity.getNetworkInfo(context);
		return (info != null && info.isConnected() == true && Connectivity.isConnectionSlow(info.getType(), info.getSubtype()));
	}

	/**
	 * Get the subtype name of the active network
	 * 
	 * @param context
	 * @return
	 */
	public static String getConnectNetworkType(Context context)
	{
		NetworkInfo info = Connectivity.getNetworkInfo(context);
		if (info == null)
		{
			return "";
		}
		return info.getSubtypeName();
	}

	/**
	 * Check if the connection is slow
	 * 
	 * @param type
	 * @param subType
	 * @return
	 */
	public static boolean isConnectionSlow(int type, int subType)
	{
		boolean isSlow = false;
		if (type == ConnectivityManager.TYPE_WIFI)
		{
			isSlow = false;
		} else if (type == ConnectivityManager.TYPE_MOBILE)
		{
			VM5Log.i(TAG,"isConnectionFast? subType = "+subType);
			switch (subType)
			{
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					isSlow = true;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					isSlow = true; 
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					isSlow = true;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					isSlow = false;
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					isSlow = true; 
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					isSlow = true;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					break;
				// Unknown
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					isSlow = true;
					break;
				default:
					isSlow = true;
					break;
			}
		}
		return isSlow;
	}

	/**
	 * Builds flags for the current connection and passes only if every set flag is also in the
	 * request's mask. Example: a request of 3 (wifi|mobile) on WiFi gives flags 1, and 3&1 == 1,
	 * so it is valid. With no active connection flags stays 0, so the check passes.
	 */
	public static boolean checkConnectivity(Context context, AdVideoRequest adVideoRequest)
	{
		boolean isValid = false;
		int requestType = adVideoRequest.getUseConnectivity();
		
		int flags = 0;
		if (Connectivity.isConnectedWifi(context))
		{
			flags |= USE_WIFI;
		}
		if (Connectivity.isConnectedMobile(context))
		{
			flags |= USE_MOBILE;
		}
		if(Connectivity.isConnectedFast(context))
		{
			flags |= USE_FAST_NETWORK;
		}
		if((requestType&flags) == flags)
		{
			isValid = true;
		}
		return isValid;
	}
}
