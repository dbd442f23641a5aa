package com.syvitor.base;

import android.content.Context;

/**
 * The message can be a resource id or a plain string; a non-zero resource id always wins over the
 * string.
 */
public class ErrorResponse {
    private int messageId;
    private String message;
    /**
     * -1 means no HTTP status, as for errors raised before any request is sent.
     */
    private int statusCode = -1;
    private Throwable mThrowable;

    /**
     * Sets the string resource id of the error message
     */
    public void setErrorMessage(int messageId) {
        this.messageId = messageId;
    }

    /**
     * Sets the error message string
     */
    public void setErrorMessage(String errorMessage) {
        // Ignored by getMessage while a non-zero resource id is set.
        this.message = errorMessage;
    }

    /**
     * Gets the message string
     */
    public String getMessageString() {
        return message;
    }

    /**
     * Gets the message from the resource id if set, otherwise the message string
     */
    public String getMessage(Context context) {

        // Resource id 0 is never valid on Android, so it means unset. With neither value set, this
        // returns null.
        if (messageId != 0) {//first check for messageId.
            return context.getString(messageId);
        } else {
            return message;
        }
    }

    /**
     * Returns the throwable
     */
    public Throwable getThrowable() {
        return mThrowable;
    }

    /**
     * Sets the throwable.
     */
    public void setThrowable(Throwable throwable) {
        this.mThrowable = throwable;
    }

    /**
     * @return The status code, or -1 if not set
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Sets the statusCode.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
