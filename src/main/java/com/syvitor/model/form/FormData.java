/*
 * Gson-bound response pairing a form definition with an editable flag and store details.
 */
package com.syvitor.model.form;

import com.google.gson.annotations.SerializedName;

public class FormData {

    @SerializedName("formDefinition")
    public FormDefinition formDefinition;
    public boolean editable;

    @SerializedName("storeDetail")
    public StoreDetail storeDetail;
}
