package com.syvitor.eventbus;

/**
 * Posted by TimeZoneService once the time zone list is stored (state 1).
 */
public class TimezoneEvent {

    private int state;

    public TimezoneEvent(int state) {
        this.state = state;
    }
}
