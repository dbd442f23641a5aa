/*
 * Builds a body of approved PayrollTimeInterval entries plus free-text notes. The list starts
 * empty, so callers can add to the list returned by the getter before Gson writes it.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RepApproveInfoBody {
    @SerializedName("approvedTimeIntervals")
    @Expose
    private List<PayrollTimeInterval> approvedTimeIntervals;

    /**
     * Stays null until set, and Gson drops null fields from output by default, so the notes key is
     * then absent.
     */
    @SerializedName("notes")
    @Expose
    private String notes;

    public RepApproveInfoBody(){
        approvedTimeIntervals = new ArrayList<>();
    }

    public List<PayrollTimeInterval> getApprovedTimeIntervals() {
        return approvedTimeIntervals;
    }

    public void setApprovedTimeIntervals(List<PayrollTimeInterval> approvedTimeIntervals) {
        this.approvedTimeIntervals = approvedTimeIntervals;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
