// Stand-in for Flurry Ads' FlurryAdErrorType, the stage an ad failed at.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH
}
