/*
 * Binds a list of stores to two-line rows that show name, address and distance, and wires each row
 * and its action button to the next screen for that store. getView colours a row green when
 * location is on and the store's distance is within its scaled geofence, then hands that
 * inside/outside flag to setActionEnabled. setActionEnabled picks the click targets from the
 * session's activities flag and the store's certification and in-progress form state. The distance
 * unit index is read once from the locale in the constructor and is used both to scale the
 * geofence and to format the distance.
 */
package com.syvitor.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.syvitor.R;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Store;
import com.syvitor.model.form.FormKey;
import com.syvitor.ui.NearbyFragment;
import com.syvitor.ui.StoreCertificationActivity;
import com.syvitor.ui.StoreSummaryActivity;
import com.syvitor.ui.form.StoreFormListActivity;

import java.util.List;

public class CustomStoreAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Store> stores;
    private Context context;
    private String distanceUnit;
    /**
     * Index into the km/mile string array, taken from the locale once at construction. Value 1
     * scales the geofence by 1.60934 and shows kilometres; value 0 shows miles.
     */
    private int selectedUnit;
    /**
     * Stays false until setLocationActivated is called; while false no row is highlighted and
     * known distances are hidden.
     */
    private boolean isLocationActivated;

    public CustomStoreAdapter(FragmentActivity context, List<Store> stores) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.stores = stores;
        selectedUnit = NearbyFragment.getUnitFromLocale();
        // Unit label appended to every formatted distance; trimmed so the text reads as "1.6 mi"
        // with one space.
        distanceUnit = context.getResources().getStringArray(R.array.km_mile_item)[selectedUnit].trim();
    }

    /**
     * Replaces the backing list rather than copying into it, so the caller's list becomes the one
     * the adapter reads.
     */
    public void updateList(List<Store> stores) {
        this.stores = stores;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so the new flag shows only when rows are next bound.
     */
    public void setLocationActivated(boolean locationActivated) {
        isLocationActivated = locationActivated;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Rows are recycled, so every colour, visibility and listener below is set on both
        // branches; otherwise a reused row would keep the previous store's state.
        if (view == null)
            view = inflater.inflate(R.layout.simple_list_item_2, null);

        final Store store = stores.get(position);
        double geofence;
        // The stored geofence is scaled by 1.60934 only for unit index 1; for index 0 it is used
        // as stored.
        if (selectedUnit == 1) {
            geofence = store.getGeofence() * 1.60934;
        } else {
            geofence = store.getGeofence();
        }
        TextView storeName = view.findViewById(android.R.id.text1);
        // A row counts as in the store when the store has a geofence (not -1), location is on, and
        // distanceFromUser is at most the scaled geofence times 0.3048. Example with unit 0 and
        // geofence 100: threshold 30.48, so a distance of 25 is inside and 40 is outside.
        if (store.getGeofence() != -1 && store.getDistanceFromUser() <= geofence * 0.3048f && isLocationActivated) {
            storeName.setTextColor(Color.parseColor("#40BE40"));
            view.setBackgroundColor(Color.parseColor("#1C40BE40"));
            setActionEnabled(view, store, true);
        } else {
            storeName.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.TRANSPARENT);
            setActionEnabled(view, store, false);
        }
        storeName.setText(store.getDisplayName());


        TextView storeAddress = view.findViewById(android.R.id.text2);
        storeAddress.setText(store.getAddress());

        // An infinite distance marks a store whose distance is unknown; it shows the "unknown"
        // text even when location is off, while a known distance is hidden when location is off.
        if (store.getDistanceFromUser() != Double.POSITIVE_INFINITY) {
            view.findViewById(R.id.text3).setVisibility(View.VISIBLE);
            if (isLocationActivated) {
                double distance;
                if (selectedUnit == 0) {
                    // Metres are divided by 1000, converted to miles for unit 0, then rounded to
                    // one decimal by rounding ten times the value. Example for 2500: unit 0 gives
                    // 2.5 × 0.621371 = 1.553, × 10 rounds to 16, shown as 1.6; unit 1 gives 25,
                    // shown as 2.5.
                    distance = Math.round(((store.getDistanceFromUser() / 1000) * 0.621371) * 10);
                } else {
                    distance = Math.round((store.getDistanceFromUser() / 1000) * 10);
                }
                distance = (distance / 10);
                ((TextView) view.findViewById(R.id.text3)).setText(distance + " " + distanceUnit);
            } else {
                view.findViewById(R.id.text3).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.text3).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.text3)).setText(context.getText(R.string.unknown));
        }

        return view;
    }

    /**
     * bool is the in-store flag from getView; it controls the button's visibility and is sent to
     * the summary screen as "inStore".
     */
    private void setActionEnabled(View view, final Store store, final boolean bool) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With activities enabled a row tap opens map navigation; otherwise it opens the
                // store summary for a result with request code 3. The cast holds because the
                // constructor only accepts a FragmentActivity.
                if (SyviTorApplication.getInstance().getSession().areActivitiesEnabled()) {
                    startNavigation(store.getLatitude(), store.getLongitude());
                } else {
                    // Site visit
                    Intent intent = new Intent(context, StoreSummaryActivity.class);
                    // The selected group is read from the current user's data store when the row
                    // is tapped, not when it is bound.
                    intent.putExtra("groupId", DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSelectedGroup());
                    intent.putExtra("storeId", (int) store.getId());
                    intent.putExtra("storeName", store.getDisplayName());
                    intent.putExtra("inStore", bool);
                    ((FragmentActivity) context).startActivityForResult(intent, 3);
                }
            }
        });

        final Button action = view.findViewById(R.id.action);
        if (SyviTorApplication.getInstance().getSession().areActivitiesEnabled()) {
            // With activities enabled the button is removed from the layout entirely.
            action.setVisibility(View.GONE);

        } else {
            // Outside the geofence the button is INVISIBLE rather than GONE, so it still takes
            // space and rows keep the same layout.
            action.setVisibility(bool ? View.VISIBLE : View.INVISIBLE);
            // If store is CERTIFIED Type, Change status to Continue if Form dataRecords exist
            if (store.isCertifiedStoreStatus()) {
                List<FormKey> savedFormKeys = SyviTorApplication.getInstance().getFormManager().getFormKeysInProgress((int) store.getId());
                // Forms already in progress for this store switch the button to "Continue", which
                // opens the form list without starting a schedule check.
                if (savedFormKeys != null && savedFormKeys.size() > 0) {
                    action.setText(context.getString(R.string.continue_text));
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(action.getContext(), StoreFormListActivity.class);
                            intent.putExtra("storeId", (int) store.getId());
                            intent.putExtra("isFromStoreSummary", true);
                            action.getContext().startActivity(intent);

                        }
                    });


                } else {
                    action.setText(context.getString(R.string.start));
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "Start" first asks the visit manager to verify the schedule
                            // asynchronously for the selected group and store, with the fixed
                            // argument 31, then opens the form list at once without waiting for
                            // that check.
                            SyviTorApplication instance = SyviTorApplication.getInstance();
                            instance.visitManager.verifyScheduleAsync(
                                    DataStore.getInstance(instance.getSession().userId).getGroupDao().getSelectedGroup(),
                                    (int) store.getId(),
                                    31);
                            Intent intent = new Intent(action.getContext(), StoreFormListActivity.class);
                            intent.putExtra("storeId", (int) store.getId());
                            intent.putExtra("isFromStoreSummary", true);
                            action.getContext().startActivity(intent);
                        }
                    });
                }
            } else {
                // A store that is not certified gets the certify button, which opens the
                // certification screen in mode 2.
                action.setText(context.getString(R.string.geo_certify));
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(action.getContext(), StoreCertificationActivity.class);
                        intent.putExtra("mode", 2);
                        intent.putExtra("storeId", (int) store.getId());
                        action.getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    private void startNavigation(double latitude, double longitude) {
        try {
            // The coordinates go both in the geo URI and in its query, so a maps app centres on
            // the point and also drops a marker there; for example 40.5 and -3.7 give
            // "geo:40.5,-3.7?q=40.5,-3.7".
            String navigationUri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude;
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationUri));
            context.startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the geo URI; the user is told a maps app is
            // needed.
            Toast.makeText(context, R.string.maps_app_required, Toast.LENGTH_LONG).show();
        }
    }
}
