/*
 * Displays a form label as read-only HTML text in a layout chosen by the field's type string, and
 * contributes only that label to email text and exported documents. initialize must run before
 * getViews, because getViews returns the view that initialize inflates.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.model.form.FormRecord;
import com.syvitor.model.form.LabelData;

import java.util.ArrayList;
import java.util.List;

public class LabelField extends Field {

	public LabelField(Context context, LabelData fieldData) {
		super(context, fieldData);
	}

	@Override
	public void initialize(boolean formIsEditable) {
		super.initialize(formIsEditable);

		String type = fieldData.getType();

		// Each of the four type strings selects its own layout; getType must not return null,
		// since equals is called on it.
		if (type.equals("TextLabel")) {
			labelView = (TextView) inflater.inflate(R.layout.form_details_field_label, null, false);
		}
		else if (type.equals("SectionLabel")) {
			labelView = (TextView) inflater.inflate(R.layout.form_details_field_section_label, null, false);
		}
		else if (type.equals("WorkflowField")) {
			labelView = (TextView) inflater.inflate(R.layout.form_details_field_workflow, null, false);
		}
		else if (type.equals("InformationText")) {
			labelView = (TextView) inflater.inflate(R.layout.form_details_field_information_text, null, false);
		}
		// Parsing as HTML and setting LinkMovementMethod makes links in the label text tappable.
		labelView.setText(Html.fromHtml(fieldData.getLabel()));

		labelView.setClickable(true);
		labelView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public List<View> getViews() {
		List<View> views = new ArrayList<>();
		views.add(labelView);
		return views;
	}

	@Override
	public List<FormRecord> getRecordResultList() {
		List<FormRecord> formRecords = new ArrayList<>();
		// One placeholder record holding a single space and the flag true stands in for the label.
		formRecords.add(new FormRecord(fieldData.getId(), " " , true));
		return formRecords;
	}

	// override from field
	@Override
	public String getValueForEmail()
	{
		return fieldData.getLabel() + "\n";
	}


	@Override
	public int updateDocument(DocumentData documentData, int imageCount, String filenameFormat){

		// The whole label becomes one paragraph; the image count passes through unchanged because
		// a label adds no images.
		Paragraph paragraph = new Paragraph(fieldData.getLabel());
		documentData.collection.addObservable(paragraph);
		return imageCount;
	}

	@Override
	public boolean isFilledOut() {
		return true;
	}

}
