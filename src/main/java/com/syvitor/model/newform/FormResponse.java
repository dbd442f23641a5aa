package com.syvitor.model.newform;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of forms from api/organizations/{orgId}/forms/v5. list stays null when the JSON has no
 * "list" key.
 */
public class FormResponse {

	@SerializedName("list")
	@Expose
	private List<Form> list = null;
	@SerializedName("TotalRowCount")
	@Expose
	private int totalRowCount;

	public List<Form> getList() {
		return list;
	}

	public int getTotalRowCount() {
		return totalRowCount;
	}
}
