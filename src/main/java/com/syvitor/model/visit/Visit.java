package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Keys are capitalized, such as "ID" and "TimeIn", unlike the other classes here. Renaming a field
 * leaves its JSON key unchanged.
 */
public class Visit implements Serializable {

    /**
     * Kept fixed so instances serialized before a compatible change, such as an added field, still
     * deserialize. Changing it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 6843090516791440486L;

    @SerializedName("ID")
    @Expose
    private int iD;
    @SerializedName("FormName")
    @Expose
    private String formName;
    @SerializedName("StoreNumber")
    @Expose
    private String storeNumber;
    @SerializedName("StoreNickname")
    @Expose
    private String storeNickname;
    @SerializedName("SubmittedBy")
    @Expose
    private String submittedBy;
    @SerializedName("CreatedOn")
    @Expose
    private long createdOn;
    @SerializedName("TimeIn")
    @Expose
    private long timeIn;
    @SerializedName("TimeOut")
    @Expose
    private long timeOut;
    @SerializedName("Device")
    @Expose
    private String device;

    /**
     * @return The iD
     */
    public int getID() {
        return iD;
    }

    /**
     * @param iD The ID
     */
    public void setID(int iD) {
        this.iD = iD;
    }

    /**
     * @return The formName
     */
    public String getFormName() {
        return formName;
    }

    /**
     * @param formName The FormName
     */
    public void setFormName(String formName) {
        this.formName = formName;
    }

    /**
     * @return The storeNumber
     */
    public String getStoreNumber() {
        return storeNumber;
    }

    /**
     * @param storeNumber The StoreNumber
     */
    public void setStoreNumber(String storeNumber) {
        this.storeNumber = storeNumber;
    }

    /**
     * @return The storeNickname
     */
    public String getStoreNickname() {
        return storeNickname;
    }

    /**
     * @param storeNickname The StoreNickname
     */
    public void setStoreNickname(String storeNickname) {
        this.storeNickname = storeNickname;
    }

    /**
     * @return The submittedBy
     */
    public String getSubmittedBy() {
        return submittedBy;
    }

    /**
     * @param submittedBy The SubmittedBy
     */
    public void setSubmittedBy(String submittedBy) {
        this.submittedBy = submittedBy;
    }

    /**
     * @return The createdOn
     */
    public long getCreatedOn() {
        return createdOn;
    }

    /**
     * @param createdOn The CreatedOn
     */
    public void setCreatedOn(int createdOn) {
        // Takes an int and widens it to the long field, so only values up to 2147483647 can be set
        // this way. Gson sets the field directly with full long range.
        this.createdOn = createdOn;
    }

    /**
     * @return The timeIn
     */
    public long getTimeIn() {
        return timeIn;
    }

    /**
     * @param timeIn The TimeIn
     */
    public void setTimeIn(int timeIn) {
        // Same int-to-long rule as setCreatedOn.
        this.timeIn = timeIn;
    }

    /**
     * @return The timeOut
     */
    public long getTimeOut() {
        return timeOut;
    }

    /**
     * @param timeOut The TimeOut
     */
    public void setTimmeOut(int timeOut) {
        // Same int-to-long rule as setCreatedOn.
        this.timeOut = timeOut;
    }

    /**
     * @return The device
     */
    public String getDevice() {
        return device;
    }

    /**
     * @param device The Device
     */
    public void setDevice(String device) {
        this.device = device;
    }

}
