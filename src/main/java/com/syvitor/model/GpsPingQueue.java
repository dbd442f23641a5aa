/*
 * Keeps a first-in first-out queue of GpsPing fixes, stored as one Gson JSON array in the default
 * shared preferences. Each pushed fix is also used to warn when the user leaves the geofence of a
 * store whose form is still in progress. Every public queue operation locks on LIST_KEY, rereads
 * the whole list, changes it and writes it back with commit, so concurrent push and pop calls in
 * this process do not lose entries. push runs the geofence check first, then adds the fix only if
 * the session allows GPS pings; consumers drain the queue with getFirst or pop, which return null
 * when it is empty.
 */
package com.syvitor.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.eventbus.GeoFenceEvent;
import com.syvitor.manager.FormAlarmManager;
import com.syvitor.model.form.FormKey;
import com.syvitor.service.HttpService;
import com.syvitor.ui.authentication.LoginActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class GpsPingQueue {
    /**
     * Serves both as the preference key and as the lock object for every queue operation.
     */
    private static final String LIST_KEY = "GPS_PING_LIST";



    /**
     * Reads the whole stored list just to test for a first element; the nested lock taken in
     * getFirst is reentrant.
     */
    public static boolean isEmpty(Context context) {
        synchronized (LIST_KEY) {
            return getFirst(context) == null;
        }
    }

    public static void push(GpsPing value, Context context) {
        synchronized (LIST_KEY) {

            // The geofence check runs before the permission test, so leaving alerts still fire
            // when pings are not allowed and nothing is queued.
            promptLeavingGeofence(value, context);

            if (!SyviTorApplication.getInstance().getSession().gpsPingAllowed)
                return;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            List<GpsPing> list = getList(prefs);
            list.add(value);

            Timber.tag("GPS_").e("push: lat:" + value.latitude + " long:" + value.longitude + " q_size:" + list.size());

            // commits the new value
            saveList(prefs, list);
        }
    }

    /**
     * For each unsubmitted form in progress, compares the previous stored fix with the current one
     * against the form's store; an alert is raised only when the user moves from inside that
     * store's fence to outside it.
     */
    private static void promptLeavingGeofence(GpsPing currentLocation, Context context) {

        // The last fix is kept as raw double bits in longs; a missing key reads as 0 bits, which
        // is 0.0.
        SharedPreferences sharedpreferences = SyviTorApplication.getInstance().getSharedPreferences("GPS_LOCATION_STORE", Context.MODE_PRIVATE);
        double prevLatitude = Double.longBitsToDouble(sharedpreferences.getLong("latitude", 0L));
        double prevLongitude = Double.longBitsToDouble(sharedpreferences.getLong("longitude", 0L));

        // The current fix is saved before any check, so the next push compares against it even if
        // this call returns early.
        SyviTorApplication.getInstance().getSharedPreferences("GPS_LOCATION_STORE", Context.MODE_PRIVATE)
                .edit()
                .putLong("latitude", Double.doubleToRawLongBits(currentLocation.latitude))
                .putLong("longitude", Double.doubleToRawLongBits(currentLocation.longitude)).apply();

        // 0,0 means there is no earlier fix, so no alert is raised; a real fix at exactly 0,0 is
        // treated the same way.
        if (prevLatitude == 0.0 && prevLongitude == 0.0) {
            return;
        }
        Location prevLocation = new Location("prevLocation");
        prevLocation.setLatitude(prevLatitude);
        prevLocation.setLongitude(prevLongitude);

        if (SyviTorApplication.getInstance().getFormManager() != null) {
            Timber.tag("GPS_").e("recordLocation: lat:" + currentLocation.latitude + " long:" + currentLocation.longitude);
            // getFormKeysInProgress(null) supplies the forms to check; forms with status
            // Submitted, in any case, are skipped.
            List<FormKey> formKeysList = SyviTorApplication.getInstance().getFormManager().getFormKeysInProgress(null);
            if (formKeysList != null && formKeysList.size() > 0) {
                for (FormKey formKey : formKeysList) {
                    com.syvitor.datastore.model.Store store = null;
                    if (!"Submitted".equalsIgnoreCase(formKey.getStatus())) {

                        // When the store is not cached locally, a LOAD_STORE_BY_ID job is
                        // requested and the lookup is repeated; if it still finds nothing, this
                        // form is skipped for this fix.
                        if (formKey.getStoreId() != null) {
                            if (DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(formKey.getStoreId()) == null) {
                                HttpService.doWork(context, "LOAD_STORE_BY_ID", formKey.getStoreId().intValue());
                            }
                            store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(formKey.getStoreId());
                        }
                        if (store != null) {
                            Location location = new Location(store.getDisplayName());
                            location.setLatitude(store.getLatitude());
                            location.setLongitude(store.getLongitude());
                            Timber.tag("GPS_").e("recordLocation: store:" + store.getStoreName() + " lat:" + location.getLatitude() + " long:" + location.getLongitude());
                            Location current = new Location(SyviTorApplication.getInstance().getSession().userName);
                            current.setLatitude(currentLocation.latitude);
                            current.setLongitude(currentLocation.longitude);
                            store.setDistanceFromUser(current.distanceTo(location));
                            // Only stores with a positive fence are checked. getGeofence is in
                            // feet and distanceTo returns meters, so the fence is converted with
                            // 0.3048: 500 ft becomes 152.4 m.
                            if (store.getGeofence() > 0) {
                                double geoFenceInMeters = store.getGeofence() * 0.3048f;
                                double distanceInMeters = store.getDistanceFromUser();
                                // the user is now outside the fence but the previous location was inside it
                                if (distanceInMeters >= geoFenceInMeters) {
                                    // With a 152.4 m fence, a previous fix 100 m away and a
                                    // current one 200 m away raise an alert; a previous fix 180 m
                                    // away does not.
                                    if (prevLocation.distanceTo(location) <= geoFenceInMeters) {
                                        // In the foreground, a GeoFenceEvent is posted to the
                                        // default EventBus; otherwise a system notification is
                                        // shown.
                                        if (FormAlarmManager.appInForeground) {
                                            EventBus.getDefault().post(new GeoFenceEvent(store.getId(), formKey.getFormId()));
                                        } else {
                                            showLeavingGeoFenceNotification(store.getDisplayName(), (int) store.getId(), formKey.getFormId(), context);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts a reminder with two actions. One opens LoginActivity with the form, the store and the
     * RUNNING_FORM action as extras; the other broadcasts DISMISS to FormAlarmManager with the
     * same form and store. Notification id 0 and request codes 0 and 1 are fixed, so a later alert
     * replaces the earlier one, and FLAG_UPDATE_CURRENT refreshes the extras of the existing
     * pending intents.
     */
    private synchronized static void showLeavingGeoFenceNotification(String storeName, int storeId, long formId, Context context) {
        Timber.tag("GPS").d("showLeavingGeoFenceNotification() called with: storeId = [" + storeId + "], formId = [" + formId + "]");
        NotificationManager notMgr = (NotificationManager) SyviTorApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent formCompleteIntent = new Intent(SyviTorApplication.getInstance(), LoginActivity.class);

        formCompleteIntent.putExtra("FORM_ID", formId);
        formCompleteIntent.putExtra("STORE_NAME", storeName);
        formCompleteIntent.putExtra("STORE_ID", storeId);
        formCompleteIntent.putExtra("ACTION", "RUNNING_FORM");

        // On API 11 and up, the existing task is cleared so the form opens in a fresh task.
        if (Build.VERSION.SDK_INT > 10) {
            formCompleteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            formCompleteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(SyviTorApplication.getInstance());
        stackBuilder.addParentStack(LoginActivity.class);
        stackBuilder.addNextIntent(formCompleteIntent);
        // From API R onward, the pending intents are created immutable.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        Intent dismissIntent = new Intent(SyviTorApplication.getInstance(), FormAlarmManager.class);
        dismissIntent.setAction("DISMISS");

        dismissIntent.putExtra("FORM_ID", formId);
        dismissIntent.putExtra("STORE_NAME", storeName);
        dismissIntent.putExtra("STORE_ID", storeId);

        PendingIntent dismissPIntent = PendingIntent.getBroadcast(SyviTorApplication.getInstance(), 1, dismissIntent, Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getString(R.string.reminder);
        String message = context.getString(R.string.form_submit_gps_warning, storeName);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(SyviTorApplication.getInstance())
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000})
                        .setSound(soundUri)
                        .addAction(new NotificationCompat.Action(0, "Dismiss", dismissPIntent))
                        .addAction(new NotificationCompat.Action(0, "Go to form ", pendingIntent));

        // From API 26 a notification needs a channel, so the channel is created, or reused if it
        // already exists, before each notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "SYVITOR_CHANNEL_ID";
            CharSequence name = "Mobile Insight";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            notMgr.createNotificationChannel(mChannel);
            builder.setChannelId(id);
        }
        notMgr.notify(0, builder.build());
    }

    /**
     * Returns the oldest fix without removing it, or null when the queue is empty or was never
     * written.
     */
    public static GpsPing getFirst(Context context) {
        synchronized (LIST_KEY) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            List<GpsPing> list = getList(prefs);

            // if the list is empty the method returns null
            if (list.isEmpty()) {
                return null;
            }
            // Retrieve an element
            return list.get(0);
        }
    }

    /**
     * Removes the oldest fix and writes the shortened list back before returning it, so a consumer
     * that fails after pop has lost that fix.
     */
    public static GpsPing pop(Context context) {
        synchronized (LIST_KEY) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            List<GpsPing> list = getList(prefs);

            // if the list is empty the method returns null
            if (list.isEmpty()) {
                return null;
            }
            // Retrieve an element
            GpsPing value = list.get(0);

            list.remove(0);

            // commits the new value
            saveList(prefs, list);
            Timber.tag("GPS_").e("pop: " + value + " q_size:" + list.size());

            return value;
        }
    }

    /**
     * Deserializes the stored JSON on every call; the TypeToken keeps the element type so Gson
     * builds GpsPing objects. An absent key gives a new empty list.
     */
    private static List<GpsPing> getList(SharedPreferences prefs) {
        Type pingListType = new TypeToken<List<GpsPing>>() {
        }.getType();
        if (prefs.contains(LIST_KEY)) {
            String pingJsonString = prefs.getString(LIST_KEY, "");
            return new Gson().fromJson(pingJsonString, pingListType);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * commit writes synchronously, so the list is saved before the caller's lock is released.
     */
    private static void saveList(SharedPreferences prefs, List<GpsPing> list) {
        String pingData = new Gson().toJson(list);
        prefs.edit().putString(LIST_KEY, pingData).commit();
    }
}
