package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The time intervals a rep originally recorded for a visit. The list starts empty, so intervals
 * can be added at once.
 */
public class OriginalTimeInterval {

    @SerializedName("timeIntervals")
    @Expose
    private List<TimeInterval> timeIntervals;

    public OriginalTimeInterval() {
        timeIntervals = new ArrayList<>();
    }

    public List<TimeInterval> getTimeIntervals() {
        return timeIntervals;
    }
}
