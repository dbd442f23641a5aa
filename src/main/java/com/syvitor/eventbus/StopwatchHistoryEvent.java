package com.syvitor.eventbus;

/**
 * Asks the form screen to show the previous answer of a stopwatch field; posted by StopwatchField.
 */
public class StopwatchHistoryEvent {

    private String message;

    public StopwatchHistoryEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
