package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Store contact as read from and sent to the contacts endpoints.
 */
public class Contact {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("jobTitle")
    @Expose
    private String jobTitle;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("stateId")
    @Expose
    private Long stateId;
    @SerializedName("countryId")
    @Expose
    private Long countryId;
    @SerializedName("zipCode")
    @Expose
    private String zipCode;
    @SerializedName("storeId")
    @Expose
    private Long storeId;
    @SerializedName("notes")
    @Expose
    private String notes;

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public Long getStateId() {
        return stateId;
    }

    public Long getCountryId() {
        return countryId;
    }

    public String getZipCode() {
        return zipCode;
    }

    public Long getStoreId() {
        return storeId;
    }

    public String getNotes() {
        return notes;
    }
}
