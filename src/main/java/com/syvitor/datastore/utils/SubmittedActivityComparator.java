/*
 * Orders activities newest first: the arguments to Long.compare are swapped, so a later createdOn
 * sorts earlier.
 */
package com.syvitor.datastore.utils;

import com.syvitor.datastore.model.Activity;

import java.util.Comparator;

public class SubmittedActivityComparator implements Comparator<Activity> {

    @Override
    public int compare(Activity lhs, Activity rhs) {
        return Long.compare(rhs.getCreatedOn(), lhs.getCreatedOn());
    }
}
