/*
 * Gson request body for editing a store, carrying coordinates, nickname, phone, email and opening
 * hours. All values come in through the constructor, and only email can change afterwards;
 * nickName and email are written under the keys nickname and emailAddress.
 */
package com.syvitor.datastore.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreEditBody {

    @SerializedName("nickname")
    private String nickName;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("emailAddress")
    private String email;

    /**
     * The list passed to the constructor is stored as is, so later changes to it show in the body.
     */
    @SerializedName("openHours")
    private List<WorkingDay> openHours;

    @SerializedName("latitude")
    private float latitude;

    @SerializedName("longitude")
    private float longitude;

    public StoreEditBody(float latitude, float longitude, String nickName, String phoneNumber, String email, List<WorkingDay> openHours){
        this.latitude = latitude;
        this.longitude = longitude;
        this.nickName = nickName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.openHours = openHours;
    }

    public float getLatitude(){
        return latitude;
    }

    public float getLongitude(){
        return longitude;
    }

    public String getNickName(){
        return this.nickName;
    }

    public String getPhoneNumber(){
        return this.phoneNumber;
    }

    public List<WorkingDay> getOpenHours(){
        return this.openHours;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
