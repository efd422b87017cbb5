/*
 * Builds a card stacked from back to front: a center-cropped blurred app image, then a white
 * rounded panel, then the app icon and a download button. Unlike the end card it has no title
 * text. Every size and margin is a fraction of the card size, with separate landscape and portrait
 * numbers. The constructor runs layoutViews(), which creates the views, builds the button
 * animations and adds the views in drawing order. startCard() starts the same pause, grow and
 * bounce loop on the download button that DefaultEndCard uses, and the setters supply images and
 * the click listener.
 */
package com.vm5.adplay.ui;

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

public class DefaultExceptionCard extends BaseAdplayCard {
    private static final String TAG = "DefaultExceptionCard";

    //background blur apk image.
    private ImageView bgBlurImage;
    //end page image
    private ImageView endPageImage;
    //apk icon
    private ImageView apkIconImage;
    //download button.
    private ImageView downloadBtnImage;

    private static final int fadeDuration = 500;
    private static final int scaleDuration = 300;
    private static final int bounceDuration = 800;

    Animation fadeAnimation;
    Animation scaleAnimation;
    Animation bounceAnimation;


    public DefaultExceptionCard(Context context, int window_width, int window_height,
                                int orientation) {

        super(context, window_width, window_height, orientation);
        layoutViews();
    }


    private void layoutViews() {
        //corner radius of the end page background
        float round_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8, getResources().getDisplayMetrics());

        FrameLayout.LayoutParams myLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        bgBlurImage = new ImageView(mContext);

        endPageImage = new ImageView(mContext);

        apkIconImage = new ImageView(mContext);

        downloadBtnImage = new ImageView(mContext);

        // The animations are built after the button exists; their listeners read the field only
        // when they fire.
        initAnimations();

        // CENTER_CROP fills the whole card with the blurred image, cropping whatever overflows
        // instead of leaving empty bands.
        bgBlurImage.setScaleType(ScaleType.CENTER_CROP);

        // Added first, so it is drawn beneath the panel, the icon and the button.
        addView(bgBlurImage, myLayoutParams);


        //now the end page image.
        FrameLayout.LayoutParams endPageParams;
        FrameLayout.LayoutParams apkIconParams;
        FrameLayout.LayoutParams btnImageParams;
        // The panel is centered in both orientations. In landscape it is 79.6% wide and 74.5%
        // tall, which is 1528 x 804 px on a 1920 x 1080 card.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int endPageHeight = (int) (mHeight * 0.745);
            int endPageWidth = (int) (mWidth * 0.796);
            endPageParams = new FrameLayout.LayoutParams(endPageWidth, endPageHeight, Gravity.CENTER);
        } else {
            int endPageHeight = (int) (mHeight * 0.623);
            int endPageWidth = (int) (mWidth * 0.865);
            endPageParams = new FrameLayout.LayoutParams(endPageWidth, endPageHeight, Gravity.CENTER);
        }
        //round corner endPageImage

        ShapeDrawable endPageBg = new ShapeDrawable(new RoundRectShape(
                new float[]{round_radius, round_radius, round_radius,
                        round_radius, round_radius, round_radius,
                        round_radius, round_radius}, null, null));

        Paint endPagePaint = endPageBg.getPaint();
        endPagePaint.setColor(Constants.COLOR_BG_WHITE);

        // The rounded shape is the ImageView's background, so an end-page drawable is drawn over
        // the white panel.
        endPageImage.setBackground(endPageBg);

        addView(endPageImage, endPageParams);
        //apk icon layout.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the icon has no gravity, so its margins place it from the top-left
            // corner. It sits 16.7% in and 22.7% down, e.g. 320 and 245 px on 1920 x 1080, with a
            // 289 px side.
            int iconMarginLeft = (int) (mWidth * 0.167);
            int iconMarginTop = (int) (mHeight * 0.227);
            int apkIconWidth = (int) (mWidth * 0.151);
            apkIconParams = new FrameLayout.LayoutParams(apkIconWidth, apkIconWidth);
            apkIconParams.setMargins(iconMarginLeft, iconMarginTop, 0, 0);
        } else {
            // Portrait centers the icon horizontally 11.8% down, with a side of 29% of the width.
            int iconMarginTop = (int) (mHeight * 0.118);
            int apkIconWidth = (int) (mWidth * 0.29);
            apkIconParams = new FrameLayout.LayoutParams(apkIconWidth, apkIconWidth, Gravity.CENTER_HORIZONTAL);
            apkIconParams.setMargins(0, iconMarginTop, 0, 0);
        }

        //apk icon image
        apkIconImage.setScaleType(ScaleType.FIT_START);
        addView(apkIconImage, apkIconParams);


        //download button
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the button top sits at 60% of the height and the button is 30.2% of the
            // width, with height 0.4 of that. On 1920 x 1080 that gives a 648 px top, 579 px width
            // and 231 px height.
            int btnImageMarginTop = (int) (mHeight * 0.600);
            int btnImageWidth = (int) (mWidth * 0.302);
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
        // Alpha stays at 1.0, so this step is a visible no-op that serves as a 500 ms pause
        // between bounces.
        fadeAnimation = new AlphaAnimation(1.0f, 1.0f);
        fadeAnimation.setDuration(fadeDuration);

        // Grows the button to 120% about its center over 300 ms.
        scaleAnimation = new ScaleAnimation(1.0f, 1.2f,
                1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(scaleDuration);

        // Starts at 120%, where the grow step ended, and eases back to full size over 800 ms with
        // a bounce, so the steps join without a jump.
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

            // When the grow ends, the bounce starts.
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

            // When the bounce ends, the pause starts again, so pause, grow and bounce repeat in a
            // 1600 ms cycle.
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
     * set end page image.
     */
    public void setEndPageImage(Drawable drawable) {
        if (endPageImage != null) {
            endPageImage.setImageDrawable(drawable);
        }
    }


    public void setDownloadBtnListener(View.OnClickListener listener) {
        if (downloadBtnImage != null) {
            downloadBtnImage.setOnClickListener(listener);
        }
    }

    /**
     * Starting at the pause step means the button waits 500 ms before its first grow.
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
