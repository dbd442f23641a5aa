package com.syvitor.eventbus;

import com.syvitor.model.visit.RepApproveInfoBodyErrorInfo;

/**
 * Result of the rep approval of a payroll: state 1 approved, 2 failed. A failure may carry an
 * error code (100 limit exceeded, 400 rejected) and, for 400, the conflicting visit.
 */
public class PayrollEvent {

    private int state;

    private String message;

    private RepApproveInfoBodyErrorInfo errorInfo;

    private int errorCode;

    public PayrollEvent(int state) {
        this.state = state;
    }

    public PayrollEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public PayrollEvent(int state, String message, int errorCode) {
        this.state = state;
        this.message = message;
        this.errorCode = errorCode;
    }

    public PayrollEvent(int state, String message, RepApproveInfoBodyErrorInfo errorInfo, int errorCode) {
        this.state = state;
        this.message = message;
        this.errorInfo = errorInfo;
        this.errorCode = errorCode;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public RepApproveInfoBodyErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
