package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Maps one option of a form field from JSON: the field id, the option text and two flags, with
 * Boolean wrappers keeping an absent flag null rather than false.
 */
public class Choice {

	@SerializedName("fieldId")
	@Expose
	private long fieldId;
	@SerializedName("choiceValue")
	@Expose
	private String choiceValue;
	@SerializedName("active")
	@Expose
	private Boolean active;
	@SerializedName("selected")
	@Expose
	private Boolean selected;

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public String getChoiceValue() {
		return choiceValue;
	}

	public void setChoiceValue(String choiceValue) {
		this.choiceValue = choiceValue;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
}
