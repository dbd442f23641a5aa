/*
 * Base activity for the app's screens, handling shared setup, background events and a few view
 * helpers. On creation it reads the session's data store and an optional "mode" extra, and adds
 * one process-wide observer that posts a notification when the app stops with photos still to
 * upload. Between onStart and onStop it is registered on EventBus, so running-form reminders,
 * geofence exits, authorization errors and version results become dialogs on the UI thread that
 * can open a form screen, reschedule an alarm, log out or send the user to the app store. onResume
 * and onPause switch the alarm manager's foreground flag and the application's transition timer.
 * It also offers loading and error dialogs, custom-title handling, orientation locking and expand
 * or collapse animations.
 */
package com.syvitor.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.snackbar.Snackbar;
import com.syvitor.R;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.manager.StoreManager;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.GeoFenceEvent;
import com.syvitor.eventbus.RunningFormEvent;
import com.syvitor.eventbus.VersionEvent;
import com.syvitor.gcm.AnalyticsUtil;
import com.syvitor.manager.FormAlarmManager;
import com.syvitor.model.form.FormKey;
import com.syvitor.service.HttpService;
import com.syvitor.service.ServiceBroker;
import com.syvitor.ui.VisitQueryActivity;
import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.ui.form.FormDetailsActivity;
import com.syvitor.utils.Dictionary;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@SuppressWarnings({"unchecked", "deprecation"})
public class CustomActivity extends AppCompatActivity implements CustomFragment.OnCustomFragmentListener {

