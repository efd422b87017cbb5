/*
 * Shows one ad slot that loads its ad from a server request, then shows either a scaled image
 * banner that opens a playable ad when tapped, a playable ad started at once, or a video ad.
 * loadAd waits for a valid client id and posts the request. The JSON reply is handled on the UI
 * thread by handleAdResponse, which builds the tracking hit and picks the banner, playable or
 * video path. Playable, banner and video callbacks are passed on to the AdnListener. A private
 * Handler holds the current ad id and hit builder and sends tracking hits, and a one-shot Timer
 * reloads the banner after each banner impression.
 */
package com.vm5.adn.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vm5.adnsdk.R;
import com.vm5.adplay.AdplayCloseCode;
import com.vm5.adplay.AdplayErrorCode;
import com.vm5.adplay.AdplayListener;
import com.vm5.adplay.AdplayManager;
import com.vm5.adplay.core.AdplayCentralController;
import com.vm5.adplay.ui.AbstractUiFlow;
import com.vm5.adplay.ui.AdplayBanner;
import com.vm5.advideo.AdVideoRequest;
import com.vm5.advideo.listener.AdViewListener;
import com.vm5.advideo.model.AdVideoModel;
import com.vm5.advideo.utils.Constants;
import com.vm5.advideo.utils.Utils;
import com.vm5.advideo.utils.VM5Log;
import com.vm5.advideo.view.AdView;

