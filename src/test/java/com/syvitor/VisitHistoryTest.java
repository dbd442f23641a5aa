package com.syvitor;

import static com.syvitor.StubServerSession.answer;
import static com.syvitor.StubServerSession.openAdHocForms;
import static com.syvitor.StubServerSession.openForm;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.openedController;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.textField;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitForMessage;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.syvitor.common.InProgressAdapter;
import com.syvitor.common.SimpleMap;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.VisitQueryActivity;
import com.syvitor.ui.form.FormDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Visit history: visits in progress, a store's visits, ad hoc visits, opened and edited, against the server's stand-in. */
@RunWith(AppProcessRunner.class)
public class VisitHistoryTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void aStoresVisitsOfTheDateRangeAreListedNewestFirstAndOpenWithTheirAnswers() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        // The store tab lists the user's groups as they are when it opens.
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        waitUntil("the groups", () -> drawer.findItem(R.id.nav_store_group).isVisible());
        VisitQueryActivity history = openHistory(home);
        View page = page(history, 1);
        ((Spinner) page.findViewById(R.id.group_spinner)).setSelection(1);
        Spinner stores = page.findViewById(R.id.store_spinner);
        waitUntil("the group's stores", () -> stores.getAdapter() != null && stores.getAdapter().getCount() > 1);
        assertEquals("Harbor Pharmacy", stores.getSelectedItem().toString());
        search(history, page, -38, -30);

        waitUntil("the store's visits", () -> rows(page).size() == 2);
        assertEquals(List.of("Outlet Audit", "Outlet Audit"), titles(page));
        assertTrue(rows(page).get(0).get("details").endsWith(" - by Alice Moreau"));
        EditText manager = textField(open(history, page, 0), "Manager on duty*");
        assertEquals("Lena Berg", manager.getText().toString());
        assertTrue(manager.isEnabled());

        search(history, page, -60, -50);
        TextView empty = page.findViewById(R.id.error_textview);
        waitUntil("the empty state", () -> empty.getVisibility() == View.VISIBLE && rows(page).isEmpty());
        assertEquals(history.getString(R.string.value_alert_title_oops) + "\n" + history.getString(R.string.there_are_no_visits_message),
                empty.getText().toString());
    }

    @Test
    public void anActivityUserFindsTheSubmittedActivitiesAndOpensOneReadOnly() {
        VisitQueryActivity history = openHistory(session.signInToHome("carla", "Tasks#2026"));
        View page = page(history, 1);
        search(history, page, -38, -30);

        waitUntil("the submitted activities", () -> rows(page).size() == 1);
        assertEquals(List.of("Check the flu shot signs"), titles(page));
        FormDetailsActivity visit = open(history, page, 0);
        assertEquals("14", textField(visit, "Facings reset").getText().toString());
        assertFalse(visit.findViewById(R.id.fab).isShown());
        assertTrue(session.server.requests().contains("GET /api/organizations/1/activityItems/submittedActivities"));
    }

    @Test
    public void anAdHocVisitIsListedUnderAdHocAndItsEditReachesTheServer() {
        VisitQueryActivity history = openHistory(session.signInToHome("alice", "Field#2026"));
        View page = page(history, 2);
        search(history, page, -38, -30);

        waitUntil("the ad hoc visits", () -> rows(page).size() == 1);
        assertEquals(List.of("Incident Report"), titles(page));
        FormDetailsActivity visit = open(history, page, 0);
        EditText happened = textField(visit, "What happened*");
        assertEquals("Broken freezer door", happened.getText().toString());
        happened.setText("Freezer door fixed");
        visit.findViewById(R.id.fab).performClick();

        waitForMessage(visit.getString(R.string.value_alert_form_submission_success));
        assertEquals("Freezer door fixed", answer(session.visit(813), 7201).get("text").getAsString());
        assertTrue(session.server.requests().contains("POST /api/organizations/1/visits/813"));
    }

    @Test
    public void aVisitSavedInProgressIsListedAndResumes() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        FormDetailsActivity form = openForm(openAdHocForms(home), "Incident Report");
        textField(form, "What happened*").setText("Leaking pipe");
        form.findViewById(R.id.form_save_exit).performClick();
        shadowOf(((AlertDialog) waitForDialog("the save options")).getListView()).performItemClick(0);
        waitUntil("the form saved", form::isFinishing);

        VisitQueryActivity history = openHistory(home);
        ListView inProgress = page(history, 0).findViewById(R.id.listview);
        List<SimpleMap> rows = ((InProgressAdapter) ((HeaderViewListAdapter) inProgress.getAdapter()).getWrappedAdapter()).getData();
        assertEquals("Incident Report", rows.get(2).get("title"));
        shadowOf(inProgress).performItemClick(inProgress.getHeaderViewsCount() + 2);
        assertEquals("Leaking pipe", textField(openedForm(history), "What happened*").getText().toString());
    }

    @Test
    public void theHistoryRecreatedOnItsFirstTabStillShowsTheOtherTabs() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_visits);
        ActivityController<VisitQueryActivity> history = openedController(home, VisitQueryActivity.class);
        history.recreate();

        assertNotNull(page(history.get(), 1).findViewById(R.id.store_spinner));
        assertNotNull(page(history.get(), 2).findViewById(R.id.from_date_button));
    }

    private VisitQueryActivity openHistory(MainActivity home) {
        tapDrawerItem(home, R.id.nav_visits);
        return opened(home, VisitQueryActivity.class);
    }

    /** Shows the tab at this position and gives its page. */
    private static View page(VisitQueryActivity history, int position) {
        ((ViewPager) history.findViewById(R.id.container)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    /** Picks the dates of the range, days from today, with the date pickers and taps search. */
    private static void search(VisitQueryActivity history, View page, int fromDay, int toDay) {
        pickDate(page.findViewById(R.id.from_date_button), fromDay);
        pickDate(page.findViewById(R.id.to_date_button), toDay);
        history.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(View button, int day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) waitForDialog("the date picker");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, day);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visit rows the page's list shows, date headers left out. */
    private static List<SimpleMap> rows(View page) {
        ListView list = page.findViewById(R.id.listview);
        List<SimpleMap> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            SimpleMap row = (SimpleMap) list.getAdapter().getItem(i);
            if (row.get("header") == null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<String> titles(View page) {
        List<String> titles = new ArrayList<>();
        rows(page).forEach(row -> titles.add(row.get("title")));
        return titles;
    }

    /** Taps the visit row at this index and waits for the visit it opens to show its fields. */
    private static FormDetailsActivity open(VisitQueryActivity history, View page, int index) {
        ListView list = page.findViewById(R.id.listview);
        SimpleMap row = rows(page).get(index);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row) {
                shadowOf(list).performItemClick(i);
            }
        }
        return openedForm(history);
    }

    /** The form the screen opens, once it shows its fields. */
    private static FormDetailsActivity openedForm(Activity from) {
        FormDetailsActivity form = opened(from, FormDetailsActivity.class);
        waitUntil("the form's fields", () -> ((ViewGroup) form.findViewById(R.id.fieldsContainer)).getChildCount() > 1);
        return form;
    }
}
