/*
 * Shows an intro card: an app image filling the card and a play button that slides up from below
 * to the vertical center and then spins. The constructor adds only the background. show(), reached
 * through startCard(), adds the play button and starts the slide; the slide's end listener starts
 * the endless spin unless clearAnimation() has raised the cancel flag. endCard() runs
 * startClickAnimation(), which stops those animations, fades and enlarges the button while the
 * background fades, and then hides the whole card. release() hides the card and drops its listener
 * and the slide animation.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class DefaultIntroCard extends BaseAdplayCard {

    private static final String TAG = "IntroCard";

    //duration of fade animation
    private static final int fadeDuration = 600;
    //duration of sliding animation
    private static final int slideDuration = 700;
    //duration of the rotate animation
    private static final int rotateDuration = 3000;

    //custom translation animation . slide in from the bottom.
    private TransAnimation slideAnimation;
    //rotate animation
    private RotateAnimation rotateAnimation;
    /**
     * Rebuilt on each startClickAnimation() call; when it ends, the card is hidden.
     */
    private AnimationSet clickAnimationSet;
    /**
     * Raised by clearAnimation() and checked when the slide ends, so a cleared card never starts
     * spinning.
     */
    private boolean animationCancelled = false;

    /**
     * Points at this card so listeners can hide it. release() sets it to null, which the click
     * set's listener checks for.
     */
    private FrameLayout rootLayout;
    private ImageView bgImage;//apk image.
    private ImageView playBtn;//play button image.


    public DefaultIntroCard(Context context, int window_width, int window_height, int orientation) {
        super(context, window_width, window_height, orientation);
        rootLayout = this;

        bgImage = new ImageView(mContext);

        playBtn = new ImageView(mContext);
        // The play button itself does not take taps.
        playBtn.setClickable(false);

        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        // Only the background is added here; the play button is added later in
        // startIntroAnimation().
        this.addView(bgImage, bgParams);
    }

    /**
     * Call at most once per card: a second call would add playBtn again while it already has a
     * parent, which addView rejects.
     */
    public void show() {
        startIntroAnimation();
    }

    private void startIntroAnimation() {

        FrameLayout.LayoutParams playBtnParams = new FrameLayout.LayoutParams(mWidth, mHeight);

        //play button width and height.
        int playBtnWidth;
        int playBtnHeight;

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The button is a square whose side is 30% of the height in landscape or of the width
            // in portrait, e.g. 324 px for a landscape height of 1080. A top margin of mHeight
            // lays it out just below the card's visible area.
            playBtnWidth = (int) (mHeight * 0.300);
            int playBtnMarginTop = mHeight;
            playBtnHeight = playBtnWidth;
            playBtnParams = new FrameLayout.LayoutParams(playBtnWidth, playBtnHeight, Gravity.CENTER_HORIZONTAL);
            playBtnParams.setMargins(0, playBtnMarginTop, 0, 0);
        } else {
            playBtnWidth = (int) (mWidth * 0.300);
            int playBtnMarginTop = mHeight;
            playBtnHeight = playBtnWidth;
            playBtnParams = new FrameLayout.LayoutParams(playBtnWidth, playBtnHeight, Gravity.CENTER_HORIZONTAL);
            playBtnParams.setMargins(0, playBtnMarginTop, 0, 0);
        }
        playBtn.setScaleType(ScaleType.FIT_START);
        addView(playBtn, playBtnParams);

        int playBtnTop = 0;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Top offset that centers the button vertically, e.g. 540 - 162 = 378 for a height of
            // 1080 and a side of 324.
            playBtnTop = (int) ((mHeight * 0.5) - (playBtnWidth * 0.5));
        } else {
            playBtnTop = (int) ((mHeight * 0.5) - (playBtnWidth * 0.5));
        }
        slideAnimation = new TransAnimation(playBtn, 0, 0, mHeight, playBtnTop, 0, slideDuration);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!animationCancelled) {
                    playBtn.startAnimation(rotateAnimation);
                }
            }
        });

        // Three full turns in 3000 ms about the button's center, repeated indefinitely, which
        // gives one turn per second.
        rotateAnimation = new RotateAnimation(0, 360 * 3,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(rotateDuration);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        // Only the slide starts here; the rotation starts from the slide's end listener.
        playBtn.startAnimation(slideAnimation);
    }

    /**
     * Listeners are detached before cancel(), because a cancelled animation can still report its
     * end, and the slide's listener would then start the rotation again.
     */
    public void startClickAnimation() {
        if (rotateAnimation != null) {
            rotateAnimation.setAnimationListener(null);
        }
        if (slideAnimation != null) {
            slideAnimation.setAnimationListener(null);
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        if (slideAnimation != null) {
            slideAnimation.cancel();
        }

        playBtn.clearAnimation();

        // The background and the button each need their own alpha animation, since each view runs
        // its own.
        AlphaAnimation endAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        endAlphaAnim.setDuration(fadeDuration);


        AlphaAnimation fadeOutAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAlphaAnim.setDuration(fadeDuration);

        // The button grows to five times its size about its center while it fades, both over 600
        // ms. The false passed to AnimationSet lets each animation keep its own interpolator.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 5.0f, 1.0f, 5.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);


        clickAnimationSet = new AnimationSet(false);
        clickAnimationSet.addAnimation(fadeOutAlphaAnim);
        clickAnimationSet.addAnimation(scaleAnimation);
        clickAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (rootLayout != null) {
                    // Hides the whole card once the button's set finishes; the null check covers
                    // release() having run first.
                    rootLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        playBtn.startAnimation(clickAnimationSet);
        bgImage.startAnimation(endAlphaAnim);
    }

    /**
     * set the background apk image
     */
    public void setApkBgImage(Drawable drawable) {
        if (bgImage != null) {
            bgImage.setImageDrawable(drawable);
        }
    }


    /**
     * set the play button image
     */
    public void setPlayBtnImage(Drawable drawable) {
        if (playBtn != null) {
            playBtn.setImageDrawable(drawable);
        }
    }

    @Override
    public void clearAnimation() {
        // Raising the flag before clearing ensures a slide that ends afterwards does not start the
        // rotation.
        animationCancelled = true;
        super.clearAnimation();
    }

    /**
     * hide the card, drop the click listener and release the slide animation.
     */
    @Override
    public void release() {
        // rootLayout is used below without a null check, so release() must run at most once.
        setOnClickListener(null);
        rootLayout.setVisibility(View.INVISIBLE);
        rootLayout = null;
        if (bgImage != null) {
            // Turns off the cache that getBgBitmap() turned on.
            bgImage.setDrawingCacheEnabled(false);
        }

        if (slideAnimation != null) {
            slideAnimation.setAnimationListener(null);
            slideAnimation.release();
            slideAnimation = null;
        }
    }

    public Bitmap getBgBitmap() {
        if (bgImage == null) {
            return null;
        } else {
            // Turning the cache on lets getDrawingCache(true) return a bitmap of the background
            // view, which stays in use until release() turns the cache off.
            bgImage.setDrawingCacheEnabled(true);
            return bgImage.getDrawingCache(true);
        }
    }

    @Override
    public void startCard() {
        // Entry point that starts the slide-in.
        show();
    }

    @Override
    public void endCard() {
        // Ending the card runs the click fade, which finishes by hiding the card.
        startClickAnimation();
    }

}
