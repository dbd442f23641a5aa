/*
 * Plain holder of one visit's editable flag, form definition and store details.
 */
package com.syvitor.model.form;

public class NewVisitForm {
    public boolean editable;
    public FormDefinition formDefinition;
    public StoreDetail storeDetail;
}
