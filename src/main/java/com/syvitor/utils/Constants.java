/*
 * Holds shared string tags and integer status codes. The private constructor blocks creating an
 * instance, so the members are only used through the class. Most tags have a value equal to their
 * own name, but a few do not, so anything matched by value must use the literal string. The status
 * codes all have different values, so comparing a received code against any one of them picks out
 * a single status.
 */
package com.syvitor.utils;

public class Constants {

    /**
     * Private, so the class can't be instantiated and serves only as a holder for the static
     * fields.
     */
    private Constants() {
    }

    public final static String LOAD_ACTIVITIES = "LOAD_ACTIVITIES";
    public final static String LOAD_ASSIGNED_FORMS = "LOAD_ASSIGNED_FORMS";
    public final static String SCHEDULE_ACTIVITY = "SCHEDULE_ACTIVITY";
    public final static String START_ACTIVITY = "START_ACTIVITY";
    /**
     * The value differs from the field name, so code that compares strings must use "RESET_AC".
     */
    public final static String UN_START_ACTIVITY = "RESET_AC";
    public final static String SEND_HELPDESK_TICKET = "SEND_HELPDESK_TICKET";
    public final static String LOAD_PASSWORD_POLICY = "LOAD_PASSWORD_POLICY";
    public final static String LOAD_VISIT_COUNTER = "LOAD_VISIT_COUNTER";
    public final static String LOAD_GROUPS = "LOAD_GROUPS";
    public final static String LOAD_GROUP_STORES = "LOAD_GROUP_STORES";
    public final static String LOAD_SALESGOALS = "LOAD_SALESGOALS";
    public final static String LOAD_EVENT_TYPES = "LOAD_EVENT_TYPES";
    public final static String LOAD_CONFLICTING_SCHEDULED_ACTIVITIES = "LOAD_CONFLICTING_SCHEDULED_ACTIVITIES";
    public final static String LOAD_STORE_BY_ID = "LOAD_STORE_BY_ID";
    public final static String LOAD_COUNTRIES = "LOAD_COUNTRIES";
    public final static String LOAD_STATES = "LOAD_STATES";
    public final static String LOAD_SUBMITTED_ACTIVITIES = "LOAD_SUBMITTED_ACTIVITIES";
    public final static String LOAD_PROJECTS = "LOAD_PROJECTS";
    public final static String LOAD_CONTACTS = "LOAD_CONTACTS";
    public final static String LOAD_CLIENTS = "LOAD_CLIENTS";
    public final static String LOAD_CONTACT = "LOAD_CONTACT";
    public final static String LOAD_PERMISSIONS = "LOAD_PERMISSIONS";
    public final static String LOAD_METRICS_DATA = "LOAD_METRICS_DATA";
    public final static String LOAD_STORES_NO_VISITS = "LOAD_STORES_NO_VISITS";
    public final static String LOAD_STORES = "LOAD_STORES";
    public final static String LOAD_STORE_CONTACTS = "LOAD_STORE_CONTACTS";

    public final static String CANCEL = "CANCEL";
    public final static String SYNC_TASK = "SYNC_TASK";
    public final static String STORE_GPS_PING = "STORE_GPS_PING";
    public final static String LOAD_APP_VERSION = "LOAD_APP_VERSION";
    public final static String RUNNING_FORM = "RUNNING_FORM";
    public final static String CERTIFY_STORE = "CERTIFY_STORE";
    public final static String UPDATE_STORE = "UPDATE_STORE";
    public final static String UPDATE_TASK = "UPDATE_TASK";
    public final static String LOAD_TASKS = "LOAD_TASKS";
    public final static String LOAD_TASK= "LOAD_TASK";
    /**
     * The value carries a "_START" suffix that the field name lacks.
     */
    public final static String UPLOAD_PICTURES = "UPLOAD_PICTURES_START";

    public final static String ACTION = "ACTION";

    /**
     * SYNCHRONIZING is 0 while DONE, ERROR and COMPLETED count up from 1, and RESET sits far
     * outside that range at 667.
     */
    public final static int DONE = 1;
    public final static int ERROR = 2;
    public final static int COMPLETED = 3;
    public final static int SYNCHRONIZING = 0;
    public final static int RESET = 667;

    /**
     * Its value, 666, sits one below RESET, but it is a separate constant and is not one of the
     * status codes above.
     */
    public final static int UPLOAD_PHOTOS_NOTIFICATION_ID = 666;

    public final static String ANDROID = "Android";
}
