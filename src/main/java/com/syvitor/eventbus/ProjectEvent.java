package com.syvitor.eventbus;

import com.syvitor.model.project.ProjectResponse;

import java.util.ArrayList;

/**
 * Result of loading the projects: state 2 failed (optional message and error code,
 * e.g. 500), 3 done with the list.
 */
public class ProjectEvent {

    private int state;

    private String message;

    private int errorCode;

    private ArrayList<ProjectResponse> projects;

    public ProjectEvent(int state) {
        this.state = state;
    }

    public ProjectEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public ProjectEvent(int state, String message, int errorCode) {
        this.state = state;
        this.message = message;
        this.errorCode = errorCode;
    }

    public ProjectEvent(int state, ArrayList<ProjectResponse> projects) {
        this.state = state;
        this.projects = projects;
    }

    public int getState() {
        return state;
    }

    public ArrayList<ProjectResponse> getProjects() {
        return projects;
    }
}
