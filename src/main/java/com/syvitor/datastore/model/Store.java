package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.model.Session;

import java.util.List;

/**
 * Store (point of sale) the user visits. latitude and longitude are floats, geofence is a radius in
 * feet and -1 when the store has none.
 */
public class Store {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("groupId")
    @Expose
    private long groupId;
    @SerializedName("storeName")
    @Expose
    private String storeName;
    @SerializedName("nickname")
    @Expose
    private String nickname;
    @SerializedName("storeNumber")
    @Expose
    private String storeNumber;
    @SerializedName("accountName")
    @Expose
    private String accountName;
    @SerializedName("storeDesignation")
    @Expose
    private String storeDesignation;
    @SerializedName("storeType")
    @Expose
    private String storeType;
    @SerializedName("certifiedStoreStatus")
    @Expose
    private boolean certifiedStoreStatus;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("stateId")
    @Expose
    private int stateId;
    @SerializedName("countryId")
    @Expose
    private int countryId;
    @SerializedName("zipCode")
    @Expose
    private String zipCode;
    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;
    @SerializedName("emailAddress")
    @Expose
    private String email;
    @SerializedName("latitude")
    @Expose
    private float latitude;
    @SerializedName("longitude")
    @Expose
    private float longitude;
    /**
     * Radius in feet; -1 means the store has no geofence.
     */
    @SerializedName("geofence")
    @Expose
    private double geofence;
    @SerializedName("timeZoneId")
    @Expose
    private int timeZoneId;
    @SerializedName("generalTiming")
    @Expose
    private String generalTiming;
    @SerializedName("fridayTiming")
    @Expose
    private String fridayTiming;
    @SerializedName("saturdayTiming")
    @Expose
    private String saturdayTiming;
    @SerializedName("sundayTiming")
    @Expose
    private String sundayTiming;
    @SerializedName("openHours")
    @Expose
    private List<WorkingDay> workingDays;

    /**
     * Distance in metres from the user's last location; POSITIVE_INFINITY while unknown. Local only.
     */
    private transient double distanceFromUser = Double.POSITIVE_INFINITY;

    public long getId() {
        return id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getStoreNumber() {
        return storeNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getStoreDesignation() {
        return storeDesignation;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public boolean isCertifiedStoreStatus() {
        return certifiedStoreStatus;
    }

    public void setCertifiedStoreStatus(boolean certifiedStoreStatus) {
        this.certifiedStoreStatus = certifiedStoreStatus;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public int getStateId() {
        return stateId;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public double getGeofence() {
        return geofence;
    }

    public int getTimeZoneId() {
        return timeZoneId;
    }

    public String getGeneralTiming() {
        return generalTiming;
    }

    public String getFridayTiming() {
        return fridayTiming;
    }

    public String getSaturdayTiming() {
        return saturdayTiming;
    }

    public String getSundayTiming() {
        return sundayTiming;
    }

    public List<WorkingDay> getWorkingDays() {
        return workingDays;
    }

    public void setWorkingDays(List<WorkingDay> workingDays) {
        this.workingDays = workingDays;
    }

    public double getDistanceFromUser() {
        return distanceFromUser;
    }

    public void setDistanceFromUser(double distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }

    /**
     * The nickname when the user may see store nicknames and one is set, otherwise the store name.
     */
    public String getDisplayName() {
        if (Session.PERMISSION_VIEW_STORE_NICKNAME_FLAG && nickname != null && !nickname.isEmpty()) {
            return nickname;
        }
        return storeName;
    }

    /**
     * Spinners built from store lists show the display name.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }
}
