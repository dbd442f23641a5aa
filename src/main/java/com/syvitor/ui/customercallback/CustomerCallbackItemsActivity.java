/*
 * Screen listing customer callbacks. Each resume hides the list, shows a spinner and asks
 * CustomerCallbackViewModel for page pageNumber. The one observer registered in onCreate turns the
 * posted BaseResult into either a filled adapter or an empty-state message. Tapping a row stores
 * it through the view model and opens CustomerCallbackDetailsActivity, and the toolbar filter item
 * opens CustomerCallbackFilterActivity. onCreate looks up the views in setUpViews before
 * subscribing, so they exist before onResume or the observer uses them.
 */
package com.syvitor.ui.customercallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.service.rest.model.CustomerCallBack;
import com.syvitor.utils.PaginationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of customer callbacks.
 */
public class CustomerCallbackItemsActivity extends CustomActivity {
    private TextView emptyTextView;
    private CustomerCallbackItemsAdapter adapter;
    /**
     * Page passed to every fetch; nothing in this class changes it from 1.
     */
    private int pageNumber = 1;
    private RecyclerView customerCallbackList;
    private CustomerCallbackViewModel viewModel;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_callback_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.call_backs_title);
        // Scoped to this activity, so the same view model and its LiveData survive configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(CustomerCallbackViewModel.class);
        setUpViews();
        subscribeObservers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs on every resume, not only in onCreate, so coming back from the filter or
        // details screen reloads the list. The list and empty text stay hidden until the observer
        // decides which one to show.
        customerCallbackList.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        viewModel.fetchCustomerCallBackList(pageNumber);
    }

    private void setUpViews() {
        emptyTextView = findViewById(R.id.empty_list_text);
        customerCallbackList = findViewById(R.id.customerCallbacksList);
        progressBar = findViewById(R.id.progress_circular);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        customerCallbackList.setLayoutManager(linearLayoutManager);
        customerCallbackList.addOnScrollListener(new PaginationListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
            }

            @Override
            public boolean isLastPage() {
                return false;
            }

            @Override
            public boolean isLoading() {
                return false;
            }
        });

        // The adapter starts empty and is filled by updateData in the observer. The click handler
        // stores the item before starting the details screen and passes no extras, so that screen
        // gets the item only through the view model's stored selection.
        adapter = new CustomerCallbackItemsAdapter(this, new ArrayList<>(), item -> {
            viewModel.saveSelectedItem(item);
            Intent customerCallbacks = new Intent(this, CustomerCallbackDetailsActivity.class);
            startActivity(customerCallbacks);
        });
        customerCallbackList.setAdapter(adapter);
    }

    private void subscribeObservers() {
        viewModel.getCustomerCallbacksResult().observe(this, result -> {
            // A non-null success list means the request succeeded. An empty list and a failure
            // both end in the same empty-state text, and only a failure also shows a toast built
            // from the error string resource.
            if (result.getSuccess() != null) {
                List<CustomerCallBack> data = result.getSuccess();
                if (data.size() > 0) {
                    if (customerCallbackList.getVisibility() == View.GONE) customerCallbackList.setVisibility(View.VISIBLE);
                    adapter.updateData(data);
                    if (emptyTextView.getVisibility() == View.VISIBLE) emptyTextView.setVisibility(View.GONE);
                } else {
                    customerCallbackList.setVisibility(View.GONE);
                    emptyTextView.setText(R.string.empty_customer_callbacks);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            } else {
                customerCallbackList.setVisibility(View.GONE);
                emptyTextView.setText(R.string.empty_customer_callbacks);
                emptyTextView.setVisibility(View.VISIBLE);
                Toast.makeText(this, getString(result.getError()), Toast.LENGTH_LONG).show();
            }
            // Runs on every branch, so the spinner shown in onResume always stops once a result
            // arrives.
            progressBar.setVisibility(View.GONE);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The filter item is handled here and returns true; any other id falls through to the
        // default handling.
        if (id == R.id.filter) {
            Intent customerCallbacks = new Intent(this, CustomerCallbackFilterActivity.class);
            startActivity(customerCallbacks);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
