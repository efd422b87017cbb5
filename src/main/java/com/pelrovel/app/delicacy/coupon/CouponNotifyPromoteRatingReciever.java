/*
 * Handles the rating alarm set by CouponNotifyHelper.setPromoteRatingNotification. It reads the
 * store name and index from the broadcast and shows a notification asking the user to rate the
 * store, which opens InitPage with the index under storeIndexForMsg.
 */
package com.pelrovel.app.delicacy.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrovel.app.delicacy.gcm.NotificationHelper;
import com.pelrovel.app.delicacy.main.InitPage;

public class CouponNotifyPromoteRatingReciever extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("QQQQ","xxxxxxx CouponNotifyPromoteRatingReciever onReceive...");

        String storeName = intent.getStringExtra("store_name");
        String storeIndexForMsg = intent.getStringExtra("store_index");

        Intent resultIntent = new Intent(context, InitPage.class);
        resultIntent.putExtra("storeIndexForMsg", storeIndexForMsg);

        NotificationHelper.showGeneralNotification(context, resultIntent , "今天用餐愉快嗎？ " ,"給"+ storeName +"一個好評鼓勵！");
    }
}
