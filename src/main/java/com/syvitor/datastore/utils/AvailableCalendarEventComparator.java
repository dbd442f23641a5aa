package com.syvitor.datastore.utils;

import com.syvitor.model.CalendarEvent;

import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

/**
 * Compares calendar day (year and day-of-year) only, in the default time zone, so two events ending on the same day at
 * different hours compare equal.
 */
public class AvailableCalendarEventComparator implements Comparator<CalendarEvent> {

    @Override
    public int compare(CalendarEvent lhs, CalendarEvent rhs) {
        Calendar leftCal = new GregorianCalendar();
        leftCal.setTimeInMillis(lhs.endDate);

        Calendar rightCal = new GregorianCalendar();
        rightCal.setTimeInMillis(rhs.endDate);

        // When the end days match, both calendars are reused to compare the start days instead.
        if (leftCal.get(Calendar.YEAR) == rightCal.get(Calendar.YEAR)
                && leftCal.get(Calendar.DAY_OF_YEAR) == rightCal.get(Calendar.DAY_OF_YEAR)) {
            leftCal.setTimeInMillis(lhs.startDate);
            rightCal.setTimeInMillis(rhs.startDate);
        }

        return leftCal.get(Calendar.YEAR) != rightCal.get(Calendar.YEAR)
                ? leftCal.get(Calendar.YEAR) - rightCal.get(Calendar.YEAR)
                : leftCal.get(Calendar.DAY_OF_YEAR) - rightCal.get(Calendar.DAY_OF_YEAR);
    }
}
