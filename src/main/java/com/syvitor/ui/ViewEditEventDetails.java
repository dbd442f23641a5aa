/*
 * Shows one scheduled store visit, lets the user change its event type, date, times and notes when
 * it starts after today, and sends an update or delete through the application's visit manager.
 * onCreate reads the visit and calendar ids from the extras, requests the details asynchronously
 * and registers as listener. The reply reaches taskSucceeded, which stores the visit in both visit
 * and updatedVisit, sets EDITABLE_VISIT and fills the form. Picker callbacks then write into
 * updatedVisit in the store's time zone, and updateVisitClick validates it before sending it.
 * Update and delete are refused while forms for the visit are in progress, and a progress dialog
 * covers each asynchronous call.
 */
package com.syvitor.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SpinnerArrayAdapter;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.EventType;
import com.syvitor.datastore.model.Store;
import com.syvitor.manager.ManagerListener;
import com.syvitor.model.Visit;
import com.syvitor.model.VisitEventType;
import com.syvitor.model.form.FormKey;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements ManagerListener so the visit manager can report the outcome of the details, update
 * and delete requests to taskSucceeded, taskFailed and taskCancelled.
 */
public class ViewEditEventDetails extends CustomActivity implements
    ManagerListener {

    /**
     * visit holds the loaded visit and updatedVisit receives the edits; after the details load
     * both point to the same object, so an edit made through one is seen through the other.
     */
    private Visit visit,updatedVisit;
    /**
     * True only when the visit starts after midnight of the current day; set in taskSucceeded and
     * checked before every editing and delete action.
     */
    private boolean EDITABLE_VISIT=false;
    private boolean isTimePickerClicked;
    private StoreDao storeDao;
    private Button storeView;
    private Spinner typeView;
    private TimeZoneDao timeZoneDao;
    private Button dateView;
    private Button startTimeView;
    private Button endTimeView;
    private EditText notesView;
    private Button updateButton;
    private Button deleteButton;

    private static final int DATE_DIALOG_ID = 100;
    private static final int START_TIME_DIALOG_ID = 101;
    private static final int END_TIME_DIALOG_ID = 102;
    private static final int ADD_VISIT_DIALOG_ID = 103;

    /**
     * Hour and minute of the last end time picked or derived from a start time; pickDateCallback
     * and onPrepareDialog read zero as no value and use the end timestamp's own field instead.
     */
    private int mHour;
    private int mMin;
    private List<EventType> visitEventTypes;
    private Store store;
    private ProgressDialog progressDialog;
    /**
     * Both ids come from string extras; when a key is absent the field keeps its default of zero
     * and that zero is still sent to the manager.
     */
    private int visitId;
    private long deviceCalendarId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_edit_event_details);
        storeDao = dataStorage.getStoreDao();
        timeZoneDao = dataStorage.getTimeZoneDao();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(app.getString(R.string.value_for_key_menu_event_update));

        storeView = (Button) findViewById(R.id.storeName);
        typeView = (Spinner) findViewById(R.id.event_type);
        dateView = (Button) findViewById(R.id.date);
        startTimeView = (Button) findViewById(R.id.starttime);
        endTimeView = (Button) findViewById(R.id.endtime);
        notesView = (EditText) findViewById(R.id.notes);
        updateButton = (Button) findViewById(R.id.updateEvent);
        deleteButton = (Button) findViewById(R.id.deleteEvent);

        // The id arrives as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        if(extras.containsKey("visitID")) {
            visitId = Integer.parseInt(extras.getString("visitID"));
        }

        if(extras.containsKey("deviceCalendarId")) {
            deviceCalendarId = Long.parseLong(extras.getString("deviceCalendarId"));
        }

        // Get the details of the store visit
        app.visitManager.getVisitDetailsAsync(visitId,deviceCalendarId);

        //Show progress dialog
        showProgressDialog(app.getString(R.string.please_wait));
        // Results come back through the ManagerListener methods below, which also close the
        // progress dialog shown above.
        app.visitManager.addListener(ViewEditEventDetails.this);
    }

    /**
     * Changes editable status for all fields at once.
     *
     * @param editMode whether to make all fields editable.
     */
    private void changeFieldEditStatus(boolean editMode) {
        // storeView is not changed here, so the store button keeps its layout state in both modes.
        dateView.setEnabled(editMode);
        startTimeView.setEnabled(editMode);
        endTimeView.setEnabled(editMode);
        notesView.setEnabled(editMode);
        typeView.setEnabled(editMode);
        // Clickable and focusable are switched along with enabled so the spinner's touch and focus
        // state match the mode.
        typeView.setClickable(editMode);
        typeView.setFocusable(editMode);
        updateButton.setEnabled(editMode);
        deleteButton.setEnabled(editMode);
    }

    /**
     * Delete the selected event
     */
    public void deleteVisitClick(View view) {

        // Blocks deletion while forms for this store and visit are still in progress. Without
        // loaded details the check finds no forms.
        if(isVisitInProgress()) {
            this.showErrorDialog(app.getString(R.string.visit_in_progress_error));
            return;
        }

        // A read-only visit, one starting no later than today's midnight, ignores the click
        // without any message.
        if(EDITABLE_VISIT){
            showConfirmDeleteDialog();
        }
    }
    /**
     * Alert dialog to make sure that the user wants to
     * delete the selected event.
     */
    private void showConfirmDeleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewEditEventDetails.this);
        alertDialog.setTitle(app.getString(R.string.value_for_key_event_delete)+ " ");
        alertDialog.setCancelable(true);
        alertDialog.setMessage(app.getString(R.string.value_for_key_alert_event_delete_confirm)+ " ");
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        alertDialog.setPositiveButton(R.string.delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The manager deletes the loaded visit; the progress dialog stays until
                        // taskSucceeded or taskFailed removes it.
                        app.visitManager.deleteStoreVisit(visit);
                        showProgressDialog(app.getString(R.string.value_for_key_alert_event_delete_in_progress));
                    }

                });
        alertDialog.show();
    }

    private void setVisitValues(Visit visit) {
        if( visit != null) {
            // Field states follow EDITABLE_VISIT, which taskSucceeded sets before calling this
            // method.
            changeFieldEditStatus(EDITABLE_VISIT);
            String title;
            if(EDITABLE_VISIT) {
                title = app.getString(R.string.value_for_key_menu_event_update);
                TextView pageTitle = (TextView) findViewById(R.id.title);
                // The page title text changes only in editable mode; a read-only visit keeps the
                // layout's own title text.
                pageTitle.setText(app.getString(R.string.value_for_key_menu_event_update));
            } else {
                title = app.getString(R.string.value_for_key_menu_event_information);
            }
            getSupportActionBar().setTitle(title);
            TextView storeLabelView = (TextView) findViewById(R.id.store_label);
            storeLabelView.setText(SyviTorApplication.getInstance().getLabels()
                    .getStoreUpperCaseSingular());

            // The spinner prompt shows the visit's stored type name.
            typeView.setPrompt(visit.eventType);
            try {
                visitEventTypes = DataStore.getInstance(SyviTorApplication
                        .getInstance().getSession().userId).getEventTypeDao()
                        .getEventTypes();
                typeView.setAdapter(new SpinnerArrayAdapter(
                        this, visitEventTypes));

                store = storeDao.getStore(visit.storeId);
                // Date and time strings come from the time zone dao given the store's time zone
                // id, so they follow the store rather than the device.
                String date = timeZoneDao.getDateByTimezone(store.getTimeZoneId(), visit.startTime);
                String startTime = timeZoneDao.getTimeByTimezone(store.getTimeZoneId(), visit.startTime);
                String endTime = timeZoneDao.getTimeByTimezone(store.getTimeZoneId(), visit.endTime);

                dateView.setText(date);
                startTimeView.setText(startTime);
                endTimeView.setText(endTime);
                storeView.setText(visit.getDisplayName());

                // The name match ignores case and the loop never stops early: with duplicate names
                // the last match is selected, and with no match the spinner keeps its default
                // position.
                for (int i = 0; i < visitEventTypes.size(); i++) {
                    if (visitEventTypes.get(i).getStoreVisitEventType()
                            .equalsIgnoreCase(visit.eventType)) {
                        typeView.setSelection(i);
                    }
                }

                notesView.setText(visit.note);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                // Without the store its time zone is unknown, and the pickers' callbacks need it.
                dateView.setEnabled(false);
                startTimeView.setEnabled(false);
                endTimeView.setEnabled(false);
                showErrorDialog();
            }
        } else {
            // A null visit gets the same error dialog and leaves every field unfilled.
            showErrorDialog();
        }
    }

    /**
     * Shows a cancelable alert with the given message and a single OK button that only closes it.
     */
    private void showErrorDialog(CharSequence message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewEditEventDetails.this);
        alertDialog.setTitle(app.getString(R.string.value_alert_title_uhoh));
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        alertDialog.show();
    }

    /**
     * Gets the date value converted to millisecond
     * @param _calendar of the date
     * @return milliseconds
     */
    long getDateInMillis(Calendar _calendar)
    {
        // The medium date format holds no time of day, so formatting and parsing back drops the
        // hours: 15:30 on a given day becomes midnight of that day in the device zone.
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(ViewEditEventDetails.this);
        Date date = _calendar.getTime();
        try
        {
            date = dateFormat.parse(dateFormat.format(date));
        }
        catch (ParseException e)
        {
            // On a parse failure the calendar's unrounded time is returned.
            e.printStackTrace();
        }
        return date.getTime();
    }

    @Override
    protected void onDestroy() {
        //Remove listener for visit callbacks
        if(app.visitManager != null) {
            app.visitManager.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(ViewEditEventDetails.this,
                R.string.cancelled,
                Toast.LENGTH_SHORT).show();
        super.onBackPressed();
    }

    /*
     * Date picker dialog
     */
    public void pickDateClick(View view) {
        if(EDITABLE_VISIT){
            // Uses the managed-dialog API; onCreateDialog builds the date picker on first use.
            showDialog(DATE_DIALOG_ID);
        }
    }

    /*
     * Time picker dialog : Start Time
     */
    public void pickStartTimeClick(View view) {
        // Seeds the picker with the current start hour and minute in the store's zone, falling
        // back to the device zone without a store. Does nothing until the details callback has set
        // updatedVisit.
        if (updatedVisit == null) {
            return;
        }
        TimeZone storeTimeZone = TimeZone.getDefault();
        if (store != null) {
            storeTimeZone = timeZoneDao.getTimeZone(store.getTimeZoneId());
        }
        Calendar cal = Calendar.getInstance(storeTimeZone);
        cal.setTimeInMillis(updatedVisit.startTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        if(EDITABLE_VISIT){
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    isTimePickerClicked = true;
                    pickStartTimeCallback(view, hourOfDay, minute);
                }
            }, hour, minute, false);
            timePickerDialog.show();
        }
    }

    /*
     * Time picker dialog : End Time
     */
    public void pickEndTimeClick(View view) {
        // Same seeding as the start picker but from the end timestamp; returns early until the
        // details have arrived.
        if (updatedVisit == null) {
            return;
        }
        TimeZone storeTimeZone = TimeZone.getDefault();
        if (store != null) {
            storeTimeZone = timeZoneDao.getTimeZone(store.getTimeZoneId());
        }
        Timestamp endTimeStamp = updatedVisit.getEndTime();
        Calendar cal = Calendar.getInstance(storeTimeZone);
        cal.setTime(endTimeStamp);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        if(EDITABLE_VISIT){
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    isTimePickerClicked = true;
                    pickEndTimeCallback(view, hourOfDay, minute);
                }
            }, hour, minute, false);
            timePickerDialog.show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // updatedVisit is null before the details arrive; the resulting exception is caught and
        // the superclass result is returned instead of a picker.
        try {
            Timestamp startTimeStamp = updatedVisit.getStartTime();
            if (id == DATE_DIALOG_ID) {
                // Timestamp's deprecated getters give years since 1900 and a zero-based month, so
                // adding 1900 matches what DatePickerDialog expects; these getters read the device
                // zone, not the store's.
                return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        pickDateCallback(view, year, monthOfYear, dayOfMonth);
                    }
                }, startTimeStamp.getYear() + 1900, startTimeStamp.getMonth(), startTimeStamp
                        .getDate());
            } else if (id == ADD_VISIT_DIALOG_ID) {
                // A non-cancelable, indeterminate progress dialog with the schedule message; its
                // cancel listener only dismisses it.
                ProgressDialog savingDataAddVisitDialog = new ProgressDialog(this);
                savingDataAddVisitDialog.setCanceledOnTouchOutside(false);
                savingDataAddVisitDialog.setCancelable(false);
                savingDataAddVisitDialog.setMessage(app.getString(R.string.task_working_message,
                        app.getString(R.string.value_for_key_alert_event_schedule_in_progress)));
                savingDataAddVisitDialog.setIndeterminate(true);
                savingDataAddVisitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                return savingDataAddVisitDialog;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateDialog(id);
    }

    public void pickDateCallback(DatePicker view, int year, int monthOfYear,
                                 int dayOfMonth) {

        // The year goes back as an offset from 1900, the reverse of the 1900 added when the picker
        // was seeded; the month stays zero-based.
        updatedVisit.setStartTime(year - 1900, monthOfYear, dayOfMonth);
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
        // The date label uses the device's medium format and default zone, unlike the store-zone
        // text set in setVisitValues.
        dateView.setText(dateFormat.format(updatedVisit.startTime));
        // Set end date to the same value.
        Timestamp endTimeStamp = updatedVisit.getEndTime();
        // The end time is applied again with the remembered hour and minute, or the existing end
        // hour and minute where those are zero, in the store zone.
        updatedVisit.setEndTime(mHour == 0 ? endTimeStamp.getHours() : mHour,
                mMin == 0 ? endTimeStamp.getMinutes() : mMin, timeZoneDao.getTimeZone(store.getTimeZoneId()));
    }

    public void pickStartTimeCallback(TimePicker view, int hourOfDay, int minute) {

        updatedVisit.setStartTime(hourOfDay, minute,timeZoneDao.getTimeZone(store.getTimeZoneId()));
        // mHour becomes one hour past the start, and a start in hour 23 forces the end hour to 0:
        // a start of 14:30 gives an end of 15:30, a start of 23:15 an end of 00:15.
        mHour = hourOfDay + 1;
        mMin = minute;
        // Set end time to 1 hour later or midnight.
        updatedVisit.setEndTime(hourOfDay >= 23 ? 0 : mHour, mMin, timeZoneDao.getTimeZone(store.getTimeZoneId()));

        // Both labels are rebuilt from the stored millis, so they show what setStartTime and
        // setEndTime actually produced.
        startTimeView.setText(timeZoneDao.getTimeByTimezone(store.getTimeZoneId(), updatedVisit.startTime));
        endTimeView.setText(timeZoneDao.getTimeByTimezone(store.getTimeZoneId(), updatedVisit.endTime));
    }

    public void pickEndTimeCallback(TimePicker view, int hourOfDay, int minute) {

        // Remembering the pick lets a later date change keep this end time.
        mHour = hourOfDay;
        mMin = minute;
        updatedVisit.setEndTime(hourOfDay, minute, timeZoneDao.getTimeZone(store.getTimeZoneId()));
        endTimeView.setText(timeZoneDao.getTimeByTimezone(store.getTimeZoneId(), updatedVisit.endTime));
    }

    @Deprecated
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(END_TIME_DIALOG_ID, dialog);
        if (dialog instanceof TimePickerDialog) {
            // Only a TimePickerDialog prepared for END_TIME_DIALOG_ID is reset, to the remembered
            // end hour and minute or the end timestamp's own fields when those are zero.
            if (id == END_TIME_DIALOG_ID) {
                Timestamp endTimeStamp = updatedVisit.getEndTime();
                ((TimePickerDialog) dialog).updateTime(mHour == 0 ? endTimeStamp.getHours() : mHour,
                        mMin == 0 ? endTimeStamp.getMinutes() : mMin);
            }
        }
    }

    /**
     * Updates the visit with the selected details
     */
    public void updateVisitClick(View view){
        // Nothing is sent until the details have loaded.
        if (updatedVisit == null) {
            return;
        }

        // Forms still in progress for this store and visit block the update.
        if (isVisitInProgress()) {
            this.showErrorDialog(app.getString(R.string.visit_in_progress_error));
            return;
        }

        // The selected EventType is converted so that its id and name replace the visit's type
        // fields.
        VisitEventType visitEventType = new VisitEventType ((EventType)typeView.getSelectedItem());

        updatedVisit.eventTypeId = visitEventType.id;
        updatedVisit.eventType = visitEventType.name;

        long selectedDateTime;
        Calendar cal = Calendar.getInstance();
        // Midnight of today in the device zone: a start later today passes the check below, while
        // a start yesterday fails it.
        long currentDate = getDateInMillis(cal);

        selectedDateTime = updatedVisit.startTime;
        //Event date should be the same, or past the current date
        if(selectedDateTime < currentDate){
            onToastMessage(app.getString(R.string.value_for_key_schedule_event_time_error));
            return;
        }

        //End time cannot be earlier than the start time
        selectedDateTime = updatedVisit.endTime;
        if(selectedDateTime < updatedVisit.startTime){
            onToastMessage(getString(R.string.schedule_visit_end_time_error));
            return;
        }

        //Start time and end time cannot be equal
        if(updatedVisit.startTime == updatedVisit.endTime) {
            onToastMessage(getString(R.string.schedule_visit_start_time_end_time_equal));
            return;
        }

        // The notes are copied only after every check passes, so a rejected update leaves the note
        // in updatedVisit unchanged.
        updatedVisit.note = notesView.getText().toString();
        showProgressDialog(app.getString(R.string.value_for_key_alert_event_update_in_progress));

        // The result arrives in taskSucceeded or taskFailed, both of which close the progress
        // dialog.
        app.visitManager.updateVisitDetailsAsync(updatedVisit);
    }

    @Override
    public void taskSucceeded(int taskType, Object obj) {
        // This branch confirms the deletion with a toast and closes the screen.
        if(taskType == 144) {
            removeProgressDialog();
            //After successful deletion of visit
            Toast.makeText(ViewEditEventDetails.this,
                    app.getString(R.string.value_alert_title_success) + " " + app.getString(R.string.value_alert_event_delete_success),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else if (taskType == 145){
            // This branch confirms the update with a toast and closes the screen.
            visit = updatedVisit;
            removeProgressDialog();
            //After successful update of visit.
            Toast.makeText(ViewEditEventDetails.this,
                    app.getString(R.string.value_alert_title_success) + " " + app.getString(R.string.value_alert_event_update_success),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else if (taskType == 146){
            removeProgressDialog();
            //On getting visit details
            try {
                Visit _visit = (Visit) obj;
                visit = _visit;
                updatedVisit = _visit;

                store = storeDao.getStore(_visit.storeId);

                long currentDate = getDateInMillis(Calendar.getInstance());
                // Editable only if the start lies after today's midnight: at 10:00, a visit
                // starting at 09:00 today is editable, while one from yesterday is not.
                EDITABLE_VISIT = currentDate < _visit.startTime;
                setVisitValues(_visit);
            } catch (Exception e) {
                // Any exception, such as a result that is not a Visit, is only logged, and the
                // form stays empty.
                e.printStackTrace();
            }
        }
    }

    private boolean isVisitInProgress() {
        // The visit's own store id is used, so the check works without the store in local storage.
        if (visit == null) {
            return false;
        }
        // Uses visitId from the extras together with the loaded visit's store id; a null result or
        // an empty list counts as nothing in progress.
        List<FormKey> formKeys = SyviTorApplication.getInstance().getFormManager().getFormKeysInProgressForVisit(visit.storeId,visitId);
        return formKeys != null && formKeys.size() > 0;
    }

    @Override
    public void taskFailed(int taskType, String message, int errorStatusCode) {

        removeProgressDialog();
        // A 401 status logs the user out whatever the task type; otherwise the dialog shown
        // depends on the branch.
        if (errorStatusCode == 401) {
            applyLogout();
        } else if(taskType == 146) {
            BaseTask.showServiceErrorDialog(this, message);
        } else if (taskType == 144) {
            // An empty service message is replaced by the default delete-failure text.
            if (message.isEmpty()) {
                BaseTask.showServiceErrorDialog(this, app.getString(R.string.value_alert_title_uhoh),
                        app.getString(R.string.value_alert_event_delete_failed));
            } else {
                BaseTask.showServiceErrorDialog(this, app.getString(R.string.value_alert_title_uhoh), message);
            }
        } else if (taskType == 145) {
            // An empty service message is replaced by the default update-failure text.
            if (message.isEmpty()) {
                BaseTask.showServiceErrorDialog(this, app.getString(R.string.value_alert_title_uhoh),
                        app.getString(R.string.value_alert_event_update_failed));
            } else {
                BaseTask.showServiceErrorDialog(this, app.getString(R.string.value_alert_title_uhoh), message);
            }
        }
    }

    @Override
    public void taskCancelled(int taskType) {
        // A cancelled task only closes the progress dialog and leaves the form as it was.
        removeProgressDialog();
    }

    /**
     * Displays progress dialog.
     *
     * @param msg to display while progress dialog is being shown.
     */
    private void showProgressDialog(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // The back button and outside touches cannot close it, so it stays until
        // removeProgressDialog runs.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        progressDialog.show();
    }

    /**
     * Closing progress dialog.
     */
    private void removeProgressDialog() {
        // Needs showProgressDialog to have run first; onCreate shows one before registering the
        // listener, so the callbacks find the field set.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
