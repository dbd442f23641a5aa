package com.syvitor;

import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
 * The device's location comes from Robolectric's location shadow (a GPS that keeps reporting).
 * Play services' location connection can't be had here, so the screen's own first load (on that
 * connection) doesn't start: the user picks the store group in the drawer, which loads it.
 */
@RunWith(AppProcessRunner.class)
@Config(shadows = PlayServicesMaps.class)
public class NearbyTest {

    /** Harbor Pharmacy's corner: Maple Street Market is about 1 km away, Linden Corner Deli 3 km. */
    private static final double[] NEAR_HARBOR = {42.1040, -72.5795};
    /** At Linden Corner Deli's door, within its geofence; the user has no visit there today. */
    private static final double[] AT_LINDEN = {42.1232, -72.5531};

    @Rule
    public StubServerSession session = new StubServerSession();

    /** Where the device's GPS says it is. */
    private Location here;

    @Test
    public void theUsersStoresOfTheGroupShowNearestFirstOnTheListAndTheMapAndASearchNarrowsThem() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        ListView list = openNearby(home, NEAR_HARBOR);
        assertTrue(session.server.requests().contains("GET /api/organizations/1/stores/groupStores/11"));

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
    public void theFilterByDaysWithNoVisitShowsOnlyTheStoresNotVisitedSince() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        ListView list = openNearby(home, NEAR_HARBOR);

        filterByDaysWithNoVisit(home, R.string.last_week);

        waitUntil("the filtered stores", () -> names(list).equals(List.of("Linden Corner Deli")));
        assertEquals(View.GONE, home.findViewById(R.id.empty_store_message).getVisibility());
    }

    @Test
    public void aFilterThatMatchesNoStoreShowsNone() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        openNearby(home, NEAR_HARBOR);

        filterByDaysWithNoVisit(home, R.string.last_two_months);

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

    /** Opens the filter from the menu, picks a span of days with no visit and saves. */
    private static void filterByDaysWithNoVisit(MainActivity home, int days) {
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

    /** Opens Nearby from the drawer with the device at this place, and picks the store group there. */
    private ListView openNearby(MainActivity home, double[] place) {
        shadowOf(session.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(place[0]);
        here.setLongitude(place[1]);
        here.setAccuracy(5);
        tapDrawerItem(home, R.id.nav_nearby);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        waitUntil("the store groups in the drawer", () -> drawer.findItem(R.id.nav_store_group).isVisible());
        tapDrawerItem(home, R.id.nav_store_group);
        AlertDialog groups = (AlertDialog) waitForDialog("the store groups");
        for (int i = 0; i < groups.getListView().getCount(); i++) {
            if ("Downtown".contentEquals((CharSequence) groups.getListView().getItemAtPosition(i))) {
                groups.getListView().performItemClick(null, i, i);
            }
        }
        ListView list = home.findViewById(R.id.listview);
        waitUntil("the stores", () -> list.getCount() > 1);
        return list;
    }

    /** Types in the search field; the list is read again where the device is. */
    private void search(MainActivity home, String text, int stores, ListView list) {
        SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery(text, false);
        waitUntil("the stores found", () -> {
            here.setTime(System.currentTimeMillis());
            shadowOf(gps()).simulateLocation(here);
            return names(list).size() == stores && markers(home).size() == stores;
        });
    }

    private LocationManager gps() {
        return (LocationManager) session.app().getSystemService(Context.LOCATION_SERVICE);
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
