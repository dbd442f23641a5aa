package com.syvitor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test side, the device's part: the calendar provider of CalendarContract (authority
 * com.android.calendar), which Robolectric's device has not got. Its calendars and events tables
 * live in an in-memory SQLite database with the columns CalendarContract's callers use; events
 * are read through a view that adds their calendar's visibility, and a delete by an app only
 * marks the event deleted, as on a phone.
 */
public class DeviceCalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider and grants the app READ_CALENDAR and WRITE_CALENDAR, as a user does. */
    public static DeviceCalendarProvider install() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        return Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
    }

    /** Adds a visible calendar the app may write to, as an account on the phone brings one; returns its id. */
    public long addCalendar(String name) {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "user@mail.example");
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        return db.insert("Calendars", null, calendar);
    }

    /** The events of a calendar not deleted, by start time, with all their columns. */
    public Cursor events(long calendarId) {
        return db.rawQuery("SELECT * FROM view_events WHERE calendar_id = ? AND deleted = 0 ORDER BY dtstart",
                new String[]{String.valueOf(calendarId)});
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, account_name TEXT,"
                + " account_type TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER,"
                + " visible INTEGER NOT NULL DEFAULT 1, ownerAccount TEXT)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT,"
                + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
                + " allDay INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE VIEW view_events AS SELECT Events.*, Calendars.visible AS visible,"
                + " Calendars.calendar_displayName AS calendar_displayName FROM Events JOIN Calendars ON Events.calendar_id = Calendars._id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri).equals("Events") ? "view_events" : table(uri);
        return db.query(table, projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, withId(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (table(uri).equals("Events")) {
            ContentValues deleted = new ContentValues();
            deleted.put(CalendarContract.Events.DELETED, 1);
            return update(uri, deleted, selection, selectionArgs);
        }
        return db.delete(table(uri), withId(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        switch (uri.getPathSegments().get(0)) {
            case "calendars":
                return "Calendars";
            case "events":
                return "Events";
            default:
                throw new IllegalArgumentException("no such table: " + uri);
        }
    }

    /** The selection, narrowed to the row of a content://…/table/<id> address. */
    private static String withId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }
}
