package com.syvitor.eventbus;

/**
 * Result of a task action posted by TaskManager (e.g. "LOAD_TASKS", "UPDATE_TASK"). data holds an
 * error text or code, or the task id on success. An MIEvent, so that MainActivity's "LOAD_TASKS"
 * handler (the drawer's unread badge) receives it too.
 */
public class TaskEvent extends MIEvent {

    public TaskEvent(String action) {
        super(action);
    }

    public TaskEvent(String action, boolean error) {
        super(action, error);
    }

    public TaskEvent(String action, String data, boolean error) {
        super(action, data, error);
    }
}
