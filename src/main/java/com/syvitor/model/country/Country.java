package com.syvitor.model.country;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One country from api/organizations/{orgId}/countries.
 */
public class Country {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("countryName")
    @Expose
    private String countryName;

    public Long getId() {
        return id;
    }

    public String getCountryName() {
        return countryName;
    }
}
