/*
 * Shows visits as rows with the store's display name, the start time in the store's time zone plus
 * the event type, and an action button. The button's label and target depend on whether the store
 * is certified and whether forms are in progress for the visit. Stores come from StoreDao. When a
 * visit's store is absent, the row is blanked and HttpService is asked to run "LOAD_STORE_BY_ID".
 * updateEvents lets a caller re-bind every row of one store. scheduleStoreVisit builds a visit
 * starting shortly after now and records its store id in `scheduledVisitStoreId`.
 */
package com.syvitor.datastore.adapters;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.EventType;
import com.syvitor.datastore.model.Store;
import com.syvitor.model.Visit;
import com.syvitor.model.form.FormKey;
import com.syvitor.service.HttpService;
import com.syvitor.ui.StoreCertificationActivity;
import com.syvitor.ui.ViewEditEventDetails;
import com.syvitor.ui.form.StoreFormListActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventHolder> {

    /**
     * Android's getTimeFormat follows the device's 12- or 24-hour setting.
     */
    private final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(SyviTorApplication.getInstance());

    private List<Visit> mValues;
    private final StoreDao storeDao;
    private final TimeZoneDao timeZoneDao;

    public EventsAdapter(List<Visit> data) {
        mValues = data;
        int userId = SyviTorApplication.getInstance().getSession().userId;
        DataStore dataStore = DataStore.getInstance(userId);

        storeDao = dataStore.getStoreDao();
        timeZoneDao = dataStore.getTimeZoneDao();
    }

    public void setData(List<Visit> data) {
        mValues = data;
        notifyDataSetChanged();
    }

    /**
     * Scans every visit and notifies each matching position. If a store has three visits, three
     * rows are re-bound.
     */
    public void updateEvents(int storeId) {
        for (int i = 0; i < mValues.size(); i++) {
            if (mValues.get(i).storeId == storeId) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_row, parent, false);
        EventHolder holder = new EventHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final EventHolder holder, final int pos) {
        final Visit visit = mValues.get(pos);
        String title, subtitle;

        final Store store1 = storeDao.getStore(visit.storeId);

        // Everything below needs the store, so the method returns early. Before returning, it
        // resets text, click listener and button visibility, because a recycled holder would
        // otherwise show the previous row's content and actions.
        if (store1 == null) {
            HttpService.doWork(holder.view.getContext(), "LOAD_STORE_BY_ID", visit.storeId);

            holder.title.setText("");
            holder.subtitle.setText("");
            holder.view.setOnClickListener(null);

            Button eventAction = (Button) holder.view.findViewById(R.id.event_action);
            // INVISIBLE hides the button but keeps its layout space, so the row does not change
            // size.
            eventAction.setVisibility(View.INVISIBLE);
            return;
        }

        // Only the time of day is shown, converted with the store's time zone id.
        String localTimeString = timeZoneDao.getTimeByTimezone(store1.getTimeZoneId(), visit.startTime);

        subtitle = localTimeString + " - " + visit.getEventType();
        holder.subtitle.setText(subtitle);

        holder.view.setOnClickListener(null);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.view.getContext(), ViewEditEventDetails.class);
                // Both ids are sent as strings, so the receiving screen must read them as strings.
                intent.putExtra("visitID", String.valueOf(visit.getId()));
                intent.putExtra("deviceCalendarId", String.valueOf(visit.deviceCalendarId));

                holder.view.getContext().startActivity(intent);
            }
        });

        title = store1.getDisplayName();
        holder.title.setText(title);

        final Button action = (Button) holder.view.findViewById(R.id.event_action);
        // The previous listener and a possible INVISIBLE state from the missing-store branch are
        // cleared first, since holders are reused.
        action.setOnClickListener(null);
        action.setVisibility(View.VISIBLE);
        // There are three cases. An uncertified store gets "certify", which opens
        // StoreCertificationActivity in mode 2. A certified store with forms in progress gets
        // "continue". A certified store without them gets "start". The last two open
        // StoreFormListActivity with identical extras and differ only in label.
        if (!store1.isCertifiedStoreStatus()) {
            action.setText(R.string.geo_certify);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(action.getContext(), StoreCertificationActivity.class);
                    intent.putExtra("mode", 2);
                    intent.putExtra("storeId", (int) store1.getId());
                    intent.putExtra("visitId", visit.visitId);
                    action.getContext().startActivity(intent);
                }
            });
        } else {

            // Forms are looked up with visit.getId(), whereas the launched screens receive
            // visit.visitId. A null or empty result counts as no forms in progress.
            List<FormKey> forms = SyviTorApplication.getInstance().getFormManager().getFormKeysInProgressForVisit((int) store1.getId(), visit.getId());

            if (forms != null && forms.size() > 0) {
                action.setText(R.string.continue_text);

                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(action.getContext(), StoreFormListActivity.class);
                        intent.putExtra("storeId", (int) store1.getId());
                        intent.putExtra("isFromStoreSummary", true);
                        intent.putExtra("visitId", visit.visitId);

                        action.getContext().startActivity(intent);
                    }
                });
            } else {
                Button eventAction = (Button) holder.view.findViewById(R.id.event_action);
                eventAction.setText(R.string.start);

                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(action.getContext(), StoreFormListActivity.class);
                        intent.putExtra("storeId", (int) store1.getId());
                        intent.putExtra("isFromStoreSummary", true);
                        intent.putExtra("visitId", visit.visitId);

                        action.getContext().startActivity(intent);
                    }
                });
            }
        }
        Timber.tag("EVENTS").d("onBindViewHolder() called with: store = [" + store1.getDisplayName() + "], status = [" + store1.isCertifiedStoreStatus() + "]");
    }

    /**
     * Schedule a new store visit for the given store
     *
     * @param store store
     */
    private void scheduleStoreVisit(Store store) {
        // Start 5 minutes later
        // End 1 hour after the start

        Visit visit = new Visit();
        // Copies the store id, name and nickname, and picks the "Store Visit" event type. Times
        // are taken from now: at 10:00, the start is 10:05 and the end 11:05, since the hour is
        // added to the already shifted calendar. The store id is recorded before the visit is
        // handed to visitManager with the selected group.
        visit.storeId = (int) store.getId();
        visit.storeName = store.getStoreName();
        visit.storeNickname = store.getNickname();
        int userId = SyviTorApplication.getInstance().getSession().userId;

        List<EventType> eventTypes = DataStore.getInstance(userId).getEventTypeDao().getEventTypes();
        EventType eventType;

        // Any exception from the position lookup falls back to the first event type in the list.
        try {
            eventType = eventTypes.get(DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getEventTypeDao().listPos("Store Visit"));
        } catch (Exception e) {
            e.printStackTrace();
            eventType = eventTypes.get(0);
        }

        visit.eventTypeId = (int) eventType.getId();
        visit.eventType = eventType.getStoreVisitEventType();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        calendar.add(Calendar.MINUTE, 5);
        visit.startTime = calendar.getTimeInMillis();

        calendar.add(Calendar.HOUR, 1);
        visit.endTime = calendar.getTimeInMillis();

        setScheduledVisitStoreId(store.getId());

        SyviTorApplication.getInstance().visitManager
                .addVisitAsync(visit, DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSelectedGroup());
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class EventHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView title;
        public final TextView subtitle;

        public EventHolder(View view) {
            super(view);
            this.view = view;
            title = (TextView) view.findViewById(R.id.event_title);
            subtitle = (TextView) view.findViewById(R.id.event_subtitle);
        }
    }

    /**
     * Written only by scheduleStoreVisit through its setter. It reads 0 until a visit is
     * scheduled.
     */
    private long scheduledVisitStoreId;

    public long getScheduledVisitStoreId() {
        return scheduledVisitStoreId;
    }

    public void setScheduledVisitStoreId(long scheduledVisitStoreId) {
        this.scheduledVisitStoreId = scheduledVisitStoreId;
    }

}
