package com.landaria.echatsdk.core.utils;

import java.util.Calendar;

/**
 * Time helpers for the log collector: the clock and the calendar-day / clock-hour checks that
 * decide whether a record was already uploaded in the current interval.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long getNowMills() {
        return System.currentTimeMillis();
    }

    /**
     * True when millis falls on the current local calendar day.
     */
    public static boolean isToday(long millis) {
        return isSame(millis, Calendar.DAY_OF_YEAR);
    }

    /**
     * True when millis falls in the current local clock hour of the current day, e.g. 10:05 and
     * 10:59 of the same day, but not 09:59.
     */
    public static boolean isThisHour(long millis) {
        return isSame(millis, Calendar.DAY_OF_YEAR) && isSame(millis, Calendar.HOUR_OF_DAY);
    }

    private static boolean isSame(long millis, int field) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(field) == then.get(field);
    }
}
