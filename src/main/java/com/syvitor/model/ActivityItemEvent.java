/*
 * Adapts a datastore Activity into a CalendarEvent for calendar display. The constructor copies
 * the activity's fields into final fields once, and keeps the Activity and time zone for the live
 * isStartPermitted() check. Base-class fields eventId, eventTitle and storeId are filled here, but
 * startDate is not, and the base compareTo and matchesQuery use startDate.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.model.Activity;

import java.util.TimeZone;

public class ActivityItemEvent extends CalendarEvent implements Comparable<CalendarEvent> {
    public final long scheduledStartDateTime;
    public final long scheduledEndDateTime;
    public final String storeName;
    public final String firstName;
    public final String lastName;
    public final String userName;
    public final long actualStartTime;
    public Activity activity;
    public final long formId;
    public final boolean isStartPermitted;
    public TimeZone timeZone;
    public final String formTitle;

    public ActivityItemEvent(Activity activity, TimeZone timeZone) {
        this.activity = activity;
        // Narrowed to int, so ids beyond the int range lose their high bits; the same applies to
        // storeId below.
        this.eventId = (int) activity.getId();
        this.eventTitle = activity.getActivityTitle();
        // Falls back to the nickname when the store name is null.
        this.storeName = activity.getStoreName() != null ? activity.getStoreName() : activity.getStoreNickname();
        this.scheduledStartDateTime = activity.getScheduledStartDateTime();
        this.scheduledEndDateTime = activity.getScheduledEndDateTime();
        this.firstName = activity.getFirstName();
        this.lastName = activity.getLastName();
        this.userName = activity.getUserName();
        this.actualStartTime = activity.getActualStartDateTime();
        this.formId = activity.getFormId();
        this.formTitle = activity.getFormName();
        this.storeId = (int) activity.getStoreId();
        this.timeZone = timeZone;
        // A snapshot taken at construction; the isStartPermitted() method asks the activity again,
        // so the two can differ later.
        this.isStartPermitted = activity.isStartPermitted(timeZone);
    }

    public boolean isStartPermitted() {
        return activity.isStartPermitted(timeZone);
    }

    @Override
    public String getDetail() {
        return this.eventTitle;
    }

    @Override
    public SimpleMap toSimpleHashMap(Context context) {
        SimpleMap map = new SimpleMap();
        return map;
    }

    @Override
    public boolean isOutOfOfficeEvent() {
        return false;
    }

    @Override
    public boolean isActivityItemEvent() {
        return true;
    }

    /**
     * An overload, not the Comparable<CalendarEvent> method. It applies only when both sides are
     * statically ActivityItemEvent, and orders by scheduled start ascending. Collection sorts
     * through Comparable use the base compareTo on startDate instead.
     */
    public int compareTo(ActivityItemEvent other) {
        if (this.scheduledStartDateTime == other.scheduledStartDateTime) {
            return 0;
        }
        return (this.scheduledStartDateTime > other.scheduledStartDateTime) ? 1 : -1;
    }


}
