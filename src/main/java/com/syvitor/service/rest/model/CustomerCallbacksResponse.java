package com.syvitor.service.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of customer callbacks from api/organizations/{orgId}/customerCallbacks.
 */
public class CustomerCallbacksResponse {

    @SerializedName("list")
    @Expose
    private List<CustomerCallBack> list;

    @SerializedName("TotalRowCount")
    @Expose
    private int totalRowCount;

    public List<CustomerCallBack> getList() {
        return list;
    }

    public int getTotalRowCount() {
        return totalRowCount;
    }
}
