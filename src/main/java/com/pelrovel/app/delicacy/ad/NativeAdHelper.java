/*
 * Provides the values that list adapters and ad views share: Flurry asset keys, ad space names,
 * the rows where ads sit in a list, and the arithmetic that maps list rows back to data indexes.
 * The detail-page ad comes from a TWM native ad when loadTamAd has received content and
 * isTWMNativeEnable is set, and from FlurryNativeFetcher otherwise. Most state lives in static
 * fields, so the singleton, the loadTamAd callbacks and getTwmAdView all read and write the same
 * ad content and context. init must run before getTwmAdView, which inflates the layout and loads
 * images with the stored context.
 */
package com.pelrovel.app.delicacy.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.ads.FlurryAdNative;
import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.ad.AdManager;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.main.MyApplication;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;
import com.taiwanmobile.pt.adp.view.TWMNativeAd;

import org.json.JSONObject;

/**
 * Shared constants for native ads: asset keys, ad slot positions and list arithmetic. It also
 * chooses between the Flurry pools in FlurryNativeFetcher and a single TWM native ad for the detail
 * page.
 */
public class NativeAdHelper {

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Flurry ad space names; NativeAdFetcher creates large ads with AD_SPACE_NAME_DETAIL_BANNER
     * and small ads with AD_SPACE_SMALL_NAME.
     */
    public static final String AD_SPACE_NAME_LANDING_BANNER = "LandingPageBanner";
    public static final String AD_SPACE_NAME_FOODNOTE_BANNER = "LandingPageBanner";
    public static final String AD_SPACE_NAME_DETAIL_BANNER = "LargeBanner";
    public static final String AD_SPACE_SMALL_NAME = "StoreListPage";

    /**
     * Keys passed to FlurryAdNative.getAsset; the code treats a null result as the ad lacking that
     * asset, which is why isAdUseable and the view builders check for null.
     */
    public static final String AD_ASSET_HEADLINE = "headline";
    public static final String AD_ASSET_SUMMARY = "summary";
    public static final String AD_ASSET_SOURCE = "source";
    public static final String AD_ASSET_VIDEO_URL = "videoUrl";
    public static final String AD_ASSET_SECURE_HQ_IMAGE = "secHqImage";
    public static final String AD_ASSET_SECURE_IMAGE = "secImage";
    public static final String AD_ASSET_IMAGE = "image";
    public static final String AD_ASSET_HQ_IMAGE = "hqImage";
    public static final String AD_ASSET_APP_RATING = "appRating";
    public static final String AD_ASSET_APP_CATEGORY = "appCategory";
    public static final String AD_ASSET_SECURE_HQ_BRAND_LOGO = "secHqBrandingLogo";
    public static final String AD_ASSET_SECURE_BRAND_LOGO = "secBrandingLogo";
    public static final String AD_ASSET_SECURE_HQ_RATING_IMAGE = "secHqRatingImg";
    public static final String AD_ASSET_ORIG_IMAGE = "origImg";
    public static final String AD_ASSET_SECURE_ORIG_BRAND_LOGO = "secOrigImg";
    public static final String AD_ASSET_SECURE_RATING_IMAGE = "secRatingImg";


    /**
     * With isAdPosition, these values place large ads at rows 4, 11, 18 and so on.
     */
    public static final int NATIVE_AD_POSITION = 4;
    public static final int NATIVE_AD_POSITION_INTERVAL = 7;

    public static final int NATIVE_AD_POSITION_MSG = 3;

    /**
     * Same scheme for small ads, giving rows 5, 18, 31 and so on.
     */
    public static final int NATIVE_SMALL_AD_POSITION = 5;
    public static final int NATIVE_SMALL_AD_POSITION_INTERVAL = 13;


    /**
     * Banner types passed to FlurryNativeFetcher.getLargeNativeAdView by the getters below to pick
     * a layout.
     */
    public static final int NATIVE_AD_TYPE_LANDING = 0;
    public static final int NATIVE_AD_TYPE_FOODNOTE = 1;
    public static final int NATIVE_AD_TYPE_DETAIL_PAGE = 2;

    /**
     * Adapter view types; VIEW_TYPE_COUNT counts the two values above.
     */
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_AD = 1;
    public static final int VIEW_TYPE_COUNT = 2;

    /**
     * NativeAdFetcher declares its own MAX_ADS_TO_FETCH (5) and MAX_FETCH_ATTEMPT and reads those,
     * not these.
     */
    public static final int MAX_ADS_TO_FETCH = 3;
    public static final int MAX_FETCH_ATTEMPT = 10;


    private static NativeAdHelper instance;
    /**
     * Set by init; getTwmAdView needs it non-null for inflating, for Glide and for the click
     * tracker.
     */
    private static Context mContext;

