/*
 * Builds a full-window ad card with a top bar: a centered title image, a close button at the top
 * left and a store button at the top right. Sizes come from the window dimensions and the
 * orientation. The constructor works out the border stroke width and then calls initViews(), which
 * places the three views and, on tablet layouts, adds a white edge border through addBorder().
 * Callers then supply drawables and click listeners through the setters. hideTopBar() and
 * fadeInTopBar() toggle the bar, and isTopBarHidden() reports the current state.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vm5.adplay.utils.AdLog;

public class DefaultAdCard extends BaseAdplayCard {
    private static final String TAG = "DefaultAdCard";


    private ImageView titleBgImage;

    private ImageView titleImage;
    private ImageView closeBtn;
    private ImageView storeBtn;
    /**
     * Border thickness in pixels: 0.24% of the window height in landscape or of the width in
     * portrait, rounded. For example, 1080 * 0.0024 = 2.592 rounds to 3.
     */
    private int strokeWidth;

    /**
     * True from hideTopBar() until fadeInTopBar(); this flag is kept apart from the views' own
     * visibility.
     */
    private boolean topBarHidden = false;


    public DefaultAdCard(Context context, int window_width, int window_height, int orientation) {
        super(context, window_width, window_height, orientation);

        //border stroke width
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            strokeWidth = (int) Math.round(mWindowHeight * 0.0024);
        } else {
            strokeWidth = (int) Math.round(mWindowWidth * 0.0024);
        }
        // strokeWidth has to be set before this call, because initViews() can call addBorder(),
        // which reads it.
        initViews();
    }

    /**
     * Gives the card a background made of a white rectangle outline strokeWidth thick.
     */
    private void addBorder() {
        ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
        Paint p = mDrawable.getPaint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        Drawable[] drawables = new Drawable[1];
        drawables[0] = mDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the rectangle is pushed strokeWidth past the left and right edges, so
            // only the top and bottom lines show inside the card. Portrait does the same on the
            // top and bottom edges, which leaves only the side lines showing.
            layerDrawable.setLayerInset(0, -strokeWidth, 0, -strokeWidth, 0);
        } else {
            layerDrawable.setLayerInset(0, 0, -strokeWidth, 0, -strokeWidth);
        }
        setBackground(layerDrawable);
    }

    private void initViews() {
        int height = mWindowHeight;
        int width = mWindowWidth;
        AdLog.d(TAG, String.format("width=%d, height=%d", width, height));
        // A tablet in landscape is centered on both axes within a FrameLayout parent. Every other
        // case is centered horizontally and stays at the top.
        if (isTabletLayout() && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

        } else {
            setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL));
        }
        FrameLayout.LayoutParams titleImageLayoutParams;
        FrameLayout.LayoutParams closeBtnLayoutParams;
        FrameLayout.LayoutParams storeBtnLayoutParams;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Title height is 7.3% of the window height, and the width keeps a fixed 14.0125 ratio
            // to it. With a height of 1080 the title is 78 px tall and (int)(78 * 14.0125) = 1092
            // px wide. Each button shares the title height and takes a third of the width.
            int titleHeight = (int) (mWindowHeight * 0.073);
            int titleWidth = (int) (titleHeight * 14.0125);
            titleImageLayoutParams = new FrameLayout.LayoutParams(titleWidth, titleHeight,
                    Gravity.CENTER_HORIZONTAL);
            int butHeight = (int) (mWindowHeight * 0.073);
            // With no gravity, the close button sits in the FrameLayout's default top-left corner;
            // the store button is pushed to the right.
            closeBtnLayoutParams = new FrameLayout.LayoutParams(width / 3, butHeight);
            storeBtnLayoutParams = new FrameLayout.LayoutParams(width / 3, butHeight,
                    Gravity.RIGHT);

        } else {
            // Portrait uses 4.5% and a 5.138 ratio. With a height of 1920 the title is 86 px tall
            // and 441 px wide.
            int titleHeight = (int) (mWindowHeight * 0.045);
            int titleWidth = (int) (titleHeight * 5.138);
            titleImageLayoutParams = new FrameLayout.LayoutParams(titleWidth, titleHeight,
                    Gravity.CENTER_HORIZONTAL);
            int butHeight = (int) (mWindowHeight * 0.045);
            closeBtnLayoutParams = new FrameLayout.LayoutParams(width / 3, butHeight);
            storeBtnLayoutParams = new FrameLayout.LayoutParams(width / 3, butHeight,
                    Gravity.RIGHT);
        }


        titleImage = new ImageView(mContext);

        addView(titleImage, titleImageLayoutParams);

        closeBtn = new ImageView(mContext);
        closeBtn.setContentDescription("close_btn");
        // FIT_START keeps the close icon against the left side of its third-wide slot; FIT_END
        // below keeps the store icon against the right side.
        closeBtn.setScaleType(ImageView.ScaleType.FIT_START);
        addView(closeBtn, closeBtnLayoutParams);
        storeBtn = new ImageView(mContext);
        storeBtn.setContentDescription("store_btn");
        storeBtn.setScaleType(ImageView.ScaleType.FIT_END);
        addView(storeBtn, storeBtnLayoutParams);


        // Only tablet layouts get the border background from this class.
        if (isTabletLayout()) {
            addBorder();

        }
    }

    /**
     * set the title image back ground
     */
    public void setAdplayTitleBgImage(Drawable drawable) {
        if (titleBgImage != null) {
            titleBgImage.setImageDrawable(drawable);
        }
    }

    /**
     * set the title image
     */
    public void setAdplayTitleImage(Drawable drawable) {
        if (titleImage != null) {
            titleImage.setImageDrawable(drawable);
        }
    }

    /**
     * Each setter does nothing when its view is null; all views except titleBgImage exist once the
     * constructor has run.
     */
    public void setCloseBtnImage(Drawable drawable) {
        if (closeBtn != null) {
            closeBtn.setImageDrawable(drawable);
        }
    }

    public void setStoreBtnImage(Drawable drawable) {
        if (storeBtn != null) {
            storeBtn.setImageDrawable(drawable);
        }
    }

    public void setCloseBtnListener(View.OnClickListener listener) {
        if (closeBtn != null) {
            closeBtn.setOnClickListener(listener);
        }

    }

    public void setStoreBtnListener(View.OnClickListener listener) {
        if (storeBtn != null) {
            storeBtn.setOnClickListener(listener);
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout, so showing it again shifts
     * nothing.
     */
    public void hideTopBar() {
        topBarHidden = true;
        if (storeBtn != null) {
            storeBtn.setVisibility(View.INVISIBLE);
        }
        if (titleImage != null) {
            titleImage.setVisibility(View.INVISIBLE);
        }
        if (closeBtn != null) {
            closeBtn.setVisibility(View.INVISIBLE);
        }
    }

    public void fadeInTopBar() {
        topBarHidden = false;

        // A single one-second alpha animation, from transparent to opaque, is started on all three
        // views so they fade in together.
        Animation animationIn = new AlphaAnimation(0.0f, 1.0f);
        animationIn.setDuration(1000);

        if (storeBtn != null) {
            storeBtn.setVisibility(View.VISIBLE);
            storeBtn.startAnimation(animationIn);
        }
        if (titleImage != null) {
            titleImage.setVisibility(View.VISIBLE);
            titleImage.startAnimation(animationIn);
        }
        if (closeBtn != null) {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.startAnimation(animationIn);
        }
    }

    public boolean isTopBarHidden() {
        return topBarHidden;
    }


}
