/*
 * Wraps the organization's activity-item web endpoints in blocking Retrofit calls and reports
 * every outcome by posting an EventBus event rather than returning a value. Each public method is
 * static and synchronized on the class, so only one runs at a time, and it runs on the caller's
 * thread. The list loaders page through results 100 at a time until the running index reaches the
 * server's TotalRowCount, posting code 1 per page, 2 on failure and 3 at the end. Only after every
 * page succeeds do they store the list through the activity DAO, and scheduled lists are then
 * reconciled with the device calendar. Schedule, start and unstart update the locally stored
 * activity only after a 2xx reply; unstart also discards that activity's in-progress forms,
 * pause-time preferences, timers and payroll rows.
 */
package com.syvitor.datastore.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.R;
import com.syvitor.calendar.ActivityDeviceCalendar;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.model.ActivityFormResponse;
import com.syvitor.eventbus.ActivityConflictEvent;
import com.syvitor.eventbus.ActivityEvent;
import com.syvitor.eventbus.ActivityFormsEvent;
import com.syvitor.eventbus.ActivityUnstartEvent;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.ClientEvent;
import com.syvitor.eventbus.ProjectEvent;
import com.syvitor.form.Form;
import com.syvitor.manager.FormManager;
import com.syvitor.model.Session;
import com.syvitor.model.form.FormKey;
import com.syvitor.model.project.ProjectResponse;
import com.syvitor.ui.calendar.CalendarFragment;
import com.syvitor.utils.DateUtils;
import com.syvitor.utils.NetworkUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import timber.log.Timber;

