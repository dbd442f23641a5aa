/*
 * Shows the signed-in user's tasks in a list, filtered by status, and opens a task's details when
 * a row is tapped. On resume it first shows the tasks stored in the local database, then asks
 * HttpService to download fresh ones, unless the fragment was just restored from saved state. The
 * download result comes back as a TaskEvent on the main thread, and the list is read again from
 * the database. The status filter lives in filteredStatuses: it is edited through a dialog, shown
 * on the filter button and kept across recreation in the saved state bundle.
 */
package com.syvitor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.CustomSimpleAdapter;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.DataStore;
import com.syvitor.eventbus.TaskEvent;
import com.syvitor.service.HttpService;
import com.syvitor.utils.Dictionary;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskListFragment extends CustomFragment {
    public static final String OPEN = "Open";
    public static final String IN_PROGRESS = "In Progress";
    public static final String CLOSED = "Closed";
    /**
     * The order here sets the order of the dialog's rows, and filterTasks and getLocalizedFilters
     * rely on these indices.
     */
    public static final String[] STATUSES = new String[] {
            OPEN, IN_PROGRESS, CLOSED };

    private static final String SAVED_FILTERED_STATUSES = "SAVED_FILTERED_STATUSES";

    /**
     * Holds the English status values that readTaskList passes to the database query; the filter
     * dialog's OK button swaps in a whole new list.
     */
    private ArrayList<String> filteredStatuses = new ArrayList<>();

    private ListView listView;

    private ProgressBar loadProgress;
    private TextView noResultTextView;
    private Button filterButton;

    private SwipeRefreshLayout refreshLayout;

    /**
     * True only between a restore from saved state and the next onResume, so that first resume
     * shows stored data without starting a download.
     */
    private boolean isSavedInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_list, container, false);

        listView = (ListView) view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleMap map = (SimpleMap) listView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
                intent.putExtra("mode", 2);
                // The row's "id" value must be a decimal integer string, or parseInt throws
                // NumberFormatException.
                intent.putExtra("taskId", Integer.parseInt(map.get("id")));
                startActivityForResult(intent, 9);
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadTaskList();
            }
        });

        loadProgress = (ProgressBar) view.findViewById(R.id.load_progress);
        noResultTextView = (TextView) view.findViewById(R.id.no_result_textview);

        filterButton = (Button) view.findViewById(R.id.filter_button);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterTasks();
            }
        });

        // A non-null bundle means the fragment is being recreated; onResume reads this flag.
        isSavedInstance = savedInstanceState != null;

        if (isSavedInstance) {
            // A restore replaces the default filter with the one saved by onSaveInstanceState.
            filteredStatuses = savedInstanceState.getStringArrayList(SAVED_FILTERED_STATUSES);
        } else {
            // A fresh start shows only open and in-progress tasks.
            filteredStatuses.add(OPEN);
            filteredStatuses.add(IN_PROGRESS);
        }

        updateFilterButton();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(SAVED_FILTERED_STATUSES, filteredStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        readTaskList();
        // Stored tasks are shown at once; the download result later triggers another read through
        // onEvent.
        if (!isSavedInstance) {
            downloadTaskList();
        }
        // Cleared so that every later resume downloads again.
        isSavedInstance = false;
    }

    /** Reads the tasks from the database and displays them in the list */
    private void readTaskList() {
        // Does nothing while app or the task DAO is null, so the list keeps its current adapter.
        if (app != null && DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                .getTaskDao() != null) {
            // Query the tasks matching the selected statuses
            List<SimpleMap> list = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                    .getTaskDao().queryAsSimpleMapList(new ArrayList<>(filteredStatuses));

            // Localization
            for (SimpleMap map : list) {
                map.setDetails(Dictionary.ENGLISH_TO_LOCAL.get(map.getDetails()));
            }

            listView.setAdapter(new CustomSimpleAdapter(getActivity(), list));
            // The "no result" text shows only when the query returns zero rows.
            showViewAnimated(list.size() == 0, noResultTextView);
        }
    }

    private void downloadTaskList() {
        showViewAnimated(false, noResultTextView);

        // A swipe already shows its own spinner, so the progress bar appears only for a download
        // started by onResume.
        if (!refreshLayout.isRefreshing())
            showViewAnimated(true, loadProgress);

        // The same action string is checked in onEvent to pick out this download's result.
        HttpService.doWork(getActivity(), "LOAD_TASKS");
    }

    private void filterTasks() {
        // Each index matches STATUSES: 0 is OPEN, 1 is IN_PROGRESS, 2 is CLOSED.
        boolean[] checkedStatuses = new boolean[STATUSES.length];
        checkedStatuses[0] = filteredStatuses.contains(OPEN);
        checkedStatuses[1] = filteredStatuses.contains(IN_PROGRESS);
        checkedStatuses[2] = filteredStatuses.contains(CLOSED);

        // Edits go to a copy, so Cancel leaves the filter as it was.
        final ArrayList<String> pendingStatuses = new ArrayList<>(filteredStatuses);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        builder.setTitle(R.string.menu_filter_tasks);
        builder.setMultiChoiceItems(getLocalizedFilters(STATUSES), checkedStatuses,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                        // Each toggle edits a pending copy. filteredStatuses, the button label
                        // and list are updated only when OK is pressed.
                        String status = STATUSES[indexSelected];
                        if (isChecked) {
                            pendingStatuses.add(status);
                        } else if (pendingStatuses.contains(status)) {
                            pendingStatuses.remove(status);
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // For example, if the filter was [Open, In Progress] and the user unchecks
                        // Open, the filter becomes [In Progress], the button shows the local word
                        // for "In Progress", and the list is queried again.
                        filteredStatuses = pendingStatuses;
                        updateFilterButton();
                        readTaskList();
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        builder.create().show();
    }

    private void updateFilterButton() {

        String text = "";

        // All three statuses selected gives the "all" label, not a joined list.
        if (filteredStatuses.size() == STATUSES.length) {
            text = getString(R.string.all);
        } else {
            for (String s : filteredStatuses) {
                String localString = getLocalizedFilter(s);
                if (text.length() > 0) {
                    // For example, [Open, Closed] gives the two local words joined as "Open &
                    // Closed".
                    text += " & ";
                }
                text += localString;
            }
        }

        // An empty filter falls back to the dialog title as the button label.
        if (text.length() == 0) {
            text = getActivity().getResources().getString(R.string.menu_filter_tasks);
        }

        filterButton.setText(text);
    }

    private String[] getLocalizedFilters(String[] statuses) {
        // The size is fixed at three to match STATUSES; a value that matches no case leaves a null
        // entry.
        String[] localized = new String[3];

        for (int i = 0; i < statuses.length; i++) {
            String s = statuses[i];
            switch (s) {
                case OPEN:
                    localized[i] = getResources().getString(R.string.open);
                    break;
                case IN_PROGRESS:
                    localized[i] = getResources().getString(R.string.in_progress);
                    break;
                case CLOSED:
                    localized[i] = getResources().getString(R.string.closed);
                    break;
            }
        }

        return localized;
    }

    private String getLocalizedFilter(String s) {
        // An unknown status is returned unchanged.
        String localized = s;

        switch (s) {
            case OPEN:
                localized = getResources().getString(R.string.open);
                break;
            case IN_PROGRESS:
                localized = getResources().getString(R.string.in_progress);
                break;
            case CLOSED:
                localized = getResources().getString(R.string.closed);
                break;
        }

        return localized;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach onEvent only between onStart and onStop; a result that arrives while the
        // fragment is stopped is not received here, but the next onResume reads the database
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaskEvent event) {
        // Both branches stop the spinners; only success reads the list again, and an error shows
        // the service's message in a dialog.
        if (event.getAction().equals("LOAD_TASKS")) {
            if (event.isError()) {
                refreshLayout.setRefreshing(false);
                showViewAnimated(false, loadProgress);
                BaseTask.showServiceErrorDialog(getActivity(), event.getData());
            } else {
                refreshLayout.setRefreshing(false);
                showViewAnimated(false, loadProgress);
                readTaskList();
            }
        }
    }
}
