/*
 * Callbacks that report an ad view's life to its host, from loading and downloading through
 * failure, opening, start and exhaustion, plus the result of checking a list of models.
 */
package com.vm5.advideo.listener;

import com.vm5.advideo.AdVideoRequest;
import com.vm5.advideo.model.AdVideoModel;
import com.vm5.advideo.view.AdView;

import java.util.ArrayList;

public interface AdViewListener
{
	void onAdVideoLoaded(AdView adView);

	void onAdDownloaded(AdVideoModel videoModel);

	void onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode errorCode);

	void onAdVideoOpened();

	void onAdVideoLeftApplication();

	void onAdVideoStarted(AdVideoModel videoModel);

	void onAdExhausted();
	
	void onAdListCheckFinished(ArrayList<AdVideoModel>list);
}
