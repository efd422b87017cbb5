/*
 * Serves a banner for Google mediation through the AdnView SDK. requestBannerAd builds a view from
 * the server parameter, attaches an AdnCustomEventBanner that wraps that view and the mediation
 * listener, then loads a banner request. onDestroy only drops the held view, and the pause and
 * resume hooks do nothing.
 */
package com.pelrovel.app.delicacy.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.vm5.adn.api.AdRequest;
import com.vm5.adn.api.AdnCustomEventBanner;
import com.vm5.adn.api.AdnView;

public class AdnBannerNew implements CustomEventBanner {
    private static final String TAG = "AdnBanner";

    private AdnView mAdnView;

    @Override
    public void requestBannerAd(Context context,
        CustomEventBannerListener listener, String serverParameter,
        AdSize adSize, MediationAdRequest mediationAdRequest,
        Bundle customEventExtras){

        mAdnView = new AdnView(context, serverParameter, 0);
        // 2 requests a playable ad, anything else a video ad
        int type = 2;
        Log.d(TAG, "Request a " + ((type == 2) ?
                "playable" : "video") + " ad.");
        AdRequest mRequest;
        mRequest = new AdRequest.Builder(context)
                .AdType("banner")
                .Auid(serverParameter)
                .Format(type)
                .build();

        // The listener is attached before loadAd, so the load's callbacks reach the wrapper from
        // the start.
        mAdnView.setAdnListener(new AdnCustomEventBanner(mAdnView, listener));
        mAdnView.loadAd(mRequest);
    }

    @Override
    public void onDestroy() {
        if (mAdnView != null) {
            mAdnView = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
