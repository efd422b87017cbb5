// Stand-in for the WS ad SDK's missing com.gartetec.ads.types.BannerAd, the base of WSAdBanner: a
// layout holding the web view an ad would show in. The SDK's ad server is not rebuilt, so every
// page or ad URL load answers "no ad" through the banner listener.
package com.gartetec.ads.types;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class BannerAd extends RelativeLayout {

    public interface Listener {
        void onLoadFailed();
    }

    protected Context context;
    protected WebView webView;
    protected boolean adLoadFailed;
    private Listener bannerListener;

    public BannerAd(Context context) {
        super(context);
        init(context);
    }

    public BannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected void setBannerListener(Listener listener) {
        bannerListener = listener;
    }

    protected void requestAd() {
        adLoadFailed = false;
    }

    protected void scheduleRefresh(long delay) {
    }

    protected void startTimer() {
    }

    protected void stopTimer() {
    }

    public void destroy() {
        webView.destroy();
    }

    protected void notifyLoadFailed(boolean failed) {
        if (bannerListener != null) {
            bannerListener.onLoadFailed();
        }
    }

    protected void loadRequest(String path, String postData) {
        notifyLoadFailed(true);
    }

    protected void loadAdUrl(String url) {
        notifyLoadFailed(true);
    }
}
