/*
 * Keeps two pools of Flurry native ads, large ones for the detail-banner ad space and small ones
 * for the store-list space, and builds Android views from them. fetchLargeAds and fetchSmallAds
 * each create one ad, start its fetch and record it in a to-fetch list that tracks every live ad
 * object of that size. The listeners then move usable ads into the matching pool and start the
 * next fetch. getLargeNativeAdView serves the newest large ad and trims the oldest, while
 * getSmallNativeAdView picks a small ad by row. init must run first, because the stored
 * application context builds both the ads and the layouts.
 */
package com.pelrovel.app.delicacy.native_ad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.NativeAdHelper;

import java.util.ArrayList;

public class NativeAdFetcher {

    /**
     * Pool limits: onFetched keeps at most 5 large and 7 small usable ads and destroys any extra
     * that arrives once a pool is full.
     */
    public static final int MAX_ADS_TO_FETCH = 5;
    public static final int MAX_SMALL_ADS_TO_FETCH = 7;
    public static final int MAX_FETCH_ATTEMPT = 10;

    private static NativeAdFetcher instance;
    /**
     * Application context set by init and used for every ad and layout this class creates.
     */
    private static Context mContext;

    /**
     * Usable large ads in arrival order, so the last entry is the newest.
     */
    private ArrayList<FlurryAdNative> largeAdPool;
    /**
     * Large ads created by fetchLargeAds and not yet removed. Pooled ads stay in this list, so its
     * size also caps how many new fetches can start.
     */
    private ArrayList<FlurryAdNative> largeAdToFetchPool;
    /**
     * Shared by the large and small listeners and only ever incremented, so fetch errors and unusable
     * ads from both sizes use one budget. Retries happen while it is 0 through 10, which allows at most 11 in
     * total.
     */
    private int mFetchAttempts = 0;

    /**
     * Small-ad counterparts of the two large-ad lists.
     */
    private ArrayList<FlurryAdNative> smallAdPool;
    private ArrayList<FlurryAdNative> smallAdToFetchPool;

    /**
     * Destroys every tracked small ad, pooled ones included since they stay in the to-fetch list,
     * then empties both lists and starts a new fetch chain. The attempt counter is not reset, so
     * later retries still draw on the shared budget. fetchSmallAds must have run before, or the
     * to-fetch list is still null.
     */
    public void reFetchSmallAd(){
        for (FlurryAdNative ad : smallAdToFetchPool) {
            ad.destroy();
        }
        smallAdPool.clear();
        smallAdToFetchPool.clear();
        fetchSmallAds();
    }

    private FlurryAdNativeListener nativeLargeBannerListener = new FlurryAdNativeListener() {
        @Override
        public void onFetched(FlurryAdNative adNative) {
            // Filling works as a chain: while the pool holds fewer than 5 ads, each usable ad
            // starts the next fetch. An unusable ad is not pooled; it is destroyed and untracked,
            // and its refetch uses the shared attempt budget, so a run of unusable ads ends.
            if (largeAdPool.size() < MAX_ADS_TO_FETCH) {
                if(NativeAdHelper.isAdUseable(adNative)) {
                    largeAdPool.add(adNative);
                    fetchLargeAds();
                } else if (dropUnusableAd(adNative, largeAdToFetchPool)) {
                    fetchLargeAds();
                }
            } else {
                // The pool is already full, so this extra ad is destroyed and untracked and no
                // longer counts toward the to-fetch cap.
                if (largeAdToFetchPool.contains(adNative)) {
                    adNative.destroy();
                    largeAdToFetchPool.remove(adNative);
                }
            }
        }

        @Override
        public void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType, int errorCode) {
            // Only fetch failures lead to a retry, and only while the shared budget holds. The
            // failed ad is destroyed and untracked first so the new fetch has room under the
            // to-fetch cap; other error types are ignored.
            if (adErrorType == FlurryAdErrorType.FETCH) {
                if(mFetchAttempts <= MAX_FETCH_ATTEMPT) {
                    if (largeAdToFetchPool.contains(adNative)) {
                        adNative.destroy();
                        largeAdToFetchPool.remove(adNative);
                    }
                    mFetchAttempts += 1;
                    fetchLargeAds();
                }
            }

            // Logs every fetch failure, including ones past the retry budget.
            if(adErrorType.equals(FlurryAdErrorType.FETCH)) {
                Log.e("QQQQ", "xxxxxx onFetchFailed " + errorCode);
            }
        }

