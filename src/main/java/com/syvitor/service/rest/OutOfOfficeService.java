/*
 * Loads, creates, updates and deletes out-of-office entries and their types on the backend, and
 * mirrors them in the local DataStore. Results go to the caller's pair of MutableLiveData objects.
 * Each network method builds a Retrofit proxy from NetworkUtils, enqueues one request and posts to
 * either success or error. postValue lets that happen on any thread. Local database writes happen
 * inside the response callbacks, after the server accepts the change, while the plain getters read
 * the database synchronously. The list load pages through results with a chain of
 * OutOfOfficeEventListCallback instances that share one growing list.
 */
package com.syvitor.service.rest;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.OutOfOfficeEvent;
import com.syvitor.service.rest.model.OutOfOffice;
import com.syvitor.service.rest.model.OutOfOfficeListResponse;
import com.syvitor.service.rest.model.OutOfOfficeModel;
import com.syvitor.service.rest.model.OutOfOfficeType;
import com.syvitor.utils.DateUtils;
import com.syvitor.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OutOfOfficeService extends NetworkService {

    public void loadOutOfOfficeList(final long startDateMilli, final long endDateMilli,
                                    MutableLiveData<Boolean> success, MutableLiveData<String> error) {
        // Shared by every callback in the page chain; it grows across requests and is written to
        // the database only when the last page arrives.
        List<OutOfOfficeEvent> events = new ArrayList<>();
        // Requests the first page: startIndex 1 (indices are one-based here), page size 100, the
        // session's user, and the date range in the server format. The callback's starting total
        // of 1 is replaced by the first response's row count.
        NetworkUtils.getRetrofitInstance().create(VisionRetrofitService.class)
                .getOutOfOfficeList(orgId, 1, SyviTorApplication.getInstance().getSession().userId,
                        DateUtils.dateLongToString(startDateMilli, DateUtils.SERVER_DATE_FORMAT),
                        DateUtils.dateLongToString(endDateMilli, DateUtils.SERVER_DATE_FORMAT), null, 100)
                .enqueue(new OutOfOfficeEventListCallback(startDateMilli, endDateMilli, 1,
                        1, events, success, error));

    }

    /**
     * Reads from the local DataStore only; no request is made.
     */
    public List<OutOfOfficeEvent> getOutOfOfficeEventList() {
        return this.dataStore.getCalendarEventDao().getAvailableEvents();
    }

    public OutOfOfficeEvent getOutOfOfficeEventById(int eventId) {
        return dataStore.getCalendarEventDao().getAvailableCalendarEventById(eventId);
    }

    public List<OutOfOfficeEvent> getOutOfOfficeEventListBetween(long startTimeMills, long endTimeMills) {
        return dataStore.getCalendarEventDao().getCalendarEventsBetween(startTimeMills, endTimeMills);
    }

    public void createOutOfOfficeItem(OutOfOfficeModel outOfOfficeEvent, MutableLiveData<Response<JsonObject>> success,
                                      MutableLiveData<String> error) {
        // Sets this service's userId on the caller's model before sending, so the caller's object
        // is changed as well.
        outOfOfficeEvent.setUserId(userId);

        NetworkUtils.getRetrofitInstance().create(VisionRetrofitService.class).createOutOfOfficeItem(orgId, outOfOfficeEvent)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Posts the whole Response rather than the body, so observers can read
                            // the status and headers; nothing is stored locally for a new item.
                            success.postValue(response);
                        } else {
                            // A non-2xx code or an empty body becomes the text from
                            // getNetworkErrorMessage; for example, a 201 with no body posts
                            // "Already created".
                            error.postValue(getNetworkErrorMessage(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A transport failure, such as no connection, posts the Throwable's
                        // message, which may be null.
                        error.postValue(t.getMessage());
                    }
                });
    }

    public void loadOutOfOfficeById(int outOfOfficeId, MutableLiveData<OutOfOfficeEvent> success,
                                    MutableLiveData<String> error) {

        NetworkUtils.getRetrofitInstance().create(VisionRetrofitService.class).getOutOfOfficeById(orgId, outOfOfficeId)
                .enqueue(new Callback<OutOfOffice>() {
                    @Override
                    public void onResponse(Call<OutOfOffice> call, Response<OutOfOffice> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The API model is converted to the local entity type but not saved.
                            success.postValue(new OutOfOfficeEvent(response.body()));
                        } else {
                            error.postValue(getNetworkErrorMessage(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<OutOfOffice> call, Throwable t) {
                        error.postValue(t.getMessage());
                    }
                });
    }

    public void updateOutOfficeItem(int outOfOfficeId, OutOfOfficeModel outOfOfficeEvent,
                                    MutableLiveData<Integer> success, MutableLiveData<String> error) {
        // Like create, this sets this service's userId on the caller's model.
        outOfOfficeEvent.setUserId(userId);
        NetworkUtils.getRetrofitInstance().create(VisionRetrofitService.class)
                .updateOutOfOfficeItem(orgId, outOfOfficeId, outOfOfficeEvent).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // With a Void body, Retrofit's body() is null, so in practice this passes only on
                // status 200. Another 2xx, such as 204, goes to the error branch and posts "No
                // Content".
                if ((response.isSuccessful() && response.body() != null) || response.code() == 200) {
                    // The local copy is touched only after the server accepts the update, and the
                    // DAO receives only the id.
                    dataStore.getCalendarEventDao().updateAvailableCalendarEvent(outOfOfficeId);
                    // Posts the literal 200, not the response code.
                    success.postValue(200);
                } else {
                    error.postValue(getNetworkErrorMessage(response.code()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                error.postValue(t.getMessage());
            }
        });
    }

    public void deleteOutOfOfficeItem(int outOfOfficeId, MutableLiveData<String> success, MutableLiveData<String> error) {
        NetworkUtils.getRetrofitInstance().create(VisionRetrofitService.class)
                .deleteOutOfOfficeItem(orgId, outOfOfficeId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if ((response.isSuccessful() && response.body() != null) || response.code() == 200) {
                    // Uses the same success rule as update; on success, the local event with this
                    // id is removed before observers are told.
                    dataStore.getCalendarEventDao().removeCalendarEvent(outOfOfficeId);
                    success.postValue("Success");
                } else {
                    error.postValue(getNetworkErrorMessage(response.code()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                error.postValue(t.getMessage());
            }
        });
    }

    public void loadOutOfOfficeType(final int outOfOfficeId, MutableLiveData<OutOfOfficeType> success,
                                    MutableLiveData<String> error) {

        // Fetches one type by id; unlike the list below, nothing is cached locally.
        NetworkUtils.getRetrofitInstance().create(VisionRetrofitService.class).getOutOfOfficeType(orgId, outOfOfficeId)
                .enqueue(new Callback<OutOfOfficeType>() {
                    @Override
                    public void onResponse(Call<OutOfOfficeType> call, Response<OutOfOfficeType> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            success.postValue(response.body());
                        } else {
                            error.postValue(getNetworkErrorMessage(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<OutOfOfficeType> call, Throwable t) {
                        error.postValue(t.getMessage());
                    }
                });
    }

    public void loadOutOfOfficeTypeList(MutableLiveData<List<OutOfOfficeType>> success, MutableLiveData<String> error) {

        NetworkUtils.getRetrofitInstance().create(VisionRetrofitService.class).getOutOfOfficeTypeList(orgId)
                .enqueue(new Callback<List<OutOfOfficeType>>() {
                    @Override
                    public void onResponse(Call<List<OutOfOfficeType>> call, Response<List<OutOfOfficeType>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // An empty list is neither cached nor posted, so neither observer
                            // fires for it.
                            if(response.body().size() > 0){
                                // Cached before posting, so loadOutOfOfficeEventTypes can serve
                                // the types later without a request.
                                dataStore.getOutOfOfficeEventTypeDao().create(response.body());
                                success.postValue((response.body()));
                            }
                        } else {
                            error.postValue(getNetworkErrorMessage(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<OutOfOfficeType>> call, Throwable t) {
                        error.postValue(t.getMessage());
                    }
                });
    }

    public List<OutOfOfficeType> loadOutOfOfficeEventTypes() {
            return dataStore.getOutOfOfficeEventTypeDao().getEventTypes();
    }

    /**
     * Handles one page of the out-of-office list. If more rows remain, it enqueues the next page
     * with a new instance carrying the advanced startIndex, the latest total, and the same event
     * list and success and error targets.
     */
    class OutOfOfficeEventListCallback implements Callback<OutOfOfficeListResponse> {

        private int startIndex;
        private int totalItemCount;

        long startDateMilli;
        long endDateMilli;
        MutableLiveData<String> error;
        MutableLiveData<Boolean> success;
        List<OutOfOfficeEvent> outOfOfficeEvents;

        OutOfOfficeEventListCallback(final long startDateMilli, final long endDateMilli, int startIndex, int totalItemCount,
                                     List<OutOfOfficeEvent> outOfOfficeEvents,
                                     MutableLiveData<Boolean> success, MutableLiveData<String> error) {
            this.startDateMilli = startDateMilli;
            this.endDateMilli = endDateMilli;
            this.startIndex = startIndex;
            this.totalItemCount = totalItemCount;
            this.success = success;
            this.error = error;
            this.outOfOfficeEvents = outOfOfficeEvents;
        }

        @Override
        public void onResponse(Call<OutOfOfficeListResponse> call, Response<OutOfOfficeListResponse> response) {
            if (response.isSuccessful()) {
                // Each page replaces the running total with the server's total row count, so the
                // stop test uses the latest count.
                totalItemCount = response.body().getTotalRowCount();
                // Must match the page size of 100 in the requests. Example: with 250 rows, pages
                // start at 1, 101 and 201; after the third page startIndex is 301, above 250,
                // so the list is stored.
                startIndex += 100;

                // convert API models to entity models for saving to database
                for (OutOfOffice outOfOffice : response.body().getList()) {
                    outOfOfficeEvents.add(new OutOfOfficeEvent(outOfOffice));
                }

                // check if there are more items to retrieve
                if (startIndex <= totalItemCount) {
                    // Each page formats the same date range again, so every request asks for the
                    // same window; only startIndex moves.
                    NetworkUtils.getRetrofitInstance().create(VisionRetrofitService.class)
                            .getOutOfOfficeList(orgId, startIndex, SyviTorApplication.getInstance().getSession().userId,
                                    DateUtils.dateLongToString(startDateMilli, DateUtils.SERVER_DATE_FORMAT),
                                    DateUtils.dateLongToString(endDateMilli, DateUtils.SERVER_DATE_FORMAT), null, 100)
                            .enqueue(new OutOfOfficeEventListCallback(startDateMilli, endDateMilli, startIndex, totalItemCount,
                                    outOfOfficeEvents, success, error));
                } else {
                    // store events to database
                    dataStore.getCalendarEventDao().createAvailable(outOfOfficeEvents);
                    // Observers receive true only after every page has been fetched and stored.
                    success.postValue(true);
                }

            } else {
                // A failed page ends the chain: events gathered from earlier pages are not stored,
                // and success is never posted.
                error.postValue(getNetworkErrorMessage(response.code()));
            }
        }

        @Override
        public void onFailure(Call<OutOfOfficeListResponse> call, Throwable t) {
            // A transport failure on any page ends the chain the same way, with nothing written to
            // the database.
            error.postValue(t.getMessage());
        }
    }

}
