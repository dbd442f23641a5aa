/*
 * Holds one value of a form field: its id, text value and enabled flag, plus an optional
 * description, file name and list of categories. The two static methods turn a list of records
 * into a map of parallel strings. Each string gets one '|'-terminated entry per record, in list
 * order, so entry k of every string belongs to record k.
 */
package com.syvitor.model.form;

import java.util.HashMap;
import java.util.List;

public class FormRecord {
    private int id;
    private String value;
    private boolean enabled;
    private String description;
    private String fileName;
    private List<Category> categoryList;

    /**
     * enabled defaults to true.
     */
    public FormRecord(int id, String value) {
        this(id, value, true);
    }

    /**
     * value is set to a single space and isSelected becomes the enabled flag; the description,
     * file name and category list are stored as given.
     */
    public FormRecord(int id, boolean isSelected, String description, String fileName, List<Category> categoryList) {
        this(id, " ", isSelected);
        this.description = description;
        this.fileName = fileName;
        this.categoryList = categoryList;
    }

    public FormRecord(int id, String value, boolean enabled) {
        super();
        this.id = id;
        this.value = value;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Appends each record's fields to six builders, one per key. Example with two records, (5,
     * "a", true, no description, fileName null, categories 3 and 7) and (6, "b", false, "x",
     * "p.jpg", none), gives: formFieldIds "5|6|", fieldValues "a|b|", isFieldEnables
     * "true|false|", descriptions " |x|", fileNames " |p.jpg|", categories "3;7| |". A null list
     * returns an empty map. An empty list returns all six keys mapped to empty strings.
     */
    public static HashMap<String, String> serializeRecordListWithPictures(List<FormRecord> records){
        StringBuilder formRecordIdsSb = new StringBuilder();
        StringBuilder formRecordValuesSb = new StringBuilder();
        StringBuilder formRecordEnabledSb = new StringBuilder();
        StringBuilder formRecordDescriptionSb = new StringBuilder();
        StringBuilder formRecordCategorySb = new StringBuilder();
        StringBuilder formRecordFilenameSb = new StringBuilder();
        if (records != null) {

            for (FormRecord formRecord : records) {
                formRecordIdsSb.append(formRecord.id);
                formRecordIdsSb.append("|");
                // Values are appended without escaping. A null value becomes the text "null",
                // because StringBuilder.append does that for a null String.
                formRecordValuesSb.append(formRecord.value);
                formRecordValuesSb.append("|");

                if (formRecord.enabled == true) {
                    formRecordEnabledSb.append("true");
                } else {
                    formRecordEnabledSb.append("false");
                }
                formRecordEnabledSb.append("|");
                // A null or empty description is written as a single space, so every slot still
                // holds one character.
                formRecordDescriptionSb.append(formRecord.description != null && formRecord.description.length() > 0 ? formRecord.description : " ");
                formRecordDescriptionSb.append("|");

                formRecordFilenameSb.append(formRecord.getFileName() == null ? " " : formRecord.getFileName());
                formRecordFilenameSb.append("|");

                // Category ids of one record are joined with ';' inside that record's slot. A null
                // or empty list writes a single space instead.
                if (formRecord.categoryList != null && formRecord.categoryList.size() > 0) {
                    formRecordCategorySb.append(formRecord.categoryList.get(0).getId());
                    for (int i = 1; i < formRecord.categoryList.size(); i++) {
                        formRecordCategorySb.append(";")
                                .append(formRecord.categoryList.get(i).getId());
                    }
                    formRecordCategorySb.append("|");
                } else {
                    formRecordCategorySb.append(" ").append("|");
                }
            }
            HashMap<String, String> serialized = new HashMap<String, String>();
            serialized.put("formFieldIds", formRecordIdsSb.toString());
            serialized.put("fieldValues", formRecordValuesSb.toString());
            serialized.put("isFieldEnables", formRecordEnabledSb.toString());
            serialized.put("descriptions", formRecordDescriptionSb.toString());
            serialized.put("categories", formRecordCategorySb.toString());
            serialized.put("fileNames", formRecordFilenameSb.toString());

            return serialized;
        }

        return new HashMap<>();
    }

    /**
     * Same layout as serializeRecordListWithPictures, but it produces only the ids, values and
     * enabled flags. A null list gives an empty map.
     */
    public static HashMap<String, String> serializeRecordList(List<FormRecord> records) {
        StringBuilder formRecordIdsSb = new StringBuilder();
        StringBuilder formRecordValuesSb = new StringBuilder();
        StringBuilder formRecordEnabledSb = new StringBuilder();

        if (records != null) {

            for (FormRecord formRecord : records) {
                formRecordIdsSb.append(formRecord.id);
                formRecordIdsSb.append("|");
                formRecordValuesSb.append(formRecord.value);
                formRecordValuesSb.append("|");

                if (formRecord.enabled == true) {
                    formRecordEnabledSb.append("true");
                } else {
                    formRecordEnabledSb.append("false");
                }
                formRecordEnabledSb.append("|");
            }
            HashMap<String, String> serialized = new HashMap<String, String>();
            serialized.put("formFieldIds", formRecordIdsSb.toString());
            serialized.put("fieldValues", formRecordValuesSb.toString());
            serialized.put("isFieldEnables", formRecordEnabledSb.toString());

            return serialized;
        }

        return new HashMap<>();
    }
}
