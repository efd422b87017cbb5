/*
 * Keeps a pool of Flurry native ads filled in the background and hands out one usable ad at random
 * on request. The constructor registers a session listener, so a started session calls
 * fetchNewAds. Each successful fetch stores the ad if usable and requests the next one, forming a
 * chain that stops once 20 ads are stored. getUseableAd and the listener callbacks share the
 * pending list, the stored list and the retry counter. Unusable ads found by getUseableAd are
 * dropped and replaced, and fetch errors are retried within a counter limit.
 */
package com.pelrovel.app.delicacy.flurry;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This is for dealing with anything related to Flurry ads
 */

public class NativeAdHelper{
	public static final String TAG = NativeAdHelper.class.getSimpleName();
	
	private static NativeAdHelper instance;
	
	public static final int NATIVE_POSITION_FOODNOTE = 4;
	
	private static final int VIEW_TYPE_AD = 1;
	
	private static final int VIEW_TYPE_NORMAL = 0;
	
	private static final int VIEW_TYPE_COUNT = 2;
	
	private static final int MAX_ADS_TO_FETCH = 20;
	
	private static final int MAX_FETCH_ATTEMPT = 10;
	
	private static final String AD_SPACE_NAME = "infeed_adspace_android";
	
	// ======================= Ad assets ========================= //
	
	public static final String AD_ASSET_HEADLINE = "headline";
	
	public static final String AD_ASSET_SOURCE = "source";
			
	public static final String AD_ASSET_SUMMARY = "summary";
	
	public static final String AD_ASSET_SECURE_BRAND_LOGO = "secBrandingLogo";
			
	public static final String AD_ASSET_SECURE_HQ_IMAGE = "secHqImage";
	
	public static final String AD_ASSET_SECURE_HQ_RATING_IMAGE = "secHqRatingImg";
	
	public final String AD_ASSET_IMAGE = "image";
	
	public final String AD_ASSET_HQ_IMAGE = "hqImage";
	
	public final String AD_ASSET_ORIG_IMAGE = "origImg";
	
	public final String AD_ASSET_SECURE_ORIG_BRAND_LOGO = "secOrigImg";
	
	public final String AD_ASSET_SECURE_IMAGE = "secImage";
	
	public final String AD_ASSET_SECURE_HQ_BRAND_LOGO = "secHqBrandingLogo";
	
	public final String AD_ASSET_SECURE_RATING_IMAGE = "secRatingImg";
	
	public final String AD_ASSET_APP_CATEGORY = "appCategory";
	
	public final String AD_ASSET_APP_RATING = "appRating";
	
	// ================= Instance variables ==================== //
	
	private NativeAdListener mNativeAdListener = new NativeAdListener();
	
	/**
	 * Every requested ad not yet dropped, including ones already fetched and stored, so its size
	 * bounds how many requests fetchNewAds will make.
	 */
	private List<FlurryAdNative> mNativeAdsToFetch;
	
	/**
	 * Ads that passed isAdUseable when they arrived; getUseableAd picks from here.
	 */
	private List<FlurryAdNative> mFetchedNativeAds;
	
	private Context context;
	
	/**
	 * Counts fetch errors that led to a retry; only onError changes it.
	 */
	private int mFetchAttempts;
	
	public NativeAdHelper(Context mContext){
		mNativeAdsToFetch = new ArrayList<FlurryAdNative>();
		mFetchedNativeAds = new ArrayList<FlurryAdNative>();
		context = mContext;
		// Each session start begins a fetch, which then chains further fetches through onFetched.
		FlurryAgent.setFlurryAgentListener(new FlurryAgentListener() {
			@Override
			public void onSessionStarted() {
				Log.e(TAG, "xxxxxx Session started with ID " + FlurryAgent.getSessionId());
				NativeAdHelper.this.fetchNewAds();
			}
		});
	}
	
	/**
	 * The first caller's Context is kept and reused for every ad request; contexts passed later
	 * are ignored.
	 */
	public static NativeAdHelper getSingleInstance(Context mContext){
		if(instance == null){
			instance = new NativeAdHelper(mContext);
		}
		return instance;
	}
	
