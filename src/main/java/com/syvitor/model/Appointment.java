/*
 * Holds one calendar entry tied to a visit and store, with optional activity form data, ordered by
 * date. The constructor sets the core visit fields. Visit type and activity fields are assigned
 * directly or through setters after construction.
 */
package com.syvitor.model;

import com.syvitor.common.SimpleMap;

public class Appointment implements Comparable<Appointment> {
    public long deviceCalendarId;
    public String title;
    public String details;
    public long date;
    public int visitId;
    public boolean allDay;
    public int storeId;
    public boolean isOutOfOfficeEvent;
    public String visitType;
    public long activityActualStartTime;
    public int activityFormId;
    public boolean isStartPermitted;
    public String activityFormTitle;


    /**
     * visitId is unboxed on assignment, so passing null throws NullPointerException.
     */
    public Appointment(Integer visitId, String title, String details, long date, boolean allDay, long deviceCalendarId, int storeId, boolean isOutOfOfficeEvent) {
        this.visitId = visitId;
        this.deviceCalendarId = deviceCalendarId;
        this.title = title;
        this.details = details;
        this.date = date;
        this.allDay = allDay;
        this.storeId = storeId;
        this.isOutOfOfficeEvent = isOutOfOfficeEvent;
    }

    @Override
    public String toString() {
        return this.title;
    }

    /**
     * Orders by date ascending. Equal dates return 0 first, so the >= below only ever sees
     * strictly greater or smaller values.
     */
    @Override
    public int compareTo(Appointment other) {
        if (this.date == other.date) {
            return 0;
        }
        return (this.date >= other.date) ? 1 : -1;
    }

    /**
     * Uses the same keys as CalendarEvent so list adapters can treat both kinds of entry alike.
     */
    public SimpleMap toSimpleHashMap() {
        SimpleMap map = new SimpleMap();
        map.put(CalendarEvent.KEY_TITLE, this.title);
        map.put(CalendarEvent.KEY_DETAILS, this.details);
        return map;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }
}
