package com.syvitor;

import static com.syvitor.StubServerSession.backTo;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.waitForBackgroundWork;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Store;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.StoreFilterActivity;
import com.syvitor.ui.StoreSummaryActivity;
import com.syvitor.ui.VisitCounterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores near me: the list and map of the picked group's stores nearest first, search, the
 * filter by days with no visit, quick scheduling from the map, and the visits due soon.
 * The device's location comes from Robolectric's location shadow (a GPS that keeps reporting);
 * Play services' maps and location sides are the test-side stand-ins PlayServicesMaps and
 * PlayServicesLocation, on which the screen loads its stores by itself when it opens.
 */
@RunWith(AppProcessRunner.class)
@Config(shadows = {PlayServicesMaps.class, PlayServicesLocation.class, PlayServicesLocation.Availability.class, PlayServicesLocation.Connection.class})
public class NearbyTest {

    /** Harbor Pharmacy's corner: Maple Street Market is about 1 km away, Linden Corner Deli 3 km. */
    private static final double[] NEAR_HARBOR = {42.1040, -72.5795};
    /** At Linden Corner Deli's door, within its geofence; the user has no visit there today. */
    private static final double[] AT_LINDEN = {42.1232, -72.5531};

    @Rule
    public StubServerSession session = new StubServerSession();

    /** Where the device's GPS says it is. */
    private double[] here;

    @Test
    public void theUsersStoresOfTheGroupShowNearestFirstOnTheListAndTheMapAndASearchNarrowsThem() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        ListView list = openNearby(home, NEAR_HARBOR);
        assertEquals(List.of("Harbor Pharmacy", "Maple Street Market", "Linden Corner Deli"), names(list));
        assertEquals(List.of("Harbor Pharmacy", "Maple Street Market", "Linden Corner Deli"), markers(home));

        search(home, "or", 2, list);
        assertEquals(List.of("Harbor Pharmacy", "Linden Corner Deli"), names(list));
        search(home, "", 3, list);
        assertEquals(List.of("Harbor Pharmacy", "Maple Street Market", "Linden Corner Deli"), names(list));
        assertEquals(List.of("Harbor Pharmacy", "Maple Street Market", "Linden Corner Deli"), markers(home));

        markersView(home).get(2).performClick();
        TextView distance = home.findViewById(R.id.distance);
        assertEquals(home.getString(R.string.distance) + " : 1.9 mi", distance.getText().toString());
        View directions = home.findViewById(R.id.button);
        long now = SystemClock.uptimeMillis();
        directions.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        directions.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String linden = (double) 42.1232f + "," + (double) -72.5531f; // the app holds coordinates as floats
        assertEquals("geo:" + linden + "?q=" + linden, started(home, Intent.ACTION_VIEW).getDataString());

        list.getAdapter().getView(2, null, list).performClick();
        Intent summary = started(home, null);
        assertEquals(StoreSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(501, summary.getIntExtra("storeId", 0));
    }

    @Test
    public void theFilterByDaysWithNoVisitShowsOnlyTheStoresNotVisitedSinceAndTheListReloadsOnTheWayBack() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        ListView list = openNearby(home, NEAR_HARBOR);

        StoreFilterActivity filter = filterByDaysWithNoVisit(home, R.string.last_week);
        waitUntil("the filtered stores", () -> names(list).equals(List.of("Linden Corner Deli")));

