package com.syvitor.service.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A customer callback status from customerCallbacks/statuses, also nested in each callback.
 */
public class CustomerCallBackStatus {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name, as shown by the status spinner.
     */
    @Override
    public String toString() {
        return name;
    }
}
