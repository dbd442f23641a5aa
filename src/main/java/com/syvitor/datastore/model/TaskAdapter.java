package com.syvitor.datastore.model;

/**
 * Adapts a stored Task to the fields the task create/update request sends.
 */
public class TaskAdapter {

    private final Task task;

    public TaskAdapter(Task task) {
        this.task = task;
    }

    public String getAdditionalNotes() {
        return task.getNotes();
    }

    public String getAssignedTo() {
        return task.getAssignedTo();
    }

    public String getEndDate() {
        return task.getEndDate();
    }

    public String getPriority() {
        return task.getPriority();
    }

    public String getStartDate() {
        return task.getStartDate();
    }

    public String getStatus() {
        return task.getStatus();
    }

    public String getTitle() {
        return task.getTitle();
    }
}
