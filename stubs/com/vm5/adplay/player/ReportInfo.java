// Stand-in for the ad SDK's missing com.vm5.adplay.player.ReportInfo: a player's stream statistics.
// The stand-in Adplayer never streams, so it never reports one.
package com.vm5.adplay.player;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo {

    private int latency;
    private int wps;
    private int fps;
    private int vbs;
    private int abs;

    public int getLatency() {
        return latency;
    }

    public int getWps() {
        return wps;
    }

    public int getFps() {
        return fps;
    }

    public int getVbs() {
        return vbs;
    }

    public int getAbs() {
        return abs;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("latency", latency);
            json.put("wps", wps);
            json.put("fps", fps);
            json.put("vbs", vbs);
            json.put("abs", abs);
        } catch (JSONException e) {
        }
        return json;
    }
}