    // Dialog id for onCreateDialog; passing it to showDialog builds the non-cancelable store-sync
    // spinner.
    protected static final int DOWNLOAD_STORE_LIST = 1;
    // Keys into the button text map built in onEvent(VersionEvent) and read by showUpdateDialog.
    private static final String POSITIVE_BUTTON_TEXT = "positive";
    private static final String NEGATIVE_BUTTON_TEXT = "negative";
    // Compared with the server's minVersion and currentVersion to decide between a forced and an
    // optional update dialog.
    private static final String INSTALLED_VERSION = "8.12.0";
    protected SyviTorApplication app;
    // Set by the RunningFormEvent handler and read by startRunningForm, so it must be assigned
    // before that method runs.
    protected FormKey runningFormKey;
    protected DataStore dataStorage;
    protected Bundle extras;
    protected AlertDialog leavingGeofenceDialog;
    private Dialog errorDialog;
    private ProgressDialog loadingDialog;
    private boolean customTitleSupport = false;
    private boolean customTitleEnabled = false;
    private boolean progressBarSupport = false;
    // Defaults to 1 and is overwritten by an int "mode" extra when the launching intent carries
    // one.
    protected int mode = 1;
    // Reset on every onCreate and set once a VersionEvent arrives with a version map.
    public boolean versionChecked = false;
    // One observer for the whole process, added by the first screen and never removed.
    private static boolean appLifecycleObserved = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SyviTorApplication) getApplication();
        // Reads the session's userId, so a session object must exist before any subclass screen is
        // created.
        dataStorage = DataStore.getInstance(app.getSession().userId);
        if (getIntent() != null)
            extras = getIntent().getExtras();

        // After this, extras is never null, so subclasses can read it without null checks.
        if (extras == null)
            extras = new Bundle();

        if (extras.containsKey("mode"))
            mode = extras.getInt("mode");

        // The observer holds no screen, so no activity is kept, and one app stop runs the photo
        // check once, also after the last screen was closed.
        if (!appLifecycleObserved) {
            appLifecycleObserved = true;
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
        }
        versionChecked = false;
    }

    // Static nested class, so it holds no reference to the activity that created it; ON_START
    // needs no work.
    static class AppLifecycleListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onMoveToForeground() {
            // app moved to foreground
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onMoveToBackground() {
            // app moved to background
            handleUnUploadedPhotos(SyviTorApplication.getInstance());
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Only DOWNLOAD_STORE_LIST is built here; any other id goes to the framework default.
        switch (id) {
            case DOWNLOAD_STORE_LIST:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // The store label's plural form is inserted into the syncing text, which in turn
                // fills the task-working message.
                String message = app.getString(R.string.task_working_message, getString(R.string.syncing_stores, SyviTorApplication.getInstance().getLabels().getStoreUpperCasePlural()));
                dialog.setMessage(message);
                dialog.setIndeterminate(true);
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app version is reloaded only when returning from the background, and never on the
        // login screen; a 401 in the response later logs the user out.
        if (SyviTorApplication.getInstance().wasInBackground && !(this instanceof LoginActivity)) {
            HttpService.doWork(this, "LOAD_APP_VERSION");
        }
        SyviTorApplication.getInstance().stopActivityTransitionTimer();

        AnalyticsUtil.setScreenName(getClass().getName());

        // Alarm handling sees the app as foreground from here until onPause clears it.
        FormAlarmManager.setForeground(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so the @Subscribe handlers run only for visible screens;
        // EventBus throws if the same object registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FormAlarmManager.setForeground(false);
        // Paired with the stop call in onResume, so the timer runs only between a pause and the
        // next resume.
        SyviTorApplication.getInstance().startActivityTransitionTimer();
    }

    protected void showErrorDialog() {
        // Only one error dialog is kept; a new one is built only when none is showing.
        if (errorDialog == null || !errorDialog.isShowing()) {
            // Without data connectivity the user is told to get connected; otherwise a server
            // error is reported.
            if (!ServiceBroker.hasDataConnectivity(this)) {
                errorDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                        .setTitle(app.getString(R.string.value_alert_getconnected_title))
                        .setMessage(app.getString(R.string.value_alert_getconnected_message))
                        .setPositiveButton(R.string.ok, null)
                        .create();

                errorDialog.show();
            } else if (!ServiceBroker.hasDataConnectivity(this)) {
                errorDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                        .setTitle(app.getString(R.string.value_alert_getconnected_title))
                        .setMessage(app.getString(R.string.value_alert_getconnected_message))
                        .setPositiveButton(R.string.ok, null)
                        .create();

                errorDialog.show();
            } else {
                errorDialog = new AlertDialog.Builder(this, R.style.DialogTheme).setTitle(getString(R.string.server_error)).setMessage(getString(R.string.error_contacting_server_message)).setPositiveButton(R.string.ok, null).create();

                errorDialog.show();
            }
        }
    }

    protected void showLoadingDialog() {
        // Cancels a dialog that is still showing so the field always refers to the single live
        // spinner.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.cancel();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // Same message as the DOWNLOAD_STORE_LIST dialog.
        String message = app.getString(R.string.task_working_message, getString(R.string.syncing_stores, SyviTorApplication.getInstance().getLabels().getStoreUpperCasePlural()));
        loadingDialog.setMessage(message);

        loadingDialog.setIndeterminate(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Skipped while the activity is finishing; the field keeps its reference, so a later call
        // cancels the same dialog again.
        if (!isFinishing()) {
            ProgressDialog dialog = loadingDialog;
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }

    /**
     * Enables the custom title, falling back to the indeterminate progress feature when it is not supported.
     */
    public void enableCustomTitle() {
        // requestWindowFeature works only before content is added, so this must be called before
        // setContentView.
        customTitleSupport = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        if (!customTitleSupport)
            progressBarSupport = requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public void setTitle(final int id) {
        setTitle(getString(id));
    }

    @Override
    public void setTitle(final CharSequence title) {
        // With a custom title, the first call installs the title layout and later calls only
        // change the text.
        if (customTitleSupport) {
            setTitleProcedure(this, title, !customTitleEnabled);
            customTitleEnabled = true;
        } else {
            // Null or empty titles are shown as an empty string.
            if (!TextUtils.isEmpty(title)) {
                super.setTitle(title);
            } else {
                super.setTitle("");
            }
        }

    }

    /**
     * Static method to share the custom title handling with other activities.
     */
    public static void setTitleProcedure(final Activity activity, final CharSequence title, boolean needToAdjustStyle) {
        // The custom title layout must be installed first; until then windowTitle is not found.
        if (needToAdjustStyle) // Styling to specific id of custom title
            activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        final TextView text = (TextView) activity.findViewById(R.id.windowTitle);

        // When the title view is missing, the title is dropped without error.
        if (text != null) {
            text.setText(title);
        }
    }

    public void setTitleProgressBarVisibility(final boolean visible) {
        // Custom title toggles its own progress bar, otherwise the indeterminate progress feature
        // is used if it was granted, and nothing happens when neither is available.
        if (customTitleSupport) {
            setTitleProgressBarVisibilityProcedure(this, visible);
        } else {
            if (progressBarSupport) {
                super.setProgressBarIndeterminateVisibility(visible);
            }
        }
    }

    public static void setTitleProgressBarVisibilityProcedure(final Activity activity, final boolean visible) {
        final ProgressBar progress = (ProgressBar) activity.findViewById(R.id.windowProgressBar);
        if (progress != null)
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    protected void disableScreenRotation() {
        // Locks rotation to the current orientation; any value other than portrait, including
        // undefined, locks to landscape.
        final int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    protected void enableScreenRotation() {
        // Lets the system choose the orientation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    protected void showViewAnimated(boolean show, final View view) {

        final int visibility = show ? View.VISIBLE : View.GONE;

        // HONEYCOMB_MR2 is API 13; older devices only get the visibility change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is applied before the fade and again when it ends, while alpha moves to 1
            // or 0 over the system short animation time.
            view.setVisibility(visibility);
            view.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            });
        } else {
            view.setVisibility(visibility);
        }

    }

    protected void expand(final View v) {

        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The measured height is the end height of the animation.
        final int targetHeight = v.getMeasuredHeight();

        // The view starts at 1 pixel high before it is made visible, so it grows from almost
        // nothing.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows linearly, e.g. target 300 px at t 0.5 gives 150 px; at t 1 it
                // switches to WRAP_CONTENT so later content changes resize the view.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation framework that the view's bounds change on each frame.
                return true;
            }
        };

        // Duration of 1 dp per millisecond: 300 px at density 2 gives 150 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    protected void collapse(final View v) {

        // Uses the last measured height, so the view must have been laid out at least once.
        final int initialHeight = v.getMeasuredHeight();


        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view becomes GONE instead of being set to 0 height; the layout
                // params keep the last interpolated height, and expand overwrites it.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Height shrinks linearly, e.g. 200 px at t 0.25 gives 200 - 50 = 150 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Empty defaults for the fragment listener callbacks.
     */
    @Override
    public void setFabVisible(boolean visible) {

    }

    // No-op; a subclass overrides it if it shows a floating action button.
    @Override
    public void setFabImage(int icon) {

    }

    @Override
    public void setFabListener(CustomFragment.MainFabListener fabListener) {

    }

    @Override
    public void navigateToMenuItem(int itemId) {

    }

    @Override
    public void onToastMessage(String message) {
        // The subclass layout must contain a view with id coordinator_layout, since Snackbar.make
        // needs a parent view to attach to.
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator_layout);
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    // Runs on a background thread; a store id of -1 means no store to load.
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public synchronized void onEvent(final RunningFormEvent event) {
        if (event.getStoreId() != -1) {
            HttpService.doWork(this, "LOAD_STORE_BY_ID", event.getStoreId());
        }
        // Each form key with a matching form id sets runningFormKey and posts its own dialog, so
        // the last match wins the field.
        for (final FormKey form : SyviTorApplication.getInstance().formManager.retriveFormKey()) {
            if (form.getFormId() == event.getFormId()) {
                runningFormKey = form;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showRunningFormDialog(event);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public synchronized void onEvent(final GeoFenceEvent event) {
        if (event.getStoreId() != -1) {
            // The store is loaded before its name is read from the DAO below.
            StoreManager.loadStore((int) event.getStoreId());
        }
        for (final FormKey form : SyviTorApplication.getInstance().formManager.retriveFormKey()) {
            if (form.getFormId() == event.getFormId()) {
                final String storeName = DataStore.getInstance(app.getSession().userId).getStoreDao().getStore((int) event.getStoreId()).getDisplayName();
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLeavingGeoFenceDialog(form, storeName);
                    }
                });
            }
        }
    }

    public synchronized void showRunningFormDialog(final RunningFormEvent event) {
        // No dialog is attached to an activity that is finishing.
        if (isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(getResources().getString(R.string.reminder));
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(R.string.reminder_form_running, event.getFormName()));

        builder.setNegativeButton(getResources().getString(R.string.snooze), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Snooze cancels the pending alarm and sets a new one with the same alarm id,
                // form, store and minute values.
                FormAlarmManager manager = new FormAlarmManager();
                manager.cancelAlarm(event.getAlarmId());
                manager.setAlarm(event.getFormId(), event.getFormName(), event.getStoreId(), event.getMinutes(), event.getAlarmId(), true);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.go_to_form), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the form for the event's store id; startRunningForm reads runningFormKey
                // set by the event handler.
                startRunningForm(event.getStoreId());
            }
        });
        builder.show();
    }

    public synchronized void showLeavingGeoFenceDialog(final FormKey formKey, final String storeName) {
        if (isFinishing())
            return;
        // Replaces a dialog that is still showing, so at most one geofence warning is on screen.
        if (leavingGeofenceDialog != null && leavingGeofenceDialog.isShowing()) {
            leavingGeofenceDialog.dismiss();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(getResources().getString(R.string.reminder));
        builder.setCancelable(true);
        builder.setMessage(getString(R.string.form_submit_gps_warning, storeName));

        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.go_to_form), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the form described by the matched key.
                startForm(formKey);
            }
        });
        leavingGeofenceDialog = builder.create();
        leavingGeofenceDialog.show();
    }

    protected synchronized void startForm(final FormKey openedNowForm) {
        Timber.tag("ALARM").d("startForm() called with: openedNowForm = [" + openedNowForm.getId() + "] " + " alreadyOpenedForm = [" + SyviTorApplication.getInstance().getInProgressFormKey() + "]");
        // Returns without starting anything when this form is already the one in progress, so it
        // is not opened twice.
        if (SyviTorApplication.getInstance().getInProgressFormKey() == openedNowForm.getId())
            return;
        Intent intent = new Intent(this, FormDetailsActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("visitType", 1);
        intent.putExtra("storeId", openedNowForm.getStoreId());
        intent.putExtra("titleForm", openedNowForm.getName());
        intent.putExtra("formId", openedNowForm.getFormId());
        // Opens the form editable with status 2 for the key's store; "mode" is written twice with
        // the same value.
        intent.putExtra("form_status", 2);
        intent.putExtra("groupId", openedNowForm.getGroupId());
        intent.putExtra("mode", 1);
        intent.putExtra("isEditable", true);
        startActivity(intent);
    }

    protected synchronized void startRunningForm(final int storeId) {
        Timber.tag("ALARM").d("startRunningForm() called with: openedNowForm = [" + runningFormKey.getId() + "] " + " alreadyOpenedForm = [" + SyviTorApplication.getInstance().getInProgressFormKey() + "]");
        if (SyviTorApplication.getInstance().getInProgressFormKey() == runningFormKey.getId())
            return;
        Intent intent = new Intent(this, FormDetailsActivity.class);
        intent.putExtra("mode", 1);
        // A negative store id opens the form with visit type 2 and no store extra; otherwise visit
        // type 1 with the store.
        if (storeId < 0) {
            intent.putExtra("visitType", 2);
        } else {
            intent.putExtra("visitType", 1);
            intent.putExtra("storeId", storeId);
        }
        intent.putExtra("titleForm", runningFormKey.getName());
        intent.putExtra("isFromHistory", false);
        intent.putExtra("formId", runningFormKey.getFormId());
        intent.putExtra("form_status", 2);
        intent.putExtra("groupId", runningFormKey.getGroupId());
        intent.putExtra("mode", 1);
        intent.putExtra("isEditable", true);
        startActivity(intent);
        // When called from a form screen, that screen is finished so the new one replaces it
        // rather than stacking.
        if (this instanceof FormDetailsActivity)
            finish();
    }

    protected void applyLogout() {
        // Resets the visits prompt and labels and removes user data, then finishes and opens the
        // login screen.
        SyviTorApplication.getInstance().setVisitsInProgressPrompt(false);
        SyviTorApplication.getInstance().setLabels(Dictionary.createDefaultLabels());
        app.removeUserData();
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    // Delivered on the main thread, so logout can finish the activity and start login directly.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(AuthorizationError event) {
        applyLogout();
    }

    private static void showUnsentPicsNotification(Context context, int numberOfPhotosToUpload) {
        // Only posts on Android O and later, where a channel is required; older versions get no
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01", "my_channel_01", NotificationManager.IMPORTANCE_HIGH);
            Intent intent = new Intent(context, VisitQueryActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The back stack is built from VisitQueryActivity's declared parents, so Back from the
            // notification leads up the app's hierarchy.
            stackBuilder.addNextIntentWithParentStack(intent);
            // On Android R and later the pending intent is immutable; earlier versions update an
            // existing one in place.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(context).setContentTitle(context.getString(R.string.upload_picture_remnider)).setContentText(context.getString(R.string.upload_picture_still, String.valueOf(numberOfPhotosToUpload))).setSmallIcon(R.drawable.ic_logo_vision).setChannelId("my_channel_01").setContentIntent(pendingIntent).build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an existing id does not create a second channel, and the
            // fixed notification id replaces an earlier reminder instead of adding another.
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(666, notification);
        }
    }

    // Static so it can run from the process observer with no activity; a count of zero or less
    // posts nothing.
    private static void handleUnUploadedPhotos(Context context) {
        int numberOfPhotosToUpload = SyviTorApplication.getInstance().checkForPhotos();
        if (numberOfPhotosToUpload > 0) {
            showUnsentPicsNotification(context, numberOfPhotosToUpload);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VersionEvent event) {
        // Any error ends handling; only a 401 code also logs the user out.
        if (!TextUtils.isEmpty(event.getError())) {
            if (event.getErrorCode() == 401) {
                applyLogout();
            }

            return;
        }
        // With no version map, nothing is shown and versionChecked stays false.
        if (event.getVersions() != null) {
            versionChecked = true;
            String currentVersion = (String) event.getVersions().get("currentVersion");
            String minVersion = (String) event.getVersions().get("minVersion");

            Timber.tag("version").e("current: " + currentVersion + "installed:" + INSTALLED_VERSION);

            HashMap<String, String> buttonTexts = new HashMap<String, String>();
            String alertTitle = app.getString(R.string.value_alert_checkversion_title);
            String alertMessage = app.getString(R.string.value_alert_checkversion_message_android_optional);

            buttonTexts.put(POSITIVE_BUTTON_TEXT, app.getString(R.string.value_alert_checkversion_buttontext_updatenow));
            buttonTexts.put(NEGATIVE_BUTTON_TEXT, app.getString(R.string.value_alert_checkversion_buttontext_updatelater));

            // below the minimum version the update can't be postponed
            if (VersionUtils.isLower(INSTALLED_VERSION, minVersion)) {
                // A dialog on a destroyed activity cannot be shown, so both cases check first.
                if (!isDestroyed())
                    showUpdateDialog(alertTitle, alertMessage, buttonTexts, false);

            } else if (VersionUtils.isLower(INSTALLED_VERSION, currentVersion)) {
                if (!isDestroyed())
                    showUpdateDialog(alertTitle, alertMessage, buttonTexts, true);
            }
        }
    }

    public void showUpdateDialog(String alertTitle, String alertMessage, HashMap<String, String> buttonTexts, boolean cancelable) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.DialogTheme);
        // Concatenating with an empty string gives the builder a non-null text even when a value
        // is null.
        builder.setTitle(alertTitle + "");
        builder.setCancelable(cancelable);
        builder.setMessage(alertMessage + "");

        // A negative button is added only when both texts are in the map; when postponing is
        // allowed it calls the overridable handler, otherwise it closes this activity.
        if (buttonTexts.size() > 1) {
            if (cancelable)
                builder.setNegativeButton(buttonTexts.get(NEGATIVE_BUTTON_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleNegativeVersionResponse(dialog);
                    }
                });
            else
                builder.setNegativeButton(R.string.close_application, (di, i) -> finish());
        }
        // The positive button always opens the store page and does not dismiss a non-cancelable
        // dialog first.
        builder.setPositiveButton(buttonTexts.get(POSITIVE_BUTTON_TEXT), (di, i) -> navigateToPlayStorePage());
        builder.show();
    }

    private void navigateToPlayStorePage() {
        String packageName = getPackageName();
        Intent myIntent;
        try {
            // Tries the store app's market scheme first; ActivityNotFoundException means no app
            // handles it, so the web page is opened instead.
            myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            //app not found in device, open store on google play
            myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            startActivity(myIntent);
        }
    }

    // Public so subclasses can react when the user postpones an update; the default only closes
    // the dialog.
    public void handleNegativeVersionResponse(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
