/*
 * Carries a list of PayRoll records together with an int state, a message and an error code. Each
 * constructor sets a subset of these, and the fields it skips stay null or 0. The list reference
 * is stored as passed, not copied. Every field also has a getter and a setter.
 */
package com.syvitor.eventbus;

import com.syvitor.model.form.PayRoll;

import java.util.ArrayList;

public class PayrollDataEvent {

    //Payroll data
    private ArrayList<PayRoll> payrolls;

    private int state;

    private String message;

    private int errorCode;

    public PayrollDataEvent(ArrayList<PayRoll> payrolls, int state, String message, int errorCode) {
        this.payrolls = payrolls;
        this.state = state;
        this.message = message;
        this.errorCode = errorCode;
    }

    public PayrollDataEvent(ArrayList<PayRoll> payrolls, int state) {
        this.payrolls = payrolls;
        this.state = state;
    }

    /**
     * When this constructor is used, getPayrolls returns null, so readers must check for null
     * before iterating.
     */
    public PayrollDataEvent(int state, String message, int errorCode) {
        this.state = state;
        this.message = message;
        this.errorCode = errorCode;
    }

    /**
     * Leaves payrolls null and errorCode 0.
     */
    public PayrollDataEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public ArrayList<PayRoll> getPayrolls() {
        return payrolls;
    }

    public void setPayrolls(ArrayList<PayRoll> payrolls) {
        this.payrolls = payrolls;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
