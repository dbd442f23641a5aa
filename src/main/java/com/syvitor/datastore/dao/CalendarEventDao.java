package com.syvitor.datastore.dao;

import com.syvitor.datastore.utils.AvailableCalendarEventComparator;
import com.syvitor.model.OutOfOfficeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Out-of-office events of the user, as last loaded from the server.
 */
public class CalendarEventDao {

    private List<OutOfOfficeEvent> availableEvents = new ArrayList<>();

    /**
     * Replaces the cached events with the loaded ones, ordered by day.
     */
    public synchronized void createAvailable(List<OutOfOfficeEvent> events) {
        availableEvents = new ArrayList<>(events);
        Collections.sort(availableEvents, new AvailableCalendarEventComparator());
    }

    public synchronized List<OutOfOfficeEvent> getAvailableEvents() {
        return new ArrayList<>(availableEvents);
    }

    public synchronized OutOfOfficeEvent getAvailableCalendarEventById(int id) {
        for (OutOfOfficeEvent event : availableEvents) {
            if (event.eventId == id) {
                return event;
            }
        }
        return null;
    }

    /**
     * Events that overlap the range, ends inclusive, so an absence spanning the start of the range
     * is included.
     */
    public synchronized List<OutOfOfficeEvent> getCalendarEventsBetween(long startTime, long endTime) {
        List<OutOfOfficeEvent> list = new ArrayList<>();
        for (OutOfOfficeEvent event : availableEvents) {
            if (event.startDate <= endTime && event.endDate >= startTime) {
                list.add(event);
            }
        }
        return list;
    }

    /**
     * Called after the server accepted a change to the event. Only its id is known here, so the
     * stale copy is dropped; the next list load brings the changed one.
     */
    public synchronized void updateAvailableCalendarEvent(int id) {
        removeCalendarEvent(id);
    }

    public synchronized void removeCalendarEvent(int id) {
        for (int i = 0; i < availableEvents.size(); i++) {
            if (availableEvents.get(i).eventId == id) {
                availableEvents.remove(i);
                return;
            }
        }
    }
}
