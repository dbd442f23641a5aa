package com.syvitor;

import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.form.AdHocFormListActivity;
import com.syvitor.ui.form.FormDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Visits with forms: pick a form, fill it in, save and resume, submit, against the server's stand-in. */
@RunWith(AppProcessRunner.class)
public class VisitFormTest {

    @Rule
    public StubServerSession session = new StubServerSession();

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

        Dialog done = waitForDialog("the submission's success");
        assertEquals(form.getString(R.string.value_alert_form_submission_success), message(done));
        JsonObject visit = lastVisit();
        assertTrue(visit.get("adhoc").getAsBoolean());
        assertTrue(visit.get("storeId").isJsonNull());
        assertEquals(702, visit.get("formId").getAsInt());
        assertEquals("alice", visit.get("username").getAsString());
        assertEquals("Spill in aisle 3", answer(visit, 7201).get("text").getAsString());
        assertEquals(2, answer(visit, 7202).get("integerData").getAsInt());
        assertTrue(session.server.requests().contains("GET /api/organizations/1/forms/v2/702/new-visit"));
    }

    /** Taps the list's row with this title and waits for the form it opens to show its fields. */
    private static FormDetailsActivity openForm(Activity list, String title) {
        ListView rows = list.findViewById(android.R.id.list);
        int[] row = {-1};
        waitUntil("the form " + title, () -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                if (rows.getAdapter().getItem(i).toString().contains("title=" + title)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        shadowOf(rows).performItemClick(row[0]);
        FormDetailsActivity form = opened(list, FormDetailsActivity.class);
        waitUntil("the form's fields", () -> ((ViewGroup) form.findViewById(R.id.fieldsContainer)).getChildCount() > 1);
        return form;
    }

    /** The text box of the field with this label: the view after the label's row. */
    private static EditText textField(FormDetailsActivity form, String label) {
        ViewGroup fields = form.findViewById(R.id.fieldsContainer);
        for (int i = 0; i < fields.getChildCount() - 1; i++) {
            if (withText(fields.getChildAt(i), label) != null && fields.getChildAt(i + 1) instanceof EditText) {
                return (EditText) fields.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no text field " + label);
    }

    /** The view showing this text, in the tree under root. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonObject lastVisit() {
        JsonArray visits = session.server.data().getAsJsonArray("visits");
        waitUntil("the visit on the server", () -> visits.get(visits.size() - 1).getAsJsonObject().has("fieldData"));
        return visits.get(visits.size() - 1).getAsJsonObject();
    }

    private static JsonObject answer(JsonObject visit, int fieldId) {
        for (int i = 0; i < visit.getAsJsonArray("fieldData").size(); i++) {
            JsonObject answer = visit.getAsJsonArray("fieldData").get(i).getAsJsonObject();
            if (answer.get("formFieldId").getAsInt() == fieldId) {
                return answer;
            }
        }
        throw new AssertionError("no answer to field " + fieldId);
    }
}
