/*
 * Static date helpers that compare Calendar and Timestamp values by calendar day and build
 * midnight Timestamps. Each comparison returns false if either argument is null and ignores the
 * time of day.
 */
package com.syvitor.calendar;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CalendarHelper {

    /**
     * Year, month and day are read in each Calendar's own time zone, so one instant held in two
     * different zones can compare as different days.
     */
    public static boolean isSameDate(Calendar c0, Calendar c1) {
        return c0 != null && c1 != null && c0.get(Calendar.YEAR) == c1.get(Calendar.YEAR) && c0.get(Calendar.MONTH) == c1.get(Calendar.MONTH) && c0.get(Calendar.DATE) == c1.get(Calendar.DATE);
    }

    public static boolean isToday(Calendar date) {
        if (date == null) {
            return false;
        }
        // Both the given instant and now are read in the device's default zone, so a Calendar set
        // to another zone is judged by the local day.
        Calendar dateToCheck = new GregorianCalendar();
        dateToCheck.setTimeZone(TimeZone.getDefault());
        dateToCheck.setTimeInMillis(date.getTimeInMillis());
        Calendar today = new GregorianCalendar();
        today.setTimeZone(TimeZone.getDefault());
        today.setTimeInMillis(System.currentTimeMillis());
        if (dateToCheck.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || dateToCheck.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            return  false;
        }
        return true;
    }

    public static boolean isSameDate(Calendar c0, CalendarDayMarker c1) {
        // The marker's month is compared directly with Calendar.MONTH, so it must be zero-based,
        // with January as 0.
        return c0 != null && c1 != null && c0.get(Calendar.YEAR) == c1.getYear() && c0.get(Calendar.MONTH) == c1.getMonth() && c0.get(Calendar.DATE) == c1.getDay();
    }

    /**
     * The Timestamp year, month and date getters are evaluated in the default time zone.
     */
    public static boolean isSameDate(Timestamp ts0, Timestamp ts1) {
        return ts0 != null && ts1 != null && ts0.getYear() == ts1.getYear() && ts0.getMonth() == ts1.getMonth() && ts0.getDate() == ts1.getDate();
    }

    /**
     * Mutates and returns the same Calendar object. For example, January 31 plus 1 gives February
     * 1, because the month rolls over.
     */
    public static Calendar addDays(Calendar c0, int amount) {
        if (amount != 0) {
            c0.add(Calendar.DATE, amount);
        }
        return c0;
    }

    public static Timestamp toDateTimestamp(Calendar c) {
        // This Timestamp constructor takes years since 1900, so a year of 2000 becomes 100. Month
        // is zero-based in both APIs and passes through unchanged.
        return new Timestamp(c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
    }

    public static Timestamp stripTime(Timestamp ts) {
        // getYear already returns years since 1900, so it feeds the constructor without
        // adjustment. The result is local midnight of the same day.
        return new Timestamp(ts.getYear(), ts.getMonth(), ts.getDate(), 0, 0, 0, 0);
    }
}
