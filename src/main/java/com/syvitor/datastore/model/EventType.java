/*
 * Gson model pairing a numeric id with a store visit event type name, read from JSON keys of the
 * same names.
 */
package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventType {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("storeVisitEventType")
    @Expose
    private String storeVisitEventType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStoreVisitEventType() {
        return storeVisitEventType;
    }

    public void setStoreVisitEventType(String storeVisitEventType) {
        this.storeVisitEventType = storeVisitEventType;
    }

    /**
     * Yields only the type name, or null if it was never set.
     */
    @Override
    public String toString() {
        return storeVisitEventType;
    }
}
