/*
 * Gson-bound definition of one form field, together with its stored answer and its previous
 * answer. FieldData.wrapFormDefinition reads its fields directly, and the helpers here derive the
 * initial text and the initial choice value from fieldData.
 */
package com.syvitor.model.form;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FieldJson {

    @SerializedName("fieldId")
    public int id;

    @SerializedName("fieldName")
    public String name;

    public boolean required;

    boolean showPreviousAnswer;

    public boolean editable;



    @SerializedName("fieldType")
    public String type;

    @SerializedName("fieldOrdering")
    public int order;

    public boolean active;

    public String createdOn;
    public long createdBy;
    public String updatedOn;
    public long updatedBy;
    public FieldJsonValue fieldData;
    FieldJsonValue previousData;

    /**
     * Store numbers that may see this field when displayAllStores is false.
     */
    List<String> storeVisibilityData;
    boolean displayAllStores;

    @SerializedName("choice")
    List<Choice> choices;

    boolean counter = false;

    /**
     * A field takes part in conditional linking only when this is true and
     * conditionalQuestionParentId is set.
     */
    public boolean conditionalQuestion;
    String conditionalQuestionParentId;
    String conditionalUuid;
    List<Choice> conditionalQuestionSelectedChoices;

    public boolean isConditionalQuestion;

    private long maxChars;

    @SerializedName("maxNumberOfPictures")
    int maxPictures;

    String informationalPhotoLink;
    String informationalPhotoName;

    BigDecimal minValue;
    BigDecimal maxValue;

    int numberOfDigitsAfterDecimal;

    /**
     * Maps each choice id to the definition's choice, for the lookup in initialChoiceValue.
     */
    private SparseArray<Choice> getChoicesById() {
        SparseArray<Choice> sparseArray = new SparseArray<>();
        for (Choice choice : choices) {
            sparseArray.append(choice.id, choice);
        }
        return sparseArray;
    }

    public List<String> getChoiceValues() {
        List<String> result = new ArrayList<>();
        for (Choice choice : choices) {
            result.add(choice.value);
        }
        return result;
    }

    /**
     * Gives the stored answer as text: integerData for integer fields, numericData in plain
     * notation for number fields (1E+3 becomes "1000"), and text for any other type. Null when
     * there is no stored answer or the needed value is null.
     */
    String initialText() {
        String value = null;
        if (fieldData != null) {
            if (type.equalsIgnoreCase("INTEGER_FIELD")) {
                if (fieldData.integerData != null) {
                    value = fieldData.integerData.toString();
                }
            }
            else if (type.equalsIgnoreCase("NUMBER_FIELD")) {
                if (fieldData.numericData != null) {
                    value = fieldData.numericData.toPlainString();
                }
            }
            else {
                value = fieldData.text;
            }
        }


        return value;
    }

    /**
     * True only when a stored entry with this choice's id is checked.
     */
    public boolean isChoiceSelected(Choice choice) {
        if (this.fieldData != null && this.fieldData.choices != null) {
            for (FieldJsonValueChoice value : this.fieldData.choices) {
                if (value.choiceId == choice.id && value.checked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first stored entry for the id, checked or not, or null when there is none.
     */
    FieldJsonValueChoice getChoice(int choiceId) {
        if (fieldData != null && fieldData.choices != null) {
            for (FieldJsonValueChoice value : fieldData.choices) {
                if (value.choiceId == choiceId) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Gives the definition text of the stored choice only when exactly one choice is stored. Zero
     * or several stored choices, or an id missing from the definition, give null.
     */
    String initialChoiceValue() {
        String value = null;
        if (fieldData != null && fieldData.choices != null && fieldData.choices.size() == 1) {
            Choice choice = getChoicesById().get(fieldData.choices.get(0).choiceId);
            if (choice != null) {
                value = choice.value;
            }
        }
        return value;
    }

    /**
     * Narrows maxChars to int with a plain cast, which keeps its low 32 bits.
     */
    int maxCharsInt() {
        return (int)maxChars;
    }

}
