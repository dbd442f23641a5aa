/*
 * Runs the form for scheduling a visit: group, store and event-type spinners, a date button, start
 * and end time buttons and a notes field, all feeding one Visit whose times are kept as epoch
 * milliseconds but shown and edited in the selected store's time zone. onCreateView loads groups,
 * stores and event types from the local DataStore and picks defaults from the launching intent's
 * extras. The floating action button calls submit, which validates the form and hands the visit to
 * visitManager. The outcome arrives through taskSucceeded, taskFailed or taskCancelled. StoreEvent
 * posts, received only between onStart and onStop, reload the store and event-type lists.
 */
package com.syvitor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.common.SpinnerArrayAdapter;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.EventType;
import com.syvitor.datastore.model.Group;
import com.syvitor.datastore.model.Store;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.manager.ManagerListener;
import com.syvitor.model.Visit;
import com.syvitor.service.HttpService;
import com.syvitor.utils.DateUtils;

import java.sql.Timestamp;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

/**
 * Prompts the user for the details of the visit being added.
 */
public class VisitDetailsFragment extends CustomFragment implements ManagerListener, CustomFragment.MainFabListener {

    public static String EXTRA_VISIT_ID = "EXTRA_VISIT_ID";
    public static String EXTRA_STORE_ID = "EXTRA_STORE_ID";
    public static String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    public static String EXTRA_STORE_ID_NEARBY = "EXTRA_STORE_ID_NEARBY";
    public static String EXTRA_STORE_NAME_NEARBY = "EXTRA_STORE_NAME_NEARBY";
    public static String EXTRA_DATE = "EXTRA_DATE";

