package com.syvitor.gcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.syvitor.common.SyviTorApplication;

/**
 * Responds to messaging token rotation by fetching the token again.
 */
public class GcmInstanceIDService extends FirebaseMessagingService {


    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        refreshAllTokens();
    }

    /**
     * Fetches the messaging token again in the background whenever a new token is issued.
     */
    private void refreshAllTokens() {
        // This cast throws if the application is not a SyviTorApplication.
        SyviTorApplication application = ((SyviTorApplication) this.getApplication());
        // Without an attached application the refresh is skipped.
        if (application != null) {
            InstanceIdHelper instanceIdHelper = new InstanceIdHelper(getApplicationContext(), application);
            instanceIdHelper.getGcmTokenInBackground();
        }


    }
}
