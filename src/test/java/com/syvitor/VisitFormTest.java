package com.syvitor;

import static com.syvitor.StubServerSession.answer;
import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.openForm;
import static com.syvitor.StubServerSession.openFormController;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.startTodaysVisit;
import static com.syvitor.StubServerSession.textField;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitForMessage;
import static com.syvitor.StubServerSession.waitUntil;
import static com.syvitor.StubServerSession.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.ui.form.AdHocFormListActivity;
import com.syvitor.ui.form.FormDetailsActivity;
import com.syvitor.ui.form.StoreFormListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

/** Visits with forms: pick a form, fill it in, save and resume, submit, against the server's stand-in. */
@RunWith(AppProcessRunner.class)
public class VisitFormTest {

    /** The form list's dialog while it loads a store the phone doesn't hold. */
    private static final int LOADING_STORE_DIALOG = 132;

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void aStoreVisitFormIsFilledInAndSubmittedWithTheGeofenceResult() {
        session.standAt(42.1016, -72.5897);
        MainActivity home = session.signInToHome("alice", "Field#2026");
        StoreFormListActivity list = startTodaysVisit(home);
        FormDetailsActivity form = openForm(list, "Outlet Audit");
        TextView count = form.findViewById(R.id.formCount);
        waitUntil("this month's count of the form here", () -> count.getVisibility() == View.VISIBLE);
        assertEquals(form.getString(R.string.form_count, "0"), count.getText().toString());
        row(form, "Display");
        row(form, "Count the front row only.");
        ViewGroup goals = form.findViewById(R.id.salesGoalsContainer);
        waitUntil("the store's sales goals", () -> withText(goals, "Revenue - Monthly sales") != null);

        textField(form, "Manager on duty*").setText("Dana Cole");
        textField(form, "Shelf price").setText("3.49");
        textField(form, "Facings").setText("12");
        textField(form, "Notes").setText("Top shelf dusty");
        ((Spinner) row(form, "Display type").findViewById(R.id.control)).setSelection(2);
        withText(row(form, "Stock level"), "Low").performClick();
        withText(row(form, "Promotions seen"), "Poster").performClick();
        withText(row(form, "Promotions seen"), "Sample").performClick();
        row(form, "Next delivery").findViewById(R.id.control).performClick();
        DatePickerDialog date = (DatePickerDialog) waitForDialog("the date picker");
        date.updateDate(2027, Calendar.JANUARY, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(form, "Customers served").findViewById(R.id.add).performClick();
        row(form, "Customers served").findViewById(R.id.add).performClick();
        View stopwatch = row(form, "Time at shelf").findViewById(R.id.second_stopwatch);
        TextView shown = row(form, "Time at shelf").findViewById(R.id.stopwatch_main_text);
        stopwatch.performClick();
        waitUntil("a second on the stopwatch", () -> "00:00:01".contentEquals(shown.getText()));
        stopwatch.performClick();
        form.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        session.standAt(42.1016, -72.5897);

        waitForMessage(form.getString(R.string.value_alert_form_submission_success));
        JsonObject visit = lastVisit();
        assertEquals(501, visit.get("storeId").getAsInt());
        assertEquals(701, visit.get("formId").getAsInt());
        assertEquals("true", visit.getAsJsonObject("visitMetaData").get("endVisitInsideGeofence").getAsString());
        assertEquals(42.1016, visit.getAsJsonObject("visitMetaData").get("endGpsLatitude").getAsDouble(), 1e-9);
        assertEquals("Dana Cole", answer(visit, 7102).get("text").getAsString());
        assertEquals("3.49", answer(visit, 7103).get("numericData").getAsString());
        assertEquals(12, answer(visit, 7104).get("integerData").getAsInt());
        assertEquals("Top shelf dusty", answer(visit, 7105).get("text").getAsString());
        assertEquals(List.of(71062), checked(answer(visit, 7106)));
        assertEquals(List.of(71072), checked(answer(visit, 7107)));
        assertEquals(List.of(71081, 71083), checked(answer(visit, 7108)));
        Calendar delivery = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        delivery.setTimeInMillis(answer(visit, 7109).get("date").getAsLong());
        assertEquals(List.of(2027, Calendar.JANUARY, 15), List.of(delivery.get(Calendar.YEAR), delivery.get(Calendar.MONTH), delivery.get(Calendar.DAY_OF_MONTH)));
        assertEquals(2, answer(visit, 7110).get("integerData").getAsInt());
        assertTrue(answer(visit, 7111).get("text").getAsString().contains("\"duration\":1"));
    }

    @Test
    public void aRequiredFieldLeftEmptyBlocksTheSubmit() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        FormDetailsActivity form = openForm(startTodaysVisit(home), "Outlet Audit");
        textField(form, "Facings").setText("12");
        form.findViewById(R.id.fab).performClick();

        waitForMessage(form.getString(R.string.value_alert_form_questioncompulsory));
        assertTrue(form.findViewById(R.id.fab).isEnabled());
        assertFalse(session.server.requests().contains("POST /api/organizations/1/visits/v2"));
    }

