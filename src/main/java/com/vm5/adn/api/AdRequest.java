/*
 * Describes one ad request: ad type, format, orientation and publisher id, plus a snapshot of
 * device, network, OS, screen, language and app details, which AdRequestClient posts as form
 * fields. Instances come only from the nested Builder, whose build() runs the private constructor
 * and then sets type, orientation and auid. The constructor starts a background thread to look up
 * the client id, so cid reads "" until that thread finishes, and isCidValid tells a caller whether
 * a usable id has arrived. AdnErrorCode pairs numeric failure codes with messages.
 */
package com.vm5.adn.api;

import android.content.Context;

import com.vm5.adplay.utils.Utils;

public class AdRequest {
	public final static String TYPE_BANNER = "banner";
	public final static String TYPE_INTERSTITIAL = "interstitial";

	public final static String ORIENTATION_PORTRAIT = "portrait";
	public final static String ORIENTATION_LANDSCAPE = "landscape";

	public final static int REQ_TYPE_VIDEO = 1;
	public final static int REQ_TYPE_PLAYABLE = 2;

	/**
	 * Each constant pairs a numeric code with a message. The codes are not contiguous: NO_FILL is
	 * 10, and the key errors start at 499.
	 */
	public enum AdnErrorCode {
		INTERNAL_ERROR(0, "Internal error."),

		INVALID_REQUEST(1, "Invalid request."),

		NETWORK_ERROR(2, "Network error."),

		NETWORK_NOT_AVAILABLE(3, "Network not available."),

		NETWORK_CONNECTIVITY_ERROR(4, "Network connectivity error."),

		NO_FILL(10, "No fill."),

		KEY_NOT_PROVIDED(499, "Key not provided."),

		KEY_NOT_MATCH(500, "App id, App key not match."),

		CONTENT_TYPE_NOT_SUPPORT(501, "This type of content type is not supported.");

		private final int code;

		private final String message;

		private AdnErrorCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public String getDescription() {
			return message;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Prints the code, then the message, so NO_FILL becomes "10: No fill.".
		 */
		@Override
		public String toString() {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(code).append(": ").append(message);
			return stringBuilder.toString();
		}
	}

	public static boolean isTestDevice = false;

	private Context context;
	private String adType;
	private String ip;
	private String format;
	private String orientation;
	private String auid;
	/**
	 * Volatile because the constructor's background thread writes it while other threads may read
	 * it.
	 */
	private volatile String cid;
	private String deviceName;
	/**
	 * The constructor sets latitude and longitude to 0, and neither has a setter, so requests
	 * carry 0 for both.
	 */
	private float latitude;
	private float longitude;
	private String networkType;
	private String deviceType;
	private String os;
	private String osVersion;
	private String screenResolution;
	private String userLanguage;
	private String applicationId;
	private String applicationName;
	private int option;

