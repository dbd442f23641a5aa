/*
 * Builds the Today screen, which shows up to three of today's visits or scheduled activities, up
 * to three open or in-progress tasks, a metrics grid and, when that feature is on, up to three
 * customer callbacks. The session flag areActivitiesEnabled decides at view creation which
 * adapters exist, and later handlers follow the same flag. Visits arrive through the visitManager
 * listener callbacks under request code 8. Tasks, metrics and activities are requested through
 * HttpService action strings; EventBus events then tell the fragment to read the results from
 * DataStore. EventBus registration spans onStart to onStop, and the visitManager listener spans
 * onCreateView to onDestroyView.
 */
package com.syvitor.ui.form;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.adapters.EventsAdapter;
import com.syvitor.datastore.adapters.MetricsAdapter;
import com.syvitor.datastore.adapters.ScheduledActivityAdapter;
import com.syvitor.datastore.adapters.TasksAdapter;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.model.Task;
import com.syvitor.eventbus.ActivityEvent;
import com.syvitor.eventbus.ActivityNameChange;
import com.syvitor.eventbus.GroupChange;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.eventbus.PayrollUnapprovedEvent;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.eventbus.TaskEvent;
import com.syvitor.manager.ManagerListener;
import com.syvitor.model.Session;
import com.syvitor.model.form.PayRoll;
import com.syvitor.model.form.PayRollTimeSet;
import com.syvitor.service.HttpService;
import com.syvitor.ui.CalculationActivity;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.VisitDetailsActivity;
import com.syvitor.ui.customercallback.CustomerCallbackDetailsActivity;
import com.syvitor.ui.customercallback.CustomerCallbackItemsActivity;
import com.syvitor.ui.customercallback.CustomerCallbackItemsAdapter;
import com.syvitor.ui.customercallback.CustomerCallbackViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.cryptonode.jncryptor.CryptorException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.temporal.ChronoUnit;

import timber.log.Timber;

/**
 * Implements ManagerListener so that visitManager can report the result of getTodaysScheduleAsync
 * through taskSucceeded, taskFailed and taskCancelled.
 */
public class TodayFragment extends CustomFragment implements ManagerListener {

    private static final String HAS_METRICS = "HAS_METRICS";
    private static final String HAS_VISIT_COUNTER = "HAS_VISIT_COUNTER";

    private RecyclerView eventList;
    private TasksAdapter tasksAdapter;
    private EventsAdapter eventsAdapter;
    private ScheduledActivityAdapter activitiesAdapter;
    private MetricsAdapter metricsAdapter;
    private RecyclerView taskList;
    private TextView emptyEvents;
    private TextView emptyTasks;
    private RecyclerView metricList;
    private ProgressBar eventsLoading;
    private ProgressBar tasksLoading;
    private ProgressBar metricsLoading;

    /**
     * Group passed to the schedule request. It is read from the group DAO's selected group on
     * create and again on every GroupChange.
     */
    private int currentGroupId = 0;

