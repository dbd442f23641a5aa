/*
 * Gson-bound form definition. wrapFormDefinition walks its sections in list order, with each
 * section's fields, to build the display records.
 */
package com.syvitor.model.form;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormDefinition {
    @SerializedName("formId")
    public int id;

    @SerializedName("formName")
    public String name;

    public String createdOn;
    public long createdBy;
    public String updatedOn;
    public long updatedBy;

    public int minutes;
    public int orgId;
    public String orgName;
    public long previousVisitDate;
    public String previousVisitSubmittedBy;

    /**
     * The list order of sections and of their fields, not fieldOrdering, sets the order values
     * given to the records.
     */
    @SerializedName("formSection")
    public List<Section> sections;

    @SerializedName("formStoreVisitForm")
    public boolean storeVisitForm;
    public boolean countsTowardsContribution;
    public boolean countsTowardsCompliance;
    public boolean shouldGpsValidationBePerformed;
    public boolean promptUser;
}
