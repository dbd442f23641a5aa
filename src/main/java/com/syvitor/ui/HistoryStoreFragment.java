/*
 * Shows a history list of submitted visits or activities for a date range, under a header row that
 * holds date buttons and group and store spinners. When activities are enabled, searchItems starts
 * a background request, and results come back as an ActivityEvent on the event bus or through
 * taskSucceeded with task id 29. Otherwise the presenter fetches store visits in pages of 100.
 * setVisitList appends each page to mVisitList and asks for the next page until the reported total
 * is reached, then readVisitList turns the visits into rows for a DateHeaderAdapter. Choosing a
 * group reloads its stores from the local DataStore and asks HttpService to load that group's
 * stores. Tapping a row opens FormDetailsActivity with the row's fields as extras.
 */
package com.syvitor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.syvitor.R;
import com.syvitor.calendar.CalendarHelper;
import com.syvitor.common.DateHeaderAdapter;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.common.SpinnerArrayAdapter;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.model.Group;
import com.syvitor.datastore.model.Store;
import com.syvitor.eventbus.ActivityEvent;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.manager.ManagerListener;
import com.syvitor.model.FormRecord;
import com.syvitor.model.visit.VisitData;
import com.syvitor.model.visit.VisitResponse;
import com.syvitor.service.HttpService;
import com.syvitor.ui.activities.ActivityDateHeaderAdapter;
import com.syvitor.ui.form.FormDetailsActivity;
import com.syvitor.visit.Visit;
import com.syvitor.visit.VisitPresenter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives presenter callbacks through Visit.View, background task results keyed by task id
 * through ManagerListener, and list row taps.
 */
