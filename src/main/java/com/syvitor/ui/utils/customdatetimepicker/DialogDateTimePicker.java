/*
 * Shows a time picker and a date picker in one dialog, with two buttons that swap which picker is
 * visible. Both pickers start from currentDate read in the zone given to setInitialDate, and each
 * picker's change listener rewrites currentDate in that zone while keeping the part the other
 * picker owns. The Done button hands the latest millis and the dialog itself to the
 * SlideDateTimeListener. setInitialDate, setMinDate, setMaxDate and setListener are to be called
 * before the view is created, since onViewCreated and the Done click read their values.
 */
package com.syvitor.ui.utils.customdatetimepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.syvitor.R;
import com.syvitor.utils.DateUtils;

import org.threeten.bp.ZonedDateTime;

public class DialogDateTimePicker extends DialogFragment {

  /**
   * Epoch millis of the current selection; it is updated on every picker change and is the value
   * passed to the listener on Done.
   */
  private long currentDate;
  private ZonedDateTime zonedDateTime;
  private boolean isFromTimeOut;
  private TimePicker timePicker;
  private DatePicker datePicker;
  private String timeZoneId;
  private long minDate, maxDate;
  private SlideDateTimeListener listener;
  private Button setUpDate, setUpTime;

  /**
   * When set, the date picker is limited to the current day.
   */
  public void setIsFromTimeOut(boolean isFromTimeOut) {
    this.isFromTimeOut = isFromTimeOut;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.fragment_date_time_picker, container, false);
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Button doneButton = view.findViewById(R.id.done_button);
    // The listener must be set before the user can tap Done, because it is called directly here.
    doneButton.setOnClickListener(v -> listener.onDateTimeSet(currentDate, DialogDateTimePicker.this));
    timePicker = view.findViewById(R.id.timePicker);
    initTimePicker(timePicker, currentDate);
    datePicker = view.findViewById(R.id.datePicker);
    initDatePicker(datePicker, currentDate);

    // This handler touches setUpTime, which is assigned further down; that works because clicks
    // can only arrive after onViewCreated has returned.
    setUpDate = view.findViewById(R.id.setDateButton);
    setUpDate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // INVISIBLE keeps the hidden picker's space in the layout, while the pressed button is
        // removed with GONE.
        timePicker.setVisibility(View.INVISIBLE);
        datePicker.setVisibility(View.VISIBLE);
        setUpTime.setVisibility(View.VISIBLE);
        setUpDate.setVisibility(View.GONE);
      }
    });

    setUpTime = view.findViewById(R.id.setTimeButton);
    setUpTime.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        datePicker.setVisibility(View.INVISIBLE);
        timePicker.setVisibility(View.VISIBLE);
        setUpDate.setVisibility(View.VISIBLE);
        setUpTime.setVisibility(View.GONE);
      }
    });

  }

  private void initDatePicker(DatePicker datePicker, long currentDate) {
    // The lambda below reads this.currentDate, not the parameter, so an hour or minute already
    // chosen in the time picker survives a date change; for example, picking March (monthOfYear 2)
    // calls withMonth(3).
    ZonedDateTime zonedDateTime = DateUtils.getZonedDateTime(currentDate, timeZoneId);
    // DatePicker months are zero-based
    datePicker.init(zonedDateTime.getYear(), zonedDateTime.getMonthValue() - 1, zonedDateTime.getDayOfMonth(),
            (view, year, monthOfYear, dayOfMonth) -> this.currentDate = DateUtils.getZonedDateTime(this.currentDate, timeZoneId).withYear(year).withMonth(monthOfYear+1).withDayOfMonth(dayOfMonth).toInstant().toEpochMilli());
    // In this mode both bounds are the same instant, so only today can be picked and minDate and
    // maxDate are ignored.
    if (isFromTimeOut) {
      datePicker.setMinDate(System.currentTimeMillis());
      datePicker.setMaxDate(System.currentTimeMillis());
    } else {
      datePicker.setMinDate(minDate);
      datePicker.setMaxDate(maxDate);
    }
  }

  private void initTimePicker(TimePicker timePicker, long currentDate) {
    ZonedDateTime zonedDateTime = DateUtils.getZonedDateTime(currentDate, timeZoneId);
    timePicker.setCurrentHour(zonedDateTime.getHour());
    timePicker.setCurrentMinute(zonedDateTime.getMinute());
    timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
      // Year, month and day come from the latest currentDate and hour and minute from the picker,
      // but seconds and nanoseconds come from the value captured at init; for example, a start of
      // 10:15:42 changed to 11:00 gives 11:00:42.
      ZonedDateTime zonedDateTimePicker = DateUtils.getZonedDateTime(this.currentDate, timeZoneId);
      this.currentDate = zonedDateTime.withYear(zonedDateTimePicker.getYear()).withMonth(zonedDateTimePicker.getMonthValue()).withDayOfMonth(zonedDateTimePicker.getDayOfMonth()).withHour(hourOfDay).withMinute(minute).toInstant().toEpochMilli();
    });
  }

  /**
   * The zone id is what both pickers use to turn currentDate into fields and back, so it must
   * match the zone the caller expects on Done.
   */
  public void setInitialDate(ZonedDateTime zonedDateTime, String timeZoneId) {
    this.currentDate = zonedDateTime.toInstant().toEpochMilli();
    this.zonedDateTime = zonedDateTime;
    this.timeZoneId = timeZoneId;
  }

  public void setMinDate(long minDate) {
    this.minDate = minDate;
  }

  public void setMaxDate(long maxDate) {
    this.maxDate = maxDate;
  }

  public void setListener(SlideDateTimeListener listener) {
    this.listener = listener;
  }

  /**
   * Receives the chosen instant as epoch millis along with the dialog, so the receiver can close
   * it.
   */
  public static interface SlideDateTimeListener {
    void onDateTimeSet(long currentDate, DialogDateTimePicker dialog);
  }

}