public class ActivityManager {
    public static final String TAG = "ActivityManager";
    /**
     * Resolved once, when the class is first loaded, from the session user id at that moment; some
     * methods below call DataStore.getInstance with the current session id instead of using this
     * field.
     */
    private static final DataStore dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);

    /**
     * One page of activity results as mapped by Gson; the paging loops read list for the items and
     * TotalRowCount as the stop bound.
     */
    public class ActivityResponse {

        public Integer getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(Integer pageNumber) {
            this.pageNumber = pageNumber;
        }

        public Integer getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(Integer startIndex) {
            this.startIndex = startIndex;
        }

        public Integer getPageSize() {
            return pageSize;
        }

        public void setPageSize(Integer pageSize) {
            this.pageSize = pageSize;
        }

        public List<Activity> getList() {
            return list;
        }

        public void setList(List<Activity> list) {
            this.list = list;
        }

        public Integer getTotalRowCount() {
            return totalRowCount;
        }

        public void setTotalRowCount(Integer totalRowCount) {
            this.totalRowCount = totalRowCount;
        }

        @SerializedName("pageNumber")
        @Expose
        private Integer pageNumber;

        @SerializedName("startIndex")
        @Expose
        private Integer startIndex;

        @SerializedName("pageSize")
        @Expose
        private Integer pageSize;

        /**
         * Left null when the JSON has no list key; the paging loops call size() on it directly, so
         * every page must carry a list.
         */
        @SerializedName("list")
        @Expose
        private List<Activity> list = null;

        /**
         * The JSON key starts with a capital T, unlike the other keys; the loaders store this in
         * totalRecordsToFetch, and paging continues while the summed page sizes are below it.
         */
        @SerializedName("TotalRowCount")
        @Expose
        private Integer totalRowCount;
    }

    /**
     * Client record from listClients; loadClients posts the whole list inside ClientEvent without
     * storing it.
     */
    public class ClientResponse {
        private String clientName = "";
        private String description = "";
        private long id = 0;
        private String seekTenant = "";

        public String getClientName() {
            return clientName;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getSeekTenant() {
            return seekTenant;
        }

        public void setSeekTenant(String seekTenant) {
            this.seekTenant = seekTenant;
        }
    }

    interface ActivityController {

        /**
         * isScheduled is sent as 1 for the scheduled list and 0 for the available list (see
         * loadActivities).
         */
        @GET("api/organizations/{orgId}/activityItems")
        Call<ActivityResponse> listActivities(@Path("orgId") long orgId,
                                              @Query("isScheduled") int isScheduled,
                                              @Query("startDateFrom") String startDateFrom,
                                              @Query("startDateTo") String startDateTo,
                                              @Query("scheduledEndDateFrom") String scheduledEndDateFrom,
                                              @Query("scheduledEndDateTo") String scheduledEndDateTo,
                                              @Query("scheduledStartDateFrom") String scheduledStartDateFrom,
                                              @Query("scheduledStartDateTo") String scheduledStartDateTo,
                                              @Query("startIndex") Integer startIndex,
                                              @Query("isActive") boolean isActive,
                                              @Query("orderBy") String orderBy,
                                              @Query("orderDirection") String orderDirection,
                                              @Query("pageSize") Integer pageSize);

        /**
         * Same request as the overload above plus userIds, which the loaders fill with the session
         * user id when only that user's items are wanted.
         */
        @GET("api/organizations/{orgId}/activityItems")
        Call<ActivityResponse> listActivities(@Path("orgId") long orgId,
                                              @Query("isScheduled") int isScheduled,
                                              @Query("startDateFrom") String startDateFrom,
                                              @Query("startDateTo") String startDateTo,
                                              @Query("scheduledEndDateFrom") String scheduledEndDateFrom,
                                              @Query("scheduledEndDateTo") String scheduledEndDateTo,
                                              @Query("scheduledStartDateFrom") String scheduledStartDateFrom,
                                              @Query("scheduledStartDateTo") String scheduledStartDateTo,
                                              @Query("startIndex") Integer startIndex,
                                              @Query("isActive") boolean isActive,
                                              @Query("orderBy") String orderBy,
                                              @Query("orderDirection") String orderDirection,
                                              @Query("pageSize") Integer pageSize,
                                              @Query("userIds") String userList);

        @GET("api/organizations/{orgId}/clients")
        Call<ArrayList<ClientResponse>> listClients(@Path("orgId") long orgId);

        @GET("api/organizations/{orgId}/projects")
        Call<ArrayList<ProjectResponse>> listProjects(@Path("orgId") long orgId);

        /**
         * The body is the JSON built in scheduleActivity: scheduled start, scheduled end and
         * notes.
         */
        @POST("api/organizations/{orgId}/activityItems/scheduleActivityItem/{aiId}")
        Call<Void> scheduleActivityItem(@Path("orgId") long orgId,
                                        @Path("aiId") long aiId,
                                        @Body RequestBody body);

        @GET("api/organizations/{orgId}/activityItems/startActivityItem/{aiId}")
        Call<Void> startActivityItem(@Path("orgId") long orgId,
                                     @Path("aiId") long aiId);

        @GET("api/organizations/{orgId}/activityItems/unStartActivityItem/{aiId}")
        Call<Void> unStartActivityItem(@Path("orgId") long orgId,
                                       @Path("aiId") long aiId);

        /**
         * completedDateFrom and completedDateTo are forwarded exactly as the caller formatted
         * them; no conversion happens in this class.
         */
        @GET("api/organizations/{orgId}/activityItems/submittedActivities")
        Call<ActivityResponse> listSubmittedActivities(@Path("orgId") long orgId,
                                                       @Query("startIndex") int startIndex,
                                                       @Query("pageSize") int pageSize,
                                                       @Query("completedDateFrom") String completedDateFrom,
                                                       @Query("completedDateTo") String completedDateTo);

        @GET("api/organizations/{orgId}/activityItems/submittedActivities")
        Call<ActivityResponse> listSubmittedActivities(@Path("orgId") long orgId,
                                                       @Query("startIndex") int startIndex,
                                                       @Query("pageSize") int pageSize,
                                                       @Query("completedDateFrom") String completedDateFrom,
                                                       @Query("completedDateTo") String completedDateTo,
                                                       @Query("userIds") String userList);
    }

    /**
     * Sends the scheduled start and end already saved in the local store for this activity, plus
     * the given notes, so the local record must exist and hold the desired times before this is
     * called. On a 2xx reply the local copy is flagged scheduled and ActivityEvent(1) is posted.
     */
    public static synchronized void scheduleActivity(long activityId, String notes) {
        // The pattern yields local time with milliseconds and an RFC 822 offset; for example epoch
        // 0 on a UTC device formats as 1970-01-01T00:00:00.000+0000.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        long orgId = SyviTorApplication.getInstance().getSession().orgId;

        //get activity from local database
        Activity localDataActivity = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getActivityDao().getActivity(activityId);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(localDataActivity.getScheduledStartDateTime());

        Map<String, Object> jsonParams = new ArrayMap<>();
        // The millisecond value is boxed to a Number, which DateFormat.format(Object) accepts as a
        // time in millis.
        jsonParams.put("scheduledStartDateTime", dateFormat.format(localDataActivity.getScheduledStartDateTime()));
        jsonParams.put("scheduledEndDateTime", dateFormat.format(localDataActivity.getScheduledEndDateTime()));
        jsonParams.put("notes", notes);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(jsonParams).toString());

        Call<Void> call = NetworkUtils.getRetrofitInstance()
                .create(ActivityController.class)
                .scheduleActivityItem(orgId, activityId, requestBody);
        Response<Void> response = null;
        // A network IOException is only printed; response stays null and the failure branch below
        // posts ActivityEvent(2).
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any 2xx counts as success, since the endpoint returns no body.
        if (response != null && response.code() >= 200 && response.code() <= 299) {
            localDataActivity.setScheduled(true);
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getActivityDao().addOrUpdateScheduled(localDataActivity);
            EventBus.getDefault().post(new ActivityEvent(1));
        } else {
            //AuthorizationError Error
            if (response != null && response.code() == 401) {// Unauthorized
                EventBus.getDefault().post(new AuthorizationError());
            } else {
                EventBus.getDefault().post(new ActivityEvent(2));
            }
        }
    }

    /**
     * Tells the server the activity has started, then stamps the local copy with the device clock
     * as its actual start. There is no 401 case here: any non-2xx or network failure posts
     * ActivityEvent(2).
     */
    public static synchronized void startActivity(long activityId) {
        long orgId = SyviTorApplication.getInstance().getSession().orgId;

        Call<Void> call = NetworkUtils.getRetrofitInstance()
                .create(ActivityController.class)
                .startActivityItem(orgId, activityId);
        Response<Void> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response == null || response.code() < 200 || response.code() > 299) {
            EventBus.getDefault().post(new ActivityEvent(2));
            return;
        }
        // Uses the store fixed at class load, not one looked up from the current session.
        DataStore dataStore = dataStorage;
        Activity localDataActivity = dataStore.getActivityDao().getActivity(activityId);
        // When the activity is not stored locally, the server call has still succeeded but no
        // event is posted.
        if (localDataActivity != null) {
            localDataActivity.setActualStartDateTime(System.currentTimeMillis());
            dataStore.getActivityDao().updateScheduledActivity(localDataActivity);
            EventBus.getDefault().post(new ActivityEvent("START_ACTIVITY", activityId));
        }
    }

    /**
     * Reverses startActivity: after a 2xx reply the local actual start is reset to 0, and every
     * in-progress form tied to this activity is dropped along with its pause-time keys, timers and
     * the user's payroll rows. ActivityUnstartEvent(3) is posted on any 2xx, even when the
     * activity is missing locally; any failure, including 401, posts ActivityUnstartEvent(2).
     */
    public static synchronized void unStartActivity(long activityId) {
        long orgId = SyviTorApplication.getInstance().getSession().orgId;

        Call<Void> call = NetworkUtils.getRetrofitInstance()
                .create(ActivityController.class)
                .unStartActivityItem(orgId, activityId);
        Response<Void> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.code() >= 200 && response.code() <= 299) {
            DataStore dataStore = dataStorage;
            Activity localDataActivity = dataStore.getActivityDao().getActivity(activityId);

            if (localDataActivity != null) {
                localDataActivity.setActualStartDateTime(0);
                dataStore.getActivityDao().updateScheduledActivity(localDataActivity);

                // Compares the form key's activity id as an int with the local id, then removes
                // the form and its preference keys before the start-visit key is written again.
                for (FormKey formKey : SyviTorApplication.getInstance().getFormManager().getFormKeysInProgressAll()) {
                    if (formKey.getActivityId().intValue() == localDataActivity.getId()) {
                        SyviTorApplication.getInstance().getFormManager().removeActivityForm(formKey);
                        removeActivityInProgress(formKey);
                        //reset start time in shared pref
                        saveTimeToPref(getPrefKey("start_visit_at", formKey), 0);
                    }
                }

                //delete timers and pay roll data
                int formIdWithoutActivity = SyviTorApplication.getInstance().getFormManager().getRealFormId(Integer.parseInt(String.valueOf(localDataActivity.getFormId())), Integer.parseInt(String.valueOf(localDataActivity.getId())));
                // The timer key is the form id and activity id joined as digits, e.g. form id 12
                // and activity 345 give "12345", parsed to 12345. A joined value beyond int range
                // throws NumberFormatException, which is logged, so no timers are cleared, but
                // payroll is still cleared below.
                DataStore dataStore1 = dataStorage;
                try {
                    int realFormId = Integer.parseInt(String.valueOf(formIdWithoutActivity) + String.valueOf(activityId));
                    dataStore1.getTimerDao().clear(realFormId);
                } catch (NumberFormatException e) {
                    Timber.tag(TAG).e("unStartActivity: " + e.getMessage());
                }
                // Payroll data is cleared for the whole session user, not only for this activity.
                dataStore1.getPayRollDao().clear(SyviTorApplication.getInstance().getSession().userId);
            }
            EventBus.getDefault().post(new ActivityUnstartEvent(3));
        } else {
            EventBus.getDefault().post(new ActivityUnstartEvent(2));
        }
    }

    /**
     * Writes into the "pause_time_pref" file; apply() commits in the background, and edits made
     * later on the same key take precedence.
     */
    private static void saveTimeToPref(String prefTimeKey, long timeInMillis) {
        SharedPreferences.Editor pauseTimePref = SyviTorApplication.getInstance().getSharedPreferences("pause_time_pref", Context.MODE_PRIVATE).edit();
        pauseTimePref.putLong(prefTimeKey, timeInMillis);
        pauseTimePref.apply();
    }

    /**
     * Removes the stored form for this key and both of its pause-time preference entries; nothing
     * happens if the FormManager is not available. A store id of 0 or below is passed to
     * removeForm as null.
     */
    public static void removeActivityInProgress(FormKey formKey) {
        FormManager formManager = SyviTorApplication.getInstance().getFormManager();
        if (formManager != null) {
            formManager.removeForm(formKey.getStoreId() > 0 ? formKey.getStoreId() : null, formManager.getFormId(formKey.getFormId(), formKey.getActivityId()));

            SharedPreferences pref = SyviTorApplication.getInstance().getSharedPreferences("pause_time_pref", Context.MODE_PRIVATE);
            // After this removal, unStartActivity writes start_visit_at again with 0, so that key
            // ends up present with value 0 rather than absent.
            pref.edit().remove(getPrefKey("start_visit_at", formKey)).
                    remove(getPrefKey("pause_start_server_obj", formKey)).apply();
        }
    }

    /**
     * Builds the preference key from a prefix, form id and store id, adding the activity id only
     * when Session.ACTIVITIES_ENABLED is set. For example, prefix start_visit_at, form 7, store 3
     * and activity 42 gives start_visit_at7/3/42, or start_visit_at7/3 with activities disabled.
     * Keys written elsewhere must be built the same way to match.
     */
    private static String getPrefKey(String pauseTimeKey, FormKey formKey) {
        StringBuilder key = new StringBuilder(pauseTimeKey);
        key.append(formKey.getFormId()).append("/").append(formKey.getStoreId());
        if (Session.ACTIVITIES_ENABLED)
            key.append("/").append(formKey.getActivityId());

        return key.toString();
    }

    /**
     * Fetches the forms assigned to the organization in one request and posts them in
     * ActivityFormsEvent(3) without storing them.
     */
    public static synchronized void loadAssignedForms() {
        int orgId = SyviTorApplication.getInstance().getSession().orgId;

        Form.Network network = NetworkUtils.getRetrofitInstance().create(Form.Network.class);

        Call<ArrayList<ActivityFormResponse>> recordList = network.getActivityFormList(orgId);


        Response<ArrayList<ActivityFormResponse>> response;

        try {
            response = recordList.execute();
        } catch (Exception e) {
            Timber.tag(TAG).e("loadActivityForms: " + e.getMessage());
            EventBus.getDefault().post(new ActivityFormsEvent(2));
            return;
        }
        // The checks run in order: 401 posts AuthorizationError, 500 posts the update-pending
        // message with code 500, and any other non-200 (even another 2xx) posts the default error.
        // A 403 takes the generic branch here.
        if (response.code() == 401) {
            //AuthorizationError Error
            EventBus.getDefault().post(new AuthorizationError());
            return;
        }
        if (response.code() == 500) {
            String message = SyviTorApplication.getInstance().getString(R.string.update_pending);
            EventBus.getDefault().post(new ActivityFormsEvent(2, message, 500));
            return;
        }
        if (response.code() != 200) {
            String message = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new ActivityFormsEvent(2, message));
            return;
        }

        ArrayList<ActivityFormResponse> list = response.body();
        EventBus.getDefault().post(new ActivityFormsEvent(3, list));
    }

    /**
     * Collects every scheduled activity for the range, as far as the server filters match, and
     * posts the result in ActivityConflictEvent(3) without storing it locally.
     */
    public static synchronized void loadConflictingScheduledActivities(long dateStart, long dateEnd) {

        // A day is 86,400,000 ms; these shifted values are what the > 0 tests below check.
        dateStart -= 24 * 60 * 60 * 1000;
        dateEnd += 24 * 60 * 60 * 1000;

        List<Activity> list = new ArrayList<>();
        int isScheduled = 1;

        // The day added here cancels the day taken off dateStart, so scheduledEndFrom is the date
        // of the original dateStart. An original dateStart of one day (86,400,000 ms) or less
        // leaves the widened value non-positive, and the bound stays null.
        String scheduledEndFrom = dateStart > 0 ? DateUtils.getTimezoneDateFromUTC(Instant.ofEpochMilli(dateStart).plus(1, ChronoUnit.DAYS).toEpochMilli(), null, "yyyy-MM-dd") : null;
        // The day subtracted here cancels the day added to dateEnd above, so scheduledStartTo is
        // the device-zone date of the dateEnd passed in. The > 0 test sees the widened value, so a
        // dateEnd of 0 still becomes positive and a date is sent.
        String scheduledStartTo = dateEnd > 0 ? DateUtils.getTimezoneDateFromUTC(Instant.ofEpochMilli(dateEnd).minus(1, ChronoUnit.DAYS).toEpochMilli(), null, "yyyy-MM-dd") : null;

        ActivityController network = NetworkUtils.getRetrofitInstance().create(ActivityController.class);

        int startIndex = 0;
        int pageSize = 100;
        // Starting the total at 1 forces the first request. With TotalRowCount 230, startIndex
        // goes 0, 100, 200, 230 and the loop stops after three pages.
        long totalRecordsToFetch = 1;
        while (startIndex < totalRecordsToFetch) {

            String userList = null;
            // Selection index 1 limits the query to the session user; the setting is read again
            // for every page.
            if (dataStorage.getActivityDao().getSelectedActivityNameIndex() == 1) {
                userList = String.valueOf(SyviTorApplication.getInstance().getSession().userId);
            }
            // Only the scheduled-end lower bound and scheduled-start upper bound are sent, ordered
            // by scheduled start ascending; a null userList or null date is left out of the query.
            Call<ActivityResponse> activityRequest = network.listActivities(SyviTorApplication.getInstance().getSession().orgId, isScheduled, null, null, scheduledEndFrom, null, null, scheduledStartTo, startIndex, true, "ScheduledStartDateTime", "ASC", pageSize, userList);


            Response<ActivityResponse> response;

            try {
                response = activityRequest.execute();
            } catch (Exception e) {
                Timber.tag(TAG).e("loadActivities: " + e.getMessage());
                EventBus.getDefault().post(new ActivityConflictEvent(2));
                return;
            }
            // A 403 posts an ActivityConflictEvent built with no arguments, not AuthorizationError
            // as loadActivities does.
            if (response.code() == 403) {
                //AuthorizationError Error
                EventBus.getDefault().post(new ActivityConflictEvent());
                return;
            }
            // A 401 posts AuthorizationError and stops.
            if (response.code() == 401) {
                //AuthorizationError Error
                EventBus.getDefault().post(new AuthorizationError());
                return;
            }
            if (response.code() == 500) {
                String message = SyviTorApplication.getInstance().getString(R.string.update_pending);
                EventBus.getDefault().post(new ActivityConflictEvent(2, message, 500));
                return;
            }
            if (response.code() != 200) {
                String message = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                EventBus.getDefault().post(new ActivityConflictEvent(2, message));
                return;
            }

            List<Activity> tempList = response.body().getList();
            totalRecordsToFetch = response.body().getTotalRowCount();
            startIndex = startIndex + tempList.size();
            list.addAll(tempList);
            // Progress code 1 follows each page; the full list goes out only with code 3 once the
            // loop ends.
            EventBus.getDefault().post(new ActivityConflictEvent(1));
        }

        EventBus.getDefault().post(new ActivityConflictEvent(3, list));
    }

    /**
     * Pages through scheduled or available activities, stores the full list locally, and for the
     * scheduled list syncs the device calendar. Scheduled items are filtered on scheduled start
     * and ordered by it ascending; available items are filtered on start date with no ordering.
     * Nothing is stored if any page fails, because every failure returns before the store step.
     */
    public static synchronized void loadActivities(boolean scheduled, long dateStart, long dateEnd) {
        List<Activity> list = new ArrayList<>();
        int pageSize = 100;

        // Each bound is widened by one day before it is turned into a date string; for example,
        // dateStart 86,400,000 becomes 0, so the date sent is the day before.
        long dayBeforeStart = Instant.ofEpochMilli(dateStart).minus(1, ChronoUnit.DAYS).toEpochMilli();
        long dayAfterEnd = Instant.ofEpochMilli(dateEnd).plus(1, ChronoUnit.DAYS).toEpochMilli();

        // A dateStart or dateEnd of 0 or less gives a null bound, which is left out of the query
        // and leaves that side open.
        String dateFrom = dateStart > 0 ? DateUtils.getTimezoneDateFromUTC(dayBeforeStart, null, "yyyy-MM-dd") : null;
        String dateTo = dateEnd > 0 ? DateUtils.getTimezoneDateFromUTC(dayAfterEnd, null, "yyyy-MM-dd") : null;
        ActivityController network = NetworkUtils.getRetrofitInstance().create(ActivityController.class);
        int startIndex = 0;

        long totalRecordsToFetch = 1;
        while (startIndex < totalRecordsToFetch) {
            Call<ActivityResponse> activityRequest;
            String userList = null;
            // Re-read on every page, so changing the selection while paging would mix filtered and
            // unfiltered pages.
            if (dataStorage.getActivityDao().getSelectedActivityNameIndex() == 1) {
                userList = String.valueOf(SyviTorApplication.getInstance().getSession().userId);
            }
            if (scheduled) {
                if (userList == null)
                    activityRequest = network.listActivities(SyviTorApplication.getInstance().getSession().orgId, 1, null, null, null, null, dateFrom, dateTo, startIndex, true, "ScheduledStartDateTime", "ASC", pageSize);
                else
                    activityRequest = network.listActivities(SyviTorApplication.getInstance().getSession().orgId, 1, null, null, null, null, dateFrom, dateTo, startIndex, true, "ScheduledStartDateTime", "ASC", pageSize, userList);
            } else {
                if (userList == null)
                    activityRequest = network.listActivities(SyviTorApplication.getInstance().getSession().orgId, 0, dateFrom, dateTo, null, null, null, null, startIndex, true, null, null, pageSize);
                else
                    activityRequest = network.listActivities(SyviTorApplication.getInstance().getSession().orgId, 0, dateFrom, dateTo, null, null, null, null, startIndex, true, null, null, pageSize, userList);
            }


            Response<ActivityResponse> response;

            try {
                response = activityRequest.execute();
            } catch (Exception e) {
                Timber.tag(TAG).e("loadActivities: " + e.getMessage());
                EventBus.getDefault().post(new ActivityEvent(2));
                return;
            }
            //AuthorizationError Error
            if (response.code() == 403 || response.code() == 401) {
                EventBus.getDefault().post(new AuthorizationError());
                return;
            }
            // 500 carries the update-pending message and code 500; any other non-200 status,
            // including other 2xx codes, gets the default message.
            if (response.code() == 500) {
                String message = SyviTorApplication.getInstance().getString(R.string.update_pending);
                EventBus.getDefault().post(new ActivityEvent(2, message, 500));
                return;
            }
            if (response.code() != 200) {
                String message = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                EventBus.getDefault().post(new ActivityEvent(2, message));
                return;
            }

            List<Activity> tempList = response.body().getList();
            totalRecordsToFetch = response.body().getTotalRowCount();
            startIndex = startIndex + tempList.size();
            list.addAll(tempList);
            EventBus.getDefault().post(new ActivityEvent(1));
        }
        // The scheduled list is stored and synced with the calendar using the original dateStart
        // and dateEnd, not the one-day-widened bounds used for the query. Without an end (0) the
        // list holds every scheduled item, and the sync covers all the device calendar's events.
        if (scheduled) {
            // Runs only after every page succeeded; the widened bounds served the query alone.
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getActivityDao().createScheduled(list);
            syncCalendar(list, dateStart, dateEnd > 0 ? dateEnd : Long.MAX_VALUE);

        } else {
            // Available items are stored with no calendar sync.
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getActivityDao().createAvailable(list);
        }
        EventBus.getDefault().post(new ActivityEvent(3));
    }

    /**
     * Fetches all clients of the organization in one request and posts them in ClientEvent(3).
     * Failures follow the same order as loadActivities: exception, 403/401, 500, then any other
     * non-200.
     */
    public static synchronized void loadClients() {
        Call<ArrayList<ClientResponse>> call = NetworkUtils.getRetrofitInstance()
                .create(ActivityController.class)
                .listClients(SyviTorApplication.getInstance().getSession().orgId);

        Response<ArrayList<ClientResponse>> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            Timber.tag(TAG).e("loadClients: " + e.getMessage());
            EventBus.getDefault().post(new ClientEvent(2));
            return;
        }
        //AuthorizationError Error
        if (response.code() == 403 || response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
            return;
        }
        if (response.code() == 500) {
            String message = SyviTorApplication.getInstance().getString(R.string.update_pending);
            EventBus.getDefault().post(new ClientEvent(2, message, 500));
            return;
        }
        if (response.code() != 200) {
            String message = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new ClientEvent(2, message));
            return;
        }

        EventBus.getDefault().post(new ClientEvent(3, response.body()));
    }

    /**
     * Same request and error flow as loadClients, for projects, posting ProjectEvent(3) with the
     * response body.
     */
    public static synchronized void loadProjects() {
        Call<ArrayList<ProjectResponse>> call = NetworkUtils.getRetrofitInstance()
                .create(ActivityController.class)
                .listProjects(SyviTorApplication.getInstance().getSession().orgId);

        Response<ArrayList<ProjectResponse>> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            Timber.tag(TAG).e("loadProjects: " + e.getMessage());
            EventBus.getDefault().post(new ProjectEvent(2));
            return;
        }
        //AuthorizationError Error
        if (response.code() == 403 || response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
            return;
        }
        if (response.code() == 500) {
            String message = SyviTorApplication.getInstance().getString(R.string.update_pending);
            EventBus.getDefault().post(new ProjectEvent(2, message, 500));
            return;
        }
        if (response.code() != 200) {
            String message = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new ProjectEvent(2, message));
            return;
        }

        EventBus.getDefault().post(new ProjectEvent(3, response.body()));
    }

    /**
     * Pages through submitted activities for the given completed-date strings and stores them with
     * createSubmitted. Unlike the other loaders, the user filter is read once before paging.
     */
    public static synchronized void loadSubmittedActivities(String dateStart, String dateEnd) {
        List<Activity> list = new ArrayList<>();
        Call<ActivityResponse> activityRequest;
        ActivityController network = NetworkUtils.getRetrofitInstance().create(ActivityController.class);
        int startIndex = 0;
        int pageSize = 100;

        long totalRecordsToFetch = 1;
        String userList = null;
        if (dataStorage.getActivityDao().getSelectedActivityNameIndex() == 1) {
            userList = String.valueOf(SyviTorApplication.getInstance().getSession().userId);
        }
        while (startIndex < totalRecordsToFetch) {
            if (userList == null)
                activityRequest = network.listSubmittedActivities(SyviTorApplication.getInstance().getSession().orgId, startIndex, pageSize, dateStart, dateEnd);
            else
                activityRequest = network.listSubmittedActivities(SyviTorApplication.getInstance().getSession().orgId, startIndex, pageSize, dateStart, dateEnd, userList);


            Response<ActivityResponse> response;

            try {
                response = activityRequest.execute();
            } catch (Exception e) {
                Timber.tag(TAG).e("loadActivities: " + e.getMessage());
                EventBus.getDefault().post(new ActivityEvent(2));
                return;
            }
            // The 500 case uses the server_error message, not update_pending as elsewhere; a 403
            // falls into the default-error branch.
            if (response.code() != 200) {
                //AuthorizationError Error
                if (response.code() == 401) {
                    EventBus.getDefault().post(new AuthorizationError());
                } else if (response.code() == 500) {
                    String message = SyviTorApplication.getInstance().getString(R.string.server_error);
                    EventBus.getDefault().post(new ActivityEvent(2, message, 500));
                } else {
                    String message = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                    EventBus.getDefault().post(new ActivityEvent(2, message));
                }
                return;
            }

            List<Activity> tempList = response.body().getList();
            totalRecordsToFetch = response.body().getTotalRowCount();
            startIndex = startIndex + tempList.size();
            list.addAll(tempList);
            EventBus.getDefault().post(new ActivityEvent(1));
        }

        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getActivityDao().createSubmitted(list);
        EventBus.getDefault().post(new ActivityEvent(3));
    }

    /**
     * Reconciles the default device calendar with the fetched list over fromTime to toTime. Each
     * activity owned by the session user is matched by id against the calendar's events: matched
     * events are updated if their start or end differ, and unmatched activities are added. Every
     * event still unmatched is then deleted, including events of activities skipped for belonging
     * to another user. Example: the calendar holds 5 and 9, and the list holds the user's 5 with a
     * new start and 7; then 5 is updated, 7 is added and 9 is deleted.
     */
    private static void syncCalendar(List<Activity> updatedActivityList, long fromTime, long toTime) {
        ActivityDeviceCalendar activityDeviceCalendar = new ActivityDeviceCalendar();
        GregorianCalendar beginTime = new GregorianCalendar();
        beginTime.setTimeInMillis(fromTime);
        GregorianCalendar endTime = new GregorianCalendar();
        endTime.setTimeInMillis(toTime);
        List<Activity> deviceCalEventList = activityDeviceCalendar.getEvents(SyviTorApplication.getInstance(), beginTime, endTime, CalendarFragment.getDefaultCalendarId(SyviTorApplication.getInstance()));

        Timber.tag(TAG).d("doInBackground() called with: params = [" + deviceCalEventList.size() + " , " + updatedActivityList.size() + "]");
        Activity deviceCalEvent;
        Activity remoteActivity;
        for (int i = 0; i < updatedActivityList.size(); i++) {
            remoteActivity = updatedActivityList.get(i);

            // User names are compared ignoring case.
            if (!remoteActivity.getUserName().equalsIgnoreCase(SyviTorApplication.getInstance().getSession().userName)) {
                continue;
            }
            boolean found = false;
            int pos = 0;
            for (int k = 0; k < deviceCalEventList.size(); k++) {
                // An event matches when the id read from the end of its title is the activity's id.
                if (deviceCalEventList.get(k).getId() == remoteActivity.getId()) {
                    deviceCalEvent = deviceCalEventList.get(k);
                    found = true;
                    pos = k;
                    boolean updateFlag = false;

                    // Either a start or an end difference triggers one updateEvent call per
                    // activity.
                    if (deviceCalEvent.getScheduledStartDateTime() != remoteActivity.getScheduledStartDateTime()) {
                        updateFlag = true;
                    }

                    if (deviceCalEvent.getScheduledEndDateTime() != remoteActivity.getScheduledEndDateTime()) {
                        updateFlag = true;
                    }

                    if (updateFlag) {
                        activityDeviceCalendar.updateEvent(SyviTorApplication.getInstance(), remoteActivity);
                    }
                    break; //We have found the matching event
                }
            }

            if (found) {
                // Removing the match keeps the event from being deleted below and from matching
                // another activity.
                deviceCalEventList.remove(pos);
            } else {
                activityDeviceCalendar.addActivity(SyviTorApplication.getInstance(), remoteActivity);
            }


        }

        for (int i = 0; i < deviceCalEventList.size(); i++) {
            // Deletion uses the event's device calendar id passed as a string, not the activity id
            // used for matching.
            activityDeviceCalendar.deleteActivity(SyviTorApplication.getInstance(), "" + deviceCalEventList.get(i).getDeviceCalendarId());

        }
    }
}
