package com.syvitor.eventbus;

import com.syvitor.datastore.model.ActivityFormResponse;

import java.util.ArrayList;

/**
 * Result of loading the forms assigned to activities: state 2 failed (optional message and
 * error code, e.g. 500), 3 done with the list.
 */
public class ActivityFormsEvent {

    private int state;

    private String message;

    private int errorCode;

    private ArrayList<ActivityFormResponse> forms;

    public ActivityFormsEvent(int state) {
        this.state = state;
    }

    public ActivityFormsEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public ActivityFormsEvent(int state, String message, int errorCode) {
        this.state = state;
        this.message = message;
        this.errorCode = errorCode;
    }

    public ActivityFormsEvent(int state, ArrayList<ActivityFormResponse> forms) {
        this.state = state;
        this.forms = forms;
    }

    public int getState() {
        return state;
    }

    public ArrayList<ActivityFormResponse> getForms() {
        return forms;
    }
}
