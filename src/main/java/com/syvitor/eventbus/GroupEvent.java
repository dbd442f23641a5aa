package com.syvitor.eventbus;

/**
 * Progress of a group load posted by GroupManager: state 0 started, 1 stored, 2 failed.
 */
public class GroupEvent {

    private int state;

    private String message;

    public GroupEvent(int state) {
        this.state = state;
    }

    public GroupEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public int getState() {
        return state;
    }
}
