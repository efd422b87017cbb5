package com.vm5.adn.api;

import com.vm5.adplay.AdplayCloseCode;
import com.vm5.adplay.AdplayErrorCode;
import com.vm5.adplay.AdplayListener;
import com.vm5.adplay.ui.AdplayBanner;
import com.vm5.advideo.AdVideoRequest;
import com.vm5.advideo.listener.AdViewListener;
import com.vm5.advideo.model.AdVideoModel;
import com.vm5.advideo.view.AdView;

import java.util.ArrayList;

/**
 * Every callback has an empty default, so subclasses override only what they need. Only the two
 * fetch callbacks must be implemented.
 */
public abstract class AdnListener 
	implements
	// for VM5 listener
	AdplayBannerListener,
	AdplayListener,
	AdViewListener {
	
	/* callbacks called by AdVideo */
	
	/**
	 * If any video load fails, this callback will be invoked
	 */
	@Override
	public void onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode e) { }

	/**
	 * When AdVideo leaves the application, this callback will be invoked
	 */
	@Override
	public void onAdVideoLeftApplication() { }

	/**
	 * When AdVideo opens the content video, this callback will be invoked
	 */
	@Override
	public void onAdVideoOpened() { }

	/**
	 * Be called when one of the videos is loaded
	 */
	@Override
	public void onAdVideoLoaded(AdView adView) { }

	/**
	 * Download, start and list-check events are ignored unless overridden.
	 */
	@Override
	public void onAdDownloaded(AdVideoModel ad) { }

	@Override
	public void onAdVideoStarted(AdVideoModel ad) { }

	@Override
	public void onAdListCheckFinished(ArrayList<AdVideoModel> videoList) { }

	/* Callback called by AdPlay */
	
	/**
	 * If failed to load
	 */
	@Override
	public void onAdplayBannerFailedToLoad(AdRequest.AdnErrorCode e) { }

	/**
	 * When leaves the application, this callback will be invoked
	 */
	@Override
	public void onAdplayBannerLeftApplication() { }

	/**
	 * When loaded
	 */
	@Override
	public void onAdplayBannerLoaded(AdplayBanner adView) { }
	
	/**
	 * 廣告用完後的事件
	 */
	@Override
	public void onAdExhausted() {}

	/**
	 * 廣告是否載入成功
	 */
	public abstract void onAdFetchSuccess();

	/**
	 * Must be implemented together with onAdFetchSuccess; there is no empty default.
	 */
	public abstract void onAdFetchFailed();
	
	/**
	 * AdPlay lifecycle callbacks also default to doing nothing.
	 */
	@Override
	public void onAdplayShown(String ad_id) { }
	
	@Override
	public void onAdplayError(String ad_id, AdplayErrorCode err) { }

	@Override
	public void onAdplayClosed(String ad_id, AdplayCloseCode code, int trialSec) { }

	@Override
	public void onAdplayFinished(String ad_id) { }

	@Override
	public void onAdplayReady(String ad_id) { }
}
