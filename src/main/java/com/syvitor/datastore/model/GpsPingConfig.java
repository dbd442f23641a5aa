/*
 * Gson model of two settings: whether GPS pings are allowed, and the ping period. Keys absent from
 * the JSON leave the Java defaults, false and 0.
 */
package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GpsPingConfig {

    @SerializedName("gpsPingAllowed")
    @Expose
    private boolean gpsPingAllowed;

    @SerializedName("gpsPingPeriod")
    @Expose
    private int gpsPingPeriod;

    public boolean isGpsPingAllowed() {
        return gpsPingAllowed;
    }

    public void setGpsPingAllowed(boolean gpsPingAllowed) {
        this.gpsPingAllowed = gpsPingAllowed;
    }

    /**
     * Returned as received; this class applies no range check.
     */
    public int getGpsPingPeriod() {
        return gpsPingPeriod;
    }

    public void setGpsPingPeriod(int gpsPingPeriod) {
        this.gpsPingPeriod = gpsPingPeriod;
    }
}
