package com.syvitor;

import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.rows;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.syvitor.contact.ContactsFragment;
import com.syvitor.ui.AlertsSettingsActivity;
import com.syvitor.ui.CalculationActivity;
import com.syvitor.ui.HelpTicketActivity;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.PasswordChangeActivity;
import com.syvitor.ui.TaskListFragment;
import com.syvitor.ui.ViewEditEventDetails;
import com.syvitor.ui.VisitQueryActivity;
import com.syvitor.ui.activities.ActivityCalendarFragment;
import com.syvitor.ui.activities.ActivityItemDetailsActivity;
import com.syvitor.ui.activities.AvailableActivityItemListActivity;
import com.syvitor.ui.calendar.CalendarFragment;
import com.syvitor.ui.form.TodayFragment;
import com.syvitor.ui.form.VisitTimeSummaryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The home screen after log-in (its cards, the payroll prompt) and the drawer, against the server's stand-in. */
@RunWith(AppProcessRunner.class)
public class HomeTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void todaysScheduleShowsTheUsersVisitsOfTodayAndOpensOne() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        RecyclerView events = home.findViewById(R.id.events_list);
        waitUntil("today's visits", () -> rows(events, R.id.event_title).size() == 2);

        assertEquals(List.of("Maple Street Market", "Harbor Pharmacy"), rows(events, R.id.event_title));
        assertTrue(rows(events, R.id.event_subtitle).get(1).endsWith("Merchandising"));
        events.getChildAt(0).performClick();
        ViewEditEventDetails details = opened(home, ViewEditEventDetails.class);
        Button store = details.findViewById(R.id.storeName);
        waitUntil("the visit's details", () -> store.getText().length() > 0);
        assertEquals("Maple Street Market", store.getText().toString());
        assertTrue(session.server.requests().contains("GET /api/organizations/1/scheduledVisitEntries/701"));
    }

    @Test
    public void anActivityUserSeesTodaysActivitiesAndOpensOne() {
        MainActivity home = session.signInToHome("carla", "Tasks#2026");
        RecyclerView events = home.findViewById(R.id.events_list);
        waitUntil("today's activities", () -> rows(events, R.id.event_title).size() == 2);

        assertEquals(home.getString(R.string.tab_activities), ((TextView) home.findViewById(R.id.events_card_title)).getText().toString());
        assertEquals(List.of("Reset the vitamins aisle", "Count the end caps"), rows(events, R.id.event_title));
        assertTrue(rows(events, R.id.event_subtitle).get(0).startsWith("Harbor Pharmacy - "));
        assertEquals(View.GONE, home.findViewById(R.id.metrics_card).getVisibility());
        events.getChildAt(1).performClick();
        ActivityItemDetailsActivity details = opened(home, ActivityItemDetailsActivity.class);
        assertEquals(1002, details.getIntent().getIntExtra("id", 0));
        assertTrue(session.server.requests().contains("GET /api/organizations/1/stores/activityStores"));
    }

    @Test
    public void theMetricsCardShowsTheUsersFiguresBesideTheTeams() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        RecyclerView metrics = home.findViewById(R.id.metrics_list);
        waitUntil("the metrics", () -> rows(metrics, R.id.metric_title).size() == 4);

        assertEquals(List.of(home.getString(R.string.metrics_contribution), home.getString(R.string.metrics_goal_visits_to_date),
                home.getString(R.string.metrics_total_visits_expected), home.getString(R.string.metrics_actual_qualified_visits)),
                rows(metrics, R.id.metric_title));
        String mine = "\n" + home.getString(R.string.my_goals);
        String team = "\n" + home.getString(R.string.team_goals);
        assertEquals(mine + "20" + team + "32", rows(metrics, R.id.metric_subtitle).get(2));
        assertEquals(mine + "1" + team + "3", rows(metrics, R.id.metric_subtitle).get(3));
        assertEquals(View.GONE, home.findViewById(R.id.metrics_progress).getVisibility());
    }

    @Test
    public void metricsTheServerRefusesShowTheErrorDialog() {
        session.server.refuse("GET /api/organizations/1/metrics", 500);
        MainActivity home = session.signInToHome("alice", "Field#2026");

        Dialog dialog = waitForDialog("the error dialog");
        assertEquals(home.getString(R.string.error_contacting_server_message), message(dialog));
        assertEquals(View.VISIBLE, home.findViewById(R.id.metrics_progress).getVisibility());
    }

    @Test
    public void anUnapprovedPayrollVisitOfTodayOpensTheTimeSummary() {
        MainActivity home = session.signInToHome("dora", "Hours#2026");

        opened(home, VisitTimeSummaryActivity.class);
        assertTrue(session.server.requests().contains("GET /api/organizations/1/visits/unapproved"));
    }

    @Test
    public void eachDrawerItemOpensItsScreenAndAUserWithoutActivitySeesTheStoreItems() {
        DeviceCalendarProvider.install();
        MainActivity home = session.signInToHome("alice", "Field#2026");
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        waitUntil("the store group item", () -> menu.findItem(R.id.nav_store_group).isVisible());

        assertEquals(R.id.nav_tasks, menu.getItem(3).getItemId());
        assertTrue(menu.findItem(R.id.nav_contacts).isVisible() && menu.findItem(R.id.nav_alerts).isVisible());
        assertFalse(menu.findItem(R.id.nav_activities).isVisible() || menu.findItem(R.id.nav_activities_group).isVisible());
        assertEquals(CalendarFragment.class, screen(home, R.id.nav_calendar));
        assertEquals(TaskListFragment.class, screen(home, R.id.nav_tasks));
        assertEquals(ContactsFragment.class, screen(home, R.id.nav_contacts));
        assertEquals(VisitQueryActivity.class, screen(home, R.id.nav_visits));
        assertEquals(HelpTicketActivity.class, screen(home, R.id.nav_help));
        assertEquals(PasswordChangeActivity.class, screen(home, R.id.nav_change_password));
        assertEquals(TodayFragment.class, screen(home, R.id.nav_home));
        tapDrawerItem(home, R.id.nav_alerts);
        opened(home, AlertsSettingsActivity.class);

        tapDrawerItem(home, R.id.nav_store_group);
        AlertDialog groups = (AlertDialog) waitForDialog("the groups");
        assertEquals(3, groups.getListView().getAdapter().getCount());
        assertEquals("Suburbs", groups.getListView().getAdapter().getItem(2).toString());
        long loads = session.server.requests().stream().filter("GET /api/organizations/1/stores/groupStores/12"::equals).count();
        shadowOf(groups.getListView()).performItemClick(2);
        assertEquals(home.getString(R.string.nav_group_store, "Suburbs"), menu.findItem(R.id.nav_store_group).getTitle().toString());
        waitUntil("the group's stores", () -> session.server.requests().stream().filter("GET /api/organizations/1/stores/groupStores/12"::equals).count() > loads);
    }

    @Test
    public void anActivityUserHasTheActivityItemsAndNotTheStoreOnes() {
        DeviceCalendarProvider.install();
        MainActivity home = session.signInToHome("carla", "Tasks#2026");
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();

        assertFalse(menu.findItem(R.id.nav_store_group).isVisible() || menu.findItem(R.id.nav_contacts).isVisible()
                || menu.findItem(R.id.nav_alerts).isVisible());
        assertEquals(AvailableActivityItemListActivity.class, screen(home, R.id.nav_activities));
        assertEquals(ActivityCalendarFragment.class, screen(home, R.id.nav_calendar));
        tapDrawerItem(home, R.id.nav_activities_group);
        AlertDialog names = (AlertDialog) waitForDialog("the activity lists");
        shadowOf(names.getListView()).performItemClick(1);
        assertEquals(home.getString(R.string.navigator_activities, home.getString(R.string.navigator_my_activities)),
                menu.findItem(R.id.nav_activities_group).getTitle().toString());
    }

    @Test
    public void aCallbackUserOpensTheCalculatorAndTheTwoLinks() {
        MainActivity home = session.signInToHome("elena", "Calls#2026");

        assertEquals("https://navigator.fieldapp.example", opens(home, R.id.navigator).getDataString());
        assertEquals("https://portal.survey.example", opens(home, R.id.conversity).getDataString());
        home.findViewById(R.id.calculator).performClick();
        CalculationActivity calculator = opened(home, CalculationActivity.class);
        ((EditText) calculator.findViewById(R.id.yearHowMuchEdit)).setText("120000");
        ((EditText) calculator.findViewById(R.id.monthlySalesEdit)).setText("10");
        assertEquals("109", ((TextView) calculator.findViewById(R.id.salesMonthEdit)).getText().toString());
        assertEquals("4.97", ((TextView) calculator.findViewById(R.id.salesShiftEdit)).getText().toString());
        assertEquals("$914", ((TextView) calculator.findViewById(R.id.monthlyCompResultText)).getText().toString());
        assertEquals("$10972", ((TextView) calculator.findViewById(R.id.annualCompResultText)).getText().toString());
    }

    /** Taps a view of the home screen and gives the intent it starts. */
    private static Intent opens(MainActivity home, int viewId) {
        while (shadowOf(home).getNextStartedActivity() != null) {
            // earlier screens
        }
        home.findViewById(viewId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Taps a drawer item and gives the screen it opens: the activity it starts, else the fragment it shows. */
    private static Class<?> screen(MainActivity home, int itemId) {
        while (shadowOf(home).getNextStartedActivity() != null) {
            // earlier screens
        }
        tapDrawerItem(home, itemId);
        Intent started = shadowOf(home).getNextStartedActivity();
        try {
            return started != null ? Class.forName(started.getComponent().getClassName())
                    : home.getSupportFragmentManager().findFragmentById(R.id.content_layout).getClass();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
