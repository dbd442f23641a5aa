/*
 * Lists activities in a RecyclerView, showing each one's title, its start and end date and time in
 * the store's time zone, a store label followed by the person's name, and the expected duration.
 * Tapping a row opens ActivityItemDetailsActivity with the activity id. The adapter keeps two
 * lists: `data` is what is displayed, and `dataFullFilterList` is a copy that the filter searches.
 * Filtering overwrites the contents of `data` in place, and setData refreshes both lists. Store
 * and time-zone lookups go through DAOs taken from the DataStore of the session user at
 * construction.
 */
package com.syvitor.datastore.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.model.Store;
import com.syvitor.ui.activities.ActivityItemDetailsActivity;
import com.syvitor.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AvailableActivityItemAdapter extends RecyclerView.Adapter<AvailableActivityItemAdapter.EventHolder> implements Filterable {

    private List<Activity> data;
    private StoreDao storeDao;
    private TimeZoneDao timeZoneDao;

    /**
     * A separate copy, so repeated filtering always searches every item rather than the last
     * filtered result. Only the filter's publishResults writes back into `data`.
     */
    private List<Activity> dataFullFilterList; // Define the full list filter

    public AvailableActivityItemAdapter(List<Activity> data) {
        this.data = data;
        this.dataFullFilterList = new ArrayList<>(data); // Create a full list from the original data

        // The DAOs are fixed to the user logged in when the adapter is created. A later session
        // change is not picked up.
        int userId = SyviTorApplication.getInstance().getSession().userId;
        DataStore dataStore = DataStore.getInstance(userId);

        timeZoneDao = dataStore.getTimeZoneDao();
        storeDao = dataStore.getStoreDao();
    }

    public void setData(List<Activity> data) {
        this.data = data;
        // Re-copying here keeps the filter searching the new items. Without it, clearing the
        // search would bring back the old list.
        this.dataFullFilterList = new ArrayList<>(data); // Update the full filter list
        notifyDataSetChanged();
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_list_row, parent, false);
        EventHolder holder = new EventHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final EventHolder holder, final int pos) {
        final Activity activity = data.get(pos);
        String title, subtitle, store, userName,expectedDuration;

        // The store is looked up on every bind. A missing store leaves the time zone id at 0 and
        // drops the last fallback for the store label.
        Store storeObj = storeDao.getStore((int) activity.getStoreId());

        int timeZoneId = 0;
        if (storeObj != null) {
            timeZoneId = storeObj.getTimeZoneId();
        }

        title = activity.getActivityTitle();
        holder.title.setText(title);

        String localActivityDate = timeZoneDao.getDateByTimezone(timeZoneId, activity.getStartDateTime());
        String localActivityEndDate = timeZoneDao.getDateByTimezone(timeZoneId, activity.getEndDateTime());


        // Produces "startDate startTime - endDate endTime", each part converted by TimeZoneDao for
        // the store's zone.
        String localTimeString = localActivityDate+" "+timeZoneDao.getTimeByTimezone(timeZoneId, activity.getStartDateTime())+" - "+localActivityEndDate+" "+
                timeZoneDao.getTimeByTimezone(timeZoneId, activity.getEndDateTime());
        subtitle = localTimeString;
        holder.subtitle.setText(subtitle);

        // Label fallback: store name, else store nickname, else the looked-up store's display
        // name, else an empty string. For example, a null name with nickname "Main St" gives "Main
        // St".
        store = activity.getStoreName() == null ? activity.getStoreNickname() : activity.getStoreName();
        store = store == null ? storeObj!=null ? storeObj.getDisplayName() : "" : store;
        userName = ", "+activity.getFirstName()+" "+activity.getLastName();
        holder.store.setText(store + userName);

        // Set the activity's expected duration time in EventHolder
        expectedDuration = DateUtils.convertMinutesToHours((int) activity.getExpectedDuration());
        holder.duration.setText(expectedDuration);

        holder.view.setOnClickListener(null);
        // The listener captures this position's activity, so it is replaced on every bind of a
        // recycled holder.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch the activity details activity with the selected activity's ID as an extra
                Intent intent = new Intent(holder.view.getContext(), ActivityItemDetailsActivity.class);
                intent.putExtra("id", (int) activity.getId());
                holder.view.getContext().startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Filter getFilter() {
        return activityFilter;
    }

    private Filter activityFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Activity> filteredList = new ArrayList<>();

            // A null or empty query restores the full copy.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(dataFullFilterList);
            } else {
                // Matching is a case-insensitive substring test on the trimmed query. For example,
                // "ann " matches first name "Anna". The else-if chain adds each activity at most
                // once, even when several fields match. The store name is checked only when
                // non-null.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Activity activity : dataFullFilterList) {
                    if (activity.getActivityTitle().toLowerCase().contains(filterPattern)) {
                        filteredList.add(activity);
                    } else if (activity.getStoreName() != null && activity.getStoreName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(activity);
                    } else if (activity.getFirstName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(activity);
                    } else if (activity.getLastName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(activity);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering. It replaces the contents of the list
            // object passed to the constructor or setData, rather than swapping references.
            data.clear();
            data.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };


    /**
     * Caches the row's four text views and its root view, which receives the click listener.
     */
    public static class EventHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;
        public final TextView store;
        public final TextView duration;
        public final View view;

        public EventHolder(View view) {
            super(view);
            this.view = view;

            title = view.findViewById(R.id.activity_title);
            subtitle = view.findViewById(R.id.activity_subtitle);
            store = view.findViewById(R.id.store_name);
            duration = view.findViewById(R.id.expected_duration);
        }
    }
}
