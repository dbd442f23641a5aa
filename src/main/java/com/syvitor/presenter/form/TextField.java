/*
 * Shows one labelled input for a text, multi-line text, integer or decimal form field, and turns
 * what the user typed into the form's outputs. `initialize` must run before the other methods,
 * several of which read `textView` without a null check. It picks the `EditText` layout and input
 * filters from the data type, fills in the stored value, and enables the box only when the data is
 * editable and the form is being filled. `updateFieldData` and `getRecordResultList` copy the raw
 * text out, while `toJSON`, `isFilledOut` and `errorValueMessage` work on the trimmed text.
 * Numeric types are serialized as big numbers and range-checked against the data's min and max.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.eventbus.HistoryEvent;
import com.syvitor.model.form.FormRecord;
import com.syvitor.model.form.SingleTextData;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TextField extends Field {
    /**
     * The main layout
     */
    protected View parent;
    /**
     * The view containing the value
     */
    protected EditText textView;

    public TextField(Context context, SingleTextData fieldData) {
        super(context, fieldData);
    }

    /**
     * Initialize the complex text view
     *
     * @param formIsCompleted true is user is filling the form, false if he is only seeing it.
     */
    @Override
    public void initialize(boolean formIsCompleted) {
        super.initialize(formIsCompleted);
        SingleTextData data = (SingleTextData) fieldData;

        parent = inflater.inflate(R.layout.form_details_field_text_label, null, false);

        labelView = parent.findViewById(R.id.label);
        // The label is rendered from HTML, and the link movement method lets links inside it be
        // tapped.
        labelView.setText(Html.fromHtml(data.getLabel()));
        labelView.setClickable(true);
        labelView.setMovementMethod(LinkMovementMethod.getInstance());

        ImageButton history = parent.findViewById(R.id.history);
        history.setVisibility(fieldData.isShowPreviousAnswer() ? View.VISIBLE : View.GONE);
        if (fieldData.isShowPreviousAnswer()) {
            history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrevAnswer();
                }
            });
        }
        String type = data.getType();

        if (type.equals("INTEGER_TEXT")) {
            // A negative minimum selects the signed-number layout; a minimum of zero or above
            // allows positive input only.
            if (data.minValue.signum() < 0)
                textView = (EditText) inflater.inflate(R.layout.form_details_number_signed, null, false); //just numbers
            else
                textView = (EditText) inflater.inflate(R.layout.form_details_number, null, false); //just positive numbers

            InputFilter maxintFilter = new MaxIntegerInputFilter(data.getMaxLength());
            // Replaces the layout's own filters, so this length-based integer filter is the only
            // one applied.
            textView.setFilters(new InputFilter[]{maxintFilter});

        } else if (type.equals("DECIMAL_TEXT")) {
            if (data.minValue.signum() < 0)
                textView = (EditText) inflater.inflate(R.layout.form_details_decimal_signed, null, false); //just numbers
            else
                textView = (EditText) inflater.inflate(R.layout.form_details_decimal, null, false); //just positive numbers


            InputFilter maxintFilter = new MaxIntegerInputFilter(data.getMaxLength());
            // The decimal-places filter is added only for a positive place count and runs before
            // the integer filter.
            if (data.maxDecimalNumber > 0) {
                InputFilter decimalFilter = new DecimalDigitsInputFilter(null, data.maxDecimalNumber);
                textView.setFilters(new InputFilter[]{decimalFilter, maxintFilter});
            } else {
                textView.setFilters(new InputFilter[]{maxintFilter});
            }
        } else {
            if (type.equals("TextField")) {
                textView = (EditText) inflater.inflate(R.layout.form_details_field_text_singleline, null, false);
                InputFilter charsIntFilter = new InputFilter.LengthFilter(data.getMaxLength());
                textView.setFilters(new InputFilter[]{charsIntFilter});
            } else if (type.equals("MultiTextField")) {
                textView = (EditText) inflater.inflate(R.layout.form_details_field_text_multiline, null, false);
            }

            // For either text type, a positive max length replaces any earlier filters with a
            // single length limit.
            if (data.getMaxLength() > 0) {
                InputFilter filter = new InputFilter.LengthFilter(data.getMaxLength());
                textView.setFilters(new InputFilter[]{filter});
            }
        }

        textView.setText(data.getValue());
        // Returning false lets the `EditText`'s own touch handling run afterwards, and that
        // handling may place the cursor at the touch point. The posted runnable executes after it
        // and moves the cursor back to the end.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                textView.setClickable(true);
                textView.setSelection(textView.getText().toString().length());
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.setSelection(textView.getText().toString().length());
                    }
                });

                return false; //propagate the touch event
            }
        });


        // The box is active only when the data is editable and the form is being filled in; a
        // finished form stays read-only.
        boolean enable = data.isEditable() && formIsCompleted;
        textView.setEnabled(enable);
        labelView.setEnabled(enable);

        // a disabled field also drops its key listener
        if (!enable) {
            textView.setKeyListener(null);
        }
    }

    private void showPrevAnswer() {
        String info = fieldData.getPreviousData();
        // The history event is flagged true unless the previous data equals the no-data message,
        // ignoring case.
        EventBus.getDefault().post(new HistoryEvent(info, !info.equalsIgnoreCase(context.getString(R.string.no_data_message))));
    }

    @Override
    public List<View> getViews() {
        List<View> views = new ArrayList<>();

        // Two views are returned because the input box is inflated apart from the label layout.
        views.add(parent);
        views.add(textView);

        return views;
    }

    /**
     * Update field data
     */
    @Override
    public void updateFieldData() {
        // Without a view the stored value becomes an empty string; the text is saved untrimmed.
        String result = textView != null ? textView.getText().toString() : "";
        ((SingleTextData) fieldData).setValue(result);
    }


    @Override
    public List<FormRecord> getRecordResultList() {
        List<FormRecord> records = new ArrayList<>();

        String result = textView != null ? textView.getText().toString() : "";
        // The record carries the raw, untrimmed text, which can differ from the trimmed value sent
        // in `toJSON`.
        FormRecord record = new FormRecord(fieldData.getId(), result, true);
        records.add(record);

        return records;
    }

    /**
     * Validate if the json is truly valid for submitting.
     */
    @Override
    protected boolean isValidForJson(int typeOfRoles) {
        // Mode 1 uses the base validation, any other mode is always valid.
        if (typeOfRoles == 1) {
            return super.isValidForJson(typeOfRoles);
        }
        return true;
    }

    @Override
    protected JSONObject toJSON() throws JSONException {
        JSONObject jsonData = new JSONObject();

        SingleTextData data = (SingleTextData) fieldData;
        String type = data.getType();

        Object transformedValue = null;
        String value = null;

        // Blank or whitespace-only input leaves the value null, which is written as
        // `JSONObject.NULL` below.
        if (isFilledOut()) {
            value = textView.getText().toString().trim();
            transformedValue = value;
        }

        if (type.equals("INTEGER_TEXT")) {
            jsonData.put("type", "integer");
            // Text that is not a whole number, such as "1.5", makes `BigInteger` throw
            // `NumberFormatException` out of this method, not `JSONException`.
            jsonData.put("integerData", transformedValue == null ? JSONObject.NULL : new BigInteger(value));
        } else if (type.equals("DECIMAL_TEXT")) {
            jsonData.put("type", "numeric");
            // `BigDecimal` keeps the typed scale, so "3.50" is sent with two decimal places.
            jsonData.put("numericData", transformedValue == null ? JSONObject.NULL : new BigDecimal(value));
        } else { //TEXT and MULTITEXT
            jsonData.put("type", "text");
            jsonData.put("text", transformedValue == null ? JSONObject.NULL : transformedValue);
        }
        jsonData.put("formFieldId", data.getId());
        return jsonData;
    }

    @Override
    public String getValueForEmail() {
        // Uses the untrimmed text and needs `initialize` to have set `textView`.
        return ((SingleTextData) fieldData).getLabel() + " : " + textView.getText().toString() + "\n";
    }

    @Override
    public boolean isFilledOut() {
        // Whitespace-only input counts as not filled out.
        return !(textView != null ? textView.getText().toString().trim() : "").isEmpty();
    }

    @Override
    public String errorValueMessage() {
        String errorMessage = null;
        SingleTextData data = (SingleTextData) fieldData;
        String type = data.getType();
        // Only the integer and decimal types are checked; text types always yield null.
        if (type.equals("INTEGER_TEXT") || type.equals("DECIMAL_TEXT")) {
            try {
                String strNumber = textView != null ? textView.getText().toString().trim() : "";
                if (!strNumber.isEmpty()) {
                    BigDecimal value = new BigDecimal(strNumber);

                    // The bounds are inclusive. With min 0 and max 10, "12" gives the greater-than
                    // message, "-1" the lower-than message, and "10" none.
                    if (value.compareTo(data.minValue) < 0) {
                        errorMessage = SyviTorApplication.getInstance().getString(R.string.question_lower_than, data.getLabel());
                    } else if (value.compareTo(data.maxValue) > 0) {
                        errorMessage = SyviTorApplication.getInstance().getString(R.string.question_greater_than, data.getLabel());
                    }
                }
            } catch (NumberFormatException e) {
                // Unparseable input yields the bad-format message quoting the raw text.
                e.printStackTrace();
                errorMessage = SyviTorApplication.getInstance().getString(R.string.bad_number_format_value_view,
                        textView.getText() != null ? textView.getText() : "");
            }
        }
        return errorMessage;
    }

    /**
     * Returns imageCounter because it doesn't do anything with images
     *
     * @return imageCounter
     */
    @Override
    public int updateDocument(DocumentData docData, int imageCounter, String imageFileName) {
        // Inside a workflow paragraph the label and value are appended as two inline texts;
        // otherwise they form one new `Paragraph` in the collection.
        if (docData.workflowParagraph != null) {
            docData.workflowParagraph.addObservable(new Text("\n" + fieldData.getLabel() + ": ", 2));
            docData.workflowParagraph.addObservable(new Text(textView.getText().toString()));
        } else {
            docData.collection.addObservable(new Paragraph(fieldData.getLabel() + ": ", textView.getText().toString()));
        }
        return imageCounter;
    }

}
