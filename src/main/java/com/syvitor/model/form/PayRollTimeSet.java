package com.syvitor.model.form;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One worked interval of a payroll, as epoch milliseconds. Sent with the same keys as
 * model.visit.TimeInterval.
 */
public class PayRollTimeSet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("timeInDateTime")
    private long timeIn;
    @Expose
    @SerializedName("timeOutDateTime")
    private long timeOut;

    public PayRollTimeSet(long timeIn, long timeOut) {
        this.timeIn = timeIn;
        this.timeOut = timeOut;
    }

    public long getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(long timeIn) {
        this.timeIn = timeIn;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }
}
