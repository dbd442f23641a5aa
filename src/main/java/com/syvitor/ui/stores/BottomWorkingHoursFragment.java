/*
 * Shows a bottom sheet of a store's seven weekdays, Monday as 1 through Sunday as 7, each with an
 * open/closed switch and start and end times, and writes the edited days back through StoreDao
 * when the sheet is cancelled. The caller hands in the days with setWorkingDays before the sheet
 * resumes. onResume then rebuilds every row via updateStoreStatus and fills in the times with
 * setWorkingDayView. The rows, the time picker and the switches all edit the one workingDayMap,
 * where the presence of a key marks that day open. The map and the editable flag pass through the
 * saved state as JSON, so a re-created sheet can rebuild them.
 */
package com.syvitor.ui.stores;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.databinding.DialogBottomWorkingHoursBinding;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.model.WorkingDay;
import com.syvitor.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class BottomWorkingHoursFragment extends BottomSheetDialogFragment {
    /**
     * Bundle keys under which onSaveInstanceState stores the days as JSON and the editable flag;
     * onViewCreated reads them back.
     */
    private static final String WORKING_DAYS = "workingDays";
    private static final String IS_EDITABLE = "isEditable";
    /**
     * When false, the time fields get no click listeners, so the picker can't be opened; the flag
     * is also passed to the layout binding in onResume.
     */
    private boolean isEditable;
    /**
     * Open days keyed by their getDayOfWeek() value; a day with no entry is shown as closed and is
     * not saved. setWorkingDays must set it before onResume or onSaveInstanceState reads it.
     */
    private Map<Integer, WorkingDay> workingDayMap;
    private static BottomWorkingHoursFragment instance;
    /**
     * Bound in onViewCreated to the store data of the current session's user and used only in
     * onCancel.
     */
    private StoreDao storeDao;
    private DialogBottomWorkingHoursBinding binding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The sheet's own inflater is used rather than the one passed in; the binding is kept for
        // every later view lookup.
        binding = DialogBottomWorkingHoursBinding.inflate(getLayoutInflater());
        binding.setWorkingHoursTitle(getString(R.string.working_hours));
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        storeDao = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao();
        // A sheet the system re-creates, after a rotation or in a restored process, is not handed
        // its days by setWorkingDays, so it takes back those saved below.
        if (savedInstanceState != null) {
            // The TypeToken carries the List<WorkingDay> element type that erasure hides, so Gson
            // builds WorkingDay objects rather than generic maps; this runs before onResume, which
            // reads the map.
            setWorkingDays(new Gson().fromJson(savedInstanceState.getString(WORKING_DAYS), new TypeToken<List<WorkingDay>>() {}.getType()),
                    savedInstanceState.getBoolean(IS_EDITABLE));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values are copied into an ArrayList so they serialize as a plain JSON array that
        // matches the List type read back in onViewCreated.
        outState.putString(WORKING_DAYS, new Gson().toJson(new ArrayList<>(workingDayMap.values())));
        outState.putBoolean(IS_EDITABLE, isEditable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Row setup comes first: it labels each row, wires the listeners and may rewrite each open
        // day from the text currently in its time fields; setWorkingDayView then writes the stored
        // times into those fields.
        updateStoreStatus(workingDayMap);
        if (!workingDayMap.isEmpty()) {
            for (WorkingDay wd: workingDayMap.values()) {
                setWorkingDayView(wd);
            }
        }
        binding.setIsEditable(isEditable);
    }

    /**
     * Saving happens only on cancel, that is a back press or a touch outside the sheet; a
     * dismiss() call from code does not reach this method, so edits made before it are not
     * written.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Days closed in the sheet have no map entry, so only open days are passed to
        // saveWorkingDays.
        List<WorkingDay> mapToList = new ArrayList<>();
        for(Map.Entry<Integer, WorkingDay> entry : workingDayMap.entrySet()){
            mapToList.add(entry.getValue());
        }
        storeDao.saveWorkingDays(mapToList);
    }

    /**
     * Returns the static instance when one is set, otherwise a new fragment on each call.
     */
    public static BottomWorkingHoursFragment getInstance() {
        return instance == null ? new BottomWorkingHoursFragment() : instance;
    }

    /**
     * Replaces the map rather than merging into it, keying each day by its own getDayOfWeek();
     * when two days share a number, the later one wins.
     */
    public void setWorkingDays(List<WorkingDay> days, boolean isEditable) {
        workingDayMap = new HashMap<>();
        for (WorkingDay wd:days) {
             workingDayMap.put(wd.getDayOfWeek(), wd);
        }
        this.isEditable = isEditable;
    }

    /**
     * Get and update the store status.
     *
     * @param workingDayMap working days of the store, keyed by day of week
     */
    private void updateStoreStatus(Map<Integer, WorkingDay> workingDayMap) {
        // i runs from 1 to 7 and picks the row, Monday being 1 and Sunday 7, matching the keys
        // that setWorkingDayView uses.
        for (int i=1; i<8; i++) {
            switch (i) {
                case 1:
                    binding.mondayItem.dayOfWeekLabel.setText(getString(R.string.monday));
                    setUpStoreStatusView(binding.mondayItem.openTextView, binding.mondayItem.hourFrom,
                            binding.mondayItem.hourTo, binding.mondayItem.storeOpenSwitch, i, workingDayMap);
                    break;
                case 2:
                    binding.tuesdayItem.dayOfWeekLabel.setText(getString(R.string.tuesday));
                    setUpStoreStatusView(binding.tuesdayItem.openTextView, binding.tuesdayItem.hourFrom,
                            binding.tuesdayItem.hourTo, binding.tuesdayItem.storeOpenSwitch, i, workingDayMap);
                    break;
                case 3:
                    binding.wednesdayItem.dayOfWeekLabel.setText(getString(R.string.wednesday));
                    setUpStoreStatusView(binding.wednesdayItem.openTextView, binding.wednesdayItem.hourFrom,
                            binding.wednesdayItem.hourTo, binding.wednesdayItem.storeOpenSwitch, i, workingDayMap);
                    break;
                case 4:
                    binding.thursdayItem.dayOfWeekLabel.setText(getString(R.string.thursday));
                    setUpStoreStatusView(binding.thursdayItem.openTextView, binding.thursdayItem.hourFrom,
                            binding.thursdayItem.hourTo, binding.thursdayItem.storeOpenSwitch, i, workingDayMap);
                    break;
                case 5:
                    binding.fridayItem.dayOfWeekLabel.setText(getString(R.string.friday));
                    setUpStoreStatusView(binding.fridayItem.openTextView, binding.fridayItem.hourFrom,
                            binding.fridayItem.hourTo, binding.fridayItem.storeOpenSwitch, i, workingDayMap);
                    break;
                case 6:
                    binding.saturdayItem.dayOfWeekLabel.setText(getString(R.string.saturday));
                    setUpStoreStatusView(binding.saturdayItem.openTextView, binding.saturdayItem.hourFrom,
                            binding.saturdayItem.hourTo, binding.saturdayItem.storeOpenSwitch, i, workingDayMap);
                    break;
                case 7:
                    binding.sundayItem.dayOfWeekLabel.setText(getString(R.string.sunday));
                    setUpStoreStatusView(binding.sundayItem.openTextView, binding.sundayItem.hourFrom,
                            binding.sundayItem.hourTo, binding.sundayItem.storeOpenSwitch, i, workingDayMap);
                    break;
            }
        }
    }

    private boolean isDayOpen(int dayOfWeek, Map<Integer, WorkingDay> workingDayMap) {
        WorkingDay wd = workingDayMap.get(dayOfWeek);
        // Every entry this class puts is keyed by its own day number, so the two checks agree and
        // presence in the map is what decides that a day is open.
        return wd != null && dayOfWeek == wd.getDayOfWeek();
    }

    private WorkingDay getWorkingDay(int dayOfWeek, Map<Integer, WorkingDay> workingDayMap) {
        WorkingDay wd = workingDayMap.get(dayOfWeek);
        if (wd != null) {
            return wd;
        } else {
            // A closed day gets a fresh WorkingDay; addDayOfWeek treats one whose getDayOfWeek()
            // is 0 as blank and replaces it.
            return new WorkingDay();
        }
    }

    private void setWorkingDayView(WorkingDay wd) {
        // Values outside 1 to 7 match no case and leave every row unchanged.
        switch (wd.getDayOfWeek()) {
            case 1:
                binding.mondayItem.hourFrom.setText(wd.getStartTime());
                binding.mondayItem.hourTo.setText(wd.getEndTime());
                break;
            case 2:
                binding.tuesdayItem.hourFrom.setText(wd.getStartTime());
                binding.tuesdayItem.hourTo.setText(wd.getEndTime());
                break;
            case 3:
                binding.wednesdayItem.hourFrom.setText(wd.getStartTime());
                binding.wednesdayItem.hourTo.setText(wd.getEndTime());
                break;
            case 4:
                binding.thursdayItem.hourFrom.setText(wd.getStartTime());
                binding.thursdayItem.hourTo.setText(wd.getEndTime());
                break;
            case 5:
                binding.fridayItem.hourFrom.setText(wd.getStartTime());
                binding.fridayItem.hourTo.setText(wd.getEndTime());
                break;
            case 6:
                binding.saturdayItem.hourFrom.setText(wd.getStartTime());
                binding.saturdayItem.hourTo.setText(wd.getEndTime());
                break;
            case 7:
                binding.sundayItem.hourFrom.setText(wd.getStartTime());
                binding.sundayItem.hourTo.setText(wd.getEndTime());
                break;
        }
    }

    private void addDayOfWeek(WorkingDay wd, String startTime, String endTime, int dayOfWeek) {
        // For a blank placeholder, a new WorkingDay is built with the given times, even when they
        // are the N/A text; the caller's wd still refers to the blank object.
        if (wd.getDayOfWeek() == 0) {
            wd = new WorkingDay(dayOfWeek, startTime, endTime);
        } else {
            // On an existing day, N/A in a field keeps the stored time, so a row that shows no
            // time doesn't wipe it.
            if (!startTime.equals("N/A")) {
                wd.setStartTime(startTime);
            }
            if (!endTime.equals("N/A")) {
                wd.setEndTime(endTime);
            }
        }
        workingDayMap.put(wd.getDayOfWeek(), wd);
    }

    private void removeDayOfWeek(WorkingDay wd) {
        // Removes by the day's own number; for a placeholder whose number is 0, no weekday entry
        // is touched.
        workingDayMap.remove(wd.getDayOfWeek());
    }

    private void onTimePickerClick(final TextView clickedTextView, final int dayOfWeek) {
        Timber.tag("clickedTime").e(clickedTextView.getText().toString() + "clicked");
        binding.timePickerContainer.setVisibility(View.VISIBLE);
        binding.workingHoursContainer.setVisibility(View.GONE);
        // N/A marks an unset time; in that case the picker keeps whatever time it last showed.
        if (!clickedTextView.getText().toString().equals("N/A")) {
            // Index 0 is the hour and index 1 the minute, as the setters below use them.
            int[] intHourAndMinute = DateUtils.getIntHourAndMinute(clickedTextView.getText().toString());
            // setHour and setMinute exist only from API 23; older releases have only the
            // setCurrent variants.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.timePicker.setHour(intHourAndMinute[0]);
                binding.timePicker.setMinute(intHourAndMinute[1]);
            } else {
                binding.timePicker.setCurrentHour(intHourAndMinute[0]);
                binding.timePicker.setCurrentMinute(intHourAndMinute[1]);
            }
        }
        // Each click replaces the Done listener, so Done writes only to the field and day of the
        // most recent click.
        binding.done.setOnClickListener(view -> {
            binding.workingHoursContainer.setVisibility(View.VISIBLE);
            WorkingDay workingDay = workingDayMap.get(dayOfWeek);
            clickedTextView.setText(DateUtils.getFormattedHour(binding.timePicker.getCurrentHour(), binding.timePicker.getCurrentMinute()));
            if (workingDay != null) {
                // The view id tells start from end; hour_from and hour_to are the ids shared by
                // every day row.
                switch (clickedTextView.getId()) {
                    case R.id.hour_from:
                        workingDay.setStartTime(clickedTextView.getText().toString());
                        break;
                    case R.id.hour_to:
                        workingDay.setEndTime(clickedTextView.getText().toString());
                        break;
                }
            } else {
                // A day with no entry gets the chosen time as both its start and end and is added
                // to the map, so it is saved as open.
                workingDay = new WorkingDay(dayOfWeek, clickedTextView.getText().toString(), clickedTextView.getText().toString());
            }
            workingDayMap.put(dayOfWeek, workingDay);
            binding.timePickerContainer.setVisibility(View.GONE);
        });
    }

    /**
     * set store active status and working hours.
     *
     * @param isOpenTextView store active status
     * @param hourFromTextview working hours from TextView
     * @param hourToTextView working hours to TextView
     * @param button Switch for changing store status to open / closed state
     * @param dayOfWeek day of week being set up
     * @param workingDayMap working days of the store, keyed by day of week
     */
    private void setUpStoreStatusView(TextView isOpenTextView, TextView hourFromTextview, TextView hourToTextView, SwitchCompat button, int dayOfWeek, Map<Integer, WorkingDay> workingDayMap) {
        // wd is captured by the switch listener below, so the listener keeps this object, or the
        // blank placeholder for a closed day, until the next setup replaces the listener.
        WorkingDay wd = getWorkingDay(dayOfWeek, workingDayMap);
        if (isEditable) {
            hourFromTextview.setOnClickListener(cView -> onTimePickerClick((TextView)cView,
                    dayOfWeek));

            hourToTextView.setOnClickListener(cView -> onTimePickerClick((TextView)cView,
                    dayOfWeek));
        }

        // An open day is put again through addDayOfWeek, which copies any non-N/A text now in its
        // fields into the stored day.
        if (isDayOpen(dayOfWeek, workingDayMap)) {
            isOpenTextView.setText(getString(R.string.open));
            isOpenTextView.setTextColor(getResources().getColor(R.color.alphaColorGreen));
            button.setChecked(true);
            addDayOfWeek(wd, hourFromTextview.getText().toString(), hourToTextView.getText().toString(), dayOfWeek);
        } else {
            removeDayOfWeek(wd);
            isOpenTextView.setText(getString(R.string.closed));
            isOpenTextView.setTextColor(getResources().getColor(R.color.alphaColorDarkRed));
            button.setChecked(false);
        }

        // This listener is attached after the setChecked calls above, so it doesn't receive that
        // initial state change.
        button.setOnCheckedChangeListener((cButton, cView) -> {
            Timber.tag("clickedTime").e("onchangedListener");
            if (cView) {
                // A newly opened day with no times borrows them from whichever entry the HashMap
                // iterator yields first; with no open days it uses the picker's time and sets the
                // end one hour later, so hour 9 and minute 30 give a start at hour 9 and an end at
                // hour 10, both at minute 30.
                if (hourFromTextview.getText().toString().equals("N/A")) {
                    if (!workingDayMap.isEmpty()) {
                        hourFromTextview.setText(workingDayMap.entrySet().iterator().next().getValue().getStartTime());
                    } else {
                        hourFromTextview.setText(DateUtils.getFormattedHour(binding.timePicker.getCurrentHour(), binding.timePicker.getCurrentMinute()));
                    }
                }
                if (hourToTextView.getText().toString().equals("N/A")) {
                    if (!workingDayMap.isEmpty()) {
                        hourToTextView.setText(workingDayMap.entrySet().iterator().next().getValue().getEndTime());
                    } else {
                        hourToTextView.setText(DateUtils.getFormattedHour(binding.timePicker.getCurrentHour() + 1, binding.timePicker.getCurrentMinute()));
                    }
                }
                addDayOfWeek(wd, hourFromTextview.getText().toString(), hourToTextView.getText().toString(), dayOfWeek);
                isOpenTextView.setText(getString(R.string.open));
                isOpenTextView.setTextColor(getResources().getColor(R.color.alphaColorGreen));
            } else {
                // wd may be a blank placeholder for a day opened via the switch, so remove by key
                this.workingDayMap.remove(dayOfWeek);
                isOpenTextView.setText(getString(R.string.closed));
                isOpenTextView.setTextColor(getResources().getColor(R.color.alphaColorDarkRed));
            }
        });
    }
}
