package com.syvitor;

import static com.syvitor.StubServerSession.backFromOtherApp;
import static com.syvitor.StubServerSession.backTo;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.rows;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.customercallback.CustomerCallbackDetailsActivity;
import com.syvitor.ui.customercallback.CustomerCallbackFilterActivity;
import com.syvitor.ui.customercallback.CustomerCallbackItemsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Customer callbacks (CUSTOMER_CALLBACK permission): the home screen's card and badge, the list, its filter, details and update. */
@RunWith(AppProcessRunner.class)
public class CustomerCallbackTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void theHomeScreenShowsTheFirstCallbacksAndTheBadgeCount() {
        MainActivity home = session.signInToHome("elena", "Calls#2026");
        RecyclerView card = home.findViewById(R.id.customer_three_items_list);
        TextView badge = (TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home).getActionView();

        waitUntil("the callback card", () -> rows(card, R.id.customer_name).size() == 3);
        assertEquals(List.of("Omar Haddad", "Ines Roy", "Lena Park"), rows(card, R.id.customer_name));
        waitUntil("the badge", () -> "4".contentEquals(badge.getText()));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(4, shadowOf(notifications).getNotification(1).number);
    }

    @Test
    public void theListShowsTheUsersCallbacksByStatus() {
        CustomerCallbackItemsActivity list = openList(session.signInToHome("elena", "Calls#2026"));

        assertEquals(List.of("Omar Haddad", "Ines Roy", "Lena Park", "Paul Berg"), names(list));
        assertEquals(List.of("New", "New", "Contacted", "Resolved"), rows(list.findViewById(R.id.customerCallbacksList), R.id.callback_status));
    }

    @Test
    public void aFilterByStatusAndRegionShowsOnlyMatchingCallbacks() {
        CustomerCallbackItemsActivity list = openList(session.signInToHome("elena", "Calls#2026"));
        CustomerCallbackFilterActivity filter = openFilter(list);

        filter.findViewById(R.id.statusTextViewSelection).performClick();
        choose(1, "the statuses");
        filter.findViewById(R.id.regionTextViewSelection).performClick();
        choose(1, "the regions");
        assertEquals("Front Range", ((TextView) filter.findViewById(R.id.regionTextViewSelection)).getText().toString());
        saveFilter(list, filter);

        waitUntil("the filtered list", () -> names(list).equals(List.of("Ines Roy")));
    }

    @Test
    public void aFilterMatchingNothingShowsTheEmptyMessage() {
        CustomerCallbackItemsActivity list = openList(session.signInToHome("elena", "Calls#2026"));
        CustomerCallbackFilterActivity filter = openFilter(list);
        ((EditText) filter.findViewById(R.id.store_name_input)).setText("Bakery");
        saveFilter(list, filter);

        TextView empty = list.findViewById(R.id.empty_list_text);
        waitUntil("the empty message", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.empty_customer_callbacks), empty.getText().toString());
    }

    @Test
    public void theCustomerIsCalledAndTheUpdatedStatusAndNotesAreOnTheServerAndInTheList() {
        CustomerCallbackItemsActivity list = openList(session.signInToHome("elena", "Calls#2026"));
        RecyclerView rows = list.findViewById(R.id.customerCallbacksList);
        rows.getChildAt(0).performClick();
        CustomerCallbackDetailsActivity details = opened(list, CustomerCallbackDetailsActivity.class);
        assertEquals("Omar Haddad", ((TextView) details.findViewById(R.id.customer_name_textview)).getText().toString());

        details.findViewById(R.id.call_fab_button).performClick();
        shadowOf(session.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(543, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550177", call.getDataString());

        ((Spinner) details.findViewById(R.id.statusSpinner)).setSelection(2);
        ((EditText) details.findViewById(R.id.two_day_notes_input)).setText("Reached, sending a new charger");
        shadowOf(details).clickMenuItem(R.id.save);
        waitUntil("the details screen to close", details::isFinishing);
        backTo(list, details);

        JsonObject callback = session.server.data().getAsJsonArray("customerCallbacks").get(1).getAsJsonObject();
        assertEquals("Resolved", callback.getAsJsonObject("customerCallbackStatus").get("name").getAsString());
        assertEquals("Reached, sending a new charger", callback.get("notes2Days").getAsString());
        waitUntil("the list to show it", () -> names(list).equals(List.of("Ines Roy", "Lena Park", "Omar Haddad", "Paul Berg")));
    }

    @Test
    public void aFailedUpdateAfterACallIsToldOnce() {
        CustomerCallbackItemsActivity list = openList(session.signInToHome("elena", "Calls#2026"));
        ((RecyclerView) list.findViewById(R.id.customerCallbacksList)).getChildAt(0).performClick();
        CustomerCallbackDetailsActivity details = opened(list, CustomerCallbackDetailsActivity.class);
        shadowOf(session.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.call_fab_button).performClick();
        backFromOtherApp(details, shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, null);
        session.server.refuse("POST /api/organizations/1/customerCallbacks/*", 500);
        int shown = ShadowToast.shownToastCount();
        shadowOf(details).clickMenuItem(R.id.save);

        waitUntil("the error", () -> ShadowToast.shownToastCount() > shown);
        assertEquals(details.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertFalse(details.isFinishing());
    }

    /** The home card's "see all": the full list, once it shows the stand-in's callbacks. */
    private static CustomerCallbackItemsActivity openList(MainActivity home) {
        View seeAll = home.findViewById(R.id.callback_see_all);
        seeAll.performClick();
        CustomerCallbackItemsActivity list = opened(home, CustomerCallbackItemsActivity.class);
        waitUntil("the callbacks", () -> !names(list).isEmpty());
        return list;
    }

    private static CustomerCallbackFilterActivity openFilter(CustomerCallbackItemsActivity list) {
        shadowOf(list).clickMenuItem(R.id.filter);
        return opened(list, CustomerCallbackFilterActivity.class);
    }

    private static void saveFilter(CustomerCallbackItemsActivity list, CustomerCallbackFilterActivity filter) {
        shadowOf(filter).clickMenuItem(R.id.save);
        backTo(list, filter);
    }

    /** Picks an item of the filter's choice dialog and confirms it. */
    private static void choose(int position, String what) {
        AlertDialog dialog = (AlertDialog) waitForDialog(what);
        shadowOf(dialog.getListView()).performItemClick(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<String> names(CustomerCallbackItemsActivity list) {
        RecyclerView rows = list.findViewById(R.id.customerCallbacksList);
        return rows.getVisibility() == View.VISIBLE ? rows(rows, R.id.customer_name) : List.of();
    }
}
