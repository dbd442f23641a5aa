package com.syvitor;

import static com.syvitor.StubServerSession.backTo;
import static com.syvitor.StubServerSession.dayRows;
import static com.syvitor.StubServerSession.openCalendar;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.pickDate;
import static com.syvitor.StubServerSession.pickTime;
import static com.syvitor.StubServerSession.tapDay;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.VisitDetailsActivity;
import com.syvitor.ui.ViewEditEventDetails;
import com.syvitor.ui.calendar.CalendarFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** The calendar: store visits scheduled, viewed, edited and deleted, kept in the device calendar. */
@RunWith(AppProcessRunner.class)
public class CalendarTest {

    /** The stores' time zone (timeZoneId 1), in which the app shows and sets visit times. */
    private static final ZoneId STORE_ZONE = ZoneId.of("America/New_York");
    /** A day two days on, always in the month view's grid and in the future. */
    private static final LocalDate DAY = LocalDate.now().plusDays(2);

    @Rule
    public StubServerSession session = new StubServerSession();

    private final DeviceCalendarProvider device = DeviceCalendarProvider.install();
    private final long work = device.addCalendar("Work");

    @Test
    public void aVisitScheduledForAStoreShowsOnItsDayOnTheServerAndInTheDeviceCalendar() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDay(openCalendar(home), DAY);
        VisitDetailsActivity details = scheduleFromCalendar(home);
        pickDate(details, R.id.date_button, DAY);
        pickTime(details, R.id.start_time_button, 10, 0);
        ((TextView) details.findViewById(R.id.notes)).setText("New planogram");
        details.findViewById(R.id.fab).performClick();
        waitUntil("the visit to be scheduled", details::isFinishing);

        assertEquals(1, visitsOnDay().size());
        JsonObject visit = visitsOnDay().get(0);
        long start = at(10, 0);
        assertEquals(101, visit.get("userId").getAsInt());
        assertEquals(502, visit.get("storeId").getAsInt());
        assertEquals("Regular visit", visit.get("storeVisitEventType").getAsString());
        assertEquals("New planogram", visit.get("notes").getAsString());
        assertEquals(start, minute(visit.get("startTime").getAsLong()));
        assertEquals(start + 3600000, minute(visit.get("endTime").getAsLong()));
        assertEquals(List.of("Harbor Pharmacy- MI Visit ID:" + visit.get("id") + " at " + start), deviceEvents());

