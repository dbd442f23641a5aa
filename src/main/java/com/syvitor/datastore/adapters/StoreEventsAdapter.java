/*
 * Shows Visit rows for one store: the title is the visit's store nickname, and the subtitle is the
 * start date, time and event type in the store's time zone. setStoreId loads that store. While it
 * is null, subtitles are not written, so a recycled row keeps its old text. Tapping a row opens
 * ViewEditEventDetails for that visit. scheduleStoreVisit creates a one-hour visit starting five
 * minutes from now and records the store id, which the getter and setter expose.
 */
package com.syvitor.datastore.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.EventType;
import com.syvitor.datastore.model.Store;
import com.syvitor.model.Visit;
import com.syvitor.ui.ViewEditEventDetails;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StoreEventsAdapter extends RecyclerView.Adapter<StoreEventsAdapter.EventHolder> {
    private List<Visit> mValues;
    /**
     * This stays null until setStoreId finds the store, and the subtitle depends on it.
     */
    private Store store;
    private DataStore dataStorage;
    private StoreDao storeDao;
    private TimeZoneDao timeZoneDao;
    /**
     * Assigned only in setData, so it is null for an adapter that has only been constructed.
     */
    private DateFormat timeFormat;
    private long scheduledVisitStoreId;

    public StoreEventsAdapter(List<Visit> items) {
        super();
        mValues = items;
        dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
        storeDao = dataStorage.getStoreDao();
        timeZoneDao = dataStorage.getTimeZoneDao();
    }

    /**
     * Only looks the store up. Rows already bound are not notified, so their subtitles change only
     * when they are bound again.
     */
    public void setStoreId(int storeId) {
        store = storeDao.getStore(storeId);
    }


    public void setData(List<Visit> list) {
        mValues = list;
        notifyDataSetChanged();
        timeFormat = android.text.format.DateFormat.getTimeFormat(SyviTorApplication.getInstance());
    }

    /**
     * Each row whose visit has this store id is rebound, and other rows are left alone.
     */
    public void updateEvents(int storeId) {
        for (int i = 0; i < mValues.size(); i++) {
            if (mValues.get(i).storeId == storeId) {
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_event_list_row, parent, false);
        return new EventHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final EventHolder holder, int position) {
        final Visit visit = mValues.get(position);

        holder.title.setText(visit.storeNickname);

        String allInfo = "";
        if (store != null) {
            // This produces text such as "date time - type", with both date and time taken from
            // the same start time in the store's zone.
            allInfo += timeZoneDao.getDateByTimezone(store.getTimeZoneId(), visit.startTime) + " " + timeZoneDao.getTimeByTimezone(store.getTimeZoneId(), visit.startTime) +
                    " - " + visit.getEventType();
            holder.subtitle.setText(allInfo);
        }

        holder.view.setOnClickListener(null);
        // A new listener is set on each bind, capturing this position's visit so a recycled view
        // opens the right record.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.view.getContext(), ViewEditEventDetails.class);
                // Both ids are passed as strings, not numbers.
                intent.putExtra("visitID", String.valueOf(visit.getId()));
                intent.putExtra("deviceCalendarId", String.valueOf(visit.deviceCalendarId));
                holder.view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Builds a Visit for the given store and hands it to the visit manager with the currently
     * selected group. The addVisitAsync call means the visit may not be saved when this returns.
     */
    private void scheduleStoreVisit(Store store) {
        Visit visit = new Visit();
        visit.storeId = (int) store.getId();
        visit.storeName = store.getStoreName();
        visit.storeNickname = store.getNickname();
        List<EventType> eventTypes = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getEventTypeDao().getEventTypes();

        EventType eventType = null;
        try {
            // Looks up the "Store Visit" type by its list position. If the lookup throws, for
            // example because the index is out of range, the first event type is used. An empty
            // list makes that fallback throw as well.
            eventType = eventTypes.get(DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getEventTypeDao().listPos("Store Visit"));
        } catch (Exception e) {
            e.printStackTrace();
            eventType = eventTypes.get(0);
        }
        visit.eventTypeId = (int) eventType.getId();
        visit.eventType = eventType.getStoreVisitEventType();

        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        calendar.add(Calendar.MINUTE, 5);
        // Each step adds to the same calendar. If now is 10:00, the start is 10:05 and the end,
        // one hour later, is 11:05.
        visit.startTime = calendar.getTimeInMillis();

        calendar.add(Calendar.HOUR, 1);
        visit.endTime = calendar.getTimeInMillis();
        // This is recorded before the asynchronous add, so the getter reflects the request and not
        // a confirmed save.
        scheduledVisitStoreId = store.getId();
        SyviTorApplication.getInstance().visitManager.addVisitAsync(visit, DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSelectedGroup());

    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }


    public long getScheduledVisitStoreId() {
        return scheduledVisitStoreId;
    }

    public void setScheduledVisitStoreId(long scheduledVisitStoreId) {
        this.scheduledVisitStoreId = scheduledVisitStoreId;
    }

    /**
     * Caches the row view and its title and subtitle from store_event_list_row.
     */
    public class EventHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView title, subtitle;

        public EventHolder(View view) {
            super(view);
            this.view = view;
            this.title = (TextView) view.findViewById(R.id.event_title);
            this.subtitle = (TextView) view.findViewById(R.id.event_subtitle);
        }
    }

}
