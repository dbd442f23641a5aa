/*
 * Holds a store's numeric id, name, time zone text and untyped sales data, each read by Gson from
 * its JSON key.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Shares its simple name with com.syvitor.model.form.StoreDetail, which PriorVisitResponse
 * uses instead of this class.
 */
public class StoreDetail {

    /**
     * Primitive long, so a missing storeId reads as 0.
     */
    @SerializedName("storeId")
    @Expose
    private long storeId;
    @SerializedName("storeName")
    @Expose
    private String storeName;
    /**
     * Kept as raw text; nothing here parses it or checks it as a zone id.
     */
    @SerializedName("storeTimeZone")
    @Expose
    private String storeTimeZone;
    /**
     * Declared Object, so Gson fills it with its generic shapes (maps, lists, strings, Double
     * numbers, booleans). Callers must check the runtime type before casting.
     */
    @SerializedName("salesData")
    @Expose
    private Object salesData;

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreTimeZone() {
        return storeTimeZone;
    }

    public void setStoreTimeZone(String storeTimeZone) {
        this.storeTimeZone = storeTimeZone;
    }

    public Object getSalesData() {
        return salesData;
    }

    public void setSalesData(Object salesData) {
        this.salesData = salesData;
    }

}
