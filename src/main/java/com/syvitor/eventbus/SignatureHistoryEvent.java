package com.syvitor.eventbus;

/**
 * Asks the form screen to show the previous answer of a signature field; posted by SignatureField.
 */
public class SignatureHistoryEvent {

    private String message;

    public SignatureHistoryEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
