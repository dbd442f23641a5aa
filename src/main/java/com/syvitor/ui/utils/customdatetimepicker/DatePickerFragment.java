/*
 * Hosts a DatePicker inflated from a layout and, once the view exists, sets it up from values
 * stored earlier by the setters: a start instant in epoch millis, a change listener and minimum
 * and maximum dates. setInitialDate, setMaxDate and setMinDate must all be called before the view
 * is created, because onViewCreated reads every one of them.
 */
package com.syvitor.ui.utils.customdatetimepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import com.syvitor.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends Fragment {


  private long currentDate;
  private DatePicker datePicker;
  private DatePicker.OnDateChangedListener listener;
  private Date maxDate, minDate;
  private int timeZoneId;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_date_picker, container, false);

    datePicker = rootView.findViewById(R.id.datePicker);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Calendar.getInstance uses the device's default time zone, so the stored millis are split
    // into year, zero-based month and day in that zone.
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(this.currentDate);
    this.datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH), this.listener);
    // The bounds are applied after init, so the picker first shows the stored date and then clamps
    // it to the range.
    this.datePicker.setMaxDate(maxDate.getTime());
    this.datePicker.setMinDate(minDate.getTime());
  }

  /**
   * Only stores the values; they take effect in onViewCreated, so calling this after the view
   * exists does not move the picker.
   */
  public void setInitialDate(long dateTime, DatePicker.OnDateChangedListener listener, int mTimeZoneId) {
    this.currentDate = dateTime;
    this.listener = listener;
    this.timeZoneId = mTimeZoneId;
  }

  public void setMaxDate(Date maxDate) {
    this.maxDate = maxDate;
  }

  public void setMinDate(Date minDate) {
    this.minDate = minDate;
  }
}
