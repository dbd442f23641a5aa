package com.syvitor.gcm;

public class GcmConstants {

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // project-number (Sender ID) you receive from the Google Developers Console.
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Set on the intent that LoginActivity receives when a notification is tapped.
     */
    public static final String ACTION_NOTIFICATION = "com.syvitor.ACTION_NOTIFICATION";
}
