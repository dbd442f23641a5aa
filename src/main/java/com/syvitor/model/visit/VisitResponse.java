package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of submitted visits from visits/storeVisits or visits/adhocVisits. list stays null when
 * the JSON has no "list" key.
 */
public class VisitResponse {

    @SerializedName("list")
    @Expose
    private List<VisitData> list = null;
    @SerializedName("TotalRowCount")
    @Expose
    private int totalRowCount;

    public List<VisitData> getList() {
        return list;
    }

    public int getTotalRowCount() {
        return totalRowCount;
    }
}