    @Test
    public void aDigitPastTheNumberFieldsLimitIsLeftOutOnceItsPointIsDeleted() {
        FormDetailsActivity form = openForm(startTodaysVisit(session.signInToHome("alice", "Field#2026")), "Outlet Audit");
        EditText price = textField(form, "Shelf price");
        price.setText("1000.5");
        price.getText().delete(4, 5);
        price.getText().append("1");

        assertEquals("10005", price.getText().toString());
    }

    @Test
    public void aChoiceAfterAnInactiveOneIsSubmittedWhenTheFormsAnswerWasDeactivated() {
        JsonObject displayType = session.server.data().getAsJsonArray("forms").get(0).getAsJsonObject()
                .getAsJsonArray("formSection").get(1).getAsJsonObject().getAsJsonArray("formField").get(0).getAsJsonObject();
        JsonArray choices = new JsonArray();
        choices.add(JsonParser.parseString("{\"fieldId\": 71060, \"choiceValue\": \"Pallet\", \"active\": false}"));
        choices.addAll(displayType.getAsJsonArray("choice"));
        displayType.add("choice", choices);
        displayType.add("fieldData", JsonParser.parseString("{\"choiceItem\": [{\"choiceId\": 71060, \"checked\": true}]}"));
        FormDetailsActivity form = openForm(startTodaysVisit(session.signInToHome("alice", "Field#2026")), "Outlet Audit");
        textField(form, "Manager on duty*").setText("Dana Cole");
        ((Spinner) row(form, "Display type").findViewById(R.id.control)).setSelection(1);
        form.findViewById(R.id.fab).performClick();

        waitForMessage(form.getString(R.string.value_alert_form_submission_success));
        assertEquals(List.of(71061), checked(answer(lastVisit(), 7106)));
    }

    @Test
    public void aStoreFormSavedInProgressReopensWithItsAnswersFromTheHomePrompt() {
        MainActivity home = continueSavedVisit(() -> { });

        FormDetailsActivity reopened = openForm(opened(home, StoreFormListActivity.class), "Outlet Audit");
        assertEquals("Dana Cole", textField(reopened, "Manager on duty*").getText().toString());
        assertEquals("12", textField(reopened, "Facings").getText().toString());
    }

    @Test
    public void theVisitsStoreIsLoadedByIdWhenThePhoneNoLongerHoldsIt() {
        MainActivity home = continueSavedVisit(() -> {
            // Maple leaves alice's stores, her groups and her schedule.
            JsonObject maple = session.server.data().getAsJsonArray("stores").get(0).getAsJsonObject();
            maple.addProperty("groupId", 13);
            maple.add("assignedTo", new JsonArray());
            session.server.data().getAsJsonArray("scheduledVisits").asList().removeIf(visit -> visit.getAsJsonObject().get("storeId").getAsInt() == 501);
        });

        StoreFormListActivity list = opened(home, StoreFormListActivity.class);
        assertNotNull(shadowOf(list).getDialogById(LOADING_STORE_DIALOG));
        waitUntil("the store loaded by its id", () -> shadowOf(list).getDialogById(LOADING_STORE_DIALOG) == null);
        assertTrue(session.server.requests().contains("GET /api/organizations/1/stores/501"));
    }

