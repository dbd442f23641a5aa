/*
 * Shows calendar events as RecyclerView rows. Each row opens its detail screen, and an action
 * button starts or continues the event's form. Binding picks the button from the session user, the
 * event's actual start time and whether starting is permitted. Both button listeners extend
 * ActionButtonClickListener, which builds the form intent and records a geofence check. Store and
 * time-zone data come from DAOs taken from the session user's data store when the adapter is
 * built.
 */
package com.syvitor.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.calendar.CalendarView;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.Store;
import com.syvitor.manager.VisitLocationManager;
import com.syvitor.model.ActivityItemEvent;
import com.syvitor.model.GeoFenceReport;
import com.syvitor.service.GpsPingService;
import com.syvitor.ui.form.FormDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityItemCalendarEventsAdapter
        extends RecyclerView.Adapter<ActivityItemCalendarEventsAdapter.CalendarViewHolder> {

    private List<ActivityItemEvent> values;
    private CalendarView selectedDay;

    private StoreDao storeDao;
    private TimeZoneDao timeZoneDao;

    /**
     * A null list is replaced with an empty one so that getItemCount and bind have a list to read.
     */
    ActivityItemCalendarEventsAdapter(ArrayList<ActivityItemEvent> adapterData) {
        if (adapterData == null) {
            this.values = new ArrayList<>();
        } else {
            this.values = adapterData;
        }

        timeZoneDao = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getTimeZoneDao();
        storeDao = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao();
    }

    /**
     * Swaps in the new list and asks the RecyclerView to rebind every row.
     */
    void updateData(List<ActivityItemEvent> items) {
        this.values = items;
        notifyDataSetChanged();
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_list_row, parent, false);
        return new CalendarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CalendarViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    void setSelectedDay(CalendarView day) {
        this.selectedDay = day;
    }

    class CalendarViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView title;
        private Button startEventBtn;

        CalendarViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            title = itemView.findViewById(R.id.event_title);
            startEventBtn = view.findViewById(R.id.event_action);
        }

        /**
         * Views are recycled from other positions, so the click listener and button state are set
         * again on each bind.
         */
        void bind(final int position) {
            final ActivityItemEvent item = values.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(view.getContext(), ActivityItemDetailsActivity.class);
                    intent.putExtra("id", item.eventId);
                    view.getContext().startActivity(intent);
                }
            });

            title.setText(getActivityItemFormattedText(item));

            // Only events whose user name matches the signed-in user's, ignoring case, can show an
            // action button.
            if(!SyviTorApplication.getInstance().getSession().userName.equalsIgnoreCase(item.userName)) {
                startEventBtn.setVisibility(View.INVISIBLE);
            } else {
                // Clears a listener left from a previously bound row before one of the branches
                // below assigns a new one.
                startEventBtn.setOnClickListener(null);

                // A positive actual start time means the event was already started, so the button
                // offers Continue. Otherwise Start appears only when the event permits starting,
                // and the button is hidden when it does not.
                if (item.actualStartTime > 0) {
                    startEventBtn.setVisibility(View.VISIBLE);
                    startEventBtn.setText(R.string.continue_text);
                    startEventBtn.setOnClickListener(new ContinueClickListener(startEventBtn.getContext(), item, item.storeId));
                } else {
                    if (item.isStartPermitted()) {
                        startEventBtn.setVisibility(View.VISIBLE);
                        startEventBtn.setText(R.string.start);
                        startEventBtn.setOnClickListener(new StartClickListener(startEventBtn.getContext(), item));
                    } else {
                        startEventBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        private Spanned getActivityItemFormattedText(ActivityItemEvent itemEvent) {
            Store store = storeDao.getStore(itemEvent.storeId);
            // Without the event's store there is no time zone to format the start time in, so the
            // row shows no text.
            if(store == null) return Html.fromHtml("");

            // Bold title, then the store name with the scheduled start time in the store's time
            // zone, then the person's full name, each on its own line.
            return Html.fromHtml("<b>" + itemEvent.eventTitle + "</b>" + "<br>"+ itemEvent.storeName +" " +
                    timeZoneDao.getTimeByTimezone(store.getTimeZoneId(), itemEvent.scheduledStartDateTime) + "<br>" +
                    itemEvent.firstName + " " + itemEvent.lastName);
        }

    }

    /**
     * Start button: warns if another activity is in progress, otherwise records the geofence report and opens the form.
     */
    class StartClickListener extends ActionButtonClickListener {

        Context context;
        ActivityItemEvent item;

        StartClickListener(Context context, ActivityItemEvent item) {
            super(context);
            this.context = context;
            this.item = item;
        }

        @Override
        public void onClick(View v) {

            // Gives -1 when no other activity is in progress; any other value is used as the id of
            // the activity that is.
            long result = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).
                    getActivityDao().isAnotherActivityInProgress(item.activity);
            if (result != -1) {
                // OK just closes the dialog. The second button opens the details of the activity
                // already in progress instead of starting this one.
                new AlertDialog.Builder(v.getContext()).setMessage(v.getContext().getString(R.string.in_progress_error))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface eDialog, int id) {
                                eDialog.dismiss();
                            }
                        }
                        ).setNegativeButton(v.getContext().getString(R.string.see_in_progress_error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(v.getContext(), ActivityItemDetailsActivity.class);
                        intent.putExtra("id", (int) result);
                        v.getContext().startActivity(intent);
                    }
                }).show();
            } else {
                // Passing false marks the form as new, so form_status is 1.
                Intent intent = navigateToActivityFormDetails(false, this.item);

                Location userLocation[] = {GpsPingService.getLastKnownLocation()};

                // With no last known location the geofence report is skipped, but the form still
                // opens.
                if (userLocation[0] != null) {
                    executeGeoFenceReport(userLocation[0], item.storeId);
                }

                v.getContext().startActivity(intent);
            }
        }
    }

    class ContinueClickListener extends ActionButtonClickListener {

        int storeId;

        Context context;

        ActivityItemEvent item;

        ContinueClickListener(Context context, ActivityItemEvent item, int storeId) {
            super(context);
            this.context = context;
            this.item = item;
            this.storeId = storeId;
        }

        @Override
        public void onClick(View v) {
            // Reopens the form as in progress (form_status 2) with the context given at
            // construction. No in-progress check or geofence report is made here.
            Intent formDetailsIntent = navigateToActivityFormDetails(true, this.item);
            context.startActivity(formDetailsIntent);
        }
    }

    /**
     * Holds the context used to build intents and gives both action buttons the form intent and
     * the geofence recording.
     */
    abstract class ActionButtonClickListener implements View.OnClickListener {

        private Context context;

        ActionButtonClickListener(Context context) {
            this.context = context;
        }

        /**
         * All extras except form_status are the same for both buttons. mode and visitType are
         * always 1, and formId is narrowed to int.
         */
        Intent navigateToActivityFormDetails(boolean isInProgress, ActivityItemEvent item) {

            Intent intent = new Intent(context, FormDetailsActivity.class);

            if (!isInProgress) {
                intent.putExtra("form_status", 1);
            } else {
                intent.putExtra("form_status", 2);
            }
            intent.putExtra("mode", 1);
            intent.putExtra("activityId", item.eventId);
            intent.putExtra("storeId", item.storeId);
            intent.putExtra("visitType", 1);
            intent.putExtra("formId", (int) item.formId);
            intent.putExtra("titleForm", item.formTitle);
            return intent;
        }

        /**
         * The report is loaded with the user's location and the store, then executed. Only after
         * that are its distance in feet and its inside-fence flag passed, with the coordinates, to
         * VisitLocationManager.create.
         */
        void executeGeoFenceReport(Location location, int storeId) {
            GeoFenceReport mGeoFenceReport = new GeoFenceReport();
            mGeoFenceReport.loadUserLocation(location);
            mGeoFenceReport.loadStore(storeId);

            mGeoFenceReport.execute();
            VisitLocationManager.create(storeId, location.getLatitude(), location.getLongitude(), mGeoFenceReport.getDistanceInFeetDouble(), mGeoFenceReport.isWithinFence());
        }
    }
}
