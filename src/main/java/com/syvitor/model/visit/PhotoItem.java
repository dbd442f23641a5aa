package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One stored photo of a prior-visit photo field; the JSON keys match
 * model.form.FieldJsonValuePictureItem.
 */
public class PhotoItem {

	@SerializedName("photoId")
	@Expose
	private long photoId;
	@SerializedName("photoPath")
	@Expose
	private String photoPath;
	@SerializedName("photoDescription")
	@Expose
	private String photoDescription;
	@SerializedName("photoCategoryId")
	@Expose
	private List<Long> photoCategoryId = null;
	@SerializedName("viewPhotoLink")
	@Expose
	private String viewPhotoLink;
}
