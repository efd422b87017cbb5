// Stand-in for Flurry Ads' FlurryAdNativeAsset, a piece of a native ad (text or image). No ad is
// ever fetched here, so no asset is handed out and nothing is loaded into a view.
package com.flurry.android.ads;

import android.view.View;

public class FlurryAdNativeAsset {
    public void loadAssetIntoView(View view) {
    }
}