    /**
     * Content of the last received TWM ad, written by onReceiveAd in loadTamAd; the detail page
     * shows the TWM ad only while this is non-null.
     */
    private static JSONObject twmAdObj;
    /**
     * Ad most recently created by loadTamAd; the click listener in getTwmAdView forwards clicks to
     * it.
     */
    private static TWMNativeAd twmNativeAd;
    /**
     * Set true when content arrives and false when loading fails or reading the content throws.
     */
    public static boolean isTWMNativeRecieved = false;
    /**
     * Must be true, together with a non-null twmAdObj, for the detail page to use the TWM ad
     * instead of a Flurry one.
     */
    public static boolean isTWMNativeEnable = false;

    /**
     * Inflated on the first getTwmAdView call and reused afterwards, with its contents rebound on
     * each call.
     */
    private View twmAdView;

    /**
     * Created on first call; later calls return the same object.
     */
    public static NativeAdHelper getSingleInstance() {
        if (instance == null) {
            instance = new NativeAdHelper();
        }
        return instance;
    }

    /**
     * Keeps the application context rather than ctx itself, so the static field does not hold on
     * to an activity.
     */
    public void init(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public View getFrameAdView() {
        return FlurryNativeFetcher.getSingleInstance().getLargeNativeAdView(NATIVE_AD_TYPE_LANDING);
    }

    public View getSmallAdView(Context ctx, int position) {
        return FlurryNativeFetcher.getSingleInstance().getSmallNativeAdView(position);
    }

    public View getFoodnoteAdView(Context ctx) {
        return FlurryNativeFetcher.getSingleInstance().getLargeNativeAdView(NATIVE_AD_TYPE_FOODNOTE);
    }

    /**
     * Three cases: no TWM content gives the Flurry detail view; content with TWM enabled gives
     * getTwmAdView; content with TWM disabled falls back to Flurry again.
     */
    public View getDetailAdView(Context ctx) {
        return twmAdObj == null ? FlurryNativeFetcher.getSingleInstance().getLargeNativeAdView(NATIVE_AD_TYPE_DETAIL_PAGE)
                : isTWMNativeEnable ? getTwmAdView() : FlurryNativeFetcher.getSingleInstance().getLargeNativeAdView(NATIVE_AD_TYPE_DETAIL_PAGE);
    }

    /**
     * Gate for pooling Flurry ads: the ad must be ready and unexpired and carry a headline,
     * summary and secure HQ image, because NativeAdFetcher reads the headline and summary without
     * null checks.
     */
    public static boolean isAdUseable(FlurryAdNative adNative) {
        return adNative.isReady() && !adNative.isExpired()
                && adNative.getAsset(AD_ASSET_HEADLINE) != null
                && adNative.getAsset(AD_ASSET_SUMMARY) != null
                && adNative.getAsset(AD_ASSET_SECURE_HQ_IMAGE) != null;
    }

    /**
     * Row count once ads are inserted: one ad at firstADPostion plus one per adInterval items
     * after it. Example with 4 and 7: 20 items give (20-4)/7+1 = 3 ads and 23 rows, 3 items give
     * no ad, and exactly 4 items give one. adInterval must not be 0 once listSize reaches
     * firstADPostion, or the division throws.
     */
    public static int getListCountWithAD(int listSize, int firstADPostion, int adInterval){
        int adCount = listSize < firstADPostion ? 0 : ((listSize - firstADPostion) / adInterval) + 1;
        return listSize + adCount;
    }

    /**
     * Needs both the license check in AdManager and FlurryNativeFetcher reporting a large ad
     * available; the small variant below pairs the same check with small ads.
     */
    public static boolean shouldShowLargeNativeAd() {
        return AdManager.shouldShowAdCheckLicenseOnly() && FlurryNativeFetcher.getSingleInstance().canShowLargeNativeAd();
    }

    public static boolean shouldShowSmallNativeAd() {
        return AdManager.shouldShowAdCheckLicenseOnly() && FlurryNativeFetcher.getSingleInstance().canShowSmallNativeAd();
    }

    /**
     * Returns null unless TWM content exists and TWM is enabled. Because the view is inflated only
     * once, with no parent, each call rebinds the text and image and replaces the click listener,
     * and every caller receives the same View instance.
     */
    public View getTwmAdView() {
        if (twmAdObj != null && isTWMNativeEnable) {
            if (twmAdView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                twmAdView = inflater.inflate(R.layout.native_detailpage_item_ad, null, false);
            }
            ImageView adImage = (ImageView) twmAdView.findViewById(R.id.ad_image);
            ViewGroup adVideo = (ViewGroup) twmAdView.findViewById(R.id.ad_video);
            TextView adTitle = (TextView) twmAdView.findViewById(R.id.ad_headline);
            TextView adSummary = (TextView) twmAdView.findViewById(R.id.ad_description);
            TextView publisher = (TextView) twmAdView.findViewById(R.id.ad_source);
            ImageView appRatingImg = (ImageView) twmAdView.findViewById(R.id.app_rating_image);
            TextView actionText = (TextView) twmAdView.findViewById(R.id.action_text);
            // TWM ads hide the sponsor label and the video container; only the image, headline and
            // body are filled.
            twmAdView.findViewById(R.id.sponsor_text).setVisibility(View.GONE);
            String imgUrl = null;
            String title = null;
            String desc = null;
            try {
                imgUrl = twmAdObj.optString("IMAGE1280X720");
                title = twmAdObj.optString("LONGSUBJECT");
                desc = twmAdObj.optString("BODY");
            }catch (Exception e){
                e.printStackTrace();
            }

            adTitle.setText(title);
            adSummary.setText(desc);

            // Shows the default note photo until the image loads and crops the image to fill the
            // view.
            Glide.with(mContext).load(imgUrl).centerCrop().placeholder(R.drawable.list_notes_photo_default).crossFade().into(adImage);
            adVideo.setVisibility(View.GONE);

            // twmNativeAd is read at click time, so a click goes to whichever ad loadTamAd created
            // last; an analytics event labelled for the detail page is sent either way.
            twmAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(twmNativeAd != null){
                        twmNativeAd.handleClick();
                    }

                    TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER ,mContext)
                            .send(new HitBuilders.EventBuilder()
                            .setCategory("business")
                            .setAction("native_ad_click")
                            .setLabel("detail_page")
                            .setValue(0)
                            .build());
                }
            });
            return twmAdView;
        } else {
            return null;
        }
    }

    /**
     * Holds the TWMNativeAd it was built for, so the callbacks read content from that instance and
     * not from the static field, which a later loadTamAd call replaces.
     */
    abstract private class CusTWMAdViewListener implements  TWMAdViewListener{
        protected TWMNativeAd nativeAd;
        public CusTWMAdViewListener(TWMNativeAd nativeAd){
            this.nativeAd = nativeAd;
        }
    }

    /**
     * Replaces twmNativeAd with a new ad and requests it; the outcome arrives through the
     * listener, which updates twmAdObj and isTWMNativeRecieved.
     */
    public void loadTamAd(Activity activity){
        if (twmNativeAd != null) {
            twmNativeAd = null;
        }
        twmNativeAd = new TWMNativeAd(activity, "YOUR_TWM_AD_UNIT_ID");
        twmNativeAd.setAdListener(new CusTWMAdViewListener(twmNativeAd) {
            @Override
            public void onReceiveAd(TWMAd twmAd) {
                try{
                    // If reading the content throws, the assignment never happens, so twmAdObj
                    // keeps its earlier value while the received flag is cleared.
                    twmAdObj = nativeAd.getNativeAdContent();
                    Log.e("QQQQ", "xxxxxxxx TAM onReceiveAd "+String.valueOf(twmAdObj));
                    isTWMNativeRecieved = true;
                }catch (Exception e){
                    e.printStackTrace();
                    isTWMNativeRecieved = false;
                }
            }
            @Override
            public void onFailedToReceiveAd(TWMAd twmAd, TWMAdRequest.ErrorCode errorCode) {
                Log.e("QQQQ", "xxxxxxxx TAM onReceiveAd "+errorCode);
                isTWMNativeRecieved = false;
            }
            @Override
            public void onLeaveApplication(TWMAd twmAd) {
            }
            @Override
            public void onDismissScreen(TWMAd twmAd) {

            }
            @Override
            public void onPresentScreen(TWMAd twmAd) {
            }

        });
        twmNativeAd.loadAd(new TWMAdRequest());
    }

    /**
     * Converts a list row to a data index by subtracting the ad rows at or before it, but only
     * while large ads can be shown; otherwise rows map one-to-one. Example with 4 and 7: row 12
     * has ads at 4 and 11 before it, giving index 10. An ad row itself maps to the index of the
     * item just before it, so isAdPosition has to be checked first.
     */
    public static int getNativeConsideredListPosition(int oriPosition , int adPosition, int interval){
        if(shouldShowLargeNativeAd()){
            int adCount = getAdCountBeforeThisPosition(oriPosition,adPosition, interval);
            return oriPosition - adCount;
        }else{
            return oriPosition;
        }
    }

    /**
     * True where position modulo interval equals adPosition; with 4 and 7 that is 4, 11, 18. No
     * row matches unless adPosition is below interval, and a zero interval throws.
     */
    public static boolean isAdPosition(int position, int adPosition, int interval){

        return position%interval == adPosition ;
    }

    /**
     * Counts the ad rows from 0 through position, including position itself when it is an ad row:
     * each full interval holds one ad, plus one more once the remainder reaches adPosition.
     * Example with 4 and 7: 10 gives 1 (remainder 3 is below 4), 11 gives 2 (remainder 4), and 12
     * gives 2.
     */
    public static int getAdCountBeforeThisPosition(int position, int adPosition, int interval){
        int restNum =position%interval;
        int mainNum = position/interval;
        if( restNum < adPosition ){
            return (int)mainNum;
        }else{
            return (int)mainNum+1;
        }
    }


}
