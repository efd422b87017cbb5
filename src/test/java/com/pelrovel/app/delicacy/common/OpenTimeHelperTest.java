/*
 * Checks how OpenTimeHelper reads the sample database's open-time strings by moving the JVM's
 * default clock to a chosen weekday and time of day. at() installs a time zone whose offset makes
 * the current instant read as that local time, and restoreZone puts the original zone back after
 * each test. status() passes no Context to getOpenStatus.
 */
package com.pelrovel.app.delicacy.common;

import static com.pelrovel.app.delicacy.common.EnvProperty.OPEN_TIME_STATUS_CLOSED;
import static com.pelrovel.app.delicacy.common.EnvProperty.OPEN_TIME_STATUS_NOT_SURE;
import static com.pelrovel.app.delicacy.common.EnvProperty.OPEN_TIME_STATUS_OPEN;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The open-time forms of the sample database, read at chosen local times. */
public class OpenTimeHelperTest {

    /**
     * JUnit makes a new instance for each test, so this captures the zone that was in effect
     * before the test's at() calls change it.
     */
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default TimeZone is JVM-wide, so it has to be restored or later tests would run on
        // the fake clock.
        TimeZone.setDefault(original);
    }

    /** Makes the local clock read the given weekday (1 = Sunday) and time, by the zone's offset. */
    private static void at(int dayOfWeek, int hour, int minute) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        Calendar target = (Calendar) now.clone();
        // This moves forward 0–6 days to the wanted weekday: from a Thursday (5) to a Tuesday (3)
        // gives (3 - 5 + 7) % 7 = 5 days ahead.
        target.add(Calendar.DAY_OF_MONTH, (dayOfWeek - now.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, minute);
        target.set(Calendar.SECOND, 20);
        // Milliseconds stay as they were in now, so the offset is at most about 604,800,000 ms for
        // six days and fits an int; the clock then reads the target time, 20 seconds into the
        // minute, plus whatever time passes later.
        int offset = (int) (target.getTimeInMillis() - now.getTimeInMillis());
        TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
    }

    private static int status(String openTime) {
        return OpenTimeHelper.getOpenStatus(null, openTime);
    }

    @Test
    public void dailyRangesWithWeeklyClosedDay() {
        String time = "每日/11:00-14:00,17:00-21:00;週一公休";
        at(Calendar.TUESDAY, 12, 30);
        // 12:30 falls in the first range, 18:00 in the second, 15:00 between them, and Monday is
        // the weekly closed day even within the hours.
        assertEquals(OPEN_TIME_STATUS_OPEN, status(time));
        at(Calendar.TUESDAY, 18, 0);
        assertEquals(OPEN_TIME_STATUS_OPEN, status(time));
        at(Calendar.TUESDAY, 15, 0);
        assertEquals(OPEN_TIME_STATUS_CLOSED, status(time));
        at(Calendar.MONDAY, 12, 30);
        assertEquals(OPEN_TIME_STATUS_CLOSED, status(time));
        assertEquals("休息中", OpenTimeHelper.getOpenStatusString(null, time));
    }

    @Test
    public void rangeAcrossMidnight() {
        at(Calendar.FRIDAY, 1, 30);
        // 01:30 on Friday is still inside the range that began at 18:00 the evening before; by
        // 03:00 it has ended.
        assertEquals(OPEN_TIME_STATUS_OPEN, status("每日/18:00-02:00"));
        at(Calendar.FRIDAY, 3, 0);
        assertEquals(OPEN_TIME_STATUS_CLOSED, status("每日/18:00-02:00"));
    }

    @Test
    public void weekdaysAndWeekends() {
        String time = "假日/09:00-18:00;平日/10:00-18:00";
        at(Calendar.SATURDAY, 9, 30);
        // Saturday 09:30 is inside the weekend hours, while Wednesday 09:30 comes before the
        // weekday opening at 10:00.
        assertEquals(OPEN_TIME_STATUS_OPEN, status(time));
        at(Calendar.WEDNESDAY, 9, 30);
        assertEquals(OPEN_TIME_STATUS_CLOSED, status(time));
        at(Calendar.SUNDAY, 12, 0);
        assertEquals(OPEN_TIME_STATUS_CLOSED, status("平日/11:00-19:30;假日公休"));
    }

    @Test
    public void unknownForms() {
        at(Calendar.WEDNESDAY, 12, 0);
        // A placeholder, an empty string, a closed-day rule alone and a range without an end all
        // give NOT_SURE, and that status has an empty label.
        assertEquals(OPEN_TIME_STATUS_NOT_SURE, status("無"));
        assertEquals(OPEN_TIME_STATUS_NOT_SURE, status(""));
        assertEquals(OPEN_TIME_STATUS_NOT_SURE, status("週一公休"));
        assertEquals(OPEN_TIME_STATUS_NOT_SURE, status("每日/11:00"));
        assertEquals("", OpenTimeHelper.getOpenStatusString(null, "無"));
    }
}
