package com.syvitor;

import static com.syvitor.StubServerSession.backTo;
import static com.syvitor.StubServerSession.button;
import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.openStoreSummary;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.pickDate;
import static com.syvitor.StubServerSession.pickTime;
import static com.syvitor.StubServerSession.rows;
import static com.syvitor.StubServerSession.waitForBackgroundWork;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.SalesGoalsDao;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.SalesGoalsActivity;
import com.syvitor.ui.StoreCertificationActivity;
import com.syvitor.ui.StoreEditActivity;
import com.syvitor.ui.StoreSummaryActivity;
import com.syvitor.ui.VisitDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

/** One store: its summary, edit, certify and sales goals, against the server's stand-in. */
@RunWith(AppProcessRunner.class)
public class StoreTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void theSummaryShowsTheStoreItsEventsContactsAndVisitsAndDialsAndMaps() {
        JsonArray kept = session.server.data().getAsJsonArray("visits");
        kept.add(submittedVisit(101, "Outlet Audit", 5));
        kept.add(submittedVisit(101, "Price Check", 45));
        kept.add(submittedVisit(102, "Price Check", 2));
        MainActivity home = session.signInToHome("alice", "Field#2026");
        StoreSummaryActivity summary = openStoreSummary(home, 501).get();
        RecyclerView visits = summary.findViewById(R.id.store_visits_list);
        RecyclerView contacts = summary.findViewById(R.id.store_contacts_list);
        waitUntil("the visits and contacts", () -> visits.getAdapter().getItemCount() > 0 && contacts.getAdapter().getItemCount() > 0);

        assertEquals("Maple Street Market", text(summary, R.id.store_name));
        assertEquals("Maple", text(summary, R.id.store_nickname));
        assertEquals("12 Maple Street\nSpringfield, MA, 01101", text(summary, R.id.address));
        assertEquals(List.of("Shelf check", "Outlet Audit"), rows(visits, R.id.event_title));
        assertEquals(List.of("Nora Quinn"), rows(contacts, R.id.fullname));
        assertEquals(2, ((RecyclerView) summary.findViewById(R.id.store_events_list)).getAdapter().getItemCount());

        summary.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0101", dial.getDataString());
        summary.findViewById(R.id.address).performClick();
        assertEquals("geo:42.1015,-72.5898?q=42.1015,-72.5898", shadowOf(summary).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEditOfNicknamePhoneAndHoursIsOnTheServerAndShownAfter() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        ActivityController<StoreSummaryActivity> summary = openStoreSummary(home, 501);
        StoreEditActivity edit = openEdit(summary);
        ((EditText) edit.findViewById(R.id.edit_store_nickname)).setText("Maple Corner");
        ((EditText) edit.findViewById(R.id.edit_phone)).setText("555-0199");
        edit.findViewById(R.id.edit_workingHours).performClick();
        Dialog hours = waitForDialog("the working hours");
        ((SwitchCompat) hours.findViewById(R.id.tuesdayItem).findViewById(R.id.storeOpenSwitch)).setChecked(true);
        hours.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());

