package com.syvitor.eventbus;

/**
 * Progress of an activity load or schedule posted by ActivityManager: state 1 page loaded or
 * scheduled, 2 failed (optional message and error code, e.g. 500), 3 stored. Starting an
 * activity posts the action name with the activity id instead of a state.
 */
public class ActivityEvent {

    private int state;

    private String message;

    private int errorCode;

    private String action;

    private long activityId;

    public ActivityEvent(int state) {
        this.state = state;
    }

    public ActivityEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public ActivityEvent(int state, String message, int errorCode) {
        this.state = state;
        this.message = message;
        this.errorCode = errorCode;
    }

    public ActivityEvent(String action, long activityId) {
        this.action = action;
        this.activityId = activityId;
    }

    public int getState() {
        return state;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
