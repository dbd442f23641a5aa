package com.syvitor.service.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of out-of-office entries from api/organizations/{orgId}/outOfOffice.
 */
public class OutOfOfficeListResponse {

    @SerializedName("list")
    private List<OutOfOffice> list;
    @SerializedName("TotalRowCount")
    private int totalRowCount;

    public List<OutOfOffice> getList() {
        return list;
    }

    public int getTotalRowCount() {
        return totalRowCount;
    }
}
