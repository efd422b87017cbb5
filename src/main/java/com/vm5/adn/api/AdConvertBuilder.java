/*
 * Builds a conversion hit: it copies the shared ad and device fields from another hit builder and
 * tags both the request parameters and the serialized string with type "convert".
 */
package com.vm5.adn.api;

import extlibs.com.ext.loopj.android.http.RequestParams;

public class AdConvertBuilder extends AdHitBuilder{
	public AdConvertBuilder(AdHitBuilder builder) {
		super(builder);
	}
	
	private static final String TYPE_CONVERT = "convert";
	
	@Override
	public RequestParams packupRequestParams() {
		RequestParams params = super.packupRequestParams();
		params.put("t", getType());
		return params;
	}
	
	@Override
	public String getType() {
		return TYPE_CONVERT;
	}
	
	@Override
	public String serialize() {
		return super.getBaseDataString() + "&t=" + getType();
	}
}
