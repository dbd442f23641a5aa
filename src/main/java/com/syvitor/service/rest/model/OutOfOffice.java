/*
 * Read-only Gson target for one out-of-office entry. There are no setters, so values come only
 * from deserialization and are returned as stored: absent strings and lists stay null, and absent
 * numbers or flags stay 0 or false.
 */
package com.syvitor.service.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OutOfOffice {

    @SerializedName("id")
    private int id;
    @SerializedName("userId")
    private int userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("description")
    private String description;
    /**
     * Start and end dates arrive as JSON arrays of strings, not as single strings as in
     * OutOfOfficeModel, so the JSON under these keys must be an array.
     */
    @SerializedName("startDate")
    private ArrayList<String> startDate;
    @SerializedName("endDate")
    private ArrayList<String> endDate;
    @SerializedName("outOfOfficeTypeId")
    private int outOfOfficeTypeId;
    @SerializedName("outOfOfficeType")
    private String outOfOfficeType;
    @SerializedName("countTowardsContribution")
    private boolean countTowardsContribution;

    public int getUserId() {
        return userId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it is seen by later calls.
     */
    public ArrayList<String> getEndDate() {
        return endDate;
    }

    public ArrayList<String> getStartDate() {
        return startDate;
    }

    public int getOutOfOfficeTypeId() {
        return outOfOfficeTypeId;
    }

    public boolean isCountTowardsContribution() {
        return countTowardsContribution;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getOutOfOfficeType() {
        return outOfOfficeType;
    }

    public String getUserName() {
        return userName;
    }
}
