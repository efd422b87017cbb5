/*
 * Builds a click hit: it copies the shared ad and device fields from another hit builder, then
 * adds type "click" and an optional label to the request parameters.
 */
package com.vm5.adn.api;

import extlibs.com.ext.loopj.android.http.RequestParams;

public class AdClickBuilder extends AdHitBuilder{
	private String label;
	private static final String TYPE_CLICK = "click";
	public AdClickBuilder(AdHitBuilder builder) {
		super(builder);
	}
	
	@Override
	public RequestParams packupRequestParams() {
		RequestParams params = super.packupRequestParams();
		params.put("t", getType());
		params.put("label", getLabel());
		return params;
	}
	
	public AdClickBuilder setLabel(String label) {
		this.label = label;
		return this;
	}
	
	public String getLabel() {
		return this.label;
	}

	@Override
	public String getType() {
		return TYPE_CLICK;
	}
	
	@Override
	public String serialize() {
		// Unlike the request parameters, this string carries no label.
		return super.getBaseDataString() + "&t=" + getType();
	}
}
