/*
 * Holds twelve display label strings, each a singular or plural form of a term for stores, store
 * types, store designations, regions, clusters, divisions or accounts. Gson fills them from the
 * JSON key named in each @SerializedName, or callers fill them through the setters. areComplete
 * then tells whether every one of the twelve arrived non-empty. The locale value travels with the
 * labels but is not part of that check, and toString dumps all thirteen fields, one per line.
 */
package com.syvitor.utils;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Labels {
    private final static String TAG = "LABELS";

    @SerializedName("storeTypeUpperCasePlural")
    @Expose
    private String storeTypeUpperCasePlural;
    @SerializedName("storeDesignationUpperCasePlural")
    @Expose
    private String storeDesignationUpperCasePlural;
    @SerializedName("regionUpperCasePlural")
    @Expose
    private String regionUpperCasePlural;
    @SerializedName("storeTypeUpperCaseSingular")
    @Expose
    private String storeTypeUpperCaseSingular;
    @SerializedName("storeDesignationUpperCaseSingular")
    @Expose
    private String storeDesignationUpperCaseSingular;
    @SerializedName("clusterUpperCaseSingular")
    @Expose
    private String clusterUpperCaseSingular;
    @SerializedName("divisionUpperCaseSingular")
    @Expose
    private String divisionUpperCaseSingular;
    @SerializedName("accountUpperCasePlural")
    @Expose
    private String accountUpperCasePlural;
    @SerializedName("storeUpperCasePlural")
    @Expose
    private String storeUpperCasePlural;
    @SerializedName("regionUpperCaseSingular")
    @Expose
    private String regionUpperCaseSingular;
    @SerializedName("accountUpperCaseSingular")
    @Expose
    private String accountUpperCaseSingular;
    @SerializedName("storeUpperCaseSingular")
    @Expose
    private String storeUpperCaseSingular;


    private String locale;



    /**
     * The accessors read and write the fields directly with no checks. A setter can therefore
     * store null or an empty string, and areComplete will later report that field as missing.
     */
    public String getStoreTypeUpperCasePlural() {
        return storeTypeUpperCasePlural;
    }

    public void setStoreTypeUpperCasePlural(String storeTypeUpperCasePlural) {
        this.storeTypeUpperCasePlural = storeTypeUpperCasePlural;
    }

    public String getStoreDesignationUpperCasePlural() {
        return storeDesignationUpperCasePlural;
    }

    public void setStoreDesignationUpperCasePlural(String storeDesignationUpperCasePlural) {
        this.storeDesignationUpperCasePlural = storeDesignationUpperCasePlural;
    }

    public String getRegionUpperCasePlural() {
        return regionUpperCasePlural;
    }

    public void setRegionUpperCasePlural(String regionUpperCasePlural) {
        this.regionUpperCasePlural = regionUpperCasePlural;
    }

    public String getStoreTypeUpperCaseSingular() {
        return storeTypeUpperCaseSingular;
    }

    public void setStoreTypeUpperCaseSingular(String storeTypeUpperCaseSingular) {
        this.storeTypeUpperCaseSingular = storeTypeUpperCaseSingular;
    }

    public String getStoreDesignationUpperCaseSingular() {
        return storeDesignationUpperCaseSingular;
    }

    public void setStoreDesignationUpperCaseSingular(String storeDesignationUpperCaseSingular) {
        this.storeDesignationUpperCaseSingular = storeDesignationUpperCaseSingular;
    }

    public String getClusterUpperCaseSingular() {
        return clusterUpperCaseSingular;
    }

    public void setClusterUpperCaseSingular(String clusterUpperCaseSingular) {
        this.clusterUpperCaseSingular = clusterUpperCaseSingular;
    }

    public String getDivisionUpperCaseSingular() {
        return divisionUpperCaseSingular;
    }

    public void setDivisionUpperCaseSingular(String divisionUpperCaseSingular) {
        this.divisionUpperCaseSingular = divisionUpperCaseSingular;
    }

    public String getAccountUpperCasePlural() {
        return accountUpperCasePlural;
    }

    public void setAccountUpperCasePlural(String accountUpperCasePlural) {
        this.accountUpperCasePlural = accountUpperCasePlural;
    }

    public String getStoreUpperCasePlural() {
        return storeUpperCasePlural;
    }

    public void setStoreUpperCasePlural(String storeUpperCasePlural) {
        this.storeUpperCasePlural = storeUpperCasePlural;
    }

    public String getRegionUpperCaseSingular() {
        return regionUpperCaseSingular;
    }

    public void setRegionUpperCaseSingular(String regionUpperCaseSingular) {
        this.regionUpperCaseSingular = regionUpperCaseSingular;
    }

    public String getAccountUpperCaseSingular() {
        return accountUpperCaseSingular;
    }

    public void setAccountUpperCaseSingular(String accountUpperCaseSingular) {
        this.accountUpperCaseSingular = accountUpperCaseSingular;
    }

    public String getStoreUpperCaseSingular() {
        return storeUpperCaseSingular;
    }

    public void setStoreUpperCaseSingular(String storeUpperCaseSingular) {
        this.storeUpperCaseSingular = storeUpperCaseSingular;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Returns true only when all twelve label fields are non-empty. TextUtils.isEmpty treats both
     * null and a zero-length string as empty, while a whitespace-only value such as " " counts as
     * present. locale is never checked. Example: JSON that lacks "clusterUpperCaseSingular" leaves
     * that field null, the isEmpty test on it succeeds, the whole condition fails, and the method
     * returns false.
     */
    public boolean areComplete() {
        if (!TextUtils.isEmpty(storeTypeUpperCasePlural) && !TextUtils.isEmpty(storeDesignationUpperCasePlural) &&
            !TextUtils.isEmpty(regionUpperCasePlural) && !TextUtils.isEmpty(storeTypeUpperCaseSingular) &&
            !TextUtils.isEmpty(storeDesignationUpperCaseSingular) && !TextUtils.isEmpty(clusterUpperCaseSingular) &&
            !TextUtils.isEmpty(divisionUpperCaseSingular) && !TextUtils.isEmpty(accountUpperCasePlural) &&
            !TextUtils.isEmpty(storeUpperCasePlural) && !TextUtils.isEmpty(regionUpperCaseSingular) &&
            !TextUtils.isEmpty(accountUpperCaseSingular) && !TextUtils.isEmpty(storeUpperCaseSingular)) return true;

        return false;
    }

    @Override
    public String toString() {
        // Every field is appended with its name and a newline separator. A null field prints as
        // the text "null" through string concatenation rather than throwing, so this is usable on
        // a partly filled instance.
        String details = "storeTypeUpperCasePlural:" + storeTypeUpperCasePlural;
        details += "\nstoreDesignationUpperCasePlural:" + storeDesignationUpperCasePlural;
        details += "\nregionUpperCasePlural:" + regionUpperCasePlural;
        details += "\nstoreTypeUpperCaseSingular:" + storeTypeUpperCaseSingular;
        details += "\nstoreDesignationUpperCaseSingular:" + storeDesignationUpperCaseSingular;
        details += "\nclusterUpperCaseSingular:" + clusterUpperCaseSingular;
        details += "\ndivisionUpperCaseSingular:" + divisionUpperCaseSingular;
        details += "\naccountUpperCasePlural:" + accountUpperCasePlural;
        details += "\nstoreUpperCasePlural:" + storeUpperCasePlural;
        details += "\nregionUpperCaseSingular:" + regionUpperCaseSingular;
        details += "\naccountUpperCaseSingular:" + accountUpperCaseSingular;
        details += "\nstoreUpperCaseSingular:" + storeUpperCaseSingular;
        details += "\nlocale:" + locale;
        return details;
    }
}
