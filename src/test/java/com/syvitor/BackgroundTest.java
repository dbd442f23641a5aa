package com.syvitor;

import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.openForm;
import static com.syvitor.StubServerSession.openFormController;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.signIn;
import static com.syvitor.StubServerSession.startTodaysVisit;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitor.manager.AuthentManager;
import com.syvitor.model.GpsPingQueue;
import com.syvitor.service.AlarmReceiver;
import com.syvitor.service.GpsPingService;
import com.syvitor.service.ReAuthWorker;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.ui.form.FormDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/** In the background, without a screen: GPS pings and the leave-the-store alert, re-authentication. */
@RunWith(AppProcessRunner.class)
public class BackgroundTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void duringAVisitTheAlarmsPingReachesTheServerOnceWithTheStore() {
        session.standAt(42.1015, -72.5898);
        openForm(startTodaysVisit(session.signInToHome("alice", "Field#2026")), "Outlet Audit");
        session.runStartedServices();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(15 * 60_000L, shadowOf(alarm.operation).getSavedIntent().getLongExtra(AlarmReceiver.DELAY_KEY, 0));
        waitForPings(1);

        session.standAt(42.1019, -72.5893);
        shadowOf(alarms()).fireAlarm(alarm);
        session.runStartedServices();
        assertEquals(42.1019, GpsPingService.getLastKnownLocation().getLatitude(), 0);
        JsonObject ping = waitForPings(2).get(1).getAsJsonObject();
        assertEquals(42.1019, ping.get("latitude").getAsDouble(), 0);
        assertEquals(-72.5893, ping.get("longitude").getAsDouble(), 0);
        assertEquals(501, ping.get("storeId").getAsInt());
        assertTrue(ping.get("insideGeofence").getAsBoolean());
        assertEquals("alice", ping.get("username").getAsString());
        waitUntil("the sent ping to leave the queue", () -> GpsPingQueue.getFirst(session.app()) == null);
    }

    @Test
    public void aPingOutsideTheVisitsStoreRaisesTheLeaveTheStoreAlert() {
        session.standAt(42.1015, -72.5898);
        FormDetailsActivity form = openForm(startTodaysVisit(session.signInToHome("alice", "Field#2026")), "Outlet Audit");
        session.runStartedServices();

        session.standAt(42.1100, -72.5898);
        shadowOf(alarms()).fireAlarm(shadowOf(alarms()).peekNextScheduledAlarm());
        session.runStartedServices();
        Dialog alert = waitForDialog("the leave-the-store alert");
        assertEquals(form.getString(R.string.form_submit_gps_warning, "Maple Street Market"), message(alert));
    }

    @Test
    public void inTheBackgroundTheAlertIsANotificationThatReopensTheRunningForm() {
        session.standAt(42.1015, -72.5898);
        openFormController(startTodaysVisit(session.signInToHome("alice", "Field#2026")), "Outlet Audit").pause().stop();
        session.runStartedServices();

        session.standAt(42.1100, -72.5898);
        shadowOf(alarms()).fireAlarm(shadowOf(alarms()).peekNextScheduledAlarm());
        session.runStartedServices();
        NotificationManager notifications = (NotificationManager) session.app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the leave-the-store notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification alert = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(session.app().getString(R.string.form_submit_gps_warning, "Maple Street Market"), shadowOf(alert).getContentText().toString());

        Intent[] tapped = shadowOf(alert.contentIntent).getSavedIntents();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tapped[tapped.length - 1]).setup().get();
        FormDetailsActivity form = opened(opened(login, MainActivity.class), FormDetailsActivity.class);
        assertEquals(701, form.getIntent().getIntExtra("formId", 0));
        assertEquals(501, form.getIntent().getIntExtra("storeId", 0));
    }

    @Test
    public void withPingsNotAllowedTheLocationIsTakenButNothingQueued() {
        session.server.data().getAsJsonObject("gpsPingConfig").getAsJsonObject("1").addProperty("gpsPingAllowed", false);
        session.standAt(42.1015, -72.5898);
        session.signInToHome("alice", "Field#2026");
        session.runStartedServices();

        assertEquals(42.1015, GpsPingService.getLastKnownLocation().getLatitude(), 0);
        assertNull(GpsPingQueue.getFirst(session.app()));
    }

    @Test
    public void theReAuthenticationWorkerRenewsTheTokenAndIsScheduledOnce() {
        session.runWorkInTheAppsProcess();
        List<String> saved = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener tokens = (prefs, key) -> {
            if (AuthentManager.HTTP_HEADER_NAME.equals(key)) {
                saved.add(prefs.getString(key, null));
            }
        };
        AuthentManager.getInstance().sharedPref.registerOnSharedPreferenceChangeListener(tokens);
        session.signInToHome("alice", "Field#2026");

        // Periodic work runs once when enqueued at sign-in, then every two hours.
        waitUntil("the renewal", () -> session.server.requests().contains("GET /api/re-authenticate") && saved.size() == 2);
        assertNotEquals(saved.get(0), saved.get(1));
        assertEquals("Bearer " + saved.get(1), AuthentManager.getInstance().basicAuthentString());
        assertEquals(WorkInfo.State.ENQUEUED, reAuthWork().get(0).getState());

        signIn(session.startAtLoginScreen(), "alice", "Field#2026");
        waitUntil("the second sign-in", () -> session.server.requests().stream().filter("POST /api/authenticate"::equals).count() == 2);
        assertEquals(1, reAuthWork().size());
    }

    @Test
    public void aServerErrorOnRenewalKeepsTheUserSignedInAndIsRetried() {
        session.runWorkInTheAppsProcess();
        session.server.refuse("GET /api/re-authenticate", 503);
        MainActivity home = session.signInToHome("alice", "Field#2026");

        waitUntil("the retry", () -> reAuthWork().get(0).getRunAttemptCount() == 1 && reAuthWork().get(0).getState() == WorkInfo.State.ENQUEUED);
        assertFalse(home.isFinishing());
        assertEquals("alice", session.app().getSession().userName);
    }

    private List<WorkInfo> reAuthWork() {
        try {
            return WorkManager.getInstance(session.app()).getWorkInfosByTag(ReAuthWorker.class.getName()).get();
        } catch (ExecutionException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private AlarmManager alarms() {
        return (AlarmManager) session.app().getSystemService(Context.ALARM_SERVICE);
    }

    /** Lets the sender's next round come (every 15 s) and waits until the stand-in holds this many pings. */
    private JsonArray waitForPings(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        JsonArray pings = session.server.data().getAsJsonArray("gpsPings");
        waitUntil(count + " pings", () -> pings.size() == count);
        return pings;
    }
}
