/*
 * Screen listing the available activities from the local DataStore, with a text search and a
 * client/project/form filter dialog. Loads are started through HttpService: stores on create,
 * activities and assigned forms on each resume. Results arrive as EventBus events on the main
 * thread. A finished activity load refills the adapter, reapplies any saved filter or search, and
 * requests clients; finished clients in turn request projects. Clients, projects and forms feed
 * the FilterDialog. The chosen filter and query are kept in fields so they survive each reload.
 */
package com.syvitor.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.adapters.AvailableActivityItemAdapter;
import com.syvitor.datastore.manager.ActivityManager;
import com.syvitor.datastore.model.Activity;
import com.syvitor.eventbus.ActivityEvent;
import com.syvitor.eventbus.ActivityFormsEvent;
import com.syvitor.eventbus.ClientEvent;
import com.syvitor.eventbus.ProjectEvent;
import com.syvitor.model.project.ProjectResponse;
import com.syvitor.service.HttpService;
import com.syvitor.ui.FilterDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AvailableActivityItemListActivity extends CustomActivity implements FilterDialog.OnFilter {

    private RecyclerView activityList;
    private View noContent;
    private View loading;
    private View empty;
    private AvailableActivityItemAdapter availableActivityItemAdapter;
    private DataStore dataStorage;
    private FilterDialog filterDialog;
    /**
     * Null until the user types in the search box. It is reapplied after reloads and after
     * filtering.
     */
    private String searchQuery;
    /**
     * Null until the dialog reports a choice through onFilter; once set, every activity reload
     * reruns onFilter with all three values.
     */
    private String filterClient;
    private String filterProject;
    private String filterForm;
    private ArrayList<ActivityManager.ClientResponse> clients;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.available_activity_item_list_activity);
        HttpService.doWork(this, "LOAD_STORES");
        this.dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.tab_activities));


        activityList = findViewById(R.id.activities_list);
        noContent = findViewById(R.id.no_content_view);
        loading = findViewById(R.id.loading_indicator);
        empty = findViewById(R.id.empty_list);

        // Passing this activity as the listener makes the dialog's choices come back through
        // onFilter.
        filterDialog = new FilterDialog(this, this);

        // Starts empty; the first completed ActivityEvent fills it.
        availableActivityItemAdapter = new AvailableActivityItemAdapter(new ArrayList<Activity>());
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(this);
        activityList.setLayoutManager(mLayoutManager);
        activityList.setItemAnimator(new DefaultItemAnimator());
        activityList.setAdapter(availableActivityItemAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpService.doWork(this, "LOAD_ACTIVITIES", false);
        HttpService.doWork(this, "LOAD_ASSIGNED_FORMS");
    }

    /**
     * While loading, the list is hidden and the empty container is shown alongside the spinner.
     * Passing false shows the list and hides both.
     */
    private void showLoading(boolean show) {
        activityList.setVisibility(show ? View.GONE : View.VISIBLE);
        noContent.setVisibility(View.GONE);
        empty.setVisibility(show ? View.VISIBLE : View.GONE);
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves the list view's visibility unchanged and always hides the spinner.
     */
    private void showEmpty(boolean show) {
        noContent.setVisibility(show ? View.VISIBLE : View.GONE);
        empty.setVisibility(show ? View.VISIBLE : View.GONE);
        loading.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(final ActivityEvent event) {
        // Only state 3 refreshes the list. Otherwise an error code of 500 opens the error dialog,
        // and any other event is ignored.
        if (event.getState() == 3) {
            showLoading(false);
            handleActivities(this.dataStorage.getActivityDao().getAvailableActivities());
            // A saved filter takes precedence because onFilter also reapplies searchQuery, so both
            // still apply. Search alone is used only when no filter was chosen.
            if (filterClient != null) {
                onFilter(filterClient, filterProject, filterForm);
            } else if (searchQuery != null) {
                availableActivityItemAdapter.getFilter().filter(searchQuery);
            }
            // Starts the chain in which a finished client load triggers the project load.
            HttpService.doWork(this, "LOAD_CLIENTS", false);
        } else if (event.getErrorCode() == 500) {
            showErrorDialog();
        }
    }

    /**
     * An empty result clears the adapter and shows the empty views instead of keeping stale rows.
     */
    private void handleActivities(List<Activity> activities) {
        if (activities.isEmpty()) {
            showEmpty(true);
            availableActivityItemAdapter.setData(new ArrayList<Activity>());
        }
        else {
            showEmpty(false);
            availableActivityItemAdapter.setData(activities);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(final ClientEvent event) {
        if (event.getState() == 3) {
            // Projects are requested only after clients arrive, so the dialog gets clients first.
            HttpService.doWork(this, "LOAD_PROJECTS", false);
            clients = event.getClients();
            filterDialog.setClients(clients);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(final ProjectEvent event) {
        if (event.getState() == 3) {
            ArrayList<ProjectResponse> projects = event.getProjects();
            filterDialog.setProjects(projects);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(final ActivityFormsEvent event) {
        if (event.getState() == 3) {
            filterDialog.setForms(event.getForms());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        final MenuItem searchItemFilter = menu.findItem(R.id.filter);
        searchItemFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                filterDialog.showDialog();
                // Returning false leaves the click unconsumed after the dialog opens.
                return false;
            }
        });
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke is saved and filters the current adapter data immediately.
                // Submitting does nothing extra.
                searchQuery = newText;
                availableActivityItemAdapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        return true;
    }

    @Override
    public void onFilter(String clientName, String projectName, String formName) {
        filterClient = clientName;
        filterProject = projectName;
        filterForm = formName;
        // Filters the full stored list rather than the adapter's current rows, so changing the
        // filter can bring back previously hidden activities.
        List<Activity> activities = this.dataStorage.getActivityDao().getAvailableActivities();
        List<Activity> finalList = new ArrayList<>();
        for (Activity activity : activities) {
            if ((activity.getClientName().equals(clientName) || clientName.equals("All")) &&
                    (activity.getProjectName().equals(projectName) || projectName.equals("All")) &&
                    (activity.getFormName().equals(formName) || formName.equals("All"))) {
                finalList.add(activity);
            }
        }

        availableActivityItemAdapter.setData(finalList);
        // Reapplies the saved search text on top of the filtered data.
        availableActivityItemAdapter.getFilter().filter(searchQuery);
    }
}
