/*
 * Feeds a list of visits to an Android list view. Each row shows the visit's display name and a
 * detail line made of its event type and its start time. setVisits replaces the data with a copy
 * sorted by start time and triggers a redraw, while the constructor keeps the given list unsorted.
 */
package com.syvitor.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.model.Visit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class VisitAdapter extends BaseAdapter {

    LayoutInflater inflater;

    List<Visit> visits;

    /**
     * The pattern gives a 12-hour clock with an AM/PM marker in the device's default locale, such
     * as "02:30 PM".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

    /**
     * The list is kept as given, unsorted and uncopied, until setVisits is called.
     */
    public  VisitAdapter(Context context, List<Visit> visits) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.visits = visits;
    }

    /**
     * Copies the list before sorting, so the caller's list is never reordered and later changes to
     * it do not reach the adapter.
     */
    public void setVisits(List<Visit> visits) {
        this.visits = new ArrayList<>(visits);
        Collections.sort(this.visits, new Comparator<Visit>() {
            @Override
            public int compare(Visit lhs, Visit rhs) {
                // Orders visits by ascending start time, and visits that start at the same instant
                // compare as 0. A null start time would throw here.
                if (lhs.getStartTime().before(rhs.getStartTime())) {
                    return -1;
                } else if (lhs.getStartTime().after(rhs.getStartTime())) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // Without this call the list view would keep drawing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visits.size();
    }

    @Override
    public Object getItem(int position) {
        return visits.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the visit's own id as the row id, so the id stays with a visit wherever sorting
        // places it.
        return visits.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView = convertView;

        // A recycled row already has its layout, so inflation happens only for a new row; the text
        // is overwritten below in either case.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.visit_item, parent, false);
        }

        Visit visit = visits.get(position);

        updateTextView(rootView, R.id.title_textView, visit.getDisplayName());
        // Produces a line such as "<event type> - 02:30 PM" from the startTime field.
        updateTextView(rootView, R.id.detail_textview, visit.getEventType() + " - " + dateFormat.format(visit.startTime));

        return rootView;
    }

    private void updateTextView(View rootView, int resourceId, String value) {
        TextView view = (TextView) rootView.findViewById(resourceId);
        view.setText(value);
    }
}
