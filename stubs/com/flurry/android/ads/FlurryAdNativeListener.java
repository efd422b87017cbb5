// Stand-in for Flurry Ads' FlurryAdNativeListener; onCollapsed and onExpanded need not be
// overridden.
package com.flurry.android.ads;

public interface FlurryAdNativeListener {
    void onFetched(FlurryAdNative adNative);

    void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType, int errorCode);

    void onShowFullscreen(FlurryAdNative adNative);

    void onCloseFullscreen(FlurryAdNative adNative);

    void onAppExit(FlurryAdNative adNative);

    void onClicked(FlurryAdNative adNative);

    void onImpressionLogged(FlurryAdNative adNative);

    default void onCollapsed(FlurryAdNative adNative) {
    }

    default void onExpanded(FlurryAdNative adNative) {
    }
}
