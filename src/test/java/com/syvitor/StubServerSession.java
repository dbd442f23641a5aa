package com.syvitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.syvitor.calendar.CalendarView;
import com.syvitor.common.SyviTorApplication;
import com.google.android.material.navigation.NavigationView;
import com.syvitor.stub.StubServer;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.StoreSummaryActivity;
import com.syvitor.ui.activities.ActivityCalendarFragment;
import com.syvitor.ui.calendar.CalendarFragment;
import com.syvitor.ui.form.AdHocFormListActivity;
import com.syvitor.ui.form.FormDetailsActivity;
import com.syvitor.ui.form.StoreFormListActivity;
import com.syvitor.ui.form.TodayFragment;
import com.syvitor.ui.SplashActivity;
import com.syvitor.ui.authentication.LoginActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the server's stand-in on loopback, points the app at it through its own
 * serviceUrl setting, and drives screens the way a user does.
 */
public class StubServerSession extends ExternalResource {

    public StubServer server;
    /** The stand-in of the running test (each test has its own app process), for the static helpers. */
    private static StubServer current;
    /** The app's running services by class name, as the system keeps them. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** The controllers of the activities opened, to take them through their lifecycle. */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /** The JVM's default time zone, which the app may change (Visit.setStartTime) and a new process would not see. */
    private TimeZone timeZone;

    @Override
    protected void before() throws Throwable {
        timeZone = TimeZone.getDefault();
        server = new StubServer(Paths.get("stubs/server-data.json"));
        server.start(0);
        current = server;
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(SyviTorApplication.SHARED_PREFERENCE_SERVICE_URL, "127.0.0.1:" + server.port())
                .commit();
    }

    @Override
    protected void after() {
        services.values().forEach(ServiceController::destroy);
        server.stop();
        TimeZone.setDefault(timeZone);
    }

