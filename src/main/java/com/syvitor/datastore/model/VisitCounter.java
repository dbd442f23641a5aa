package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Visit progress of one store in the current period: visitDetails reads "done/target", e.g.
 * "2/5", and visitToComplete is how many visits are still due.
 */
public class VisitCounter {

    @SerializedName("storeId")
    @Expose
    private long storeId;
    @SerializedName("storeName")
    @Expose
    private String storeName;
    @SerializedName("daysLeft")
    @Expose
    private int daysLeft;
    @SerializedName("visitDetails")
    @Expose
    private String visitDetails;
    @SerializedName("visitToComplete")
    @Expose
    private int visitToComplete;

    public long getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public String getVisitDetails() {
        return visitDetails;
    }

    public int getVisitToComplete() {
        return visitToComplete;
    }
}
