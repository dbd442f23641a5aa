package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VisitData {

    @SerializedName("accountName")
    @Expose
    private String accountName;
    @SerializedName("countsTowardContribution")
    @Expose
    private Boolean countsTowardContribution;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("device")
    @Expose
    private String device;
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("endGPSInsideGeofence")
    @Expose
    private Boolean endGPSInsideGeofence;
    @SerializedName("formName")
    @Expose
    private String formName;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("isAdhocVisit")
    @Expose
    private Boolean isAdhocVisit;
    @SerializedName("isGroupVisit")
    @Expose
    private Boolean isGroupVisit;
    @SerializedName("miVersion")
    @Expose
    private String miVersion;
    @SerializedName("startGPSInsideGeofence")
    @Expose
    private Boolean startGPSInsideGeofence;
    @SerializedName("storeAddress")
    @Expose
    private String storeAddress;
    @SerializedName("storeCity")
    @Expose
    private String storeCity;
    @SerializedName("storeCluster")
    @Expose
    private String storeCluster;
    @SerializedName("storeDesignation")
    @Expose
    private String storeDesignation;
    @SerializedName("storeIsActive")
    @Expose
    private Boolean storeIsActive;
    @SerializedName("storeMarket")
    @Expose
    private String storeMarket;
    @SerializedName("storeName")
    @Expose
    private String storeName;
    @SerializedName("storeNickname")
    @Expose
    private String storeNickname;
    @SerializedName("storeNumber")
    @Expose
    private String storeNumber;
    @SerializedName("storeOwner")
    @Expose
    private String storeOwner;
    @SerializedName("storeRegion")
    @Expose
    private String storeRegion;
    @SerializedName("storeState")
    @Expose
    private String storeState;
    @SerializedName("storeType")
    @Expose
    private String storeType;
    @SerializedName("submittedBy")
    @Expose
    private String submittedBy;
    @SerializedName("timeIn")
    @Expose
    private String timeIn;
    @SerializedName("timeOut")
    @Expose
    private String timeOut;
    @SerializedName("totalRowCount")
    @Expose
    private Integer totalRowCount;
    @SerializedName("visitorAttribute1")
    @Expose
    private String visitorAttribute1;
    @SerializedName("visitorEmailAddress")
    @Expose
    private String visitorEmailAddress;
    @SerializedName("visitorFirstName")
    @Expose
    private String visitorFirstName;
    @SerializedName("visitorLastName")
    @Expose
    private String visitorLastName;
    @SerializedName("visitorManager")
    @Expose
    private String visitorManager;
    @SerializedName("visitorManagerRole")
    @Expose
    private String visitorManagerRole;
    @SerializedName("visitorRole")
    @Expose
    private String visitorRole;
    @SerializedName("visitorTimeZone")
    @Expose
    private String visitorTimeZone;
    /**
     * Kept separate from visitorTimeZone. Nothing here converts between the two, so updating one
     * leaves the other unchanged.
     */
    @SerializedName("visitorTimeZoneId")
    @Expose
    private Integer visitorTimeZoneId;
    @SerializedName("visitorUserName")
    @Expose
    private String visitorUserName;
    @SerializedName("zipCode")
    @Expose
    private String zipCode;

    /**
     * @return The accountName
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * @param accountName The accountName
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * @return The countsTowardContribution
     */
    public Boolean getCountsTowardContribution() {
        // Returns null when the key was absent. Unboxing the result into a boolean then throws
        // NullPointerException, so compare with Boolean.TRUE.equals or check for null first.
        return countsTowardContribution;
    }

    /**
     * @param countsTowardContribution The countsTowardContribution
     */
    public void setCountsTowardContribution(Boolean countsTowardContribution) {
        this.countsTowardContribution = countsTowardContribution;
    }

    /**
     * @return The createdOn
     */
    public long getCreatedOn() {
        // Long.parseLong throws NumberFormatException when createdOn is null or is not plain
        // integer text, so call this only when the payload carried the key. The long return type
        // leaves no null to signal absence.
        return Long.parseLong(createdOn);
    }

    /**
     * @param createdOn The createdOn
     */
    public void setCreatedOn(long createdOn) {
        // Stores the decimal text so the field serializes as a JSON string. For example,
        // 1500000000000L is stored as "1500000000000" and reads back through getCreatedOn as the
        // same long.
        this.createdOn = String.valueOf(createdOn);
    }

    /**
     * @return The device
     */
    public String getDevice() {
        return device;
    }

    /**
     * @param device The device
     */
    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * @return The duration
     */
    public Integer getDuration() {
        // Null when absent. Unboxing into an int throws NullPointerException.
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * @return The endGPSInsideGeofence
     */
    public Boolean getEndGPSInsideGeofence() {
        // May be null when the payload omitted the key. This is independent of
        // startGPSInsideGeofence; neither value is derived from the other.
        return endGPSInsideGeofence;
    }

    /**
     * @param endGPSInsideGeofence The endGPSInsideGeofence
     */
    public void setEndGPSInsideGeofence(Boolean endGPSInsideGeofence) {
        this.endGPSInsideGeofence = endGPSInsideGeofence;
    }

    /**
     * @return The formName
     */
    public String getFormName() {
        return formName;
    }

    /**
     * @param formName The formName
     */
    public void setFormName(String formName) {
        this.formName = formName;
    }

    /**
     * @return The id
     */
    public Integer getId() {
        // Null until the payload or setId supplies a value. Unboxing before that throws
        // NullPointerException.
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The isAdhocVisit
     */
    public Boolean getIsAdhocVisit() {
        return isAdhocVisit;
    }

    /**
     * @param isAdhocVisit The isAdhocVisit
     */
    public void setIsAdhocVisit(Boolean isAdhocVisit) {
        this.isAdhocVisit = isAdhocVisit;
    }

    /**
     * @return The isGroupVisit
     */
    public Boolean getIsGroupVisit() {
        return isGroupVisit;
    }

    /**
     * @param isGroupVisit The isGroupVisit
     */
    public void setIsGroupVisit(Boolean isGroupVisit) {
        this.isGroupVisit = isGroupVisit;
    }

    /**
     * @return The miVersion
     */
    public String getMiVersion() {
        return miVersion;
    }

    /**
     * @param miVersion The miVersion
     */
    public void setMiVersion(String miVersion) {
        this.miVersion = miVersion;
    }

    /**
     * @return The startGPSInsideGeofence
     */
    public Boolean getStartGPSInsideGeofence() {
        return startGPSInsideGeofence;
    }

    /**
     * @param startGPSInsideGeofence The startGPSInsideGeofence
     */
    public void setStartGPSInsideGeofence(Boolean startGPSInsideGeofence) {
        this.startGPSInsideGeofence = startGPSInsideGeofence;
    }

    /**
     * @return The storeAddress
     */
    public String getStoreAddress() {
        return storeAddress;
    }

    /**
     * @param storeAddress The storeAddress
     */
    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    /**
     * @return The storeCity
     */
    public String getStoreCity() {
        return storeCity;
    }

    /**
     * @param storeCity The storeCity
     */
    public void setStoreCity(String storeCity) {
        this.storeCity = storeCity;
    }

    /**
     * @return The storeCluster
     */
    public String getStoreCluster() {
        return storeCluster;
    }

    /**
     * @param storeCluster The storeCluster
     */
    public void setStoreCluster(String storeCluster) {
        this.storeCluster = storeCluster;
    }

    /**
     * @return The storeDesignation
     */
    public String getStoreDesignation() {
        return storeDesignation;
    }

    /**
     * @param storeDesignation The storeDesignation
     */
    public void setStoreDesignation(String storeDesignation) {
        this.storeDesignation = storeDesignation;
    }

    /**
     * @return The storeIsActive
     */
    public Boolean getStoreIsActive() {
        return storeIsActive;
    }

    /**
     * @param storeIsActive The storeIsActive
     */
    public void setStoreIsActive(Boolean storeIsActive) {
        this.storeIsActive = storeIsActive;
    }

    /**
     * @return The storeMarket
     */
    public String getStoreMarket() {
        return storeMarket;
    }

    /**
     * @param storeMarket The storeMarket
     */
    public void setStoreMarket(String storeMarket) {
        this.storeMarket = storeMarket;
    }

    /**
     * @return The storeName
     */
    public String getStoreName() {
        return storeName;
    }

    /**
     * @param storeName The storeName
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * @return The storeNickname
     */
    public String getStoreNickname() {
        return storeNickname;
    }

    /**
     * @param storeNickname The storeNickname
     */
    public void setStoreNickname(String storeNickname) {
        this.storeNickname = storeNickname;
    }

    /**
     * @return The storeNumber
     */
    public String getStoreNumber() {
        return storeNumber;
    }

    /**
     * @param storeNumber The storeNumber
     */
    public void setStoreNumber(String storeNumber) {
        this.storeNumber = storeNumber;
    }

    /**
     * @return The storeOwner
     */
    public String getStoreOwner() {
        return storeOwner;
    }

    /**
     * @param storeOwner The storeOwner
     */
    public void setStoreOwner(String storeOwner) {
        this.storeOwner = storeOwner;
    }

    /**
     * @return The storeRegion
     */
    public String getStoreRegion() {
        return storeRegion;
    }

    /**
     * @param storeRegion The storeRegion
     */
    public void setStoreRegion(String storeRegion) {
        this.storeRegion = storeRegion;
    }

    /**
     * @return The storeState
     */
    public String getStoreState() {
        return storeState;
    }

    /**
     * @param storeState The storeState
     */
    public void setStoreState(String storeState) {
        this.storeState = storeState;
    }

    /**
     * @return The storeType
     */
    public String getStoreType() {
        return storeType;
    }

    /**
     * @param storeType The storeType
     */
    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    /**
     * @return The submittedBy
     */
    public String getSubmittedBy() {
        return submittedBy;
    }

    /**
     * @param submittedBy The submittedBy
     */
    public void setSubmittedBy(String submittedBy) {
        this.submittedBy = submittedBy;
    }

    /**
     * @return The timeIn
     */
    public long getTimeIn() {
        // Same contract as getCreatedOn: a null or non-integer timeIn throws NumberFormatException
        // instead of returning a default.
        return Long.parseLong(timeIn);
    }

    /**
     * @param timeIn The timeIn
     */
    public void setTimeIn(long timeIn) {
        // Stored as decimal text, for example 42L becomes "42", so it round-trips exactly through
        // getTimeIn.
        this.timeIn = String.valueOf(timeIn);
    }

    /**
     * @return The timeOut
     */
    public long getTimeOut() {
        // Same contract as getTimeIn: a null or non-integer timeOut throws NumberFormatException.
        return Long.parseLong(timeOut);
    }

    /**
     * @param timeOut The timeOut
     */
    public void setTimeOut(long timeOut) {
        // Stored as decimal text so it round-trips through getTimeOut unchanged.
        this.timeOut = String.valueOf(timeOut);
    }

    /**
     * @return The totalRowCount
     */
    public Integer getTotalRowCount() {
        // Null when the payload omitted the key. Unboxing it for arithmetic then throws.
        return totalRowCount;
    }

    /**
     * @param totalRowCount The totalRowCount
     */
    public void setTotalRowCount(Integer totalRowCount) {
        this.totalRowCount = totalRowCount;
    }

    /**
     * @return The visitorAttribute1
     */
    public String getVisitorAttribute1() {
        return visitorAttribute1;
    }

    /**
     * @param visitorAttribute1 The visitorAttribute1
     */
    public void setVisitorAttribute1(String visitorAttribute1) {
        this.visitorAttribute1 = visitorAttribute1;
    }

    /**
     * @return The visitorEmailAddress
     */
    public String getVisitorEmailAddress() {
        return visitorEmailAddress;
    }

    /**
     * @param visitorEmailAddress The visitorEmailAddress
     */
    public void setVisitorEmailAddress(String visitorEmailAddress) {
        this.visitorEmailAddress = visitorEmailAddress;
    }

    /**
     * @return The visitorFirstName
     */
    public String getVisitorFirstName() {
        return visitorFirstName;
    }

    /**
     * @param visitorFirstName The visitorFirstName
     */
    public void setVisitorFirstName(String visitorFirstName) {
        this.visitorFirstName = visitorFirstName;
    }

    /**
     * @return The visitorLastName
     */
    public String getVisitorLastName() {
        return visitorLastName;
    }

    /**
     * @param visitorLastName The visitorLastName
     */
    public void setVisitorLastName(String visitorLastName) {
        this.visitorLastName = visitorLastName;
    }

    /**
     * @return The visitorManager
     */
    public String getVisitorManager() {
        return visitorManager;
    }

    /**
     * @param visitorManager The visitorManager
     */
    public void setVisitorManager(String visitorManager) {
        this.visitorManager = visitorManager;
    }

    /**
     * @return The visitorManagerRole
     */
    public String getVisitorManagerRole() {
        return visitorManagerRole;
    }

    /**
     * @param visitorManagerRole The visitorManagerRole
     */
    public void setVisitorManagerRole(String visitorManagerRole) {
        this.visitorManagerRole = visitorManagerRole;
    }

    /**
     * @return The visitorRole
     */
    public String getVisitorRole() {
        return visitorRole;
    }

    /**
     * @param visitorRole The visitorRole
     */
    public void setVisitorRole(String visitorRole) {
        this.visitorRole = visitorRole;
    }

    /**
     * @return The visitorTimeZone
     */
    public String getVisitorTimeZone() {
        return visitorTimeZone;
    }

    /**
     * @param visitorTimeZone The visitorTimeZone
     */
    public void setVisitorTimeZone(String visitorTimeZone) {
        this.visitorTimeZone = visitorTimeZone;
    }

    /**
     * @return The visitorTimeZoneId
     */
    public Integer getVisitorTimeZoneId() {
        return visitorTimeZoneId;
    }

    /**
     * @param visitorTimeZoneId The visitorTimeZoneId
     */
    public void setVisitorTimeZoneId(Integer visitorTimeZoneId) {
        this.visitorTimeZoneId = visitorTimeZoneId;
    }

    /**
     * @return The visitorUserName
     */
    public String getVisitorUserName() {
        return visitorUserName;
    }

    /**
     * @param visitorUserName The visitorUserName
     */
    public void setVisitorUserName(String visitorUserName) {
        this.visitorUserName = visitorUserName;
    }

    /**
     * @return The zipCode
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * @param zipCode The zipCode
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

}
