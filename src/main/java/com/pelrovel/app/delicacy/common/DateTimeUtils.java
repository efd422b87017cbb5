package com.pelrovel.app.delicacy.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtils {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** The coupon service's day format (ORDER_USABLE_DATE), dayOffset days from today. */
    public static String getDateForCoupon(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(calendar.getTime());
    }

    public static String getCurrentDateForCoupon() {
        return getDateForCoupon(0);
    }

    /** Calendar.DAY_OF_WEEK: 1 is Sunday, 7 is Saturday. */
    public static int getCurrentTimeDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getCurrentTimeHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentTimeMin() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
