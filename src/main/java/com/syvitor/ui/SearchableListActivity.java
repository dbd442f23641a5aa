/*
 * Lets the user pick one string from a list passed in the intent, narrowed by typed text. onCreate
 * reads the options and an optional title, and finishes at once when the list is empty.
 * showOptionsList binds the options to an ArrayAdapter and feeds each text change to the adapter's
 * filter. Tapping an item returns it under EXTRA_RESULT with RESULT_OK.
 */
package com.syvitor.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.syvitor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searchable list activity
 */
public class SearchableListActivity extends ListActivity {

    /**
     * Keys shared with callers: the options are a string ArrayList, the title is a string, and the
     * result is the selected string.
     */
    public final static String EXTRA_OPTIONS = "extra_options";
    public final static String EXTRA_RESULT = "extra_selected_item";
    public final static String EXTRA_TITLE = "extra_title";

    private List<String> optionsList = new ArrayList<>();
    private ArrayAdapter<String> dataAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchable_list);

        optionsList = getIntent().getStringArrayListExtra(EXTRA_OPTIONS);

        // If there are no items, return immediately
        if (optionsList == null || optionsList.size() == 0) {
            // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
            finish();
            return;
        }

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null)
            setTitle(title);

        showOptionsList();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position refers to the filtered adapter, so the tapped string comes from dataAdapter
        // rather than from optionsList.
        String itemSelected = (String) dataAdapter.getItem(position);

        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_RESULT, itemSelected);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void showOptionsList() {
        dataAdapter = new ArrayAdapter<>(this,
                R.layout.simple_search_item, optionsList);
        getListView().setAdapter(dataAdapter);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        EditText filterText = findViewById(R.id.searchfilter);

        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's filter runs asynchronously and matches the typed text as a
                // case-insensitive prefix of each item or of any of its space-separated words; for
                // example, "ta" matches "Main Tasks".
                dataAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

}
