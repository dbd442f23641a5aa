package com.syvitor.gcm;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syvitor.common.SyviTorApplication;

import timber.log.Timber;

/**
 * Fetches the Firebase Messaging token off the main thread and keeps it in the GCM preferences.
 */
public class InstanceIdHelper {

    private static final String TAG = "InstanceIdHelper";
    private static final String GCM_TOKEN_KEY = "GCM_TOKEN";

    private final Context context;
    private final SyviTorApplication application;

    public InstanceIdHelper(Context context, SyviTorApplication application) {
        this.context = context.getApplicationContext();
        this.application = application;
    }

    public void getGcmTokenInBackground() {
        application.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
                    context.getSharedPreferences(GcmIntentService.GCM_PREFERENCES_NAME, Context.MODE_PRIVATE)
                            .edit().putString(GCM_TOKEN_KEY, token).apply();
                    Timber.tag(TAG).d("messaging token stored");
                } catch (Exception e) {
                    Timber.tag(TAG).e("getGcmTokenInBackground: " + e.getMessage());
                }
            }
        });
    }
}
