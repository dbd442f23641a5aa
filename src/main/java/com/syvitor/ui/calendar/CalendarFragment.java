/*
 * Shows a month calendar with markers for visits and out-of-office days, plus a list of the
 * entries on the selected day, taken from one calendar the user picks. The picker lists a "do not
 * sync" entry at index 0, then the device's visible, editable calendars. The pick is saved per
 * user in SharedPreferences. A reload first asks the visit manager and the view model to refresh
 * the visible range; their success callbacks call readEventsAndVisits, which reads the displayed
 * month and redraws markers and the day list. fetchDeviceCalendars must run before selectCalendar
 * or the picker, since both index into its lists.
 */
package com.syvitor.ui.calendar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvitor.R;
import com.syvitor.calendar.CalendarDayMarker;
import com.syvitor.calendar.CalendarHelper;
import com.syvitor.calendar.CalendarView;
import com.syvitor.calendar.DeviceCalendar;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.Store;
import com.syvitor.manager.AbstractManager;
import com.syvitor.manager.ManagerListener;
import com.syvitor.model.Appointment;
import com.syvitor.model.OutOfOfficeEvent;
import com.syvitor.model.Session;
import com.syvitor.model.Visit;
import com.syvitor.ui.VisitDetailsActivity;
import com.syvitor.ui.VisitDetailsFragment;
import com.syvitor.ui.outofoffice.OutOfOfficeDetailsActivity;
import com.syvitor.utils.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class CalendarFragment extends CustomFragment implements ManagerListener, CalendarView.OnMonthChangedListener,
        CalendarView.OnSelectedDayChangedListener {

    /**
     * Calendar id saved for the "do not sync" choice; with it, visits are read from the local
     * visit table instead of a device calendar. It differs from the "-1" that getDefaultCalendarId
     * returns when nothing has been saved.
     */
    private static final String ID_DO_NOT_SYNC = "-2";
    /**
     * Formats out-of-office start times using the device's time format; built once from the
     * application context when the class loads.
     */
    private static final java.text.DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(
            SyviTorApplication.getInstance());
    private ProgressBar loadProgress;
    private CalendarView calendarView;
    private CalendarEventsAdapter eventsAdapter;
    private StoreDao storeDao;
    private TimeZoneDao timeZoneDao;
    /**
     * Visits of the displayed month, replaced by readEventsAndVisits and read by the marker and
     * day-list code; also handed to deleteAllCalendarVisits when "do not sync" is confirmed.
     */
    private List<Visit> visits = new ArrayList<>();
    /**
     * Out-of-office events of the displayed month, refreshed alongside visits by
     * readEventsAndVisits.
     */
    private List<OutOfOfficeEvent> outOfOfficeEvents = new ArrayList<>();
    private Button calendarButton;
    private SwipeRefreshLayout refreshLayout;

    private CalendarViewModel viewModel;

    private String DO_NOT_SYNC;

    private DeviceCalendar deviceCalendar;

    /**
     * One picker entry; calendarId is the device calendar's _ID as text, or ID_DO_NOT_SYNC for the
     * entry at index 0.
     */
    public class CalendarDetails {
        String calendarId;
        public String displayName;
    }

    /**
     * Kept index-aligned with calendarNames after fetchDeviceCalendars: index 0 is the "do not
     * sync" entry and index i > 0 is device calendar row i-1.
     */
    private ArrayList<CalendarDetails> calendarList = new ArrayList<>();
    private ArrayList<String> calendarNames = new ArrayList<>();

    /**
     * Index into calendarList and calendarNames: -1 means no calendar chosen, 0 means "do not
     * sync", 1 and above a device calendar. fetchDeviceCalendars recomputes it from the saved
     * default.
     */
    private int selectedCalendarIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the view model survives configuration changes such as
        // rotation.
        viewModel = new ViewModelProvider(this).get(CalendarViewModel.class);

        storeDao = dataStorage.getStoreDao();
        timeZoneDao = dataStorage.getTimeZoneDao();

        // Observers are registered before the view exists; LiveData delivers only once the
        // fragment is started, after onCreateView has assigned refreshLayout, which they use.
        subscribeObservers();

        viewModel.loadOutOfOfficeTypeList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        initViews(view);

        DO_NOT_SYNC = getString(R.string.do_not_sync);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        enableScreenRotation();
        // Re-reads calendars on every resume, which also resets selectedCalendarIndex from the
        // saved default id, so the branches below see the current saved choice.
        fetchDeviceCalendars();

        // Example: a saved id matching the second device calendar row gives index 2, so the button
        // shows that calendar's name and both the remote refresh and the local read run.
        if (selectedCalendarIndex >= 1) {
            calendarButton.setText(calendarNames.get(selectedCalendarIndex));
            loadCalendarEventList();
            readEventsAndVisits();
        } else if (selectedCalendarIndex == 0) {
            calendarButton.setText(getString(R.string.select_calendar));
            loadCalendarEventList();
            readEventsAndVisits();
        } else {
            // No saved choice matched a listed calendar; prompt for one.
            selectCalendar();
            calendarButton.setText(getString(R.string.select_calendar));
        }
    }

    @Override
    public void onDestroy() {
        if (app != null && app.visitManager != null) {
            // Pairs with addListener in initViews so the manager stops calling back into a
            // destroyed fragment.
            app.visitManager.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void taskSucceeded(int taskType, Object result) {
        refreshLayout.setRefreshing(false);
        // Only GET_VISIT_LIST carries a Boolean result here; the month is re-read only when it
        // reports true.
        if (taskType == AbstractManager.GET_VISIT_LIST) {
            Boolean hasScheduledEvent = (Boolean) result;
            if (hasScheduledEvent != null && hasScheduledEvent) {
                readEventsAndVisits();
            }
        }
    }

    @Override
    public void taskFailed(int taskType, String errorMessage, int errorId) {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);

        // A 401 from any task logs the user out; other failures show a dialog only for the visit
        // list request.
        if (errorId == 401) {
            applyLogout();
        } else {
            if (taskType == AbstractManager.GET_VISIT_LIST) {
                BaseTask.showServiceErrorDialog(requireActivity(), errorMessage);
            }
        }
    }

    @Override
    public void taskCancelled(int taskType) {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);
    }

    private void initViews(View fragmentView) {
        calendarView = fragmentView.findViewById(R.id.calendar_view);
        FloatingActionButton span = fragmentView.findViewById(R.id.create_fab_button);
        // With out-of-office events disabled for the session the button goes straight to the visit
        // screen; otherwise a dialog asks which kind of entry to create.
        span.setOnClickListener((buttonView) -> {
            boolean OOO_EVENTS_ENABLED = app.getSession().areOOOEventsEnabled();
            if (!OOO_EVENTS_ENABLED) {
                navigateToScheduleEventVisitScreen();
            } else {
                showEventTypeDialog();
            }
        });

        RecyclerView dataList = fragmentView.findViewById(R.id.listview);
        dataList.setLayoutManager(new LinearLayoutManager(getActivity()));
        dataList.setAdapter(eventsAdapter = new CalendarEventsAdapter(new ArrayList<>()));
        loadProgress = fragmentView.findViewById(R.id.load_progress);
        calendarButton = fragmentView.findViewById(R.id.calendar_button);
        // Re-queries device calendars before prompting, so calendars added since the last fetch
        // appear.
        calendarButton.setOnClickListener((buttonView) -> {
            fetchDeviceCalendars();
            selectCalendar();
        });
        calendarView.setOnMonthChangedListener(this);
        calendarView.setOnSelectedDayChangedListener(this);

        app.visitManager.addListener(this);

        refreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);
        // Pull-to-refresh reruns the remote fetch; loadCalendarEventList skips the spinner while
        // this indicator shows, and the task callbacks turn it off.
        refreshLayout.setOnRefreshListener(this::loadCalendarEventList);
        deviceCalendar = new DeviceCalendar();
    }

    private void subscribeObservers() {
        // Success carries a Boolean from the out-of-office list load; error only stops the refresh
        // indicators.
        viewModel.getLoadOOOEventsListSuccess().observe(this, this::handleLoadEventsListResponse);

        viewModel.getLoadOOOEventsListError().observe(this, localResponse -> {
            refreshLayout.setRefreshing(false);

            showViewAnimated(false, loadProgress);
        });
    }

    private void handleLoadEventsListResponse(Boolean localResponse) {
        refreshLayout.setRefreshing(false);

        // Only a true result triggers a re-read; false just ends the refresh.
        if (localResponse) {
            readEventsAndVisits();
        }
    }

    private void readEventsAndVisits() {
        // The saved id, not selectedCalendarIndex, decides the source below; the index only gates
        // whether a calendar has been chosen.
        String selectedCalendarId = getDefaultCalendarId(getActivity());

        Calendar calendar2 = calendarView.getVisibleStartDate();
        if (selectedCalendarIndex >= 0) {

            int month = calendar2.get(Calendar.MONTH);
            int year = calendar2.get(Calendar.YEAR);

            // The visible range may begin in the previous month; move on to the displayed month
            int day = calendar2.get(Calendar.DAY_OF_MONTH);
            // Example: a grid starting on day 27 of month 10 reads month 11; one starting on day
            // 29 of month 11 wraps to month 0 of the next year. A grid starting on day 1 already
            // is the displayed month.
            if (day > 1 ) {
                if (month == 11) {
                    month = 0;
                    year++;
                } else {
                    month++;
                }
            }

            Calendar calStart = Calendar.getInstance();
            // The range is the whole displayed month, first day at 00:00:00.000 to last day at
            // 23:59:00.000; the last day comes from calStart after it has been set to that month.
            calStart.set(year, month, calStart.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
            calStart.set(Calendar.MILLISECOND, 0);
            Calendar calEnd = Calendar.getInstance();
            calEnd.set(year, month, calStart.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 0);
            calEnd.set(Calendar.MILLISECOND, 0);

            // With "do not sync" saved, visits come from the app's own store; otherwise they are
            // read from the chosen device calendar through the visits repository.
            if (selectedCalendarId.equals(ID_DO_NOT_SYNC)) {
                visits = dataStorage.getVisitDao().getEventsBetween(calStart.getTimeInMillis(), calEnd.getTimeInMillis());
            } else {
                visits = deviceCalendar.getEvents(getActivity(), calStart, calEnd, selectedCalendarId, app.visitsRepository);
            }

            // Out-of-office events are read synchronously for the same month before redrawing.
            outOfOfficeEvents = viewModel.loadOutOfOfficeEventListBetween(calStart.getTimeInMillis(), calEnd.getTimeInMillis());
            renderEventsAndVisits();
        } else {
            renderEventsAndVisits();
            selectCalendar();
        }
    }

    private void renderEventsAndVisits() {
        List<CalendarDayMarker> dateEvents = new ArrayList<>();
        // Visits whose store is missing get no marker; the rest are tinted with the primary colour
        // at alpha 50 of 255 and carry their store's time zone id.
        for (Visit visit : visits) {
            Store store = dataStorage.getStoreDao().getStore(visit.storeId);
            if (store != null) {
                TimeZone timeZone = dataStorage.getTimeZoneDao().getTimeZone(store.getTimeZoneId());
                dateEvents.add(new CalendarDayMarker(visit.startTime,
                        ColorUtils.setAlphaComponent(requireActivity().getResources().getColor(R.color.colorPrimary), 50), timeZone.getID()));
            }
        }

        for (OutOfOfficeEvent outOfOfficeEvent : outOfOfficeEvents) {
            // A multi-day absence marks every date in its range, in light grey at alpha 90.
            List<Date> dates = DateUtils.getDatesInRange(outOfOfficeEvent.startDate, outOfOfficeEvent.endDate);

            for (Date date : dates) {
                dateEvents.add(new CalendarDayMarker(new Date(date.getTime()),
                        ColorUtils.setAlphaComponent(
                            requireActivity().getResources().getColor(R.color.light_grey), 90)));
            }
        }
        calendarView.setDaysWithEvents(dateEvents.toArray(new CalendarDayMarker[1]));
        // Also rebuilds the selected day's list, so each read ends with the list refreshed and the
        // spinner hidden.
        onSelectedDayChanged(calendarView);
    }

    /**
     * Both the preferences file name and the key include the session's user id, so each user keeps
     * a separate default calendar.
     */
    private static void saveDefaultCalendar(String calID, Context context) {
        Session session = new AbstractManager(context).getContext().getSession();
        SharedPreferences preferences = context.getSharedPreferences("com.syvitor.calendar_CALENDAR_ID_KEY" + session.userId, Context.MODE_PRIVATE);
        Timber.tag("calendarDefault123").e("saveDefault cal id: " + calID);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("com.syvitor.calendar_CALENDAR_ID_KEY" + session.userId, calID);
        editor.apply();
    }

    /**
     * Returns "-1" when this user has saved nothing, which matches no calendar id and is not
     * ID_DO_NOT_SYNC.
     */
    public static String getDefaultCalendarId(Context context) {
        Session session = new AbstractManager(context).getContext().getSession();
        SharedPreferences preferences = context.getSharedPreferences("com.syvitor.calendar_CALENDAR_ID_KEY" + session.userId, Context.MODE_PRIVATE);
        String calId = preferences.getString("com.syvitor.calendar_CALENDAR_ID_KEY" + session.userId, "-1");
        Timber.tag("calendarDefault123").e("getDefault cal id: " + calId);
        return calId;
    }

    /**
     * Starts the remote refresh of the visible range; results arrive through taskSucceeded and the
     * view model's LiveData, each of which calls readEventsAndVisits when there is data.
     */
    private void loadCalendarEventList() {
        if (selectedCalendarIndex >= 0) {
            // Avoids a second indicator when the swipe refresh is already showing one.
            if (!refreshLayout.isRefreshing()) {
                showViewAnimated(true, loadProgress);
            }

            app.visitManager.getVisitListAsync(DateUtils.getDefaultCalendar(calendarView.getVisibleStartDate()),
                    DateUtils.getDefaultCalendar(calendarView.getVisibleEndDate()));

            boolean OOO_EVENTS_ENABLED = app.getSession().areOOOEventsEnabled();
            if (OOO_EVENTS_ENABLED) {
                // Out-of-office events are fetched for the same visible range only when enabled
                // for the session.
                viewModel.loadOutOfOfficeEvents(DateUtils.getDefaultCalendar(calendarView.getVisibleStartDate()).getTimeInMillis(),
                        DateUtils.getDefaultCalendar(calendarView.getVisibleEndDate()).getTimeInMillis());
            }
        } else {
            // No calendar chosen yet: end the swipe refresh and prompt instead of fetching.
            refreshLayout.setRefreshing(false);
            showViewAnimated(true, loadProgress);
            selectCalendar();
        }
    }

    /**
     * Picks an index from the saved default, then opens the picker. With only the "do not sync"
     * entry that entry is chosen outright; otherwise the entry whose id equals the saved id is
     * used, and the current index is kept if none matches. An empty list, as before any successful
     * fetch, shows nothing.
     */
    private void selectCalendar() {
        if (calendarList.size() > 0) {
            if (calendarList.size() == 1) {
                selectedCalendarIndex = 0;
            } else {
                for (CalendarDetails calendarDetails : calendarList) {
                    if (calendarDetails.calendarId.equals(getDefaultCalendarId(getContext()))) {
                        selectedCalendarIndex = calendarList.indexOf(calendarDetails);
                        break;
                    }
                }
            }

            if (selectedCalendarIndex != -1) {
                // Re-saves the chosen id so the stored default matches the index the picker will
                // show checked.
                saveDefaultCalendar("" + calendarList.get(selectedCalendarIndex).calendarId, getActivity());
            }

            showCalendarPicker();
        }
    }

    private void fetchDeviceCalendars() {
        // Without READ_CALENDAR the lists and selectedCalendarIndex are left as they were.
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String projection[] = {
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.NAME,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL
        };

        Uri calendars = CalendarContract.Calendars.CONTENT_URI;
        // Only visible calendars the user can at least edit are listed, ordered by _ID.
        Cursor managedCursor = requireActivity().getContentResolver().query(calendars, projection,
                CalendarContract.Calendars.VISIBLE + " = 1 AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= "
                        + CalendarContract.Calendars.CAL_ACCESS_EDITOR, null, CalendarContract.Calendars._ID + " ASC");

        calendarList = new ArrayList<>();
        calendarNames = new ArrayList<>();
        String defaultID = getDefaultCalendarId(getActivity());
        selectedCalendarIndex = -1;

        if (managedCursor != null) {
            while (managedCursor.moveToNext()) {
                CalendarDetails calendarDetails = new CalendarDetails();
                // Column 0 is _ID; ids are kept as strings to compare with the saved preference.
                calendarDetails.calendarId = "" + managedCursor.getLong(0);

                if (defaultID.equalsIgnoreCase(calendarDetails.calendarId)) {
                    // Position + 1 because the "do not sync" entry is inserted at index 0
                    // afterwards. Example: a saved id matching the first row (position 0) gives
                    // index 1.
                    selectedCalendarIndex = managedCursor.getPosition() + 1;
                }
                // The name falls back from display name (column 3) to account name (column 2) to
                // calendar name (column 1) to a generic label.
                String displayName = managedCursor.getString(3);
                if (displayName == null) {
                    displayName = managedCursor.getString(2);
                }
                if (displayName == null) {
                    displayName = managedCursor.getString(1);
                }
                if (displayName == null) {
                    displayName = getString(R.string.unknown);
                }
                calendarNames.add(displayName);
                calendarDetails.displayName = displayName;
                calendarList.add(calendarDetails);
            }

            // A saved "do not sync" choice selects the entry added at index 0 just below.
            if (defaultID.equals(ID_DO_NOT_SYNC)) selectedCalendarIndex = 0;

            // The extra entry goes in front of both lists, keeping them index-aligned; its name
            // here is the "select calendar" label, which showCalendarPicker replaces with "do not
            // sync" before display.
            calendarNames.add(0, getString(R.string.select_calendar));
            CalendarDetails calendarDetails = new CalendarDetails();
            calendarDetails.calendarId = ID_DO_NOT_SYNC;
            calendarDetails.displayName = getString(R.string.do_not_sync);

            calendarList.add(0, calendarDetails);

            if (!managedCursor.isClosed()) {
                managedCursor.close();
            }

            // Size 1 means the query returned no device calendars, only the extra entry.
            if (calendarList.size() == 1) {
                mListener.onToastMessage("No calendars found on device");
            }
        }
    }

    private void showCalendarPicker() {
        // The picker shows index 0 as "do not sync", while onResume and the click handler label
        // the button "select calendar" for that index.
        calendarNames.set(0, getString(R.string.do_not_sync));
        CharSequence[] values = calendarNames.toArray(new CharSequence[] {});
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);
        builder.setTitle(getString(R.string.calendar_select)).setSingleChoiceItems(values,
                selectedCalendarIndex, (dialog, selected) -> {
                    selectedCalendarIndex = selected;
                    if (selectedCalendarIndex > 0) {
                        calendarButton.setText(calendarNames.get(selectedCalendarIndex));
                        saveDefaultCalendar("" + calendarList.get(selectedCalendarIndex).calendarId, getActivity());
                    } else {
                        calendarButton.setText(R.string.select_calendar);
                    }
        });
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // OK saves the choice, starts the remote refresh and, for a device calendar, re-reads
            // the month. For "do not sync" it instead passes the currently held visits to
            // deleteAllCalendarVisits.
            if (selectedCalendarIndex >= 0) {
                saveDefaultCalendar("" + calendarList.get(selectedCalendarIndex).calendarId, getActivity());
            }
            loadCalendarEventList();
            if (selectedCalendarIndex > 0) {
                readEventsAndVisits();
            }
            if (selectedCalendarIndex == 0) {
                deviceCalendar.deleteAllCalendarVisits(requireContext(), visits);
            }
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onMonthChanged(CalendarView calendarView) {
        // The day list is cleared at once; markers and list come back when the fetch for the new
        // month completes.
        eventsAdapter.updateData(new ArrayList<>());
        if (selectedCalendarIndex >= 0) {
            calendarButton.setText(calendarNames.get(selectedCalendarIndex));
            loadCalendarEventList();
        }
    }

    @Override
    public void onSelectedDayChanged(CalendarView view) {
        // The day runs from the selected day's start up to the next day's start.
        Timestamp selectedDayStart = CalendarHelper.toDateTimestamp(calendarView.getSelectedDay());
        Timestamp selectedDayEnd = CalendarHelper.toDateTimestamp(CalendarHelper.addDays(calendarView.getSelectedDay(), 1));
        List<Appointment> appointments = new ArrayList<>();

        // Each visit is checked against the selected day in its store's time zone; visits without
        // a store are skipped.
        for (Visit visit : visits) {
            Timber.tag("VISITS").e("onSelectedDayChanged() called with: view = [" + visits.size() + "]");
            DataStore dataStore = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
            Store store = storeDao.getStore(visit.storeId);
            if (store != null) {
                TimeZone timeZone = dataStore.getTimeZoneDao().getTimeZone(store.getTimeZoneId());
                boolean shouldAdd = DateUtils.isDayBetween(visit.startTime, selectedDayStart.getTime(),
                        selectedDayEnd.getTime(), timeZone);
                if (shouldAdd) {
                    long startTime = visit.startTime;
                    int storeTimeZone = store.getTimeZoneId();
                    // The label is the start time formatted for the store's time zone followed by
                    // the visit's display name.
                    String eventTime = timeZoneDao.getTimeByTimezone(storeTimeZone, startTime);
                    Appointment appointment = new Appointment(visit.visitId, eventTime + " - "
                            + visit.getDisplayName(), visit.eventType, visit.startTime, false,
                            visit.deviceCalendarId, visit.storeId, false);
                    appointment.setVisitType(visit.eventType);
                    appointments.add(appointment);
                }
            }
        }

        for(OutOfOfficeEvent outOfOfficeEvent : outOfOfficeEvents) {
            // Argument order differs from the visit check: here the selected day start is tested
            // against the event's start and end, so every day of a multi-day absence lists it.
            if (DateUtils.isDayBetween(selectedDayStart.getTime(), outOfOfficeEvent.startDate, outOfOfficeEvent.endDate)) {

                // The final true marks the appointment as out-of-office, which the row building
                // below relies on.
                Appointment appointment = new Appointment(Integer.valueOf(outOfOfficeEvent.eventId), timeFormatter.format(outOfOfficeEvent.startDate)
                        + " - " + outOfOfficeEvent.getDetail(), outOfOfficeEvent.eventType, outOfOfficeEvent.startDate, false,
                        outOfOfficeEvent.deviceCalendarId, outOfOfficeEvent.storeId, true);
                appointments.add(appointment);
            }
        }

        // Visits and absences are merged into one order by Appointment's own comparison.
        Collections.sort(appointments);
        ArrayList<SimpleMap> rows = new ArrayList<>();
        for (Appointment appointment : appointments) {
            // Adds the ids and flags the adapter rows need on top of the appointment's own map;
            // out-of-office rows also carry their detail under outOfOfficeEventType.
            SimpleMap row = appointment.toSimpleHashMap();
            row.put("id", Integer.toString(appointment.visitId));
            row.put("deviceCalendarId", Long.toString(appointment.deviceCalendarId));
            row.put("storeId", Integer.toString(appointment.storeId));
            row.put("visitType", appointment.getVisitType());
            row.put("isOutOfOffice", Boolean.toString(appointment.isOutOfOfficeEvent));
            if (appointment.isOutOfOfficeEvent) {
                row.put("outOfOfficeEventType", appointment.details);
            }

            rows.add(row);
        }

        eventsAdapter.setSelectedDay(view);
        eventsAdapter.updateData(rows);
        showViewAnimated(false, loadProgress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7 is the request code used by navigateToScheduleEventVisitScreen; the month is re-read
        // only when that screen returns hasChanged true.
        if (requestCode == 7)
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null)
                    if (extras.containsKey("hasChanged") && extras.getBoolean("hasChanged")) {
                        readEventsAndVisits();
                    }
            }
    }

    private void showEventTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(getString(R.string.dialog_title_schedule_event))
                .setItems(R.array.event_array, (dialog, which) -> {
                    // Positions follow R.array.event_array: 0 schedules a visit, 1 an
                    // out-of-office event; other positions do nothing.
                    switch (which) {
                        case 0:
                            navigateToScheduleEventVisitScreen();
                            break;
                        case 1:
                            navigateScheduleOutOfOfficeScreen();
                            break;
                    }});

        builder.create();
        builder.show();
    }

    private void navigateToScheduleEventVisitScreen() {
        Timestamp selectedDate = CalendarHelper.toDateTimestamp(calendarView.getSelectedDay());

        // Passes the selected day as EXTRA_DATE and starts for a result, so a reported change
        // reloads the month in onActivityResult.
        Intent intent = new Intent(getActivity(), VisitDetailsActivity.class);
        intent.putExtra(VisitDetailsFragment.EXTRA_DATE, selectedDate);

        startActivityForResult(intent, 7);
    }

    private void navigateScheduleOutOfOfficeScreen() {
        // Started without a result; the month is reloaded through onResume on return.
        Intent intent = new Intent(getActivity(), OutOfOfficeDetailsActivity.class);
        intent.putExtra("startDate", calendarView.getSelectedDay().getTimeInMillis());
        intent.putExtra("screen_type", 0);
        startActivity(intent);
    }
}
