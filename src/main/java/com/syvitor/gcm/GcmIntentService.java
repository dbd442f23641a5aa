/*
 * Turns incoming Firebase push messages into system notifications that open LoginActivity. Known
 * English title and body texts from the message are replaced with localized strings. A
 * notification id is chosen per title and kept in SharedPreferences, so a repeated title replaces
 * its earlier notification instead of adding a new one. Because the class extends
 * GcmInstanceIDService, token refresh is handled by the same service.
 */
package com.syvitor.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitor.R;
import com.syvitor.ui.authentication.LoginActivity;

import java.util.Locale;

import timber.log.Timber;

/**
 * {@link FirebaseMessagingService} that receives push messages and shows them as notifications.
 * Firebase hands messages and new tokens to one service, so it handles new tokens too.
 */
public class GcmIntentService extends GcmInstanceIDService {

    public final static String TAG = "GcmIntentService";

    /**
     * Name of the private preferences file that holds the per-title ids and the last id handed
     * out.
     */
    public static final String GCM_PREFERENCES_NAME = "MI_GCM_PREFERENCES_NAME";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Logs only the sender and the number of data entries, not the payload values.
        Timber.tag(TAG).d("onMessageReceived() called with: from = [" + message.getFrom() + "], data = [" + message.getData().size() + "]");
        sendNotification(message);
    }

    /**
     * Maps each known English message text to its localized resource. Any other text is returned
     * unchanged, and null becomes an empty string.
     */
    private String getLocalString(String taskMessage) {

        if (taskMessage != null) {
            switch (taskMessage) {
                case "New Tasks!":
                    return getString(R.string.notification_title_new_tasks);
                case "New Task!":
                    return getString(R.string.notification_new_task_title);
                case "Tasks updated!":
                    return getString(R.string.notification_title_tasks_updated);
                case "Task updated!":
                    return getString(R.string.notification_title_task_updated);
                case "A task has been assigned to you.":
                    return getString(R.string.notification_description_task_asigned_to_you);
                case "A task assigned to you has been updated.":
                    return getString(R.string.notification_description_task_updated);
                case "Tasks have been assigned to you!":
                    return getString(R.string.notification_description_tasks_assigned);
                case "Tasks assigned to you have been updated.":
                    return getString(R.string.notification_description_tasks_updated);
                case "Tasks due tomorrow!":
                    return getString(R.string.notification_title_tasks_due_tomorrow);
                case "Task due tomorrow!":
                    return getString(R.string.notification_title_task_due_tomorrow);
                case "Pending tasks have an end date of tomorrow.":
                    return getString(R.string.notification_description_pending_tasks);
                case "A pending task has an end date of tomorrow.":
                    return getString(R.string.notification_description_ending_task);
                default:
                    return taskMessage;
            }
        }
        return "";
    }

    private void sendNotification(RemoteMessage message) {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Tapping the notification opens LoginActivity with ACTION_NOTIFICATION set, so the
        // activity can tell it was started from a notification.
        Intent resultIntent = new Intent(this, LoginActivity.class);

        resultIntent.setAction(GcmConstants.ACTION_NOTIFICATION);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Builds a back stack from LoginActivity's declared parents, so pressing Back from the
        // opened screen follows that hierarchy.
        stackBuilder.addParentStack(LoginActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // From Android R onward the PendingIntent is marked immutable. Below R,
        // FLAG_UPDATE_CURRENT lets the existing PendingIntent take the current intent's extras.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // Every notification uses request code 0 and the same intent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        pendingFlags
                );
        try {

            // A message without a notification payload, such as a data-only message, gets this
            // fixed title and an empty body.
            String title = "New Notification";
            String text = "";
            if (message.getNotification() != null) {
                title = getLocalString(message.getNotification().getTitle());
                text = getLocalString(message.getNotification().getBody());
            }
            

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Timber.tag("GCM").d("sendNotification: " + "title=" + title + " text=" + text);

            // Notifications with the same title (singular or plural) share one notification id
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(GCM_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // The key is built from the displayed title, lower-cased and with "tasks" changed to
            // "task". So "New Tasks!" and "New Task!" both map to "GCM_TITLE_KEY_new task!" and
            // share one id.
            String titleKey = "GCM_TITLE_KEY_" + title.toLowerCase(Locale.ENGLISH).replace("tasks", "task");
            int lastNotificationTitleId = prefs.getInt(titleKey, 0);
            // Ids start at 1, so a stored 0 means this title has no id yet. With the counter at 0,
            // the first title gets id 1 and the next different title gets id 2, while a repeated
            // title reuses its stored id.
            if (lastNotificationTitleId == 0) {
                int lastNotificationId = prefs.getInt("GCM_LAST_NOTIFICATION_ID", 0);

                lastNotificationTitleId = lastNotificationId + 1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(titleKey, lastNotificationTitleId);
                editor.putInt("GCM_LAST_NOTIFICATION_ID", lastNotificationTitleId);
                editor.apply();
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000})
                    .setSound(soundUri);

            // Channels exist only from Android O onward. Creating a channel that already exists
            // with the same values has no effect, so repeating this for every message is harmless.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId = "SYVITOR_CHANNEL_ID";
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        "Mobile Insight",
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotifyMgr.createNotificationChannel(channel);
                mBuilder.setChannelId(channelId);
            }

            // Posting with an id that is already shown replaces that notification, which is how
            // one entry per title is kept.
            mNotifyMgr.notify(lastNotificationTitleId, mBuilder.build());

        } catch (Exception e) {
            // Any exception while building or posting is only printed, so a bad message does not
            // stop the service.
            e.printStackTrace();
        }
    }

}
