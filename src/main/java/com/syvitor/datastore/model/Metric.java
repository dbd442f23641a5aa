/*
 * Gson model of one metric: a title with personal and team goal figures, all kept as strings
 * exactly as the JSON supplies them.
 */
package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Metric {
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Goal values are text, so any numeric use needs parsing by the caller; missing keys leave
     * null.
     */
    @SerializedName("myGoals")
    @Expose
    private String myGoals;
    @SerializedName("teamGoals")
    @Expose
    private String teamGoals;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMyGoals() {
        return myGoals;
    }

    public void setMyGoals(String myGoals) {
        this.myGoals = myGoals;
    }

    public String getTeamGoals() {
        return teamGoals;
    }

    public void setTeamGoals(String teamGoals) {
        this.teamGoals = teamGoals;
    }
}
