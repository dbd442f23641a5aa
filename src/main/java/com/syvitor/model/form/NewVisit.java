/*
 * Gson maps the JSON key "newVisitForm" to form, alongside priorVisitForm.
 */
package com.syvitor.model.form;

import com.google.gson.annotations.SerializedName;

public class NewVisit {
    @SerializedName("newVisitForm")
    public NewVisitForm form;
    public NewVisitForm priorVisitForm;
}
