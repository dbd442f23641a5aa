/*
 * Shared base for the app's fragments. onAttach wires the host listener, the application object,
 * the user's session and a per-user DataStore, and onCreate builds locale-aware date and time
 * formats. The date and time pickers work in pairs with onDateSet and onTimeSet through the
 * editing fields: a show method records the target button and timestamp, the dialog calls back
 * into this fragment, and the callback rewrites the timestamp and the button label. Error and
 * loading dialogs are kept in fields so these methods show at most one of each, and applyLogout
 * clears user state and returns to the login screen.
 */
package com.syvitor.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.syvitor.R;
import com.syvitor.datastore.DataStore;
import com.syvitor.model.Session;
import com.syvitor.service.ServiceBroker;
import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.utils.Dictionary;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.ZonedDateTime;

/* This customFragment class
allows code  reusability by having common functions inherited by other fragments
*/
public class CustomFragment extends Fragment implements android.app.DatePickerDialog.OnDateSetListener,
        android.app.TimePickerDialog.OnTimeSetListener {
    /**
     * Set in onAttach and used for the connectivity dialog strings and for logout.
     */
    protected SyviTorApplication app;
    protected DataStore dataStorage;
    /**
     * Read from the application in onAttach; its userId selects the DataStore.
     */
    protected Session session;
    /**
     * Holds the current spinner so a new call can cancel the previous one and dismissLoadingDialog
     * can close it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Built in onCreate; onDateSet and onTimeSet use these formats to relabel the edited button.
     */
    protected DateFormat dateFormat;
    protected DateFormat timeFormat;
    /**
     * Remembered so the error dialog methods skip creating a new dialog while one is still
     * showing.
     */
    private Dialog errorDialog;

    /**
     * Null unless the attached context implements OnCustomFragmentListener, so subclasses must
     * check it before calling.
     */
    protected OnCustomFragmentListener mListener;
    /**
     * Set by the picker show methods and read by onDateSet and onTimeSet. Only one edit is tracked
     * at a time, so a second picker opened before the first returns replaces the target.
     */
    protected AppCompatButton editingButton;
    protected Timestamp editingTimestamp;
    /**
     * Set only by the showTimePicker methods. onTimeSet applies the chosen hour and minute in this
     * zone and falls back to the default zone while it is null.
     */
    private TimeZone editingTimeZone;

    /**
     * Callbacks the host activity implements to show toasts, switch menu items and control the
     * floating action button.
     */
    public interface OnCustomFragmentListener {
        void onToastMessage(String message);
        void navigateToMenuItem(int id);
        void setFabImage(int resId);
        void setFabVisible(boolean visible);
        void setFabListener(MainFabListener listener);
    }

    /**
     * Passed to setFabListener so the host can forward fab taps to the fragment.
     */
    public interface MainFabListener {
        void onFabClick();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast happens only when the host implements the interface; otherwise mListener is
        // left unchanged.
        if (context instanceof OnCustomFragmentListener)
            this.mListener = (OnCustomFragmentListener) context;
        // The application must be a SyviTorApplication for this cast to succeed.
        // requireActivity throws if the fragment is not attached.
        app = (SyviTorApplication) requireActivity().getApplication();
        // Order matters here: app must be assigned before the session is read, and the session
        // must not be null because its userId picks the DataStore.
        session = app.getSession();
        dataStorage = DataStore.getInstance(session.userId);
    }



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both formats follow the activity's locale, and the time format also follows the user's
        // 12/24-hour setting.
        dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());
        timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
    }

    /*
    * disableScreenRotation - locks the activity to its current orientation
     */
    public void disableScreenRotation() {
        // Stop the screen orientation changing during an event
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Any orientation other than portrait, including an undefined one, locks to landscape.
            // getActivity() is used unchecked, so the fragment must be attached.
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
            // Unspecified hands orientation control back to the system; the null check makes this
            // call do nothing after detach.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /*Animate the display of errors on screen with default timing
    Call with parameters to show or hide, then specify the view to operate on
     */
    @SuppressLint("NewApi")
    protected void showViewAnimated(boolean show, final View view) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        int nVisibility = (show) ? View.VISIBLE : View.GONE;

        // Below this API level the visibility changes at once with no fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            //Obtain the short animation length
            final int nShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            //Apply the target visibility before animating
            view.setVisibility(nVisibility);
            //Animate the opacity with the short duration
            //and re-apply the target visibility when the animation ends
            view.animate().setDuration(nShortAnimTime).alpha((show) ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(nVisibility);
                }
            });
        } else {
            view.setVisibility(nVisibility);
        }
    }

    /**
     * Shows a connectivity alert when ServiceBroker reports no data connection, and a server-error
     * alert otherwise. The call does nothing while an earlier error dialog from this fragment is
     * still on screen.
     */
    protected void showErrorDialog() {
        if (errorDialog == null || !errorDialog.isShowing()) {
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
     * Same flow as showErrorDialog, but when the device is connected the alert's title is the
     * update-pending string.
     */
    protected void showErrorDialogForToday() {
        if (errorDialog == null || !errorDialog.isShowing()) {
            if (!ServiceBroker.hasDataConnectivity(getActivity())) {
                errorDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                        .setTitle(app.getString(R.string.value_alert_getconnected_title))
                        .setMessage(app.getString(R.string.value_alert_getconnected_message))
                        .setPositiveButton(R.string.ok, null)
                        .create();
                errorDialog.show();
            }
            else if (!ServiceBroker.hasDataConnectivity(getActivity())) {
                errorDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                        .setTitle(app.getString(R.string.value_alert_getconnected_title))
                        .setMessage(app.getString(R.string.value_alert_getconnected_message))
                        .setPositiveButton(R.string.ok, null)
                        .create();
                errorDialog.show();
            } else {
                errorDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                        .setTitle(getString(R.string.update_pending))
                        .setMessage(getString(R.string.error_contacting_server_message))
                        .setPositiveButton(R.string.ok, null)
                        .create();
                errorDialog.show();
            }
        }
    }

    /**
     * The Timestamp is stored by reference, so onDateSet changes the caller's object in place as
     * well as the button text.
     */
    protected void showDatePicker(AppCompatButton button, Timestamp current) {
        editingButton = button;
        editingTimestamp = current;

        Calendar calendar = Calendar.getInstance();
        // Calendar's MONTH is zero-based, which is also what DatePickerDialog expects, so it is
        // passed on unchanged.
        calendar.setTime(current);

        android.app.DatePickerDialog picker = new android.app.DatePickerDialog(getActivity(), R.style.DialogTheme, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
        );
        picker.show();
    }

    /**
     * A new Timestamp is built from the instant, so the caller's ZonedDateTime stays unchanged;
     * the picked value is read back from editingTimestamp.
     */
    protected void showDatePicker(AppCompatButton button, ZonedDateTime newDate) {
        editingButton = button;
        editingTimestamp = new Timestamp(newDate.toInstant().toEpochMilli());

        // getMonthValue is 1-based while the dialog takes 0-based months, hence the minus one; for
        // example, month 3 is passed as 2.
        android.app.DatePickerDialog picker = new android.app.DatePickerDialog(getActivity(), R.style.DialogTheme, this,
                newDate.getYear(),
                newDate.getMonthValue() - 1,
                newDate.getDayOfMonth()
        );
        picker.show();
    }

    /**
     * With dashboard false, the hour and minute shown are in the device zone; with true they are
     * in timeZone. As in showDatePicker, current is kept by reference.
     */
    protected void showTimePicker(AppCompatButton button,
                                  Timestamp current,
                                  TimeZone timeZone,
                                  boolean dashboard) {
        editingButton = button;
        editingTimestamp = current;

        Calendar calendar = !dashboard ?
                Calendar.getInstance() :
                Calendar.getInstance(timeZone);
        calendar.setTime(current);
        // Recorded in both cases, so onTimeSet applies the picked time in the same zone that
        // supplied the initial hour and minute.
        editingTimeZone = calendar.getTimeZone();

        // The last argument, false, shows a 12-hour clock.
        android.app.TimePickerDialog timePicker = new android.app.TimePickerDialog(getActivity(), R.style.DialogTheme, this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
        );

        timePicker.show();
    }

    protected void showTimePicker(AppCompatButton button, ZonedDateTime newDate) {
        editingButton = button;
        editingTimestamp = new Timestamp(newDate.toInstant().toEpochMilli());
        // Converts the ZonedDateTime's zone to a java.util TimeZone so onTimeSet rebuilds the time
        // in that zone.
        editingTimeZone = DateTimeUtils.toTimeZone(newDate.getZone());

        android.app.TimePickerDialog timePicker = new android.app.TimePickerDialog(getActivity(), R.style.DialogTheme, this,
                newDate.getHour(),
                newDate.getMinute(),
                false
        );

        timePicker.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The time of day is reset to midnight in the device's default zone. The 0-based month
        // from the picker passes through unchanged.
        editingTimestamp.setTime(componentTimeToTimestamp(year, monthOfYear, dayOfMonth, 0, 0));
        editingButton.setText(dateFormat.format(editingTimestamp));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Starting from the stored instant keeps the date and replaces only the hour and minute,
        // with seconds and milliseconds zeroed. For example, a stored 09:41:27 with a picked 14:05
        // becomes 14:05:00.000 on the same day in that zone.
        Calendar c = editingTimeZone != null ? Calendar.getInstance(editingTimeZone) : Calendar.getInstance();
        c.setTime(editingTimestamp);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        editingTimestamp.setTime(c.getTimeInMillis());
        editingButton.setText(timeFormat.format(editingTimestamp));
    }

    /**
     * month is 0-based, as in Calendar. Every field down to milliseconds is set, so the current
     * time from getInstance does not leak into the result, which is in the default zone. For
     * example, hour 0 and minute 0 give that day's midnight.
     */
    protected long componentTimeToTimestamp(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * A spinner that is already showing is cancelled first, so this fragment shows only one
     * loading dialog at a time. A null message falls back to the please-wait string.
     */
    protected void showLoadingDialog(String message) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.cancel();

        loadingDialog = new ProgressDialog(getActivity());
        // Neither outside taps nor the back key close it, so callers must remove it with
        // dismissLoadingDialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        String dialogMessage = (message == null) ? getString(R.string.please_wait) : message;
        loadingDialog.setMessage(dialogMessage);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        loadingDialog.show();

    }

    /**
     * Resets app-wide state before leaving: the visits-in-progress prompt flag is cleared, labels
     * go back to their defaults and user data is removed.
     */
    protected void applyLogout() {
        SyviTorApplication.getInstance().setVisitsInProgressPrompt(false);
        SyviTorApplication.getInstance().setLabels(Dictionary.createDefaultLabels());
        app.removeUserData();

        // finish only schedules the activity's end, so getActivity() still returns it for building
        // the login intent below.
        getActivity().finish();

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing if no dialog was ever shown. The field keeps the cancelled dialog, which the
     * next showLoadingDialog replaces.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.cancel();
    }
}
