package com.syvitor.presenter.form;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.eventbus.HistoryEvent;
import com.syvitor.model.form.FormRecord;
import com.syvitor.model.form.TimeStampData;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form field that provides date/time data. The value is shown on a button next to the label.
 */
public class TimestampField extends Field {
    protected Button buttonView;
    private View controlView;

    protected DateFormat dateFormat;
    protected DateFormat timeFormat;

    public TimestampField(Context context, TimeStampData fieldData) {
        super(context, fieldData);
    }

    @Override
    public void initialize(boolean formIsEditable) {
        super.initialize(formIsEditable);

        String label = ((TimeStampData) fieldData).getLabel();

        // We check the length of the label to decide which xml to use.
        if (label.length() < 20)
            controlView = inflater.inflate(R.layout.form_details_field_timestamp, null, false);
        else
            controlView = inflater.inflate(R.layout.form_details_field_timestamp_2lines, null, false);

        labelView = (TextView) controlView.findViewById(R.id.label);
        labelView.setText(Html.fromHtml(label));
        labelView.setClickable(true);
        labelView.setMovementMethod(LinkMovementMethod.getInstance());

        // Save a reference to this field so it can be found by the click listener.
        buttonView = (Button) controlView.findViewById(R.id.control);
        buttonView.setTag(this);

        // The field is editable only when both the field and the whole form allow editing.
        boolean isEditable = fieldData.isEditable() && formIsEditable;
        buttonView.setEnabled(isEditable);
        labelView.setEnabled(isEditable);

        // Generate string values for the date and time. There are separate, user-friendly formats for
        // a date and a time, which can be combined or displayed separately, depending on the field setting.
        dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        updateButtonText();

        ImageButton historyButton = (ImageButton) controlView.findViewById(R.id.history);
        historyButton.setVisibility(fieldData.isShowPreviousAnswer() ? View.VISIBLE : View.GONE);

        if(fieldData.isShowPreviousAnswer()){
            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPrevAnswer();
                }
            });
        }
    }

    private void showPrevAnswer(){
        // Previous data is either the no-data message itself or epoch millis as a decimal string.
        // Anything else makes Long.valueOf throw NumberFormatException.
        if( fieldData.getPreviousData().equalsIgnoreCase(context.getString(R.string.no_data_message))) {
            EventBus.getDefault().post(new HistoryEvent(fieldData.getPreviousData(), false));

        }else {

            // This format uses UTC, matching the value shown by the field itself.
            DateFormat format = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            EventBus.getDefault().post(new HistoryEvent(format.format(Long.valueOf(fieldData.getPreviousData())), false));
        }
    }

    @Override
    public List<View> getViews() {
        List<View> views = new ArrayList<View>();
        views.add(controlView);
        return views;
    }

    protected void updateButtonText() {
        // Get the date/time string based on this field's current value.
        String dateTimeString = dateString(dateFormat, timeFormat);
        buttonView.setText(dateTimeString);
    }

    public Timestamp getTimestamp() {
        return new Timestamp(((TimeStampData) fieldData).getTimeStamp());
    }

    public void setTimestamp(Timestamp newTimestamp) {
        ((TimeStampData) fieldData).setTimeStamp(newTimestamp.getTime());
        // The button text is not bound to the data, so it must be refreshed after every change.
        updateButtonText();
    }

    @Override
    public List<FormRecord> getRecordResultList() {
        List<FormRecord> recordResultList = new ArrayList<FormRecord>();
        // Sent as epoch millis in decimal, e.g. "0". An unset field still sends a record, holding
        // the Long.MIN_VALUE digits.
        String value = Long.toString(getTimestamp().getTime());
        recordResultList.add(new FormRecord(fieldData.getId(), value, true));
        return recordResultList;
    }

    @Override
    protected boolean isValidForJson(int type) {
        // Only type 1 is checked by the superclass. Every other type always counts as valid.
        return type == 1 ? super.isValidForJson(type) : true;
    }

    @Override
    protected JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "date");
        json.put("formFieldId", fieldData.getId());

        long date = ((TimeStampData) fieldData).getTimeStamp();
        // An unset field is written as JSON null rather than as the Long.MIN_VALUE value.
        json.put("date", isFilledOut() ? date : JSONObject.NULL);
        return json;
    }

    @Override
    public String getValueForEmail() {
        String result = fieldData.getLabel() + " : ";
        // Uses the button text, so the email shows the on-screen, locale-dependent format and
        // needs initialize to have run first.
        result += buttonView.getText().toString() + "\n";
        return result;
    }


    @Override
    public boolean isFilledOut() {
        // Long.MIN_VALUE is the stored value of an unset field. Button text, JSON and document
        // output all treat it as empty.
        return getTimestamp().getTime() != Long.MIN_VALUE;
    }

    @Override
    public int updateDocument(DocumentData documentData, int imageIndex, String imageNameFormat) {
        // The time follows the device's 12/24-hour setting. The date uses Locale.US "MM/dd/yyyy",
        // so its digits and order stay fixed.
        DateFormat fmtTime = android.text.format.DateFormat.getTimeFormat(SyviTorApplication.getInstance());

        // Always produce the date in format MM/dd/yyyy for the document.
        SimpleDateFormat fmtDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String dateTimeString = dateString(fmtDate, fmtTime);
        // A preceding WorkflowField sets workflowParagraph. While it is set, this field is
        // appended inline to that paragraph instead of adding its own.
        if (documentData.workflowParagraph != null) {
            documentData.workflowParagraph.addObservable(new Text("\n" + fieldData.getLabel() + ": ", 2));
            documentData.workflowParagraph.addObservable(new Text(dateTimeString));
        } else
            documentData.collection.addObservable(new Paragraph(fieldData.getLabel() + ": ", dateTimeString));

        return imageIndex;
    }

    // Build the date/time string to be displayed for this field, in UTC. The field's date format
    // setting selects the content:
    // 1    <time>
    // 2    <date>
    // 3    <date>  <time>
    // An empty string is returned if the field is not filled out or the setting is unknown.
    private String dateString(DateFormat fmtDate, DateFormat fmtTime) {
        long dateTimeMillis = ((TimeStampData) fieldData).getTimeStamp();
        String dateTimeString = "";

        // Stored millis are shown in UTC, not in the device zone, so a value reads the same on
        // every device. This call changes the formats passed in, including the field's own
        // dateFormat and timeFormat.
        fmtDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        fmtTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Example: with setting 3 and millis 0, the document formats give "01/01/1970", two
        // spaces, then midnight in the device's 12- or 24-hour style.
        if (isFilledOut())
            if (((TimeStampData) fieldData).getDateFormat() == 1)
                dateTimeString = fmtTime.format(dateTimeMillis);
            else if (((TimeStampData) fieldData).getDateFormat() == 2)
                dateTimeString = fmtDate.format(dateTimeMillis);
            else if (((TimeStampData) fieldData).getDateFormat() == 3)
                dateTimeString = fmtDate.format(dateTimeMillis) + "  " + fmtTime.format(dateTimeMillis);

        return dateTimeString;
    }
}
