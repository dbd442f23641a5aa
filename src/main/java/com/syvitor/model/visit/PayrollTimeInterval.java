/*
 * Holds one in/out pair of long times under the JSON keys timeInDateTime and timeOutDateTime. The
 * pair is copied from a PayRollTimeSet at construction, and RepApproveInfoBody keeps a list of
 * these.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.model.form.PayRollTimeSet;

public class PayrollTimeInterval {

    @SerializedName("timeInDateTime")
    @Expose
    private long timeInDateTime;
    @SerializedName("timeOutDateTime")
    @Expose
    private long timeOutDateTime;

    /**
     * Copies both values once, so later changes to the PayRollTimeSet do not show up here; a null
     * argument throws NullPointerException.
     */
    public PayrollTimeInterval(PayRollTimeSet payRollTimeSet){
        this.timeInDateTime = payRollTimeSet.getTimeIn();
        this.timeOutDateTime = payRollTimeSet.getTimeOut();
    }

    public long getTimeInDateTime() {
        return timeInDateTime;
    }

    public void setTimeInDateTime(long timeInDateTime) {
        this.timeInDateTime = timeInDateTime;
    }

    public long getTimeOutDateTime() {
        return timeOutDateTime;
    }

    public void setTimeOutDateTime(long timeOutDateTime) {
        this.timeOutDateTime = timeOutDateTime;
    }
}
