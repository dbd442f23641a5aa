/*
 * Describes one question on a form as parsed from JSON: identity and ordering, type and limits
 * (characters, pictures, numeric range, decimal digits), the options offered, conditional settings
 * (a parent id string, a list of selected choices, a logic-type flag and a uuid), audit values,
 * the current answer as FieldData, and several informational and store values kept as raw Object.
 * Gson fills fields by @SerializedName key; absent long keys become 0, while absent Boolean,
 * String, List and object keys stay null.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormField {

	@SerializedName("fieldId")
	@Expose
	private long fieldId;
	@SerializedName("fieldName")
	@Expose
	private String fieldName;
	/**
	 * Plain long, so an absent ordering reads 0 and ties with any field sent with 0; sorting by
	 * this value alone leaves their relative order unset.
	 */
	@SerializedName("fieldOrdering")
	@Expose
	private long fieldOrdering;
	@SerializedName("required")
	@Expose
	private Boolean required;
	@SerializedName("editable")
	@Expose
	private Boolean editable;
	@SerializedName("active")
	@Expose
	private Boolean active;
	@SerializedName("fieldType")
	@Expose
	private String fieldType;
	/**
	 * maxChars, maxNumberOfPictures, minValue, maxValue and numberOfDigitsAfterDecimal are read as
	 * given; absent keys give 0, so a 0 may mean either unset or a real zero limit.
	 */
	@SerializedName("maxChars")
	@Expose
	private long maxChars;
	@SerializedName("maxNumberOfPictures")
	@Expose
	private long maxNumberOfPictures;
	/**
	 * Options offered for this field, in JSON array order; null when the key is absent.
	 */
	@SerializedName("choice")
	@Expose
	private List<Choice> choice = null;
	/**
	 * minValue and maxValue are whole numbers; a JSON value with a fraction such as 2.5 makes Gson
	 * throw a JsonSyntaxException while reading into long.
	 */
	@SerializedName("minValue")
	@Expose
	private long minValue;
	@SerializedName("maxValue")
	@Expose
	private long maxValue;
	@SerializedName("numberOfDigitsAfterDecimal")
	@Expose
	private long numberOfDigitsAfterDecimal;
	@SerializedName("conditionalQuestion")
	@Expose
	private Boolean conditionalQuestion;
	/**
	 * Typed String, unlike the long ids in this class; Gson accepts a JSON string here and turns a
	 * JSON number into its text form.
	 */
	@SerializedName("conditionalQuestionParentId")
	@Expose
	private String conditionalQuestionParentId;
	/**
	 * Elements are ConditionalQuestionSelectedChoice, not Choice, even though both carry the same
	 * keys; a list of one type cannot be assigned to the other without copying.
	 */
	@SerializedName("conditionalQuestionSelectedChoices")
	@Expose
	private List<ConditionalQuestionSelectedChoice> conditionalQuestionSelectedChoices = null;
	/**
	 * When the JSON sends a string here, Gson reads it with Boolean.parseBoolean, so any text
	 * other than a case-insensitive "true" becomes false rather than failing.
	 */
	@SerializedName("conditionalLogicType")
	@Expose
	private Boolean conditionalLogicType;
	@SerializedName("conditionalUuid")
	@Expose
	private String conditionalUuid;
	@SerializedName("createdBy")
	@Expose
	private long createdBy;
	@SerializedName("createdOn")
	@Expose
	private long createdOn;
	@SerializedName("updatedBy")
	@Expose
	private long updatedBy;
	@SerializedName("updatedOn")
	@Expose
	private long updatedOn;
	/**
	 * Nested object parsed with FieldData's own mappings; null when the JSON has no "fieldData".
	 */
	@SerializedName("fieldData")
	@Expose
	private FieldData fieldData;
	/**
	 * previousData and the informational and store values below are typed Object, so Gson keeps
	 * each as read: a String, a Double for any number, a List or map for arrays and objects, or
	 * null; callers must check the runtime type before casting.
	 */
	@SerializedName("previousData")
	@Expose
	private Object previousData;
	@SerializedName("informationalPicturePath")
	@Expose
	private Object informationalPicturePath;
	/**
	 * Boolean flags here stay null when absent; unboxing null in a condition throws
	 * NullPointerException.
	 */
	@SerializedName("showPreviousAnswer")
	@Expose
	private Boolean showPreviousAnswer;
	@SerializedName("displayAllStores")
	@Expose
	private Boolean displayAllStores;
	@SerializedName("storesCsvPath")
	@Expose
	private Object storesCsvPath;
	@SerializedName("informationalPhotoLink")
	@Expose
	private Object informationalPhotoLink;
	@SerializedName("informationalPhotoName")
	@Expose
	private Object informationalPhotoName;
	@SerializedName("storeCSVFileName")
	@Expose
	private Object storeCSVFileName;
	@SerializedName("storeVisibilityData")
	@Expose
	private Object storeVisibilityData;

	/**
	 * Accessors hand back and store references unchanged, so the lists and FieldData returned are
	 * shared with this instance.
	 */
	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public long getFieldOrdering() {
		return fieldOrdering;
	}

	public void setFieldOrdering(long fieldOrdering) {
		this.fieldOrdering = fieldOrdering;
	}

	public Boolean getRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public long getMaxChars() {
		return maxChars;
	}

	public void setMaxChars(long maxChars) {
		this.maxChars = maxChars;
	}

	public long getMaxNumberOfPictures() {
		return maxNumberOfPictures;
	}

	public void setMaxNumberOfPictures(long maxNumberOfPictures) {
		this.maxNumberOfPictures = maxNumberOfPictures;
	}

	public long getMinValue() {
		return minValue;
	}

	public void setMinValue(long minValue) {
		this.minValue = minValue;
	}

	public long getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
	}

	public long getNumberOfDigitsAfterDecimal() {
		return numberOfDigitsAfterDecimal;
	}

	public void setNumberOfDigitsAfterDecimal(long numberOfDigitsAfterDecimal) {
		this.numberOfDigitsAfterDecimal = numberOfDigitsAfterDecimal;
	}

	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

	public long getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(long updatedBy) {
		this.updatedBy = updatedBy;
	}

	public long getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(long updatedOn) {
		this.updatedOn = updatedOn;
	}

	public List<Choice> getChoice() {
		return choice;
	}

	public void setChoice(List<Choice> choice) {
		this.choice = choice;
	}

	public Boolean getConditionalQuestion() {
		return conditionalQuestion;
	}

	public void setConditionalQuestion(Boolean conditionalQuestion) {
		this.conditionalQuestion = conditionalQuestion;
	}

	public String getConditionalQuestionParentId() {
		return conditionalQuestionParentId;
	}

	public void setConditionalQuestionParentId(String conditionalQuestionParentId) {
		this.conditionalQuestionParentId = conditionalQuestionParentId;
	}

	public List<ConditionalQuestionSelectedChoice> getConditionalQuestionSelectedChoices() {
		return conditionalQuestionSelectedChoices;
	}

	public void setConditionalQuestionSelectedChoices(
			List<ConditionalQuestionSelectedChoice> conditionalQuestionSelectedChoices) {
		this.conditionalQuestionSelectedChoices = conditionalQuestionSelectedChoices;
	}

	public Boolean getConditionalLogicType() {
		return conditionalLogicType;
	}

	public void setConditionalLogicType(Boolean conditionalLogicType) {
		this.conditionalLogicType = conditionalLogicType;
	}

	public String getConditionalUuid() {
		return conditionalUuid;
	}

	public void setConditionalUuid(String conditionalUuid) {
		this.conditionalUuid = conditionalUuid;
	}

	public FieldData getFieldData() {
		return fieldData;
	}

	public void setFieldData(FieldData fieldData) {
		this.fieldData = fieldData;
	}

	public Object getPreviousData() {
		return previousData;
	}

	public void setPreviousData(Object previousData) {
		this.previousData = previousData;
	}

	public Object getInformationalPicturePath() {
		return informationalPicturePath;
	}

	public void setInformationalPicturePath(Object informationalPicturePath) {
		this.informationalPicturePath = informationalPicturePath;
	}

	public Boolean getShowPreviousAnswer() {
		return showPreviousAnswer;
	}

	public void setShowPreviousAnswer(Boolean showPreviousAnswer) {
		this.showPreviousAnswer = showPreviousAnswer;
	}

	public Boolean getDisplayAllStores() {
		return displayAllStores;
	}

	public void setDisplayAllStores(Boolean displayAllStores) {
		this.displayAllStores = displayAllStores;
	}

	public Object getStoresCsvPath() {
		return storesCsvPath;
	}

	public void setStoresCsvPath(Object storesCsvPath) {
		this.storesCsvPath = storesCsvPath;
	}

	public Object getInformationalPhotoLink() {
		return informationalPhotoLink;
	}

	public void setInformationalPhotoLink(Object informationalPhotoLink) {
		this.informationalPhotoLink = informationalPhotoLink;
	}

	public Object getInformationalPhotoName() {
		return informationalPhotoName;
	}

	public void setInformationalPhotoName(Object informationalPhotoName) {
		this.informationalPhotoName = informationalPhotoName;
	}

	public Object getStoreCSVFileName() {
		return storeCSVFileName;
	}

	public void setStoreCSVFileName(Object storeCSVFileName) {
		this.storeCSVFileName = storeCSVFileName;
	}

	public Object getStoreVisibilityData() {
		return storeVisibilityData;
	}

	public void setStoreVisibilityData(Object storeVisibilityData) {
		this.storeVisibilityData = storeVisibilityData;
	}
}
