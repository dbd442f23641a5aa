/*
 * Fills a RecyclerView list of scheduled activities, one row per Activity, using store and
 * time-zone DAOs taken from the DataStore of the session user. A row whose store is not yet in the
 * local store table shows only its title and asks HttpService to load that store. updateEvents
 * redraws the rows of one store id so they can be bound again. A row tap opens activity details
 * only when isRequestCompleted was true at bind time. The action button appears only for the
 * session user's own unsubmitted activities: Continue if already started, or Start if the activity
 * allows it. Start is refused while another listed activity is in progress.
 */
package com.syvitor.datastore.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.model.Store;
import com.syvitor.manager.VisitLocationManager;
import com.syvitor.model.GeoFenceReport;
import com.syvitor.service.GpsPingService;
import com.syvitor.service.HttpService;
import com.syvitor.ui.activities.ActivityItemDetailsActivity;
import com.syvitor.ui.form.FormDetailsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class ScheduledActivityAdapter extends RecyclerView.Adapter<ScheduledActivityAdapter.EventHolder> {
    /**
     * Replaced by reference in setData, not copied. validate reads the same list, so the
     * in-progress check always sees the current rows.
     */
    private List<Activity> mValues;
    private StoreDao storeDao;
    private TimeZoneDao timeZoneDao;
    private java.text.DateFormat timeFormat = DateFormat.getTimeFormat(SyviTorApplication.getInstance());
    /**
     * Read only in onBindViewHolder. setRequestCompleted does not notify, so rows already on
     * screen keep their old click behaviour until they are bound again.
     */
    private boolean isRequestCompleted;

    public ScheduledActivityAdapter(List<Activity> items) {
        super();
        mValues = items;
        // The DAOs belong to the user id in the session at construction. An adapter built before a
        // session change keeps reading the earlier user's data.
        DataStore dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
        storeDao = dataStorage.getStoreDao();
        timeZoneDao = dataStorage.getTimeZoneDao();
    }

    public void setData(List<Activity> list) {
        mValues = list;
        notifyDataSetChanged();
    }

    /**
     * Each row whose activity has this store id is rebound. For example, if positions 1 and 4 both
     * hold store 7, updateEvents(7) makes onBindViewHolder run again for those two rows only.
     */
    public void updateEvents(int storeId) {
        for (int i = 0; i < mValues.size(); i++) {
            if (mValues.get(i).getStoreId() == storeId) {
                notifyItemChanged(i);
            }
        }
    }

    public void setRequestCompleted(boolean requestCompleted) {
        isRequestCompleted = requestCompleted;
    }

    @NonNull
    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_row, parent, false);
        return new EventHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final EventHolder holder, int position) {
        final Activity activity = mValues.get(position);
        // The store id is narrowed to int for the DAO lookup. A null result means the store is not
        // stored locally.
        final Store store = storeDao.getStore((int) activity.getStoreId());
        if (store == null) {
            final Context context = holder.view.getContext();
            holder.title.setText(activity.getActivityTitle());
            // Holders are recycled, so the subtitle, click listener and action button are reset
            // here. Otherwise this row would keep the text and actions of the row last shown in
            // this view.
            holder.subtitle.setText("");
            holder.view.setOnClickListener(null);
            holder.view.findViewById(R.id.event_action).setVisibility(View.GONE);
            // Store is not cached locally yet; request it
            HttpService.doWork(context, "LOAD_STORE_BY_ID", activity.getStoreId());
            return;
        }
        // This zone is used only by isStartPermitted further down. The displayed time is formatted
        // separately from the time-zone id.
        final TimeZone timezone = timeZoneDao.getTimeZone(store.getTimeZoneId());

        holder.title.setText(activity.getActivityTitle());
        String allInfo = timeZoneDao.getTimeByTimezone(store.getTimeZoneId(), activity.getScheduledStartDateTime());

        // The subtitle has two lines, for example "Main St - 9:00 AM" then "First Last". The time
        // is the scheduled start shown in the store's own time zone.
        holder.subtitle.setText(store.getDisplayName() + " - " + allInfo + "\n" + activity.getFirstName() + " " + activity.getLastName());

        // The listener is cleared first, so that when isRequestCompleted is false a recycled row
        // cannot still open the details of a previous activity.
        holder.view.setOnClickListener(null);
        if (isRequestCompleted) {
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.view.getContext(), ActivityItemDetailsActivity.class);
                    intent.putExtra("id", (int) activity.getId());
                    holder.view.getContext().startActivity(intent);
                }
            });
        }

        Button actionButton = (Button) holder.view.findViewById(R.id.event_action);
        // The button is hidden by default. Only the Continue and Start branches below make it
        // visible, so every other case, including another user's or a submitted activity, leaves
        // it hidden.
        actionButton.setVisibility(View.GONE);
        if (SyviTorApplication.getInstance().getSession().userName.equalsIgnoreCase(activity.getUserName()) && !activity.isSubmitted()) {

            actionButton.setOnClickListener(null);

            // One intent is built here and shared by both branches. form_status is added only when
            // the button is clicked: 2 for continue, 1 for start.
            final Intent intent = new Intent(holder.view.getContext(), FormDetailsActivity.class);
            intent.putExtra("mode", 1);
            intent.putExtra("activityId", (int) activity.getId());
            intent.putExtra("storeId", (int) activity.getStoreId());
            intent.putExtra("visitType", 1);
            intent.putExtra("formId", (int) activity.getFormId());
            intent.putExtra("titleForm", activity.getFormName());

            SyviTorApplication.getInstance().getFormManager().getVisitFormKeysInProgress();
            // A positive actual start time marks the activity as begun. It then offers Continue
            // whatever isStartPermitted would say.
            if (activity.getActualStartDateTime() > 0L) {

                actionButton.setText(R.string.continue_text);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intent.putExtra("form_status", 2);
                        holder.view.getContext().startActivity(intent);
                    }
                });
                actionButton.setVisibility(View.VISIBLE);
                return;
            }

            // This is reached only for activities not yet started. If start is not permitted, the
            // method ends with the button still hidden.
            if (activity.isStartPermitted(timezone)) {

                actionButton.setText(R.string.start);
                actionButton.setOnClickListener((view) -> {

                    Long inProgressFormVisitId = validate(activity);

                    // The Long is unboxed and compared by value with -1L, which validate returns
                    // when no other listed activity has begun.
                    if (inProgressFormVisitId == -1L) {

                        //Start new Visit
                        intent.putExtra("form_status", 1);
                        // If no last known location exists, the form still opens but no visit
                        // location is recorded.
                        Location[] locations = new Location[]{GpsPingService.getLastKnownLocation()};
                        if (locations[0] != null) {
                            GeoFenceReport report = new GeoFenceReport();
                            report.loadUserLocation(locations[0]);
                            report.loadStore((int) store.getId());
                            // The report works out the user's distance from the store and whether
                            // the user is inside its fence. VisitLocationManager.create stores
                            // both with the coordinates before the form starts.
                            report.execute();
                            VisitLocationManager.create(store.getId(), locations[0].getLatitude(), locations[0].getLongitude(), report.getDistanceInFeetDouble(), report.isWithinFence());
                        }
                        holder.view.getContext().startActivity(intent);
                    } else {
                        // OK only closes the dialog. The second button opens the details screen
                        // for the activity that is already in progress.
                        new AlertDialog.Builder(holder.view.getContext()).setMessage(holder.view.getContext().getString(R.string.in_progress_error))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(holder.view.getContext().getString(R.string.see_in_progress_error), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intentx = new Intent(holder.view.getContext(), ActivityItemDetailsActivity.class);
                                        // The in-progress activity id is narrowed to int, matching
                                        // the int "id" extra used for row taps.
                                        intentx.putExtra("id", inProgressFormVisitId.intValue());
                                        holder.view.getContext().startActivity(intentx);
                                    }
                                }).show();

                    }
                });
                actionButton.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * Works on a copy so the adapter's list is never changed. It drops every entry with the
     * candidate's id, then returns the id of the first remaining activity with a positive actual
     * start, or -1. For example, with A (id 3, not started) and B (id 5, started), validating A
     * returns 5. Validating B returns -1 unless another started activity is listed.
     */
    private Long validate(Activity activityToBeStarted) {
        List<Activity> list = new ArrayList(mValues);
        for (Iterator<Activity> iterator = list.iterator(); iterator.hasNext(); ) {
            Activity actItem = iterator.next();
            if (actItem.getId() == activityToBeStarted.getId()) {
                //Remove Item, we are validating if there is an other activity in-progress
                iterator.remove();
            }
        }

        for (Activity actItem : list) {
            if (actItem.getActualStartDateTime() > 0l) {
                return actItem.getId();
            }
        }
        return -1L;
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row view and its two text views. The action button is looked up on each bind
     * instead.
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
