/*
 * Bridges callbacks from the VM5 video and playable banner views to a Google Mobile Ads custom
 * event banner listener. The constructor stops the wrapped AdnView from refreshing on its own, and
 * only onAdExhausted lets it request again. Load results report the AdnView itself as the loaded
 * view, not the inner ad view.
 */
package com.vm5.adn.api;

import android.util.Log;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.vm5.adplay.ui.AdplayBanner;
import com.vm5.advideo.AdVideoRequest;
import com.vm5.advideo.view.AdView;

public class AdnCustomEventBanner extends AdnListener {
	
	private static final String TAG = "AdnCustomEventBanner";

	private CustomEventBannerListener listener;

	private AdnView adnView;
	
	public AdnCustomEventBanner(AdnView adnView, CustomEventBannerListener listener) {
		this.adnView = adnView;
		this.listener = listener;

		//關閉自動更新
		this.adnView.closeAutoRefreshing();
	}
	
	@Override
	public void onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode e) {
		
		// Only error code 10 is passed on, as 3; every other code is dropped without notifying the
		// listener.
		switch (e.getCode()) {
			
			case 10:
				
				listener.onAdFailedToLoad(3);
				break;

			default:
				break;
		}

	}

	@Override
	public void onAdVideoLeftApplication() {
		
		listener.onAdLeftApplication();		
	}

	@Override
	public void onAdVideoOpened() {

		// An open is reported as a click followed by an open, in that order.
		listener.onAdClicked();
		listener.onAdOpened();
	}

	@Override
	public void onAdVideoLoaded(AdView adView) {		
		
		listener.onAdLoaded(adnView);
	}

	@Override
	public void onAdplayBannerFailedToLoad(AdRequest.AdnErrorCode e) {
		
		listener.onAdFailedToLoad(e.getCode());
	}

	@Override
	public void onAdplayBannerLeftApplication() {
		
		listener.onAdLeftApplication();
	}

	@Override
	public void onAdplayBannerLoaded(AdplayBanner adView) {
		
		listener.onAdLoaded(adnView);
	}
	
	@Override
	public void onAdExhausted() {

		//繼續更新
		adnView.continueRequestingAd();
	}

	@Override
	public void onAdFetchSuccess() {
		Log.d(TAG, "onAdFetchSuccess()");
	}

	@Override
	public void onAdFetchFailed() {

		Log.d(TAG, "onAdFetchFailed()");
	}
}
