/*
 * Bridges Google mediation custom-event calls to Branelin banners and interstitials. Each request
 * destroys any earlier ad of its kind and builds a new one. It then attaches a listener that
 * translates Branelin events into calls on the Google listener, and starts loading. Google's
 * lifecycle calls drive the banner's screen-state receiver, and onDestroy releases both ads. Two
 * private helpers map Google banner sizes to size strings and Branelin error codes to Google
 * codes. The interstitial is dropped after a failure or a dismissal, so showInterstitial does
 * nothing until a new request loads one.
 */
package com.branelin.mobileads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.branelin.mobileads.BranelinErrorCode;
import com.branelin.mobileads.BranelinInterstitial;
import com.branelin.mobileads.BranelinView;
import com.branelin.mobileads.BranelinViewStub;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Connects Google mobile ads custom events to Branelin banners and interstitials. One adapter
 * instance holds at most one banner and one interstitial at a time.
 */
public class GADAdapter implements CustomEventBanner, CustomEventInterstitial {
	private static final String TAG = "GADAdapter";

	/**
	 * Current banner: replaced on every banner request and cleared by onDestroy.
	 */
	private BranelinViewStub mBanner;

	/**
	 * Current interstitial: null before any request and after a failure, a dismissal or onDestroy.
	 */
	private BranelinInterstitial mInterstitial;

