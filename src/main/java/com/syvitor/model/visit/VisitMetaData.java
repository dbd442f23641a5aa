package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Mixes primitive long fields with boxed and Object fields. Gson leaves a primitive at 0 when its
 * key is missing or JSON null, so a 0 here cannot be told apart from an absent value. Boxed and
 * Object fields stay null instead.
 */
public class VisitMetaData {

    /**
     * Object-typed fields take whatever shape the JSON holds. Gson yields Double for numbers,
     * String, Boolean, LinkedTreeMap for objects, ArrayList for arrays, or null. On output the
     * runtime type decides how the value is written.
     */
    @SerializedName("activityItemId")
    @Expose
    private Object activityItemId;
    @SerializedName("appVersion")
    @Expose
    private String appVersion;
    /**
     * A fractional or out-of-range number under this key makes Gson fail the whole deserialization
     * rather than truncate.
     */
    @SerializedName("comparableHash")
    @Expose
    private long comparableHash;
    @SerializedName("createdBy")
    @Expose
    private long createdBy;
    @SerializedName("createdOn")
    @Expose
    private long createdOn;
    @SerializedName("details")
    @Expose
    private Object details;
    @SerializedName("deviceModel")
    @Expose
    private String deviceModel;
    /**
     * Typed Object, so a numeric duration arrives as Double, for example 90 becomes 90.0. Casting
     * it straight to Integer or Long throws ClassCastException.
     */
    @SerializedName("duration")
    @Expose
    private Object duration;
    @SerializedName("endGpsGeofenceDistance")
    @Expose
    private Double endGpsGeofenceDistance;
    @SerializedName("endGpsLatitude")
    @Expose
    private Double endGpsLatitude;
    @SerializedName("endGpsLongitude")
    @Expose
    private Double endGpsLongitude;
    @SerializedName("endVisitInsideGeofence")
    @Expose
    private Boolean endVisitInsideGeofence;
    @SerializedName("formId")
    @Expose
    private long formId;
    @SerializedName("osVersion")
    @Expose
    private String osVersion;
    @SerializedName("platform")
    @Expose
    private String platform;
    /**
     * The start-side GPS fields are Object while their end-side counterparts are Double or
     * Boolean. Readers of the start fields therefore need instanceof checks before casting.
     */
    @SerializedName("startGpsGeofenceDistance")
    @Expose
    private Object startGpsGeofenceDistance;
    @SerializedName("startGpsLatitude")
    @Expose
    private Object startGpsLatitude;
    @SerializedName("startGpsLongitude")
    @Expose
    private Object startGpsLongitude;
    @SerializedName("startVisitInsideGeofence")
    @Expose
    private Object startVisitInsideGeofence;
    @SerializedName("storeId")
    @Expose
    private long storeId;
    @SerializedName("storeVisitId")
    @Expose
    private Object storeVisitId;
    @SerializedName("submittedBy")
    @Expose
    private String submittedBy;
    /**
     * Serialized as a JSON number. These accessors do no string conversion, and a missing key
     * reads as 0.
     */
    @SerializedName("timeInDateTime")
    @Expose
    private long timeInDateTime;
    /**
     * Nested Gson object; it stays null when the key is absent.
     */
    @SerializedName("timeIntervals")
    @Expose
    private TimeIntervals timeIntervals;
    @SerializedName("timeOutDateTime")
    @Expose
    private long timeOutDateTime;
    @SerializedName("updatedBy")
    @Expose
    private long updatedBy;
    @SerializedName("updatedOn")
    @Expose
    private long updatedOn;
    @SerializedName("userId")
    @Expose
    private long userId;
    @SerializedName("visitId")
    @Expose
    private long visitId;

    /**
     * @return The visit Id
     */
    public long getVisitId() {
        return visitId;
    }

