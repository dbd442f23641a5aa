/*
 * Mutable holder of a message string and a copyAllowed flag, both required by the constructor;
 * each has a getter and a setter that replaces the stored value.
 */
package com.syvitor.eventbus;

public class HistoryEvent {

    private String message;
    private boolean copyAllowed;

    public HistoryEvent(String message, boolean copyAllowed) {
        this.message = message;
        this.copyAllowed = copyAllowed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCopyAllowed() {
        return copyAllowed;
    }

    public void setCopyAllowed(boolean copyAllowed) {
        this.copyAllowed = copyAllowed;
    }
}
