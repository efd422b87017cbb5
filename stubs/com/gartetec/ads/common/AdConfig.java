// Stand-in for the WS ad SDK's missing com.gartetec.ads.common.AdConfig, the configuration the ad
// server hands out. The stand-in SDK has no server, so no configuration is ever loaded.
package com.gartetec.ads.common;

public class AdConfig {

    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    // null: no configuration loaded
    public String getConfigId() {
        return null;
    }
}
