package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.common.SimpleMap;

/**
 * Task assigned to the user. The list endpoint may leave the dates out; such a task counts as not
 * fully loaded until the single-task call fills it.
 */
public class Task {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("priority")
    @Expose
    private String priority;
    @SerializedName("startDate")
    @Expose
    private String startDate;
    @SerializedName("endDate")
    @Expose
    private String endDate;
    @SerializedName("additionalNotes")
    @Expose
    private String notes;
    @SerializedName("assignedTo")
    @Expose
    private String assignedTo;
    @SerializedName("createdBy")
    @Expose
    private User createdBy;
    @SerializedName("hasTaskBeenViewed")
    @Expose
    private boolean hasTaskBeenViewed;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public boolean isHasTaskBeenViewed() {
        return hasTaskBeenViewed;
    }

    public boolean isFullyLoaded() {
        return startDate != null && endDate != null;
    }

    /**
     * Row for the task list: unviewed tasks are shown in bold, the status goes to "details".
     */
    public SimpleMap toSimpleHashMap() {
        SimpleMap item = new SimpleMap();
        item.put("id", Integer.toString(id));
        item.put("title", title);
        item.put("details", status);
        item.put("typeFace", hasTaskBeenViewed ? "normal" : "bold");
        return item;
    }
}
