/*
 * Carries an action string plus optional data, an error flag and an error code. The constructors
 * fill progressively larger subsets, and any field not passed keeps its default: null for data,
 * false for error, 0 for errorCode.
 */
package com.syvitor.eventbus;

/**
 * Define a generic object to be used by the event bus class
 */
public class MIEvent {

    private String action;

    boolean error;

    private String data;

    /**
     * Package-private and without a setter, so outside this package it can only be set through the
     * five-argument constructor.
     */
    int errorCode;

    public MIEvent(String action) {
        this.action = action;
        this.error = false;
    }

    public MIEvent(String action, boolean error) {
        this.action = action;
        this.error = error;
    }

    public MIEvent(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public MIEvent(String action, String data, boolean error) {
        this.action = action;
        this.data = data;
        this.error = error;
    }

    public MIEvent(String action, String data, boolean error, int errorCode) {
        this.action = action;
        this.data = data;
        this.error = error;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
