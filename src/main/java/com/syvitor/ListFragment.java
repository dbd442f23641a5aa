/*
 * Shows a list of numbered strings inside a fragment. newInstance stores a prefix and an item
 * count in the arguments bundle, and onCreate reads both values back into fields. onCreateView
 * then fills an ArrayAdapter with the labels and attaches it to the layout's ListView.
 */
package com.syvitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends Fragment {
    private static final String ARG_PREFIX = "ARG_PREFIX";
    private static final String ARG_COUNT = "ARG_COUNT";

    private String prefix;
    private int numberOfItems;

    /**
     * The values travel through setArguments rather than a constructor, so the framework restores
     * them if it recreates the fragment.
     */
    public static ListFragment newInstance(String prefix, int numberOfItems) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PREFIX, prefix);
        args.putInt(ARG_COUNT, numberOfItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, prefix stays null and numberOfItems stays 0, so the list comes out
        // empty.
        if (getArguments() != null) {
            prefix = getArguments().getString(ARG_PREFIX);
            numberOfItems = getArguments().getInt(ARG_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Set up the ArrayAdapter and ListView
        List<String> items = new ArrayList<>();
        // Labels count from 1 up to and including the count. For example, prefix "Item " with
        // count 3 gives "Item 1", "Item 2" and "Item 3". A count of zero or less adds nothing, and
        // a null prefix gives labels such as "null1".
        for (int i = 1; i <= numberOfItems; i++) {
            items.add(prefix + i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        return view;
    }
}
