package com.syvitor.model.form;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer of a stopwatch field, sent as JSON in its "text": the elapsed whole seconds and the
 * runs that made them up.
 */
public class StopWatchContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private long duration;
    private ArrayList<StopWatchSession> intervals = new ArrayList<>();

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public ArrayList<StopWatchSession> getIntervals() {
        return intervals;
    }

    public void setIntervals(ArrayList<StopWatchSession> intervals) {
        this.intervals = intervals;
    }
}