    /**
     * Alice fills part of Outlet Audit at Maple, leaves the app (the form is kept in progress), logs
     * out and in again, and answers "Continue Now" to the home prompt once the home's loads are done.
     */
    private MainActivity continueSavedVisit(Runnable meanwhile) {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        ActivityController<FormDetailsActivity> screen = openFormController(startTodaysVisit(home), "Outlet Audit");
        textField(screen.get(), "Manager on duty*").setText("Dana Cole");
        textField(screen.get(), "Facings").setText("12");
        screen.pause().saveInstanceState(new Bundle()).stop();
        waitUntil("the form kept in progress", () -> session.app().getFormManager().getVisitFormKeyInProgress() != null);
        meanwhile.run();

        LoginActivity login = StubServerSession.logOut(home);
        long groupLoads = session.server.requests().stream().filter(call -> call.contains("/groupStores/")).count();
        StubServerSession.signIn(login, "alice", "Field#2026");
        MainActivity again = StubServerSession.homeAfter(login);
        AlertDialog prompt = (AlertDialog) waitForMessage(again.getString(R.string.value_alert_savedvisit_message_progress));
        ThreadPoolExecutor work = (ThreadPoolExecutor) session.app().getExecutorService();
        waitUntil("the group stores loaded while the prompt shows", () -> work.getActiveCount() == 0 && work.getQueue().isEmpty()
                && session.server.requests().stream().filter(call -> call.contains("/groupStores/")).count() >= groupLoads + 2);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return again;
    }

    @Test
    public void anAdHocFormSubmitsWithoutAStore() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        home.findViewById(R.id.start_adhoc_action).performClick();
        AdHocFormListActivity list = opened(home, AdHocFormListActivity.class);
        Dialog warning = waitForDialog("the compliance warning");
        assertEquals(list.getString(R.string.value_alert_notconnectedcompliance), message(warning));
        warning.dismiss();

        FormDetailsActivity form = openForm(list, "Incident Report");
        textField(form, "What happened*").setText("Spill in aisle 3");
        textField(form, "People involved").setText("2");
        form.findViewById(R.id.fab).performClick();

        waitForMessage(form.getString(R.string.value_alert_form_submission_success));
        JsonObject visit = lastVisit();
        assertTrue(visit.get("adhoc").getAsBoolean());
        assertTrue(visit.get("storeId").isJsonNull());
        assertEquals(702, visit.get("formId").getAsInt());
        assertEquals("alice", visit.get("username").getAsString());
        assertEquals("Spill in aisle 3", answer(visit, 7201).get("text").getAsString());
        assertEquals(2, answer(visit, 7202).get("integerData").getAsInt());
        assertTrue(session.server.requests().contains("GET /api/organizations/1/forms/v2/702/new-visit"));
    }

    /** The views of the field with this label: the form's row holding the label. */
    private static View row(FormDetailsActivity form, String label) {
        ViewGroup fields = form.findViewById(R.id.fieldsContainer);
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (withText(fields.getChildAt(i), label) != null) {
                return fields.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    private JsonObject lastVisit() {
        JsonArray visits = session.server.data().getAsJsonArray("visits");
        waitUntil("the visit on the server", () -> visits.get(visits.size() - 1).getAsJsonObject().has("fieldData"));
        return visits.get(visits.size() - 1).getAsJsonObject();
    }

    private static List<Integer> checked(JsonObject answer) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < answer.getAsJsonArray("choiceItem").size(); i++) {
            JsonObject choice = answer.getAsJsonArray("choiceItem").get(i).getAsJsonObject();
            if (choice.get("checked").getAsBoolean()) {
                ids.add(choice.get("choiceId").getAsInt());
            }
        }
        return ids;
    }
}
