/*
 * Schedules one-shot reminder alarms for running forms through AlarmManager and turns each firing
 * into either an in-app event or a notification. setNewAlarm takes a fresh request code, cancels
 * the form's earlier alarm and records the new code in default SharedPreferences under
 * "Alarm-<formId>-<storeId>". onReceive then re-arms the same code with setAlarm each time it
 * fires, so the reminder repeats until it is cancelled. The notification's Snooze button
 * broadcasts back to onReceive with the SNOOZE action, which pushes the next firing 15 minutes
 * out. The id counter and the foreground flag are static, so every receiver instance shares them.
 */
package com.syvitor.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.eventbus.RunningFormEvent;
import com.syvitor.ui.authentication.LoginActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import timber.log.Timber;

public class FormAlarmManager extends BroadcastReceiver {

    public static final String TAG = "FormAlarmManager";
    /**
     * Extra keys written by setNewAlarm, setAlarm and showNotification and read back under the
     * same names in onReceive and by LoginActivity.
     */
    public final static String STORE_ID = "STORE_ID";
    public final static String STORE_NAME = "STORE_NAME";

    public final static String FORM_ID = "FORM_ID";
    public final static String FORM_NAME = "FORM_NAME";
    /**
     * Also used as the intent action of the snooze broadcast; onReceive compares the action to it
     * ignoring case.
     */
    public final static String SNOOZE = "SNOOZE";
    public final static String DISMISS = "DISMISS";
    public final static String MINUTES = "MINUTES";
    public final static String ALARM_ID = "ALARM_ID";
    /**
     * onReceive reads this to choose between posting a RunningFormEvent and showing a
     * notification. It starts false, so reminders appear as notifications until
     * setForeground(true) is called.
     */
    public static boolean appInForeground;
    /**
     * The last id taken. A new process starts above every id still stored under an
     * "Alarm-<formId>-<storeId>" key, so a pending alarm's request code is not handed out again.
     * Ids start at 1, never 0.
     */
    private static int currentAlarmId = 0;

