/*
 * Gets one device location on a background task, mixing the fused location client with the
 * platform GPS and network providers. onPreExecute registers listeners and records a request time,
 * or stores a ServiceException when neither provider is on; doInBackground then polls once a
 * second for up to 20 seconds until a fix is marked accurate, unregisters everything, and returns
 * the best fix. With no live fix it falls back to a last-known GPS or network fix taken within
 * five minutes of the start, or returns a timeout ServiceException. The location and accuracy
 * fields are written by callbacks on the looper thread and read by the polling thread.
 */
package com.syvitor.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.syvitor.R;
import com.syvitor.gcm.AnalyticsUtil;
import com.syvitor.service.ServiceException;

import timber.log.Timber;

public class GetLocationTask extends BaseTask<Void> implements LocationListener {

    private static final String TAG = GetLocationTask.class.getSimpleName();
    /**
     * Five minutes in milliseconds, used both as the freshness window for last-known fixes and as
     * the "significantly newer" gap.
     */
    private static final int FIVE_MINUTES = 300000;
    /**
     * Accuracy radius in metres; a smaller value is more accurate.
     */
    private static final int PREFERED_GPS_ACCURACY = 100;
    private static final int TIMEOUT = 20000; // 20 seconds

    private LocationManager locationManager;
    private Location location;
    private ServiceException serviceException;
    private long requestTimestamp;
    /**
     * Set by either callback path; it ends the polling loop before the timeout.
     */
    private boolean accurateGpsAquired = false;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    public GetLocationTask(Context applicationContext, int callbackId, String taskId) {
        super(applicationContext, GetLocationTask.class.getSimpleName(), callbackId, taskId);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Throws when no test provider is registered, so the exception is caught and only
            // printed.
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission nothing is registered and serviceException stays
            // null, so doInBackground waits the full timeout and then returns the timeout
            // exception because the fallback needs a permission too.
            return;
        }
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(appContext);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Each fused result is first compared through onLocationChanged, then stored
                // unconditionally as the current location; fused fixes under 20 m also end the
                // wait.
                onLocationChanged(locationResult.getLastLocation());
                location = locationResult.getLastLocation();
                Timber.tag("GPS").e("onLocationResult: " + location.getAccuracy());

                if (location.getAccuracy()<20) {
                    accurateGpsAquired = true;
                }
            }
        };
        // Callbacks run on the looper of the thread calling onPreExecute, so that thread must have
        // one.
        fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
        if (isGpsEnabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0,
                    0,
                    this);
        }
        if (isNetworkEnabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0,
                    this);
        }

        if (!isGpsEnabled && !isNetworkEnabled) {
            serviceException = new ServiceException(appContext.getString(R.string.the_phones_gps_must_be_enabled));
        } else {
            String requestLabel = "REQUEST";
            requestTimestamp = System.currentTimeMillis();
            // The request time is stamped only when a provider is on; it is the base for the
            // duration reported after the wait.
            AnalyticsUtil.sendEvent("Location", requestLabel, "time_stamp", requestTimestamp);
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        if (serviceException != null) {
            removeFusedUpdates();
            return serviceException;
        }

        long started = System.currentTimeMillis();

        // Sleeps in one-second steps, so the loop may run up to about one second past the
        // 20-second timeout.
        while (!accurateGpsAquired && System.currentTimeMillis() - started < TIMEOUT){
            SystemClock.sleep(1000);
        }
        String currentLabel = accurateGpsAquired ? "RECEIVED_GPS_ACCURACY" : "RECEIVED";
        AnalyticsUtil.sendEvent("Location", currentLabel, "duration", System.currentTimeMillis() - requestTimestamp);
        // Unregister the listener
        locationManager.removeUpdates(this);
        // Both listener types are removed before returning so no more callbacks change the
        // location after the result is chosen.
        removeFusedUpdates();

        if (location != null) {
            // Check if it is a mock location
            try {
                // A mock fix is only logged and is still returned.
                if (location.isFromMockProvider()) {
                    Timber.tag("GPS").w("Location obtained from Mock Provider!");
                }
            } catch (Exception e) {
                Timber.tag(TAG).w("doInBackground: " + e.getMessage());
            }

            return location;
        } else {

            // Fall back to the last known locations when location access is granted
            if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLoc != null) {
                    try {
                        if (gpsLoc.isFromMockProvider()) {
                            Timber.tag("GPS").w("Location obtained from Mock Provider!");
                        }
                    } catch (Exception e) {
                        Timber.tag(TAG).w("doInBackground: " + e.getMessage());
                    }
                }
                Location networkLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // A last-known GPS fix wins when its time is within five minutes of the start and
                // its accuracy is at most 100 m or it is better than the network fix; otherwise a
                // network fix within five minutes is used.
                if (gpsLoc != null && Math.abs(gpsLoc.getTime() - started) <= FIVE_MINUTES && (gpsLoc.getAccuracy() <= PREFERED_GPS_ACCURACY || isBetterLocation(gpsLoc, networkLoc))) {
                    return gpsLoc;
                } else if (networkLoc != null && Math.abs(networkLoc.getTime() - started) <= FIVE_MINUTES) {
                    return networkLoc;
                }
            }
            return new ServiceException(appContext, R.string.timeout_obtaining_the_gps_location);
        }
    }

    private void removeFusedUpdates() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A GPS-provider fix with accuracy of 100 m or better is kept and ends the wait; any other
        // fix replaces the current one only when isBetterLocation allows it.
        if (location.getAccuracy() <= PREFERED_GPS_ACCURACY && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            // If it is accurate GPS then there is nothing else to do
            this.location = location;
            accurateGpsAquired = true;
        } else if (isBetterLocation(location, this.location)) {
            this.location = location;
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check if the new location has a higher accuracy than the previous one
        if (location.getAccuracy() <= currentBestLocation.getAccuracy()) {
            // Equal accuracy also counts as better, so a tie takes the newer reading.
            return true;
        }

        // Check whether the new location fix is newer than the previous one
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // A less accurate fix still wins when it is more than five minutes newer: a 50 m fix six
        // minutes after a 30 m fix replaces it, while one four minutes after does not.
        boolean isSignificantlyNewer = timeDelta > FIVE_MINUTES;

        return isSignificantlyNewer;
    }

    /**
     * The provider and status callbacks are required by LocationListener and have no work to do
     * here.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
