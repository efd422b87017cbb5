package com.vm5.advideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.vm5.adn.api.AdHitBuilder;
import com.vm5.adnsdk.R;
import com.vm5.advideo.AdVideoFetcher;
import com.vm5.advideo.AdVideoInitSDKWorker;
import com.vm5.advideo.AdVideoRequest;
import com.vm5.advideo.listener.AdBannerListener;
import com.vm5.advideo.listener.AdVideoFetcherListener;
import com.vm5.advideo.listener.AdVideoViewListener;
import com.vm5.advideo.listener.AdViewListener;
import com.vm5.advideo.model.AdVideoModel;
import com.vm5.advideo.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * adView keeps a reference to this view for posted runnables, where this would be the Runnable.
 */
public class AdView extends FrameLayout implements AdBannerListener, AdVideoFetcherListener, AdVideoViewListener {
    private static final String TAG = "AdView";

    private Context context;
    private int adSize;
    private String adUnitId;
    private AdVideoRequest request;
    private AdHitBuilder hitBuilder;
    private AdViewListener listener;
    private AdVideoFetcher fetcher;
    private AdView adView;
    private Handler handler;

    private FrameLayout adBanner;

    @SuppressWarnings("deprecation")
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public AdView(Context context, String adunitId, int size) {
        super(context);
        initWithSize(context, adunitId, size);
    }

    public void setAdHitBuilder(AdHitBuilder builder) {
        this.hitBuilder = builder;
    }

