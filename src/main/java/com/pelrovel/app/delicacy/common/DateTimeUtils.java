/*
 * Formats today's or an offset date and reads hour, minute and weekday from a fresh Calendar on
 * each call, so results follow the device clock and default time zone at that moment; Locale.US
 * keeps the digits western whatever the device language.
 */
package com.pelrovel.app.delicacy.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtils {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** The day dayOffset days from today as the coupon page lists it, e.g. "2026/12/17（四）". */
    public static String getDateForCoupon(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // add rolls over months and years, so offset 1 on the last day of December gives the first
        // of January.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so minus 1 indexes the seven-character string:
        // Thursday is 5, index 4, "四".
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(calendar.getTime())
                + "（" + "日一二三四五六".charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1) + "）";
    }

    /** Today in the coupon service's ORDER_USABLE_DATE form. */
    public static String getCurrentDateForCoupon() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** Calendar.DAY_OF_WEEK: 1 is Sunday, 7 is Saturday. */
    public static int getCurrentTimeDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getCurrentTimeHour() {
        // HOUR_OF_DAY is the 24-hour field, 0 to 23.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentTimeMin() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
