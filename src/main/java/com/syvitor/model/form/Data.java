package com.syvitor.model.form;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The pauses of a running visit, kept as JSON in preferences and sent as the visit's "details".
 */
public class Data {

    @SerializedName("details")
    private List<Details> detailsList;

    public List<Details> getDetailsList() {
        return detailsList;
    }

    public void setDetailsList(List<Details> detailsList) {
        this.detailsList = detailsList;
    }
}
