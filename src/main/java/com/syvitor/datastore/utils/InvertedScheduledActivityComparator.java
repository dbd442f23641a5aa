/*
 * Orders activities by scheduled start time in ascending order, earliest first, using Long.compare
 * on the two timestamps.
 */
package com.syvitor.datastore.utils;

import com.syvitor.datastore.model.Activity;

import java.util.Comparator;

public class InvertedScheduledActivityComparator implements Comparator<Activity> {

    @Override
    public int compare(Activity lhs, Activity rhs) {
        return Long.compare(lhs.getScheduledStartDateTime(), rhs.getScheduledStartDateTime());
    }
}
