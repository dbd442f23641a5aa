package com.syvitor.manager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of scheduled visit entries. list stays null when the JSON has no "list" key.
 */
public class ScheduledEventResponse {

    @SerializedName("list")
    @Expose
    private List<ScheduledEvent> list = null;
    @SerializedName("TotalRowCount")
    @Expose
    private int totalRowCount;

    public List<ScheduledEvent> getList() {
        return list;
    }

    public int getTotalRowCount() {
        return totalRowCount;
    }
}
