/*
 * Shows one day's calendar entries in a RecyclerView, each a SimpleMap describing an out-of-office
 * entry, an activity or a store visit. Binding picks the row text and tap target from the item
 * type and Session.ACTIVITIES_ENABLED. For items whose store is cached locally, and only when the
 * selected day is today, it then shows an action button that certifies the store or starts or
 * continues work. The start and continue listeners share a base that builds the form or
 * store-form-list intents, and starting also logs a geofence visit location when a last known GPS
 * fix exists.
 */
package com.syvitor.ui.calendar;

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
import com.syvitor.ui.activities.ActivityItemDetailsActivity;
import com.syvitor.ui.form.FormDetailsActivity;
import com.syvitor.ui.form.StoreFormListActivity;
import com.syvitor.ui.outofoffice.OutOfOfficeDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class CalendarEventsAdapter extends RecyclerView.Adapter<CalendarEventsAdapter.CalendarViewHolder> {

    /**
     * Backing rows, never null after construction. updateData replaces this list and must also
     * receive a non-null list, because getItemCount calls size() on it.
     */
    private ArrayList<SimpleMap> values;
    /**
     * Day currently chosen in the calendar. The action button is shown only if this is set and is
     * today, so it needs to be set before rows are bound for the button to appear.
     */
    private CalendarView selectedDay;

    CalendarEventsAdapter(ArrayList<SimpleMap> values) {
        if (values == null) {
            this.values = new ArrayList<>();
        } else {
            this.values = values;
        }

    }

    void updateData(ArrayList<SimpleMap> values) {
        this.values = values;
        // Every row is rebound because the new list may differ in size and order from the old one.
        notifyDataSetChanged();
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_list_row, parent, false);
        CalendarViewHolder vh = new CalendarViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    void setSelectedDay(CalendarView selectedDay) {
        this.selectedDay = selectedDay;
    }

    class CalendarViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView title;
        private Button startEventBtn;

        CalendarViewHolder(View v) {
            super(v);
            view = v;
            title = v.findViewById(R.id.event_title);
            startEventBtn = (Button) view.findViewById(R.id.event_action);
        }

        private void setItemListener(boolean isOutOfOffice, SimpleMap item, int position) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // ACTIVITIES_ENABLED is tested before isOutOfOffice, so with the flag on,
                    // every row, out-of-office ones included, opens the activity details screen.
                    // The id string, for example "42", is parsed as a long and narrowed to int.
                    if (Session.ACTIVITIES_ENABLED) {
                        intent = new Intent(view.getContext(), ActivityItemDetailsActivity.class);
                        intent.putExtra("id", (int) Long.parseLong(item.getId()));
                    } else if (isOutOfOffice) {
                        intent = new Intent(view.getContext(), OutOfOfficeDetailsActivity.class);
                        intent.putExtra("event_id", item.getId());
                        intent.putExtra("screen_type", 1);
                    } else {
                        intent = new Intent(view.getContext(), ViewEditEventDetails.class);
                        // Visit ids are read from the adapter list at the bound position rather
                        // than from the captured item, and are sent as strings.
                        intent.putExtra("visitID", String.valueOf(values.get(position).getId()));
                        intent.putExtra("deviceCalendarId", String.valueOf(values.get(position).get("deviceCalendarId")));
                    }
                    view.getContext().startActivity(intent);
                }
            });
        }


        void bind(final int position) {
            SimpleMap item = values.get(position);
            // isOutOfOffice takes priority over the activities flag for the row text. A missing
            // value parses as false, so such items fall through to the activity or visit text.
            if (Boolean.parseBoolean(item.get("isOutOfOffice"))) {
                title.setText(getOutOfOfficeFormattedText(item.getDetails()));
                setItemListener(true, item, position);
            } else if (Session.ACTIVITIES_ENABLED) {
                title.setText(getActivityItemFormattedText(item.getTitle(), item.getDetails()));
                setItemListener(false, item, position);
            } else {
                title.setText(item.getTitle() + "\n" + item.get("visitType"));
                setItemListener(false, item, position);
            }
            // Views are recycled, so the listener from a previous binding is cleared before any
            // branch sets a new one.
            startEventBtn.setOnClickListener(null);
            // The store is looked up in the local DAO on every bind. A store id of 0, or no cached
            // store, sends the row to the load request below.
            Store store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                    .getStoreDao()
                    .getStore(item.getStoreId());
            if (item.getStoreId() != 0 && store != null) {
                if (selectedDay != null && CalendarHelper.isToday(selectedDay.getSelectedDay())) {
                    startEventBtn.setVisibility(View.VISIBLE);
                    // Uncertified stores get a certify action only when activities are off; with
                    // activities on, certification status is not checked.
                    if (!store.isCertifiedStoreStatus() && !Session.ACTIVITIES_ENABLED) {
                        startEventBtn.setText(R.string.geo_certify);
                        startEventBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(startEventBtn.getContext(), StoreCertificationActivity.class);
                                intent.putExtra("mode", 2);
                                intent.putExtra("storeId", (int) store.getId());
                                startEventBtn.getContext().startActivity(intent);
                            }
                        });
                    } else if (Session.ACTIVITIES_ENABLED) {
                        // Both values must be present in activity items, because Long.parseLong
                        // throws on null. A start time above 0 means the activity was begun, so
                        // the button shows Continue. Otherwise Start appears only if starting is
                        // permitted; if it is not, the button stays visible with its previous text
                        // and no listener.
                        long actualStartTime = Long.parseLong(item.get("actualStartTime"));
                        boolean isActivityStartPermitted = Boolean.parseBoolean(item.get("isActivityStartPermitted"));
                        if (actualStartTime > 0) {
                            startEventBtn.setText(R.string.continue_text);
                            startEventBtn.setOnClickListener(new ContinueClickListener(startEventBtn.getContext(), item, (int) store.getId()));
                        } else {
                            if (isActivityStartPermitted) {
                                startEventBtn.setText(R.string.start);
                                startEventBtn.setOnClickListener(new StartClickListener(startEventBtn.getContext(), item, (int) store.getId()));
                            }
                        }
                    } else {
                        List<FormKey> formKeyList;

                        // With a visit id, only forms in progress for that visit count; without
                        // one, any form in progress at the store counts. A non-empty list turns
                        // the action into Continue.
                        if (item.get("id") != null) {
                            int visitId = Integer.parseInt(item.get("id"));
                            formKeyList = SyviTorApplication
                                    .getInstance()
                                    .getFormManager()
                                    .getFormKeysInProgressForVisit((int) store.getId(), visitId);
                        } else {
                            formKeyList = SyviTorApplication
                                    .getInstance()
                                    .getFormManager()
                                    .getFormKeysInProgress((int) store.getId());
                        }

                        if (formKeyList != null && formKeyList.size() > 0) {
                            startEventBtn.setText(R.string.continue_text);
                            startEventBtn.setOnClickListener(new ContinueClickListener(startEventBtn.getContext(), item, (int) store.getId()));
                        } else {
                            startEventBtn.setText(R.string.start);
                            startEventBtn.setOnClickListener(new StartClickListener(startEventBtn.getContext(), item, (int) store.getId()));
                        }
                    }
                } else {
                    startEventBtn.setVisibility(View.INVISIBLE);
                }


            } else {
                // Store not available locally yet: request it and hide the action until it arrives
                HttpService.doWork(view.getContext(), "LOAD_STORE_BY_ID", item.getStoreId());
                startEventBtn.setVisibility(View.INVISIBLE);
            }
        }

        private Spanned getOutOfOfficeFormattedText(String text) {
            // The text is placed inside the HTML unescaped; details "Vacation" render as a bold
            // Vacation followed by " - Out Of Office".
            return Html.fromHtml("<b>" + text + "</b>" + " - Out Of Office");
        }

        private Spanned getActivityItemFormattedText(String title, String text) {
            // The title is bold and the details go on the next line via <br>; both are inserted
            // unescaped.
            return Html.fromHtml("<b>" + title + "</b>" + "<br>" + text);
        }
    }

    /**
     * Base for the two action listeners. It stores the context used to build intents, while each
     * subclass decides which intent to launch and whether to log a geofence report.
     */
    abstract class ActionButtonClickListener implements View.OnClickListener {
        private Context context;

        ActionButtonClickListener(Context context) {
            this.context = context;
        }

        Intent navigateToActivityFormDetails(boolean continueMode, SimpleMap item) {
            Intent intent = new Intent(context, FormDetailsActivity.class);

            // form_status is 1 for a fresh start and 2 for continuing. The id and formId values
            // must be numeric strings, since they are parsed with Integer.parseInt.
            if (!continueMode) {
                intent.putExtra("form_status", 1);
            } else {
                intent.putExtra("form_status", 2);
            }
            intent.putExtra("mode", 1);
            intent.putExtra("activityId", Integer.parseInt(item.get("id")));
            intent.putExtra("storeId", item.getStoreId());
            intent.putExtra("visitType", 1);
            intent.putExtra("formId", Integer.parseInt(item.get("formId")));
            intent.putExtra("titleForm", item.get("titleForm"));

            return intent;
        }

        Intent navigateToStoreFormListActivity(int storeId) {
            Intent intent = new Intent(context, StoreFormListActivity.class);
            intent.putExtra("storeId", storeId);
            intent.putExtra("isFromStoreSummary", true);

            return intent;
        }


        // Records the visit location together with its distance to the store's geofence
        void executeGeoFenceReport(Location location, int storeId) {
            // The user location and store are loaded before execute(). The distance and in-fence
            // flag are read afterwards and passed to VisitLocationManager along with the raw
            // coordinates.
            GeoFenceReport geoFence = new GeoFenceReport();
            geoFence.loadUserLocation(location);
            geoFence.loadStore(storeId);
            geoFence.execute();
            VisitLocationManager.create(storeId, location.getLatitude(), location.getLongitude(),
                    geoFence.getDistanceInFeetDouble(), geoFence.isWithinFence());
        }
    }

    class StartClickListener extends ActionButtonClickListener {
        int storeId;
        SimpleMap item;
        Context context;

        StartClickListener(Context context, SimpleMap item, int storeId) {
            super(context);
            this.context = context;
            this.item = item;
            this.storeId = storeId;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            if (Session.ACTIVITIES_ENABLED) {
                intent = navigateToActivityFormDetails(false, item);
            } else {
                intent = navigateToStoreFormListActivity(storeId);
            }

            // Without a last known location no geofence report is made, but navigation still
            // happens.
            final Location[] location = {GpsPingService.getLastKnownLocation()};
            if (location[0] != null) {
                executeGeoFenceReport(location[0], storeId);
            }

            v.getContext().startActivity(intent);
        }
    }

    class ContinueClickListener extends ActionButtonClickListener {
        int storeId;
        SimpleMap item;
        Context context;

        ContinueClickListener(Context context, SimpleMap item, int storeId) {
            super(context);

            this.context = context;
            this.item = item;
            this.storeId = storeId;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            if (Session.ACTIVITIES_ENABLED) {
                intent = navigateToActivityFormDetails(true, item);
            } else {
                intent = navigateToStoreFormListActivity(storeId);
            }
            // Continuing launches from the context stored at bind time and, unlike starting,
            // records no geofence location.
            context.startActivity(intent);
        }
    }

}
