/*
 * Slides a view by animating its left and top FrameLayout margins between two pixel offsets. The
 * curve overshoots slightly at both ends.
 */
package com.vm5.advideo.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class BannerVideoAnimation
  extends Animation
{
  private static final String TAG = "BannerVideoAnimation";
  private int endX;
  private int endY;
  private float startLayoutRight;
  private float startLayoutRightMargin;
  private float startLayoutWidth;
  private int startX;
  private int startY;
  private View view;
  
  /**
   * The offsets become the view's left and top margins. The right and bottom margins are forced to
   * 0 on every frame.
   */
  public BannerVideoAnimation(View v, int fromOffset, int toOffset, int fromTopOffset, int toTopOffset)
  {
    this.view = v;
    this.endX = toOffset;
    this.startX = fromOffset;
    this.startY = fromTopOffset;
    this.endY = toTopOffset;
    setDuration(590L);
    // With tension 1.0 the margins briefly go past the start and end values, which creates the
    // bounce.
    setInterpolator(new AnticipateOvershootInterpolator(1.0F));
  }
  
  protected void applyTransformation(float interpolatedTime, Transformation t)
  {
    // The parent must be a FrameLayout. Any other kind of LayoutParams makes the cast below throw.
    ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
    // Example: from 0 to 200 at t = 0.5 gives a left margin of 100. Fractions are truncated by the
    // int cast.
    float x = this.startX + interpolatedTime * (this.endX - this.startX);
    float f = this.startY + interpolatedTime * (this.endY - this.startY);
    ((FrameLayout.LayoutParams)layoutParams).setMargins((int)x, (int)f, 0, 0);
    this.view.requestLayout();
  }
}
