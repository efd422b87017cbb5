// Stand-in for the ad SDK's missing com.vm5.adplay.core.AdplayResponse: reads the trial server's
// JSON answer. The SDK's key names are unknown; these are the getter names in the snake_case the
// ad server's other answers use.
package com.vm5.adplay.core;

import com.vm5.adplay.Constants;

import org.json.JSONObject;

public class AdplayResponse {

    private final JSONObject json;
    private String storeUrl;

    public AdplayResponse(JSONObject json) {
        this.json = json;
        this.storeUrl = json.optString("store_url", null);
    }

    // A trial can only run with its three stream addresses.
    public boolean isValid() {
        return getVideoStream() != null && getAudioStream() != null && getCtrlStream() != null;
    }

    public String getLang() {
        return json.optString("lang", null);
    }

    public String getApkId() {
        return json.optString("apk_id", null);
    }

    public String getCampaignId() {
        return json.optString("campaign_id", null);
    }

    public String getTitle() {
        return json.optString("title", null);
    }

    public String getBackgroundUrl() {
        return json.optString("background_url", null);
    }

    public String getIconUrl() {
        return json.optString("icon_url", null);
    }

    public String getTutorialUrl() {
        return json.optString("tutorial_url", null);
    }

    // seconds the prepared ad stays usable
    public int getExpiredTolerance() {
        return json.optInt("expired_tolerance");
    }

    // trial length in seconds
    public int getTimeLimit() {
        return json.optInt("time_limit");
    }

    // 2 is landscape, anything else portrait
    public int getOrientation() {
        return json.optInt("orientation");
    }

    public String getVideoStream() {
        return json.optString("video_stream", null);
    }

    public String getAudioStream() {
        return json.optString("audio_stream", null);
    }

    public String getCtrlStream() {
        return json.optString("ctrl_stream", null);
    }

    public int getVmWidth() {
        return json.optInt("vm_width", Constants.DEFAULT_VM_WIDTH);
    }

    public int getVmHeight() {
        return json.optInt("vm_height", Constants.DEFAULT_VM_HEIGHT);
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }
}
