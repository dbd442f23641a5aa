package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The time intervals a manager approved for a visit.
 */
public class ManagerApprovedTimeIntervals {

    @SerializedName("timeIntervals")
    @Expose
    private List<TimeInterval> timeIntervals = null;
}
