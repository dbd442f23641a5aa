/*
 * Shows the alert settings, keeps them in step with the shared Alerts object, and sends them to
 * the backend when the screen is left. onResume copies Alerts into the switches and the email
 * preference, and only then starts listening for preference changes, so its own writes do not echo
 * back. Each later change updates Alerts. onPause stops listening and submits Alerts through
 * app.alertManager. The result comes back to taskSucceeded or taskFailed, because the fragment
 * registers as the manager's listener in onCreate and stays registered until onDestroy.
 */
package com.syvitor.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomPreferenceFragment;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.manager.ManagerListener;
import com.syvitor.utils.Alerts;

import timber.log.Timber;

/**
 * Settings fragment for alerts
 *
 */

public class AlertsSettingsFragment extends CustomPreferenceFragment
        implements ManagerListener, OnSharedPreferenceChangeListener {

    // Task type reported for alert settings submission
    private static final int ALERTS_SETTINGS_UPDATED = 17;

    private SwitchPreference storeVisitReminder, taskReminder, complianceReminder;
    private EditTextPreference mEmailAddressPreference;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.alerts_preferences);

        // The keys looked up here must match the cases in onSharedPreferenceChanged, or changes to
        // that preference fall to the default branch.
        mEmailAddressPreference = (EditTextPreference) findPreference("email");
        storeVisitReminder = (SwitchPreference) findPreference("storeVisitAlert");
        // The title is formatted with the singular store label the application holds, so its
        // wording follows those labels.
        storeVisitReminder.setTitle(getString(R.string.store_visit_reminder,
                SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular()));

        taskReminder = (SwitchPreference) findPreference("taskAlert");
        complianceReminder = (SwitchPreference) findPreference("complianceAlert");

        app.alertManager.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Alerts alerts = Alerts.getInstance();

        // Set display state
        storeVisitReminder.setChecked(alerts.isStoreVisitAlert());
        taskReminder.setChecked(alerts.isTaskAlert());
        complianceReminder.setChecked(alerts.isComplianceAlert());
        mEmailAddressPreference.setSummary(alerts.getEmail());

        SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
        // commit writes synchronously, so the stored email matches Alerts before setText and
        // before the listener is registered.
        editor.putString(mEmailAddressPreference.getKey(), alerts.getEmail());
        editor.commit();
        mEmailAddressPreference.setText(alerts.getEmail());

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        /*
            Set local alert config
         */
        Alerts alerts = Alerts.getInstance();

        // Missing values fall back to false for the switches and to an empty string for the email.
        switch(key) {
            case "storeVisitAlert":
                alerts.setStoreVisitAlert(sharedPreferences.getBoolean(key, false));
                break;
            case "taskAlert":
                alerts.setTaskAlert(sharedPreferences.getBoolean(key, false));
                break;
            case "complianceAlert":
                alerts.setComplianceAlert(sharedPreferences.getBoolean(key, false));
                break;
            case "email":
                alerts.setEmail(sharedPreferences.getString(key, ""));
                // Only the email preference shows its value as a summary, so only this key
                // refreshes one.
                updateEmailSummary(sharedPreferences);
                break;
            default:
                Timber.tag("ALERTS").w("No such alert key!");
                break;
        }
    }

    private void updateEmailSummary(SharedPreferences settings) {
        if (app != null) {
            mEmailAddressPreference.setSummary(settings.getString("email",""));
        }
    }

    private void submitAlertConfig() {
        /*
            Send alert config to backend
         */
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // The submission is asynchronous, so onPause returns before the backend answers.
        app.alertManager.submitAlertConfigAsync(Alerts.getInstance());
    }

    @Override
    public void onPause() {
        // Call super
        super.onPause();

        submitAlertConfig();
    }

    @Override
    public void onDestroy() {
        app.alertManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void taskSucceeded(int taskType, Object response) {
        // Only the alert-settings task shows a toast; other task types are ignored.
        switch(taskType) {
            case ALERTS_SETTINGS_UPDATED:
                Toast.makeText(app.getApplicationContext(),
                        app.getString(R.string.value_alert_title_success) + " " + app.getString(R.string.alert_settings_updated_success),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void taskFailed(int taskType, String error, int statusCode) {
        // A 401 logs the user out whatever the task type; other failures show an error only for
        // the alert-settings task.
        if (statusCode == 401) {
            applyLogout();
        } else {
            switch(taskType) {
                case ALERTS_SETTINGS_UPDATED:
                    BaseTask.showServiceErrorDialogOrToast(getActivity(),
                            app.getString(R.string.value_alert_title_uhoh),
                            app.getString(R.string.alert_settings_updated_error));
            }
        }

    }

    @Override
    public void taskCancelled(int taskType){

    }
}
