/*
 * Read-only Gson target for a geography record: Gson sets the fields by reflection during
 * deserialization and getters expose them, with id left at 0 when the key is absent.
 */
package com.syvitor.service.rest.model;

import com.google.gson.annotations.SerializedName;

public class Geography {

    @SerializedName("division")
    private String division;
    @SerializedName("id")
    private int id;
    @SerializedName("market")
    private String market;
    @SerializedName("region")
    private String region;

    public String getDivision() {
        return division;
    }

    public int getId() {
        return id;
    }

    public String getMarket() {
        return market;
    }

    public String getRegion() {
        return region;
    }
}
