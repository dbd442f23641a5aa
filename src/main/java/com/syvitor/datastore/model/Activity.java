package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.model.Session;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity item: a piece of work at a store, done through a form, that a user schedules and then
 * starts. The same shape is used for available, scheduled and submitted activities.
 */
public class Activity {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("activityTitle")
    @Expose
    private String activityTitle;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("activityType")
    @Expose
    private String activityType;
    @SerializedName("projectName")
    @Expose
    private String projectName;
    @SerializedName("clientName")
    @Expose
    private String clientName;
    @SerializedName("storeId")
    @Expose
    private long storeId;
    @SerializedName("storeName")
    @Expose
    private String storeName;
    @SerializedName("storeNickname")
    @Expose
    private String storeNickname;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("formId")
    @Expose
    private long formId;
    @SerializedName("formName")
    @Expose
    private String formName;
    @SerializedName("formVisitId")
    @Expose
    private long formVisitId;
    /**
     * Window in which the activity is valid; all times are epoch milliseconds (UTC).
     */
    @SerializedName("startDateTime")
    @Expose
    private long startDateTime;
    @SerializedName("endDateTime")
    @Expose
    private long endDateTime;
    /**
     * Expected working time in minutes.
     */
    @SerializedName("expectedDuration")
    @Expose
    private long expectedDuration;
    /**
     * Weekdays the activity may not be done on, as pipe-separated numbers, e.g. "1|5".
     */
    @SerializedName("blackoutDays")
    @Expose
    private String blackoutDays;
    /**
     * The same blackout days as day names, e.g. ["MONDAY", "FRIDAY"].
     */
    @SerializedName("blackoutDaysEnumArray")
    @Expose
    private List<String> blackoutDaysEnumArray;
    @SerializedName("isFlexible")
    @Expose
    private boolean isFlexible;
    @SerializedName("scheduled")
    @Expose
    private boolean scheduled;
    @SerializedName("scheduledStartDateTime")
    @Expose
    private long scheduledStartDateTime;
    @SerializedName("scheduledEndDateTime")
    @Expose
    private long scheduledEndDateTime;
    /**
     * When the user started the activity; 0 while it is not started.
     */
    @SerializedName("actualStartDateTime")
    @Expose
    private long actualStartDateTime;
    @SerializedName("notes")
    @Expose
    private String notes;
    @SerializedName("submitted")
    @Expose
    private boolean submitted;
    /**
     * For submitted activities: when the form was submitted and when the visit ended.
     */
    @SerializedName("createdOn")
    @Expose
    private long createdOn;
    @SerializedName("timeOut")
    @Expose
    private long timeOut;
    /**
     * For an activity read back from the device calendar: the _id of its event there.
     */
    private transient long deviceCalendarId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getClientName() {
        return clientName;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreNickname() {
        return storeNickname;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public long getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }

    public long getFormVisitId() {
        return formVisitId;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }

    public long getExpectedDuration() {
        return expectedDuration;
    }

    public String getBlackoutDays() {
        return blackoutDays;
    }

    public List<String> getBlackoutDaysEnumArray() {
        return blackoutDaysEnumArray;
    }

    public boolean isIsFlexible() {
        return isFlexible;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public long getScheduledStartDateTime() {
        return scheduledStartDateTime;
    }

    public void setScheduledStartDateTime(long scheduledStartDateTime) {
        this.scheduledStartDateTime = scheduledStartDateTime;
    }

    public long getScheduledEndDateTime() {
        return scheduledEndDateTime;
    }

    public void setScheduledEndDateTime(long scheduledEndDateTime) {
        this.scheduledEndDateTime = scheduledEndDateTime;
    }

    public long getActualStartDateTime() {
        return actualStartDateTime;
    }

    public void setActualStartDateTime(long actualStartDateTime) {
        this.actualStartDateTime = actualStartDateTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public long getDeviceCalendarId() {
        return deviceCalendarId;
    }

    public void setDeviceCalendarId(long deviceCalendarId) {
        this.deviceCalendarId = deviceCalendarId;
    }

    /**
     * Store label: the nickname when nicknames may be shown (or no store name is set), otherwise
     * the store name.
     */
    public String getDisplayName() {
        if (storeName == null || (Session.PERMISSION_VIEW_STORE_NICKNAME_FLAG && storeNickname != null && !storeNickname.isEmpty())) {
            return storeNickname;
        }
        return storeName;
    }

    /**
     * An activity may be started on the day it is scheduled for, as seen in the given time zone
     * (the store's).
     */
    public boolean isStartPermitted(TimeZone timeZone) {
        if (scheduledStartDateTime <= 0) {
            return false;
        }
        Calendar scheduledDay = new GregorianCalendar(timeZone);
        scheduledDay.setTimeInMillis(scheduledStartDateTime);
        Calendar today = new GregorianCalendar(timeZone);
        today.setTimeInMillis(System.currentTimeMillis());
        return scheduledDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && scheduledDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Same rule in the device's time zone.
     */
    public boolean isStartPermitted() {
        return isStartPermitted(TimeZone.getDefault());
    }
}
