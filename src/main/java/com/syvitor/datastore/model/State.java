package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * State (province) of a country.
 */
public class State {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("stateName")
    @Expose
    private String name;
    @SerializedName("abbreviation")
    @Expose
    private String abbreviation;
    @SerializedName("countryId")
    @Expose
    private int countryId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public int getCountryId() {
        return countryId;
    }
}