        JsonObject store = session.server.data().getAsJsonArray("stores").get(0).getAsJsonObject();
        waitUntil("the change on the server", () -> "Maple Corner".equals(store.get("nickname").getAsString()));
        assertEquals("555-0199", store.get("phoneNumber").getAsString());
        assertEquals("[{\"dayOfWeek\":1,\"startTime\":\"08:00\",\"endTime\":\"20:00\"},{\"dayOfWeek\":2,\"startTime\":\"08:00\",\"endTime\":\"20:00\"}]",
                store.get("openHours").toString());
        summary.restart().resume();
        assertEquals("Maple Corner", text(summary.get(), R.id.store_nickname));
        assertEquals("555-0199", text(summary.get(), R.id.phone));
    }

    @Test
    public void theHoursShownWhenTheSummaryIsRecreatedAreStillTheStores() {
        ActivityController<StoreSummaryActivity> summary = openStoreSummary(session.signInToHome("alice", "Field#2026"), 501);
        summary.get().findViewById(R.id.workingHours).performClick();
        waitForDialog("the working hours");
        summary.recreate();

        Dialog hours = waitForDialog("the working hours again");
        assertEquals("08:00", ((TextView) hours.findViewById(R.id.mondayItem).findViewById(R.id.hour_from)).getText().toString());
    }

    @Test
    public void editsTheCodeRefuseAreNotSent() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        ActivityController<StoreSummaryActivity> summary = openStoreSummary(home, 501);
        EditText nickname = summary.get().findViewById(R.id.store_nickname);
        nickname.setText("");
        nickname.onEditorAction(0);
        assertEquals(summary.get().getString(R.string.error_field_required), nickname.getError().toString());

        StoreEditActivity edit = openEdit(summary);
        ((EditText) edit.findViewById(R.id.edit_email)).setText("maple@");
        shadowOf(edit).clickMenuItem(R.id.save);
        assertEquals(edit.getString(R.string.email_error), message(waitForDialog("the e-mail error")));
        assertFalse(edit.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session.server.requests().contains("POST /api/organizations/1/stores/501/nonEssential/v2"));
    }

    @Test
    public void aCertificationSendsTheDevicesLocation() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        shadowOf(session.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) session.app().getSystemService(Context.LOCATION_SERVICE);
        StoreSummaryActivity summary = openStoreSummary(home, 502).get();
        View certify = summary.findViewById(R.id.certify_store);
        assertEquals(View.VISIBLE, certify.getVisibility());
        certify.performClick();
        StoreCertificationActivity certification = opened(summary, StoreCertificationActivity.class);
        button(certification, certification.getString(R.string.geo_certify)).performClick();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.1100);
        fix.setLongitude(-72.5700);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        String certified = certification.getString(R.string.value_alert_certification_success_message, "Outlet");
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null && certified.equals(message(ShadowDialog.getLatestDialog())));
        Dialog done = ShadowDialog.getLatestDialog();
        JsonObject store = session.server.data().getAsJsonArray("stores").get(1).getAsJsonObject();
        assertTrue(store.get("certifiedStoreStatus").getAsBoolean());
        assertEquals(42.11, store.get("latitude").getAsDouble(), 0.0001);
        assertEquals(-72.57, store.get("longitude").getAsDouble(), 0.0001);
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the screen to close", certification::isFinishing);
        backTo(summary, certification);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.start_visit).getVisibility());
        assertEquals(View.GONE, certify.getVisibility());
    }

    @Test
    public void aVisitScheduledFromTheSummaryIsOnTheServerAndInItsEvents() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        waitForBackgroundWork();
        StoreSummaryActivity summary = openStoreSummary(home, 502).get();
        RecyclerView events = summary.findViewById(R.id.store_events_list);
        assertEquals(1, events.getAdapter().getItemCount());
        summary.findViewById(R.id.store_events_see_all).performClick();
        VisitDetailsActivity details = opened(summary, VisitDetailsActivity.class);
        Spinner store = details.findViewById(R.id.store);
        waitUntil("the summary's store picked", () -> "Harbor Pharmacy".equals(String.valueOf(store.getSelectedItem())));
        LocalDate day = LocalDate.now().plusDays(3);
        pickDate(details, R.id.date_button, day);
        pickTime(details, R.id.start_time_button, 9, 30);
        details.findViewById(R.id.fab).performClick();
        waitUntil("the visit to be scheduled", details::isFinishing);

        JsonArray scheduled = session.server.data().getAsJsonArray("scheduledVisits");
        JsonObject visit = scheduled.get(scheduled.size() - 1).getAsJsonObject();
        assertEquals(502, visit.get("storeId").getAsInt());
        assertEquals(day.atTime(9, 30).atZone(ZoneId.of("America/New_York")).toInstant().toEpochMilli() / 60000,
                visit.get("startTime").getAsLong() / 60000);
        backTo(summary, details);
        waitUntil("the new visit in the summary's events", () -> events.getAdapter().getItemCount() == 2);
    }

    @Test
    public void salesGoalsShowTheServersFigures() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        StoreSummaryActivity summary = openStoreSummary(home, 501).get();
        View metrics = summary.findViewById(R.id.button_store_metrics);
        waitUntil("the sales goals button", () -> metrics.getVisibility() == View.VISIBLE);
        metrics.performClick();
        SalesGoalsActivity goals = opened(summary, SalesGoalsActivity.class);

        RecyclerView list = goals.findViewById(R.id.salesGoalsList);
        assertEquals(List.of("Revenue - Monthly sales", "Facings - Shelf facings"), rows(list, R.id.textViewName));
        assertEquals(List.of("$1200 / $2000 - 60%", "45"), rows(list, R.id.textViewCurrentPeriodValue));
        assertEquals("$1900 / $1800 - 106%", rows(list, R.id.textViewPreviousPeriodValue).get(0));
    }

    @Test
    public void aUserWithoutSalesGoalsViewDoesNotSeeThem() throws InterruptedException {
        session.server.data().getAsJsonObject("permissions").getAsJsonArray("1").remove(0);
        MainActivity home = session.signInToHome("alice", "Field#2026");
        StoreSummaryActivity summary = openStoreSummary(home, 501).get();
        SalesGoalsDao goals = DataStore.getInstance(101).getSalesGoalsDao();
        waitUntil("the sales goals", () -> goals.getSalesGoals(501) != null);
        Thread.sleep(100); // their event, posted right after
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, summary.findViewById(R.id.button_store_metrics).getVisibility());
    }

    /** A visit a user made at Maple Street Market some days ago, as the server keeps it. */
    private static JsonObject submittedVisit(int userId, String formName, int daysAgo) {
        long timeIn = System.currentTimeMillis() - daysAgo * 86_400_000L;
        JsonObject times = new JsonObject();
        times.addProperty("timeInDateTime", timeIn);
        times.addProperty("timeOutDateTime", timeIn + 1_800_000);
        JsonArray intervals = new JsonArray();
        intervals.add(times);
        JsonObject visit = new JsonObject();
        visit.addProperty("orgId", 1);
        visit.addProperty("formVisitId", 900 + daysAgo);
        visit.addProperty("userId", userId);
        visit.addProperty("storeId", 501);
        visit.addProperty("storeName", "Maple Street Market");
        visit.addProperty("formName", formName);
        visit.add("originalTimeIntervals", intervals);
        return visit;
    }

    /** Opens the summary's edit screen from its menu, the summary stopping behind it as on a phone. */
    private static StoreEditActivity openEdit(ActivityController<StoreSummaryActivity> summary) {
        ((Toolbar) summary.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.edit, 0);
        StoreEditActivity edit = opened(summary.get(), StoreEditActivity.class);
        summary.pause().stop();
        return edit;
    }

    private static String text(StoreSummaryActivity summary, int id) {
        return ((TextView) summary.findViewById(id)).getText().toString();
    }
}
