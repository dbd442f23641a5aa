/*
 * Shows a multi-choice field as one CheckBox per option and takes every result from the live
 * checkbox states. initialize builds the boxes, tags them with option ids and records them in
 * choiceViews; updateFieldData copies their states back into the option map. Records, JSON, email
 * text and document output read the boxes in child order, and each click re-evaluates which
 * conditioned fields are shown.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.syvitor.R;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.model.form.CheckBoxData;
import com.syvitor.model.form.FormRecord;
import com.syvitor.model.form.OptionFieldData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckBoxField extends MultiSelectField implements View.OnClickListener {
	public CheckBoxField(Context context, CheckBoxData fieldData) {
		super(context, fieldData);
	}

	@Override
	public void initialize(boolean formIsEditable) {
		super.initialize(formIsEditable);

		List<OptionFieldData> options = ((CheckBoxData) fieldData).getOptionsList();
		// A box is enabled only when the form, the field and that option are all editable.
		boolean isEnabled = fieldData.isEditable() && formIsEditable;
		for (OptionFieldData data : options) {
			CheckBox v = (CheckBox) inflater.inflate(R.layout.form_details_field_checkbox_item, null, false);
			v.setText(data.getLabel());
			// The option id in the tag is what the later methods cast back and use as a key; they
			// also cast every child of containerView to CheckBox.
			v.setTag(data.getId());
			v.setChecked(data.isChecked());
			v.setEnabled(isEnabled && data.isEditable());
			v.setOnClickListener(this);
			containerView.addView(v);
			choiceViews.put(data.getId(), v);
		}
		labelView.setEnabled(isEnabled);
	}


	@Override
	protected boolean isValidForJson(int locationId) {
		return true;
	}

	@Override
	public void updateFieldData() {
		Map<Integer, OptionFieldData> options = ((CheckBoxData) fieldData).getOptions();
		for (int i = 0; i < containerView.getChildCount(); i++) {
			CheckBox checkbox = (CheckBox) containerView.getChildAt(i);
			// Each box's state is written to the option found under its tag id.
			options.get(((Integer) checkbox.getTag())).setChecked(checkbox.isChecked());
		}
	}

	@Override
	public List<FormRecord> getRecordResultList() {
		List<FormRecord> recordResultList = new ArrayList<>();
		// A header record holds the field id with a single space, then one record per option
		// follows. Example: two options with the second checked gives (field, " "), (opt1,
		// "false"), (opt2, "true").
		recordResultList.add(new FormRecord(fieldData.getId(), " ", false));
		for (int i = 0; i < containerView.getChildCount(); i++) {
			CheckBox checkbox = (CheckBox) containerView.getChildAt(i);
			String value = "false";
			if (checkbox.isChecked())
				value = "true";
			recordResultList.add(new FormRecord((int) checkbox.getTag(), value, false));
		}
		return recordResultList;
	}

	@Override
	protected JSONArray choicesToJSON() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < containerView.getChildCount(); i++) {
			CheckBox checkbox = (CheckBox) containerView.getChildAt(i);
			// One choice entry per box, in display order.
			jsonArray.put(choiceJSON((int) checkbox.getTag(), checkbox.isChecked()));
		}

		return jsonArray;
	}

	@Override
	public String getValueForEmail() {
		// Example with options Red (checked) and Blue: "Colors\nRed - True\nBlue - False\n".
		StringBuilder result = new StringBuilder();
		result.append(this.fieldData.getLabel());
		for (int i = 0; i < containerView.getChildCount(); i++) {
			CheckBox checkbox = (CheckBox) containerView.getChildAt(i);
			result.append("\n").append(checkbox.getText().toString()).append(" - ");
			result.append(checkbox.isChecked() ? "True" : "False");
		}
		result.append("\n");
		return result.toString();
	}

	@Override
	public boolean isFilledOut() {
		// Filled means at least one box is checked; no options gives false.
		for (int i = 0; i < containerView.getChildCount(); i++) {
			CheckBox checkbox = (CheckBox) containerView.getChildAt(i);
			if (checkbox.isChecked()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int updateDocument(DocumentData data, int imageIndex, String imgPrefix) {
		Paragraph para = new Paragraph();
		data.collection.addObservable(para);
		para.addObservable(new Text(fieldData.getLabel() + ":", 2));
		for (int i = 0; i < containerView.getChildCount(); i++) {
			CheckBox checkbox = (CheckBox) containerView.getChildAt(i);
			// A checked box gets a heavy check mark; an unchecked one gets three non-breaking
			// space entities in its place.
			para.addObservable(new Text("\n" +
					(checkbox.isChecked() ? "\u2714" : "&nbsp;&nbsp;&nbsp;")));
			para.addObservable(new Text(" " + checkbox.getText().toString()));
		}
		return imageIndex;
	}

	@Override
	public void checkConditions() {

		for (Map.Entry<Integer, List<Integer>> subItem : fieldData.getConditionedFields().entrySet()){

			int fieldId = subItem.getKey();
			boolean visible = false;
			if (visibility == View.VISIBLE) {
				for (int id : subItem.getValue()) {
					if (choiceViews.get(id) != null) {
						visible |= ((CheckBox) choiceViews.get(id)).isChecked();
					}
				}
			}

			conditionListener.onConditionChanged(fieldId, visible);
		}
	}

	@Override
	public void onClick(View view) {
		checkConditions();
	}

}
