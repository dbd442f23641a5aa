/*
 * Carries a visit and activity item with a store name and start and end dates. New instances
 * return 0 or an empty string rather than null. No field has @SerializedName, so Gson uses the
 * field names themselves as JSON keys.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;

public class RepApproveInfoBodyErrorInfo {
    @Expose
    private long visitId  = 0;
    /**
     * Accessed through getActivityId and setActivityId, yet the JSON key is activityItemId;
     * renaming this field changes the wire name.
     */
    @Expose
    private long activityItemId  = 0;
    /**
     * Likewise keyed activityItemDescription, though its accessors say ActivityDescription.
     */
    @Expose
    private String activityItemDescription = "";
    @Expose
    private String storeName = "";
    @Expose
    private long visitStartDate = 0;
    @Expose
    private long visitEndDate = 0;

    public long getVisitId() {
        return visitId;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }

    public long getActivityId() {
        return activityItemId;
    }

    public void setActivityId(long activityId) {
        this.activityItemId = activityId;
    }

    public String getActivityDescription() {
        return activityItemDescription;
    }

    public void setActivityDescription(String activityDescription) {
        this.activityItemDescription = activityDescription;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public long getVisitStartDate() {
        return visitStartDate;
    }

    public void setVisitStartDate(long visitStartDate) {
        this.visitStartDate = visitStartDate;
    }

    public long getVisitEndDate() {
        return visitEndDate;
    }

    public void setVisitEndDate(long visitEndDate) {
        this.visitEndDate = visitEndDate;
    }
}
