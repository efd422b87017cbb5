/*
 * Drives one ad through its life: init validates the app id and key and starts loading common
 * resources, prepare validates and requests an ad on a worker thread, and the response triggers ad
 * resource downloads, after which the ad is ready. show then launches AdplayActivity, which
 * reports back through shownAd, finishAd, closeAd or errorAd. Results reach the caller only
 * through the AdplayListener; the int return codes only say whether a call was accepted. A private
 * HandlerThread serialises resource-ready/error messages, ad expiry and the release of Analytics
 * objects. The state field gates each entry point, and resetInitState returns to INIT after every
 * failure or close.
 */
package com.vm5.adplay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.vm5.adplay.AdplayActivity;
import com.vm5.adplay.AdplayCloseCode;
import com.vm5.adplay.AdplayErrorCode;
import com.vm5.adplay.AdplayListener;
import com.vm5.adplay.Constants;
import com.vm5.adplay.network.AdplayRequestClient;
import com.vm5.adplay.utils.AdLog;
import com.vm5.adplay.utils.Analytics;
import com.vm5.adplay.utils.Utils;

import extlibs.com.ext.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a Handler.Callback, handleMessage runs on handlerThread, not on the thread that calls init,
 * prepare or show.
 */
public class AdplayCentralController implements Handler.Callback {

    private static final String LOG_TAG = "AdplayCentralController";
    private static final String ENGINEERING_SUFFIX = "_vm5dev";

    /* variables from init */
    private Context context;
    /**
     * initAnalytics covers one init and is released once init finishes or fails; adAnalytics
     * belongs to the most recently accepted prepare.
     */
    private Analytics initAnalytics = null, adAnalytics = null;
    private AdplayResponse adResponse = null;
    private String appId = null;
    private String apiKey = null;
    private String requestedLanguage = null;
    private String currentLanguage = null;
    private String uniqueId = null;
    private String adId = null;
    private String googleAdId = null;
    private AdplayListener listener = null;
    private boolean engineeringMode = false; // engineering ad
    /**
     * Turns true only in handleMessage on MSG_COMMON_RESOURCE_READY; until then every prepare is
     * refused with -8.
     */
    private boolean commonResourceReady = false;

    private int state = Constants.STATE_INIT;
    private ResourceLoader resourceLoader = null;
    private WordingData wordingData = null;
    private String uiFlowClassName = null;

    /* handle sending its own message */
    private HandlerThread handlerThread = new HandlerThread(
            this.getClass().getSimpleName() + ":Handler", Process.THREAD_PRIORITY_AUDIO);
    /**
     * The same handler is given to ResourceLoader, so resource results, expiry timers and
     * analytics releases all share one queue.
     */
    private Handler handler;

