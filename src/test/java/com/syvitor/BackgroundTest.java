package com.syvitor;

import static com.syvitor.StubServerSession.signIn;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitor.manager.AuthentManager;
import com.syvitor.model.GpsPingQueue;
import com.syvitor.service.AlarmReceiver;
import com.syvitor.service.GpsPingService;
import com.syvitor.service.ReAuthWorker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    public void theAlarmTakesTheDevicesLocationAndTheSenderDeliversItOnce() {
        deviceAt(45.7640, 4.8357);
        session.signInToHome("alice", "Field#2026");
        session.runStartedServices();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(15 * 60_000L, shadowOf(alarm.operation).getSavedIntent().getLongExtra(AlarmReceiver.DELAY_KEY, 0));
        waitForPings(1);

        deviceAt(45.7702, 4.8490);
        shadowOf(alarms()).fireAlarm(alarm);
        session.runStartedServices();
        assertEquals(45.7702, GpsPingService.getLastKnownLocation().getLatitude(), 0);
        JsonObject ping = waitForPings(2).get(1).getAsJsonObject();
        assertEquals(45.7702, ping.get("latitude").getAsDouble(), 0);
        assertEquals(4.8490, ping.get("longitude").getAsDouble(), 0);
        assertEquals("alice", ping.get("username").getAsString());
        waitUntil("the sent ping to leave the queue", () -> GpsPingQueue.getFirst(session.app()) == null);
    }

    @Test
    public void withPingsNotAllowedTheLocationIsTakenButNothingQueued() {
        session.server.data().getAsJsonObject("gpsPingConfig").getAsJsonObject("1").addProperty("gpsPingAllowed", false);
        deviceAt(45.7640, 4.8357);
        session.signInToHome("alice", "Field#2026");
        session.runStartedServices();

        assertEquals(45.7640, GpsPingService.getLastKnownLocation().getLatitude(), 0);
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

    private List<WorkInfo> reAuthWork() {
        try {
            return WorkManager.getInstance(session.app()).getWorkInfosByTag(ReAuthWorker.class.getName()).get();
        } catch (ExecutionException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's location permission granted, and the phone at this place now. */
    private void deviceAt(double latitude, double longitude) {
        shadowOf(session.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) session.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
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