	/**
	 * Used for logging. It lists the same 17 fields AdRequestClient posts, in the same order, but
	 * there type, format and auid go out as ctv_type, ctv_format and pid.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("type = ").append(this.getAdType()).append(", ");
		sb.append("ip = ").append(this.getIp()).append(", ");
		sb.append("format = ").append(this.getFormat()).append(", ");
		sb.append("orientation = ").append(this.getOrientation()).append(", ");
		sb.append("auid = ").append(this.getAuid()).append(", ");
		sb.append("cid = ").append(this.getCid()).append(", ");
		sb.append("dn = ").append(this.getDeviceName()).append(", ");
		sb.append("lat = ").append(this.getLatitude()).append(", ");
		sb.append("lng = ").append(this.getLongtitude()).append(", ");
		sb.append("net = ").append(this.getNetworkType()).append(", ");
		sb.append("dev = ").append(this.getDeviceType()).append(", ");
		sb.append("os = ").append(this.getOS()).append(", ");
		sb.append("osv = ").append(this.getOSVersion()).append(", ");
		sb.append("sr = ").append(this.getScreenResolution()).append(", ");
		sb.append("ul = ").append(this.getUserLanguage()).append(", ");
		sb.append("aid = ").append(this.getApplicationId()).append(", ");
		sb.append("an = ").append(this.getApplicationName());
		return sb.toString();
	}

	public String getAdType() {
		return adType;
	}

	public String getIp() {
		return ip;
	}

	public String getFormat() {
		return format;
	}

	public String getOrientation() {
		return orientation;
	}

	public String getAuid() {
		return auid;
	}

	public String getCid() {
		return cid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongtitude() {
		return longitude;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getOS() {
		return os;
	}

	public String getOSVersion() {
		return osVersion;
	}

	public String getScreenResolution() {
		return screenResolution;
	}

	public String getUserLanguage() {
		return userLanguage;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * A cid counts as usable unless it equals, ignoring case, "", "n/a", or one of the two
	 * exception names the id lookup can return as text. For example, a cid still "" because the
	 * lookup thread has not finished gives false.
	 */
	public boolean isCidValid() {
		if (!cid.equalsIgnoreCase("")
				&& !cid.equalsIgnoreCase("n/a")
				&& !cid.equalsIgnoreCase("GooglePlayServicesNotAvailableException")
				&& !cid.equalsIgnoreCase("GooglePlayServicesRepairableException")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Private so that requests come from Builder. opt is the REQ_TYPE_* code; it is kept in option
	 * and mapped to the format string below.
	 */
	private AdRequest(Context ctx, int opt) {
		context = ctx;
		option = opt;

		adType = TYPE_INTERSTITIAL;
		ip = Utils.getIpAddr(context);
		orientation = ORIENTATION_PORTRAIT;
		auid = "";
		cid = "";
		// Runs the advertising id lookup off the calling thread. If the result names a Play
		// services exception, the Android id is used instead, and the value is then stored in the
		// volatile cid. Nothing waits for this thread, so a request posted right after build may
		// still send "" as cid.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = com.vm5.advideo.utils.Utils.getAAID(context);
				if (id.equalsIgnoreCase("GooglePlayServicesNotAvailableException")
						|| id.equalsIgnoreCase("GooglePlayServicesRepairableException")) {
					id = com.vm5.advideo.utils.Utils.getAndroidId(context);
				}
				cid = id;
			}
		}).start();

		deviceName = com.vm5.advideo.utils.Utils.getDeviceName();
		latitude = 0;
		longitude = 0;
		networkType = Utils.getNetworkType(context);
		deviceType = com.vm5.advideo.utils.Utils.getDeviceType(context);
		os = "Android";
		osVersion = com.vm5.advideo.utils.Utils.getOSVersion();
		screenResolution = com.vm5.advideo.utils.Utils.getScreenPixelSize(context).x + "x"
				+ com.vm5.advideo.utils.Utils.getScreenPixelSize(context).y;
		userLanguage = com.vm5.advideo.utils.Utils.getLanguage(context);
		applicationId = com.vm5.advideo.utils.Utils.getPackageName(context);
		applicationName = com.vm5.advideo.utils.Utils.getApplicationName(context);
		
		// Maps the option code to the format string: 1 gives "video", 2 gives "playable", and any
		// other value gives "".
		switch (opt) {
			case REQ_TYPE_PLAYABLE:
				format = "playable";
				break;
				
			case REQ_TYPE_VIDEO:
				format = "video";
				break;
				
			default:
				format = "";
				break;
		}
	}

	public AdRequest add(Object requestObj) {
		return this;
	}

	public int getOption() {
		return option;
	}

	/**
	 * The defaults give a banner, playable, portrait request with an empty auid. The constructor's
	 * interstitial default is always replaced by the Builder's adType.
	 */
	public static class Builder {
		private Context context;
		private int format = REQ_TYPE_PLAYABLE;
		private String adType = TYPE_BANNER;
		private String orientation = ORIENTATION_PORTRAIT;
		private String auid = "";
		private String extra = "";

		public Builder(Context ctx) {
			context = ctx;
		}

		public Builder AdType(String type) {
			adType = type;
			return this;
		}

		public Builder Format(int type) {
			format = type;
			return this;
		}

		public Builder Orientation(String ori) {
			orientation = ori;
			return this;
		}

		public Builder Auid(String id) {
			auid = id;
			return this;
		}

		/**
		 * Order matters: the constructor sets its own defaults for type, orientation and auid, and
		 * the setters that follow overwrite them with the Builder's values.
		 */
		public AdRequest build() {
			AdRequest req = new AdRequest(context, format);
			req.setAdType(adType);
			req.setOrientation(orientation);
			req.setAuid(auid);

			return req;
		}
	}
}
