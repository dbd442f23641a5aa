package com.syvitor.datastore.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Signature captured in a form, kept as the serialized stroke paths of the drawing pad.
 */
public class Signature {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("paths")
    @Expose
    private String paths;

    public long getId() {
        return id;
    }

    public String getPaths() {
        return paths;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Gson returns null for an empty string, so an unknown key yields null.
     */
    public static Signature fromJson(String json) {
        return new Gson().fromJson(json, Signature.class);
    }
}
