package com.syvitor.ui;

/**
 * Access modes for record operations.
 *
 */

public class AccessMode {
    /**
     * Access for adding new record.
     */
    public static final int ADD = 1;
    /**
     * Access for updating existing record.
     */
    public static final int EDIT = 2;
    /**
     * Access for deleting existing record.
     */
    public static final int DELETE = 3;
}
