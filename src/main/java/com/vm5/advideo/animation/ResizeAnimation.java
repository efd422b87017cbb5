/*
 * Animates a view's layout width and height between two pixel sizes over 590 ms, using an
 * anticipate-overshoot curve, and relayouts the view after each frame.
 */
package com.vm5.advideo.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private static final String TAG = "ResizeAnimation";
    private float endHeight;
    private float endWidth;
    private float startHeight;
    private float startWidth;
    private View view;

    /**
     * The sizes are layout pixels. Sizes that are 0 or negative are clamped in
     * applyTransformation.
     */
    public ResizeAnimation(View v, float fromWidth, float toWidth, float fromHeight, float toHeight) {
        float f = 590.0F;
        this.endHeight = toHeight;
        this.endWidth = toWidth;
        this.startHeight = fromHeight;
        this.startWidth = fromWidth;
        this.view = v;
        setDuration((long) f);
        // The overshoot curve takes the size briefly past both ends; applyTransformation clamps
        // it at 0 so it never reaches -1 or -2 (MATCH_PARENT / WRAP_CONTENT).
        setInterpolator(new AnticipateOvershootInterpolator(1.0F));
    }

    /**
     * Both dimensions are interpolated linearly from the eased time and written straight into the
     * existing LayoutParams. Example: width from 100 to 300 at t = 0.5 gives 200.
     */
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float height = this.startHeight + (this.endHeight - this.startHeight) * interpolatedTime;
        float f = this.startWidth + (this.endWidth - this.startWidth) * interpolatedTime;
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        layoutParams.height = Math.max(0, (int) height);
        layoutParams.width = Math.max(0, (int) f);
        this.view.requestLayout();
    }
}
