// Stand-in for the Branelin ad SDK's missing com.branelin.mobileads.BranelinView, its banner view.
// The ad network is not rebuilt: a load answers NO_FILL (on the main thread) through the listener.
package com.branelin.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BranelinView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(BranelinView banner);

        void onBannerFailed(BranelinView banner, BranelinErrorCode errorCode);

        void onBannerExpanded(BranelinView banner);

        void onBannerCollapsed(BranelinView banner);

        void onBannerClicked(BranelinView banner);
    }

    private String adBannerId;
    private String adBannerSize;
    private BannerAdListener listener;

    public BranelinView(Context context) {
        super(context);
    }

    public void setAdBannerId(String adBannerId) {
        this.adBannerId = adBannerId;
    }

    // e.g. "320x50"
    public void setAdBannerSize(String adBannerSize) {
        this.adBannerSize = adBannerSize;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerFailed(BranelinView.this, BranelinErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
