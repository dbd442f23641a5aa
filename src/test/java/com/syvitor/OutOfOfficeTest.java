package com.syvitor;

import static com.syvitor.StubServerSession.backTo;
import static com.syvitor.StubServerSession.dayRows;
import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.openCalendar;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.pickDate;
import static com.syvitor.StubServerSession.tapDay;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitor.calendar.CalendarView;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.outofoffice.OutOfOfficeDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Out of office (omar has the permission): events created, shown on the calendar's days, edited and deleted. */
@RunWith(AppProcessRunner.class)
public class OutOfOfficeTest {

    /** The first of next month, always in the month view's grid: in December it is in the next year. */
    private static final LocalDate FIRST = LocalDate.now().plusMonths(1).withDayOfMonth(1);

    @Rule
    public StubServerSession session = new StubServerSession();

    {
        DeviceCalendarProvider.install().addCalendar("Work");
    }

    @Test
    public void anEventCreatedForTwoDaysShowsOnThoseDaysAndOnTheServer() {
        MainActivity home = session.signInToHome("omar", "Leave#2026");
        CalendarView month = openCalendar(home);
        tapDay(month, FIRST);
        OutOfOfficeDetailsActivity details = createFromCalendar(home);
        ((Spinner) details.findViewById(R.id.spinnerSelector)).setSelection(2);
        description(details).setText("Team offsite");
        pickDate(details, R.id.endDate, FIRST.plusDays(1));
        details.findViewById(R.id.doneFabButton).performClick();
        waitUntil("the event to be created", details::isFinishing);

        JsonObject event = events().get(0).getAsJsonObject();
        assertEquals(105, event.get("userId").getAsInt());
        assertEquals("Team offsite", event.get("description").getAsString());
        assertEquals(FIRST.toString(), event.get("startDate").getAsString());
        assertEquals(FIRST.plusDays(1).toString(), event.get("endDate").getAsString());
        assertEquals(3, event.get("outOfOfficeTypeId").getAsInt());
        backTo(home, details);
        waitUntil("the event on its first day", () -> dayRows(home).equals(List.of("Training - Out Of Office")));
        tapDay(month, FIRST.plusDays(1));
        assertEquals(List.of("Training - Out Of Office"), dayRows(home));
        tapDay(month, FIRST.plusDays(2));
        assertEquals(List.of(), dayRows(home));
    }

    @Test
    public void anEventEditedToAnotherTypeAndDeletedChangesTheCalendarAndTheServer() {
        JsonObject seeded = new JsonObject();
        seeded.addProperty("orgId", 1);
        seeded.addProperty("id", 5);
        seeded.addProperty("userId", 105);
        seeded.addProperty("description", "Conference");
        seeded.addProperty("startDate", FIRST.toString());
        seeded.addProperty("endDate", FIRST.plusDays(1).toString());
        seeded.addProperty("outOfOfficeTypeId", 1);
        events().add(seeded);
        MainActivity home = session.signInToHome("omar", "Leave#2026");
        tapDay(openCalendar(home), FIRST);
        waitUntil("the event on its day", () -> dayRows(home).equals(List.of("Vacation - Out Of Office")));

        OutOfOfficeDetailsActivity edit = openRow(home);
        assertEquals("Conference", description(edit).getText().toString());
        ((Spinner) edit.findViewById(R.id.spinnerSelector)).setSelection(1);
        edit.findViewById(R.id.updateButton).performClick();
        waitUntil("the change to be saved", edit::isFinishing);
        assertEquals(2, seeded.get("outOfOfficeTypeId").getAsInt());
        backTo(home, edit);
        waitUntil("the new type on the day", () -> dayRows(home).equals(List.of("Sick leave - Out Of Office")));

        OutOfOfficeDetailsActivity delete = openRow(home);
        delete.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) waitForDialog("the confirmation")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the event to be deleted", delete::isFinishing);
        assertEquals(0, events().size());
        backTo(home, delete);
        waitUntil("an empty day", () -> dayRows(home).isEmpty());
    }

    @Test
    public void anEmptyDescriptionIsRefusedAndAStartMoreThan30DaysBackIsBlocked() {
        MainActivity home = session.signInToHome("omar", "Leave#2026");
        openCalendar(home);
        OutOfOfficeDetailsActivity details = createFromCalendar(home);
        details.findViewById(R.id.doneFabButton).performClick();
        assertEquals(details.getString(R.string.description_warning), ShadowToast.getTextOfLatestToast());

        description(details).setText("Old leave");
        pickDate(details, R.id.startDate, LocalDate.now().minusDays(40));
        details.findViewById(R.id.doneFabButton).performClick();
        assertEquals(details.getString(R.string.warning_correct_date), message(waitForDialog("the block")));
        assertFalse(details.isFinishing());
        assertFalse(session.server.requests().contains("POST /api/organizations/1/outOfOffice"));
    }

    private JsonArray events() {
        return session.server.data().getAsJsonArray("outOfOffice");
    }

    /** The calendar's action button, "out of office" in the kind of event it asks for. */
    private static OutOfOfficeDetailsActivity createFromCalendar(MainActivity home) {
        home.findViewById(R.id.create_fab_button).performClick();
        AlertDialog kind = (AlertDialog) waitForDialog("the kind of event");
        shadowOf(kind.getListView()).performItemClick(1);
        return opened(home, OutOfOfficeDetailsActivity.class);
    }

    private static OutOfOfficeDetailsActivity openRow(MainActivity home) {
        ((RecyclerView) home.findViewById(R.id.listview)).getChildAt(0).performClick();
        return opened(home, OutOfOfficeDetailsActivity.class);
    }

    private static TextView description(OutOfOfficeDetailsActivity details) {
        return details.findViewById(R.id.descriptionInputField).findViewById(R.id.editTextInput);
    }
}
