/*
 * Builds the ad player's view tree and switches overlay cards on it as playback and network events
 * arrive. setup() nests the ad card, the inside card, the player view and the intro card in a root
 * FrameLayout, so setAdplayerView and setEngineerView must be called before it. Events arrive as
 * integer action codes through performUIAction, which either changes cards on this object or sends
 * a message to the UI Handler. Flags for play start, poor network, bad network and end card decide
 * which overlay onBadNetworkStart and onEndCardStart may show, and each of those two refuses to
 * run once the other has.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.vm5.adn.api.AdHitBuilder;
import com.vm5.adplay.core.AdplayCentralController;
import com.vm5.adplay.utils.AdLog;
import com.vm5.adplay.utils.Utils;
import com.vm5.advideo.utils.VM5Log;

/**
 * Each init method returns a default card, and a subclass replaces a card by overriding its
 * method; setup and the show methods skip any card whose init returns null.
 */
public abstract class AbstractUiFlow implements UiFlow {
    private static final String logTag = "AbstractUiFlow";
    /**
     * Static, so one builder is shared by every flow instance, including flows created later.
     */
    protected static AdHitBuilder builder;
    /**
     * Static auto-start delay that subclasses pass to their intro cards; it holds until
     * setAutoStartDelayMills is called again.
     */
    protected static long autoStartDelayMills;
    protected static Handler msgHandler;

    protected Context mContext;
    protected AdplayCentralController mAdplayCentralController;
    protected int mWindowWidth;
    protected int mWindowHeight;
    /**
     * Compared only against Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT to choose
     * layout sizes, frame rotation and image variants.
     */
    protected int mOrientation;
    private int backgroundColor;
    private boolean backKeyEnabled;
    /**
     * Set while the poor-network card is shown; it blocks a second poor-network card.
     */
    private boolean poorNetworkActive;
    /**
     * Set once by onBadNetworkStart and never cleared here, so it blocks the end card for the rest
     * of the flow.
     */
    private boolean badNetworkActive;
    /**
     * Set by action 1008 or playing(); it decides which exception card a bad network brings up.
     */
    private boolean playStarted;
    private boolean endCardStarted;
    private AdplayView adplayerView;
    private View engineerView;
    private FrameLayout rootLayout;
    /**
     * Holds the latest blurred background; each exception or end card init overwrites it, and
     * release() recycles the one it holds at that time.
     */
    private Bitmap blurBitmap;
    protected BaseAdplayCard mAdCard;
    protected BaseAdplayCard mInsideCard;
    protected BaseAdplayCard mIntroCard;
    protected BaseAdplayCard mTutorialCard;
    protected BaseAdplayCard mTrialAnimationCard;
    protected BaseAdplayCard mPoorNetworkCard;
    protected BaseAdplayCard mExceptionCard;
    protected BaseAdplayCard mIntroExceptionCard;
    protected BaseAdplayCard mEndCard;
    /**
     * Receives the messages that performUIAction forwards, and runs the deferred view removals.
     */
    protected Handler mUiHandler;

    /**
     * Starts with a black background, the back key enabled and every state flag false.
     */
    public AbstractUiFlow(Context ctx, int window_width, int window_height, int orientation, Handler handler) {
        this.mContext = ctx;
        this.mWindowWidth = window_width;
        this.mWindowHeight = window_height;
        this.mOrientation = orientation;
        this.backgroundColor = Color.BLACK;
        this.backKeyEnabled = true;
        this.poorNetworkActive = false;
        this.badNetworkActive = false;
        this.playStarted = false;
        this.endCardStarted = false;
        this.mUiHandler = handler;
    }

    /**
     * Blurs the player's current frame and recycles that frame, so adplayerView must still be
     * attached when this runs.
     */
    protected Bitmap generateBlurBitmap() {
        return generateBlurBitmap(adplayerView.getBitmap(), true);
    }

