package com.syvitor.manager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One scheduled visit entry from api/organizations/{orgId}/scheduledVisitEntries. Times are epoch
 * milliseconds.
 */
public class ScheduledEvent {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("storeId")
    @Expose
    private int storeId;
    @SerializedName("storeName")
    @Expose
    private String storeName;
    @SerializedName("storeNickname")
    @Expose
    private String storeNickname;
    @SerializedName("storeVisitEventTypeId")
    @Expose
    private int storeVisitEventTypeId;
    @SerializedName("storeVisitEventType")
    @Expose
    private String storeVisitEventType;
    @SerializedName("startTime")
    @Expose
    private long startTime;
    @SerializedName("endTime")
    @Expose
    private long endTime;
    @SerializedName("notes")
    @Expose
    private String notes;

    public int getId() {
        return id;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreNickname() {
        return storeNickname;
    }

    public int getStoreVisitEventTypeId() {
        return storeVisitEventTypeId;
    }

    public String getStoreVisitEventType() {
        return storeVisitEventType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getNotes() {
        return notes;
    }
}
