/*
 * Gson-bound stored photo; FieldData turns categoryIds into category names when it builds the
 * previous photo text.
 */
package com.syvitor.model.form;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FieldJsonValuePictureItem {
    @SerializedName("photoId")
    int id;

    @SerializedName("photoPath")
    String photoPath;

    @SerializedName("photoDescription")
    String description;

    @SerializedName("photoCategoryId")
    List<Integer> categoryIds;

    @SerializedName("viewPhotoLink")
    String viewPhotoLink;
}
