/*
 * Downloads store data for the signed-in user's organization through a Retrofit interface, saves
 * it into that user's local DataStore, and reports progress over the default EventBus. The list
 * loaders request pages in a loop until the collected count reaches the server's TotalRowCount,
 * then post a completion event. Every request runs synchronously on the calling thread. A session
 * user id is captured before each request and checked again before saving, so data fetched for one
 * user is never written into another user's store. The remaining methods fetch a single store,
 * post edits, or load event types, sales goals and visit counters.
 */
package com.syvitor.datastore.manager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.VisitCounterDao;
import com.syvitor.datastore.model.EventType;
import com.syvitor.datastore.model.SalesGoals;
import com.syvitor.datastore.model.Store;
import com.syvitor.datastore.model.StoreEditBody;
import com.syvitor.datastore.model.VisitCounter;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.eventbus.SalesGoalsEvent;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The synchronized methods are static and so lock the class: the paged loaders, loadSalesGoalData
 * and loadVisitCounters never overlap each other. loadStore, certifyStore,
 * updateStoreNonEssentials and loadEventTypes take no lock and can run alongside them.
 */
public class StoreManager {

    /**
     * This is built once, when the class is first loaded, from the session user id at that moment.
     * Only loadActivityStores reads it. Every other method asks DataStore.getInstance for the
     * current session user on each call.
     */
    private static DataStore dataStorage =
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);

    /**
     * Pages through the stores that have had no visit for the given number of days. Each page goes
     * to setStoreDaysWithNoVisitsFilter instead of the plain create used by loadStores. It posts
     * StoreEvent(0) before the first request, StoreEvent(1) after each saved page and
     * StoreEvent(3) at the end. A failure posts StoreEvent(2) or AuthorizationError and stops.
     */
    public static synchronized void loadStoresNoVisit(int days) {
        // The user id is kept here so that each page can be checked after its network round trip,
        // in case the session changed meanwhile.
        int userID = SyviTorApplication.getInstance().getSession().userId;
        EventBus.getDefault().post(new StoreEvent(0));

        String userName = SyviTorApplication.getInstance().getSession().userName.trim();

        StoreController stores = NetworkUtils.getRetrofitInstance().create(StoreController.class);

        // Starting the total at 1 makes the loop run at least once. The first response then
        // supplies the real total. For example, with 250 rows and pages of 100, startIndex goes 0,
        // 100, 200, 250, which makes three requests.
        long totalStores = 1L;

        int startIndex = 0;

        while (startIndex < totalStores) {

            // The trimmed user name is sent as assignedTo, and the page size is fixed at 100.
            Call<StoreResponse> call = stores.getStoresWithNoVisits(SyviTorApplication.getInstance().getSession().orgId, startIndex, 100, userName, days);

            Response<StoreResponse> response;
            try {
                // execute() blocks until the response arrives, so this must not be called on
                // Android's main thread. Any I/O or conversion exception ends the whole load after
                // a single StoreEvent(2).
                response = call.execute();
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new StoreEvent(2));
                return;
            }

            // Here both 401 and 403 are reported as AuthorizationError. Only this loader treats
            // 403 that way; the other methods send 403 to their generic error path.
            if (response.code() == 401) {
                EventBus.getDefault().post(new AuthorizationError());
                return;
            } else if (response.code() == 403) {
                EventBus.getDefault().post(new AuthorizationError());
                return;
            } else if (response.code() != 200) {
                String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                EventBus.getDefault().post(new StoreEvent(2, serverMessage));
                return;
            } else {
                List<Store> storesResult = response.body().getList();

                // If another user signed in while the request was in flight, the page is dropped.
                // The method then returns without posting StoreEvent(3).
                if (userID != SyviTorApplication.getInstance().getSession().userId)
                    return;

                DataStore.getInstance(userID).getStoreDao().setStoreDaysWithNoVisitsFilter(storesResult);

                totalStores = response.body().getTotalRowCount();
                // The index advances by the number of rows actually received, not by the page
                // size, so a short last page still ends the loop correctly.
                startIndex += storesResult.size();
                EventBus.getDefault().post(new StoreEvent(1));
            }
        }

        EventBus.getDefault().post(new StoreEvent(3));
    }

    /**
     * When activities are enabled, the activity store list replaces the assigned-store list
     * entirely, and the same StoreEvent sequence comes from loadActivityStores.
     */
    public static synchronized void loadStores() {
        if (SyviTorApplication.getInstance().getSession().areActivitiesEnabled()) {
            loadActivityStores();
            return;
        }
        int userID = SyviTorApplication.getInstance().getSession().userId;
        EventBus.getDefault().post(new StoreEvent(0));

        String userName = SyviTorApplication.getInstance().getSession().userName;
        // A missing user name becomes an empty assignedTo value, so trim() below cannot fail.
        if (userName == null)
            userName = "";

        userName = userName.trim();

        StoreController stores = NetworkUtils.getRetrofitInstance().create(StoreController.class);

        long totalStores = 1L;

        int startIndex = 0;

        while (startIndex < totalStores) {

            Call<StoreResponse> call = stores.getStores(SyviTorApplication.getInstance().getSession().orgId, startIndex, 100, userName);

            Response<StoreResponse> response;
            try {
                response = call.execute();
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new StoreEvent(2));
                return;
            }

            // Unlike loadStoresNoVisit, only 401 becomes AuthorizationError here. Every other
            // non-200 code, 403 included, posts StoreEvent(2) with the default message.
            if (response.code() == 401) {
                EventBus.getDefault().post(new AuthorizationError());
                return;
            } else if (response.code() != 200) {
                String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                EventBus.getDefault().post(new StoreEvent(2, serverMessage));
                return;
            } else {
                List<Store> storesResult = response.body().getList();

                if (userID != SyviTorApplication.getInstance().getSession().userId)
                    return;

                // Pages are saved through create one after another as they arrive, so earlier
                // pages are already stored if a later page fails.
                DataStore.getInstance(userID).getStoreDao().create(storesResult);

                totalStores = response.body().getTotalRowCount();
                startIndex += storesResult.size();
                EventBus.getDefault().post(new StoreEvent(1));
            }
        }

        EventBus.getDefault().post(new StoreEvent(3));
    }

    /**
     * Method called instead of loadStores() when activities are enabled.
     */
    private static synchronized void loadActivityStores() {
        int userID = SyviTorApplication.getInstance().getSession().userId;
        EventBus.getDefault().post(new StoreEvent(0));

        String userName = SyviTorApplication.getInstance().getSession().userName;
        StoreController stores = NetworkUtils.getRetrofitInstance().create(StoreController.class);

        String assignedTo = null;
        // Index 1 of the selected activity name restricts the list to the current user. Any other
        // index leaves the filter off.
        int nameIndex = dataStorage.getActivityDao().getSelectedActivityNameIndex();
        if (nameIndex == 1) {
            assignedTo = String.valueOf(SyviTorApplication.getInstance().getSession().userId);
        }

        long totalStores = 1L;

        int startIndex = 0;

        while (startIndex < totalStores) {

            Call<StoreResponse> call;

            // Retrofit leaves out null query parameters, so assignedTo is never sent. The
            // five-argument overload adds activityUserId only when a filter was chosen above.
            if (assignedTo == null) {
                call = stores.getActivityStores(SyviTorApplication.getInstance().getSession().orgId, startIndex, 100, null);
            } else {
                call = stores.getActivityStores(SyviTorApplication.getInstance().getSession().orgId, startIndex, 100, null, assignedTo);
            }
            Response<StoreResponse> response;
            try {
                response = call.execute();
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new StoreEvent(2));
                return;
            }

            // This loader has no 401 branch: any non-200 code, authorization failures included,
            // posts StoreEvent(2) with the default message.
            if (response.code() != 200) {
                String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                EventBus.getDefault().post(new StoreEvent(2, serverMessage));
                return;
            } else {
                List<Store> storesResult = response.body().getList();

                if (userID != SyviTorApplication.getInstance().getSession().userId)
                    return;

                DataStore.getInstance(userID).getStoreDao().create(storesResult);

                totalStores = response.body().getTotalRowCount();
                startIndex += storesResult.size();
                EventBus.getDefault().post(new StoreEvent(1));
            }
        }

        EventBus.getDefault().post(new StoreEvent(3));
    }

    public static synchronized void loadGroupStores(long groupId) {
        // With activities enabled, groupId is ignored and the full activity store list is loaded
        // instead.
        if (SyviTorApplication.getInstance().getSession().areActivitiesEnabled()) {
            loadActivityStores();
            return;
        }
        int userID = SyviTorApplication.getInstance().getSession().userId;
        EventBus.getDefault().post(new StoreEvent(0));

        StoreController stores = NetworkUtils.getRetrofitInstance().create(StoreController.class);

        long totalStores = 1L;

        int startIndex = 0;

        while (startIndex < totalStores) {

            // Retrofit expands an array into repeated query parameters, one daysWithNoVisit entry
            // for each of 7, 14, 30 and 60.
            int[] daysWithNoVisit = new int[] {7, 14, 30, 60};
            // Group pages are ten times larger than the other loaders' pages of 100.
            Call<StoreResponse> call = stores.getGroupStores(SyviTorApplication.getInstance().getSession().orgId, groupId, startIndex, 1000, daysWithNoVisit);

            Response<StoreResponse> response;
            try {
                response = call.execute();
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new StoreEvent(2));
                return;
            }

            if (response.code() != 200) {
                if (response.code() == 401) {
                    EventBus.getDefault().post(new AuthorizationError());
                } else {
                    String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                    EventBus.getDefault().post(new StoreEvent(2, serverMessage));
                }
                return;
            } else {
                List<Store> storesResult = response.body().getList();
                // Each store is tagged with the requested group before saving, which links the
                // rows to that group locally.
                for (Store s : storesResult) {
                    s.setGroupId(groupId);
                }
                totalStores = response.body().getTotalRowCount();
                startIndex += storesResult.size();
                // Here the session check comes after the paging counters are updated. That order
                // has no effect, because a changed user returns at once.
                if (userID != SyviTorApplication.getInstance().getSession().userId)
                    return;

                DataStore.getInstance(userID).getStoreDao().create(storesResult);
                EventBus.getDefault().post(new StoreEvent(1));
            }
        }

        EventBus.getDefault().post(new StoreEvent(3));
    }

    /**
     * Fetches one store by id and saves it. On success the store id rides on StoreEvent(1), so
     * listeners can tell which store arrived. No lock is taken, so this can run while a paged load
     * is in progress.
     */
    public static void loadStore(int storeId) {
        EventBus.getDefault().post(new StoreEvent(0));
        StoreController stores = NetworkUtils.getRetrofitInstance().create(StoreController.class);

        Call<Store> call = stores.getStoreById(SyviTorApplication.getInstance().getSession().orgId, storeId);

        Response<Store> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new StoreEvent(2));
            return;
        }

        if (response.code() != 200) {
            if (response.code() == 401) {
                EventBus.getDefault().post(new AuthorizationError());
            } else {
                String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                EventBus.getDefault().post(new StoreEvent(2, serverMessage));
            }
            return;
        } else {
            Store store = response.body();
            // The store is saved under whichever user holds the session when the response arrives.
            // No earlier user id is compared here.
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().create(store);

            EventBus.getDefault().post(new StoreEvent(1, storeId));
        }
    }

    /**
     * Sends the store that the DAO holds as pending certification, using that store's own id; the
     * storeId argument is not read. Any 2xx result counts as success, and its event carries the
     * store id as text. The broad catch turns every exception into the same error event: DAO, body
     * building or network.
     */
    public static void certifyStore(long storeId) {
        try {
            Store storeToUpdate = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getToCertify();
            long orgId = SyviTorApplication.getInstance().getSession().orgId;
            // The request body carries only these six fields: coordinates, nickname, phone, email
            // and working days.
            StoreEditBody storeEditBody = new StoreEditBody(storeToUpdate.getLatitude(), storeToUpdate.getLongitude(),
                    storeToUpdate.getNickname(), storeToUpdate.getPhoneNumber(), storeToUpdate.getEmail(), storeToUpdate.getWorkingDays());

            Call<Void> call = NetworkUtils.getRetrofitInstance().create(StoreController.class).certifyStore(orgId, storeToUpdate.getId(), storeEditBody);

            Response<Void> response = call.execute();

            // Any 2xx result counts as success, so a 204 with an empty body also succeeds.
            if (response.code() >= 200 && response.code() <= 299) {
                EventBus.getDefault().post(new MIEvent("CERTIFY_STORE", storeToUpdate.getId() + "", false));
            } else if (response.code() == 401){
                EventBus.getDefault().post(new AuthorizationError());
            } else {
                    String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                    EventBus.getDefault().post(new MIEvent("CERTIFY_STORE", serverMessage, true));
            }
        } catch (Exception e) {
            String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new MIEvent("CERTIFY_STORE", serverMessage, true));
        }
    }

    /**
     * Works the same way as certifyStore, but reads the store pending update and posts to the
     * non-essential details endpoint under the UPDATE_STORE tag.
     */
    public static void updateStoreNonEssentials(long storeId) {
        try {
            Store storeToUpdate = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getToUpdate();
            long orgId = SyviTorApplication.getInstance().getSession().orgId;
            StoreEditBody storeEditBody = new StoreEditBody(storeToUpdate.getLatitude(), storeToUpdate.getLongitude(),
                    storeToUpdate.getNickname(), storeToUpdate.getPhoneNumber(), storeToUpdate.getEmail(), storeToUpdate.getWorkingDays());

            Call<Void> call = NetworkUtils.getRetrofitInstance().create(StoreController.class).updateStoreNonEssentialDetails(orgId, storeToUpdate.getId(), storeEditBody);

            Response<Void> response = call.execute();

            if (response.code() >= 200 && response.code() <= 299) {
                EventBus.getDefault().post(new MIEvent("UPDATE_STORE", storeToUpdate.getId() + "", false));
            } else if (response.code() == 401){
                EventBus.getDefault().post(new AuthorizationError());
            } else {
                String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                EventBus.getDefault().post(new MIEvent("UPDATE_STORE", serverMessage, true));
            }
        } catch (Exception e) {
            String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new MIEvent("UPDATE_STORE", serverMessage, true));
        }
    }

    /**
     * Loads the visit event types for the organization and saves them through the event type DAO.
     */
    public static void loadEventTypes() {
        StoreController stores = NetworkUtils.getRetrofitInstance().create(StoreController.class);
        Call<List<EventType>> call = stores.getStoreVisitEventTypes(SyviTorApplication.getInstance().getSession().orgId);
        Response<List<EventType>> response;

        try {
            response = call.execute();
        } catch (Exception e) {
            // A network exception is only printed; no event is posted, so listeners are not told
            // about this failure.
            e.printStackTrace();
            return;
        }


        // Only 401, 500 and 200 are handled. Any other status code saves nothing and posts no
        // event.
        if (response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
        } else if (response.code() == 500) {
            String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new MIEvent("LOAD_EVENT_TYPES", serverMessage, true));
        } else if (response.code() == 200) {
            List<EventType> eventTypeResult = response.body();
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getEventTypeDao().create(eventTypeResult);
        }
    }

    /**
     * Loads the sales goals for one store, the id being sent as the storeId path segment. Progress
     * uses SalesGoalsEvent with the same pattern as the store loaders: 0 at the start, 1 once
     * saved, 2 on failure.
     */
    public static synchronized void loadSalesGoalData(int id) {
        int userID = SyviTorApplication.getInstance().getSession().userId;
        EventBus.getDefault().post(new SalesGoalsEvent(0));

        String userName = SyviTorApplication.getInstance().getSession().userName;
        StoreController stores = NetworkUtils.getRetrofitInstance().create(StoreController.class);

        Call<List<SalesGoals>> call = stores.getSalesGoalsData(SyviTorApplication.getInstance().getSession().orgId, id);

        Response<List<SalesGoals>> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new SalesGoalsEvent(2));
            return;
        }

        if (response.code() != 200) {
            if (response.code() == 401) {
                EventBus.getDefault().post(new AuthorizationError());
            } else {
                String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
                EventBus.getDefault().post(new SalesGoalsEvent(2, serverMessage));
            }
            return;
        } else {
            List<SalesGoals> salesGoalsResult = response.body();

            if (userID != SyviTorApplication.getInstance().getSession().userId)
                return;

            // The goals are saved under the store id, so each store keeps its own set.
            DataStore.getInstance(userID).getSalesGoalsDao().create(id, salesGoalsResult);
            EventBus.getDefault().post(new SalesGoalsEvent(1));
        }
    }

    /**
     * The user's visit counters, one per store with a visit target: they replace the stored ones,
     * and stores no longer in the answer are dropped, as the DAO only merges.
     */
    public static synchronized void loadVisitCounters() {
        int userID = SyviTorApplication.getInstance().getSession().userId;
        StoreController stores = NetworkUtils.getRetrofitInstance().create(StoreController.class);
        // The trimmed user name is sent as assignedTo, as in loadStoresNoVisit.
        Call<List<VisitCounter>> call = stores.getVisitCounters(SyviTorApplication.getInstance().getSession().orgId,
                SyviTorApplication.getInstance().getSession().userName.trim());

        Response<List<VisitCounter>> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new MIEvent("LOAD_VISIT_COUNTER", serverMessage, true));
            return;
        }

        if (response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
        } else if (response.code() != 200) {
            String serverMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new MIEvent("LOAD_VISIT_COUNTER", serverMessage, true));
        } else if (userID == SyviTorApplication.getInstance().getSession().userId) {
            VisitCounterDao visitCounterDao = DataStore.getInstance(userID).getVisitCounterDao();
            List<VisitCounter> counters = response.body();
            // A stored counter is kept when any returned counter has the same store id. For
            // example, with stores 4, 7 and 9 stored and 7, 9 and 12 returned, only 4 is deleted.
            // The create call then writes 7, 9 and 12.
            for (VisitCounter stored : visitCounterDao.getVisitCounters()) {
                boolean current = false;
                for (VisitCounter counter : counters) {
                    current |= counter.getStoreId() == stored.getStoreId();
                }
                if (!current) {
                    // The DAO deletes by an int store id, so the long id is narrowed here.
                    visitCounterDao.delete((int) stored.getStoreId());
                }
            }
            visitCounterDao.create(counters);
            EventBus.getDefault().post(new MIEvent("LOAD_VISIT_COUNTER"));
        }
    }

    /**
     * Gson maps one page of a store list onto this class. The loaders read only list and
     * TotalRowCount.
     */
    public class StoreResponse {
        @SerializedName("list")
        @Expose
        private List<Store> list = null;

        /**
         * This is the total number of rows matching the query across all pages. It is not the size
         * of this page, and the paging loops stop once startIndex reaches it.
         */
        @SerializedName("TotalRowCount")
        @Expose
        private Long totalRowCount;
        /**
         * These echo the server's paging and sort settings. Typed as Object, they take whatever
         * JSON shape arrives.
         */
        @SerializedName("orderBy")
        @Expose
        private Object orderBy;
        @SerializedName("orderDirection")
        @Expose
        private Object orderDirection;
        @SerializedName("startIndex")
        @Expose
        private Object startIndex;
        @SerializedName("pageSize")
        @Expose
        private Object pageSize;

        public List<Store> getList() {
            return list;
        }

        public void setList(List<Store> list) {
            this.list = list;
        }

        public Long getTotalRowCount() {
            return totalRowCount;
        }

        public void setTotalRowCount(Long totalRowCount) {
            this.totalRowCount = totalRowCount;
        }

        public Object getOrderBy() {
            return orderBy;
        }

        public void setOrderBy(Object orderBy) {
            this.orderBy = orderBy;
        }

        public Object getOrderDirection() {
            return orderDirection;
        }

        public void setOrderDirection(Object orderDirection) {
            this.orderDirection = orderDirection;
        }

        public Object getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(Object startIndex) {
            this.startIndex = startIndex;
        }

        public Object getPageSize() {
            return pageSize;
        }

        public void setPageSize(Object pageSize) {
            this.pageSize = pageSize;
        }

    }

    /**
     * Retrofit builds an implementation of this interface. The relative paths are resolved against
     * the base URL of the Retrofit instance from NetworkUtils.
     */
    interface StoreController {
        @GET("api/organizations/{orgId}/stores")
        Call<StoreResponse> getStores(@Path("orgId") long orgId,
                                      @Query("startIndex") Integer startIndex,
                                      @Query("pageSize") Integer pageSize,
                                      @Query("assignedTo") String assignedTo);

        /**
         * This uses the same endpoint as getStores, with the daysWithNoVisit filter added.
         */
        @GET("api/organizations/{orgId}/stores")
        Call<StoreResponse> getStoresWithNoVisits(@Path("orgId") long orgId,
                                                  @Query("startIndex") Integer startIndex,
                                                  @Query("pageSize") Integer pageSize,
                                                  @Query("assignedTo") String assignedTo,
                                                  @Query("daysWithNoVisit") int days);

        @GET("api/organizations/{orgId}/stores/activityStores")
        Call<StoreResponse> getActivityStores(@Path("orgId") long orgId,
                                              @Query("startIndex") Integer startIndex,
                                              @Query("pageSize") Integer pageSize,
                                              @Query("assignedTo") String assignedTo);

        /**
         * This overload adds activityUserId for loadActivityStores when the list is filtered to
         * one user.
         */
        @GET("api/organizations/{orgId}/stores/activityStores")
        Call<StoreResponse> getActivityStores(@Path("orgId") long orgId,
                                              @Query("startIndex") Integer startIndex,
                                              @Query("pageSize") Integer pageSize,
                                              @Query("assignedTo") String assignedTo,
                                              @Query("activityUserId") String activityUserId);

        @GET("api/organizations/{orgId}/stores/groupStores/{groupId}")
        Call<StoreResponse> getGroupStores(@Path("orgId") long orgId,
                                           @Path("groupId") long groupId,
                                           @Query("startIndex") Integer startIndex,
                                           @Query("pageSize") Integer pageSize,
                                           @Query("daysWithNoVisit") int[] daysWithNoVisit);

        @GET("api/organizations/{orgId}/stores/{storeId}/salesGoals")
        Call<List<SalesGoals>> getSalesGoalsData(@Path("orgId") long orgId,
                                                 @Path("storeId") long storeId);

        @GET("api/organizations/{orgId}/stores/{storeId}")
        Call<Store> getStoreById(@Path("orgId") long orgId,
                                 @Path("storeId") long storeId);

        /**
         * The StoreEditBody is serialized by the Retrofit instance's converter, and the response
         * body is not read.
         */
        @POST("api/organizations/{orgId}/stores/{storeId}/nonEssential/v2")
        Call<Void> updateStoreNonEssentialDetails(@Path("orgId") long orgId,
                                              @Path("storeId") long storeId,
                                              @Body StoreEditBody storeEditBody);

        @POST("api/organizations/{orgId}/stores/{storeId}/certifyStore/v2")
        Call<Void> certifyStore(@Path("orgId") long orgId,
                                              @Path("storeId") long storeId,
                                              @Body StoreEditBody storeEditBody);

        /**
         * Returns one counter per store for the given assignee, which loadVisitCounters matches by
         * store id.
         */
        @GET("api/organizations/{orgId}/stores/visitCounters")
        Call<List<VisitCounter>> getVisitCounters(@Path("orgId") long orgId,
                                                  @Query("assignedTo") String assignedTo);

        @GET("api/organizations/{orgId}/storeVisitEventTypes")
        Call<List<EventType>> getStoreVisitEventTypes(@Path("orgId") long orgId);
    }
}