	/**
	 * Requests one ad at a time. Entries leave the request list in onError or when a stored ad is
	 * found unusable, so the cap of 20 counts every request that did not fail and was not dropped,
	 * not just those still pending.
	 */
	private void fetchNewAds(){
		if(mNativeAdsToFetch.size() < MAX_ADS_TO_FETCH){
			FlurryAdNative flurryAdNative = new FlurryAdNative(context, "LargeBanner");
			flurryAdNative.setListener(mNativeAdListener);
			flurryAdNative.fetchAd();
			mNativeAdsToFetch.add(flurryAdNative);
		}
	}
	
	/**
	 * An ad counts only if it is ready, not expired, and has headline, summary and secure
	 * high-quality image assets; missing any one gives false.
	 */
	private boolean isAdUseable(FlurryAdNative adNative){
		boolean result = adNative.isReady() && !adNative.isExpired() &&
				(adNative.getAsset(AD_ASSET_HEADLINE) != null) &&
				(adNative.getAsset(AD_ASSET_SUMMARY) != null) &&
				(adNative.getAsset(AD_ASSET_SECURE_HQ_IMAGE) != null);
		return result;
	}
	
	public FlurryAdNative getUseableAd(){
		if(mFetchedNativeAds != null && mFetchedNativeAds.size() > 0){
			// Math.random is in [0,1), so the index is in [0, size-1]; for size 5, a draw of 0.99
			// gives 4.95, truncated to 4. The check below clamps to the last index as a guard.
			int adIndex = (int)(Math.random()*mFetchedNativeAds.size());
			if(adIndex >= mFetchedNativeAds.size()){
				adIndex = mFetchedNativeAds.size() - 1;
			}
			FlurryAdNative fan = mFetchedNativeAds.get(adIndex);
			if(isAdUseable(fan)){
				return fan;
			}else{
				// An ad that has expired or lost assets since it was stored leaves both lists, is
				// destroyed and a replacement is requested. The caller gets null this time even if
				// other stored ads are usable.
				mFetchedNativeAds.remove(fan);
				mNativeAdsToFetch.remove(fan);
				fan.destroy();
				fetchNewAds();
				return null;
			}
		}else{
			return null;
		}
	}
	
	private class NativeAdListener implements FlurryAdNativeListener {

		@Override
		public void onFetched(FlurryAdNative flurryAdNative) {
			Log.e(TAG, "xxxxxx onFetched callback called with Native ad object: " + flurryAdNative);
			// Below 20 stored ads, the ad is kept only if usable, but the chain continues either
			// way. At 20 or more the ad is destroyed and no further fetch is requested.
			if(mFetchedNativeAds.size() < MAX_ADS_TO_FETCH){
				if(isAdUseable(flurryAdNative)){
					mFetchedNativeAds.add(flurryAdNative);
				}
				fetchNewAds();
			}else{
				flurryAdNative.destroy();
			}
		}

		@Override
		public void onShowFullscreen(FlurryAdNative flurryAdNative) {
			Log.i(TAG, "onShowFullscreen callback called");
		}

		@Override
		public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
			Log.i(TAG, "onCloseFullscreen callback called");
		}

		@Override
		public void onAppExit(FlurryAdNative flurryAdNative) {
			Log.i(TAG, "onAppExit callback called");
		}

		@Override
		public void onImpressionLogged(FlurryAdNative adNative) {
			Log.i(TAG, "onImpressionLogged callback called");
		}

		@Override
		public void onClicked(FlurryAdNative flurryAdNative) {
			Log.i(TAG, "onClicked callback called");
		}

		@Override
		public void onError(FlurryAdNative flurryAdNative,
				FlurryAdErrorType flurryAdErrorType, int errorCode) {
			Log.e(TAG, String.format("xxxxx onError called. Error type: %s. Error code: %d", flurryAdErrorType, errorCode));
			// Only fetch errors trigger a retry; other error types are just logged.
			if(flurryAdErrorType == FlurryAdErrorType.FETCH){
				// The counter starts at 0 and only grows, so 11 errors are retried (counts 0 to
				// 10). The twelfth fetch error, with count 11, ends the chain.
				if(mFetchAttempts > MAX_FETCH_ATTEMPT){
					return;
				}else{
					// Only destroys and forgets an ad this helper requested and still tracks,
					// which also frees room under the 20-request cap.
					if(mNativeAdsToFetch.contains(flurryAdNative)){
						flurryAdNative.destroy();
						mNativeAdsToFetch.remove(flurryAdNative);
					}
					mFetchAttempts++;
					fetchNewAds();
				}
			}
		}
		
	}

}
