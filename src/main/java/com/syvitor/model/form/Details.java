/*
 * Gson holder for a pause's stop and start times as two longs. Only the start can change after
 * construction.
 */
package com.syvitor.model.form;

import com.google.gson.annotations.SerializedName;

public class Details {
    @SerializedName("pauseStop")
    private long pauseStop;
    /**
     * Gson uses the key "pauseSart" here, which differs from the field name.
     */
    @SerializedName("pauseSart")
    private long pauseStart;

    /**
     * Takes the stop time first, then the start time.
     */
    public Details(long pauseStop, long pauseStart) {
        this.pauseStop = pauseStop;
        this.pauseStart = pauseStart;
    }

    public long getPauseStop() {
        return pauseStop;
    }

    public long getPauseStart() {
        return pauseStart;
    }

    public void setPauseStart(long pauseStart) {
        this.pauseStart = pauseStart;
    }
}
