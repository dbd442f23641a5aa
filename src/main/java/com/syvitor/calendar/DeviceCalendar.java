/*
 * Mirrors Visit records into the device calendar through the CalendarContract provider and reads
 * them back as Visits. Writes put the visit id in the title after MI_TITLE_POSTFIX and join store
 * id and event type with "--" in the description; reads parse both back, keep only visits found in
 * the repository, and drop repeated ids. Each operation first checks the matching calendar
 * permission and, without it, returns nothing or an empty list. Updates and deletes find events by
 * the provider row id held in deviceCalendarId.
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

import com.syvitor.model.Visit;
import com.syvitor.repository.Repository;
import com.syvitor.ui.calendar.CalendarFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import timber.log.Timber;

public class DeviceCalendar {
  /**
   * Reads select events by this marker and split titles at it, so changing it hides events already
   * written with the old text.
   */
  public static final String MI_TITLE_POSTFIX = "- MI Visit ID:";

  public List<Visit> getEvents(Context context, Calendar startDate,
                               Calendar endDate, String calendarId,
                               Repository<Visit> visitsRepository) {
    long start = startDate.getTimeInMillis();
    long end = endDate.getTimeInMillis();

    return getAllEventsBetween(context, start, end, calendarId, visitsRepository);
  }

  public void addEvent(Context context, Visit visit) {
    if (ActivityCompat
        .checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
        != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    String calId = CalendarFragment.getDefaultCalendarId(context);

    // The default calendar id must parse as a positive number, or nothing is inserted.
    if (Integer.parseInt(calId) > 0) {
      ContentResolver cr = context.getContentResolver();
      ContentValues cv = new ContentValues();

      // Description and title are set on the passed visit itself, so the caller's object holds
      // what was written; storeId 12 and eventType "audit" give "12--audit".
      visit.description = visit.storeId + "--" + visit.eventType;

      // A display name "Store A" and visitId 42 give "Store A- MI Visit ID:42", which
      // getAllEventsBetween strips back down to 42.
      visit.visitTitle = visit.getDisplayName()
          + MI_TITLE_POSTFIX + visit.visitId;

      cv.put(CalendarContract.Events.DTSTART, visit.startTime);
      cv.put(CalendarContract.Events.DTEND, visit.endTime);
      cv.put(CalendarContract.Events.TITLE, visit.visitTitle);
      cv.put(CalendarContract.Events.DESCRIPTION, visit.description);
      cv.put(CalendarContract.Events.CALENDAR_ID, calId);
      // The provider needs a timezone to insert an event; the device default is used.
      cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

      Uri calendarUri;

      calendarUri = cr.insert(CalendarContract.Events.CONTENT_URI, cv);

      // The returned URI ends in the new row id, which is only logged here and not stored in
      // visit.deviceCalendarId.
      long eventID = Long.parseLong(calendarUri.getLastPathSegment());
      Timber.tag("update").d(eventID + "added");

    }
  }

  public void updateEvent(Context context, Visit visit) {
    if (ActivityCompat
        .checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
        != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    String calId = CalendarFragment.getDefaultCalendarId(context);

    if (Integer.parseInt(calId) > 0) {
      ContentResolver cr = context.getContentResolver();
      ContentValues cv = new ContentValues();

      visit.description = visit.storeId + "--" + visit.eventType;

      visit.visitTitle = visit.getDisplayName()
                              + MI_TITLE_POSTFIX + visit.visitId;

      cv.put(CalendarContract.Events.DTSTART, visit.startTime);
      cv.put(CalendarContract.Events.DTEND, visit.endTime);
      cv.put(CalendarContract.Events.TITLE, visit.visitTitle);
      cv.put(CalendarContract.Events.DESCRIPTION, visit.description);
      cv.put(CalendarContract.Events.CALENDAR_ID, calId);
      cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

      // Targets the single row whose _id is the visit's deviceCalendarId; the row count is only
      // logged.
      int updatedRows = cr.update(CalendarContract.Events.CONTENT_URI, cv, "_id = " + visit.deviceCalendarId + " ", null);
      Timber.tag("update").d(updatedRows + " rows updated" + cv.toString());
    }
  }

  private ArrayList<Visit> getAllEventsBetween(
      Context context,
      long tsFromStart,
      long tsFromEnd,
      String selectedCalendarId,
      Repository<Visit> visitsRepository) {
    ArrayList<Visit> eventList = new ArrayList<>();

    if (ActivityCompat
        .checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
        != PackageManager.PERMISSION_GRANTED) {
      return eventList;
    }

    // Both time bounds are exclusive; only visible, undeleted events in the chosen calendar whose
    // titles contain the marker are returned, oldest start first.
    String[] projection = { "_id", "title", "dtstart", "dtend", "description", "calendar_id", "visible" };
    Cursor calendarCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
        projection, "dtstart>" + tsFromStart + " AND dtstart<" + tsFromEnd + " AND title LIKE '%" + MI_TITLE_POSTFIX + "%' AND calendar_id = ? AND " + CalendarContract.Events.VISIBLE + " = 1 AND " + CalendarContract.Events.DELETED + " != 1", new String[] { selectedCalendarId }, CalendarContract.Events.DTSTART + " ASC");

    if (calendarCursor != null) {
      if (calendarCursor.getCount() > 0) {
        while (calendarCursor.moveToNext()) {
          // A failure anywhere in this block skips a single event; the loop then continues.
          try {
            Visit visit = new Visit();
            // This row id is what updateEvent and deleteVisit later match on.
            visit.deviceCalendarId = Long.parseLong(calendarCursor.getString(calendarCursor.getColumnIndex("_id")));
            visit.visitTitle = calendarCursor.getString(calendarCursor.getColumnIndex("title"));

            // A title without the marker makes indexOf return -1, so substring throws and the
            // event is skipped.
            visit.storeName = visit.visitTitle.substring(0, visit.visitTitle.indexOf(MI_TITLE_POSTFIX));
            visit.storeNickname = visit.visitTitle.substring(0, visit.visitTitle.indexOf(MI_TITLE_POSTFIX));


            visit.startTime = Long.parseLong(calendarCursor.getString(calendarCursor.getColumnIndex("dtstart")));
            visit.endTime = Long.parseLong(calendarCursor.getString(calendarCursor.getColumnIndex("dtend")));

            // Exactly two parts fill storeId and eventType: "12--audit" gives 12 and "audit". Any
            // other count, such as "12--a--b", keeps the whole text as the description.
            final String[] noteParts = calendarCursor.getString(calendarCursor.getColumnIndex("description")).split("--");

            if( noteParts.length == 2 ){
              try {
                visit.storeId = Integer.parseInt(noteParts[0]);
              } catch (NumberFormatException e) {
                // Description changed outside the app: the event is kept without a store, so a
                // sync still matches it by its title and writes the description again.
              }
              visit.description = noteParts[1];
              visit.eventType = noteParts[1];
            }else{
              visit.description = calendarCursor.getString(calendarCursor.getColumnIndex("description"));
            }

            // Removes the marker, then the display name as literal text: "Store A- MI Visit ID:42"
            // becomes "42" when the display name is "Store A".
            String matched = visit.visitTitle.replaceAll(MI_TITLE_POSTFIX, "");
            matched = matched.replaceAll(Pattern.quote(visit.getDisplayName().trim()), "");

            // A remainder that is not a whole number throws, and the event is skipped.
            visit.visitId = Integer.parseInt(matched.trim());

            // Events whose getId() is not in the repository are left out of the result.
            if (!visitsRepository.containsItem(visit.getId())) {
                continue;
            }

            visit.note = visit.description;
            eventList.add(visit);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      // Reached for empty and non-empty cursors alike.
      if (!calendarCursor.isClosed()) {
        calendarCursor.close();
      }
    }

    // The result order follows the HashMap, not the query's start-time order.
    return removeDuplicates(eventList);
  }

  private ArrayList<Visit> removeDuplicates(List<Visit> visits) {
    // Ids as map keys, so a later visit with the same id replaces an earlier one
    Map<String, Visit> uniqueVisits = new HashMap<>();
    for (Visit entry : visits) {
      uniqueVisits.put(String.valueOf(entry.getId()), entry);
    }

    ArrayList<Visit> eventList = new ArrayList<>(uniqueVisits.values());
    return eventList;
  }

  public void deleteVisit(Context context, String id){
    if (ActivityCompat
        .checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
        != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    // Deletes by provider row id; a missing permission returns without deleting.
    int rows = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, "_id == ?", new String[] { id });
    Timber.tag("delete count").d(rows+"");
  }

  public void deleteAllCalendarVisits(Context context, List<Visit> visits) {
    for (Visit entry : visits) {
      // Each call checks the permission again; an empty list deletes nothing.
      deleteVisit(context, String.valueOf(entry.deviceCalendarId));
    }
  }
}
