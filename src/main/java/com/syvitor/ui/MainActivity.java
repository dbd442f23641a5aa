/*
 * Main screen after sign-in, built around a navigation drawer whose items either swap the fragment
 * in the content area or start another screen. Feature flags on the session decide which drawer
 * items show and whether store groups, event types and a 30-day visit list are loaded at start.
 * Results come back through EventBus events and ManagerListener task callbacks, and these drive a
 * one-time prompt to resume an unfinished visit or ad hoc form. The task list opens automatically
 * only after that prompt is settled and unread tasks are known. Location updates, calendar access
 * and logout are also handled here, and each is gated on permissions or a confirmation dialog.
 */
package com.syvitor.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.syvitor.PermissionUtil;
import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.contact.ContactsFragment;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Group;
import com.syvitor.datastore.model.Task;
import com.syvitor.eventbus.GroupChange;
import com.syvitor.eventbus.GroupEvent;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.gcm.InstanceIdHelper;
import com.syvitor.manager.ManagerListener;
import com.syvitor.model.Session;
import com.syvitor.model.form.FormKey;
import com.syvitor.service.HttpService;
import com.syvitor.service.LocationUpdateHelper;
import com.syvitor.service.ServiceBroker;
import com.syvitor.ui.activities.ActivityCalendarFragment;
import com.syvitor.ui.activities.AvailableActivityItemListActivity;
import com.syvitor.ui.calendar.CalendarFragment;
import com.syvitor.ui.customercallback.CustomerCallbackViewModel;
import com.syvitor.ui.form.AdHocFormListActivity;
import com.syvitor.ui.form.StoreFormListActivity;
import com.syvitor.ui.form.TodayFragment;
import com.syvitor.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * The same instance is both the drawer's item listener and the listener that the user account,
 * picture and alert managers call with task results.
 */
