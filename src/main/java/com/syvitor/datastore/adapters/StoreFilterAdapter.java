package com.syvitor.datastore.adapters;

/**
 * Rows of the store filter list.
 */
public class StoreFilterAdapter {

    /**
     * One filter row: a title and the subtitle shown under it.
     */
    public static class StoreFilter {
        public final String title;
        public final String subtitle;

        public StoreFilter(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }
}
