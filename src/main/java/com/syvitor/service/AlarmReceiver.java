/*
 * Keeps a repeating wake-up going with one-shot alarms and starts GpsPingService on each one.
 * Every time the alarm fires, onReceive reads the delay carried in the intent, sets the next alarm
 * with that same delay, and then starts the service while holding a wake lock. The interval
 * therefore repeats unchanged until another caller schedules a different delay.
 */
package com.syvitor.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

import timber.log.Timber;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    public static final String DELAY_KEY = "DELAY_KEY";
    public static final int REQUEST_CODE = 12345;
    private static final String TAG = "ALARM_RECEIVER";
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.tag(TAG).d("onReceive");

        // A missing extra gives 60000 ms, one minute. The value read here is written back into the
        // next alarm's intent, so an interval set once carries forward.
        long delay = intent.getLongExtra(DELAY_KEY, 60000L);
        // The next alarm is set before the service is started, so the chain does not depend on the
        // service starting.
        scheduleNextWakeUp(context, delay);

        Intent startServiceIntent = new Intent(context, GpsPingService.class);
        startWakefulService(context, startServiceIntent);
    }


    void scheduleNextWakeUp(Context context, long inTimeMillis) {

        Timber.tag(TAG).d("scheduleNextWakeUp in " + inTimeMillis + "ms");
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(DELAY_KEY, inTimeMillis);

        final PendingIntent alarmIntent;
        // A fixed REQUEST_CODE with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a new alarm replaces the pending one rather than adding another.
        if (Build.VERSION.SDK_INT >= 30) { // Android R | API 30
            // Use FLAG_IMMUTABLE for declared Intents.
            alarmIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            alarmIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Wall-clock time to match RTC_WAKEUP. For example, a delay of 60000 fires one minute from
        // now.
        long nextAlarmTime = System.currentTimeMillis() + inTimeMillis;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setExactAndAllowWhileIdle still fires in Doze. Older versions fall back to setExact, or
        // to plain set before KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    nextAlarmTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);
        }
    }
}