    /**
     * The scan runs only while the counter is still 0, and only Integer values under keys starting
     * with "Alarm-" count. If no key exists the counter stays 0, and getNewAlarmId then raises it
     * to 1. Example: stored values 4 and 9 leave the counter at 9, so the next id is 10.
     */
    private static synchronized void seedAlarmId() {
        if (currentAlarmId != 0) return;
        for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(SyviTorApplication.getInstance()).getAll().entrySet()) {
            if (entry.getKey().startsWith("Alarm-") && entry.getValue() instanceof Integer) {
                currentAlarmId = Math.max(currentAlarmId, (Integer) entry.getValue());
            }
        }
    }

    /**
     * Seeding first keeps the increment above every stored id. The class lock makes the seed, read
     * and increment one step across threads.
     */
    private static synchronized int getNewAlarmId() {
        seedAlarmId();
        return ++currentAlarmId;
    }

    /**
     * The field is static, so the value applies to every receiver instance the system creates for
     * a broadcast.
     */
    public static synchronized void setForeground(boolean appInForeground) {
        FormAlarmManager.appInForeground = appInForeground;
    }

    @Override
    public synchronized void onReceive(final Context context, final Intent intent) {

        String tag = "mi:running_form";
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wl.acquire(1);

        // These are read under the same keys the alarm and snooze intents were built with. The
        // action is null for a scheduled firing and SNOOZE for the notification button.
        int storeId = intent.getExtras().getInt(STORE_ID);
        long formId = intent.getExtras().getLong(FORM_ID);
        String formName = intent.getExtras().getString(FORM_NAME);
        int alarmId = intent.getExtras().getInt(ALARM_ID);
        int minutes = intent.getExtras().getInt(MINUTES);
        String action = intent.getAction();

        ((NotificationManager)SyviTorApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        // The pending alarm with this request code is cancelled and replaced by one 15 minutes
        // out. The form's stored key still holds the same id, so cancelAlarm(formId, storeId)
        // still finds it.
        if (SNOOZE.equalsIgnoreCase(action)) {
            cancelAlarm(alarmId);
            setAlarm(formId, formName, storeId, minutes, alarmId, true);
        } else {
            // Reset the alarm for the next occurrence.
            setAlarm(formId, formName, storeId, minutes, alarmId, false);
            // In the foreground the running form is announced on the default EventBus instead of
            // posting a notification.
            if (appInForeground) {
                EventBus.getDefault().post(new RunningFormEvent((int)formId, formName, storeId,alarmId,minutes));

            } else {
                showNotification(formId, formName, storeId, minutes, alarmId);
            }
        }

        wl.release();

    }

    /**
     * Starts a new repeating reminder for a form and store. The id is taken before the minutes
     * check, so a call with minutes of zero or less uses up an id and schedules nothing. In that
     * case the stored key and any earlier alarm are left untouched.
     */
    public synchronized void setNewAlarm(long formId, String formName, int storeId, int minutes) {

        int alarmId = getNewAlarmId();
        Timber.tag(TAG).d("setNewAlarm() called with: alarmId = [" + alarmId + "], formId = [" + formId + "], formName = [" + formName + "], storeId = [" + storeId + "], minutes = [" + minutes + "]");
        if (minutes <= 0) return;
        Context context = SyviTorApplication.getInstance();
        // The form's earlier alarm (scheduled again at each login) is cancelled, so it does not
        // keep reminding under an id that no key points to any more.
        int earlierAlarmId = PreferenceManager.getDefaultSharedPreferences(context).getInt("Alarm-" + formId + "-" + storeId, 0);
        // A result of 0 means no key was stored, because ids start at 1.
        if (earlierAlarmId != 0) {
            cancelAlarm(earlierAlarmId);
        }
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, FormAlarmManager.class);
        i.putExtra(STORE_ID, storeId);
        i.putExtra(FORM_ID, formId);
        i.putExtra(FORM_NAME, formName);
        i.putExtra(MINUTES, minutes);
        i.putExtra(ALARM_ID, alarmId);
        // On API level R and later the PendingIntent is created immutable. Earlier levels use
        // FLAG_UPDATE_CURRENT, so a reused request code takes on these extras.
        int FLAG_IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code alarmId is what tells these alarms apart. The intents differ only in
        // extras, which PendingIntent matching ignores, so cancelAlarm(alarmId) can rebuild a
        // matching PendingIntent without them.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, i, FLAG_IMMUTABLE);

        // Example: minutes = 30 gives 30 * 60 * 1000 = 1,800,000 ms after now. RTC_WAKEUP uses
        // wall-clock time and wakes the device, and set() may deliver late on newer platforms
        // because it is inexact.
        long alarmTime = System.currentTimeMillis() + (minutes * 60 * 1000);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                alarmTime, pendingIntent);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SyviTorApplication.getInstance());
        SharedPreferences.Editor editor = pref.edit();
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // id, so a later seed or lookup in this process sees it.
        editor.putInt("Alarm-" + formId + "-" + storeId, alarmId);
        editor.apply();
    }

    //TODO: Remove duplicated code
    public synchronized void setAlarm(long formId, String formName, int storeId, int minutes, int alarmId, boolean snooze) {
        Timber.tag(TAG).d("setAlarm() called with: formId = [" + formId + "], storeId = [" + storeId + "], minutes = [" + minutes + "], alarmId = [" + alarmId + "], snooze = [" + snooze + "]");
        if (minutes <= 0) return;
        Context context = SyviTorApplication.getInstance();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, FormAlarmManager.class);
        i.putExtra(STORE_ID, storeId);
        i.putExtra(FORM_NAME, formName);
        i.putExtra(FORM_ID, formId);
        i.putExtra(MINUTES, minutes);
        i.putExtra(ALARM_ID, alarmId);
        int FLAG_IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, i, FLAG_IMMUTABLE);

        long snoozeMinutes = 15L;
        // Example: with minutes = 45 and snooze true, the alarm fires in 15 * 60000 = 900,000 ms;
        // with snooze false it fires in 2,700,000 ms. The MINUTES extra stays 45 either way, so
        // the firing after a snooze returns to the normal interval.
        long alarmMinutes = snooze ? snoozeMinutes : minutes;
        long alarmTime = System.currentTimeMillis() + alarmMinutes * 60000L;

        alarmManager.set(AlarmManager.RTC_WAKEUP,
                alarmTime, pendingIntent);
    }

    /**
     * Cancels by request code alone. The bare intent has no action, so it matches the scheduled
     * alarms but not the SNOOZE broadcast. The stored "Alarm-" key is left in place.
     */
    public synchronized void cancelAlarm(int alarmId) {
        Timber.tag(TAG).d("cancelAlarm() called with: alarmId = [" + alarmId + "]");
        Context context = SyviTorApplication.getInstance();
        int FLAG_IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, new Intent(context, FormAlarmManager.class), FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Looks up the form's id under its key, cancels that alarm, then removes the key with
     * commit(), which writes synchronously. A missing key gives id 0, which getNewAlarmId never
     * hands out.
     */
    public synchronized void cancelAlarm(long formId, int storeId) {
        Timber.tag(TAG).d("cancelAlarm() called with: formId = [" + formId + "], storeId = [" + storeId + "]");
        String savedAlarmKey = "Alarm-" + formId + "-" + storeId;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SyviTorApplication.getInstance());
        int alarmId = pref.getInt(savedAlarmKey, 0);
        Context context = SyviTorApplication.getInstance();
        int FLAG_IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0;
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, new Intent(context, FormAlarmManager.class), FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        SharedPreferences.Editor editor = pref.edit();
        editor.remove(savedAlarmKey);
        editor.commit();
    }

    /**
     * Covers ids 1..currentAlarmId; a new process starts at the highest stored id.
     */
    public synchronized void cancelAllAlarms() {
        seedAlarmId();
        // Ids are handed out by increment only, so this range contains every id issued in this
        // process or seeded from preferences. No "Alarm-" keys are removed here.
        for (int i = 1; i <= currentAlarmId; i++) {
            cancelAlarm(i);
        }
    }

    /**
     * Builds the background reminder. Tapping it opens LoginActivity in a fresh task with the form
     * extras and ACTION set to RUNNING_FORM. Its Snooze action broadcasts back to onReceive.
     */
    private synchronized void showNotification(long formId, String formName, int storeId, int minutes, int alarmId) {
        Timber.tag(TAG).d("showNotification() called with: formId = [" + formId + "], storeId = [" + storeId + "], minutes = [" + minutes + "], alarmId = [" + alarmId + "]");

        NotificationManager nm = (NotificationManager)SyviTorApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(SyviTorApplication.getInstance(), LoginActivity.class);
        intent.putExtra(FORM_ID, formId);
        intent.putExtra(FORM_NAME, formName);
        intent.putExtra(STORE_ID, storeId);
        intent.putExtra("ACTION","RUNNING_FORM");


        // SDK_INT above 10 means API 11 or later, where FLAG_ACTIVITY_CLEAR_TASK exists; that flag
        // clears the existing task before LoginActivity starts.
        if (Build.VERSION.SDK_INT > 10) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(SyviTorApplication.getInstance());
        stackBuilder.addParentStack(LoginActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means each reminder overwrites the extras of the
        // one content PendingIntent, so the tap opens the most recently notified form.
        int FLAG_IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, FLAG_IMMUTABLE);

        // The SNOOZE action makes this intent differ from the alarm intents, so its request code 1
        // does not collide with alarm id 1. It carries ALARM_ID and MINUTES so onReceive can
        // cancel and re-arm the right alarm.
        Intent snoozeIntent = new Intent(SyviTorApplication.getInstance(), FormAlarmManager.class);
        snoozeIntent.setAction(SNOOZE);
        snoozeIntent.putExtra(FORM_ID, formId);
        snoozeIntent.putExtra(FORM_NAME, formName);
        snoozeIntent.putExtra(STORE_ID, storeId);
        snoozeIntent.putExtra(MINUTES, minutes);
        snoozeIntent.putExtra(ALARM_ID, alarmId);

        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // The fixed request code 1 with FLAG_UPDATE_CURRENT keeps a single snooze target at a
        // time, matching the single notification slot 0.
        PendingIntent snoozePendingIntent =
                PendingIntent.getBroadcast(SyviTorApplication.getInstance(), 1, snoozeIntent, flags);

        String contentTitle = SyviTorApplication.getInstance().getString(R.string.reminder);
        String contentText = "The " + formName + " Form is still running.";

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(SyviTorApplication.getInstance())
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher) //Set icon to be displayed in the 'ticker'
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setVibrate(new long[] { 1000, 1000})
                .setSound(alarmSound)
                .addAction(new NotificationCompat.Action(0, "Snooze", snoozePendingIntent))
                .addAction(new NotificationCompat.Action(0, "Go to form ", resultPendingIntent));
        // Notification channels exist from API level O. Creating an existing channel again with
        // the same values has no effect, so this runs on every reminder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("SYVITOR_CHANNEL_ID", "Mobile Insight", NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
            builder.setChannelId("SYVITOR_CHANNEL_ID");
        }

        Notification n = builder.build();
        // Id 0 replaces any reminder already shown; onReceive cancels the same id.
        nm.notify(0, n);
    }
}
