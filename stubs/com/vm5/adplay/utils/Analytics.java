// Stand-in for the ad SDK's missing com.vm5.adplay.utils.Analytics. The SDK's analytics service is
// not rebuilt: events are dropped; only the session id, which the trial request sends, is real.
package com.vm5.adplay.utils;

import android.content.Context;

import java.util.UUID;

import org.json.JSONObject;

public class Analytics {

    private final String sessionId = UUID.randomUUID().toString();

    public Analytics(Context context, String appId, String userId, String adId, String impression, String extra) {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setScreenSize(int width, int height) {
    }

    public void setGoogleAdId(String googleAdId) {
    }

    public void setApkId(String apkId) {
    }

    public void setCampaignId(String campaignId) {
    }

    public void sendStateEvent(Context context, String name) {
    }

    public void sendStateEvent(Context context, String name, String value) {
    }

    public void sendStateEvent(Context context, String name, JSONObject value) {
    }

    public void sendTouchEvent(Context context, String name) {
    }

    public void sendToStoreEvent(Context context, String name) {
    }

    public void sendCloseEvent(Context context, String name) {
    }

    public void sendCustomerEvent(Context context, String name) {
    }

    public void sendCustomerEvent(Context context, String name, int value) {
    }

    public void sendIntroTimeClockEvent(Context context, int seconds, JSONObject report) {
    }

    public void sendPlayTimeClockEvent(Context context, int seconds, JSONObject report) {
    }

    public void release() {
    }
}
