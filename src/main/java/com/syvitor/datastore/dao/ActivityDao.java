package com.syvitor.datastore.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.utils.AvailableActivityComparator;
import com.syvitor.datastore.utils.ScheduledActivityComparator;
import com.syvitor.datastore.utils.SubmittedActivityComparator;
import com.syvitor.datastore.utils.UserNameActivityComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the available, scheduled and submitted activity lists as last loaded, plus the "My / All
 * activities" choice, which is kept in preferences scoped to the current session.
 */
public class ActivityDao {

    public static final String TAG = "ActivityDao";
    public static final String ACTIVITY_NAME_INDEX = "ACTIVITY_NAME_INDEX";

    private List<Activity> availableActivities = new ArrayList<>();
    private List<Activity> scheduledActivities = new ArrayList<>();
    private List<Activity> submittedActivities = new ArrayList<>();

    public synchronized void createAvailable(List<Activity> activities) {
        availableActivities = new ArrayList<>(activities);
    }

    public synchronized void createScheduled(List<Activity> activities) {
        scheduledActivities = new ArrayList<>(activities);
    }

    public synchronized void createSubmitted(List<Activity> activities) {
        submittedActivities = new ArrayList<>(activities);
    }

    /**
     * Looks in the scheduled, then the available, then the submitted list; null when none holds
     * the id.
     */
    public synchronized Activity getActivity(long id) {
        Activity activity = find(scheduledActivities, id);
        if (activity == null) {
            activity = find(availableActivities, id);
        }
        if (activity == null) {
            activity = find(submittedActivities, id);
        }
        return activity;
    }

    public synchronized Activity getSubmittedActivity(int id) {
        return find(submittedActivities, id);
    }

    /**
     * A newly scheduled activity moves from the available list into the scheduled one, replacing
     * any scheduled entry with the same id.
     */
    public synchronized void addOrUpdateScheduled(Activity activity) {
        remove(availableActivities, activity.getId());
        if (!replace(scheduledActivities, activity)) {
            scheduledActivities.add(activity);
        }
    }

    public synchronized void updateScheduledActivity(Activity activity) {
        replace(scheduledActivities, activity);
    }

    /**
     * Sorted by end, then start time, then store name.
     */
    public synchronized List<Activity> getAvailableActivities() {
        List<Activity> list = new ArrayList<>(availableActivities);
        Collections.sort(list, new AvailableActivityComparator());
        return list;
    }

    /**
     * Sorted by scheduled start, earliest first.
     */
    public synchronized List<Activity> getScheduledActivities() {
        List<Activity> list = new ArrayList<>(scheduledActivities);
        Collections.sort(list, new ScheduledActivityComparator());
        return list;
    }

    /**
     * Sorted newest submission first.
     */
    public synchronized List<Activity> getSubmittedActivities() {
        List<Activity> list = new ArrayList<>(submittedActivities);
        Collections.sort(list, new SubmittedActivityComparator());
        return list;
    }

    /**
     * Scheduled activities starting inside the range, ends inclusive: the session user's first,
     * each group by scheduled start.
     */
    public synchronized List<Activity> getTodayScreenActivities(long startTime, long endTime) {
        List<Activity> list = new ArrayList<>();
        for (Activity activity : scheduledActivities) {
            if (activity.getScheduledStartDateTime() >= startTime && activity.getScheduledStartDateTime() <= endTime) {
                list.add(activity);
            }
        }
        Collections.sort(list, new ScheduledActivityComparator());
        Collections.sort(list, new UserNameActivityComparator());
        return list;
    }

    /**
     * Returns the id of another scheduled activity that is already started, or -1 when there is
     * none, since only one activity may be in progress at a time.
     */
    public synchronized long isAnotherActivityInProgress(Activity activity) {
        for (Activity other : scheduledActivities) {
            if (other.getId() != activity.getId() && other.getActualStartDateTime() > 0) {
                return other.getId();
            }
        }
        return -1;
    }

    /**
     * 0 = all activities, 1 = only the user's own; 0 when nothing was stored for this session.
     */
    public synchronized int getSelectedActivityNameIndex() {
        return getSharedPrefs().getInt(ACTIVITY_NAME_INDEX, 0);
    }

    public synchronized void setSelectedActivityNameIndex(int index) {
        getSharedPrefs().edit().putInt(ACTIVITY_NAME_INDEX, index).apply();
    }

    private static Activity find(List<Activity> activities, long id) {
        for (Activity activity : activities) {
            if (activity.getId() == id) {
                return activity;
            }
        }
        return null;
    }

    private static boolean replace(List<Activity> activities, Activity activity) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getId() == activity.getId()) {
                activities.set(i, activity);
                return true;
            }
        }
        return false;
    }

    private static void remove(List<Activity> activities, long id) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getId() == id) {
                activities.remove(i);
            }
        }
    }

    // Preferences are scoped per server, user and organisation, as in GroupDao
    private SharedPreferences getSharedPrefs() {
        return SyviTorApplication.getInstance()
                .getSharedPreferences(TAG
                        + '-'
                        + SyviTorApplication.getInstance().getBaseUrl()
                        + SyviTorApplication.getInstance().getSession().userId
                        + '-'
                        + SyviTorApplication.getInstance().getSession().orgId,
                        Context.MODE_PRIVATE);
    }
}
