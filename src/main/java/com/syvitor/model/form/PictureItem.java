/*
 * Models one picture attached to a form field, with its server id, display order, local image
 * file, description, categories and an upload or download status code. Pictures come in through
 * parseJson, which maps a server JSON array with Gson and sorts it by order, or through the
 * constructor that looks category ids up in a map. toJson writes the reverse shape for submission,
 * and compareTo orders items by their order value. The status code drives isPreviewAvailable,
 * which allows a preview only once the image is selected locally or fully downloaded.
 */
package com.syvitor.model.form;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.common.ImageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PictureItem implements Serializable, Comparable<PictureItem> {

	/**
	 * Status codes stored in uploadStatus; only SELECTED and DOWNLOADED make isPreviewAvailable
	 * true, and parseJson assigns only DOWNLOADING or UNAVAILABLE.
	 */
	public static final int STATUS_SELECTED = 1;

	public static final int STATUS_UPLOADED = 2;

	public static final int STATUS_UPLOAD_FAILED = 3;

	public static final int STATUS_DOWNLOADING = 4;

	public static final int STATUS_UNAVAILABLE = 5;

	public static final int STATUS_DOWNLOADED = 6;

	public static final int STATUS_DOWNLOAD_FAILED = 7;

	public static final int STATUS_PROCESSING = 8;

	private static final long serialVersionUID = 1L;

	private int recordId;

	private long formKeyId;

	private int fieldId;

	/**
	 * Only fields marked with Expose are filled by the Gson instance in parseJson; recordId,
	 * fieldId, imagePath, status and the rest stay at their defaults until set.
	 */
	@Expose
	@SerializedName("id")
	private int serverId;

	@Expose
	@SerializedName("pictureOrder")
	private int order;

	private String imagePath;

	@Expose
	@SerializedName("description")
	private String description;

	@Expose
	private List<Category> categories;

	private int uploadStatus;

	private boolean isActive;

	private String photoPath;

	private String viewPhotoLink;

	private boolean uploadedToS3;

	/**
	 * Categories always start as an empty list whatever the arguments, so they must be filled
	 * afterwards through setCategories or the list from getCategories.
	 */
	public PictureItem(int recordId, long formKeyId, int fieldId,
					   int serverId, int order, String imagePath, String description,
					   int uploadStatus, boolean isActive, String photoPath, String viewPhotoLink) {
		super();
		this.recordId = recordId;
		this.formKeyId = formKeyId;
		this.fieldId = fieldId;
		this.serverId = serverId;
		this.order = order;
		this.imagePath = imagePath;
		this.description = description;

		this.categories = new ArrayList<>();
		this.uploadStatus = uploadStatus;
		this.isActive = isActive;
		this.photoPath = photoPath;
		this.viewPhotoLink = viewPhotoLink;
	}

	/**
	 * recordId, serverId and description are not set here and keep the defaults of zero and null.
	 */
	public PictureItem(long formKeyId, int fieldId, int order,
					   String imagePath, int uploadStatus, boolean isActive, String photoPath, String viewPhotoLink) {
		super();
		this.formKeyId = formKeyId;
		this.fieldId = fieldId;
		this.order = order;
		this.imagePath = imagePath;

		this.categories = new ArrayList<>();
		this.uploadStatus = uploadStatus;
		this.isActive = isActive;
		this.photoPath = photoPath;
		this.viewPhotoLink = viewPhotoLink;
	}

    /**
     * Order comes from the list index and status starts as DOWNLOADING. Each category id is looked
     * up in the map, and ids missing from it are dropped, so two ids of which one is known yield
     * one category.
     */
    public PictureItem(int fieldId, FieldJsonValuePictureItem picture, Map<Integer, Category> categories, int index) {
        this.fieldId = fieldId;
        this.order = index;
        this.serverId = picture.id;

        this.categories = new ArrayList<>();
        for (int id : picture.categoryIds) {
            Category category = categories.get(id);
            if (category != null) {
                this.categories.add(category);
            }
        }

        this.description = picture.description;

        this.uploadStatus = STATUS_DOWNLOADING;
        this.isActive = true;
        this.photoPath = picture.photoPath;
        this.viewPhotoLink = picture.viewPhotoLink;
    }

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public long getFormKeyId() {
		return formKeyId;
	}

	public void setFormKeyId(long formKeyId) {
		this.formKeyId = formKeyId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getFileName() {
		String filename = ImageUtil.getFilenameFromPath(imagePath);
		return filename;
	}

	public String getExtensionFromPath() {
		String extension = ImageUtil.getExtensionFromPath(imagePath);
		return extension;
	}

	public void setImagePath(String imagePath) {
		Timber.tag("SET_PATH").e("uploadPath: " + imagePath);

		this.imagePath = imagePath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * Builds an HTML snippet with bold labels and categories joined by comma and space. For
	 * example, Roof and Wall with description Leak give Categories: Roof, Wall, two line breaks,
	 * then Description: Leak. An empty list leaves nothing after the first label.
	 */
	public String getDetailsString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<b>Categories: </b>");
		int numCategory = categories.size();
		if (numCategory > 0) {
			sb.append(categories.get(0).getName());
		}
		for (int i = 1; i < numCategory; i++) {
			sb.append(", ");
			sb.append(categories.get(i).getName());
		}
		sb.append("<br/><br/>");
		sb.append("<b>Description: </b>");
		sb.append(description);
		return sb.toString();
	}

	/**
	 * Sorts by order ascending; equal orders compare as zero, so a stable sort keeps their input
	 * order.
	 */
	@Override
	public int compareTo(PictureItem another) {
		Integer thisOrder = order;
		Integer anotherOrder = another.order;
		return thisOrder.compareTo(anotherOrder);
	}

	public boolean isPreviewAvailable() {
		if (uploadStatus == STATUS_SELECTED
				|| uploadStatus == STATUS_DOWNLOADED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Turns a JSON array string of picture objects into items for the given field, sorted by
	 * order.
	 */
	public static List<PictureItem> parseJson(int fieldId, String jsonArrayString) {
		List<PictureItem> pictureItems = new ArrayList<>();

		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();

		JsonParser jsonParser = new JsonParser();
		JsonArray jsonArray = jsonParser.parse(jsonArrayString)
				.getAsJsonArray();
		for (JsonElement element : jsonArray) {
			JsonObject jsonObject = element.getAsJsonObject();
			PictureItem item = gson.fromJson(jsonObject, PictureItem.class);
			// recordId is copied from the server id, and every item is marked active.
			item.setRecordId(item.getServerId());
			item.setFieldId(fieldId);
			item.setActive(true);
			// A true status flag sets DOWNLOADING; false sets UNAVAILABLE.
			if (jsonObject.get("status").getAsBoolean() == true) {
				item.setUploadStatus(STATUS_DOWNLOADING);
			} else {
				item.setUploadStatus(STATUS_UNAVAILABLE);
			}
			pictureItems.add(item);
		}

		Collections.sort(pictureItems);
		return pictureItems;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getViewPhotoLink() {
		return viewPhotoLink;
	}

	public void setViewPhotoLink(String viewPhotoLink) {
		this.viewPhotoLink = viewPhotoLink;
	}

	/**
	 * Writes photo id, description, photo path with a .jpeg suffix and an array of category ids;
	 * returns null if a JSONException is thrown.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("photoId", serverId);
			json.accumulate("photoDescription", description);
			// An empty path is replaced by a random UUID and stored in the field, so later calls
			// reuse that name instead of making a new one.
			if (TextUtils.isEmpty(photoPath)) {
				photoPath = UUID.randomUUID().toString();
			}
			json.accumulate("photoPath", photoPath + ".jpeg");
			JSONArray categoryArray = new JSONArray();
			for (Category category : categories) {
				categoryArray.put(category.getId());
			}
			json.accumulate("photoCategoryId", categoryArray);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Joins each category's string form, then photoPath and description, with no separators; a
	 * null value appends the text null.
	 */
	@Override
	public String toString() {
		String string = "";
		for (Category category : categories) {
			string += category;
		}

		string += photoPath;
		string += description;

		return string;
	}

	public boolean isUploadedToS3() {
		return uploadedToS3;
	}

	public void setUploadedToS3(boolean uploadedToS3) {
		this.uploadedToS3 = uploadedToS3;
	}
}
