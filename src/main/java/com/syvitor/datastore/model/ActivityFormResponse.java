package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Form that can be assigned to activity items (forms/activityItemsForms).
 */
public class ActivityFormResponse {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("formName")
    @Expose
    private String formName;

    public long getId() {
        return id;
    }

    public String getFormName() {
        return formName;
    }
}
