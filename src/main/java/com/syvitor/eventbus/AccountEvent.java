package com.syvitor.eventbus;

/**
 * Progress of an account load posted by AccountManager: state 0 started, 1 stored, 2 failed.
 */
public class AccountEvent {

    private int state;

    private String message;

    public AccountEvent(int state) {
        this.state = state;
    }

    public AccountEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }
}
