/*
 * Gson model of a help desk ticket: an int creation value, a module name and problem text, plus
 * device model, OS version and app version typed as Object. With plain Gson, an Object field
 * receives whatever JSON kind arrives: a String for text, a Double for numbers, a map for objects,
 * a list for arrays, or null.
 */
package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HelpDeskTicket {

    /**
     * Held as int, so a JSON number outside the int range fails to parse.
     */
    @SerializedName("createdOn")
    @Expose
    private int createdOn;
    @SerializedName("moduleName")
    @Expose
    private String moduleName;
    @SerializedName("problemDescription")
    @Expose
    private String problemDescription;
    @SerializedName("deviceModel")
    @Expose
    private Object deviceModel;
    @SerializedName("deviceOSVersion")
    @Expose
    private Object deviceOSVersion;
    @SerializedName("appVersion")
    @Expose
    private Object appVersion;

    public int getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(int createdOn) {
        this.createdOn = createdOn;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public void setProblemDescription(String problemDescription) {
        this.problemDescription = problemDescription;
    }

    /**
     * Callers must check the runtime type before using the value.
     */
    public Object getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(Object deviceModel) {
        this.deviceModel = deviceModel;
    }

    public Object getDeviceOSVersion() {
        return deviceOSVersion;
    }

    public void setDeviceOSVersion(Object deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    public Object getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(Object appVersion) {
        this.appVersion = appVersion;
    }

}
