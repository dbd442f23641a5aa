/*
 * Turns a form definition parsed from JSON into a flat, ordered list of display records, and is
 * the base record type that each field kind extends. wrapFormDefinition walks the sections and
 * their fields in list order and filters fields by store. It picks a subclass by the type string,
 * ignoring case, and hands out increasing order values that compareTo later sorts on. A second
 * pass runs only after every field exists and links conditional questions to their parents by uuid
 * through each parent's conditionedFields map, which serializedConditionedFields and the
 * constructor turn to and from JSON.
 */
package com.syvitor.model.form;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FieldData implements Serializable, Comparable<FieldData> {

	private static final long serialVersionUID = 1L;

	/**
	 * Put into previousData by the constructor when the given previous value is null or empty.
	 */
	public static final String NO_DATA_MESSAGE = "There is no previous information to display.";


	protected int id;
	protected String label;
	protected String type;
	protected boolean required;
	protected boolean editable;
	/**
	 * Position in the flattened form; compareTo sorts on it, and wrapFormDefinition assigns it
	 * from one running counter.
	 */
	private int order;
	protected boolean initiallyVisible = false;
	protected boolean showPreviousAnswer;
	/**
	 * Keyed by the id of a dependent field, each entry lists the ids of this field's choices that
	 * were marked selected for that dependent field. Starts empty and is filled either by the
	 * second pass of wrapFormDefinition or from JSON in the constructor.
	 */
	protected Map<Integer, List<Integer>> conditionedFields = new HashMap<>();

	protected String previousData;

	public FieldData(int id, String label, String type, boolean required, boolean editable, int order,
			String conditionedFieldsJson, boolean initiallyVisible, boolean isShowPreviousAnswer, String previousData) {
		this.id = id;
		this.label = label;
		this.type = type;
		this.required = required;
		this.editable = editable;
		this.order = order;
		this.initiallyVisible = initiallyVisible;
		this.showPreviousAnswer = isShowPreviousAnswer;
		// TextUtils.isEmpty treats null and the empty string alike, so both become
		// NO_DATA_MESSAGE.
		if (TextUtils.isEmpty(previousData)) {
			this.previousData = this.NO_DATA_MESSAGE;
		} else {
			this.previousData=previousData;
		}
		// A null JSON string keeps the empty map from the field initializer; otherwise Gson
		// replaces it with the parsed map, the reverse of serializedConditionedFields.
		if (conditionedFieldsJson != null) {
			this.conditionedFields = new Gson().fromJson(conditionedFieldsJson, new TypeToken<Map<Integer,List<Integer>>>() {
			}.getType());
		}
	}

	/**
	 * Shorthand for records that are neither required nor editable; it passes false for both.
	 */
	public FieldData(int id, String label, String type, int order, String conditionedFieldsJson,
			boolean initiallyVisible, boolean isShowPreviousAnswer, String previousData) {
		this(id, label, type, false, false, order, conditionedFieldsJson, initiallyVisible, isShowPreviousAnswer, previousData);
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isEditable() {
		return editable;
	}

	public int getOrder() {
		return order;
	}

	@Override
	public int compareTo(FieldData another) {
		// Sorts by ascending order value; Integer.compareTo avoids the overflow that subtracting
		// extreme values could hit.
		return Integer.valueOf(order).compareTo(another.order);
	}

	/**
	 * Builds the display list for one form: for each section, a header followed by its fields.
	 * formType 1 makes every field writable and shows inactive choices. formType 2 hides previous
	 * answers. Only fields visible to storeNumber are kept. Category names for photo items come
	 * from context.pictureManager.categories.
	 */
	public static List<FieldData> wrapFormDefinition(FormDefinition form, SyviTorApplication context, int formType,
			boolean isFormEditable, String storeNumber) {
		List<FieldData> fieldDatas = new ArrayList<>();
		Map<Integer, Category> categoryMap = new HashMap<>();
		// Category lookup by id, used to turn photo category ids into names.
		for (Category category : context.pictureManager.categories) {
			categoryMap.put(category.getId(), category);
		}
		Map<Integer, FieldData> fieldsById = new HashMap<>();
		// Keyed by each field's own conditionalUuid; the second pass looks up both a conditional
		// field and its parent here, so a field without a uuid can never act as a parent.
		Map<String, FieldData> fieldsByConditionUuid = new HashMap<>();
		// Conditional fields are linked after the loop because a parent may come later in the form
		// than the field that depends on it.
		List<FieldJson> conditionalFieldsJsonList = new ArrayList<>();
		// Single running counter shared by sections, fields and choice options. Example: a section
		// takes 0, a radio group right after it takes 1, its two shown options take 2 and 3, and
		// the next field takes 4.
		int order = 0;
		for (Section section : form.sections) {
			// Each section adds a header record ahead of its fields and uses up one order value.
			fieldDatas.add(new SectionData(section.id, Util.fromBbCode(section.name), order++, false));
			String displayName;

			for (FieldJson fieldJson : section.fields) {
				// Excluded fields use no order value and are never registered, so conditional
				// questions that point at them find no parent later.
				if (!shouldIncludeField(fieldJson, storeNumber)) {
					continue;
				}
				displayName = Util.fromBbCode(fieldJson.name);
				if (fieldJson.required) {
					// Required fields get an asterisk on the shown label, so "Price" becomes
					// "Price*".
					displayName += "*";
				}
				boolean writable;
				// A field is writable when the form is editable and the field is both editable and
				// active; otherwise only formType 1 makes it writable.
				if (isFormEditable && fieldJson.editable && fieldJson.active) {
					writable = true;
				} else {
					writable = formType == 1;
				}
				// Previous answers show only when the field asks for them and formType is not 2.
				boolean showPreviousAnswer = fieldJson.showPreviousAnswer && formType != 2 ? true : false;
				FieldData fieldData = null;

				// Type names are matched ignoring case. An unknown type leaves fieldData null, so
				// no record is added, but the order value is still used up.
				if (fieldJson.type.equalsIgnoreCase("INFORMATIONAL_TEXT_FIELD")) {
					fieldData = new InformationData(fieldJson.id, displayName, order, false);
				} else if (fieldJson.type.equalsIgnoreCase("SINGLE_LINE_TEXT_FIELD")) {
					String previousString = null;
                    if (fieldJson.previousData != null){
                        previousString = fieldJson.previousData.text;
                    }
					fieldData = new SingleTextData(fieldJson.id, displayName, fieldJson.required, writable,
							fieldJson.initialText(), fieldJson.maxCharsInt(), order, false, showPreviousAnswer,previousString);
				} else if (fieldJson.type.equalsIgnoreCase("NUMBER_FIELD")) {
					String previousString = null;
					if (fieldJson.previousData != null) {
						previousString = String.valueOf(fieldJson.previousData.numericData);
					}
					fieldData = new SingleTextData(fieldJson.id, FieldType.DECIMAL_TEXT, displayName, fieldJson.required,
							writable, fieldJson.initialText(), fieldJson.minValue, fieldJson.maxValue,
							fieldJson.numberOfDigitsAfterDecimal, order, false, showPreviousAnswer,previousString);
				} else if (fieldJson.type.equalsIgnoreCase("MULTI_LINE_TEXT_FIELD")) {
                    String previousString = null;
                    if (fieldJson.previousData != null) {
                        previousString = fieldJson.previousData.text;
                    }
                    fieldData = new MultiTextData(fieldJson.id, displayName, fieldJson.required, writable,
                            fieldJson.initialText(), fieldJson.maxCharsInt(), order, false, showPreviousAnswer, previousString);
                } else if (fieldJson.type.equalsIgnoreCase("COMBO_BOX_FIELD")) {
					List<Choice> choices;
					// formType 1 keeps the choices exactly as listed, inactive ones included.
					// Otherwise the split below keeps the original relative order within the
					// active group and within the inactive group.
					if (formType == 1) {
						choices = fieldJson.choices;
					} else {
						// active choices first, inactive ones after them
						choices = new ArrayList<>();
						List<Choice> inactiveChoices = new ArrayList<>();
						for (Choice choice : fieldJson.choices) {
							if (choice.active) {
								choices.add(choice);
							} else {
								inactiveChoices.add(choice);
							}
						}
						choices.addAll(inactiveChoices);
					}

					// The previous answer is passed in the text form built by
					// getChoicePreviousData.
					fieldData = new ComboBoxData(fieldJson.id, displayName, fieldJson.required, writable, choices,
							fieldJson.initialChoiceValue(), order, null, false, showPreviousAnswer, getChoicePreviousData(fieldJson.previousData));
				} else if (fieldJson.type.equalsIgnoreCase("RADIO_BUTTON_FIELD")) {
					RadioButtonData buttonData = new RadioButtonData(fieldJson.id, displayName, fieldJson.required,
							writable, order, null, false, showPreviousAnswer, getChoicePreviousData(fieldJson.previousData));
					fieldData = buttonData;

					// Each shown option takes the next order value, so the options sit between the
					// group and the next field.
					for (Choice choice : fieldJson.choices) {
						boolean checked;
						FieldJsonValueChoice value = fieldJson.getChoice(choice.id);
						if (value != null && value.checked) {
							checked = true;
						} else {
							checked = false;
						}
						// A choice is shown when formType is 1, when it is active, or when it is
						// already checked, so an inactive choice answered earlier stays visible.
						// Such a choice is read-only unless formType is 1, because cellWritable
						// also needs the choice to be active or formType 1.
						if (formType == 1 || choice.active || checked) {
							order++;
							boolean cellWritable = writable && (formType == 1 ||
									choice.active);
							// A checked option gets the value "true" and an unchecked one gets
							// null.
							buttonData.addOption(choice.id, Util.fromBbCode(choice.value), checked ? "true" : null,
									cellWritable, order);
						}
					}
				} else if (fieldJson.type.equalsIgnoreCase("CHECK_BOX_FIELD")) {
					CheckBoxData checkBoxData = new CheckBoxData(fieldJson.id, displayName, fieldJson.required,
							writable, order, null, false, showPreviousAnswer, getChoicePreviousData(fieldJson.previousData));
					fieldData = checkBoxData;

					for (Choice choice : fieldJson.choices) {
						boolean checked;
						FieldJsonValueChoice value = fieldJson.getChoice(choice.id);
						if (value != null && value.checked) {
							checked = true;
						} else {
							checked = false;
						}
						// Same visibility and write rules as the radio group above.
						if (formType == 1 || choice.active || checked) {
							order++;
							boolean cellWritable = writable && (formType == 1 ||
									choice.active);
							checkBoxData.addOption(choice.id, Util.fromBbCode(choice.value), checked ? "true" : null,
									cellWritable, order);
						}
					}
				} else if (fieldJson.type.equalsIgnoreCase("DATE_PICKER_FIELD")) {
					// With no stored answer, the date passed on is Long.MIN_VALUE.
					long date = Long.MIN_VALUE;
					if (fieldJson.fieldData != null) {
						date = fieldJson.fieldData.date;
					}
					// Stays empty without previous data; otherwise the previous date's long value
					// is passed as text.
					String previousDataString = "";
					if (fieldJson.previousData != null){
						previousDataString = String.valueOf(fieldJson.previousData.date);
					}
					fieldData = new TimeStampData(fieldJson.id, displayName, FieldType.DATE_PICKER, fieldJson.required,
							writable, date, 2, order, false, showPreviousAnswer,previousDataString);
				} else if (fieldJson.type.equalsIgnoreCase("PHOTO_FIELD")) {
					ArrayList<PictureItem> pictureItems = new ArrayList<>();

					// Each stored photo becomes a PictureItem that carries its index in the stored
					// list.
					if (fieldJson.fieldData != null && fieldJson.fieldData.pictureItems != null) {
						for (int i = 0; i < fieldJson.fieldData.pictureItems.size(); i++) {
							FieldJsonValuePictureItem item = fieldJson.fieldData.pictureItems.get(i);
							pictureItems.add(new PictureItem(fieldJson.id, item, categoryMap, i));
						}
					}
                    // Previous photos are flattened to text: for each photo, "id|description|",
                    // then each category name followed by ", ", then ";". Example: photo 5 "Shelf"
                    // with category 3 named "Front" and an unknown category 9 gives
                    // "5|Shelf|Front, , ;". No previous data gives null; previous data with no
                    // photos gives "".
                    String previousDataItems = null;
                    if (fieldJson.previousData != null) {
                        previousDataItems = "";
                        for (FieldJsonValuePictureItem item : fieldJson.previousData.pictureItems) {
                            previousDataItems += item.id + "|" + item.description + "|";
                            for (Integer id : item.categoryIds) {
                                Category category = categoryMap.get(id);
                                previousDataItems += (category == null ? "" : category.getName()) + ", ";
                            }
                            previousDataItems += ";";
                        }
                    }
					fieldData = new PictureGroupData(fieldJson.id, displayName, fieldJson.required, writable,
							fieldJson.maxPictures, pictureItems, order, false, showPreviousAnswer, previousDataItems);
				} else if (fieldJson.type.equalsIgnoreCase("INFORMATIONAL_PHOTO_FIELD")) {
					fieldData = new InformationalPictureData(fieldJson.id, displayName, fieldJson.required, writable,
							order, false, fieldJson.informationalPhotoLink, fieldJson.informationalPhotoName);
				} else if (fieldJson.type.equalsIgnoreCase("SIGNATURE_CAPTURE_FIELD")) {
					// Current and previous signatures are passed on as stored, or as null when
					// absent.
					String signatureValue = fieldJson.fieldData != null ? fieldJson.fieldData.signature : null;
                    String previousSignature = fieldJson.previousData != null ? fieldJson.previousData.signature : null;
					fieldData = new SignatureData(fieldJson.id, displayName, order, writable, fieldJson.required,
							null, false, showPreviousAnswer ,previousSignature,  signatureValue);
				} else if (fieldJson.type.equalsIgnoreCase("STOP_WATCH_FIELD")) {
					// Stopwatch editability ignores writable: the field is editable only when it
					// is marked editable and formType is 2.
					boolean isReview = formType == 1;
					boolean shouldBeEditableInRecommendationForm = fieldJson.editable&&formType == 2;
					String previousDuration = null;
					if (fieldJson.previousData != null){
						// The previous stopwatch text is JSON. Its duration is treated as seconds
						// and formatted as hours:minutes:seconds with no zero padding, hours
						// wrapping at 24. Example: 3725 gives "1:2:5".
						previousDuration = String.valueOf(new Gson().fromJson(fieldJson.previousData.text, StopWatchContent.class).getDuration());
						int second = Integer.parseInt(previousDuration )%60;
						int minute = (Integer.parseInt(previousDuration )/60)%60;
						int hour = (Integer.parseInt(previousDuration )/60)/60%24;
						previousDuration = hour+":"+minute+":"+second;
					}

					boolean shouldShowPreviousData = fieldJson.showPreviousAnswer && formType != 2;

					fieldData =  new StopWatchData(fieldJson.id, displayName, order, fieldJson.required, shouldBeEditableInRecommendationForm, null, isReview, shouldShowPreviousData,previousDuration);
					StopWatchContent stopWatchContent;
					// With no stored answer, the stopwatch starts from new content holding a zero
					// duration.
					if (fieldJson.fieldData != null) {
						String stopWatchJsonString = fieldJson.fieldData.text;
						stopWatchContent = new Gson().fromJson(stopWatchJsonString, StopWatchContent.class);
					} else {
						stopWatchContent = new StopWatchContent();
						stopWatchContent.setDuration(0L);
					}
					((StopWatchData) fieldData).setStopWatchContent(stopWatchContent);
				} else if (fieldJson.type.equalsIgnoreCase("BARCODE_FIELD")) {
					// Barcode records follow the stopwatch rules for editability and previous
					// answers. Only the barcode text is taken from the previous JSON, while the
					// current JSON also supplies the format.
					boolean isReview = formType == 1;
					boolean shouldBeEditableInRecommendationForm = fieldJson.editable&&formType == 2;
					boolean shouldShowPreviousData = fieldJson.showPreviousAnswer && formType != 2;
					String previousBarcode = null;
					if (fieldJson.previousData != null){
						String barcodeJSONString = fieldJson.previousData.text;
						previousBarcode = new Gson().fromJson(barcodeJSONString, BarcodeContent.class).getBarcode();
					}
					fieldData =  new BarcodeData(fieldJson.id, displayName, order, fieldJson.required, shouldBeEditableInRecommendationForm, null, isReview, shouldShowPreviousData, previousBarcode);
					if (fieldJson.fieldData != null) {
						String barcodeJSONString = fieldJson.fieldData.text;
						BarcodeContent barcodeContent = new Gson().fromJson(barcodeJSONString, BarcodeContent.class);
						((BarcodeData) fieldData).setBarcode(barcodeContent.getBarcode());
						((BarcodeData) fieldData).setFormat(barcodeContent.getFormat());
					}
				} else if (fieldJson.type.equalsIgnoreCase("INTEGER_FIELD")) {
					// The counter flag picks a counter record; otherwise the integer is edited as
					// text, like a number field.
					if (fieldJson.counter) {
						boolean isReview = formType == 1;
						boolean shouldBeEditableInRecommendationForm = fieldJson.editable && formType == 2;
						String previousInteger = fieldJson.previousData !=null ? String.valueOf(fieldJson.previousData.integerData) : null;
						boolean shouldShowPreviousData = fieldJson.showPreviousAnswer && formType != 2;
						fieldData = new CounterData(fieldJson.id, displayName, order, fieldJson.required, shouldBeEditableInRecommendationForm, null, isReview, shouldShowPreviousData,previousInteger);
						// intValue drops any fractional part of the BigDecimal bounds; for
						// example, 9.7 becomes 9.
						int min = fieldJson.minValue.intValue();
						int max = fieldJson.maxValue.intValue();
						((CounterData) fieldData).setMin(min);
						((CounterData) fieldData).setMax(max);
						if (fieldJson.fieldData != null) {
							((CounterData) fieldData).setValue(fieldJson.fieldData.integerData.intValue());
						}
					} else {
						String previousString = fieldJson.previousData !=null ? String.valueOf(fieldJson.previousData.integerData) : null;
						fieldData = new SingleTextData(fieldJson.id, FieldType.INTEGER_TEXT, displayName, fieldJson.required,
								writable, fieldJson.initialText(), fieldJson.minValue, fieldJson.maxValue,
								fieldJson.numberOfDigitsAfterDecimal, order, false, showPreviousAnswer, previousString);
					}
				}

				// Only built records are added and registered, and the uuid map is what the second
				// pass uses to find parents.
				if (fieldData != null) {
					fieldDatas.add(fieldData);
					fieldsById.put(fieldData.getId(), fieldData);
					if (fieldJson.conditionalUuid != null) {
						fieldsByConditionUuid.put(fieldJson.conditionalUuid, fieldData);
					}
				}

				// Candidates for linking are collected whether or not a record was built for them.
				if (fieldJson.conditionalQuestionParentId != null && fieldJson.conditionalQuestion) {
					conditionalFieldsJsonList.add(fieldJson);
				}
				order++;
			}

		}

		// link conditional questions to their parent fields; drop those whose parent is missing
		for (FieldJson fieldJson : conditionalFieldsJsonList) {
			// The field is skipped, stays in the list and gets no link when it has no selected
			// choices or its own uuid was never registered.
			if (fieldJson.conditionalQuestionSelectedChoices == null ||
					fieldJson.conditionalQuestionSelectedChoices.isEmpty() ||
					!fieldsByConditionUuid.containsKey(fieldJson.conditionalUuid)) {
				continue;
			}
			// conditionalQuestionParentId is looked up among the registered uuids, so it has to
			// hold the parent's conditionalUuid rather than its field id.
			FieldData parentField = fieldsByConditionUuid.get(fieldJson.conditionalQuestionParentId);
			if (parentField == null) {
				// Only the first record whose id matches is removed.
				Iterator<FieldData> it = fieldDatas.iterator();
				while (it.hasNext()) {
					FieldData fieldData = it.next();
					if (fieldJson.id == fieldData.getId()) {
						it.remove();
						break;
					}
				}
			}
			else {
				// Example: child field 42 with choices 7 (selected) and 8 (not selected) adds 42
				// -> [7] to the parent's map. A later entry for the same child id replaces the
				// earlier one.
				List<Integer> choiceIds = new ArrayList<>();
				for (Choice choice : fieldJson.conditionalQuestionSelectedChoices) {
					if (choice.selected) {
						choiceIds.add(choice.id);
					}
				}
				parentField.conditionedFields.put(fieldJson.id, choiceIds);
			}
		}

		return fieldDatas;
	}

	/**
	 * Included when shown to all stores, or when the visibility list exists and contains
	 * storeNumber; a null list with displayAllStores false excludes the field.
	 */
	private static boolean shouldIncludeField(FieldJson fieldJson, String storeNumber) {
		return fieldJson.displayAllStores ||
				(fieldJson.storeVisibilityData != null && fieldJson.storeVisibilityData.contains(storeNumber));
	}

    /**
     * Builds "choiceId|true" for each checked stored choice, joined by ";". The last entry is
     * handled apart and gets no trailing ";", so [3 checked, 4 unchecked, 5 checked] gives
     * "3|true;5|true", while [3 checked, 4 unchecked] gives "3|true;". Returns null without
     * previous data or choices, and "" when none is checked.
     */
    private static String getChoicePreviousData(FieldJsonValue previousData){
		String previousChoices = null;
        if (previousData != null && !previousData.choices.isEmpty()) {
            previousChoices = "";
            for(int i =0; i< previousData.choices.size()-1; i++){
                if(previousData.choices.get(i).checked==true){
                    previousChoices += previousData.choices.get(i).choiceId +"|" + previousData.choices.get(i).checked + ";";
                }
            }
            if(previousData.choices.get(previousData.choices.size()-1).checked==true){
                previousChoices += previousData.choices.get(previousData.choices.size()-1).choiceId +"|" + previousData.choices.get(previousData.choices.size()-1).checked;
            }
        }
		return previousChoices;
	}

	public Map<Integer, List<Integer>> getConditionedFields() {
		return conditionedFields;
	}

	/**
	 * Returns null for an empty map, so passing the result back to the constructor gives an empty
	 * map again.
	 */
	public String serializedConditionedFields() {
		if (!conditionedFields.isEmpty()) {
			return new Gson().toJson(conditionedFields);
		} else {
			return null;
		}
	}

	public boolean isInitiallyVisible() {
		return initiallyVisible;
	}

	public void setInitiallyVisible(boolean initiallyVisible) {
		this.initiallyVisible = initiallyVisible;
	}

	public boolean isShowPreviousAnswer() {
		return showPreviousAnswer;
	}

	public void setShowPreviousAnswer(boolean showPreviousAnswer) {
		this.showPreviousAnswer = showPreviousAnswer;
	}

	public String getPreviousData() {
		return previousData;
	}

	public void setPreviousData(String previousData) {
		this.previousData = previousData;
	}

}
