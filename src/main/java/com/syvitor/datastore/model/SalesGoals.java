/*
 * Gson model of one sales goal, with current and previous month actual, goal and percent values
 * held as strings, plus flags that tell which of them exist. getHeader joins name and description.
 * getCurrentMonthData and getLastMonthData each pass one month's fields to
 * formatActualTargetString. That helper picks a dollar prefix or percent suffix from valueType,
 * chooses one of four layouts from the two existence flags, and adds a percentage tail when
 * showPercentage is set.
 */
package com.syvitor.datastore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SalesGoals {

    /**
     * Month amounts go into display text verbatim, so any number formatting must already be in the
     * string.
     */
    @SerializedName("currentMonthActual")
    @Expose
    private String currentMonthActual;

    @SerializedName("currentMonthGoal")
    @Expose
    private String currentMonthGoal;

    /**
     * Should be a bare number, because the formatter appends its own percent sign after it.
     */
    @SerializedName("currentMonthPercent")
    @Expose
    private String currentMonthPercent;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * These four flags, paired per month, select the layout in formatActualTargetString; a false
     * flag hides the matching value even if its string is set.
     */
    @SerializedName("doesCurrentMonthActualExist")
    @Expose
    private boolean doesCurrentMonthActualExist;

    @SerializedName("doesCurrentMonthGoalExist")
    @Expose
    private boolean doesCurrentMonthGoalExist;

    @SerializedName("doesPreviousMonthActualExist")
    @Expose
    private boolean doesPreviousMonthActualExist;

    @SerializedName("doesPreviousMonthGoalExist")
    @Expose
    private boolean doesPreviousMonthGoalExist;

    @SerializedName("id")
    @Expose
    private int id;

    /**
     * Kept as a raw long; nothing here converts it to a date.
     */
    @SerializedName("lastUpdatedDate")
    @Expose
    private long lastUpdatedDate;

    @SerializedName("mappedColumn")
    @Expose
    private String mappedColumn;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("previousMonthActual")
    @Expose
    private String previousMonthActual;

    @SerializedName("previousMonthGoal")
    @Expose
    private String previousMonthGoal;

    @SerializedName("previousMonthPercent")
    @Expose
    private String previousMonthPercent;

    @SerializedName("quotaType")
    @Expose
    private String quotaType;

    /**
     * Adds a " - N%" tail when both actual and goal exist, or " - 0%" when only the goal does.
     */
    @SerializedName("showPercentage")
    @Expose
    private boolean showPercentage;

    /**
     * Stored only; this class does no sorting by it.
     */
    @SerializedName("sortOrder")
    @Expose
    private int sortOrder;

    /**
     * Matched case-insensitively against CURRENCY and PERCENTAGE, and any other value gets neither
     * symbol. It must be non-null before the month data getters run, since equalsIgnoreCase is
     * called on it.
     */
    @SerializedName("valueType")
    @Expose
    private String valueType;

    @SerializedName("showPreviousPeriod")
    @Expose
    private boolean showPreviousPeriod;

    private static final String PERCENTAGE = "PERCENTAGE";
    private static final String NUMBER = "NUMBER";
    private static final String CURRENCY = "CURRENCY";

    public String getCurrentMonthActual() {
        return currentMonthActual;
    }

    public void setCurrentMonthActual(String currentMonthActual) {
        this.currentMonthActual = currentMonthActual;
    }

    public String getCurrentMonthGoal() {
        return currentMonthGoal;
    }

    public void setCurrentMonthGoal(String currentMonthGoal) {
        this.currentMonthGoal = currentMonthGoal;
    }

    public String getCurrentMonthPercent() {
        return currentMonthPercent;
    }

    public void setCurrentMonthPercent(String currentMonthPercent) {
        this.currentMonthPercent = currentMonthPercent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean doesCurrentMonthActualExist() {
        return doesCurrentMonthActualExist;
    }

    public void setDoesCurrentMonthActualExist(boolean doesCurrentMonthActualExist) {
        this.doesCurrentMonthActualExist = doesCurrentMonthActualExist;
    }

    public boolean doesCurrentMonthGoalExist() {
        return doesCurrentMonthGoalExist;
    }

    public void setDoesCurrentMonthGoalExist(boolean doesCurrentMonthGoalExist) {
        this.doesCurrentMonthGoalExist = doesCurrentMonthGoalExist;
    }

    public boolean doesPreviousMonthActualExist() {
        return doesPreviousMonthActualExist;
    }

    public void setDoesPreviousMonthActualExist(boolean doesPreviousMonthActualExist) {
        this.doesPreviousMonthActualExist = doesPreviousMonthActualExist;
    }

    public boolean isDoesPreviousMonthGoalExist() {
        return doesPreviousMonthGoalExist;
    }

    public void setDoesPreviousMonthGoalExist(boolean doesPreviousMonthGoalExist) {
        this.doesPreviousMonthGoalExist = doesPreviousMonthGoalExist;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getMappedColumn() {
        return mappedColumn;
    }

    public void setMappedColumn(String mappedColumn) {
        this.mappedColumn = mappedColumn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreviousMonthActual() {
        return previousMonthActual;
    }

    public void setPreviousMonthActual(String previousMonthActual) {
        this.previousMonthActual = previousMonthActual;
    }

    public String getPreviousMonthGoal() {
        return previousMonthGoal;
    }

    public void setPreviousMonthGoal(String previousMonthGoal) {
        this.previousMonthGoal = previousMonthGoal;
    }

    public String getPreviousMonthPercent() {
        return previousMonthPercent;
    }

    public void setPreviousMonthPercent(String previousMonthPercent) {
        this.previousMonthPercent = previousMonthPercent;
    }

    public String getQuotaType() {
        return quotaType;
    }

    public void setQuotaType(String quotaType) {
        this.quotaType = quotaType;
    }

    public boolean isShowPercentage() {
        return showPercentage;
    }

    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public boolean isShowPreviousPeriod() {
        return showPreviousPeriod;
    }

    public void setShowPreviousPeriod(boolean showPreviousPeriod) {
        this.showPreviousPeriod = showPreviousPeriod;
    }

    /**
     * String concatenation turns a null name or description into the text "null", e.g. "Q1 -
     * null".
     */
    public String getHeader() {
        return name + " - " + description;
    }

    public String getCurrentMonthData() {
        return formatActualTargetString(currentMonthActual, currentMonthGoal, currentMonthPercent, doesCurrentMonthActualExist, doesCurrentMonthGoalExist);
    }

    /**
     * Uses the previous-month fields under the same rules as getCurrentMonthData.
     */
    public String getLastMonthData() {
        return formatActualTargetString(previousMonthActual, previousMonthGoal, previousMonthPercent, doesPreviousMonthActualExist, doesPreviousMonthGoalExist);
    }

    /**
     * Builds "actual / goal" text. Example: valueType "currency", actual "1200", goal "1500",
     * percentage "80" and showPercentage on give "$1200 / $1500 - 80%".
     */
    private String formatActualTargetString(String actual, String goal, String percentage, Boolean isActual, Boolean isGoal){
        String result = "";

        // At most one symbol applies; with PERCENTAGE the suffix follows each value, e.g. "45% /
        // 50%".
        String dollars = valueType.equalsIgnoreCase(CURRENCY) ? "$" : "";
        String percent = valueType.equalsIgnoreCase(PERCENTAGE) ? "%": "";

        // The Boolean parameters are unboxed here, so a null would throw; both getters pass
        // primitive fields, which autobox to non-null values.
        if(isActual && isGoal){
            result = dollars + actual + percent + " / " + dollars + goal + percent;
            if(showPercentage){
                result += " - " + percentage + "%";
            }
        } else if(isGoal){
            result = "0 / " + dollars + goal + percent;
            if(showPercentage){
                result += " - 0%";
            }
        } else if(isActual){
            result = dollars + actual + percent;
        }
        // Empty when neither flag is set.
        return result;
    }

}
