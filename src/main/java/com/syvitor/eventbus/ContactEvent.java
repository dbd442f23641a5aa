package com.syvitor.eventbus;

/**
 * Progress of a contact load or save posted by ContactManager: state 0 started, 1 done, 2 failed.
 */
public class ContactEvent {

    private int state;

    private String message;

    public ContactEvent(int state) {
        this.state = state;
    }

    public ContactEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }
}
