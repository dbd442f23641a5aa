/*
 * Keeps one in-memory set of alert flags and an email for the whole process, loaded from the
 * private SharedPreferences file "Alerts" on the first getInstance call. The Gson annotations give
 * each field the same name as its preference key. Setters change memory only and return this for
 * chaining; save copies every field from another Alerts into the singleton and writes them to the
 * file, and clear empties the file without touching the fields.
 */
package com.syvitor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.common.SyviTorApplication;

public class Alerts {
    private static Alerts instance;
    private SharedPreferences prefs;

    @Expose
    @SerializedName("storeVisitAlert")
    private boolean storeVisitAlert;

    @Expose
    @SerializedName("taskAlert")
    private boolean taskAlert;

    @Expose
    @SerializedName("complianceAlert")
    private boolean complianceAlert;

    @Expose
    @SerializedName("contributionUnder75Alert")
    private boolean contributionUnder75Alert;

    @Expose
    @SerializedName("groupVisitScheduledAlert")
    private boolean groupVisitScheduledAlert;

    @Expose
    @SerializedName("groupVisitCompletedAlert")
    private boolean groupVisitCompletedAlert;

    @Expose
    @SerializedName("outOfOfficeAlert")
    private boolean outOfOfficeAlert;

    @Expose
    @SerializedName("email")
    private String email;

    private Alerts() {
        // Needs the application instance to exist already; any key missing from the file reads as
        // false, or as an empty string for email.
        prefs = SyviTorApplication.getInstance().getSharedPreferences("Alerts", Context.MODE_PRIVATE);

        complianceAlert = prefs.getBoolean("complianceAlert", false);
        contributionUnder75Alert = prefs.getBoolean("contributionUnder75Alert", false);
        email = prefs.getString("email", "");
        groupVisitCompletedAlert = prefs.getBoolean("groupVisitCompletedAlert", false);
        groupVisitScheduledAlert = prefs.getBoolean("groupVisitScheduledAlert", false);
        outOfOfficeAlert = prefs.getBoolean("outOfOfficeAlert", false);
        storeVisitAlert = prefs.getBoolean("storeVisitAlert", false);
        taskAlert = prefs.getBoolean("taskAlert", false);
    }

    /**
     * Synchronized so that two threads calling this first at the same time still end up sharing
     * one instance.
     */
    public static synchronized Alerts getInstance() {
        if (instance == null) {
            instance = new Alerts();
        }

        return instance;
    }

    public boolean isStoreVisitAlert() {
        return storeVisitAlert;
    }

    /**
     * Like every setter here, this changes memory only and is not synchronized; the value reaches
     * storage only when save is called.
     */
    public Alerts setStoreVisitAlert(boolean storeVisitAlert) {
        this.storeVisitAlert = storeVisitAlert;

        return this;
    }

    public boolean isTaskAlert() {
        return taskAlert;
    }

    public Alerts setTaskAlert(boolean taskAlert) {
        this.taskAlert = taskAlert;

        return this;
    }

    public boolean isComplianceAlert() {
        return complianceAlert;
    }

    public Alerts setComplianceAlert(boolean complianceAlert) {
        this.complianceAlert = complianceAlert;

        return this;
    }

    public boolean isContributionUnder75Alert() {
        return contributionUnder75Alert;
    }

    public Alerts setContributionUnder75Alert(boolean contributionUnder75Alert) {
        this.contributionUnder75Alert = contributionUnder75Alert;

        return this;
    }

    public boolean isGroupVisitScheduledAlert() {
        return groupVisitScheduledAlert;
    }

    public Alerts setGroupVisitScheduledAlert(boolean groupVisitScheduledAlert) {
        this.groupVisitScheduledAlert = groupVisitScheduledAlert;

        return this;
    }

    public boolean isGroupVisitCompletedAlert() {
        return groupVisitCompletedAlert;
    }

    public Alerts setGroupVisitCompletedAlert(boolean groupVisitCompletedAlert) {
        this.groupVisitCompletedAlert = groupVisitCompletedAlert;

        return this;
    }

    public boolean isOutOfOfficeAlert() {
        return outOfOfficeAlert;
    }

    public Alerts setOutOfOfficeAlert(boolean outOfOfficeAlert) {
        this.outOfOfficeAlert = outOfOfficeAlert;

        return this;
    }

    public String getEmail() {
        return email;
    }

    public Alerts setEmail(String email) {
        this.email = email;

        return this;
    }

    /**
     * Each assignment inside a put call sets this instance's field to the other object's value and
     * writes that same value, so memory and file end up equal; passing the singleton itself just
     * persists its current fields.
     */
    public synchronized void save(Alerts alerts) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("complianceAlert", complianceAlert = alerts.complianceAlert);
        editor.putBoolean("contributionUnder75Alert", contributionUnder75Alert = alerts.contributionUnder75Alert);
        editor.putString("email", email = alerts.email);
        editor.putBoolean("groupVisitCompletedAlert", groupVisitCompletedAlert = alerts.groupVisitCompletedAlert);
        editor.putBoolean("groupVisitScheduledAlert", groupVisitScheduledAlert = alerts.groupVisitScheduledAlert);
        editor.putBoolean("outOfOfficeAlert", outOfOfficeAlert = alerts.outOfOfficeAlert);
        editor.putBoolean("storeVisitAlert", storeVisitAlert = alerts.storeVisitAlert);
        editor.putBoolean("taskAlert", taskAlert = alerts.taskAlert);

        // apply commits the change in memory at once and writes it to disk in the background,
        // without reporting failure.
        editor.apply();
    }

    public synchronized void clear() {
        // Only the stored keys are removed; the fields keep their values, so the getters still
        // return them until the process restarts and the constructor reads defaults.
        prefs.edit().clear().apply();
    }

    /**
     * Reads and writes made through this object bypass the fields, which are not refreshed from
     * it.
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }
}
