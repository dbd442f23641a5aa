/*
 * Lists a group's stores beneath a half-screen map, sorts them by distance from the device's
 * location, and plots each store as a green or red pin depending on whether that location is
 * inside the store's geofence. On resume a Play services client connects, and onConnected gets the
 * last known fix and centres the map. fetchStoreList then hands a LOAD_GROUP_STORES job to
 * HttpService and redraws from the local store DAO; StoreEvent posts render the list through
 * getFilteredStores and readStoreFully. Opening a store from a row or an info window runs
 * openStore, which inside the fence chains certification, today's schedule, a geofence report and
 * the form list, and otherwise opens the store summary. Local steps and the visit manager report
 * back through taskSucceeded with numeric task codes, while userLocation, tempLocation and
 * selectedStore carry state between these asynchronous steps.
 */
package com.syvitor.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.CustomStoreAdapter;
import com.syvitor.common.GetLocationTask;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.EventType;
import com.syvitor.datastore.model.Store;
import com.syvitor.eventbus.ActivityNameChange;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.manager.ManagerListener;
import com.syvitor.manager.VisitLocationManager;
import com.syvitor.maputils.MapWrapperLayout;
import com.syvitor.maputils.OnInfoWindowElemTouchListener;
import com.syvitor.model.GeoFenceReport;
import com.syvitor.model.Session;
import com.syvitor.model.Visit;
import com.syvitor.model.form.FormKey;
import com.syvitor.service.HttpService;
import com.syvitor.ui.form.StoreFormListActivity;
import com.syvitor.view.MultiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Implements the location-client, map, list and visit-manager callback interfaces itself, so this
 * one instance receives all of those callbacks. It is registered with EventBus from onStart to
 * onStop, and with the visit manager from onResume to onPause.
 */
public class NearbyFragment extends CustomFragment implements ManagerListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, AbsListView.OnScrollListener, OnMapReadyCallback, AdapterView.OnItemClickListener, GoogleMap.OnInfoWindowClickListener {
    private TextView emptyStoresMessage;
    private MultiSwipeRefreshLayout refreshLayout;
    private ListView storeListView;
    private ProgressBar progressBarList;
    private ViewGroup header;
    private View mapContentView;
    private MapView mapView;
    private GoogleMap map;
    /**
     * A single inflated view that getInfoContents refills for whichever marker is tapped, instead
     * of inflating one view per marker.
     */
    private ViewGroup infoWindow;
    /**
     * Assigned only in onMapReady, which runs after initViews, so the height adjustment in
     * initViews finds it null unless an earlier onMapReady already ran.
     */
    private MapWrapperLayout mapWrapperLayout;

    private CustomStoreAdapter storeListAdapter;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Set from the fused last location, from onLocationChanged and from getLocationCallback. It
     * drives sorting and distances and is reused while it is under three seconds old.
     */
    private Location userLocation;
    /**
     * The fix used for geofence reports. getFilteredStores also falls back to it for sorting when
     * userLocation is null.
     */
    private Location tempLocation;
    /**
     * The last report processed by the task 32 branch; the dialog callbacks there pass it to
     * startVisit after the user answers.
     */
    private GeoFenceReport tempGeoFenceReport;
    /**
     * The store the user last opened. Later asynchronous branches dereference it, so openStore or
     * onInfoWindowClick must have set it first.
     */
    private Store selectedStore;
    /**
     * Starts false and is set to true by openStore. In the shown code it only decides whether the
     * new-visit dialog adds the extra note line.
     */
    private boolean isInGeoFence = false;
    private boolean listClickGeofenceCheckingStatus = false;
    /**
     * Maps each map pin to the store it was made from. showStoresOnMap clears and refills it
     * together with the map, and the info window uses it to find distances and navigation targets.
     */
    private final Map<Marker, Store> markerMap = new HashMap<Marker, Store>();
    /**
     * Unit label taken from the km_mile_item array at the index getUnitFromLocale returns, then
     * trimmed.
     */
    private String distanceUnit;
    /**
     * The host activity's intent extras, or an empty bundle when there are none, so the extras
     * lookups in taskSucceeded need no null check.
     */
    private Bundle extras;

    /**
     * Package-private factory that sets no arguments; the fragment reads its inputs from the host
     * activity's intent instead.
     */
    static NearbyFragment newInstance() {
        return new NearbyFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resets the DAO's store name filter on every attach, before any list is read;
        // onQueryTextChange replaces it later as the user types.
        dataStorage.getStoreDao().setStoreNameFilter("");
    }


