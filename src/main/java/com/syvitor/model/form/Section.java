/*
 * Section mapped by Gson from its serialized keys: id, name, order and the list of its form
 * fields.
 */
package com.syvitor.model.form;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Section {

	@SerializedName("sectionId")
	public int id;

	@SerializedName("sectionName")
	public String name;

	@SerializedName("sectionOrder")
	public int order;

	@SerializedName("formField")
	public List<FieldJson> fields;
}
