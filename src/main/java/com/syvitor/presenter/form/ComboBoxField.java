/*
 * Shows a form choice field as a spinner, loads its stored value into it, and turns the selection
 * back into records, JSON, email text and document text. initialize must run first, because it
 * builds the view, picks the adapter and wires the listeners that the other methods read through
 * spinnerView. When the stored value is not among the active options, the adapter carries it as a
 * hidden last item that serves as a hint and stays selected. At that position getSelectedValue
 * falls back to the stored value. Each selection change calls checkConditions, which tells the
 * condition listener which dependent fields to show.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SpinnerArrayAdapter;
import com.syvitor.common.StringArrayHelper;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.eventbus.HistoryEvent;
import com.syvitor.model.form.Choice;
import com.syvitor.model.form.ComboBoxData;
import com.syvitor.model.form.FormRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboBoxField extends Field implements AdapterView.OnItemSelectedListener {

    /**
     * Root of the inflated layout; getViews returns it as the field's only view.
     */
    private View controlView;
    private Spinner spinnerView;

    public ComboBoxField(Context context, ComboBoxData fieldData) {
        super(context, fieldData);
    }

    @Override
    public void initialize(boolean formIsEditable) {
        super.initialize(formIsEditable);

        ComboBoxData data = (ComboBoxData) fieldData;

        String label = data.getLabel();

        // depending on the string length of label we have one line and two line spinner
        int labelLength = label.length();

        // Labels shorter than 20 characters get the one-line layout, so a 12-character label takes
        // the first branch and a 25-character label the two-line layout.
        if (labelLength < 20)
            controlView = inflater.inflate(R.layout.form_details_field_combobox, null, false);
        else
            controlView = inflater.inflate(R.layout.form_details_field_combobox_2lines, null, false);

        labelView = (TextView) controlView.findViewById(R.id.label);
        labelView.setText(label);
        // The HTML-parsed text replaces the plain text set just before it, and the link movement
        // method below lets links in the label be tapped.
        labelView.setText(Html.fromHtml(label));
        labelView.setClickable(true);
        labelView.setMovementMethod(LinkMovementMethod.getInstance());

        spinnerView = (Spinner) controlView.findViewById(R.id.control);
        spinnerView.setPrompt(label);
        ImageButton historyButton = (ImageButton) controlView.findViewById(R.id.history);
        // The history button is hidden and gets no listener unless the field data asks to show the
        // previous answer.
        historyButton.setVisibility(fieldData.isShowPreviousAnswer() ? View.VISIBLE : View.GONE);
        if (fieldData.isShowPreviousAnswer()) {
            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrevAnswer();
                }
            });
        }

        ArrayAdapter<String> adapter;
        int numActiveLabels;
        // numActiveLabels holds the stored value's index in the active options. It is 0 when there
        // is no stored value and -1 when the value is not among the active options.
        if (data.getValue() != null && !data.getValue().isEmpty()) {
            numActiveLabels = data.getActiveOptions().indexOf(data.getValue());
        } else numActiveLabels = 0;

        // A stored value outside the active options is appended as an extra last item that
        // getCount hides. The closed spinner then shows that item as empty text with the value as
        // its hint.
        if (numActiveLabels == -1) {
            adapter = new SpinnerArrayAdapter<String>(context, data.getActiveOptions()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    // position equals getCount only for the hidden last item, because getCount is
                    // one less than the number of items held; getItem(getCount()) is the appended
                    // stored value.
                    if (position == getCount()) {
                        ((TextView) view.findViewById(android.R.id.text1)).setText("");
                        ((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                    }
                    return view;
                }

                @Override
                public int getCount() {
                    return super.getCount() - 1; // you don't display last item. It is used as hint.
                }
            };

            adapter.add(data.getValue());
        } else {
            // With a known or empty value, the adapter holds the full options list rather than
            // only the active ones.
            adapter = new SpinnerArrayAdapter<>(context, data.getOptions());
        }
        adapter.setDropDownViewResource(R.layout.form_details_spinner_multiline_item);
        spinnerView.setAdapter(adapter);
        // A known value is selected at its position in the full options. Otherwise
        // adapter.getCount(), one less than the items held, is the index of the appended hint
        // item: if the base adapter counts three items, getCount is 2 and position 2 is the hint.
        if (numActiveLabels >= 0) {
            int valuePosition = StringArrayHelper.getStringPos(context, data.getOptions(), data.getValue());
            spinnerView.setSelection(valuePosition);
        } else {
            spinnerView.setSelection(adapter.getCount()); // set the hint the default selection
        }

        // Both the field and the whole form must be editable; otherwise the spinner and label are
        // disabled and the spinner is dimmed to half opacity.
        final boolean editable = data.isEditable() && formIsEditable;

        spinnerView.setEnabled(editable);
        labelView.setEnabled(editable);
        if (!editable) spinnerView.setAlpha(0.5f);
        spinnerView.setFocusable(true);
        spinnerView.setFocusableInTouchMode(true);
        // Because the spinner is focusable in touch mode, a first tap would only take focus. On
        // ACTION_UP an unfocused spinner is clicked, so the same tap opens it, and returning false
        // keeps the default touch handling.
        spinnerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!spinnerView.isFocused()) {
                        spinnerView.performClick();
                    }
                }
                return false;
            }
        });
        // checkConditions then runs on every selection change, through onItemSelected.
        spinnerView.setOnItemSelectedListener(this);
    }

    /**
     * Posts the previous answer as a HistoryEvent. The no-data message is posted as is. Otherwise
     * the previous data is read as semicolon-separated id|flag pairs, and each id flagged true
     * becomes its choice's value on its own line. For example, 3|true;5|false with choice 3 valued
     * Yes posts Yes followed by a newline.
     */
    private void showPrevAnswer() {
        if (fieldData.getPreviousData().equalsIgnoreCase(context.getString(R.string.no_data_message))) {
            EventBus.getDefault().post(new HistoryEvent(fieldData.getPreviousData(), false));
            return;
        }
        StringBuilder sb = new StringBuilder();
        String[] choices = fieldData.getPreviousData().split(";");
        List<Long> checkedChoices = new ArrayList<>();
        for (String choice : choices) {
            String[] choiceString = choice.split("\\|");
            // Entries without a pipe separator are skipped.
            if (choiceString.length > 1) {
                if (choiceString[1].equalsIgnoreCase("true")) {
                    checkedChoices.add(Long.parseLong(choiceString[0]));
                }
            }
        }
        List<Choice> originalChoices = ((ComboBoxData) fieldData).getChoices();
        // Output follows the order of ids in the previous data, not the order of the choices.
        for (long ch : checkedChoices) {
            boolean found = false;
            for (Choice choice : originalChoices) {
                if (choice.id == ch) {
                    sb.append(choice.value);
                    sb.append("\n");
                    found = true;
                    break;
                }
            }
            // A checked id with no matching choice adds the deleted-answer text.
            if (!found) {
                sb.append(context.getString(R.string.deleted_answer)).append("\n");
            }
        }
        EventBus.getDefault().post(new HistoryEvent(sb.toString(), false));
    }

    @Override
    public List<View> getViews() {
        List<View> result = new ArrayList<View>();
        result.add(controlView);
        return result;
    }

    public void updateFieldData() {
        // The selected item is the option's own text, whichever list the adapter holds.
        String value = (String) spinnerView.getSelectedItem();
        ((ComboBoxData) fieldData).setValue(value);
    }

    public List<FormRecord> getRecordResultList() {

        List<FormRecord> result = new ArrayList<FormRecord>();
        String val = getSelectedValue();
        // A selection at position 0 whose text matches the select prompt, compared
        // case-insensitively, is recorded as a single space instead of the prompt text.
        if (spinnerView.getSelectedItemPosition() == 0 && val.equalsIgnoreCase(SyviTorApplication.getInstance().getString(R.string.select))) {
            val = " ";
        }
        // Exactly one record is returned, keyed by the field id.
        result.add(new FormRecord(fieldData.getId(), val, false));

        return result;
    }

    /**
     * Builds a choice payload that lists every choice after the first, each with a checked flag
     * written as the string true or false.
     */
    protected JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("type", "choice");
        json.put("formFieldId", fieldData.getId());

        ComboBoxData comboData = (ComboBoxData) fieldData;
        List<Choice> choices = comboData.getChoices();

        JSONArray jsonChoices = new JSONArray();

        // The selected item's index in options, for the hidden hint item the stored value's. It is
        // -1 if the value is absent, and then no choice is checked.
        int selectedPosition = comboData.getOptions().indexOf(spinnerView.getSelectedItem());


        // start at 1 so the first choice is not included
        for (int i = 1; i < choices.size(); i++) {

            Choice choice = choices.get(i);

            JSONObject jsonChoice = new JSONObject();
            jsonChoice.put("choiceId", choice.id);
            // Choice index i is compared with the selected option's index, as choices and options
            // share the same indexing.
            jsonChoice.put("checked", selectedPosition == i ? "true" : "false");
            jsonChoices.put(jsonChoice);
        }

        // For example, with options Select, A, B and B selected, selectedPosition is 2, so choice
        // 2 is checked, choice 1 is not, and choice 0 never appears.
        json.put("choiceItem", jsonChoices);

        return json;
    }

    /**
     * Formats the email line as the label, a colon and the selected value, ending in a newline.
     */
    public String getValueForEmail() {
        String value = getSelectedValue();
        return fieldData.getLabel() + " : " + value + "\n";
    }

    /**
     * The field counts as filled out only when the selected value is non-empty and is not the
     * select prompt, compared case-insensitively; on the hidden hint item the stored value is the
     * one tested.
     */
    public boolean isFilledOut() {
        String selectedValue = getSelectedValue();
        if (selectedValue == null || selectedValue.length() == 0) {
            return false;
        } else {
            return !(selectedValue.equalsIgnoreCase(SyviTorApplication.getInstance().getString(R.string.select)));
        }
    }

    /**
     * An open workflow paragraph receives the label and value as two text runs and is then
     * cleared, so later output goes to the collection. Otherwise they form a new paragraph in the
     * collection. No images are added, so imageIndex comes back unchanged.
     */
    public int updateDocument(DocumentData data, int imageIndex, String remoteImageURI) {
        String fieldLabel = fieldData.getLabel() + ": ";
        String fieldValue = getSelectedValue();

        if (data.workflowParagraph != null) {
            data.workflowParagraph.addObservable(new Text("\n" + fieldLabel, 2));
            data.workflowParagraph.addObservable(new Text(fieldValue));
            data.workflowParagraph = null;
        } else {
            data.collection.addObservable(new Paragraph(fieldLabel, fieldValue));
        }

        return imageIndex;
    }

    private String getSelectedValue() {
        String val = "";
        // A visible position gives its item's text; the hidden hint position falls back to the
        // stored value.
        if (spinnerView.getSelectedItemPosition() < spinnerView.getAdapter().getCount()) {
            val = (String) spinnerView.getSelectedItem();
        } else {
            val = ((ComboBoxData) fieldData).getValue();
        }
        return val;
    }

    /**
     * Maps the selection to its choice id, or to 0 when no visible item is selected, then tells
     * the condition listener for each conditioned field whether to show it.
     */
    public void checkConditions() {
        int selectedValue = 0;
        if (spinnerView.getSelectedItemPosition() < spinnerView.getAdapter().getCount() && spinnerView.getSelectedItemPosition() >= 0) {
            ComboBoxData data = (ComboBoxData) fieldData;
            // The choice is found through the item's index in options, because choices and options
            // share the same indexing.
            Choice choice = data.getChoices().get(data.getOptions().indexOf(spinnerView.getSelectedItem()));
            selectedValue = choice.id;
        }

        for (Map.Entry<Integer, List<Integer>> condition : fieldData.getConditionedFields().entrySet()) {
            boolean shouldBeVisible = false;
            int fieldId = condition.getKey();
            // A field that is not visible shows none of its dependents. Otherwise a dependent is
            // shown when any of its condition values equals the selected choice id; for example,
            // conditions 4 and 7 with selected id 7 give true.
            if (visibility == View.VISIBLE) {
                for (Integer cValue : condition.getValue()) {
                    shouldBeVisible |= (cValue == selectedValue);
                }
            }
            conditionListener.onConditionChanged(fieldId, shouldBeVisible);
        }
    }

    /**
     * Every new selection re-evaluates the dependent fields.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        checkConditions();
    }

    /**
     * With nothing selected the position is -1, so selectedValue stays 0 and only conditions on 0
     * match.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        checkConditions();
    }
}
