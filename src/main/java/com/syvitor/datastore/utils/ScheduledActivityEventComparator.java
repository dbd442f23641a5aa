/*
 * Orders activity item events by their scheduledStartDateTime field, earliest first, comparing the
 * raw long values with Long.compare.
 */
package com.syvitor.datastore.utils;

import com.syvitor.model.ActivityItemEvent;

import java.util.Comparator;

public class ScheduledActivityEventComparator implements Comparator<ActivityItemEvent> {

    @Override
    public int compare(ActivityItemEvent lhs, ActivityItemEvent rhs) {
        return Long.compare(lhs.scheduledStartDateTime, rhs.scheduledStartDateTime);
    }
}
