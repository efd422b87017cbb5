/*
 * Builds the end-of-ad card, stacked from back to front. At the back is a blurred app image
 * filling the card, then a white rounded panel holding an end-page image, and on top the app icon,
 * a title text and a download button. Every size and margin is a fraction of the card size, with
 * separate numbers for landscape and portrait. The constructor runs layoutViews(), which creates
 * the views, prepares the button animations and adds the views in drawing order. startCard() sets
 * off a looping pause, grow and bounce on the download button. Callers supply images, the title
 * and the button listener through the setters.
 */
package com.vm5.adplay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.vm5.adplay.Constants;

public class DefaultEndCard extends BaseAdplayCard {

    private static final String TAG = "DefaultEndCard";

    //background blur apk image.
    private ImageView bgBlurImage;
    //end page image
    private ImageView endPageImage;
    //apk icon
    private ImageView apkIconImage;
    //download button.
    private ImageView downloadBtnImage;
    //title text
    private AutoResizeTextView titleView;


    private static final int fadeDuration = 500;
    private static final int scaleDuration = 300;
    private static final int bounceDuration = 800;

    /**
     * These three animations hand off to one another through their end listeners, forming a single
     * loop on the download button.
     */
    Animation fadeAnimation;
    Animation scaleAnimation;
    Animation bounceAnimation;

    public DefaultEndCard(Context context, int window_width, int window_height,
                          int orientation) {
        super(context, window_width, window_height, orientation);
        layoutViews();
    }


    @SuppressLint("NewApi")
    private void layoutViews() {
        //corner radius of the end page background
        float round_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8, getResources().getDisplayMetrics());

        // Fills the whole card; used only for the blurred background image.
        FrameLayout.LayoutParams myLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        bgBlurImage = new ImageView(mContext);

        endPageImage = new ImageView(mContext);

        apkIconImage = new ImageView(mContext);

        downloadBtnImage = new ImageView(mContext);

        titleView = new AutoResizeTextView(mContext);

        // The animations are built once the views exist; their listeners reach the button through
        // the field when they fire.
        initAnimations();

        // Added first, so it is drawn beneath every view added after it.
        addView(bgBlurImage, myLayoutParams);


