package com.vm5.adplay.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.vm5.adplay.utils.AdLog;

/**
 * Card showing a text that zooms and fades in
 */
public class TrialAnimationCard extends BaseAdplayCard {
    private Animation.AnimationListener animationListener;
    private static final String TAG9 = "TrialAnimationCard";
    private AnimationSet animationSet;
    private String text;
    
    /* English by default */
    private String language = "en";
    
    public TrialAnimationCard(Context context, int window_width, int window_height, int orientation) {
        super(context, window_width, window_height, orientation);
        AdLog.d(TAG9, "TrialAnimationCard create");
    }

    /**
     * Reads text, language and animationListener here, so their setters must be called before
     * init; later calls do not change the built view or set.
     */
    public void init() {
        /* play animation with text display */
        AdLog.d(TAG9, "TrialAnimationCard init");

        /* init animation */
        /* from 5x size to 1x size*/
        Animation ScaleAnimation = new ScaleAnimation(
                5.00f, 1.00f, 
                5.00f, 1.00f, 
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales from 5x down to 1x around the card's centre over 1000 ms, together with the
        // fade-in.
        ScaleAnimation.setDuration(1000);
        
        /* from 0 to 1 alpha */
        Animation AlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation.setDuration(1000);
        
        /* hold the final shape */
        Animation HoldingAnimation = new AlphaAnimation(1.0f, 1.0f);
        // The hold starts at 1000 ms, when scale and fade finish, and lasts 500 ms at full alpha.
        // The whole set therefore runs 1500 ms before the listener sees its end.
        HoldingAnimation.setStartOffset(1000);
        HoldingAnimation.setDuration(500);
        
        /* set the animation set */
        animationSet = new AnimationSet(false);

        // The set was built with shareInterpolator false, so each child keeps its own
        // interpolator.
        animationSet.addAnimation(ScaleAnimation);
        animationSet.addAnimation(AlphaAnimation);
        animationSet.addAnimation(HoldingAnimation);

        int textWidth, textHeight;
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            /* for landscape: set the text box with width:Width/3 Height:WindowHeight*9/100*/
            textWidth = mWidth / 3;
            // For example, a window height of 1080 gives a text box 97 px high.
            textHeight = (int) (mWindowHeight * 0.09);
        } else {
            /* for portrait mode: set the text box with width:Width/2 Height:Width*1/2/4*/
            textWidth = mWidth / 2;
            // For example, mWidth 720 gives a 360 x 90 text box.
            textHeight = textWidth / 4;
        }

        /* make the height 1.5 times bigger for Japanese to show whole text completely */
        if(language.equals("jp")) {
            // Matches only the exact string "jp". For example, a height of 90 becomes 135.
            textHeight = (int) (textHeight * 1.5);
        }
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(textWidth, textHeight, Gravity.CENTER);
        
        /* adv text */
        AutoResizeTextView textview= new AutoResizeTextView(mContext);
        textview.setGravity(Gravity.CENTER);       
        textview.setText(text);
        textview.setTextSize(100);
        textview.setTextColor(Color.WHITE);
        textview.setShadowLayer(1, 2, 2, Color.GRAY);
        
        addView(textview,  lp);
        animationSet.setAnimationListener(animationListener);
    }
    
    private void playAnimation() {
        // Animates the whole card, not just the text view.
        startAnimation(animationSet);
    }
    
    public void setLanguage(String locale) {
        language = locale;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }
    
    @Override
    public void startCard() {
        playAnimation();
    }
    
    @Override
    public void endCard() {}
}
