/*
 * Mutable holder pairing a store id with a form id, both given to the constructor and readable or
 * replaceable through getters and setters.
 */
package com.syvitor.eventbus;

public class GeoFenceEvent {
    private long storeId;
    private long formId;

    public GeoFenceEvent(long storeId, long formId) {
        this.storeId = storeId;
        this.formId = formId;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public long getFormId() {
        return formId;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }
}
