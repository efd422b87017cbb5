/*
 * Holds the fields common to the hit types in this package, namely creative, campaign, session and
 * user ids plus device, OS, app, screen and language details, and turns them into request
 * parameters or a query string. A caller fills one instance from a Context and the setters, then
 * passes it to a subclass copy constructor. That constructor keeps the ids, re-reads the device
 * details and takes a new timestamp, and the subclass adds its own "t" value. AdTracker posts
 * whatever packupRequestParams returns.
 */
package com.vm5.adn.api;

import android.content.Context;

import com.vm5.advideo.utils.Utils;

import extlibs.com.ext.loopj.android.http.RequestParams;

public abstract class AdHitBuilder {
	private static final String TAG = "AdHitBuilder";
	
	private Context context;
	private String creativeId;
	private String campaignId;
	private String deviceName;
	private String os;
	private String osVersion;
	private String aId;
	private String applicationName;
	private String clientId;
	private String timeStamp;
	private String screenResolution;
	private String userLanguage;
	private String auid;
	private String sessionId;
	
	protected String serializedString;
	
	public Context getContext(){
		return context;
	}
	
	public String getCreativeId(){
		return creativeId;
	}
	
	public String getCampaignId(){
		return campaignId;
	}
	
	public String getDeviceName(){
		return deviceName;
	}
	
	public String getOS(){
		return os;
	}
	
	public String getOSVersion(){
		return osVersion;
	}
	
	public String getAId(){
		return aId;
	}
	
	public String getApplicationName(){
		return applicationName;
	}
	
	public String getClientId(){
		return clientId;
	}
	
	public String getTimeStamp(){
		return timeStamp;
	}
	
	public String getScreenResolution(){
		return screenResolution;
	}
	
	public String getAuid(){
		return auid;
	}
	
	public String getUserLanguage(){
		return userLanguage;
	}
	
	public String getSessionId(){
		return sessionId;
	}
	
	
	public AdHitBuilder setCtvId(String ctvId) {
		this.creativeId = ctvId;
		return this;
	}
	
	public AdHitBuilder setCmpId(String cmpId) {
		this.campaignId = cmpId;
		return this;
	}
	
	public AdHitBuilder setAn(String an) {
		this.applicationName = an;
		return this;
	}

	public AdHitBuilder setHt(String ht) {
		this.timeStamp = ht;
		return this;
	}

	public AdHitBuilder setAuid(String auid) {
		this.auid = auid;
		return this;
	}

	public AdHitBuilder setSId(String sId) {
		this.sessionId = sId;
		return this;
	}
	
	/**
	 * Sends auid under the key "pid" and the client id as "cid". Subclasses call this first and
	 * then add their "t" entry to the same object.
	 */
	public RequestParams packupRequestParams() {
		RequestParams params = new RequestParams();
		params.put("pid", getAuid());
		params.put("cid", getClientId());
		//cmp_id
		params.put("cmp_id", getCampaignId());
		//ctv_id
		params.put("ctv_id", getCreativeId());
		//sid
		params.put("sid", getSessionId());
		//ht
		params.put("ht", getTimeStamp());
		//dn
		params.put("dn", getDeviceName());
		//os
		params.put("os", getOS());
		//osv
		params.put("osv", getOSVersion());
		//sr
		params.put("sr", getScreenResolution());
		//ul
		params.put("ul", getUserLanguage());
		//aid
		params.put("aid", getAId());
		//an
		params.put("an", getApplicationName());
		
		return params;
	}
	
	/**
	 * Reads device and app details from Utils at construction. Creative, campaign and auid start
	 * empty, and sessionId stays null until setSId is called.
	 */
	public AdHitBuilder(Context context) {
		this.context = context;
		this.creativeId = "";
		this.campaignId = "";
		this.deviceName = Utils.getDeviceName();
		this.os = "Android";
		this.osVersion = Utils.getOSVersion();
		this.aId = Utils.getPackageName(this.context);;
		this.applicationName = Utils.getApplicationName(context);
		try {
			// Any exception from the advertising id lookup is printed, and the Android id is used
			// for clientId instead.
			this.clientId = Utils.getAAID(context);
		} catch (Exception e) {
			e.printStackTrace();
			this.clientId = Utils.getAndroidId(context);
		}
		// The hit time is taken here, so a builder reports when it was created, not when it is
		// sent.
		this.timeStamp = Utils.getCurrentEpochTime();
		this.screenResolution = Utils.getScreenPixelSize(context).x + "x" + Utils.getScreenPixelSize(context).y;
		this.auid = "";
		this.userLanguage = Utils.getLanguage(context);
		this.serializedString = "";
	}
	
	/**
	 * Keeps the creative, campaign, client, auid and session ids from the source. It re-reads
	 * device details from the source's Context and takes a fresh timestamp, so a subclass built
	 * later carries a later ht.
	 */
	public AdHitBuilder(AdHitBuilder builder) {
		this.context = builder.getContext();
		this.creativeId = builder.getCreativeId();
		this.campaignId = builder.getCampaignId();
		this.deviceName = Utils.getDeviceName();
		this.os = "Android";
		this.osVersion = Utils.getOSVersion();
		this.aId = Utils.getPackageName(context);
		this.applicationName  = Utils.getApplicationName(context);
		this.clientId = builder.getClientId();
		this.timeStamp = Utils.getCurrentEpochTime();
		this.screenResolution = Utils.getScreenPixelSize(context).x + "x" +Utils.getScreenPixelSize(context).y;
		this.auid = builder.getAuid();
		this.userLanguage  = Utils.getLanguage(context);
		this.sessionId = builder.getSessionId();
		this.serializedString = "";
	}
	
	public String getValue() {
		return "";
	}
	
	public abstract String getType();
	
	public abstract String serialize();
	
	/**
	 * The keys here differ from packupRequestParams: for example device_name, os_version and auid
	 * here, against dn, osv and pid there. Values are joined as they stand, so creative "c1" and
	 * campaign "m2" give a string starting "?ctv_id=c1&cmp_id=m2&device_name=". Subclasses append
	 * "&t=" and their type.
	 */
	protected String getBaseDataString() {
		return "?ctv_id=" + creativeId + "&cmp_id=" + campaignId + "&device_name=" + deviceName
				+ "&os=" + os + "&os_version=" + osVersion + "&aid=" + aId + "&an=" + applicationName
				+ "&cid=" + clientId + "&ht=" + timeStamp + "&sr=" + screenResolution
				+ "&ul=" + userLanguage + "&sid=" + sessionId + "&auid=" + auid;
	}
}
