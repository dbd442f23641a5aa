/*
 * Base for calendar entries kept in a repository, with shared fields and map key constants.
 * Subclasses supply the out-of-office and activity flags and the detail text. Identity comes from
 * eventId, and ordering and date-range matching come from startDate.
 */
package com.syvitor.model;

import com.syvitor.repository.RepositoryItem;

public abstract class CalendarEvent extends RepositoryItem<CalendarEvent> {

    public int eventId;
    public int eventGroupId;
    public int eventTypeId;
    public int storeId;
    public String eventTitle;
    public long startDate;
    public long endDate;
    public String eventType;
    public long deviceCalendarId;
    public String description;

    public static final String KEY_TITLE = "title";
    public static final String KEY_DETAILS = "details";
    public static final String DEVICE_CALENDAR_ID = "device_calendar_id";
    public static final String EVENT_ID = "event_id";

    public String displayName;

    public abstract boolean isOutOfOfficeEvent();

    public abstract boolean isActivityItemEvent();

    @Override
    public int getId() {
        return eventId;
    }

    /**
     * The query must be a long[] of {from, to}; anything else throws ClassCastException. Both
     * bounds are inclusive. With {100, 200}, startDate 100 and 200 match and 201 does not.
     */
    @Override
    public boolean matchesQuery(Object query) {
        long[] dateRange = (long[]) query;
        return (startDate >= dateRange[0] && startDate <= dateRange[1]);
    }

    @Override
    public int compareTo(CalendarEvent other) {
        // Long.compare avoids the overflow that subtracting two longs could cause.
        return Long.compare(startDate, other.startDate);
    }

    public abstract String getDetail();
}
