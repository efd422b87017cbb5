// Stand-in for the WS ad SDK's missing com.gartetec.ads.FadeInListener: shows the banner when its
// fade-in starts.
package com.gartetec.ads;

import android.view.View;
import android.view.animation.Animation;

class FadeInListener implements Animation.AnimationListener {

    private final WSAdBanner banner;

    FadeInListener(WSAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
