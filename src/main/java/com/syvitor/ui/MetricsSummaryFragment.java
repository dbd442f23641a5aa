/*
 * Shows the signed-in user's metrics in a pull-to-refresh list. onCreateView builds the views and
 * calls getMetricDetails at once. That method asks HttpService to load the metrics only when the
 * user's local store has none; otherwise it goes straight to taskSucceeded. A network result
 * arrives as an MIEvent on the main thread while the fragment is started, and onEvent sends it to
 * taskSucceeded or taskFailed. Both stop the spinner and the refresh indicator, then either read
 * the store again or show an error dialog.
 */
package com.syvitor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.MetricDetailsAdapter;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Metric;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.service.HttpService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MetricsSummaryFragment extends CustomFragment {

    private ProgressBar loadProgress;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_metrics_summary, container, false);

        listView = rootView.findViewById(R.id.listview);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);
        // A swipe runs the same load path. Because the network is only used when the store is
        // empty, a swipe with cached metrics just rebinds the list from the store.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMetricDetails();
            }
        });
        loadProgress = rootView.findViewById(R.id.load_progress);

        getMetricDetails();

        return rootView;
    }

    private void getMetricDetails() {
        // The spinner is shown only when the load was not started by a swipe, so the refresh
        // indicator and the spinner never appear together.
        if (!refreshLayout.isRefreshing())
            showViewAnimated(true, loadProgress);

        // The store is opened with the session's userId, so this check sees only the current
        // user's cached metrics.
        if (DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getMetricsDao().getMetrics().isEmpty()) {
            HttpService.doWork(getActivity(), "LOAD_METRICS_DATA");
        } else {
            taskSucceeded();
        }
    }

    private void updateList(List<Metric> metrics) {
        MetricDetailsAdapter adapter = new MetricDetailsAdapter(getActivity(), R.layout.metric_detail_item, metrics);
        listView.setAdapter(adapter);
    }

    public void taskSucceeded() {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);

        // The list comes from the store rather than from the event, so one method serves both the
        // cached case and the freshly loaded case.
        List<Metric> metrics = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getMetricsDao().getMetrics();
        if (metrics.size() == 0) {
            mListener.onToastMessage("The metrics status could not be retrieved");
        } else {
            updateList(metrics);
        }
    }

    public void taskFailed(String error) {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);
        BaseTask.showServiceErrorDialog(getActivity(), error);
    }

    public void taskCancelled(int taskType) {
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows onStart/onStop, so events posted while the fragment is stopped are
        // not delivered to it.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MIEvent event) {
        // Other actions on the shared default bus are ignored. On error, the event's data is
        // passed on as the dialog text.
        if (event.getAction().equals("LOAD_METRICS_DATA")) {
            if (event.isError()) {
                taskFailed(event.getData());
            } else {
                taskSucceeded();
            }
        }
    }
}
