/*
 * Keeps two rotating pools of inflated native-ad views, a small list-item layout and a large
 * note-item layout, each filled with a fixed count of views whose ad starts loading as soon as the
 * view is built. Each view is made by inflating its layout, creating a ValririaNativeAD,
 * registering a listener that later binds headline, description, company name and image from the
 * ad's JSON data, and then calling loadAD. Callers check canShow... and then take the head view
 * through get...AndReload, which appends a new loading view so the pool size stays constant. The
 * singleton and both lists are created lazily, and init fills only the large pool, so the small
 * pool needs initSmallAdList before it is read.
 */
package com.pelrovel.app.delicacy.ad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valriria.ValririaNativeAD;
import com.valriria.ValririaNativeADListener;
import com.valriria.ValririaNativeADView;
import com.bumptech.glide.Glide;
import com.pelrovel.app.delicacy.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ValririaNativeFetcher {

    private static ValririaNativeFetcher instance = null;

    /**
     * Created on the first call and returned on every later call, so both pools are shared by all
     * callers.
     */
    public static ValririaNativeFetcher getSingleInstance() {
        if (instance == null) {
            instance = new ValririaNativeFetcher();
        }
        return instance;
    }

    /**
     * Pool sizes; each init loop starts this many ad requests back to back.
     */
    private final static int LARGE_AD_COUNT = 4;
    private final static int SMALL_AD_COUNT = 4;

    private ArrayList<View> largeAdList;
    private ArrayList<View> smallAdList;

    /**
     * Only the large pool is filled here; canShowSmallNativeAd stays false until initSmallAdList
     * runs.
     */
    public void init(final Context context) {
        initLargeAdList(context);
    }

    /**
     * Lazily creates the list so init and the reload methods never see null, while canShow...
     * reads the field directly and treats null as empty.
     */
    private ArrayList<View> getSmallAdList() {
        if (smallAdList == null) {
            smallAdList = new ArrayList<View>();
        }
        return smallAdList;
    }

    private ArrayList<View> getLargeAdList() {
        if (largeAdList == null) {
            largeAdList = new ArrayList<View>();
        }
        return largeAdList;
    }

    /**
     * Returns the view at once with empty fields; they are filled only when the listener's
     * onReceived runs.
     */
    private View getSingleSmallAd(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View adView = inflater.inflate(R.layout.native_food_list_item_valriria, null, false);

        final ValririaNativeADView nativeContainer = (ValririaNativeADView) adView.findViewById(R.id.valriria_native_ad_container);
        final ImageView adImage = (ImageView) adView.findViewById(R.id.ad_image);
        final TextView adTitle = (TextView) adView.findViewById(R.id.ad_headline);
        final TextView adDes = (TextView) adView.findViewById(R.id.ad_description);
        final TextView publisher = (TextView) adView.findViewById(R.id.ad_source);


        final ValririaNativeAD nativeAD = new ValririaNativeAD(context,
                "YOUR_VALRIRIA_APP_ID",
                "YOUR_VALRIRIA_APP_KEY");

        // The listener captures the child views found above, so binding can happen after this
        // method has returned.
        nativeAD.setListener(new ValririaNativeADListener() {
            @Override
            public void onReceived(String s) {
                try {
                    // If the ad reports not ready, nothing is bound and the view stays blank in
                    // the pool.
                    if (nativeAD.isReady()) {

                        JSONObject jsonObject = nativeAD.getData();
                        Log.e("QQQQ", "xxxxxxx valriria small native ad recieved: " + jsonObject);

                        nativeContainer.setAd(nativeAD);


                        // optString returns an empty string for a missing key, so an absent field
                        // shows blank text instead of throwing.
                        adTitle.setText(jsonObject.optString("headline"));
                        adDes.setText(jsonObject.optString("desc"));
                        publisher.setText(jsonObject.optString("companyName"));

                        String iconUrl = jsonObject.optString("image");
                        // Any URL containing "gif", for example one ending in ".gif", is loaded as
                        // an animated GIF; all others load as a static image with a cross-fade.
                        if (iconUrl.contains("gif")) {
                            Glide.with(context).load(iconUrl).asGif().fitCenter().into(adImage);
                        } else {
                            Glide.with(context).load(iconUrl).fitCenter().crossFade().into(adImage);
                        }
                    }
                } catch (Exception e) {
                    // A failure partway through binding leaves the view partly filled; it is still
                    // handed out later.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailReceived(String s) {
                // A failed load only logs, and the blank view keeps its place in the pool.
                Log.e("QQQQ", "xxxxxxx valriria native ad failed to recieve");
            }
        });
        nativeAD.loadAD();

        return adView;
    }

    /**
     * Same flow as getSingleSmallAd, but it inflates the large layout and logs under "large".
     */
    private View getSingleLargeAd(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View adView = inflater.inflate(R.layout.native_foodnote_item_ad_valriria, null, false);

        final ValririaNativeADView nativeContainer = (ValririaNativeADView) adView.findViewById(R.id.valriria_native_ad_container);
        final ImageView adImage = (ImageView) adView.findViewById(R.id.ad_image);
        final TextView adTitle = (TextView) adView.findViewById(R.id.ad_headline);
        final TextView adDes = (TextView) adView.findViewById(R.id.ad_description);
        final TextView publisher = (TextView) adView.findViewById(R.id.ad_source);


        final ValririaNativeAD nativeAD = new ValririaNativeAD(context,
                "YOUR_VALRIRIA_APP_ID",
                "YOUR_VALRIRIA_APP_KEY");

        nativeAD.setListener(new ValririaNativeADListener() {
            @Override
            public void onReceived(String s) {
                try {
                    if (nativeAD.isReady()) {

                        JSONObject jsonObject = nativeAD.getData();
                        Log.e("QQQQ", "xxxxxxx valriria large native ad recieved: " + jsonObject);

                        nativeContainer.setAd(nativeAD);


                        adTitle.setText(jsonObject.optString("headline"));
                        adDes.setText(jsonObject.optString("desc"));
                        publisher.setText(jsonObject.optString("companyName"));

                        String iconUrl = jsonObject.optString("image");
                        if (iconUrl.contains("gif")) {
                            Glide.with(context).load(iconUrl).asGif().fitCenter().into(adImage);
                        } else {
                            Glide.with(context).load(iconUrl).fitCenter().crossFade().into(adImage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailReceived(String s) {
                Log.e("QQQQ", "xxxxxxx valriria native ad failed to recieve");
            }
        });
        nativeAD.loadAD();

        return adView;
    }

    public void initSmallAdList(final Context context) {
        ArrayList<View> arr = getSmallAdList();
        // Clearing drops any earlier views, including ones still loading, before the new batch is
        // requested.
        arr.clear();

        for (int i = 0; i < SMALL_AD_COUNT; i++) {
            View adView = getSingleSmallAd(context);
            if (adView != null) {
                // Kept at once, as the reload keeps its view: the ad callback fills the headline
                // only after loadAD has returned.
                arr.add(adView);
            }
        }
    }

    public void initLargeAdList(final Context context) {
        ArrayList<View> arr = getLargeAdList();
        arr.clear();

        for (int i = 0; i < LARGE_AD_COUNT; i++) {
            View adView = getSingleLargeAd(context);
            if (adView != null) {
                arr.add(adView);
            }
        }
    }

    /**
     * Precondition: the list is non-empty (check canShowSmallNativeAd first), or get(0) throws
     * IndexOutOfBoundsException. It rotates first-in-first-out: the head is returned and a freshly
     * loading view is appended, so the size stays the same.
     */
    public View getSmallAdAndReload(final Context context) {
        ArrayList<View> arr = getSmallAdList();
        View ad = arr.get(0);
        arr.remove(0);
        arr.add(getSingleSmallAd(context));
        return ad;
    }

    /**
     * Same rotation on the large pool and the same non-empty precondition, checked by
     * canShowLargeNativeAd. For example, the pool [A,B,C,D] returns A and becomes [B,C,D,E].
     */
    public View getLargeAdAndReload(final Context context) {
        ArrayList<View> arr = getLargeAdList();
        View ad = arr.get(0);
        arr.remove(0);
        arr.add(getSingleLargeAd(context));
        return ad;
    }

    /**
     * Null-safe. Returns false before the list is first created.
     */
    public boolean canShowLargeNativeAd() {
        return (largeAdList != null && largeAdList.size() > 0);
    }

    /**
     * Small-pool counterpart of canShowLargeNativeAd.
     */
    public boolean canShowSmallNativeAd() {
        return (smallAdList != null && smallAdList.size() > 0);
    }
}
