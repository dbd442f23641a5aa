/*
 * Turns an out-of-office entry into a calendar event, built either from raw values or from the
 * REST OutOfOffice model, and marks itself as out-of-office rather than an activity item. Lists
 * show its display name as the title and its type as the details.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.service.rest.model.OutOfOffice;
import com.syvitor.utils.DateUtils;

public class OutOfOfficeEvent
        extends CalendarEvent {
    /**
     * Sets only the description, dates and type id; displayName and eventType keep whatever
     * CalendarEvent gives them.
     */
    public OutOfOfficeEvent(String description, long endDate, long startDate, int outOfOfficeTypeId) {
        this.description = description;
        this.endDate = endDate;
        this.startDate = startDate;
        this.eventTypeId = outOfOfficeTypeId;
    }

    public OutOfOfficeEvent(OutOfOffice outOfOffice) {
        this.eventId = outOfOffice.getId();
        this.eventTypeId = outOfOffice.getId();
        // Dates arrive as arrays, which DateUtils turns into strings and then into long
        // timestamps.
        this.startDate = DateUtils.dateStringToLong(DateUtils.dateArrayToString(outOfOffice.getStartDate()));
        this.endDate = DateUtils.dateStringToLong(DateUtils.dateArrayToString(outOfOffice.getEndDate()));
        this.displayName = outOfOffice.getDisplayName();
        this.description = outOfOffice.getDescription();
        this.eventType = outOfOffice.getOutOfOfficeType();
        this.eventTypeId = outOfOffice.getOutOfOfficeTypeId();
        this.eventTitle = outOfOffice.getDisplayName();
    }

    @Override
    public String getDetail() {

        // eventType "Training" with displayName "Day off" gives "Training  /  Day off", with two
        // spaces on each side of the slash.
        return this.eventType + "  /  " + this.displayName;

    }

    @Override
    public SimpleMap toSimpleHashMap(Context c) {
        SimpleMap item = new SimpleMap();

        item.put("title", displayName);

        item.put("details", eventType);

        return item;
    }

    @Override
    public boolean isActivityItemEvent() {
        return false;
    }

    @Override
    public boolean isOutOfOfficeEvent() {
        return true;
    }
}
