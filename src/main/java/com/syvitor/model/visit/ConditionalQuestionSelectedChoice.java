/*
 * Carries the same four JSON keys as Choice in a separate type, used as the element type of
 * FormField's conditionalQuestionSelectedChoices list; Gson fills it by key, leaving absent flags
 * null and an absent fieldId 0.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConditionalQuestionSelectedChoice {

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
