/*
 * Callbacks a banner uses to report readiness, failures carrying an AdVideoErrorCode, and moving
 * to the next ad.
 */
package com.vm5.advideo.listener;

import com.vm5.advideo.AdVideoRequest;

public interface AdBannerListener
{
	void onAdPrepared();

	void onAdBannerError(AdVideoRequest.AdVideoErrorCode adType);

	void onNextAd();
}
