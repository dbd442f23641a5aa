/*
 * Holds the out-of-office event types as an in-memory list, replaced wholesale by the list form of
 * create.
 */
package com.syvitor.datastore.dao;

import com.syvitor.service.rest.model.OutOfOfficeType;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class OutOfOfficeEventTypeDao {

  private ArrayList<OutOfOfficeType> eventTypes = new ArrayList<>();

  public synchronized void create(OutOfOfficeType eventType) {
    eventTypes.add(eventType);
  }

  public synchronized void create(List<OutOfOfficeType> eventTypes) {
    // A new list is assigned, so a list already returned by getEventTypes keeps its old contents.
    this.eventTypes = new ArrayList<>();
    this.eventTypes.addAll(eventTypes);

    Timber.tag("EVENT_TYPES")
        .d("create() called with: eventTypes = [" + eventTypes + "]");
  }

  public synchronized List<OutOfOfficeType> getEventTypes() {
    return eventTypes;
  }

  /**
   * Returns -1 when no name matches ignoring case.
   */
  public int listPos(final String eventType) {
    for (OutOfOfficeType event : eventTypes) {
      if (event.getName().equalsIgnoreCase(eventType)) return eventTypes.indexOf(event);
    }
    return -1;
  }
}
