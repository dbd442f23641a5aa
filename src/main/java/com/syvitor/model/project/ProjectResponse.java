package com.syvitor.model.project;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One project from api/organizations/{orgId}/projects; clientId links it to a client.
 */
public class ProjectResponse {

    @SerializedName("projectName")
    @Expose
    private String projectName;
    @SerializedName("clientId")
    @Expose
    private Long clientId;

    public String getProjectName() {
        return projectName;
    }

    public Long getClientId() {
        return clientId;
    }
}
