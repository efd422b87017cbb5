/*
 * Handles the day-before alarm from CouponNotifyHelper.setSingleCouponNotifyDate. It shows a
 * notification that names the store and reminds the user to phone ahead for a table, and the
 * notification opens InitPage with the store name under order_store_name.
 */
package com.pelrovel.app.delicacy.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrovel.app.delicacy.gcm.NotificationHelper;
import com.pelrovel.app.delicacy.main.InitPage;

public class CouponNotifyReciever extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("QQQQ","xxxxxxx CouponNotifyReciever onReceive...");

        Intent resultIntent = new Intent(context, InitPage.class);

        String storeName = intent.getStringExtra("store_name");
        resultIntent.putExtra("order_store_name", storeName);

        NotificationHelper.showGeneralNotification(context, resultIntent , "明天有預約！ " + storeName ,"避免客滿，記得今天先電話訂位喔！");
    }
}
