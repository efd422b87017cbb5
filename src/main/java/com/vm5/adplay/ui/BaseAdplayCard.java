package com.vm5.adplay.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

/**
 * BaseAdplayCard is the basic class of all the AdplayCard class.<br>
 */
public class BaseAdplayCard extends FrameLayout implements UiAction {

    /**************************************************************************
     *
     * Constant values and static variables
     *
     **************************************************************************/
    private final static String TAG = "BaseAdplayCard";

    /**************************************************************************
     *
     * Variables
     *
     **************************************************************************/
    // To tell the size and resolution of screen
    protected int mWindowWidth;
    protected int mWindowHeight;
    // To tell the orientation we use
    protected int mOrientation;
    // To tell present layout is for a tablet
    protected boolean mIsTablet;

    protected Context mContext;

    protected int mHeight;
    protected int mWidth;

    /**************************************************************************
     *
     * Initialization
     *
     **************************************************************************/
    /**
     * BaseAdplayCard constructor
     * @param windowWidth   : The width of current screen, in pixels
     * @param windowHeight  : The height of current screen, in pixels
     * @param orientation   : Landscape or portrait mode
     */
    public BaseAdplayCard(Context context, int windowWidth, int windowHeight, int orientation) {
        super(context);

        mContext = context;

        mWindowWidth = windowWidth;
        mWindowHeight = windowHeight;
        mOrientation = orientation;

        // Tablet means the screen is less elongated than 1.66:1. In landscape the height is cut to
        // 3/5 of the width; in portrait the width is cut to 9/16 of the height. For 1280x800
        // landscape, 800 * 1.66 = 1328 > 1280, so the height becomes 768.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsTablet = mWindowWidth < mWindowHeight * 1.66;
            if (mIsTablet)
                mWindowHeight = mWindowWidth * 3 / 5;
        } else {
            mIsTablet = mWindowHeight < mWindowWidth * 1.66;
            if (mIsTablet)
                mWindowWidth = mWindowHeight * 9 / 16;
        }

        // Landscape cards take 90.6% of the height at 16:9, so 768 gives 695 x 1235. Portrait
        // cards take 93.3% at 9:16, so 1920 gives 1791 x 1007.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mHeight = (int) (mWindowHeight * 0.906);
            mWidth = mHeight * 16 / 9;
        } else {
            mHeight = (int) (mWindowHeight * 0.933);
            mWidth = mHeight * 9 / 16;
        }
    }

    /**
     * Fixed in the constructor. It does not follow later layout changes.
     */
    public int getLayoutWidth() {
        return mWidth;
    }

    public int getLayoutHeight() {
        return mHeight;
    }

    public boolean isTabletLayout() {
        return mIsTablet;
    }

    /**
     * The card is displayed on the screen, NOT paused.
     */
    @Override
    public void startCard() {

    }

    /**
     * The card is paused, NOT displayed.
     */
    @Override
    public void endCard() {
        // At here, we need nothing to do at the base class
    }

    @Override
    public void release() {

    }
}
