/*
 * Pairs two long times under the same JSON keys as PayrollTimeInterval; with no setters, the
 * values are fixed once constructed.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeInterval {

    @SerializedName("timeInDateTime")
    @Expose
    private long timeInDateTime;
    @SerializedName("timeOutDateTime")
    @Expose
    private long timeOutDateTime;

    /**
     * No ordering check: TimeInterval(5, 3) stores an out time earlier than the in time as given.
     */
    public TimeInterval(long timeInDateTime, long timeOutDateTime) {
        this.timeInDateTime = timeInDateTime;
        this.timeOutDateTime = timeOutDateTime;
    }

    public long getTimeInDateTime() {
        return timeInDateTime;
    }

    public long getTimeOutDateTime() {
        return timeOutDateTime;
    }

}
