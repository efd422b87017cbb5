// Stand-in for the WS ad SDK's missing com.gartetec.ads.FadeOutListener: hides the banner (keeping
// its place) when its fade-out ends.
package com.gartetec.ads;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {

    private final WSAdBanner banner;

    FadeOutListener(WSAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        banner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
