/*
 * Keeps two static pools of Facebook native ads: one rendered with the HEIGHT_120 template for
 * small list rows, and one with the HEIGHT_300 template for large rows. Each load method clears
 * its pool and issues five requests. Each request's listener appends its ad to the pool when it
 * loads, so the pool fills over time and ends up short of five if any request fails. getNativeView
 * hands out pooled ads in round-robin order through a per-pool cursor and renders a new view on
 * each call. The has and shouldShow methods tell callers whether a pool can serve a view yet;
 * getNativeView returns null when it cannot.
 */
package com.pelrovel.app.delicacy.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdView.Type;
import com.facebook.ads.NativeAdViewAttributes;

import java.util.ArrayList;

public class FbNativeAdHelper {

	public static final int LIST_NATIVE_START = 5; 
	public static final int LIST_NATIVE_INTERAL = 9; 
	public static final int LARGE_LIST_NATIVE_START = 0; 
	public static final int LARGE_LIST_NATIVE_INTERAL = 8;
	
	public static final String FB_LIST_NATIVE_ID = "YOUR_FB_LIST_NATIVE_PLACEMENT_ID";
	public static final String FB_LARGE_LIST_NATIVE_ID = "YOUR_FB_LARGE_LIST_NATIVE_PLACEMENT_ID";
	
	public static final int NATIVE_LIST_POOL_MAX_SIZE = 5;
	public static final int NATIVE_LARGE_LIST_POOL_MAX_SIZE = 5;
	
	/**
	 * Filled later by the listeners that loadListNativeAds creates. It is null until that method
	 * first runs, and hasListNative and getNativeView treat null the same as empty.
	 */
	public static ArrayList<Ad> listNativeViewPool;
	/**
	 * Index of the next small ad to hand out. getNativeView wraps it to 0 once it reaches the pool
	 * size, which also covers a reload that shrinks the pool.
	 */
	public static int listNativeCachePosition = 0;
	
	public static ArrayList<Ad> largeListNativeViewPool;
	public static int largeListNativeCachePosition = 0;

	public static void loadListNativeAds(final Context context) {
		
		// Clearing drops the earlier ads, so until new ones load the pool is empty and
		// getNativeView returns null for small lists.
		if (listNativeViewPool == null) {
			listNativeViewPool = new ArrayList<Ad>();
		} else {
			listNativeViewPool.clear();
		}
		
		Thread loadThread = new Thread(new Runnable() {
			public void run() {   
				// Makes five requests (NATIVE_LIST_POOL_MAX_SIZE), each with its own NativeAd and
				// listener. The pool's final size equals the number of onAdLoaded callbacks, not
				// the number of requests.
				for ( int i=0; i<NATIVE_LIST_POOL_MAX_SIZE; i++ ) {
					final NativeAd ad = new NativeAd(context, FB_LIST_NATIVE_ID);
					ad.setAdListener(new AdListener(){

						@Override
						public void onError(Ad ad, AdError adError) {
							// A failed request adds nothing and is not retried, so the pool stays
							// one ad short.
							Log.e("QQQQ", "xxxxxxx fb list native onError.." + adError.getErrorMessage() + " " + adError.getErrorCode());			
							
						}

						@Override
						public void onAdLoaded(Ad ad) {
							Log.e("QQQQ", "xxxxxxx fb list native onAdLoaded..");	
							// Ads are appended in arrival order, and that order becomes the
							// round-robin order in getNativeView.
							listNativeViewPool.add(ad);
							
						}

						@Override
						public void onAdClicked(Ad ad) {
						}

						@Override
						public void onLoggingImpression(Ad ad) {
						}
						
					});
					Log.e("QQQQ", "xxxxxxx fb list native request..");
					ad.loadAd();
				}
			}
		});
		loadThread.run();	
	}
	
