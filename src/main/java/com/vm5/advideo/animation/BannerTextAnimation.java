/*
 * Moves a TextView and grows or shrinks its text size and width together, all on a linear
 * timeline. Each frame sets the view's X/Y, its text size in unit 1 (dip) and its layout width,
 * then calls requestLayout so the new width takes effect.
 */
package com.vm5.advideo.animation;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

public class BannerTextAnimation extends Animation {
    private float endTextSize;
    private float endWidth;
    private float endX;
    private float endY;
    private float startTextSize;
    private float startWidth;
    private float startX;
    private float startY;
    private TextView textView;

    /**
     * Every pair is a from/to value. The X and Y values are absolute view positions passed to
     * setX/setY, the text sizes are in dip, and the widths are layout pixels.
     */
    public BannerTextAnimation(TextView view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, float fromTextSize, float toTextSize, float fromWidth, float toWidth) {
        // The 590 ms duration matches BannerVideoAnimation and ResizeAnimation, so all three can
        // run in step.
        float f = 590.0F;
        this.startY = fromYDelta;
        this.endY = toYDelta;
        this.endX = toXDelta;
        this.startX = fromXDelta;
        this.textView = view;
        this.endTextSize = toTextSize;
        this.startTextSize = fromTextSize;
        this.startWidth = fromWidth;
        this.endWidth = toWidth;
        setDuration((long) f);
        setInterpolator(new LinearInterpolator());
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float f1 = this.endX - this.startX;
        float f2 = this.endY - this.startY;
        float f4 = interpolatedTime * f1 + this.startX;
        float f3 = interpolatedTime * f2 + this.startY;
        // The text size is truncated to a whole number each frame. Example: from 12 to 20 at t =
        // 0.5 gives 16, and at t = 0.3 it gives 14.4, which becomes 14.
        int i = (int) (this.startTextSize + interpolatedTime * (this.endTextSize - this.startTextSize));
        f2 = this.startWidth + (this.endWidth - this.startWidth) * interpolatedTime;
        // Changing the layout params in place has no effect until the requestLayout call below.
        this.textView.getLayoutParams().width = (int) f2;
        this.textView.setTextSize(1, i);
        this.textView.setY(f3);
        this.textView.setX(f4);
        this.textView.requestLayout();
    }
}
