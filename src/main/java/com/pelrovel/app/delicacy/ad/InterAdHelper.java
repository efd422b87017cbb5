package com.pelrovel.app.delicacy.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows a full-screen interstitial ad on leaving or opening some screens. The ad is requested on
 * showAd and shown as soon as it loads; when the network has no ad, nothing shows.
 */
public class InterAdHelper {

    private Activity mActivity;

    private InterAdHelper(Activity activity) {
        mActivity = activity;
    }

    public static InterAdHelper getInstance(Activity activity) {
        return new InterAdHelper(activity);
    }

    /**
     * Does nothing when AdManager does not allow ads (no connection or a no-ad purchase).
     */
    public void showAd() {
        if (!AdManager.shouldShowAd(mActivity)) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(mActivity);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
