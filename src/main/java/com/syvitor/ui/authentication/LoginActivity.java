/*
 * Drives the sign-in screen. On resume it requests the app version and, when basic auth
 * credentials exist, re-authenticates in the background; the version reply may show an update
 * dialog and sets the versionChecked gate. A manual, biometric or re-authentication login arrives
 * in taskSucceeded, which stores the session and saved credentials, then starts the
 * organisation-details download. Success or failure of task type 148 triggers the permissions
 * download, whose LOAD_PERMISSIONS event persists the session and calls navigateToMainScreen. When
 * labelsFinished reports true, startMainScreenActivity opens MainActivity. Results come back
 * through ManagerListener callbacks, event-bus events and view-model observers, all of which
 * change the same progress and form views.
 */
package com.syvitor.ui.authentication;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.VersionUtils;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.eventbus.TimezoneEvent;
import com.syvitor.eventbus.VersionEvent;
import com.syvitor.manager.AuthentManager;
import com.syvitor.manager.FormAlarmManager;
import com.syvitor.manager.ManagerListener;
import com.syvitor.model.Session;
import com.syvitor.model.form.FormKey;
import com.syvitor.service.HttpService;
import com.syvitor.service.rest.TimeZoneService;
import com.syvitor.ui.BasicSettingsActivity;
import com.syvitor.ui.ConfirmationDialogBuilder;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.PasswordChangeActivity;
import com.syvitor.ui.PasswordRecoveryActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class LoginActivity extends CustomActivity implements ManagerListener {

    /**
     * Intent action to pass on to MainActivity. It comes from the launching intent, or from saved
     * state under LAST_ACTION_KEY when the activity is recreated, and it is cleared once it has
     * been forwarded.
     */
    private String action = null;

    private static final String LAST_ACTION_KEY = "lastAction";
    public static final String STATE_PREF_NAME = "mi_state_prefs";
    public static final String USER_NAME = "user_name";
    public static final String USER_PASSWORD = "user_password";
    private static final String POSITIVE_BUTTON_TEXT = "positive";
    private static final String NEGATIVE_BUTTON_TEXT = "negative";

    private String latestAppVersion = "";
    /**
     * Gate for navigateToMainScreen. Only onEvent(VersionEvent) sets it, on an error reply or when
     * version data arrives, so a login that finishes before the version reply does not leave this
     * screen.
     */
    private boolean versionChecked = false;

    // UI references.
    private AutoCompleteTextView usernameTextView;
    private EditText passwordEditText;
    private View loginForm;
    private View logoLayout;
    private ProgressBar logoLayoutProgress;
    private TimeZoneService timeZoneService;
    private LoginViewModel viewModel;

    /**
     * Stored password, decoded by getPassword in biometric(). After a successful biometric prompt
     * it is put into the password field.
     */
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);
        // The view model must exist before registerReceivers, which observes its LiveData.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        registerReceivers();
        versionChecked = false;

        timeZoneService = new TimeZoneService();

        TextView versionText = (TextView) findViewById(R.id.version_text);

        versionText
                .setText(getString(R.string.version_format, "8.12.0", 550));

        // The prompt is asynchronous and its callback runs on the main executor. It therefore runs
        // after onCreate returns, when the form fields below have been assigned.
        this.biometric();


        // Set up the login form.
        logoLayout = findViewById(R.id.logo_layout);
        logoLayoutProgress = logoLayout.findViewById(R.id.progressBar);
        loginForm = findViewById(R.id.login_form);

        usernameTextView = (AutoCompleteTextView) findViewById(R.id.username);

        passwordEditText = (EditText) findViewById(R.id.password);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The IME action id or IME_NULL (for example hardware Enter) submits the form, and
                // returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        this.setUsernameField();

        app.loginManager.addListener(this);

        if (savedInstanceState != null) {
            action = savedInstanceState.getString(LAST_ACTION_KEY);
        } else {
            action = this.getIntent().getAction();
        }

        // When a user is already signed in and this activity sits on top of an existing task, it
        // closes instead of showing the form. A notification action is the exception and still
        // goes through login so it can be forwarded.
        if(app.getSession().userName != null && !isTaskRoot() && (action == null || !"com.syvitor.ACTION_NOTIFICATION".equals(action)) ) {
            finish();
        }

        TextView copyrightText = (TextView) findViewById(R.id.copyright);
        final Calendar c = Calendar.getInstance();
        int year= c.get(Calendar.YEAR);
        copyrightText.setText(getString(R.string.about_message, year));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(app.visitManager!=null) {
            app.visitManager.addListener(this);
        }

        // With no user in the session, any leftover authentication state is cleared before the
        // version check and re-authentication run.
        if(app.getSession().userName == null) {
            AuthentManager.getInstance().logout();
        }

        this.checkForUpdates();
        this.reauthenticate();
    }

    private void reauthenticate() {
        // Login on application start (if it's valid credential)
        if(AuthentManager.getInstance().basicAuthentString() != null) {
            app.loginManager.reauthenticateAsync();
            getGpsPingConfig();
        }
    }

    private void checkForUpdates() {
        // The progress view stays up until the version reply or a task callback hides it.
        showProgress(true);
        HttpService.doWork(this, "LOAD_APP_VERSION");
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(app.visitManager!=null) {
            app.visitManager.removeListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        app.loginManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the password-recovery screen, and its returned username is put back
        // into the form.
        if(requestCode == 1 && data != null && data.getExtras() != null)
            passwordRecoveryCallback(data.getExtras());

        // Request code 999 is the password-change screen started for temporary passwords. Whatever
        // its result, the user is logged out on return and must sign in again.
        if(requestCode == 999 )
        {
            AuthentManager.getInstance().logout();
        }
    }

    public void passwordRecoveryCallback(Bundle extras) {
        // A missing "username" extra empties the field rather than leaving the old text.
        String userName = extras.containsKey("username") ? extras.getString("username") : "";
        usernameTextView.setText(userName);
        passwordEditText.setText("");
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.

        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            // hideSoftInputFromWindow needs a window token, so a throwaway view stands in when
            // nothing has focus.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }
    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        hideKeyboard(this);

        // Reset errors.
        usernameTextView.setError(null);
        passwordEditText.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameTextView.getText().toString().trim();
        // Unlike the username, the password is not trimmed, so leading and trailing spaces are
        // sent as typed.
        String password = passwordEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.error_field_required));
            focusView = passwordEditText;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            usernameTextView.setError(getString(R.string.error_field_required));
            focusView = usernameTextView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // Rotation stays locked during the login round trip. navigateToMainScreen unlocks it
            // once the version has been checked.
            disableScreenRotation();
            app.loginManager.loginAsync(username, password);
        }
    }

    private void showLeavingGeoFenceNotification() {
        // The notification is posted with id 1, so a later post with the same id replaces the
        // earlier one.
        NotificationChannel channel = new NotificationChannel("my_channel_01", "my_channel_01", NotificationManager.IMPORTANCE_HIGH);
        Notification notification = new Notification.Builder(this)
                .setContentTitle("New Message")
                .setContentText("You've received new messages.")
                .setSmallIcon(R.drawable.ic_logo_vision)
                .setChannelId("my_channel_01")
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        notificationManager.notify(1, notification);
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // The logo and its spinner swap places with the login form, so exactly one of the two is
        // visible.
        if (show) {
            logoLayout.setVisibility(View.VISIBLE);
            logoLayoutProgress.setVisibility(View.VISIBLE);
            loginForm.setVisibility(View.GONE);
        } else {
            logoLayout.setVisibility(View.GONE);
            logoLayoutProgress.setVisibility(View.GONE);
            loginForm.setVisibility(View.VISIBLE);
        }
    }

    public void loginAction(View view) {
        attemptLogin();
    }

    public void passwordRecoveryAction(View view) {
        goToPasswordRecovery();
    }

    private void goToPasswordRecovery() {
        Intent intent = new Intent(this, PasswordRecoveryActivity.class);
        intent.putExtra("username", usernameTextView.getText().toString());
        // Request code 1 routes the result to passwordRecoveryCallback in onActivityResult.
        startActivityForResult(intent, 1);
    }

    public void settingsAction(View view) {
        Intent intent = new Intent(this, BasicSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Once the app version has been checked, loads stores and labels before going to the main screen.
     */
    public void navigateToMainScreen() {
        // Without a version result this does nothing. The "later" button of the optional update
        // dialog calls it again for a signed-in user.
        if (versionChecked) {
            HttpService.doWork(this, "LOAD_STORES");
            LoginViewModel viewModel1 = new ViewModelProvider(this).get(LoginViewModel.class);
            // Geographies and callback statuses are fetched only when the session enables the
            // customer-callback feature. Labels are requested in every case, and their completion
            // drives startMainScreenActivity.
            if (app.getSession().isCustomerCallbackFeatureEnabled()) {
                viewModel1.fetchGeographies();
                viewModel1.fetchCustomerCallbackStatuses();
            }
            enableScreenRotation();
            viewModel1.getLabels();
        }

    }

    private void startMainScreenActivity() {
        // A temporary-password login has already opened the password-change screen, so the main
        // screen is not started here.
        if(SyviTorApplication.getInstance().getSession().isTemporaryPassword()) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        if (action != null) {
            intent.setAction(action);
        }

        // Cleared so the action is forwarded only once.
        action = null;

        // A running-form request passes its form and store ids on to MainActivity.
        if ("RUNNING_FORM".equalsIgnoreCase(extras.getString("ACTION"))) {
            intent.putExtra("ACTION", "RUNNING_FORM");
            intent.putExtra("FORM_ID", extras.getLong("FORM_ID"));
            intent.putExtra("STORE_ID", extras.getInt("STORE_ID"));
        }
        // Countries are requested only when none are stored locally.
        if (dataStorage.getCountryDao().getCountries().size()==0){
            HttpService.doWork(this, "LOAD_COUNTRIES");
        }

        startActivity(intent);
        // The login screen is finished so that back navigation from MainActivity does not return
        // to it.
        finish();
    }

    public void downloadOrgDetailsAndCustomLabels() {
        showProgress(true);
        viewModel.downloadOrgDetailsAndCustomLabelsAsync();
    }

    /**
     * GETS THE CONFIGURED TIME INTERVALS FOR PINGING GPS COORDINATES
     */
    public void getGpsPingConfig() {
        app.loginManager.getGpsPingConfigAsync();
    }

    public void downloadAccessPermissions() {
        HttpService.doWork(this, "LOAD_PERMISSIONS");
    }
    /**
     * Saves the session state, loads the session data and schedules the form alarms.
     */
    public void finishPermissionDownload() {
        ((SyviTorApplication) getApplicationContext()).persistSessionState();

        ((SyviTorApplication) getApplicationContext()).loadData();

        // Alarms are scheduled after loadData, so they are built from the form keys that were just
        // loaded.
        scheduleAlarms();
    }

    private void scheduleAlarms() {
        FormAlarmManager formAlarmManager = new FormAlarmManager();

        for (FormKey formKey : SyviTorApplication.getInstance().formManager
                .retriveFormKey()) {
            // Only forms in progress with a positive minute count get an alarm.
            if(formKey.getMinutes() > 0 && formKey.isInProgress()) {

                if (formKey.getStoreId() != null) {
                    formAlarmManager.setNewAlarm(formKey.getFormId(), formKey.getName(), formKey.getStoreId(), formKey.getMinutes());
                } else {
                    // A form key with no store id is scheduled with -1 for the store.
                    formAlarmManager.setNewAlarm(formKey.getFormId(), formKey.getName(), -1, formKey.getMinutes());
                }
            }
        }
    }

    private void saveUsernameField(String userName) {
        SharedPreferences sp = getSharedPreferences(STATE_PREF_NAME, MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_NAME, userName);
        editor.apply();
    }

    public void savePassword(String password) {
        SharedPreferences sp = getSharedPreferences(STATE_PREF_NAME, MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        // Each half of the string is reversed separately. For "abcd", halfLength is 2, "ab" and
        // "cd" become "ba" and "dc", and "badc" is stored.
        int halfLength = password.length()/2;
        StringBuilder firstPart = new StringBuilder(password.substring(0, halfLength));
        StringBuilder secondPart = new StringBuilder(password.substring(halfLength));
        firstPart = firstPart.reverse();
        secondPart = secondPart.reverse();

        String cipherPassword = firstPart.toString() + secondPart.toString();

        editor.putString(USER_PASSWORD, cipherPassword);
        editor.apply();
    }

    public String getPassword() {
        String result;

        SharedPreferences sp = getSharedPreferences(STATE_PREF_NAME, MODE_PRIVATE);
        result = sp.getString(USER_PASSWORD, null);

        // The same split-and-reverse step inverts savePassword, because the stored text keeps the
        // original length. For "abcde", halfLength is 2, "ab|cde" becomes "ba|edc", and reading
        // "baedc" back gives "abcde". An absent or empty value is returned unchanged.
        if(result != null && !result.isEmpty()) {
            int halfLength = result.length()/2;
            StringBuilder firstPart = new StringBuilder(result.substring(0, halfLength));
            StringBuilder secondPart = new StringBuilder(result.substring(halfLength));
            firstPart = firstPart.reverse();
            secondPart = secondPart.reverse();

            result = firstPart.toString() + secondPart.toString();
        }

        return result;
    }

    @Override
    public void showUpdateDialog(String title,
                                 String message,
                                 HashMap<String, String> buttonsMap,
                                 boolean isUpdateOptional) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle("" + title);
        // Only an optional update can be dismissed by back or an outside tap. A mandatory one
        // offers just "update" or "close".
        builder.setCancelable(isUpdateOptional);
        builder.setMessage("" + message);

        // A negative button is added only when the map holds more than one entry. It is "later"
        // for an optional update, which goes on to the main screen for a signed-in user, and
        // "close application" for a mandatory one.
        if (buttonsMap.size() > 1) {
            if (isUpdateOptional)
            builder.setNegativeButton(buttonsMap.get(NEGATIVE_BUTTON_TEXT),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if(app.getSession().userName != null) {
                                Timber.tag("storeComparisonCheck").d(LoginActivity.class.getName() + "showUpdateDialog");
                                LoginActivity.this.navigateToMainScreen();
                            }
                        }
                    });
            else
                builder.setNegativeButton(R.string.close_application,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                LoginActivity.this.finish();
                            }
                        });
        }
        builder.setPositiveButton(buttonsMap.get(POSITIVE_BUTTON_TEXT), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LoginActivity.this.navigateToPlayStorePage();
            }
        });
        builder.show();
    }

    private void navigateToPlayStorePage(){
        final String appPackageName = this.getPackageName();
        try {
            // The store app's market scheme is tried first. When no activity handles it, the web
            // store page is opened instead.
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void taskSucceeded(int type, final Object response) {

        // The result of task type 37 is cast to a Session. Its completion saves the session,
        // credentials and organisation choice, then starts the organisation-details download.
        if (type == 37) {
            if(response != null) {
                app.setSession((Session)response);

                // With several organisations, the user picks one. The chosen index is used in
                // orgIdList, so orgNameList and orgIdList must match position by position.
                if(app.getSession().orgNameList != null && app.getSession().orgNameList.length > 1) {
                    showProgress(false);
                    AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                            .setTitle(R.string.select_organization)
                            .setItems(app.getSession().orgNameList,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {
                                                if(((Session)response).isTemporaryPassword()) {
                                                    Intent intent = PasswordChangeActivity.getIntent(LoginActivity.this);
                                                    intent.putExtra("PASSWORD",passwordEditText.getText().toString());
                                                    startActivityForResult(intent, 999);
                                                }
                                                // The password field is read for login and saving
                                                // before it is cleared. Clearing it first would
                                                // store empty credentials.
                                                AuthentManager.getInstance().login(usernameTextView.getText().toString(),
                                                passwordEditText.getText().toString());
                                                saveUsernameField(usernameTextView.getText().toString());
                                                savePassword(passwordEditText.getText().toString());
                                                passwordEditText.setText("");
                                                app.getSession().orgId = app.getSession().orgIdList[item];
                                                LoginActivity.this.downloadOrgDetailsAndCustomLabels();
                                            }
                                    }).create();
                    dialog.show();
                }else {
                    if(((Session)response).isTemporaryPassword()) {
                        Intent intent = PasswordChangeActivity.getIntent(LoginActivity.this);
                        intent.putExtra("PASSWORD",passwordEditText.getText().toString());
                        startActivityForResult(intent, 999);
                    }
                    AuthentManager.getInstance().login(usernameTextView.getText().toString(), passwordEditText.getText().toString());
                    saveUsernameField(usernameTextView.getText().toString());
                    savePassword(passwordEditText.getText().toString());
                    passwordEditText.setText("");
                    this.downloadOrgDetailsAndCustomLabels();
                }

                timeZoneService.loadTimezones();
            }
        } else if (type == 38) {
            this.getGpsPingConfig();
            HttpService.doWork(this, "LOAD_PASSWORD_POLICY");
        } else if (type == 148) {
            this.downloadAccessPermissions();
        }

    }

    @Override
    public void taskFailed(int type, String errorMessage, int statusCode) {
        this.showProgress(false);

        // A 401 wipes stored user data, whatever the task type.
        if(statusCode == 401) {
            if(app.getSession() != null) {
                app.removeUserData();
            }
        } else if (type == 37) {
            // A login error message is expected as "title|message", for example "Title|Message"
            // gives the title "Title". Text without a separator is shown whole in a generic error
            // dialog.
            String[] errorData = errorMessage.split("\\|");
            if(errorData.length > 1) {
                String message = errorData[1];
                String title = errorData[0];

                // A message equal to the invalid-credentials string, ignoring case, offers
                // password recovery or retry instead of a plain error.
                if(getString(R.string.invalid_credentials).equalsIgnoreCase(message)) {
                    String forgetPass = this.getResources().getString(R.string.value_alert_forgotpassword);
                    String retry = this.getResources().getString(R.string.retry);

                    ConfirmationDialogBuilder builder =
                            new ConfirmationDialogBuilder(this, title, message, forgetPass, retry,new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    goToPasswordRecovery();
                                }
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    passwordEditText.requestFocus();
                                }
                            });
                    builder.create().show();
                } else {
                    BaseTask.showServiceErrorDialog(this, errorData[0], errorData[1]);
                }
            } else {
                Timber.tag("Login").e("error here taskFailed ");
                BaseTask.showServiceErrorDialog(this, errorMessage);
            }
        } else if (type == 38) {
            // Failure of task type 38 only requests the GPS ping configuration again. Failure of
            // task type 148 calls downloadAccessPermissions again.
            this.getGpsPingConfig();
        } else if (type == 148) {
            this.downloadAccessPermissions();
        }
    }

    @Override
    public void taskCancelled(int type) {
        this.showProgress(false);
    }

    private void setUsernameField() {

        SharedPreferences sp = getSharedPreferences(STATE_PREF_NAME, MODE_PRIVATE);

        String userName = sp.getString(USER_NAME, "");

        // With a saved username, the field is prefilled and focus jumps to the password.
        if (!userName.isEmpty()) {
            usernameTextView.setText(userName);
            passwordEditText.requestFocus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MIEvent event) {
        // Completion of the permissions download is the step that moves toward the main screen. A
        // 401 from any other action logs the user out and shows the form again.
        if (event.getAction().equals("LOAD_PERMISSIONS")) {
            finishPermissionDownload();
            Timber.tag("storeComparisonCheck").d(LoginActivity.class.getName() + "OnEventMiEvent");
            navigateToMainScreen();
        } else if (event.isError() && event.getErrorCode() == 401) {
            SyviTorApplication.getInstance().removeUserData();
            applyLogout();

            showProgress(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(TimezoneEvent timezoneEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(VersionEvent versionEvent) {
        // An error reply still sets versionChecked, so the login flow is not blocked. The progress
        // view is hidden only when no user is signed in, because a signed-in user's login flow is
        // still running.
        if (!TextUtils.isEmpty(versionEvent.getError())) {
            versionChecked = true;
            int code = versionEvent.getErrorCode();
            if(code == 401) {
                SyviTorApplication.getInstance().removeUserData();
                showProgress(false);
            }
            if(app.getSession().userName == null) {
                showProgress(false);
            }
        } else {
            if(app.getSession().userName == null) {
                showProgress(false);
            }
            // A reply with no error and no version map leaves versionChecked false, so
            // navigateToMainScreen stays blocked.
            if (versionEvent.getVersions() != null) {
                versionChecked = true;

                String currentAppVersion = (String) versionEvent.getVersions().get("currentVersion");
                String minAppVersion = (String) versionEvent.getVersions().get("minVersion");

                Timber.tag("version").e("current: " + currentAppVersion + "installed:" + "8.12.0");

                HashMap<String, String> buttonsMap = new HashMap<String, String>();
                String title = app.getString(R.string.value_alert_checkversion_title);
                String message = app.getString(R.string.value_alert_checkversion_message_android_optional);
                buttonsMap.put(POSITIVE_BUTTON_TEXT,
                        app.getString(R.string.value_alert_checkversion_buttontext_updatenow));
                buttonsMap.put(NEGATIVE_BUTTON_TEXT,
                        app.getString(R.string.value_alert_checkversion_buttontext_updatelater));
                // The installed version is compared first with the minimum, which gives a
                // mandatory update, and then with the current version, which gives an optional
                // one. The dialog is skipped once the activity has been destroyed.
                if (VersionUtils.isLower("8.12.0", minAppVersion)) {
                    if (!isDestroyed()) {
                        showUpdateDialog(title, message, buttonsMap, false);
                    }
                } else {
                    if (VersionUtils.isLower("8.12.0", currentAppVersion)) {
                        if (!isDestroyed()) {
                            ((CustomActivity)this).showUpdateDialog(title, message, buttonsMap, true);
                        }
                    }
                }
            }
        }
    }

    private void registerReceivers() {
        // Failure while fetching labels logs the user out.
        viewModel.labelsError.observe(this, error -> {
            if(error) {
                applyLogout();
            }
        });

        // Label completion is the final step that opens MainActivity.
        viewModel.labelsFinished.observe(this, finished -> {
            if(finished) {
                startMainScreenActivity();
            }
        });

    }

    private void biometric(){
        SharedPreferences sp = getSharedPreferences(STATE_PREF_NAME, MODE_PRIVATE);
        String userName = sp.getString(USER_NAME, "");
        this.password = getPassword();

        Boolean check= this.checkForBiometrics();
        // The prompt appears only on capable hardware, when no one is logged in and both a saved
        // username and a saved password exist.
        if(!check || AuthentManager.getInstance().isLoggedIn() || userName == null || userName.isEmpty() || this.password == null || this.password.isEmpty() ) {
            return;
        }
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric login")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText("Use account password")
                .build();


        BiometricPrompt mBiometricPrompt = this.instanceOfBiometricPrompt();
        mBiometricPrompt.authenticate(promptInfo);
    }

    private Boolean checkForBiometrics(){
        boolean result=false;

        // Before API M this always reports no support. From M to P it needs a secure lock screen
        // and a fingerprint feature. From Q on it needs strong biometrics to be available.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return result;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            boolean hasFingerprint = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);

            result = keyguardManager.isKeyguardSecure() && hasFingerprint;
        } else {
            BiometricManager biometricManager =  BiometricManager.from(this);
            result = biometricManager != null && biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
        }

        return result;
    }

    private BiometricPrompt instanceOfBiometricPrompt(){
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Errors and failed attempts only call super, which leaves the form for manual
                // entry.
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The stored password fills the field and the normal login path runs. That path
                // takes the username from its field, which setUsernameField filled from
                // preferences.
                passwordEditText.setText(password);
                attemptLogin();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        };

        return new BiometricPrompt(this, executor, callback);
    }

}
