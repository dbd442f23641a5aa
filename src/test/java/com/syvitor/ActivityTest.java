package com.syvitor;

import static com.syvitor.StubServerSession.backTo;
import static com.syvitor.StubServerSession.dayRows;
import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.openCalendar;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.rows;
import static com.syvitor.StubServerSession.tapDay;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.waitForBackgroundWork;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitForMessage;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvitor.calendar.CalendarView;
import com.syvitor.datastore.DataStore;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.SalesGoalsActivity;
import com.syvitor.ui.activities.ActivityItemDetailsActivity;
import com.syvitor.ui.activities.AvailableActivityItemListActivity;
import com.syvitor.ui.activities.ScheduleActivityItemActivity;
import com.syvitor.ui.form.FormDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Activity items, for a user with ACTIVITY: the list and its filter, details, start and un-start, scheduling, the calendar. */
@RunWith(AppProcessRunner.class)
public class ActivityTest {

    /** The stores' time zone (timeZoneId 1), in which the app shows and schedules items. */
    private static final ZoneId STORE_ZONE = ZoneId.of("America/New_York");

    @Rule
    public StubServerSession session = new StubServerSession();

    /** The device calendar of the tests that sync with it, and its "Work" calendar. */
    private DeviceCalendarProvider device;
    private long work;

    @Test
    public void myActivitiesListsTheUsersUnscheduledItemsAndTheFilterNarrowsThemByClient() {
        MainActivity home = session.signInToHome("carla", "Tasks#2026");
        tapDrawerItem(home, R.id.nav_activities_group);
        shadowOf(((AlertDialog) waitForDialog("the activities picker")).getListView()).performItemClick(1);
        AvailableActivityItemListActivity list = openList(home);
        RecyclerView rows = list.findViewById(R.id.activities_list);

        assertEquals(List.of("Build the cold remedies display", "Restock the spring aisle"), rows(rows, R.id.activity_title));
        Dialog filter = openFilter(list);
        Spinner clients = filter.findViewById(R.id.clientsSpinner);
        assertEquals("Harbor Health", clients.getItemAtPosition(2));
        clients.setSelection(2);
        filter.findViewById(R.id.doneButton).performClick();
        waitUntil("the filtered list", () -> rows(rows, R.id.activity_title).equals(List.of("Build the cold remedies display")));
    }

    @Test
    public void aFilterCancelledAfterTryingAnotherClientKeepsItsProject() {
        AvailableActivityItemListActivity list = openList(session.signInToHome("carla", "Tasks#2026"));
        Dialog filter = openFilter(list);
        Spinner clients = filter.findViewById(R.id.clientsSpinner);
        Spinner projects = filter.findViewById(R.id.projectsSpinner);
        assertEquals("Tool week", projects.getItemAtPosition(3));
        projects.setSelection(3);
        filter.findViewById(R.id.doneButton).performClick();

        openFilter(list);
        clients.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, projects.getCount());
        filter.findViewById(R.id.cancelButton).performClick();
        openFilter(list);

