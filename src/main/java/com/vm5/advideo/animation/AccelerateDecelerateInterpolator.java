/*
 * Maps animation progress onto a quintic ease-in/ease-out curve: 0.5·(2t)^5 below the midpoint,
 * mirrored above it, meeting at 0.5.
 */
package com.vm5.advideo.animation;

import android.view.animation.Interpolator;

public class AccelerateDecelerateInterpolator implements Interpolator {

    public float getInterpolation(float t) {
        float f;
        if (t < 0.5F) {
            f = t * 2.0F;
            // Example: t = 0.25 gives f = 0.5, so the result is 0.5 · 0.5^5 = 0.015625.
            return f * (0.5F * f * f * f * f);
        }
        f = (t - 0.5F) * 2.0F - 1.0F;
        return 1.0F + f * (0.5F * f * f * f * f);
    }
}
