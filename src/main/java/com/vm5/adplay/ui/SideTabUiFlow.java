/*
 * Wires the shared ad-play card flow to a store button in the ad card's top bar, which starts
 * hidden and is faded in only when an intro exception or exception card is built. The card
 * factories delegate to the superclass and attach click listeners that route back into
 * performUIAction. performUIAction turns each UI action code into a message posted to mUiHandler,
 * a direct card call, or a lifecycle hook. The downloadSent flag, kept across calls on one
 * instance, limits the go-to-store tracking ping to a single send.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.vm5.adn.api.AdDownloadBuilder;
import com.vm5.adn.api.AdTracker;

import static com.vm5.adplay.ui.UiAction.*;

/**	flow with a store button at the top bar, hidden at the beginning
 */
public class SideTabUiFlow extends AbstractUiFlow{
    private static final String TAG = "SideTabUiFlow";

    /**
     * Set on the first UI_ACTION_IS_GOING_TO_STORE and never cleared, so later store requests from
     * any card send no further download ping.
     */
    private boolean downloadSent = false;
    
    public SideTabUiFlow(Context context, int window_width, int window_height, int orientation, Handler uiHandler) {
        super(context, window_width, window_height, orientation, uiHandler);
    }
    
    @Override
    public BaseAdplayCard initAdCard() {
        // The cast assumes the superclass factory returns a DefaultAdCard; any other card type
        // throws ClassCastException here.
        DefaultAdCard adCard = (DefaultAdCard) super.initAdCard();
        
        adCard.setStoreBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* ask to go to store */
                performUIAction(UI_ACTION_ROOT_TOSTORE);
            }
        });
        
        // hide the top bar at beginning
        adCard.hideTopBar();
        
        return adCard;
    }
    
    @Override
    public BaseAdplayCard initEndCard() {
        // Same assumption as initAdCard: the base end card must be a DefaultEndCard.
        DefaultEndCard endCard = (DefaultEndCard) super.initEndCard();
        
        /* Set the download button listener */
        endCard.setDownloadBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 /* ask to go to store */
                 performUIAction(UI_ACTION_ENDCARD_TOSTORE);
            }
         });
        
        return endCard;
        
    }
    
    /**
     * Relies on mAdCard already holding a DefaultAdCard, so the ad card must exist before this is
     * called; the hidden check keeps an already visible bar from fading in again.
     */
    @Override
    public BaseAdplayCard initIntroExceptionCard() {
        /* show the storeBtn at topbar at the exception card , let user to click to store */
        if (((DefaultAdCard) mAdCard).isTopBarHidden()) {
            ((DefaultAdCard) mAdCard).fadeInTopBar();
        }
        
        return super.initIntroExceptionCard();
    }
    
    /**
     * Same top-bar reveal as the intro exception card, under the same requirement on mAdCard.
     */
    @Override
    public BaseAdplayCard initExceptionCard() {
        /* show the storeBtn at topbar at the exception card , let user to click to store */
        if (((DefaultAdCard) mAdCard).isTopBarHidden()) {
            ((DefaultAdCard) mAdCard).fadeInTopBar();
        }
        return super.initExceptionCard();
    }
    
    //nothing to do when the intro card starts
    @Override
    protected void onIntroCardStart() {}
   
    @Override
    protected void releaseIntroCard() {
        // Posting defers the teardown to the handler's queue, after messages already queued there;
        // the null check inside makes a second release, or one with no intro card, do nothing.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIntroCard != null) {
                    mIntroCard.release();
                    mInsideCard.removeView(mIntroCard);
                    mIntroCard = null;
                    
                    /* set resources to null */
                    releaseResource(-100);
                    releaseResource(-12);
                    releaseResource(-13);
                    releaseResource(-18);
                    releaseResource(-16);
                    releaseResource(-19);
                    releaseResource(-17);
                    releaseResource(-14);
                    releaseResource(-15);
                }
            }
        });
    }
    
    @Override
    public void performUIAction(int action, int param) {
        // Most actions become a message on mUiHandler, with what set to a MSG_UI_ code and arg1
        // set to the matching TOSTORE_TYPE_ or EXIT_TYPE_ source. Only the three
        // AUTO_TOSTORE_TIMER cases read param, as a delay in milliseconds. Unknown codes reach
        // default and are ignored.
        switch (action) {
            case UI_ACTION_ROOT_TOSTORE:
                Message msg = mUiHandler.obtainMessage(MSG_UI_TOSTORE, TOSTORE_TYPE_ROOT, 0);
                mUiHandler.sendMessage(msg);
                break;
            case UI_ACTION_ROOT_EXIT:
                msg = mUiHandler.obtainMessage(MSG_UI_EXIT, EXIT_TYPE_ROOT, 0);
                mUiHandler.sendMessage(msg);
                break;
            case UI_ACTION_INTRO_START:
                // Assumes mIntroCard is set; the card starts before the onIntroCardStart hook,
                // which this class leaves empty.
                mIntroCard.startCard();
                onIntroCardStart();
                break;
            case UI_ACTION_INTRO_FIRST_CLICK:
                msg = mUiHandler.obtainMessage(MSG_UI_INTRO_CLICK);
                mUiHandler.sendMessage(msg);
                /* also notify the message handler of the intro click */
                msgHandler.sendMessage(msgHandler.obtainMessage(3));
                break;
            case UI_ACTION_INTRO_END:
                mIntroCard.endCard();
                onIntroCardEnd();
                break;
            case UI_ACTION_TRIAL_ANIMATION_START:
                showTrialAnimationCard();
                break;
            case UI_ACTION_ENDCARD_TOSTORE:
                msg = mUiHandler.obtainMessage(MSG_UI_TOSTORE, TOSTORE_TYPE_END_CLICK, 0);
                mUiHandler.sendMessage(msg);
                break;
            case UI_ACTION_ENDCARD_AUTO_TOSTORE_TIMER:
                msg = mUiHandler.obtainMessage(MSG_UI_TOSTORE, TOSTORE_TYPE_END_AUTO, 0);
                // Example: param 3000 posts the end-auto store message to be handled about three
                // seconds later; nothing in this method cancels it if the user clicks the end card
                // first.
                mUiHandler.sendMessageDelayed(msg, param);
                break;
            case UI_ACTION_START_PLAYING:
                // playing() runs before the onStartPlaying hook.
                playing();
                onStartPlaying();
                break;
            case UI_ACTION_POORNET_START:
                onPoorNetworkStart();
                break;
            case UI_ACTION_POORNET_END:
                onPoorNetworkEnd();
                break;
            case UI_ACTION_BADNET_START:
                onBadNetworkStart();
                break;
            case UI_ACTION_INTROEXCEPTION_TOSTORE:
                msg = mUiHandler.obtainMessage(MSG_UI_TOSTORE, TOSTORE_TYPE_INTROEXCEPTION_CLICK, 0);
                mUiHandler.sendMessage(msg);
                break;
            case UI_ACTION_INTROEXCEPTION_EXIT:
                msg = mUiHandler.obtainMessage(MSG_UI_EXIT, EXIT_TYPE_INTROEXCEPTION_CLICK, 0);
                mUiHandler.sendMessage(msg);
                break;
            case UI_ACTION_INTROEXCEPTION_AUTO_TOSTORE_TIMER:
                msg = mUiHandler.obtainMessage(MSG_UI_TOSTORE, TOSTORE_TYPE_INTROEXCEPTION_AUTO, 0);
                mUiHandler.sendMessageDelayed(msg, param);
                break;
            case UI_ACTION_EXCEPTION_TOSTORE:
                msg = mUiHandler.obtainMessage(MSG_UI_TOSTORE, TOSTORE_TYPE_EXCEPTION_CLICK, 0);
                mUiHandler.sendMessage(msg);
                break;
            case UI_ACTION_EXCEPTION_EXIT:
                msg = mUiHandler.obtainMessage(MSG_UI_EXIT, EXIT_TYPE_EXCEPTION_CLICK, 0);
                mUiHandler.sendMessage(msg);
                break;
            case UI_ACTION_ENDCARD_START:
                onEndCardStart();
                break;
            case UI_ACTION_EXCEPTION_AUTO_TOSTORE_TIMER:
                msg = mUiHandler.obtainMessage(MSG_UI_TOSTORE, TOSTORE_TYPE_EXCEPTION_AUTO, 0);
                mUiHandler.sendMessageDelayed(msg, param);
                break;
            case UI_ACTION_IS_GOING_TO_STORE:
                /* only send one time */
                if (downloadSent == false) {
                    /* send the ping indicating the user is going to store */
                    AdTracker.send(new AdDownloadBuilder(builder));
                    // The flag is set only after the send returns, so if AdTracker.send throws,
                    // the next store action tries the ping again.
                    downloadSent = true;
                }
                break;
            default:
                break;
        }
    }
}