    public SyviTorApplication app() {
        return (SyviTorApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As on a phone, the app's process bears its package's name (Robolectric leaves
     * ApplicationInfo.processName empty), so WorkManager runs the work enqueued from now on in the
     * app's process, at once or when its period comes.
     */
    public void runWorkInTheAppsProcess() {
        app().getApplicationInfo().processName = app().getPackageName();
    }

    /**
     * Does the system's part for the services the app started or stopped since the last call,
     * which Robolectric only records: one instance a class, created on its first start and
     * destroyed when stopped; an IntentService is waited for until it has handled its intent.
     */
    public void runStartedServices() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent stopped = shadowOf(app()).getNextStoppedService(); stopped != null; stopped = shadowOf(app()).getNextStoppedService()) {
            ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null; intent = shadowOf(app()).getNextStartedService()) {
            Intent started = intent;
            ServiceController<? extends Service> service = services.computeIfAbsent(started.getComponent().getClassName(), name -> {
                try {
                    return Robolectric.buildService(app().getClassLoader().loadClass(name).asSubclass(Service.class), started).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            service.withIntent(started).startCommand(0, 1);
            if (service.get() instanceof IntentService) {
                waitUntil(started.getComponent().getShortClassName(), () -> shadowOf(service.get()).isStoppedBySelf());
                services.remove(started.getComponent().getClassName()).destroy();
            }
        }
    }

    /** Waits until the app's background work (HttpService's loaders) is done and what it posted is handled. */
    public static void waitForBackgroundWork() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ((SyviTorApplication) RuntimeEnvironment.getApplication()).getExecutorService();
        waitUntil("the background work", () -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    /**
     * A phone on a working network: Robolectric's default network has no tested internet access
     * (NET_CAPABILITY_VALIDATED), which WorkManager's network constraint waits for.
     */
    public void onAWorkingNetwork() {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** A phone with a strong biometric enrolled: Robolectric's biometric shadows stand for its sensor. */
    public void enrolBiometrics() {
        ShadowBiometricManager sensor = Shadow.extract(app().getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(true);
        sensor.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    /**
     * The phone's location: the app may read it, GPS is on, and it reports a fix here, now, to the
     * app's listeners and as its last known location.
     */
    public void standAt(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
    }

    /** The launcher's start: SplashActivity, then the login screen it opens. */
    public LoginActivity startAtLoginScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        controllers.put(splash.get(), splash);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
        controllers.put(login.get(), login);
        return login.get();
    }

    /** Signs in from the login screen and opens the home screen it leads to. */
    public MainActivity signInToHome(String username, String password) {
        LoginActivity login = startAtLoginScreen();
        signIn(login, username, password);
        return homeAfter(login);
    }

    /** The home screen the login screen opens, once its TodayFragment shows. */
    public static MainActivity homeAfter(LoginActivity login) {
        MainActivity home = opened(login, MainActivity.class);
        // The login screen finished as it opened the home screen, and goes away as on a phone: it hears no more sign-ins.
        if (controllers.containsKey(login)) {
            controllers.get(login).pause().stop().destroy();
        }
        waitUntil("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof TodayFragment);
        return home;
    }

    /** Logs out from the drawer, confirms, and returns the login screen it opens. */
    public static LoginActivity logOut(MainActivity home) {
        tapDrawerItem(home, R.id.nav_logout);
        Dialog confirm = waitForDialog("the logout confirmation");
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the login screen", home::isFinishing);
        // The finished home screen goes away, as on a phone, and hears no more of the app's events.
        controllers.get(home).pause().stop().destroy();
        return opened(home, LoginActivity.class);
    }

    /**
     * Opens a store's summary with the intent a store row of the home screen's lists starts; the
     * controller lets a test stop and restart it, as the screens it opens do on a phone.
     */
    public static ActivityController<StoreSummaryActivity> openStoreSummary(MainActivity home, int storeId) {
        Intent row = new Intent(home, StoreSummaryActivity.class).putExtra("groupId", 0).putExtra("storeId", storeId)
                .putExtra("inStore", false);
        ActivityController<StoreSummaryActivity> summary = Robolectric.buildActivity(StoreSummaryActivity.class, row).setup();
        controllers.put(summary.get(), summary);
        return summary;
    }

    /**
     * Opens the calendar from the drawer (the activity calendar for a user with ACTIVITY) and picks
     * the first device calendar to keep the events in.
     */
    public static CalendarView openCalendar(MainActivity home) {
        tapDrawerItem(home, R.id.nav_calendar);
        waitUntil("the calendar", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof CalendarFragment
                || home.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof ActivityCalendarFragment);
        AlertDialog picker = (AlertDialog) waitForDialog("the calendar picker");
        shadowOf(picker.getListView()).performItemClick(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return home.findViewById(R.id.calendar_view);
    }

    /** Taps the day's cell in the month grid. */
    public static void tapDay(CalendarView month, LocalDate day) {
        Calendar start = month.getVisibleStartDate();
        LocalDate first = LocalDate.of(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));
        int index = (int) ChronoUnit.DAYS.between(first, day);
        float dp = month.getResources().getDisplayMetrics().density;
        float x = month.getWidth() / 7f * (index % 7 + 0.5f);
        float y = dp * (48 + 28 + 44 * (index / 7 + 0.5f));
        long now = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows listed under the month for the selected day, each as its adapter draws it (the screen has room for few). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<String> dayRows(Activity home) {
        RecyclerView list = home.findViewById(R.id.listview);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(R.id.event_title)).getText().toString());
        }
        return rows;
    }

    /** Taps the view that opens a date picker, sets the day and confirms. */
    public static void pickDate(Activity activity, int button, LocalDate day) {
        activity.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view that opens a time picker, sets the time and confirms. */
    public static void pickTime(Activity activity, int button, int hour, int minute) {
        activity.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user leaves the app (the home button): each of its screens stops, and once the system's
     * delay has passed the app's process counts as in the background.
     */
    public static void leaveTheApp() {
        for (Map.Entry<Activity, ActivityController<?>> screen : controllers.entrySet()) {
            Lifecycle.State state = ((LifecycleOwner) screen.getKey()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                screen.getValue().pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                screen.getValue().stop();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps an item of the home screen's navigation drawer. */
    public static void tapDrawerItem(MainActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the app starts an activity of this type and builds it from its intent. Other
     * started intents before it, such as the system's permission requests, are passed over.
     */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        return openedController(from, type).get();
    }

    /** As opened, with the controller that drives the screen's later life (pause, back). */
    public static <T extends Activity> ActivityController<T> openedController(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // The screen starts before the replies to the calls it makes come back, as on a phone.
        current.hold();
        try {
            ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
            controllers.put(controller.get(), controller);
            return controller;
        } finally {
            current.release();
        }
    }

    /** Taps the home screen's ad hoc action: the ad hoc forms' list opens, and its compliance warning is dismissed. */
    public static AdHocFormListActivity openAdHocForms(MainActivity home) {
        home.findViewById(R.id.start_adhoc_action).performClick();
        AdHocFormListActivity list = openedController(home, AdHocFormListActivity.class).get();
        waitForDialog("the compliance warning").dismiss();
        return list;
    }

    /** Taps the list's row with this title and waits for the form it opens to show its fields. */
    public static FormDetailsActivity openForm(Activity list, String title) {
        return openFormController(list, title).get();
    }

    /** As openForm, with the controller that drives the form's later life. */
    public static ActivityController<FormDetailsActivity> openFormController(Activity list, String title) {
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
        ActivityController<FormDetailsActivity> form = openedController(list, FormDetailsActivity.class);
        waitUntil("the form's fields", () -> ((ViewGroup) form.get().findViewById(R.id.fieldsContainer)).getChildCount() > 1);
        return form;
    }

    /**
     * The user is back on an activity once the one it started has finished: it stops, restarts,
     * gets the result when one was set, and resumes, as on a phone.
     */
    public static void backTo(Activity activity, Activity finished) {
        backFromOtherApp(activity, finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * The user is back on an activity from the screen its request opened, in this app or another
     * (the camera, the scanner): it stops, restarts, gets the result when there is one, and resumes.
     */
    public static void backFromOtherApp(Activity activity, Intent request, int resultCode, Intent result) {
        ActivityController<?> controller = controllers.get(activity);
        controller.pause().stop().restart();
        if (result != null) {
            shadowOf(activity).receiveResult(request, resultCode, result);
        }
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the first of today's visits on the home screen (Maple Street Market) and opens its form list. */
    public static StoreFormListActivity startTodaysVisit(MainActivity home) {
        RecyclerView events = home.findViewById(R.id.events_list);
        waitUntil("today's visits", () -> events.getChildCount() > 0 && events.getChildAt(0).findViewById(R.id.event_action).getVisibility() == View.VISIBLE);
        events.getChildAt(0).findViewById(R.id.event_action).performClick();
        return opened(home, StoreFormListActivity.class);
    }

    /** Types the credentials on the login screen and presses its sign-in button. */
    public static void signIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        button(login, login.getString(R.string.login_action)).performClick();
    }

    /** The dialog shown last, once it is showing. */
    public static Dialog waitForDialog(String what) {
        waitUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** A dialog showing this message, once it shows (others, such as a progress dialog or a later prompt, are passed over). */
    public static Dialog waitForMessage(String message) {
        Dialog[] found = new Dialog[1];
        waitUntil("the message " + message, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
                if (text != null && message.contentEquals(text.getText())) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of a dialog's message. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The visible button with this text. */
    public static Button button(Activity activity, String text) {
        Button button = findButton(activity.getWindow().getDecorView(), text);
        assertNotNull("button " + text, button);
        return button;
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The submitted visit with this formVisitId among those the stand-in holds. */
    public JsonObject visit(int formVisitId) {
        for (JsonElement visit : server.data().getAsJsonArray("visits")) {
            if (visit.getAsJsonObject().get("formVisitId").getAsInt() == formVisitId) {
                return visit.getAsJsonObject();
            }
        }
        throw new AssertionError("no visit " + formVisitId);
    }

    /** The answer to the form's field with this id among a submitted visit's fieldData. */
    public static JsonObject answer(JsonObject visit, int fieldId) {
        for (int i = 0; i < visit.getAsJsonArray("fieldData").size(); i++) {
            JsonObject answer = visit.getAsJsonArray("fieldData").get(i).getAsJsonObject();
            if (answer.get("formFieldId").getAsInt() == fieldId) {
                return answer;
            }
        }
        throw new AssertionError("no answer to field " + fieldId);
    }

    /** The text box of the field with this label: the view after the label's row. */
    public static EditText textField(FormDetailsActivity form, String label) {
        ViewGroup fields = form.findViewById(R.id.fieldsContainer);
        for (int i = 0; i < fields.getChildCount() - 1; i++) {
            if (withText(fields.getChildAt(i), label) != null && fields.getChildAt(i + 1) instanceof EditText) {
                return (EditText) fields.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no text field " + label);
    }

    /** The view showing this text, in the tree under root. */
    public static View withText(View root, String text) {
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

    /** The texts of one view of each row a list shows. */
    public static List<String> rows(RecyclerView list, int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) row.findViewById(viewId)).getText().toString());
        }
        return texts;
    }
}
