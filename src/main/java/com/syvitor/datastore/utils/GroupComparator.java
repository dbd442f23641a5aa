/*
 * Sorts groups by name, except that a group with id 0 goes before the other one; when both have id
 * 0, the left one comes first.
 */
package com.syvitor.datastore.utils;

import com.syvitor.datastore.model.Group;

import java.util.Comparator;

public class GroupComparator implements Comparator<Group> {

    @Override
    public int compare(Group lhs, Group rhs) {
        if (lhs.getId() == 0) {
            return -1;
        }
        else if (rhs.getId() == 0) {
            return 1;
        }
        else {
            return lhs.getName().compareTo(rhs.getName());
        }
    }
}