    public AdplayCentralController() {
        // receive the async response from other threads
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    public void init(Context context, String appId, String apiKey) {
        // Runs before any validation, so even a rejected init cancels the expiry timer of an ad
        // that is already ready.
        removeExpiredMessage();

        if (context == null) {
            AdLog.e(LOG_TAG, "Invalid init Context.");
            // The error is tagged "INIT" in place of an ad id; no analytics is created because
            // Analytics needs a context.
            notifyListenerError("INIT", AdplayErrorCode.ERR_BAD_REQUEST);
            return;
        }

        // The ad id is fetched on its own thread; prepares that run before it finishes pass a null
        // id to their analytics.
        new Thread(new GoogleAdIdRetriever(context)).start();

        this.context = context;
        commonResourceReady = false;

        // Created before the input checks so that bad requests and unsupported devices are still
        // recorded.
        initAnalytics = createAnalytics(this.context, appId, null);
        initAnalytics.sendStateEvent(context, "init");

        // check app id & api key format
        if (appId == null || apiKey == null || appId.contains(" ")) {
            AdLog.e(LOG_TAG, "Invalid init input.");
            initAnalytics.sendStateEvent(context, "init_bad_request");
            notifyListenerError("INIT", AdplayErrorCode.ERR_BAD_REQUEST);

            // Clearing appId and apiKey makes isInitialized false, so a later prepare or show
            // fails with ERR_NO_INIT instead of using a previous init's values.
            this.appId = null;
            this.apiKey = null;

            // release analytics
            handler.sendEmptyMessage(Constants.MSG_RELEASE_INIT_ANALYTICS);
            return;
        }

        // check os
        if (!Utils.isAndroidSupported()) {
            AdLog.e(LOG_TAG, "Your device is not supported.");
            initAnalytics.sendStateEvent(context, "init_os_not_support");
            notifyListenerError("INIT", AdplayErrorCode.ERR_OS_NOT_SUPPORT);

            this.appId = null;
            this.apiKey = null;

            // release analytics
            handler.sendEmptyMessage(Constants.MSG_RELEASE_INIT_ANALYTICS);
            return;
        }

        // strip the engineering suffix from the app id
        final int index = appId.indexOf(ENGINEERING_SUFFIX);
        if (index != -1) {
            this.appId = appId.substring(0, index);
            engineeringMode = true;
        }
        else {
            this.appId = appId;
            engineeringMode = false;
        }

        this.apiKey = apiKey;
        this.uniqueId = Utils.getUniqueId(this.context);

        // Load resources
        resourceLoader = new ResourceLoader(context, handler);
        // init returns before loading ends; MSG_COMMON_RESOURCE_ERROR is only logged, so after a
        // failed load prepare keeps returning -8 until init is called again.
        resourceLoader.loadCommonResources();

        AdLog.i(LOG_TAG, "Init valid");
    }

    /**
     * Returns 0 when the request is started and -1 to -8 for each rejection; checks run in order,
     * so the first failing one picks the code, e.g. uninitialized and offline gives -3, not -6.
     */
    public int prepare(final String adId) {
        if (context == null) {
            AdLog.e(LOG_TAG, "prepare with null context.");
            notifyListenerError(adId, AdplayErrorCode.ERR_BAD_REQUEST);
            return -1;
        }

        // Analytics is created before the checks so that even rejected prepares are recorded under
        // this ad id. A rejected prepare releases its own analytics and leaves the current ad's.
        final Analytics analytics = createAnalytics(this.context, this.appId, adId);
        // googleAdId may still be null here if GoogleAdIdRetriever has not finished.
        analytics.setGoogleAdId(googleAdId);
        analytics.sendStateEvent(context, "prepare");

        if (adId == null) {
            // msg the listener first
            analytics.sendStateEvent(context, "prepare_bad_adid");
            notifyListenerError(adId, AdplayErrorCode.ERR_BAD_REQUEST);
            releaseAnalytics(analytics);
            return -2;
        }

        // check initialization
        if (!isInitialized()) {
            analytics.sendStateEvent(context, "prepare_init_invalid");
            notifyListenerError(adId, AdplayErrorCode.ERR_NO_INIT);
            releaseAnalytics(analytics);
            return -3;
        }

        // A READY ad does not block a new prepare; only PREPARING and SHOW are refused.
        if (getState() == Constants.STATE_PREPARING) {
            analytics.sendStateEvent(context, "prepare_under_preparing");
            notifyListenerError(adId, AdplayErrorCode.ERR_UNDER_PREPARING);
            releaseAnalytics(analytics);
            return -4;
        }

        if (getState() == Constants.STATE_SHOW) {
            analytics.sendStateEvent(context, "prepare_under_showing");
            notifyListenerError(adId, AdplayErrorCode.ERR_UNDER_SHOWING);
            releaseAnalytics(analytics);
            return -5;
        }

        // check connection
        if (!Utils.isNetworkAvailable(this.context)) {
            AdLog.e(LOG_TAG, "You did not connect to network.");
            analytics.sendStateEvent(context, "prepare_no_network");
            notifyListenerError(adId, AdplayErrorCode.ERR_NETWORK_ERROR);
            releaseAnalytics(analytics);
            return -6;
        }
        //check if connection is fast enough:
        if (!Utils.isFastNetwork(this.context)) {
            AdLog.e(LOG_TAG, "Your network is not good enough.");
            analytics.sendStateEvent(context, "prepare_badnet");
            notifyListenerError(adId, AdplayErrorCode.ERR_NETWORK_ERROR);
            releaseAnalytics(analytics);
            return -7;
        }

        /**
         * check common resource is ready
         */
        if (!commonResourceReady) {
            AdLog.e(LOG_TAG, "Common resource is not ready yet.");
            analytics.sendStateEvent(context, "prepare_common_resource_failed");
            notifyListenerError(adId, AdplayErrorCode.ERR_DOWNLOAD_ERROR);
            releaseAnalytics(analytics);
            return -8;
        }

        // Accepted: a ready ad being replaced loses its expiry and its analytics.
        removeExpiredMessage();
        // The release is only posted, and the handler clears adAnalytics only if it still holds
        // that same object, so assigning the new analytics on the next line is not undone.
        releaseAnalytics(adAnalytics);
        adAnalytics = analytics;
        this.adId = adId;
        // PREPARING makes any further prepare return -4 until the response handling either reaches
        // READY or calls resetInitState.
        setState(Constants.STATE_PREPARING);

        AdLog.i(LOG_TAG, "Prepare valid");

        // start ad request
        new Thread(new Runnable() {

            @Override
            public void run() {
                adAnalytics.sendStateEvent(context, "ad_request");
                // Reads the adId field when the thread runs, not the prepare argument.
                AdplayRequestClient.request(context, appId, apiKey, AdplayCentralController.this.adId,
                        uniqueId, adAnalytics.getSessionId(), new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        AdLog.e(LOG_TAG, "AdplayRequestClient request failed: "
                                + statusCode + ": " + errorResponse);

                        // If the body has no string "message", getString throws, errMsg stays
                        // "null-response", and the error falls through to ERR_SERVER_ERROR.
                        String errMsg = Constants.ERR_NULL_RESPONSE;
                        if (errorResponse == null) {
                            adAnalytics.sendStateEvent(context,
                                    "prepare_server_error", Constants.ERR_NULL_RESPONSE);
                        }
                        else {
                            try {
                                errMsg = errorResponse.getString("message");
                            } catch (JSONException e) {
                                // ignore this error
                            }
                            adAnalytics.sendStateEvent(context,
                                    "prepare_server_error", errMsg);
                        }

                        // For example "fail to request vm" gives ERR_NO_VM, "this ad is expired"
                        // gives ERR_BAD_REQUEST, and any other text gives ERR_SERVER_ERROR.
                        if (errMsg.equals(Constants.ERR_NO_VM))
                            notifyListenerError(AdplayCentralController.this.adId,
                                    AdplayErrorCode.ERR_NO_VM);
                        else if (errMsg.equals(Constants.ERR_AD_EXPIRED)
                                || errMsg.equals(Constants.ERR_INVALID_SIGN)
                                || errMsg.equals(Constants.ERR_INVALID_UID)
                                || errMsg.equals(Constants.ERR_NO_AD))
                            notifyListenerError(AdplayCentralController.this.adId,
                                    AdplayErrorCode.ERR_BAD_REQUEST);
                        else
                            notifyListenerError(AdplayCentralController.this.adId,
                                    AdplayErrorCode.ERR_SERVER_ERROR);

                        // Returning to INIT lets the caller prepare again; resetInitState also
                        // posts the release of adAnalytics.
                        resetInitState();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        AdLog.e(LOG_TAG, "AdplayRequestClient request failed: "
                                + statusCode);
                        adAnalytics.sendStateEvent(context,
                                "prepare_server_error", Constants.ERR_NULL_RESPONSE);
                        notifyListenerError(AdplayCentralController.this.adId, AdplayErrorCode.ERR_SERVER_ERROR);

                        resetInitState();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        AdLog.d(LOG_TAG, "AdplayRequestClient request success: "
                                + response.toString());

                        // Validity is checked afterwards in handleAdResponse, not during
                        // construction.
                        adResponse = new AdplayResponse(response);

                        // start resource downloader to handle the ad resource
                        handleAdResponse();
                    }
                });
            }
        }).start();

