/*
 * Fetches the time zone list from the api/timezones endpoint through a Retrofit instance from
 * NetworkUtils. It stores the list with the DataStore time zone DAO of the inherited userId and
 * then posts a TimezoneEvent on the default EventBus.
 */
package com.syvitor.service.rest;

import com.syvitor.datastore.DataStore;
import com.syvitor.eventbus.TimezoneEvent;
import com.syvitor.service.rest.model.TimeZoneData;
import com.syvitor.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TimeZoneService extends NetworkService {
    public TimeZoneService() {
    }

    public void loadTimezones() {
        Retrofit retrofit = NetworkUtils.getRetrofitInstance();
        VisionRetrofitService retrofitService = retrofit.create(VisionRetrofitService.class);

        Call<List<TimeZoneData>> call = retrofitService.getTimeZones();

        // enqueue runs the call asynchronously, so loadTimezones returns before any data is saved.
        call.enqueue(new Callback<List<TimeZoneData>>() {
            @Override
            public void onResponse(Call<List<TimeZoneData>> call, Response<List<TimeZoneData>> response) {
                // An unsuccessful response or an empty body saves nothing and posts no event.
                if (response.isSuccessful() && response.body() != null) {
                    DataStore.getInstance(userId).getTimeZoneDao().saveTimezones(response.body());
                    EventBus.getDefault().post(new TimezoneEvent(1));
                }
            }

            // A failure is ignored, so listeners get no event for it either.
            @Override
            public void onFailure(Call<List<TimeZoneData>> call, Throwable t) {
            }
        });
    }
}
