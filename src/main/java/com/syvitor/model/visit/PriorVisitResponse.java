/*
 * Groups a form definition, a store detail, visit metadata, two flags and visitor names with a
 * time zone id, each under its JSON key for Gson. Wrapper-typed members stay null when their key
 * is absent. The primitive visitorTimeZoneId reads as 0 in that case, so a missing id and a real 0
 * look the same.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriorVisitResponse {

    @SerializedName("formDefinition")
    @Expose
    private FormDefinition formDefinition;
    /**
     * Written fully qualified because a simple StoreDetail here would resolve to the same-package
     * class, which has different fields and is not interchangeable.
     */
    @SerializedName("storeDetail")
    @Expose
    private com.syvitor.model.form.StoreDetail storeDetail;
    @SerializedName("visitMetaData")
    @Expose
    private VisitMetaData visitMetaData;
    /**
     * Boolean, not boolean, so an absent key leaves null; unboxing it in a condition throws, and
     * Boolean.TRUE.equals(getEditable()) treats null as false.
     */
    @SerializedName("editable")
    @Expose
    private Boolean editable;
    /**
     * Same null rule as editable: absent means null, not false.
     */
    @SerializedName("requiresApproval")
    @Expose
    private Boolean requiresApproval;
    @SerializedName("visitorName")
    @Expose
    private String visitorName;
    /**
     * Primitive long, so Gson leaves it at 0 when the key is missing or null.
     */
    @SerializedName("visitorTimeZoneId")
    @Expose
    private long visitorTimeZoneId;
    /**
     * A separate string from visitorName, set only through its own setter or key; nothing here
     * copies one into the other.
     */
    @SerializedName("originalVisitorName")
    @Expose
    private String originalVisitorName;

    public FormDefinition getFormDefinition() {
        return formDefinition;
    }

    public void setFormDefinition(FormDefinition formDefinition) {
        this.formDefinition = formDefinition;
    }

    public com.syvitor.model.form.StoreDetail getStoreDetail() {
        return storeDetail;
    }

    public void setStoreDetail(com.syvitor.model.form.StoreDetail storeDetail) {
        this.storeDetail = storeDetail;
    }

    public VisitMetaData getVisitMetaData() {
        return visitMetaData;
    }

    public void setVisitMetaData(VisitMetaData visitMetaData) {
        this.visitMetaData = visitMetaData;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public Boolean getRequiresApproval() {
        return requiresApproval;
    }

    public void setRequiresApproval(Boolean requiresApproval) {
        this.requiresApproval = requiresApproval;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public long getVisitorTimeZoneId() {
        return visitorTimeZoneId;
    }

    public void setVisitorTimeZoneId(long visitorTimeZoneId) {
        this.visitorTimeZoneId = visitorTimeZoneId;
    }

    public String getOriginalVisitorName() {
        return originalVisitorName;
    }

    public void setOriginalVisitorName(String originalVisitorName) {
        this.originalVisitorName = originalVisitorName;
    }
}
