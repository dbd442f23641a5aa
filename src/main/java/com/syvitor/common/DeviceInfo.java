/*
 * Static helpers that read device state for diagnostics: memory totals and availability,
 * per-process memory, battery charge and temperature, and whether the GPS provider is on. Each
 * call queries the system afresh and keeps no state, so values reflect the moment of the call.
 */
package com.syvitor.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import timber.log.Timber;

public class DeviceInfo {

    public static int elapsedRealtimeSeconds() {
        long time = SystemClock.elapsedRealtime();
        return (int) (time % 60);
    }

    public static int elapsedUptimeSeconds() {
        long time = SystemClock.uptimeMillis();
        return (int) (time % 60);
    }

    public static long getTotalMemoryInMB() {
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // Runs a shell command and reads /proc/meminfo line by line until it reaches the
            // MemTotal line.
            process = Runtime.getRuntime().exec("cat /proc/meminfo");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            long kb;

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.indexOf("MemTotal:") < 0) {
                    continue;
                }
                Timber.tag("MemTotal").e(line);
                // A line such as "MemTotal:   3809876 kB" splits on runs of spaces into
                // "MemTotal:", "3809876" and "kB"; index 1 is the kilobyte count, and 3809876 /
                // 1024 gives 3720 MB.
                kb = Long.parseLong(line.trim().split("[ ]+")[1]);
                return kb / 1024;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return, so the reader is closed and the
            // child process is destroyed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        // Returns 0 when the MemTotal line is absent or reading fails.
        return 0;
    }

    public static long getAvailableMemoryInMB(Context context) {
        final ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Timber.tag("MI").i(" memoryInfo.availMem " + memoryInfo.availMem / 0x100000L + "\n");
        Timber.tag("MI").i(" memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
        Timber.tag("MI").i(" memoryInfo.threshold " + memoryInfo.threshold / 0x100000L + "\n");
        // 0x100000 is 1,048,576 bytes per megabyte, so 2,147,483,648 available bytes give 2048.
        return memoryInfo.availMem / 0x100000L;
    }

    public static Debug.MemoryInfo interogateMemory(Context context) {
        final ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for one process id, our own, so the result array has one entry, taken at index 0.
        return activityManager.getProcessMemoryInfo( new int[] { android.os.Process.myPid() } )[0];
    }

    public static float getBatteryChargeStatus(Context context) {
        // Registering with a null receiver returns the last sticky battery broadcast without
        // keeping any receiver registered.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Charge is level divided by scale, for example 45 / 100 = 0.45.
        return ((float) level) / scale;
    }

    public static int getBatteryTemperature(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Returns -1 when the broadcast carries no temperature extra.
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
    }


    public static boolean isGPSEnabled(Context context) {
        // Reports only the GPS provider; the network provider is not considered here.
        return (isGpsProviderEnabled(context));
    }

    private static boolean isGpsProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    private static boolean isGpsNetworkProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