        //now the end page image.
        FrameLayout.LayoutParams endPageParams;
        // Stays 0 in portrait, where CENTER gravity positions the panel instead of a top margin.
        int endPageTop = 0;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape places the panel 14.5% below the top and makes it 78.5% of each side. On a
            // 1920 x 1080 card that gives margin 156, height 847 and width 1507.
            endPageTop = (int) (mHeight * 0.145);
            int endPageHeight = (int) (mHeight * 0.785);
            int endPageWidth = (int) (mWidth * 0.785);
            endPageParams = new FrameLayout.LayoutParams(endPageWidth, endPageHeight, Gravity.CENTER_HORIZONTAL);
        } else {
            int endPageHeight = (int) (mHeight * 0.623);
            int endPageWidth = (int) (mWidth * 0.865);
            endPageParams = new FrameLayout.LayoutParams(endPageWidth, endPageHeight, Gravity.CENTER);
        }
        endPageParams.setMargins(0, endPageTop, 0, 0);
        //round corner endPageImage

        ShapeDrawable endPageBg = new ShapeDrawable(new RoundRectShape(
                new float[]{round_radius, round_radius, round_radius,
                        round_radius, round_radius, round_radius,
                        round_radius, round_radius}, null, null));

        Paint endPagePaint = endPageBg.getPaint();
        endPagePaint.setColor(Constants.COLOR_BG_WHITE);
        // The rounded shape is set as the ImageView's background, so the end-page drawable is
        // drawn on top of the white panel.
        endPageImage.setBackground(endPageBg);
        FrameLayout.LayoutParams apkIconParams;
        FrameLayout.LayoutParams titleViewParams;
        FrameLayout.LayoutParams btnImageParams;

        addView(endPageImage, endPageParams);
        //apk icon layout.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int iconMarginTop = (int) (mHeight * 0.046);
            // The icon is a square whose side is 15.1% of the card width in landscape (29% in
            // portrait), e.g. 289 px for a width of 1920. It is centered horizontally and dropped
            // by a top margin.
            int apkIconWidth = (int) (mWidth * 0.151);
            apkIconParams = new FrameLayout.LayoutParams(apkIconWidth, apkIconWidth, Gravity.CENTER_HORIZONTAL);
            apkIconParams.setMargins(0, iconMarginTop, 0, 0);
        } else {
            int iconMarginTop = (int) (mHeight * 0.118);
            int apkIconWidth = (int) (mWidth * 0.29);
            apkIconParams = new FrameLayout.LayoutParams(apkIconWidth, apkIconWidth, Gravity.CENTER_HORIZONTAL);
            apkIconParams.setMargins(0, iconMarginTop, 0, 0);
        }

        //apk icon image
        apkIconImage.setScaleType(ScaleType.FIT_START);
        addView(apkIconImage, apkIconParams);


        //titleview
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The title box is 65.5% of the width and 11% of the height in landscape, sitting
            // 34.7% down. On 1920 x 1080 that is 1257 x 118 px at a top of 374.
            int titleViewMarginTop = (int) (mHeight * 0.347);
            int titleViewWidth = (int) (mWidth * 0.655);
            int titleViewHeight = (int) (mHeight * 0.110);
            titleViewParams = new FrameLayout.LayoutParams(titleViewWidth, titleViewHeight, Gravity.CENTER_HORIZONTAL);
            titleViewParams.setMargins(0, titleViewMarginTop, 0, 0);
        } else {
            int titleViewMarginTop = (int) (mHeight * 0.315);
            int titleViewWidth = (int) (mWidth * 0.760);
            int titleViewHeight = (int) (mHeight * 0.092);
            titleViewParams = new FrameLayout.LayoutParams(titleViewWidth, titleViewHeight, Gravity.CENTER_HORIZONTAL);
            titleViewParams.setMargins(0, titleViewMarginTop, 0, 0);
        }

        // The text is centered both ways inside its box.
        titleView.setGravity(Gravity.CENTER);

        titleView.setTextSize(100);

        titleView.setTextColor(Constants.COLOR_TEXT_BLACK);

        addView(titleView, titleViewParams);

        //download button
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int btnImageMarginTop = (int) (mHeight * 0.679);
            int btnImageWidth = (int) (mWidth * 0.293);
            // Button height is always 0.4 of its width. In landscape, 0.293 * 1920 gives 562 px
            // wide and 224 px tall.
            int btnImageHeight = (int) (btnImageWidth * 0.4);
            btnImageParams = new FrameLayout.LayoutParams(btnImageWidth, btnImageHeight, Gravity.CENTER_HORIZONTAL);
            btnImageParams.setMargins(0, btnImageMarginTop, 0, 0);
        } else {
            int btnImageMarginTop = (int) (mHeight * 0.652);
            int btnImageWidth = (int) (mWidth * 0.52);
            int btnImageHeight = (int) (btnImageWidth * 0.4);
            btnImageParams = new FrameLayout.LayoutParams(btnImageWidth, btnImageHeight, Gravity.CENTER_HORIZONTAL);
            btnImageParams.setMargins(0, btnImageMarginTop, 0, 0);
        }

        //download button image
        downloadBtnImage.setScaleType(ScaleType.FIT_START);
        // Labels the button for accessibility services.
        downloadBtnImage.setContentDescription("googleplay_btn");
        addView(downloadBtnImage, btnImageParams);

    }

    private void initAnimations() {
        // Alpha runs from 1.0 to 1.0, so this step changes nothing visible and acts as a 500 ms
        // pause between bounces.
        fadeAnimation = new AlphaAnimation(1.0f, 1.0f);
        fadeAnimation.setDuration(fadeDuration);

        // Grows the button to 120% about its own center over 300 ms.
        scaleAnimation = new ScaleAnimation(1.0f, 1.2f,
                1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(scaleDuration);

        // Starts at 120%, where the grow step ended, and returns to normal size over 800 ms with a
        // bouncing ease, so the two steps join without a jump.
        bounceAnimation = new ScaleAnimation(1.2f, 1.0f,
                1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        bounceAnimation.setDuration(bounceDuration);
        bounceAnimation.setInterpolator(new BounceInterpolator());

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // When the pause ends, the grow step starts on the same button.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (downloadBtnImage != null) {
                    downloadBtnImage.startAnimation(scaleAnimation);
                }
            }
        });

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // When the grow ends, the bounce starts; pause, grow and bounce together make a 1600
            // ms cycle.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (downloadBtnImage != null) {
                    downloadBtnImage.startAnimation(bounceAnimation);
                }
            }
        });

        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // When the bounce ends, the pause starts again, which closes the loop.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (downloadBtnImage != null) {
                    downloadBtnImage.startAnimation(fadeAnimation);
                }
            }
        });
    }

    /**
     * set the background blur apk image
     */
    public void setApkBgBlurImage(Drawable drawable) {
        if (bgBlurImage != null) {
            bgBlurImage.setImageDrawable(drawable);
        }
    }

    /**
     * set the background blur apk image
     *
     * @param bm bitmap to set.
     */
    public void setApkBgBlurImage(Bitmap bm) {
        if (bgBlurImage != null) {
            bgBlurImage.setImageBitmap(bm);
        }
    }

    /**
     * set apk icon image for store
     */
    public void setApkIconImage(Drawable drawable) {
        if (apkIconImage != null) {
            apkIconImage.setImageDrawable(drawable);
        }
    }

    /**
     * set the download btn image for store
     */
    public void setDownloadBtnImage(Drawable drawable) {
        if (downloadBtnImage != null) {
            downloadBtnImage.setImageDrawable(drawable);
        }
    }

    /**
     * set the title text
     */
    public void setTitleText(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * set end page image.
     */
    public void setEndPageImage(Drawable drawable) {
        if (endPageImage != null) {
            endPageImage.setImageDrawable(drawable);
        }
    }


    /**
     * Clicks on the download button go straight to the caller's listener.
     */
    public void setDownloadBtnListener(View.OnClickListener listener) {
        if (downloadBtnImage != null) {
            downloadBtnImage.setOnClickListener(listener);
        }
    }

    /**
     * Entering the loop at the pause step means the button rests for 500 ms before it first grows.
     */
    private void startDownloadAnimation() {
        if (downloadBtnImage != null) {
            downloadBtnImage.startAnimation(fadeAnimation);
        }
    }


    /**
     * Entry point that begins the download button loop.
     */
    @Override
    public void startCard() {
        startDownloadAnimation();
    }

    @Override
    public void endCard() {

    }

}