public class MainActivity extends CustomActivity implements
        NavigationView.OnNavigationItemSelectedListener, ManagerListener {

    /**
     * Store groups as last loaded by a GroupEvent of state 1. The value is null until then, and
     * the store group picker reads it by index.
     */
    private List<Group> groups;
    private static final String HOME_SCREEN_VISIBLE_FLAG = "HOME_SCREEN_VISIBLE_FLAG";
    private static final String TITLE_FLAG = "TITLE_FLAG";
    private static final String LAST_ACTION_KEY = "lastAction";
    public static final String PROMPTED_TO_CONTINUE_VISITS = "PROMPTED_TO_CONTINUE_VISITS";
    public static final String SAVE_APPLICATION_LOGS = "SAVE_APPLICATION_LOGS";
    /**
     * Set from the last drawer navigation: true only when the home item was chosen. Back then asks
     * to log out instead of going home.
     */
    private boolean homeScreenVisible = true;

    private NavigationView navigationView;
    /**
     * Toolbar title of the current fragment. It is saved in the instance state so it can be
     * restored without rebuilding the fragment.
     */
    private CharSequence title;
    /**
     * Two labels that are indexed by the stored activity name index, so that index must be 0 or 1.
     */
    private String[] activityNames;
    private FloatingActionButton fab;
    /**
     * Set by the fragment now on screen through setFabListener. It is cleared on each fragment
     * swap, so a click with no fragment listener does nothing.
     */
    private CustomFragment.MainFabListener fabListener;

    private ProgressDialog progressDialog = null;
    private static final int PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int PERMISSIONS_REQUEST_CALENDAR = 2;
    /**
     * Remembers whether a granted location request should then open the nearby screen. The value
     * is read in onRequestPermissionsResult.
     */
    private boolean navigateToNearby;

    /**
     * Static, so it is shared by every instance in the process. It stays above 0 after the first
     * in-progress prompt, which stops the prompt on later task 13 results until logout resets it.
     */
    private static  int FLAG_OPEN_COUNT_HOME = 0;
    /**
     * Becomes true once the in-progress visit prompt is settled. navigateToTaskIfNeeded does
     * nothing while it is false.
     */
    private boolean visitRequestDone = false;
    /**
     * Set when the user chooses to continue a visit whose saved entry matches the session. The
     * next task 13 success then opens that visit and clears the flag.
     */
    private boolean inprogressStatus = false;
    /**
     * Intent action the screen was opened with, or the one restored from saved state. It is set to
     * null once consumed, so the task navigation it triggers happens at most once.
     */
    private String action = null;
    /**
     * Tasks not yet viewed, rebuilt on each LOAD_TASKS event. The value is null until the first
     * one arrives, and navigateToTaskIfNeeded waits for it.
     */
    private List<Task> unreadTasks = null;
    private TextView unreadTasksTextView;
    private TextView visitsCounter;
    private DataStore dataStorage;
    /**
     * Set when continuing a visit first needs its group's stores. The next StoreEvent of state 3
     * opens the visit instead of prompting again.
     */
    private boolean groupStoreVisitRequested = false;
    /**
     * Visit form key found by promptFormInProgress. Later dialog buttons, task callbacks and the
     * store event read it, so it must be set before they run.
     */
    FormKey inProgressformKey;
    ProgressBar loading;

    private TextView callbackBadge;
    private CustomerCallbackViewModel customerCallbackViewModel;

    /**
     * Setup order matters: the data store must exist before the activity menu title reads its
     * index. Restored state replaces the intent action, the first menu item and GCM token fetch
     * run only on a fresh start, and permissions are checked last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The ViewModel is scoped to this activity, so it outlives rotation and keeps the callback
        // badge count between recreations.
        customerCallbackViewModel = new ViewModelProvider(this).get(CustomerCallbackViewModel.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The data store is per user, keyed by the session's user id. This call assumes a session
        // already exists.
        dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);

        // Once saved state exists, the intent action is never reused. An action consumed before
        // rotation was not saved and so comes back as null.
        action = savedInstanceState != null ? savedInstanceState.getString(LAST_ACTION_KEY) : getIntent().getAction();

        if (savedInstanceState == null) {
            InstanceIdHelper instanceIdHelper = new InstanceIdHelper(this, app);
            instanceIdHelper.getGcmTokenInBackground();
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(v -> {
            if (fabListener != null) {
                fabListener.onFabClick();
            }
        });
        // Hidden until a fragment asks for it through setFabImage or setFabVisible.
        fab.hide();

        activityNames = new String[]{getString(R.string.navigator_all_activities),
                getString(R.string.navigator_my_activities)};
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        MenuItem nearbyButton = navigationView.getMenu().findItem(R.id.nav_nearby);
        nearbyButton.setTitle(getString(R.string.stores));
        visitsCounter = (TextView) navigationView.getMenu().findItem(R.id.nav_visits).getActionView();
        // The home item's action view doubles as the customer callback badge.
        callbackBadge = (TextView) navigationView.getMenu().findItem(R.id.nav_home).getActionView();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // With activities enabled, the alerts, store group and contacts items are hidden and the
        // activity group title shows the chosen label. Otherwise the activity items are hidden.
        if(app.getSession().areActivitiesEnabled()) {
            navigationView.getMenu().findItem(R.id.nav_alerts).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_store_group).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_contacts).setVisible(false);

            // Update Activity types and select group drop down
            int previouslySelectedGroupIndex = dataStorage.getActivityDao().getSelectedActivityNameIndex();
            // With a stored index of 1, for example, the title is built from the second label in
            // activityNames.
            navigationView.getMenu().findItem(R.id.nav_activities_group).setTitle(getString(R.string
                    .navigator_activities, activityNames[previouslySelectedGroupIndex]));
        } else {
            navigationView.getMenu().findItem(R.id.nav_activities).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_activities).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_activities_group).setVisible(false);
        }

        // On a fresh start the first drawer item is checked and opened as if tapped. On recreation
        // the fragment manager restores the fragment and only the title is reset.
        if (savedInstanceState == null) {
            MenuItem menuItem = navigationView.getMenu().getItem(0);
            menuItem.setChecked(true);
            onNavigationItemSelected(menuItem);
        } else {
            // reset toolbar title
            title = savedInstanceState.getCharSequence(TITLE_FLAG);
            setTitle(title);
        }

        TextView subtitleText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.subtitle_text);
        subtitleText.setText(app.getSession().displayName());

        // The store group item always starts hidden. A GroupEvent of state 1 shows it once at
        // least one group exists.
        navigationView.getMenu().findItem(R.id.nav_store_group).setVisible(false);

        unreadTasksTextView = (TextView) navigationView.getMenu().findItem(R.id.nav_tasks).getActionView();
        unreadTasksTextView.setGravity(Gravity.CENTER_VERTICAL);
        unreadTasksTextView.setTypeface(null, Typeface.BOLD);
        // The unread task count is drawn in bold red beside the tasks item.
        unreadTasksTextView.setTextColor(getResources().getColor(R.color
                .colorRed));

        if (app.userAccountManager != null) {
            app.userAccountManager.addListener(this);
        }
        if (app.pictureManager != null) {
            app.pictureManager.addListener(this);
        }

        // Restored after onNavigationItemSelected may have run, so the saved value wins over the
        // default.
        if (savedInstanceState != null) {
            homeScreenVisible = savedInstanceState.getBoolean(HOME_SCREEN_VISIBLE_FLAG);
        }

        //load grouped store list
        if (!app.getSession().areActivitiesEnabled()) {
            getGroupList();
            HttpService.doWork(this, "LOAD_EVENT_TYPES");
            //load the visit list for up to the next 30 days
            Calendar cal1 = DateUtils.getStartCurrentDayTime();
            Calendar cal2 = DateUtils.getEndCurrentDayTime();
            // The window runs from the start of today to the end of the day 30 days ahead. With
            // today as day 0, visits through day 30 are included.
            cal2.add(Calendar.DAY_OF_YEAR, 30);
            app.visitManager.getVisitListAsync(cal1, cal2);
        }

        if (app.pictureManager != null) {
            app.pictureManager.getPictureCategoriesAsync();
        }

        // Location updates start only when both fine and coarse location are granted. Otherwise
        // permission is requested with no follow-up navigation.
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)) {
            startLocationUpdate();
        } else {
            requestLocationPermissions(false);
        }
    }

    /**
     * The badge is fetched on every start, so the count is refreshed each time the screen becomes
     * visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (app.getSession().isCustomerCallbackFeatureEnabled()) {
            customerCallbackViewModel.fetchCustomerBadgeCounter();
            initCallbackBadge();
            subscribeObservers();
        }
    }

    private void subscribeObservers() {
        // Any earlier observer is removed first, so repeated onStart calls leave a single observer
        // and the badge is not updated twice.
        customerCallbackViewModel.getCustomerBadgeCounter().removeObservers(this);
        /**
         * Returns the number of Customers/Incomplete forms as a badge
         */
        customerCallbackViewModel.getCustomerBadgeCounter().observe(this, result -> {
            // A positive success value sets the badge text. Zero or null shows nothing new, and a
            // positive error value is used as a string resource id for a toast.
            if (result.getSuccess() != null && result.getSuccess() > 0) {
                callbackBadge.setText(String.valueOf(result.getSuccess()));
                // The notification channel API exists only from Android O, so the system badge is
                // posted only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    displayBadge(result.getSuccess());
                }
            } else if (result.getError() > 0) {
                Toast.makeText(this, getString(result.getError()), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Channel creation runs on each call. The fixed notification id 1 makes each call replace the
     * earlier notification rather than add one, so the launcher badge shows the latest count.
     */
    private void displayBadge( int badgeCount) {
        String channelId = "my_channel_01";

        NotificationChannel notificationChannel = new NotificationChannel(channelId,"Callbacks", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription("Callbacks");
        notificationChannel.setShowBadge(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        int notificationId = 1;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId)
                .setContentTitle("Callbacks")
                .setContentText((String.valueOf(badgeCount)))
                .setNumber(badgeCount)
                .setSmallIcon(R.drawable.previous_answer_icon);
        Notification notification = builder.build();

        notificationManager.notify(notificationId,notification);
    }

    private void initCallbackBadge() {
        callbackBadge.setGravity(Gravity.CENTER_VERTICAL);
        callbackBadge.setTypeface(null, Typeface.BOLD);
        callbackBadge.setTextColor(getResources().getColor(R.color.colorRed));
    }

    /**
     * If the form manager is gone the session is ended. Otherwise the counter shows the number of
     * visit forms plus ad hoc forms still in progress.
     */
    private void initVisitCounter() {
        if ( app.getFormManager() == null) {
            applyLogout();
            return;
        }
        visitsCounter.setGravity(Gravity.CENTER_VERTICAL);
        visitsCounter.setTypeface(null, Typeface.BOLD);
        visitsCounter.setTextColor(getResources().getColor(R.color.colorRed));
        List<FormKey> visitFormKeys = null;
        List<FormKey> adHocFormKeys = null;
            visitFormKeys = app.getFormManager().getVisitFormKeysInProgress();
        adHocFormKeys = app.getFormManager().getAdHocFormKeysInProgress();

        int visitCounterCount = 0;

        if(visitFormKeys!=null) {
            visitCounterCount = visitFormKeys.size();
        }

        if(adHocFormKeys!=null) {
            // For example, 2 visit forms and 1 ad hoc form in progress give 3. A null list adds
            // nothing.
            visitCounterCount = visitCounterCount + adHocFormKeys.size();
        }

        // A total of 0 leaves the counter empty rather than showing "0".
        if(visitCounterCount > 0) {
            visitsCounter.setText(String.valueOf(visitCounterCount));
        } else {
            visitsCounter.setText("");
        }
    }

    /**
     * Unregisters this activity from the managers it joined in onCreate and onResume. It also
     * dismisses any logout progress dialog so it is not left attached to a destroyed window.
     */
    @Override
    protected void onDestroy() {
        if (app != null) {
            if (app.userAccountManager != null) {
                app.userAccountManager.removeListener(this);
            }
            if (app.alertManager != null) {
                app.alertManager.removeListener(this);
            }
            if (app.pictureManager != null) {
                app.pictureManager.removeListener(this);
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Back first closes an open drawer. On the home screen it asks to log out, and on any other
     * screen it returns to home through the same path as a drawer tap.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if(homeScreenVisible) {
                    logout();
                } else {
                    navigateToMenuItem(R.id.nav_home);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounted on every resume, so forms finished or started on other screens are reflected
        // when the user returns.
        initVisitCounter();
        // Cleared here, and set again only when a LOAD_TASKS event is handled.
        unreadTasksTextView.setText(null);
        if (app.alertManager != null) {
            app.alertManager.addListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Not written when null, so a consumed action reads back as null on restore.
        if (action != null) {
            outState.putString(LAST_ACTION_KEY, action);
        }
        outState.putCharSequence(TITLE_FLAG, title);
        outState.putBoolean(HOME_SCREEN_VISIBLE_FLAG, homeScreenVisible);
    }

    /**
     * Asks for confirmation first. The title warns of unsent photos when checkForPhotos reports
     * more than 0. Only the positive button stops location updates, locks rotation, shows progress
     * and logs out.
     */
    private void logout() {
        String logoutComments = app.getString(R.string.value_alert_logoutconfirm);
        String title = app.getString(R.string.value_alert_title_goodbye);
        int unsentPhotos = SyviTorApplication.getInstance().checkForPhotos();
        if (unsentPhotos > 0) {
            title = app.getString(R.string.value_alert_logoutconfirm_unsent_photos);
        }

        new ConfirmationDialogBuilder(this, title, logoutComments, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                stopLocationUpdate();
                disableScreenRotation();

                progressDialog = ProgressDialog.show(MainActivity.this,
                        getString(R.string.logging_out_message),
                        getString(R.string.please_wait), true);

                //Clear Home screen task start count on logout
                FLAG_OPEN_COUNT_HOME = 0;
                applyLogout();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        }).create().show();
    }

    /**
     * Help, password change, alerts and the two group pickers are handled without changing
     * fragments: the drawer closes and the method returns early. Every other item updates home
     * state and the fab, then picks a fragment or starts an activity.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        boolean drawerItemSelected = false;
        //change selected group for activities
        int id = item.getItemId();
        if(id == R.id.nav_help) {
            drawerItemSelected = true;
            Intent helpIntent = new Intent(this, HelpTicketActivity.class);
            startActivity(helpIntent);
        } else if(id == R.id.nav_change_password) {
            drawerItemSelected = true;
            Intent changePasswordIntent = new Intent(MainActivity.this, PasswordChangeActivity.class);
            startActivity(changePasswordIntent);
        } else if(id == R.id.nav_alerts) {
            drawerItemSelected = true;
            showLoadingDialog();
            // The loading dialog stays up until taskSucceeded or taskFailed for type 16 dismisses
            // it. A non-null success result opens the alert settings.
            app.alertManager.getAlertConfigAsync();
        } else if (id == R.id.nav_activities_group) {
            drawerItemSelected = true;
            // The current index preselects the matching label. Choosing one updates the drawer
            // title and stores the new index.
            int index = dataStorage.getActivityDao().getSelectedActivityNameIndex();
            AlertDialog.Builder groupDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
            groupDialog.setTitle(R.string.select_group).setSingleChoiceItems(activityNames, index,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            String activityNameString= activityNames[item];
                            activityNameString = String.format(MainActivity.this.getResources().getString(R.string
                                    .navigator_activities), activityNameString);
                            navigationView.getMenu().findItem(R.id.nav_activities_group).setTitle(activityNameString);
                            dataStorage.getActivityDao().setSelectedActivityNameIndex(item);
                            dialog.dismiss();
                        }
                    });

            //  Add the buttons
            groupDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // do nothing
                }
            });
            AlertDialog alert = groupDialog.create();
            alert.show();
        } else if (id == R.id.nav_store_group) {
            //
            // Get a list of names for the group item selection
            //
            drawerItemSelected = true;
            ArrayList<CharSequence> groupNames = new ArrayList<>();
            int previouslySelectedGroupIndex = 0;
            // The previously selected group is found by id, and its position is preselected. When
            // no id matches, the first group stays selected.
            for (int i = 0; i < groups.size(); i++) {
                Group group = groups.get(i);
                groupNames.add(group.getName());
                if (group.getId() == dataStorage.getGroupDao().getSelectedGroup()) {
                    previouslySelectedGroupIndex = i;
                }
            }

            //
            // Present the user with the group selection dialog
            //
            CharSequence[] groupNamesArray = groupNames.toArray(new CharSequence[groupNames.size()]);
            AlertDialog.Builder groupDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
            groupDialog.setTitle(R.string.select_group).setSingleChoiceItems(groupNamesArray, previouslySelectedGroupIndex,
                    (dialog, pos) -> {
                        // Get group and group id from named position
                        Group group = groups.get(pos);

                        // Change group name to one chosen from dialog
                        String groupName = group.getName();
                        groupName = String.format(MainActivity.this.getResources().getString(R
                                .string.nav_group_store), groupName);
                        navigationView.getMenu().findItem(R.id.nav_store_group).setTitle(groupName);

                        //
                        // Set the filter group and the selected group
                        //
                        dataStorage.getStoreDao().setGroupFilterId(group.getId());
                        dataStorage.getGroupDao().setSelectedGroup(group.getId());
                        dataStorage.getGroupDao().setFilterSelectedGroup(group.getId());

                        HttpService.doWork(MainActivity.this, "LOAD_GROUP_STORES", group.getId());
                        EventBus.getDefault().post(new GroupChange());

                        dialog.dismiss();

                    });

            //  Add the buttons
            groupDialog.setNegativeButton(R.string.cancel, (dialog, id12) -> {
                // User cancelled the dialog so do nothing
            });
            AlertDialog alert = groupDialog.create();
            alert.show();
        }

        if (drawerItemSelected) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true; // handled without switching fragments
        }

        CustomFragment fragment = null;
        // Cleared before each fragment swap, so a stale listener from the old fragment never gets
        // fab clicks.
        fabListener = null;
        // Set even for items that start another activity or only request permission. Any item
        // other than home therefore makes Back return home.
        homeScreenVisible = id == R.id.nav_home;
        if(id != R.id.nav_contacts) {
            // Contacts is the only item that keeps the fab in its current state.
            fab.hide();
        }

        if (id == R.id.nav_home) {
            fragment = new TodayFragment();
        } else if (id == R.id.nav_nearby) {
            // Without both location permissions no fragment is made. The request sets
            // navigateToNearby so a grant reopens this item.
            if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED)) {
                fragment = NearbyFragment.newInstance();
            } else {
                requestLocationPermissions(true);
            }
        } else if (id == R.id.nav_calendar) {
            // Without both calendar permissions no fragment is made. A grant in
            // onRequestPermissionsResult opens the calendar again through this method.
            if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR) ==
                    PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR) ==
                            PackageManager.PERMISSION_GRANTED)) {
                // With activities enabled the activity calendar is shown. Otherwise the visit
                // calendar is used.
                if (app.getSession().areActivitiesEnabled()) {
                    fragment = new ActivityCalendarFragment();
                } else {
                    fragment = new CalendarFragment();
                }
            } else {
                requestCalendarPermissions();
            }
        } else if (id == R.id.nav_contacts) {
            fragment = ContactsFragment.newInstance(0);
        } else if (id == R.id.nav_tasks) {
            fragment = new TaskListFragment();
        } else if (id == R.id.nav_logout) {
            logout();
        } else if (id == R.id.nav_visits) {
            Intent visitQueryIntent = new Intent(this, VisitQueryActivity.class);
            startActivity(visitQueryIntent);
        } else if (id == R.id.nav_activities) {
            Intent activityItemlist = new Intent(this, AvailableActivityItemListActivity.class);
            startActivity(activityItemlist);
        }

        // The title changes only when a fragment was made. Items that start activities, log out or
        // wait for permission keep the current title.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // commitAllowingStateLoss lets this run from permission results and dialog callbacks,
            // which can arrive after the state has been saved.
            fragmentManager.beginTransaction().replace(R.id.content_layout, fragment).commitAllowingStateLoss();

            title = item.getTitle();
            this.setTitle(item.getTitle());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The rationale is checked for READ_CALENDAR only. In either branch both read and write are
     * requested with PERMISSIONS_REQUEST_CALENDAR.
     */
    private void requestCalendarPermissions() {
        // BEGIN_INCLUDE(calendar_permission_request)
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.READ_CALENDAR)) {
            Snackbar.make(findViewById(android.R.id.content), R.string
                    .permission_calendar_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the calendar permissions.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                            android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR},
                            PERMISSIONS_REQUEST_CALENDAR);
                }
            }).show();
        } else {
            // Request the calendar permissions. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR},
                    PERMISSIONS_REQUEST_CALENDAR);
        }
        // END_INCLUDE(calendar_permission_request)
    }

    /**
     * The flag is stored before requesting, because the grant is reported later to
     * onRequestPermissionsResult, which reads it.
     */
    private void requestLocationPermissions(boolean navigateToNearby) {
        this.navigateToNearby = navigateToNearby;
        // BEGIN_INCLUDE(location_permission_request)
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(findViewById(android.R.id.content), R.string
                    .permission_location_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the location permission.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            PERMISSIONS_REQUEST_LOCATION);
                }
            }).show();
        } else {
            // Request the location permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_REQUEST_LOCATION);
        }
        // END_INCLUDE(location_permission_request)
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // verifyPermissions decides from the grant results for the request code. Both location
            // permissions are asked for together.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(findViewById(android.R.id.content), R.string.permission_available_location,
                        Snackbar.LENGTH_SHORT).show();
                startLocationUpdate();
                // True only for requests started from the nearby item. The request made in
                // onCreate passes false, so granting then does not change screens.
                if (navigateToNearby) {
                    MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_nearby);
                    onNavigationItemSelected(menuItem);
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSIONS_REQUEST_CALENDAR) {
            // A calendar grant always reopens the calendar, because the request is only made when
            // that item was chosen.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(findViewById(android.R.id.content), R.string.permission_available_calendar,
                        Snackbar.LENGTH_SHORT).show();
                MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_calendar);
                onNavigationItemSelected(menuItem);
            } else {
                Snackbar.make(findViewById(android.R.id.content), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Undoes the rotation lock set by getGroupList and logout, and closes the logout progress
     * dialog. It is called at the start of every task callback.
     */
    private void taskEnd() {
        enableScreenRotation();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void getGroupList() {
        // Rotation stays locked until a task callback calls taskEnd.
        disableScreenRotation();
        HttpService.doWork(this, "LOAD_GROUPS");
    }

    /**
     * Resumes a form started from a notification, or prompts the user to continue
     * an incomplete visit or ad hoc form.
     */
    private synchronized void promptFormInProgress() {
        // A notification for a running form is handled every time. The ACTION extra is removed so
        // the same intent is not handled twice, and notification id 0 is cancelled.
        if ("RUNNING_FORM".equalsIgnoreCase(extras.getString("ACTION"))) {
            SyviTorApplication.getInstance().setVisitsInProgressPrompt(true);
            getIntent().removeExtra("ACTION");
            NotificationManager notifier = (NotificationManager) SyviTorApplication.
                    getInstance().getSystemService
                            (Context.NOTIFICATION_SERVICE);
            notifier.cancel(0);

            final int storeId = extras.getInt("STORE_ID");

            // A store id above 0 limits the search to that store's forms in progress. Otherwise
            // all forms in progress are searched by form id.
            for (FormKey currentFormKey : storeId > 0 ? app.getFormManager().getFormKeysInProgress(storeId)
                    : app.getFormManager().getFormKeysInProgress(null)) {
                if (currentFormKey.getFormId() == extras.getLong("FORM_ID")) {
                    runningFormKey = currentFormKey;
                    if (storeId != -1) {
                        HttpService.doWork(this, "LOAD_STORE_BY_ID", storeId);
                    }
                    startRunningForm(storeId);
                }
            }//end running form
        } else { // process incomplete visits normally
            // The normal prompt runs once. The application-wide flag is set before any dialog, so
            // later store events or task results skip it.
            if (SyviTorApplication.getInstance().getVisitsInProgressPrompt()) {
                return;
            }

            SyviTorApplication.getInstance().setVisitsInProgressPrompt(true);
            getStoreVisitFormList();

            if(app.getFormManager() != null) {
                inProgressformKey = app.getFormManager().getVisitFormKeyInProgress();
            } else {
                inProgressformKey = null;
            }

            // With activities enabled the flag is still set, but no visit or ad hoc prompt is
            // shown and visitRequestDone stays false.
            if (app.getSession().areActivitiesEnabled()) {
                return;
            }
            // This path needs a visit key with both a store and a group id. Keys missing either
            // one fall to the branch below.
            if (inProgressformKey != null && inProgressformKey.getStoreId() != null && inProgressformKey.getGroupId() != null) {

                Timber.tag("Home").i("Store visit in progress");

                if (inProgressformKey != null) {
                    String comments = app.getString(R.string.value_alert_savedvisit_message_progress);
                    String title = app.getString(R.string.value_alert_savedvisit_title);
                    String yes = app.getString(R.string.value_alert_savedvisit_continuenow);
                    String no = app.getString(R.string.value_alert_savedvisit_continuelater);

                    new ConfirmationDialogBuilder(MainActivity.this, title, comments, yes, no,
                            (dialog, id) -> {
                                // A nonzero group needs its stores loaded first.
                                // groupStoreVisitRequested makes the StoreEvent of state 3 open
                                // the visit. A group of 0 opens it at once.
                                if (inProgressformKey.getGroupId() != 0) {
                                    groupStoreVisitRequested = true;
                                    HttpService.doWork(this, "LOAD_GROUP_STORES", inProgressformKey.getGroupId());
                                } else {
                                    showVisitInProgress(inProgressformKey.getStoreId(), inProgressformKey.getGroupId());
                                }
                                inprogressStatus = false;
                            }, (dialog, id) -> {

                        FormKey formKey = null;
                        if(app.getFormManager() != null) {
                            formKey = app.getFormManager().getAdHocFormKeyInProgress();
                        }

                        if (formKey != null && formKey.getStoreId() == null) {
                            Timber.tag("Home").i("Adhoc form in progress");


                            String inProgressComments = app.getString(R.string.value_alert_inprogress_adhocform);
                            String adHocTitle = app.getString(R.string.value_alert_savedadhoc_form_title);
                            String yesBtn = app.getString(R.string.value_alert_savedvisit_continuenow);
                            String noBtn = app.getString(R.string.value_alert_savedvisit_continuelater);
                            new ConfirmationDialogBuilder(this, adHocTitle, inProgressComments, yesBtn, noBtn,
                                    (dialog1, id1) -> moveToAdHocFormList(), (dialog12, id12) -> {
                                // Continue later: mark the visit request as done and check for tasks
                                visitRequestDone = true;
                                navigateToTaskIfNeeded();
                            }).create().show();

                        } else {
                            visitRequestDone = true;
                            navigateToTaskIfNeeded();
                        }
                    }).create().show();
                }
            } else {
                // With no visit in progress only an ad hoc form is offered. The early return
                // leaves visitRequestDone to the dialog's buttons.
                if (inProgressformKey == null){
                    Timber.tag("Home").i("no Store visit in progress");

                    FormKey formKey = null;
                    if(app.getFormManager() != null) {
                        formKey = app.getFormManager().getAdHocFormKeyInProgress();
                    }

                    if (formKey != null && formKey.getStoreId() == null) {
                        Timber.tag("Home").i("Adhoc form in progress");

                        String comments = app.getString(R.string.value_alert_inprogress_adhocform);
                        String title = app.getString(R.string.value_alert_savedadhoc_form_title);
                        String yes = app.getString(R.string.value_alert_savedvisit_continuenow);
                        String no = app.getString(R.string.value_alert_savedvisit_continuelater);
                        new ConfirmationDialogBuilder(this, title, comments, yes, no,
                                (dialog, id) -> moveToAdHocFormList(), (dialog, id) -> {
                            // Continue later: mark the visit request as done and check for tasks
                            visitRequestDone = true;
                            navigateToTaskIfNeeded();
                        }).create().show();
                        return;
                    }
                } else if (splitStorevistiArray()) {
                    String comments = app.getString(R.string.value_alert_savedvisit_message_progress);
                    String title = app.getString(R.string.value_alert_savedvisit_title);
                    String yes = app.getString(R.string.value_alert_savedvisit_continuenow);
                    String no = app.getString(R.string.value_alert_savedvisit_continuelater);

                    new ConfirmationDialogBuilder(MainActivity.this, title, comments, yes, no,
                            (dialog, id) -> {
                                if (inProgressformKey.getGroupId() != null) {
                                    // Clearing the action stops navigateToTaskIfNeeded from
                                    // opening tasks on top of the visit about to open.
                                    action = null; //to make nav drawer tasks not happen
                                    visitRequestDone = true;
                                    inprogressStatus = true;
                                } else {
                                    inprogressStatus = true;
                                    //  No group - this a column has a null value.
                                    Timber.tag("storeComparisonCheck").d(MainActivity.class.getName() + "promtFormInProgress");
                                }
                            }, (dialog, id) -> {
                        // Continue later: mark the visit request as done and check for tasks
                        visitRequestDone = true;
                        navigateToTaskIfNeeded();
                    }).create().show();
                    return;

                }

                // Reached when no dialog was shown, so the prompt counts as settled at once.
                visitRequestDone = true;
                navigateToTaskIfNeeded();
            }
        }
    }


    protected List<SimpleMap> getStoreVisitFormList(){
        return app.formsRepository.getAllItemsAsSimpleMapList(true);
    }

    /**
     * Clears the action and settles the prompt, so a later LOAD_TASKS event does not open tasks
     * over the ad hoc list.
     */
    public void moveToAdHocFormList() {
        action = null;
        visitRequestDone = true;
        Intent adhocIntent = new Intent(this, AdHocFormListActivity.class);
        adhocIntent.putExtra("complianceWarning", true);
        startActivity(adhocIntent);
    }

    /**
     * Runs only when both the prompt is settled and unreadTasks has been loaded. Each event calls
     * it, so whichever comes last triggers the move. The move happens only for the notification
     * action.
     */
    private void navigateToTaskIfNeeded() {
        if (!visitRequestDone) {
            return;
        }
        if (unreadTasks != null) {
            if ("com.syvitor.ACTION_NOTIFICATION".equals(action)) {
                // More than one unread task opens the fourth drawer item. Exactly one opens its
                // details with mode 2 and request code 9. With zero, nothing opens.
                if (unreadTasks.size() > 1) {
                    MenuItem menuItem = navigationView.getMenu().getItem(3);
                    menuItem.setChecked(true);
                    onNavigationItemSelected(menuItem);
                } else if (unreadTasks.size() == 1) {
                    Intent detailsIntent = new Intent(this, TaskDetailsActivity.class);
                    detailsIntent.putExtra("mode", 2);
                    detailsIntent.putExtra("taskId", unreadTasks.get(0).getId());
                    startActivityForResult(detailsIntent, 9);
                }
            }
            // Cleared once tasks are known, even when nothing was opened, so the notification
            // action acts at most once.
            action = null;
        }
    }

    private void showVisitInProgress(Integer storeIdArg, Integer groupIdArg) {
        Intent visitForms = new Intent(MainActivity.this, StoreFormListActivity.class);
        visitForms.putExtra("storeId", storeIdArg);
        visitForms.putExtra("isFromStoreSummary", false);
        visitForms.putExtra("groupId", groupIdArg);

        // Marks that the form list was opened to continue an in-progress visit.
        visitForms.putExtra("formHomeAfterContinueInprogress", true);

        startActivity(visitForms);
    }

    // Compares each saved store visit entry (domain, userId, orgId) with the current domain and session
    private boolean splitStorevistiArray(){

        // Each entry is split on commas into domain, user id and org id. An entry with parts d, 5
        // and 7 matches when the broker's domain equals d ignoring case, the session user id is 5
        // and the org id is 7.
        boolean isMatchedStoreVisitedList =false;

        for ( int i=0; i < SyviTorApplication.msavedStoreVisitArray.size(); i++) {
            String savedVisitEntry = SyviTorApplication.msavedStoreVisitArray.get(i);
            String[] entryParts = savedVisitEntry.split(",");
            // These static fields on StoreSummaryActivityFragment are overwritten per entry. After
            // the loop they hold the matching entry, or the last one checked.
            StoreSummaryActivityFragment.mDomain = entryParts[0];
            // parseInt throws NumberFormatException for a non-numeric part, and fewer than three
            // parts cause an index exception.
            StoreSummaryActivityFragment.userId = Integer.parseInt(entryParts[1]);
            StoreSummaryActivityFragment.orgId = Integer.parseInt(entryParts[2]);

            if(app.getSession() != null) {
                if ((StoreSummaryActivityFragment.mDomain.equalsIgnoreCase(ServiceBroker.getInstance
                        (app).getDomain())) && (StoreSummaryActivityFragment.userId == app.getSession().userId) && (
                        StoreSummaryActivityFragment.orgId == app.getSession().orgId)) {

                    isMatchedStoreVisitedList = true;
                    break;
                }
            }
        }
        return isMatchedStoreVisitedList;
    }

    @Override
    public void taskSucceeded(int taskType, Object result) {
        taskEnd();
        // For task 13, a pending continue choice is handled first. Then a non-null result prompts
        // once per sign-in, and any other case settles the prompt directly.
        if (taskType == 13) {
            if (inprogressStatus) {
                dismissLoadingDialog();
                showVisitInProgress(inProgressformKey.getStoreId(), inProgressformKey.getGroupId());
                inprogressStatus = false;
            }
            // The static counter is raised after prompting, so a second task 13 result in the same
            // process goes to the else branch.
            if (result != null && FLAG_OPEN_COUNT_HOME == 0) {
                promptFormInProgress();
                FLAG_OPEN_COUNT_HOME++;
            } else {
                visitRequestDone = true;
                navigateToTaskIfNeeded();
            }

        } else if (taskType == 16) {

            dismissLoadingDialog();
            if(result != null) {
                Intent alertConfig = new Intent(MainActivity.this, AlertsSettingsActivity.class);
                startActivity(alertConfig);
            }
        }
    }

    @Override
    public void taskFailed(int taskType, String error, int errorCode) {
        taskEnd();
        dismissLoadingDialog();
        if(errorCode == 401){
            applyLogout();
        } else if (taskType == 21) {
            BaseTask.showServiceErrorDialog(this, error);
        } else if (taskType == 16) {
            BaseTask.showServiceErrorDialog(this, error);
        }
    }

    @Override
    public void taskCancelled(int taskType) {
        taskEnd();
        dismissLoadingDialog();
    }

    private void startLocationUpdate() {
        Session session = app.getSession();
        // A positive session period is passed as is. Otherwise the default is 15 * 60 * 1000 =
        // 900,000.
        if (session.gpsPingPeriod > 0) {
            LocationUpdateHelper.start(getApplicationContext(), session.gpsPingPeriod);
        } else {
            LocationUpdateHelper.start(getApplicationContext(), 15 * 60 * 1000L); // 15 minutes
        }
    }

    private void stopLocationUpdate() {
        LocationUpdateHelper.stop(getApplicationContext());
    }

    @Override
    public void setFabImage(int resid) {
        // Setting an image also shows the button, so fragments need only one call.
        fab.setImageResource(resid);
        fab.show();
    }

    @Override
    public void setFabVisible(boolean visible) {
        if (visible) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    @Override
    public void setFabListener(CustomFragment.MainFabListener listener) {
        this.fabListener = listener;
    }

    @Override
    public void navigateToMenuItem(int item) {
        MenuItem menuItem = navigationView.getMenu().findItem(item);
        if (menuItem != null) {
            menuItem.setChecked(true);
            onNavigationItemSelected(menuItem);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupEvent event) {
        // Group events are ignored when activities are enabled, since the store group item is
        // hidden then.
        if (app.getSession().areActivitiesEnabled()) {
            return;
        }

        // On state 1 the groups are reloaded sorted, the saved selection is looked up and applied
        // as the store filter, and stores are requested for each group.
        if (event.getState() == 1){
            boolean matchFound = false;
            groups = dataStorage.getGroupDao().getSortedGroups();
            for(Group g: groups){
                if( g.getId() == dataStorage.getGroupDao().getSelectedGroup()){
                    dataStorage.getStoreDao().setGroupFilterId(g.getId());
                    matchFound = true;
                    break;
                }
            }

            for (Group group : groups) {
                HttpService.doWork(this, "LOAD_GROUP_STORES", group.getId());
            }

            // If the saved group is gone, the first group becomes the filter and the selection.
            // With no groups the selection is left unchanged.
            if (!matchFound && !groups.isEmpty()) {
                dataStorage.getStoreDao().setGroupFilterId(groups.get(0).getId());
                dataStorage.getGroupDao().setSelectedGroup(groups.get(0).getId());
                dataStorage.getGroupDao().setFilterSelectedGroup(groups.get(0).getId());
            }

            if (!groups.isEmpty()) {
                navigationView.getMenu().findItem(R.id.nav_store_group).setVisible(true);
                // The title uses the selected group when the DAO can still find it. Otherwise it
                // falls back to the first group.
                Group group = (groups!= null && dataStorage.getGroupDao().getGroup(dataStorage.getGroupDao()
                        .getSelectedGroup()) != null) ? dataStorage.getGroupDao().getGroup(dataStorage
                        .getGroupDao().getSelectedGroup()) : groups.get(0);
                String groupName = group.getName();
                groupName = String.format(MainActivity.this.getResources().getString(R
                        .string.nav_group_store), groupName);
                navigationView.getMenu().findItem(R.id.nav_store_group).setTitle(groupName);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MIEvent event) {
        // A 401 logs out whatever the event's action. Only LOAD_TASKS is otherwise handled here.
        if(event.getErrorCode() == 401){
            applyLogout();
        }else if (event.getAction().equals("LOAD_TASKS")) {
            if (event.isError()) {
                showErrorDialog();
                return;
            }
            List<Task> tasks = dataStorage.getTaskDao().getTasks();
            // Rebuilt from the stored tasks. For example, 3 tasks with 1 viewed give 2 unread and
            // the badge shows "2". With 0 unread the badge is cleared.
            unreadTasks = new ArrayList<>();
            for (Task task : tasks) {
                if (!task.isHasTaskBeenViewed()) {
                    unreadTasks.add(task);
                }
            }
            // Set the unread count as Action View
            unreadTasksTextView.setText(unreadTasks.size() > 0 ? Integer.toString(unreadTasks.size()) : null);
            // The task list may now be all that was missing before notification navigation can
            // run.
            navigateToTaskIfNeeded();
        }
    }

    /**
     * Listener for the store event. Once stores are loaded, opens the requested group
     * store visit or prompts for forms in progress.
     * @param event the event object that knowns the state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreEvent event) {
        // The pending group flag is cleared before use, so one store load opens the visit only
        // once. Otherwise the prompt runs, and its own flag stops it repeating.
        if (event.getState() == 3) {
            if(groupStoreVisitRequested) {
                groupStoreVisitRequested = false;
                showVisitInProgress(inProgressformKey.getStoreId(), inProgressformKey.getGroupId());
            } else{
            promptFormInProgress();
            }
        }
    }

    /**
     * Goes through onNavigationItemSelected directly. Unlike navigateToMenuItem, it does not mark
     * the item checked, and permission checks still apply.
     */
    public void openCalendar(){
        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_calendar));
    }

    /**
     * Opens the task list fragment as a drawer tap would. It does not mark the item checked.
     */
    public void openTasks(){
        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_tasks));
    }

}
