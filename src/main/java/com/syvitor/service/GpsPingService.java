package com.syvitor.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Tasks;
import com.syvitor.model.GpsPing;
import com.syvitor.model.GpsPingQueue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Started by AlarmReceiver under its wake lock: takes one location fix, keeps it as the last
 * known location and queues it as a GpsPing for GpsPingSenderService. As GetLocationTask, it asks
 * the fused client where Google Play services are there, and the platform's LocationManager too.
 */
public class GpsPingService extends IntentService {

    private static final String TAG = "GPS_PING_SERVICE";
    private static final long FIX_TIMEOUT_SECONDS = 30;

    private static volatile Location lastKnownLocation;

    public GpsPingService() {
        super("GpsPingService");
    }

    /**
     * The latest fix taken here, or null before the first one.
     */
    public static Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Timber.tag(TAG).d("no location permission");
                return;
            }
            Location location = null;
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                location = Tasks.await(LocationServices.getFusedLocationProviderClient(this)
                        .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null), FIX_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
            if (location == null) {
                location = platformFix();
            }
            if (location == null) {
                Timber.tag(TAG).d("no location fix");
                return;
            }
            lastKnownLocation = location;
            GpsPingQueue.push(new GpsPing(location.getLatitude(), location.getLongitude()), this);
        } catch (Exception e) {
            Timber.tag(TAG).e("onHandleIntent: " + e.getMessage());
        } finally {
            if (intent != null) {
                AlarmReceiver.completeWakefulIntent(intent);
            }
        }
    }

    /**
     * The platform's current fix from GPS, or from the network when GPS is off.
     */
    private Location platformFix() throws InterruptedException {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        Location[] fix = new Location[1];
        CountDownLatch fixed = new CountDownLatch(1);
        LocationManagerCompat.getCurrentLocation(manager, provider, null, Runnable::run, location -> {
            fix[0] = location;
            fixed.countDown();
        });
        fixed.await(FIX_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return fix[0];
    }
}