        int loads = groupLoads();
        backTo(home, filter);
        waitUntil("the list loaded again", () -> groupLoads() > loads);
        waitForBackgroundWork();
        assertEquals(List.of("Linden Corner Deli"), names(list));
        assertEquals(View.GONE, home.findViewById(R.id.empty_store_message).getVisibility());
    }

    @Test
    public void aFilterThatMatchesNoStoreShowsNone() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        openNearby(home, NEAR_HARBOR);

        backTo(home, filterByDaysWithNoVisit(home, R.string.last_two_months));

        waitUntil("the message that no store is near", () -> home.findViewById(R.id.empty_store_message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aStoreInReachIsScheduledFromItsInfoWindow() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        ListView list = openNearby(home, AT_LINDEN);
        search(home, "linden", 1, list);

        markersView(home).get(0).performClick();
        ((View) home.findViewById(R.id.distance).getParent().getParent()).performClick();
        waitUntil("the offer to schedule a visit", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && home.getString(R.string.start_visit).equals(title((AlertDialog) ShadowDialog.getLatestDialog())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the visit on the server", () -> scheduledAt(504) != null);
        JsonObject visit = scheduledAt(504);
        assertEquals(11, visit.get("groupId").getAsInt());
        assertEquals(3_600_000L, visit.get("endTime").getAsLong() - visit.get("startTime").getAsLong());
        waitUntil("the visit in the schedule", () -> DataStore.getInstance(session.app().getSession().userId).getScheduledVisitDao().getScheduledVisit().storeId == 504);
        assertEquals(visit.get("id").getAsInt(), DataStore.getInstance(session.app().getSession().userId).getScheduledVisitDao().getScheduledVisit().visitId);
    }

    @Test
    public void theVisitsDueSoonShowTheCountsOfThisMonth() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        openNearby(home, NEAR_HARBOR);

        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.due_soon, 0);
        VisitCounterActivity due = opened(home, VisitCounterActivity.class);
        ListView counters = due.findViewById(R.id.listview);
        waitUntil("the counters", () -> counters.getAdapter() != null && counters.getAdapter().getCount() == 2);

        LocalDate today = LocalDate.now();
        String daysLeft = String.valueOf(today.lengthOfMonth() - today.getDayOfMonth());
        assertEquals(List.of("Maple Street Market " + daysLeft + " 1/4", "Harbor Pharmacy " + daysLeft + " 0/2"), rows(counters, R.id.storeName, R.id.daysLeft, R.id.visited));
    }

    /** Opens the filter from the menu, picks a span of days with no visit and saves; returns the closed filter. */
    private static StoreFilterActivity filterByDaysWithNoVisit(MainActivity home, int days) {
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.filter, 0);
        StoreFilterActivity filter = opened(home, StoreFilterActivity.class);
        filter.findViewById(R.id.days_with_no_visit).performClick();
        AlertDialog choice = (AlertDialog) waitForDialog("the days with no visit");
        for (int i = 0; i < choice.getListView().getCount(); i++) {
            if (home.getString(days).contentEquals((CharSequence) choice.getListView().getItemAtPosition(i))) {
                choice.getListView().performItemClick(null, i, i);
            }
        }
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(filter).clickMenuItem(R.id.save);
        waitUntil("the filter to close", filter::isFinishing);
        return filter;
    }

    /** The times the stores of the group the drawer shows (all the user's) were loaded from the server. */
    private int groupLoads() {
        return (int) session.server.requests().stream().filter("GET /api/organizations/1/stores/groupStores/0"::equals).count();
    }

    private static String title(AlertDialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    /** The visit scheduled on the server at this store, if any. */
    private JsonObject scheduledAt(int storeId) {
        for (JsonElement visit : session.server.data().getAsJsonArray("scheduledVisits")) {
            if (visit.getAsJsonObject().get("storeId").getAsInt() == storeId) {
                return visit.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * With the device at this place, opens Nearby from the drawer once the user's store groups are
     * in (the first, all the user's stores, is picked), and waits for the screen's own load of the
     * stores, placed where the device is.
     */
    private ListView openNearby(MainActivity home, double[] place) {
        here = place;
        session.standAt(place[0], place[1]);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        waitUntil("the store groups in the drawer", () -> drawer.findItem(R.id.nav_store_group).isVisible());
        int loads = groupLoads();
        tapDrawerItem(home, R.id.nav_nearby);
        ListView list = home.findViewById(R.id.listview);
        waitUntil("the stores near the device", () -> groupLoads() > loads && list.getCount() > 1 && !markers(home).isEmpty());
        return list;
    }

    /** Types in the search field; the list is read again where the device is. */
    private void search(MainActivity home, String text, int stores, ListView list) {
        SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery(text, false);
        waitUntil("the stores found", () -> {
            session.standAt(here[0], here[1]);
            return names(list).size() == stores && markers(home).size() == stores;
        });
    }

    /** The next activity started with this action (null: with none), past the others. */
    private static Intent started(Activity from, String action) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !java.util.Objects.equals(action, next.getAction())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** The store names the list shows, top to bottom (its first row is the map's header). */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getCount(); i++) {
            names.add(((Store) list.getItemAtPosition(i)).getDisplayName());
        }
        return names;
    }

    /** The titles of the map's markers. */
    private static List<String> markers(Activity screen) {
        List<String> titles = new ArrayList<>();
        for (Button marker : markersView(screen)) {
            titles.add(marker.getText().toString());
        }
        return titles;
    }

    private static List<Button> markersView(Activity screen) {
        List<Button> buttons = new ArrayList<>();
        ViewGroup map = screen.findViewById(R.id.mapview);
        collect(map, buttons);
        return buttons;
    }

    private static void collect(View view, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /** The texts of these views in each row of a list, joined by spaces. */
    private static List<String> rows(ListView list, int... viewIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : viewIds) {
                text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
