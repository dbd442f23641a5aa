package com.syvitor.eventbus;

/**
 * Asks the form screen to show the previous answer of a picture field; posted by PictureField.
 */
public class PictureHistoryEvent {

    private String message;

    public PictureHistoryEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
