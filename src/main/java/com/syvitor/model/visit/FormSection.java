package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of a prior-visit form definition; the JSON keys match model.form.Section.
 */
public class FormSection {

	@SerializedName("sectionId")
	@Expose
	private long sectionId;
	@SerializedName("sectionName")
	@Expose
	private String sectionName;
	@SerializedName("sectionOrder")
	@Expose
	private long sectionOrder;
	@SerializedName("formField")
	@Expose
	private List<FormField> formField = null;
}
