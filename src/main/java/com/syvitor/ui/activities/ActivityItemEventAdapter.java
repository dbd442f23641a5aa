/*
 * Shows a list of calendar items (SimpleMap) as rows, each with a title and an action button.
 * Tapping a row opens a details screen chosen by Session.ACTIVITIES_ENABLED and the item's
 * isOutOfOffice flag. The button depends on four things: the item's store in the current user's
 * local DataStore, whether the day passed to setSelectedDay is today, whether that store is
 * certified, and whether it has forms in progress. If the store is not stored locally, a store
 * load is requested and the button stays hidden. Every holder reads the adapter's shared values
 * list, which updateData replaces.
 */
package com.syvitor.ui.activities;

import android.content.Context;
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
import com.syvitor.calendar.CalendarHelper;
import com.syvitor.calendar.CalendarView;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Store;
import com.syvitor.manager.VisitLocationManager;
import com.syvitor.model.GeoFenceReport;
import com.syvitor.model.Session;
import com.syvitor.model.form.FormKey;
import com.syvitor.service.GpsPingService;
import com.syvitor.service.HttpService;
import com.syvitor.ui.StoreCertificationActivity;
import com.syvitor.ui.ViewEditEventDetails;
import com.syvitor.ui.form.StoreFormListActivity;
import com.syvitor.ui.outofoffice.OutOfOfficeDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityItemEventAdapter extends RecyclerView.Adapter<ActivityItemEventAdapter.CalendarViewHolder> {

    /**
     * Never null after the constructor or updateData, so getItemCount and bind can index it
     * directly; holders read it by position both when binding and when clicked.
     */
    private ArrayList<SimpleMap> values;
    /**
     * Stays null until setSelectedDay is called; while null, every row's button is hidden.
     */
    private CalendarView selectedDay;

    public ActivityItemEventAdapter(ArrayList<SimpleMap> values) {
        if (values == null) {
            this.values = new ArrayList<>();
        } else {
            this.values = values;
        }
    }

    /**
     * Swaps in the new list (null becomes empty) and redraws every row through
     * notifyDataSetChanged.
     */
    public void updateData(ArrayList<SimpleMap> values) {
        this.values = values == null ? new ArrayList<SimpleMap>() : values;
        notifyDataSetChanged();
    }

    class CalendarViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private Button startEventBtn;
        private View view;

        CalendarViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.title = itemView.findViewById(R.id.event_title);
            this.startEventBtn = view.findViewById(R.id.event_action);
        }

        /**
         * Bolds only the given text. For example, "Team Meeting" renders as a bold "Team Meeting"
         * followed by a plain " - Out Of Office".
         */
        private Spanned getOutOfOfficeFormattedText(String text) {
            return Html.fromHtml("<b>" + text + "</b>" + " - Out Of Office");
        }

        void bind(final int position) {
            final SimpleMap item = values.get(position);
            // parseBoolean returns false for a missing value or anything other than "true" in any
            // case, so such items are treated as regular events.
            boolean isOutOfOffice = Boolean.parseBoolean(item.get("isOutOfOffice"));
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = null;
                    if (Session.ACTIVITIES_ENABLED) {
                        i = new Intent(CalendarViewHolder.this.view.getContext(), ActivityItemDetailsActivity.class);
                        // The id string is parsed as a long and narrowed to int, so the extra is
                        // stored as an int.
                        i.putExtra("id", (int) Long.parseLong(item.getId()));
                    } else {
                        if (isOutOfOffice) {
                            i = new Intent(CalendarViewHolder.this.view.getContext(), OutOfOfficeDetailsActivity.class);
                            i.putExtra("event_id", item.getId());
                            i.putExtra("screen_type", 1);
                        } else {
                            i = new Intent(CalendarViewHolder.this.view.getContext(), ViewEditEventDetails.class);
                            // These extras are read from values at click time, and String.valueOf
                            // turns a missing deviceCalendarId into the text "null".
                            i.putExtra("visitID", String.valueOf(values.get(position).getId()));
                            i.putExtra("deviceCalendarId", String.valueOf(values.get(position).get("deviceCalendarId")));
                        }

                    }
                    CalendarViewHolder.this.view.getContext().startActivity(i);
                }
            });

            if (isOutOfOffice) {
                this.title.setText(getOutOfOfficeFormattedText(item.getDetails()));
            } else {
                this.title.setText(item.getTitle());
            }

            // Holders are recycled, so the listener from a previous binding is cleared first. Only
            // the visible-button branches below set a new one.
            startEventBtn.setOnClickListener(null);

            // Looks the store up locally by the item's store id; this runs on every bind.
            final Store store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(item.getStoreId());
            if (store == null) {
                // Asks HttpService to fetch the missing store and hides the button for this
                // binding.
                HttpService.doWork(view.getContext(), "LOAD_STORE_BY_ID", item.getStoreId());
                this.startEventBtn.setVisibility(View.INVISIBLE);
            } else {
                // The button appears only when the selected day is today; any other day, or no
                // selected day, hides it.
                if (selectedDay != null && CalendarHelper.isToday(selectedDay.getSelectedDay())) {
                    startEventBtn.setVisibility(View.VISIBLE);
                    // An uncertified store gets "Geo Certify" only when activities are disabled.
                    // With activities enabled, certification is not checked and the row goes
                    // straight to the form flow.
                    if (!store.isCertifiedStoreStatus() && !Session.ACTIVITIES_ENABLED) {
                        startEventBtn.setText("Geo Certify");
                        startEventBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(startEventBtn.getContext(), StoreCertificationActivity.class);
                                intent.putExtra("mode", 2);
                                intent.putExtra("storeId", (int) store.getId());
                                startEventBtn.getContext().startActivity(intent);
                            }
                        });
                    } else {
                        // The store id is narrowed to int to look up forms saved but not finished
                        // for this store.
                        List<FormKey> formKeysInProgress = SyviTorApplication.getInstance().getFormManager().getFormKeysInProgress((int) store.getId());

                        //CHeck if Saved forms are present or not
                        if (formKeysInProgress != null && formKeysInProgress.size() > 0) {
                            startEventBtn.setText("Continue");
                            startEventBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(startEventBtn.getContext(), StoreFormListActivity.class);
                                    intent.putExtra("storeId", (int) store.getId());
                                    intent.putExtra("isFromStoreSummary", true);
                                    // With activities enabled, the row's id is parsed as an int
                                    // and passed so the form list can link the forms to the
                                    // activity.
                                    if(Session.ACTIVITIES_ENABLED)
                                        intent.putExtra("activityId", Integer.parseInt(values.get(position).getId()));
                                    startEventBtn.getContext().startActivity(intent);
                                }
                            });
                        } else {
                            startEventBtn.setText("Start");
                            startEventBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A visit location is recorded only when a last known location
                                    // exists. Without one, the form list still opens but no visit
                                    // is created.
                                    Location location = GpsPingService.getLastKnownLocation();
                                    if (location != null) {
                                        GeoFenceReport geoReport = new GeoFenceReport();
                                        geoReport.loadUserLocation(location);
                                        geoReport.loadStore((int) store.getId());
                                        geoReport.execute();

                                        // The visit is stored with the user's coordinates plus the
                                        // distance in feet and the in-fence result computed by the
                                        // executed geo report.
                                        VisitLocationManager.create(store.getId(), location.getLatitude(), location.getLongitude(), geoReport.getDistanceInFeetDouble(), geoReport.isWithinFence());
                                    }

                                    Intent intent = new Intent(startEventBtn.getContext(), StoreFormListActivity.class);
                                    intent.putExtra("storeId", (int) store.getId());
                                    intent.putExtra("isFromStoreSummary", true);
                                    if(Session.ACTIVITIES_ENABLED)
                                        intent.putExtra("activityId", Integer.parseInt(values.get(position).getId()));
                                    startEventBtn.getContext().startActivity(intent);
                                }
                            });
                        }
                    }
                } else {
                    startEventBtn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Inflates against the parent for layout parameters without attaching, since RecyclerView
     * attaches the row itself.
     */
    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.calendar_list_row, parent, false);
        return new CalendarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Does not call notifyDataSetChanged, so rows reflect the new day only after they are rebound.
     */
    public void setSelectedDay(CalendarView day) {
        this.selectedDay = day;
    }
}
