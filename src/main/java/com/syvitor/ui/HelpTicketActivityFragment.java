/*
 * A help-desk form where the user picks a module from a spinner, types a message and sends it with
 * the host activity's floating action button. onResume registers this fragment as the button's
 * listener. onFabClick checks the input, swaps the form for a progress bar, hides the button and
 * asks HttpService to run "SEND_HELPDESK_TICKET". HelpDeskTicketEvent instances arriving on the
 * EventBus between onStart and onStop restore the form, then show either a success dialog, which
 * ends the activity with RESULT_OK, or an error dialog. A checkbox switches log collection on or
 * off, and sendLogs shares a zip of the logs.
 */
package com.syvitor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SpinnerArrayAdapter;
import com.syvitor.eventbus.HelpDeskTicketEvent;
import com.syvitor.logging.LogHelper;
import com.syvitor.service.HttpService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpTicketActivityFragment extends CustomFragment implements CustomFragment.MainFabListener {
    private View formLayout;
    private EditText messageView;
    private Spinner moduleView;
    private ProgressBar loadProgress;
    private CheckBox toggleLogs;
    private Button sendLogsBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_ticket, container, false);
        TextView versionTextView = (TextView) rootView.findViewById(R.id.version_text);
        String versionName = "8.12.0";
        int versionCode = 550;
        // The version name and code are formatted into the version_format string resource shown at
        // the top of the form.
        String format = getString(R.string.version_format, versionName, versionCode);
        versionTextView.setText(format);
        moduleView = (Spinner) rootView.findViewById(R.id.module);
        messageView = (EditText) rootView.findViewById(R.id.message);
        loadProgress = (ProgressBar) rootView.findViewById(R.id.load_progress);
        formLayout = rootView.findViewById(R.id.form_layout);

        List<String> listItems = Arrays.asList(getResources().getStringArray(R.array.module_names));
        SpinnerArrayAdapter spinnerArrayAdapter = new SpinnerArrayAdapter(this.getActivity(), listItems);
        moduleView.setAdapter(spinnerArrayAdapter);
        SyviTorApplication app = (SyviTorApplication) getContext().getApplicationContext();

        sendLogsBtn = rootView.findViewById(R.id.send_logs);
        toggleLogs = (CheckBox) rootView.findViewById(R.id.checkbox_toggle_logs);
        // The checkbox shows the application's current log-collection setting.
        toggleLogs.setChecked(app.isLogCollectionEnabled());
        toggleLogs.setOnClickListener(this::toggleLogs);
        // The send-logs button is wired or hidden only once, when the view is created. Ticking the
        // box afterwards does not bring the button back until the view is inflated again.
        if (app.isLogCollectionEnabled()) {
            sendLogsBtn.setOnClickListener(view -> sendLogs());
        } else {
            rootView.findViewById(R.id.send_logs).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because the activity holds a single button listener, so this
        // fragment takes the button over again each time it returns.
        mListener.setFabImage(R.drawable.ic_menu_send);
        mListener.setFabListener(this);
    }

    /**
     * Ends the host activity with RESULT_OK and an empty result intent.
     */
    private void submitCallbackConfirmed() {
        Intent resultIntent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    @Override
    public void onFabClick() {
        // The spinner holds strings, so the selected item is cast straight to String.
        String module = (String) moduleView.getSelectedItem();
        String message = messageView.getText().toString();

        // An empty module or an empty message shows a toast, and nothing is sent.
        if (module.length() == 0 || message.length() == 0) {
            mListener.onToastMessage(app.getString(R.string.value_alert_title_oops)
                    + " " + app.getString(R.string.value_alert_helpticket_enterdescription));
            return;
        }

        // The form and the button stay hidden until a result arrives, so the ticket cannot be sent
        // a second time while the request is running.
        showViewAnimated(false, formLayout);
        showViewAnimated(true, loadProgress);

        mListener.setFabVisible(false);

        // The arguments are passed in the order module, then message.
        HttpService.doWork(getActivity(), "SEND_HELPDESK_TICKET", new String[]{module, message});
    }

    /**
     * Brings the form and button back, then shows a dialog whose OK button closes the screen
     * through submitCallbackConfirmed.
     */
    public void taskSucceeded() {
        showViewAnimated(true, formLayout);
        showViewAnimated(false, loadProgress);

        mListener.setFabVisible(true);

        new AlertDialog.Builder(getActivity())
                .setTitle(app.getString(R.string.value_alert_title_success))
                .setMessage(app.getString(R.string.help_ticket_submitted_message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        submitCallbackConfirmed();
                    }
                }).create().show();
    }

    /**
     * Brings the form back and shows the service error dialog. The activity stays open so the user
     * can try again.
     */
    public void taskFailed() {
        showViewAnimated(true, formLayout);
        showViewAnimated(false, loadProgress);

        mListener.setFabVisible(true);

        BaseTask.showServiceErrorDialog(getActivity(),
                app.getString(R.string.value_alert_title_oops),
                app.getString(R.string.value_alert_helpticket_failed));
    }

    /**
     * Only brings back the form, progress bar and button, without showing a dialog.
     */
    public void taskCancelled(int reason) {
        showViewAnimated(true, formLayout);
        showViewAnimated(false, loadProgress);

        mListener.setFabVisible(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so events posted while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handlers change views. Any state other than 2 is
     * treated as success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HelpDeskTicketEvent event) {
        // state 2 means the ticket request failed
        if (event.getState() == 2) {
            taskFailed();
        } else {
            taskSucceeded();
        }
    }

    /**
     * Passes the checkbox's new checked state straight to the application's log-collection switch.
     */
    public void toggleLogs(View v) {
        boolean isRequiresPermission = ((CheckBox) v).isChecked();
        SyviTorApplication app = (SyviTorApplication) getContext().getApplicationContext();
        app.toggleLogCollection(isRequiresPermission);
    }

    public void sendLogs() {
        // Records a non-fatal exception in Crashlytics so the user's report also appears there.
        FirebaseCrashlytics.getInstance().recordException(new Exception("User reported problem"));
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Lets the receiving app read the content URI of the attached zip.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("text/html");
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Application Logs");
        // The zip is written before the share intent is started, so the attachment exists when the
        // receiving app opens it.
        LogHelper.createZipFile(getContext());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse("content://com.syvitor.provider.local.file/mail/attachment/logs.zip"));
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(shareIntent, null));
    }

}
