/*
 * Builds the intro card for a side-tab UI flow that has no countdown, and routes the card's input
 * to the flow and its parent handler. initIntroCard creates a SideTabIntroCard, sets its images by
 * orientation and language, and attaches the listeners. Taps on the card body or on the play
 * button call performUIAction(1003). The play and exit buttons also post message 2007 to the
 * parent handler, with arg1 set to 1 or 2. When the card's layout disappears, the callback either
 * reveals the ad card and sends 2004 to mUiHandler, or calls performUIAction(1001).
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class AdnUiFlowNoCountdown extends SideTabUiFlow {
    /**************************************************************************
     *
     * Constant values and static variables
     *
     **************************************************************************/
    private static final String TAG = "AdnUiFlowCountdown";

    /**************************************************************************
     *
     * Variables
     *
     **************************************************************************/
    private Handler mParentHandler;

    /**************************************************************************
     *
     * Initialization
     *
     **************************************************************************/
    public AdnUiFlowNoCountdown(
            Context context, int windowWidth, int windowHeight,
            int orientation, Handler parentHandler) {
        super(context, windowWidth, windowHeight, orientation, parentHandler);

        // Held per instance, so listeners on this flow's card post to this flow's handler.
        mParentHandler = parentHandler;
    }

    @Override
    public BaseAdplayCard initIntroCard() {
        final SideTabIntroCard introCard = new SideTabIntroCard(mContext, mWindowWidth, mWindowHeight, mOrientation, false);
        introCard.setContentDescription("intro_view");

        introCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the card body takes the same action as the play button, but
                // it sends no message to the parent handler.
                performUIAction(1003);
            }
         });

        // Set images and listeners const to layout
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait and landscape use different resource ids and variants for the white image,
            // and both are localized with getLang(); the button and tab images pass null instead
            // of a language.
            introCard.setWhiteImage(getResource(-16, 1, getLang()));
        } else {
            introCard.setWhiteImage(getResource(-18, 2, getLang()));
        }

        introCard.setApkBgImage(getResource(-100));
        introCard.setPlayBtnImage(getResource(-12, 3, null));
        introCard.setPlayTabImage(getResource(-14, 3, null));
        introCard.setExitBtnImage(getResource(-13, 3, null));
        introCard.setExitTabImage(getResource(-15, 3, null));

        introCard.setPlayBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast truncates the remaining time toward zero, so the tap is ignored unless
                // a whole second is left; with fractional values such as 5 and 4.3, the 0.7 left
                // becomes 0 and nothing happens.
                if ((int)(introCard.getAutoStartDelaySec() - introCard.getCurrentSec())>=1){
                    introCard.startClickAnimation();
                    // Notify the parent handler
                    performUIAction(1003);
                    // arg2 carries the whole seconds still left when play was tapped, computed the
                    // same way as in the guard above.
                    Message msg = mParentHandler.obtainMessage(2007,
                            1, (int)(introCard.getAutoStartDelaySec () - introCard.getCurrentSec()));
                    mParentHandler.sendMessage(msg);
                }
            }
        });

        introCard.setExitBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introCard.exitClickAnimation();
                // Notify the parent handler
                Message msg = new Message();
                msg.what = 2007;
                // arg1 2 marks the exit button, 1 marks play; arg2 is left at its default of 0.
                msg.arg1 = 2;
                mParentHandler.sendMessage(msg);
            }
        });

        introCard.setLayoutCallBack(new SideTabIntroCard.SideTabIntroCardCallBack() {
            @Override
            public void onLayoutDisappear(boolean isStartClicked) {
                if(isStartClicked) {
                    ((DefaultAdCard)mAdCard).fadeInTopBar();
                    introCard.setVisibility(View.GONE);
                    mUiHandler.sendMessage(mUiHandler.obtainMessage(2004));
                } else {
                    performUIAction(1001);
                    // Release the reference to help GC
                    mContext = null;
                }
            }
        });

        return introCard;
    }
}
