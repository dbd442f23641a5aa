/*
 * Carries either a raw Map of versions or an error message, optionally with an error code;
 * whichever constructor is used, the other fields stay null or 0.
 */
package com.syvitor.eventbus;

import java.util.Map;

public class VersionEvent {

    private Map versions;

    private String error;

    /**
     * Has no setter, so only the two-argument error constructor gives it a nonzero value.
     */
    private int errorCode;

    public VersionEvent(Map versions) {
        this.versions = versions;
    }

    public VersionEvent(String error) {
        this.error = error;
    }

    public VersionEvent(String error, int errorCode) {
        this.error = error;
        this.errorCode = errorCode;
    }

    public Map getVersions() {
        return versions;
    }

    public void setVersions(Map versions) {
        this.versions = versions;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
