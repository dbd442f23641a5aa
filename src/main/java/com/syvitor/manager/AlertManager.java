/*
 * Reads and writes an organization's alert settings through a Retrofit interface. Each call runs
 * as a background AbstractTask, whose result reaches the manager's listeners under
 * GET_ALERT_CONFIG or SUBMIT_ALERT_CONFIG. A fetch saves the returned settings into the Alerts
 * singleton before it reports success. A submit posts the alert flags and email as a JSON body.
 * Both run on AsyncTask's thread pool, so several calls can be in flight at once.
 */
package com.syvitor.manager;

import android.content.Context;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.service.ServiceException;
import com.syvitor.utils.Alerts;
import com.syvitor.utils.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class AlertManager extends AbstractManager {

    /**
     * Both endpoints share one URL under the session's organization. GET returns Alerts, and POST
     * sends the raw JSON body built in submitAlertConfigAsync.
     */
    interface AlertsController {

        @GET("api/organizations/{orgId}/alerts/config")
        Call<Alerts> getAlertsConfiguration(@Path("orgId") long orgId);

        @POST("api/organizations/{orgId}/alerts/config")
        Call<Void> updateAlertsConfiguration(@Path("orgId") long orgId, @Body RequestBody body);

    }


    public AlertManager(Context context){
        super(context);
    }
    public void getAlertConfigAsync(){
        AbstractTask<Void, Response> task = new AbstractTask<Void, Response>(this, GET_ALERT_CONFIG) {

            @Override
            protected Response doInBackground(Void... params) {
                // A proxy is created per call, and orgId is read from the current session, which
                // must exist.
                AlertsController controller = NetworkUtils.getRetrofitInstance().create(AlertsController.class);
                Call<Alerts> call = controller.getAlertsConfiguration(SyviTorApplication.getInstance().
                        getSession().orgId);

                Alerts alerts = null;
                retrofit2.Response<Alerts> response = null;
                try {
                    // execute blocks, which is fine in doInBackground. An IOException means there
                    // is no HTTP response, and it becomes the default error message.
                    response = call.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    return new Response(new ServiceException(context, R.string.default_error_message));
                }
                // Only exactly 200 counts as success; a 204, for example, falls through to the
                // default error below.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    alerts = response.body();

                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // A 401 is passed with an empty message, so AbstractTask reports
                    // HTTP_UNAUTHORIZED to the listeners.
                    return new Response(new ServiceException("",HttpURLConnection.HTTP_UNAUTHORIZED));
                } else {
                    return new Response(new ServiceException(context, R.string.default_error_message));
                }

                // Cancellation is checked after the request but before saving, so a cancelled
                // fetch leaves the stored settings untouched. AsyncTask then calls onCancelled,
                // which reports taskCancelled in place of a result.
                if (isCancelled()) {
                    return new Response(false);
                }
                // The settings go into the Alerts singleton, and success is reported as a boolean
                // rather than the object itself.
                Alerts.getInstance().save(alerts);
                return new Response(true);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void submitAlertConfigAsync(final Alerts alerts) {
        AbstractTask<Void, Response> task = new AbstractTask<Void, Response>(this, SUBMIT_ALERT_CONFIG) {

            @Override
            protected Response doInBackground(Void... params) {

                // The keys are the JSON field names the POST body uses; each is filled from the
                // matching getter on the given Alerts.
                Map<String, Object> jsonMap = new ArrayMap<>();
                jsonMap.put("complianceAlert", alerts.isComplianceAlert());
                jsonMap.put("contributionUnder75Alert", alerts.isContributionUnder75Alert());
                jsonMap.put("email", alerts.getEmail());
                jsonMap.put("groupVisitCompletedAlert", alerts.isGroupVisitCompletedAlert());
                jsonMap.put("groupVisitScheduledAlert", alerts.isGroupVisitScheduledAlert());
                jsonMap.put("outOfOfficeAlert", alerts.isOutOfOfficeAlert());
                jsonMap.put("storeVisitAlert", alerts.isStoreVisitAlert());
                jsonMap.put("taskAlert", alerts.isTaskAlert());

                JSONObject parameter = new JSONObject(jsonMap);
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                // The body is the JSON text encoded as UTF-8 with a JSON content type.
                RequestBody body = RequestBody.create(JSON, parameter.toString());

                AlertsController controller = NetworkUtils.getRetrofitInstance().create(AlertsController.class);
                Call<Void> call = controller.updateAlertsConfiguration(SyviTorApplication.getInstance().
                        getSession().orgId, body);
                retrofit2.Response<Void> response;
                try {
                    response = call.execute();
                } catch (IOException e) {
                    return new Response(new ServiceException(context.getString(R.string.default_error_message)));
                }
                // Only 200 is success. Every other status, 401 included, becomes the generic error
                // message without its status code.
                if (HttpURLConnection.HTTP_OK == response.code()) {
                    return new Response(true);
                } else {
                    // Returning null makes AbstractTask's onPostExecute notify nobody; for a
                    // cancelled task, onCancelled reports instead.
                    if (isCancelled()) {
                        return null;
                    }
                    return new Response(new ServiceException(context.getString(R.string.default_error_message)));
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
