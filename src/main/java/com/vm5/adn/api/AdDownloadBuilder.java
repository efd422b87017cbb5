/*
 * Builds a download hit: it copies the shared ad and device fields from another hit builder and
 * tags both the request parameters and the serialized string with type "dl".
 */
package com.vm5.adn.api;

import extlibs.com.ext.loopj.android.http.RequestParams;

public class AdDownloadBuilder extends AdHitBuilder{
	
	private static final String TYPE_DOWNLOAD = "dl";
	public AdDownloadBuilder(AdHitBuilder builder) {
		super(builder);
	}
	
	@Override
	public RequestParams packupRequestParams() {
		RequestParams params = super.packupRequestParams();
		params.put("t", getType());
		return params;
	}
		
	@Override
	public String getType() {
		return TYPE_DOWNLOAD;
	}
	
	@Override
	public String serialize() {
		return super.getBaseDataString() + "&t=" + getType();
	}

}
