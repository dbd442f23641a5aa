/*
 * Outgoing out-of-office payload whose dates are plain strings; the constructor sets every field
 * except userId.
 */
package com.syvitor.service.rest.model;

import com.google.gson.annotations.SerializedName;

public class OutOfOfficeModel {

    @SerializedName("userId")
    private int userId;

    @SerializedName("description")
    private String description;

    @SerializedName("endDate")
    private String endDate;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("outOfOfficeTypeId")
    private int outOfOfficeTypeId;

    public OutOfOfficeModel(String description, String startDate, String endDate, int outOfOfficeTypeId) {
        this.description = description;
        this.endDate = endDate;
        this.startDate = startDate;
        this.outOfOfficeTypeId = outOfOfficeTypeId;
    }

    /**
     * userId is not a constructor argument, so it stays 0 in the JSON unless this is called before
     * serialization.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
}