	public static void loadLargeListNativeAds(final Context context) {

		// Same flow as loadListNativeAds, but for the large pool and the large placement id.
		if (largeListNativeViewPool == null) {
			largeListNativeViewPool = new ArrayList<Ad>();
		} else {
			largeListNativeViewPool.clear();
		}
		
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
				for ( int i=0; i<NATIVE_LARGE_LIST_POOL_MAX_SIZE; i++ ) {
					final NativeAd ad = new NativeAd(context, FB_LARGE_LIST_NATIVE_ID);
					ad.setAdListener(new AdListener(){

						@Override
						public void onError(Ad ad, AdError adError) {
							Log.e("QQQQ", "xxxxxxx fb list native onError.." + adError.getErrorMessage() + " " + adError.getErrorCode());
							
						}

						@Override
						public void onAdLoaded(Ad ad) {
							Log.e("QQQQ", "xxxxxxx fb list native onAdLoaded..");	
							// Large ads join their own pool, so they never rotate with small-list
							// ads.
							largeListNativeViewPool.add(ad);
							
						}

						@Override
						public void onAdClicked(Ad ad) {
						}

						@Override
						public void onLoggingImpression(Ad ad) {
						}
						
					});
					Log.e("QQQQ", "xxxxxxx fb list native request..");
					ad.loadAd();
				}
			}
		});
		loadThread.run();

	}
	
	public static View getNativeView(final Context context, boolean isSmallList) {
		View view = null;
		
		if ( isSmallList ) {
			// A null or empty pool skips rendering, and the method returns null.
			if ( listNativeViewPool != null && listNativeViewPool.size() != 0) {
				// Wraps the cursor. With three pooled ads, successive calls return ads 0, 1 and 2;
				// the fourth call finds position 3, resets it to 0 and returns ad 0 again.
				if (listNativeCachePosition >= listNativeViewPool.size()) {
					listNativeCachePosition = 0;
				}
				// The cast relies on the load methods pooling only the ads of NativeAd requests.
				NativeAd nl = (NativeAd)listNativeViewPool.get(listNativeCachePosition);

				NativeAdViewAttributes attrs = new NativeAdViewAttributes()  
				.setBackgroundColor(Color.WHITE)  
				.setButtonTextColor(Color.WHITE)  
				.setButtonBorderColor(Color.RED)  
				.setButtonColor(Color.RED);

				// A new view is rendered on every call, so one pooled ad can back several views
				// over time. registerViewForInteraction then binds the ad to the newest of them.
				view = NativeAdView.render(context, nl, Type.HEIGHT_120, attrs);
				nl.registerViewForInteraction(view);
				listNativeCachePosition = listNativeCachePosition + 1;
			}
		} else {
			if ( largeListNativeViewPool != null && largeListNativeViewPool.size() != 0) {
				if (largeListNativeCachePosition >= largeListNativeViewPool.size()) {
					largeListNativeCachePosition = 0;
				}
				NativeAd nl = (NativeAd)largeListNativeViewPool.get(largeListNativeCachePosition);

				NativeAdViewAttributes attrs = new NativeAdViewAttributes()  
				.setBackgroundColor(Color.WHITE)  
				.setButtonTextColor(Color.WHITE)  
				.setButtonBorderColor(Color.RED)  
				.setButtonColor(Color.RED);
				
				// Large rows use the HEIGHT_300 template with the same colour attributes as small
				// rows.
				view = NativeAdView.render(context, nl, Type.HEIGHT_300, attrs);
				nl.registerViewForInteraction(view);
				largeListNativeCachePosition = largeListNativeCachePosition + 1 ;
				
			}
		}

		
		return view;
	}

	public static boolean hasListNative() {
		return ( listNativeViewPool != null && listNativeViewPool.size() != 0);
	}
	
	public static boolean hasLargeListNative() {
		return ( largeListNativeViewPool != null && largeListNativeViewPool.size() != 0);
	}
	
	/**
	 * Requires both the AdManager license check and a non-empty matching pool; if either is false,
	 * no ad is shown.
	 */
	public static boolean shouldShowListNative(boolean isSmallList) {
		return AdManager.shouldShowAdCheckLicenseOnly() && (isSmallList ? hasListNative() : hasLargeListNative() );
	}

}
