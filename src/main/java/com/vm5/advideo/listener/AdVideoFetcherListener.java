/*
 * Callbacks for fetching ads: a failure carries an AdVideoErrorCode, while success reports either
 * the fetched list of models or one model whose download finished.
 */
package com.vm5.advideo.listener;

import com.vm5.advideo.AdVideoRequest;
import com.vm5.advideo.model.AdVideoModel;

import java.util.ArrayList;

public interface AdVideoFetcherListener
{
	void onFail(AdVideoRequest.AdVideoErrorCode adErrorCode);

	void onListDownloadComplete(ArrayList<AdVideoModel> adVideoList);

	void onAdDownloadComplete(AdVideoModel adVideo);

}
