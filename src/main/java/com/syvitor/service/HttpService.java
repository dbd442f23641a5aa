package com.syvitor.service;

import android.content.Context;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.manager.ActivityManager;
import com.syvitor.datastore.manager.CountryManager;
import com.syvitor.datastore.manager.GroupManager;
import com.syvitor.datastore.manager.HelpDeskManager;
import com.syvitor.datastore.manager.MetricsManager;
import com.syvitor.datastore.manager.StoreManager;
import com.syvitor.datastore.manager.TaskManager;
import com.syvitor.datastore.manager.UtilManager;
import com.syvitor.datastore.model.Task;
import com.syvitor.datastore.model.TaskAdapter;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.utils.Constants;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Runs a server action (one of the Constants action names) on the application's executor. The
 * datastore.manager loaders it calls block, store what they get and post the result on EventBus,
 * so callers wait for the event, never for a return value.
 */
public class HttpService {

    private static final String TAG = "HttpService";

    private HttpService() {
    }

    public static void doWork(Context context, String action) {
        submit(action, 0L, false, 0L, 0L, null);
    }

    /**
     * id is the store, group, task or activity id the action works on.
     */
    public static void doWork(Context context, String action, int id) {
        submit(action, id, false, 0L, 0L, null);
    }

    public static void doWork(Context context, String action, long id) {
        submit(action, id, false, 0L, 0L, null);
    }

    /**
     * LOAD_ACTIVITIES: scheduled (true) or available (false) activities, with no date bounds.
     */
    public static void doWork(Context context, String action, boolean flag) {
        submit(action, 0L, flag, 0L, 0L, null);
    }

    /**
     * LOAD_SUBMITTED_ACTIVITIES: {dateFrom, dateTo} as yyyy-MM-dd.
     */
    public static void doWork(Context context, String action, String[] texts) {
        submit(action, 0L, false, 0L, 0L, texts);
    }

    /**
     * SCHEDULE_ACTIVITY: the activity id and the notes to send.
     */
    public static void doWork(Context context, String action, long id, String text) {
        submit(action, id, false, 0L, 0L, new String[]{text});
    }

    /**
     * LOAD_CONFLICTING_SCHEDULED_ACTIVITIES: start and end in epoch milliseconds.
     */
    public static void doWork(Context context, String action, long dateStart, long dateEnd) {
        submit(action, 0L, false, dateStart, dateEnd, null);
    }

    /**
     * LOAD_ACTIVITIES with date bounds in epoch milliseconds.
     */
    public static void doWork(Context context, String action, boolean flag, long dateStart, long dateEnd) {
        submit(action, 0L, flag, dateStart, dateEnd, null);
    }

    private static void submit(final String action, final long id, final boolean flag,
                               final long dateStart, final long dateEnd, final String[] texts) {
        SyviTorApplication.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                dispatch(action, id, flag, dateStart, dateEnd, texts);
            }
        });
    }

    private static void dispatch(String action, long id, boolean flag, long dateStart, long dateEnd, String[] texts) {
        Timber.tag(TAG).d("doWork " + action);
        switch (action) {
            case Constants.LOAD_APP_VERSION:
                UtilManager.loadApplicationVersion();
                break;
            case Constants.LOAD_PERMISSIONS:
                UtilManager.loadPermissions();
                break;
            case Constants.LOAD_PASSWORD_POLICY:
                UtilManager.loadPasswordPolicy();
                break;
            case Constants.LOAD_STORES:
                StoreManager.loadStores();
                break;
            case Constants.LOAD_STORES_NO_VISITS:
                // The day count is the one StoreFilterActivity saved in StoreDao before calling.
                StoreManager.loadStoresNoVisit(getDataStore().getStoreDao().getDaysWithNoVisit());
                break;
            case Constants.LOAD_GROUP_STORES:
                StoreManager.loadGroupStores(id);
                break;
            case Constants.LOAD_VISIT_COUNTER:
                StoreManager.loadVisitCounters();
                break;
            case Constants.LOAD_STORE_BY_ID:
                StoreManager.loadStore((int) id);
                break;
            case Constants.LOAD_SALESGOALS:
                StoreManager.loadSalesGoalData((int) id);
                break;
            case Constants.LOAD_EVENT_TYPES:
                StoreManager.loadEventTypes();
                break;
            case Constants.UPDATE_STORE:
                // The store to send is the one StoreDao holds as pending update.
                StoreManager.updateStoreNonEssentials(id);
                break;
            case Constants.CERTIFY_STORE:
                StoreManager.certifyStore(id);
                break;
            case Constants.LOAD_GROUPS:
                GroupManager.loadGroups();
                break;
            case Constants.LOAD_COUNTRIES:
                CountryManager.loadCountries();
                break;
            case Constants.LOAD_TASKS:
                TaskManager.loadTasks();
                break;
            case Constants.LOAD_TASK:
                TaskManager.loadTask(id);
                break;
            case Constants.UPDATE_TASK:
                TaskManager.updateTask(id, getTaskAdapter(id));
                break;
            case Constants.SYNC_TASK:
                TaskManager.syncTask(id, getTaskAdapter(id));
                break;
            case Constants.LOAD_METRICS_DATA:
                MetricsManager.loadMetrics();
                break;
            case Constants.LOAD_ACTIVITIES:
                ActivityManager.loadActivities(flag, dateStart, dateEnd);
                break;
            case Constants.LOAD_ASSIGNED_FORMS:
                ActivityManager.loadAssignedForms();
                break;
            case Constants.LOAD_CLIENTS:
                ActivityManager.loadClients();
                break;
            case Constants.LOAD_PROJECTS:
                ActivityManager.loadProjects();
                break;
            case Constants.LOAD_SUBMITTED_ACTIVITIES:
                ActivityManager.loadSubmittedActivities(texts[0], texts[1]);
                break;
            case Constants.LOAD_CONFLICTING_SCHEDULED_ACTIVITIES:
                ActivityManager.loadConflictingScheduledActivities(dateStart, dateEnd);
                break;
            case Constants.SCHEDULE_ACTIVITY:
                ActivityManager.scheduleActivity(id, texts[0]);
                break;
            case Constants.START_ACTIVITY:
                ActivityManager.startActivity(id);
                break;
            case Constants.UN_START_ACTIVITY:
                ActivityManager.unStartActivity(id);
                break;
            case Constants.SEND_HELPDESK_TICKET:
                HelpDeskManager.sendTicket(texts[0], texts[1]);
                break;
            default:
                // No loader exists for this action: report it failed so the waiting screen stops.
                Timber.tag(TAG).w("no loader for action " + action);
                EventBus.getDefault().post(new MIEvent(action,
                        SyviTorApplication.getInstance().getString(R.string.default_error_message), true));
        }
    }

    private static DataStore getDataStore() {
        return DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
    }

    /**
     * The task as the caller stored it in TaskDao just before the call.
     */
    private static TaskAdapter getTaskAdapter(long taskId) {
        Task task = getDataStore().getTaskDao().getTask((int) taskId);
        return new TaskAdapter(task);
    }
}
