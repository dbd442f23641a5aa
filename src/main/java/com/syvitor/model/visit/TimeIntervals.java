/*
 * Groups a visit's time-card data: original and overridden interval lists, manager-approved
 * intervals, notes, acceptance and approval times, and visitor and approver ids, each under its
 * JSON key. Several members are declared Object, so Gson reads them into generic maps, lists,
 * strings or Double numbers, and callers must check the runtime type before casting. Long fields
 * read 0 when absent, while List and Object fields stay null.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeIntervals {

    /**
     * Starts null, not empty, so iterating without a null check throws when the key was absent.
     */
    @SerializedName("originalTimeIntervals")
    @Expose
    private List<OriginalTimeInterval> originalTimeIntervals = null;
    @SerializedName("overriddenTimeIntervals")
    @Expose
    private List<OverriddenTimeInterval> overriddenTimeIntervals = null;
    @SerializedName("managerApprovedTimeIntervals")
    @Expose
    private Object managerApprovedTimeIntervals;
    @SerializedName("repNotes")
    @Expose
    private String repNotes;
    @SerializedName("managerNotes")
    @Expose
    private Object managerNotes;
    /**
     * Primitive, so 0 stands for both a missing key and an explicit 0.
     */
    @SerializedName("dateTimeTimeCardAccepted")
    @Expose
    private long dateTimeTimeCardAccepted;
    @SerializedName("dateTimeTimeCardApproved")
    @Expose
    private long dateTimeTimeCardApproved;
    @SerializedName("approverID")
    @Expose
    private Object approverID;
    @SerializedName("originalVisitorID")
    @Expose
    private long originalVisitorID;
    @SerializedName("overriddenVisitorID")
    @Expose
    private Object overriddenVisitorID;
    @SerializedName("dateTimeVisitSentToADP")
    @Expose
    private Object dateTimeVisitSentToADP;

    public List<OriginalTimeInterval> getOriginalTimeIntervals() {
        return originalTimeIntervals;
    }

    public void setOriginalTimeIntervals(List<OriginalTimeInterval> originalTimeIntervals) {
        this.originalTimeIntervals = originalTimeIntervals;
    }

    public List<OverriddenTimeInterval> getOverriddenTimeIntervals() {
        return overriddenTimeIntervals;
    }

    public void setOverriddenTimeIntervals(List<OverriddenTimeInterval> overriddenTimeIntervals) {
        this.overriddenTimeIntervals = overriddenTimeIntervals;
    }

    public Object getManagerApprovedTimeIntervals() {
        return managerApprovedTimeIntervals;
    }

    /**
     * Accepts only ManagerApprovedTimeIntervals, but the getter returns Object. A caller must cast
     * after this setter, and after reading JSON the field holds Gson's generic map instead.
     */
    public void setManagerApprovedTimeIntervals(ManagerApprovedTimeIntervals managerApprovedTimeIntervals) {
        this.managerApprovedTimeIntervals = managerApprovedTimeIntervals;
    }

    public String getRepNotes() {
        return repNotes;
    }

    public void setRepNotes(String repNotes) {
        this.repNotes = repNotes;
    }

    public Object getManagerNotes() {
        return managerNotes;
    }

    public void setManagerNotes(Object managerNotes) {
        this.managerNotes = managerNotes;
    }

    public long getDateTimeTimeCardAccepted() {
        return dateTimeTimeCardAccepted;
    }

    /**
     * Takes an Integer that is unboxed and widened into the long field. Passing null throws
     * NullPointerException, and values beyond Integer range cannot be set here, though the getter
     * returns long.
     */
    public void setDateTimeTimeCardAccepted(Integer dateTimeTimeCardAccepted) {
        this.dateTimeTimeCardAccepted = dateTimeTimeCardAccepted;
    }

    public long getDateTimeTimeCardApproved() {
        return dateTimeTimeCardApproved;
    }

    public void setDateTimeTimeCardApproved(long dateTimeTimeCardApproved) {
        this.dateTimeTimeCardApproved = dateTimeTimeCardApproved;
    }

    public Object getApproverID() {
        return approverID;
    }

    public void setApproverID(Object approverID) {
        this.approverID = approverID;
    }

    public long getOriginalVisitorID() {
        return originalVisitorID;
    }

    /**
     * Same Integer unboxing as setDateTimeTimeCardAccepted; overriddenVisitorID, by contrast, is
     * an untyped Object.
     */
    public void setOriginalVisitorID(Integer originalVisitorID) {
        this.originalVisitorID = originalVisitorID;
    }

    public Object getOverriddenVisitorID() {
        return overriddenVisitorID;
    }

    public void setOverriddenVisitorID(Object overriddenVisitorID) {
        this.overriddenVisitorID = overriddenVisitorID;
    }

    public Object getDateTimeVisitSentToADP() {
        return dateTimeVisitSentToADP;
    }

    /**
     * Stores whatever object is passed, and the getter returns that same reference without
     * conversion.
     */
    public void setDateTimeVisitSentToADP(Object dateTimeVisitSentToADP) {
        this.dateTimeVisitSentToADP = dateTimeVisitSentToADP;
    }

}
