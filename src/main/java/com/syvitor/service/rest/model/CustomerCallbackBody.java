/*
 * Request payload carrying a callback status id and three notes strings; the constructor fills all
 * four fields at once, and Gson writes them under the SerializedName keys.
 */
package com.syvitor.service.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerCallbackBody {

    /**
     * Only the status id is carried here, unlike CustomerCallBack, which holds a
     * CustomerCallBackStatus value.
     */
    @SerializedName("customerCallbackStatusId")
    @Expose
    private int customerCallbackStatusId;

    @SerializedName("notes2Days")
    @Expose
    private String notes2Days;

    @SerializedName("notes2Weeks")
    @Expose
    private String notes2Weeks;

    @SerializedName("notes30Days")
    @Expose
    private String notes30Days;


    /**
     * Stores the notes exactly as given, with no empty-string substitution; Gson's default
     * configuration leaves a null note out of the JSON rather than sending an empty value.
     */
    public CustomerCallbackBody(int customerCallbackStatusId, String notes2Days, String notes2Weeks, String notes30Days) {
        this.customerCallbackStatusId = customerCallbackStatusId;
        this.notes2Days = notes2Days;
        this.notes2Weeks = notes2Weeks;
        this.notes30Days = notes30Days;
    }

    public int getCustomerCallbackStatusId() {
        return customerCallbackStatusId;
    }

    public void setCustomerCallbackStatusId(int customerCallbackStatusId) {
        this.customerCallbackStatusId = customerCallbackStatusId;
    }

    public String getNotes2Days() {
        return notes2Days;
    }

    public void setNotes2Days(String notes2Days) {
        this.notes2Days = notes2Days;
    }

    public String getNotes2Weeks() {
        return notes2Weeks;
    }

    public void setNotes2Weeks(String notes2Weeks) {
        this.notes2Weeks = notes2Weeks;
    }

    public String getNotes30Days() {
        return notes30Days;
    }

    public void setNotes30Days(String notes30Days) {
        this.notes30Days = notes30Days;
    }
}
