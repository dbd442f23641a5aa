package com.syvitor;

import static com.syvitor.StubServerSession.openAdHocForms;
import static com.syvitor.StubServerSession.openForm;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.waitForMessage;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.form.FormDetailsActivity;
import com.syvitor.ui.form.VisitTimeSummaryActivity;
import com.syvitor.ui.utils.customdatetimepicker.DialogDateTimePicker;
import com.syvitor.utils.NetworkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import okhttp3.OkHttpClient;

/** Payroll time cards (PAYROLL_USER, PAYROLL_ADMIN): a visit's time intervals corrected and approved, against the server's stand-in. */
@RunWith(AppProcessRunner.class)
public class PayrollTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void aSubmittedPayrollVisitIsApprovedWithACorrectedTimeAndANote() {
        VisitTimeSummaryActivity summary = submitTimeCard();
        TextView timeOut = summary.findViewById(R.id.firstTimeSet).findViewById(R.id.timeOutButton);
        JsonObject visit = visit();
        long submittedIn = visit.getAsJsonArray("originalTimeIntervals").get(0).getAsJsonObject().get("timeInDateTime").getAsLong();
        String shownOut = timeOut.getText().toString();

        pickTime(summary, R.id.editTimeOut, 0, 0);
        assertEquals("End date should be grater than start date", ShadowToast.getTextOfLatestToast());
        assertEquals(shownOut, timeOut.getText().toString());
        pickTime(summary, R.id.editTimeIn, 0, 0);
        ((TextView) summary.findViewById(R.id.inputNotes)).setText("Opened the store at midnight");
        summary.findViewById(R.id.buttonAccept).performClick();

        opened(summary, MainActivity.class);
        assertTrue(summary.isFinishing());
        assertTrue(visit.get("approved").getAsBoolean());
        assertEquals("Opened the store at midnight", visit.get("notes").getAsString());
        // The picker starts from the time the button shows, to the minute.
        long corrected = Instant.ofEpochMilli(submittedIn).atZone(ZoneId.of("America/New_York")).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
        assertEquals(corrected, visit.getAsJsonArray("approvedTimeIntervals").get(0).getAsJsonObject().get("timeInDateTime").getAsLong());
    }

    @Test
    public void aRefusedApprovalIsToldAndTheTimeCardStaysOpen() {
        VisitTimeSummaryActivity summary = submitTimeCard();
        session.server.refuse("POST /api/organizations/1/visits/" + visit().get("formVisitId").getAsInt() + "/repApprove", 400);
        summary.findViewById(R.id.buttonAccept).performClick();

        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(summary.isFinishing());
        assertFalse(visit().get("approved").getAsBoolean());
    }

    @Test
    public void aVisitAManagerApprovedCannotBeApprovedAgainNorReopensOnTheNextHomeScreen() throws InterruptedException {
        MainActivity home = session.signInToHome("dora", "Hours#2026");
        VisitTimeSummaryActivity summary = opened(home, VisitTimeSummaryActivity.class);
        // A manager approves the time card after the summary read the unapproved visits, before it checks the visit.
        awaitCall("GET /api/organizations/1/visits/unapproved", 2);
        session.server.hold();
        waitUntil("the check of the visit", () -> session.server.requests().contains("GET /api/organizations/1/visits/v2/804"));
        session.visit(804).addProperty("dateTimeTimeCardApproved", System.currentTimeMillis());
        session.server.release();

        Dialog approved = waitForMessage(summary.getString(R.string.payroll_already_aproved_message));
        approved.findViewById(android.R.id.button1).performClick();
        MainActivity next = opened(summary, MainActivity.class);
        assertTrue(summary.isFinishing());
        assertFalse(session.visit(804).get("approved").getAsBoolean());
        assertFalse(session.server.requests().contains("POST /api/organizations/1/visits/804/repApprove"));

        awaitCall("GET /api/organizations/1/visits/unapproved", 3);
        OkHttpClient network = (OkHttpClient) NetworkUtils.getRetrofitInstance().callFactory();
        waitUntil("the next home screen's calls", () -> network.dispatcher().runningCallsCount() == 0);
        for (Intent started = shadowOf(next).getNextStartedActivity(); started != null; started = shadowOf(next).getNextStartedActivity()) {
            assertNotEquals(new ComponentName(next, VisitTimeSummaryActivity.class), started.getComponent());
        }
    }

    /** Piet submits his time card form; its time summary opens and shows the visit's times. */
    private VisitTimeSummaryActivity submitTimeCard() {
        FormDetailsActivity form = openForm(openAdHocForms(session.signInToHome("piet", "Shift#2026")), "Shift Time Card");
        form.findViewById(R.id.fab).performClick();
        VisitTimeSummaryActivity summary = opened(form, VisitTimeSummaryActivity.class);
        TextView timeIn = summary.findViewById(R.id.firstTimeSet).findViewById(R.id.timeInButton);
        waitUntil("the visit's times", () -> timeIn.getText().length() > 0);
        return summary;
    }

    /** Waits, without running the app's main thread, until the stand-in has been called this often. */
    private void awaitCall(String call, long times) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (session.server.requests().stream().filter(call::equals).count() < times) {
            assertTrue("timed out waiting for " + call, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Opens the date and time picker of the first time set's button and sets this time of the day. */
    private static void pickTime(VisitTimeSummaryActivity summary, int button, int hour, int minute) {
        summary.findViewById(R.id.firstTimeSet).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = null;
        for (Fragment fragment : summary.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogDateTimePicker) {
                picker = fragment.getView();
            }
        }
        TimePicker time = picker.findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        picker.findViewById(R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Piet's visit on the server, once submitted. */
    private JsonObject visit() {
        for (JsonElement visit : session.server.data().getAsJsonArray("visits")) {
            if (visit.getAsJsonObject().get("userId").getAsInt() == 106) {
                return visit.getAsJsonObject();
            }
        }
        return null;
    }
}
