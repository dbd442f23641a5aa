package com.syvitor.eventbus;

/**
 * Progress of a store load posted by StoreManager: state 0 started, 1 stored (with the store id
 * when a single store was refreshed), 2 failed (optional message), 3 finished.
 */
public class StoreEvent {

    private int state;

    private String message;

    private int storeId;

    public StoreEvent(int state) {
        this.state = state;
    }

    public StoreEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public StoreEvent(int state, int storeId) {
        this.state = state;
        this.storeId = storeId;
    }

    public int getState() {
        return state;
    }

    public int getStoreId() {
        return storeId;
    }
}
