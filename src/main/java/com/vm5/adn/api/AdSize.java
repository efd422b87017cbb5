/*
 * Integer constants for ad sizes: banner 0, interstitial 1, smart banner 2.
 */
package com.vm5.adn.api;

public class AdSize {
	private static final String TAG = "AdSize";
	
	public static final int BANNER = 0;
	public static final int INTERSTITIAL = 1;
	public static final int SMARTBANNER = 2;
}
