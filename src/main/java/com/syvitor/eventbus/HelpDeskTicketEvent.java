package com.syvitor.eventbus;

/**
 * Outcome of a help desk ticket request; state 2 means it failed.
 */
public class HelpDeskTicketEvent {

    private int state;

    public HelpDeskTicketEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
