/*
 * Runs a banner ad view built on BannerAd. It measures itself, turns its pixel size into a dp ad
 * request, and either sends a full banner request or, when the last request is recent, loads a URL
 * built by the shared AdRotator into the inherited web view. The request paths, slot id and last
 * request time are static, so every banner in the process shares one staleness check. Window
 * visibility gates the refresh timer and pauses or resumes the page's script timer. setupBanner
 * registers four broadcast receivers, and destroy unregisters them.
 */
package com.gartetec.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.common.AdConfig;
import com.gartetec.ads.common.ScreenSize;
import com.gartetec.ads.internal.AdLog2;
import com.gartetec.ads.internal.AdManager2;
import com.gartetec.ads.internal.AdRequestBuilder;
import com.gartetec.ads.internal.AdRotator;
import com.gartetec.ads.internal.BroadcastRegistrar;
import com.gartetec.ads.internal.StringDecoder;
import com.gartetec.ads.types.BannerAd;
import com.gartetec.utils.DisplayUtils;
import com.gartetec.utils.http.HttpRequester;
import com.gartetec.utils.http.QueryParams;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class WSAdBanner extends
        BannerAd {

    /**
     * Matched by isClickUrl against the whole URL-decoded path, case-sensitively.
     */
    private static final String clickPattern;
    private static String primaryRequestPath;
    private static String secondaryRequestPath;
    /**
     * Age limit for reusing the current slot: while the last request is younger than 20000 ms,
     * reloadBannerIfStale goes through AdRotator instead of sending a full request.
     */
    private static int expiryMillis;
    /**
     * While null, reloadBannerIfStale always falls back to a full requestAd.
     */
    static String adSlotId;
    static final String redirectPattern;
    /**
     * Holds the result of the decoder initialization that runs before the decode calls below.
     */
    private static final boolean initialized;
    /**
     * Shared by all instances and set only by requestBanner, right after a request is sent.
     */
    private static Timestamp lastRequestTime;
    private BroadcastReceiver reloadReceiver;
    private BroadcastReceiver showReceiver;
    private BroadcastReceiver disableRotateReceiver;
    AlphaAnimation fadeInAnimation;
    /**
     * Height in pixels, set by onMeasure or by mediationLoadAd.
     */
    int height;
    /**
     * 48 and 80 are Android's Gravity.TOP and Gravity.BOTTOM.
     */
    int gravity;
    boolean hidden;
    Handler uiHandler;
    /**
     * Set by setAdLoadFailed; when the window is later hidden, it turns into a deferred load.
     */
    boolean noAdFound;
    private AdRequestBuilder requestBuilder;
    /**
     * Picks primaryRequestPath while true; disablePrimaryPath clears it and nothing in this class
     * sets it back.
     */
    boolean primaryPathEnabled;
    boolean mediationMode;
    private Handler timerHandler;
    /**
     * scheduleRefresh drops refreshes while this is false.
     */
    private boolean windowVisible;
    private BroadcastReceiver fadeoutReceiver;
    AlphaAnimation fadeOutAnimation;
    boolean rotateDisabled;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private Runnable timerRunnable;
    /**
     * A load deferred until the window becomes visible again; onWindowVisibilityChanged consumes
     * it.
     */
    private boolean loadPending;
    boolean refreshPending;
    WSAdListener listener;
    /**
     * Width in pixels, set by onMeasure or by mediationLoadAd.
     */
    private int width;
    private boolean landscapeSizeLimited;

    static {
        // The decoder is initialized before the decode calls that follow it.
        initialized = StringDecoder.initialize();
        primaryRequestPath = StringDecoder.decode("WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeU0ZVTkEdQ1VXUV1OV0M=");
        secondaryRequestPath = StringDecoder.decode("WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeUlVaWl1AHkJRV1FRRFRC");
        expiryMillis = 20000;
        clickPattern = StringDecoder.decode("bx9fUUZWV10fQmhQEx1TUVpaUUodbVQfEA==");
        redirectPattern = StringDecoder.decode("HltRRlpdXh5GaFAfF1BQXlpRRhdRXVlXX1FK");
        adSlotId = null;
        lastRequestTime = null;
    }

    /**
     * Every constructor sets the same defaults. setupBanner must run last because it registers
     * layoutListener, which has to exist already.
     */
    public WSAdBanner(Context context) {
        super(context);
        gravity = 80;
        hidden = false;
        primaryPathEnabled = true;
        mediationMode = false;
        windowVisible = false;
        rotateDisabled = false;
        loadPending = false;
        noAdFound = false;
        refreshPending = false;
        landscapeSizeLimited = false;
        uiHandler = new RefreshHandler(this);
        layoutListener = new LayoutListener(this);
        timerRunnable = new TimerRunnable(this);
        setupBanner();
    }

    /**
     * Same initialization as the one-argument constructor.
     */
    public WSAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        gravity = 80;
        hidden = false;
        primaryPathEnabled = true;
        mediationMode = false;
        windowVisible = false;
        rotateDisabled = false;
        loadPending = false;
        noAdFound = false;
        refreshPending = false;
        landscapeSizeLimited = false;
        uiHandler = new RefreshHandler(this);
        layoutListener = new LayoutListener(this);
        timerRunnable = new TimerRunnable(this);
        setupBanner();
    }

    /**
     * Same initialization as the one-argument constructor.
     */
    public WSAdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gravity = 80;
        hidden = false;
        primaryPathEnabled = true;
        mediationMode = false;
        windowVisible = false;
        rotateDisabled = false;
        loadPending = false;
        noAdFound = false;
        refreshPending = false;
        landscapeSizeLimited = false;
        uiHandler = new RefreshHandler(this);
        layoutListener = new LayoutListener(this);
        timerRunnable = new TimerRunnable(this);
        setupBanner();
    }

    /**
     * Copies each name/value pair of list into QueryParams, then sends the request. The callback
     * receives the redirect flag plus the original uri and list so it can act on the response.
     */
    final void requestUri(URI uri, List list, boolean redirect) {
        QueryParams queryparams = new QueryParams();
        NameValuePair namevaluepair;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); queryparams.add(namevaluepair.getName(), namevaluepair.getValue())) {
            namevaluepair = (NameValuePair) iterator.next();
        }

        (new HttpRequester()).request(DisplayUtils.toUrlString(uri), queryparams, new AdRequestCallback(this, redirect, uri, list));
    }

    // Requests the URI only if its path matches the redirect pattern (case-insensitive).
    static boolean requestIfRedirect(WSAdBanner banner, URI uri, List list) {
        boolean handled = true;
        String path = uri.getPath();
        // The whole path must match (matches, not find), ignoring case. An opaque URI has no path.
        if (path != null && Pattern.compile(redirectPattern, Pattern.CASE_INSENSITIVE).matcher(path).matches()) {
            banner.requestUri(uri, list, true);
        } else {
            handled = false;
        }
        return handled;
    }

    static void requestWithoutRedirect(WSAdBanner banner, URI uri, List list) {
        banner.requestUri(uri, list, false);
    }

    static void disableRotate(WSAdBanner banner) {
        banner.rotateDisabled = true;
    }

    /**
     * Decodes the string as UTF-8 percent-encoding before parsing, so "a%2Fb" is checked as path
     * "a/b". A URI syntax error, a bad escape or an encoding error each return false instead of
     * throwing.
     */
    static boolean isClickUrl(String url) {
        URI uri = null;
        try {
            uri = new URI(URLDecoder.decode(url, "UTF-8"));
        } catch (URISyntaxException urisyntaxexception) {
            AdLog2.error("String to URI convert error");
            return false;
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            AdLog2.error("String to URI convert UnsupportedEncodingException");
            return false;
        } catch (IllegalArgumentException illegalargumentexception) {
            AdLog2.error("String to URI convert error");
            return false;
        }

        // A URI without a path, such as an opaque one, is never a click URL.
        return uri.getPath() != null && Pattern.compile(clickPattern).matcher(uri.getPath()).matches();
    }

    // Puts the banner at the top (48) when its centre lies in the upper half of the screen, else at the bottom (80).
    static void updateGravity(WSAdBanner banner) {
        Context context = banner.context;
        int bannerHeight = banner.height;
        int[] location = new int[2];
        banner.getLocationInWindow(location);
        ScreenSize screensize = DisplayUtils.getScreenSize(context);
        int top = location[1] - DisplayUtils.getStatusBarHeight(context);
        // Both sides are measured below the status bar. Example: status bar 24, screen height
        // 1024, window top 124 and banner height 50 give 25 + 100 = 125 < (1024 - 24) / 2 = 500,
        // so gravity becomes 48.
        if (bannerHeight / 2 + top < (screensize.getHeight() - DisplayUtils.getStatusBarHeight(context)) / 2) {
            banner.gravity = 48;
            AdLog2.trace();
        } else {
            banner.gravity = 80;
            AdLog2.trace();
        }
    }

    static void fadeOut(WSAdBanner banner) {
        banner.hidden = true;
        banner.startAnimation(banner.fadeOutAnimation);
    }

    /**
     * Starts hidden (4 is View.INVISIBLE) until an ad is shown. The fade-in lasts 1000 ms and the
     * fade-out 0 ms, so hiding is immediate.
     */
    private void setupBanner() {
        AdLog2.info("Start create banner view");
        StringDecoder.initialize();
        setVisibility(4);
        requestBuilder = new AdRequestBuilder(context);
        super.setBannerListener(new BannerListener(this));
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        fadeInAnimation.setDuration(1000L);
        fadeInAnimation.setAnimationListener(new FadeInListener(this));
        fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
        fadeOutAnimation.setDuration(0L);
        fadeOutAnimation.setAnimationListener(new FadeOutListener(this));
        // The registrar gets the inherited web view's hash code along with the context for the
        // four registrations below.
        BroadcastRegistrar broadcastregistrar = new BroadcastRegistrar(context, webView.hashCode());
        reloadReceiver = broadcastregistrar.register("reloadBanner", new ReloadReceiver(this));
        fadeoutReceiver = broadcastregistrar.register("bannerFadeout", new FadeoutReceiver(this));
        showReceiver = broadcastregistrar.register("showBanner", new ShowReceiver(this));
        disableRotateReceiver = broadcastregistrar.register("disableAdRotate", new DisableRotateReceiver(this));
    }

    /**
     * Pixel size is converted to dp. Example: 640 x 100 px at density 2 gives 320 x 50 dp. If
     * either side is still 0 (not measured yet), the default 320 x 50 is sent.
     */
    final void requestBanner() {
        int widthDp = (int) DisplayUtils.pxToDp(width, context);
        int heightDp = (int) DisplayUtils.pxToDp(height, context);
        if (widthDp == 0 || heightDp == 0) {
            widthDp = 320;
            heightDp = 50;
        }
        (new StringBuilder("Request for banner with size:")).append(widthDp).append("dp x ").append(heightDp).append("dp");
        AdLog2.trace();
        String path = primaryPathEnabled ? primaryRequestPath : secondaryRequestPath;
        loadRequest(path, (new StringBuilder("wsinfo=")).append(requestBuilder.buildInfo(widthDp, heightDp)).toString());
        // The timestamp is taken after the request is issued, and reloadBannerIfStale measures the
        // 20000 ms window from it.
        lastRequestTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
    }

    static void fadeIn(WSAdBanner banner) {
        banner.hidden = false;
        banner.startAnimation(banner.fadeInAnimation);
    }

    /**
     * && binds tighter than ||, so a full request is sent when there is no earlier request, no
     * slot id, or the last request is at least 20000 ms old and WSAdActivity is not active.
     * Example: a request 25 s old while that activity is active still takes the rotator path.
     */
    final void reloadBannerIfStale() {
        Timestamp timestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
        if (lastRequestTime == null || adSlotId == null || Math.abs(DisplayUtils.diffMillis(timestamp, lastRequestTime)) >= expiryMillis && !WSAdActivity.isActive()) {
            requestAd();
            return;
        }
        // Reattaches this banner's web view to the rotator before a rotator URL is built.
        if (AdRotator.getInstance().isRotating()) {
            AdRotator.getInstance().attach(webView);
        }
        int widthDp;
        int heightDp;
        String url;
        widthDp = (int) DisplayUtils.pxToDp(width, context);
        heightDp = (int) DisplayUtils.pxToDp(height, context);
        if (widthDp == 0 || heightDp == 0) {
            widthDp = 320;
            heightDp = 50;
        }
        url = AdRotator.getInstance().buildUrl(adSlotId, widthDp, heightDp);
        // A null rotator URL loads nothing and leaves the current content in place.
        if (url == null) {
            return;
        }
        AdLog2.info("Request for banner ad");
        loadAdUrl(url);
    }

    static void disablePrimaryPath(WSAdBanner banner) {
        banner.primaryPathEnabled = false;
    }

    static void clearRefreshPending(WSAdBanner banner) {
        banner.refreshPending = false;
    }

    /**
     * With no config id, or an empty one, the config is loaded first and ConfigCallback continues
     * from there; otherwise the banner is requested at once.
     */
    @Override
    protected final void requestAd() {
        AdLog2.info("Request for banner ad");
        super.requestAd();
        if (AdConfig.getInstance().getConfigId() == null || AdConfig.getInstance().getConfigId().length() == 0) {
            requestBuilder.loadConfig(new ConfigCallback(this));
        } else {
            requestBanner();
        }

    }

    /**
     * Only schedules while the window is visible; otherwise even the superclass refresh is
     * skipped. The Handler is created lazily on the calling thread's looper and shared with
     * startTimer.
     */
    @Override
    protected final void scheduleRefresh(long delay) {
        if (windowVisible) {
            super.scheduleRefresh(delay);
            if (timerHandler == null) {
                timerHandler = new Handler();
            }
            timerHandler.postDelayed(timerRunnable, delay);
        }
    }

    public final void requestRefresh() {
        refreshPending = true;
    }

    /**
     * Calls timer.pause() inside the loaded page. Any exception is logged and swallowed.
     */
    public final void pauseAd() {
        try {
            if (webView != null) {
                webView.loadUrl("javascript:timer.pause()");
            }
            return;
        } catch (Exception exception) {
            AdLog2.debug("Expception occured when pause ad");
        }
    }

    /**
     * Calls timer.resume() inside the loaded page. Any exception is logged and swallowed.
     */
    public final void resumeAd() {
        try {
            if (webView != null) {
                webView.loadUrl("javascript:timer.resume()");
            }
            return;
        } catch (Exception exception) {
            AdLog2.debug("Expception occured when resume ad");
        }
    }

    /**
     * Unregisters only the receivers that were registered, then releases this context from
     * AdManager2.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (reloadReceiver != null) {
            context.unregisterReceiver(reloadReceiver);
            AdLog2.trace();
        }
        if (fadeoutReceiver != null) {
            context.unregisterReceiver(fadeoutReceiver);
            AdLog2.trace();
        }
        if (showReceiver != null) {
            context.unregisterReceiver(showReceiver);
            AdLog2.trace();
        }
        if (disableRotateReceiver != null) {
            context.unregisterReceiver(disableRotateReceiver);
            AdLog2.trace();
        }
        AdLog2.info("Destroy banner ad");
        AdManager2.getInstance().release(context);
    }

    /**
     * The next time the window becomes visible, onWindowVisibilityChanged runs requestAd.
     */
    public final void markLoadPending() {
        loadPending = true;
        AdLog2.trace();
    }

    /**
     * Posts the timer tick 500 ms after start; stopTimer removes any pending tick.
     */
    @Override
    protected final void startTimer() {
        super.startTimer();
        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        timerHandler.postDelayed(timerRunnable, 500L);
    }

    @Override
    protected final void stopTimer() {
        super.stopTimer();
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
    }

    /**
     * Moves this banner into a new RelativeLayout sized layoutWidth x layoutHeight. The cast
     * requires any current parent to be a RelativeLayout.
     */
    public View getViewForSmartBanner(int layoutWidth, int layoutHeight) {
        RelativeLayout relativelayout = new RelativeLayout(context);
        relativelayout.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(layoutWidth, layoutHeight));
        if (getParent() != null) {
            ((RelativeLayout) getParent()).removeView(this);
        }
        relativelayout.addView(this, new android.widget.RelativeLayout.LayoutParams(layoutWidth, layoutHeight));
        return relativelayout;
    }

    public final int getBannerGravity() {
        return gravity;
    }

    public void limitSizeInLandscapeOrientation(boolean limit) {
        landscapeSizeLimited = limit;
    }

    /**
     * Takes the stale-or-rotate path in reloadBannerIfStale instead of calling requestAd directly.
     */
    public void mediationLoadAd() {
        mediationMode = true;
        reloadBannerIfStale();
    }

    /**
     * Width and height are pixels, because the reload converts them with pxToDp. A later onMeasure
     * can overwrite them.
     */
    public void mediationLoadAd(int adWidth, int adHeight, int adGravity) {
        mediationMode = true;
        width = adWidth;
        height = adHeight;
        gravity = adGravity;
        reloadBannerIfStale();
    }

    /**
     * 0x40000000 is MeasureSpec.EXACTLY. A non-exact width becomes 320 dp in pixels. With the
     * landscape limit on, an exact width wider than 320 dp is replaced by the screen's shorter
     * side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode;
        int heightSize;
        if (widthMode != 0x40000000) {
            widthSize = (int) DisplayUtils.dpToPx(320F, context);
        } else if (landscapeSizeLimited && widthSize > (int) DisplayUtils.dpToPx(320F, context)) {
            ScreenSize screensize = DisplayUtils.getScreenSize(context);
            if (screensize.getHeight() >= screensize.getWidth()) {
                widthSize = DisplayUtils.getScreenSize(context).getWidth();
            } else {
                widthSize = DisplayUtils.getScreenSize(context).getHeight();
            }
        }
        width = widthSize;
        heightMode = android.view.View.MeasureSpec.getMode(heightMeasureSpec);
        heightSize = android.view.View.MeasureSpec.getSize(heightMeasureSpec);
        // A non-exact height keeps the 320:50 ratio: width 960 gives 960 * 50 / 320 = 150.
        if (heightMode != 0x40000000)
            heightSize = width * 50 / 320;
        height = heightSize;
        setMeasuredDimension(width, height);
        return;
    }

    /**
     * 0 is View.VISIBLE. Becoming visible resumes the page timer and runs a deferred load. Hiding
     * pauses it and, after a failed load, defers the next load and stops the timer.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        try {
            if (this != null) {
                if (visibility == 0) {
                    windowVisible = true;
                    resumeAd();
                    if (loadPending) {
                        loadPending = false;
                        requestAd();
                    }
                } else {
                    windowVisible = false;
                    pauseAd();
                    if (noAdFound) {
                        loadPending = true;
                        stopTimer();
                    }
                }
            }
            return;
        } catch (Exception exception) {
            AdLog2.error("Exception occured during banner visibility changed");
        }
    }

    /**
     * Marks both failure flags whatever the argument is, and passes the argument to
     * notifyLoadFailed.
     */
    public void setAdLoadFailed(boolean failed) {
        setVisibility(4);
        adLoadFailed = true;
        noAdFound = true;
        notifyLoadFailed(failed);
        AdLog2.warn("Get no ad");
    }

    /**
     * requestBuilder is created in setupBanner, so this works right after construction.
     */
    public void setApplicationId(String applicationId) {
        requestBuilder.setApplicationId(applicationId);
    }

    public void setWSAdListener(WSAdListener wsadlistener) {
        listener = wsadlistener;
    }

}
