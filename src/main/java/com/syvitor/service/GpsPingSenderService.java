/*
 * Uploads queued GPS pings to the server on a 15-second loop for as long as the service is
 * started. A self-reposting Runnable on a Handler checks connectivity and the session, then
 * launches a PingTask. The task posts the head of GpsPingQueue once for each unsubmitted form in
 * progress, adding store distance and a geofence flag, or posts it once plainly when no such form
 * exists. The ping is popped only when every post succeeds. sentPingTimestamp and sentForms carry
 * partial progress between ticks. Leaving a store's geofence raises an EventBus event in the
 * foreground or a notification otherwise, and a 401 status triggers reAuthenticate.
 */
package com.syvitor.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.manager.StoreManager;
import com.syvitor.datastore.model.Store;
import com.syvitor.eventbus.GeoFenceEvent;
import com.syvitor.manager.AuthentManager;
import com.syvitor.manager.FormAlarmManager;
import com.syvitor.manager.LoginManager;
import com.syvitor.model.GpsPing;
import com.syvitor.model.GpsPingQueue;
import com.syvitor.model.Session;
import com.syvitor.model.TokenData;
import com.syvitor.model.form.FormKey;
import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class GpsPingSenderService extends Service {

    private static final String TAG = "GPS_PING_SENDER";
    /**
     * A Handler built without a looper binds to the thread that constructs the service, so
     * runnableCode runs there and the network work is handed to PingTask.
     */
    Handler handler = new Handler();
    // The head ping's timestamp and the forms it already reached, so a ping kept after a failed
    // post is sent again only to the forms that did not get it.
    private long sentPingTimestamp;
    private final Set<Long> sentForms = new HashSet<>();
    private final Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            pingLocations();
            // The next tick is scheduled as soon as the task is launched, not when it finishes. A
            // tick skipped for being offline or having no session still reposts.
            handler.postDelayed(runnableCode, 15000);
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.tag(TAG).d("onCreate");

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Timber.tag(TAG).d("onStartCommand");
        super.onStartCommand(intent, flags, startId);

        // Removing pending callbacks first means repeated starts keep a single 15-second loop.
        // Without this, each start would add another chain.
        handler.removeCallbacks(runnableCode);
        handler.post(runnableCode);
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here, so a null intent on restart does no harm.
        return START_STICKY;
    }

    /**
     * Returns null when the application object is unavailable, and pingLocations then skips the
     * tick.
     */
    private Session getSession() {
        SyviTorApplication app = (SyviTorApplication) getApplication();
        if (app != null) {
            Session session = app.getSession();
            return session;
        }

        Timber.tag(TAG).d("No App");
        return null;
    }

    private void pingLocations() {
        Timber.tag(TAG).d("pingLocations");

        if (!isOnline()) {
            Timber.tag(TAG).d("device is offline");
            return;
        }

        Session s = getSession();
        if (s == null) {
            Timber.tag(TAG).d("No Session");
            return;
        }

        // The application context is passed so the task does not hold onto the service itself.
        new PingTask(s, getApplicationContext()).execute();
    }

    private class PingTask extends AsyncTask<Void, Void, Boolean> {
        private final Session session;
        private final Context context;

        PingTask(Session session, Context context) {
            this.session = session;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = true;
            // The queue is only peeked here. A ping whose post fails stays at the head and is
            // retried on the next tick. An empty queue returns true without posting anything.
            GpsPing p = GpsPingQueue.getFirst(context);

            if (p != null) {
                result = postLocation(p, context);

                if (result) {
                    GpsPingQueue.pop(context);
                }
            }

            return result;
        }

        private boolean postLocation(GpsPing p, Context context) {
            // True only when every unsubmitted form in progress got this ping
            boolean sent = false;
            try {
                // With no form manager, neither the per-form posts nor the plain post is sent, and
                // false keeps the ping queued.
                if (SyviTorApplication.getInstance().getFormManager() == null) {
                    return false;
                }
                List<FormKey> formKeyList = SyviTorApplication.getInstance().getFormManager().getFormKeysInProgress(null);
                // A null or empty list skips straight to the plain POST below.
                if (formKeyList != null && formKeyList.size() > 0) {
                    boolean posted = false;
                    sent = true;
                    // A different head timestamp means a new ping, so the forms reached by the
                    // previous one are forgotten. For example, if forms 1, 2 and 3 are in progress
                    // and only form 2 fails, the next tick re-posts only form 2. The ping pops
                    // once that succeeds.
                    if (p.timestamp != sentPingTimestamp) {
                        sentPingTimestamp = p.timestamp;
                        sentForms.clear();
                    }
                    // Positions are stored as raw long bits because SharedPreferences has no
                    // double type. They are read once before the loop, so every form in this pass
                    // compares against the same previous position, even though the loop overwrites
                    // it.
                    double prevLat = Double.longBitsToDouble(SyviTorApplication.getInstance().getSharedPreferences("GPS_PING_SENDER", MODE_PRIVATE).getLong("latitude", 0));
                    double prevLong = Double.longBitsToDouble(SyviTorApplication.getInstance().getSharedPreferences("GPS_PING_SENDER", MODE_PRIVATE).getLong("longitude", 0));
                    for (FormKey formKey : formKeyList) {
                        // If every form is submitted, nothing is posted here and the plain
                        // POST below is sent instead.
                        if ("Submitted".equalsIgnoreCase(formKey.getStatus())) {
                            continue;
                        }
                        // A form already reached by this ping still marks the pass as posted, so
                        // the result is returned without falling back to the plain POST.
                        if (sentForms.contains(formKey.getId())) {
                            posted = true;
                            continue;
                        }
                        String url = RestQueue.getServiceUrl() + "/organizations/" + session.orgId + "/" + "gpsPingData";

                        Timber.tag(TAG).d(url);

                        HttpURLConnection connection;

                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestProperty("Content-Type", "application/json");
                        // The Authorization header is added only when logged in. Otherwise the
                        // request goes out without it.
                        if (AuthentManager.getInstance().isLoggedIn()) {
                            connection.setRequestProperty("Authorization", AuthentManager.getInstance().basicAuthentString());
                        }
                        // Opening the output stream starts the request, but the body is written
                        // only after the store and geofence fields are added below.
                        DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());

                        JSONObject data = new JSONObject();
                        data.put("latitude", p.latitude);
                        data.put("longitude", p.longitude);
                        data.put("timestamp", p.timestamp);
                        // org.json drops a key whose value is null, so a form with no store sends
                        // no storeId.
                        data.put("storeId", formKey.getStoreId());
                        Store store = null;
                        // The store is read from the local database. If it is missing, it is
                        // loaded and read again, and it may still be null, in which case
                        // insideGeofence is left out of the body.
                        if (formKey.getStoreId() != null) {
                            if (DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(formKey.getStoreId()) == null) {
                                StoreManager.loadStore(formKey.getStoreId());
                            }
                            store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(formKey.getStoreId());
                        }

                        if (store != null) {

                            Location storeLocation = new Location(store.getDisplayName());
                            storeLocation.setLatitude(store.getLatitude());
                            storeLocation.setLongitude(store.getLongitude());

                            Location locationCurrUser = new Location(SyviTorApplication.getInstance().getSession().userName);
                            Location prevLocationCurrUser = new Location("prevLocation");
                            prevLocationCurrUser.setLatitude(prevLat);
                            prevLocationCurrUser.setLongitude(prevLong);

                            locationCurrUser.setLatitude(p.latitude);
                            locationCurrUser.setLongitude(p.longitude);

                            // The current position becomes the previous one for the next ping, but
                            // only when a store is found.
                            SyviTorApplication.getInstance().getSharedPreferences("GPS_PING_SENDER", Context.MODE_PRIVATE)
                                    .edit()
                                    .putLong("latitude", Double.doubleToRawLongBits(p.latitude))
                                    .putLong("longitude", Double.doubleToRawLongBits(p.longitude))
                                    .apply();


                            double distance = locationCurrUser.distanceTo(storeLocation);
                            store.setDistanceFromUser(distance);
                            // Geofence radius is in feet, distances are in meters
                            if (store.getGeofence() != -1 && store.getDistanceFromUser() <= store.getGeofence() * 0.3048f) {
                                data.put("insideGeofence", true);
                            } else {
                                data.put("insideGeofence", false);

                                // Previous position was inside the geofence: the user is leaving it
                                if (prevLocationCurrUser.distanceTo(storeLocation) <= store.getGeofence() * 0.3048f) {
                                    // Only one of the two is used: an EventBus event while the app
                                    // is in the foreground, or a system notification otherwise.
                                    if (FormAlarmManager.appInForeground) {
                                        EventBus.getDefault().post(new GeoFenceEvent(store.getId(), formKey.getFormId()));
                                    } else {
                                        showLeavingGeoFenceNotification(store.getDisplayName(), (int) store.getId(), formKey.getFormId(), context);
                                    }
                                }
                            }
                        }
                        Timber.tag(TAG).d(data.toString());

                        // writeBytes writes one byte per char, keeping only the low eight bits of
                        // each.
                        dataOutputStream.writeBytes(data.toString());
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        try {
                            // HttpURLConnection throws here for error statuses. Catching the
                            // exception lets the status code still be checked below.
                            InputStream is = connection.getInputStream();
                            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                            String line;
                            StringBuilder response = new StringBuilder();
                            while ((line = rd.readLine()) != null) {
                                response.append(line);
                            }
                            Timber.tag(TAG).d(response.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Timber.tag(TAG).d("response (" + connection.getResponseCode() + "): " + connection.getResponseMessage());
                        // After re-authenticating, the form still counts as failed, so it is
                        // re-posted on the next tick with the new token.
                        if (connection.getResponseCode() == 401) {
                            reAuthenticate();
                        }
                        connection.disconnect();
                        // Any status below 300 counts as sent. The ping counts as sent only if
                        // every form got it.
                        if (connection.getResponseCode() < 300) {
                            sentForms.add(formKey.getId());
                        } else {
                            sent = false;
                        }
                        posted = true;
                    }
                    // posted stays false only when every form is submitted, and control then falls
                    // through to the plain POST.
                    if (posted) {
                        return sent;
                    }
                }


                // No unsubmitted form in progress: only the position and timestamp are sent.
                String url = RestQueue.getServiceUrl() + "/organizations/" + session.orgId + "/" + "gpsPingData";

                Timber.tag(TAG).d(url);

                HttpURLConnection connection;

                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Content-Type", "application/json");
                if (AuthentManager.getInstance().isLoggedIn()) {
                    connection.setRequestProperty("Authorization", AuthentManager.getInstance().basicAuthentString());
                }
                DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());

                JSONObject data = new JSONObject();
                data.put("latitude", p.latitude);
                data.put("longitude", p.longitude);
                data.put("timestamp", p.timestamp);

                Timber.tag(TAG).d(data.toString());

                dataOutputStream.writeBytes(data.toString());
                dataOutputStream.flush();
                dataOutputStream.close();
                try {
                    InputStream is = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    String line;
                    StringBuilder response = new StringBuilder();
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                    Timber.tag(TAG).d(response.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    // Here a failure to read the response also triggers re-authentication, on top
                    // of the 401 check below.
                    reAuthenticate();
                }
                Timber.tag(TAG).d("response (" + connection.getResponseCode() + "): " + connection.getResponseMessage());
                if (connection.getResponseCode() == 401) {
                    reAuthenticate();
                }
                connection.disconnect();
                // Any status below 300 pops the ping. Anything else leaves it queued.
                return connection.getResponseCode() < 300;
            } catch (IOException | JSONException e) {
                // Network or JSON failures return false, so the ping stays queued.
                sent = false;
                e.printStackTrace();
            }

            return sent;
        }

        /**
         * Runs synchronously on the task's background thread. It first sets the basic auth string
         * as the token and rebuilds the network utilities so the reauthenticate call carries it.
         * On a 200 status, the response body becomes the new token, which is saved, and the
         * utilities are rebuilt again so later calls use it. Any other status or any exception
         * returns false. Callers in this class ignore the result.
         */
        public Boolean reAuthenticate() {

            try {
                TokenData.getInstance().setToken(AuthentManager.getInstance().basicAuthentString());
                NetworkUtils.setNetwokUtils();
                Call<ResponseBody> call = NetworkUtils.getRetrofitInstance().create(LoginManager.AuthenticationController.class).reauthenticate();
                Response<ResponseBody> responseBodyResponse = call.execute();
                if (200 != responseBodyResponse.code()) {
                    return false;
                }

                ResponseBody authResponse = responseBodyResponse.body();

                String authToken = authResponse.string();

                TokenData.getInstance().setToken(authToken);
                AuthentManager.getInstance().saveToken(authToken);
                NetworkUtils.setNetwokUtils();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;

            }

        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (!result) {
                Timber.tag(TAG).e("failed to ping the server");
            } else {
                Timber.tag(TAG).d("Server pinged");
            }
        }
    }

    /**
     * Builds a leave-geofence reminder. Tapping it, or pressing "Go to form", opens LoginActivity
     * with the form and store extras and a RUNNING_FORM action. "Dismiss" sends a DISMISS
     * broadcast to FormAlarmManager with the same extras.
     */
    private synchronized void showLeavingGeoFenceNotification(String name, int storeId, long formId, Context context) {
        Timber.tag(TAG).d("showLeavingGeoFenceNotification() called with: storeId = [" + storeId + "], formId = [" + formId + "]");
        NotificationManager notificationManager = (NotificationManager) SyviTorApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);

        Intent runningForm = new Intent(SyviTorApplication.getInstance(), LoginActivity.class);
        runningForm.putExtra("FORM_ID", formId);
        runningForm.putExtra("STORE_NAME", name);
        runningForm.putExtra("STORE_ID", storeId);
        runningForm.putExtra("ACTION", "RUNNING_FORM");
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older versions use CLEAR_TOP
        // instead.
        if (Build.VERSION.SDK_INT > 10) {
            runningForm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            runningForm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The parent stack of LoginActivity is added under the intent, so back navigation from the
        // opened screen follows the declared parents.
        TaskStackBuilder mTaskStackBuilder = TaskStackBuilder.create(SyviTorApplication.getInstance());
        mTaskStackBuilder.addParentStack(LoginActivity.class);
        mTaskStackBuilder.addNextIntent(runningForm);
        final PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= 30) { // Android R | API 30

            // Use FLAG_IMMUTABLE for declared Intents.

            pendingIntent = mTaskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {

            // Fixed request codes, 0 here and 1 for dismiss, with FLAG_UPDATE_CURRENT mean the
            // latest notification's extras replace those of any earlier one.
            pendingIntent = mTaskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        }


        Intent dismiss = new Intent(SyviTorApplication.getInstance(), FormAlarmManager.class);
        dismiss.setAction("DISMISS");
        dismiss.putExtra("FORM_ID", formId);
        dismiss.putExtra("STORE_NAME", name);
        dismiss.putExtra("STORE_ID", storeId);

        final PendingIntent pendingDismiss;
        if (Build.VERSION.SDK_INT >= 30) { // Android R | API 30
            // Use FLAG_IMMUTABLE for declared Intents.
            pendingDismiss = PendingIntent.getBroadcast(SyviTorApplication.getInstance(), 1, dismiss, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingDismiss = PendingIntent.getBroadcast(SyviTorApplication.getInstance(), 1, dismiss, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        String title = getString(R.string.reminder);
        String body = getString(R.string.form_submit_gps_warning, name);

        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(SyviTorApplication.getInstance())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setSound(defaultRingtoneUri)
                .addAction(new NotificationCompat.Action(0, "Dismiss", pendingDismiss))
                .addAction(new NotificationCompat.Action(0, "Go to form ", pendingIntent));
        // Channels are required from Android O. Repeating the call with the same id does not
        // create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("SYVITOR_CHANNEL_ID", "Mobile Insight", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notification.setChannelId("SYVITOR_CHANNEL_ID");
        }
        // The fixed id 0 makes each new reminder replace the one currently shown.
        notificationManager.notify(0, notification.build());
    }


    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        // No active network counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This stops further ticks, but a PingTask that is already running finishes on its own.
        handler.removeCallbacks(runnableCode);
    }
}
