package com.syvitor.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A coloured mark on one calendar day. The day is fixed when the marker is built; month is
 * 0-based like Calendar.MONTH.
 */
public class CalendarDayMarker {

    private int year;
    private int month;
    private int day;
    private int color;

    /**
     * Marks the day on which the instant falls in the given time zone.
     */
    public CalendarDayMarker(long timeInMillis, int color, String timeZoneId) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(timeInMillis);
        setDay(calendar, color);
    }

    /**
     * Marks the day of the date in the device time zone.
     */
    public CalendarDayMarker(Date date, int color) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setDay(calendar, color);
    }

    private void setDay(Calendar calendar, int color) {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DATE);
        this.color = color;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getColor() {
        return color;
    }
}
