package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * Store visit event types in the order the server sent them.
 */
public class EventTypeDao {

    private ArrayList<EventType> eventTypes = new ArrayList<>();

    public synchronized void create(List<EventType> eventTypes) {
        // Assigns a fresh list, so lists returned earlier by getEventTypes keep their old contents.
        this.eventTypes = new ArrayList<>(eventTypes);
    }

    public synchronized List<EventType> getEventTypes() {
        return eventTypes;
    }

    /**
     * Matches names ignoring case and returns the list position of the match, or -1 when none
     * matches.
     */
    public synchronized int listPos(final String eventType) {
        for (int i = 0; i < eventTypes.size(); i++) {
            if (eventTypes.get(i).getStoreVisitEventType().equalsIgnoreCase(eventType)) {
                return i;
            }
        }
        return -1;
    }
}
