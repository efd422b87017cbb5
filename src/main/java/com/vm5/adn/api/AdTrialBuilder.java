/*
 * Builds a trial hit: it copies the shared ad and device fields from another hit builder and
 * reports type "trial" with the trial length in parentheses.
 */
package com.vm5.adn.api;

import extlibs.com.ext.loopj.android.http.RequestParams;

public class AdTrialBuilder extends AdHitBuilder{
	private static final String TYPE_TRIAL = "trial";
	private int trialLength = 0;
	
	public AdTrialBuilder(AdHitBuilder builder) {
		super(builder);
	}
	
    public AdTrialBuilder setTrialLength(int trial_s) {
        trialLength = trial_s;
        return this;
    }
    
	@Override
	public RequestParams packupRequestParams() {
		RequestParams params = super.packupRequestParams();
		// With a trial length of 30 the "t" value is "trial(30)"; if setTrialLength was never
		// called, it is "trial(0)".
		params.put("t", getType() + "(" + trialLength + ")");
		return params;
	}
	
	@Override
	public String getType() {
		return TYPE_TRIAL;
	}
	
	@Override
	public String serialize() {
		return super.getBaseDataString() + "&t=" + getType() + "(" + trialLength + ")";
	}
}
