package com.syvitor.eventbus;

/**
 * Progress of a country load posted by CountryManager: state 0 started, 1 stored, 2 failed.
 */
public class CountryEvent {

    private int state;

    private String message;

    public CountryEvent(int state) {
        this.state = state;
    }

    public CountryEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }
}
