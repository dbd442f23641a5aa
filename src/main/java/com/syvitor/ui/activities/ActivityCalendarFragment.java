/*
 * Shows a month calendar of scheduled activities read from the local data store. Each day gets a
 * tinted marker, and a list shows the activities of the selected day in the time zone of their
 * store. The user also picks one writable device calendar, or "do not sync". That choice is saved
 * per user in shared preferences and read back every time the device calendars are reloaded. Month
 * changes, pull-to-refresh, the calendar dialog and EventBus activity events all lead to
 * readEventsAndVisits, which reloads local data. loadCalendarEventList asks HttpService to load
 * activities for the visible range. Server task callbacks and events then trigger another local
 * reload.
 */
package com.syvitor.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvitor.R;
import com.syvitor.calendar.CalendarDayMarker;
import com.syvitor.calendar.CalendarHelper;
import com.syvitor.calendar.CalendarView;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.model.Store;
import com.syvitor.datastore.utils.ScheduledActivityEventComparator;
import com.syvitor.eventbus.ActivityEvent;
import com.syvitor.manager.AbstractManager;
import com.syvitor.model.ActivityItemEvent;
import com.syvitor.model.Session;
import com.syvitor.service.HttpService;
import com.syvitor.ui.VisitDetailsActivity;
import com.syvitor.ui.VisitDetailsFragment;
import com.syvitor.utils.DateUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityCalendarFragment extends CustomFragment implements CalendarView.OnMonthChangedListener,
        CalendarView.OnSelectedDayChangedListener,
        CustomFragment.MainFabListener
{
    private CalendarView calendarView;
    private ActivityItemCalendarEventsAdapter adapter;
    private final java.text.DateFormat timeFormatter = DateFormat.getTimeFormat(SyviTorApplication.getInstance());
    private final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("MMM d", Locale.US);
    /**
     * Scheduled activities from the local data store; markers, colours and the day list are all
     * computed from this list.
     */
    private List<Activity> activities = new ArrayList<>();
    private DataStore dataStorage;
    private ArrayList<SimpleMap> appointmentMaps;
    private Button calendarButton;
    private ProgressBar loadProgress;
    /**
     * Calendar id saved when the user picks the "do not sync" entry, which always sits at position
     * 0 of calendarList.
     */
    private static final String ID_DO_NOT_SYNC = "-2";
    private SwipeRefreshLayout refreshLayout;

    /*
        Used to show calendar for insert and update event attributes
     */
    private ArrayList<CalendarDetails> calendarList = new ArrayList<>();
    /**
     * Labels kept in step with calendarList, one per index; entry 0 holds a placeholder label
     * until showCalendarPicker replaces it.
     */
    private ArrayList<String> calendarNames = new ArrayList<>();
    /**
     * -1 means no choice yet, 0 means the "do not sync" entry, and 1 or more means a device
     * calendar at its query row plus one.
     */
    private int selectedCalendarIndex = -1;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_activity_calendar, container, false);
        dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
        calendarView = (CalendarView) v.findViewById(R.id.calendar_view);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.listview);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ActivityItemCalendarEventsAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        loadProgress = v.findViewById(R.id.load_progress);
        calendarButton = v.findViewById(R.id.calendar_button);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle when calendar button is clicked
                fetchDeviceCalendars();
                // The calendars are reloaded first so that the dialog lists the current device
                // calendars and the saved choice.
                selectCalendar();
            }
        });
        calendarView.setOnMonthChangedListener(this);
        calendarView.setOnSelectedDayChangedListener(this);
        refreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(() -> loadCalendarEventList());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading the calendars on each resume resets selectedCalendarIndex from the saved
        // preference before the branches below read it.
        mListener.setFabVisible(false);
        // start the loading + schedule of things to read of the device calendars
        fetchDeviceCalendars();
        if (selectedCalendarIndex >= 1) { // do not sync selected
            calendarButton.setText(calendarNames.get(selectedCalendarIndex));
            loadCalendarEventList();
            readEventsAndVisits();
        }
        else if(selectedCalendarIndex == 0) { // default option of Select Calendar
            calendarButton.setText(getString(R.string.select_calendar));
            loadCalendarEventList();
            readEventsAndVisits();
        }
        else { // no calendar chosen yet
            selectCalendar(); // show dialog
            calendarButton.setText(getString(R.string.select_calendar));
        }
    }

    private void readEventsAndVisits() {
        showViewAnimated(true, loadProgress);
        Calendar offset = calendarView.getVisibleStartDate();
        // A negative index means no calendar choice yet: the current list is drawn and the picker
        // is shown instead of reloading.
        if (selectedCalendarIndex >= 0) {
            int month = offset.get(Calendar.MONTH);
            int year = offset.get(Calendar.YEAR);
            // The visible grid can begin in the previous month. If so, the month is moved forward
            // by one and wraps in December: a view starting on Dec 29, 2023 gives January 2024,
            // while one starting on the 1st keeps its own month.
            if (offset.get(Calendar.DAY_OF_MONTH) > 1) {
                if (month == 11)    {
                    month = 0;
                    year++;
                } else  {
                    month++;
                }
            }

            Calendar startDate = Calendar.getInstance();
            startDate.set(year, month, 1, 0, 0, 0);
            startDate.set(Calendar.MILLISECOND, 0);

            Calendar endDate = Calendar.getInstance();
            endDate.set(year, month, startDate.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 0);
            endDate.set(Calendar.MILLISECOND, 0);
            // Loads every scheduled activity for the user, not just those in the month computed
            // above.
            activities = DataStore.getInstance(app.getSession().userId).getActivityDao().getScheduledActivities();
            renderEventsAndVisits();
        } else {
            renderEventsAndVisits();
            selectCalendar();
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Builds one marker per activity whose store is found, placed at the scheduled start in that
     * store's time zone. It then refreshes the day list for the selected day.
     */
    private void renderEventsAndVisits() {
        List<CalendarDayMarker> calendarDayMarkers = new ArrayList<>();
        Store store;
        TimeZone timeZone;
        for(Activity activity : activities) {
            store = dataStorage.getStoreDao().getStore((int)activity.getStoreId());
            if(store != null) {
                timeZone = dataStorage.getTimeZoneDao().getTimeZone(store.getTimeZoneId());
                FragmentActivity activityCompat = getActivity();
                // Returns null once the fragment is detached, so markers are skipped then, since
                // colours need the activity's resources.
                if(activityCompat != null) {
                    int color = getActivityDayColor(activity);
                    // Alpha 70 out of 255 makes the marker colour about 27% opaque.
                    int transparentColor = ColorUtils.setAlphaComponent(activityCompat.getResources().getColor(color), 70);
                    calendarDayMarkers.add(new CalendarDayMarker(activity.getScheduledStartDateTime(), transparentColor, timeZone.getID()));
                }
            }
        }
        CalendarDayMarker[] days = calendarDayMarkers.toArray(new CalendarDayMarker[1]);
        calendarView.setDaysWithEvents(days);
        onSelectedDayChanged(calendarView);
    }

    /**
     * Orange wins over red, which wins over the primary colour. For example, an unsubmitted
     * activity whose end time has passed is red, unless a same-day activity is past due, which
     * makes it orange.
     */
    private @ColorRes  int getActivityDayColor(Activity activity) {
        long now = Calendar.getInstance().getTimeInMillis();
        if(isPastDue(activity, now) || arePastDueActivities(activity, now) ) {
            return R.color.colorOrange;
        }
        if(isIncomplete(activity, now)) {
            return R.color.colorRed;
        }
        return R.color.colorPrimary;
    }

    /**
     * Here "now" lies between the scheduled end and the end time, so this and isIncomplete cannot
     * both be true for one activity.
     */
    private boolean isPastDue(Activity activity, long now) {
        // check past due
        // scheduled end has passed, the end date has not, and it was never submitted
        return (activity.getScheduledEndDateTime() < now)
                && (activity.getEndDateTime() > now)
                && !activity.isSubmitted();
    }

    private boolean isIncomplete(Activity activity, long now) {
        //check incomplete
        return (activity.getEndDateTime() < now)
                && !activity.isSubmitted();
    }

    /**
     * Checks every other activity in the list, so a single past-due activity turns its whole
     * scheduled-end day orange.
     */
    private boolean arePastDueActivities(Activity activity, long now) {
        // check past due pending
        // another item scheduled to end on the same day is past due
        long scheduledEndDateStart = atStartOfDay(activity.getScheduledEndDateTime());
        long scheduledEndDateEnd = atEndOfDay(activity.getScheduledEndDateTime());
        // The bounds are exclusive, so an end exactly at 00:00:00.000 or 23:59:59.999 falls
        // outside the window.
        for(Activity activity2 : activities) {
            if(activity2.getId() != activity.getId()
                    && activity2.getScheduledEndDateTime() > scheduledEndDateStart
                    && activity2.getScheduledEndDateTime() < scheduledEndDateEnd
                    && isPastDue(activity2, now)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Uses the device's default time zone, so "day" here means the local calendar day, not the
     * store's. For example, 14:30 on a day becomes 23:59:59.999 of that same day.
     */
    public long atEndOfDay(long timeStampString) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStampString);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Same as atEndOfDay but sets the time to local midnight, 00:00:00.000.
     */
    public long atStartOfDay(long timeStampString) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStampString);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onSelectedDayChanged(CalendarView v) {
        // The range runs from the selected day to the day after, as timestamps; each activity is
        // checked in its store's time zone.
        Timestamp dateIni = CalendarHelper.toDateTimestamp(calendarView.getSelectedDay());
        Timestamp dateEnd = CalendarHelper.toDateTimestamp(CalendarHelper.addDays(calendarView.getSelectedDay(), 1));
        List<ActivityItemEvent> items = new ArrayList<>();
        Store store;
        TimeZone timeZone;
        for(Activity activity : activities) {
            store = dataStorage.getStoreDao().getStore((int)activity.getStoreId());
            if(store != null) {
                timeZone = dataStorage.getTimeZoneDao().getTimeZone(store.getTimeZoneId());
                if(DateUtils.isDayBetween(activity.getScheduledStartDateTime(), dateIni.getTime(), dateEnd.getTime(), timeZone)) {
                    items.add(new ActivityItemEvent(activity, timeZone));
                }
            }
        }
        adapter.setSelectedDay(calendarView);
        // Items are sorted after filtering so the adapter always gets them in comparator order.
        Collections.sort(items, new ScheduledActivityEventComparator());
        adapter.updateData(items);
        // Ends the loading indicator that readEventsAndVisits and loadCalendarEventList show.
        showViewAnimated(false, loadProgress);
    }

    @Override
    public void onMonthChanged(CalendarView v) {
        // Runs before the server request, so local data is drawn at once and redrawn after the
        // request succeeds.
        readEventsAndVisits();
        if (selectedCalendarIndex >= 0) {
            calendarButton.setText(calendarNames.get(selectedCalendarIndex));
            loadCalendarEventList();
        }
    }

    private void loadCalendarEventList() {
        if (selectedCalendarIndex >= 0) {
            // The pull-to-refresh spinner already shows progress, so the separate progress bar is
            // shown only for other triggers.
            if(!refreshLayout.isRefreshing()) {
                showViewAnimated(true, loadProgress);
            }
            // Asks for the whole visible grid, including days shown from the next and previous
            // months.
            HttpService.doWork(this.getActivity(), "LOAD_ACTIVITIES", true, calendarView.getVisibleStartDate().getTimeInMillis(), calendarView.getVisibleEndDate().getTimeInMillis());
        } else {
            refreshLayout.setRefreshing(false);
            showViewAnimated(true, loadProgress);
            // selectCalendar starts by hiding the progress bar again.
            selectCalendar();
        }
    }

    public void selectCalendar() {
        showViewAnimated(false, loadProgress);
        // An empty list means the calendars were never loaded, for example when READ_CALENDAR is
        // denied, so no dialog appears.
        if(calendarList.size()>0) {
            // After a load the list always holds the "do not sync" entry, so a size of 1 means no
            // writable device calendars were found and that entry is chosen.
            if(calendarList.size() == 1){
                selectedCalendarIndex = 0;
            }else {
                // set default calendar if available on the list
                String defaultCalendarId = getDefaultCalendarId(getContext());
                for (CalendarDetails details : calendarList) {
                    if (details.calendarId.equals(defaultCalendarId)) {
                        // Indices here count the "do not sync" entry at 0, so they match the +1
                        // offset used when loading.
                        selectedCalendarIndex = calendarList.indexOf(details);
                        break;
                    }
                }
            }
            // Save the value if a default is selected
            if (selectedCalendarIndex != -1)
                saveDefaultCalendar(calendarList.get(selectedCalendarIndex).calendarId + "", getActivity());

            // show the calendar options
            showCalendarPicker();
        }
    }

    private void fetchDeviceCalendars() {
        // check permission
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Without permission both lists and the index stay as they were.
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Projection array. Creating indices for this array instead of doing dynamic lookups improves performance.
            String[] CALENDAR_PROJECTION = new String[]{
                    CalendarContract.Calendars._ID,                // 0
                    CalendarContract.Calendars.NAME,         // 1
                    CalendarContract.Calendars.ACCOUNT_NAME,        // 2
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,// 3
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL};// 4

            // Only visible calendars the user can edit or better are listed, since events are to
            // be written to them.
            String whereCondition = CalendarContract.Calendars.VISIBLE + " = 1 " +
                    "AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL +
                    " >= " + CalendarContract.Calendars.CAL_ACCESS_EDITOR;


            // Submit the query and get a Cursor object back.
            Cursor cur = getActivity().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, whereCondition, null, CalendarContract.Calendars._ID + " ASC");

            // Both lists and the index are rebuilt from scratch, so repeated calls never duplicate
            // entries.
            calendarList = new ArrayList<>();
            calendarNames = new ArrayList<>();
            String defaultCalendarID = getDefaultCalendarId(getActivity());
            selectedCalendarIndex = -1;
            while (cur.moveToNext()) {
                CalendarDetails calendar = new CalendarDetails();
                calendar.calendarId = cur.getLong(0) + "";

                if(defaultCalendarID.equalsIgnoreCase(calendar.calendarId))
                    selectedCalendarIndex = cur.getPosition() + 1; //adding the +1 to avoid select calendar index
                // The name falls back from display name to account name to internal name, then to
                // a localized "unknown".
                String name = cur.getString(3);

                if(name == null) {
                    name = cur.getString(2);
                }

                if(name == null) {
                    name = cur.getString(1);
                }

                if(name == null) {
                    name = getString(R.string.unknown);
                }
                calendarNames.add(name);
                calendar.displayName = name;
                calendarList.add(calendar);
            }

            // The "do not sync" choice is checked after the loop because its entry is only added
            // below at index 0.
            if(defaultCalendarID.equals(ID_DO_NOT_SYNC)) {
                selectedCalendarIndex = 0;
            }
            // The inserts at index 0 shift every device calendar up by one, which is the offset
            // already applied to selectedCalendarIndex.
            calendarNames.add(0, getString(R.string.select_calendar));
            CalendarDetails dontSyncCal = new CalendarDetails();
            dontSyncCal.calendarId = ID_DO_NOT_SYNC;
            dontSyncCal.displayName = getString(R.string.do_not_sync);
            calendarList.add(0, dontSyncCal);

            // The cursor is closed only after all rows are copied into the lists.
            if (!cur.isClosed())
                cur.close();
        }
    }

    public void showCalendarPicker() {
        // Swaps the placeholder label for "do not sync", so dialog row 0 matches calendarList[0].
        calendarNames.set(0, getString(R.string.do_not_sync));
        final CharSequence[] items = calendarNames.toArray(new CharSequence[calendarNames.size()]);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        //  show the Available Calendar Options
        dialogBuilder.setTitle(this.getContext().getString(R.string.calendar_select))
                .setSingleChoiceItems(items, selectedCalendarIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedCalendarIndex = which;
                        // Picking a device calendar saves it at once; picking "do not sync" only
                        // resets the button label until OK is pressed.
                        if (selectedCalendarIndex > 0) {
                            calendarButton.setText(calendarNames.get(selectedCalendarIndex));
                            saveDefaultCalendar(calendarList.get(which).calendarId  + "", getActivity());
                        } else {
                            calendarButton.setText(R.string.select_calendar);
                        }
                    }
                });

        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // on selection read the events
                if (selectedCalendarIndex >= 0) {
                    // OK saves any choice, including "do not sync", which is saved as "-2".
                    saveDefaultCalendar(calendarList.get(selectedCalendarIndex).calendarId + "", getActivity());
                }
                // With no choice this leads back to selectCalendar, so the dialog opens again
                // until a row is chosen.
                loadCalendarEventList();
                if(selectedCalendarIndex >= 0) {
                    readEventsAndVisits();
                }
                dialog.dismiss();
            }
        });
        final AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    public static void saveDefaultCalendar(String defaultCalendarID, Context context) {
        final AbstractManager abstractManager = new AbstractManager(context);
        Session session = abstractManager.getContext().getSession();
        // The preference file name and the key both include the user id, so each user on the
        // device keeps a separate choice.
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvitor.calendar_CALENDAR_ID_KEY" + session.userId, 0).edit(); //0 means private
        editor.putString("com.syvitor.calendar_CALENDAR_ID_KEY" + session.userId, defaultCalendarID);
        editor.apply();
    }

    public static String getDefaultCalendarId(Context context) {
        final AbstractManager abstractManager = new AbstractManager(context);
        Session session = abstractManager.getContext().getSession();
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.syvitor.calendar_CALENDAR_ID_KEY" + session.userId, 0); //0 means private
        // Returns "-1" when nothing has been saved for this user.
        return sharedPreferences.getString("com.syvitor.calendar_CALENDAR_ID_KEY" + session.userId, "-1");
    }

    public void scheduleVisit() {
        Timestamp selectedDate = CalendarHelper.toDateTimestamp(calendarView.getSelectedDay());
        Intent intent = new Intent(getActivity(), VisitDetailsActivity.class);
        intent.putExtra(VisitDetailsFragment.EXTRA_DATE, selectedDate);
        // Request code 7 is matched in onActivityResult to decide whether to reload.
        startActivityForResult(intent, 7);
    }

    @Override
    public void onFabClick() {
        scheduleVisit();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7 && data != null) {
            final Bundle extras = data.getExtras();
            // Reloads only when the details screen reports a change through the "hasChanged"
            // extra.
            if (extras.containsKey("hasChanged") && extras.getBoolean("hasChanged")) {
                readEventsAndVisits();
            }
        }
    }

    /**
     * Every outcome clears both loading indicators. Only GET_VISIT_LIST gets further handling: a
     * Boolean true result reloads local data.
     */
    public void taskSucceeded(int taskType, Object response) {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);
        switch (taskType) {
            case AbstractManager.GET_VISIT_LIST: {
                Boolean result = (Boolean) response;
                if (result != null && result) {
                    readEventsAndVisits();
                }
            }
            break;
        }
    }

    public void taskFailed(int taskType, String errormessage) {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);
        switch (taskType) {
            case AbstractManager.GET_VISIT_LIST: {
                BaseTask.showServiceErrorDialog(getActivity(), errormessage);
            }
            break;
        }
    }

    public void taskCancelled(int taskType) {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events reach this fragment only
        // while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(final ActivityEvent eventBusObject) {
        // State 3 reloads local data; otherwise an error code of 500 shows the error dialog, and
        // other events are ignored.
        if (eventBusObject.getState() == 3) {
            readEventsAndVisits();
        } else if (eventBusObject.getErrorCode() == 500) {
            showErrorDialog();
        }
    }


    /*
        This has the set of calendar details
        Captured from the Device Calendars
     */
    public class CalendarDetails {
        /**
         * Either the provider row id as text, or "-2" for the "do not sync" entry.
         */
        public String calendarId;
        public String displayName;
    }

}
