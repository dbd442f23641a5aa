/*
 * Orders activities by end time, earliest first, then by start time when end times match.
 * Activities with identical start and end times are ordered alphabetically by store name, or by
 * display name when the store name is null.
 */
package com.syvitor.datastore.utils;

import com.syvitor.datastore.model.Activity;

import java.util.Comparator;

public class AvailableActivityComparator implements Comparator<Activity> {

    @Override
    public int compare(Activity lhs, Activity rhs) {
        if (lhs.getStartDateTime() == rhs.getStartDateTime() &&
                lhs.getEndDateTime() == rhs.getEndDateTime()) {
            String lhsName = lhs.getStoreName() == null
                    ? lhs.getDisplayName() : lhs.getStoreName();
            String rhsName = rhs.getStoreName() == null
                    ? rhs.getDisplayName() : rhs.getStoreName();
            return lhsName.compareTo(rhsName);
        }

        if (lhs.getEndDateTime() == rhs.getEndDateTime()) {
            return Long.compare(lhs.getStartDateTime(), rhs.getStartDateTime());
        }

        return Long.compare(lhs.getEndDateTime(), rhs.getEndDateTime());
    }
}
