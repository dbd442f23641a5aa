/*
 * Syncs GPS ping data with the server. One loader saves the org's ping configuration, the other
 * saves the ping list into the session user's DataStore, and one upload sends a single ping. The
 * two loaders post no events and return quietly on any failure, leaving stored data untouched. The
 * upload reports through an MIEvent keyed STORE_GPS_PING, carrying the exception message or the
 * status code on failure.
 */
package com.syvitor.datastore.manager;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.GpsPing;
import com.syvitor.datastore.model.GpsPingConfig;
import com.syvitor.eventbus.MIEvent;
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
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class GpsPingManager {

    /**
     * Static synchronized. The stored config is replaced through setConfig only when the reply is
     * exactly 200.
     */
    public static synchronized void loadGpsConfig() {
        Call<GpsPingConfig> configCall = NetworkUtils.getRetrofitInstance().create(GpsPingController.class).getGpsPingConfig(SyviTorApplication.getInstance().getSession().orgId);

        Response<GpsPingConfig> configResponse;

        try {
            configResponse = configCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Any code other than 200 returns here without posting an event, so the stored config
        // keeps its old value.
        if (configResponse.code() != 200) {
            SyviTorApplication.getInstance().getString(R.string.default_error_message);
            return;
        }

        GpsPingConfig gpsPingConfig = configResponse.body();
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGpsPingDao().setConfig(gpsPingConfig);
    }

    /**
     * Not synchronized. A 200 reply's list is handed to the DAO's create, and any failure simply
     * returns.
     */
    public static void loadGpsData() {
        Call<List<GpsPing>> gpsPingsCall = NetworkUtils.getRetrofitInstance().create(GpsPingController.class).gpsPingRead(SyviTorApplication.getInstance().getSession().orgId);

        Response<List<GpsPing>> gpsPingResponse;
        try {
            gpsPingResponse = gpsPingsCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (gpsPingResponse.code() != 200) {
            SyviTorApplication.getInstance().getString(R.string.default_error_message);
            return;
        }

        List<GpsPing> results = gpsPingResponse.body();
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGpsPingDao().create(results);
    }

    /**
     * Sends one ping with only its timestamp, latitude and longitude under those JSON keys.
     */
    public void storeGpsPing(GpsPing gpsPing) {
        long orgId = SyviTorApplication.getInstance().getSession().orgId;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", gpsPing.getTimestamp());
        params.put("latitude", gpsPing.getLatitude());
        params.put("longitude", gpsPing.getLongitude());

        // The body has the form {"timestamp":…,"latitude":…,"longitude":…}; HashMap gives no key
        // order, which JSON objects do not need.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());

        Response<Void> response = null;

        Call<Void> call = NetworkUtils.getRetrofitInstance().create(GpsPingController.class).storeGpsPingDataFromDevices(orgId, requestBody);
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null", so the event
            // never carries a null string.
            EventBus.getDefault().post(new MIEvent("STORE_GPS_PING", String.valueOf(e.getMessage()), true));
            return;
        }

        if (response.code() < 200 || response.code() > 299) {
            // Any 2xx code counts as success. A 500 reply posts the text "500" as the error.
            EventBus.getDefault().post(new MIEvent("STORE_GPS_PING", String.valueOf(response.code()), true));
            return;
        }

        // On success the event carries only the key.
        EventBus.getDefault().post(new MIEvent("STORE_GPS_PING"));
    }

    interface GpsPingController {
        @GET("api/organizations/{orgId}/gpsPingConfig")
        Call<GpsPingConfig> getGpsPingConfig(@Path("orgId") long orgId);

        @GET("api/organizations/{orgId}/gpsPingRead")
        Call<List<GpsPing>> gpsPingRead(@Path("orgId") long orgId);

        /**
         * Pings are POSTed to gpsPingData, while reads use the separate gpsPingRead path.
         */
        @POST("api/organizations/{orgId}/gpsPingData")
        Call<Void> storeGpsPingDataFromDevices(@Path("orgId") long orgId, @Body RequestBody gpsPingObject);
    }
}