    /**
     * Builds the list and map header, then starts map creation. onMapReady runs later, after this
     * view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);
        // The fragment is attached here, so requireActivity cannot throw, but the intent or its
        // extras can still be missing.
        if (requireActivity().getIntent() != null) {
            extras = requireActivity().getIntent().getExtras();
        }
        if (extras == null) {
            extras = new Bundle();
        }
        // Computed before the map exists so that getInfoContents always has a unit label to
        // append.
        updateDistanceUnit();

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would never be called, and
        // the search and filter items would not appear.
        setHasOptionsMenu(true);

        initViews(rootView, inflater);
        // MapView needs its host lifecycle forwarded; this call, together with the ones in
        // onResume, onPause, onDestroy and onLowMemory, does that, and onCreate must come before
        // getMapAsync.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        return rootView;

    }

    /**
     * Wires the list, its map-sized header and the pull-to-refresh layout, and leaves only the
     * progress spinner visible until the first data arrives.
     */
    private void initViews(View rootView, LayoutInflater inflater) {
        emptyStoresMessage = rootView.findViewById(R.id.empty_store_message);

        // Replaces the layout's default empty-list text when activities mode is on.
        if (Session.ACTIVITIES_ENABLED) {
            emptyStoresMessage.setText(R.string.activities_no_stores_message);
        }
        mapView = rootView.findViewById(R.id.mapview);
        mapContentView = rootView.findViewById(R.id.map_content_view);
        storeListView = rootView.findViewById(R.id.listview);

        storeListView.setOnItemClickListener(this);

        progressBarList = rootView.findViewById(R.id.progress_list);

        // set header height to half of screen
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Half the current display height in pixels; for example, a 1920-pixel-tall screen gives
        // 960.
        int newHeight = (int) (size.y / 2);

        // An empty header row the same height as the map, so the first list rows start below the
        // map while scrolling moves them over it; onScroll reads its visible part.
        header = (ViewGroup) inflater.inflate(R.layout.list_header_map, storeListView, false);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = newHeight;
        header.setLayoutParams(params);
        // Passing false makes the header unselectable, so taps on it never reach onItemClick.
        storeListView.addHeaderView(header, null, false);

        // map top view height to half of screen
        if (mapWrapperLayout != null) {
            // Gives the map wrapper the same height as the header so the two line up.
            params = mapWrapperLayout.getLayoutParams();
            params.height = newHeight;
            mapWrapperLayout.setLayoutParams(params);
        }

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Restricts pull-to-refresh to the list and excludes the map area, so dragging the map
        // does not start a reload.
        refreshLayout.setSwipeableChildren(R.id.listview);
        refreshLayout.setExcludeChildren(R.id.map_content_view);
        refreshLayout.setDistanceToTriggerSync(60);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);
        // A completed pull starts a full reload through fetchStoreList.
        refreshLayout.setOnRefreshListener(this::fetchStoreList);

        // init storeListAdapter
        ArrayList<Store> storeList = new ArrayList<>();
        // The adapter starts empty; readStoreFully replaces its contents each time stores are
        // drawn.
        this.storeListAdapter = new CustomStoreAdapter(requireActivity(), storeList);
        storeListView.setAdapter(storeListAdapter);
        storeListView.setOnScrollListener(this);

        // Initial state: list and map hidden, spinner shown. showStoreListProgress(false) later
        // reveals the list, and showViewAnimated reveals the map.
        storeListView.setVisibility(View.INVISIBLE);
        mapContentView.setVisibility(View.INVISIBLE);
        progressBarList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions are live only between onStart and onStop, so StoreEvent and
        // ActivityNameChange posts outside that window are not seen here.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the location client once, then connects it on every resume; each successful
     * connection calls onConnected, which starts updateMap.
     */
    @Override
    public void onResume() {
        setUpLocationClientIfNeeded();
        mGoogleApiClient.connect();
        // Adding the listener here and removing it in onPause limits visit-manager callbacks to
        // the resumed state.
        app.visitManager.addListener(this);

        mapView.onResume();
        super.onResume();
    }

    /**
     * Disconnects the location client and detaches from the visit manager, undoing what onResume
     * set up.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (this.mGoogleApiClient != null) {
            this.mGoogleApiClient.disconnect();
        }
        if (app.visitManager != null) {
            app.visitManager.removeListener(this);
        }
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Puts the screen into its loading state, redraws right away from local data through
     * onStoreDisplay, and then asks HttpService to load stores for the group chosen in the filter.
     */
    private void fetchStoreList() {
        Timber.tag("storeComparisonCheck").d(NearbyFragment.class.getName() + "fetchStoreList");
        onStoreDisplay();
        int groupID = dataStorage.getGroupDao().getFilterSelectedGroup();
        Timber.tag("GroupID").d("fetchStoreList: " + groupID);
        HttpService.doWork(requireActivity(), "LOAD_GROUP_STORES", groupID);
    }

