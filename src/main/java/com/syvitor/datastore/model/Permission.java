package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One permission right granted to the user in the organization, e.g. "ACTIVITY".
 */
public class Permission {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("permissionRight")
    @Expose
    private String permissionRight;

    public long getId() {
        return id;
    }

    public String getPermissionRight() {
        return permissionRight;
    }

    public void setPermissionRight(String permissionRight) {
        this.permissionRight = permissionRight;
    }
}
