package com.vm5.advideo.listener;

import com.vm5.advideo.model.AdVideoModel;

/**
 * Listener that gets notified about events of an ad video view
 *
 */
public interface AdVideoViewListener
{
	/**
	 * Fired when the ad starts
	 */
	void onStartAd(AdVideoModel model);

	/**
	 * Fired when the ad is queued for playing
	 */
	void onQueue(AdVideoModel adVideoModel);
}
