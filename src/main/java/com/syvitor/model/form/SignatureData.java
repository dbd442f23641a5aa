/*
 * Signature field that keeps its captured data as a string next to the inherited field settings.
 */
package com.syvitor.model.form;

import android.text.TextUtils;

public class SignatureData extends FieldData {

	private static final long serialVersionUID = 1L;

	private String fieldData;

	public SignatureData(int fieldId, String label, int uniqueId,
			boolean editable, boolean required, String conditionedFields,
			boolean isVisible, boolean showPreviousData, String previousData,
			String fieldData) {
		super(fieldId, label, "Signature", required, editable,
				uniqueId, conditionedFields, isVisible, showPreviousData,
				previousData);
		this.fieldData = fieldData;
        this.editable = editable;
	}
		
	/**
	 * Never returns null: a null or empty stored value comes back as an empty string.
	 */
	public String getFieldData() {
        if(TextUtils.isEmpty(this.fieldData)) {
            return "";
        } else {
            return fieldData;
        }
	}

	public void setFieldData(String fieldData) {
		this.fieldData = fieldData;
	}

	/**
	 * These accessors read and write the inherited editable field, which the constructor also
	 * sets.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean getEditable(){
		return editable;
	}
	
}
