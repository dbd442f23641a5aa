/*
 * Shows one store's detail screen. It reads the store id from the launching intent, loads that
 * store from the local DataStore, and fills in the labels, address, phone, geofence status,
 * upcoming events, recent visits and paged contacts. onResume drives each refresh: refreshStore
 * reloads the store and decides which visit action button shows, then presenters and async
 * managers fetch data whose results come back through the Contact.View, Visit.View and
 * ManagerListener callbacks and through EventBus subscribers that are registered only between
 * onStart and onStop. Starting a visit runs a chain of steps: a location permission check, a
 * confirmation dialog, a GetLocationTask, a GeoFenceReport built under task id 32, an optional
 * warning dialog, and finally the store form list screen. Store edits are written to the DataStore
 * and pushed by an UPDATE_STORE work request, and the outcome comes back as an MIEvent.
 */
package com.syvitor.ui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.syvitor.PermissionUtil;
import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.GetLocationTask;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.contact.Contact;
import com.syvitor.contact.ContactPresenter;
import com.syvitor.contact.ContactsActivity;
import com.syvitor.contact.StoreContactAdapter;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.adapters.StoreEventsAdapter;
import com.syvitor.datastore.adapters.StoreVisitsAdapter;
import com.syvitor.datastore.model.Store;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.eventbus.SalesGoalsEvent;
import com.syvitor.eventbus.StateEvent;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.manager.ManagerListener;
import com.syvitor.manager.VisitLocationManager;
import com.syvitor.model.GeoFenceReport;
import com.syvitor.model.Timing;
import com.syvitor.model.contact.ContactResponse;
import com.syvitor.model.contact.Contacts;
import com.syvitor.model.form.FormKey;
import com.syvitor.model.visit.VisitData;
import com.syvitor.model.visit.VisitResponse;
import com.syvitor.service.HttpService;
import com.syvitor.service.ServiceBroker;
import com.syvitor.service.rest.model.TimeZoneData;
import com.syvitor.ui.form.AdHocFormListActivity;
import com.syvitor.ui.form.StoreFormListActivity;
import com.syvitor.ui.stores.BottomWorkingHoursFragment;
import com.syvitor.utils.DateUtils;
import com.syvitor.visit.Visit;
import com.syvitor.visit.VisitPresenter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Fragment for one store, identified by the "storeId" intent extra. It acts as the view for the
 * contact and visit presenters and as a listener for the visit manager, so every result method
 * here runs as a callback from those sources.
 */
public class StoreSummaryActivityFragment extends CustomFragment implements ManagerListener, Contact.View, Visit.View {

  /**
   * An identifier for the location permission request.
   */
  private static final int PERMISSIONS_REQUEST_LOCATION = 1;
  private static final String TAG = "StoreSummaryActivity";

  /**
   * Number of contacts already gathered into contacts. It is both the insertion index for the next
   * page and the base of the next page's start row. onResume resets it to 0.
   */
  private int contactlistsize;
  /**
   * Base offset for the store visits query; getStoreVisits asks for rows starting at visitlistsize
   * + 1.
   */
  private int visitlistsize;

  private Button buttonStoreMetrics;

  /**
   * Static, so shared by every instance of this fragment. onResume clears it, then sets it from
   * the saved visit entries in SyviTorApplication.msavedStoreVisitArray.
   */
  private static boolean isVisitInProgress;
  /**
   * mDomain, userId and orgId are static and are overwritten by each entry that
   * splitStorevistiArray parses, so after a pass they hold the values of the last entry.
   */
  static String mDomain;
  public static long userId;
  public static long orgId;
  /**
   * Cached state abbreviation used in the address and the visit confirmation text. readStore
   * clears it, and getStateName, refreshStore and the StateEvent handler fill it again from the
   * state DAO.
   */
  private static String stateName;
  private TextView nicknameEditText;
  private TextView phoneEditText;
  private TableLayout hoursTableView;
  private TextView storeVisitsEmptyText;
  private TextView storeEventsEmptyText;
  private TimePicker timePickerView;
  private LinearLayout timePickerButtonsView;
  private TextView contactsEmptyText;

  private RecyclerView visitsList;
  private RecyclerView eventsList;
  private RecyclerView contactsList;

  private ProgressBar visitsLoading;
  private ProgressBar contactsLoading;
  private ProgressBar eventsloading;

  /**
   * The Timestamp taken from the tapped time button's tag. timePickerSubmitClick changes this same
   * object in place, which is how the new time reaches that button's tag.
   */
  private Timestamp editingTime;
  /**
   * Timing objects that readStore rebuilds from the store's general, Friday, Saturday and Sunday
   * timing values each time it runs.
   */
  private Timing generalTiming;
  private Timing fridayTiming;
  private Timing saturdayTiming;
  private Timing sundayTiming;
  private TextView storeTimezone;

  private DataStore dataStorage;

  private Button generalFromView;
  private Button generalToView;
  private Button fridayFromView;
  private Button fridayToView;
  private Button saturdayFromView;
  private Button saturdayToView;
  private Button sundayFromView;
  private Button sundayToView;

  /**
   * Loaded store. It stays null until refreshStore or readStore finds it in the DataStore, so
   * click handlers check it and fall back to a toast plus reload when it is missing.
   */
  private Store store;
  private int mStoreId;
  /**
   * Limits the by-id store request for a store without working days to once per resume; onResume
   * resets it to false.
   */
  private boolean workingDaysRequested;

  private StoreVisitsAdapter visitAdapter;
  private StoreEventsAdapter eventsAdapter;

  /**
   * Intent extras, never null after onCreate. onActivityResult also writes
   * "geoCertificationSkipped" into it.
   */
  private Bundle extras;

  private List<VisitData> mVisitList;
  private VisitPresenter mVisitPresenter;
  private StoreContactAdapter contactAdapter;

  private ContactPresenter mPresenter;
  /**
   * Static contact list that collects every page. onResume replaces it with a new empty list
   * before the first request.
   */
  private static List<Contacts> contacts;

  // bottom drawer view
  private final BottomWorkingHoursFragment bottomWorkingHoursFragment = BottomWorkingHoursFragment.getInstance();

