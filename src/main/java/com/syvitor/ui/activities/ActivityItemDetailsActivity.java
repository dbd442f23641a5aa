/*
 * Shows the details of one activity at a store and offers the actions the current user may take on
 * it: schedule, reschedule, start, continue or reset a visit. The activity is read from the
 * per-user DataStore by the "id" extra. If its store is not cached locally, the store is requested
 * and the screen is filled in later by the StoreEvent handler. updateUi fills the text views and
 * wires the button listeners, and setupActionsPanel decides which buttons are visible; that runs
 * from onCreate, from onResume and after an ActivityEvent. Server work goes through
 * HttpService.doWork with string commands, and the results come back as EventBus events handled on
 * the main thread. Sales goals are only requested after updateUi has assigned buttonStoreMetrics
 * and mStore, which their handler reads.
 */
package com.syvitor.ui.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.syvitor.R;
import com.syvitor.calendar.CalendarHelper;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.model.State;
import com.syvitor.datastore.model.Store;
import com.syvitor.eventbus.ActivityEvent;
import com.syvitor.eventbus.ActivityUnstartEvent;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.eventbus.SalesGoalsEvent;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.manager.VisitLocationManager;
import com.syvitor.model.GeoFenceReport;
import com.syvitor.service.GpsPingService;
import com.syvitor.service.HttpService;
import com.syvitor.ui.NearbyFragment;
import com.syvitor.ui.SalesGoalsActivity;
import com.syvitor.ui.form.FormDetailsActivity;
import com.syvitor.utils.DateUtils;
import com.syvitor.utils.StringUtils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityItemDetailsActivity extends CustomActivity {
    /**
     * The activity shown. The ActivityEvent handler replaces it with a fresh copy from the
     * DataStore, and the start and reset buttons read it.
     */
    private Activity activityItem;
    private DataStore dataStorage;
    private TimeZoneDao timeZoneDao;
    private Button buttonStoreMetrics;
    /**
     * Null until the store is found, either in onCreate or when a StoreEvent arrives. onResume and
     * the sales goals handler depend on it.
     */
    private Store mStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details_activity);
        // Sent before anything is read locally. Its result comes back as an event, not as a return
        // value.
        HttpService.doWork(this, "LOAD_ACTIVITIES", true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_summary, getString(R.string.activity)));
        dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);

        timeZoneDao = dataStorage.getTimeZoneDao();

        // The same "id" extra is read again in onResume and in the ActivityEvent handler, so it
        // selects the activity for the whole life of the screen.
        int activityId = extras.getInt("id");
        activityItem = dataStorage.getActivityDao().getActivity(activityId);

        // If the activity is not stored locally, nothing below runs, and the action buttons keep
        // the visibility set by the layout.
        if (activityItem != null) {
            // Store ids are held as long but the DAO takes an int, so the id is cast down here as
            // elsewhere in this class.
            Store store = dataStorage.getStoreDao().getStore((int)activityItem.getStoreId());
            mStore = store;
            if (store != null) {
                updateUi(store, activityItem);
                HttpService.doWork(this, "LOAD_SALESGOALS", store.getId());

            } else {
                // Without a cached store, the details and the sales goals request wait for the
                // StoreEvent with state 3.
                HttpService.doWork(this, "LOAD_STORE_BY_ID", (int) activityItem.getStoreId());
            }
            TextView storeNameLabel = findViewById(R.id.store_name_label);
            storeNameLabel.setText(getString(R.string.store_name_label,
                    SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular()));
            // This runs even while the store is still missing. For the user's own unsubmitted
            // activity it then hides every button and returns early.
            setupActionsPanel(activityItem);

        }
    }

    private void updateUi(final Store store, final Activity activity) {
        // The store's time zone id must resolve to a non-null TimeZone, because getID() is called
        // on it below.
        TimeZone timeZone = timeZoneDao.getTimeZone(store.getTimeZoneId());

        buttonStoreMetrics = findViewById(R.id.button_store_metrics);
        // A click does nothing until the SalesGoalsEvent handler sets a new listener, which
        // happens only when goals exist.
        buttonStoreMetrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView title = findViewById(R.id.activity_title);
        title.setText(activity.getActivityTitle());

        TextView userName = findViewById(R.id.user_name);
        userName.setText(activity.getFirstName() + " " + activity.getLastName());

        TextView projectName = findViewById(R.id.project_name);
        projectName.setText(activity.getProjectName());

        TextView activityType = findViewById(R.id.activity_type);
        activityType.setText(activity.getActivityType());

        TextView description = findViewById(R.id.description);
        // A null description leaves the view's layout text in place. The link movement method is
        // set in either case, so links inside the HTML can be tapped.
        if (activity.getDescription() != null) {
            description.setText(Html.fromHtml(StringUtils.toHtmlText(activity.getDescription())));
        }
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // Both ends of the range are formatted in the store's time zone, not the device's.
        // onResume later rewrites these two views using timeZoneDao.
        String dateString = DateUtils.getTimezoneDateFromUTC(activity.getStartDateTime(), timeZone.getID(), "MMM d yyyy") +
                " - " + DateUtils.getTimezoneDateFromUTC(activity.getEndDateTime(), timeZone.getID(), "MMM d yyyy");

        String timeString = DateUtils.getTimezoneDateFromUTC(activity.getStartDateTime(), timeZone.getID(), "h:mm a") +
                " - " + DateUtils.getTimezoneDateFromUTC(activity.getEndDateTime(), timeZone.getID(), "h:mm a");

        TextView dates = findViewById(R.id.activity_dates);
        dates.setText(dateString);

        TextView times = findViewById(R.id.activity_times);
        times.setText(timeString);

        TextView blackout_dates = findViewById(R.id.activity_black_out_days);
        blackout_dates.setText(getBlackoutDays(activity.getBlackoutDaysEnumArray()));

        TextView expected_dur = findViewById(R.id.activity_expected_duration);
        expected_dur.setText(DateUtils.convertMinutesToHours((int) activity.getExpectedDuration()));

        // The schedule and reschedule buttons open the same screen with the same id. Only their
        // visibility, set by setupActionsPanel, tells them apart.
        findViewById(R.id.schedule_visit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ActivityItemDetailsActivity.this, ScheduleActivityItemActivity.class);
                in.putExtra("id", (int) activity.getId());
                startActivity(in);
            }
        });
        findViewById(R.id.re_schedule_visit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ActivityItemDetailsActivity.this, ScheduleActivityItemActivity.class);
                in.putExtra("id", (int) activity.getId());
                startActivity(in);
            }
        });
        findViewById(R.id.start_visit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataStore dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);

                // The code treats -1 as "nothing else in progress" and any other value as the id
                // of the activity that is in progress.
                final long anotherActivityInProgress = dataStorage.getActivityDao().isAnotherActivityInProgress(activityItem);
                if (anotherActivityInProgress!=-1){
                    new AlertDialog.Builder(v.getContext())
                            .setMessage(getString(R.string.in_progress_error))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.see_in_progress_error), new DialogInterface.OnClickListener() {
                                // Opens a second copy of this screen for the activity already in
                                // progress, rather than starting this one.
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(v.getContext(), ActivityItemDetailsActivity.class);
                                    intent.putExtra("id", (int) anotherActivityInProgress);
                                    v.getContext().startActivity(intent);
                                }
                            }).show();
                }else {
                    // Uses the last fix held by GpsPingService. Without a fix no visit location is
                    // recorded, but the visit still starts below.
                    final Location[] location = {GpsPingService.getLastKnownLocation()};

                    if (location[0] != null) {
                        GeoFenceReport geoFenceReport = new GeoFenceReport();
                        geoFenceReport.loadUserLocation(location[0]);
                        geoFenceReport.loadStore((int) activity.getStoreId());
                        geoFenceReport.execute();
                        // Records the user's coordinates, the distance in feet and the in-fence
                        // flag from the report, all computed by execute() just above.
                        VisitLocationManager.create(activity.getStoreId(), location[0].getLatitude(), location[0].getLongitude(),
                                geoFenceReport.getDistanceInFeetDouble(), geoFenceReport.isWithinFence());
                    }

                    startActivityItem(activity);
                }
            }
        });
        findViewById(R.id.continue_visit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same extras as startActivityItem, except that form_status is 2 here
                // and 1 there. Both use request code 6.
                Intent intent = new Intent(ActivityItemDetailsActivity.this, FormDetailsActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("activityId", (int) activity.getId());
                intent.putExtra("id", (int) activity.getId());
                intent.putExtra("storeId", (int) activity.getStoreId());
                intent.putExtra("visitType", 1);
                intent.putExtra("formId", (int) activity.getFormId());
                intent.putExtra("titleForm", activity.getFormName());
                intent.putExtra("form_status", 2);
                startActivityForResult(intent, 6);
            }
        });
        findViewById(R.id.reset_visit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(v.getContext())
                        .setMessage(getString(R.string.all_data_lost))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The reset request is sent only for an id other than -1. The
                                // dialog is dismissed in either case.
                                if (activityItem.getId() != -1) {
                                    HttpService.doWork(ActivityItemDetailsActivity.this, "RESET_AC", activityItem.getId());
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        TextView storeName = findViewById(R.id.store_name);
        storeName.setText(store.getDisplayName());

        TextView storeTitle = findViewById(R.id.store_title);
        storeTitle.setText(SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());

        TextView storeNumberLabel = findViewById(R.id.store_number_label);
        storeNumberLabel.setText(getString(R.string.store_number,
                SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular()));

        TextView storeNumber = findViewById(R.id.store_number);
        storeNumber.setText(store.getStoreNumber());

        final TextView geofenceStatus = findViewById(R.id.status);

        // Without either location permission only the geofence status is skipped; the address,
        // phone, state lookup and their click listeners are still set.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            // getLastLocation can yield null. In that case the status view keeps its layout text
            // and color.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        Location locationStore = new Location("");
                        locationStore.setLatitude(store.getLatitude());
                        locationStore.setLongitude(store.getLongitude());
                        // Location.distanceTo returns meters. The result is stored on the store
                        // before setGeoFenceStatus reads it back.
                        store.setDistanceFromUser(location.distanceTo(locationStore));
                        setGeoFenceStatus(store, geofenceStatus);
                    }
                }
            });
        }

        // If no state is found, stateName stays empty and the state part of the address is
        // skipped.
        State state = dataStorage.getStateDao().getState(store.getStateId());
        String stateName = "";
        if (state != null) {
            stateName = state.getAbbreviation();
        }

        // The text is built as address, line break, city, then ", " and the state abbreviation
        // when there is one, then ", " and the zip code. With no state, the second line is just
        // city, comma, zip.
        String storeAddress = store.getAddress();
        storeAddress = storeAddress + System.lineSeparator() + store.getCity();

        if (!TextUtils.isEmpty(stateName)) {
            storeAddress = storeAddress + ", " + stateName;
        }
        storeAddress = storeAddress + ", " + store.getZipCode();

        TextView address = findViewById(R.id.address);
        address.setText(storeAddress);

        findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startNavigation(store);
            }
        });

        TextView phone = findViewById(R.id.phone);
        phone.setText(!TextUtils.isEmpty(store.getPhoneNumber()) ? store.getPhoneNumber() : "");

        findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty phone number leaves the click with no effect. ACTION_DIAL only fills in
                // the dialer and does not place the call.
                if (!TextUtils.isEmpty(store.getPhoneNumber())) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", store.getPhoneNumber(), null));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The checks run in order, so state 3 closes the screen whatever the error code. A 401 logs
     * out, error 2 shows the error dialog, and any other case is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(final ActivityUnstartEvent activityUnstartEvent){
        if(activityUnstartEvent.getState()==3){
            finish();
        }
        else if(activityUnstartEvent.getErrorCode()==401){
            applyLogout();
        }
        else if(activityUnstartEvent.getErrorCode()==2){
            showErrorDialog();
        }
    }

    /**
     * Opens the form for a fresh start with form_status 1. The continue button sends form_status 2
     * with the same other extras.
     */
    private void startActivityItem(final Activity activity) {
        Intent intent = new Intent(ActivityItemDetailsActivity.this, FormDetailsActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("activityId", (int) activity.getId());
        intent.putExtra("id", (int) activity.getId());
        intent.putExtra("storeId", (int) activity.getStoreId());
        intent.putExtra("visitType", 1);
        intent.putExtra("formId", (int) activity.getFormId());
        intent.putExtra("titleForm", activity.getFormName());
        intent.putExtra("form_status", 1);
        startActivityForResult(intent, 6);
    }

    private void setGeoFenceStatus(Store item, TextView status) {
        // Example: a geofence of 500 with a unit other than 1 gives a limit of 500 × 0.3048 =
        // 152.4. With unit 1 it gives 500 × 1.60934 × 0.3048 ≈ 245.3. Either limit is compared
        // with the distance in meters.
        double geofenceInKiloMeters = (NearbyFragment.getUnitFromLocale() == 1) ?
                item.getGeofence() * 1.60934 :
                item.getGeofence();

        // A geofence of -1 always shows the out-of-geofence status, whatever the distance.
        if (item.getGeofence() != -1 && (item.getDistanceFromUser() <= geofenceInKiloMeters * 0.3048f)) {
            status.setText(getString(R.string.in_geofence_status));
            status.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        } else {
            status.setText(getString(R.string.out_of_geofence_status));
            status.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
    }

    private void startNavigation(final Store store) {
        try {
            // The store coordinates are used twice, as the geo point and as the q query.
            String uri = "geo:" + store.getLatitude() + "," + store.getLongitude() + "?q=" + store.getLatitude() + "," + store.getLongitude();
            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri)));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, R.string.maps_app_required, Toast.LENGTH_LONG).show();
        }
    }

    private void requestSubmittedActivities() {
        Calendar calendar = Calendar.getInstance();
        // stripTime is applied to a timestamp taken before the calendar is moved back. That makes
        // this value today's date, not the date 30 days earlier.
        Timestamp today = CalendarHelper.stripTime(new Timestamp(calendar.getTimeInMillis()));

        // go back 30 days from today
        calendar.add(Calendar.DATE, -30);

        String todayText = DateFormat.format("yyyy-MM-dd", CalendarHelper.stripTime(new java.sql.Timestamp(calendar.getTimeInMillis()))).toString();
        String yesterdayText = DateFormat.format("yyyy-MM-dd", today).toString();

        // The array holds the date 30 days back first, then today, both as yyyy-MM-dd. Example: if
        // today were the 31st of a month, the first element would be the 1st of that month.
        HttpService.doWork(this, "LOAD_SUBMITTED_ACTIVITIES", new String[]{todayText, yesterdayText});
    }

    @Override
    protected void onResume() {
        requestSubmittedActivities();
        int activityId = extras.getInt("id");
        // This local variable hides the field, so the activityItem field is not updated here.
        Activity activityItem = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                .getActivityDao().getActivity(activityId);
        super.onResume();

        if (null == activityItem) {
            return;
        }

        // While the store is still loading, dates, the scheduled time and the action buttons are
        // not refreshed. The StoreEvent path fills in the details later.
        if (null == mStore) {
            return;
        }
        String dateString = timeZoneDao.getDateByTimezone(mStore.getTimeZoneId(), activityItem.getStartDateTime()) +
                " - " + timeZoneDao.getDateByTimezone(mStore.getTimeZoneId(), activityItem.getEndDateTime());


        String timeString = timeZoneDao.getTimeByTimezone(mStore.getTimeZoneId(), activityItem.getStartDateTime()) +
                " - " + timeZoneDao.getTimeByTimezone(mStore.getTimeZoneId(), activityItem.getEndDateTime());

        TextView dates = findViewById(R.id.activity_dates);
        dates.setText(dateString);

        TextView times = findViewById(R.id.activity_times);
        times.setText(timeString);


        if (activityItem.getScheduledStartDateTime() > 0) {

            // Shows the scheduled start date and time, then only the end time. This assumes the
            // scheduled slot falls within a single day.
            String scheduled = timeZoneDao.getDateByTimezone(mStore.getTimeZoneId(), activityItem.getScheduledStartDateTime()) + " " + timeZoneDao.getTimeByTimezone(mStore.getTimeZoneId(), activityItem.getScheduledStartDateTime())
                    + " - " + timeZoneDao.getTimeByTimezone(mStore.getTimeZoneId(), activityItem.getScheduledEndDateTime());

            TextView scheduledTime = findViewById(R.id.activity_scheduled_time);
            scheduledTime.setText(scheduled);
            scheduledTime.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_scheduled_time_label).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.activity_scheduled_time_label).setVisibility(View.GONE);
            findViewById(R.id.activity_scheduled_time).setVisibility(View.GONE);
        }
        setupActionsPanel(activityItem);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        // Only state 3 is acted on. Other states leave the screen unchanged.
        if (event.getState() == 3) {
            // The stored item is read again, as onResume does: a start since onCreate changed it.
            Activity reloaded = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                    .getActivityDao().getActivity(extras.getInt("id"));
            if (reloaded == null) {
                return;
            }
            activityItem = reloaded;
            // The submitted list is read from local storage, which the LOAD_SUBMITTED_ACTIVITIES
            // request sent in onResume can fill.
            List<Activity> activityList = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                    .getActivityDao().getSubmittedActivities();

            // Items whose id is 0 or negative are not checked against the list, and the panel is
            // not refreshed for them.
            if (activityItem.getId() > 0) {
                boolean isSubmited = false;
                // A linear scan by id. One match marks the item as submitted, and the loop stops
                // there.
                for (Activity activity : activityList) {

                    Log.v("TESTLOGG", " activityItem.getId() " + activityItem.getId() + " activity " + activity.getId());
                    if (activityItem.getId() == activity.getId()) {
                        isSubmited = true;
                        break;
                    }
                }
                if (isSubmited) {
                    activityItem.setSubmitted(true);
                }
                // If the item is now marked submitted, this shows the already-submitted dialog,
                // which closes the screen.
                setupActionsPanel(activityItem);

            }

        }
    }


    /**
     * Every action button is hidden first, so each call starts from a clean state no matter which
     * buttons an earlier call showed.
     */
    private void setupActionsPanel(Activity activityItem) {
        findViewById(R.id.schedule_visit).setVisibility(View.GONE);
        findViewById(R.id.re_schedule_visit).setVisibility(View.GONE);
        findViewById(R.id.start_visit).setVisibility(View.GONE);
        findViewById(R.id.continue_visit).setVisibility(View.GONE);
        findViewById(R.id.reset_visit).setVisibility(View.GONE);
        if (!activityItem.isSubmitted()) {
            // The activity's user name is compared with the session's user name, ignoring case.
            // Any other user's activity hides the whole actions area.
            if (activityItem.getUserName().equalsIgnoreCase(app.getSession().userName) && !activityItem.isSubmitted()) {
                Store store = dataStorage.getStoreDao().getStore((int) activityItem.getStoreId());
                if (store == null) {
                    // Without the store there is no time zone to decide with, so all the buttons
                    // stay hidden.
                    return;
                }
                TimeZone timeZone = dataStorage.getTimeZoneDao().getTimeZone(store.getTimeZoneId());

                // A flexible activity that has already started can be continued or reset. One that
                // has not started can be started and rescheduled once starting is permitted in the
                // store's zone and the activity is scheduled.
                if (activityItem.isIsFlexible()) {
                    if (activityItem.getActualStartDateTime() > 0) {
                        findViewById(R.id.continue_visit).setVisibility(View.VISIBLE);
                        findViewById(R.id.reset_visit).setVisibility(View.VISIBLE);
                    } else {
                        if (activityItem.isStartPermitted(timeZone) && activityItem.isScheduled()) {
                            findViewById(R.id.start_visit).setVisibility(View.VISIBLE);
                            findViewById(R.id.re_schedule_visit).setVisibility(View.VISIBLE);
                        } else {
                            // The cutoff is the end date at 23:59 in the store's zone; its seconds
                            // and milliseconds are kept from the end time. Example: an end time of
                            // 10:15:30 gives a cutoff of 23:59:30 that day. After the cutoff, no
                            // button is shown.
                            Calendar calendar = new GregorianCalendar(timeZone);
                            calendar.setTimeInMillis(activityItem.getEndDateTime());
                            calendar.set(Calendar.HOUR_OF_DAY, 23);
                            calendar.set(Calendar.MINUTE, 59);
                            if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
                                // An existing scheduled slot offers reschedule; otherwise schedule
                                // is offered.
                                if (activityItem.getScheduledStartDateTime() > 0 && activityItem.getScheduledEndDateTime() > 0 && activityItem.isScheduled()) {
                                    findViewById(R.id.re_schedule_visit).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.schedule_visit).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else if (activityItem.isStartPermitted() && activityItem.isScheduled()) {
                    findViewById(R.id.start_visit).setVisibility(View.VISIBLE);

                } else if (activityItem.getActualStartDateTime() > 0 && activityItem.isScheduled()) {
                    findViewById(R.id.reset_visit).setVisibility(View.VISIBLE);
                    findViewById(R.id.continue_visit).setVisibility(View.VISIBLE);
                }


            } else {
                findViewById(R.id.actions_container).setVisibility(View.GONE);
            }
        } else {
            // The dialog cannot be cancelled, so the only way out is OK, which finishes the
            // screen.
            new AlertDialog.Builder(this, R.style.DialogTheme).setCancelable(false)
                    .setTitle(getString(R.string.value_alert_title_oops))
                    .setMessage(getString(R.string.activity_already_submitted))
                    .setPositiveButton(getString(R.string.ok), (di, i) -> finish())
                    .create()
                    .show();
        }
    }

    /**
     * Each entry is lowercased and then given a capital first letter, and the entries are joined
     * with ", ". Example: ["MONDAY", "friday"] gives "Monday, Friday", and an empty list gives "".
     * Every entry needs at least one character for substring(0, 1).
     */
    public static String getBlackoutDays(List<String> dayEnum){

        StringBuilder buffResult = new StringBuilder();
        for (int i = 0; i < dayEnum.size(); i++) {
            String wDay=dayEnum.get(i).toLowerCase();
            buffResult.append(wDay.substring(0,1).toUpperCase()).append(wDay.substring(1));

            if(i<dayEnum.size()-1){
                buffResult.append(", ");
            }

        }
        return buffResult.toString();
    }
    /**
     * Splits on a literal "|" and trims each part before parsing. Example: "1| 3|5" gives [1, 3,
     * 5]. Null or empty input returns null, and a part that is not a number makes parseInt throw
     * NumberFormatException.
     */
    public static int[] getWeekdayIntArray(String strDays) {
        if (TextUtils.isEmpty(strDays)) {
            return null;
        }
        String[] sN = strDays.split("\\|");
        int[] intDays = new int[sN.length];
        for(int i = 0; i < sN.length; i++) {
            intDays[i] = Integer.parseInt(sN[i].trim());
        }
        return intDays;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(final MIEvent mievent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreEvent storeEvent) {
        // The store id comes from the event. Only state 3 triggers the lookup, and the store must
        // then be in the DataStore, because it is used without a null check.
        if (storeEvent.getState() == 3) {
            Store store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                    .getStoreDao().getStore(storeEvent.getStoreId());
            // mStore is set first: updateUi reads its time zone, and then sets up the actions that
            // waited for the store.
            mStore = store;
            updateUi(store, activityItem);
            HttpService.doWork(this, "LOAD_SALESGOALS", store.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SalesGoalsEvent salesGoalsEvent) {
        // Only state 1 is handled. mStore and buttonStoreMetrics are already set by then, because
        // this request is only sent after updateUi.
        if (salesGoalsEvent.getState() == 1) {
            List<?> salesGoalsList = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                    .getSalesGoalsDao().getSalesGoals((int) mStore.getId());
            // The button is shown only when at least one goal exists and the permission with id
            // 331 is present. Otherwise it keeps its layout visibility.
            if (salesGoalsList.size() > 0 && dataStorage.getPermissionDao().getPermission(331L)!=null) {
                buttonStoreMetrics.setVisibility(View.VISIBLE);
                buttonStoreMetrics.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityItemDetailsActivity.this, SalesGoalsActivity.class);
                        // Reads mStore when the button is tapped, not when the listener is set, so
                        // a later store update is picked up.
                        intent.putExtra("storeId", (int) mStore.getId());
                        intent.putExtra("storeName", mStore.getDisplayName());
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
