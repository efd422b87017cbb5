package com.vm5.advideo;

import com.vm5.advideo.utils.Connectivity;

/**
 * Immutable apart from the cid and ad unit id setters. Instances come only from Builder, since the
 * constructor is private.
 */
public class AdVideoRequest {  
    public static final String TAG = "AdVideoRequest";
    public static final String VERSION = "0.0.0";
    /**
     * Static, so it is shared by every request. Building any request overwrites the value all
     * other instances report.
     */
    public static boolean isTestDevice = false;
    
    private int downloadPoolSize;
    
    private String appId;
    private String cid;
    private String adUnitId;
    private int useConnectivity;
    private int type;
    private int adMinimumInterval;
    private int nextAdWaitTime;

    private AdVideoRequest(Builder builder) {
        // Assigns the static field through the instance, so the last request built decides the
        // test flag for everyone.
        this.isTestDevice = builder.testDevice;
        this.downloadPoolSize = builder.downloadPoolSize;
        this.adUnitId = builder.adUnitId;
        this.useConnectivity = builder.useConnectivity;
        this.appId = builder.appId;
        this.type = builder.type;
        this.cid = builder.cid;
        this.adMinimumInterval = builder.adMinimumInterval;
        this.nextAdWaitTime = builder.nextAdWaitTime;
    }
    public boolean isTestDevice() {
        return this.isTestDevice;
    }

    public int getDownloadPoolSize() {
        return this.downloadPoolSize;
    }
    public String getAppId() {
    	return this.appId;
    }
    public String getCid() {
    	return cid;
    }
    public void setCid(String cid) {
    	this.cid = cid;
    }
    public String getAdUnitId() {
    	return adUnitId;
    }
    public void setAdUnitId(String adUnitId) {
    	this.adUnitId = adUnitId;
    }
    public int getUseConnectivity() {
        return this.useConnectivity;
    }
    public int getType() {
        return this.type;
    }
    public int getAdMinimumInterval() {
        return adMinimumInterval;
    }

    public int getNextAdWaitTime() {
        return nextAdWaitTime;
    }
    
/**
     * Error code
     */
    public static enum AdVideoErrorCode {
        INTERNAL_ERROR(0, "Oops, Internal error."),
        INVALID_REQUEST(1, "Invalid, request"),
        NETWORK_ERROR(2, "Network error."),
        NETWORK_NOT_AVAILABLE(3, "Network not available."),
        NETWORK_CONNECTIVITY_ERROR(4, "Cannot download file with this connectivity."),
        NO_FILL(10, "No fill."),
        KEY_NOT_PROVIDED(499, "Ad key not provided."),
        KEY_NOT_MATCH(500, "App id, App key not match."),
        CONTENT_TYPE_NOT_SUPPORT(501, "This type of content type is not supported."),
        VIDEO_FILE_CORRUPT(502, "Can't play this video."),
        INVALID_JSON(503, "Invalid JSON, error parsing Ad Video data."),
        MALFORMED_URL(504, "Malformed URL Exception, the given resource url is not acceptable."),
        CONNECTION_ERROR(505, "Server connection error."),
        NO_PERMISSION(506, "No permission! set it in the manifest."),
        VIDEO_RATIO_UNSUPPORTED(507, "Video ratio unsupported.");
        private final String description;
        private final int code;
        private AdVideoErrorCode(int code, String description) {
            this.code = code;
            this.description = description;
        }
        
        public String getDescription() {
            return description;
        }

        public int getCode() {
            return code;
        }
        
        /**
         * Renders as code, colon, description; NO_FILL prints as "10: No fill."
         */
        @Override
        public String toString() {
            return code + ": " + description;
        }
    }
    
	/**
	 * Helper class that create an instance of <tt>AdVideoRequest</tt> from the given attributes.
	 * The construction of <tt>AdVideoRequest</tt> class must be done through this helper.
	 */
    public static class Builder {
        private boolean testDevice;
        private int downloadPoolSize;
        private String adUnitId;
        private int useConnectivity;
        private int type;
        private String appId; //appId for request
        private String cid;
        private int adMinimumInterval;
        private int nextAdWaitTime;
        
		/**
		 * Creates a Builder instance.
		 */
        public Builder() {
            // Defaults for a request built with no setters: three download slots, both networks
            // allowed, type -1, empty app id and cid, a null ad unit id, a minimum interval of 1
            // and no wait before the next ad.
            testDevice = false;
            downloadPoolSize = 3;
            adUnitId = null;
            // Connectivity values are bit flags combined with OR. Clearing both bits allows no
            // network at all.
            useConnectivity = Connectivity.USE_WIFI | Connectivity.USE_MOBILE;
            type = -1;
            appId = "";
            cid = "";
            adMinimumInterval = 1;
            nextAdWaitTime = 0;
        }
        /**
         * Set test mode on or off
         * @param		test
         * @return      a Builder instance for our AdVideoRequest class helper.
         */
        public Builder isTestDevice(boolean test) {
            this.testDevice = test;
            return this;
        }
        /**
         * Set the cid
         * @param 		cid
         * @return      a Builder instance for our AdVideoRequest class helper.
         */
        public Builder Cid(String cid) {
        	this.cid = cid;
        	return this;
        }
        /**
         * Set the ad unit id
         * @param 		adUnitId
         * @return      a Builder instance for our AdVideoRequest class helper.
         */
        public Builder AdUnitId(String adUnitId) {
        	this.adUnitId = adUnitId;
        	return this;
        }
        /**
         * Set the app id
         * @param 		appId
         * @return      a Builder instance for our AdVideoRequest class helper.
         */
        public Builder AppId(String appId) {
            this.appId = appId;
            return this;
        }
        /**
         * Set network connectivity<br>
         * {@link Connectivity#USE_WIFI} to use WIFI network<br>
         * {@link Connectivity#USE_MOBILE} to use mobile network<br>
         * or use both, or none.
         * @param   connectivity
         * @return  a Builder instance for our AdVideoRequest class helper.
         */
        public Builder UseConnectivity(int connectivity) {
            // Replaces the whole mask instead of adding to it. Pass every wanted flag OR-ed
            // together in one call.
            this.useConnectivity = connectivity;
            return this;
        }
        /**
         * Set the download pool size
         * @param value
         * @return      a Builder instance for our AdVideoRequest class helper.
         */
        public Builder DownloadPoolSize(int value) {
            this.downloadPoolSize = value;
            return this;
        }

		/**
		 * Creates an instance of <tt>AdVideoRequest</tt> with the attributes defined on the Builder object.
		 * @return AdVideoRequest created
		 */
        public AdVideoRequest build() {
            // Each call makes a new request from the builder's current values and also resets the
            // shared test-device flag.
            return new AdVideoRequest(this);
        }

        private Builder setAdMinimumInterval(int adMinimumInterval) {
            this.adMinimumInterval = adMinimumInterval;
            return this;
        }

        private Builder setNextAdWaitTime(int nextAdWaitTime) {
            if (this.nextAdWaitTime < 0) {
                this.nextAdWaitTime = 5000; //default value
            }
            this.nextAdWaitTime = nextAdWaitTime;
            return this;
        }
    }
}
