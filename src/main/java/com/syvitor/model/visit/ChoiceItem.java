/*
 * Maps one checked choice in a field's submitted data: the choice id, and whether it is checked,
 * left null when absent from the JSON.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChoiceItem {

	@SerializedName("choiceId")
	@Expose
	private long choiceId;
	@SerializedName("checked")
	@Expose
	private Boolean checked;

	public long getChoiceId() {
		return choiceId;
	}

	public void setChoiceId(long choiceId) {
		this.choiceId = choiceId;
	}

	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
}
