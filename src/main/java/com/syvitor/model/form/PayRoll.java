/*
 * Collects the time-in and time-out intervals of one form visit, together with the store time
 * zone, form and store names, user, notes and activity. Gson writes visitId as "formVisitId", the
 * intervals as "originalTimeIntervals" and the time zone as "storeTimeZone". userId, notes and
 * activityId carry no @Expose, so Gson omits them whenever it is limited to exposed fields.
 */
package com.syvitor.model.form;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayRoll implements Serializable{

    @SerializedName("formVisitId")
    @Expose
    private int visitId;
    @Expose
    @SerializedName("originalTimeIntervals")
    private List<PayRollTimeSet> timeSetList;
    @Expose
    @SerializedName("storeTimeZone")
    private String timeZone;
    @Expose
    private int formId;
    private int userId;
    @Expose
    private final String formName;
    @Expose
    private final String storeName;
    private String notes;
    /**
     * Stays -1 until setActivityId is called.
     */
    private long activityId = -1;



    public PayRoll(int userId, String timeZone, int formId, String formName, String storeName){
        super();
        this.formName = formName;
        this.storeName = storeName;
        // Starts empty, so addPayRollTimeSet and getTimeSetList never meet a null list.
        timeSetList = new ArrayList<>();
        this.userId = userId;
        this.timeZone = timeZone;
        this.formId = formId;
    }

    /**
     * Only adds an interval when both times are positive; for example (0, 500) is silently
     * dropped. It does not check that timeOut comes after timeIn.
     */
    public void addPayRollTimeSet(long timeIn,long timeOut){
        if (timeIn > 0 && timeOut > 0){
            timeSetList.add(new PayRollTimeSet(timeIn,timeOut));
        }
    }

    public List<PayRollTimeSet> getTimeSetList() {
        return timeSetList;
    }

    public void setVisitId(int visitId) {
        this.visitId = visitId;
    }

    public int getUserId() {return this.userId;}

    public void setUserId(int userId) {this.userId = userId;}

    public int getVisitId() { return this.visitId;}

    public String getTimeZone() {
        return timeZone;
    }

    public int getFormId() {return this.formId;}

    public String getFormName() {return this.formName;}

    public String getStoreName() {return this.storeName;}

    public String getNotes() { return this.notes; }

    public void setNotes(String notes) { this.notes = notes; }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

}
