package com.syvitor.eventbus;

/**
 * Result of the manager-approval check: state 1 not approved, 2 failed (with message), 3 already
 * approved.
 */
public class PayrollApproveEvent {

    private int state;

    private String message;

    public PayrollApproveEvent(int state) {
        this.state = state;
    }

    public PayrollApproveEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public int getState() {
        return state;
    }
}
