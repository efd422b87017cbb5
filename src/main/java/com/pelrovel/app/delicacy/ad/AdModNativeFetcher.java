/*
 * Keeps two queues of preloaded native ad views, small list items and large card items, so a list
 * can take a ready view while a replacement starts loading behind it. init() fills only the large
 * queue, with four ads. The small queue is filled by initSmallAdList, and only on screens exactly
 * 360dp wide. The get...AndReload methods hand out the head of a queue and append a newly
 * requested ad, so each queue keeps its size. Callers must check canShow...NativeAd first, because
 * taking from an empty queue throws.
 */
package com.pelrovel.app.delicacy.ad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DeviceUtils;

import java.util.ArrayList;

public class AdModNativeFetcher {
    private static AdModNativeFetcher instance;

    /**
     * Created on first access through the getters below, so the can-show checks see null until
     * then.
     */
    private ArrayList<View> smallAdList;
    private ArrayList<ViewGroup> largeAdList;

    private final static int SMALL_AD_COUNT = 4;
    private final static int LARGE_AD_COUNT = 4;


    /**
     * The last position given to getSmallAdAndReload. Because it starts at 0, a first request for
     * position 0 does not rotate the queue.
     */
    private int previousPos = 0;

    public static AdModNativeFetcher getSingleInstance() {
        if (instance == null) {
            instance = new AdModNativeFetcher();
        }
        return instance;
    }

    public void init(Context context) {
        initLargeAdList(context);
    }

    private ArrayList<View> getSmallAdList() {
        if (smallAdList == null) {
            smallAdList = new ArrayList<>();
        }
        return smallAdList;
    }

    private ArrayList<ViewGroup> getLargeAdList() {
        if (largeAdList == null) {
            largeAdList = new ArrayList<>();
        }
        return largeAdList;
    }

    /**
     * Each call builds a new view and starts its ad request immediately, so queued views load
     * while they wait. AdSize heights are in dp: 100 here and 320 for large ads, both at full
     * width.
     */
    private ViewGroup getSingleSmallAd(Context context) {
        ViewGroup rootView = (ViewGroup)LayoutInflater.from(context)
                .inflate( R.layout.native_food_list_item_admob, null,false);
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 100));
        adView.setAdUnitId("YOUR_ADMOB_SMALL_NATIVE_AD_UNIT_ID");
        AdRequest request = new AdRequest.Builder().build();

        adView.loadAd(request);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                Log.e("QQQQ", "xxxxxxxx admob onAdFailedToLoad");


            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Log.e("QQQQ", "xxxxxxxx admob native small onAdLoaded");

           }
        });
        rootView.addView(adView);
        return rootView;
    }

    /**
     * The ad goes into the card_view child, and the whole inflated parent is returned so the card
     * wraps the ad.
     */
    private ViewGroup getSingleLargeAd(Context context) {
        ViewGroup parent = (ViewGroup)LayoutInflater.from(context)
                .inflate( R.layout.food_note_item_admob_native, null, false);

        ViewGroup group = (ViewGroup)parent.findViewById(R.id.card_view);
        NativeExpressAdView adView = new NativeExpressAdView(context);

        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 320));
        adView.setAdUnitId("YOUR_ADMOB_LARGE_NATIVE_AD_UNIT_ID");
        AdRequest request = new AdRequest.Builder().build();

        adView.loadAd(request);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                Log.e("QQQQ", "xxxxxxxx admob onAdFailedToLoad");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("QQQQ", "xxxxxxxx admob native large onAdLoaded");

            }
        });

        group.addView(adView);
        return parent;
    }
    public void initSmallAdList(Context context) {
        // Exact equality: only a width equal to 360dp in pixels builds the queue. Any other width
        // leaves it untouched, so it stays empty if it was never built.
        if (DeviceUtils.getScreenWidth(context) == CommonUtils.convertDIPtoPixel(context, 360)) {
            ArrayList<View> arr = getSmallAdList();
            // Clearing first keeps the queue at SMALL_AD_COUNT across repeated calls, and the old
            // views are dropped.
            arr.clear();
            for (int i = 0; i < SMALL_AD_COUNT; i++) {
                View adView = getSingleSmallAd(context);
                arr.add(adView);
            }
        }

    }

    public void initLargeAdList(Context context) {
        ArrayList<ViewGroup> arr = getLargeAdList();
        arr.clear();
        for (int i = 0; i <LARGE_AD_COUNT; i++) {
            ViewGroup adView = getSingleLargeAd(context);
            arr.add(adView);
        }
    }
    /**
     * Returns the head each time, but rotates only when the position differs from the previous
     * call. Trace with queue A,B,C,D and previousPos 0: position 5 returns A and leaves B,C,D,E;
     * position 5 again returns B without rotating; position 9 returns B again and leaves C,D,E,F.
     */
    public View getSmallAdAndReload(Context context, int position) {
        ArrayList<View> arr = getSmallAdList();
        View ad = arr.get(0);
        if (position == previousPos) {
            Log.e("QQQQ","xxxxxx not remove");
        } else {
            Log.e("QQQQ","xxxxxx do remove");
            arr.remove(0);
            arr.add(getSingleSmallAd(context));
            previousPos = position;
        }

        return ad;
    }

    /**
     * Always rotates: the head is returned and a new ad is appended, so after init the queue stays
     * at four and every call gets a different view.
     */
    public ViewGroup getLargeAdAndReload(Context context) {
        ArrayList<ViewGroup> arr = getLargeAdList();
        ViewGroup ad = arr.get(0);
        arr.remove(0);
        arr.add(getSingleLargeAd(context));
        return ad;
    }

    /**
     * False until init or initLargeAdList has run.
     */
    public boolean canShowLargeNativeAd() {
        if (largeAdList != null && largeAdList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * False unless initSmallAdList has run on a screen of the matching width.
     */
    public boolean canShowSmallNativeAd() {
        if (smallAdList != null && smallAdList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

}
