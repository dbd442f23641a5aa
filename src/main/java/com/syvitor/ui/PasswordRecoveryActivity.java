/*
 * Collects a username and an email to request a password reset. The username can be prefilled from
 * a "username" extra. recoverAction validates both fields, hides the form, locks rotation and runs
 * a RecoverPasswordTask, whose onPostExecute hands the Integer result to recoverCallback. That
 * callback restores the form and rotation, then shows an error dialog or a success dialog. The
 * success dialog's button, like cancelAction, calls backToLogin, which returns the typed username
 * to the caller.
 */
package com.syvitor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomActivity;
import com.syvitor.service.RecoverPasswordTask;

import timber.log.Timber;

public class PasswordRecoveryActivity extends CustomActivity {

    // UI references.
    private TextView emailTextView;
    private View loginFormView;
    private View progressView;
    private TextView usernameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_recovery);

        // Set up the login form.
        usernameTextView = findViewById(R.id.username);
        emailTextView = findViewById(R.id.email);

        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.progress);

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("username"))
            usernameTextView.setText(extras.getString("username"));
    }

    public void recoverAction(View view) {

        // Check for a valid user name.
        String username = usernameTextView.getText().toString().trim();
        // Checks stop at the first empty field, set its error and focus it, so the email is not
        // checked until a username is present.
        if (TextUtils.isEmpty(username)) {
            usernameTextView.setError(getString(R.string.error_field_required));
            usernameTextView.requestFocus();
            return;
        }

        String email = emailTextView.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailTextView.setError(getString(R.string.error_field_required));
            emailTextView.requestFocus();
            return;
        }

        showProgress(true);
        // Rotation stays locked while the task runs because the anonymous task holds this activity
        // instance; recoverCallback unlocks it.
        disableScreenRotation();

        // The anonymous subclass routes the result back to this activity. Because the result is
        // cast to Integer and unboxed, the task must deliver a non-null Integer.
        RecoverPasswordTask recoverPasswordTask = new RecoverPasswordTask(this, 1, email) {
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Timber.tag("result").d("password reset status " + result);
                recoverCallback((Integer) result);
            }
        };

        // The email goes both to the constructor and to execute, alongside the username.
        recoverPasswordTask.execute(username, email);
    }

    public void cancelAction(View view) {
        backToLogin();
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set when the fade starts and again in onAnimationEnd, so the final
            // state holds after the animation.
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            loginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    public void recoverCallback(int result) {
        showProgress(false);
        // Rotation is re-enabled on every result, matching the lock set in recoverAction.
        enableScreenRotation();

        // A zero result is treated as a server error. Every non-zero result shows the
        // success message.
        if (result == 0) {
            BaseTask.showServiceErrorDialog(PasswordRecoveryActivity.this, getString(R.string.error_contacting_server_message));
            return;
        }
        String msgTitle = app.getString(R.string.message_success);
        String msgMessage = app.getString(R.string.forgot_password_message);
        new ConfirmationDialogBuilder(PasswordRecoveryActivity.this, msgTitle, msgMessage,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        backToLogin();
                    }
                }
        ).create().show();
    }

    /**
     * Returns RESULT_CANCELED whether or not a reset was requested; either way the caller receives
     * the username currently in the field.
     */
    public void backToLogin() {
        Intent result = new Intent();
        result.putExtra("username", usernameTextView.getText().toString());

        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }
}
