/*
 * Lists the sales goals of one store. The store id and name come from intent extras. The adapter
 * starts with an empty list, and initData then reads that store's goals from the current user's
 * DataStore and hands them to it.
 */
package com.syvitor.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.databinding.ActivitySalesGoalsBinding;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.SalesGoals;

import java.util.ArrayList;
import java.util.List;

public class SalesGoalsActivity extends AppCompatActivity {
    private int storeId;
    private SalesGoalsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id defaults to 0 when the extra is missing, and that value is passed unchanged to
        // the goals query.
        storeId = getIntent().getIntExtra("storeId", 0);
        ActivitySalesGoalsBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_sales_goals);
        binding.setToolBarTitle("Sales Goals");
        binding.includedToolbar.imageViewBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.storeName.setText(getIntent().getStringExtra("storeName"));
        // Starting with an empty list gives the RecyclerView a non-null list to count before
        // initData replaces it.
        adapter = new SalesGoalsAdapter(new ArrayList<SalesGoals>());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        binding.salesGoalsList.setLayoutManager(manager);
        binding.salesGoalsList.setAdapter(adapter);
        initData();
    }

    private void initData() {
        // The query runs directly in onCreate, once; no refresh path reloads it later.
        List<SalesGoals> salesGoals = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getSalesGoalsDao().getSalesGoals(storeId);
        adapter.updateData(salesGoals);
    }
}