    /**
     * With a header present, parent.getItemAtPosition goes through the list's wrapping adapter, so
     * the position maps straight to a Store row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View row, final int position, long rowId) {
        Store store = (Store) parent.getItemAtPosition(position);
        openStore(store);
    }

    /**
     * The three-second test compares wall-clock milliseconds: a fix stamped 10000 with now at
     * 12500 gives 9500 < 10000 and is reused, while now at 13500 gives 10500 and a new
     * GetLocationTask runs instead.
     */
    private void startGeoFence() {
        // Reuse the last location when it is less than three seconds old, otherwise request a new one.
        if (tempLocation != null && System.currentTimeMillis() - (3 * 1000) < tempLocation.getTime()) {
            getVisitLocationCallback(tempLocation);
        } else {
            // The task finishes on the main thread through onPostExecute, and its result may be a
            // Location, an Exception or null, all of which getVisitLocationCallback handles.
            GetLocationTask task = new GetLocationTask(requireActivity(), 3, app.getString(R.string.validating_gps_message)) {
                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);

                    getVisitLocationCallback(result);
                }
            };
            task.execute();
        }
    }

    /**
     * Turns a location attempt into a geofence report for selectedStore, so selectedStore must
     * already be set.
     */
    private void getVisitLocationCallback(Object result) {
        if (result != null) {
            if (result instanceof Exception) {
                // The three handlers, in order, retry the location lookup, start the visit with no
                // report (skipping the visit-location record), or do nothing.
                BaseTask.showGpsErrorDialog(requireActivity(), (Exception) result, (dialog, which) -> startGeoFence(),
                        (dialog, which) -> startVisit(null),
								(dialog, which) -> {
								});

            } else if (result instanceof Location) {
                // Saved so that startGeoFence can reuse it within three seconds, and so the task
                // 32 branch can load it into the report again.
                tempLocation = (Location) result;

                showLoadingDialog(null);
                // The report is built and executed in line and then passed straight to
                // taskSucceeded, which also dismisses the loading dialog shown just above.
                GeoFenceReport request = new GeoFenceReport();
                request.loadStore((int) selectedStore.getId());
                request.loadUserLocation(tempLocation);
                request.execute();
                // 32: geofence report result
                taskSucceeded(32, request);
            }
        } else {
            Timber.tag(NearbyFragment.class.getName()).d("getVisitLocationCallback() - result null");
        }
    }

    /**
     * Records the visit location only when a report exists, then opens the store's form list in
     * every case.
     */
    private void startVisit(GeoFenceReport geoFenceReport) {
        // The record takes the report's user coordinates, its distance in feet and whether the
        // user was inside the fence.
        if (geoFenceReport != null) {
            VisitLocationManager.create(selectedStore.getId(), geoFenceReport.userLatitude, geoFenceReport.userLongitude, geoFenceReport.getDistanceInFeetDouble(), geoFenceReport.isWithinFence());
        }

        Intent intent = new Intent(requireActivity(), StoreFormListActivity.class);
        intent.putExtra("storeId", (int) selectedStore.getId());
        intent.putExtra("isFromStoreSummary", true);
        startActivity(intent);
    }

    /**
     * Centres the map on the last known fix and then reloads stores. It requires fine or coarse
     * location permission; without either it returns before any store fetch starts from here.
     */
    private void updateMap() {
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // getLastLocation can succeed with a null location when no fix is cached; in that case the
        // camera stays put.
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireContext());
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
            // Got last known location, do something with it
            if (location != null) {
                userLocation = location;

                if (userLocation != null && map != null) {
                    // Zoom level 12 on the user's position replaces the default camera set in
                    // onMapReady.
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 12);
                    map.animateCamera(center);
                }
            }

            // Called on success, even with a null location, and also on failure, so stores load
            // whether or not a fix was obtained.
            fetchStoreList();
        }).addOnFailureListener(e -> {
            // Handle failure
            fetchStoreList();
        });
    }

    /**
     * Re-sorts and redraws the list against a fresh or recent location. It is called when the
     * store list is displayed, when the search text changes, and from the task 13 branch.
     */
    private void storeComparisionLocationCheck() {
        // Reuse the last location when it is less than three seconds old, otherwise request a new one.
        if (userLocation != null && System.currentTimeMillis() - (3 * 1000) < userLocation.getTime()) {
            getLocationCallback(userLocation);
        } else {
            // Same task as in startGeoFence, but its result goes to getLocationCallback, which
            // updates userLocation instead of tempLocation.
            GetLocationTask task = new GetLocationTask(requireActivity(), 3, app.getString(R.string.validating_gps_message)) {
                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);

                    getLocationCallback(result);
                }
            };
            task.execute();
        }
    }

    /**
     * Receives the location task result and renders the sorted list.
     */
    private void getLocationCallback(Object result) {
        // The task completes asynchronously, so the fragment may already be detached or its
        // activity finishing; in that case nothing is drawn.
        if (isAdded() && !requireActivity().isFinishing()) {
            // Called before any rendering, for any result.
            enableScreenRotation();
            if (result != null) {
                if (result instanceof Exception) {
                    // On a location error the list is still drawn, sorted by whichever older fix
                    // exists, but with no map pins and no distances.
                    readStoreFully(null, getFilteredStores(userLocation, tempLocation));
                } else if (result instanceof Location) {
                    // A fresh fix replaces userLocation, so later sorts and the three-second reuse
                    // test work from it.
                    userLocation = (Location) result;
                    readStoreFully(userLocation, getFilteredStores(userLocation, tempLocation));
                }
            } else {
                Timber.tag(NearbyFragment.class.getName()).d("getLocationCallback() - result null");
            }
        }
    }

    /**
     * Chooses the store list by available location: sorted by userLocation when present, else by
     * tempLocation, else the unsorted group-filtered stores. The parameters shadow the fields of
     * the same names.
     */
    private List<Store> getFilteredStores(Location userLocation, Location tempLocation) {
        List<Store> storesList;
        // Each branch reads from the store DAO; only the sort reference point differs.
        if (userLocation != null) {
            storesList = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getLocationSortedStores(userLocation);
        } else if (tempLocation != null) {
            storesList = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getLocationSortedStores(tempLocation);
        } else {
            storesList = dataStorage.getStoreDao().getFilteredGroupStores();
        }
        return storesList;
    }

    /**
     * Fills the adapter and, when a location is given, the map pins and per-store distances. The
     * location parameter shadows the userLocation field.
     */
    private void readStoreFully(Location userLocation, List<Store> storesList) {
        boolean hasLocation = userLocation != null;

        // Pins are drawn before distances are set in the loop below, so their colours rely on the
        // distances the stores already carry.
        if (hasLocation) {
            showStoresOnMap(storesList);
        }

        if (userLocation != null) {
            for (Store store : storesList) {
                Timber.tag("Store List :").i("store.latitude : " + store.getLatitude() + " store.longitude : " + store.getLongitude() + "Store.address : " + store.getAddress());
                // A latitude or longitude of exactly 0 counts as having no position; the store
                // gets infinite distance, so it never tests as inside a geofence and openStore
                // sends it to the summary.
                if (store.getLatitude() == 0 || store.getLongitude() == 0) {
                    store.setDistanceFromUser(Double.POSITIVE_INFINITY);
                } else {
                    // A bare Location with an empty provider name serves only as the target for
                    // distanceTo.
                    Location newHomeLocation = new Location("");
                    newHomeLocation.setLatitude(store.getLatitude());
                    newHomeLocation.setLongitude(store.getLongitude());
                    // Distance is in metres; showStoresOnMap, openStore and getInfoContents all
                    // read it in metres.
                    store.setDistanceFromUser(userLocation.distanceTo(newHomeLocation));
                }
            }
        }

        // The location flag is updated only when there are stores to show; an empty result just
        // clears the rows.
        if (storesList.size() > 0) {
            storeListAdapter.updateList(storesList);
            storeListAdapter.setLocationActivated(hasLocation);
        } else {
            storeListAdapter.updateList(new ArrayList<>());
        }

        // Recomputed from the current display size, so after a rotation the header again equals
        // half of the new height.
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = (int) (size.y / 2);

        header.setLayoutParams(params);

        // With no stores the spinner is left as it is; onEvent handles the empty case by hiding it
        // and showing the empty message.
        if (storesList.size() > 0) {
            showStoreListProgress(false);
        }
    }

    /**
     * Redraws every pin from scratch. It does nothing before onMapReady has supplied the map.
     */
    private void showStoresOnMap(List<Store> stores) {
        if (map == null) {
            return;
        }

        // The map and markerMap are cleared together, so the map holds no pin without a matching
        // store entry.
        map.clear();
        markerMap.clear();

        //Loop through groups storeList and plot marker.
        for (Store store : stores) {
            // The geofence value is converted from feet to metres: 500 feet gives about 152.4 m,
            // so a store 100 m away gets a green pin and one 200 m away gets a red pin.
            double geoFence = (store.getGeofence() * 0.3048F);
            MarkerOptions markerOptions;
            // A geofence of -1 always yields a red pin, as does an infinite distance.
            if (((store.getGeofence() != -1) && (store.getDistanceFromUser() <= geoFence))) {
                //If user is within geofence, show store location in green.
                markerOptions = new MarkerOptions().position(new LatLng(store.getLatitude(), store.getLongitude())).title(store.getDisplayName()).snippet(store.getAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_green_pin));
            } else {
                //If user is outside of geofence, show store location in red.
                markerOptions = new MarkerOptions().position(new LatLng(store.getLatitude(), store.getLongitude())).title(store.getDisplayName()).snippet(store.getAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_red_pin));
            }
            Marker marker = map.addMarker(markerOptions);
            markerMap.put(marker, store);
        }
    }

    private void setUpLocationClientIfNeeded() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(requireActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    /**
     * Hands the coordinates to whatever app handles geo URIs. For 40.5, -73.2 it builds
     * geo:40.5,-73.2?q=40.5,-73.2, where the query places a pin on that point.
     */
    private void startNavigation(double latitude1, double longitude1) {
        try {
            String q = "geo:" + latitude1 + "," + longitude1 + "?q=" + latitude1 + "," + longitude1;

            Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(q));
            startActivity(navigation);
        } catch (ActivityNotFoundException ex) {
            // With no app able to handle the URI, a long toast explains that a maps app is needed.
            String message = getString(R.string.maps_app_required);
            Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The loading dialog stays up until taskSucceeded, taskFailed or taskCancelled dismisses it;
     * the schedule list comes back as task 31.
     */
    private void verifySchedule() {
        showLoadingDialog(null);
        // 31: today's schedule result
        app.visitManager.getTodaysScheduleAsync(dataStorage.getGroupDao().getSelectedGroup(), 31);
    }

    /**
     * Builds a visit for the store in the selected group and hands it to the visit manager
     * asynchronously.
     */
    private void scheduleStoreVisit(Store store) {
        Visit newVisit = new Visit();
        newVisit.storeId = (int) store.getId();
        newVisit.storeName = store.getStoreName();
        newVisit.storeNickname = store.getNickname();
        // The event type is looked up by its position in this list.
        List<EventType> eventTypeList = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getEventTypeDao().getEventTypes();
        EventType eventType;
        // Any exception from the lookup, such as an index outside the list, falls through to the
        // catch below.
        try {
            eventType = eventTypeList.get(DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getEventTypeDao().listPos("Store Visit"));
        } catch (Exception ex) {
            ex.printStackTrace();
            eventType = eventTypeList.get(0); //If there's a failure, fall back to the first event type.
        }
        newVisit.eventTypeId = (int) eventType.getId();
        newVisit.eventType = eventType.getStoreVisitEventType();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Start time is five minutes from now and end time one hour after that; for example, now
        // 10:00 gives 10:05 to 11:05.
        calendar.add(Calendar.MINUTE, 5);
        newVisit.startTime = calendar.getTimeInMillis();

        calendar.add(Calendar.HOUR, 1);
        newVisit.endTime = calendar.getTimeInMillis();

        showLoadingDialog(null);
        // A loading dialog stays up until a visit-manager callback dismisses it.
        app.visitManager.addVisitAsync(newVisit, dataStorage.getGroupDao().getSelectedGroup());
    }

    /**
     * Gatekeeper before the schedule check. An uncertified store prompts for geocertification and
     * stops there; a certified one goes on to verifySchedule. A null selectedStore does nothing.
     */
    private void updateLoadingStoreTableRow() {
        if (selectedStore != null) {
            //Show a prompt informing the driver that the store needs to be geo certified to continue.
            if (!selectedStore.isCertifiedStoreStatus()) {

                // The store label is passed twice because the message format takes it in two
                // places.
                String title = app.getString(R.string.value_alert_store_geocertification_title);
                String message = app.getString(R.string.value_alert_store_geocertification, app.getLabels().getStoreUpperCaseSingular(), app.getLabels().getStoreUpperCaseSingular());

                // Confirming opens the certification screen in mode 2 for this store with request
                // code 4; declining does nothing.
                ConfirmationDialogBuilder dialogBuild = new ConfirmationDialogBuilder(requireActivity(), title, message, (dialog, which) -> {
                    Intent geoCertificationIntent = new Intent(requireActivity(), StoreCertificationActivity.class);
                    geoCertificationIntent.putExtra("mode", 2);
                    geoCertificationIntent.putExtra("storeId", (int) selectedStore.getId());
                    startActivityForResult(geoCertificationIntent, 4);
                }, (dialog, which) -> {

                });
                AlertDialog certificationDialog = dialogBuild.create();
                certificationDialog.show();
                // Returning here skips verifySchedule, so an uncertified store never reaches the
                // schedule check on this path.
                return;
            }

            // Runs only for a certified store.
            verifySchedule();

        }
    }

    /**
     * Shared completion entry for visit-manager tasks and for the local steps in this class that
     * pass their own codes. Every call first clears the loading state, then acts according to
     * taskType.
     */
    @Override
    public void taskSucceeded(int taskType, Object result) {
        // These three resets run before the branch for every code, including 34 with a null
        // result.
        dismissLoadingDialog();
        showViewAnimated(true, mapContentView);
        refreshLayout.setRefreshing(false);

        if (taskType == 13) {
            //This is updating the location for sorting purpose.
            if (result != null) {
                Timber.tag("storeComparisonCheck").d("Call from taskSucceeded");
                // A non-null result re-runs the location check, which re-sorts and redraws the
                // list.
                storeComparisionLocationCheck();
            }
        } else if (taskType == 12) {
            if (result != null) {
                // Refreshes selectedStore from the DAO so the certification check below sees
                // current data; selectedStore must be non-null on entry.
                selectedStore = dataStorage.getStoreDao().getStore((int) selectedStore.getId());
                updateLoadingStoreTableRow();
            }
        } else if (taskType == 6) {
            // A null or false result ends here; only true starts the geofence check.
            Boolean storeWithinTolerance = (Boolean) result;

            if (storeWithinTolerance != null && storeWithinTolerance) {
                startGeoFence();
            }
        } else if (taskType == 34) {
            // Only a non-null result opens the form list, so the call from downloadStoreDetails,
            // which passes null, just runs the resets above.
            if (result != null) {
                Intent intent = new Intent(requireActivity(), StoreFormListActivity.class);
                intent.putExtra("storeId", (int) selectedStore.getId());
                intent.putExtra("isFromStoreSummary", true);
                startActivity(intent);
            }
        } else if (taskType == 32) {
            //If within geofence, then continue, otherwise show a warning screen.
            if (result != null) {
                // The report is loaded with tempLocation and executed again before being kept in
                // tempGeoFenceReport for the dialog callbacks.
                GeoFenceReport geoFenceReport = (GeoFenceReport) result;
                geoFenceReport.loadUserLocation(tempLocation);
                geoFenceReport.execute();
                tempGeoFenceReport = geoFenceReport;
                // When this flag is set, it is cleared and the flow goes to the schedule check
                // instead of the prompts below.
                if (listClickGeofenceCheckingStatus) {
                    listClickGeofenceCheckingStatus = false;
                    verifySchedule();
                } else {
                    //Prompt user to go through with visit only if they're outside of the fence.
                    if (geoFenceReport.isWithinFence()) {
                        // Inside the fence: a toast confirms it and the visit starts without
                        // asking.
                        String message = getString(R.string.you_are_within_the_store_simple_message, app.getLabels().getStoreUpperCaseSingular());
                        Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
                        startVisit(tempGeoFenceReport);
                    } else {
                        String title = app.getString(R.string.value_alert_title_oops);
                        // An explicit outside result gets a yes/no prompt; a report that is
                        // neither inside nor outside gets the unknown-location prompt with
                        // Continue and No. Both confirmations start the visit with the saved
                        // report.
                        if (geoFenceReport.isOutsideFence()) {
                            String message = app.getString(R.string.value_alert_form_geofencefail);

                            ConfirmationDialogBuilder dialogBuilder = new ConfirmationDialogBuilder(requireActivity(), title, message, (dialogInterface, i) -> {
                                startVisit(tempGeoFenceReport);
                            }, (dialog, which) -> {

                            });
                            AlertDialog nextQuestion = dialogBuilder.create();
                            nextQuestion.show();

                        } else {
                            // Only the button labels and the message differ from the outside
                            // prompt; the actions are the same.
                            String message = app.getString(R.string.value_alert_feofence_unknownlocation, app.getLabels().getStoreUpperCaseSingular());
                            ConfirmationDialogBuilder dialogBiuild = new ConfirmationDialogBuilder(requireActivity(), title, message, getString(R.string.value_alert_savedvisit_continue), getString(R.string.no), (dialog, which) -> {
                                startVisit(tempGeoFenceReport);
                            }, (dialog, which) -> {

                            });
                            AlertDialog nextQuestion = dialogBiuild.create();
                            nextQuestion.show();
                        }
                    }
                }
            }
        } else if (taskType == 31) {
            // The result is today's visit list; any other result type skips this whole branch.
            if (result instanceof List) {
                List<Visit> visitList = ((List<Visit>) result);
                // The first visit whose storeId matches selectedStore decides the outcome, and
                // both outcomes return, so later visits are not checked.
                for (Visit visit : visitList) {
                    if (selectedStore != null) {
                        if (visit.storeId == selectedStore.getId()) {
                            // An uncertified store goes to certification unless the extras carry
                            // geoCertificationSkipped set to true; with that set, the start-visit
                            // dialog below is shown instead.
                            if ((!selectedStore.isCertifiedStoreStatus()) && (!extras.containsKey("geoCertificationSkipped") || !extras.getBoolean("geoCertificationSkipped"))) {
                                Intent geoCertificationIntent = new Intent(requireActivity(), StoreCertificationActivity.class);
                                geoCertificationIntent.putExtra("mode", 2);
                                geoCertificationIntent.putExtra("storeId", (int) selectedStore.getId());
                                startActivityForResult(geoCertificationIntent, 4);
                                return;
                            } else {
                                String title = app.getString(R.string.start_visit);
                                String message = app.getString(R.string.value_alert_storevisitstart, app.getLabels().getStoreUpperCaseSingular());
                                // The display name, address and city go on separate tab-indented
                                // lines; the state abbreviation is appended when the state is
                                // found, then the zip code, each after a comma.
                                String msg1 = "\n\n\t" + selectedStore.getDisplayName() + "\n\t" + selectedStore.getAddress() + "\n\t" + selectedStore.getCity();
                                if (isInGeoFence) {
                                    String stateAbbr = "";
                                    message = message + msg1;
                                    if (!(dataStorage.getStateDao().getState(selectedStore.getStateId()) == null)) {
                                        stateAbbr = dataStorage.getStateDao().getState(selectedStore.getStateId()).getAbbreviation();
                                        message = message + ", " + stateAbbr;
                                    }
                                    message = message + ", " + selectedStore.getZipCode();
                                } else {
                                    message = message + msg1;
                                    if (!(dataStorage.getStateDao().getState(selectedStore.getStateId()) == null)) {
                                        String stateAbbr = dataStorage.getStateDao().getState(selectedStore.getStateId()).getAbbreviation();
                                        message = message + ", " + stateAbbr;
                                    }
                                    message = message + ", " + selectedStore.getZipCode(); //Ignore the geofence stuff and just show their store.
                                }
                                // Confirming starts the geofence check, which leads to a report
                                // and then the form list; declining does nothing.
                                final ConfirmationDialogBuilder dialogBuilder = new ConfirmationDialogBuilder(requireActivity(), title, message, (dialog, which) -> {
                                    startGeoFence();
                                }, (dialog, which) -> {

                                });
                                AlertDialog nextQuestion = dialogBuilder.create();
                                nextQuestion.show();
                                return;
                            }
                        }
                    }
                }
                //At this point the manager found nothing so we need to confirm with the user of their choice to start a new visit.
                String title = app.getString(R.string.start_visit);
                // No scheduled visit matched, so the user is asked whether to schedule a new one.
                String message = "";

                boolean flag = true;

                // Inside the fence, the message also gets the extra note line.
                if (isInGeoFence) {
                    String msg1 = app.getString(R.string.value_alert_storevisitstart, app.getLabels().getStoreUpperCaseSingular()) + "\n\n\t" + selectedStore.getDisplayName() + "\n\t" + selectedStore.getAddress() + "\n\t" + selectedStore.getCity();
                    message = msg1;
                    String stateAbbr = "";
                    if (!(dataStorage.getStateDao().getState(selectedStore.getStateId()) == null)) {
                        stateAbbr = dataStorage.getStateDao().getState(selectedStore.getStateId()).getAbbreviation();
                        message = message + ", " + stateAbbr;
                    }
                    message = message + ", " + selectedStore.getZipCode();
                    message = message + "\n" + app.getString(R.string.value_alert_storevisitstart_note);
                } else {
                    // Outside the fence, a null selectedStore leaves the message empty and clears
                    // flag, so no dialog appears.
                    if (selectedStore != null) {
                        String msg1 = "";
                        if (selectedStore.getDisplayName() != null)
                            msg1 = selectedStore.getDisplayName();
                        msg1 = app.getString(R.string.value_alert_storevisitstart, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular()) + "\n\n\t" + msg1 + "\n\t" + selectedStore.getAddress() + "\n\t" + selectedStore.getCity();

                        message = msg1;
                        String stateAbbr = "";
                        if (!(DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStateDao().getState(selectedStore.getStateId()) == null)) {
                            stateAbbr = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStateDao().getState(selectedStore.getStateId()).getAbbreviation();
                            message = message + ", " + stateAbbr;
                        }
                        message = message + ", " + selectedStore.getZipCode();
                    } else {
                        flag = false;
                    }
                }

                // Confirming schedules a visit that starts five minutes from now for
                // selectedStore.
                AlertDialog.Builder dialogBuilder = new ConfirmationDialogBuilder(requireActivity(), title, message, (dialog, which) -> {
                    scheduleStoreVisit(selectedStore);
                }, (dialog, which) -> {

                });
                // The builder is always created, but the dialog is shown only when a store was
                // available to describe.
                if (flag)
                    dialogBuilder.create().show();
            }
        }
    }

    /**
     * A 401 status goes to applyLogout without the UI resets. Any other failure clears the loading
     * dialog and the refresh spinner and shows the map.
     */
    @Override
    public void taskFailed(int taskType, String error, int statusCode) {
        if (statusCode == 401) {
            applyLogout();
        } else {
            dismissLoadingDialog();
            showViewAnimated(true, mapContentView);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Same UI reset as a non-401 failure.
     */
    @Override
    public void taskCancelled(int taskType) {
        dismissLoadingDialog();
        showViewAnimated(true, mapContentView);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Only stores the fix; nothing is redrawn until the next location check or store event.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.userLocation = location;
    }

    /**
     * Runs on each successful connection, so every resume re-centres the map and reloads stores.
     */
    @Override
    public void onConnected(Bundle bundle) {
        updateMap();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        //nothing
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        //nothing
    }

    /**
     * Finds the tapped pin's store by exact latitude and longitude equality among the selected
     * group's stores; the first match is opened, and a pin with no exact match does nothing.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        List<Store> stores = dataStorage.getStoreDao().getGroupStores(dataStorage.getGroupDao().getSelectedGroup());
        for (Store store : stores) {
            if (store.getLatitude() == marker.getPosition().latitude && store.getLongitude() == marker.getPosition().longitude) {
                openStore(store);
                break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.search_menu, menu);
    }

    /**
     * Runs each time the menu is prepared, so the listeners are attached again every time.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Each keystroke sets the DAO name filter and redraws through the location check;
                // returning false leaves the default handling in place.
                DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().setStoreNameFilter(text);
                Timber.tag("storeComparisonCheck").d("Call from onPrepareOptionMenu-search function");
                storeComparisionLocationCheck();

                return false;
            }
        });
        // Activities mode hides the due-soon and filter items; otherwise both open their screens
        // with request code 999.
        if (app.getSession().areActivitiesEnabled()) {
            menu.findItem(R.id.due_soon).setVisible(false);
            menu.findItem(R.id.filter).setVisible(false);
        } else {
            menu.findItem(R.id.filter).setOnMenuItemClickListener(arg0 -> {
                Intent intent = new Intent(requireActivity(), StoreFilterActivity.class);
                startActivityForResult(intent, 999);

                return false;
            });
            menu.findItem(R.id.due_soon).setOnMenuItemClickListener(menuItem -> {
                Intent intent = new Intent(requireActivity(), VisitCounterActivity.class);
                startActivityForResult(intent, 999);

                return false;
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //Do nothing, application requires nothing here.
    }

    /**
     * Pairs with the registration in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets the screen to its loading state and redraws from local data without waiting for the
     * server.
     */
    private void onStoreDisplay() {
        dismissLoadingDialog();
        showStoreListProgress(true);
        showEmptyStoreMessage(false);
        refreshLayout.setRefreshing(false);
        Timber.tag("storeComparisonCheck").d("Call from StoreEvent");
        storeComparisionLocationCheck();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreEvent event) {
        // Read from the DAO before the state is checked, using whichever location fields are
        // currently set.
        List<Store> storesList = getFilteredStores(userLocation, tempLocation);

        // 3: loading complete, 2: loading failed
        if (event.getState() == 3) {
            // Loading complete: an empty list shows the empty message, and a non-empty one is
            // drawn with the current userLocation, which may be null, giving rows without pins or
            // distances.
            Timber.tag("eventComplete").d("completeLoadingStores" + "size=" + storesList.size());
            if (storesList.isEmpty()) {
                showStoreListProgress(false);
                showEmptyStoreMessage(true);
            } else {
                showEmptyStoreMessage(false);
                readStoreFully(userLocation, storesList);
            }
        } else if (event.getState() == 2) {
            // Loading failed: the empty message and a toast are shown; states other than 3 and 2
            // are ignored.
            showStoreListProgress(false);
            showEmptyStoreMessage(true);
            Toast.makeText(requireContext(), "Error fetching stores", Toast.LENGTH_LONG).show();
            progressBarList.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner and list are shown one at a time; during loading the list is GONE, not just
     * invisible.
     */
    private void showStoreListProgress(boolean show) {
        if (show) {
            progressBarList.setVisibility(View.VISIBLE);
            storeListView.setVisibility(View.GONE);
        } else {
            progressBarList.setVisibility(View.GONE);
            storeListView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyStoreMessage(boolean show) {
        if (show) {
            emptyStoresMessage.setVisibility(View.VISIBLE);
        } else {
            emptyStoresMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Any name-change post triggers a full reload.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityNameChange event) {
        fetchStoreList();
    }

    /**
     * Returns 0 (miles) for US, MM and LR, and 1 (km) for every other country, including an empty
     * one. The value indexes km_mile_item and picks the conversion in getInfoContents.
     */
    public static int getUnitFromLocale() {
        int unit;
        // A locale such as en_GB gives GB, which falls through to km.
        String country = Locale.getDefault().getCountry().toUpperCase();
        switch (country) {
            case "US":
            case "MM":
            case "LR":
                unit = 0; // mile
                break;
            default:
                unit = 1; // km
                break;
        }
        return unit;
    }

    /**
     * Sets up the map once it exists: my-location layer, custom info window with a navigation
     * button, and a default camera.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        if (map != null) {

            // Without fine permission, this only logs which rationale case applies; no permission
            // request is made here.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Timber.tag(NearbyFragment.class.getName()).d("shouldShowRequestPermissionRationale is true ");
                } else {
                    Timber.tag(NearbyFragment.class.getName()).d("shouldShowRequestPermissionRationale is false ");
                }
            }

            // Shows the user's dot but hides the built-in re-centre button.
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setMyLocationEnabled(true);

            MapsInitializer.initialize(requireActivity());
            map.setOnInfoWindowClickListener(this);
            // Looked up in the activity's view tree, which exists by the time the map is ready.
            mapWrapperLayout = (MapWrapperLayout) requireActivity().findViewById(R.id.map_relative_layout);

            // We want to reuse the info window for all the markers,
            // so let's create only one class member instance
            this.infoWindow = (ViewGroup) requireActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
            // These views belong to the single shared info window and are refilled for each
            // marker.
            final TextView infoTitle = infoWindow.findViewById(R.id.title);
            final TextView infoSnippet = infoWindow.findViewById(R.id.snippet);
            final TextView infoDistance = infoWindow.findViewById(R.id.distance);
            final ImageButton infoButton = infoWindow.findViewById(R.id.button);

            // The pixel value from getPixelsFromDp is the second argument to the wrapper's init.
            mapWrapperLayout.init(map, getPixelsFromDp(requireActivity()));

            // Setting custom OnTouchListener which deals with the pressed state
            // so it shows up
            final OnInfoWindowElemTouchListener infoButtonListener = new OnInfoWindowElemTouchListener(infoButton,
                    getResources().getDrawable(R.drawable.btn_default_normal_holo_light),
                    getResources().getDrawable(R.drawable.btn_default_pressed_holo_light)) {
                // A confirmed tap on the info-window button navigates to the marker's store; a
                // marker missing from markerMap shows a toast instead.
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    //Load the store associated with the marker.
                    Store store = markerMap.get(marker);
                    if (store != null) {
                        startNavigation(store.getLatitude(), store.getLongitude());
                    } else
                        Toast.makeText(requireContext(), "onMapReady-store = null", Toast.LENGTH_LONG).show();
                }
            };
            // The touch listener on the button handles pressed and normal drawables, since an info
            // window is not a live view that receives ordinary clicks.
            infoButton.setOnTouchListener(infoButtonListener);

            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                // Returning null here keeps the default window frame and uses getInfoContents for
                // the inside.
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Setting up the infoWindow with current's marker info

                    infoTitle.setText(marker.getTitle());
                    infoSnippet.setText(marker.getSnippet());

                    if (markerMap != null) {
                        Store store = markerMap.get(marker);
                        if (store != null) {
                            double distance;
                            // Metres are rounded to one decimal place: 2500 m gives 2.5 km, or 2.5
                            // × 0.621371 × 10 = 15.53, rounded to 16, shown as 1.6 miles.
                            if (getUnitFromLocale() == 0) {
                                distance = Math.round(store.getDistanceFromUser() / 1000 * 0.621371 * 10);
                            } else {
                                // km
                                distance = Math.round(store.getDistanceFromUser() / 1000 * 10);
                            }
                            // The distance line is updated only for markers found in markerMap;
                            // otherwise it keeps the text from the previous marker.
                            String showDistance = getString(R.string.distance) + " : " + (distance / 10) + " " + distanceUnit.trim();
                            infoDistance.setText(showDistance);
                        }
                    }
                    infoButtonListener.setMarker(marker);
                    // We must call this to set the current marker and infoWindow references
                    // to the MapWrapperLayout
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                    return infoWindow;
                }
            });

            // Starting camera at zoom 10 until updateMap moves to the user's fix.
            LatLng defaultLocation = new LatLng(45.7488716, 21.2086793);
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(defaultLocation, (float) 10);

            // The map is revealed only after its camera and info window are configured.
            map.animateCamera(center);
            showViewAnimated(true, mapContentView);
        }

    }

    /**
     * Entry point for a tapped store.
     */
    private void openStore(Store store) {
        // In activities mode, tapping a store only starts navigation.
        if (app.getSession().areActivitiesEnabled()) {
            startNavigation(store.getLatitude(), store.getLongitude());
        } else {
            // Outside activities mode, tapping a store runs the geofence and visit flow.
            selectedStore = store;

            double geoFence = (store.getGeofence() * 0.3048F);
            // Inside means a finite distance, a geofence other than -1, and a distance no greater
            // than the fence in metres; for example, 300 feet is 91.44 m, so a store 80 m away
            // counts as inside.
            if (store.getDistanceFromUser() != Double.POSITIVE_INFINITY && ((store.getGeofence() != -1) && (store.getDistanceFromUser() <= geoFence))) {
                isInGeoFence = true;
                this.selectedStore = store;
                List<FormKey> inProgressForms = app.getFormManager().getFormKeysInProgress((int) store.getId());
                // Saved in-progress forms for this store lead to a continue-or-delete prompt;
                // without them the flow goes to the store details step.
                if (inProgressForms != null && inProgressForms.size() > 0) {
                    String title = app.getString(R.string.value_alert_savedvisit_title);
                    String continueText = app.getString(R.string.value_alert_savedvisit_continuevisit);
                    String deleteText = app.getString(R.string.value_alert_savedvisit_deletevisit);
                    String msgSaved = app.getString(R.string.value_alert_savedvisit_message_saved, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());

                    // Continue reopens the form list; delete removes the stored visit location and
                    // this user's forms for the store, then starts a new geofence check.
                    ConfirmationDialogBuilder confirmationDialogBuilder = new ConfirmationDialogBuilder(requireActivity(), title, msgSaved, continueText, deleteText, (dialogInterface, i) -> {
                        //Continue their past visit.
                        Intent intent = new Intent(requireActivity(), StoreFormListActivity.class);
                        intent.putExtra("storeId", (int) selectedStore.getId());
                        intent.putExtra("isFromStoreSummary", true);
                        startActivity(intent);
                    }, (dialog, which) -> {
                        //If the user selects delete instead, then just cancel out the visits from storage and continue to another visit.
                        VisitLocationManager.remove(selectedStore.getId());
                        app.formManager.removeForms(app.getSession().orgId, app.getSession().userId, (int) selectedStore.getId());
                        startGeoFence();
                    });
                    AlertDialog confirmationDialog = confirmationDialogBuilder.create();
                    confirmationDialog.show();
                } else {
                    isInGeoFence = true;
                    downloadStoreDetails(selectedStore);
                }
            } else {
                // Outside the fence, or with no usable distance, the store summary opens instead
                // of a visit.
                navigateToStore(store);
            }
        }
    }

    /**
     * Reloads the store from the DAO, runs the certification or schedule step, then sends task 34
     * with no result, which only clears the loading state. The parameter shadows the selectedStore
     * field that the reload overwrites.
     */
    private void downloadStoreDetails(Store selectedStore) {
        showLoadingDialog(null);
        if (selectedStore != null) {
            this.selectedStore = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore((int) selectedStore.getId());
            updateLoadingStoreTableRow();
            taskSucceeded(34, null);
        }
    }

    private static int getPixelsFromDp(Context context) {
        // Rounds to the nearest pixel: density 2.0 gives 59 × 2 + 0.5 = 118.5, cast to 118;
        // density 1.5 gives 89.
        final float scale = context.getResources().getDisplayMetrics().density;
        // 57dp plus 2dp, converted to pixels
        return (int) (59 * scale + 0.5f);
    }

    private void updateDistanceUnit() {
        // Index 0 or 1 from getUnitFromLocale selects the mile or km label in the resource array.
        distanceUnit = getResources().getStringArray(R.array.km_mile_item)[getUnitFromLocale()];
        distanceUnit = distanceUnit.trim();
    }

    /**
     * Keeps the map container the same size as the visible part of the list header, so the map
     * shrinks as the list scrolls over it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ViewGroup.LayoutParams layoutParams = mapContentView.getLayoutParams();
        // While the header is still the first visible row, its visible rectangle gives both
        // values: with a 960-pixel header scrolled up by 200, the rectangle has top 200 and height
        // 760, so the map area becomes 760 high and mapView moves up 100.
        if (firstVisibleItem == 0) {
            Rect r = new Rect();
            header.getLocalVisibleRect(r);
            layoutParams.height = r.height();
            // Moving the map by half the hidden amount makes it scroll at half the list's speed.
            mapView.setY((float) (-r.top / 2.0));  // parallax effect
        } else {
            // Once the header has scrolled away, the map area collapses to zero height.
            layoutParams.height = 0;
        }
        mapContentView.setLayoutParams(layoutParams);
    }

    /**
     * Opens the store summary with the selected group, store id and display name, and inStore set
     * to false, using request code 3.
     */
    private void navigateToStore(Store store) { // Store Summary Screen
        Intent intent = new Intent(requireActivity(), StoreSummaryActivity.class);
        intent.putExtra("groupId", DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSelectedGroup());
        intent.putExtra("storeId", (int) store.getId());
        intent.putExtra("storeName", store.getDisplayName());
        intent.putExtra("inStore", false);
        startActivityForResult(intent, 3);
    }
}
