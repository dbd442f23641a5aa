/*
 * Shows an integer counter with minus and plus buttons and keeps it in step with the CounterData
 * model. The buttons change the model and then the text, while the text watcher writes any
 * parsable text back to the model, so both paths end at counterData.setValue. The value feeds the
 * document text, the in-range check and the integer JSON payload. initialize must run before the
 * other methods, since it sets counterData and the views.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.eventbus.HistoryEvent;
import com.syvitor.model.form.CounterData;
import com.syvitor.model.form.FieldData;
import com.syvitor.model.form.FormRecord;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CounterField extends Field {

    public static final String TAG = "SignatureField";

    private Context context;

    /**
     * Typed view of fieldData, assigned in initialize; the watcher and buttons read it.
     */
    private CounterData counterData;

    private View layoutView;

    private ImageView remove;
    private ImageView add;
    private EditText counter;
    private TextView counterQuestionText;
    private ImageView history;

    private TextWatcher watcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Text that does not parse as an integer, such as an empty field, is ignored, and the
        // model keeps its last value.
        public void afterTextChanged(Editable s) {
            try {
                int val = Integer.parseInt(s.toString());
                counterData.setValue(val);
            } catch(NumberFormatException nfe) {}
        }
    };

    public CounterField(Context context, FieldData fieldData) {
        super(context, fieldData);
        this.context = context;
    }

    @Override
    public void initialize(boolean formIsEditable) {
        super.initialize(formIsEditable);

        layoutView = inflater.inflate(R.layout.counter_field, null, false);
        layoutView.setTag(fieldData.getId());

        remove = (ImageView) layoutView.findViewById(R.id.remove);
        add = (ImageView) layoutView.findViewById(R.id.add);
        counter = (EditText) layoutView.findViewById(R.id.counter);
        counterQuestionText = (TextView) layoutView.findViewById(R.id.counter_question_text);
        history = (ImageView) layoutView.findViewById(R.id.history);

        // The counter is changed through the buttons, so the soft keyboard is kept from showing
        // when the text gets focus.
        disableSoftInputFromAppearing(counter);
        counter.addTextChangedListener(watcher);
        counterData = (CounterData) fieldData;
        counterData.setValue(counterData.getValue());
        // Setting the text fires the watcher, which writes the same value back to the model.
        counter.setText(String.valueOf(counterData.getValue()));
        counterQuestionText.setText(counterData.getLabel());
        // A field that is neither initially visible nor editable is dimmed to 0.2 opacity and gets
        // no button or history listeners, so taps on it do nothing.
        if (!counterData.isInitiallyVisible() && !counterData.isEditable()) {
            remove.setAlpha(0.2f);
            add.setAlpha(0.2f);
            counter.setAlpha(0.2f);
            counterQuestionText.setAlpha(0.2f);
        } else {
            setupButtons();
            setupPreviousAnswer();
        }
    }

    /**
     * Stops the soft keyboard from opening on focus, directly on API 21 and later and through
     * reflection below that, where any failure is ignored. The background is made transparent in
     * both cases.
     */
    public static void disableSoftInputFromAppearing(EditText editText) {
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            try {
                final Method method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus"
                        , boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception ex) {
            }
        }
        editText.setBackgroundResource(android.R.color.transparent);
    }

    private void setupPreviousAnswer() {
        history.setVisibility(counterData.isShowPreviousAnswer() ? View.VISIBLE : View.GONE);
        if (counterData.isShowPreviousAnswer()) {
            history.setOnClickListener(v -> showPrevAnswer());
        }
    }

    private void showPrevAnswer() {
        String prevData = counterData.getPreviousData();
        // The flag sent with the event is false only when the previous data is the no-data
        // message.
        EventBus.getDefault().post(new HistoryEvent(prevData, !prevData.equalsIgnoreCase(context.getString(R.string.no_data_message))));
    }

    /**
     * Each button steps the value by one only while it stays within the inclusive range; with max
     * 5 and value 5, plus does nothing. The text is then reset from the model.
     */
    private void setupButtons() {
        remove.setOnClickListener(v -> {
            if (counterData.getValue() > counterData.getMin()) {
                counterData.setValue(counterData.getValue() - 1);
                counter.setText(String.valueOf(counterData.getValue()));
            }
        });
        add.setOnClickListener(v -> {
            if (counterData.getValue() < counterData.getMax()) {
                counterData.setValue(counterData.getValue() + 1);
                counter.setText(String.valueOf(counterData.getValue()));
            }
        });
    }

    @Override
    public List<View> getViews() {

        List<View> result = new ArrayList<View>();
        result.add(layoutView);
        return result;
    }

    @Override
    public List<FormRecord> getRecordResultList() {
        return null;
    }

    @Override
    public int updateDocument(DocumentData data, int imageIndex, String remoteImageURI) {
        // A negative value is written as N/A, and data.workflowParagraph is not cleared after
        // appending.
        String value = counterData.getValue() >= 0 ? String.valueOf(counterData.getValue()) : "N/A";

        if (data.workflowParagraph != null) {

            data.workflowParagraph.addObservable(new Text("\n" + fieldData.getLabel() + ": ", 2));
            data.workflowParagraph.addObservable(new Text(value));
        } else {
            data.collection.addObservable(new Paragraph(fieldData.getLabel() + ": ", value));
        }

        return imageIndex;
    }

    @Override
    public String getValueForEmail() {
        return null;
    }

    @Override
    public boolean isFilledOut() {
        // The range is inclusive at both ends, so with min 0 and max 10 the values 0 and 10 both
        // count as filled out.
        return counterData.getValue() >= counterData.getMin() && counterData.getValue() <= counterData.getMax();
    }

    @Override
    protected JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();

        json.put("type", "signature");
        json.put("formFieldId", fieldData.getId());

        return json;
    }


    /**
     * Builds its own integer payload instead of using the base flow. It returns null when the
     * value is out of range or building fails, and formId is not used.
     */
    @Override
    public JSONObject getJSONattributes(int formId) {
        if (isFilledOut())
            try {
                JSONObject json = new JSONObject();

                json.put("type", "integer");
                json.put("formFieldId", String.valueOf(fieldData.getId()));
                // On a fresh object, accumulate stores the single value just as put would.
                json.accumulate("integerData", counterData.getValue());

                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }

        return null;
    }

    @Override
    protected boolean isValidForJson(final int formId) {
        return true;
    }

}