    /**
     * The listener set at this moment is passed to the banner, so setAdViewListener must come
     * before loadAd. Size codes other than 0 and 2 add no banner.
     */
    private void createBanner() {
        if (Utils.checkSDKGrantPermission(this.context)) {
            switch (adSize) {
            case 0:
            case 2:
                adBanner = new AdBanner(context, request, adSize);
                ((AdBanner) adBanner).setAdHitBuilder(hitBuilder);
                ((AdBanner) adBanner).setAdViewListener(listener);
                ((AdBanner) adBanner).setListener(this);

                this.addView(adBanner);
                break;
            default:
            }
        }
        // 許可なし
        else {
            if (listener != null) {
                listener.onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode.NO_PERMISSION);
            }
        }
    }

    /**
     * A missing size attribute defaults to 0. The unit id may be null, and the attribute array is
     * recycled even if reading fails.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        adView = this;

        handler = new Handler(context.getMainLooper());
        this.context = context;

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdView, 0, 0);

        try {
            adSize = attributes.getInteger(R.styleable.AdView_adVideoSize, 0);
            adUnitId = attributes.getString(R.styleable.AdView_adVideoUnitId);
        } finally {
            attributes.recycle();
        }

        fetcher = AdVideoFetcher.getInstance();
        fetcher.setContext(this.context);
        fetcher.setOnFetchedListener(this);

        this.setVisibility(View.GONE);
        new AdVideoInitSDKWorker(this.context, fetcher).start();
    }

    private void initWithSize(Context context, String adunitId, int size) {
        adView = this;

        handler = new Handler(context.getMainLooper());
        this.context = context;
        adSize = size;
        adUnitId = adunitId;

        fetcher = AdVideoFetcher.getInstance();
        fetcher.setContext(this.context);
        fetcher.setOnFetchedListener(this);

        this.setVisibility(View.GONE);
        new AdVideoInitSDKWorker(this.context, fetcher).start();
    }

    /**
     * Clears old children before building a new banner. A missing unit id reports KEY_NOT_PROVIDED
     * but the fetch still runs, and a permission failure in createBanner does not stop it either.
     * Any exception is reported as INTERNAL_ERROR.
     */
    public void loadAd(AdVideoRequest request) {
        try {
            this.setVisibility(View.GONE);
            this.removeAllViews();

            this.request = request;

            createBanner();

            if (this.adUnitId != null) {
                request.setAdUnitId(this.adUnitId);
            }
            else if (listener != null) {
                listener.onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode.KEY_NOT_PROVIDED);
            }
            else {
                Log.w(TAG, "AdViewListener not set.");
            }

            fetcher.setRequest(request);
            fetcher.fetchVideo();
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
            }
            else {
                Log.w(TAG, "AdViewListener not set.");
            }
            e.printStackTrace();
        }
    }

    /**
     * Same steps as loadAd(request), but hands the given JSON to the fetcher instead of fetching
     * remotely.
     */
    public void loadAd(JSONObject jObj, AdVideoRequest request) {
        try {
            this.setVisibility(View.GONE);
            this.removeAllViews();

            this.request = request;

            createBanner();

            if (this.adUnitId != null) {
                request.setAdUnitId(this.adUnitId);
            }
            else if (listener != null) {
                listener.onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode.KEY_NOT_PROVIDED);
            }
            else {
                Log.w(TAG, "AdViewListener not set.");
            }

            fetcher.setRequest(request);

            fetcher.fetchVideo(jObj);
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode.INTERNAL_ERROR);
            }
            else {
                Log.w(TAG, "AdViewListener not set.");
            }
            e.printStackTrace();
        }
    }

    public void clearCache() {
        if (fetcher != null) {
            fetcher.clearCache();
        }
    }

    public void setAdSize(int size) {
        adSize = size;
    }

    public void setAdUnitId(String keyCode) {
        adUnitId = keyCode;
    }

    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for sizes other than 0 and 2. For those two sizes it needs a banner already
     * created by loadAd.
     */
    public AdVideoModel getCurrentAd() {
        AdVideoModel model = null;

        switch (adSize) {
        case 0:
        case 2:
            model = ((AdBanner) adBanner).getAdVideoView().getCurrentAd();
            break;
        }

        return model;
    }

    @Override
    public void onQueue(AdVideoModel video) {
    }

    /**
     * The listener callback is posted to the main thread, while the banner's player queue is fed
     * on the calling thread.
     */
    @Override
    public void onListDownloadComplete(final ArrayList<AdVideoModel> result) {
        if (listener == null) {
            Log.w(TAG, "AdViewListener not set.");
        }
        else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdListCheckFinished(result);
                }

            });
        }

        Log.w(TAG, "mAdVideoView=" + adBanner);
        // Feeds the list to the player only if a banner was created.
        if (adBanner != null) {
            ((AdBanner) adBanner).getAdVideoView().queue(result);
        }
    }

    @Override
    public void onFail(AdVideoRequest.AdVideoErrorCode errorCode) {
        if (listener != null) {
            listener.onAdVideoFailedToLoad(errorCode);
        }
        else {
            Log.w(TAG, "AdViewListener not set.");
        }

    }

    /**
     * onAdVideoLoaded is posted to the main thread, but onAdDownloaded runs at once on the calling
     * thread, so it can arrive first.
     */
    @Override
    public void onAdDownloadComplete(final AdVideoModel ad) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener == null) {
                    Log.w(TAG, "AdViewListener not set.");
                }
                else {
                    switch (adSize) {
                    case 0:
                    case 2:
                        listener.onAdVideoLoaded(adView);
                        break;
                    }
                }
            }
        });
        if (listener != null) {
            listener.onAdDownloaded(ad);
        }
        else {
            Log.w(TAG, "AdViewListener not set.");
        }
    }

    /**
     * Reports the error directly, then hides the view on the main thread.
     */
    @Override
    public void onAdBannerError(final AdVideoRequest.AdVideoErrorCode errorCode) {
        if (listener == null) {
            Log.w(TAG, "AdViewListener not set.");
        }
        else {
            listener.onAdVideoFailedToLoad(errorCode);
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                AdView.this.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onStartAd(AdVideoModel ad) {
    }

    /**
     * The player asking for a next ad is reported to the listener as onAdExhausted.
     */
    @Override
    public void onNextAd() {
        if (listener != null) {
            listener.onAdExhausted();
        }
    }

    /**
     * Reports the start with the player's current ad, then shows the view on the main thread for
     * sizes 0 and 2 only.
     */
    @Override
    public void onAdPrepared() {
        if (listener == null) {
            Log.w(TAG, "AdViewListener not set.");
        }
        else {
            listener.onAdVideoStarted(getCurrentAd());
        }

        switch (adSize) {
        case 0:
        case 2:
            handler.post(new Runnable() {
                public void run() {
                    AdView.this.setVisibility(VISIBLE);
                }
            });
            break;
        }
    }
}
