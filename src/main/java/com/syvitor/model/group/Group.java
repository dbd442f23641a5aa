package com.syvitor.model.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user group from api/organizations/{orgId}/groups.
 */
public class Group {

    @SerializedName("id")
    @Expose
    private int id;

    public int getId() {
        return id;
    }
}
