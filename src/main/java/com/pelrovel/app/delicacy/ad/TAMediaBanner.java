/*
 * Adapts the TWM ad SDK to the legacy Google mediation banner interface. requestBannerAd maps the
 * mediation size and targeting onto TWM types and creates a TWMAdView kept in a field. It forwards
 * each TWM listener event to the matching mediation callback and then starts the load. destroy
 * later releases that same view, which is also the view mediation receives for display.
 */
package com.pelrovel.app.delicacy.ad;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;

public class TAMediaBanner implements CustomEventBanner {
    private static final String TAG = "TAMediaBanner";
    private TWMAdView adView = null;

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Copies only the targeting values the mediation request carries: birthday and age are set
     * when non-null, and gender is mapped when present. A null gender leaves the TWM gender unset,
     * while any value other than FEMALE or MALE becomes UNKNOWN.
     */
    private TWMAdRequest convertAdRequest(MediationAdRequest gadRequest) {
        TWMAdRequest request = new TWMAdRequest();
        if (gadRequest.getBirthday() != null) {
            request.setBirthday(gadRequest.getBirthday());
        }

        if (gadRequest.getAgeInYears() != null) {
            request.setAge(gadRequest.getAgeInYears());
        }

        if (gadRequest.getGender() != null) {
            if (gadRequest.getGender().equals(AdRequest.Gender.FEMALE)) {
                request.setGender(TWMAdRequest.Gender.FEMALE);
            } else if (gadRequest.getGender().equals(AdRequest.Gender.MALE)) {
                request.setGender(TWMAdRequest.Gender.MALE);
            } else {
                request.setGender(TWMAdRequest.Gender.UNKNOWN);
            }
        }
        return request;
    }

    /**
     * Maps the four standard sizes one to one; any other size, such as a custom width and height,
     * falls back to the TWM standard banner.
     */
    private TWMAdSize convertAdSize(AdSize adSize) {
        if (adSize.equals(AdSize.BANNER)) {
            return TWMAdSize.BANNER;
        } else if (adSize.equals(AdSize.IAB_BANNER)) {
            return TWMAdSize.IAB_BANNER;
        } else if (adSize.equals(AdSize.IAB_MRECT)) {
            return TWMAdSize.IAB_MRECT;
        } else if (adSize.equals(AdSize.IAB_LEADERBOARD)) {
            return TWMAdSize.IAB_LEADERBOARD;
        }
        return TWMAdSize.BANNER;
    }

    @Override
    public void requestBannerAd(final CustomEventBannerListener customListener,
            final Activity activity,
            String serverParameter,
            String label,
            AdSize adSize,
            MediationAdRequest gadRequest,
            Object extras) {
        Log.d(TAG, "requestBannerAd(" + label + "/" + serverParameter + ") invoked!!");
        // The label, not the server parameter, goes to the view constructor; the server parameter
        // is only logged above.
        adView = new TWMAdView(activity, convertAdSize(adSize), label);
        adView.setAdListener(new TWMAdViewListener() {
            @Override
            public void onReceiveAd(TWMAd twmAd) {
                // The stored view itself is handed to mediation, which places it on screen.
                customListener.onReceivedAd(adView);
            }

            @Override
            public void onFailedToReceiveAd(TWMAd twmAd,
                    TWMAdRequest.ErrorCode errorCode) {
                // The TWM error code is not passed on, because the mediation callback is called
                // without a reason.
                customListener.onFailedToReceiveAd();
            }

            @Override
            public void onPresentScreen(TWMAd twmAd) {
                customListener.onPresentScreen();
            }

            @Override
            public void onDismissScreen(TWMAd twmAd) {
                customListener.onDismissScreen();
            }

            @Override
            public void onLeaveApplication(TWMAd twmAd) {
                customListener.onLeaveApplication();
            }
        });
        adView.loadAd(convertAdRequest(gadRequest));
    }
}
