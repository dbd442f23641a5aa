/*
 * Shows one payroll's check-in/check-out time sets, up to three, on a fixed layout of three cards,
 * lets the user edit, add, delete or restore them, totals the paid time and submits the result for
 * approval. Data arrives asynchronously: onResume asks the form manager for payroll data, and the
 * PayrollDataEvent handler passes the last payroll to setUpViews, which saves it, copies its time
 * sets into the working list tempTimeSet and wires every click listener. Each edit changes
 * tempTimeSet and is followed by a redraw and calculateTotalPaidTime; only the accept button
 * copies the working list back into the payroll, saves it and calls repApproveVisit, and approval
 * outcomes are handled in the PayrollEvent handler. Every time is formatted and parsed back with
 * one shared pattern in the payroll's timezone, so each button's text is also the source of its
 * picker's starting value.
 */
package com.syvitor.ui.form;

import static com.syvitor.utils.DateUtils.addMinuteToDate;
import static com.syvitor.utils.DateUtils.endOfDayDate;
import static com.syvitor.utils.DateUtils.endOfDayDateOffset;
import static com.syvitor.utils.DateUtils.getTimezoneDateFromUTC;
import static com.syvitor.utils.DateUtils.getUTCTimestampFromStringTimezone;
import static com.syvitor.utils.DateUtils.getZonedDateTime;
import static com.syvitor.utils.DateUtils.shouldAddMinute;
import static com.syvitor.utils.DateUtils.subtractDaysFromDate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.syvitor.R;
import com.syvitor.calendar.CalendarHelper;
import com.syvitor.common.CustomActivity;
import com.syvitor.databinding.ActivityVisitTimeSummaryBinding;
import com.syvitor.eventbus.PayrollApproveEvent;
import com.syvitor.eventbus.PayrollDataEvent;
import com.syvitor.eventbus.PayrollEvent;
import com.syvitor.model.form.PayRoll;
import com.syvitor.model.form.PayRollTimeSet;
import com.syvitor.model.visit.RepApproveInfoBodyErrorInfo;
import com.syvitor.service.HttpService;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.common.DialogUtils;
import com.syvitor.ui.utils.customdatetimepicker.DialogDateTimePicker;
import com.syvitor.utils.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

public class VisitTimeSummaryActivity extends CustomActivity {

