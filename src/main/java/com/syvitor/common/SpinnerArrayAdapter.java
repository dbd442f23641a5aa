package com.syvitor.common;

import android.content.Context;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter for spinners: each item is shown through its toString() in the platform spinner
 * rows (android.R.id.text1). The list is copied, so add() never touches the caller's list.
 */
public class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {

    public SpinnerArrayAdapter(Context context, List<T> objects) {
        super(context, android.R.layout.simple_spinner_item, new ArrayList<>(objects));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
