package com.syvitor;

import static com.syvitor.StubServerSession.openStoreSummary;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.rows;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.syvitor.contact.ContactDetailsActivity;
import com.syvitor.contact.ContactsActivity;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.SearchableListActivity;
import com.syvitor.ui.StoreSummaryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.List;

/** Contacts: the user's list, a store's contacts, create and edit, against the server's stand-in. */
@RunWith(AppProcessRunner.class)
public class ContactTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void theListShowsTheContactsAtTheUsersStoresOrAtOneStore() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_contacts);
        RecyclerView list = home.findViewById(R.id.contact_list);
        waitUntil("the contacts", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Nora Quinn", "Omar Reyes"), rows(list, R.id.fullname));

        StoreSummaryActivity summary = openStoreSummary(home, 501).get();
        summary.findViewById(R.id.store_contacts_see_all).performClick();
        ContactsActivity store = opened(summary, ContactsActivity.class);
        assertEquals("Contacts - Maple Street Market", store.getSupportActionBar().getTitle().toString());
        RecyclerView storeList = store.findViewById(R.id.contact_list);
        waitUntil("the store's contacts", () -> storeList.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Nora Quinn"), rows(storeList, R.id.fullname));
    }

    @Test
    public void aNewContactWithStoreCountryAndStateIsSavedAndListedAndASeededOneEdited() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_contacts);
        home.findViewById(R.id.fab).performClick();
        ContactDetailsActivity details = opened(home, ContactDetailsActivity.class);
        Spinner country = details.findViewById(R.id.country);
        waitUntil("the countries", () -> country.getAdapter() != null);

        ((EditText) details.findViewById(R.id.firstName)).setText("Rita");
        ((EditText) details.findViewById(R.id.lastName)).setText("Vance");
        ((EditText) details.findViewById(R.id.phone)).setText("555-301-0001");
        details.findViewById(R.id.store).performClick();
        pick(details, "Harbor Pharmacy");
        Button state = details.findViewById(R.id.state);
        waitUntil("the store's state", () -> "Massachusetts".contentEquals(state.getText()));
        assertEquals("3 Dock Road", ((EditText) details.findViewById(R.id.address)).getText().toString());
        assertEquals("United States", country.getSelectedItem().toString());
        state.performClick();
        pick(details, "Maine");
        details.findViewById(R.id.fab).performClick();

        waitUntil("the new contact", () -> session.server.data().getAsJsonArray("contacts").size() == 5);
        JsonObject saved = session.server.data().getAsJsonArray("contacts").get(4).getAsJsonObject();
        assertEquals("Vance", saved.get("lastName").getAsString());
        assertEquals(502, saved.get("storeId").getAsInt());
        assertEquals(1, saved.get("countryId").getAsInt());
        assertEquals(2, saved.get("stateId").getAsInt());
        closesAfterItsMessage(details, R.string.contact_create_success);

        tapDrawerItem(home, R.id.nav_contacts);
        RecyclerView list = home.findViewById(R.id.contact_list);
        waitUntil("the contacts", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Nora Quinn", "Omar Reyes", "Rita Vance"), rows(list, R.id.fullname));

        list.getChildAt(0).performClick();
        ContactDetailsActivity edit = opened(home, ContactDetailsActivity.class);
        EditText phone = edit.findViewById(R.id.phone);
        waitUntil("the contact", () -> "555-201-0001".contentEquals(phone.getText()));
        phone.setText("555-201-0099");
        edit.findViewById(R.id.fab).performClick();
        JsonObject nora = session.server.data().getAsJsonArray("contacts").get(0).getAsJsonObject();
        waitUntil("the update", () -> "555-201-0099".equals(nora.get("phone").getAsString()));
        assertEquals("nora@example.com", nora.get("email").getAsString());
        assertEquals(1, nora.get("stateId").getAsInt());
        assertTrue(session.server.requests().contains("POST /api/organizations/1/contacts/1"));
        closesAfterItsMessage(edit, R.string.contact_update_success);
    }

    @Test
    public void anEmptyRequiredFieldOrAMalformedPhoneIsRefused() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_contacts);
        home.findViewById(R.id.fab).performClick();
        ContactDetailsActivity details = opened(home, ContactDetailsActivity.class);
        waitUntil("the countries", () -> ((Spinner) details.findViewById(R.id.country)).getAdapter() != null);
        ((EditText) details.findViewById(R.id.firstName)).setText("Rita");
        details.findViewById(R.id.store).performClick();
        pick(details, "Harbor Pharmacy");

        details.findViewById(R.id.fab).performClick();
        assertEquals("Oops! Please fill in the required field 'LastName'.", snackbarText(details));
        ((EditText) details.findViewById(R.id.lastName)).setText("Vance");
        ((EditText) details.findViewById(R.id.phone)).setText("555-30-0001");
        details.findViewById(R.id.fab).performClick();
        assertEquals("Oops! " + details.getString(R.string.invalid_phone), snackbarText(details));
        assertFalse(session.server.requests().contains("POST /api/organizations/1/contacts/"));
        assertFalse(details.isFinishing());
    }

    /** The text of the message bar the screen shows, "" while none shows. */
    private static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    /** Picks an option in the SearchableListActivity the activity opened, and hands the result back. */
    private static void pick(Activity from, String option) {
        SearchableListActivity picker = opened(from, SearchableListActivity.class);
        ListView options = picker.getListView();
        int position = 0;
        while (!option.equals(options.getAdapter().getItem(position))) {
            position++;
        }
        shadowOf(options).performItemClick(position);
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen's message, then for the delay after which it closes. */
    private static void closesAfterItsMessage(Activity details, int message) {
        String expected = "Success! " + details.getString(message);
        waitUntil("the message", () -> expected.equals(snackbarText(details)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(details.isFinishing());
    }
}