    /**
     * Returns null when ori is null and otherwise recycles ori, so the caller must not draw the
     * source bitmap again. In landscape with needRotate set, the frame is first turned by 270
     * degrees, so a 1280x720 capture becomes 720x1280, then blurred with 25F and 0.25F; the
     * rotated copy is recycled once the blur exists.
     */
    protected Bitmap generateBlurBitmap(Bitmap ori, boolean needRotate) {
        Bitmap bg = null;
        if(ori != null) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && needRotate) {
                Matrix m = new Matrix();
                m.postRotate(270F);
                Bitmap bmBackground = Bitmap.createBitmap(ori, 0, 0, ori.getWidth(), ori.getHeight(), m,
                        true);
                bg = Utils.fastblur2(bmBackground, 25F, 0.25F);
                bmBackground.recycle();
            } else {
                bg = Utils.fastblur2(ori, 25F, 0.25F);
            }
            ori.recycle();
        }
        return bg;
    }

    /**
     * Fallback background for when blurring yields null; it is sized like the player's captured
     * frame and filled black in RGB_565.
     */
    private Bitmap createBlackBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(adplayerView.getBitmap().getWidth(), adplayerView.getBitmap().getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        return bitmap;
    }

    @Override
    public void setAdplayerView(AdplayView adplayerView) {
        this.adplayerView = adplayerView;
    }

    @Override
    public void setEngineerView(View engineerView) {
        this.engineerView = engineerView;
    }

    /**
     * 	<FrameLayout
     *		<BaseAdplayCard></AdCard>
     *			<BaseInsideCard>
     *				<AdplayerView></AdplayerView>
     *				<TutorialCard></TutorialCard>
     *				<IntroCard></IntroCard>
     *			</InsideCard>
     *		</AdCard>
     *		<engeer-view></engeer-view>
     * 	</FrameLayout>
     */
    @Override
    public View setup() {
        // initUI
        rootLayout = new FrameLayout(mContext);
        // Reads backgroundColor here only, so setBackgroundColor has an effect only when called
        // before setup.
        rootLayout.setBackgroundColor(backgroundColor);

        mAdCard = initAdCard();
        if (mAdCard != null) {
            rootLayout.addView(mAdCard);
        }

        // The inside card nests inside the ad card when one exists, and otherwise goes straight
        // into the root layout.
        mInsideCard = initInsideCard();
        if (mInsideCard != null) {
            if (mAdCard != null) {
                mAdCard.addView(mInsideCard);
            } else {
                rootLayout.addView(mInsideCard);
            }
        }

        // In landscape the player view gets the inside card's height as its width and its width as
        // its height; generateBlurBitmap turns captured frames by 270 degrees in the same
        // orientation.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = mInsideCard.getLayoutHeight();
            int height = mInsideCard.getLayoutWidth();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            ((BaseInsideCard)(getInsideCard())).addBorderView(adplayerView, params);
        } else {
            ((BaseInsideCard)(getInsideCard())).addBorderView(adplayerView);
        }

        // The default initTutorialCard returns null, so this step is skipped unless a subclass
        // supplies a card.
        mTutorialCard = initTutorialCard();
        if (mTutorialCard != null) {
            ((BaseInsideCard)(getInsideCard())).addBorderView(mTutorialCard);
        }

        mIntroCard = initIntroCard();
        if (mIntroCard != null) {
            ((BaseInsideCard)(getInsideCard())).addBorderView(mIntroCard);
        }

        // Bottom strip sized from the window height: in landscape 1080 px gives (int)(1080 *
        // 0.094) = 101 px, and in portrait 1920 px gives (int)(1920 * 0.067) = 128 px.
        if (engineerView != null) {
            int height;
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = (int) (mWindowHeight * 0.09399999999999997);
            } else {
                height = (int) (mWindowHeight * 0.06699999999999995);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWindowWidth, height, Gravity.BOTTOM);
            rootLayout.addView(engineerView, params);
        }

        return rootLayout;
    }

    /**
     * initEndCard blurs the player frame right away, before the fade ends and posts
     * releaseAdplayerView, so the capture still finds the player attached.
     */
    public void showEndCard() {
        // Builds the end card each time it is called; only onEndCardStart guards against showing
        // it twice.
        mEndCard = initEndCard();
        if (mEndCard != null) {
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posted removals run after this callback returns, and the end card then
                    // starts over the cleared inside card.
                    removeTrialAnimationCard();
                    releaseIntroCard();
                    releaseAdplayerView();
                    mEndCard.startCard();
                }
            });

            ((BaseInsideCard)(getInsideCard())).addBorderView(mEndCard);
            mEndCard.startAnimation(animation);
            // Action 1007 sends message 2000 with arg1 6 to the handler once 6000 ms have passed.
            performUIAction(1007, 6000);
        }
    }

    /**
     * Same fade and cleanup as the end card, but the blurred background comes from the intro
     * card's bitmap, and no delayed message is scheduled.
     */
    public void showIntroExceptionCard() {
        mIntroExceptionCard = initIntroExceptionCard();
        if (mIntroExceptionCard != null) {
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeTrialAnimationCard();
                    releaseIntroCard();
                    releaseAdplayerView();
                    mIntroExceptionCard.startCard();
                }
            });

            ((BaseInsideCard)(getInsideCard())).addBorderView(mIntroExceptionCard);
            mIntroExceptionCard.startAnimation(animation);
        }
    }

    /**
     * Same fade and cleanup as the end card, with the background blurred from the player frame and
     * no delayed message.
     */
    public void showExceptionCard() {
        mExceptionCard = initExceptionCard();
        if (mExceptionCard != null) {
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeTrialAnimationCard();
                    releaseIntroCard();
                    releaseAdplayerView();
                    mExceptionCard.startCard();
                }
            });

            ((BaseInsideCard)(getInsideCard())).addBorderView(mExceptionCard);
            mExceptionCard.startAnimation(animation);
        }
    }

    /**
     * The text is joined as "<first wording> <time limit> <second wording>", so a time limit of 30
     * places 30 between the two localized strings. This needs a central controller, because it is
     * dereferenced without a null check.
     */
    public void showTrialAnimationCard() {
        mTrialAnimationCard = initTrialAnimationCard();
        if (mTrialAnimationCard != null) {
            ((TrialAnimationCard) mTrialAnimationCard).setLanguage(getLang());
            ((TrialAnimationCard) mTrialAnimationCard).setText(
                    String.format("%s %d %s",
                            mAdplayCentralController.getWordingData().getTrialAnim1(getLang()),
                            mAdplayCentralController.getAdResponse().getTimeLimit(),
                            mAdplayCentralController.getWordingData().getTrialAnim2(getLang()))
            );

            ((TrialAnimationCard) mTrialAnimationCard).setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Unlike the exception and end cards, this keeps the player view and removes
                    // only the trial card and the intro card.
                    removeTrialAnimationCard();
                    releaseIntroCard();
                }
            });
            ((TrialAnimationCard) mTrialAnimationCard).init();
            ((BaseInsideCard)(getInsideCard())).addBorderView(mTrialAnimationCard);
            // The card's own animation listener does the cleanup above once it finishes.
            mTrialAnimationCard.startCard();
        }
    }

    @Override
    public void setCentralController(AdplayCentralController controller) {
        this.mAdplayCentralController = controller;
    }

    /**
     * The close and store images use resources -1 and -2 with orientation and language; the title
     * image takes no language.
     */
    @Override
    public BaseAdplayCard initAdCard() {
        BaseAdplayCard adCard = new DefaultAdCard(
                mContext,
                mWindowWidth,
                mWindowHeight,
                mOrientation
        );
        ((DefaultAdCard)(adCard)).setCloseBtnImage(getResource(-1, mOrientation, getLang()));
        ((DefaultAdCard)(adCard)).setStoreBtnImage(getResource(-2, mOrientation, getLang()));
        ((DefaultAdCard)(adCard)).setAdplayTitleImage(getResource(-11, mOrientation, null));
        ((DefaultAdCard)(adCard)).setCloseBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdLog.d(logTag, "Close Btn clicked");
                // Action 1001 sends message 2001 with arg1 1.
                performUIAction(1001);
            }
        });

        ((DefaultAdCard)(adCard)).setStoreBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdLog.d(logTag,"Store Btn clicked");
                // Action 1000 sends message 2000 with arg1 1.
                performUIAction(1000);
            }
        });

        return adCard;
    }

    @Override
    public BaseAdplayCard initInsideCard() {
        return new BaseInsideCard(mContext, mWindowWidth, mWindowHeight, mOrientation);
    }

    /**
     * Tapping anywhere on the card sends action 1003, which forwards message 2005.
     */
    @Override
    public BaseAdplayCard initIntroCard() {
        DefaultIntroCard introCard = new DefaultIntroCard(
                mContext,
                mWindowWidth,
                mWindowHeight,
                mOrientation
        );

        introCard.setContentDescription("intro_view");
        introCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performUIAction(1003);
            }
        });

        introCard.setApkBgImage(getResource(-100, 0, null));
        introCard.setPlayBtnImage(getResource(-12, 3, null));
        return introCard;
    }

    /**
     * No tutorial card by default; overriding this is the only way one reaches setup.
     */
    @Override
    public BaseAdplayCard initTutorialCard() {
        return null;
    }

    @Override
    public BaseAdplayCard initEndCard() {
        DefaultEndCard endCard = new DefaultEndCard(
                mContext,
                mWindowWidth,
                mWindowHeight,
                mOrientation
        );
        endCard.setContentDescription("finish_view");

        // Blurs the player frame; when that yields null, a black bitmap of the frame's size is
        // used.
        blurBitmap = generateBlurBitmap();
        if (blurBitmap == null) {
            blurBitmap = createBlackBitmap();
        }
        endCard.setApkBgBlurImage(blurBitmap);
        endCard.setApkIconImage(getResource(-102, 0, null));
        endCard.setDownloadBtnImage(getResource(-10, 3, null));
        endCard.setDownloadBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.d("FinishLayout Download Btn Click");
                // Action 1006 sends message 2000 with arg1 3.
                performUIAction(1006);
            }
        });
        endCard.setTitleText(getApkTitle());
        endCard.setEndPageImage(getResource(-4, mOrientation, getLang()));
        // The end card takes view id 1001; both exception cards take 1000 and the poor-network
        // card 1002.
        endCard.setId(1001);

        return endCard;
    }

    @Override
    public BaseAdplayCard initIntroExceptionCard() {
        DefaultExceptionCard exceptionCard = new DefaultExceptionCard(
                mContext,
                mWindowWidth,
                mWindowHeight,
                mOrientation
        );

        // Passes false so the intro background is blurred unrotated; the bitmap returned by
        // getBgBitmap is recycled here. The cast needs mIntroCard to be a DefaultIntroCard.
        blurBitmap = generateBlurBitmap(((DefaultIntroCard)mIntroCard).getBgBitmap(), false);
        if (blurBitmap == null) {
            blurBitmap = createBlackBitmap();
        }
        exceptionCard.setApkBgBlurImage(blurBitmap);
        exceptionCard.setApkIconImage(getResource(-102, 0, null));
        exceptionCard.setDownloadBtnImage(getResource(-10, 3, null));
        exceptionCard.setDownloadBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.d(logTag, "IntroExceptionCard Download Btn Click");
                // Action 1012 sends message 2000 with arg1 4.
                performUIAction(1012);
            }
        });
        exceptionCard.setEndPageImage(getResource(-6, mOrientation, getLang()));
        exceptionCard.setContentDescription("intro_badnet_view");
        exceptionCard.setId(1000);

        return exceptionCard;
    }

    @Override
    public BaseAdplayCard initExceptionCard() {
        DefaultExceptionCard exceptionCard = new DefaultExceptionCard(
                mContext,
                mWindowWidth,
                mWindowHeight,
                mOrientation
        );

        // Same background source as the end card: the player frame, or black when the blur yields
        // null.
        blurBitmap = generateBlurBitmap();
        if (blurBitmap == null) {
            blurBitmap = createBlackBitmap();
        }
        exceptionCard.setApkBgBlurImage(blurBitmap);
        exceptionCard.setApkIconImage(getResource(-102, 0, null));
        exceptionCard.setDownloadBtnImage(getResource(-10, 3, null));
        exceptionCard.setDownloadBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.d("ExceptionCard Download Btn Click");
                // Action 1014 sends message 2000 with arg1 5.
                performUIAction(1014);
            }
        });
        exceptionCard.setEndPageImage(getResource(-3, mOrientation, getLang()));
        exceptionCard.setContentDescription("badnet_view");
        exceptionCard.setId(1000);

        return exceptionCard;
    }

    @Override
    public BaseAdplayCard initTrialAnimationCard() {
        return new TrialAnimationCard(
                mContext,
                mWindowWidth,
                mWindowHeight,
                mOrientation
        );
    }

    @Override
    public BaseAdplayCard initPoorNetworkCard() {
        DefaultPoorNetworkCard poorNetworkCard = new DefaultPoorNetworkCard(
                mContext,
                mWindowWidth,
                mWindowHeight,
                mOrientation
        );
        poorNetworkCard.setContentDescription("poornet");
        // Reads the resource manager and wording through the controller without null checks, so a
        // controller must be set before a poor network is reported.
        poorNetworkCard.setWifiIconImage(mAdplayCentralController.getResourceManager().getResource(-7, 3, null));
        poorNetworkCard.setText(mAdplayCentralController.getWordingData().getPoorNet(getLang()));
        poorNetworkCard.setId(1002);

        return poorNetworkCard;
    }

    @Override
    public boolean isBackKeyEnabled() {
        return backKeyEnabled;
    }

    /**
     * Posting defers the removal until after the running animation callback returns. The null
     * check lets the end, exception and trial animation listeners all call this without removing
     * the card twice.
     */
    private void removeTrialAnimationCard() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTrialAnimationCard != null) {
                    getInsideCard().removeView(mTrialAnimationCard);
                    mTrialAnimationCard = null;
                }
            }
        });
    }

    /**
     * After the first run mIntroCard is null, so later posts neither release the card nor free
     * resources -100 and -8 again.
     */
    protected void releaseIntroCard() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIntroCard != null) {
                    mIntroCard.release();
                    getInsideCard().removeView(mIntroCard);
                    mIntroCard = null;

                    releaseResource(-100);
                    releaseResource(-8);
                }
            }
        });
    }

    /**
     * Removes the player view and drops the reference; generateBlurBitmap and createBlackBitmap
     * must not run after this.
     */
    protected void releaseAdplayerView() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adplayerView != null) {
                    getInsideCard().removeView(adplayerView);
                    adplayerView = null;
                }
            }
        });
    }

    protected void enableBackKey(boolean enable) {
        backKeyEnabled = enable;
    }

    protected void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * The cast needs initInsideCard to return a BaseInsideCard, which the default does.
     */
    private BaseInsideCard getInsideCard() {
        return ((BaseInsideCard)mInsideCard);
    }

    /**
     * Returns null until setCentralController is called, and the resource helpers below likewise
     * return null or do nothing in that case.
     */
    protected String getLang() {
        return mAdplayCentralController != null ? mAdplayCentralController.getLanguage() : null;
    }

    protected String getApkName() {
        return mAdplayCentralController != null ? mAdplayCentralController.getAdResponse().getApkId() : null;
    }

    protected String getApkTitle() {
        return mAdplayCentralController != null ? mAdplayCentralController.getAdResponse().getTitle() : null;
    }

    protected void releaseResource(int id) {
        if (mAdplayCentralController != null) {
            mAdplayCentralController.getResourceManager().releaseResource(id);
        }
    }

    protected Drawable getResource(int id, int scaleType, String lang) {
        return mAdplayCentralController != null ? mAdplayCentralController.getResourceManager().getResource(id, scaleType, lang) : null;
    }

    protected Drawable getResource(int id) {
        return mAdplayCentralController != null ? mAdplayCentralController.getResourceManager().getResource(id) : null;
    }

    // event handlers
    protected void onIntroCardStart() {
        Message message = mUiHandler.obtainMessage(2004);
        mUiHandler.sendMessageDelayed(message, 3000);
    }

    protected void onIntroCardEnd() {
        performUIAction(1005);
    }

    protected void onStartPlaying() {
        performUIAction(1004);
    }

    protected void onPoorNetworkStart() {
        // shows the poor-network card unless a network card or the end card is already up
        if (!poorNetworkActive && !badNetworkActive && !endCardStarted) {
            // The flag is set before the card is built, so a repeated action 1009 is ignored while
            // this one is in progress.
            poorNetworkActive = true;
            mPoorNetworkCard = initPoorNetworkCard();
            if (mPoorNetworkCard != null) {
                getInsideCard().addBorderView(mPoorNetworkCard);
                mPoorNetworkCard.startCard();
            }
        }
    }

    protected void onPoorNetworkEnd() {
        // removes the poor-network card if it is shown
        if (poorNetworkActive && mPoorNetworkCard != null) {
            poorNetworkActive = false;
            // The card is ended and removed on the calling thread, not posted like the other
            // removals.
            mPoorNetworkCard.endCard();

            getInsideCard().removeView(mPoorNetworkCard);
            mPoorNetworkCard = null;
        }
    }

    protected void onBadNetworkStart() {
        // shows an exception card unless one is already up or the end card started
        if (!badNetworkActive && !endCardStarted) {
            badNetworkActive = true;

            // if in poor network, close msg-box
            if (poorNetworkActive) {
                // Closes the poor-network card first so it does not stay above the exception card.
                performUIAction(1010);
            }

            // After play starts, the exception card blurs the player frame; before that it blurs
            // the intro card's background.
            if (playStarted) {
                showExceptionCard();
            } else {
                showIntroExceptionCard();
            }
        }
    }

    protected void onEndCardStart() {
        if (!endCardStarted && !badNetworkActive) {
            // Set before showEndCard, so from here on a bad network no longer brings up an
            // exception card.
            endCardStarted = true;

            // if in poor network, close msg-box
            if (poorNetworkActive) {
                performUIAction(1010);
            }

            showEndCard();
        }
    }

    @Override
    public void performUIAction(int what) {
        performUIAction(what, 0);
    }

    /**
     * Unknown codes are ignored. Only 1007, 1017 and 1018 use delay; every other code runs or
     * sends at once. Codes that forward set arg1 to tell messages 2000 and 2001 apart. Trace for
     * 1008: playStarted becomes true, onStartPlaying issues 1004, which ends the intro card and
     * issues 1005, which shows the trial animation card.
     */
    @Override
    public void performUIAction(int what, int delay) {
        Message message;
        switch (what) {
            case 1000:
                message = mUiHandler.obtainMessage(2000, 1, 0);
                mUiHandler.sendMessage(message);
                break;
            case 1001:
                message = mUiHandler.obtainMessage(2001, 1, 0);
                mUiHandler.sendMessage(message);
                break;
            case 1002:
                // Starts the intro card and then schedules message 2004 through onIntroCardStart.
                this.mIntroCard.startCard();
                onIntroCardStart();
                break;
            case 1003:
                message = mUiHandler.obtainMessage(2005);
                mUiHandler.sendMessage(message);
                break;
            case 1004:
                this.mIntroCard.endCard();
                onIntroCardEnd();
                break;
            case 1005:
                showTrialAnimationCard();
                break;
            case 1006:
                message = mUiHandler.obtainMessage(2000, 3, 0);
                mUiHandler.sendMessage(message);
                break;
            case 1007:
                message = mUiHandler.obtainMessage(2000, 6, 0);
                mUiHandler.sendMessageDelayed(message, delay);
                break;
            case 1008:
                playStarted = true;
                onStartPlaying();
                break;
            case 1009:
                onPoorNetworkStart();
                break;
            case 1010:
                onPoorNetworkEnd();
                break;
            case 1011:
                onBadNetworkStart();
                break;
            case 1012:
                message = mUiHandler.obtainMessage(2000, 4, 0);
                mUiHandler.sendMessage(message);
                break;
            case 1013:
                message = mUiHandler.obtainMessage(2001, 4, 0);
                mUiHandler.sendMessage(message);
                break;
            case 1014:
                message = mUiHandler.obtainMessage(2000, 5, 0);
                mUiHandler.sendMessage(message);
                break;
            case 1015:
                message = mUiHandler.obtainMessage(2001, 5, 0);
                mUiHandler.sendMessage(message);
                break;
            case 1016:
                onEndCardStart();
                break;
            case 1017:
                message = mUiHandler.obtainMessage(2000, 8, 0);
                mUiHandler.sendMessageDelayed(message, delay);
                break;
            case 1018:
                message = mUiHandler.obtainMessage(2000, 7, 0);
                mUiHandler.sendMessageDelayed(message, delay);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the context, controller and handler, so performUIAction and the release helpers,
     * which post through mUiHandler, must not run after this.
     */
    @Override
    public void release() {
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        VM5Log.e(logTag, "release!!!!");
        mContext = null;
        mAdplayCentralController = null;
        mUiHandler = null;
    }

    // utils
    protected boolean isPlaying() {
        // True once action 1008 or playing() has run; nothing here sets it back to false.
        return playStarted;
    }

    protected void playing() {
        setPlaying(true);
    }

    private void setPlaying(boolean playing) {
        this.playStarted = playing;
    }

    public static void setAdHitBuilder(AdHitBuilder adHitBuilder) {
        AbstractUiFlow.builder = adHitBuilder;
    }

    public static void setAutoStartDelayMills(long mills) {
        AbstractUiFlow.autoStartDelayMills = mills;
    }

    /**
     * Static like the other setters, so the last handler set is the one every instance sees.
     */
    public static void setMsgHandler(Handler msgHandler) {
        AbstractUiFlow.msgHandler = msgHandler;
    }
}
