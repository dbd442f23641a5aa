/*
 * Shows the current user's visit counters in a list and opens a store summary when a row is
 * tapped. Each resume or swipe-down reads the locally stored counters, shows them at once if any
 * exist, and asks HttpService to run the "LOAD_VISIT_COUNTER" work. The result comes back as an
 * MIEvent on the event bus. onEvent routes it to taskSucceeded, which rereads the store and
 * rebuilds the list, or to taskFailed, which shows an error dialog. Both clear the refresh spinner
 * and the progress bar.
 */
package com.syvitor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.VisitCounterAdapter;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.VisitCounter;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.service.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VisitCounterActivityFragment extends CustomFragment {
    private ListView listView;
    private TextView negativeStateTextView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loadProgress;

    public VisitCounterActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visit_counter, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                // The adapter holds VisitCounter rows, so the tapped row is cast back to read its
                // store id, which is narrowed to int for the extra.
                VisitCounter item = (VisitCounter) listView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), StoreSummaryActivity.class);
                intent.putExtra("storeId", (int) item.getStoreId());
                startActivityForResult(intent, 7);
            }
        });
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimaryDark, R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh runs the same load path as onResume.
                getVisitCounterDetails();
            }
        });
        loadProgress = (ProgressBar) view.findViewById(R.id.load_progress);
        // The empty-state text is built once from the plural store label; only its visibility
        // changes later, in the load methods.
        String storeName = SyviTorApplication.getInstance().getLabels().getStoreUpperCasePlural();
        String noStoreMsg = String.format(getResources().getString(R.string.no_stores_assigned), storeName);
        negativeStateTextView = (TextView) view.findViewById(R.id.noStoresMessage);
        negativeStateTextView.setText(noStoreMsg);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getVisitCounterDetails();
    }

    private void getVisitCounterDetails() {
        // The progress bar is shown only when the swipe spinner is not already running, so a pull
        // refresh shows one indicator, not two.
        if (!refreshLayout.isRefreshing()) showViewAnimated(true, loadProgress);

        // If data is already present, show it while the refresh runs.
        final List<VisitCounter> visits = DataStore.getInstance(
                SyviTorApplication.getInstance().getSession().userId).getVisitCounterDao().getVisitCounters();
        // With no stored rows, the old list and the empty message stay as they are until
        // taskSucceeded decides.
        if (!visits.isEmpty()) {
            negativeStateTextView.setVisibility(View.GONE);
            updateList(visits);
        }
        // The outcome arrives later through onEvent under the same action string.
        HttpService.doWork(getActivity(), "LOAD_VISIT_COUNTER");
    }

    private void updateList(List<VisitCounter> items) {
        List<VisitCounter> complete = new ArrayList<>();
        List<VisitCounter> pending = new ArrayList<>();
        List<VisitCounter> overDue = new ArrayList<>();
        int completed, target;

        for (final VisitCounter item : items) {

            // Visit details are read as "completed/target"; for example, "3/5" gives completed 3
            // and target 5.
            completed = getNumberFromIndex(item.getVisitDetails(), 0);

            target = getNumberFromIndex(item.getVisitDetails(), 1);

            // The order of the tests matters. Any counter with visits left to complete is pending,
            // whatever its numbers. With none left, "6/5" goes to overDue and "5/5" goes to
            // complete.
            if (item.getVisitToComplete() > 0) {
                // pending
                pending.add(item);
            } else if (completed > target) {
                // overdue
                overDue.add(item);
            } else {
                complete.add(item);
            }
        }
        // Reorder the list in place: pending first, then complete, then overdue.
        items.clear();
        items.addAll(pending);
        items.addAll(complete);
        items.addAll(overDue);

        // The caller's list has been reordered in place and is handed to a new adapter on every
        // update.
        final VisitCounterAdapter adapter = new VisitCounterAdapter(getActivity(),
                R.layout.visit_counter_detail_item, items);
        listView.setAdapter(adapter);
    }

    private int getNumberFromIndex(String s, int index) {
        String visitDetail = s;
        // A null or literal "null" detail is treated as "0/0", so both numbers come out as 0.
        if (visitDetail == null || visitDetail.equals("null")) visitDetail = "0/0";

        String[] entries = visitDetail.split("/");
        return Integer.parseInt(entries[index]);
    }

    public void taskSucceeded() {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);

        final List<VisitCounter> items = DataStore.getInstance(SyviTorApplication.getInstance()
                .getSession().userId).getVisitCounterDao().getVisitCounters();
        // The empty message shows only when the store still has no rows after the load.
        negativeStateTextView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);

        updateList(items);

    }

    public void taskFailed(String errorCode) {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);
        BaseTask.showServiceErrorDialog(requireActivity(), errorCode);
    }

    public void taskCancelled(int scope) {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts only from onStart to onStop, so a load that finishes while the
        // fragment is stopped is not delivered here; the next onResume starts a fresh load.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MIEvent event) {
        // Events for other actions are ignored. On failure, getData carries the error code passed
        // to the dialog.
        if (event.getAction().equals("LOAD_VISIT_COUNTER")) {
            if (event.isError()) {
                taskFailed(event.getData());
            } else {
                taskSucceeded();
            }
        }
    }
}
