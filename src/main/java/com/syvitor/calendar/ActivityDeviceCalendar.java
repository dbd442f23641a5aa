/*
 * Mirrors app activities as events in the Android device calendar through the CalendarContract
 * provider. Each written event's title ends with MI_TITLE_POSTFIX followed by the activity id.
 * That suffix is how events are found again for update and read back into Activity objects.
 * Inserts and updates target the calendar id from CalendarFragment.getDefaultCalendarId. Every
 * method first checks the matching read or write calendar permission. Without it, the method does
 * nothing or returns an empty list.
 */
package com.syvitor.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import com.syvitor.datastore.model.Activity;
import com.syvitor.ui.calendar.CalendarFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class ActivityDeviceCalendar {

    /**
     * Separates the title from the activity id. Reading splits titles on it and updating matches
     * titles that end with it plus the id, so changing it leaves events already written
     * unreachable.
     */
    public final static String MI_TITLE_POSTFIX =  "- MI Activity ID:";

    /**
     * Converts both bounds to epoch milliseconds. The last argument is used as a single calendar
     * id in the query, not as a list.
     */
    public List<Activity> getEvents(Context context, Calendar from, Calendar to, String visibleCalendars) {
        return this.getAllEventsBetween(context, from.getTimeInMillis(), to.getTimeInMillis(), visibleCalendars);
    }

    /**
     * Add a calendar event to the device calendar
     *
     * @param context  The app context
     * @param activity The Activity to save
     */
    public void addActivity(Context context, Activity activity) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String defaultCalendarId = CalendarFragment.getDefaultCalendarId(context);
        // A non-positive id means there is no usable default calendar, and nothing is inserted.
        // For example, "3" inserts into calendar 3, while "0" is skipped.
        if (Integer.parseInt(defaultCalendarId) > 0) {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            // An activity titled "Visit" with id 42 gets the event title "Visit- MI Activity
            // ID:42".
            String title = activity.getActivityTitle() + MI_TITLE_POSTFIX + activity.getId();
            values.put(CalendarContract.Events.DTSTART, activity.getScheduledStartDateTime());
            values.put(CalendarContract.Events.DTEND, activity.getScheduledEndDateTime());
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, activity.getDescription());
            values.put(CalendarContract.Events.CALENDAR_ID, defaultCalendarId);
            // The device's default zone is recorded because the provider requires EVENT_TIMEZONE
            // when an event is inserted.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri insertedEvent = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The new row's id is the last segment of the returned content URI and is only logged
            // here.
            long eventID = Long.parseLong(insertedEvent.getLastPathSegment());
            Timber.tag("update").d(eventID + "added");
        }
    }

    /**
     * Update calendar event on the device calendar
     *
     * @param context  The app context
     * @param activity The Activity to save
     */
    public void updateEvent(Context context, Activity activity) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String defaultCalendarId = CalendarFragment.getDefaultCalendarId(context);
        // As with inserting, a non-positive default calendar id skips the update entirely.
        if (Integer.parseInt(defaultCalendarId) > 0) {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            String title = activity.getActivityTitle() + MI_TITLE_POSTFIX +  activity.getId();
            values.put(CalendarContract.Events.DTSTART, activity.getScheduledStartDateTime());
            values.put(CalendarContract.Events.DTEND, activity.getScheduledEndDateTime());
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, activity.getDescription());
            values.put(CalendarContract.Events.CALENDAR_ID, defaultCalendarId);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // The event is found by the marker and id that end its title, so a renamed activity
            // still updates its event; rows is 0 when no title ends with them.
            int rows = cr.update(CalendarContract.Events.CONTENT_URI, values, CalendarContract.Events.TITLE + " LIKE ?", new String[]{"%" + MI_TITLE_POSTFIX + activity.getId()});
            Timber.tag("update").d(rows + " rows updated" + values.toString());
        }
    }

    /**
     * Returns only marked, visible, not-deleted events in one calendar, strictly between the
     * bounds and ordered by start. Only title, id and the event's _id are filled in.
     */
    public ArrayList<Activity> getAllEventsBetween(Context context, long startMillis, long endMillis, String visibleCalendars) {
        // Returned empty when read permission is missing or when no row matches.
        ArrayList<Activity> events = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return events;
        }
        String[] mProjection =
                {
                        CalendarContract.Events._ID,
                        CalendarContract.Events.TITLE,
                        CalendarContract.Events.DTSTART,
                        CalendarContract.Events.DTEND,
                        CalendarContract.Events.DESCRIPTION,
                        CalendarContract.Events.CALENDAR_ID,
                        CalendarContract.Events.VISIBLE,
                };
        ContentResolver cr = context.getContentResolver();
        Uri eventsUri = CalendarContract.Events.CONTENT_URI;

        // Both bounds are exclusive: with start 1000 and end 2000, events starting at exactly 1000
        // or 2000 are left out. The title test accepts the marker anywhere in the title, unlike
        // updateEvent, which requires it at the end.
        Cursor cur = cr.query(eventsUri, mProjection,
                "dtstart>" + startMillis + " AND dtstart<" + endMillis
                        + " AND " + CalendarContract.Events.TITLE + " LIKE '%" + MI_TITLE_POSTFIX + "%'"
                        + " AND " + CalendarContract.Events.CALENDAR_ID + " = ?"
                        + " AND " + CalendarContract.Events.VISIBLE + " = 1"
                        + " AND " + CalendarContract.Events.DELETED + " != 1", new String[]{visibleCalendars}, CalendarContract.Events.DTSTART + " ASC");
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                Activity reminder = new Activity();
                reminder.setActivityTitle(cur.getString(cur.getColumnIndex(CalendarContract.Events.TITLE)));
                try {
                    // "Visit- MI Activity ID:42" splits into "Visit" and "42", giving id 42 after
                    // any quote characters are removed. If nothing parsable follows the marker, an
                    // exception is thrown and continue skips the row, so only events with a
                    // readable id reach the list.
                    reminder.setId(Integer.parseInt(reminder.getActivityTitle().split(MI_TITLE_POSTFIX)[1].replace("\"", "")));
                    reminder.setDeviceCalendarId(cur.getLong(cur.getColumnIndex(CalendarContract.Events._ID)));
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                events.add(reminder);
            }
        }
        // The cursor is closed once all rows are read, including when none matched.
        if (!cur.isClosed()) {
            cur.close();
        }
        return events;
    }

    /**
     * Removes the device calendar event with the specified ID
     *
     * @param deviceCalendarID ID of the event to remove
     */
    public void deleteActivity(Context context, String deviceCalendarID) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Matches the provider's row _id, the same value getAllEventsBetween stores with
        // setDeviceCalendarId, not the activity id. The count is 0 when no row has that id.
        int count = context.getContentResolver().
                delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + " == ?",
                        new String[]{deviceCalendarID});
        Timber.tag("delete count").d(count + "");
    }

}
