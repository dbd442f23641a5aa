package com.syvitor;

import static com.syvitor.StubServerSession.homeAfter;
import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.signIn;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitor.common.SimpleMap;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.TaskDetailsActivity;
import com.syvitor.ui.TaskListFragment;
import com.syvitor.ui.authentication.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Tasks: the list, the home screen's card and badge, details and update, and task push messages. */
@RunWith(AppProcessRunner.class)
public class TaskTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void theTaskListShowsTheUsersOpenTasksNewestFirstAndAnUnreadOneOpensWithItsDates() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        ListView list = taskList(home);
        assertEquals(List.of("Replace the price tags", "Check the end-cap display", "Restock the cooler"), titles(list));

        TaskDetailsActivity details = openRow(home, list, 1);
        assertEquals("2026-12-01", ((TextView) details.findViewById(R.id.startdate)).getText().toString());
        assertEquals("2026-12-31", ((TextView) details.findViewById(R.id.enddate)).getText().toString());
        waitUntil("the task marked viewed", () -> task(901).get("hasTaskBeenViewed").getAsBoolean());
    }

    @Test
    public void theHomeScreenShowsTodaysTasksAndTheUnreadBadge() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        RecyclerView card = home.findViewById(R.id.tasks_list);
        TextView badge = (TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_tasks).getActionView();

        waitUntil("the unread badge", () -> "1".contentEquals(badge.getText()));
        assertEquals(3, card.getAdapter().getItemCount());
    }

    @Test
    public void changingATasksStatusAndNotesReachesTheServerAndTheList() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        ListView list = taskList(home);
        TaskDetailsActivity details = openRow(home, list, 0);

        ((Spinner) details.findViewById(R.id.status)).setSelection(1);
        ((EditText) details.findViewById(R.id.response)).setText("Aisles 1 to 4 done");
        details.findViewById(R.id.submit).performClick();

        waitUntil("the details screen to close", details::isFinishing);
        JsonObject task = task(904);
        assertEquals("In Progress", task.get("status").getAsString());
        assertEquals("Aisles 1 to 4 done", task.get("additionalNotes").getAsString());
        assertEquals("2026-12-05", task.get("startDate").getAsString());
        waitUntil("the list to show it", () -> home.getString(R.string.in_progress).equals(((SimpleMap) list.getItemAtPosition(0)).get("details")));
    }

    @Test
    public void aTaskPushMessageRaisesANotificationWhoseTapOpensThatTask() {
        // As Play services hands a high-priority push to the app: firebase-messaging's receiver starts the messaging service.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(session.app().getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "New Task!")
                .putExtra("gcm.n.body", "A task has been assigned to you.");
        session.app().sendBroadcast(push);

        NotificationManager notifications = (NotificationManager) session.app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> {
            session.runStartedServices();
            return !shadowOf(notifications).getAllNotifications().isEmpty();
        });
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(session.app().getString(R.string.notification_new_task_title), shadowOf(notification).getContentTitle().toString());
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap[tap.length - 1]).setup().get();
        signIn(login, "alice", "Field#2026");

        TaskDetailsActivity details = opened(homeAfter(login), TaskDetailsActivity.class);
        assertEquals("Check the end-cap display", ((TextView) details.findViewById(R.id.title)).getText().toString());
        waitUntil("the task marked viewed", () -> task(901).get("hasTaskBeenViewed").getAsBoolean());
    }

    @Test
    public void anUpdateTheServerRefusesShowsTheError() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        TaskDetailsActivity details = openRow(home, taskList(home), 0);
        JsonArray tasks = session.server.data().getAsJsonArray("tasks");
        tasks.remove(task(904));

        details.findViewById(R.id.submit).performClick();

        Dialog dialog = waitForDialog("the error");
        assertEquals(details.getString(R.string.value_alert_task_update_failed), message(dialog));
        assertFalse(details.isFinishing());
    }

    /** Opens the drawer's task list and waits for the stand-in's tasks. */
    private static ListView taskList(MainActivity home) {
        tapDrawerItem(home, R.id.nav_tasks);
        waitUntil("the task list", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof TaskListFragment);
        ListView list = home.findViewById(R.id.listview);
        waitUntil("the tasks", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps a row of the list: its details open. */
    private static TaskDetailsActivity openRow(MainActivity home, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        return opened(home, TaskDetailsActivity.class);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((SimpleMap) list.getItemAtPosition(i)).get("title"));
        }
        return titles;
    }

    private JsonObject task(int id) {
        for (var task : session.server.data().getAsJsonArray("tasks")) {
            if (task.getAsJsonObject().get("id").getAsInt() == id) {
                return task.getAsJsonObject();
            }
        }
        throw new AssertionError("no task " + id);
    }
}