import extlibs.com.ext.loopj.android.http.JsonHttpResponseHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class AdnView extends FrameLayout implements AdplayBannerListener, AdplayListener, AdViewListener {

    private static final String TAG = "AdnView";

    /**
     * Video ad view, built fresh by resetAdView for each video response. The image banner field
     * below is created once and reused for later banner responses.
     */
    private com.vm5.advideo.view.AdView adVideoView;
    private com.vm5.adplay.ui.AdplayBanner banner;
    private Context context;
    private AdnListener listener;

    private AdplayCentralController centralController;
    private AdplayManager adplayManager;

    /**
     * Slot size from the XML attribute or the constructor. The value 2 makes portrait phones use
     * the full screen width for the banner.
     */
    private int size = 0;
    private String publisherId;
    private String adplayUserId;
    private String adplayUserKey;

    /**
     * Default refresh delay, which is also the lowest value setRefreshingTime accepts: 30 * 1000 =
     * 30000 ms.
     */
    private static final long DEFAULT_REFRESH_MILLIS = 30*1000;
    private long refreshingTime = DEFAULT_REFRESH_MILLIS;

    private Timer refreshTimer;
    /**
     * Only the last banner request is kept here, and retryLoad reloads it. lastRequest holds the
     * last request of any ad type and gives loadVideoAd its ids.
     */
    private AdRequest adRequest;
    private AdRequest lastRequest;

    /**
     * Store link from the last non-video response. It is cleared after it has been opened once
     * through an intent.
     */
    private String storeLink = null;
    private static final int STATE_IDLE     = 0;
    private static final int STATE_LOADING  = 1;
    private static final int STATE_SHOWN    = 2;

    /**
     * Only the value left when a method returns matters, because each change runs on one thread.
     * onAdExhausted acts only when the state is not STATE_IDLE, which is also the default 0, so an
     * exhaustion event before any ad is shown is ignored.
     */
    private int state;
    /**
     * Reset by each loadAd, so that only the first banner click after a load starts the playable.
     */
    private boolean clickTracked = false;
    /**
     * Set once the first request has been posted. After that, each return to window visibility
     * triggers a reload.
     */
    private boolean requested = false;
    /**
     * Written on the UI thread by onWindowVisibilityChanged and read by the refresh Timer thread
     * when the timer fires.
     */
    private boolean visible = false;
    /**
     * When false, startRefreshTimer schedules nothing and onAdExhausted does not reload.
     * onAdplayClosed and the visibility change still reload.
     */
    private boolean autorefresh = true;

    private MessageHandler handler;

    /**
     * Both constructors pass these two constants through setAdplayUserId and setAdplayUserKey, so
     * the manager is first initialized with them. A later setAdplayUserKey call initializes it
     * again with the new values.
     */
    private static final String USER_ID = "YOUR_ADPLAY_USER_ID";
    private static final String USER_KEY = "YOUR_ADPLAY_USER_KEY";

    /**
     * Callbacks from AdplayUi
     */
    public static final int NONE				= -1;
    /**
     * Codes 0 to 3 and 12 are handled inside MessageHandler. Codes 10, 11 and 100 go on to
     * dispatchMessage with the stored ad id and hit builder. PLAY_SHOWN goes on with nulls after
     * its tracking step.
     */
    public static final int PLAY_AD_ID			=  0;
    public static final int PLAY_HITBUILDER		=  1;
    public static final int PLAY_SHOWN			=  2;
    public static final int PLAY_ON_CLICK		=  3;
    public static final int PLAY_CALLED_FROM_BANNER = 4;
    public static final int PLAY_BANNER_ON_CLICK		=  10;
    public static final int PLAY_BANNER_IMPRESSION		=  11;
    public static final int PLAY_TRIAL_STOP		=  12;

    /**
     * Sent by continueRequestingAd and the refresh timer. dispatchMessage turns it into retryLoad,
     * so a reload always starts on the handler's thread.
     */
    public static final int REFRESH_AD			=  100;

    public AdnView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The handler is created first because setAdplayUserKey and requestAAID come later. It is
        // bound to the looper of the thread that builds the view.
        handler = new MessageHandler(this);
        this.context = context;
        adplayManager = AdplayManager.getInstance();
        // The controller is looked up through the singleton manager. It is used later to pick the
        // playable UI flow class, to set the store URL and to send customer analytics.
        centralController = (AdplayCentralController)adplayManager.getObject(AdplayCentralController.class.getName(), this);

        // The styled attributes give the size (default 0) and the publisher id. The TypedArray is
        // recycled in the finally block even if a getter throws.
        TypedArray a = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdnView, 0, 0);

        try {
            setSize(a.getInteger(R.styleable.AdnView_adnSize, 0));
            setPublisherID(a.getString(R.styleable.AdnView_publisherID));
        } finally {
            a.recycle();
        }

        // The order matters: the id must be set first, because setAdplayUserKey calls init with
        // both the id and the key.
        setAdplayUserId(USER_ID);
        setAdplayUserKey(USER_KEY);

        VM5Log.d(TAG, "mSize = " + size);
        VM5Log.d(TAG, "mPublisherID = " + publisherId);

        // Starts the advertising-id lookup early, because loadAd cannot post a request until the
        // client id is valid.
        requestAAID();
    }

    public AdnView(Context context, String publisherId, int size) {
        super(context);

        handler = new MessageHandler(this);
        this.context = context;
        adplayManager = AdplayManager.getInstance();
        centralController = (AdplayCentralController)adplayManager.getObject(AdplayCentralController.class.getName(), this);

        setSize(size);
        setPublisherID(publisherId);
        setAdplayUserId(USER_ID);
        setAdplayUserKey(USER_KEY);

        requestAAID();
    }

    /**
     * Runs on the view's looper and keeps the state of the current ad between messages. PLAY_AD_ID
     * and PLAY_HITBUILDER store the id and builder. PLAY_CALLED_FROM_BANNER sets the flag that
     * later decides whether impression and click hits are sent here or by the banner path.
     */
    private static class MessageHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the view alive. Messages that arrive
         * after the view is collected are dropped.
         */
        private final WeakReference<AdnView> viewRef;

        private String adId;
        private AdHitBuilder hitBuilder;
        /**
         * True when startAdplay was called with isFromBanner set (arg1 == 1). For example, a
         * banner click gives arg1 1, so this is true, and the banner's own impression and click
         * hits stand in for the playable's.
         */
        private boolean interstitial;

        public MessageHandler(AdnView view) {
            viewRef = new WeakReference<AdnView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AdnView view = viewRef.get();
            if(view != null) {

                if(msg.what == PLAY_AD_ID) {
                    adId = (String)msg.obj;

                }else if(msg.what == PLAY_CALLED_FROM_BANNER) {
                    interstitial = msg.arg1 == 1 ? true:false;

                }else if(msg.what == PLAY_HITBUILDER) {
                    hitBuilder = (AdHitBuilder)msg.obj;

                }else if(msg.what == PLAY_SHOWN) {

                    // An impression is sent only for a playable started directly from the
                    // response. A banner-started playable already counted its impression through
                    // PLAY_BANNER_IMPRESSION.
                    if(!interstitial)
                        AdTracker.send(new AdImpressionBuilder(hitBuilder));
                    // The message is reused to pass on the launch kind: 1 for banner-started, 2
                    // for direct. dispatchMessage sends this as the value of the "imp" customer
                    // event.
                    msg.arg1 = interstitial ? 1:2;
                    view.dispatchMessage(msg, null, null);

                }else if(msg.what == PLAY_TRIAL_STOP) {
                    // arg1 carries the trial length in seconds, taken from onAdplayClosed. For
                    // example, closing after 12 seconds sends a trial hit with length 12.
                    AdTracker.send( new AdTrialBuilder(hitBuilder).setTrialLength( msg.arg1 ) );

                }else if(msg.what == PLAY_ON_CLICK) {
                    // Like the impression, the click is counted here only for a directly started
                    // playable. Banner clicks are counted in dispatchMessage.
                    if(!interstitial)
                        AdTracker.send(new AdClickBuilder(hitBuilder));
                }else
                    view.dispatchMessage(msg, adId, hitBuilder);
            }
        }

        public AdHitBuilder getHitBuilder() {
            return hitBuilder;
        }
    };

    /**
     * Handles messages passed on by MessageHandler, on the handler's thread. The banner codes are
     * ignored when no hit builder has been stored yet.
     */
    private void dispatchMessage(Message msg, String adId, AdHitBuilder hitBuilder) {
        if(msg.what == PLAY_BANNER_ON_CLICK && hitBuilder != null) {
            // start the playable only on the first banner click
            if(!clickTracked)
                startAdplay(adId, hitBuilder, true);
            // The flag is set after the first start, so every later click on the same banner sends
            // only a click hit.
            clickTracked = true;
            AdTracker.send(new AdClickBuilder(hitBuilder));

        }else if(msg.what == PLAY_BANNER_IMPRESSION && hitBuilder != null) {
            AdTracker.send(new AdImpressionBuilder(hitBuilder));
            // Each banner impression arms the one-shot refresh timer. That impression is the only
            // point where the banner refresh cycle restarts.
            startRefreshTimer();
        }else if(msg.what == PLAY_SHOWN) {
            // report impression to customer analytics
            if(centralController != null && centralController.getAnalytics() != null)
                centralController.getAnalytics().sendCustomerEvent(context, "imp", msg.arg1);

        }else if(msg.what == REFRESH_AD) {
            // just retry load ...
            retryLoad();
        }
    }

    /**
     * Runs only while the cached advertising id still reads "n/a". The lookup runs on its own
     * thread because the call may block, and loadAd polls the request until the client id becomes
     * valid.
     */
    private void requestAAID() {
        if(Constants.AAID.equals("n/a")) {
            VM5Log.d(TAG, "requestAAID");

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    Utils.getAAID(context);
                }
            })).start();
        }
    }

    /**
     * Replaces any banner or earlier video view with a new video view sized by publisherId and
     * size. It is centred with wrap-content bounds and the state moves to loading.
     */
    private void resetAdView() {
        removeAllViews();
        state = STATE_IDLE;

        adVideoView = new com.vm5.advideo.view.AdView(context, publisherId, size);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        params.bottomMargin = 0;
        params.gravity = Gravity.CENTER;

        addView(adVideoView, params);

        state = STATE_LOADING;
    }

    private void setAutoRefreshingEnabled(boolean isEnable) {
        autorefresh = isEnable;
    }

    public void closeAutoRefreshing() { setAutoRefreshingEnabled(false); }
    public void openAutoRefreshing() { setAutoRefreshingEnabled(true); }
    public void setPublisherID(String ID) { this.publisherId = ID; }
    public void setAdplayUserId(String userID) { this.adplayUserId = userID; }
    /**
     * Each call runs init again with the current id and key. The id setter alone does not
     * reinitialize the manager.
     */
    public void setAdplayUserKey(String userKey) {
        this.adplayUserKey = userKey;
        adplayManager.init(context, adplayUserId, adplayUserKey);
    }
    public void setSize(int size) { this.size = size; }
    public void setAdRequest(AdRequest request) { this.adRequest = request; }
    /**
     * Values below 30000 ms are ignored. For example, 15000 leaves the delay at its current value
     * and 60000 replaces it.
     */
    public void setRefreshingTime(long milliseconds) {
        if(milliseconds >= DEFAULT_REFRESH_MILLIS)
            refreshingTime = milliseconds;
    }

    /**
     * Reloading goes through the handler even from the UI thread, so it runs after any messages
     * already queued.
     */
    public void continueRequestingAd() {
        handler.sendMessage(handler.obtainMessage(REFRESH_AD));
    }

    /**
     * Does nothing until a banner request has been stored. Playable-only or video-only requests
     * are never reloaded this way.
     */
    private void retryLoad() {
        if(adRequest != null)
            loadAd(adRequest);
    }

    // waits until the AAID-based client id is valid, then posts the ad request
    public void loadAd(final AdRequest request) {
        // Precondition: request and its getAuid() result must not be null. An empty ad unit id is
        // replaced by the publisher id.
        if(Utils.isAndroidSupported()) {
            // Hidden until something is shown. The banner path makes the view visible in
            // handleAdResponse, and the video path makes it visible in onAdVideoStarted.
            setVisibility(View.GONE);
            if(request.getAuid().equals(""))
                request.setAuid(publisherId);

            clickTracked = false;

            Runnable startLoading = new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler's looper thread after the 200 ms post delay. Until the
                    // client id is valid it posts itself again after 10 ms; that id depends on the
                    // AAID lookup started in requestAAID.
                    if(!request.isCidValid()) {
                        VM5Log.e(TAG, "current cid: " + request.getCid());
                        VM5Log.e(TAG, "waiting for google AAID ...");
                        // Polls every 10 ms on the handler's thread until the background
                        // advertising-id lookup makes the client id valid. There is no limit on
                        // the number of retries.
                        handler.postDelayed(this, 10);
                        return;
                    }

                    VM5Log.d(TAG, "assigned ClientId: " +  request.getCid());

                    // Any older refresh timer is cancelled so it cannot reload while the new
                    // banner request is still pending.
                    if(request.getAdType().equals("banner")){
                        adRequest = request;
                        cancelRefreshTimer();
                    }
                    // Set before the post, because loadVideoAd reads the ad unit, app and client
                    // ids from this field when a video response comes back.
                    lastRequest = request;

                    // The callback is moved to the UI thread through the context, so the view must
                    // be built with an Activity context or the cast fails. On failure,
                    // onAdFetchFailed is called from whatever thread the HTTP client uses.
                    AdRequestClient.post(request, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleAdResponse(response);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if(listener != null)
                                listener.onAdFetchFailed();
                        }
                    });

                    // From here on, each time the window becomes visible again a reload is
                    // triggered.
                    requested = true;
                }
            };

            // The first client id check happens 200 ms after the call, and everything in the
            // Runnable runs on the handler's looper.
            handler.postDelayed(startLoading, 200);
        }
    }

    /**
     * Any missing key or wrong JSON type throws inside the try block and ends in onAdFetchFailed,
     * with no view change. Video replies read the first element of the "data" array, and other
     * replies read the "data" object.
     */
    private void handleAdResponse(JSONObject response) {
        VM5Log.d(TAG, "AdResponse received: " + response);
        try {

            if(response.getString("type").equals(AD_TYPE_VIDEO)) {

                JSONObject videoAdRes = response.getJSONArray("data").getJSONObject(0);
                // The anonymous subclass only fills the abstract methods, so the builder carries
                // the ids into the tracking builders made from it.
                final AdHitBuilder videoHitBuilder = new AdHitBuilder(context) {
                    @Override public String serialize() { return null; }
                    @Override public String getType() { return null; }
                };

                videoHitBuilder
                    .setCtvId(videoAdRes.getString("ctv_id"))
                    .setCmpId(videoAdRes.getString("cmp_id"))
                    .setSId(videoAdRes.getString("sid"))
                    .setHt(response.getLong("createdAt") + "")
                    .setAuid(publisherId);

                loadVideoAd(response, videoHitBuilder);

            }else {

                // Non-video replies must contain ctv_id, cmp_id, sid, store_link, timer,
                // adplay_id, content_type and, for banners, banner.
                JSONObject adResponse = response.getJSONObject("data");
                final AdHitBuilder hitBuilder = new AdHitBuilder(context) {
                    @Override public String serialize() { return null; }
                    @Override public String getType() { return null; }
                };

                hitBuilder
                    .setCtvId(adResponse.getString("ctv_id"))
                    .setCmpId(adResponse.getString("cmp_id"))
                    .setSId(adResponse.getString("sid"))
                    .setHt(response.getLong("createdAt") + "")
                    .setAuid(publisherId);

                // keep store_link for opening the store later
                storeLink = adResponse.getString("store_link");

                // timer
                long adplay_timer = adResponse.getLong("timer");
                // The timer is given in seconds. 0 picks the second suffix, the flow without a
                // countdown. A value such as 5 sets a 5 * 1000 = 5000 ms auto-start delay and
                // picks the countdown flow.
                if(adplay_timer == 0) // for timer=0, disable countdown timer
                    centralController.setUiFlowClassName(ADPLAY_UI_PACKAGE + UI_FLOW_CLASS_SUFFIXES[1]);
                else {
                    // for timer>0, enable countdown timer
                    AbstractUiFlow.setAutoStartDelayMills(adplay_timer*1000);
                    centralController.setUiFlowClassName(ADPLAY_UI_PACKAGE + UI_FLOW_CLASS_SUFFIXES[0]);
                }

                String adplayId = adResponse.getString("adplay_id");
                // Both values are queued before any banner message can be queued, so the handler
                // already holds this ad's id and builder when the first impression or click is
                // handled.
                handler.sendMessage(handler.obtainMessage(PLAY_AD_ID, adplayId));
                handler.sendMessage(handler.obtainMessage(PLAY_HITBUILDER, hitBuilder));

                // An interstitial starts the playable at once as a direct launch. Any other
                // content type is shown as a banner first.
                if(adResponse.getString("content_type").equals("interstitial")) {
                    startAdplay(adplayId, hitBuilder, false);

                } else {

                    if(banner == null)
                        banner = new com.vm5.adplay.ui.AdplayBanner(context, handler);

                    final int screenWidth = Utils.getScreenPixelSize(context).x;
                    // Despite its name, heightDp holds a pixel height. The banner keeps a 640:100
                    // width-to-height ratio.
                    int heightDp = getBannerHeightPx(isNoPhoneDevice());

                    FrameLayout.LayoutParams params = null;
                    // Full width is used when the 640:100 banner would be wider than the screen,
                    // or when the size is 2 on a portrait phone. For example, a 150 px height
                    // needs 960 px, so a 720 px wide screen gets 720 by 720 * 100 / 640 = 112 px.
                    if ((heightDp * 640 / 100 > screenWidth) || (size == 2 && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !isNoPhoneDevice())) {
                        params = new FrameLayout.LayoutParams(screenWidth, (screenWidth * 100 / 640));
                    }
                    else {
                        // Otherwise the banner is exactly 640:100 at that height. For example, a
                        // 150 px height on a 1080 px screen gives 960 by 150.
                        params = new FrameLayout.LayoutParams(heightDp * 640 / 100, heightDp);
                    }

                    params.gravity = Gravity.CENTER;
                    banner.setLayoutParams(params);
                    banner.fetchImageWithPath(adResponse.getString("banner"));

                    // Whatever view was shown before, banner or video, is removed before the
                    // banner is attached. The listener is set before the banner is added so its
                    // load callbacks reach this view.
                    removeAllViews();
                    state = STATE_IDLE;
                    banner.setPlayBannerListener(this);
                    addView(banner);
                    setVisibility(View.VISIBLE);
                    state = STATE_SHOWN;
                }
            }

            return;

        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null)
                listener.onAdFetchFailed();
        }
    }

    /**
     * The hit builder and handler are stored in static AbstractUiFlow fields, so the view that
     * started a playable most recently receives the UI flow messages. Readiness comes back through
     * onAdplayReady, which calls notifyPlayableShow.
     */
    private void startAdplay(String adId, AdHitBuilder hitBuilder, boolean isFromBanner) {
        AbstractUiFlow.setAdHitBuilder(hitBuilder);
        AbstractUiFlow.setMsgHandler(handler);

        // The launch kind is queued before prepare, so the handler learns it before any message
        // that is queued later.
        handler.sendMessage(handler.obtainMessage(PLAY_CALLED_FROM_BANNER, isFromBanner ? 1:0, 0));
        adplayManager.setListener(this);
        adplayManager.prepare(adId);
    }

    private void loadVideoAd(JSONObject adResponse, AdHitBuilder hitBuilder) {

        resetAdView();

        adVideoView.setAdViewListener(this);
        adVideoView.setAdHitBuilder(hitBuilder);

        // The ids come from lastRequest, which was set when this response's request was posted,
        // and the download pool size is 2.
        AdVideoRequest videoRequest = new AdVideoRequest.Builder()
                .AdUnitId(lastRequest.getAuid())
                .AppId(lastRequest.getApplicationId())
                .DownloadPoolSize(2)
                .Cid(lastRequest.getCid())
                .build();

        adVideoView.loadAd(adResponse, videoRequest);
    }

    /**
     * When the prepared playable is ready, it gets the stored store link and is shown, and the
     * banner refresh is stopped. Otherwise, the store link is opened directly when it starts with
     * "http" or "market".
     */
    public void notifyPlayableShow() {
        if(adplayManager != null) {
            if(adplayManager.isReady()) {
                VM5Log.d(TAG, "mAdplayManager.show()");
                centralController.getAdResponse().setStoreUrl(storeLink);
                adplayManager.show();
                cancelRefreshTimer();
            } else {
                // open the store link directly; fall back to the original link
                if(storeLink != null && (storeLink.startsWith("http") || storeLink.startsWith("market"))) {
                    // The rewritten link is tried first. If no activity can handle it, the raw
                    // store link is tried. If that also fails, only a log line is written.
                    String marketLink = com.vm5.adplay.utils.Utils.replaceGooglePlayLink(storeLink);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException anfe2) {
                            VM5Log.d(TAG, "No activity handles the store link.");
                        }
                    } finally {
                        // track the download
                        AdTracker.send(new AdDownloadBuilder(handler.getHitBuilder()));
                        // The download hit is sent whether or not an activity opened. Clearing the
                        // link means a second call for the same response opens nothing.
                        storeLink = null;
                    }
                } else {
                    // Reached when the playable is not ready and no usable store link is left.
                    VM5Log.d(TAG, "OMG, the banner is stuck!");
                }
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == VISIBLE) {
            VM5Log.d(TAG, "onWindowVisibilityChanged: VISIBLE");
            // Becoming visible again after an earlier request reloads the last banner request
            // through the handler. Becoming invisible only clears the flag that the refresh timer
            // checks.
            visible = true;

            // refresh only if an ad was requested before
            if(requested)
                continueRequestingAd();
        } else {
            VM5Log.d(TAG, "onWindowVisibilityChanged: INVISIBLE");
            visible = false;
        }
    }

    /**
     * Synchronized on the view, the same lock the timer task takes, so creating, cancelling and
     * clearing refreshTimer never overlap.
     */
    private synchronized void startRefreshTimer() {
        if(autorefresh) {
            if(refreshTimer == null)
                refreshTimer = new Timer();

            // Fires once after refreshingTime on the Timer's own thread. It sends REFRESH_AD
            // through the handler so the reload runs on the handler's thread.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // If the window is hidden when the timer fires, the refresh is skipped and not
                    // rescheduled. The next reload then comes from the visibility change.
                    if (visible) {
                        VM5Log.d(TAG, "Refresh AdplayBanner");
                        handler.sendMessage(handler.obtainMessage(REFRESH_AD));
                    } else {
                        VM5Log.d(TAG, "AdplayBanner is invisible, not refresh ad");
                    }

                    // The timer ends itself after its single task, so the next banner impression
                    // creates a new Timer.
                    synchronized (AdnView.this) {
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                            refreshTimer = null;
                        }
                    }
                }
            }, refreshingTime);

            VM5Log.d(TAG, "start AdplayBanner Timer");
        }
    }

    private synchronized void cancelRefreshTimer() {
        if (refreshTimer != null) {
            VM5Log.d(TAG, "cancel AdplayBanner Timer");
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private static final String ADPLAY_UI_PACKAGE = "com.vm5.adplay.ui";

    // list of suffix for different UI flow
    private static final String[] UI_FLOW_CLASS_SUFFIXES = {".AdnUiFlowCountdown",
                                                            ".AdnUiFlowNoCountdown"};
	
    private static final String AD_TYPE_VIDEO = "video";
    private static final String AD_TYPE_PLAYABLE = "playable";

    /**
     * True when the device reports no telephony radio. Such devices are not given the full-width
     * rule for size 2.
     */
    private boolean isNoPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Every combination of orientation and phone type currently gives 50 dp converted to pixels.
     */
    private int getBannerHeightPx(boolean isNoPhone){
        int heightPx = 0;
        int orientation = context.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(isNoPhone) {
                heightPx =  (int) Utils.convertDpToPixel(50, context);
            } else {
                heightPx =  (int) Utils.convertDpToPixel(50, context);
            }
        } else {
            if(isNoPhone) {
                heightPx = (int) Utils.convertDpToPixel(50, context);
            } else {
                heightPx = (int) Utils.convertDpToPixel(50, context);
            }
        }

        return heightPx;
    }

    public void setAdnListener(AdnListener listener) { this.listener = listener; }

    // implementing AdplayBannerListener interface
    @Override
    public void onAdExhausted() {
        // Only a shown or loading ad reports exhaustion. With auto-refresh on, the last banner
        // request is then loaded again.
        if(state != STATE_IDLE) {
            if (listener != null)
                listener.onAdExhausted();
            if (autorefresh)
                continueRequestingAd();
        }
    }

    @Override
    public void onAdplayBannerFailedToLoad(AdRequest.AdnErrorCode errorCode) {
        // The listener gets both the specific banner error and the generic fetch failure.
        if (listener != null)
            listener.onAdplayBannerFailedToLoad(errorCode);
        if (listener != null)
            listener.onAdFetchFailed();
    }

    @Override
    public void onAdplayBannerLeftApplication() {
        if (listener != null)
            listener.onAdplayBannerLeftApplication();
    }

    @Override
    public void onAdplayBannerLoaded(AdplayBanner adView) {
        if (listener != null)
            listener.onAdplayBannerLoaded(adView);

        if (listener != null)
            listener.onAdFetchSuccess();
    }

    // implementing AdplayListener interface
    @Override
    public void onAdplayReady(String ad_id) {
        if(listener != null)
            listener.onAdplayReady(ad_id);

        VM5Log.e(TAG, "onAdplayReady("+ ad_id + ")");

        notifyPlayableShow();
    }

    @Override
    public void onAdplayShown(String ad_id) {
        if(listener != null)
            listener.onAdplayShown(ad_id);

        // handler.interstitial is read directly, without a message. It is false for a direct
        // launch, so only playables that were not started from a banner report fetch success.
        if(listener != null && !handler.interstitial)
            listener.onAdFetchSuccess();

        VM5Log.d(TAG, "onAdplayShown(" + ad_id + ")");
        handler.sendMessage(
                handler.obtainMessage(PLAY_SHOWN));
    }

    @Override
    public void onAdplayError(String ad_id, AdplayErrorCode errno) {
        if(listener != null)
            listener.onAdplayError(ad_id, errno);

        // A banner-started playable error is not reported as a fetch failure, because its banner
        // already loaded.
        if(listener != null && !handler.interstitial)
            listener.onAdFetchFailed();

        VM5Log.d(TAG, "onAdplayError(" + ad_id + "): " + errno);

        // open the store link directly; fall back to the original link
        if(storeLink != null && (storeLink.startsWith("http") || storeLink.startsWith("market"))) {
            // On a playable error the user is sent to the store link, using the same fallback,
            // download hit and one-time clearing as notifyPlayableShow.
            String marketLink = com.vm5.adplay.utils.Utils.replaceGooglePlayLink(storeLink);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anfe2) {
                    VM5Log.d(TAG, "No activity handles the store link.");
                }
            } finally {
                // track the download
                AdTracker.send(new AdDownloadBuilder(handler.getHitBuilder()));
                storeLink = null;
            }
        }
    }

    @Override
    public void onAdplayFinished(String ad_id) {
        if(listener != null)
            listener.onAdplayFinished(ad_id);

        VM5Log.d(TAG, "onAdplayFinished("+ ad_id + ")");
    }

    @Override
    public void onAdplayClosed(String ad_id, AdplayCloseCode code, int trial_sec) {
        if(listener != null)
            listener.onAdplayClosed(ad_id, code, trial_sec);

        // A close that goes to the store counts as a download, but only if the handler already
        // holds a hit builder.
        if( (code == AdplayCloseCode.CLOSE_TOSTORE) && (handler.getHitBuilder() != null) )
            AdTracker.send(new AdDownloadBuilder( handler.getHitBuilder() ));

        VM5Log.d(TAG, "onAdplayClosed(" + ad_id + ", " + trial_sec + "): " + code);

        // stop trial hits
        handler.sendMessage(handler.obtainMessage(PLAY_TRIAL_STOP, trial_sec, 0));

        // Every close reloads the last banner request, even when auto-refresh is off. It does
        // nothing if no banner request was stored.
        continueRequestingAd();
    }

    // implementing AdViewListener
    @Override
    public void onAdVideoFailedToLoad(AdVideoRequest.AdVideoErrorCode errorCode) {
        if(listener != null)
            listener.onAdVideoFailedToLoad(errorCode);

        VM5Log.d(TAG, "onAdVideoFailedToLoad: " + errorCode);

        if(listener != null)
            listener.onAdFetchFailed();
    }
    @Override
    public void onAdVideoLeftApplication() {
        if(listener != null)
            listener.onAdVideoLeftApplication();
        VM5Log.d(TAG, "onAdVideoLeftApplication");
    }

    @Override
    public void onAdVideoOpened() {
        if(listener != null)
            listener.onAdVideoOpened();
        VM5Log.d(TAG, "onAdVideoOpened");
    }

    @Override
    public void onAdVideoLoaded(com.vm5.advideo.view.AdView adView) {
        if(listener != null)
            listener.onAdVideoLoaded(adView);
        VM5Log.d(TAG, "onAdVideoLoaded: " + adView);
    }

    @Override
    public void onAdDownloaded(AdVideoModel video) {
        if(listener != null)
            listener.onAdDownloaded(video);
        VM5Log.d(TAG, "onAdDownloaded: " + video);
    }

    @Override
    public void onAdVideoStarted(AdVideoModel video) {
        if(listener != null)
            listener.onAdVideoStarted(video);

        if(listener != null)
            listener.onAdFetchSuccess();

        VM5Log.d(TAG, "onAdVideoStarted: " + video);
        // This is the point where a video ad makes the view visible, which undoes the GONE set in
        // loadAd.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdListCheckFinished(ArrayList<AdVideoModel> videos) {
        if(listener != null)
            listener.onAdListCheckFinished(videos);
        VM5Log.d(TAG, "onAdListCheckFinished: " + videos);
    }
}
