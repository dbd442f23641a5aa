/*
 * Shifts timestamps between the device's default zone and the fixed America/New_York server zone
 * by keeping the wall-clock reading and moving the instant.
 */
package com.syvitor.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtil {
    public static final long DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;

    public static TimeZone serverTimeZone = TimeZone.getTimeZone("America/New_York");

    public static long toServerTime(long time) {
        return convertTimestamp(time, TimeZone.getDefault(), serverTimeZone);
    }

    public static long fromServerTime(long time) {
        return convertTimestamp(time, serverTimeZone, TimeZone.getDefault());
    }

    /**
     * Copies every calendar field except the two offsets from a targetZone view of time into a
     * sourceZone calendar. Example: device in UTC, 12:00 UTC in July reads 08:00 in New York, so
     * toServerTime returns 08:00 UTC.
     */
    public static long convertTimestamp(long time, TimeZone sourceZone, TimeZone targetZone) {
        Calendar target = Calendar.getInstance(targetZone);
        target.setTimeInMillis(time);
        Calendar source = Calendar.getInstance(sourceZone);
        for (int i = 0; i < Calendar.FIELD_COUNT; ++i) {
            if (i == Calendar.DST_OFFSET || i == Calendar.ZONE_OFFSET)
                continue;
            source.set(i, target.get(i));
        }
        return source.getTime().getTime();
    }

}