        // The fullscreen, click and exit callbacks only log, and impressions are not handled.
        @Override
        public void onShowFullscreen(FlurryAdNative adNative) {
            Log.i("QQQQ", "onShowFullscreen ");
        }

        @Override
        public void onCloseFullscreen(FlurryAdNative adNative) {
            Log.i("QQQQ", "onCloseFullscreen ");
        }

        @Override
        public void onClicked(FlurryAdNative adNative) {
            Log.i("QQQQ", "onClicked ");
        }

        @Override
        public void onImpressionLogged(FlurryAdNative flurryAdNative) {

        }

        @Override
        public void onAppExit(FlurryAdNative adNative) {
            Log.i("QQQQ", "onAppExit ");
        }
    };

    /**
     * Mirrors the large listener, using the small pool limit of 7 and fetchSmallAds for retries,
     * and draws on the same mFetchAttempts budget.
     */
    private FlurryAdNativeListener nativeSmallBannerListener = new FlurryAdNativeListener() {
        @Override
        public void onFetched(FlurryAdNative adNative) {
            if (smallAdPool.size() < MAX_SMALL_ADS_TO_FETCH) {
                if(NativeAdHelper.isAdUseable(adNative)) {
                    smallAdPool.add(adNative);
                    fetchSmallAds();
                } else if (dropUnusableAd(adNative, smallAdToFetchPool)) {
                    fetchSmallAds();
                }
            } else {
                if (smallAdToFetchPool.contains(adNative)) {
                    adNative.destroy();
                    smallAdToFetchPool.remove(adNative);
                }
            }
        }

        @Override
        public void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType, int errorCode) {
            if (adErrorType == FlurryAdErrorType.FETCH) {
                if(mFetchAttempts <= MAX_FETCH_ATTEMPT) {
                    if (smallAdToFetchPool.contains(adNative)) {
                        adNative.destroy();
                        smallAdToFetchPool.remove(adNative);
                    }
                    mFetchAttempts += 1;
                    fetchSmallAds();
                }
            }

            if(adErrorType.equals(FlurryAdErrorType.FETCH)) {
                Log.e("QQQQ", "xxxxxx onFetchFailed " + errorCode);
            }
        }

        @Override
        public void onShowFullscreen(FlurryAdNative adNative) {
            Log.i("QQQQ", "onShowFullscreen ");
        }

        @Override
        public void onCloseFullscreen(FlurryAdNative adNative) {
            Log.i("QQQQ", "onCloseFullscreen ");
        }

        @Override
        public void onClicked(FlurryAdNative adNative) {
            Log.i("QQQQ", "onClicked ");
        }

        @Override
        public void onImpressionLogged(FlurryAdNative flurryAdNative) {

        }

        @Override
        public void onAppExit(FlurryAdNative adNative) {
            Log.i("QQQQ", "onAppExit ");
        }
    };

    /**
     * Created on first call, so every caller shares one set of pools.
     */
    public static NativeAdFetcher getSingleInstance() {
        if (instance == null) {
            instance = new NativeAdFetcher();
        }
        return instance;
    }

    /**
     * Must run before any fetch or view call; keeps the application context rather than ctx.
     */
    public void init(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * False until fetchLargeAds has created the pool, and false while the pool is empty.
     */
    public boolean canShowLargeNativeAd() {
        return largeAdPool != null && largeAdPool.size() > 0;
    }

    public boolean canShowSmallNativeAd() {
        return smallAdPool != null && smallAdPool.size() > 0;
    }

    /**
     * Takes the newest large ad, which also trims the pool and starts a refetch, and inflates the
     * layout for bannerType: landing and foodnote have their own layouts and any other value gets
     * the detail-page one. The layout is inflated even when no ad is available and is then
     * dropped, so the method returns null.
     */
    public View getLargeNativeAdView(int bannerType) {
        Log.e("QQQQ", "xxxxxx getFoodNoteStyleAdView...");
        FlurryAdNative nativeAd = getLatestLargeAdNAtiveAndRemoveOldest();
        View adView = null;
        LayoutInflater inflater      = LayoutInflater.from(mContext);

        if(bannerType == NativeAdHelper.NATIVE_AD_TYPE_LANDING)
            adView = inflater.inflate(R.layout.native_frame_item_ad, null, false);
        else if(bannerType == NativeAdHelper.NATIVE_AD_TYPE_FOODNOTE)
            adView = inflater.inflate(R.layout.native_foodnote_item_ad, null , false);
        else
            adView = inflater.inflate(R.layout.native_detailpage_item_ad, null , false);

        ImageView adImage                  = (ImageView) adView.findViewById(R.id.ad_image);
        ViewGroup adVideo                  = (ViewGroup) adView.findViewById(R.id.ad_video);
        TextView adTitle                   = (TextView) adView.findViewById(R.id.ad_headline);
        TextView adSummary                 = (TextView) adView.findViewById(R.id.ad_description);
        TextView publisher                 = (TextView) adView.findViewById(R.id.ad_source);
        ImageView appRatingImg              = (ImageView) adView.findViewById(R.id.app_rating_image);
        TextView actionText              = (TextView) adView.findViewById(R.id.action_text);

        if(nativeAd != null) {

            nativeAd.getAsset(NativeAdHelper.AD_ASSET_HEADLINE).loadAssetIntoView(adTitle);
            nativeAd.getAsset(NativeAdHelper.AD_ASSET_SUMMARY).loadAssetIntoView(adSummary);
            if (nativeAd.getAsset(NativeAdHelper.AD_ASSET_SOURCE) != null) {
                nativeAd.getAsset(NativeAdHelper.AD_ASSET_SOURCE).loadAssetIntoView(publisher);
            }

            // Video ads load the video asset into its container and hide the still image; other
            // ads use the secure HQ image and hide the video container.
            if (nativeAd.isVideoAd()) {
                // Load ad video and resize layout
                nativeAd.getAsset(NativeAdHelper.AD_ASSET_VIDEO_URL).loadAssetIntoView(adVideo);

                // Hide cover image view
                adImage.setVisibility(View.GONE);

                // Update adVideo layout visibility and layout params
                adVideo.setVisibility(View.VISIBLE);
                adVideo.requestLayout();
            } else if (nativeAd.getAsset(NativeAdHelper.AD_ASSET_SECURE_HQ_IMAGE) != null) {
                nativeAd.getAsset(NativeAdHelper.AD_ASSET_SECURE_HQ_IMAGE).loadAssetIntoView(adImage);
                adVideo.setVisibility(View.GONE);
                adImage.setVisibility(View.VISIBLE);
            }
            // A secure HQ rating image turns on the rating view and the first fixed action label;
            // without one, the rating is hidden and the second label is used.
            if (nativeAd.getAsset(NativeAdHelper.AD_ASSET_SECURE_HQ_RATING_IMAGE) != null) {
                adView.findViewById(R.id.app_rating_image).setVisibility(View.VISIBLE);
                nativeAd.getAsset(NativeAdHelper.AD_ASSET_SECURE_HQ_RATING_IMAGE).loadAssetIntoView(appRatingImg);
                actionText.setText("免費下載");
            }else{
                adView.findViewById(R.id.app_rating_image).setVisibility(View.GONE);
                actionText.setText("了解詳情");
            }

            // Register the ad with native ad view
            nativeAd.setTrackingView(adView);

        }else{
            adView = null;
        }
        return adView;
    }

    /**
     * Builds a small list-row view from the pooled ad chosen for this row. Unlike the large path,
     * nothing is removed from the pool, so one ad can back several rows. When the pool is empty it
     * returns null after inflating, and the lookup starts a fetch.
     */
    public View getSmallNativeAdView(int position) {
        Log.e("QQQQ", "xxxxxx getFoodNoteStyleAdView...");
        FlurryAdNative nativeAd = getSmallAdNativeWithPosition(position);
        View adView = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        adView = inflater.inflate(R.layout.native_food_list_item, null, false);

        ImageView adImage = (ImageView) adView.findViewById(R.id.ad_image);
        TextView adTitle = (TextView) adView.findViewById(R.id.ad_headline);
        TextView adSummary = (TextView) adView.findViewById(R.id.ad_description);
        TextView publisher = (TextView) adView.findViewById(R.id.ad_source);

        if (nativeAd != null) {

            nativeAd.getAsset(NativeAdHelper.AD_ASSET_HEADLINE).loadAssetIntoView(adTitle);
            nativeAd.getAsset(NativeAdHelper.AD_ASSET_SUMMARY).loadAssetIntoView(adSummary);
            if (nativeAd.getAsset(NativeAdHelper.AD_ASSET_SOURCE) != null) {
                nativeAd.getAsset(NativeAdHelper.AD_ASSET_SOURCE).loadAssetIntoView(publisher);
            }

            // The brand logo fills the image view only when the ad has one; otherwise the view
            // keeps the visibility set in its layout.
            if (nativeAd.getAsset(NativeAdHelper.AD_ASSET_SECURE_ORIG_BRAND_LOGO) != null) {
                nativeAd.getAsset(NativeAdHelper.AD_ASSET_SECURE_ORIG_BRAND_LOGO).loadAssetIntoView(adImage);
                adImage.setVisibility(View.VISIBLE);
            }

            // Register the ad with native ad view
            nativeAd.setTrackingView(adView);

        } else {
            adView = null;
        }
        return adView;
    }

    /**
     * Creates the lists on first use, then starts one fetch only while the to-fetch list holds at
     * most 5 entries, so up to 6 large ads can be tracked. Since pooled ads stay tracked, once the
     * pool holds 5 one more ad is fetched; the listener destroys it on arrival, and the chain
     * stops there.
     */
    public void fetchLargeAds() {
        if (largeAdPool == null) {
            largeAdPool = new ArrayList<FlurryAdNative>();
        }
        if (largeAdToFetchPool == null) {
            largeAdToFetchPool = new ArrayList<FlurryAdNative>();
        }
        // if needs to fetch ads
        if (largeAdToFetchPool.size() <= MAX_ADS_TO_FETCH) {
            Log.e("QQQQ", "xxxxx fetching large native ad... ");
            FlurryAdNative nativeAdToFetch = new FlurryAdNative(mContext, NativeAdHelper.AD_SPACE_NAME_DETAIL_BANNER);
            nativeAdToFetch.setListener(nativeLargeBannerListener);
            nativeAdToFetch.fetchAd();
            largeAdToFetchPool.add(nativeAdToFetch);
        }
    }

    /**
     * Same as fetchLargeAds for small ads, with a cap of 7 entries before adding, so up to 8 small
     * ads can be tracked.
     */
    public void fetchSmallAds() {
        if (smallAdPool == null) {
            smallAdPool = new ArrayList<FlurryAdNative>();
        }
        if (smallAdToFetchPool == null) {
            smallAdToFetchPool = new ArrayList<FlurryAdNative>();
        }
        // if needs to fetch ads
        if (smallAdToFetchPool.size() <= MAX_SMALL_ADS_TO_FETCH) {
            Log.e("QQQQ", "xxxxx fetching small native ad... ");
            FlurryAdNative nativeAdToFetch = new FlurryAdNative(mContext, NativeAdHelper.AD_SPACE_SMALL_NAME);
            nativeAdToFetch.setListener(nativeSmallBannerListener);
            nativeAdToFetch.fetchAd();
            smallAdToFetchPool.add(nativeAdToFetch);
        }
    }

    /**
     * With two or more pooled ads it returns the newest and, if that ad is still tracked, destroys
     * and removes the oldest; with one it returns it without trimming; with none it returns null.
     * The returned ad stays pooled, so repeated calls shrink the pool: [A,B,C] gives C and leaves
     * [B,C], then C and [C], then C again. Every call ends by trying another fetch.
     */
    private FlurryAdNative getLatestLargeAdNAtiveAndRemoveOldest() {
        FlurryAdNative adNative = null;
        Log.e("QQQQ", "xxxxxx getLargeAdNative...");
        if (largeAdPool != null && largeAdPool.size() >= 2) {
            adNative = largeAdPool.get(largeAdPool.size() - 1);
            if (largeAdToFetchPool.contains(adNative)) {
                FlurryAdNative adToDestroy = largeAdPool.get(0);
                largeAdPool.remove(0);
                if (largeAdToFetchPool.contains(adToDestroy)) {
                    largeAdToFetchPool.remove(adToDestroy);
                }
                adToDestroy.destroy();
            }
            Log.e("QQQQ", "xxxxxx getLargeAdNative largeAdPool size refetch:" + largeAdPool.size());
        } else if (largeAdPool != null && largeAdPool.size() == 1) {
            adNative = largeAdPool.get(0);
            Log.e("QQQQ", "xxxxxx getLargeAdNative largeAdPool size:" + largeAdPool.size());
        }
        fetchLargeAds();
        return adNative;
    }

    /**
     * Uses position modulo pool size, so ads repeat cyclically: with 3 pooled ads, rows 2, 5 and 8
     * all get index 2. A negative position yields a negative index and throws. A missing or empty
     * pool starts a fetch and returns null.
     */
    private FlurryAdNative getSmallAdNativeWithPosition(int position) {
        FlurryAdNative fan = null;
        if (smallAdPool != null && smallAdPool.size() != 0) {
            fan = smallAdPool.get(position % smallAdPool.size());
        } else {
            fetchSmallAds();
        }
        return fan;
    }

    /**
     * Small-pool counterpart of getLatestLargeAdNAtiveAndRemoveOldest, with the same trimming and
     * refetch.
     */
    private FlurryAdNative getLatestSmallAdNAtiveAndRemoveOldest() {
        FlurryAdNative adNative = null;
        Log.e("QQQQ", "xxxxxx getLargeAdNative...");
        if (smallAdPool != null && smallAdPool.size() >= 2) {
            adNative = smallAdPool.get(smallAdPool.size() - 1);
            if (smallAdToFetchPool.contains(adNative)) {
                FlurryAdNative adToDestroy = smallAdPool.get(0);
                smallAdPool.remove(0);
                if (smallAdToFetchPool.contains(adToDestroy)) {
                    smallAdToFetchPool.remove(adToDestroy);
                }
                adToDestroy.destroy();
            }
            Log.e("QQQQ", "xxxxxx getSmallAdNative smallAdPool size refetch:" + smallAdPool.size());
        } else if (smallAdPool != null && smallAdPool.size() == 1) {
            adNative = smallAdPool.get(0);
            Log.e("QQQQ", "xxxxxx getSmallAdNative smallAdPool size:" + smallAdPool.size());
        }
        fetchSmallAds();
        return adNative;
    }

    /**
     * Destroys an unusable ad and stops tracking it. Returns whether the shared attempt budget
     * allows fetching another in its place, and counts that attempt.
     */
    private boolean dropUnusableAd(FlurryAdNative adNative, ArrayList<FlurryAdNative> toFetchPool) {
        if (toFetchPool.contains(adNative)) {
            adNative.destroy();
            toFetchPool.remove(adNative);
        }
        if (mFetchAttempts <= MAX_FETCH_ATTEMPT) {
            mFetchAttempts += 1;
            return true;
        }
        return false;
    }
}
