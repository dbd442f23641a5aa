/*
 * Lets the user change their password. onCreate wires the form and registers this activity with
 * the app-wide UserAccountManager, creating the manager if it is absent. It may prefill the
 * current password from a "PASSWORD" extra, and it either shows the policy guideline or requests
 * the policy through HttpService. submitClick validates the fields and checks the session's policy
 * locally before calling changePasswordAsync. The manager reports back through taskSucceeded,
 * taskFailed and taskCancelled, and a policy MIEvent refreshes the guideline. The listener
 * registration is undone in onDestroy.
 */
package com.syvitor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.manager.AuthentManager;
import com.syvitor.manager.ManagerListener;
import com.syvitor.manager.UserAccountManager;
import com.syvitor.service.HttpService;

import java.net.HttpURLConnection;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PasswordChangeActivity extends CustomActivity implements ManagerListener {

    private TextView currentPasswordView, newPasswordView, confirmPasswordView;
    private ProgressBar progressView;
    private View formLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_change);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        currentPasswordView = findViewById(R.id.currentPassword);
        newPasswordView = findViewById(R.id.newPassword);
        confirmPasswordView = findViewById(R.id.confirmPassword);

        progressView = findViewById(R.id.load_progress);
        formLayout = findViewById(R.id.form_layout);

        // The manager lives on the application object and is shared, so it is created here only if
        // nothing has built it yet.
        if (app.userAccountManager == null) {
            app.userAccountManager = new UserAccountManager(SyviTorApplication.getInstance());
        }

        // This must stay paired with removeListener in onDestroy; otherwise the shared manager
        // keeps a reference to a destroyed activity.
        app.userAccountManager.addListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "PASSWORD" extra also decides the path in taskSucceeded. With it, local user data is
        // removed; without it, the user is logged in again.
        if (getIntent().getExtras() != null && getIntent().getStringExtra("PASSWORD") != null) {
            currentPasswordView.setText(getIntent().getStringExtra("PASSWORD"));
        }
        // The guideline text needs the policy. When the policy is not cached yet, it is requested,
        // and onEvent fills in the text once it arrives.
        if (SyviTorApplication.getInstance().getSession().getPasswordPolicy() != null) {
            showPasswordGuideLine();
        } else {
            HttpService.doWork(this, "LOAD_PASSWORD_POLICY");
        }
    }

    private void showPasswordGuideLine() {
        ((TextView) findViewById(R.id.guidline)).setText(SyviTorApplication.getInstance().getSession().getPasswordPolicy().getPasswordFullGuideline());
    }

    @Override
    protected void onDestroy() {
        if (app != null && app.userAccountManager != null)
            app.userAccountManager.removeListener(this);
        super.onDestroy();
    }

    public void submitClick(View view) {

        // reset errors
        currentPasswordView.setError(null);
        newPasswordView.setError(null);
        confirmPasswordView.setError(null);
        // All three values are trimmed, so leading or trailing spaces never reach the policy check
        // or the server.
        String currentPassword = currentPasswordView.getText().toString().trim();
        String newPassword = newPasswordView.getText().toString().trim();
        String confirmPassword = confirmPasswordView.getText().toString().trim();

        // Checks stop at the first empty field and focus it. The message goes to a toast, not to
        // setError, so the errors cleared above stay empty.
        if (currentPassword.isEmpty()) {
            onToastMessage(getString(R.string.error_field_required));
            currentPasswordView.requestFocus();
            return;
        }
        if (newPassword.isEmpty()) {
            onToastMessage(getString(R.string.error_field_required));
            newPasswordView.requestFocus();
            return;
        }
        if (confirmPassword.isEmpty()) {
            onToastMessage(getString(R.string.error_field_required));
            confirmPasswordView.requestFocus();
            return;
        }
        // The comparison runs on trimmed text, so "abc " and "abc" count as matching.
        if (!newPassword.equals(confirmPassword)) {
            onToastMessage(app.getString(R.string.value_alert_changepassword_donotmatch));
            confirmPasswordView.requestFocus();
            return;
        }

        // If the session's policy is not loaded yet, it is requested again and an error is shown.
        // Zero means the policy accepts the new password; any other result shows the generic
        // policy dialog.
        if (SyviTorApplication.getInstance().getSession().getPasswordPolicy() == null) {
            HttpService.doWork(this, "LOAD_PASSWORD_POLICY");
            BaseTask.showServiceErrorDialog(this, getString(R.string.default_error_message));
            return;
        }
        // The policy check receives the session's userName together with the new password.
        int result = SyviTorApplication.getInstance().getSession().getPasswordPolicy().doesPasswordAdhereToPolicy(SyviTorApplication.getInstance().getSession().userName, newPassword);
        if (result != 0) {
            displayError();
        } else {
            // The form stays hidden until the manager calls back; each callback that handles the
            // result calls showProgress(false) again.
            showProgress(true);
            app.userAccountManager.changePasswordAsync(currentPassword, newPassword);
        }
    }

    /**
     * Shows the progress UI and hides the form.
     */
    private void showProgress(final boolean show) {
        showViewAnimated(show, progressView);
        showViewAnimated(!show, formLayout);
    }

    /**
     * Returns RESULT_OK to the caller. It is reached only from the button of the success dialog.
     */
    public void submitCallbackConfirmed() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void taskSucceeded(int type, Object data) {
        // The form is restored for every task type, but only type 20 goes on to the success
        // handling.
        showProgress(false);

        if (type == 20) {
            // A null payload ends here without a dialog, leaving the form visible again.
            if (data == null)
                return;

            // The new password is read from the field again and trimmed the same way as in
            // submitClick.
            String password = newPasswordView.getText().toString().trim();
            if (getIntent().getExtras() != null && getIntent().getStringExtra("PASSWORD") != null) {
                SyviTorApplication.getInstance().removeUserData();
            } else {
                AuthentManager.getInstance().login(app.getSession().userName, password);
                app.getSession().setTemporaryPassword(false);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle(app.getString(R.string.value_alert_title_success))
                    .setMessage(app.getString(R.string.change_password_submitted_message))
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    submitCallbackConfirmed();
                                }
                            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    @Override
    public void taskFailed(int type, String error, int responseCode) {
        showProgress(false);

        // A 401 response logs the user out, whatever the task type, before any other handling.
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            applyLogout();

        } else if (type == 20) {
            String message;
            // The error string carries either a numeric code or a message. A string that does not
            // parse as an integer is shown as is in the service error dialog.
            if (error == null) {
                BaseTask.showServiceErrorDialog(this, error);
                return;
            }
            try {
                Integer.parseInt(error);
            } catch (NumberFormatException e) {
                BaseTask.showServiceErrorDialog(this, error);
                return;

            }
            // Codes map to messages: -1 means the current password is wrong, while -2 and -3
            // format their messages with counts taken from the session's password policy.
            if (Integer.parseInt(error) == -2)
                message = getString(R.string.password_not_allowed_to_repeat, SyviTorApplication.getInstance().getSession().getPasswordPolicy().numberOfPasswordRemembered);
            else if (Integer.parseInt(error) == -1)
                message = app.getString(R.string.current_password_is_incorrect);
            else if (Integer.parseInt(error) == -3) {
                message = getString(R.string.password_changed_5_times, SyviTorApplication.getInstance().getSession().getPasswordPolicy().numberOfPasswordChangesAllowedPerDay);
            } else
                message = null;

            // Any other number, for example "-5", falls back to the default error message.
            if (message == null) {
                BaseTask.showServiceErrorDialog(this, getString(R.string.default_error_message));
                return;
            }
            displayError(message);
        }
    }

    public void taskCancelled(int type) {
        // Cancellations of other task types leave the progress view as it is.
        if (type == 20) {
            showProgress(false);
        }
    }

    /**
     * Builds a launch intent with no extras, so a change started this way takes the re-login path
     * in taskSucceeded.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, PasswordChangeActivity.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MIEvent event) {
        // A failed policy load is ignored here; the next submit requests the policy again.
        if ("LOAD_PASSWORD_POLICY".equalsIgnoreCase(event.getAction())) {
            if (!event.isError()) {
                //Password policy loading succeeded, refresh view
                showPasswordGuideLine();
            }
        }
    }


    /**
     * Shows a generic policy message. The specific non-zero code returned by the policy check is
     * not shown.
     */
    private void displayError() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        String error_message = app.getString(R.string.password_policy_error) + " ";
        // set title
        builder.setTitle(app.getString(R.string.value_alert_title_oops) + " ");
        builder.setCancelable(true);
        // set dialog message
        builder
                .setMessage(error_message)

                .setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Shows the same dialog as the method above, but with the message the caller supplies. It is
     * used for the mapped server codes.
     */
    private void displayError(String error_message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // set title
        builder.setTitle(app.getString(R.string.value_alert_title_oops) + " ");
        builder.setCancelable(true);
        // set dialog message
        builder
                .setMessage(error_message)

                .setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();
    }
}