    private LinearLayout calculator;
    private LinearLayout navigator;
    private LinearLayout conversity;
    private ImageView customerCallbackAction;
    private RecyclerView customerCallbacksList;
    private CustomerCallbackItemsAdapter customerCallbackItemsAdapter;
    private CustomerCallbackViewModel customerCallbackViewModel;
    private TextView customerCallbackEmptyText;
    private ProgressBar customerCallbackProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected group is read once per fragment instance here; after that only GroupChange
        // updates it.
        this.currentGroupId = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSelectedGroup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.today_fragment, container, false);
        // ViewModelProvider(this) scopes the view model to this fragment, so the callback list
        // observer and the item click handler share one instance.
        customerCallbackViewModel = new ViewModelProvider(this).get(CustomerCallbackViewModel.class);

        dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
        // This must run before the branch below, because emptyEvents is only assigned inside
        // setUpViews and the activities branch sets its text.
        setUpViews(view);

        // In activities mode the events card is retitled and backed by a ScheduledActivityAdapter,
        // and eventsAdapter stays null; in visit mode it is the reverse.
        if (app.getSession().areActivitiesEnabled()) {
            emptyEvents.setText(R.string.empty_today_activities);
            TextView title = view.findViewById(R.id.events_card_title);
            title.setText(R.string.tab_activities);
            activitiesAdapter = new ScheduledActivityAdapter(new ArrayList<>());
            LinearLayoutManager layoutManagerUpcoming = new LinearLayoutManager(getActivity());
            eventList = view.findViewById(R.id.events_list);
            eventList.setLayoutManager(layoutManagerUpcoming);
            eventList.setItemAnimator(new DefaultItemAnimator());
            eventList.setAdapter(activitiesAdapter);
        } else {
            // configure visit list
            eventsAdapter = new EventsAdapter(new ArrayList<>());
            LinearLayoutManager layoutManagerUpcoming = new LinearLayoutManager(getActivity());
            eventList = view.findViewById(R.id.events_list);
            eventList.setLayoutManager(layoutManagerUpcoming);
            eventList.setItemAnimator(new DefaultItemAnimator());
            eventList.setAdapter(eventsAdapter);
        }

        // configure task list
        tasksAdapter = new TasksAdapter(new ArrayList<>());
        LinearLayoutManager layoutManagerPending = new LinearLayoutManager(getActivity());
        taskList = view.findViewById(R.id.tasks_list);
        taskList.setLayoutManager(layoutManagerPending);
        taskList.setItemAnimator(new DefaultItemAnimator());
        taskList.setAdapter(tasksAdapter);

        // configure metric list
        if (!app.getSession().areActivitiesEnabled()) {
            metricsAdapter = new MetricsAdapter(new ArrayList<>());
            // Two-column grid, so metrics fill the card in pairs.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            metricList = view.findViewById(R.id.metrics_list);
            metricList.setLayoutManager(layoutManager);
            metricList.setItemAnimator(new DefaultItemAnimator());
            metricList.setAdapter(metricsAdapter);
        } else {
            View parent = view.findViewById(R.id.metrics_card);
            parent.setVisibility(View.GONE);
        }

        // Registered here and removed in onDestroyView, so schedule results reach this fragment
        // only while its views exist.
        app.visitManager.addListener(this);
        if (!app.getSession().areActivitiesEnabled()) {
            // The metrics load reports back as an MIEvent with action LOAD_METRICS_DATA, which
            // leads to refreshMetrics reading from the store.
            HttpService.doWork(getActivity(), "LOAD_METRICS_DATA");
        }
        subscribeObservers();
        return view;

    }

    /**
     * Binds the user's name, the start and ad hoc actions, the loading and empty views, and the
     * feature shortcuts. It also sets the see-all links that jump to other tabs of the host.
     */
    private void setUpViews(View view) {
        TextView username = view.findViewById(R.id.username_text);
        username.setText(String.format("%s %s", app.getSession().firstName, app.getSession().lastName));

        TextView start = view.findViewById(R.id.schedule_event_action);
        TextView adhoc = view.findViewById(R.id.start_adhoc_action);
        // In activities mode the schedule action is hidden. Both modes open the ad hoc form list
        // with the compliance warning extra set to true.
        if (app.getSession().areActivitiesEnabled()) {
            start.setVisibility(View.GONE);
            adhoc.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), AdHocFormListActivity.class);
                intent.putExtra(AdHocFormListActivityFragment.COMPLIANCE_WARNING_EXTRA, true);
                startActivity(intent);
            });
        } else {
            // Opens visit details for a result under request code 7.
            start.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), VisitDetailsActivity.class), 7));
            adhoc.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), AdHocFormListActivity.class);
                intent.putExtra(AdHocFormListActivityFragment.COMPLIANCE_WARNING_EXTRA, true);
                startActivity(intent);
            });
        }

        eventsLoading = view.findViewById(R.id.events_progress);
        emptyEvents = view.findViewById(R.id.empty_events);
        tasksLoading = view.findViewById(R.id.tasks_progress);
        emptyTasks = view.findViewById(R.id.empty_tasks);
        // The task and metrics spinners start visible and are hidden only by refreshTasks and
        // refreshMetrics once data has been read.
        tasksLoading.setVisibility(View.VISIBLE);
        metricsLoading = view.findViewById(R.id.metrics_progress);
        metricsLoading.setVisibility(View.VISIBLE);
        calculator = view.findViewById(R.id.calculator);
        conversity = view.findViewById(R.id.conversity);
        navigator = view.findViewById(R.id.navigator);

        // Must follow the lookups above, because setUpCustomerCallbackViews sets the visibility of
        // calculator, conversity and navigator.
        setUpCustomerCallbackViews(view);


        ImageView eventsSeeAll = view.findViewById(R.id.events_see_all);
        ImageView tasksSeeAll = view.findViewById(R.id.tasks_see_all);
        // Both see-all actions cast the host to MainActivity, so this fragment requires that host
        // for these taps.
        eventsSeeAll.setOnClickListener(v -> ((MainActivity) requireActivity()).openCalendar());
        tasksSeeAll.setOnClickListener(v -> ((MainActivity) requireActivity()).openTasks());
    }


    /**
     * Each byte becomes two uppercase hex digits, high nibble first. The 0xFF mask turns a signed
     * byte into 0 to 255 before the shifts. For example, bytes {0x0A, -1} give 10 -> "0A" and 255
     * -> "FF", so the result is "0AFF". An empty array yields an empty string.
     */
    public static String bytesToHex(byte[] byteArray) {
        char[] hexDigits = "0123456789ABCDEF".toCharArray();

        char[] hexChars = new char[byteArray.length * 2];

        for (int j = 0; j < byteArray.length; j++) {

            int v = byteArray[j] & 0xFF;

            hexChars[j * 2] = hexDigits[v >>> 4];

            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];

        }
        return new String(hexChars);

    }

    /**
     * Starts an ACTION_VIEW intent for a fixed web address, which the system resolves to an app
     * that can open it, such as a browser.
     */
    private void handleNavigator() throws CryptorException {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://navigator.fieldapp.example"));
        startActivity(intent);
    }

    /**
     * Same ACTION_VIEW pattern as handleNavigator, for the survey portal address.
     */
    private void handleConversity() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://portal.survey.example"));
        startActivity(intent);
    }

    /**
     * With the customer callback feature on, the calculator, survey portal and navigator shortcuts
     * are shown and the callback card's list is wired up. With it off, the calculator and the
     * whole callback card are hidden.
     */
    private void setUpCustomerCallbackViews(View view) {
        if (session.isCustomerCallbackFeatureEnabled()) {
            calculator.setVisibility(View.VISIBLE);
            calculator.setOnClickListener(v -> {
                Intent intent = new Intent(requireContext(), CalculationActivity.class);
                startActivity(intent);
            });

            conversity.setVisibility(View.VISIBLE);
            conversity.setOnClickListener(v -> {
                handleConversity();
            });
            navigator.setVisibility(View.VISIBLE);
            navigator.setOnClickListener(v -> {
                try {
                    handleNavigator();
                } catch (CryptorException e) {
                    e.printStackTrace();
                }
            });
            // The see-all arrow opens the full callback list; this card itself only shows the
            // first three items fetched in onResume.
            customerCallbackAction = view.findViewById(R.id.callback_see_all);
            customerCallbackAction.setOnClickListener(v -> {
                Intent intent = new Intent(requireActivity(), CustomerCallbackItemsActivity.class);
                startActivity(intent);
            });
            customerCallbackEmptyText = view.findViewById(R.id.warning_customer_callbacks);
            customerCallbackProgressBar = view.findViewById(R.id.customer_callback_progress);

            // A tap stores the chosen item in the view model first, then opens the details screen.
            customerCallbackItemsAdapter = new CustomerCallbackItemsAdapter(requireContext(), new ArrayList<>(), callbackItem -> {
                customerCallbackViewModel.saveSelectedItem(callbackItem);
                startActivity(new Intent(requireActivity(), CustomerCallbackDetailsActivity.class));
            });
            LinearLayoutManager layoutManagerUpcoming = new LinearLayoutManager(getActivity());
            customerCallbacksList = view.findViewById(R.id.customer_three_items_list);
            customerCallbacksList.setLayoutManager(layoutManagerUpcoming);
            customerCallbacksList.setItemAnimator(new DefaultItemAnimator());
            customerCallbacksList.setAdapter(customerCallbackItemsAdapter);
        } else {
            calculator.setVisibility(View.GONE);
            view.findViewById(R.id.callback_card_view).setVisibility(View.GONE);
        }

    }

    private void subscribeObservers() {
        if (session.isCustomerCallbackFeatureEnabled()) {
            // The fragment's view, not the activity, is the lifecycle owner, so this observer
            // lives as long as the view. A success list, empty or not, fills the adapter; a
            // non-empty one hides the empty text and an empty one shows no_callbacks. A positive
            // error is a string resource id shown both as text and as a toast.
            customerCallbackViewModel.getCustomerCallbacksResult().observe(getViewLifecycleOwner(), result -> {
                if (result.getSuccess() != null) {
                    customerCallbackItemsAdapter.updateData(result.getSuccess());
                    if (result.getSuccess().size() > 0) {
                        customerCallbackEmptyText.setVisibility(View.GONE);
                    } else {
                        customerCallbackEmptyText.setText(R.string.no_callbacks);
                        customerCallbackEmptyText.setVisibility(View.VISIBLE);
                    }
                } else if (result.getError() > 0) {
                    customerCallbackEmptyText.setText(getString(result.getError()));
                    Toast.makeText(requireContext(), getString(result.getError()), Toast.LENGTH_LONG).show();
                }

                // The spinner is hidden after every emitted result, including an error of zero or
                // less, where nothing else on the card changes.
                customerCallbackProgressBar.setVisibility(View.GONE);

            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addListener in onCreateView. Without it, visitManager would keep calling into
        // a fragment whose views are gone.
        app.visitManager.removeListener(this);
    }

    /**
     * Screen rotation stays locked while the async request is in flight. It is unlocked in
     * taskSucceeded, in taskCancelled and in taskFailed for codes other than 401, 500 and 502.
     * Request code 8 tags the result so taskSucceeded routes it to getTodayScheduleCallback. When
     * currentGroupId is 0, both branches pass the same value.
     */
    private void getTodaySchedule() {
        disableScreenRotation();
        if (currentGroupId == 0) {
            app.visitManager.getTodaysScheduleAsync(0, 8);
        } else {
            app.visitManager.getTodaysScheduleAsync(currentGroupId, 8);
        }
    }

    @Override
    public void taskSucceeded(int requestCode, Object result) {
        // Code 8 matches the request sent by getTodaySchedule. Rotation is unlocked after every
        // success, whatever the request code.
        if (requestCode == 8)
            getTodayScheduleCallback(result);
        else if (requestCode == 41) {
            Boolean updateStatus = (Boolean) result;
        }
        enableScreenRotation();
    }

    @Override
    public void taskFailed(int requestCode, String message, int code) {
        // A 401 logs the user out and a 500 or 502 shows the Today error dialog. In those three
        // cases this method does not itself unlock rotation.
        if (code == 401) {
            applyLogout();
        } else if (code == 502 || code == 500) {
            showErrorDialogForToday();
        } else {
            enableScreenRotation();
        }
    }

    @Override
    public void taskCancelled(int requestCode) {
        enableScreenRotation();
    }

    /**
     * A null result only unlocks rotation and leaves the spinner showing. An Exception opens the
     * service error dialog. A List is cut to its first three items, so 5 visits show the 1st to
     * 3rd. Any other result type changes nothing.
     */
    private void getTodayScheduleCallback(Object result) {
        Timber.tag("VISITS").d("getTodayScheduleCallback() called !with: result = []");
        if (result == null) {
            enableScreenRotation();
        } else if (result instanceof Exception) {
            BaseTask.showServiceErrorDialog(getActivity(), (Exception) result);
        } else if (result instanceof List) {
            List visitList = (List) result;
            // subList returns a view backed by the original list, not a copy.
            if (visitList.size() > 3) visitList = visitList.subList(0, 3);
            if (visitList != null && !visitList.isEmpty()) {
                // set calendar data
                if (visitList != null) {
                    // If no events adapter exists yet, one is created here so that setData has a
                    // target.
                    if (eventsAdapter == null)
                        eventsAdapter = new EventsAdapter(new ArrayList<>());
                    eventsAdapter.setData(visitList);
                    eventList.setVisibility(View.VISIBLE);
                    emptyEvents.setVisibility(View.GONE);
                }
            } else {
                eventList.setVisibility(View.GONE);
                emptyEvents.setVisibility(View.VISIBLE);
            }
            eventsLoading.setVisibility(View.GONE);
            Timber.tag("VISITS").d("getTodayScheduleCallback() called with: result = [" + visitList.size() + "]");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while the fragment is
        // stopped are missed, except the sticky TaskEvent.
        EventBus.getDefault().register(this);
        // Starts a fresh task load on every start; its completion arrives as a TaskEvent with
        // action LOAD_TASKS.
        HttpService.doWork(getActivity(), "LOAD_TASKS");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because this subscription is sticky, the last TaskEvent already posted is delivered right
     * after register in onStart, so the list can fill from the store before the new load finishes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TaskEvent taskEvent) {
        if (taskEvent.getAction().equals("LOAD_TASKS")) {
            if (taskEvent.isError()) {
                BaseTask.showUpdatePendingErrorDialog(requireActivity(), taskEvent.getData());
            } else if (app != null) {
                // refreshTasks reads from the task DAO, so the list is refreshed only when that
                // DAO is available.
                if (DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTaskDao() != null) {
                    refreshTasks();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChange change) {
        // The selected group is re-read first so that the schedule request made by refreshEvents
        // uses the new group.
        currentGroupId = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSelectedGroup();
        if (app.getSession().areActivitiesEnabled()) {
            refreshActivities();
        } else {
            refreshEvents();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MIEvent event) {
        if (event.getAction().equals("LOAD_METRICS_DATA")) {
            // An error flag or error code 500 shows the dialog. Any other outcome re-reads metrics
            // from the store.
            if (event.isError() || event.getErrorCode() == 500) {
                showErrorDialogForToday();
            } else {
                refreshMetrics();
            }
        }
        // For event types, only errors are acted on here; success needs no screen change.
        if (event.getAction().equals("LOAD_EVENT_TYPES")) {
            if (event.isError()) showErrorDialogForToday();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads today's list for the active mode, fetches the first three callbacks
        // when that feature is on, and requests unapproved payrolls when payroll is on. The
        // payroll result comes back as a PayrollUnapprovedEvent.
        if (app.getSession().areActivitiesEnabled()) {
            refreshActivities();
        } else {
            refreshEvents();
        }
        if (session.isCustomerCallbackFeatureEnabled()) {
            customerCallbackViewModel.fetchFirstThreeCustomerCallBackItems();
        }
        if (session.isPayrollEnabled()) {
            Log.v("TESTLOGG", " getUnapprovedPayrolls ");
            app.formManager.getUnapprovedPayrolls();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayrollUnapprovedEvent payrollUnapprovedEvent) {
        // Only state 3 is handled. The last payroll in the list is checked, using the time-in of
        // its first time set, so that list must have at least one entry.
        if (payrollUnapprovedEvent.getState() == 3) {
            Log.v("TESTLOGG", " PayrollUnapprovedEvent ");
            if (payrollUnapprovedEvent.getPayrolls() != null && !payrollUnapprovedEvent.getPayrolls().isEmpty()) {
                PayRoll payRoll = (PayRoll) payrollUnapprovedEvent.getPayrolls().get(payrollUnapprovedEvent.getPayrolls().size() - 1);
                if (payRoll != null) {
                    // open the time summary while the latest payroll's first time-in is less than 24 hours old
                    Instant instant = LocalDateTime.ofInstant(Instant.ofEpochMilli(((PayRollTimeSet) payRoll.getTimeSetList().get(0)).getTimeIn()),
                            ZoneId.systemDefault()).plus(24, ChronoUnit.HOURS).atZone(ZoneId.systemDefault()).toInstant();

                    // The 24 hours are added to local wall-clock time in the system zone. For
                    // example, a time-in at 08:00 gives a deadline of 08:00 the next day, so at
                    // 20:00 the same day the summary opens. Across a daylight saving change, the
                    // real elapsed time can be 23 or 25 hours.
                    if (Instant.now().toEpochMilli() < instant.toEpochMilli()) {
                        startActivity(new Intent(getActivity(), VisitTimeSummaryActivity.class));
                    }
                }
            }
        }
    }

    /**
     * The window runs from 00:00:00.000 to 23:59:59.999 today.
     */
    private void refreshActivities() {
        // The spinner shown here is hidden by the ActivityEvent handler, which reads the same day
        // window from the activity DAO.
        eventsLoading.setVisibility(View.VISIBLE);
        Calendar startDate = new GregorianCalendar();
        startDate.setTimeInMillis(System.currentTimeMillis());
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        // get end of day calendar
        Calendar endDate = new GregorianCalendar();
        endDate.setTimeInMillis(System.currentTimeMillis());
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.SECOND, 59);
        endDate.set(Calendar.MILLISECOND, 999);
        HttpService.doWork(getActivity(), "LOAD_ACTIVITIES", true, startDate.getTimeInMillis(), endDate.getTimeInMillis());
    }

    /**
     * Returns early in activities mode, where metricsAdapter was never created and the metrics
     * card is hidden.
     */
    private void refreshMetrics() {
        if (app.getSession().areActivitiesEnabled()) {
            return;
        }
        metricsAdapter.setData(DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getMetricsDao().getMetrics());
        metricsLoading.setVisibility(View.GONE);
    }

    /**
     * Only tasks whose status is Open or In Progress, compared ignoring case, are kept, and at
     * most three are shown in store order. For example, statuses Open, Done, in progress, OPEN,
     * Open keep 4 tasks, and the first three of those are displayed. An empty result shows the
     * empty text. The spinner is hidden in both cases.
     */
    private void refreshTasks() {
        List<Task> tasks = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTaskDao().getTasks();
        List<Task> filteredTasks = new ArrayList<>();
        for (Task task : tasks) {
            if (task.getStatus().equalsIgnoreCase("Open") || task.getStatus().equalsIgnoreCase("In Progress")) {
                filteredTasks.add(task);
            }
        }
        if (filteredTasks.size() > 3) filteredTasks = filteredTasks.subList(0, 3);
        if (filteredTasks != null && !filteredTasks.isEmpty()) {
            taskList.setVisibility(View.VISIBLE);
            emptyTasks.setVisibility(View.GONE);
            tasksAdapter.setData(filteredTasks);
        } else {
            taskList.setVisibility(View.GONE);
            emptyTasks.setVisibility(View.VISIBLE);
        }
        tasksLoading.setVisibility(View.GONE);
    }

    /**
     * The spinner stays visible until getTodayScheduleCallback receives a list.
     */
    private void refreshEvents() {
        eventsLoading.setVisibility(View.VISIBLE);
        getTodaySchedule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreEvent event) {
        // Only state 1 with a positive store id is handled. Session.ACTIVITIES_ENABLED picks which
        // adapter refreshes its entries for that store.
        if (event.getState() == 1) {
            if (event.getStoreId() > 0) {
                if (Session.ACTIVITIES_ENABLED) {
                    eventsLoading.setVisibility(View.GONE);
                    activitiesAdapter.updateEvents(event.getStoreId());
                } else {
                    eventsAdapter.updateEvents(event.getStoreId());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityNameChange nameChange) {
        // A renamed activity reloads today's activities so the new name is shown.
        refreshActivities();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        if (event.getState() == 3) {
            // This window is 00:00:00.000 to 23:59:59.999, the same day as refreshActivities.
            Calendar startDate = new GregorianCalendar();
            startDate.setTimeInMillis(System.currentTimeMillis());
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            startDate.set(Calendar.MINUTE, 00);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);
            // get end of day calendar
            Calendar endDate = new GregorianCalendar();
            endDate.setTimeInMillis(System.currentTimeMillis());
            endDate.set(Calendar.HOUR_OF_DAY, 23);
            endDate.set(Calendar.MINUTE, 59);
            endDate.set(Calendar.SECOND, 59);
            endDate.set(Calendar.MILLISECOND, 999);
            // The list is read straight from the local activity DAO for today's window rather than
            // taken from the event.
            List<Activity> activities = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getActivityDao().getTodayScreenActivities(startDate.getTimeInMillis(), endDate.getTimeInMillis());
            if (activities != null && !activities.isEmpty()) {
                emptyEvents.setVisibility(View.GONE);
                eventList.setVisibility(View.VISIBLE);
                // At most three activities are shown. A new adapter replaces the one attached in
                // onCreateView, and the activitiesAdapter field is updated to it for StoreEvent.
                if (activities.size() > 3) activities = activities.subList(0, 3);
                ScheduledActivityAdapter adapter = new ScheduledActivityAdapter(activities);
                adapter.setRequestCompleted(true);
                activitiesAdapter = adapter;
                eventList.setAdapter(adapter);
            } else {
                emptyEvents.setVisibility(View.VISIBLE);
                eventList.setVisibility(View.GONE);
            }
        } else if (event.getErrorCode() == 500) {
            showErrorDialogForToday();
        }
        eventsLoading.setVisibility(View.GONE);
    }
}