        assertEquals("All", clients.getSelectedItem());
        assertEquals("Tool week", projects.getSelectedItem());
    }

    @Test
    public void schedulingOverAnotherItemShowsTheConflictAndAtAFreeTimeStoresTheSchedule() {
        // A two-hour slot from half an hour before tomorrow's item (1003) encloses it; the day after is free.
        ZonedDateTime enclosing = Instant.ofEpochMilli(activity(1003).get("scheduledStartDateTime").getAsLong()).atZone(STORE_ZONE).minusMinutes(30);
        ZonedDateTime free = enclosing.plusDays(1);
        AvailableActivityItemListActivity list = openList(session.signInToHome("carla", "Tasks#2026"));
        ActivityItemDetailsActivity details = openDetails(list, ((RecyclerView) list.findViewById(R.id.activities_list)).getChildAt(0));
        details.findViewById(R.id.schedule_visit).performClick();
        ScheduleActivityItemActivity schedule = opened(details, ScheduleActivityItemActivity.class);

        scheduleAt(schedule, enclosing);
        Dialog conflict = waitForDialog("the conflict");
        assertEquals("Oops, Scheduled Date&Time encloses an existing activity\nPlease change the Date/Time", message(conflict));
        conflict.dismiss();
        assertFalse(activity(1004).get("scheduled").getAsBoolean());

        ((EditText) schedule.findViewById(R.id.notes)).setText("Bring the shelf strips");
        scheduleAt(schedule, free);
        waitUntil("the schedule to be stored", schedule::isFinishing);
        JsonObject stored = activity(1004);
        assertTrue(stored.get("scheduled").getAsBoolean());
        assertEquals(free.toInstant().toEpochMilli(), stored.get("scheduledStartDateTime").getAsLong());
        assertEquals(free.plusHours(2).toInstant().toEpochMilli(), stored.get("scheduledEndDateTime").getAsLong());
        assertEquals("Bring the shelf strips", stored.get("notes").getAsString());
    }

    @Test
    public void theDetailsShowTheItemAndItsStoreDialAndMapTheStoreAndOpenItsSalesGoals() {
        MainActivity home = session.signInToHome("carla", "Tasks#2026");
        shadowOf(session.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityItemDetailsActivity details = openTodaysItem(home, 0);

        assertEquals("Reset the vitamins aisle", text(details, R.id.activity_title));
        assertEquals("Spring reset", text(details, R.id.project_name));
        assertEquals("Harbor Pharmacy", text(details, R.id.store_name));
        assertEquals("3 Dock Road\nSpringfield, MA, 01103", text(details, R.id.address));
        JsonObject item = activity(1001);
        assertEquals(storeTime(item, "startDateTime", "MMM d yyyy") + " - " + storeTime(item, "endDateTime", "MMM d yyyy"), text(details, R.id.activity_dates));
        assertEquals(storeTime(item, "scheduledStartDateTime", "MMM d yyyy h:mm a") + " - " + storeTime(item, "scheduledEndDateTime", "h:mm a"),
                text(details, R.id.activity_scheduled_time));
        details.findViewById(R.id.phone).performClick();
        assertEquals("tel:555-0102", shadowOf(details).getNextStartedActivity().getData().toString());
        details.findViewById(R.id.address).performClick();
        assertEquals("geo:42.1041,-72.579?q=42.1041,-72.579", shadowOf(details).getNextStartedActivity().getData().toString());
        waitUntil("the sales goals button", () -> details.findViewById(R.id.button_store_metrics).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.button_store_metrics).performClick();
        assertEquals(502, opened(details, SalesGoalsActivity.class).getIntent().getIntExtra("storeId", 0));
    }

    @Test
    public void startingAnItemStartsItThenTheDetailsOfferContinueAndUnStartAndItsSubmitListsItAsSubmitted() {
        ActivityItemDetailsActivity details = openTodaysItem(session.signInToHome("carla", "Tasks#2026"), 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.start_visit).getVisibility());
        details.findViewById(R.id.start_visit).performClick();
        FormDetailsActivity started = opened(details, FormDetailsActivity.class);
        waitUntil("the form's fields", () -> ((ViewGroup) started.findViewById(R.id.fieldsContainer)).getChildCount() > 1);
        waitUntil("the item to be started", () -> activity(1002).get("actualStartDateTime").getAsLong() > 0);
        waitForBackgroundWork();

        backOutOf(started, details);
        waitForBackgroundWork();
        assertEquals(View.GONE, details.findViewById(R.id.start_visit).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.continue_visit).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.reset_visit).getVisibility());

        details.findViewById(R.id.continue_visit).performClick();
        FormDetailsActivity form = opened(details, FormDetailsActivity.class);
        waitUntil("the form's fields", () -> ((ViewGroup) form.findViewById(R.id.fieldsContainer)).getChildCount() > 1);
        form.findViewById(R.id.fab).performClick();
        Dialog done = waitForMessage(form.getString(R.string.value_alert_form_submission_success));
        assertTrue(activity(1002).get("submitted").getAsBoolean());
        done.findViewById(android.R.id.button1).performClick();
        backTo(details, form);
        waitForMessage(details.getString(R.string.activity_already_submitted));
        assertNotNull(DataStore.getInstance(103).getActivityDao().getSubmittedActivity(1002));
    }

    @Test
    public void aStartTheServerRefusesLeavesTheItemToStart() {
        session.server.refuse("GET /api/organizations/1/activityItems/startActivityItem/1002", 500);
        ActivityItemDetailsActivity details = openTodaysItem(session.signInToHome("carla", "Tasks#2026"), 1);
        details.findViewById(R.id.start_visit).performClick();
        FormDetailsActivity form = opened(details, FormDetailsActivity.class);
        waitUntil("the form's fields", () -> ((ViewGroup) form.findViewById(R.id.fieldsContainer)).getChildCount() > 1);
        waitForBackgroundWork();

        backOutOf(form, details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.start_visit).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.continue_visit).getVisibility());
    }

    @Test
    public void unStartingAStartedItemClearsItsStartOnTheServer() {
        activity(1002).addProperty("actualStartDateTime", System.currentTimeMillis());
        ActivityItemDetailsActivity details = openTodaysItem(session.signInToHome("carla", "Tasks#2026"), 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.continue_visit).getVisibility());

        details.findViewById(R.id.reset_visit).performClick();
        ((android.app.AlertDialog) waitForDialog("the confirmation")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the details to close", details::isFinishing);
        assertEquals(0, activity(1002).get("actualStartDateTime").getAsLong());
    }

    @Test
    public void anUnStartTheServerRefusesShowsTheError() {
        activity(1002).addProperty("actualStartDateTime", System.currentTimeMillis());
        session.server.refuse("GET /api/organizations/1/activityItems/unStartActivityItem/1002", 500);
        ActivityItemDetailsActivity details = openTodaysItem(session.signInToHome("carla", "Tasks#2026"), 1);

        details.findViewById(R.id.reset_visit).performClick();
        ((android.app.AlertDialog) waitForDialog("the confirmation")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForMessage(details.getString(R.string.error_contacting_server_message));
        assertFalse(details.isFinishing());
    }

    @Test
    public void theCalendarShowsScheduledItemsOnTheirDaysAndKeepsEachOnceInTheDeviceCalendar() {
        device = DeviceCalendarProvider.install();
        work = device.addCalendar("Work");
        MainActivity home = session.signInToHome("carla", "Tasks#2026");
        CalendarView month = openCalendar(home);

        waitUntil("today's items", () -> dayRows(home).size() == 2);
        assertEquals(List.of("Reset the vitamins aisle", "Count the end caps"), firstLines(dayRows(home)));
        assertTrue(dayRows(home).get(0).startsWith("Reset the vitamins aisle\nHarbor Pharmacy "));
        tapDay(month, LocalDate.now().plusDays(1));
        assertEquals(List.of("Set up the spring display"), firstLines(dayRows(home)));
        List<String> events = List.of("Reset the vitamins aisle- MI Activity ID:1001", "Count the end caps- MI Activity ID:1002",
                "Set up the spring display- MI Activity ID:1003");
        waitForBackgroundWork();
        assertEquals(events, deviceEvents(device, work));

        openDetails(home, ((RecyclerView) home.findViewById(R.id.listview)).getChildAt(0));
        assertEquals(events, deviceEvents(device, work));
    }

    @Test
    public void anItemTheServerNoLongerSchedulesLeavesTheDeviceCalendar() {
        MainActivity home = calendarSyncedToTheDevice(3);

        activity(1003).addProperty("active", false);
        assertEquals(List.of("Reset the vitamins aisle- MI Activity ID:1001", "Count the end caps- MI Activity ID:1002"), deviceEventsAfterASync(home));
    }

    @Test
    public void anItemRenamedOnTheServerIsRenamedInTheDeviceCalendar() {
        MainActivity home = calendarSyncedToTheDevice(3);

        activity(1002).addProperty("activityTitle", "Count the end caps twice");
        assertEquals(List.of("Reset the vitamins aisle- MI Activity ID:1001", "Count the end caps twice- MI Activity ID:1002",
                "Set up the spring display- MI Activity ID:1003"), deviceEventsAfterASync(home));
    }

    @Test
    public void anItemMovedBeforeOneWhoseIdHoldsItsDigitsKeepsItsOwnEvent() {
        long hour = 3_600_000L;
        JsonObject coolers = activity(1002).deepCopy();
        coolers.addProperty("id", 100);
        coolers.addProperty("activityTitle", "Check the coolers");
        coolers.addProperty("scheduledStartDateTime", activity(1002).get("scheduledStartDateTime").getAsLong() + 2 * hour);
        coolers.addProperty("scheduledEndDateTime", activity(1002).get("scheduledEndDateTime").getAsLong() + 2 * hour);
        session.server.data().getAsJsonArray("activityItems").add(coolers);
        MainActivity home = calendarSyncedToTheDevice(4);

        coolers.addProperty("scheduledStartDateTime", activity(1001).get("scheduledStartDateTime").getAsLong() - hour);
        coolers.addProperty("scheduledEndDateTime", activity(1001).get("scheduledStartDateTime").getAsLong());
        assertEquals(List.of("Check the coolers- MI Activity ID:100", "Reset the vitamins aisle- MI Activity ID:1001",
                "Count the end caps- MI Activity ID:1002", "Set up the spring display- MI Activity ID:1003"), deviceEventsAfterASync(home));
    }

    /** Carla's calendar, opened once its sync has put this many of her items in the device's "Work" calendar. */
    private MainActivity calendarSyncedToTheDevice(int items) {
        device = DeviceCalendarProvider.install();
        work = device.addCalendar("Work");
        MainActivity home = session.signInToHome("carla", "Tasks#2026");
        openCalendar(home);
        waitUntil("the items in the device calendar", () -> deviceEvents(device, work).size() == items);
        return home;
    }

    /** The device calendar's event titles after the calendar, opened again, synced it with the server's items. */
    private List<String> deviceEventsAfterASync(MainActivity home) {
        tapDrawerItem(home, R.id.nav_calendar);
        waitForBackgroundWork();
        return deviceEvents(device, work);
    }

    /** The titles of the device calendar's events, by start time. */
    private static List<String> deviceEvents(DeviceCalendarProvider device, long calendarId) {
        List<String> titles = new ArrayList<>();
        try (Cursor event = device.events(calendarId)) {
            while (event.moveToNext()) {
                titles.add(event.getString(event.getColumnIndexOrThrow("title")));
            }
        }
        return titles;
    }

    private static List<String> firstLines(List<String> rows) {
        List<String> lines = new ArrayList<>();
        rows.forEach(row -> lines.add(row.split("\n")[0]));
        return lines;
    }

    /** Picks the day and the start time on the scheduling screen, as its pickers do, and saves. */
    private static void scheduleAt(ScheduleActivityItemActivity schedule, ZonedDateTime start) {
        touch(schedule.findViewById(R.id.date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        touch(schedule.findViewById(R.id.start_time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(start.getHour(), start.getMinute());
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(schedule).clickMenuItem(R.id.save);
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A time of the item in the stores' zone, as the details show it. */
    private static String storeTime(JsonObject item, String time, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochMilli(item.get(time).getAsLong()).atZone(STORE_ZONE));
    }

    private static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** Leaves the form with back, confirms that its answers are lost, and is back on the details. */
    private static void backOutOf(FormDetailsActivity form, ActivityItemDetailsActivity details) {
        form.onBackPressed();
        ((AlertDialog) waitForDialog("the confirmation")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the form to close", form::isFinishing);
        backTo(details, form);
    }

    /** Taps the row and waits until the details of the item it opens show, with what they load. */
    private static ActivityItemDetailsActivity openDetails(Activity from, View row) {
        row.performClick();
        ActivityItemDetailsActivity details = opened(from, ActivityItemDetailsActivity.class);
        waitUntil("the item's store", () -> ((TextView) details.findViewById(R.id.store_name)).getText().length() > 0);
        waitForBackgroundWork();
        return details;
    }

    /** The activity item as the server holds it. */
    private JsonObject activity(int id) {
        for (JsonElement item : session.server.data().getAsJsonArray("activityItems")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no activity item " + id);
    }

    /** Taps a row of the home screen's activities of today and waits for the item's details. */
    private static ActivityItemDetailsActivity openTodaysItem(MainActivity home, int position) {
        RecyclerView today = home.findViewById(R.id.events_list);
        waitUntil("today's activities", () -> today.getChildCount() > position);
        return openDetails(home, today.getChildAt(position));
    }

    /** Opens the list's filter dialog, laid out with its choices. */
    private static Dialog openFilter(AvailableActivityItemListActivity list) {
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.filter, 0);
        Dialog filter = waitForDialog("the filter");
        shadowOf(Looper.getMainLooper()).idle();
        return filter;
    }

    /** Opens the drawer's activity list and waits for its items and the filter's choices (clients, projects, forms). */
    private static AvailableActivityItemListActivity openList(MainActivity home) {
        tapDrawerItem(home, R.id.nav_activities);
        AvailableActivityItemListActivity list = opened(home, AvailableActivityItemListActivity.class);
        RecyclerView rows = list.findViewById(R.id.activities_list);
        waitUntil("the activities", () -> rows.getChildCount() > 0);
        waitForBackgroundWork();
        return list;
    }
}
