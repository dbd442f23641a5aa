package com.syvitor.eventbus;

/**
 * Result of un-starting an activity: state 3 done, 2 failed. The state is also the error code
 * the screen checks (2: failed).
 */
public class ActivityUnstartEvent {

    private int state;

    private int errorCode;

    public ActivityUnstartEvent(int state) {
        this.state = state;
        this.errorCode = state;
    }

    public int getState() {
        return state;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
