/*
 * Adapts the TWM interstitial to the legacy Google mediation interstitial interface.
 * requestInterstitialAd creates a TWMInterstitialAd kept in a field, forwards its listener events
 * to the mediation listener, and loads it with targeting converted from the mediation request.
 * showInterstitial later shows that stored ad, while destroy does nothing.
 */
package com.pelrovel.app.delicacy.ad;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;
import com.taiwanmobile.pt.adp.view.TWMInterstitialAd;

public class TAMediaInterstitial implements CustomEventInterstitial {
    private static final String TAG = "TAMediaInterstitial";
    private TWMInterstitialAd interstitialAd = null;

    /**
     * Builds TWM targeting the same way as the banner adapter: birthday and age only when
     * non-null, and gender only when present, with anything but FEMALE or MALE mapped to UNKNOWN.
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

    @Override
    public void destroy() {
    }

    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener customListener,
            final Activity activity,
            String label,
            String serverParameter,
            MediationAdRequest gadRequest,
            Object extra) {
        Log.d(TAG, "requestInterstitialAd(" + serverParameter + "/" + label + ") ");
        // Here the server parameter is the value given to the TWM constructor, while the label
        // only appears in the log.
        interstitialAd = new TWMInterstitialAd(activity, serverParameter);
        interstitialAd.setAdListener(new TWMAdViewListener() {
            @Override
            public void onReceiveAd(TWMAd twmAd) {
                // Unlike the banner case, no view is passed: mediation only learns that the ad is
                // ready and must call showInterstitial later.
                customListener.onReceivedAd();
            }

            @Override
            public void onFailedToReceiveAd(TWMAd twmAd,
                    TWMAdRequest.ErrorCode errorCode) {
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
        // The load starts after the listener is set, so every result callback is forwarded; each
        // request replaces any earlier interstitial held in the field.
        interstitialAd.loadAd(convertAdRequest(gadRequest));
    }

    @Override
    public void showInterstitial() {
        // Before any request the field is null and the call does nothing; after one, show is
        // delegated without checking here whether the ad has loaded.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }
}
