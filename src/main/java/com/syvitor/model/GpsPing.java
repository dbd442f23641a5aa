/*
 * Records one location fix with the time it was made, plus the basic-auth string if a user is
 * logged in at that moment, otherwise null.
 */
package com.syvitor.model;

import com.syvitor.manager.AuthentManager;

public class GpsPing {

    public double latitude;
    public double longitude;
    public long timestamp;
    public String basicAuth;


    public GpsPing(double latitude, double longitude) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = System.currentTimeMillis();
        this.basicAuth = AuthentManager.getInstance().isLoggedIn() ? AuthentManager.getInstance().basicAuthentString() : null;
    }
}
