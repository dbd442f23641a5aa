package com.syvitor.model.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a contact create or update request (POST api/organizations/{orgId}/contacts[/{id}]).
 * Null fields are left out of the JSON.
 */
public class Contact {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("jobTitle")
    @Expose
    private String jobTitle;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("zipCode")
    @Expose
    private String zipCode;
    @SerializedName("stateId")
    @Expose
    private Long stateId;
    @SerializedName("countryId")
    @Expose
    private Long countryId;
    @SerializedName("storeId")
    @Expose
    private Long storeId;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("notes")
    @Expose
    private String notes;

    public void setId(Long id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setStateId(Long stateId) {
        this.stateId = stateId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
