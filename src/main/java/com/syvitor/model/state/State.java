package com.syvitor.model.state;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One state of a country from api/organizations/{orgId}/states/byCountry/{countryId}.
 */
public class State {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("stateName")
    @Expose
    private String stateName;

    public Long getId() {
        return id;
    }

    public String getStateName() {
        return stateName;
    }
}
