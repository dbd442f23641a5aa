package com.syvitor.eventbus;

/**
 * Progress of a state (region) load; state 1 means the states are stored.
 */
public class StateEvent {

    private int state;

    public StateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