public class HistoryStoreFragment extends HistorySearchFragment implements Visit.View, ManagerListener,
        AdapterView.OnItemClickListener {
    private static final String ARG_STORE_ID_PARAM = "ARG_STORE_ID_PARAM";

    /**
     * Holds the visits paged in for the current search; it becomes null in onDestroy, so responses
     * that arrive after that are dropped in setVisitList.
     */
    private List<VisitData> mVisitList;

    /**
     * Store to preselect in the store spinner; 0 means none, and updateStoreSpinner then sets it
     * to the first store of the group so later reloads keep that store.
     */
    private long storeId = 0;
    private int selectedUserGroupId = 0;
    /**
     * Gates taskSucceeded, whose results are ignored until setActive(true) is called.
     */
    private boolean active = false;

    private VisitPresenter mVisitPresenter;

    /**
     * Id of the store last searched; it is set in searchItems and reused for every further page
     * request and for visit row taps.
     */
    private long storeID;
    private String startDate;
    private String endDate;

    private ListView listView;
    private ProgressBar loadingProgress;
    private AppCompatTextView errorTextView;

    private Timestamp fromTimestamp, toTimestamp;
    private long orgId;

    private boolean hasActivities;

    private List<Store> stores;
    private List<Group> groups;
    private AppCompatSpinner storeSpinner;
    private AppCompatSpinner groupSpinner;
    /**
     * Number of visits paged in so far; it is both the insert index for the next page and the base
     * of the next page's start value.
     */
    private int visitlistsize;

    public HistoryStoreFragment() {
        // The instance is kept across configuration changes, so onCreate and its default dates are
        // not rerun, while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HistoryStoreFragment.
     */
    public static HistoryStoreFragment newInstance(int storeId) {
        HistoryStoreFragment fragment = new HistoryStoreFragment();
        Bundle args = new Bundle();
        // Stored as an int; onCreate reads it back with getInt and widens it into the long
        // storeId.
        args.putInt(ARG_STORE_ID_PARAM, storeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            storeId = getArguments().getInt(ARG_STORE_ID_PARAM);
        }
        // Chooses the mode for the whole fragment: activities (no store filter) or store visits.
        hasActivities = app.getSession().areActivitiesEnabled();

        // Default range is the last 30 days: the end is today and the start is today minus 30
        // days, both passed through CalendarHelper.stripTime.
        Calendar c = Calendar.getInstance();
        //set enddate of search
        toTimestamp = CalendarHelper.stripTime(new Timestamp(c.getTimeInMillis()));
        //set startdate of search
        c.add(Calendar.DATE, -30);
        fromTimestamp = CalendarHelper.stripTime(new Timestamp(c.getTimeInMillis()));

        // Loaded once; the group spinner, updateStoreList and the selection listener all index
        // this list by spinner position.
        groups = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao()
                .getSortedGroups();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_visit_history, container, false);

        listView = rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        LayoutInflater li = getLayoutInflater();
        View filterview = li.inflate(R.layout.visit_history_filter, null);
        // The filter row is added as a non-selectable header before setAdapter; getItemAtPosition
        // in onItemClick accounts for the header offset.
        listView.addHeaderView(filterview, null, false);

        // In activity mode the store and group settings are hidden and the list starts empty.
        if (hasActivities) {
            listView.findViewById(R.id.store_settings_layout).setVisibility(View.GONE);
            List<SimpleMap> hashMaps = new ArrayList<>();
            ActivityDateHeaderAdapter activityDateHeaderAdapter = new ActivityDateHeaderAdapter(getActivity(), hashMaps);

            listView.setAdapter(activityDateHeaderAdapter);
        } else {
            DateHeaderAdapter dateHeaderAdapter = new DateHeaderAdapter(getActivity(), new ArrayList<SimpleMap>());
            listView.setAdapter(dateHeaderAdapter);
        }

        mVisitPresenter = new VisitPresenter(this);
        // A retained instance keeps the visits already paged in, and visitlistsize with them; a
        // search clears them.
        if (mVisitList == null) {
            mVisitList = new ArrayList<>();
        }
        // Organisation id, narrowed to int for every presenter page request.
        orgId = SyviTorApplication.getInstance().getSession().orgId;

        //Displays the start date of the search.
        AppCompatButton fromText = (AppCompatButton) listView.findViewById(R.id.from_date_button);
        // The buttons show the current range; each click passes the timestamp it edits to
        // showDatePicker.
        fromText.setText(dateFormat.format(fromTimestamp));
        fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch Date Picker Dialog
                showDatePicker((AppCompatButton) v, fromTimestamp);
            }
        });

        // Displays the end date of the search.
        AppCompatButton toText = rootView.findViewById(R.id.to_date_button);
        toText.setText(dateFormat.format(toTimestamp));
        toText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch Date Picker Dialog
                showDatePicker((AppCompatButton) v, toTimestamp);
            }
        });
        TextView storeLabel = rootView.findViewById(R.id.store_label);
        storeLabel.setText(SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());
        View settingsHeader = rootView.findViewById(R.id.store_settings_layout);
        // The settings header is visible only in store-visit mode.
        if (!hasActivities)
            settingsHeader.setVisibility(View.VISIBLE);
        else
            settingsHeader.setVisibility(View.GONE);

        storeSpinner = settingsHeader.findViewById(R.id.store_spinner);
        storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A store change re-renders the visits already loaded, using the newly selected
                // store's time zone, rather than searching again.
                readVisitList(mVisitList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        groupSpinner = settingsHeader.findViewById(R.id.group_spinner);

        SpinnerArrayAdapter arrayAdapter = new SpinnerArrayAdapter(getActivity(), groups);
        groupSpinner.setAdapter(arrayAdapter);

        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the group, refills the store spinner from the local store list, then
                // asks the service to load that group's stores.
                Group row = groups.get(position);
                selectedUserGroupId = row.getId();
                updateStoreList(position);
                HttpService.doWork(getActivity(), "LOAD_GROUP_STORES", row.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preselects the group that the DAO reports as selected; if none matches, the spinner
        // stays on its default position.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSelectedGroup()) {
                groupSpinner.setSelection(i);
                break;
            }
        }
        // Fills the store spinner at once; with no groups the position is -1, which
        // updateStoreList ignores.
        updateStoreList(groupSpinner.getSelectedItemPosition());

        loadingProgress = (ProgressBar) rootView.findViewById(R.id.load_progress);
        errorTextView = (AppCompatTextView) rootView.findViewById(R.id.error_textview);
        return rootView;
    }

    @Override
    public void onDestroy() {
        mVisitPresenter = null;
        mVisitList = null;
        super.onDestroy();
    }

    private void updateStoreList(int position) {
        // -1 means nothing is selected, for example when there are no groups.
        if (position < 0)
            return;
        Group group = groups.get(position);
        selectedUserGroupId = group.getId();
        updateStoreSpinner();
    }

    /**
     * Reloads stores for selectedUserGroupId; when the group has none, the spinner keeps its
     * previous adapter.
     */
    private void updateStoreSpinner() {
        stores = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao()
                .getGroupStores(selectedUserGroupId);
        if (!stores.isEmpty()) {
            //set adapter for store spinner
            SpinnerArrayAdapter arrayAdapter = new SpinnerArrayAdapter(getActivity(), stores);
            storeSpinner.setAdapter(arrayAdapter);
            int storePosition = 0;
            // If storeId is set but not in this group, position 0 is selected while storeId keeps
            // its old value.
            if (storeId > 0) {
                for (int i = 0; i < stores.size(); i++) {
                    if (stores.get(i).getId() == storeId) {
                        storePosition = i;
                        break;
                    }
                }
            } else
                storeId = stores.get(0).getId();
            storeSpinner.setSelection(storePosition);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Date header rows sit in the same adapter and carry a non-empty "header" value, so taps
        // on them are ignored.
        SimpleMap row = (SimpleMap) adapterView.getItemAtPosition(position);
        if (!TextUtils.isEmpty(row.get("header")))
            return;

        // Activity rows carry their own activity, form and store ids as strings, which are parsed
        // back to int; these forms are always opened with isEditable false.
        if (hasActivities) {
            Intent intent = new Intent(getActivity(), FormDetailsActivity.class);
            intent.putExtra("groupId", selectedUserGroupId);
            intent.putExtra("activityId", Integer.parseInt(row.get("activityId")));
            intent.putExtra("visitFormId", Integer.parseInt(row.get("visitFormId")));
            intent.putExtra("mode", 2);
            intent.putExtra("visitType", 1);
            intent.putExtra("storeId", Integer.parseInt(row.get("storeId")));
            intent.putExtra("creator", row.get("creator"));
            intent.putExtra("visitDate", row.get("visitDate"));
            intent.putExtra("visitTimeIn", row.get("timeIn"));
            intent.putExtra("visitTimeOut", row.get("timeOut"));
            intent.putExtra("isEditable", false);
            intent.putExtra("titleForm", row.get("formName"));
            intent.putExtra("form_status", 1);
            intent.putExtra("isFromHistory", true);
            startActivity(intent);
        } else {
            // For visit rows, "id" is the visit id written by readVisitList.
            Integer visitFormId = Integer.parseInt(row.get("id"));
            String title = row.get("title");
            Intent intent = new Intent(getActivity(), FormDetailsActivity.class);
            intent.putExtra("groupId", selectedUserGroupId);
            intent.putExtra("visitFormId", visitFormId);
            intent.putExtra("mode", 2);
            intent.putExtra("visitType", 1);
            // Visit rows carry no store id, so the searched store's id is used, narrowed from long
            // to int.
            intent.putExtra("storeId", (int) storeID);
            intent.putExtra("creator", row.get("creator"));
            intent.putExtra("visitDate", row.get("visitDate"));
            intent.putExtra("visitTimeIn", row.get("timeIn"));
            intent.putExtra("visitTimeOut", row.get("timeOut"));
            // readVisitList always writes "true" here, so visit rows open as editable.
            intent.putExtra("isEditable", Boolean.parseBoolean(row.get("isEditable")));
            intent.putExtra("titleForm", title);
            intent.putExtra("form_status", 1);
            intent.putExtra("isFromHistory", true);
            startActivity(intent);
        }
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    @Override
    public void searchItems() {
        // Only a start after the end is rejected; equal dates give a one-day search.
        if (fromTimestamp.after(toTimestamp)) {
            toastError(app.getString(R.string.value_alert_enddatetostartdate_error));
        } else {
            showViewAnimated(false, errorTextView);
            showViewAnimated(true, loadingProgress);

            // Clearing the list and resetting the count keeps pages from an earlier search out of
            // this one.
            mVisitList.clear();
            visitlistsize = 0;
            // Both dates go to the server as zero-padded year-month-day strings.
            startDate = String.valueOf(android.text.format.DateFormat.format("yyyy-MM-dd", fromTimestamp));
            endDate = String.valueOf(android.text.format.DateFormat.format("yyyy-MM-dd", toTimestamp));
            if (hasActivities) {
                HttpService.doWork(getActivity(), "LOAD_SUBMITTED_ACTIVITIES", new String[]{startDate, endDate});
            } else {
                Store store = (Store) storeSpinner.getSelectedItem();

                // A null store means the group has no stores: the loading indicator is hidden and
                // the message is shown in errorTextView instead of the list.
                if (store == null) {
                    toastError(app.getString(R.string.value_alert_scheduleevent_nostoresassigned,
                            SyviTorApplication.getInstance().getLabels().getStoreUpperCasePlural()));
                    showViewAnimated(false, loadingProgress);
                    errorTextView.setText(app.getString(R.string.value_alert_scheduleevent_nostoresassigned,
                            SyviTorApplication.getInstance().getLabels().getStoreUpperCasePlural()));
                    showViewAnimated(true, errorTextView);
                } else {
                    storeID = store.getId();
                    // Requests the first page: start 1, page size 100; setVisitList fetches the
                    // rest.
                    mVisitPresenter.getStoreVisits((int) orgId, 1, 100, startDate, endDate, storeID);
                }
            }
        }
    }

    private void toastError(String message) {
        app.getString(R.string.value_alert_title_oops);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        super.onDateSet(view, year, month, day);
    }

    @Override
    public void taskSucceeded(int taskId, Object result) {
        // While inactive, results are dropped and the loading indicator stays as it was.
        if (!active)
            return;

        // Task id 29 carries a FormRecord list; a null result hides the progress bar and leaves
        // the list unchanged.
        if (taskId == 29) {
            showViewAnimated(false, loadingProgress);

            if (result != null) {
                List<FormRecord> activityList = (List<FormRecord>) result;
                List<SimpleMap> hashMaps = FormRecord.toSimpleMapList(activityList);
                if (hashMaps.size() > 0) {
                    if (hasActivities) {
                        // Only activity rows get date headers added here; visit rows are passed to
                        // DateHeaderAdapter as they are.
                        ActivityDateHeaderAdapter headerAdapter = new ActivityDateHeaderAdapter(getActivity(), ActivityDateHeaderAdapter.addHeaders(hashMaps));
                        listView.setAdapter(headerAdapter);
                    } else {
                        DateHeaderAdapter headerAdapter = new DateHeaderAdapter(getActivity(), hashMaps);
                        listView.setAdapter(headerAdapter);
                    }
                    showViewAnimated(true, listView);
                } else {
                    // With no rows, the list is emptied and the message combines the generic title
                    // with a mode-specific "none found" text.
                    String message = app.getString(R.string.value_alert_title_oops);
                    if (hasActivities) {
                        ActivityDateHeaderAdapter headerAdapter = new ActivityDateHeaderAdapter(getActivity(), new ArrayList<SimpleMap>());
                        listView.setAdapter(headerAdapter);
                        message += "\n" + this.getResources().getString(R.string.there_are_no_activities_message);
                    } else {
                        DateHeaderAdapter headerAdapter = new DateHeaderAdapter(getActivity(), new ArrayList<SimpleMap>());
                        listView.setAdapter(headerAdapter);
                        message += "\n" + this.getResources().getString(R.string.there_are_no_visits_message);
                    }
                    errorTextView.setText(message);
                    showViewAnimated(true, errorTextView);
                }
            }
        } else if (taskId == 35) {
            // storeSpinner is null until onCreateView runs, so results that arrive earlier are
            // ignored.
            if (storeSpinner == null)
                return;
            stores = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao()
                    .getGroupStores(selectedUserGroupId);

            //set adapter for store spinner

            SpinnerArrayAdapter arrayAdapter = new SpinnerArrayAdapter(getActivity(), stores);
            // Unlike updateStoreSpinner, the adapter is replaced even when the list is empty,
            // which clears the spinner.
            storeSpinner.setAdapter(arrayAdapter);
            if (!stores.isEmpty()) {
                int storePosition = 0;
                if (storeId > 0) {
                    // The loop has no break, so if ids repeat, the last matching store is
                    // selected.
                    for (int i = 0; i < stores.size(); i++) {
                        if (stores.get(i).getId() == storeId)
                            storePosition = i;
                    }
                }
                storeSpinner.setSelection(storePosition);
            }
        }
    }

    @Override
    public void taskFailed(int taskId, String errorMessage, int errorCode) {
        // A 401 logs out whatever the task; otherwise failures of task 29 show the message and
        // failures of task 35 show a dialog.
        if (errorCode == 401) {
            applyLogout();
        } else if (taskId == 29) {
            showViewAnimated(true, listView);
            showViewAnimated(false, loadingProgress);
            errorTextView.setText(errorMessage);
            showViewAnimated(true, errorTextView);
        } else if (taskId == 35) {
            showErrorDialog();
        }
    }

    @Override
    public void taskCancelled(int taskId) {
        // Cancelling task 29 restores the list and hides the progress bar, leaving errorTextView
        // as it was.
        if (taskId == 29) {
            showViewAnimated(true, listView);
            showViewAnimated(false, loadingProgress);
        }
    }

    @Override
    public void setVisitList(VisitResponse response) {
        if (response != null) {
            int totalBrandsCount = response.getTotalRowCount();
            if (mVisitList != null) {
                // Pages are appended at the current count. For example, with a total of 250: the
                // first page gives 100 and requests start 101, the second gives 200 and requests
                // start 201, and the third gives 250 and stops.
                mVisitList.addAll(visitlistsize, response.getList());
                visitlistsize = mVisitList.size();
                // Keep loading pages until every row has been fetched
                if (totalBrandsCount > visitlistsize) {
                    mVisitPresenter.getStoreVisits((int) orgId, visitlistsize + 1, 100, startDate, endDate, storeID);
                    return;
                }
                // The progress bar is hidden only once all pages have arrived.
                showViewAnimated(false, loadingProgress);
                if (mVisitList.size() == 0) {
                    String message = app.getString(R.string.value_alert_title_oops) + "\n"
                            + this.getResources().getString(R.string.there_are_no_visits_message);
                    errorTextView.setText(message);
                    showViewAnimated(true, errorTextView);

                    // An empty search still gets a fresh adapter, so rows from the previous search
                    // are removed.
                    DateHeaderAdapter headerAdapter = new DateHeaderAdapter(getActivity(), DateHeaderAdapter.addHeaders(new ArrayList<>()));
                    listView.setAdapter(headerAdapter);
                } else {
                    readVisitList(mVisitList);
                }
            }
        }
    }

    /**
     * Builds one row per visit. Times and dates are converted with the selected store's time zone
     * id, and details read as "nickname time - by submitter", or start with a space when there is
     * no nickname.
     */
    private void readVisitList(List<VisitData> visitList) {
        List<SimpleMap> hashMaps = new ArrayList<>();
        Store store = (Store) storeSpinner.getSelectedItem();
        for (int i = 0; i < visitList.size(); i++) {
            VisitData visit = visitList.get(i);
            timeFormat = DateFormat.getTimeFormat(SyviTorApplication.getInstance());
            SimpleMap row = new SimpleMap();
            row.put("id", Integer.toString(visit.getId()));
            row.put("title", visit.getFormName());

            String gmtTime = dataStorage.getTimeZoneDao().getTimeByTimezoneGmt(store.getTimeZoneId(), visit.getCreatedOn());
            row.put("details", !TextUtils.isEmpty(visit.getStoreNickname()) ? visit.getStoreNickname()
                    + " " + gmtTime + " - " + this.getResources().getString(R.string.by_lower_case) + visit.getSubmittedBy()
                    : " " + gmtTime + " - " + this.getResources().getString(R.string.by_lower_case) + visit.getSubmittedBy());
            String gmtDate = dataStorage.getTimeZoneDao().getDateByTimezone(store.getTimeZoneId(), visit.getCreatedOn());
            row.put("visitDate", gmtDate);
            row.put("creator", visit.getSubmittedBy());
            row.put("isEditable", Boolean.toString(true));

            String gmtVisitInTime = dataStorage.getTimeZoneDao().getTimeByTimezoneGmt(store.getTimeZoneId(), visit.getTimeIn());
            String gmtVisitOutTime = dataStorage.getTimeZoneDao().getTimeByTimezoneGmt(store.getTimeZoneId(), visit.getTimeOut());
            row.put("timeIn", gmtVisitInTime);
            row.put("timeOut", gmtVisitOutTime);
            hashMaps.add(row);
        }

        showViewAnimated(true, listView);
        // DateHeaderAdapter.addHeaders inserts the date header rows that onItemClick skips;
        // dividers are removed from the list.
        DateHeaderAdapter headerAdapter = new DateHeaderAdapter(getActivity(), DateHeaderAdapter.addHeaders(hashMaps));
        listView.setAdapter(headerAdapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    @Override
    public void onError(String error, int errorCode) {
        // Presenter errors follow the same rule as taskFailed: a 401 logs out, and anything else
        // shows the message over the list.
        if (errorCode == 401) {
            applyLogout();
        } else {
            showViewAnimated(true, listView);
            showViewAnimated(false, loadingProgress);
            errorTextView.setText(error);
            showViewAnimated(true, errorTextView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; the subscribers below run on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreEvent event) {
        // Store state 1 refreshes the spinner from the local DataStore; other states are ignored.
        if (event.getState() == 1)
            updateStoreSpinner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        // Activity state 3 reads the submitted activities from the local DataStore rather than
        // from the event; other states show a dialog only for error code 500.
        if (event.getState() == 3) {
            List<Activity> formRecordList = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getActivityDao().getSubmittedActivities();
            showViewAnimated(false, loadingProgress);
            if (formRecordList != null && !formRecordList.isEmpty()) {
                showViewAnimated(false, errorTextView);
                ActivityDateHeaderAdapter dateHeaderAdapter = new ActivityDateHeaderAdapter(getActivity(), ActivityDateHeaderAdapter.addHeaders(ActivityDateHeaderAdapter.toSimpleHashMap(formRecordList)));
                listView.setAdapter(dateHeaderAdapter);
            } else {
                errorTextView.setText(R.string.there_are_no_visits_message);
                showViewAnimated(true, errorTextView);
                ActivityDateHeaderAdapter dateHeaderAdapter = new ActivityDateHeaderAdapter(getActivity(), new ArrayList<SimpleMap>());
                listView.setAdapter(dateHeaderAdapter);
            }
        } else {
            if (event.getErrorCode() == 500)
                showErrorDialog();
        }
    }
}