    /**
     * Binding whose firstTimeSet, secondTimeSet and thirdTimeSet cards each expose time-in and
     * time-out buttons and edit triggers; the second and third cards also have a delete button.
     */
    ActivityVisitTimeSummaryBinding binding;
    /**
     * Timezone of the current payroll, set in setUpViews; every format, parse and picker bound in
     * this class uses it, so it must be set before any time set is drawn. The state-667 data path
     * keeps the value left by the previous setUpViews call.
     */
    String timezoneId;
    /**
     * Payroll being edited; replaced on each data event and written back to storage on accept.
     */
    private PayRoll payRoll;
    /**
     * Working copy of the time sets that every edit, add, delete and total reads and writes. It
     * holds the same PayRollTimeSet objects as timeSets, so in-place edits change those objects
     * too, while adds and removes affect this list alone until accept copies it back. Its size,
     * one to three, decides which cards are visible.
     */
    List<PayRollTimeSet> tempTimeSet = new ArrayList<>();
    /**
     * List returned by the payroll's getTimeSetList, used as the source that tempTimeSet is
     * refilled from.
     */
    private List<PayRollTimeSet> timeSets = new ArrayList<>();
    /**
     * Session flag cached in onCreate; it decides whether submitted activities are requested.
     */
    private boolean hasActivities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_visit_time_summary);
        // Data-binding flags that show the delete buttons of the second and third cards whenever
        // those cards are visible.
        binding.setShowDeleteButtonSecondTimeset(true);
        binding.setShowDeleteButtonThirdTimeset(true);
        // Second and third cards start hidden; renderTimestamps or displayTimeSets reveals them
        // once the number of time sets is known.
        binding.secondTimeSet.content.setVisibility(View.GONE);
        binding.thirdTimeSet.content.setVisibility(View.GONE);
        hasActivities = app.getSession().areActivitiesEnabled();
        if (hasActivities) {//executar download
            // Builds a thirty-day window ending today: dateTo is now with the time stripped, then
            // the calendar moves back 30 days for dateFrom, and both go out as yyyy-MM-dd strings
            // with the LOAD_SUBMITTED_ACTIVITIES work request.
            Calendar calendar = Calendar.getInstance();
            Timestamp dateTo = CalendarHelper.stripTime(new Timestamp(calendar.getTimeInMillis()));
            calendar.add(Calendar.DATE, -30);
            Timestamp dateFrom = CalendarHelper.stripTime(new Timestamp(calendar.getTimeInMillis()));
            HttpService.doWork(VisitTimeSummaryActivity.this, "LOAD_SUBMITTED_ACTIVITIES",
                    new String[]{DateFormat.format("yyyy-MM-dd", dateFrom).toString(),
                    DateFormat.format("yyyy-MM-dd", dateTo).toString()});
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.v("TESTLOGG", " onStart ");


    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.v("TESTLOGG", " onResume ");
        // Requests payroll data with false on every resume; the screen fills only when a
        // PayrollDataEvent delivers payrolls, and its state-3 path runs setUpViews again,
        // replacing all listeners and redrawing.
        app.formManager.getPayrollData(false);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Opens the date-time picker for one time-in or time-out. Callers pass the timezone id as
     * dateMask, so that id is what setInitialDate and addMinuteToDate receive. The lower bound is
     * minDate passed through addMinuteToDate with 1, isFromTimeOut marks the time-out pickers, and
     * each listener in this class dismisses the dialog itself after handling the chosen epoch
     * millis.
     */
    protected synchronized void showDatePicker(ZonedDateTime initialDate, long maxDate, long minDate, String dateMask,final boolean isFromTimeOut,final DialogDateTimePicker.SlideDateTimeListener listener) {
        DialogDateTimePicker dateTimePicker = new DialogDateTimePicker();
        dateTimePicker.setInitialDate(initialDate, dateMask);
        dateTimePicker.setMinDate(addMinuteToDate(minDate, 1, dateMask));
        dateTimePicker.setMaxDate(maxDate);
        dateTimePicker.setIsFromTimeOut(isFromTimeOut);
        dateTimePicker.setListener(listener);
        dateTimePicker.show(getSupportFragmentManager(), null);
    }


    /**
     * Makes newPayroll current: stamps the session user id, saves it, starts the manager-approval
     * check for its visit id, refills tempTimeSet, draws the cards, totals the time and binds
     * every listener. Because setOnClickListener replaces any earlier listener, repeated calls do
     * not stack handlers.
     */
    private void setUpViews(PayRoll newPayroll) {
        payRoll = newPayroll;
        newPayroll.setUserId(app.getSession().userId);
        dataStorage.getPayRollDao().savePayRollObj(payRoll);
        Log.v("TESTLOGG", " getPayRollDao " + payRoll.getVisitId());
        app.formManager.checkManagerApprove(payRoll.getVisitId());

        timeSets = payRoll.getTimeSetList();
        // Cleared before refilling so a second call, such as after another resume, does not
        // duplicate the sets.
        tempTimeSet.clear();
        tempTimeSet.addAll(timeSets);

        timezoneId = payRoll.getTimeZone();
        // First draw goes through renderTimestamps rather than displayTimeSets, so check-outs
        // flagged by shouldAddMinute are shown derived from their check-in.
        renderTimestamps(timezoneId, tempTimeSet);
        calculateTotalPaidTime();

        // With the second card hidden the list should hold one set; either branch ends in
        // addNewTimeSet, which chooses its base from the list size. The redraw then reveals the
        // next card and, at three sets, hides this link, which is what caps the list at three.
        binding.addTimeSetTextView.setOnClickListener(view -> {
            if (binding.secondTimeSet.content.getVisibility() == View.GONE) {
                addNewTimeSet(binding.firstTimeSet.timeOutButton);
            } else {
                addNewTimeSet(binding.secondTimeSet.timeOutButton);
            }

            displayTimeSets(timezoneId, tempTimeSet);
            calculateTotalPaidTime();
        });

        // Restore drops all unsaved edits and requests the payroll data with true; the list is
        // refilled when a PayrollDataEvent arrives, and its state-667 branch appends to the list
        // without clearing it, which is why the clear happens here first.
        binding.restoreButton.setOnClickListener(view -> {
            tempTimeSet.clear();


            Log.v("TESTLOGG", " setOnClickListener ");
            app.formManager.getPayrollData(true);
        });

        // First check-in: the picker starts at the time parsed from the button text, may not go
        // past endOfDayDate of now, and its lower bound derives from 14 days before now via
        // subtractDaysFromDate. The choice is written to index 0 with -1 for the check-out, so
        // only the check-in changes, apart from the check-out bump inside updatePayrollTimeSet.
        binding.firstTimeSet.editTimeIn.setOnClickListener(view -> {
            // Parsing uses the same "MMM d yyyy h:mm a" pattern the draw methods write; changing
            // one without the other breaks the starting value of every editor.
            ZonedDateTime currentInDate = DateUtils.getZonedDateTime(getUTCTimestampFromStringTimezone(
                    binding.firstTimeSet.timeInButton.getText().toString(), "MMM d yyyy h:mm a", timezoneId), timezoneId);
            showDatePicker(currentInDate, endOfDayDate(Instant.now().toEpochMilli(), timezoneId),
                    subtractDaysFromDate(Instant.now().toEpochMilli(), 14, timezoneId), timezoneId, false, (dateAndTimeSelected, dialogDateTimePicker) -> {
                        updatePayrollTimeSet(tempTimeSet.get(0), dateAndTimeSelected, -1, 0);
                        displayTimeSet(timezoneId, tempTimeSet.get(0), binding.firstTimeSet.timeInButton, binding.firstTimeSet.timeOutButton);
                        calculateTotalPaidTime();
                        dialogDateTimePicker.dismiss();
                    });
        });

        // First check-out: the upper bound comes from endOfDayDateOffset of now rather than
        // endOfDayDate as in the other cards, and the lower bound derives from the check-in
        // currently shown.
        binding.firstTimeSet.editTimeOut.setOnClickListener(view -> {
            long currentCheckOutUTC = getUTCTimestampFromStringTimezone(
                    binding.firstTimeSet.timeOutButton.getText().toString(), "MMM d yyyy h:mm a", timezoneId);
            long currentCheckInUTC = getUTCTimestampFromStringTimezone(
                    binding.firstTimeSet.timeInButton.getText().toString(), "MMM d yyyy h:mm a", timezoneId);
            ZonedDateTime currentInDate = DateUtils.getZonedDateTime(currentCheckOutUTC, timezoneId);
            long nowTimestamp = endOfDayDateOffset(Instant.now().toEpochMilli(), timezoneId);

            showDatePicker(currentInDate, nowTimestamp,(currentCheckInUTC), timezoneId, true,new DialogDateTimePicker.SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(long dateSelected, DialogDateTimePicker dialog) {
                    PayRollTimeSet oldTimeSet = tempTimeSet.get(0);
                    // A check-out before the stored check-in is rejected with a toast and the set
                    // stays untouched; e.g. check-in 09:00 and choice 08:45 shows the toast only.
                    // The dialog closes in both branches.
                    if(dateSelected < oldTimeSet.getTimeIn()){
                        displayDateErrorMessage();
                    }else{
                        updatePayrollTimeSet(oldTimeSet, -1, dateSelected, 0);
                        displayTimeSet(timezoneId, oldTimeSet, binding.firstTimeSet.timeInButton, binding.firstTimeSet.timeOutButton);

                        calculateTotalPaidTime();
                    }
                    dialog.dismiss();
                }
            });
        });

        // Removes index 1; the second card is visible only when the list holds at least two sets,
        // which this call needs. A third set shifts down to index 1 and the redraw moves it into
        // the second card.
        binding.secondTimeSet.deleteBtn.setOnClickListener(view -> {
            tempTimeSet.remove(1);
            displayTimeSets(timezoneId, tempTimeSet);
            calculateTotalPaidTime();
        });

        // Second check-in edits index 1 with the same bounds as the first card: at most end of
        // today, lower bound derived from 14 days back.
        binding.secondTimeSet.editTimeIn.setOnClickListener(view -> {
            long currentCheckInUTC = getUTCTimestampFromStringTimezone(
                    binding.secondTimeSet.timeInButton.getText().toString(), "MMM d yyyy h:mm a", timezoneId);
            long nowTimestamp = System.currentTimeMillis();
            showDatePicker(getZonedDateTime(currentCheckInUTC, timezoneId), endOfDayDate(nowTimestamp, timezoneId),
                    subtractDaysFromDate(nowTimestamp, 14, timezoneId), timezoneId, false, new DialogDateTimePicker.SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(long dateSelected, DialogDateTimePicker dialog) {
                            PayRollTimeSet oldTimeSet = tempTimeSet.get(1);
                            updatePayrollTimeSet(oldTimeSet, dateSelected, -1, 1);

                            displayTimeSet(timezoneId, tempTimeSet.get(1), binding.secondTimeSet.timeInButton, binding.secondTimeSet.timeOutButton);
                            calculateTotalPaidTime();
                            dialog.dismiss();
                        }
                    });
        });

        // Second check-out: its lower bound derives from the second card's shown check-in, and
        // choices before the stored check-in are rejected.
        binding.secondTimeSet.editTimeOut.setOnClickListener(view -> {
            long currentCheckOutUTC = getUTCTimestampFromStringTimezone(
                    binding.secondTimeSet.timeOutButton.getText().toString(), "MMM d yyyy h:mm a", timezoneId);
            long currentCheckInUTC = getUTCTimestampFromStringTimezone(
                    binding.secondTimeSet.timeInButton.getText().toString(), "MMM d yyyy h:mm a", timezoneId);

            long nowTimestamp = System.currentTimeMillis();

            showDatePicker(getZonedDateTime(currentCheckOutUTC, timezoneId), endOfDayDate(nowTimestamp, timezoneId),
                    currentCheckInUTC, timezoneId, true, new DialogDateTimePicker.SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(long dateSelected, DialogDateTimePicker dialog) {
                            PayRollTimeSet oldTimeSet = tempTimeSet.get(1);
                            if(dateSelected < oldTimeSet.getTimeIn()){
                                displayDateErrorMessage();
                            }else{
                                updatePayrollTimeSet(oldTimeSet, -1, dateSelected, 1);
                                displayTimeSet(timezoneId, tempTimeSet.get(1), binding.secondTimeSet.timeInButton, binding.secondTimeSet.timeOutButton);

                                calculateTotalPaidTime();
                            }
                            dialog.dismiss();
                        }
                    });
        });

        // Third check-in uses the same bounds as the other check-ins but maps to a list index that
        // depends on the list size.
        binding.thirdTimeSet.editTimeIn.setOnClickListener(view -> {
            long currentCheckInUTC = getUTCTimestampFromStringTimezone(
                    binding.thirdTimeSet.timeInButton.getText().toString(), "MMM d yyyy h:mm a", timezoneId);

            long nowTimestamp = System.currentTimeMillis();
            showDatePicker(getZonedDateTime(currentCheckInUTC, timezoneId), endOfDayDate(nowTimestamp, timezoneId),
                    subtractDaysFromDate(nowTimestamp, 14, timezoneId), timezoneId, false, new DialogDateTimePicker.SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(long dateSelected, DialogDateTimePicker dialog) {
                            // The third card maps to index 1 when the list holds two sets and to
                            // index 2 otherwise, so with three sets it edits the last one.
                            int position = tempTimeSet.size() == 2 ? 1 : 2;
                            PayRollTimeSet oldTimeSet = position == 1 ? tempTimeSet.get(1) : tempTimeSet.get(2);
                            updatePayrollTimeSet(oldTimeSet, dateSelected, -1, position);

                            displayTimeSet(timezoneId, tempTimeSet.get(position), binding.thirdTimeSet.timeInButton, binding.thirdTimeSet.timeOutButton);
                            calculateTotalPaidTime();

                            dialog.dismiss();
                        }
                    });
        });

        // Third check-out uses the same index mapping as the third check-in and the same rejection
        // of times before the stored check-in.
        binding.thirdTimeSet.editTimeOut.setOnClickListener(view -> {
            long currentCheckOutUTC = getUTCTimestampFromStringTimezone(
                    binding.thirdTimeSet.timeOutButton.getText().toString(), "MMM d yyyy h:mm a", timezoneId);
            long currentCheckInUTC = getUTCTimestampFromStringTimezone(
                    binding.thirdTimeSet.timeInButton.getText().toString(), "MMM d yyyy h:mm a", timezoneId);

            long nowTimestamp = System.currentTimeMillis();

            showDatePicker(getZonedDateTime(currentCheckOutUTC, timezoneId), endOfDayDate(nowTimestamp, timezoneId),
                    currentCheckInUTC, timezoneId, true, new DialogDateTimePicker.SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(long dateSelected, DialogDateTimePicker dialog) {
                            int position = tempTimeSet.size() == 2 ? 1 : 2;
                            PayRollTimeSet oldTimeSet = position == 1 ? tempTimeSet.get(1) : tempTimeSet.get(2);
                            if(dateSelected < oldTimeSet.getTimeIn()){
                                displayDateErrorMessage();
                            }else {
                                updatePayrollTimeSet(oldTimeSet, -1, dateSelected, position);

                                displayTimeSet(timezoneId, tempTimeSet.get(position), binding.thirdTimeSet.timeInButton, binding.thirdTimeSet.timeOutButton);
                            calculateTotalPaidTime();
                            }

                            dialog.dismiss();
                        }
                    });
        });

        // Deletes the last set when the list holds two or three; with one set nothing is removed
        // and the redraw just repaints the first card.
        binding.thirdTimeSet.deleteBtn.setOnClickListener(view -> {
            if (tempTimeSet.size() == 2) {
                tempTimeSet.remove(1);
            } else if (tempTimeSet.size() == 3) {
                tempTimeSet.remove(2);
            }
            displayTimeSets(timezoneId, tempTimeSet);
            calculateTotalPaidTime();
        });

        // Accept commits the working list: the payroll's list is cleared and refilled from
        // tempTimeSet, notes are trimmed or set to empty when the field has no text, the payroll
        // is saved, and repApproveVisit starts the approval.
        binding.buttonAccept.setOnClickListener(view -> {
            payRoll.getTimeSetList().clear();
            payRoll.getTimeSetList().addAll(tempTimeSet);
            if (binding.inputNotes.getText() != null) {
                payRoll.setNotes(binding.inputNotes.getText().toString().trim());
            }else {
                payRoll.setNotes("");
            }
            dataStorage.getPayRollDao().savePayRollObj(payRoll);
            // Visit id comes from the formVisitIdForPayroll extra; when the intent carries no
            // extras at all it is 0.
            int visitId = getIntent().getExtras() != null ? getIntent().getExtras().getInt("formVisitIdForPayroll") : 0;
            app.formManager.repApproveVisit(payRoll.getFormId(), visitId);
        });
        // Footer shows the store name and the form name on two lines.
        binding.bottomText.setText(payRoll.getStoreName() + "\n" + payRoll.getFormName());
    }


    /**
     * Shown when a time-out is chosen before its time-in; the calling listener still dismisses the
     * picker afterwards.
     */
    final void displayDateErrorMessage(){
        Toast.makeText(this, "End date should be grater than start date", Toast.LENGTH_LONG).show();
    }

    /***
     * Update time set
     * @param payRollTimeSetToUpdate
     * @param checkinTimestamp
     * @param checkOutTimestamp
     */
    final void updatePayrollTimeSet(PayRollTimeSet payRollTimeSetToUpdate, long checkinTimestamp, long checkOutTimestamp, int index) {
        // -1 marks a side that stays unchanged. When the new check-in is after the current
        // check-out, the check-out is first reset from the new check-in via addMinuteToDate with
        // 1; e.g. in 10:00, out 10:30, new in 11:00 sets the check-out from 11:00, then the
        // check-in to 11:00. A new check-out is stored as given; callers compare it with the
        // check-in beforehand.
        if (checkinTimestamp != -1) {
            if (checkinTimestamp > payRollTimeSetToUpdate.getTimeOut()) {
                payRollTimeSetToUpdate.setTimeOut(addMinuteToDate(checkinTimestamp, 1, timezoneId));
            }
            payRollTimeSetToUpdate.setTimeIn(checkinTimestamp);
        }
        if (checkOutTimestamp != -1) {
            payRollTimeSetToUpdate.setTimeOut(checkOutTimestamp);
        }

        // Puts the set back at the same index, so the list order and the card each set maps to
        // stay the same.
        tempTimeSet.remove(index);
        tempTimeSet.add(index, payRollTimeSetToUpdate);

    }

    private void addNewTimeSet(TextView button) {
        // With an empty list nothing is added.
        if (tempTimeSet.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Base is the check-out of index 0 when there is one set, else of index 1, which is
            // the last set because the add link is hidden at three.
            if (tempTimeSet.size() == 1) {
                calendar.setTimeInMillis(tempTimeSet.get(0).getTimeOut());
            } else {
                calendar.setTimeInMillis(tempTimeSet.get(1).getTimeOut());
            }

            // E.g. a base check-out of 10:00 gives check-in 10:05 and check-out 10:06; the
            // Calendar's GMT zone does not change these millis, since setTimeInMillis and
            // getTimeInMillis return the same instant.
            long checkInTimestamp = calendar.getTimeInMillis() + (1000 * 60 * 5); // add 5 min
            long checkOutTimestamp = calendar.getTimeInMillis() + (1000 * 60 * 6); // add 1 min

            // When shouldAddMinute flags the pair, the check-out is recomputed from the check-in
            // with addMinuteToDate.
            if (shouldAddMinute(checkInTimestamp, checkOutTimestamp, timezoneId)) {
                checkOutTimestamp = addMinuteToDate(checkInTimestamp, 1, timezoneId);
            }
            PayRollTimeSet timeSet = new PayRollTimeSet(checkInTimestamp, checkOutTimestamp);
            tempTimeSet.add(timeSet);

        }

    }

    /***
     * Display a time set on an specific position
     * @param timeSet: time set to display
     * @param inTextView: Time Set Check In TextView
     * @param outTextView: Time Set Check Out TextView
     */

    final void displayTimeSet(String timezoneId, PayRollTimeSet timeSet, TextView inTextView, TextView outTextView) {

        // Redraws one card. The stored check-out is shown only when shouldAddMinute does not flag
        // the pair and the check-in is not after it; otherwise the shown value is derived from the
        // check-in via addMinuteToDate while the stored set stays as it is.
        String checkInDate = getTimezoneDateFromUTC(timeSet.getTimeIn(), timezoneId, "MMM d yyyy h:mm a");
        String checkOutDate = null;
        if (!(DateUtils.shouldAddMinute(timeSet.getTimeIn(), timeSet.getTimeOut(), timezoneId)) && timeSet.getTimeIn() <= timeSet.getTimeOut()) {
            checkOutDate = getTimezoneDateFromUTC(timeSet.getTimeOut(), timezoneId, "MMM d yyyy h:mm a");
        } else {
            long addedTimestamp = addMinuteToDate(timeSet.getTimeIn(), 1, timezoneId);
            checkOutDate = getTimezoneDateFromUTC(addedTimestamp, timezoneId, "MMM d yyyy h:mm a");
        }
        onTimesetUpdated(inTextView, outTextView, checkInDate, checkOutDate);
    }

    /**
     * Initial draw with one case per list size from one to three: each card's shown check-out is
     * replaced by the addMinuteToDate result for its check-in when shouldAddMinute flags that
     * pair, without changing stored values. Card and add-link visibility follow the count; any
     * other size, including zero, draws nothing and changes no visibility.
     */
    private void renderTimestamps(String timezoneId, List<PayRollTimeSet> tempTimeSet) {
        String checkInDate;
        String checkOutDate;
        switch (tempTimeSet.size()) {
            case 1:
                PayRollTimeSet timeSet = tempTimeSet.get(0);

                long checkoutMillis = timeSet.getTimeOut();
                long updatedCheckoutMillis = checkoutMillis;
                if (shouldAddMinute(timeSet.getTimeIn(), timeSet.getTimeOut(), timezoneId)) {
                    long newCheckOutMillis = addMinuteToDate(timeSet.getTimeIn(), 1, timezoneId);
                    updatedCheckoutMillis = newCheckOutMillis;
                }
                checkInDate = getTimezoneDateFromUTC(timeSet.getTimeIn(), timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(updatedCheckoutMillis, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.firstTimeSet.timeInButton, binding.firstTimeSet.timeOutButton, checkInDate, checkOutDate);

                // One set: later cards hidden, add link shown.
                binding.secondTimeSet.content.setVisibility(View.GONE);
                binding.thirdTimeSet.content.setVisibility(View.GONE);
                binding.addTimeSetTextView.setVisibility(View.VISIBLE);
                break;
            case 2:
                PayRollTimeSet timeSet1 = tempTimeSet.get(0);
                PayRollTimeSet timeSet2 = tempTimeSet.get(1);

                long updatedCheckout1 = timeSet1.getTimeOut();

                if (shouldAddMinute(timeSet1.getTimeIn(), timeSet1.getTimeOut(), timezoneId)) {
                    long newCheckOutMillis = addMinuteToDate(timeSet1.getTimeIn(), 1, timezoneId);
                    updatedCheckout1 = newCheckOutMillis;
                }

                long updatedCheckout2 = timeSet2.getTimeOut();

                if (shouldAddMinute(timeSet2.getTimeIn(), timeSet2.getTimeOut(), timezoneId)) {
                    long newCheckOutMillis = addMinuteToDate(timeSet2.getTimeIn(), 1, timezoneId);
                    updatedCheckout2 = newCheckOutMillis;
                }

                checkInDate = getTimezoneDateFromUTC(timeSet1.getTimeIn(), timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(updatedCheckout1, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.firstTimeSet.timeInButton, binding.firstTimeSet.timeOutButton, checkInDate, checkOutDate);

                checkInDate = getTimezoneDateFromUTC(timeSet2.getTimeIn(), timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(updatedCheckout2, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.secondTimeSet.timeInButton, binding.secondTimeSet.timeOutButton, checkInDate, checkOutDate);


                // Two sets: second card shown, third hidden, adding still possible.
                binding.secondTimeSet.content.setVisibility(View.VISIBLE);
                binding.thirdTimeSet.content.setVisibility(View.GONE);
                binding.addTimeSetTextView.setVisibility(View.VISIBLE);
                break;
            case 3:
                PayRollTimeSet t1 = tempTimeSet.get(0);
                PayRollTimeSet t2 = tempTimeSet.get(1);
                PayRollTimeSet t3 = tempTimeSet.get(2);

                long CheckoutMillis1 = t1.getTimeOut();
                long CheckoutMillis2 = t2.getTimeOut();
                long CheckoutMillis3 = t3.getTimeOut();


                long updatedCheckOutMillis1 = CheckoutMillis1;
                long updatedCheckOutMillis2 = CheckoutMillis2;
                long updatedCheckOutMillis3 = CheckoutMillis3;

                if (shouldAddMinute(t1.getTimeIn(), t1.getTimeOut(), timezoneId)) {
                    long newCheckOutMillis = addMinuteToDate(t1.getTimeIn(), 1, timezoneId);
                    updatedCheckOutMillis1 = newCheckOutMillis;
                }
                if (shouldAddMinute(t2.getTimeIn(), t2.getTimeOut(), timezoneId)) {
                    long newCheckOutMillis = addMinuteToDate(t2.getTimeIn(), 1, timezoneId);
                    updatedCheckOutMillis2 = newCheckOutMillis;
                }
                if (shouldAddMinute(t3.getTimeIn(), t3.getTimeOut(), timezoneId)) {
                    long newCheckOutMillis = addMinuteToDate(t3.getTimeIn(), 1, timezoneId);
                    updatedCheckOutMillis3 = newCheckOutMillis;
                }
                checkInDate = getTimezoneDateFromUTC(t1.getTimeIn(), timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(updatedCheckOutMillis1, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.firstTimeSet.timeInButton, binding.firstTimeSet.timeOutButton, checkInDate, checkOutDate);

                checkInDate = getTimezoneDateFromUTC(t2.getTimeIn(), timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(updatedCheckOutMillis2, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.secondTimeSet.timeInButton, binding.secondTimeSet.timeOutButton, checkInDate, checkOutDate);

                checkInDate = getTimezoneDateFromUTC(t3.getTimeIn(), timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(updatedCheckOutMillis3, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.thirdTimeSet.timeInButton, binding.thirdTimeSet.timeOutButton, checkInDate, checkOutDate);

                binding.secondTimeSet.content.setVisibility(View.VISIBLE);
                binding.thirdTimeSet.content.setVisibility(View.VISIBLE);
                // At three sets the add link is hidden, which keeps the list from growing past
                // three.
                binding.addTimeSetTextView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Redraw used after add, delete and restore; it shows stored check-outs as they are, without
     * the shouldAddMinute adjustment, and sets card and link visibility per count the same way as
     * renderTimestamps.
     */
    private void displayTimeSets(String timezoneId, List<PayRollTimeSet> timeSets) {
        String checkInDate;
        String checkOutDate;
        PayRollTimeSet timeSet;
        long CheckoutMillis;

        switch (timeSets.size()) {
            case 1:
                timeSet = timeSets.get(0);
                checkInDate = getTimezoneDateFromUTC(timeSet.getTimeIn(), timezoneId, "MMM d yyyy h:mm a");
                CheckoutMillis = timeSet.getTimeOut();
                checkOutDate = getTimezoneDateFromUTC(CheckoutMillis, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.firstTimeSet.timeInButton, binding.firstTimeSet.timeOutButton, checkInDate, checkOutDate);

                binding.secondTimeSet.content.setVisibility(View.GONE);
                binding.thirdTimeSet.content.setVisibility(View.GONE);
                binding.addTimeSetTextView.setVisibility(View.VISIBLE);
                break;
            case 2:
                PayRollTimeSet timeSet1 = timeSets.get(0);
                PayRollTimeSet timeSet2 = timeSets.get(1);

                long CheckinMillis1 = timeSet1.getTimeIn();
                CheckoutMillis = timeSet1.getTimeOut();
                long CheckinMillis2 = timeSet2.getTimeIn();
                long CheckoutMillis2 = timeSet2.getTimeOut();

                checkInDate = getTimezoneDateFromUTC(CheckinMillis1, timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(CheckoutMillis, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.firstTimeSet.timeInButton, binding.firstTimeSet.timeOutButton, checkInDate, checkOutDate);

                checkInDate = getTimezoneDateFromUTC(CheckinMillis2, timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(CheckoutMillis2, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.secondTimeSet.timeInButton, binding.secondTimeSet.timeOutButton, checkInDate, checkOutDate);

                binding.secondTimeSet.content.setVisibility(View.VISIBLE);
                binding.thirdTimeSet.content.setVisibility(View.GONE);
                binding.addTimeSetTextView.setVisibility(View.VISIBLE);
                break;
            case 3:
                PayRollTimeSet t1 = timeSets.get(0);
                PayRollTimeSet t2 = timeSets.get(1);
                PayRollTimeSet t3 = timeSets.get(2);

                long CheckinMillis1t1 = t1.getTimeIn();
                CheckoutMillis = t1.getTimeOut();

                long CheckinMillit2 = t2.getTimeIn();
                long CheckoutMillit2 = t2.getTimeOut();

                long CheckinMillit3 = t3.getTimeIn();
                long CheckoutMillit3 = t3.getTimeOut();

                checkInDate = getTimezoneDateFromUTC(CheckinMillis1t1, timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(CheckoutMillis, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.firstTimeSet.timeInButton, binding.firstTimeSet.timeOutButton, checkInDate, checkOutDate);

                checkInDate = getTimezoneDateFromUTC(CheckinMillit2, timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(CheckoutMillit2, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.secondTimeSet.timeInButton, binding.secondTimeSet.timeOutButton, checkInDate, checkOutDate);

                checkInDate = getTimezoneDateFromUTC(CheckinMillit3, timezoneId, "MMM d yyyy h:mm a");
                checkOutDate = getTimezoneDateFromUTC(CheckoutMillit3, timezoneId, "MMM d yyyy h:mm a");
                onTimesetUpdated(binding.thirdTimeSet.timeInButton, binding.thirdTimeSet.timeOutButton, checkInDate, checkOutDate);

                binding.secondTimeSet.content.setVisibility(View.VISIBLE);
                binding.thirdTimeSet.content.setVisibility(View.VISIBLE);
                binding.addTimeSetTextView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Writes both strings into the given pair of views; the edit handlers later parse this text
     * back into timestamps.
     */
    private void onTimesetUpdated(final TextView inTextView, final TextView outTextView, String inDate, String outDate) {
        inTextView.setText(inDate);
        outTextView.setText(outDate);
    }

    /**
     * For state 3 shows a warning whose OK button clears the session user's stored payrolls, opens
     * MainActivity and finishes this screen; other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayrollApproveEvent event) {
        if (event.getState() == 3) {
            DialogUtils.showWarningDialog(this, getString(R.string.oups_text), getString(R.string.payroll_already_aproved_message), getString(R.string.ok), new DialogUtils.WarningDialogCallBack() {
                @Override
                public void onPositiveButtonClick(DialogInterface dialog) {
                    dataStorage.getPayRollDao().clear(app.getSession().userId);
                    startActivity(new Intent(VisitTimeSummaryActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
    }

    /**
     * Back press does nothing because super is not called; the handlers in this class leave the
     * screen by starting MainActivity and finishing.
     */
    @Override
    public void onBackPressed() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayrollDataEvent event) {

        // State 3 with a non-empty list: the last payroll in the list is set up fully, listeners
        // included.
        if (event.getState() == 3) {

            if (event.getPayrolls() != null && !event.getPayrolls().isEmpty()) {
                int position = event.getPayrolls().size() - 1;
                setUpViews((PayRoll) event.getPayrolls().get(position));
            }

        } else if (event.getState() == 667) {
            if (event.getPayrolls() != null && !event.getPayrolls().isEmpty()) {
                int position = event.getPayrolls().size() - 1;
                payRoll = (PayRoll) event.getPayrolls().get(position);
                payRoll.setUserId(app.getSession().userId);
                dataStorage.getPayRollDao().savePayRollObj(payRoll);

                timeSets = payRoll.getTimeSetList();
                tempTimeSet.addAll(timeSets);

                displayTimeSets(timezoneId, tempTimeSet);
                calculateTotalPaidTime();

            }
        }
    }

    /**
     * Sums all sets' durations after truncating each time to the minute, so seconds never count,
     * then splits the sum into hours and minutes with whole days folded into hours. A total of 0
     * shows "1 minute", and a negative total leaves the label as it was.
     */
    final void calculateTotalPaidTime() {
        TextView textView = binding.totalDurationLabel;

        long diffInMillis = 0;
        for (PayRollTimeSet timeSet : tempTimeSet) {
            long checkinMillis = Instant.ofEpochMilli(timeSet.getTimeIn()).truncatedTo(ChronoUnit.MINUTES).toEpochMilli();
            long checkOutMillis = Instant.ofEpochMilli(timeSet.getTimeOut()).truncatedTo(ChronoUnit.MINUTES).toEpochMilli();
            // Each difference is a whole number of minutes in milliseconds, so the ceil below
            // always meets exact minutes.
            diffInMillis += (checkOutMillis - checkinMillis);
        }

        String paidTime = "";

        if (diffInMillis > 0) {
            long diffInSecond = diffInMillis;

            // Despite the names these values are milliseconds. Example: 25 h 5 min = 90,300,000 ms
            // gives days 1, leftDaysSeconds 3,900,000, hours 1, leftHoursSeconds 300,000, minutes
            // 5, total_hours 25 and the text "25 hours 5 minutes ".
            int days = (int) (diffInSecond / (3600000 * 24));
            int leftDaysSeconds = (int) (diffInSecond - (3600000 * 24) * days);
            int hours = (int) (leftDaysSeconds / 3600000);
            int leftHoursSeconds = (int) (diffInSecond - (3600000 * hours + (days * (3600000 * 24))));
            int minutes = (int) Math.ceil((leftHoursSeconds / 60000.0));
            int total_hours = hours;
            if (days > 0) {
                total_hours += days * 24;
            }
            // A zero part is left out and the singular is used for exactly 1; e.g. 60,000 ms gives
            // "1 minute " and 3,600,000 ms gives "1 hour ".
            paidTime = (total_hours > 0 ? "" + total_hours + (total_hours > 1 ? " hours " : " hour ") : "") + (minutes > 0 ? "" + minutes + (minutes > 1 ? " minutes " : " minute ") : "");
            textView.setText(getString(R.string.total_paid_time, paidTime));
        } else if (diffInMillis == 0) {
            paidTime = "" + "1 minute";
            textView.setText(getString(R.string.total_paid_time, paidTime));
        }
    }

    /**
     * Handles approval outcomes: state 1 leaves for MainActivity, state 2 picks its reaction by
     * error code, and any other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayrollEvent event) {

        switch (event.getState()) {
            case 2:
                // Code 400 whose message contains "manager" clears the user's payrolls and the
                // form's timer, then leaves; any other 400 with error info shows the conflicting
                // activity id, description, store and visit start and end formatted in the payroll
                // timezone, and a 400 without error info shows nothing.
                if (event.getErrorCode() == 400) {
                    if (event.getMessage().contains("manager")) {
                        dataStorage.getPayRollDao().clear(payRoll.getUserId());
                        dataStorage.getTimerDao().clear(payRoll.getFormId());
                        startActivity(new Intent(VisitTimeSummaryActivity.this, MainActivity.class));
                        finish();
                    } else {
                        if (event.getErrorInfo() != null) {
                            RepApproveInfoBodyErrorInfo errorInfo = event.getErrorInfo();
                            new AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.timeframe_conflict) + "\n" + "\n" + errorInfo.getActivityId() + "\n" + errorInfo.getActivityDescription() + "\n" + errorInfo.getStoreName() + "\n" + getTimezoneDateFromUTC(errorInfo.getVisitStartDate(), timezoneId, "MMM d yyyy h:mm a") + "\n" + getTimezoneDateFromUTC(errorInfo.getVisitEndDate(), timezoneId, "MMM d yyyy h:mm a") + "\n" + "\n" + getString(R.string.timeframe_please)) // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }

                } else if (event.getErrorCode() == 100) {
                    // Code 100 shows rep_approve_max_error filled with the event message; any
                    // other code shows the raw message as a toast.
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.rep_approve_max_error, event.getMessage()))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    Toast.makeText(this, event.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                // Opens MainActivity and finishes so this screen is not left on the back stack.
                startActivity(new Intent(VisitTimeSummaryActivity.this, MainActivity.class));
                finish();
                break;
        }
    }
}