	public GADAdapter() {
		mBanner = null;
		mInterstitial = null;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume " + hashCode());

		if (mBanner != null) {
			// Unregisters and then registers again, so a resume does not depend on whether a pause
			// came first.
			mBanner.unregisterScreenStateBroadcastReceiver();
			mBanner.registerScreenStateBroadcastReceiver();
		}
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause " + hashCode());

		if (mBanner != null) {
			mBanner.unregisterScreenStateBroadcastReceiver();
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy " + hashCode());

		if (mBanner != null) {
			mBanner.destroy();
			mBanner = null;
		}

		if (mInterstitial != null) {
			mInterstitial.destroy();
			mInterstitial = null;
		}
	}

	// Banner
	@Override
	public void requestBannerAd(final Context context, final CustomEventBannerListener listener,
								final String serverParmeter, final AdSize size,
								final MediationAdRequest mediationAdRequest, final Bundle customEventExtras) {
		Log.i(TAG, "requestBannerAd " + hashCode());

		// Destroys the previous banner before replacing it, so the adapter never holds two
		// banners.
		if (mBanner != null) {
			mBanner.destroy();
			mBanner = null;
		}

		mBanner = new BranelinViewStub(context);
		// The Google server parameter is used directly as the Branelin banner id.
		mBanner.setAdBannerId(serverParmeter);
		// The size is passed as a WxH string; for example, MEDIUM_RECTANGLE becomes "300x250".
		mBanner.setAdBannerSize(getAdBannerSize(size));
		mBanner.setBannerAdListener(new BranelinView.BannerAdListener() {
			@Override
			public void onBannerLoaded(BranelinView banner) {
				Log.i(TAG, "onBannerLoaded");
				// The loaded Branelin view itself is handed to Google as the ad view.
				listener.onAdLoaded(banner);
			}

			@Override
			public void onBannerFailed(BranelinView banner, BranelinErrorCode errorCode) {
				Log.i(TAG, "onBannerFailed");
				listener.onAdFailedToLoad(getErrorCode(errorCode));
			}

			@Override
			public void onBannerExpanded(BranelinView banner) {
				Log.i(TAG, "onBannerExpanded");
				// One expansion is reported to Google as two events: opened, then left
				// application.
				listener.onAdOpened();
				listener.onAdLeftApplication();
			}

			@Override
			public void onBannerCollapsed(BranelinView banner) {
				Log.i(TAG, "onBannerCollapsed");
				listener.onAdClosed();
				// The banner stays live after onAdClosed. mBanner keeps it until the next request or
				// onDestroy.
			}

			@Override
			public void onBannerClicked(BranelinView banner) {
				Log.i(TAG, "onBannerClicked");
				listener.onAdClicked();
			}
		});
		mBanner.loadAd();
	}

	/**
	 * Only BANNER, MEDIUM_RECTANGLE and LEADERBOARD are matched. Any other size falls back to
	 * "320x50", the same as BANNER.
	 */
	private String getAdBannerSize(AdSize adSize) {
		return adSize.equals(AdSize.BANNER) ? "320x50" : (adSize.equals(AdSize.MEDIUM_RECTANGLE) ? "300x250"
				: (adSize.equals(AdSize.LEADERBOARD) ? "728x90" : "320x50"));
	}

	/**
	 * Unlisted codes return 0, the same value as AdRequest.ERROR_CODE_INTERNAL_ERROR.
	 * NETWORK_NO_FILL is reported as no fill.
	 */
	private int getErrorCode(BranelinErrorCode errorCode) {
		// Starts at 0, so an unmatched code returns the internal-error value.
		int googleErrorCode = 0;

		switch (errorCode) {
			case ADAPTER_NOT_FOUND:
				googleErrorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
				break;
			case INTERNAL_ERROR:
				googleErrorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
				break;
			case SERVER_ERROR:
				googleErrorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
				break;
			case ADAPTER_CONFIGURATION_ERROR:
				googleErrorCode = AdRequest.ERROR_CODE_INVALID_REQUEST;
				break;
			case NETWORK_TIMEOUT:
				googleErrorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
				break;
			// MRAID load failures and cancellations are reported as no fill, not as errors.
			case MRAID_LOAD_ERROR:
				googleErrorCode = AdRequest.ERROR_CODE_NO_FILL;
				break;
			case CANCELLED:
				googleErrorCode = AdRequest.ERROR_CODE_NO_FILL;
				break;
			case NETWORK_NO_FILL:
				googleErrorCode = AdRequest.ERROR_CODE_NO_FILL;
				break;
			case NETWORK_INVALID_STATE:
				googleErrorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
				break;
			case NO_FILL:
				googleErrorCode = AdRequest.ERROR_CODE_NO_FILL;
				break;
			default:
				break;
		}

		return googleErrorCode;
	}

	// Interstitial
	@Override
	public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener,
									  final String serviceString, final MediationAdRequest mediationAdRequest,
									  final Bundle customEventExtras) {
		Log.i(TAG, "requestInterstitialAd " + hashCode());

		if (mInterstitial != null) {
			mInterstitial.destroy();
			mInterstitial = null;
		}

		// The context must be an Activity. Any other context throws ClassCastException here,
		// before a listener is set or a load starts.
		mInterstitial = new BranelinInterstitial((Activity) context, serviceString);
		mInterstitial.setInterstitialAdListener(new BranelinInterstitial.InterstitialAdListener() {
			@Override
			public void onInterstitialShown(BranelinInterstitial interstitial) {
				Log.i(TAG, "onInterstitialShown");
				listener.onAdOpened();
			}

			@Override
			public void onInterstitialLoaded(BranelinInterstitial interstitial) {
				Log.i(TAG, "onInterstitialLoaded");
				// A successful load is reported to Google.
				listener.onAdLoaded();
			}

			@Override
			public void onInterstitialFailed(BranelinInterstitial interstitial, BranelinErrorCode errorCode) {
				Log.i(TAG, "onInterstitialFailed");

				// Releases the failed interstitial before notifying Google. A later
				// showInterstitial then finds null and does nothing.
				if (mInterstitial != null) {
					mInterstitial.destroy();
					mInterstitial = null;
				}
				listener.onAdFailedToLoad(getErrorCode(errorCode));
			}

			@Override
			public void onInterstitialDismissed(BranelinInterstitial interstitial) {
				Log.i(TAG, "onInterstitialDismissed");

				// Each interstitial is shown at most once. After dismissal, a new
				// requestInterstitialAd is needed before anything can be shown.
				if (mInterstitial != null) {
					mInterstitial.destroy();
					mInterstitial = null;
				}
				listener.onAdClosed();
			}

			@Override
			public void onInterstitialClicked(BranelinInterstitial interstitial) {
				Log.i(TAG, "onInterstitialClicked");
				listener.onAdClicked();
			}
		});
		mInterstitial.load();
	}

	@Override
	public void showInterstitial() {
		// Does nothing when no interstitial is held or it is not ready, so Google gets no callback
		// in that case.
		if (mInterstitial != null && mInterstitial.isReady()) {
			mInterstitial.show();
		}
	}
}