        assertEquals(String.valueOf(work), CalendarFragment.getDefaultCalendarId(home));
        backTo(home, details);
        waitUntil("the visit on its day", () -> dayRows(home).size() == 1);
        assertEquals("10:00 AM - Harbor Pharmacy\nRegular visit", dayRows(home).get(0));
    }

    @Test
    public void aVisitEditedAndDeletedChangesTheServerTheDeviceCalendarAndTheDay() {
        session.server.data().getAsJsonArray("scheduledVisits").add(seededVisit(at(10, 0)));
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDay(openCalendar(home), DAY);
        waitUntil("the visit in the device calendar", () -> deviceEvents().equals(List.of("Maple Street Market- MI Visit ID:7 at " + at(10, 0))));
        waitUntil("the visit on its day", () -> dayRows(home).size() == 1);

        ViewEditEventDetails edit = openRow(home);
        pickTime(edit, R.id.starttime, 13, 30);
        edit.findViewById(R.id.updateEvent).performClick();
        waitUntil("the change to be saved", edit::isFinishing);
        JsonObject visit = visitsOnDay().get(0);
        assertEquals(at(13, 30), visit.get("startTime").getAsLong());
        assertEquals(at(14, 30), visit.get("endTime").getAsLong());
        assertEquals(List.of("Maple Street Market- MI Visit ID:7 at " + at(13, 30)), deviceEvents());
        backTo(home, edit);
        waitUntil("the new time on the day", () -> dayRows(home).equals(List.of("1:30 PM - Maple Street Market\nRegular visit")));

        ViewEditEventDetails delete = openRow(home);
        delete.findViewById(R.id.deleteEvent).performClick();
        ((AlertDialog) waitForDialog("the confirmation")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the visit to be deleted", delete::isFinishing);
        assertEquals(List.of(), visitsOnDay());
        assertEquals(List.of(), deviceEvents());
        backTo(home, delete);
        waitUntil("an empty day", () -> dayRows(home).isEmpty());
    }

    @Test
    public void anEndBeforeTheStartIsRefusedAndNothingIsSent() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDay(openCalendar(home), DAY);
        VisitDetailsActivity details = scheduleFromCalendar(home);
        pickDate(details, R.id.date_button, DAY);
        pickTime(details, R.id.start_time_button, 10, 0);
        pickTime(details, R.id.end_time_button, 9, 0);
        details.findViewById(R.id.fab).performClick();

        String error = details.getString(R.string.schedule_visit_end_time_error);
        waitUntil("the error", () -> shows(details.getWindow().getDecorView(), error));
        assertFalse(details.isFinishing());
        assertFalse(session.server.requests().contains("POST /api/organizations/1/scheduledVisitEntries/"));
    }

    @Test
    public void aCalendarPickerLeftWithoutAChoiceOpensAgainWithTheSameRows() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_calendar);
        AlertDialog first = (AlertDialog) waitForDialog("the calendar picker");
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the picker again", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, again.getListView().getAdapter().getCount());
        shadowOf(again.getListView()).performItemClick(1);
        assertEquals(String.valueOf(work), CalendarFragment.getDefaultCalendarId(home));
    }

    /** The calendar's action button opens the scheduling screen, on the group's first store and event type. */
    private static VisitDetailsActivity scheduleFromCalendar(MainActivity home) {
        home.findViewById(R.id.create_fab_button).performClick();
        return opened(home, VisitDetailsActivity.class);
    }

    /** The epoch time of DAY at this time of day in the stores' zone. */
    private static long at(int hour, int minute) {
        return DAY.atTime(hour, minute).atZone(STORE_ZONE).toInstant().toEpochMilli();
    }

    /** An hour's visit of alice to Maple Street Market, as the server keeps it. */
    private static JsonObject seededVisit(long start) {
        JsonObject visit = new JsonObject();
        visit.addProperty("id", 7);
        visit.addProperty("orgId", 1);
        visit.addProperty("userId", 101);
        visit.addProperty("groupId", 11);
        visit.addProperty("storeId", 501);
        visit.addProperty("storeName", "Maple Street Market");
        visit.addProperty("storeNickname", "Maple");
        visit.addProperty("storeVisitEventTypeId", 1);
        visit.addProperty("storeVisitEventType", "Regular visit");
        visit.addProperty("startTime", start);
        visit.addProperty("endTime", start + 3600000);
        visit.addProperty("notes", "");
        return visit;
    }

    /** The time to the minute: the app keeps the seconds of the moment the form opened. */
    private static long minute(long time) {
        return time / 60000 * 60000;
    }

    /** The server's scheduled visits on DAY. */
    private List<JsonObject> visitsOnDay() {
        List<JsonObject> visits = new ArrayList<>();
        for (JsonElement visit : session.server.data().getAsJsonArray("scheduledVisits")) {
            if (onDay(visit.getAsJsonObject().get("startTime").getAsLong())) {
                visits.add(visit.getAsJsonObject());
            }
        }
        return visits;
    }

    private static boolean onDay(long time) {
        return time >= at(0, 0) && time < DAY.plusDays(1).atStartOfDay(STORE_ZONE).toInstant().toEpochMilli();
    }

    /** The device calendar's events on DAY as "title at start", to the minute. */
    private List<String> deviceEvents() {
        List<String> events = new ArrayList<>();
        try (Cursor event = device.events(work)) {
            while (event.moveToNext()) {
                long start = event.getLong(event.getColumnIndex("dtstart"));
                if (onDay(start)) {
                    events.add(event.getString(event.getColumnIndex("title")) + " at " + minute(start));
                }
            }
        }
        return events;
    }

    /** Taps the first row of the day's list and waits for the visit it opens to load. */
    private static ViewEditEventDetails openRow(MainActivity home) {
        ((RecyclerView) home.findViewById(R.id.listview)).getChildAt(0).performClick();
        ViewEditEventDetails details = opened(home, ViewEditEventDetails.class);
        waitUntil("the visit's details", () -> ((TextView) details.findViewById(R.id.storeName)).getText().length() > 0);
        return details;
    }

    /** Whether a text view under this view shows the text, as a snackbar does. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
