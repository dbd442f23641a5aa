/*
 * Gson-mapped time zone record with a getter and setter for each key; boxed types let every field
 * stay null when its key is missing from the JSON.
 */
package com.syvitor.service.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import javax.annotation.Nonnull;

public class TimeZoneData {

    /**
     * Boolean and Integer rather than primitives, so a missing dst or id comes back as null, and
     * auto-unboxing that null throws NullPointerException.
     */
    @Expose
    @SerializedName("dst")
    private Boolean dst;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("offset")
    private String offset;
    @Expose
    @SerializedName("order")
    private Integer order;
    @Expose
    @SerializedName("timeZoneJavaId")
    private String timeZoneJavaId;
    @Expose
    @SerializedName("timeZoneName")
    private String timeZoneName;
    @Expose
    @SerializedName("timeZoneSQLName")
    private String timeZoneSQLName;

    public Boolean getDst() {
        return dst;
    }

    public void setDst(Boolean dst) {
        this.dst = dst;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * The Nonnull annotation adds no runtime check; the returned value is exactly what was
     * deserialized or last set.
     */
    @Nonnull
    public String getTimeZoneJavaId() {
        return timeZoneJavaId;
    }

    public void setTimeZoneJavaId(String timeZoneJavaId) {
        this.timeZoneJavaId = timeZoneJavaId;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public void setTimeZoneName(String timeZoneName) {
        this.timeZoneName = timeZoneName;
    }

    public String getTimeZoneSQLName() {
        return timeZoneSQLName;
    }

    public void setTimeZoneSQLName(String timeZoneSQLName) {
        this.timeZoneSQLName = timeZoneSQLName;
    }
}
