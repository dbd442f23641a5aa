/*
 * Orders activities by scheduled start time, earliest first.
 */
package com.syvitor.datastore.utils;

import com.syvitor.datastore.model.Activity;

import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class ScheduledActivityComparator implements Comparator<Activity> {

    @Override
    public int compare(Activity lhs, Activity rhs) {
        Calendar leftCal = new GregorianCalendar();
        leftCal.setTimeInMillis(lhs.getScheduledStartDateTime());

        Calendar rightCal = new GregorianCalendar();
        rightCal.setTimeInMillis(rhs.getScheduledStartDateTime());

        // Long.compare yields only the sign of the difference, so far-apart millisecond timestamps
        // cannot overflow the int result as a subtraction could.
        return Long.compare(lhs.getScheduledStartDateTime(), rhs.getScheduledStartDateTime());
    }
}
