/*
 * Schedules local reminder alarms for coupon orders and remembers which orders have been handled.
 * setSingleCouponNotifyDate handles each order id once, by recording the id as a key in the
 * PREF_COUPON preferences before it schedules anything. The alarm fires CouponNotifyReciever at
 * 17:00 on the day before the order's usable date, and is set only when the order is not already
 * usable. setAllCouponOrdersNotifyDate applies this to every order in a JSON array.
 * setPromoteRatingNotification schedules a separate alarm to CouponNotifyPromoteRatingReciever 90
 * minutes after a given time.
 */
package com.pelrovel.app.delicacy.coupon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelrovel.app.delicacy.common.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class CouponNotifyHelper {

    public static void setSingleCouponNotifyDate(Context context, OrderPojo orderPojo){

        String orderIndex = orderPojo.getORDER_ID();

        if(!isOrderAlreadyBooked(context, orderIndex)){
            // The id is recorded even when the order is already usable and no alarm is set, so
            // that order is never considered again.
            setAlreadyBookedOrderId(context, orderIndex);

            AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            notificationIntent.addCategory("com.pelrovel.app.delicacy.coupon");
            notificationIntent.putExtra("store_name", orderPojo.getCouponPojo().getINFO_NAME());
            // setClass makes the intent explicit to CouponNotifyReciever, and the action and
            // category stay on it as well.
            notificationIntent.setClass(context, CouponNotifyReciever.class);
            // The request code comes from the order id, so each order keeps its own PendingIntent
            // and alarm.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, orderIndex.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Setup alarm
            String orderedDateStr = orderPojo.getORDER_USABLE_DATE();

            // Check if already on usable date
            if(!CouponInfoHelper.checkIsOnUsableDate(orderPojo.getORDER_USABLE_DATE())){

                // The usable date must be in yyyy/MM/dd form. The parsed midnight is moved back
                // one day and set to 17:00, so a usable day D gives an alarm at 17:00 on D minus
                // one.
                SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
                Calendar cc = Calendar.getInstance();
                try{
                    cc.setTime(df2.parse(orderedDateStr));
                    // set before 1 day
                    cc.add(Calendar.DATE, -1);
                    cc.set(Calendar.HOUR_OF_DAY, 17);
                    cc.set(Calendar.MINUTE, 0);

                }catch(Exception e){
                    e.printStackTrace();
                }

                // From API 19 plain set may be deferred, so setExact is used there, while older
                // levels get set, which fires at the exact time on them.
                if (DeviceUtils.getAPILevel() >= 19) {
                    m.setExact(AlarmManager.RTC_WAKEUP, cc.getTimeInMillis(), broadcast);
                } else {
                    m.set(AlarmManager.RTC_WAKEUP, cc.getTimeInMillis(), broadcast);
                }

            }
        }

    }

    public static void setAllCouponOrdersNotifyDate(Context context, JSONArray orderArr){
        // Get list
        ArrayList<OrderPojo> orderList = CouponInfoHelper.getOrderPojoArrFromJsonArr(1, orderArr);
        for(int i=0; i < orderList.size(); i++) {
            setSingleCouponNotifyDate(context, orderList.get(i));
        }
    }

    public static void setAlreadyBookedOrderId(Context context,String orderID){
        SharedPreferences pref = context.getSharedPreferences("PREF_COUPON", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Only the key matters, because isOrderAlreadyBooked checks for its presence and never
        // reads the empty value.
        editor.putString(orderID, "");
        // commit writes synchronously, so the mark exists before the alarm is scheduled.
        editor.commit();
    }

    public static boolean isOrderAlreadyBooked(Context context,String orderID){
        SharedPreferences pref = context.getSharedPreferences("PREF_COUPON", Context.MODE_PRIVATE);
        return pref.contains(orderID);
    }

    // Set rating notify
    public static void setPromoteRatingNotification(Context context, OrderPojo orderPojo, long consumeTimeMillis)
    {
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        notificationIntent.addCategory("com.pelrovel.app.delicacy.coupon.rating");
        notificationIntent.putExtra("store_name", orderPojo.getCouponPojo().getINFO_NAME());
        notificationIntent.putExtra("store_index", orderPojo.getCouponPojo().getINFO_MAPPING_INDEX());
        notificationIntent.setClass(context, CouponNotifyPromoteRatingReciever.class);
        // The request code is the hash of the order id, the same as the reminder's. The different
        // category makes this a distinct PendingIntent, so neither alarm replaces the other.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, orderPojo.getORDER_ID().hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cc = Calendar.getInstance();

        try{
            cc.setTimeInMillis(consumeTimeMillis);
            // set 1.5 hours later
            cc.add(Calendar.MINUTE, 90);
        }catch(Exception e){
            e.printStackTrace();
        }

        if (DeviceUtils.getAPILevel() >= 19) {
            m.setExact(AlarmManager.RTC_WAKEUP, cc.getTimeInMillis(), broadcast);
        } else {
            m.set(AlarmManager.RTC_WAKEUP, cc.getTimeInMillis(), broadcast);
        }
    }

}