    private Spinner storeView;
    private Spinner typeView;
    private AppCompatButton dateView;
    private AppCompatButton startTimeView;
    private AppCompatButton endTimeView;
    private ProgressBar loadProgress;
    private ScrollView scrollView;
    private EditText notesView;
    private Spinner groupView;
    private ProgressBar loadStoreGroupProgress;
    private Visit visit;
    private List<EventType> visitEventTypes;
    /**
     * Static, so the chosen group id is shared by every instance of this fragment and outlives it;
     * it is sent with the new visit and put in the result intent.
     */
    private static int selectedUserGroupId;
    private List<Store> stores;
    private List<Group> groups;
    private TimeZoneDao timeZoneDao;
    /**
     * The launching activity's extras, replaced by an empty Bundle when the intent carries none,
     * so the containsKey checks below need no null test.
     */
    private Bundle extras;
    private int mHour, mMin;
    private boolean isTimeSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visit_details, container, false);

        timeZoneDao = dataStorage.getTimeZoneDao();
        extras = getActivity().getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        loadProgress = (ProgressBar) view.findViewById(R.id.load_progress);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        storeView = (Spinner) view.findViewById(R.id.store);
        typeView = (Spinner) view.findViewById(R.id.event_type);
        dateView = (AppCompatButton) view.findViewById(R.id.date_button);
        loadStoreGroupProgress = (ProgressBar) view.findViewById(R.id.progress);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pickers open on the visit's current start time converted to the selected store's
                // zone; with no store selected nothing opens, since there is no zone to convert
                // into.
                Store store = (Store) storeView.getSelectedItem();
                if (store == null) {
                    return;
                }
                ZonedDateTime visitLocal = DateUtils.getZonedDateTime(visit.startTime, timeZoneDao.getTimeZone(store.getTimeZoneId()).getID());
                showDatePicker(dateView, visitLocal);
            }
        });
        startTimeView = (AppCompatButton) view.findViewById(R.id.start_time_button);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Store store = (Store) storeView.getSelectedItem();
                if (store == null) {
                    return;
                }
                ZonedDateTime visitLocal = DateUtils.getZonedDateTime(visit.startTime, timeZoneDao.getTimeZone(store.getTimeZoneId()).getID());
                // onTimeSet tells the two time buttons apart by comparing editingButton with
                // startTimeView.
                showTimePicker(startTimeView, visitLocal);
            }
        });
        endTimeView = (AppCompatButton) view.findViewById(R.id.end_time_button);
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Store store = (Store) storeView.getSelectedItem();
                if (store == null) {
                    return;
                }
                // Unlike the other two buttons, this one seeds its picker from visit.endTime.
                ZonedDateTime visitLocal = DateUtils.getZonedDateTime(visit.endTime, timeZoneDao.getTimeZone(store.getTimeZoneId()).getID());
                showTimePicker(endTimeView, visitLocal);
            }
        });
        notesView = (EditText) view.findViewById(R.id.notes);
        groupView = (Spinner) view.findViewById(R.id.groupSpinner);

        final TextView storeLabel = (TextView) view.findViewById(R.id.store_label);
        storeLabel.setText(SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());
        storeView.setPrompt(SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());

        final TextView eventTypeLabel = view.findViewById(R.id.event_type_label);
        eventTypeLabel.setText(app.getString(R.string.event_type));
        typeView.setPrompt(app.getString(R.string.event_type));
        try {
            groups = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSortedGroups();
            // The first store list comes from getGroupStores(0L); it is replaced when a group is
            // selected or by the fallback further down.
            stores = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getGroupStores(0L);
            storeView.setAdapter(new SpinnerArrayAdapter(getActivity(), stores));
            storeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changing store only relabels the date and times in the new store's zone; the
                    // stored epoch milliseconds stay the same, so a 15:05 UTC start reads 10:05 AM
                    // in a UTC-5 store.
                    Store store = (Store) parent.getItemAtPosition(position);
                    updateTime(store);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The Visit is created after the store listener is attached but before any defaults
            // are written; the button handlers and updateTime read its times.
            visit = new Visit();

            setDefaultStore();

            visitEventTypes = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getEventTypeDao().getEventTypes();
            typeView.setAdapter(new SpinnerArrayAdapter(getActivity(), visitEventTypes));
            groupView.setAdapter(new SpinnerArrayAdapter(getActivity(), groups));
            groupView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Picking a group swaps in that group's locally stored stores, reapplies the
                    // STORE_NAME suggestion and asks HttpService to load the group's stores;
                    // onEvent reloads the local list when a StoreEvent with state 1 arrives.
                    selectedUserGroupId = ((Group) parent.getItemAtPosition(pos)).getId();
                    stores = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getGroupStores(selectedUserGroupId);
                    storeView.setAdapter(new SpinnerArrayAdapter(getActivity(), stores));
                    setDefaultStore();
                    getStoresInGroup(selectedUserGroupId);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The group the DataStore records as selected is looked up and selected without
            // animation; a programmatic change of selection also reaches the group listener above.
            Group selectedUserGroup = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getGroup(DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSelectedGroup());
            if (selectedUserGroup != null) {
                groupView.setSelection(groups.indexOf(selectedUserGroup), false);
                selectedUserGroupId = selectedUserGroup.getId();
            }
            Store startStore = new Store();
            visitEventTypes = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getEventTypeDao().getEventTypes();
            typeView.setAdapter(new SpinnerArrayAdapter(getActivity(), visitEventTypes));

            // EXTRA_STORE_ID fills the visit's store fields and becomes the store to select; if
            // the store is not found locally, only storeId is set.
            if (extras.containsKey(EXTRA_STORE_ID)) {
                startStore = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(extras.getInt(EXTRA_STORE_ID));
                visit.storeId = extras.getInt(EXTRA_STORE_ID);
                if (null != startStore) {
                    visit.storeName = startStore.getStoreName();
                    visit.storeId = (int) startStore.getId();
                    visit.storeNickname = startStore.getNickname();
                }
            }

            // Default slot: five minutes from now in the device zone, lasting one hour. At 14:00
            // the start is 14:05 and the end 15:05, so an untouched form passes submit's
            // start-in-the-future check for five minutes.
            ZonedDateTime currentTime = ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault()).plusMinutes(5);
            visit.startTime = currentTime.toInstant().toEpochMilli();
            ZonedDateTime endTime = currentTime.plusHours(1);
            visit.endTime = endTime.toInstant().toEpochMilli();

            if (extras.containsKey(EXTRA_DATE)) {
                // The Timestamp's fields come from the java.util.Date getters, so the year counts
                // from 1900 and the month from 0; Visit.setStartTime and setEndTime receive them
                // in that form.
                Timestamp date = (Timestamp) extras.get(EXTRA_DATE);
                visit.setStartTime(date.getYear(), date.getMonth(), date.getDate());
                visit.setEndTime(date.getYear(), date.getMonth(), date.getDate());
            }

            // When the initial list is empty, groups are scanned in order and the first one with
            // stores becomes the selected group and its first store the start store, replacing a
            // store taken from EXTRA_STORE_ID. If no group has stores, startStore is a new empty
            // Store and stores holds the last group's result.
            if (stores == null || stores.isEmpty()) {
                // Fall back to the first group that has stores
                Store firstGroupStore = new Store();
                for (int i = 0; i < groups.size(); i++) {
                    stores = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getGroupStores(groups.get(i).getId());
                    if (stores == null || stores.isEmpty()) {
                        continue;
                    }
                    selectedUserGroupId = groups.get(i).getId();
                    firstGroupStore = stores.get(0);
                    //Select the group
                    groupView.setSelection(i, false);
                    //Select the store
                    storeView.setAdapter(new SpinnerArrayAdapter(getActivity(), stores));
                    break;
                }
                startStore = firstGroupStore;
            }
            final Store finalStartStore = startStore;
            // Posted so it runs after the spinners have processed the adapter and selection
            // changes above; indexOf matches through Store.equals, then the labels are refreshed
            // and the STORE_NAME suggestion, if any, is applied last.
            storeView.post(() -> {
                storeView.setSelection(stores.indexOf(finalStartStore));
                updateTime(finalStartStore);
                setDefaultStore();
            });

            // The event type spinner starts at the position listPos reports for the visit's
            // eventType.
            typeView.setSelection(DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getEventTypeDao().listPos(visit.eventType));

            notesView.setText(visit.note);
            app.visitManager.addListener(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mListener.setFabListener(this);

        return view;
    }

    /**
     * Writes the date as "MMM d yyyy" and both times as "h:mm a", converting the stored epoch
     * milliseconds into the store's zone; a null store leaves the labels unchanged.
     */
    private void updateTime(Store selectedStore) {
        if (selectedStore != null) {
            TimeZone timeZone = timeZoneDao.getTimeZone(selectedStore.getTimeZoneId());
            String currentDate = DateUtils.zonedDateTimeToString(DateUtils.getZonedDateTime(visit.startTime, timeZone.getID()), "MMM d yyyy");
            String currentStartTime = DateUtils.zonedDateTimeToString(DateUtils.getZonedDateTime(visit.startTime, timeZone.getID()), "h:mm a");
            String currentEndTime = DateUtils.zonedDateTimeToString(DateUtils.getZonedDateTime(visit.endTime, timeZone.getID()), "h:mm a");
            dateView.setText(currentDate);
            startTimeView.setText(currentStartTime);
            endTimeView.setText(currentEndTime);
        }
    }

    /**
     * Selects the first store whose string form ends with the STORE_NAME extra; with no such
     * extra, or no match, the current selection is left alone.
     */
    private void setDefaultStore() {
        //populate the store name passed
        if (extras.containsKey("STORE_NAME")) {
            String storeName = extras.getString("STORE_NAME");
            //Suggest a Store
            for (Store store : stores) {
                if (store.toString().endsWith(storeName)) {
                    storeView.setSelection(stores.indexOf(store));
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the addListener call at the end of onCreateView, so results stop arriving
        // once the fragment is gone.
        app.visitManager.removeListener(this);
        super.onDestroy();
    }

    private void getStoresInGroup(final int groupId) {
        // Asks HttpService for task LOAD_GROUP_STORES with the group id; nothing is returned here.
        HttpService.doWork(getActivity(), "LOAD_GROUP_STORES", groupId);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        super.onDateSet(view, year, monthOfYear, dayOfMonth);
        Store store = (Store) storeView.getSelectedItem();
        TimeZone timeZone = timeZoneDao.getTimeZone(store.getTimeZoneId());
        // The picked date replaces year, month and day of the start in the store's zone, keeping
        // its clock time. DatePicker months are 0-based, hence +1: March gives monthOfYear 2 and
        // withMonth(3). withMonth clamps an out-of-range day, as Jan 31 moving to February, before
        // withDayOfMonth sets the picked day.
        ZonedDateTime visitZoned = DateUtils.getZonedDateTime(visit.startTime, timeZone.getID());

        visitZoned = visitZoned.withYear(year).withMonth((monthOfYear + 1)).withDayOfMonth(dayOfMonth);

        visit.setStartTime(visitZoned.toInstant().toEpochMilli());
        dateView.setText(DateUtils.getTimezoneDateFromUTC(visit.startTime, timeZone.getID(), "MMM d yyyy"));
        // The end takes the same date but keeps its own clock time, so an end that had rolled past
        // midnight now lies before the start and submit rejects it.
        ZonedDateTime endTime = DateUtils.getZonedDateTime(visit.endTime, timeZone.getID()).withYear(year)
                .withMonth((monthOfYear + 1))
                .withDayOfMonth(dayOfMonth);
        visit.setEndTime(endTime.toInstant().toEpochMilli());
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        super.onTimeSet(view, hourOfDay, minute);
        Store store = (Store) storeView.getSelectedItem();
        TimeZone timeZone = timeZoneDao.getTimeZone(store.getTimeZoneId());
        // Both branches start from the start time's date in the store's zone.
        ZonedDateTime visitZoned = DateUtils.getZonedDateTime(visit.startTime, timeZone.getID());
        isTimeSelected = true;
        if (editingButton == startTimeView) {
            visitZoned = visitZoned.withHour(hourOfDay).withMinute(minute);
            visit.setStartTime(visitZoned.toInstant().toEpochMilli());
            startTimeView.setText(DateUtils.getTimezoneDateFromUTC(visit.startTime, timeZone.getID(), "h:mm a"));
            // When user selects the Start Time, we set End Time to be 1 hour later automatically
            mHour = hourOfDay + 1;
            mMin = minute;
            // plusHours rolls the date, so a 23:30 start gives an end of 00:30 the next day, and
            // any end picked earlier is discarded.
            ZonedDateTime endTime = visitZoned.plusHours(1);
            visit.setEndTime(endTime.toInstant().toEpochMilli());
        } else {
            mHour = hourOfDay;
            mMin = minute;
            // The end gets the picked clock time on the start's date, so picking 8:00 for a 9:00
            // start makes the end earlier than the start, which submit rejects.
            visitZoned = visitZoned.withHour(hourOfDay).withMinute(minute);
            visit.setEndTime(visitZoned.toInstant().toEpochMilli());
        }
        // Either branch may change the end, so its label is rewritten in both cases.
        endTimeView.setText(DateUtils.getTimezoneDateFromUTC(visit.endTime, timeZone.getID(), "h:mm a"));
    }

    @Override
    public void taskSucceeded(int taskCode, Object output) {
        // Any result first brings the form back and hides the progress bar that submit showed.
        showViewAnimated(true, scrollView);
        showViewAnimated(false, loadProgress);

        switch (taskCode) {
            case 3: {
                break;
            }
            case 6: {
                Boolean success = (Boolean) output;
                // Only a non-null true output counts: the toast, the stored form list and
                // finishing with RESULT_OK, the visit id and the group id happen only then, and a
                // false output leaves the form open.
                if (success != null && success) {
                    Toast.makeText(getContext(),
                            app.getString(R.string.value_alert_title_success) + " " + app.getString(R.string.value_for_key_alert_event_added),
                            Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent();
                    if (visit != null) {
                        intent.putExtra(EXTRA_VISIT_ID, visit.visitId);
                        saveEvent(visit);
                    }
                    intent.putExtra(EXTRA_GROUP_ID, selectedUserGroupId);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Records which forms were enabled when the visit was saved, keyed by event id, the selected
     * store id and DateUtils.cutoffTime of the start, in the EVENT_FORMS preferences. Ids are
     * joined with | and no trailing one: ids 4, 7, 9 give "4|7|9", an empty list gives "". A later
     * save with the same key overwrites the value; apply writes in the background.
     */
    private void saveEvent(Visit event) {
        Store store = (Store) storeView.getSelectedItem();
        // The store id is read again from the spinner, so the key uses whatever store is selected
        // at this moment.
        event.storeId = (int) store.getId();
        //save the current list
        SharedPreferences eventForms = SyviTorApplication.getInstance().getSharedPreferences("EVENT_FORMS", Context.MODE_PRIVATE);
        String key = DateUtils.cutoffTime(event.getStartTime());
        List<SimpleMap> enabledForms = app.formsRepository.getAllItemsAsSimpleMapList(true);
        StringBuilder formIDs = new StringBuilder();
        for (int i = 0; i < enabledForms.size() - 1; i++) {
            formIDs.append(enabledForms.get(i).getId());
            formIDs.append("|");
        }
        if (enabledForms.size() > 0) {
            formIDs.append(enabledForms.get(enabledForms.size() - 1).getId());
        }
        eventForms.edit().putString(event.getId() + "|" + event.storeId + "|" + key, formIDs.toString()).apply();
        Timber.tag("EVENT_FORMS").e("saveEvent: " + event.getId() + "|" + event.storeId + "|" + key + " " + formIDs);
    }

    @Override
    public void taskFailed(int taskCode, String reason, int errCode) {
        // Unauthorized: log the user out
        if (errCode == 401) {
            applyLogout();
            return;
        }
        // Reached only for non-401 errors; a 401 logs out without restoring the form.
        showViewAnimated(true, scrollView);
        showViewAnimated(false, loadProgress);

        switch (taskCode) {
            case 3: {
                showErrorDialog();
                break;
            }
            case 6: {
                BaseTask.showServiceErrorDialog(getActivity(), app.getString(R.string.value_alert_title_oops),
                        app.getString(R.string.value_for_key_alert_event_uable_to_add));
                break;
            }
            default: {
            }
        }
    }

    @Override
    public void taskCancelled(int taskCode) {
        // A cancelled task restores the form without any message.
        showViewAnimated(true, scrollView);
        showViewAnimated(false, loadProgress);
    }


    /**
     * Checks run in order, and each failure shows one toast and returns before the form is hidden:
     * a selected store, a non-empty store list, an event type, a start later than now, an end not
     * before the start, and finally an end different from the start.
     */
    private void submit() {
        Store store = (Store) storeView.getSelectedItem();
        if (store == null) {
            mListener.onToastMessage(app.getString(R.string.value_alert_title_oops) + " " + app.getString(R.string.value_alert_scheduleevent_nostoresassigned, SyviTorApplication.getInstance().getLabels().getStoreUpperCasePlural()));
            return;
        } else if (stores == null || stores.size() < 1) {
            mListener.onToastMessage(app.getString(R.string.value_alert_title_oops) + " " + app.getString(R.string.value_alert_scheduleevent_nostoresassigned, SyviTorApplication.getInstance().getLabels().getStoreUpperCasePlural()));
            return;
        }

        // Store fields are copied from the current selection, replacing any set from
        // EXTRA_STORE_ID.
        try {
            visit.storeId = (int) store.getId();
            visit.storeName = store.getStoreName();
            visit.storeNickname = store.getNickname();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventType eventType = (EventType) typeView.getSelectedItem();
        if (eventType != null) {
            visit.eventTypeId = (int) eventType.getId();
            visit.eventType = eventType.getStoreVisitEventType();
        } else {
            mListener.onToastMessage(app.getString(R.string.schedule_visit_no_event_type_selected_error));
            return;
        }

        // The start is compared with the clock at submit time, so a default slot left untouched
        // for more than five minutes fails here.
        if (visit.startTime < System.currentTimeMillis()) {
            mListener.onToastMessage(app.getString(R.string.value_for_key_schedule_event_time_error));
            return;
        } else if (visit.endTime < visit.startTime) {
            mListener.onToastMessage(getString(R.string.schedule_visit_end_time_error));
            return;
        } else if (visit.startTime == visit.endTime) {
            mListener.onToastMessage(getString(R.string.schedule_visit_start_time_end_time_equal));
            return;
        }

        showViewAnimated(false, scrollView);
        showViewAnimated(true, loadProgress);

        visit.note = notesView.getText().toString();

        // The group id sent is the static selectedUserGroupId; the outcome comes back through the
        // ManagerListener callbacks this fragment registered.
        app.visitManager.addVisitAsync(visit, selectedUserGroupId);
    }

    @Override
    public void onFabClick() {
        submit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onEvent receives StoreEvent posts only between this call and the unregister in onStop.
        EventBus.getDefault().register(this);//register EventBus
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);//unregister EventBus
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreEvent storeEvent) {
        // State 1 rebuilds both lists from dataStorage for the current group, then picks a store
        // in rising precedence: the visit's stored store, the nearby-store extra (last match
        // wins), the STORE_NAME suggestion and finally EXTRA_STORE_ID, which is posted and so
        // applied after the rest.
        if (storeEvent.getState() == 1) {
            stores = dataStorage.getStoreDao().getGroupStores(selectedUserGroupId);
            storeView.setAdapter(new SpinnerArrayAdapter(getActivity(), stores));
            Store selectedStore = dataStorage.getStoreDao().getStore(visit.storeId);
            storeView.setSelection(stores.indexOf(selectedStore));
            // Setting a new adapter moves the event type spinner back to its first entry, so an
            // earlier event type choice is lost.
            visitEventTypes = dataStorage.getEventTypeDao().getEventTypes();
            typeView.setAdapter(new SpinnerArrayAdapter(getActivity(), visitEventTypes));
            if (extras.containsKey(EXTRA_STORE_ID_NEARBY) && extras.containsKey(EXTRA_STORE_NAME_NEARBY)) {
                for (int i = 0; i < stores.size(); i++) {
                    Store store = stores.get(i);
                    if (extras.getInt(EXTRA_STORE_ID_NEARBY, 0) == store.getId()) {
                        storeView.setSelection(i);
                    }
                }
            }
            if (extras.containsKey(EXTRA_STORE_ID)) {
                for (int i = 0; i < stores.size(); i++) {
                    Store store = stores.get(i);
                    if (extras.getInt(EXTRA_STORE_ID, 0) == store.getId()) {
                        int finalI = i;
                        storeView.post(new Runnable() {
                            @Override
                            public void run() {
                                storeView.setSelection(finalI, true);
                            }
                        });
                        break;
                    }
                }
            }
            setDefaultStore();
            // Labels use the zone of the visit's stored store, which may differ from the store the
            // posted selection ends on.
            updateTime(selectedStore);
        }
    }
}
