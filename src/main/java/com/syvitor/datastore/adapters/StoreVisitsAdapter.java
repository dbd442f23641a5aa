/*
 * Lists VisitData records for one store. Each row's title is the form name, and its subtitle shows
 * the time-in date and time in the store's zone followed by the visitor's name. setStoreId must be
 * called for both the store id passed on tap and the store whose time zone formats the times.
 * Without it, the date and time are empty and the id is 0. Tapping a row opens FormDetailsActivity
 * in mode 2, not editable, with the visit's identifiers and times. scheduleStoreVisit repeats the
 * same one-hour scheduling steps used by StoreEventsAdapter.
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
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.EventType;
import com.syvitor.datastore.model.Store;
import com.syvitor.model.Visit;
import com.syvitor.model.visit.VisitData;
import com.syvitor.ui.form.FormDetailsActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StoreVisitsAdapter extends RecyclerView.Adapter<StoreVisitsAdapter.EventHolder> {
    private List<VisitData> mValues;
    private Store store;
    private DataStore dataStorage;
    private TimeZoneDao timeZoneDao;
    private DateFormat timeFormat;
    private long scheduledVisitStoreId;
    /**
     * This is 0 until setStoreId is called, and the tap intent sends it as "storeId".
     */
    private int storeId;

    public StoreVisitsAdapter(List<VisitData> items) {
        super();
        mValues = items;
        dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
        timeZoneDao = dataStorage.getTimeZoneDao();
    }


    public void setData(List<VisitData> list) {
        mValues = list;
        notifyDataSetChanged();
        // Set only when data is replaced, so it stays null after construction alone.
        timeFormat = android.text.format.DateFormat.getTimeFormat(SyviTorApplication.getInstance());
    }

    @NonNull
    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_event_list_row, parent, false);
        return new EventHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final EventHolder holder, int position) {
        final VisitData visit = mValues.get(position);


        holder.title.setText(visit.getFormName());

        String allInfo = "";

        String time = "";
        String date = "";
        if (store != null) {
            // Both the time and the date come from time-in, so they refer to the same moment.
            time = timeZoneDao.getTimeByTimezone(store.getTimeZoneId(), visit.getTimeIn());
            date = timeZoneDao.getDateByTimezone(store.getTimeZoneId(), visit.getTimeIn());
        }

        // With no store loaded, date and time stay empty. The subtitle then starts with "  - " and
        // is followed by "Last, First".
        allInfo = date + " " + time + " - ";
        // The name shown is the visit's visitor, as "Last, First".
        // visit.getSubmittedBy only goes into the intent as "creator".
        String submittedBy = visit.getVisitorLastName() + ", " +
                "" + visit.getVisitorFirstName();
        allInfo += submittedBy;
        holder.subtitle.setText(allInfo);

        // The listener is reset on every bind, so a recycled row opens the visit for its current
        // position.
        holder.view.setOnClickListener(null);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.view.getContext(), FormDetailsActivity.class);
                intent.putExtra("visitFormId", visit.getId());
                intent.putExtra("storeId", storeId);
                intent.putExtra("creator", visit.getSubmittedBy());
                intent.putExtra("visitDate", visit.getCreatedOn());
                intent.putExtra("visitTimeIn", visit.getTimeIn());
                intent.putExtra("visitTimeOut", visit.getTimeOut());
                // The form opens read-only, with form_status 1, mode 2 and visitType 1. The
                // creation date and the time-in and time-out values are passed as they are stored
                // on the visit.
                intent.putExtra("isEditable", false);
                intent.putExtra("titleForm", visit.getFormName());
                intent.putExtra("form_status", 1);
                intent.putExtra("mode", 2);
                intent.putExtra("visitType", 1);
                holder.view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Builds a Visit for the store and queues it through the visit manager for the selected group.
     * The event type falls back to the first one when the "Store Visit" lookup throws.
     */
    private void scheduleStoreVisit(Store store) {
        Visit visit = new Visit();
        visit.storeId = (int) store.getId();
        visit.storeName = store.getStoreName();
        visit.storeNickname = store.getNickname();
        List<EventType> eventTypes = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getEventTypeDao().getEventTypes();

        EventType eventType = null;
        try {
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
        // Starting from now plus five minutes, the following HOUR add gives a one-hour visit, for
        // example 10:05 to 11:05.
        calendar.add(Calendar.MINUTE, 5);
        visit.startTime = calendar.getTimeInMillis();

        calendar.add(Calendar.HOUR, 1);
        visit.endTime = calendar.getTimeInMillis();
        // This is recorded before the asynchronous add completes and can be read back through
        // getScheduledVisitStoreId.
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
     * Keeps the raw id for tap intents and loads the Store for time-zone formatting. Rows are not
     * notified, so visible subtitles update only when they are bound again.
     */
    public void setStoreId(int storeId) {
        this.storeId = storeId;
        store = dataStorage.getStoreDao().getStore(storeId);
    }

    /**
     * Reuses the store_event_list_row ids for the title and subtitle.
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
