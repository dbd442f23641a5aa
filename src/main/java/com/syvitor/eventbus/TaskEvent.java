package com.syvitor.eventbus;

/**
 * Result of a task action posted by TaskManager (e.g. "LOAD_TASKS", "UPDATE_TASK"). data holds an
 * error text or code, or the task id on success. A type of its own, apart from MIEvent, so that
 * only task screens receive it.
 */
public class TaskEvent {

    private String action;

    private String data;

    private boolean error;

    public TaskEvent(String action) {
        this.action = action;
    }

    public TaskEvent(String action, boolean error) {
        this.action = action;
        this.error = error;
    }

    public TaskEvent(String action, String data, boolean error) {
        this.action = action;
        this.data = data;
        this.error = error;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    public boolean isError() {
        return error;
    }
}
