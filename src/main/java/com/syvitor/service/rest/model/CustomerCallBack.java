/*
 * Gson-mapped record of one customer callback: each field is read from, or written to, the JSON
 * key named in its SerializedName, and plain getters and setters expose it. The three notes
 * getters are the only accessors that substitute a value, returning an empty string instead of
 * null. Every other getter passes through whatever was stored, including null.
 */
package com.syvitor.service.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerCallBack {

    /**
     * Expose only takes effect when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation; with a plain Gson, SerializedName alone decides the
     * mapping.
     */
    @SerializedName("carrier")
    @Expose
    private String carrier;

    /**
     * Mapped by Gson into the CustomerCallBackStatus type; it stays null when the key is missing
     * from the JSON.
     */
    @SerializedName("customerCallbackStatus")
    @Expose
    private CustomerCallBackStatus customerCallbackStatus;

    @SerializedName("customerFirstName")
    @Expose
    private String customerFirstName;

    @SerializedName("customerLastName")
    @Expose
    private String customerLastName;

    @SerializedName("customerPhoneNo")
    @Expose
    private String customerPhoneNo;

    @SerializedName("devices")
    @Expose
    private String devices;

    /**
     * Primitive int, so a missing id key leaves it at 0 rather than null.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("notes2Days")
    @Expose
    private String notes2Days;

    @SerializedName("notes2Weeks")
    @Expose
    private String notes2Weeks;

    @SerializedName("notes30Days")
    @Expose
    private String notes30Days;

    @SerializedName("repLastName")
    @Expose
    private String repLastName;

    @SerializedName("storeName")
    @Expose
    private String storeName;

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public CustomerCallBackStatus getCustomerCallbackStatus() {
        return customerCallbackStatus;
    }

    public void setCustomerCallbackStatus(CustomerCallBackStatus customerCallbackStatus) {
        this.customerCallbackStatus = customerCallbackStatus;
    }

    public String getCustomerFirstName() {
        return customerFirstName;
    }

    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    public String getCustomerLastName() {
        return customerLastName;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    public String getCustomerPhoneNo() {
        return customerPhoneNo;
    }

    public void setCustomerPhoneNo(String customerPhoneNo) {
        this.customerPhoneNo = customerPhoneNo;
    }

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Null becomes an empty string, so callers can append or compare notes without a null check;
     * for example, a JSON object lacking notes2Days yields "" here even though the field itself is
     * null.
     */
    public String getNotes2Days() {
        return null != notes2Days ? notes2Days : "";
    }

    public void setNotes2Days(String notes2Days) {
        this.notes2Days = notes2Days;
    }

    public String getNotes2Weeks() {
        return null != notes2Weeks ? notes2Weeks : "";
    }

    public void setNotes2Weeks(String notes2Weeks) {
        this.notes2Weeks = notes2Weeks;
    }

    public String getNotes30Days() {
        return null != notes30Days ? notes30Days : "";
    }

    public void setNotes30Days(String notes30Days) {
        this.notes30Days = notes30Days;
    }

    public String getRepLastName() {
        return repLastName;
    }

    public void setRepLastName(String repLastName) {
        this.repLastName = repLastName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
