package com.syvitor.service.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * An out-of-office type from api/organizations/{orgId}/outOfOfficeTypes.
 */
public class OutOfOfficeType {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name, as shown by the type spinner.
     */
    @Override
    public String toString() {
        return name;
    }
}
