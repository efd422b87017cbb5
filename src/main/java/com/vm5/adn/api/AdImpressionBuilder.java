/*
 * Builds an impression hit: it copies the shared ad and device fields from another hit builder and
 * tags both the request parameters and the serialized string with type "impression".
 */
package com.vm5.adn.api;

import extlibs.com.ext.loopj.android.http.RequestParams;

public class AdImpressionBuilder extends AdHitBuilder{
	private static final String TYPE_IMPRESSION = "impression";
	
	public AdImpressionBuilder(AdHitBuilder builder) {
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
		return TYPE_IMPRESSION;
	}
	
	@Override
	public String serialize() {
		return super.getBaseDataString() + "&t=" + getType();
	}
}
