package com.syvitor.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.syvitor.R;
import com.syvitor.service.ServiceBroker;
import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.utils.Dictionary;

/**
 * This customListFragment class allows code  reusability by having common functions inherited by other fragments
 */
public class CustomListFragment extends ListFragment {
    /**
     * app is set in onCreate.
     */
    protected SyviTorApplication app;
    /**
     * Set in onAttach, and stays null if the host does not implement the listener, so check it
     * before use.
     */
    protected CustomFragment.OnCustomFragmentListener mListener;
    private Dialog errorDialog;

    /**
     * Invoked when the fragment is created
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must be attached here, and the application must be a
        // SyviTorApplication.
        app = (SyviTorApplication) getActivity().getApplication();
    }

    /*
    * disableScreenRotation - locks the activity to its current orientation
     */
    public void disableScreenRotation() {
        // Stop the screen orientation changing during an event
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Any orientation other than portrait locks to landscape. This needs an attached
            // activity.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /*
    * enableScreenRotation - releases the orientation lock
     */
    public void enableScreenRotation() {
        // Allow the screen to rotate
        if (getActivity() != null) {
            // The null check lets this run after the fragment has detached.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /*
    * Invoked when the activity context is attached to the fragment
    * @param context
    */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CustomFragment.OnCustomFragmentListener)
            this.mListener = (CustomFragment.OnCustomFragmentListener) context;
    }

    /*Animate the display of messages and info screens on screen with default timing
    Call with parameters to show or hide, then specify the view to operate on
     */
    @SuppressLint("NewApi")
    protected void showViewAnimated(boolean show, final View view) {
        // Hiding uses GONE, so the view also gives up its layout space.
        int nVisibility = (show) ? View.VISIBLE : View.GONE;

        // Below API 13, or with no activity to read the duration from, the visibility changes at
        // once, with no fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            //Obtain the short animation length
            if (getActivity() != null) {
                final int nShortAnimTime = getActivity().getResources().getInteger(android.R.integer.config_shortAnimTime);
                //Apply the target visibility before animating
                view.setVisibility(nVisibility);
                //Animate the opacity with the short duration
                //and re-apply the target visibility when the animation ends
                view.animate().setDuration(nShortAnimTime).alpha((show) ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // setListener replaces any earlier listener on this view's animator, so
                        // only the latest call's visibility is applied at the end.
                        view.setVisibility(nVisibility);
                    }
                });
            } else {
                view.setVisibility(nVisibility);
            }
        } else {
            view.setVisibility(nVisibility);
        }
    }

    /**
     * Display error dialogs to users when connecting to the server
     */
    protected void showErrorDialog() {
        // Only one error dialog is shown at a time. A new one is built only when none exists or
        // the last was dismissed.
        if (errorDialog == null || !errorDialog.isShowing()) {
            // Missing connectivity takes precedence: the get-connected prompt is shown instead of
            // a server error.
            if (!ServiceBroker.hasDataConnectivity(getActivity())) {
                errorDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                        .setTitle(app.getString(R.string.value_alert_getconnected_title))
                        .setMessage(app.getString(R.string.value_alert_getconnected_message))
                        .setPositiveButton(R.string.ok, null)
                        .create();
                errorDialog.show();
            } else if (!ServiceBroker.hasDataConnectivity(getActivity())) {
                errorDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                        .setTitle(app.getString(R.string.value_alert_getconnected_title))
                        .setMessage(app.getString(R.string.value_alert_getconnected_message))
                        .setPositiveButton(R.string.ok, null)
                        .create();
                errorDialog.show();
            } else {
                // This branch is reached only with connectivity, so the failure is reported as a
                // server error.
                errorDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                        .setTitle(getString(R.string.server_error))
                        .setMessage(getString(R.string.error_contacting_server_message))
                        .setPositiveButton(R.string.ok, null)
                        .create();
                errorDialog.show();
            }
        }
    }

    /**
     * Logout of the application
     */
    protected void applyLogout() {
        // App-wide state and user data are cleared before the screen changes to login.
        SyviTorApplication.getInstance().setVisitsInProgressPrompt(false);
        SyviTorApplication.getInstance().setLabels(Dictionary.createDefaultLabels());
        app.removeUserData();

        // finish() only schedules the close, so getActivity() is still usable below for the
        // Intent.
        getActivity().finish();

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }
}