    /**
     * @param visitId The visit Id
     */
    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }


    /**
     * @return The formId
     */
    public long getFormId() {
        return formId;
    }

    /**
     * @param formId The formId
     */
    public void setFormId(long formId) {
        this.formId = formId;
    }


    /**
     * @return The userId
     */
    public long getUserId() {
        return userId;
    }

    /**
     * @param userId The userId
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * @return The storeId
     */
    public long getStoreId() {
        return storeId;
    }

    /**
     * @param storeId The storeId
     */
    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }


    /**
     * @return The timeInDateTime
     */
    public long getTimeInDateTime() {
        return timeInDateTime;
    }

    /**
     * @param timeInDateTime The timeInDateTime
     */
    public void setTimeInDateTime(long timeInDateTime) {
        this.timeInDateTime = timeInDateTime;
    }

    /**
     * @return The timeOutDateTime
     */
    public long getTimeOutDateTime() {
        return timeOutDateTime;
    }

    /**
     * @param timeOutDateTime The timeOutDateTime
     */
    public void setTimeOutDateTime(long timeOutDateTime) {
        this.timeOutDateTime = timeOutDateTime;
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
     * @return The platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * @param platform The platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * @return The appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @param appVersion The appVersion
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @return The deviceModel
     */
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * @param deviceModel The deviceModel
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * @return The createdBy
     */
    public long getCreatedBy() {
        return createdBy;
    }

    /**
     * @param createdBy The createdBy
     */
    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @return The createdOn
     */
    public long getCreatedOn() {
        return createdOn;
    }

    /**
     * @param createdOn The createdOn
     */
    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * @return The updatedBy
     */
    public long getUpdatedBy() {
        return updatedBy;
    }

    /**
     * @param updatedBy The updatedBy
     */
    public void setUpdatedBy(long updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * @return The updatedOn
     */
    public long getUpdatedOn() {
        return updatedOn;
    }

    /**
     * @param updatedOn The updatedOn
     */
    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * @return The endGpsLatitude
     */
    public Double getEndGpsLatitude() {
        return endGpsLatitude;
    }

    /**
     * @param endGpsLatitude The endGpsLatitude
     */
    public void setEndGpsLatitude(Double endGpsLatitude) {
        this.endGpsLatitude = endGpsLatitude;
    }

    /**
     * @return The endGpsLongitude
     */
    public Double getEndGpsLongitude() {
        return endGpsLongitude;
    }

    /**
     * @param endGpsLongitude The endGpsLongitude
     */
    public void setEndGpsLongitude(Double endGpsLongitude) {
        this.endGpsLongitude = endGpsLongitude;
    }


    /**
     * @return The startGpsLatitude
     */
    public Object getStartGpsLatitude() {
        // The runtime type follows the JSON value, usually Double for a number. Check it before
        // casting.
        return startGpsLatitude;
    }

    /**
     * @param startGpsLatitude The startGpsLatitude
     */
    public void setStartGpsLatitude(Object startGpsLatitude) {
        this.startGpsLatitude = startGpsLatitude;
    }

    /**
     * @return The startGpsLongitude
     */
    public Object getStartGpsLongitude() {
        return startGpsLongitude;
    }

    /**
     * @param startGpsLongitude The startGpsLongitude
     */
    public void setStartGpsLongitude(Object startGpsLongitude) {
        this.startGpsLongitude = startGpsLongitude;
    }

    /**
     * @return The startGpsGeofenceDistance
     */
    public Object getStartGpsGeofenceDistance() {
        // Object, unlike getEndGpsGeofenceDistance, so a number comes back as Double only at
        // runtime.
        return startGpsGeofenceDistance;
    }

    /**
     * @param startGpsGeofenceDistance The startGpsGeofenceDistance
     */
    public void setStartGpsGeofenceDistance(Object startGpsGeofenceDistance) {
        this.startGpsGeofenceDistance = startGpsGeofenceDistance;
    }


    /**
     * @return The endGpsGeofenceDistance
     */
    public Double getEndGpsGeofenceDistance() {
        return endGpsGeofenceDistance;
    }

    /**
     * @param endGpsGeofenceDistance The endGpsGeofenceDistance
     */
    public void setEndGpsGeofenceDistance(Double endGpsGeofenceDistance) {
        this.endGpsGeofenceDistance = endGpsGeofenceDistance;
    }

    /**
     * @return The startVisitInsideGeofence
     */
    public Object getStartVisitInsideGeofence() {
        // A JSON true or false arrives as Boolean, but any other JSON shape is kept as its own
        // type, so test before casting.
        return startVisitInsideGeofence;
    }

    /**
     * @param startVisitInsideGeofence The startVisitInsideGeofence
     */
    public void setStartVisitInsideGeofence(Object startVisitInsideGeofence) {
        this.startVisitInsideGeofence = startVisitInsideGeofence;
    }

    /**
     * @return The endVisitInsideGeofence
     */
    public Boolean getEndVisitInsideGeofence() {
        return endVisitInsideGeofence;
    }

    /**
     * @param endVisitInsideGeofence The endVisitInsideGeofence
     */
    public void setEndVisitInsideGeofence(Boolean endVisitInsideGeofence) {
        this.endVisitInsideGeofence = endVisitInsideGeofence;
    }

    /**
     * @return The activityItemId
     */
    public Object getActivityItemId() {
        return activityItemId;
    }

    /**
     * @param activityItemId The activityItemId
     */
    public void setActivityItemId(Object activityItemId) {
        this.activityItemId = activityItemId;
    }

    /**
     * @return The storeVisitId
     */
    public Object getStoreVisitId() {
        return storeVisitId;
    }

    /**
     * @param storeVisitId The storeVisitId
     */
    public void setStoreVisitId(Object storeVisitId) {
        this.storeVisitId = storeVisitId;
    }

    /**
     * @return The duration
     */
    public Object getDuration() {
        // Returns a Double for a numeric payload value, not an integer type.
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(Object duration) {
        this.duration = duration;
    }

    /**
     * @return The details
     */
    public Object getDetails() {
        return details;
    }

    /**
     * @param details The details
     */
    public void setDetails(Object details) {
        this.details = details;
    }

    /**
     * @return The timeIntervals
     */
    public TimeIntervals getTimeIntervals() {
        return timeIntervals;
    }

    /**
     * @param timeIntervals The timeIntervals
     */
    public void setTimeIntervals(TimeIntervals timeIntervals) {
        this.timeIntervals = timeIntervals;
    }

    /**
     * @return The comparableHash
     */
    public long getComparableHash() {
        // 0 means either an explicit zero or a missing key; the field cannot distinguish the two.
        return comparableHash;
    }

    /**
     * @param comparableHash The comparableHash
     */
    public void setComparableHash(long comparableHash) {
        this.comparableHash = comparableHash;
    }

    /**
     * @return The osVersion
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * @param osVersion The osVersion
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

}
