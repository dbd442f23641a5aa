package com.syvitor.datastore.manager;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Metric;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Loads the signed-in user's metrics (the home screen's card and MetricsSummaryFragment) into the
 * DataStore and reports through the LOAD_METRICS_DATA MIEvent.
 */
public class MetricsManager {

    /**
     * The metrics are stored before the success event is posted, so listeners read the new list
     * from the DataStore. A 401 posts only AuthorizationError.
     */
    public static synchronized void loadMetrics() {
        Call<List<Metric>> call = NetworkUtils.getRetrofitInstance().create(MetricsController.class).getMetrics(SyviTorApplication.getInstance().getSession().orgId);
        Response<List<Metric>> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new MIEvent("LOAD_METRICS_DATA", e.getMessage(), true));
            return;
        }

        if (response.code() == 200) {
            DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getMetricsDao().create(response.body());
            EventBus.getDefault().post(new MIEvent("LOAD_METRICS_DATA"));
        } else if (response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
        } else {
            String defaultErrorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new MIEvent("LOAD_METRICS_DATA", defaultErrorMessage, true, response.code()));
        }
    }

    interface MetricsController {

        @GET("api/organizations/{orgId}/metrics")
        Call<List<Metric>> getMetrics(@Path("orgId") long orgId);
    }
}
