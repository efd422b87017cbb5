/*
 * Serves both banners and interstitials for legacy Google mediation from one WS SDK adapter,
 * holding at most one banner and one interstitial at a time. Each request method destroys the
 * previous object of its kind, builds a new one from the server parameter, wires its listener to
 * the mediation listener and starts a load. showInterstitial uses the interstitial from the last
 * request, and destroy releases both.
 */
package com.pelrovel.app.delicacy.ad;

import android.app.Activity;
import android.view.Gravity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.WSAdInterstitial;
import com.gartetec.ads.WSAdListener;

public class WSCustomAd implements CustomEventBanner, CustomEventInterstitial {

    WSAdBanner mWSAdBanner;
    WSAdInterstitial mWSAdInterstitial;

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			final Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest request, Object customEventExtra) {

		// Release any banner left from an earlier request
		if (mWSAdBanner!=null) {
	        mWSAdBanner.destroy();
	        mWSAdBanner=null;
		}

		// The height follows the requested width at a fixed banner ratio.
		int adSizeWidth = adSize.getWidthInPixels(activity);
		// For a 320-pixel width the height is 320 × 0.15625 = 50; for 728 it is 113.75, truncated
		// to 113.
		int adSizeHeight = (int) (adSizeWidth * .15625);

		mWSAdBanner = new WSAdBanner(activity);
		mWSAdBanner.setApplicationId(serverParameter);//Set your AdBanner appId.
		mWSAdBanner.setWSAdListener(new WSAdListener(){
			  @Override
			  public void onReceived() {
				  if (listener!=null){
					  // The view is built only on receipt, using the width and height captured at
					  // request time.
					  listener.onReceivedAd(mWSAdBanner.getViewForSmartBanner(adSizeWidth, adSizeHeight));
				  }
			  }
			  @Override
			  public void onFailedToReceive() {
				  if (listener!=null){listener.onFailedToReceiveAd();}
			  }
		});

		// Gravity.BOTTOM is passed along with the same size the view is later built at.
		mWSAdBanner.mediationLoadAd(adSizeWidth, adSizeHeight, Gravity.BOTTOM);
	}

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener listener, Activity activity,
			String label, String serverParameter, MediationAdRequest request,
			Object customEventExtra) {
		if(mWSAdInterstitial!=null){
			mWSAdInterstitial.destroy();
			mWSAdInterstitial=null;
		}
		// As with the banner, the server parameter is passed to the SDK; the label is not used.
		mWSAdInterstitial = new WSAdInterstitial(activity, serverParameter);
		mWSAdInterstitial.setWSAdListener(new WSAdListener(){
            @Override
            public void onReceived() {
                if (listener!=null){ listener.onReceivedAd();}
            }

            @Override
            public void onFailedToReceive() {
                if (listener!=null) listener.onFailedToReceiveAd();
            }

        });

		mWSAdInterstitial.loadAd();

	}

	@Override
	public void showInterstitial() {
		// The ad is shown only when the interstitial reports that it is ready; an ad that has not
		// loaded or has failed is skipped without notice.
		if(mWSAdInterstitial.isReady()){
			mWSAdInterstitial.show();
		}
	}

	@Override
	public void destroy() {
		if (mWSAdBanner!=null) {
			mWSAdBanner.destroy();
			mWSAdBanner=null;
	}
		if (mWSAdInterstitial!=null) {
		mWSAdInterstitial.destroy();
		mWSAdInterstitial=null;
		}
	}

};
