/*
 * Holds the string keys used for permission checks as public constants; nothing in this file reads
 * them. Several constant names differ from their string values, so callers must refer to the
 * constant and not retype its name.
 */
package com.syvitor.common;

public class Permissions {

    public static final String ACTIVITY = "ACTIVITY";
    public static final String ALLOW_COPYPASTE_PREVIOUS_ANSWER = "ALLOW_COPYPASTE_PREV_ANSWER";
    public static final String CUSTOMER_CALLBACK = "CUSTOMER_CALLBACK";
    /**
     * The value reverses the name's word order ("SALES_GOALS_VIEW"), so a lookup by the constant's
     * name would not match.
     */
    public static final String VIEW_SALES_GOALS = "SALES_GOALS_VIEW";
    public static final String CHOOSE_FROM_GALLERY = "CHOOSE_FROM_GALLERY";
    public static final String OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS = "OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS";
    public static final String PERMISSION_VIEW_STORE_NICKNAME = "STORE_VIEW_NICKNAME_DEVICE";
    public static final String STORE_VIEW_NICKNAME_DOWNLINE_DEVICE = "STORE_VIEW_NICKNAME_DOWNLINE_DEVICE";
    public static final String FORM_COUNT_PERMISSION = "DISPLAY_FORM_COUNT";
    public static final String PAYROLL_USER_PERMISSION = "PAYROLL_USER";
    public static final String PAYROLL_ADMIN_PERMISSION = "PAYROLL_ADMIN";

}
