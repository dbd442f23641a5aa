/*
 * Describes how far a user is from a store and whether that places them inside the store's
 * geofence. One path fills it from a SOAP response that already carries the status and distances.
 * The other path works on the device: loadStore supplies the store's coordinates and radius,
 * loadUserLocation supplies the user's position, and execute then computes the distance and
 * status. getDistance shows the result in feet under one mile and in miles from one mile up.
 */
package com.syvitor.model;

import android.location.Location;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.service.ServiceValueParser;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.ksoap2.serialization.SoapObject;

import timber.log.Timber;

public class GeoFenceReport implements Serializable {
    public String gpsGeofenceMessage;
    public String geoFenceStatus;
    public String distanceInFeet;
    public double distanceInFeetDouble;
    public double distanceInMiles;
    public double geofenceRadius;
    public double storeLatitude;
    public double storeLongitude;
    public double userLatitude;
    public double userLongitude;
    public static final String TAG = "GeoFenceReport";

    /**
     * Only the SOAP constructor replaces this default message; execute never changes it.
     */
    public GeoFenceReport() {
        super();
        gpsGeofenceMessage = "Handset did not receive a GPS signal";
    }

    /**
     * Set by loadStore; execute uses it only to look the store up again for its log line.
     */
    int storeId;

    public GeoFenceReport(SoapObject response) {


        geoFenceStatus = ServiceValueParser.readString(response, "geoFenceStatus");
        distanceInFeet = ServiceValueParser.readString(response, "geoFenceInFeet");

        distanceInMiles = ServiceValueParser.readDouble(response, "geoFenceInMiles");
        storeLatitude = ServiceValueParser.readDouble(response, "storeLatitude");
        storeLongitude = ServiceValueParser.readDouble(response, "storeLongitude");


        // Any non-null gpsWarning selects the store address message. Without one, the message
        // follows the status, and for any other status, such as Mismatch, gpsGeofenceMessage stays
        // null.
        String readString = ServiceValueParser.readString(response, "gpsWarning");
        if (readString == null) {
            if (isWithinFence()) {
                gpsGeofenceMessage = "Inside the GeoFence Range";
            } else if (isOutsideFence()) {
                gpsGeofenceMessage = "Outside the GeoFence Range";
            }
        } else {
            gpsGeofenceMessage = "Store address is incorrect";
        }
    }


    /**
     * A null location keeps the earlier coordinates, which start at 0.
     */
    public void loadUserLocation(Location userLocation) {
        if (userLocation == null) {
            return;
        }
        this.userLatitude = userLocation.getLatitude();
        this.userLongitude = userLocation.getLongitude();
    }

    public boolean isWithinFence() {
        return geoFenceStatus != null && geoFenceStatus.equalsIgnoreCase("InGeoFence");
    }

    public boolean isOutsideFence() {
        return geoFenceStatus != null && geoFenceStatus.equalsIgnoreCase("OutGeoFence");
    }

    public boolean isMismatch() {
        return geoFenceStatus != null && geoFenceStatus.equalsIgnoreCase("Mismatch");
    }

    public String isWithinFenceString() {
        return isWithinFence() ? "Yes" : "No";
    }

    public String getDistance() {
        DecimalFormat formatter0 = new DecimalFormat("#");
        DecimalFormat formatter1 = new DecimalFormat("#.#");

        String asMiles, result;

        // Under one mile the feet are shown with no decimals: 0.5 miles with distanceInFeet
        // "2640.0" gives "2640 feet". Text that fails to parse falls back to distanceInFeetDouble,
        // which the SOAP constructor leaves at 0. From one mile up one decimal is kept, so 2.46
        // gives "2.5 miles".
        if (this.distanceInMiles < 1) {
            // distanceInFeet is text; DecimalFormat needs a number
            double feet = distanceInFeetDouble;
            if (distanceInFeet != null) {
                try {
                    feet = Double.parseDouble(distanceInFeet);
                } catch (NumberFormatException e) {
                    feet = distanceInFeetDouble;
                }
            }
            asMiles = formatter0.format(feet);
            result = asMiles + " feet";
        } else {
            asMiles = formatter1.format(distanceInMiles);
            result = asMiles + " miles";
        }

        return result;
    }

    /**
     * If the store is not in the local store table, the coordinates and radius stay as they were;
     * with a zero radius, execute then reports OutGeoFence.
     */
    public void loadStore(int storeId) {
        this.storeId = storeId;
        DataStore ds = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
        com.syvitor.datastore.model.Store store = ds.getStoreDao().getStore(storeId);

        if (store != null) {
            this.storeLatitude = store.getLatitude();
            this.storeLongitude = store.getLongitude();
            this.geofenceRadius = store.getGeofence();
        }
    }

    public void execute() {

        // distanceBetween puts the distance in meters at index 0; the bearings at indexes 1 and 2
        // are not read.
        float distanceArr[] = new float[3];
        Location.distanceBetween(userLatitude, userLongitude, storeLatitude, storeLongitude, distanceArr);
        // Meters are converted in float: 500 m gives about 0.311 miles and 1640.4 feet.
        distanceInMiles = 0.000621371192f * distanceArr[0]; // convert meters to miles.
        distanceInFeetDouble = ((3.28084f * distanceArr[0])); // convert meters to feet.
        distanceInFeet = String.valueOf(distanceInFeetDouble);
        double radius = geofenceRadius;
        // The radius is compared as feet, so 1640 ft against a 1500 ft radius is OutGeoFence; a
        // distance equal to the radius also counts as outside.
        if (distanceInFeetDouble < radius) {
            geoFenceStatus = "InGeoFence";
        } else {
            geoFenceStatus = "OutGeoFence";
        }

        // The store object found by storeId is logged through its toString as storeName.
        Timber.tag(TAG)
                .d("execute:  storeName:" + DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(storeId)
                        + " storeLatitude:" + storeLatitude
                        + " storeLongitude:" + storeLongitude
                        + " userLatitude:" + userLatitude
                        + " userLongitude:" + userLongitude
                        + " distance(feet):" + ((distanceArr[0] * 3.28084f))
                        + " geoFenceRadius(feet):" + geofenceRadius
                        + " geofenceStatus:" + geoFenceStatus
                );

    }

    public double getDistanceInFeetDouble() {
        return distanceInFeetDouble;
    }
}
