/*
 * Holds the answer data for one form field as JSON: the form field id, a type string, a list of
 * checked choices and a list of photos. Gson fills each by key; absent lists stay null and an
 * absent id reads 0.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FieldData {

	@SerializedName("formFieldId")
	@Expose
	private long formFieldId;
	@SerializedName("type")
	@Expose
	private String type;
	@SerializedName("choiceItem")
	@Expose
	private List<ChoiceItem> choiceItem = null;
	@SerializedName("photoCount")
	@Expose
	private Object photoCount;
	@SerializedName("photoItem")
	@Expose
	private List<PhotoItem> photoItem = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getFormFieldId() {
		return formFieldId;
	}

	public void setFormFieldId(long formFieldId) {
		this.formFieldId = formFieldId;
	}

	public List<ChoiceItem> getChoiceItem() {
		return choiceItem;
	}

	public void setChoiceItem(List<ChoiceItem> choiceItem) {
		this.choiceItem = choiceItem;
	}

	public Object getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(Object photoCount) {
		this.photoCount = photoCount;
	}

	public List<PhotoItem> getPhotoItem() {
		return photoItem;
	}

	public void setPhotoItem(List<PhotoItem> photoItem) {
		this.photoItem = photoItem;
	}
}
