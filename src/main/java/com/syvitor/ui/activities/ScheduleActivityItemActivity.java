/*
 * Lets a user choose a date and start time for an existing activity record, within the window that
 * record allows, in its store's time zone, and then submits the schedule. onCreate loads the
 * record, its store and the store's time zone, and fills the form. Touching the date or start-time
 * field opens a picker whose callback, onDateSet or onTimeSet, checks the choice and writes the
 * scheduled start and end onto updatedActivity. Save runs those same callbacks with a null picker
 * to validate the typed text, then requests conflicting activities; the ActivityConflictEvent
 * handler either reports an overlap or submits the schedule, and the ActivityEvent handler closes
 * the screen or shows the failure.
 */
package com.syvitor.ui.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.model.Store;
import com.syvitor.eventbus.ActivityConflictEvent;
import com.syvitor.eventbus.ActivityEvent;
import com.syvitor.service.HttpService;
import com.syvitor.utils.DateUtils;

import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

public class ScheduleActivityItemActivity extends CustomActivity  implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * The record as loaded; its start and end give the allowed date range and daily time window
     * that every check uses.
     */
    private Activity activity;
    /**
     * Set to the same object as activity in onCreate, so scheduled times written through it are
     * also read back through activity when the conflict request and the overlap check run.
     */
    private Activity updatedActivity;
    private EditText date;
    private EditText endTime;
    private EditText startTime;
    private DataStore dataStore;
    private StoreDao storeDao;
    private TimeZoneDao timeZoneDao;
    private Store store;
    private TimeZone timezone;
    private final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(SyviTorApplication.getInstance()); // for the locale
    /**
     * Guard flags that stop a second picker from opening while one is showing; each is cleared by
     * its dialog's dismiss listener.
     */
    private boolean datePickerOpened = false;
    private boolean timePickerOpened = false;
    /**
     * Error holders whose error state is the validation result: isDateValid and isTimeValid report
     * success only when these have no error after the checks run.
     */
    private TextInputLayout dateLabel;
    private TextInputLayout startTimeLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_activity);
        dataStore = DataStore.getInstance(app.getSession().userId);
        storeDao = dataStore.getStoreDao();
        timeZoneDao = dataStore.getTimeZoneDao();

        timeFormat.setTimeZone(TimeZone.getDefault());

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.getSupportActionBar().setTitle(R.string.schedule_activity);

        // Initialize activity details
        int activityId = extras.getInt("id");

        // The id comes from the "id" extra, read as an int, which is the same key and type that
        // the conflict dialog's "Go to" button puts into its intent.
        activity = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                .getActivityDao().getActivity(activityId);
        updatedActivity = activity;
        store = storeDao.getStore((int)activity.getStoreId());
        // finish() does not end this method, so the return is needed to stop the code below from
        // using the store's time zone when no store was found.
        if(store == null) {
            finish();
            return;
        }
        timezone = timeZoneDao.getTimeZone(store.getTimeZoneId());

        ((EditText)findViewById(R.id.activity_name)).setText(activity.getActivityTitle());

        TextInputLayout storeName = findViewById(R.id.store_name_label);
        storeName.setHint(this.getString(R.string.store_name_label, app.getLabels().getStoreUpperCaseSingular()));
        ((EditText)findViewById(R.id.store_name)).setText(store.getDisplayName());

        ((EditText)findViewById(R.id.activity_type)).setText(activity.getActivityType());

        // Dates and times on this screen are formatted in the store's time zone, not the device's,
        // so the valid range shown matches the limits that onDateSet checks.
        String validStartDate = DateUtils.getTimezoneDateFromUTC(activity.getStartDateTime(), timezone.getID(), "MMM d yyyy");
        String validEndDate = DateUtils.getTimezoneDateFromUTC(activity.getEndDateTime(), timezone.getID(), "MMM d yyyy");

        TextInputLayout blackoutDaysTitle = findViewById(R.id.blackout_days_label);
        blackoutDaysTitle.setHint(this.getString(R.string.blackout_days) +
                ": " + ActivityItemDetailsActivity.getBlackoutDays(
                activity.getBlackoutDaysEnumArray()));

        EditText blackOutDays = findViewById(R.id.blackout_days);
        blackOutDays.setText(this.getString(R.string.valid_dates) + ": " + validStartDate + " - " + validEndDate);

        date = findViewById(R.id.date);

        // Error Labels
        dateLabel = findViewById(R.id.date_label);
        startTimeLabel = findViewById(R.id.start_time_label);

        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);

        // Activity start date/time and scheduled start date/time
        ZonedDateTime zonedDateTimeStart = DateUtils.getZonedDateTime(activity.getStartDateTime(), timezone.getID());
        ZonedDateTime zonedDateTimeScheduledStart = DateUtils.getZonedDateTime(activity.getScheduledStartDateTime(), timezone.getID());

        ZonedDateTime zonedDateTimeNow = ZonedDateTime.now();

        zonedDateTimeStart.compareTo(zonedDateTimeNow);
        zonedDateTimeScheduledStart.compareTo(zonedDateTimeNow);
        boolean isStartDateBeforeToday = zonedDateTimeStart.toLocalDate().isBefore(zonedDateTimeNow.toLocalDate());
        boolean isScheduledStartDateBeforeToday = zonedDateTimeScheduledStart.getDayOfYear() < zonedDateTimeNow.getDayOfYear();

        // if the regular start date is after today, then depending on ScheduledStartDateTime
        long dateMillis = activity.getScheduledStartDateTime()>0?activity.getScheduledStartDateTime():
                !isStartDateBeforeToday && !isScheduledStartDateBeforeToday?
                        activity.getStartDateTime():System.currentTimeMillis(); // if the date is before today then it should be today
        date.setText(DateUtils.getTimezoneDateFromUTC(dateMillis, timezone.getID(), "MMM d yyyy"));
        // A touch listener fires for every motion event in one gesture, such as down and up; the
        // picker's open flag keeps this to a single dialog. Returning false lets the field handle
        // the touch as usual.
        date.setOnTouchListener((view, motionEvent)-> {
            dateLabel.setError(null);
            long currentTimeMillis = System.currentTimeMillis();
            // The picker opens on the scheduled start only when a scheduled end is set, and on the
            // current time otherwise.
            showDatePicker(DateUtils.getZonedDateTime(updatedActivity.getScheduledEndDateTime()!=0?
                    updatedActivity.getScheduledStartDateTime():currentTimeMillis, timezone.getID()));
            return false;
        });

        String validStartTime = DateUtils.getTimezoneDateFromUTC(activity.getStartDateTime(),
                timezone.getID(), "h:mm a");
        String validEndTime = DateUtils.getTimezoneDateFromUTC(activity.getEndDateTime(),
                timezone.getID(), "h:mm a");

        ((EditText)findViewById(R.id.permitted_time)).setText(validStartTime + " - " + validEndTime);

        if(activity.getScheduledStartDateTime()>0) {
            String startTimeString = DateUtils.getTimezoneDateFromUTC(activity.getScheduledStartDateTime(),
                    timezone.getID(), "h:mm a");
            startTime.setText(startTimeString);
        } else {
            String startTimeString = DateUtils.getTimezoneDateFromUTC(activity.getStartDateTime(),
                    timezone.getID(), "h:mm a");
            startTime.setText(startTimeString);
        }

        // Opens the time picker at the time currently shown, read from the date and start-time
        // text in the store's time zone.
        startTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startTimeLabel.setError(null);
                showTimePicker(DateUtils.getZonedDateTimeFromStringDate(date.getText().toString(), startTime.getText().toString(), timezone.getID()));
                return false;
            }
        });


        if(activity.getScheduledEndDateTime()>0) {
            String endTimeString = DateUtils.getTimezoneDateFromUTC(activity.getScheduledEndDateTime(),
                    timezone.getID(), "h:mm a");
            endTime.setText(endTimeString);
        } else {
            // With no scheduled end, the end time shown is the activity start plus its expected
            // duration in minutes. Example: a 45 minute duration adds 45 × 1000 × 60 = 2,700,000
            // ms.
            String endTimeString = DateUtils.getTimezoneDateFromUTC(activity.getStartDateTime() + activity.getExpectedDuration() * 1000L * 60L,
                    timezone.getID(), "h:mm a"); // add expected Duration which is in minutes
            endTime.setText(endTimeString);
        }

        if(!TextUtils.isEmpty(activity.getNotes())) {
            ((EditText)findViewById(R.id.notes)).setText(activity.getNotes());
        }

    }

    /**
     * DatePickerDialog months are zero-based, hence the minus one; the result comes back through
     * onDateSet with a non-null picker view, which setSchedule uses to tell a picker choice from
     * validation.
     */
    protected synchronized void showDatePicker(ZonedDateTime zonedDateTime) {

        if(datePickerOpened)
            return;

        datePickerOpened = true;

        DatePickerDialog dpd = new DatePickerDialog(this, R.style.DialogTheme, ScheduleActivityItemActivity.this,
                zonedDateTime.getYear(), zonedDateTime.getMonthValue()-1, zonedDateTime.getDayOfMonth());

        dpd.show();

        dpd.setOnDismissListener(dialogInterface ->
                datePickerOpened = false);

    }

    /**
     * Works like showDatePicker but opens in 12-hour mode (the false argument), and the choice
     * comes back through onTimeSet.
     */
    protected void showTimePicker(ZonedDateTime zonedDateTime) {

        if(timePickerOpened)
            return;

        timePickerOpened = true;

        TimePickerDialog tpd = new TimePickerDialog(this, R.style.DialogTheme, this, zonedDateTime.getHour(),
                zonedDateTime.getMinute(), false);

        tpd.show();

        tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timePickerOpened = false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On save, date is checked before time: onDateSet may rewrite the date text and the scheduled
     * start, and onTimeSet then builds the final start and end from that date text and the chosen
     * time. Returning true stops further handling when either check fails. The request passes
     * scheduled times read from activity, which hold the values just written through
     * updatedActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.save) {

            boolean isDateValid = isDateValid();
            if(!isDateValid)
                return true;

            boolean isTimeValid = isTimeValid();
            if(!isTimeValid)
                return true;

            HttpService.doWork(ScheduleActivityItemActivity.this, "LOAD_CONFLICTING_SCHEDULED_ACTIVITIES",
                    activity.getScheduledStartDateTime(), activity.getScheduledEndDateTime());
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Rebuilds a moment from the year, day of year, hour and minute of the given value using a
     * default-zone Calendar. Seconds and milliseconds are not set, so they keep the values
     * Calendar.getInstance() took from the current time.
     */
    private long getMillisFromZonedDateTime(ZonedDateTime zonedDateTime) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, zonedDateTime.getYear());
        cal.set(Calendar.DAY_OF_YEAR, zonedDateTime.getDayOfYear());
        cal.set(Calendar.HOUR_OF_DAY, zonedDateTime.getHour());
        cal.set(Calendar.MINUTE, zonedDateTime.getMinute());
        return cal.getTimeInMillis();
    }

    // To check if this activity's date/time is conflicting with another day/time
    private  Map.Entry<Long,String> isConflictingWithAnotherActivity(List<Activity> existingActivitiesIn) {

        if(existingActivitiesIn == null || existingActivitiesIn.isEmpty())
            return null;
        // Remove the current activity from the list
        for (Iterator<Activity> iterator = existingActivitiesIn.iterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            if(activity.getId() == this.activity.getId())
                iterator.remove();
        }

        // Inside this loop, activity means the field, which is why the current record is read as
        // this.activity.
        for(Activity existingActivity : existingActivitiesIn) {

            // current value of start and end date for the activity
            ZonedDateTime scheduleStartDatetime = DateUtils.getZonedDateTime(this.activity.getScheduledStartDateTime(), timezone.getID());
            ZonedDateTime scheduleEndDateTime = DateUtils.getZonedDateTime(this.activity.getScheduledEndDateTime(), timezone.getID());

            ZonedDateTime existingScheduledStartDateTime = DateUtils.getZonedDateTime(existingActivity.getScheduledStartDateTime(), timezone.getID());
            ZonedDateTime existingScheduledEndDateTime = DateUtils.getZonedDateTime(existingActivity.getScheduledEndDateTime(), timezone.getID());

            Log.v("TESTLOGG", " start "+ scheduleStartDatetime + " id "+activity.getId());
            Log.v("TESTLOGG", " end "+ scheduleEndDateTime + " id "+activity.getId());

            Log.v("TESTLOGG", " scheduledStart "+ existingScheduledStartDateTime + " id "+existingActivity.getId());
            Log.v("TESTLOGG", " scheduledEnd "+ existingScheduledEndDateTime + " id "+existingActivity.getId());

            long startDatetimeInMillis = getMillisFromZonedDateTime(scheduleStartDatetime);
            long endDateTimeInMillis = getMillisFromZonedDateTime(scheduleEndDateTime);
            long existingActivityStartDatetimeInMillis = getMillisFromZonedDateTime(existingScheduledStartDateTime);
            long existingActivityEndDateTimeInMillis = getMillisFromZonedDateTime(existingScheduledEndDateTime);

            // use case 1: day is the same
            if(startDatetimeInMillis == existingActivityStartDatetimeInMillis) {
                return new AbstractMap.SimpleEntry<Long, String>(Long.valueOf(existingActivity.getId()), "Scheduled Start Date&Time is the same as an existing activity");
            }

            // use case 2: activity start time in the range of starting activity
            if(startDatetimeInMillis >= existingActivityStartDatetimeInMillis &&
                    startDatetimeInMillis <= existingActivityEndDateTimeInMillis)
                return new AbstractMap.SimpleEntry<Long, String>(Long.valueOf(existingActivity.getId()), "Scheduled Start Date&Time is during an existing activity");

            // use case 3: activity end time in the range of starting activity
            if(endDateTimeInMillis >= existingActivityStartDatetimeInMillis &&
                    endDateTimeInMillis <= existingActivityEndDateTimeInMillis)
                return new AbstractMap.SimpleEntry<Long, String>(Long.valueOf(existingActivity.getId()), "Scheduled End Date&Time is during an existing activity");

            // use case 4: activity time encloses the existing activity
            if(startDatetimeInMillis < existingActivityStartDatetimeInMillis &&
                    endDateTimeInMillis > existingActivityEndDateTimeInMillis)
                return new AbstractMap.SimpleEntry<Long, String>(Long.valueOf(existingActivity.getId()), "Scheduled Date&Time encloses an existing activity");

        }
        return null;
    }
    /**
     * Parses the shown date and start time in the store's time zone and runs them through
     * onTimeSet with a null picker, so that typed values pass the same window check as a picker
     * choice.
     */
    private boolean isTimeValid() {
        ZonedDateTime zonedDateTime = DateUtils.stringToZonedDateTime(date.getText().toString(), startTime.getText().toString(), "MMM d yyyy h:mm a", timezone.getID());
        onTimeSet(null, zonedDateTime.getHour(), zonedDateTime.getMinute());
        return startTimeLabel.getError() == null; // if error label is set, the time is invalid
    }

    /**
     * Runs the shown date through onDateSet with a null picker. The month is reduced by one to
     * match the zero-based month a DatePickerDialog passes.
     */
    private boolean isDateValid() {
        ZonedDateTime zonedDateTime = DateUtils.stringToZonedDateTime(date.getText().toString(), startTime.getText().toString(), "MMM d yyyy h:mm a", timezone.getID());
        onDateSet(null, zonedDateTime.getYear(), zonedDateTime.getMonthValue()-1, zonedDateTime.getDayOfMonth());
        return dateLabel.getError() == null; // if error label is set, the date is invalid
    }

    /**
     * Writes a scheduled start and an end equal to that start plus differenceInMillis, then shows
     * the start's date in the date field.
     */
    private void setSchedule(long differenceInMillis, DatePicker view, ZonedDateTime zonedDateTime) {
        
        // A null view means the call came from validation. With no scheduled start yet and today
        // chosen, the schedule is anchored to the current time.
        if(view == null && updatedActivity.getScheduledStartDateTime()==0
                && zonedDateTime.toLocalDate().equals(LocalDate.now(ZoneId.of(timezone.getID())))) {
            updatedActivity.setScheduledStartDateTime(System.currentTimeMillis());
            updatedActivity.setScheduledEndDateTime(System.currentTimeMillis() + differenceInMillis);
        } else {
            // Set the scheduled start to the selected date and the scheduled end to that start plus the duration
            updatedActivity.setScheduledStartDateTime(zonedDateTime.
                    withZoneSameLocal(ZoneId.of(timezone.getID())).toInstant().toEpochMilli());
            updatedActivity.setScheduledEndDateTime(updatedActivity.getScheduledStartDateTime() + differenceInMillis);
        }
        date.setText(DateUtils.getTimezoneDateFromUTC(updatedActivity.getScheduledStartDateTime(), timezone.getID(), "MMM d yyyy"));
    }

    /**
     * Places the activity's start time of day on the chosen date; the picker's zero-based month
     * gets one added. The date is then rejected if it falls before today, on a blackout weekday,
     * or outside the activity's start-to-end range. Only a date that passes all three reaches
     * setSchedule, and each rejection sets an error on dateLabel.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        dateLabel.setError(null);
        ZonedDateTime zonedDateTime = DateUtils.getZonedDateTime(updatedActivity.getStartDateTime(), timezone.getID());
        zonedDateTime = zonedDateTime.with(LocalDate.of(year, month+1, dayOfMonth));

        ZonedDateTime startDatetime = DateUtils.getZonedDateTime(activity.getStartDateTime(), timezone.getID());
        ZonedDateTime endDatetime = DateUtils.getZonedDateTime(activity.getEndDateTime(), timezone.getID());

        // return error if day/month is sooner than today
        Calendar todayCal =  Calendar.getInstance();
        todayCal.setTimeZone(timezone);
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        ZonedDateTime nowMinus24h = DateUtils.getZonedDateTime(todayCal.getTimeInMillis(), timezone.getID());

        boolean isBeforeEnd = zonedDateTime.toInstant().toEpochMilli() < nowMinus24h.toInstant().toEpochMilli();
        if(isBeforeEnd) {
            dateLabel.setError(this.getString(R.string.past_schedule_error));
            return;
        }

        // checking blackout days
        if(isBlackoutDay(getDayOfWeek(zonedDateTime.getDayOfWeek().getValue()))) {
            dateLabel.setError(this.getString(R.string.blackout_day_error));
            return;
        }
        // semantics: startDatetime and endDatetime are the allowed min and max days boundaries
        // zonedDateTime is the current date/time selected from date picker

        long startDatetimeInMillis = getMillisFromZonedDateTime(startDatetime);
        long endDatetimeInMillis = getMillisFromZonedDateTime(endDatetime);
        long zonedDateTimeInMillis = getMillisFromZonedDateTime(zonedDateTime);

        // Both bounds are inclusive, and all three values go through the same Calendar conversion
        // so that they are compared in the same way.
        if(zonedDateTimeInMillis < startDatetimeInMillis || zonedDateTimeInMillis > endDatetimeInMillis) {
            // The error message's lower bound is today's midnight or the window start, whichever
            // is later.
            long startRangeDate = startDatetime.isBefore(nowMinus24h)?
                    nowMinus24h.toInstant().toEpochMilli() : startDatetime.toInstant().toEpochMilli();
            dateLabel.setError(this.getString(R.string.range_exceeeded_error, timeZoneDao.
                    getDatDayMonthFormat(store.getTimeZoneId(), startRangeDate),
                    timeZoneDao.getDatDayMonthFormat(store.getTimeZoneId(),
                            endDatetime.toInstant().toEpochMilli())));
            return;
        }

        // Expected duration is in minutes; example: 90 minutes gives 90 × 60000 = 5,400,000 ms.
        long differenceInMillis = updatedActivity.getExpectedDuration()*60000L; // in milliseconds
        setSchedule(differenceInMillis, view, zonedDateTime);

    }

    /**
     * Returns true only when the day number appears in the array built from the activity's
     * blackout days; a null array means no day is blocked.
     */
    private boolean isBlackoutDay(int day){
        int[] blackoutDayInt = ActivityItemDetailsActivity.getWeekdayIntArray(activity.getBlackoutDays());
        if(blackoutDayInt == null)
            return false;
        for(int blackoutDay : blackoutDayInt)
            if(day == blackoutDay)
                return true;
        return false;
    }

    /**
     * Works in minutes since midnight in the store's zone. When the window's start is before its
     * end, the choice must lie between them inclusive: with 9:00 (540) to 17:00 (1020), 8:30 (510)
     * fails. Otherwise the window crosses midnight and only times strictly between end and start
     * fail: with 22:00 (1320) to 2:00 (120), 12:00 (720) fails while 23:00 and 1:00 pass. Equal
     * start and end take the second branch, where no time fails.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        startTimeLabel.setError(null);
        int selectedTime = hourOfDay*60 + minute; // Total in minutes
        ZonedDateTime start = DateUtils.getZonedDateTime(activity.getStartDateTime(), timezone.getID());
        int startHourMin = start.getHour()*60+start.getMinute();
        ZonedDateTime end = DateUtils.getZonedDateTime(activity.getEndDateTime(), timezone.getID());
        int endHourMin = end.getHour()*60+end.getMinute();
        if(startHourMin < endHourMin) {
            if(selectedTime >= startHourMin && selectedTime <= endHourMin) {
                ZonedDateTime dateDateTime = DateUtils.getZonedDateTimeFromStringDate(date.getText().toString(),
                        startTime.getText().toString(), timezone.getID());
                // The date comes from the date field, so the scheduled start combines the date
                // chosen earlier with this hour and minute.
                dateDateTime = dateDateTime.withHour(hourOfDay).withMinute(minute);
                String startTimeString = DateUtils.zonedDateTimeToString(dateDateTime, "h:mm a");
                startTime.setText(startTimeString);
                updatedActivity.setScheduledStartDateTime(dateDateTime.toInstant().toEpochMilli());

                // Set end time
                int hours = (int) activity.getExpectedDuration()/60;
                int minutes = (int)activity.getExpectedDuration()%60;
                dateDateTime = dateDateTime.plusHours(hours).plusMinutes(minutes);
                endTime.setText(DateUtils.zonedDateTimeToString(dateDateTime, "h:mm a"));
                updatedActivity.setScheduledEndDateTime(dateDateTime.toInstant().toEpochMilli());

            } else  {
                startTimeLabel.setError(this.getString(R.string.time_range_exceeded,
                        DateUtils.getTimezoneDateFromUTC(activity.getStartDateTime(),
                        timezone.getID(), "h:mm a"),
                        DateUtils.getTimezoneDateFromUTC(activity.getEndDateTime(),
                                timezone.getID(), "h:mm a")));
            }
        } else { // cross midnight
            if(selectedTime < startHourMin && selectedTime > endHourMin ) {
                startTimeLabel.setError(this.getString(R.string.time_range_exceeded,
                        DateUtils.getTimezoneDateFromUTC(activity.getStartDateTime(),
                                timezone.getID(), "h:mm a"),
                        DateUtils.getTimezoneDateFromUTC(activity.getEndDateTime(),
                                timezone.getID(), "h:mm a")));
            } else {

                // Same update as in the same-day branch: start from the shown date plus the chosen
                // time, and end after the expected duration.
                ZonedDateTime dateDateTime = DateUtils.getZonedDateTimeFromStringDate(date.getText().toString(),
                        startTime.getText().toString(), timezone.getID());
                dateDateTime = dateDateTime.withHour(hourOfDay).withMinute(minute);
                String startTimeString = DateUtils.zonedDateTimeToString(dateDateTime, "h:mm a");
                startTime.setText(startTimeString);
                updatedActivity.setScheduledStartDateTime(dateDateTime.toInstant().toEpochMilli());

                // Set end time
                int hours = (int) activity.getExpectedDuration()/60;
                int minutes = (int)activity.getExpectedDuration()%60;
                dateDateTime = dateDateTime.plusHours(hours).plusMinutes(minutes);
                endTime.setText(DateUtils.zonedDateTimeToString(dateDateTime, "h:mm a"));
                updatedActivity.setScheduledEndDateTime(dateDateTime.toInstant().toEpochMilli());

            }
        }
    }

    /**
     * Result of the schedule submission: state 1 closes the screen, state 2 shows a failure toast,
     * and any other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(final ActivityEvent event) {
        //Toast errors in the UI (Main) Thread
        if(event.getState() == 1)
            finish();
        else if(event.getState() == 2) {
            Timber.tag("ScheduleActivityItem").d("ActivityItem schedule failed.");
            Toast.makeText(this, "ActivityItem schedule failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Result of the conflict lookup that save starts. State 3 carries the activities to test: an
     * overlap shows a dialog, and no overlap submits the schedule with the notes. State 2 shows
     * the event's message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(final ActivityConflictEvent event) {
        //Toast errors in the UI (Main) Thread
        if(event.getState() == 3) {
            Map.Entry<Long,String> activityMap = isConflictingWithAnotherActivity(event.getActivities());
            boolean isDateTimeConflicts = activityMap != null;
            if (isDateTimeConflicts) {

                String errorMessage = activityMap.getValue();
                final long activityId = activityMap.getKey();

                new AlertDialog.Builder(ScheduleActivityItemActivity.this)
                        .setMessage("Oops, "+ errorMessage + "\nPlease change the Date/Time")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Go to", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ScheduleActivityItemActivity.this, ActivityItemDetailsActivity.class);
                                intent.putExtra("id", (int)activityId);
                                ScheduleActivityItemActivity.this.startActivity(intent);
                            }
                        })
                        .show();
            } else{
                // Reads the notes again at submit time so that edits made after the screen opened
                // are saved on the record and sent with the request.
                String notes = ((EditText)findViewById(R.id.notes)).getText().toString();
                if(TextUtils.isEmpty(notes)) {
                    notes = "";
                }
                updatedActivity.setNotes(notes);
                HttpService.doWork(this, "SCHEDULE_ACTIVITY", updatedActivity.getId(), notes);
            }
        }
        else if(event.getState() == 2) {
            Timber.tag("ScheduleActivityItem").d(event.getMessage());
            Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a day numbered Monday=1 to Sunday=7 onto Sunday=1 to Saturday=7. Example: Sunday 7
     * becomes 1 and Monday 1 becomes 2.
     */
    private int getDayOfWeek(int dayOfWeek) {
        return dayOfWeek==7?1:dayOfWeek+1;
    }
}
