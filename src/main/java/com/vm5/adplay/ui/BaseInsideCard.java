/*
 * Base card that places itself at the size computed by BaseAdplayCard and draws a thin white
 * rectangular border. Child views added with addBorderView are inset by the border width, so the
 * border stays visible. The constructor computes strokeWidth first and then calls setupLayout,
 * which sets the layout params and the border background. Both of those steps need the stroke
 * width to be set already.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vm5.adplay.utils.AdLog;

public class BaseInsideCard extends BaseAdplayCard {
    /**************************************************************************
     *
     * Constant values and static variables
     *
     **************************************************************************/
    private static final String TAG2 = "BaseInsideCard";

    /**************************************************************************
     *
     * Variables
     *
     **************************************************************************/
    // Width of the white border, also used as the margin of inner views
    private int strokeWidth;

    /**************************************************************************
     *
     * Initialization
     *
     **************************************************************************/
    public BaseInsideCard(Context context, int windowWidth, int windowHeight, int orientation) {
        super(context, windowWidth, windowHeight, orientation);
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The width is 0.24% of the window height in landscape and of the window width in
            // portrait, rounded. This uses any tablet-adjusted size from the superclass; for
            // example, a height of 1080 gives 2.592, which rounds to 3.
            strokeWidth = (int) Math.round( mWindowHeight * 0.0024);
        } else {
            strokeWidth = (int) Math.round( mWindowWidth * 0.0024);
        }

        AdLog.d(TAG2, "STROKE_WIDTH = " + strokeWidth);
        // This must follow the strokeWidth assignment, because applyBorderStyle paints with that
        // width.
        setupLayout();
    }

    // I leave place to store margin, because we need a notation to create
    // a white border.
    public int getMargin() {
        return strokeWidth;
    }

    public void addBorderView(View v) {
        // The child fills the card, minus a gap of strokeWidth on every side where the border
        // shows.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Notation to create white border
        flp.setMargins(strokeWidth, strokeWidth, strokeWidth, strokeWidth);

        addView(v, flp);
    }

    public void addBorderView(View v, FrameLayout.LayoutParams lp) {
        // The child is shrunk by two stroke widths so its outer footprint still matches lp; with
        // 300x200 and a stroke of 3 it becomes 294x194. The gravity of lp is not copied.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(lp.width - 2 * strokeWidth, lp.height - 2 * strokeWidth);

        flp.setMargins(strokeWidth, strokeWidth, strokeWidth, strokeWidth);

        addView(v, flp);
    }

    private void setupLayout() {
        // Default screen background
        setBackgroundColor(Color.BLACK);

        // Top margin of the layout
        int tabletMarginTop = mOrientation == Configuration.ORIENTATION_LANDSCAPE
                ? (int) (mWindowHeight * 0.073)
                : (int) (mWindowHeight * 0.045);

        // Init layout params
        int height = getLayoutHeight();
        int width = getLayoutWidth();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height, Gravity.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, tabletMarginTop, 0, 0);


        // Set layout
        setLayoutParams(layoutParams);
        applyBorderStyle();

        // Log width and height
        AdLog.d(TAG2, String.format("width=%d, height=%d", width, height));
    }

    private void applyBorderStyle() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(Color.WHITE);
        // STROKE style paints only the rectangle's outline, in the computed stroke width, as this
        // view's background.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setBackground(shapeDrawable);
    }
}
