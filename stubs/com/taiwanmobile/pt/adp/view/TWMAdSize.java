// Stand-in for the Taiwan Mobile ad SDK's TWMAdSize.
package com.taiwanmobile.pt.adp.view;

public enum TWMAdSize {
    BANNER, IAB_BANNER, IAB_MRECT, IAB_LEADERBOARD
}
