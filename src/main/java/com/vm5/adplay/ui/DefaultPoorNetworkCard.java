/*
 * Shows a red warning banner that fades the whole card in and out while the network is poor. The
 * constructor lays out a full-width colored strip and, on top of it, a centered row holding an
 * icon and white auto-resizing text, sized from the window dimensions according to orientation.
 * The setters fill in the icon, text and background image afterwards. startCard starts a
 * fade-out/fade-in loop that runs until endCard removes the listeners, cancels both animations and
 * clears the card's animation.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vm5.adplay.Constants;

/**
 * 预设弱网络卡片
 * 
 *
 */
public class DefaultPoorNetworkCard extends BaseAdplayCard {
    private static final String TAG7 = DefaultPoorNetworkCard.class.getSimpleName();

    private ImageView bgImageView;
    private ImageView wifiIconView;
    private AutoResizeTextView textView;
    /**
     * Both alpha animations are reused on every pulse, and the end listener of each one starts the
     * other, so together they loop endlessly.
     */
    Animation fadeOutAnimation = new AlphaAnimation(1, 0);
    Animation fadeInAnimation  = new AlphaAnimation(0, 1);
    /**
     * Length of each half of the pulse in milliseconds, so one full fade-out and fade-in cycle
     * takes 2000 ms.
     */
    private int animationDuration = 1000;
    /**
     * The anonymous listeners use this to restart the animations on this card.
     */
    private DefaultPoorNetworkCard selfCard = this;

    public DefaultPoorNetworkCard(Context context, int window_width, int window_height, int orientation) {
        super(context, window_width, window_height, orientation);
        initViews();
    }

    private void initViews() {
        LinearLayout linearLayout = new LinearLayout(mContext);

        bgImageView = new ImageView(mContext);
        wifiIconView = new ImageView(mContext);
        textView = new AutoResizeTextView(mContext);

        int height;
        // The banner height is a fraction of the window height: landscape 1080 gives
        // (int)(1080*0.104)=112 px, and portrait 1920 gives (int)(1920*0.055)=105 px.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = (int) (mWindowHeight * 0.104);
        } else {
            height = (int) (mWindowHeight * 0.055);
        }

        // The strip and the content row get the same height, so the centered row overlays the
        // strip exactly; the strip is added first and is drawn beneath.
        LinearLayout.LayoutParams fl_para = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.CENTER);
        FrameLayout.LayoutParams bg_para = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);

        bgImageView.setBackgroundColor(Constants.COLOR_WARNING_RED);
        addView(bgImageView, bg_para);

        int iconWidth;
        int iconHeight;
        // The icon width is a fraction of mWidth and its height is 0.833 of that width: landscape
        // mWidth 1920 gives (int)63.36=63 wide and (int)(63*0.833)=52 high.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            iconWidth = (int) (mWidth * 0.033);
            iconHeight = (int) (iconWidth * 0.833);
        } else {
            iconWidth = (int) (mWidth * 0.063);
            iconHeight = (int) (iconWidth * 0.833);
        }
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(iconWidth, iconHeight);

        linearLayout.addView(wifiIconView, params1);

        // The left padding of the text is half the unrounded icon width (63.36*0.5 gives 31 px in
        // the example above), which keeps the text clear of the icon.
        int padding;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            padding = (int) ((mWidth * 0.033) * 0.5);
        } else {
            padding = (int) ((mWidth * 0.063) * 0.5);
        }
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textView.setTextSize(100);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(padding, 0, 0, 0);

        linearLayout.addView(textView, params2);

        // A horizontal row with centered gravity keeps the icon and the text together in the
        // middle of the banner.
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        addView(linearLayout, fl_para);
    }

    /**
     * @param drawable background image resource
     */
    public void setBgImage(Drawable drawable) {
        // The drawable becomes the image content, drawn over the warning color already set as this
        // view's background.
        if (bgImageView != null)
            bgImageView.setImageDrawable(drawable);
    }

    /**
     * @param drawable wifi icon resource
     */
    public void setWifiIconImage(Drawable drawable) {
        if (wifiIconView != null)
            wifiIconView.setImageDrawable(drawable);
    }

    /**
     * @param text a text display in this card
     */
    public void setText(CharSequence text) {
        if (textView != null)
            textView.setText(text);
    }

    /**
     * Both animations are reset and their listeners installed again each time, because
     * stopAnimations removes the listeners.
     */
    private void startAnimations() {
        fadeOutAnimation.reset();
        fadeInAnimation.reset();
        fadeOutAnimation.setDuration(animationDuration);
        fadeInAnimation.setDuration(animationDuration);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // When the fade-out ends, the fade-in starts.
            public void onAnimationEnd(Animation animation) {
                if (selfCard != null) {
                    selfCard.startAnimation(fadeInAnimation);
                }
            }
        });
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // When the fade-in ends, the fade-out starts again, which closes the loop.
            public void onAnimationEnd(Animation animation) {
                if (selfCard != null) {
                    selfCard.startAnimation(fadeOutAnimation);
                }
            }
        });
        // The loop begins with a fade-out, so the card first goes from opaque to transparent.
        selfCard.startAnimation(fadeOutAnimation);
    }

    /**
     * The listeners are removed before cancel, so ending an animation here cannot start the other
     * half of the loop again.
     */
    private void stopAnimations() {
        if (fadeOutAnimation != null) {
            fadeOutAnimation.setAnimationListener(null);
        }
        if (fadeInAnimation != null) {
            fadeInAnimation.setAnimationListener(null);
            fadeInAnimation.cancel();
        }
        if (fadeOutAnimation != null) {
            fadeOutAnimation.cancel();
        }
        // Removes the running animation from the card so it is drawn without the alpha effect.
        selfCard.clearAnimation();
    }

    @Override
    public void startCard() {
        startAnimations();
    }

    @Override
    public void endCard() {
        stopAnimations();
    }
}
