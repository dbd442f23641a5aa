/*
 * Shows the store filter screen from activity_stores_filter with the toolbar as its action bar;
 * tapping the toolbar's navigation icon finishes the activity. onCreate then builds a local list
 * of eight StoreFilter entries with fixed text.
 */
package com.syvitor.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.datastore.adapters.StoreFilterAdapter;

import java.util.ArrayList;
import java.util.List;

public class VisitFilterActivity extends CustomActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_filter);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The up-arrow display is turned off after the navigation click listener has been set on
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The list holds one entry titled first/second followed by seven title/subtitle entries,
        // all created in this method.
        List<StoreFilterAdapter.StoreFilter> items = new ArrayList<>();
        items.add(new StoreFilterAdapter.StoreFilter("first", "second"));
        items.add(new StoreFilterAdapter.StoreFilter("title", "subtitle"));
        items.add(new StoreFilterAdapter.StoreFilter("title", "subtitle"));
        items.add(new StoreFilterAdapter.StoreFilter("title", "subtitle"));
        items.add(new StoreFilterAdapter.StoreFilter("title", "subtitle"));
        items.add(new StoreFilterAdapter.StoreFilter("title", "subtitle"));
        items.add(new StoreFilterAdapter.StoreFilter("title", "subtitle"));
        items.add(new StoreFilterAdapter.StoreFilter("title", "subtitle"));
    }
}
