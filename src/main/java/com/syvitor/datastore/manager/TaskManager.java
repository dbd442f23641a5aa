/*
 * Fetches, creates, updates and deletes tasks through a REST API using Retrofit, and mirrors
 * fetched tasks into a local store keyed by the session's user. Each method builds a
 * TaskController from the shared NetworkUtils Retrofit instance, takes orgId (and userName or
 * userId) from the application session, and runs the call on the calling thread, which blocks
 * until a response or an exception arrives. The HTTP code then picks the outcome: an
 * AuthorizationError, a TaskEvent tagged with the operation name and an error flag, or a success
 * path that writes to the task DAO. updateTask and syncTask end by calling loadTasks so the stored
 * list is refreshed after an edit.
 */
package com.syvitor.datastore.manager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Task;
import com.syvitor.datastore.model.TaskAdapter;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.TaskEvent;
import com.syvitor.utils.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class TaskManager {

    /**
     * Lists the tasks assigned to the session's userName, newest first, and replaces or adds them
     * in the store. Only exactly 200 counts as success here, unlike loadTask, which accepts any
     * 2xx code; a 204, for example, is reported as an error.
     */
    public synchronized static void loadTasks() {
        TaskController taskController = NetworkUtils.getRetrofitInstance().create(TaskController.class);
        // "Date" and "DESC" become the orderBy and orderDirection query parameters, and userName
        // is sent as assignedTo.
        Call<TaskResponse> call = taskController.getTasks(SyviTorApplication.getInstance().getSession().orgId, SyviTorApplication.getInstance().getSession().userName, "Date", "DESC");

        Response<TaskResponse> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // A thrown exception, such as a network failure, is reported with the default error
            // text rather than the exception's message.
            EventBus.getDefault().post(new TaskEvent("LOAD_TASKS", SyviTorApplication.getInstance().getString(R.string.default_error_message), true));
            return;
        }
        // Both 401 and 403 end in an AuthorizationError here, while the other methods in this
        // class treat only 401 that way.
        if (response.code() == 403 || response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
            return;
        }
        if (response.code() == 500) {
            String defaultErrorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new TaskEvent("LOAD_TASKS", defaultErrorMessage, true));
            return;
        }
        if (response.code() != 200) {
            String defaultErrorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            // Codes other than 200, 401, 403 and 500 post an error event with no message text.
            EventBus.getDefault().post(new TaskEvent("LOAD_TASKS", true));
            return;
        }

        // The list field starts as null, so if the JSON has no "list" key, null is what reaches
        // the DAO.
        List<Task> tasks = response.body().getList();
        // The DataStore is looked up by the session's userId, so tasks land in the current user's
        // store.
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTaskDao().create(tasks);
        // The success event is posted only after the DAO call returns, so listeners can read the
        // stored tasks.
        EventBus.getDefault().post(new TaskEvent("LOAD_TASKS"));
    }

    /**
     * This method is not synchronized. 401 posts AuthorizationError; other non-2xx codes and a
     * failed call post LOAD_TASK as an error, and 2xx codes go to the store call, then post
     * LOAD_TASK with the task id.
     */
    public static void loadTask(long taskId) {
        TaskController controller = NetworkUtils.getRetrofitInstance().create(TaskController.class);
        Call<Task> call = controller.getTaskById(SyviTorApplication.getInstance().getSession().orgId, taskId);
        Response<Task> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike loadTasks, the failure event carries the exception's own message.
            EventBus.getDefault().post(new TaskEvent("LOAD_TASK", e.getMessage(), true));
            return;
        }
        if (response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
        } else if (response.code() < 200 || response.code() > 299) {
            // The error text is the status code itself, for example "404".
            EventBus.getDefault().post(new TaskEvent("LOAD_TASK", String.valueOf(response.code()), true));
        } else {
            Task task = response.body();
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTaskDao().create(task);
            EventBus.getDefault().post(new TaskEvent("LOAD_TASK", String.valueOf(taskId), false));
        }
    }

    /**
     * Deletes a task on the server and, only on exactly 200, removes the local copy. Every other
     * outcome, including an exception, leaves the store untouched and posts no event. The int id
     * is widened to long for the path parameter.
     */
    public static void deleteTask(int taskId) {
        TaskController controller = NetworkUtils.getRetrofitInstance().create(TaskController.class);
        Call<Void> call = controller.deleteTaskById(SyviTorApplication.getInstance().getSession().orgId, taskId);
        Response<Void> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (response.code() == 200) {
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTaskDao().delete(taskId);
        } else {
            String defaultErrorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
        }
    }

    /**
     * Sends a new task built from seven TaskAdapter fields as a JSON POST. This is an instance
     * method, so it locks the TaskManager object rather than the class and does not exclude the
     * static synchronized methods. It neither stores nor posts anything after the call.
     */
    public synchronized void createTask(TaskAdapter taskAdapter) {

        long orgId = SyviTorApplication.getInstance().getSession().orgId;

        // The map keys are the JSON field names sent to the server; updateTask and syncTask build
        // the same seven keys.
        Map<String, Object> map = new HashMap<>();
        map.put("additionalNotes", taskAdapter.getAdditionalNotes());
        map.put("assignedTo", taskAdapter.getAssignedTo());
        map.put("endDate", taskAdapter.getEndDate());
        map.put("priority", taskAdapter.getPriority());
        map.put("startDate", taskAdapter.getStartDate());
        map.put("status", taskAdapter.getStatus());
        map.put("title", taskAdapter.getTitle());

        JSONObject jsonObject = new JSONObject(map);
        // The string is encoded with the charset named in the media type, here UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());

        Call<Void> call = NetworkUtils.getRetrofitInstance().create(TaskController.class).createTask(orgId, requestBody);
        Response<Void> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (response.code() >= 200) {

        }

    }

    /**
     * Sends the edited fields as a POST to the task's own URL, posts an UPDATE_TASK event, then
     * reloads the whole list. Because loadTasks is also static synchronized on the same class and
     * Java monitors are reentrant, calling it while holding the lock does not block.
     */
    public synchronized static void updateTask(long taskId, TaskAdapter taskAdapter) {

        long orgId = SyviTorApplication.getInstance().getSession().orgId;


        Map<String, Object> map = new HashMap<>();
        map.put("additionalNotes", taskAdapter.getAdditionalNotes());
        map.put("assignedTo", taskAdapter.getAssignedTo());
        map.put("endDate", taskAdapter.getEndDate());
        map.put("priority", taskAdapter.getPriority());
        map.put("startDate", taskAdapter.getStartDate());
        map.put("status", taskAdapter.getStatus());
        map.put("title", taskAdapter.getTitle());

        JSONObject jsonObject = new JSONObject(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());


        Call<Void> call = NetworkUtils.getRetrofitInstance().create(TaskController.class).updateTaskById(orgId, taskId, requestBody);
        Response<Void> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException returns early, so the list is not reloaded in this case.
            EventBus.getDefault().post(new TaskEvent("UPDATE_TASK", e.getMessage(), true));
            return;
        }

        // Code mapping: 401 means authorization error. Codes outside 200 to 299 post the code as
        // text with flag true. 2xx posts the taskId with flag false.
        if (response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
        } else if (response.code() < 200 || response.code() > 299) {
            EventBus.getDefault().post(new TaskEvent("UPDATE_TASK", String.valueOf(response.code()), true));
        } else {
            EventBus.getDefault().post(new TaskEvent("UPDATE_TASK", String.valueOf(taskId), false));
        }
        // Runs after every non-exception outcome, including 401 and error codes, and posts its own
        // LOAD_TASKS event after the UPDATE_TASK one.
        loadTasks();
    }

    /**
     * Sends the same request as updateTask and follows the same code mapping and reload. It
     * differs only in the "SYNC_TASK" tag on its events, which lets listeners tell the two apart.
     */
    public synchronized static void syncTask(long taskId, TaskAdapter taskAdapter) {

        long orgId = SyviTorApplication.getInstance().getSession().orgId;

        Map<String, Object> map = new HashMap<>();
        map.put("additionalNotes", taskAdapter.getAdditionalNotes());
        map.put("assignedTo", taskAdapter.getAssignedTo());
        map.put("endDate", taskAdapter.getEndDate());
        map.put("priority", taskAdapter.getPriority());
        map.put("startDate", taskAdapter.getStartDate());
        map.put("status", taskAdapter.getStatus());
        map.put("title", taskAdapter.getTitle());

        JSONObject jsonObject = new JSONObject(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());

        Call<Void> call = NetworkUtils.getRetrofitInstance().create(TaskController.class).updateTaskById(orgId, taskId, requestBody);
        Response<Void> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new TaskEvent("SYNC_TASK", e.getMessage(), true));
            return;
        }

        if (response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
        } else if (response.code() < 200 || response.code() > 299) {
            EventBus.getDefault().post(new TaskEvent("SYNC_TASK", String.valueOf(response.code()), true));
        } else {
            EventBus.getDefault().post(new TaskEvent("SYNC_TASK", String.valueOf(taskId), false));
        }
        loadTasks();
    }

    /**
     * Fetches the count of tasks not yet viewed and stores it in the task DAO; no event is posted
     * in any case.
     */
    public synchronized static void getUnreadTaksksCount() {
        Call<Map> call = NetworkUtils.getRetrofitInstance().create(TaskController.class).getCountOfTasksNotViewed(SyviTorApplication.getInstance().getSession().orgId);

        Response<Map> response = null;
        try {
            response = call.execute();
            // The count is stored only for codes from 200 to 299. Any exception,
            // including a failed cast of "taskCount", is swallowed and no event is posted.
            if (response.code() >= 200 && response.code() <= 299) {
                Map data = response.body();
                // The body is an untyped Map, so Gson parses JSON numbers as Double; a "taskCount"
                // of 3 arrives as 3.0 and intValue() turns it into 3.
                DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTaskDao().setUnreadCount(((Number) data.get("taskCount")).intValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Retrofit endpoint declarations; each path is relative to the base URL of the NetworkUtils
     * Retrofit instance, and every endpoint is scoped to one organization.
     */
    interface TaskController {
        @GET("api/organizations/{orgId}/tasks")
        Call<TaskResponse> getTasks(@Path("orgId") long orgId, @Query("assignedTo") String assignedTo, @Query("orderBy") String orderBy, @Query("orderDirection") String orderDirection);

        @POST("api/organizations/{orgId}/tasks")
        Call<Void> createTask(@Path("orgId") long orgId, @Body RequestBody requestBody);

        /**
         * An update is sent as POST to the task's URL; changing it to PUT would change the request
         * the server receives.
         */
        @POST("api/organizations/{orgId}/tasks/{taskId}")
        Call<Void> updateTaskById(@Path("orgId") long orgId, @Path("taskId") long taskId, @Body RequestBody requestBody);

        @DELETE("api/organizations/{orgId}/tasks/{taskId}")
        Call<Void> deleteTaskById(@Path("orgId") long orgId, @Path("taskId") long taskId);

        @GET("api/organizations/{orgId}/tasks/{taskId}")
        Call<Task> getTaskById(@Path("orgId") long orgId, @Path("taskId") long taskId);

        /**
         * Returns a raw Map because only the single "taskCount" value is read from it.
         */
        @GET("api/organizations/{orgId}/tasks/countOfNotViewedTasks")
        Call<Map> getCountOfTasksNotViewed(@Path("orgId") long orgId);


    }

    /**
     * Envelope for the paged task list; loadTasks reads only the list, and the paging fields are
     * kept for callers of the getters.
     */
    class TaskResponse {

        @SerializedName("pageNumber")
        @Expose
        private int pageNumber;
        @SerializedName("pageSize")
        @Expose
        private int pageSize;
        @SerializedName("startIndex")
        @Expose
        private int startIndex;
        /**
         * Gson matches names case-sensitively, so this key must stay "TotalRowCount" with a
         * capital T, or the field would remain 0.
         */
        @SerializedName("TotalRowCount")
        @Expose
        private int totalRowCount;

        public int getTotalRowCount() {
            return totalRowCount;
        }

        public void setTotalRowCount(int totalRowCount) {
            this.totalRowCount = totalRowCount;
        }

        @SerializedName("list")
        @Expose
        private List<Task> list = null;

        public List<Task> getList() {
            return list;
        }

        public void setList(List<Task> list) {
            this.list = list;
        }


        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

    }

}
