package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Country with, when asked for withStates=true, its states.
 */
public class Country {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("countryName")
    @Expose
    private String name;
    @SerializedName("states")
    @Expose
    private List<State> states;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<State> getStates() {
        return states;
    }
}
