/*
 * Shows one task and lets the user change its status and notes. When mode is 2 and a "taskId"
 * extra is present, the task is read from the local DataStore and shown. A full load is requested
 * if it is not fully loaded, and SYNC_TASK is sent if it has not been viewed. Submitting saves the
 * edits locally and sends UPDATE_TASK. Results come back as TaskEvents on the main thread, where
 * onEvent either refreshes the views or closes the screen with RESULT_OK. The sync footer and the
 * submit button are shown in turn, never both.
 */
package com.syvitor.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SpinnerArrayAdapter;
import com.syvitor.common.StringArrayHelper;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Task;
import com.syvitor.eventbus.TaskEvent;
import com.syvitor.service.HttpService;
import com.syvitor.utils.Dictionary;
import com.syvitor.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class TaskDetailsActivity extends CustomActivity {
    /**
     * Id of the dialog shown while an update runs; success, error and cancel handling each remove
     * it.
     */
    private static final int EDIT_TASK_DIALOG_ID = 122;
    private Task task;
    private TextView titleView;
    private TextView priorityView;
    private Spinner statusView;
    private TextView responseView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView createdByTextView;
    private Button submitButton;
    private View syncView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.title);
        startDateView = (TextView) findViewById(R.id.startdate);
        endDateView = (TextView) findViewById(R.id.enddate);
        priorityView = (TextView) findViewById(R.id.priority);
        statusView = (Spinner) findViewById(R.id.status);
        responseView = (TextView) findViewById(R.id.response);
        syncView = findViewById(R.id.syncingProgressFooter);
        submitButton = (Button) findViewById(R.id.submit);
        createdByTextView = (TextView) findViewById(R.id.created_by_textview);

        List<String> strings = Arrays.asList(getResources().getStringArray(R.array.task_status));
        statusView.setAdapter(new SpinnerArrayAdapter<>(this, strings));

        // The task is only read here, in mode 2 with a "taskId" extra; otherwise the field stays
        // null.
        if (mode == 2 && extras.containsKey("taskId")) {
            Integer TaskId = extras.getInt("taskId");

            task = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTaskDao().getTask(TaskId.intValue());

            submitButton.setText(getString(R.string.update_task));
            readTask();

            if (!task.isFullyLoaded()) {
                setSyncViewVisible(true);
                HttpService.doWork(this, "LOAD_TASK", task.getId());
            } else {
                setSyncViewVisible(false);
            }
            if (!task.isHasTaskBeenViewed()) {
                HttpService.doWork(this, "SYNC_TASK", task.getId());
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back returns RESULT_CANCELED with hasChanged false, and taskId is a Long, or null when
        // there is no task.
        intent.putExtra("taskId", task != null ? Long.valueOf(task.getId()) : null);
        intent.putExtra("hasChanged", false);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void readTask() {

        titleView.setText(Html.fromHtml(StringUtils.toHtmlText(task.getTitle())));
        titleView.setMovementMethod(LinkMovementMethod.getInstance());

        startDateView.setText(task.getStartDate() != null ? task.getStartDate() : "");
        endDateView.setText(task.getEndDate() != null ? task.getEndDate() : "");
        priorityView.setText(task.getPriority() != null ? task.getPriority() : "");

        //task statuses are in English but must be displayed in local
        statusView.setSelection(StringArrayHelper.getStringPos(this,
                R.array.task_status,
                Dictionary.ENGLISH_TO_LOCAL.get(task.getStatus())));

        responseView.setText(task.getNotes() != null ? task.getNotes() : "");

        createdByTextView.setText(task.getCreatedBy().getUsername() != null? task.getCreatedBy().getUsername() : "");
    }

    public void submitClick(View view) {
        setSyncViewVisible(true);

        // The spinner shows R.array.task_status but the stored value is taken from
        // TaskListFragment.STATUSES at the same position, so the two arrays must list statuses in
        // the same order.
        task.setStatus(TaskListFragment.STATUSES[statusView.getSelectedItemPosition()]);
        task.setNotes(responseView.getText().toString());

        showDialog(EDIT_TASK_DIALOG_ID);
        // The task is written locally before UPDATE_TASK is sent, so the local copy holds the
        // edits whatever the server answers.
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTaskDao().create(task);
        HttpService.doWork(this, "UPDATE_TASK", task.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!task.isFullyLoaded()) {
            setSyncViewVisible(true);
            HttpService.doWork(this, "LOAD_TASK", task.getId());
        } else {
            setSyncViewVisible(false);
        }
    }

    /**
     * Only an UPDATE_TASK error removes the progress dialog and shows an error dialog; errors from
     * other actions only hide the sync footer.
     */
    public void showError(String action, String errorMessage) {
        setSyncViewVisible(false);
        String message;
        if ("UPDATE_TASK".equals(action)) {
            removeDialog(EDIT_TASK_DIALOG_ID);

            message = app.getString(R.string.value_alert_task_update_failed);
            Timber.tag("TaskDetailsActivity").e("static.showServiceErrorDialog() => " + errorMessage);
            BaseTask.showServiceErrorDialog(this, app.getString(R.string.value_alert_title_uhoh), message);
        }
    }

    public void taskSucceeded(int taskId, Object data) {

    }

    public void taskCancelled(int taskId) {
        setSyncViewVisible(false);
        // Only id 23 removes the update dialog and shows the failure message; other ids just hide
        // the sync footer.
        if (taskId == 23) {
            removeDialog(EDIT_TASK_DIALOG_ID);
            updateFailed();
        }
    }

    void updateFailed() {
        String title = app.getString(R.string.value_alert_title_uhoh);
        String message = app.getString(R.string.value_alert_task_update_failed);
        Dialog alert = new ConfirmationDialogBuilder(this, title, message, null).create();
        alert.show();
    }


    /**
     * Hides the submit button while syncing, so no second submit can start until the footer is
     * hidden again.
     */
    private void setSyncViewVisible(boolean visible) {
        syncView.setVisibility(visible ? View.VISIBLE : View.GONE);
        submitButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaskEvent event) {
        if (event.isError()) {
            showError(event.getAction(), event.getData());
        } else if (event.getAction().equals("LOAD_TASK")) {
            // For LOAD_TASK the event data is the task id as text; it is parsed as a long and the
            // task is read again from the DataStore.
            task = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTaskDao().getTask(Long.parseLong(event.getData()));
            readTask();
            setSyncViewVisible(false);
        } else if (event.getAction().equals("UPDATE_TASK")) {
            removeDialog(EDIT_TASK_DIALOG_ID);

            String message = app.getString(R.string.value_alert_task_update_success);
            Toast.makeText(this, app.getString(R.string.value_alert_title_success) + " "+ message, Toast.LENGTH_SHORT).show();

            // The task is read again by id so the returned id comes from the stored copy, then the
            // screen closes with hasChanged true.
            task = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTaskDao().getTask(task.getId());
            Intent intent = new Intent();
            intent.putExtra("taskId", task != null ? Long.valueOf(task.getId()) : null);
            intent.putExtra("hasChanged", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
