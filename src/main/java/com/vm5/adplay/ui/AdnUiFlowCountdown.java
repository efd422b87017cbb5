/*
 * Replaces the default intro card with a side-tab card that counts toward auto-start using the
 * shared autoStartDelayMills. Its play and exit taps send message 2007 to the flow's handler, with
 * arg1 1 for play and 2 for exit. When the card's layout disappears, a start click hides the card
 * and sends message 2004; otherwise action 1001 runs, as for the close button.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class AdnUiFlowCountdown extends SideTabUiFlow {
    private static final String logTag = "AdnUiFlowCountdown";
    /**
     * Held per instance, so the listeners of each intro card send to the handler of their own
     * flow.
     */
    private Handler countdownHandler;

    public AdnUiFlowCountdown(Context ctx, int window_width, int window_height, int orientation, Handler handler) {
        super(ctx, window_width, window_height, orientation, handler);
        // Kept separately from mUiHandler, which release() clears; this reference is not cleared.
        countdownHandler = handler;
    }

    @Override
    public BaseAdplayCard initIntroCard() {
        final SideTabIntroCard introCard = new SideTabIntroCard(
                mContext,
                mWindowWidth,
                mWindowHeight,
                mOrientation,
                true,
                autoStartDelayMills
        );
        introCard.setContentDescription("intro_view");
        introCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performUIAction(1003);
            }
        });

        // Portrait uses image -17 with scale type 1, and landscape uses image -19 with scale type
        // 2.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            introCard.setWhiteImage(getResource(-17, 1, getLang()));
        } else {
            introCard.setWhiteImage(getResource(-19, 2, getLang()));
        }
        introCard.setApkBgImage(getResource(-100));
        introCard.setPlayBtnImage(getResource(-12, 3, null));
        introCard.setPlayTabImage(getResource(-14, 3, null));
        introCard.setExitBtnImage(getResource(-13, 3, null));
        introCard.setExitTabImage(getResource(-15, 3, null));
        introCard.setPlayBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUiHandler != null) {
                    // Acts only while at least one whole second remains. With a delay of 5 and a
                    // current value of 4.3, the difference 0.7 truncates to 0 and the tap is
                    // ignored; at 3.2 it gives 1, which is sent as arg2.
                    if((int)(introCard.getAutoStartDelaySec() - introCard.getCurrentSec()) >= 1 ) {
                        introCard.startClickAnimation();
                        performUIAction(1003);
                        Message message = countdownHandler.obtainMessage(2007, 1, (int) (introCard.getAutoStartDelaySec() - introCard.getCurrentSec()));
                        countdownHandler.sendMessage(message);
                    }
                }
            }
        });
        introCard.setExitBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                introCard.exitClickAnimation();
                Message message = new Message();
                message.what = 2007;
                // arg1 2 marks an exit tap, against 1 for a play tap.
                message.arg1 = 2;
                countdownHandler.sendMessage(message);
            }
        });
        introCard.setLayoutCallBack(new SideTabIntroCard.SideTabIntroCardCallBack(){
            @Override
            public void onLayoutDisappear(boolean isStartClicked) {
                if(isStartClicked) {
                    ((DefaultAdCard)mAdCard).fadeInTopBar();
                    introCard.setVisibility(View.GONE);
                    mUiHandler.sendMessage(mUiHandler.obtainMessage(2004));
                }else {
                    // Exit path: runs the same action as the close button, then drops this flow's
                    // context.
                    performUIAction(1001);
                    mContext = null;
                }
            }
        });
        return introCard;
    }
}
