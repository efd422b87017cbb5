/*
 * Builds a full-screen intro card entirely in code and plays an intro sequence in which each
 * animation's end listener starts the next. A bottom panel rises, the play tab slides in from the
 * right, the play button scales in, and then the exit tab slides in from the left while the play
 * button pulses. When the exit tab starts moving, a timer thread counts down seconds and sends
 * them to a Handler on the card's thread. At zero that Handler clicks the play frame. A play or
 * exit click stops the countdown and runs the outro animations, and a callback then reports which
 * path hid the layout.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle order: construct, then set images, click listeners and the callback, then call
 * startCard, then startClickAnimation or exitClickAnimation from the listeners, and finally
 * endCard. Views exist from construction, but nothing is attached or animated until startCard.
 */
public class SideTabIntroCard extends DefaultIntroCard {
    private static final String TAG8 = "SideTabAdCard";
    /**
     * Appended to the remaining whole seconds, so the number 5 is shown as "5" followed by this
     * text.
     */
    private static final String COUNTDOWN_UNIT = "秒後自動開始試玩";
    private static final String EMPTY_STRING = "";
    private static final int DEFAULT_ANIMATION_DURATION = 500;
    private static final int ANIMATION_MODE_NONE = -1;
    private static final int ANIMATION_MODE_LEFT = 0;
    private static final int ANIMATION_MODE_RIGHT = 1;
    private static final int ANIMATION_MODE_BOTTOM = 2;
    private static final int ANIMATION_MODE_TOP = 3;
    private static final int ANIMATION_INTERP_MODE_LINEAR = 0;
    private static final int ANIMATION_INTERP_MODE_ANTICIPATE = 1;
    private static final int MSG_UPDATE_TEXT = 0;
    private static final int MSG_PLAY_BTN_CLICK = 1;
    /**
     * Used only as the countdown text colour.
     */
    private static final int ACCENT_COLOR = Color.rgb(252, 152, 28);
    private static final long ANIMATION_SHORT_DUR = 200;
    private static final long ANIMATION_LONG_DUR = 500;
    /**
     * The first tick comes one second after the exit tab starts sliding in, and each later tick
     * one second after that.
     */
    private static final long TIMER_DELAY = 1000;
    private static final long TIMER_PERIOD = 1000;
    /**
     * Used by the shorter constructor. 5000 ms gives currentSec 5, so there are five ticks before
     * the automatic click.
     */
    private static final long DEFAULT_AUTO_START_DUR = 5000;
    /**
     * Pause between the countdown reaching zero and the synthetic click on playFrame.
     */
    private static final long CLICK_DELAY = 300;
    /**
     * Tension for the AnticipateOvershootInterpolator. It makes slides pull back past their start
     * and overshoot past their end, and clampToBounds stretches views so those excursions leave no
     * gap at the screen edges.
     */
    private static final float ANTICIPATE_TENSION = 2.0f;
    private ImageView apkBgImage;
    private ImageView whiteImage;
    private ImageView playBtnImage;
    private ImageView exitBtnImage;
    private ImageView playTabImage;
    private ImageView exitTabImage;
    private TextView countdownText;
    private FrameLayout bottomFrame;
    private FrameLayout playFrame;
    private View playTouchArea;
    private FrameLayout exitFrame;
    private Animation bottomFrameInAnim;
    private Animation playFrameInAnim;
    private Animation exitFrameInAnim;
    private Animation bottomFrameOutAnim;
    private Animation playFrameOutAnim;
    private Animation exitFrameOutAnim;
    private AnimationSet playBtnFadeAnim;
    private Animation playBtnMoveAnim;
    private Animation playBtnScaleInAnim;
    private Animation exitBtnScaleInAnim;
    private Animation playBtnPulseAnim;
    private Animation playBtnShrinkAnim;
    /**
     * Milliseconds before the automatic play click. startCountdown and the initial text read it
     * only when startCard and the exit slide-in run, so setting it earlier is enough.
     */
    private long autoStartDelayMs;
    /**
     * Remaining whole seconds. The timer thread decrements it, while getCurrentSec reads it from
     * any caller.
     */
    private long currentSec;
    private boolean countdownEnabled;
    private Timer countdownTimer;
    private SideTabIntroCardCallBack layoutCallBack;
    /**
     * Created in a field initializer, so it dispatches on the thread that constructs the card,
     * normally the UI thread.
     */
    private CountdownHandler countdownHandler = new CountdownHandler(this);
    /**
     * Keeps the pulse and shrink loop running; a play or exit click clears it.
     */
    private boolean pulsing = true;
    /**
     * Set only by a play click. It decides the value passed to onLayoutDisappear and which
     * listener sends it.
     */
    private boolean playClicked = false;
    /**
     * False until the first pulse starts. Click methods do nothing while it is false, and the
     * first click resets it, so later clicks are ignored.
     */
    private boolean readyForClick = false;
    private boolean landscape;
    /**
     * countdown enables both the countdown text and the automatic click. autoStartDelayMs is
     * stored before any view exists so that startCard can read it.
     */
    public SideTabIntroCard(Context context, int width, int height, int orientation, boolean countdown, long autoStartDelayMs) {
        super(context, width, height, orientation);
        this.countdownEnabled = countdown;
        // An orientation value of 1 selects the landscape set of ratios for every size and offset
        // below.
        this.landscape = mOrientation == 1;
        setAutoStartDelayMills(autoStartDelayMs);
        startIntroAnimation();
    }
    public SideTabIntroCard(Context context, int width, int height, int orientation, boolean countdown) {
        this(context, width, height, orientation, countdown, DEFAULT_AUTO_START_DUR);
    }
    /**
     * Creates every child view once, so the image and listener setters work before startCard.
     * Views are only configured and hidden here; sizing and attaching happen in buildAnimations.
     */
    private void startIntroAnimation() {
        bottomFrame = new FrameLayout(mContext);
        playFrame = new FrameLayout(mContext);
        exitFrame = new FrameLayout(mContext);
        apkBgImage = new ImageView(mContext);
        playBtnImage = new ImageView(mContext);
        exitBtnImage = new ImageView(mContext);
        whiteImage = new ImageView(mContext);
        playTabImage = new ImageView(mContext);
        playTouchArea = new View(mContext);
        exitTabImage = new ImageView(mContext);
        countdownText = new TextView(mContext);
        apkBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        playBtnImage.setScaleType(ImageView.ScaleType.FIT_XY);
        exitBtnImage.setScaleType(ImageView.ScaleType.FIT_XY);
        whiteImage.setScaleType(ImageView.ScaleType.FIT_XY);
        playTabImage.setScaleType(ImageView.ScaleType.FIT_XY);
        exitTabImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The frames and buttons start invisible. Each in-animation's start or end listener
        // reveals its view, so nothing appears at a resting position before it slides in.
        bottomFrame.setVisibility(View.INVISIBLE);
        playFrame.setVisibility(View.INVISIBLE);
        exitFrame.setVisibility(View.INVISIBLE);
        playBtnImage.setVisibility(View.INVISIBLE);
        exitBtnImage.setVisibility(View.INVISIBLE);
    }
    /**
     * Sizes every view from mWidth, mHeight and the orientation ratios, builds the chained
     * animations, attaches the views and starts the first slide. Call it only once per card,
     * because adding already-attached views again throws. needPlay controls only the countdown
     * text.
     */
    private void buildAnimations(boolean needPlay) {
        FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams((int) (mWidth * LayoutRatios.bgWidthRatio(landscape)), (int) (mHeight * LayoutRatios.bgHeightRatio(landscape)));
        bottomLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // With bottom gravity, this negative margin parks the panel below the screen until the
        // first animation frame rewrites its margins.
        bottomLp.bottomMargin = -mHeight;
        // x stays at the centred offset and y moves from mHeight up to the rest offset. In
        // portrait with 1000 by 1000, bgWidth is 748, so x is (1000 − 748) / 2 = 126, and y moves
        // from 1000 to 709.
        bottomFrameInAnim = new SlideAnimation(bottomFrame, (mWidth - (int) (mWidth * LayoutRatios.bgWidthRatio(landscape))) / 2, (mWidth - (int) (mWidth * LayoutRatios.bgWidthRatio(landscape))) / 2, mHeight, (int) (mHeight * LayoutRatios.bgOffsetRatio(landscape)), SlideAnimation.INTERP_ANTICIPATE);
        ((SlideAnimation) bottomFrameInAnim).setClipMode(SlideAnimation.MODE_TOP, (int) (mWidth * LayoutRatios.bgWidthRatio(landscape)), (int) (mHeight * LayoutRatios.bgHeightRatio(landscape)));
        bottomFrameInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomFrame.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Only after the panel settles does the play tab start to slide.
                playFrame.startAnimation(playFrameInAnim);
            }
        });
        // Leaves along the same centred x. It ends at 1.1 × mHeight, so the panel is fully below
        // the edge; the anticipation first lifts it above its rest offset.
        bottomFrameOutAnim = new SlideAnimation(bottomFrame, (mWidth - (int) (mWidth * LayoutRatios.bgWidthRatio(landscape))) / 2, (mWidth - (int) (mWidth * LayoutRatios.bgWidthRatio(landscape))) / 2, (int) (mHeight * LayoutRatios.bgOffsetRatio(landscape)), mHeight * 11 / 10, SlideAnimation.INTERP_ANTICIPATE);
        ((SlideAnimation) bottomFrameOutAnim).setClipMode(SlideAnimation.MODE_TOP, (int) (mWidth * LayoutRatios.bgWidthRatio(landscape)), (int) (mHeight * LayoutRatios.bgHeightRatio(landscape)));
        // Worked portrait example, 1000 high: the bottom margin is 1000 × (1 − 0.475 − 0.236) =
        // 289, which is the play tab's own bottom edge (top at 475 plus height 236 ends at 711).
        // The touch area is 1.5 × 236 = 354 high, so it covers the tab and extends upward above
        // it.
        FrameLayout.LayoutParams touchAreaLp = new FrameLayout.LayoutParams((int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), (int) (mHeight * LayoutRatios.frameHeightRatio(landscape) * 1.5));
        touchAreaLp.gravity = Gravity.END | Gravity.BOTTOM;
        touchAreaLp.bottomMargin = (int) (mHeight * (1 - LayoutRatios.bottomInsetRatio(landscape) - LayoutRatios.frameHeightRatio(landscape)));
        FrameLayout.LayoutParams playFrameLp = new FrameLayout.LayoutParams((int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), (int) (mHeight * LayoutRatios.frameHeightRatio(landscape)));
        playFrameLp.gravity = Gravity.END | Gravity.TOP;
        // Parks the frame below the screen until its slide writes real margins.
        playFrameLp.topMargin = 2 * mHeight;
        // Slides horizontally from x = mWidth, just past the right edge, to mWidth − frameWidth,
        // with y fixed at the bottom inset. In portrait at 1000 px that is x from 1000 to 745 and
        // y at 475.
        playFrameInAnim = new SlideAnimation(playFrame, mWidth, mWidth - (int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), (int) (mHeight * LayoutRatios.bottomInsetRatio(landscape)), (int) (mHeight * LayoutRatios.bottomInsetRatio(landscape)), SlideAnimation.INTERP_ANTICIPATE);
        ((SlideAnimation) playFrameInAnim).setClipMode(SlideAnimation.MODE_LEFT, (int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), (int) (mHeight * LayoutRatios.frameHeightRatio(landscape)));
        playFrameInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                playFrame.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The button is revealed only once the tab is in place, then grows from its
                // centre.
                playBtnImage.setVisibility(View.VISIBLE);
                playBtnImage.startAnimation(playBtnScaleInAnim);
            }
        });
        // Reverse of the slide-in, back past the right edge.
        playFrameOutAnim = new SlideAnimation(playFrame, mWidth - (int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), mWidth, (int) (mHeight * LayoutRatios.bottomInsetRatio(landscape)), (int) (mHeight * LayoutRatios.bottomInsetRatio(landscape)), SlideAnimation.INTERP_ANTICIPATE);
        ((SlideAnimation) playFrameOutAnim).setClipMode(SlideAnimation.MODE_LEFT, (int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), (int) (mHeight * LayoutRatios.frameHeightRatio(landscape)));
        FrameLayout.LayoutParams exitFrameLp = new FrameLayout.LayoutParams((int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), (int) (mHeight * LayoutRatios.frameHeightRatio(landscape)));
        exitFrameLp.gravity = Gravity.START | Gravity.TOP;
        exitFrameLp.topMargin = 2 * mHeight;
        // Mirror of the play tab: x goes from −frameWidth, fully off the left edge, to 0.
        exitFrameInAnim = new SlideAnimation(exitFrame, -(int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), 0, (int) (mHeight * LayoutRatios.bottomInsetRatio(landscape)), (int) (mHeight * LayoutRatios.bottomInsetRatio(landscape)), SlideAnimation.INTERP_ANTICIPATE);
        ((SlideAnimation) exitFrameInAnim).setClipMode(SlideAnimation.MODE_RIGHT, (int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), (int) (mHeight * LayoutRatios.frameHeightRatio(landscape)));
        exitFrameInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                exitFrame.setVisibility(View.VISIBLE);
                // The countdown starts when the exit tab begins to move, not when the whole intro
                // chain finishes.
                startCountdown();
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The exit button is simply made visible. It does not run exitBtnScaleInAnim.
                exitBtnImage.setVisibility(View.VISIBLE);
            }
        });
        exitFrameOutAnim = new SlideAnimation(exitFrame, 0, -(int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), (int) (mHeight * LayoutRatios.bottomInsetRatio(landscape)), (int) (mHeight * LayoutRatios.bottomInsetRatio(landscape)), SlideAnimation.INTERP_ANTICIPATE);
        ((SlideAnimation) exitFrameOutAnim).setClipMode(SlideAnimation.MODE_RIGHT, (int) (mWidth * LayoutRatios.frameWidthRatio(landscape)), (int) (mHeight * LayoutRatios.frameHeightRatio(landscape)));
        exitFrameOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // On the play path, the fade-out listener sends the callback instead. This
                // prevents a second notification; on the exit path, this is the only one.
                if (!playClicked) {
                    notifyLayoutDisappear();
                }
                // Leaves both tabs GONE, because their margins after the slide-out would otherwise
                // keep them laid out at the edges.
                hideFrames();
            }
        });
        // Both sides are derived from mWidth, so the buttons are square. Portrait at 1000 px gives
        // 97 px buttons inset 139 px from the outer edge.
        int buttonSize = (int) (mWidth * LayoutRatios.buttonSizeRatio(landscape));
        int tabInset = (int) (mWidth * LayoutRatios.tabInsetRatio(landscape));
        FrameLayout.LayoutParams playBtnLp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        FrameLayout.LayoutParams exitBtnLp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        playBtnLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        exitBtnLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        playBtnLp.rightMargin = tabInset;
        exitBtnLp.leftMargin = tabInset;
        // Grows from zero to full size about the view's centre over 200 ms.
        playBtnScaleInAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        playBtnScaleInAnim.setDuration(ANIMATION_SHORT_DUR);
        playBtnScaleInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The exit tab slide-in and the first pulse start together.
                exitFrame.startAnimation(exitFrameInAnim);
                playBtnImage.startAnimation(playBtnPulseAnim);
            }
        });
        exitBtnScaleInAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        exitBtnScaleInAnim.setDuration(ANIMATION_SHORT_DUR);
        // Waits 500 ms, then grows to 1.5× over 500 ms. Shrinking back takes another 500 ms, so
        // one pulse cycle lasts 1.5 s.
        playBtnPulseAnim = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        playBtnPulseAnim.setDuration(ANIMATION_LONG_DUR);
        playBtnPulseAnim.setStartOffset(ANIMATION_LONG_DUR);
        playBtnShrinkAnim = new ScaleAnimation(1.5f, 1, 1.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        playBtnShrinkAnim.setDuration(ANIMATION_LONG_DUR);
        playBtnPulseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // This is the earliest moment either click method takes effect.
                readyForClick = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                playBtnImage.startAnimation(playBtnShrinkAnim);
            }
        });
        playBtnShrinkAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The loop ends once a click clears pulsing.
                if (pulsing) {
                    playBtnImage.startAnimation(playBtnPulseAnim);
                }
            }
        });
        // Moves the button from its tab position to the horizontal centre at a constant height.
        // Portrait at 1000 px: x from 1000 − 97 − 139 = 764 to (1000 − 97) / 2 = 451, with y fixed
        // at 502. It uses no clip mode, so margins follow x and y directly.
        playBtnMoveAnim = new SlideAnimation(playBtnImage, mWidth - buttonSize - (int) (mWidth * LayoutRatios.tabInsetRatio(landscape)), (mWidth - buttonSize) / 2, (int) (mHeight * LayoutRatios.trackOffsetRatio(landscape)), (int) (mHeight * LayoutRatios.trackOffsetRatio(landscape)), SlideAnimation.INTERP_LINEAR);
        playBtnMoveAnim.setDuration(ANIMATION_LONG_DUR);
        playBtnMoveAnim.setStartOffset(ANIMATION_LONG_DUR);
        playBtnMoveAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the button reaches the centre, it grows and fades out.
                playBtnImage.startAnimation(playBtnFadeAnim);
            }
        });
        // Children keep their own interpolators. The 500 ms duration set on the set is applied to
        // both children, so the 1→5 scale and the 1→0 fade run together.
        playBtnFadeAnim = new AnimationSet(false);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 5, 1, 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        playBtnFadeAnim.addAnimation(scaleAnimation);
        playBtnFadeAnim.addAnimation(alphaAnimation);
        playBtnFadeAnim.setDuration(ANIMATION_LONG_DUR);
        playBtnFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                playBtnImage.setVisibility(View.GONE);
                // On this path playClicked is true, so the callback reports a play.
                notifyLayoutDisappear();
            }
        });
        FrameLayout.LayoutParams fillParentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams countdownTextLp = new FrameLayout.LayoutParams((int) (mWidth * LayoutRatios.playWidthRatio(landscape)), (int) (mHeight * LayoutRatios.playHeightRatio(landscape)));
        countdownTextLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Places the text above the panel's bottom edge: 133 px in portrait at 1000 px high.
        countdownTextLp.bottomMargin = (int) (mHeight * LayoutRatios.playBottomRatio(landscape));
        bottomFrame.setLayoutParams(bottomLp);
        playFrame.setLayoutParams(playFrameLp);
        exitFrame.setLayoutParams(exitFrameLp);
        playTouchArea.setLayoutParams(touchAreaLp);
        // Fully transparent but still clickable, so it widens the play tab's touch target.
        playTouchArea.setAlpha(0.0f);
        playBtnImage.setLayoutParams(playBtnLp);
        exitBtnImage.setLayoutParams(exitBtnLp);
        apkBgImage.setLayoutParams(fillParentLp);
        whiteImage.setLayoutParams(fillParentLp);
        playTabImage.setLayoutParams(fillParentLp);
        exitTabImage.setLayoutParams(fillParentLp);
        countdownText.setLayoutParams(countdownTextLp);
        countdownText.setTextColor(ACCENT_COLOR);
        // With countdown disabled the text stays empty. Otherwise it starts at the whole seconds
        // of autoStartDelayMs, for example 5000 gives 5.
        String initText = EMPTY_STRING;
        if (needPlay) {
            initText = (autoStartDelayMs / 1000) + COUNTDOWN_UNIT;
        }
        countdownText.setText(initText);
        countdownText.setGravity(Gravity.CENTER);
        if (needPlay) {
            // The font fills 65% of the text box height. Portrait at 1000 px high gives 0.65 × 90
            // = 58.5 px.
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.65f * mHeight * LayoutRatios.playHeightRatio(landscape));
        }
        // Within each frame, the image is added first so that the text or button draws on top of
        // it.
        bottomFrame.addView(whiteImage);
        bottomFrame.addView(countdownText);
        playFrame.addView(playTabImage);
        playFrame.addView(playBtnImage);
        exitFrame.addView(exitTabImage);
        exitFrame.addView(exitBtnImage);
        // The order of adding sets the z-order: the background is at the bottom and the panel is
        // on top. The touch area sits above the play tab, so it receives touches where the two
        // overlap.
        this.addView(apkBgImage);
        this.addView(playFrame);
        this.addView(playTouchArea);
        this.addView(exitFrame);
        this.addView(bottomFrame);
        // Starts the chain. Every later intro step is started from a listener above.
        bottomFrame.startAnimation(bottomFrameInAnim);
    }
    @Override
    public void startClickAnimation() {
        if (readyForClick) {
            // Cleared first, so repeated clicks during the outro are ignored.
            readyForClick = false;
            pulsing = false;
            playClicked = true;
            // Stops the timer so the countdown cannot fire a second, automatic play click.
            stopCountdown();
            playBtnImage.setVisibility(View.INVISIBLE);
            // The button must leave playFrame before it is added to the card, because a view can
            // have only one parent.
            playFrame.removeView(playBtnImage);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playBtnImage.getLayoutParams();
            params.gravity = Gravity.START | Gravity.TOP;
            int buttonSize = (int) (mWidth * LayoutRatios.buttonSizeRatio(landscape));
            // With START|TOP gravity, these margins are absolute from the card's top-left corner.
            // They equal the move animation's start point, so the button does not jump.
            params.leftMargin = mWidth - buttonSize - (int) (mWidth * LayoutRatios.tabInsetRatio(landscape));
            params.topMargin = (int) (mHeight * LayoutRatios.trackOffsetRatio(landscape));
            addView(playBtnImage, params);
            // The button move and the three slide-outs run in parallel.
            playBtnImage.startAnimation(playBtnMoveAnim);
            bottomFrame.startAnimation(bottomFrameOutAnim);
            playFrame.startAnimation(playFrameOutAnim);
            exitFrame.startAnimation(exitFrameOutAnim);
        }
    }
    /**
     * Runs the same slide-outs without moving the button. playClicked stays false, so the exit
     * tab's end listener reports false.
     */
    public void exitClickAnimation() {
        if (readyForClick) {
            readyForClick = false;
            pulsing = false;
            stopCountdown();
            bottomFrame.startAnimation(bottomFrameOutAnim);
            playFrame.startAnimation(playFrameOutAnim);
            exitFrame.startAnimation(exitFrameOutAnim);
        }
    }
    /**
     * Does nothing when no callback is set or release has cleared it.
     */
    private void notifyLayoutDisappear() {
        if (layoutCallBack != null) {
            layoutCallBack.onLayoutDisappear(playClicked);
        }
    }
    /**
     * Null checks let this run even on a card whose views were never created.
     */
    private void hideFrames() {
        if (playFrame != null) {
            playFrame.setVisibility(View.GONE);
        }
        if (exitFrame != null) {
            exitFrame.setVisibility(View.GONE);
        }
    }
    /**
     * Schedules a one-second tick that counts currentSec down to zero. With 5000 ms, the ticks
     * send 4, 3, 2, 1, 0, and the zero tick also requests the click. A delay under 1000 ms gives 0
     * seconds, so every tick does nothing and no automatic click happens.
     */
    private void startCountdown() {
        // stopCountdown sets the field to null after cancelling, so a fresh Timer is made here. A
        // cancelled Timer rejects new tasks.
        if (countdownTimer == null ) {
            countdownTimer = new Timer();
        }
        if (!countdownEnabled) {
            // With the countdown disabled, currentSec starts at −1 and only decreases, so it never
            // equals 0 and the automatic click never fires. The text messages it sends are ignored
            // by updateCountdownText.
            autoStartDelayMs = -1000;
        }
        currentSec = autoStartDelayMs / 1000;
        TimerTask countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Stops a timer that reached zero from doing more work.
                if (currentSec != 0) {
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_TEXT;
                    // The decrement runs on the timer thread. The new value is passed to the UI
                    // thread in arg1.
                    msg.arg1 = (int) (--currentSec);
                    countdownHandler.sendMessage(msg);
                    if (currentSec == 0) {
                        // The zero tick sends two messages, the text update and then the click,
                        // and they are handled in that order.
                        countdownHandler.sendMessage(countdownHandler.obtainMessage(MSG_PLAY_BTN_CLICK));
                    }
                }
            }
        };
        // Fixed-rate scheduling keeps the ticks one second apart even if one tick runs late.
        countdownTimer.scheduleAtFixedRate(countdownTask, TIMER_DELAY, TIMER_PERIOD);
    }
    /**
     * Safe to call repeatedly. Messages already queued in the handler are not removed.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
    /**
     * Runs on the handler's thread, so touching the TextView is allowed.
     */
    private void updateCountdownText(int sec) {
        if (countdownEnabled) {
            countdownText.setText(sec + COUNTDOWN_UNIT);
        }
    }
    @Override
    public void setPlayBtnImage(Drawable picture) {
        setImage(playBtnImage, picture);
    }
    public void setPlayTabImage(Drawable picture) {
        setImage(playTabImage, picture);
    }
    public void setExitBtnImage(Drawable picture) {
        setImage(exitBtnImage, picture);
    }
    public void setExitTabImage(Drawable picture) {
        setImage(exitTabImage, picture);
    }
    public void setWhiteImage(Drawable picture) {
        setImage(whiteImage, picture);
    }
    @Override
    public void setApkBgImage(Drawable picture) {
        setImage(apkBgImage, picture);
    }
    /**
     * Skips views that have not been created.
     */
    private void setImage(ImageView img, Drawable picture) {
        if (img != null) {
            img.setImageDrawable(picture);
        }
    }
    /**
     * Both the tab and the invisible touch area share one listener. The automatic click goes to
     * playFrame only, so this listener is what reacts to it.
     */
    public void setPlayBtnListener(View.OnClickListener clickListener) {
        playFrame.setOnClickListener(clickListener);
        playTouchArea.setOnClickListener(clickListener);
    }
    /**
     * Only the exit tab frame receives the listener. Taps on the exit button still land on the
     * frame, because the button itself has no listener.
     */
    public void setExitBtnListener(View.OnClickListener clickListener) {
        exitFrame.setOnClickListener(clickListener);
    }
    /**
     * Pass null to stop notifications. release also does this.
     */
    public void setLayoutCallBack(SideTabIntroCardCallBack callBack) {
        layoutCallBack = callBack;
    }
    /**
     * Integer division drops partial seconds, for example 5500 ms gives 5. Call this before
     * startCard, because both the initial text and startCountdown read the stored value.
     */
    public void setAutoStartDelayMills(long timeMills) {
        this.autoStartDelayMs = timeMills;
        this.currentSec = timeMills / 1000;
    }
    /**
     * May be read while the timer thread is decrementing it.
     */
    public long getCurrentSec() {
        return currentSec;
    }
    public long getAutoStartDelaySec() {
        return autoStartDelayMs / 1000;
    }
    @Override
    public Bitmap getBgBitmap() {
        Bitmap result = null;
        if (apkBgImage != null) {
            apkBgImage.setDrawingCacheEnabled(true);
            result = apkBgImage.getDrawingCache(true);
        }
        return result;
    }
    @Override
    public void release() {
        // Clears the click listeners first, so no further taps reach the play path.
        this.setOnClickListener(null);
        setPlayBtnListener(null);
        this.setVisibility(View.INVISIBLE);
        if (apkBgImage != null) {
            apkBgImage.setDrawingCacheEnabled(false);
        }
        if (whiteImage != null) {
            whiteImage.setDrawingCacheEnabled(false);
        }
        if (playBtnImage != null) {
            playBtnImage.setDrawingCacheEnabled(false);
        }
        if (exitBtnImage != null) {
            exitBtnImage.setDrawingCacheEnabled(false);
        }
        if (playTabImage != null) {
            playTabImage.setDrawingCacheEnabled(false);
        }
        if (exitTabImage != null) {
            exitTabImage.setDrawingCacheEnabled(false);
        }
        // Detaches every child, including the play button if a click moved it into the card.
        removeAllViews();
        // Clearing each listener stops a running chain from starting its next step after teardown.
        if (bottomFrameInAnim != null) {
            bottomFrameInAnim.setAnimationListener(null);
            bottomFrameInAnim = null;
        }
        if (bottomFrameOutAnim != null) {
            bottomFrameOutAnim.setAnimationListener(null);
            bottomFrameOutAnim = null;
        }
        if (playFrameInAnim != null) {
            playFrameInAnim.setAnimationListener(null);
            playFrameInAnim = null;
        }
        if (playFrameOutAnim != null) {
            playFrameOutAnim.setAnimationListener(null);
            playFrameOutAnim = null;
        }
        if (exitFrameInAnim != null) {
            exitFrameInAnim.setAnimationListener(null);
            exitFrameInAnim = null;
        }
        if (exitFrameOutAnim != null) {
            exitFrameOutAnim.setAnimationListener(null);
            exitFrameOutAnim = null;
        }
        if (playBtnFadeAnim != null) {
            playBtnFadeAnim.setAnimationListener(null);
            playBtnFadeAnim = null;
        }
        if (playBtnMoveAnim != null) {
            playBtnMoveAnim.setAnimationListener(null);
            playBtnMoveAnim = null;
        }
        if (playBtnScaleInAnim != null) {
            playBtnScaleInAnim.setAnimationListener(null);
            playBtnScaleInAnim = null;
        }
        if (exitBtnScaleInAnim != null) {
            exitBtnScaleInAnim.setAnimationListener(null);
            exitBtnScaleInAnim = null;
        }
        if (playBtnPulseAnim != null) {
            playBtnPulseAnim.setAnimationListener(null);
            playBtnPulseAnim = null;
        }
        if (playBtnShrinkAnim != null) {
            playBtnShrinkAnim.setAnimationListener(null);
            playBtnShrinkAnim = null;
        }
        // Stopping the timer prevents a later automatic click on views that have been removed.
        stopCountdown();
        layoutCallBack = null;
    }
    @Override
    public void startCard() {
        this.buildAnimations(countdownEnabled);
    }
    @Override
    public void endCard() {
        this.release();
    }
    /**
     * Holds every size and offset as a fraction of mWidth or mHeight, with one landscape value and
     * one portrait value per quantity.
     */
    private static class LayoutRatios {
        private static final boolean ENABLED = true;
        private static final boolean DISABLED = false;
        private static final float PORTRAIT_BOTTOM_INSET_RATIO = 0.475f;
        private static final float LANDSCAPE_BOTTOM_INSET_RATIO = 0.627f;
        private static final float PORTRAIT_FRAME_WIDTH_RATIO = 0.255f;
        private static final float LANDSCAPE_FRAME_WIDTH_RATIO = 0.441f;
        private static final float PORTRAIT_FRAME_HEIGHT_RATIO = 0.236f;
        private static final float LANDSCAPE_FRAME_HEIGHT_RATIO = 0.129f;
        private static final float PORTRAIT_TAB_INSET_RATIO = 0.139f;
        private static final float LANDSCAPE_TAB_INSET_RATIO = 0.239f;
        private static final float PORTRAIT_TRACK_OFFSET_RATIO = 0.502f;
        private static final float LANDSCAPE_TRACK_OFFSET_RATIO = 0.643f;
        private static final float PORTRAIT_BUTTON_SIZE_RATIO = 0.097f;
        private static final float LANDSCAPE_BUTTON_SIZE_RATIO = 0.167f;
        private static final float PORTRAIT_BG_WIDTH_RATIO = 0.748f;
        private static final float LANDSCAPE_BG_WIDTH_RATIO = 1.000f;
        private static final float PORTRAIT_BG_HEIGHT_RATIO = 0.291f;
        private static final float LANDSCAPE_BG_HEIGHT_RATIO = 0.181f;
        private static final float PORTRAIT_BG_OFFSET_RATIO = 0.709f;
        private static final float LANDSCAPE_BG_OFFSET_RATIO = 0.819f;
        private static final float PORTRAIT_PLAY_BOTTOM_RATIO = 0.133f;
        private static final float LANDSCAPE_PLAY_BOTTOM_RATIO = 0.072f;
        private static final float PORTRAIT_PLAY_WIDTH_RATIO = 0.292f;
        private static final float LANDSCAPE_PLAY_WIDTH_RATIO = 0.505f;
        private static final float PORTRAIT_PLAY_HEIGHT_RATIO = 0.090f;
        private static final float LANDSCAPE_PLAY_HEIGHT_RATIO = 0.050f;
        /**
         * Each accessor returns the landscape value when its boolean argument is true and the
         * portrait value otherwise.
         */
        private static float bottomInsetRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_BOTTOM_INSET_RATIO : PORTRAIT_BOTTOM_INSET_RATIO;
        }
        private static float frameWidthRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_FRAME_WIDTH_RATIO : PORTRAIT_FRAME_WIDTH_RATIO;
        }
        private static float frameHeightRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_FRAME_HEIGHT_RATIO : PORTRAIT_FRAME_HEIGHT_RATIO;
        }
        private static float tabInsetRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_TAB_INSET_RATIO : PORTRAIT_TAB_INSET_RATIO;
        }
        private static float trackOffsetRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_TRACK_OFFSET_RATIO : PORTRAIT_TRACK_OFFSET_RATIO;
        }
        private static float buttonSizeRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_BUTTON_SIZE_RATIO : PORTRAIT_BUTTON_SIZE_RATIO;
        }
        private static float bgWidthRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_BG_WIDTH_RATIO : PORTRAIT_BG_WIDTH_RATIO;
        }
        private static float bgHeightRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_BG_HEIGHT_RATIO : PORTRAIT_BG_HEIGHT_RATIO;
        }
        private static float bgOffsetRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_BG_OFFSET_RATIO : PORTRAIT_BG_OFFSET_RATIO;
        }
        private static float playBottomRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_PLAY_BOTTOM_RATIO : PORTRAIT_PLAY_BOTTOM_RATIO;
        }
        private static float playWidthRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_PLAY_WIDTH_RATIO : PORTRAIT_PLAY_WIDTH_RATIO;
        }
        private static float playHeightRatio(boolean ratio) {
            return ratio == ENABLED ? LANDSCAPE_PLAY_HEIGHT_RATIO : PORTRAIT_PLAY_HEIGHT_RATIO;
        }
    }
    /**
     * A non-static inner class, because it reads the card's mWidth and mHeight. It moves its view
     * by rewriting FrameLayout margins instead of applying a Transformation, so the final position
     * stays after the animation ends.
     */
    private class SlideAnimation extends Animation {
        private static final int MODE_NONE = ANIMATION_MODE_NONE;
        private static final int MODE_LEFT = ANIMATION_MODE_LEFT;
        private static final int MODE_RIGHT = ANIMATION_MODE_RIGHT;
        private static final int MODE_BOTTOM = ANIMATION_MODE_BOTTOM;
        private static final int MODE_TOP = ANIMATION_MODE_TOP;
        private static final int INTERP_LINEAR = ANIMATION_INTERP_MODE_LINEAR;
        private static final int INTERP_ANTICIPATE = ANIMATION_INTERP_MODE_ANTICIPATE;
        private View v;
        private int startX, endX;
        private int startY, endY;
        private int widthInset, heightInset;
        private int clipMode = MODE_NONE;
        /**
         * Only the linear and anticipate modes set an interpolator here. Any other value leaves
         * the Animation default.
         */
        private SlideAnimation(View v, int sx, int ex, int sy, int ey, int interpMode, int animDuration) {
            super();
            this.v = v;
            this.startX = sx;
            this.endX = ex;
            this.startY = sy;
            this.endY = ey;
            setDuration(animDuration);
            if (interpMode == INTERP_LINEAR) {
                setInterpolator(new LinearInterpolator());
            } else if (interpMode == INTERP_ANTICIPATE) {
                setInterpolator(new AnticipateOvershootInterpolator(ANTICIPATE_TENSION));
            }
        }
        private SlideAnimation(View v, int sx, int ex, int sy, int ey, int interpMode) {
            this(v, sx, ex, sy, ey, interpMode, DEFAULT_ANIMATION_DURATION);
        }
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            int[] margin = new int[] {
                    (int) ((endX - startX) * interpolatedTime + startX),
                    (int) ((endY - startY) * interpolatedTime + startY),
                    mWidth - widthInset - (int) ((endX - startX) * interpolatedTime + startX),
                    mHeight - heightInset - (int) ((endY - startY) * interpolatedTime + startY)
            };
            // Adjusted before writing, so an overshoot never produces margins that open a gap.
            clampToBounds(margin);
            ((FrameLayout.LayoutParams) lp).setMargins(margin[0], margin[1], margin[2], margin[3]);
            // Needed because only the layout params changed, and the view must be measured and
            // laid out again.
            v.requestLayout();
        }
        /**
         * When t goes outside 0..1, the view passes its outer end point. The anchored side's
         * margin is then set to 0 and the view is widened or heightened so it reaches the screen
         * edge. At exactly t = 1 the size equals the inset values, for example 1000 − 709 = 291
         * for the bottom panel.
         */
        private void clampToBounds(int[] margin) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (clipMode == MODE_NONE) {
                return;
            }
            if (clipMode == MODE_RIGHT) {
                // Exit tab: for x beyond 0, the left margin becomes 0 and the width becomes
                // frameWidth + x, so the tab stretches from the left edge.
                if (margin[0] >= larger(startX, endX)) {
                    lp.width = mWidth - margin[2];
                    margin[0] = 0;
                }
            } else if (clipMode == MODE_BOTTOM) {
                // Bottom mode anchors the top edge: once y passes the larger end, the height grows
                // from the top of the screen.
                if (margin[1] >= larger(startY, endY)) {
                    lp.height = mHeight - margin[3];
                    margin[1] = 0;
                }
            } else if (clipMode == MODE_LEFT) {
                // Play tab: for x below the smaller end (745 in the example), the right margin
                // becomes 0 and the width becomes mWidth − x, so the tab stretches to the right
                // edge.
                if (margin[0] <= smaller(startX, endX)) {
                    lp.width = mWidth - margin[0];
                    margin[2] = 0;
                }
            } else if (clipMode == MODE_TOP) {
                // Bottom panel: for y at or above its rest line, the bottom margin becomes 0 and
                // the height becomes mHeight − y, keeping the panel flush with the bottom edge.
                if (margin[1] <= smaller(startY, endY)) {
                    lp.height = mHeight - margin[1];
                    margin[3] = 0;
                }
            }
        }
        /**
         * When both values are equal, either one is returned, so the comparisons in clampToBounds
         * include the end point.
         */
        private int smaller(int a, int b) {
            return a <= b ? a : b;
        }
        private int larger(int a, int b) {
            return a <= b ? b : a;
        }
        /**
         * The insets are the view's resting width and height. They are used for the right and
         * bottom margins, so set them before the animation starts; otherwise they stay 0.
         */
        private void setClipMode(int mode, int widthInset, int heightInset) {
            this.clipMode = mode;
            this.heightInset = heightInset;
            this.widthInset = widthInset;
        }
        /**
         * Clears the view reference. Any later frame on this animation would fail, so only call it
         * once the animation is finished.
         */
        private void detachView() {
            this.v = null;
        }
    }
    /**
     * Holds the card weakly, so queued countdown messages do not keep a discarded card alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<SideTabIntroCard> cardRef;
        private CountdownHandler(SideTabIntroCard card) {
            this.cardRef = new WeakReference<SideTabIntroCard>(card);
        }
        @Override
        public void handleMessage(Message msg) {
            final SideTabIntroCard card = cardRef.get();
            if (card != null) {
                if (msg.what == MSG_UPDATE_TEXT) {
                    card.updateCountdownText(msg.arg1);
                } else if (msg.what == MSG_PLAY_BTN_CLICK) {
                    // The delayed click captures the card strongly until it runs 300 ms later.
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // performClick runs the listener set through setPlayBtnListener. That
                            // listener decides what a play click does, for example calling
                            // startClickAnimation.
                            card.playFrame.performClick();
                        }
                    }, CLICK_DELAY);
                }
            }
        }
    }
    /**
     * playClicked is true when the layout left through the play outro, and false when it left
     * through the exit outro.
     */
    public interface SideTabIntroCardCallBack {
        void onLayoutDisappear(boolean playClicked);
    }
}
