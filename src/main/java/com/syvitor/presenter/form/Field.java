/*
 * Base for form fields that build their own views and export their state as records, JSON, email
 * text and document content. initialize must be called first, because it creates the inflater that
 * subclasses use. getJSONattributes calls toJSON only when isValidForJson passes, which by default
 * means the field is filled out. setVisibility updates every view and reruns checkConditions, so
 * dependent fields follow this field's visibility through the condition listener.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvitor.documentformat.ElementCollection;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.model.form.FieldData;
import com.syvitor.model.form.FormRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Field {

    protected LayoutInflater inflater;

    protected Context context;

    protected int visibility = View.VISIBLE;
    protected OnConditionChangedListener conditionListener;

    public Field(Context context, FieldData fieldData) {
        this.fieldData = fieldData;
        this.context = context;
    }

    protected TextView labelView;

    /**
     * Subclasses call this before inflating, since inflater stays null until then.
     */
    public void initialize(boolean formIsEditable) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected JSONObject toJSON() throws JSONException {
        return null;
    }

    /**
     * Returns null when the field is not valid for JSON or toJSON throws; the base toJSON itself
     * also returns null.
     */
    public JSONObject getJSONattributes(int formId) {
        if (isValidForJson(formId)) {
            try {
                return toJSON();
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        return null;
    }

    public FieldData getFieldData() {
        return fieldData;
    }

    public OnConditionChangedListener getConditionListener() {
        return conditionListener;
    }

    public void setConditionListener(OnConditionChangedListener conditionListener) {
        this.conditionListener = conditionListener;
    }

    public void setFieldData(FieldData fieldData) {
        this.fieldData = fieldData;
    }

    protected boolean isValidForJson(final int formId) {
        return isFilledOut();
    }

    protected FieldData fieldData;

    public abstract List<View> getViews();

    public abstract List<FormRecord> getRecordResultList();

    public void updateFieldData() {
    }

    /**
     * Target for updateDocument: text goes to workflowParagraph while it is set, and to the
     * collection otherwise.
     */
    public static class DocumentData {
        public ElementCollection collection = null;
        public Paragraph workflowParagraph = null;

        public DocumentData(ElementCollection ec, Paragraph wfp) {
            collection = ec;
            workflowParagraph = wfp;
        }
    }

    /**
     * Returns the image index for the next field; fields that add no image pass it back unchanged.
     */
    public abstract int updateDocument(DocumentData data, int imageIndex, String imageLocalURI);

    public abstract String getValueForEmail();

    public abstract boolean isFilledOut();

    public String errorValueMessage() {
        return null;
    }

    public void setVisibility(int visible) {
        visibility = visible;
        for (View view : getViews()) {
            view.setVisibility(visibility);
        }
        checkConditions();
    }

    public void checkConditions() {
    }

    public boolean isVisible() {
        return visibility == View.VISIBLE;
    }

    public interface OnConditionChangedListener {
        void onConditionChanged(int fieldId, boolean show);
    }
}
