/*
 * Builds a watch hit: it copies the shared ad and device fields from another hit builder and
 * reports type "watch" with the caller's time string in parentheses.
 */
package com.vm5.adn.api;

import extlibs.com.ext.loopj.android.http.RequestParams;

public class AdWatchBuilder extends AdHitBuilder{
	private String time = "";
	
	private static final String TYPE_WATCH = "watch";
	public AdWatchBuilder(AdHitBuilder builder) {
		super(builder);
	}
	
	@Override
	public RequestParams packupRequestParams() {
		RequestParams params = super.packupRequestParams();
		// The time is added as given: "12" gives "watch(12)", and before setTime is called the
		// value is "watch()".
		params.put("t", getType() + "(" + getTime() +")");
		return params;
	}
	
    public AdWatchBuilder setTime(String time) {
        this.time = time;
        return this;
    }
	
    public String getTime() {
        return time;
    }
    
	@Override
	public String getType() {
		return TYPE_WATCH;
	}
	
	@Override
	public String serialize() {
		return super.getBaseDataString() + "&t=" + getType() + "(" + time + ")";
	}
}
