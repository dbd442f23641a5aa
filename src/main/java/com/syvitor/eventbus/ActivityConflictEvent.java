package com.syvitor.eventbus;

import com.syvitor.datastore.model.Activity;

import java.util.List;

/**
 * Progress of the scheduled-activities load used for conflict checks: state 1 page loaded, 2
 * failed (optional message and error code), 3 done with the full list. The no-argument form
 * (state 0) reports a 403.
 */
public class ActivityConflictEvent {

    private int state;

    private String message;

    private int errorCode;

    private List<Activity> activities;

    public ActivityConflictEvent() {
    }

    public ActivityConflictEvent(int state) {
        this.state = state;
    }

    public ActivityConflictEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public ActivityConflictEvent(int state, String message, int errorCode) {
        this.state = state;
        this.message = message;
        this.errorCode = errorCode;
    }

    public ActivityConflictEvent(int state, List<Activity> activities) {
        this.state = state;
        this.activities = activities;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<Activity> getActivities() {
        return activities;
    }
}
