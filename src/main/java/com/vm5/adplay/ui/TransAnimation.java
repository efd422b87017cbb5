/*
 * Moves a view by animating the left and top margins of its FrameLayout layout params from one
 * point to another, while the right and bottom margins stay unchanged. The constructor fixes the
 * duration and an optional interpolator. The framework then calls applyTransformation on each
 * frame, which rewrites the margins and requests a new layout.
 */
package com.vm5.adplay.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * Animates the left and top margins of a view
 */
public class TransAnimation extends Animation {
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    public static final int DEFAULT_ANIMATION_DURATION = 500; // is in ms
    private View view;
    
    public static final int NONE = 0;
    public static final int OVERSHOOT = 1;
    public static final int BOUNCE = 2;
    
    /**
     * Parameters come as the x pair and then the y pair (fromX, toX, fromY, toY). NONE and any
     * unknown type keep Animation's default interpolator.
     */
    public TransAnimation(View v, int fromX, int toX, int fromY, int toY,
            int animationType, int duration) {
        view = v;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        setDuration(duration);

        if (animationType == NONE) {
        } else if (animationType == OVERSHOOT) {
            setInterpolator(new AnticipateOvershootInterpolator());
        } else if (animationType == BOUNCE) {
            setInterpolator(new BounceInterpolator());
        }
    }
    
    public TransAnimation(View v, int fromX, int toX, int fromY, int toY,
            int animationType) {
        this(v,fromX, toX, fromY, toY,
                animationType, DEFAULT_ANIMATION_DURATION);
        
        
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The cast below needs the view's layout params to be FrameLayout.LayoutParams; any other
        // kind throws ClassCastException on the first frame.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        
        int rm = ((FrameLayout.LayoutParams) lp).rightMargin;
        int bm = ((FrameLayout.LayoutParams) lp).bottomMargin;
        //calculate current margin left and top
        int x = (int) ((toX - fromX)*interpolatedTime +fromX);
        // A linear blend: with fromY 0 and toY 200, interpolatedTime 0.25 gives 50.
        // AnticipateOvershootInterpolator yields times outside 0..1, which carry the margin before
        // fromY or past toY.
        int y = (int) ((toY - fromY)*interpolatedTime +fromY);

        ((FrameLayout.LayoutParams) lp).setMargins(x,y,rm,bm);
        
        view.requestLayout();
    }
    
    public void release() {
        if(view!=null) {
            view = null;
        }
    }
}
