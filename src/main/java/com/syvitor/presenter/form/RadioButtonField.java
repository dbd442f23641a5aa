/*
 * Shows a single-choice field as a vertical column of radio buttons, one per option in the field
 * data, each tagged and identified by the option id and stored in choiceViews under that id. Once
 * initialize has filled the container, the other methods read the buttons' checked state. They
 * copy it back into the option data and turn it into form records, JSON choices, email text and
 * document text. They also use it to decide which conditioned fields to show, and every button
 * click re-runs that check.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.syvitor.R;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.model.form.FormRecord;
import com.syvitor.model.form.OptionFieldData;
import com.syvitor.model.form.RadioButtonData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RadioButtonField extends MultiSelectField implements View.OnClickListener {

	public RadioButtonField(Context context, RadioButtonData data) {
		super(context, data);
	}

	@Override
	public void initialize(boolean isFormEditable) {
		super.initialize(isFormEditable);
		
		List<OptionFieldData> options = ( (RadioButtonData) fieldData).getOptionsList();
		boolean isEnabledAndEditable = fieldData.isEditable() && isFormEditable;
		
		containerView.setOrientation(LinearLayout.VERTICAL);
		
		((LinearLayout.LayoutParams)labelView.getLayoutParams()).gravity = Gravity.LEFT;
		((LinearLayout.LayoutParams)labelView.getLayoutParams()).topMargin = 12;
		
		for (OptionFieldData option : options) {
			RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.form_details_field_radiobutton_item, null, false);
			// Options without a label are shown with the text "No".
			radioButton.setText(option.getLabel() != null ? option.getLabel() : "No");
			radioButton.setTag(option.getId());
			radioButton.setId(option.getId());
			radioButton.setChecked(option.isChecked());
			// A button is enabled only when the field, the whole form and that option all allow
			// editing.
			radioButton.setEnabled(isEnabledAndEditable && option.isEditable());
			radioButton.setOnClickListener(this);
			containerView.addView(radioButton);
			choiceViews.put(option.getId(), radioButton);
		}
		labelView.setEnabled(isEnabledAndEditable);
	}
	
	@Override
	protected boolean isValidForJson(int isForWorkflow) {
		return true;
	}

	@Override
	public void updateFieldData() {
		Map<Integer, OptionFieldData> options = ((RadioButtonData) fieldData).getOptions(); 
		// Each button's option is looked up by the id in its tag; every child of the container is
		// cast to RadioButton, so it must hold only the option buttons.
		for (int i = 0; i < containerView.getChildCount(); ++i) {
			RadioButton radioButton = (RadioButton) containerView.getChildAt(i);
			OptionFieldData option = options.get((Integer)radioButton.getTag());
			option.setChecked(radioButton.isChecked());
		}
	}

	@Override
	public List<FormRecord> getRecordResultList() {
		List<FormRecord> recordList = new ArrayList<FormRecord> ();
		
		// The first record holds the position of the first checked button, or -1 when none is
		// checked; with the second of three buttons checked it is "1".
		int checkedIndex = -1;
		for (int i = 0; i < containerView.getChildCount(); ++i) {
			RadioButton radioButton = (RadioButton) containerView.getChildAt(i);
			if (radioButton.isChecked()) {
				checkedIndex = i;
				break;
			}
		}
		FormRecord record = new FormRecord(fieldData.getId(), Integer.toString(checkedIndex), false);
		recordList.add(record);
		// Then one record per button, keyed by option id, whose value is the label joined to its
		// state, such as "Yes-true" or "No-false".
		for (int i = 0; i < containerView.getChildCount(); ++i) {
			RadioButton radioButton = (RadioButton) containerView.getChildAt(i);
			String recordString = radioButton.getText() + "-" + (radioButton.isChecked() ? "true" : "false");	// (text-checked)
			record = new FormRecord((Integer)(radioButton.getTag()), recordString, false);
			recordList.add(record);
		}
		return recordList;
	}

	@Override
	protected JSONArray choicesToJSON() throws JSONException {
		JSONArray choicesJSON = new JSONArray();
		for (int i = 0; i < containerView.getChildCount(); ++i) {
			RadioButton radioButton = (RadioButton) containerView.getChildAt(i);
			choicesJSON.put(choiceJSON((Integer)(radioButton.getTag()), radioButton.isChecked()));
		}
		return choicesJSON;
	}
	
	@Override
	public String getValueForEmail() {
		StringBuilder builder = new StringBuilder();
		builder.append(fieldData.getLabel());
		
		for (int i = 0; i < containerView.getChildCount(); ++i) {
			RadioButton radioButton = (RadioButton) containerView.getChildAt(i);
			if (radioButton.isChecked()) {
				builder.append("\n");
				builder.append(radioButton.getText().toString());
			} 
		}
		builder.append("\n");

		return builder.toString();
	}
	
	@Override
	public boolean isFilledOut() {
		for (int i = 0; i < containerView.getChildCount(); ++i) {
			RadioButton radioButton = (RadioButton) containerView.getChildAt(i);
			if (radioButton.isChecked()) return true;
		}
		
		return false;
	}

	@Override
	public int updateDocument(DocumentData data, int photoIndex, String photoFilenameFormat) {
		String choiceLabel = fieldData.getLabel() + ": ";
		// Stays empty when no button is checked; otherwise it ends up as the label of the last
		// checked button.
		String choiceValue = "";
		for (int i = 0; i < containerView.getChildCount(); ++i) {
			RadioButton radioButton = (RadioButton) containerView.getChildAt(i);
			if (radioButton.isChecked())
				choiceValue = radioButton.getText().toString();
		}
		// Inside a workflow, label and value are appended to the shared workflow paragraph;
		// otherwise they form a new paragraph in the current collection.
		if (data.workflowParagraph != null) 
		{
			Paragraph tmpParagraph = data.workflowParagraph;
			tmpParagraph.addObservable(new Text("\n" + choiceLabel, 2));
			tmpParagraph.addObservable(new Text(choiceValue));		
		}
		else
		{
			Paragraph tmpParagraph = (Paragraph) new Paragraph(choiceLabel, choiceValue);
			data.collection.addObservable(tmpParagraph);
		}

		// No photos are produced, so the index is passed back unchanged.
		return photoIndex;
	}
	
	@Override
	public void checkConditions() {
		for (Map.Entry<Integer, List<Integer>> e : fieldData.getConditionedFields().entrySet()) {
			int fieldId = e.getKey();
			// A dependent field is shown only if this field is visible and at least one of its
			// listed choice ids has a checked button; ids with no button are skipped, and while
			// this field is hidden every dependent gets false.
			boolean showCondition = false;
			if (visibility == View.VISIBLE) {
				for (int choiceId : e.getValue()) {
					if (choiceViews.get(choiceId) != null) {
						showCondition |= ((RadioButton)choiceViews.get(choiceId)).isChecked();
					} 
				}
			}
			conditionListener.onConditionChanged(fieldId, showCondition);
		}
	}

	@Override
	public void onClick(View v) {
		checkConditions();
		
	}
}
