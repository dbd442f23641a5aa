/*
 * Carries the identity and state of one saved instance of a form: organisation, user, store, form
 * and creation time, plus status, domain, progress flag, group, activity, previous-visit details,
 * minutes, name and visit id. Callers pick from five constructors depending on whether an id, an
 * activity id and a visit id are already known; missing ones fall back to -1, null and 0.
 * Organisation, user, store, form, creation time, group and activity can only be set through a
 * constructor. Status, domain, id, progress, previous-visit data, minutes, name and visit id can
 * be changed later through setters.
 */
package com.syvitor.model.form;

/**
 * 
 a key for each form instance. Since we allow multiple instances to be created and saved
 * we keep a list of account id, user id, form id and created to create a key.
 */
public class FormKey {
    /**
     * Set to -1 by the two constructors that take no id parameter, and stays -1 until setId gives
     * it a value.
     */
    private long id;
    private int orgId;
    private int userId;
    /**
     * storeId, groupId and activityId are boxed, so they can be null; getters return them
     * unboxed-free, and callers must check for null before unboxing.
     */
    private Integer storeId;
    private int formId;
    private long created;
    private String status;
    private String domain;
    private boolean inProgress;
    private Integer groupId;
    private String prevVisitUser;
    private long prevVisitTimeStamp;
    private int minutes;
    private String name;
    /**
     * Left null by the constructors that do not take an activityId parameter.
     */
    private Integer activityId;
    /**
     * Stays 0 unless the sixteen-argument constructor or setVisitId sets it; no other constructor
     * touches it.
     */
    private int visitId = 0;

    /**
     * Builds a key with no id yet, so id becomes -1 and activityId stays null. Note that
     * prevVisitTimeStamp comes before prevVisitUser here and in every other constructor.
     */
    public FormKey(int orgId, int userId, Integer storeId, int formId, long created, String status, String domain,
                   boolean inProgress,Integer groupId, long prevVisitTimeStamp, String prevVisitUser, int minutes, String name)
    {
        this.id = -1;
        this.orgId = orgId;
        this.userId = userId;
        this.storeId = storeId;
        this.formId = formId;
        this.status = status;
        this.domain = domain;
        this.inProgress = inProgress;
        this.created = created;
        this.groupId = groupId;
        this.prevVisitTimeStamp = prevVisitTimeStamp;
        this.prevVisitUser = prevVisitUser;
        this.minutes = minutes;
        this.name = name;
    }

    /**
     * Same as the constructor without an id, but it also records activityId; id is still -1.
     */
    public FormKey(int orgId, int userId, Integer storeId, int formId, long created, String status, String domain, boolean inProgress, Integer groupId, Integer activityId, long prevVisitTimeStamp, String prevVisitUser, int minutes, String name) {
        this.id = -1;
        this.orgId = orgId;
        this.userId = userId;
        this.storeId = storeId;
        this.formId = formId;
        this.status = status;
        this.domain = domain;
        this.inProgress = inProgress;
        this.created = created;
        this.groupId = groupId;
        this.prevVisitTimeStamp = prevVisitTimeStamp;
        this.prevVisitUser = prevVisitUser;
        this.minutes = minutes;
        this.name = name;
        this.activityId = activityId;
    }

    /**
     * For a key whose id is already known; activityId stays null and visitId stays 0.
     */
    public FormKey(long id, int orgId, int userId, Integer storeId, int formId, long created, String status, String domain,
                   boolean inProgress, Integer groupId, long prevVisitTimeStamp, String prevVisitUser, int minutes,String name)
    {
        this.id = id;
        this.orgId = orgId;
        this.userId = userId;
        this.storeId = storeId;
        this.formId = formId;
        this.created = created;
        this.status = status;
        this.inProgress = inProgress;
        this.domain = domain;
        this.groupId = groupId;
        this.prevVisitTimeStamp = prevVisitTimeStamp;
        this.prevVisitUser = prevVisitUser;
        this.minutes = minutes;
        this.name = name;
    }

    public FormKey(long id, int orgId, int userId, Integer storeId, int formId, long created, String status, String domain, boolean inProgress, Integer groupId, Integer activityId, long prevVisitTimeStamp, String prevVisitUser, int minutes, String name) {
        this.id = id;
        this.orgId = orgId;
        this.userId = userId;
        this.storeId = storeId;
        this.formId = formId;
        this.created = created;
        this.status = status;
        this.inProgress = inProgress;
        this.domain = domain;
        this.groupId = groupId;
        this.prevVisitTimeStamp = prevVisitTimeStamp;
        this.prevVisitUser = prevVisitUser;
        this.minutes = minutes;
        this.name = name;
        this.activityId = activityId;
    }

    /**
     * The only constructor that takes visitId; all other fields are set the same way as in the
     * fifteen-argument constructor.
     */
    public FormKey(long id, int orgId, int userId, Integer storeId, int formId, long created, String status, String domain, boolean inProgress, Integer groupId, Integer activityId, long prevVisitTimeStamp, String prevVisitUser, int minutes, String name, int visitId) {
        this.id = id;
        this.orgId = orgId;
        this.userId = userId;
        this.storeId = storeId;
        this.formId = formId;
        this.created = created;
        this.status = status;
        this.inProgress = inProgress;
        this.domain = domain;
        this.groupId = groupId;
        this.prevVisitTimeStamp = prevVisitTimeStamp;
        this.prevVisitUser = prevVisitUser;
        this.minutes = minutes;
        this.name = name;
        this.activityId = activityId;
        this. visitId = visitId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain)  { this.domain = domain; }

    public long getId() {
        return id;
    }

    /**
     * The only way to replace the -1 that the id-less constructors leave in place.
     */
    public void setId(long id) {
        this.id = id;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getUserId() {
        return userId;
    }

    public Integer getStoreId() {
        return storeId;
    }

    /**
     * accessor to get the group id
     */
    public Integer getGroupId() {
        return groupId;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public int getFormId() {
        return formId;
    }

    public long getCreated() {
        return created;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public long getPrevVisitTimeStamp() {
        return prevVisitTimeStamp;
    }

    public void setPrevVisitTimeStamp(long prevVisitTimeStamp) {
        this.prevVisitTimeStamp = prevVisitTimeStamp;
    }

    public String getPrevVisitUser() {
        return prevVisitUser;
    }

    public void setPrevVisitUser(String prevVisitUser) {
        this.prevVisitUser = prevVisitUser;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public int getVisitId() {
        return this.visitId;
    }

    public void setVisitId(int visitId) { this.visitId =  visitId; }
}
