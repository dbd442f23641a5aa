/*
 * Builds the shared part of checkbox and radio-button group fields: a labelled layout with an
 * empty container for the choices, an optional history button, and JSON output for the chosen
 * answers. Subclasses fill containerView and choiceViews and supply choicesToJSON, which toJSON
 * wraps together with the field id. The history button parses the stored previous answer, maps the
 * selected choice ids back to option labels and posts the resulting text on the EventBus to be
 * shown.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.eventbus.HistoryEvent;
import com.syvitor.model.form.MultiSelectData;
import com.syvitor.model.form.OptionFieldData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MultiSelectField extends Field {
	// views
	private View controlView;
	protected LinearLayout containerView;
	// choice views keyed by choice id
	protected Map<Integer, View> choiceViews = new HashMap<>();

	public MultiSelectField(Context context, MultiSelectData fieldData) {
		super(context, fieldData);
	}

	@Override
	public void initialize(boolean formIsEditable) {
		super.initialize(formIsEditable);

		String type = fieldData.getType();
		String labelText = fieldData.getLabel();

		// Only these two type strings set controlView, and the lookups below depend on it.
		if (type.equals("CheckBoxGroup")) {
			if (labelText.length() < 0) {
				controlView = inflater.inflate(R.layout.form_details_field_checkbox, null, false);
			} else {
				controlView = inflater.inflate(R.layout.form_details_field_checkbox_2lines, null, false);
			}
		} else if (type.equals("RadioButtonGroup")) {
			if (labelText.length() < 0) {
				controlView = inflater.inflate(R.layout.form_details_field_radiobutton, null, false);
			} else {
				controlView = inflater.inflate(R.layout.form_details_field_radiobutton_2lines, null, false);
			}
		}

		labelView = (TextView) controlView.findViewById(R.id.label);
		labelView.setText(Html.fromHtml(labelText));

		labelView.setClickable(true);
		labelView.setMovementMethod(LinkMovementMethod.getInstance());

		containerView = (LinearLayout) controlView.findViewById(R.id.controlContainer);
		//history button
		final ImageButton historyButton = (ImageButton) controlView.findViewById(R.id.history);
		// The button is hidden entirely, not just disabled, when previous answers are not shown,
		// and it gets a listener only when it is visible.
		int visibility = fieldData.isShowPreviousAnswer() ? View.VISIBLE : View.GONE;
		historyButton.setVisibility(visibility);
		if (fieldData.isShowPreviousAnswer()){
			historyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPrevAnswer();
				}
			});
		}
	}

	protected void showPrevAnswer(){
		// The "no data" message is posted unchanged instead of being parsed as choice data.
		if (fieldData.getPreviousData().equalsIgnoreCase(context.getString(R.string.no_data_message))){
			EventBus.getDefault().post(new HistoryEvent(fieldData.getPreviousData(), false));
			return;
		}

		StringBuilder stringBuilder = new StringBuilder();

		//Parse object ids from previous data of form
		String[] parts = fieldData.getPreviousData().split(";");
		List<Long> prevSelectedChoices = new ArrayList<>();
		for (String part : parts) {
			String[] items = part.split("\\|");
			if (items.length>1 && items[1].equalsIgnoreCase("true")) {
				// The part before "|" must be a number, or Long.parseLong throws
				// NumberFormatException.
				prevSelectedChoices.add(Long.parseLong(items[0]));
			}
		}

		//Compare previous data and options of form
		List<OptionFieldData> list = ((MultiSelectData) fieldData).getOptionsList();
		// Results follow the order of the previous data; with options 12 "Red" and 15 "Blue", ids
		// 12 and 20 give "Red\n" followed by the deleted-answer text and "\n".
		for (long id : prevSelectedChoices) {
			boolean hasFound = false;
			for (OptionFieldData choice: list) {
				if(choice.getId() == id) {
					stringBuilder.append(choice.getLabel()).append("\n");
					hasFound = true;
					break;
				}
			}
			if (!hasFound) {
				stringBuilder.append(context.getString(R.string.deleted_answer)).append("\n");
			}
		}

		EventBus.getDefault().post(new HistoryEvent(stringBuilder.toString(), false));
	}

	@Override
	public List<View> getViews() {
		List<View> views = new ArrayList<>();
		views.add(controlView);
		return views;
	}

	@Override
	protected JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		// The result has the form {"type":"choice","formFieldId":id,"choiceItem":[...]}, where the
		// array comes from the subclass's choicesToJSON.
		jsonObject.put("type", "choice");
		jsonObject.put("formFieldId", fieldData.getId());
		jsonObject.put("choiceItem", choicesToJSON());

		return jsonObject;
	}

	protected JSONObject choiceJSON(Integer choiceId, boolean checked) throws JSONException {
		JSONObject jsonObjectItem = new JSONObject();
		jsonObjectItem.put("choiceId", choiceId);
		// checked is written as the string "true" or "false", not as a JSON boolean.
		jsonObjectItem.put("checked", checked ? "true" : "false");

		return jsonObjectItem;
	}

	protected abstract JSONArray choicesToJSON() throws JSONException;

}
