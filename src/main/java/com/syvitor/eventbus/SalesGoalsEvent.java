package com.syvitor.eventbus;

/**
 * Progress of a sales goals load posted by StoreManager: state 0 started, 1 stored, 2 failed.
 */
public class SalesGoalsEvent {

    private int state;

    private String message;

    public SalesGoalsEvent(int state) {
        this.state = state;
    }

    public SalesGoalsEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public int getState() {
        return state;
    }
}