        return 0;
    }

    /**
     * Returns 0 once the activity is started, or -1 and -3 to -7 on rejection; there is no -2.
     */
    public int show() {

        if (context == null) {
            AdLog.e(LOG_TAG, "show with null context.");
            notifyListenerError("SHOW", AdplayErrorCode.ERR_BAD_REQUEST);
            return -1;
        }

        // adAnalytics is null after a reset has released it, so a show at that point still records
        // its events under a fresh object.
        if (adAnalytics == null) {
            AdLog.e(LOG_TAG, "show with null mAnalytics.");
            adAnalytics = createAnalytics(context, appId, adId);
        }
        adAnalytics.sendStateEvent(context, "show");

        // check initialization
        if (!isInitialized()) {
            AdLog.e(LOG_TAG, "show without initialization");
            adAnalytics.sendStateEvent(context, "show_init_invalid");
            notifyListenerError(adId, AdplayErrorCode.ERR_NO_INIT);
            return -3;
        }

        if (getState() == Constants.STATE_SHOW) {
            AdLog.e(LOG_TAG, "call show under showing");
            adAnalytics.sendStateEvent(context, "show_under_showing");
            notifyListenerError(adId, AdplayErrorCode.ERR_UNDER_SHOWING);
            return -4;
        }

        // A ready ad that expired has been moved back to INIT, so show then returns -5.
        if (!isReady()) {
            AdLog.e(LOG_TAG, "Ad is not ready yet");
            adAnalytics.sendStateEvent(context, "show_not_ready");
            notifyListenerError(adId, AdplayErrorCode.ERR_NOT_READY);
            return -5;
        }

        // check connection
        if (!Utils.isNetworkAvailable(this.context)) {
            AdLog.e(LOG_TAG, "You did not connect to network.");
            adAnalytics.sendStateEvent(context, "show_no_network");
            notifyListenerError(adId, AdplayErrorCode.ERR_NETWORK_ERROR);
            return -6;
        }

        //check if connection is fast enough:
        if (!Utils.isFastNetwork(this.context)) {
            AdLog.e(LOG_TAG, "Your network is not good enough.");
            adAnalytics.sendStateEvent(context, "show_badnet");
            notifyListenerError(adId, AdplayErrorCode.ERR_NETWORK_ERROR);
            return -7;
        }

        // Cancelled before showing so the expiry timer cannot fail the ad while it is on screen.
        removeExpiredMessage();

        setState(Constants.STATE_SHOW);

        // start AdplayActivity
        final Intent intent = new Intent(context, AdplayActivity.class);

        intent.putExtra(Constants.ADPLAY_SDK_VERSION,
                Constants.ADPLAY_SDK_VERSION);

        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context such as the application context.
        if (context instanceof Activity == false) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        context.startActivity(intent);

        return 0;
    }

    public String getSavedGoogleAdId() {
        return googleAdId;
    }

    /**
     * The requested code is only used by the next handleAdResponse; getLanguage returns the
     * resolved code, which is null before the first ad response.
     */
    public void setLanguage(String language) {
        if (language == null) {
            AdLog.e(LOG_TAG, "setLanguage null input");
            return;
        }

        requestedLanguage = language;
    }

    public String getLanguage() {
        return currentLanguage;
    }

    public void setListener(AdplayListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return getState() == Constants.STATE_READY;
    }

    /*
     * For abnormal case
     */
    public void errorAd(AdplayErrorCode code) {
        notifyListenerError(adId, code);
        resetInitState();
    }

    /*
     * For normal case
     */
    public void closeAd(int type, int trial_sec) {
        if (listener != null) {
            if (type == Constants.CLOSE_TYPE_TOSTORE) {
                listener.onAdplayClosed(adId, AdplayCloseCode.CLOSE_TOSTORE, trial_sec);
            } else if (type == Constants.CLOSE_TYPE_UNKNOWN) {
                listener.onAdplayClosed(adId, AdplayCloseCode.CLOSE_SYSTEM_LEAVE, trial_sec);
            } else if (type == Constants.CLOSE_TYPE_BACKKEY) {
                listener.onAdplayClosed(adId, AdplayCloseCode.CLOSE_SYSTEM_BACKKEY, trial_sec);
            } else if (type == Constants.CLOSE_TYPE_BUTTON) {
                listener.onAdplayClosed(adId, AdplayCloseCode.CLOSE_BUTTON, trial_sec);
            } else if (type == Constants.CLOSE_TYPE_TRIAL_END) {
                listener.onAdplayClosed(adId, AdplayCloseCode.CLOSE_TRIAL_END, trial_sec);
            } else {
                AdLog.e(LOG_TAG, "Should not enter here: close type = " + type);
            }
        }
        resetInitState();
    }

    public void shownAd() {
        if (listener != null) {
            listener.onAdplayShown(adId);
        }
    }

    public void finishAd() {
        if (listener != null) {
            listener.onAdplayFinished(adId);
        }
    }

    public void setUiFlowClassName(String name) {
        uiFlowClassName = name;
    }

    public String getUiFlowClassName() {
        return uiFlowClassName;
    }

    public AdplayResponse getAdResponse() {
        return adResponse;
    }

    public boolean isEngineeringMode() {
        return engineeringMode;
    }

    /**
     * Requires an init that passed validation, since resourceLoader is only created there.
     */
    public ResourceManager getResourceManager() {
        return resourceLoader.getResourceManager();
    }

    public Analytics getAnalytics() {
        return adAnalytics;
    }

    public WordingData getWordingData() {
        return wordingData;
    }

    /* private functions */

    private int getState() {
        return this.state;
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Called from the request's onSuccess with the response just parsed; on success it ends by
     * starting the ad downloads and leaves the state at PREPARING.
     */
    private void handleAdResponse() {
        // check response validation
        if (adResponse == null) {
            AdLog.e(LOG_TAG, "onAdReceived: null response");
            adAnalytics.sendStateEvent(context, "prepare_server_error", Constants.ERR_NULL_RESPONSE);
            notifyListenerError(adId, AdplayErrorCode.ERR_SERVER_ERROR);
            resetInitState();
            return;
        }

        if (!adResponse.isValid()) {
            AdLog.e(LOG_TAG, "onAdReceived: invalid mResponse. ");
            adAnalytics.sendStateEvent(context, "prepare_server_error", Constants.ERR_INVALID_RESPONSE);
            notifyListenerError(adId, AdplayErrorCode.ERR_SERVER_ERROR);
            resetInitState();
            return;
        }

        adAnalytics.sendStateEvent(context, "ad_response");

        // handle language prefix, check language is supported or not
        currentLanguage = resolveLanguage(requestedLanguage, adResponse.getLang());

        // update campaign id and apkid info
        adAnalytics.setApkId(adResponse.getApkId());
        adAnalytics.setCampaignId(adResponse.getCampaignId());

        // handle ad resource
        final String backgroundUrl = adResponse.getBackgroundUrl();
        final String iconUrl = adResponse.getIconUrl();
        final String tutorialUrl = adResponse.getTutorialUrl();

        // resource keys: -100 background, -102 icon, -103 tutorial
        final HashMap<Integer, String> urls = new HashMap<Integer, String>();
        if (backgroundUrl != null)
            urls.put(-100, backgroundUrl);
        if (iconUrl != null)
            urls.put(-102, iconUrl);
        if (tutorialUrl != null)
            urls.put(-103, tutorialUrl);

        // start ad resource download
        resourceLoader.loadAdResources(urls);
    }

    /**
     * The state is INIT before the listener hears of the error, so the listener may call prepare
     * again from within its callback.
     */
    private void failAd(AdplayErrorCode code) {
        resetInitState();
        notifyListenerError(adId, code);
    }

    private void handleAdResourceReady() {
        // The tolerance is in seconds, e.g. 300 schedules MSG_AD_EXPIRED 300000 ms later.
        int expired_second = adResponse.getExpiredTolerance();
        handler.sendEmptyMessageDelayed(Constants.MSG_AD_EXPIRED,
                expired_second * 1000);
        AdLog.d(LOG_TAG, "onAdReady: schedule ad expired time = " + expired_second);

        adAnalytics.sendStateEvent(context, "prepare_ready");

        // READY is set before the listener callback, so a show called from onAdplayReady passes
        // isReady.
        setState(Constants.STATE_READY);

        if (listener != null) {
            listener.onAdplayReady(adId);
        }
    }

    /**
     * True only after an init that passed its checks has set context, appId and apiKey.
     */
    private boolean isInitialized() {
        boolean init = true;
        if (context == null || appId == null || apiKey == null)
            init = false;

        return init;
    }

    private void notifyListenerError(String adId, AdplayErrorCode code) {
        if (listener != null)
            listener.onAdplayError(adId, code);
    }

    private Analytics createAnalytics(Context context, String appId, String adId) {
        return createAnalytics(context, appId, adId, null);
    }

    private Analytics createAnalytics(Context context, String appId, String adId, String impression) {
        return new Analytics(context, appId, null, adId, impression, null);
    }

    /**
     * Example: with the requested code unsupported and the system language in the wording file's
     * list, the system code wins; if neither is listed, the server code is used without checking
     * support.
     */
    private String resolveLanguage(String selectedCode, String serverCode) {
        String result = null;

        // setLanguage() > system language > server language
        selectedCode = WordingData.transLanguage(selectedCode);
        serverCode = WordingData.transLanguage(serverCode);
        String systemCode = Utils.getSystemLanguage();
        systemCode = WordingData.transLanguage(systemCode);

        String wordingFile = resourceLoader.getResourceManager().getFilePath("adplay_wording.json");

        // check the language is supported or not
        ArrayList<String> support_list = WordingData.getSupportedLanguage(wordingFile);
        AdLog.d(LOG_TAG, "support_list = " + support_list.toString());

        if (selectedCode != null && WordingData.isSupportedLanguage(selectedCode, support_list)) {
            result = selectedCode;
        } else if (systemCode != null && WordingData.isSupportedLanguage(systemCode, support_list)) {
            result = systemCode;
        } else {
            result = serverCode;
        }
        return result;
    }

    /* handle AdplayCentralController needed states */
    private void resetInitState() {
        AdLog.d(LOG_TAG, "resetInitState");
        setState(Constants.STATE_INIT);

        releaseAnalytics(adAnalytics);
    }

    /**
     * Removing pending messages for the same object first keeps at most one queued release per
     * Analytics, so repeated calls collapse into one.
     */
    private void releaseAnalytics(Analytics analytics) {
        if (analytics != null) {
            handler.removeMessages(Constants.MSG_RELEASE_ANALYTICS, analytics);
            handler.obtainMessage(Constants.MSG_RELEASE_ANALYTICS, analytics).sendToTarget();
        }
    }

    /**
     * The check only decides whether to log; the removal always runs.
     */
    private void removeExpiredMessage() {

        if (handler.hasMessages(Constants.MSG_AD_EXPIRED)) {
            AdLog.d(LOG_TAG, "removeQueuingExpiredMessage");
        }
        handler.removeMessages(Constants.MSG_AD_EXPIRED);
    }

    /**
     * Holds the application context rather than the one passed in; it writes googleAdId and
     * updates initAnalytics only if init analytics has not been released yet.
     */
    private class GoogleAdIdRetriever implements Runnable {
        private Context appContext;

        public GoogleAdIdRetriever(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            googleAdId = Utils.getGoogleAdId(appContext);
            AdLog.d(LOG_TAG, "retrieveGoogleAdId = " + googleAdId);

            if (initAnalytics != null) {
                initAnalytics.setGoogleAdId(googleAdId);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean process = true;
        try {
            switch (msg.what) {
                case Constants.MSG_COMMON_RESOURCE_READY: {
                    AdLog.d(LOG_TAG, "MSG_COMMON_RESOURCE_READY is received");
                    // Set before WordingData is built, so prepare is unblocked even if the lines
                    // below throw.
                    commonResourceReady = true;
                    wordingData = new WordingData(getResourceManager().getFilePath("adplay_wording.json"));
                    initAnalytics.sendStateEvent(context, "init_ready");

                    // release analytics
                    handler.sendEmptyMessage(Constants.MSG_RELEASE_INIT_ANALYTICS);

                    AdLog.i(LOG_TAG, "Initialized");
                }
                break;
                // Only logged; commonResourceReady stays false, so prepares keep failing with
                // ERR_DOWNLOAD_ERROR.
                case Constants.MSG_COMMON_RESOURCE_ERROR:
                    AdLog.d(LOG_TAG, "MSG_COMMON_RESOURCE_ERROR is received");
                    break;
                case Constants.MSG_AD_RESOURCE_READY: {
                    AdLog.d(LOG_TAG, "MSG_AD_RESOURCE_READY is received");
                    handleAdResourceReady();
                }
                break;
                case Constants.MSG_AD_RESOURCE_ERROR: {
                    AdLog.d(LOG_TAG, "MSG_AD_RESOURCE_ERROR is received");
                    adAnalytics.sendStateEvent(context, "prepare_ad_resource_failed");
                    failAd(AdplayErrorCode.ERR_DOWNLOAD_ERROR);
                }
                break;
                // Fires only if neither show, prepare nor init removed it first; failAd then
                // returns the ad to INIT with ERR_EXPIRED.
                case Constants.MSG_AD_EXPIRED: {
                    AdLog.d(LOG_TAG, "MSG_AD_EXPIRED is received");
                    adAnalytics.sendStateEvent(context, "expired");
                    failAd(AdplayErrorCode.ERR_EXPIRED);
                }
                break;
                case Constants.MSG_RELEASE_INIT_ANALYTICS: {
                    // for init event and related analytics
                    if (initAnalytics != null) {
                        initAnalytics.release();
                        initAnalytics = null;
                    }
                }
                break;
                case Constants.MSG_RELEASE_ANALYTICS: {
                    // for ad event and related analytics
                    final Analytics analytics = (Analytics) msg.obj;
                    if (analytics != null) {
                        analytics.release();
                        // The field is cleared only when it still refers to the released object,
                        // so a newer ad's analytics set in the meantime survives.
                        if (analytics == adAnalytics) adAnalytics = null;
                    }
                }
                break;
                default:
                    process = false;
                    break;
            }
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "handleMessage exception: " + e);
        }

        return process;
    }
}