  /**
   * Runs before onCreateView, which reads extras and dataStorage, so both are set here.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // getExtras may return null. The fallback just below replaces it with an empty Bundle, so
    // later containsKey and getInt calls on extras never hit a null.
    if (requireActivity().getIntent() != null) {
      extras = requireActivity().getIntent().getExtras();
    }

    if (extras == null) {
      extras = new Bundle();
    }

    // Fixes the hosting activity to portrait orientation for as long as this screen is shown.
    requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // Binds the store, time zone, state and permission DAOs to the current session's user.
    dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
    // invoked, and the edit menu item does not appear.
    setHasOptionsMenu(true);
    View view = inflater.inflate(R.layout.fragment_store_summary, container, false);
    buttonStoreMetrics = view.findViewById(R.id.button_store_metrics);

    String name = SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular();

    TextView status = view.findViewById(R.id.status);
    storeTimezone = view.findViewById(R.id.store_timezone);

    mVisitList = new ArrayList<>();

    // A missing "inStore" extra counts as outside the geofence, which gives the red status bar.
    boolean inStoreCrumbs = extras.getBoolean("inStore", false);
    if (inStoreCrumbs) {
      status.setText(getString(R.string.in_geofence_status));
      status.setBackgroundColor(getResources().getColor(R.color.colorGreen));
    } else {
      status.setText(getString(R.string.out_of_geofence_status));
      status.setBackgroundColor(getResources().getColor(R.color.colorRed));
    }

    // mStoreId stays 0 when the extra is absent. readStore and refreshStore finish the activity in
    // that case.
    if (extras.containsKey("storeId")) {
      mStoreId = extras.getInt("storeId");
      Store store = dataStorage.getStoreDao().getStore(mStoreId);
      if (store != null) {
        TimeZoneData timeZoneData = dataStorage.getTimeZoneDao().getTimeZoneById(store.getTimeZoneId());
        if (timeZoneData != null) {
          storeTimezone.setText(timeZoneData.getTimeZoneName());
        }
      }
    }

    // The helper skips ids missing from the layout. The direct
    // findViewById(...).setOnClickListener calls further down assume their views exist.
    setOnClickListener(view, R.id.workingHours, this::onWorkingHoursClick);
    setOnClickListener(view, R.id.certify_store, this::geoCertifyStoreClick);
    ((TextView) view.findViewById(R.id.store_name_label)).setText(getResources().getString(R.string.store_name_label, name));
    ((TextView) view.findViewById(R.id.store_label)).setText(getResources().getString(R.string.store_number, name));
    ((TextView) view.findViewById(R.id.store_nickname_label)).setText(getResources().getString(R.string.store_nickname_label, name));
    ((TextView) view.findViewById(R.id.store_designation_label)).setText(getResources().getString(R.string.store_designation_label, name));
    ((TextView) view.findViewById(R.id.store_type_label)).setText(getResources().getString(R.string.store_type_label, name));
    ((TextView) view.findViewById(R.id.account_label)).setText(SyviTorApplication.getInstance().getLabels().getAccountUpperCaseSingular());
    ((TextView) view.findViewById(R.id.account)).setHint(SyviTorApplication.getInstance().getLabels().getAccountUpperCaseSingular());
    storeEventsEmptyText = view.findViewById(R.id.store_events_empty_text);
    storeVisitsEmptyText = view.findViewById(R.id.store_visits_empty_text);
    contactsEmptyText = view.findViewById(R.id.contacts_empty_text);
    // Both the "start" view and the "start_visit" button go through the same permission-checked
    // visit flow.
    setOnClickListener(view, R.id.start, v -> startVisitClick());

    nicknameEditText = view.findViewById(R.id.store_nickname);
    // Returning true consumes every editor action. An empty nickname only shows a field error; any
    // other value is saved and sent by updateNickName.
    nicknameEditText.setOnEditorActionListener((v, actionId, event) -> {
      if (TextUtils.isEmpty(nicknameEditText.getText())) {
        nicknameEditText.setError(getString(R.string.error_field_required));
      } else {
        updateNickName();
      }
      return true;
    });

    phoneEditText = view.findViewById(R.id.phone);

    // This button checks location permission and asks for confirmation before location checking.
    view.findViewById(R.id.start_visit).setOnClickListener(v -> startVisitClick());

    view.findViewById(R.id.certify_store).setOnClickListener(this::geoCertifyStoreClick);

    // Resumes a visit that has forms in progress by opening the form list for this store. It skips
    // the location and geofence checks.
    view.findViewById(R.id.continue_visit).setOnClickListener(v -> {
      Intent intent = new Intent(getActivity(), StoreFormListActivity.class);
      intent.putExtra("storeId", mStoreId);
      intent.putExtra("isFromStoreSummary", true);
      startActivity(intent);
    });

    // Ending a visit needs confirmation. On confirm it removes this store's visit location record
    // and its forms for the session's org and user, then refreshStore recomputes which action
    // buttons show.
    view.findViewById(R.id.end_visit).setOnClickListener(v -> {
      String title = app.getString(R.string.value_for_key_alert_event_warning_title);
      String message = app.getString(R.string.warning_end_visit_message);
      String positiveTxt = requireContext().getString(R.string.positive_continue);
      String negativeTxt = requireContext().getString(R.string.negative_cancel);

      new ConfirmationDialogBuilder(getContext(), title, message, positiveTxt, negativeTxt, (dialog, which) -> {
        VisitLocationManager.remove(mStoreId);
        app.formManager.removeForms(app.getSession().orgId, app.getSession().userId, mStoreId);
        refreshStore();
      }, (dialog, which) -> {
        // eat the event
      }).create().show();
    });

    // store events list
    eventsAdapter = new StoreEventsAdapter(new ArrayList<>());
    // This relies on mStoreId having been read from extras earlier in this method; moving the
    // adapter setup above that read would pass 0.
    eventsAdapter.setStoreId(mStoreId);
    RecyclerView.LayoutManager eventMgr = new LinearLayoutManager(this.getActivity());
    eventsList = view.findViewById(R.id.store_events_list);
    eventsList.setLayoutManager(eventMgr);
    eventsList.setItemAnimator(new DefaultItemAnimator());
    eventsList.setAdapter(eventsAdapter);
    eventsloading=view.findViewById(R.id.store_events_progress);
    // Does nothing until the store has loaded, because the next screen needs the store's display
    // name.
    view.findViewById(R.id.store_events_see_all).setOnClickListener(v -> {
      if (this.store == null) {
        return;
      }
      Intent intent = new Intent(getActivity(), VisitDetailsActivity.class);
      intent.putExtra("STORE_NAME", this.store.getDisplayName());
      startActivity(intent);
    });

    // contacts list
    contactAdapter = new StoreContactAdapter(new ArrayList<>(), getActivity());
    RecyclerView.LayoutManager contactMgr = new LinearLayoutManager(this.getActivity());
    contactsList = view.findViewById(R.id.store_contacts_list);
    contactsList.setLayoutManager(contactMgr);
    contactsList.setItemAnimator(new DefaultItemAnimator());
    contactsList.setAdapter(contactAdapter);
    contactsLoading=view.findViewById(R.id.store_contacts_progress);

    // Opens the full contacts screen, or shows a toast and reloads if the store has not loaded
    // yet.
    view.findViewById(R.id.store_contacts_see_all).setOnClickListener(v -> storeContactsClick());

    // store visits list
    visitAdapter = new StoreVisitsAdapter(new ArrayList<>());
    // Like the events adapter, this needs mStoreId to be set already.
    visitAdapter.setStoreId(mStoreId);
    RecyclerView.LayoutManager mgr = new LinearLayoutManager(this.getActivity());
    visitsList = view.findViewById(R.id.store_visits_list);
    visitsList.setLayoutManager(mgr);
    visitsList.setItemAnimator(new DefaultItemAnimator());
    visitsList.setAdapter(visitAdapter);
    visitsLoading=view.findViewById(R.id.store_visits_progress);

    // Opens the visit query screen, passing visit type 1 and this store's id, both as constants of
    // VisitQueryActivity.
    view.findViewById(R.id.store_visits_see_all).setOnClickListener(v -> {
      Intent intent = new Intent(getActivity(), VisitQueryActivity.class);
      intent.putExtra(VisitQueryActivity.VISIT_TYPE_KEY, 1);
      intent.putExtra(VisitQueryActivity.STORE_ID_KEY, mStoreId);
      intent.putExtra("displayStore", 1);
      startActivity(intent);
    });

    // Puts the store label into the certify button text.
    updateUI(view);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Allows one new working-days fetch for this resume before refreshStore checks the store.
    workingDaysRequested = false;
    // Runs before splitStorevistiArray because that method only sets the in-progress flag once
    // store is non-null.
    refreshStore();

    // Requests sales goals for this store. The metrics button is shown by the SalesGoalsEvent
    // subscriber, not here.
    HttpService.doWork(getContext(), "LOAD_SALESGOALS", mStoreId);
    isVisitInProgress = false;
    splitStorevistiArray();

    Calendar cal = new GregorianCalendar();
    cal.setTimeInMillis(System.currentTimeMillis());
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 1);

    Calendar calendar1 = new GregorianCalendar();
    calendar1.setTimeInMillis(System.currentTimeMillis());
    calendar1.set(Calendar.HOUR_OF_DAY, 23);
    calendar1.set(Calendar.MINUTE, 59);

    calendar1.add(Calendar.DAY_OF_YEAR, 30);

    // Fetch event list
    mVisitPresenter = new VisitPresenter(this);
    // The visit presenter must be created just above, before getStoreVisits runs, because onPause
    // sets it to null. Events come from the repository's current items and are filtered to this
    // store.
    getStoreEvents(app.visitsRepository.getAllItems(false));

    // Asks the visit manager for visits from the start of today to the end of the day 30 days
    // ahead. Its results arrive through the ManagerListener callbacks.
    Calendar startCal = DateUtils.getStartCurrentDayTime();
    Calendar endCal = DateUtils.getEndCurrentDayTime();
    endCal.add(Calendar.DAY_OF_YEAR, 30);
    app.visitManager.getVisitListAsync(startCal, endCal);

    // Fetch store visits list
    getStoreVisits();

    // get contacts list
    contactlistsize = 0;
    // The contact list and its size counter start empty on every resume, so pages from an earlier
    // resume are not appended twice.
    contacts = new ArrayList<>();

    mPresenter = new ContactPresenter(this);
    // First contacts page: start row 1, page size 100. setContactList requests any further pages.
    mPresenter.getContacts(Integer.toString(SyviTorApplication.getInstance().getSession().orgId), mStoreId, 1L, 100L, true);
  }

  /**
   * Attaches the listener only if the id exists in rootView, so layouts without that view do not
   * crash.
   */
  private void setOnClickListener(View rootView, int id, View.OnClickListener l) {
    View v = rootView.findViewById(id);
    if (v != null) {
      v.setOnClickListener(l);
    }
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.edit_menu, menu);
  }

  @Override
  public void onPrepareOptionsMenu(@NonNull Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem menuItem = menu.findItem(R.id.edit);
    // The listener is attached each time the menu is prepared, so it always captures the current
    // mStoreId.
    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        Intent i = new Intent(getActivity(), StoreEditActivity.class);
        i.putExtra("storeId", mStoreId);
        // Request code 999; onActivityResult only acts on codes 4 and 5.
        startActivityForResult(i, 999);
        return false;
      }
    });
  }

  /**
   * Destroys both presenters and sets them to null; onResume creates new ones. Any presenter use
   * between pause and the next resume would hit a null.
   */
  @Override
  public void onPause() {
    super.onPause();

    mPresenter.onDestroy();
    mPresenter = null;

    mVisitPresenter.onDestroy();
    mVisitPresenter = null;
  }

  /**
   * Shows at most three events for this store that start from early today onward, sorted by
   * Visit's natural order. A null or empty input shows the empty text and hides the spinner
   * straight away.
   */
  private void getStoreEvents(List<com.syvitor.model.Visit> eventList) {
    List<com.syvitor.model.Visit> storeEvents = new ArrayList<>();
    if (eventList == null || eventList.isEmpty()) {
      storeEventsEmptyText.setVisibility(View.VISIBLE);
      eventsloading.setVisibility(View.GONE);
      return;
    }
    // The threshold is today at 00:01, with seconds and milliseconds left as they are now, so
    // events starting in the first minute of today are left out.
    Calendar cal = new GregorianCalendar();
    cal.setTimeInMillis(System.currentTimeMillis());
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 1);

    for (com.syvitor.model.Visit event : eventList) {
      // Matches on both the event's store id and its start time; events for other stores are
      // skipped even when they are in the future.
      if (event.storeId == mStoreId && event.getStartTime().getTime() >= cal.getTimeInMillis()) {
        storeEvents.add(event);
      }
    }

    if (storeEvents.size() > 0) {
      // Requires com.syvitor.model.Visit to be Comparable, because Collections.sort uses its
      // natural ordering.
      Collections.sort(storeEvents);
      if (storeEvents.size() > 3) {
        // Keeps the first three after sorting. For example, 5 matching events become items 0 to 2
        // of the sorted list.
        storeEvents = storeEvents.subList(0, 3);
      }
      eventsAdapter.setData(storeEvents);
      storeEventsEmptyText.setVisibility(View.GONE);
    } else {
      storeEventsEmptyText.setVisibility(View.VISIBLE);
    }
    eventsloading.setVisibility(View.GONE);
  }

  /**
   * Asks for up to 100 visits dated from one month ago to today, both as yyyy-MM-dd. For example,
   * on 15 March the range runs from 15 February to 15 March. The result arrives in setVisitList.
   */
  private void getStoreVisits() {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.MONTH, -1);
    String fromDate = DateFormat.format("yyyy-MM-dd", calendar.getTimeInMillis()).toString();
    String toDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();

    mVisitPresenter.getStoreVisits(app.getSession().orgId, visitlistsize + 1, 100, fromDate, toDate, mStoreId);
  }

  /**
   * Receives one contact page and requests the next one until the total row count is reached.
   */
  @Override
  public void setContactList(ContactResponse content) {
    // Results that arrive after the fragment is detached are dropped, since the adapter, views and
    // presenter may no longer be usable.
    if (!isAdded()) {
      return;
    }
    if (content != null) {
      int totalcount = content.getTotalRowCount().intValue();
      // Pages are appended at the current size. With 250 contacts the requests start at rows 1,
      // 101 and 201, and the list grows to 100, 200 and then 250.
      contacts.addAll(contactlistsize, content.getList());
      contactlistsize = contacts.size();
      // The next page starts one past the rows held so far, so paging stops once contactlistsize
      // reaches the reported total.
      if (totalcount > contactlistsize) {
        mPresenter.getContacts(String.valueOf(SyviTorApplication.getInstance().getSession().orgId), mStoreId, contactlistsize + 1, 100L, true);
      }
      if (contacts.size() > 0) {
        contactAdapter.setData(contacts);
        contactAdapter.notifyDataSetChanged();
        contactsEmptyText.setVisibility(View.GONE);
      } else {
        contactsEmptyText.setVisibility(View.VISIBLE);
      }
      contactsLoading.setVisibility(View.GONE);
    }
  }

  /**
   * requireNonNull throws if the fragment has no view when the configuration changes.
   */
  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    updateUI(Objects.requireNonNull(getView()));
    updateLoadingStoreTableRow();
  }

  /**
   * Each saved entry is "domain,userId,orgId". The flag is set when an entry matches the current
   * service domain, the session user and org, and the loaded store's id equals mStoreId.
   */
  private void splitStorevistiArray() {
    for (int i = 0; i < SyviTorApplication.msavedStoreVisitArray.size(); i++) {
      String datas = SyviTorApplication.msavedStoreVisitArray.get(i);
      // Each entry needs at least three comma parts, with integers in the second and third;
      // otherwise indexing or parseInt throws.
      String[] mArray = datas.split(",");
      mDomain = mArray[0];
      userId = Integer.parseInt(mArray[1]);
      orgId = Integer.parseInt(mArray[2]);
      if (app.getSession() != null && store != null) {
        if (mDomain.equalsIgnoreCase(ServiceBroker.getDomain()) &&
            userId == app.getSession().userId &&
            mStoreId == store.getId() &&
            orgId == app.getSession().orgId) {
          // Once set, the flag stays true for the rest of the loop even if later entries do not
          // match.
          isVisitInProgress = true;
        }
      }
    }
  }

  /**
   * Opens a map app at the store. For latitude 40.5 and longitude -74.2 the URI is
   * "geo:40.5,-74.2?q=40.5,-74.2".
   */
  private void startNavigation() {
    try {
      String uriBegin = "geo:" + store.getLatitude() + "," + store.getLongitude();
      String query = store.getLatitude() + "," + store.getLongitude();
      String encodedQuery = query;
      String uriString = uriBegin + "?q=" + encodedQuery;
      Uri uri = Uri.parse(uriString);
      Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(mapIntent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(getActivity(), R.string.maps_app_required,
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Fills the certify button text with the store label. A layout without that button is skipped.
   */
  private void updateUI(@NonNull View rootView) {
    Button certify = rootView.findViewById(R.id.certify_store);
    if (certify != null) {
      certify.setText(getString(R.string.geo_certify_store, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular()));
    }
  }

  /**
   * Fills every store field from a fresh DataStore read. It finishes the activity when no store id
   * was passed.
   */
  private void readStore() {
    if (!extras.containsKey("storeId")) {
      requireActivity().finish();
      return;
    }

    // Reads through a new DataStore lookup for the session user rather than the cached dataStorage
    // field.
    store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(mStoreId);

    TextView storeType = Objects.requireNonNull(getView()).findViewById(R.id.store_type);
    storeType.setText("");
    ((TextView) getView().findViewById(R.id.designation)).setText("");

    if (store == null) {
      ((TextView) getView().findViewById(R.id.title)).setText("");
      ((TextView) getView().findViewById(R.id.address)).setText("");
      return;
    }

    Timber.tag("readStore()").e(store.toString());
    // Writes the store's working days into the store DAO on every read.
    dataStorage.getStoreDao().saveWorkingDays(store.getWorkingDays());

    String tempEmail;
    ((TextView) getView().findViewById(R.id.title)).setText(store.getDisplayName());
    ((TextView) getView().findViewById(R.id.store_name)).setText(store.getStoreName());
    ((TextView) getView().findViewById(R.id.store_number)).setText(store.getStoreNumber());
    ((TextView) getView().findViewById(R.id.store_nickname)).setText(store.getDisplayName());
    ((TextView) getView().findViewById(R.id.account)).setText(store.getAccountName());
    ((TextView) getView().findViewById(R.id.phone)).setText(store.getPhoneNumber());
    // A null or empty email is shown as "N/A".
    if (store.getEmail() == null || store.getEmail().equals("")) {
      tempEmail = "N/A";
    } else {
      tempEmail = store.getEmail();
    }
    ((TextView) getView().findViewById(R.id.email)).setText(tempEmail);
    // Clearing first means a stale state from another store cannot leak in; getStateName refills
    // it when the DAO has this store's state.
    stateName = null;
    // Builds "address, line break, city, state, zip", for example "1 Main St" then "Springfield,
    // IL, 62701". The state part is skipped when no abbreviation is found.
    String address = store.getAddress() + System.lineSeparator() + store.getCity();
    if (!TextUtils.isEmpty(getStateName())) {
      address = address + ", " + stateName;
    }
    address = address + ", " + store.getZipCode();
    ((TextView) getView().findViewById(R.id.address)).setText(address);
    // Only certified stores show a store type and get a tappable, colored address that starts
    // navigation. Other stores get a black address with no compound drawables.
    if (store.isCertifiedStoreStatus()) {
      String type = TextUtils.isEmpty(store.getStoreType()) ? "" : store.getStoreType();
      ((TextView) getView().findViewById(R.id.store_type)).setText(type);
      ((TextView) getView().findViewById(R.id.address)).setTextColor(getResources().getColor(R.color.colorPrimary));
      getView().findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startNavigation();
        }
      });
    } else {
      ((TextView) getView().findViewById(R.id.address)).setTextColor(Color.BLACK);
      ((TextView) getView().findViewById(R.id.address)).setCompoundDrawables(null, null, null, null);
    }

    // The designation view was cleared above and is only filled when the store has a designation.
    if (!TextUtils.isEmpty(store.getStoreDesignation())) {
      String designation = "";
      if (!TextUtils.isEmpty(store.getStoreDesignation())) {
        designation = store.getStoreDesignation();
      }
      ((TextView) getView().findViewById(R.id.designation)).setText(designation);
    }

    nicknameEditText.setText(store.getNickname());

    // A call icon and a dial-on-tap listener appear only when a phone number exists. The listener
    // checks the number again at tap time, because the store may have been reloaded.
    if (TextUtils.isEmpty(store.getPhoneNumber())) {
      phoneEditText.setCompoundDrawables(null, null, null, null);
      getView().findViewById(R.id.phone_hint).setVisibility(View.INVISIBLE);
    } else {
      Drawable callDrawable = app.getResources().getDrawable(R.drawable.baseline_call_black_24dp);
      phoneEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, callDrawable, null);
      phoneEditText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!TextUtils.isEmpty(store.getPhoneNumber())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", store.getPhoneNumber(), null));
            startActivity(intent);
          }
        }
      });
      getView().findViewById(R.id.phone_hint).setVisibility(View.VISIBLE);
    }
    phoneEditText.setText(store.getPhoneNumber());

    /*
     * Timing
     */
    generalTiming = new Timing(store.getGeneralTiming());
    // Timing objects are rebuilt on every read, so they always reflect the latest loaded store.
    fridayTiming = new Timing(store.getFridayTiming());
    saturdayTiming = new Timing(store.getSaturdayTiming());
    sundayTiming = new Timing(store.getSundayTiming());

  }

  /**
   * Reloads the store, hides all visit action buttons behind the progress view, and then shows
   * exactly one path. An uncertified store gets the certify button, forms in progress give
   * continue plus end, and otherwise start visit appears. If no store is found, the progress view
   * stays visible.
   */
  private void refreshStore() {
    if (!extras.containsKey("storeId")) {
      requireActivity().finish();
      return;
    }
    // The store is read here as well as in readStore, because the certified status and in-progress
    // checks below need it before readStore runs.
    store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(mStoreId);
    // A store with no working days is fetched again by id, once per resume; a StoreEvent for this
    // store later triggers another refresh.
    if (store != null && !workingDaysRequested && (store.getWorkingDays() == null || store.getWorkingDays().size() == 0)) {
      workingDaysRequested = true;
      HttpService.doWork(getActivity(), "LOAD_STORE_BY_ID", mStoreId);
    }
    // Every action button is hidden first, so only the branch taken below decides what ends up
    // visible.
    showViewAnimated(true, Objects.requireNonNull(getView()).findViewById(R.id.load_progress));
    showViewAnimated(false, getView().findViewById(R.id.start_visit));
    showViewAnimated(false, getView().findViewById(R.id.continue_visit));
    showViewAnimated(false, getView().findViewById(R.id.end_visit));
    showViewAnimated(false, getView().findViewById(R.id.certify_store));
    // Certification comes first: an uncertified store never shows start, continue or end visit.
    if (store != null && !store.isCertifiedStoreStatus()) {
      showViewAnimated(false, getView().findViewById(R.id.load_progress));
      showViewAnimated(true, getView().findViewById(R.id.certify_store));
    } else {
      if (store != null) {
        // Forms still in progress for this store mean a visit was left open.
        List<FormKey> inProgressFormKeyList = app.getFormManager().getFormKeysInProgress((int) store.getId());
        if (inProgressFormKeyList != null && inProgressFormKeyList.size() > 0) {
          showViewAnimated(false, getView().findViewById(R.id.load_progress));
          showViewAnimated(true, getView().findViewById(R.id.continue_visit));
          showViewAnimated(true, getView().findViewById(R.id.end_visit));
        } else {
          showViewAnimated(false, getView().findViewById(R.id.load_progress));
          showViewAnimated(true, getView().findViewById(R.id.start_visit));
        }
      }

      // Runs for certified stores and when no store was found. It loads today's schedule for the
      // selected group under task id 31.
      app.visitManager.getTodaysScheduleAsync(
          DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSelectedGroup(), 31);
    }
    // Sets the state abbreviation before readStore builds the address from it.
    if (store != null) {
      if (dataStorage.getStateDao().getState(store.getStateId()) != null) {
        stateName = dataStorage.getStateDao().getState(store.getStateId()).getAbbreviation();
        Timber.tag(TAG).d("onResume() called " + "stateName=" + stateName);
      }
    }
    // readStore reads the store again and fills the views, so this must be the last step.
    readStore();
  }

  /**
   * Only results for request codes 4 and 5 that carry a "hasChanged" extra set to true reload the
   * store. All other results are ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if ((requestCode != 5 && requestCode != 4) || data == null) {
      return;
    }

    // This local Bundle shadows the field, so the field is reached through this.extras below.
    Bundle extras = data.getExtras();

    if (extras == null) {
      return;
    }

    if (!extras.containsKey("hasChanged")) {
      return;
    }

    if (extras.getBoolean("hasChanged")) {
      // Marks that a certification screen reported a change, then reloads the store and refreshes
      // the action buttons.
      this.extras.putBoolean("geoCertificationSkipped", true);
      readStore();
      refreshStore();
    }
  }

  /**
   * Opens the contacts screen with the store's name, nickname, address parts and ids, plus the
   * session org and user, under request code 13.
   */
  private void storeContactsClick() {
    try {
      if (store != null) {
        Intent i = new Intent(getActivity(), ContactsActivity.class);
        i.putExtra("mode", 2);
        i.putExtra("showTitle", true);
        i.putExtra("storeName", store.getStoreName());
        i.putExtra("storeNickName", store.getDisplayName());

        i.putExtra("Address", store.getAddress());
        i.putExtra("Country", store.getCountryId());
        i.putExtra("State", store.getStateId());
        i.putExtra("City", store.getCity());
        i.putExtra("ZipCode", store.getZipCode());
        i.putExtra("storeId", mStoreId);

        i.putExtra("orgId", app.getSession().orgId);
        i.putExtra("userId", app.getSession().userId);
        startActivityForResult(i, 13);
      } else {
        // The store has not loaded yet, so this shows a toast and tries to reload it.
        mListener.onToastMessage(app.getString(R.string.value_alert_title_oops) + " " + getString(R.string.wait_until_store_loads));
        readStore();
        refreshStore();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * @param v the view clicked
   */
  private void onWorkingHoursClick(View v) {
    // Shows the bottom sheet with the loaded store's working days, reusing the fragment instance
    // created with this fragment.
    if (store != null) {
      bottomWorkingHoursFragment.setWorkingDays(store.getWorkingDays(), false);
      bottomWorkingHoursFragment.show(getParentFragmentManager(), "WorkingHoursDialog");
    } else {
      mListener.onToastMessage(app.getString(R.string.value_alert_title_oops) + " " + getString(R.string.wait_until_store_loads));
      readStore();
      refreshStore();
    }
  }

  /**
   * Reformats all eight time buttons from their Timestamp tags using the device's time format.
   * Every button must be set and tagged with a Timestamp.
   */
  private void readTiming() {
    java.text.DateFormat timeFormatter = DateFormat.getTimeFormat(getActivity());

    for (Button destView : new Button[]{
        generalFromView, generalToView,
        fridayFromView, fridayToView,
        saturdayFromView, saturdayToView,
        sundayFromView, sundayToView
    }) {
      // The tag is cast to Timestamp, so any other tag type throws ClassCastException.
      destView.setText(timeFormatter.format(((Timestamp) destView.getTag())));
    }
  }

  public void pickTimeClick(View view) {
    // The tapped view's tag must be a Timestamp; the picker starts at its hour and minute.
    editingTime = (Timestamp) view.getTag();
    hoursTableView.setVisibility(View.GONE);
    timePickerView.setCurrentHour(editingTime.getHours());
    timePickerView.setCurrentMinute(editingTime.getMinutes());
    timePickerView.setVisibility(View.VISIBLE);
    timePickerButtonsView.setVisibility(View.VISIBLE);
  }

  /**
   * Closes the picker, writes the picked hour and minute into the Timestamp being edited, then
   * redraws all time buttons.
   */
  public void timePickerSubmitClick(View view) {
    timePickerView.setVisibility(View.GONE);
    timePickerButtonsView.setVisibility(View.GONE);
    // Changes the shared Timestamp object in place, so the button's tag now holds the new time.
    editingTime.setHours(timePickerView.getCurrentHour());
    editingTime.setMinutes(timePickerView.getCurrentMinute());
    hoursTableView.setVisibility(View.VISIBLE);
    readTiming();
  }

  /**
   * Closes the picker without changing editingTime, so the buttons keep their old times.
   */
  public void timePickerCancelClick(View view) {
    timePickerView.setVisibility(View.GONE);
    timePickerButtonsView.setVisibility(View.GONE);
    hoursTableView.setVisibility(View.VISIBLE);
  }

  /**
   * Opens store certification under request code 4 once location permission is held; otherwise it
   * only asks for permission.
   */
  private void geoCertifyStoreClick(View v) {
    // Check that the user has granted permissions to the location service.
    int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(requireActivity(), ACCESS_FINE_LOCATION);
    int coarseLocationPermissionCheck = ContextCompat.checkSelfPermission(requireActivity(), ACCESS_COARSE_LOCATION);
    // Both fine and coarse location must be granted. Missing either one asks for both, and the
    // user must tap again after granting.
    if (fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED
        || coarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
      requestLocationPermissions();
      return;
    }

    Intent i = new Intent(requireActivity(), StoreCertificationActivity.class);
    i.putExtra("mode", 2);
    i.putExtra("storeId", mStoreId);
    startActivityForResult(i, 4);
  }

  /**
   * Checks location permission before the visit flow. If either permission is missing, it asks and
   * stops; the user taps again after granting.
   */
  private void startVisitClick() {
    // Check that the user has granted permissions to the location service.
    int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(requireActivity(), ACCESS_FINE_LOCATION);
    int coarseLocationPermissionCheck = ContextCompat.checkSelfPermission(requireActivity(), ACCESS_COARSE_LOCATION);
    if (fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED
        || coarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
      requestLocationPermissions();
      return;
    }
    startVisitAfterPermissionChecked();
  }

  private void startVisitAfterPermissionChecked() {

    // The confirmation text lists the store name, address and city.
    String message = app.getString(R.string.value_alert_storevisitstart, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular())
        + "\n\n\t\t" + store.getDisplayName()
        + "\n\t\t" + store.getAddress()
        + "\n\t\t" + store.getCity();
    // State and zip are added only when a state abbreviation is known, giving for example ", IL,
    // 62701". Without a state, the zip is left out too.
    if (!TextUtils.isEmpty(stateName)) {
      message = message + ", " + stateName + ", " + store.getZipCode();
      Timber.tag(TAG).d("startVisitAfterPermissionChecked() called " + message);
    }

    String title = app.getString(R.string.start_visit);
    // Confirming starts the location lookup; cancelling does nothing.
    new ConfirmationDialogBuilder(getActivity(), title, message,
        (dialog, id) -> startGeoFence(),
        (dialog, id) -> {
          // eat the event
        }
    ).create().show();
  }

  private void verifySchedule() {
    // Bundle.getInt returns 0 when "groupId" is missing.
    int groupId = extras.getInt("groupId");
    app.visitManager.getTodaysScheduleAsync(groupId, 31);
  }

  /**
   * Opens visit details for this store under request code 7.
   */
  public void scheduleStoreVisit() {
    Intent intent = new Intent(getActivity(), VisitDetailsActivity.class);
    intent.putExtra(VisitDetailsFragment.EXTRA_STORE_ID, mStoreId);
    startActivityForResult(intent, 7);
  }

  private void startGeoFence() {
    // Runs a location task with id 3 and a GPS validation message. Its result is passed to
    // getLocationCallback on completion.
    new GetLocationTask(getActivity(), 3, app.getString(R.string.validating_gps_message)) {
      @Override
      protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        getLocationCallback(result);
      }
    }.execute();
  }

  /**
   * tempGeoFenceReport and tempLocation carry the latest location and report between the location
   * callback and the dialog buttons that start the visit.
   */
  private GeoFenceReport tempGeoFenceReport;
  private Location tempLocation;

  /**
   * A null result is ignored. An Exception shows the GPS error dialog with three choices: retry,
   * start without a geofence report, or cancel.
   */
  private void getLocationCallback(Object result) {
    if (result == null) {
      return;
    } else if (result instanceof Exception) {
      BaseTask.showGpsErrorDialog(getActivity(), (Exception) result,
          (dialog, id) -> startGeoFence(),
          (dialog, id) -> startVisit(null),
          (dialog, id) -> {
            // eat the event
          }
      );

    } else if (result instanceof Location) {
      tempLocation = (Location) result;
      // Hands the location to the geofence step through taskSucceeded with id 32 and a new, empty
      // report.
      this.taskSucceeded(32, new GeoFenceReport());
    }
  }

  /**
   * Starts a visit. A null report starts it without recording a visit location.
   */
  private void startVisit(GeoFenceReport geoFenceReport) {
    // Requests schedule verification for the selected group and this store under task id 31.
    createEvent(mStoreId);
    if (geoFenceReport != null) {
      // Records the user's position, distance in feet and fence result for this store from the
      // report.
      VisitLocationManager.create(store.getId(), geoFenceReport.userLatitude, geoFenceReport.userLongitude, geoFenceReport.distanceInFeetDouble, geoFenceReport.isWithinFence());
    }
    // requireNonNull throws if the fragment's view is gone when the visit starts.
    showViewAnimated(false, Objects.requireNonNull(getView()).findViewById(R.id.start_progress));
    Intent intent = new Intent(getActivity(), StoreFormListActivity.class);
    intent.putExtra("storeId", mStoreId);
    intent.putExtra("isFromStoreSummary", true);
    startActivity(intent);

  }

  /**
   * Hides the keyboard, shows a loading dialog, marks the store for update with the new nickname,
   * and queues UPDATE_STORE. The result comes back as an MIEvent with that action.
   */
  private void updateNickName() {
    nicknameEditText.clearFocus();
    InputMethodManager in = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (in != null) {
      in.hideSoftInputFromWindow(nicknameEditText.getWindowToken(), 0);
    }

    showLoadingDialog(requireActivity().getString(R.string.loading_wait));
    // store must be loaded, or this line throws a NullPointerException.
    store.setNickname(nicknameEditText.getText().toString());
    DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().setToUpdate(store);
    HttpService.doWork(getActivity(), "UPDATE_STORE");
  }

  /**
   * Same flow as updateNickName, but it saves the phone number field instead.
   */
  private void updatePhoneNumber() {
    phoneEditText.clearFocus();
    InputMethodManager in = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (in != null) {
      in.hideSoftInputFromWindow(nicknameEditText.getWindowToken(), 0);
    }

    showLoadingDialog(getActivity().getString(R.string.loading_wait));
    store.setPhoneNumber(phoneEditText.getText().toString());
    DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().setToUpdate(store);
    HttpService.doWork(getActivity(), "UPDATE_STORE");
  }

  /**
   * A null response is ignored, an Exception shows a service error dialog, and any other response
   * opens the form list for this store.
   */
  public void startVisitCallback(Object response) {
    if (response == null) {
      return;
    } else if (response instanceof Exception) {
      BaseTask.showServiceErrorDialog(getActivity(), (Exception) response);
    } else {
      Intent intent = new Intent(getActivity(), StoreFormListActivity.class);
      intent.putExtra("storeId", mStoreId);
      intent.putExtra("isFromStoreSummary", true);
      startActivity(intent);
    }
  }

  /**
   * Opens the ad hoc form list with the "complianceWarning" extra set.
   */
  public void startAdHocVisitClick(@SuppressWarnings("unused") View v) {
    Intent intent = new Intent(getActivity(), AdHocFormListActivity.class);
    intent.putExtra("complianceWarning", true);
    startActivity(intent);
  }

  /**
   * Opens this store's visit history, or shows a toast and reloads when the store has not loaded
   * yet.
   */
  public void visitHistoryClick(@SuppressWarnings("unused") View v) {
    if (store != null) {
      Intent intent = new Intent(getActivity(), VisitQueryActivity.class);
      intent.putExtra(VisitQueryActivity.VISIT_TYPE_KEY, 1);
      intent.putExtra(VisitQueryActivity.STORE_ID_KEY, (int) store.getId());
      startActivity(intent);
    } else {
      String title = app.getString(R.string.value_alert_title_oops) + " " + getString(R.string.wait_until_store_loads);
      mListener.onToastMessage(title);
      readStore();
      refreshStore();
    }
  }

  /**
   * Shows visits of type 2 for the group in extras, which is group 0 when the extra is missing.
   */
  public void adHocVisitHistoryClick(@SuppressWarnings("unused") View v) {
    Intent intent = new Intent(getActivity(), VisitQueryActivity.class);
    intent.putExtra("visitType", 2);
    intent.putExtra("groupId", extras.getInt("groupId"));
    startActivity(intent);
  }

  /**
   * When Android says a rationale should be shown for either permission, an indefinite Snackbar
   * appears first and its OK action sends the request. Otherwise the request is sent directly,
   * with PERMISSIONS_REQUEST_LOCATION as the request code.
   */
  private void requestLocationPermissions() {
    // Permission has not been granted and must be requested.
    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
        ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
        ACCESS_COARSE_LOCATION)) {

      // Display a SnackBar with a button to trigger the request.
      Snackbar.make(requireActivity().findViewById(android.R.id.content), R.string.permission_location_rationale, Snackbar.LENGTH_INDEFINITE)
          .setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ActivityCompat.requestPermissions(requireActivity(),
                  new String[]{ACCESS_FINE_LOCATION,
                      ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
            }
          })
          .show();
    } else {

      // Request the permission. The result will be received in onRequestPermissionResult().
      ActivityCompat.requestPermissions(requireActivity(),
          new String[]{ACCESS_FINE_LOCATION,
              ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
    }
  }

  /**
   * Only tells the user whether location was granted. The visit or certification does not resume
   * until it is tapped again.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
      if (PermissionUtil.verifyPermissions(grantResults)) {
        Snackbar.make(requireActivity().findViewById(android.R.id.content), R.string.permission_available_location, Snackbar.LENGTH_SHORT).show();
      } else {
        Snackbar.make(requireActivity().findViewById(android.R.id.content), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Handles results by task id. The loading dialog is dismissed first for every id.
   */
  @Override
  public void taskSucceeded(int taskId, Object response) {
    dismissLoadingDialog();
    // A true Boolean response for task 7 reloads the event list from the repository.
    if (taskId == 7) {
      Boolean continueToFirstForm = (Boolean) response;
      if (continueToFirstForm != null && continueToFirstForm) {
        // Fetch EventList after add new event.
        getStoreEvents(app.visitsRepository.getAllItems(false));
      }
    }

    // Task 31 results need no handling on this screen.
    if (taskId == 31) { //verify schedule
    } else if (taskId == 34) {
      // Task 34: a non-null response restores the scroll view and opens the form list.
      if (response != null) {
        showViewAnimated(false, Objects.requireNonNull(getView()).findViewById(R.id.start_progress));
        showViewAnimated(true, getView().findViewById(R.id.scroll_view));
        Intent intent = new Intent(getActivity(), StoreFormListActivity.class);
        intent.putExtra("storeId", mStoreId);
        intent.putExtra("isFromStoreSummary", true);
        startActivity(intent);
      }
    } else if (taskId == 12) {
      if (response != null) {
        if (store != null) {
          updateLoadingStoreTableRow();
        }
      }
    } else if (taskId == 46) {
      // Task 46 follows a successful UPDATE_STORE. It copies both edited fields into store, saves
      // it through the DAO's create, and shows a success toast. store must be loaded.
      store.setNickname(nicknameEditText.getText().toString());
      store.setPhoneNumber(phoneEditText.getText().toString());

      DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().create(store);

      showSuccessToast();
    } else if (taskId == 32) {
      // Task 32 fills the report with the held location and this store, runs it, and keeps it for
      // the dialog buttons.
      if (response != null) {
        GeoFenceReport geoFenceReport = (GeoFenceReport) response;
        // This must come before execute, since the report's fence test uses the location and store
        // loaded here.
        geoFenceReport.loadUserLocation(tempLocation);
        geoFenceReport.loadStore((int) store.getId());
        geoFenceReport.execute();
        tempGeoFenceReport = geoFenceReport;

        // Inside the fence, the visit starts at once. Outside, or when the position cannot be
        // placed, the user must confirm first.
        if (geoFenceReport.isWithinFence()) {
          Toast.makeText(getActivity(),
              getString(R.string.you_are_within_the_store_simple_message, SyviTorApplication.getInstance()
                  .getLabels()
                  .getStoreUpperCaseSingular()), Toast.LENGTH_SHORT)
              .show();
          startVisit(tempGeoFenceReport);
        } else {
          String title = app.getString(R.string.value_alert_title_oops);
          // Outside the fence shows a geofence-failure warning; any other result shows the
          // unknown-location warning with Continue and No buttons.
          if (geoFenceReport.isOutsideFence()) {
            String message = app.getString(R.string.value_alert_form_geofencefail);
            new ConfirmationDialogBuilder(getActivity(), title, message,
                (dialog, id) -> startVisit(tempGeoFenceReport),
                (dialog, id) -> {
                  // eat the event
                }
            ).create().show();
          } else {
            String message = app.getString(R.string.value_alert_feofence_unknownlocation,
                SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());
            new ConfirmationDialogBuilder(getActivity(), title, message, "Continue", "No",
                (dialog, id) -> startVisit(tempGeoFenceReport),
                (dialog, id) -> {
                  // eat the event
                }
            ).create().show();
          }
        }
      }
    }
  }

  /**
   * Shows a success message through the host listener, built with the store label.
   */
  private void showSuccessToast() {
    String message = app.getString(R.string.value_alert_title_success)
        + " " + app.getString(R.string.value_alert_store_detailschangesuccess, SyviTorApplication.getInstance()
        .getLabels()
        .getStoreUpperCaseSingular());
    mListener.onToastMessage(message);
  }

  /**
   * Builds the same confirmation as startVisitAfterPermissionChecked, but logs nothing. Confirming
   * starts the location lookup.
   */
  private void startVisit() {
    String message = app.getString(R.string.value_alert_storevisitstart, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular())
        + "\n\n\t\t" + store.getDisplayName()
        + "\n\t\t" + store.getAddress()
        + "\n\t\t" + store.getCity();

    if (!TextUtils.isEmpty(stateName)) {
      message = message + ", " + stateName + ", " + store.getZipCode();
    }
    String title = app.getString(R.string.start_visit);
    new ConfirmationDialogBuilder(getActivity(), title, message,
        (dialog, id) -> startGeoFence(),
        (dialog, id) -> {
          // eat the event
        }
    ).create().show();
  }

  /**
   * An HTTP 401 logs the user out without dismissing the dialog. Any other failure dismisses the
   * dialog, shows the scroll view again, and shows a service error dialog for the listed task ids.
   */
  @Override
  public void taskFailed(int taskId, String response, int errorCode) {
    if (errorCode == 401) {
      applyLogout();
    } else {
      dismissLoadingDialog();
      showViewAnimated(false, Objects.requireNonNull(getView()).findViewById(R.id.start_progress));
      showViewAnimated(true, getView().findViewById(R.id.scroll_view));
      // Task ids other than those listed below only reset the loading views.
      if (taskId == 31) {
        BaseTask.showServiceErrorDialog(requireActivity(), response);
      } else if (taskId == 34) {
        BaseTask.showServiceErrorDialog(requireActivity(), response);
      } else if (taskId == 12) {
        BaseTask.showServiceErrorDialog(requireActivity(), response);
      } else if (taskId == 32) {
        BaseTask.showServiceErrorDialog(requireActivity(), response);
      } else if (taskId == 46) {
        BaseTask.showServiceErrorDialog(requireActivity(), response);
      } else if (taskId == 47) {
        BaseTask.showServiceErrorDialog(requireActivity(), response);
      } else if (taskId == 49) {
        BaseTask.showServiceErrorDialog(requireActivity(), response);
      } else if (taskId == 48) {
        BaseTask.showServiceErrorDialog(requireActivity(), response);
      }
    }
  }

  /**
   * A cancelled task resets the same views as a failure but shows no dialog.
   */
  @Override
  public void taskCancelled(int taskId) {
    dismissLoadingDialog();
    showViewAnimated(false, Objects.requireNonNull(getView()).findViewById(R.id.start_progress));
    showViewAnimated(true, getView().findViewById(R.id.scroll_view));
  }

  /**
   * Registers with the visit manager and EventBus. onStop removes both, so the subscriber methods
   * only receive events while the fragment is started.
   */
  @Override
  public void onStart() {
    super.onStart();

    app.visitManager.addListener(this);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    app.visitManager.removeListener(this);
    EventBus.getDefault().unregister(this);
  }

  /**
   * Only the "UPDATE_STORE" action is handled. It maps the outcome onto task id 46.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MIEvent event) {
    final String action = event.getAction();

    if (action.equals("UPDATE_STORE")) {
      if (event.isError()) {
        // The error code -1 is never 401, so a failed store update always dismisses the dialog and
        // shows the service error.
        taskFailed(46, event.getData(), -1);
      } else {
        taskSucceeded(46, null);
      }
    }
  }

  /**
   * State 1 rebuilds the address once the state DAO has the loaded store's state, in the same
   * "address, city, state, zip" form that readStore uses.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(StateEvent stateEvent) {
    final int state = stateEvent.getState();
    if (state == 1 && store != null) {
      if (DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStateDao().getState(store.getStateId()) != null) {
        stateName = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStateDao().getState(store.getStateId()).getAbbreviation();
        String address = store.getAddress() + System.lineSeparator() + store.getCity();
        if (!TextUtils.isEmpty(getStateName())) {
          address = address + ", " + stateName;
        }
        address = address + ", " + store.getZipCode();
        ((TextView) Objects.requireNonNull(getView()).findViewById(R.id.address)).setText(address);
        Timber.tag(TAG).d("onEvent() called " + "stateName=" + stateName);
      }
    }
  }

  /**
   * Refreshes stateName from the DAO and returns it; it keeps the previous value when no state is
   * found. store must be non-null.
   */
  private String getStateName(){
    if (dataStorage.getStateDao().getState(store.getStateId()) != null) {
      stateName = dataStorage.getStateDao().getState(store.getStateId()).getAbbreviation();
    }
    return stateName;
  }

  /**
   * Reacts only to state 1 for this store, reloading it and recomputing the action buttons. This
   * is how the by-id fetch started in refreshStore reaches the screen.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(StoreEvent storeEvent) {
    final int state = storeEvent.getState();
    if (state == 1 && storeEvent.getStoreId() == mStoreId) {
      Timber.tag(TAG).d("onEvent() called with: event = [" + storeEvent + "]");
      store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(mStoreId);
      refreshStore();
    }
  }

  /**
   * The metrics button appears only when the event has state 1, sales goals exist for this store,
   * and permission 331 is present. Otherwise its visibility is left unchanged.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SalesGoalsEvent salesGoalsEvent) {
    final int state = salesGoalsEvent.getState();
    if (state == 1 &&
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getSalesGoalsDao().getSalesGoals(mStoreId).size() > 0 &&
        dataStorage.getPermissionDao().getPermission(331L) != null) {
      buttonStoreMetrics.setVisibility(View.VISIBLE);
      // The click handler reads the store's display name when tapped, so store must be loaded by
      // then.
      buttonStoreMetrics.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(requireContext(), SalesGoalsActivity.class);
          intent.putExtra("storeId", mStoreId);
          intent.putExtra("storeName", store.getDisplayName());
          startActivity(intent);
        }
      });
    }
  }

  /**
   * Shows at most the first three visits in the response.
   */
  @SuppressLint("NewApi")
  @Override
  public void setVisitList(VisitResponse response) {
    // Clearing first means the adapter never mixes visits from two responses.
    mVisitList.clear();

    if (response != null) {
      if (response.getList().size() > 0) {
        // For example, five visits keep indices 0, 1 and 2.
        for (int i = 0; i < response.getList().size(); i++) {
          if (i < 3) {
            mVisitList.add(response.getList().get(i));
          }
        }
      }
      // A non-null response with no visits shows the empty text and stops. A null response also
      // ends up with the empty text, through the check below.
      if (mVisitList.size() == 0) {
        visitsLoading.setVisibility(View.GONE);
        storeVisitsEmptyText.setVisibility(View.VISIBLE);
        return;
      }
    }

    if(mVisitList.isEmpty()){
      storeVisitsEmptyText.setVisibility(View.VISIBLE);
    }else{
      storeVisitsEmptyText.setVisibility(View.GONE);
      visitAdapter.setData(mVisitList);
    }
    visitsLoading.setVisibility(View.GONE);
  }

  /**
   * HTTP 401 logs the user out. The visits spinner is hidden for every error.
   */
  @Override
  public void onError(String result, int status) {
    if (status == 401) {
      applyLogout();
    }
    visitsLoading.setVisibility(View.GONE);
  }

  @Override
  public void onContactCreated(String result) {
  }

  @Override
  public void onContactUpdate(String result) {
  }

  @Override
  public void setContactDetail(Contacts contact) {
  }

  /*
   * Events
   */

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(com.syvitor.model.Visit event) {
    // Any Visit posted on the EventBus while this fragment is started is saved under this store's
    // id.
    saveEvent(event);
  }

  /**
   * Verifies today's schedule for the selected group and the given store under task id 31.
   */
  private void createEvent(int storeId) {
    SyviTorApplication.getInstance().visitManager.verifyScheduleAsync(DataStore.getInstance(
            SyviTorApplication.getInstance()
                .getSession().userId)
            .getGroupDao()
            .getSelectedGroup(),
        storeId, 31);
  }

  /**
   * Stores the event as a scheduled visit for this store, then maps it to the current form ids in
   * SharedPreferences.
   */
  private void saveEvent(com.syvitor.model.Visit beanPullAllEventByDateResult) {
    // Overwrites the event's store id with this fragment's store, whatever it was before.
    beanPullAllEventByDateResult.storeId = mStoreId;

    dataStorage.getScheduledVisitDao().saveScheduledVisit(beanPullAllEventByDateResult);

    // The "EVENT_FORMS" preferences hold one entry per event: the key is "eventId|storeId|date"
    // and the value is the form ids.
    SharedPreferences sharedPreferences = SyviTorApplication.getInstance()
        .getSharedPreferences("EVENT_FORMS", Activity.MODE_PRIVATE);
    // The date part of the key comes from the event's start time through DateUtils.cutoffTime.
    String date = DateUtils.cutoffTime(beanPullAllEventByDateResult.getStartTime());

    // Form ids joined with "|"
    List<SimpleMap> simpleMaps = app.formsRepository.getAllItemsAsSimpleMapList(true);
    StringBuilder formsId = new StringBuilder();
    // Every id except the last is written with a trailing "|", and the last is added without one.
    // For ids 4, 9 and 12 this gives "4|9|12"; an empty list gives an empty string.
    for (int i = 0; i < simpleMaps.size() - 1; i++) {
      formsId.append(simpleMaps.get(i).getId()).append("|");
    }
    if (simpleMaps.size() > 0) {
      formsId.append(simpleMaps.get(simpleMaps.size() - 1).getId());
    }
    // apply writes the entry asynchronously.
    sharedPreferences.edit().putString(beanPullAllEventByDateResult.getId() + "|" + beanPullAllEventByDateResult.storeId + "|" + date, formsId.toString()).apply();
    Timber.tag("EVENT_FORMS").e("saveEvent: " + beanPullAllEventByDateResult.getId() + "|" + beanPullAllEventByDateResult.storeId + "|" + date + " " + formsId);
  }

  private void updateLoadingStoreTableRow() {
  }

}
