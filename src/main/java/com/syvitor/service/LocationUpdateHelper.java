package com.syvitor.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts and stops the background GPS pings: the AlarmReceiver chain that runs GpsPingService
 * every interval, and GpsPingSenderService, which sends the queued pings.
 */
public class LocationUpdateHelper {

    private LocationUpdateHelper() {
    }

    /**
     * Takes a first fix now, then one every intervalMillis.
     */
    public static void start(Context context, long intervalMillis) {
        Intent alarm = new Intent(context, AlarmReceiver.class);
        alarm.putExtra(AlarmReceiver.DELAY_KEY, intervalMillis);
        context.sendBroadcast(alarm);

        context.startService(new Intent(context, GpsPingSenderService.class));
    }

    public static void stop(Context context) {
        // Extras are not part of PendingIntent matching, so this finds the alarm AlarmReceiver set.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, AlarmReceiver.REQUEST_CODE,
                new Intent(context, AlarmReceiver.class),
                Build.VERSION.SDK_INT >= 30 ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();

        context.stopService(new Intent(context, GpsPingSenderService.class));
    }
}
