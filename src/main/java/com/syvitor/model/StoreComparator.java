/*
 * Orders stores by ascending distanceFromUser using Double comparison.
 */
package com.syvitor.model;

import java.util.Comparator;

public class StoreComparator implements Comparator<Store> {
    public int compare(Store x, Store y) {
        return ((Double) x.distanceFromUser).compareTo((Double) y.distanceFromUser);
    }
}
