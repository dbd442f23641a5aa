/*
 * Bootstraps the process and holds the app-wide state that other code reaches through the static
 * getInstance(). onCreate runs the setup in a fixed order: logging, the singleton, a process-wide
 * cookie handler, device info, the service URL preference (which pushes the URL into the REST
 * helpers), the login and visit managers, and then the per-user databases, which are opened only
 * when the stored session names a user and organization. The session, repositories, managers and
 * the base URL live in instance fields, and removeUserData tears them down again. Small
 * SharedPreferences helpers keep the saved store visits, the visits-in-progress prompt flag and
 * the per-user log-collection switch.
 */
package com.syvitor.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.syvitor.R;
import com.syvitor.datastore.DataStore;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.gcm.AnalyticsUtil;
import com.syvitor.gcm.Installation;
import com.syvitor.logging.LogHelper;
import com.syvitor.manager.AlertManager;
import com.syvitor.manager.AuthentManager;
import com.syvitor.manager.FormAlarmManager;
import com.syvitor.manager.FormManager;
import com.syvitor.manager.LoginManager;
import com.syvitor.manager.PictureManager;
import com.syvitor.manager.UserAccountManager;
import com.syvitor.manager.VisitManager;
import com.syvitor.model.Account;
import com.syvitor.model.AdHocForm;
import com.syvitor.model.Country;
import com.syvitor.model.FormRecord;
import com.syvitor.model.FormSummary;
import com.syvitor.model.GeoFenceReport;
import com.syvitor.model.SalesGoal;
import com.syvitor.model.Session;
import com.syvitor.model.Store;
import com.syvitor.model.StoreType;
import com.syvitor.model.Task;
import com.syvitor.model.Visit;
import com.syvitor.model.form.PictureItem;
import com.syvitor.persistence.DatabaseHelper;
import com.syvitor.provider.CategoryProvider;
import com.syvitor.repository.Repository;
import com.syvitor.repository.StoreRepository;
import com.syvitor.service.GpsPingSenderService;
import com.syvitor.service.RestQueue;
import com.syvitor.service.ServiceBroker;
import com.syvitor.service.rest.RestServiceHelper;
import com.syvitor.service.rest.RestWebService;
import com.syvitor.service.rest.photos.PhotoPrefs;
import com.syvitor.utils.Dictionary;
import com.syvitor.utils.GpsUtils;
import com.syvitor.utils.Labels;
import com.syvitor.utils.NetworkUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

/**
 * Android SyviTorApplication
 */
public class SyviTorApplication extends MultiDexApplication implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The preferences file and key under which the saved store visit IDs are kept as one JSON
     * array string.
     */
    public static final String PREF_NAME = "save-store-visit";
    public static final String KEY = "key";
    /**
     * Request types to know which return data being processed
     */
    public static final int PASSWORD_RECOVERY_REQUEST = 1;
    /**
     * Request codes that tell result handlers which kind of returned data they are processing.
     */
    public static final int STORE_LIST_REQUEST = 2;
    public static final int STORE_SUMMARY_REQUEST = 3;
    public static final int STORE_CERTIFICATION_REQUEST = 4;
    public static final int STORE_DETAILS_REQUEST = 5;
    private static final String TAG = SyviTorApplication.class.getSimpleName();
    public static final int FORM_DETAILS_REQUEST = 6;
    public static final int VISIT_DETAILS_REQUEST = 7;
    public static final int VISIT_LIST_REQUEST = 8;
    public static final int TASK_DETAILS_REQUEST = 9;
    public static final int CONTACT_DETAILS_REQUEST = 10;
    public static final int VISIT_QUERY_REQUEST = 11;
    public static final int VISIT_COUNTER_REQUEST = 12;
    public static final int STORE_CONTATCS_REQUEST= 13;
    /**
     * This reuses the value 7, so a handler cannot tell an edit result from a visit-details result
     * by request code alone.
     */
    public static final int VISIT_EDIT_REQUEST =VISIT_DETAILS_REQUEST;
    public static final int noGroupId = 0;
    public static final boolean isSavedVisit  = false;
    /**
     * ActiveRecord Database Manager
     */
    public DatabaseManager databaseManager;
    /**
     * ActiveRecord Repositories which use the Database Manager above
     */
    public StoreRepository storesRepository;
    /**
     * The repository fields are replaced together by initializeActiveRecordDatabase and set to
     * null together by removeUserData, so they are null until a user with a session has been
     * loaded.
     */
    public Repository<FormSummary> formsRepository;
    public Repository<AdHocForm> adHocFormsRepository;
    public Repository<Task> tasksRepository;
    public Repository<Visit> visitsRepository;
    public Repository<StoreType> storeTypesRepository;
    public Repository<Account> accountsRepository;
    public Repository<Country> countriesRepository;
    public Repository<SalesGoal> salesGoalsRepository;
    /**
     * Standard Android SQLiteOpenHelper
     */
    private DatabaseHelper dbHelper;

    // Service Login URL
    private String strBase_URL = "api.fieldapp.example";
    /**
     * Default-preferences key for the service URL, which onSharedPreferenceChanged pushes to the
     * REST helpers and also copies into strBase_URL.
     */
    public static final String SHARED_PREFERENCE_SERVICE_URL = "serviceUrl";
    /**
     * Stores the app versionCode that was current when the service URL was last reset to the
     * default, so an upgrade triggers a new reset.
     */
    public static final String APPLICATION_URL_VERSION = "app_url_version";
    public static final String CALENDAR_ID_KEY = "com.syvitor.calendar_CALENDAR_ID_KEY";


    /**
     * Reference to this application
     */
    private static SyviTorApplication sSyviTorApp;
    /**
     * Current Session
     */
    private Session session;
    /**
     * available forms for the account
     */
    public FormManager formManager;

    public AlertManager alertManager;
    public UserAccountManager userAccountManager;

    public PictureManager pictureManager;

    public LoginManager loginManager;

    public static HashMap<Integer,List<String>> picturePath = new HashMap<>();

    public VisitManager visitManager;

    /**
     * Rest Web Services
     */

    public RestWebService restWebService;


    public String deviceModel = "Unknown";
    public String deviceOSVersion = "Unknown";
    public String deviceId = "";


    /**
     * Static mirror of the saved visit IDs, filled from preferences in onCreate; removeStoredVisit
     * updates it, but storedVisitArray writes only the preferences.
     */
    public static ArrayList<String> msavedStoreVisitArray ;

    public GeoFenceReport currentVisitGeoFenceReport;

    public List<String> currentVisitCompletedFormNames;

    public boolean isCalledUpload;
    public static String deviceType = Build.PRODUCT;
    public boolean isPhotoItemCreated;
    private Labels labels;
    private Handler photoUploadRetryHandler;
    private Runnable photoUploadRetryRunnable;
    /**
     * Set by setInProgressFormKey and only read back through its getter in this class.
     */
    private long inProgressFormKey;
    /**
     * Four-thread pool created in onCreate and handed to LogHelper when log collection is on;
     * other code reaches it through getExecutorService.
     */
    private ExecutorService executorService;

    /**
     * Set to true by the transition timer task if no stopActivityTransitionTimer call arrives
     * within MAX_ACTIVITY_TRANSITION_TIME_MS, and reset to false by that call.
     */
    public boolean wasInBackground;
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS=500 ;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask ;

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidThreeTen.init(this);
        // Created before the logging setup because initLogger, which runs last, hands this pool to
        // LogHelper.
        executorService = Executors.newFixedThreadPool(4);
        // Crashlytics
        setupCrashlyticsLogs();
        FirebaseAnalytics.getInstance(this);

        // Set the singleton
        setInstance(this);

        // Log that we Created the Application Process
        Timber.tag(TAG)
                .i("Creating Application Process");


        // Turn on cookies Globally
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

        // AuthentManager keeps this preferences file, named "junk", in its sharedPref field.
        AuthentManager.getInstance().sharedPref = this.getApplicationContext().getSharedPreferences("junk", 0);
        AnalyticsUtil.application = this;

        // Created before loadData so that initializeSqliteDatabase finds it non-null and does not
        // build a second one.
        userAccountManager = new UserAccountManager(getApplicationContext());

        // Update the Android device info
        initializeDeviceData();

        // Update the preferences
        initializePreferences();
        // The REST service, login manager and visit manager are built after initializePreferences
        // has set the service URL, and removeUserData leaves them in place.
        intializeLoginManager();

        // Opens the per-user databases only if the session already holds a username and non-zero
        // org ID; otherwise formManager, the repositories and the other managers stay null until
        // loadData runs again.
        loadData();
        // Uses getInstance(), so setInstance must already have run; getSession never returns null
        // here because loadSessionState falls back to a new Session.
        DataStore.getInstance(getInstance().getSession().userId);
        msavedStoreVisitArray = new ArrayList<>();
        // Replaces the empty list created just above with the IDs parsed from the saved
        // preferences.
        msavedStoreVisitArray = getSavedStoreId();

        RestQueue.setContext(getApplicationContext());
        Dictionary.init();
        GpsUtils.isMockLocationEnabled(this);
        GpsUtils.areThereMockPermissionApps(this);
        // Labels start from Dictionary's defaults, which needs Dictionary.init() first; setLabels
        // later overwrites only the fields the server sends.
        labels = Dictionary.createDefaultLabels();
        // The continue-visits prompt flag is cleared on every process start, so the prompt can
        // appear once again per launch.
        setVisitsInProgressPrompt(false);
        // Runs last because isLogCollectionEnabled reads the per-user preferences file, whose name
        // needs the service URL and the session loaded above.
        initLogger();
    }


    /**
     * Plants a Timber tree that writes to logcat only while log collection is on and forwards to
     * Crashlytics with a threshold that depends on the same switch. For example, a Log.DEBUG
     * message reaches Crashlytics only when collection is enabled, while a Log.INFO message always
     * does; a throwable passed with a forwarded message is also recorded as a non-fatal exception.
     */
    private void setupCrashlyticsLogs() {
        FirebaseApp.initializeApp(this);
        Timber.plant(new Timber.DebugTree(){
            final FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();

            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Each log call reads the preference twice; before initializePreferences runs, the
                // file name is built from strBase_URL's initial value, and a failing read simply
                // counts as disabled.
                if (isLogCollectionEnabled()) {
                    super.log(priority, tag, message, t);
                }
                // Forward to Crashlytics: DEBUG and above while collecting logs, otherwise INFO and above
                if (priority >= (isLogCollectionEnabled() ? Log.DEBUG : Log.INFO)) {
                    firebase.log(message);
                    if (t != null) {
                        firebase.recordException(t);
                    }
                }
            }
        });
    }

    /**
     * Starts copying this process's logcat output into the cache directory on the shared executor,
     * but only when the current user has turned log collection on.
     */
    public void initLogger() {
        if (isLogCollectionEnabled()) {
            LogHelper.logcatToLocalFile(getApplicationContext().getCacheDir(), executorService, android.os.Process.myPid());
        }
    }

    /**
     * Builds a per-server, per-user, per-organization preferences file name as
     * baseUrl-userId-orgId, so switching server or user gives a separate set of settings.
     */
    private SharedPreferences getUserSharedPref() {
        return this.getSharedPreferences(getBaseUrl() + "-" + getSession().userId + "-" + getSession().orgId, 0);
    }

    /**
     * Writes the switch asynchronously with apply(); it affects only future log calls and does not
     * start or stop the logcat copy already begun by initLogger.
     */
    public void toggleLogCollection(boolean enable) {
        SharedPreferences settings = getUserSharedPref();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("SAVE_APPLICATION_LOGS", enable);
        editor.apply();
    }

    /**
     * Any exception while building the file name or reading it, such as a missing session during
     * early startup, is treated as disabled.
     */
    public boolean isLogCollectionEnabled() {
        try {
            SharedPreferences settings = getUserSharedPref();
            return (settings.getBoolean("SAVE_APPLICATION_LOGS", false));
        } catch (Exception e) {
            return false;
        }
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Uses commit() so the flag is on disk before the call returns.
     */
    public void setVisitsInProgressPrompt(boolean toggle){
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PROMPTED_TO_CONTINUE_VISITS", toggle);
        editor.commit();
    }

    public boolean getVisitsInProgressPrompt(){
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        return (settings.getBoolean("PROMPTED_TO_CONTINUE_VISITS", false));
    }

    /**
     * Set current instance
     * @param app
     */
    private static void setInstance(final SyviTorApplication app) {
        // Set once in onCreate; getInstance returns null if it is called before that.
        sSyviTorApp = app;
    }

    /**
     * Get current instance
     * @return
     */
    public static SyviTorApplication getInstance() {
        return sSyviTorApp;
    }

    /**
     * Initialize Device Info
     */
    private void initializeDeviceData() {
        // Save the build info
        StringBuilder sbInfo = new StringBuilder();
        // deviceType only becomes "Blackberry" or "Android" when a manufacturer is reported;
        // otherwise it keeps the raw Build.PRODUCT value it was initialized with.
        if (Build.MANUFACTURER != null) {
            // Only the product name is tested here: an exact match on "Blackberry" (ignoring case)
            // or one containing "Dev Alpha" or "Z10".
            if (deviceType.equalsIgnoreCase("Blackberry") || deviceType.contains("Dev Alpha") || deviceType.contains("Z10"))
                deviceType = "Blackberry";
            else
                deviceType = "Android";
            sbInfo.append(Build.MANUFACTURER).append(" ");
        }

        if (Build.MODEL != null)
            sbInfo.append(Build.MODEL);

        // Manufacturer M and model X give "M X"; if neither is known, deviceModel stays "Unknown".
        if (sbInfo.length() > 0)
            deviceModel = sbInfo.toString();

        // Save the Android OS version
        if (Build.VERSION.RELEASE != null) {
            deviceOSVersion = Build.VERSION.RELEASE;
        }

        // Save the installation ID
        generateDeviceId();

    }

    /**
     * Initialize the installation ID
     */
    public void generateDeviceId() {
        // The ID comes from Installation.id, so it is tied to this installation of the app.
        deviceId = Installation.id(this);
    }


    /**
     * Initialize Shared Preferences
     */
    public void initializePreferences() {
        // Initialize the Preferences
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered first so that later writes of the URL, including the commit below, reach
        // onSharedPreferenceChanged.
        settings.registerOnSharedPreferenceChangeListener(this);
        // Zero when no version was ever saved, so any positive versionCode will trigger the reset
        // below.
        int oldUrlVersion = 0;
        if (settings.contains(APPLICATION_URL_VERSION))
            oldUrlVersion = settings.getInt(APPLICATION_URL_VERSION, 0);
        // make sure the service url is set
        int versioncode = 0;
        // If the package lookup fails, versioncode stays 0 and only a missing or empty URL can
        // trigger the reset.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo != null) {
                versioncode = pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The URL is reset to the bundled default when it is missing, empty, or saved under an
        // older build. For example, a stored version of 41 with an installed versionCode of 42
        // overwrites any custom URL and saves 42, so the next launch of build 42 keeps what the
        // user then sets.
        if (!settings.contains(SHARED_PREFERENCE_SERVICE_URL) || (oldUrlVersion < versioncode)
                || settings.getString(SHARED_PREFERENCE_SERVICE_URL, this.getString(R.string.app_detault_service_url)).equals("")) {
            Timber.tag(TAG).i("Initializing ServiceBroker with Default Service URL " + this.getString(R.string.app_detault_service_url));

            // Save the Default preferences
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SHARED_PREFERENCE_SERVICE_URL, this.getString(R.string.app_detault_service_url));
            // Saving the versionCode with the URL makes the reset happen once per upgrade instead
            // of on every launch.
            editor.putInt(APPLICATION_URL_VERSION, versioncode);
            editor.commit();
        }

        // Set a Request Handler for the Default Service URL
        onSharedPreferenceChanged(settings, SHARED_PREFERENCE_SERVICE_URL);
    }
    private void intializeLoginManager()
    {
        restWebService = new RestWebService("VisitService");
        loginManager = new LoginManager(getApplicationContext());
        visitManager = new VisitManager(getApplicationContext());
    }


    /**
     * Processes changes to the application's Preferences
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Process Service URL Preference Change
        if (key.equals(SHARED_PREFERENCE_SERVICE_URL)) {
            // Save the Service URL
            String strServiceURL = sharedPreferences.getString(SHARED_PREFERENCE_SERVICE_URL, "");
            Timber.tag(TAG).i("Service URL changed to " + strServiceURL);

            RestServiceHelper.getInstance(this.getApplicationContext()).setServiceUrl(strServiceURL);
            RestQueue.setServiceUrl(strServiceURL);
            ServiceBroker.getInstance(this).setServiceUrl(strServiceURL);
            // The listener only fires on actual changes, so initializePreferences calls this
            // method directly to push the stored URL to the REST helper, RestQueue, ServiceBroker
            // and getBaseUrl even when nothing changed; in the reset case the commit has already
            // pushed it once.
            strBase_URL = strServiceURL;

            // Update network utils
            NetworkUtils.setNetwokUtils();

        }
    }


    /**
     * Public so it can be called again after a login, re-pointing all three stores at the
     * databases of the session's current user.
     */
    public void loadData() {

        // See if we have a session to get the username and organization ID
        final Session session = getSession();
        // Only the username and orgId decide the database files; the session's userId is not used
        // here.
        final String username = session.userName;
        final int orgId = session.orgId;

        // Get user's database for caching data
        if (username != null && orgId != 0) {
            // Initialize the various databases of the application
            initializeContentProviders(username, orgId);
            initializeActiveRecordDatabase(username, orgId);
            // Runs after the content provider switch and uses the same .form.db file name, so the
            // provider and dbHelper share one database file.
            initializeSqliteDatabase(username, orgId);
        }
    }

    /**
     * Initialize the application's active record database
     *
     * @param username
     * @param orgId
     */
    private void initializeActiveRecordDatabase(final String username, final int orgId) {
        // Initialize the DB Manager
        final String databaseName = getActiveRecordDBName(username, orgId);

        Timber.tag(TAG).i("Initializing Database with Filename " + databaseName);

        // Close the database connection if one is already open
        if (databaseManager != null) {
            // The previous user's connection is closed before the fields are pointed at the new
            // manager.
            databaseManager.close();
        }

        // Create the ActiveRecord database manager
        databaseManager = new DatabaseManager(this, databaseName);

        // Initialize the list of Repositories to normal ActiveRecord Repos with reference to our database manager
        accountsRepository = new Repository<>(getApplicationContext(), databaseManager.connection, Account.class);
        // Every repository is built on the same connection, so closing databaseManager affects all
        // of them at once.
        countriesRepository = new Repository<>(getApplicationContext(), databaseManager.connection, Country.class);
        formsRepository = new Repository<>(getApplicationContext(), databaseManager.connection, FormRecord.class);
        adHocFormsRepository = new Repository<>(getApplicationContext(), databaseManager.connection, AdHocForm.class);
        storesRepository = new StoreRepository(getApplicationContext(), databaseManager.connection, Store.class);
        storeTypesRepository = new Repository<>(getApplicationContext(), databaseManager.connection, StoreType.class);
        tasksRepository = new Repository<>(getApplicationContext(), databaseManager.connection, Task.class);
        visitsRepository = new Repository<>(getApplicationContext(), databaseManager.connection, Visit.class);
        salesGoalsRepository = new Repository<>(getApplicationContext(), databaseManager.connection, SalesGoal.class);

    }


    /**
     * Initialize any content providers
     *
     * @param username
     * @param orgId
     */
    private void initializeContentProviders(final String username, final int orgId) {
        // Switch the category database of our category content provider
        final String databaseName = getFormsDBName(username, orgId);

        // Log text only; CategoryProvider.switchDatabases does the actual switch.
        Timber.tag(TAG).i("Initializing CategoryProvider with Filename " + databaseName);

        // Update the Category content provider
        CategoryProvider.switchDatabases(getApplicationContext(), databaseName);
    }


    /**
     * Initialize our normal SQLiteDatabase
     *
     * @param username
     * @param orgId
     */
    private void initializeSqliteDatabase(final String username, final int orgId) {

        // Initialize the DB Manager
        final String databaseName = getFormsDBName(username, orgId);

        Timber.tag(TAG).i("Initializing Database with Filename " + databaseName);

        // Close the database connection if one is already open
        if (dbHelper != null) {
            // Closing the old helper first keeps a prior user's form database from staying open
            // after a switch.
            dbHelper.close();
        }

        // Create the SQLite database helper
        dbHelper = new DatabaseHelper(this, databaseName);

        // Initialize the FormManager
        if(userAccountManager==null)
            userAccountManager = new UserAccountManager(getApplicationContext());
        // formManager gets the new dbHelper, and the alert and picture managers are recreated
        // alongside it, so all three follow the current user.
        formManager = new FormManager(getApplicationContext(), dbHelper);

        // Initialize the AlertManager
        alertManager = new AlertManager(getApplicationContext());
        pictureManager = new PictureManager(getApplicationContext());
    }

    /**
     * Loads the session lazily on first use; after setSession(null) the next call loads it again
     * through Session.load or starts an empty one.
     */
    public Session getSession() {
        if (session == null) {
            session = loadSessionState();
        }
        return session;
    }

    /**
     * Get the database name given the username and orgid
     *
     * @param username
     * @param orgId
     * @return
     */
    private String getActiveRecordDBName(final String username, final int orgId) {
        // The username is lowercased and trimmed, so "User1 " with org 7 gives "user1.7.db".
        return username.toLowerCase().trim() + "." + orgId + ".db";
    }


    /**
     * Get the Form database name given the username and orgid
     *
     * @param username
     * @param orgId
     * @return
     */
    private String getFormsDBName(final String username, final int orgId) {
        // Same rule as getActiveRecordDBName with a ".form.db" suffix: "User1 " with org 7 gives
        // "user1.7.form.db".
        return username.toLowerCase().trim() + "." + orgId + ".form.db";
    }


    /**
     * Delegates to the session, so the singular or plural resource chosen depends on the current
     * session's settings.
     */
    public String getLabel(int singularRes, int pluralRes) {
        final Session session = getSession();
        return session.getLabel(this, singularRes, pluralRes);
    }


    public void setSession(final Session session) {
        this.session = session;
    }

    /**
     * Never returns null: when nothing is stored, a new empty Session is returned instead.
     */
    private Session loadSessionState() {
        final Session session = Session.load();
        if (session != null) {
            return session;
        } else {
            return new Session();
        }
    }

    /**
     * Does nothing when no session is held, for example right after removeUserData.
     */
    public void persistSessionState() {
        if (session != null) {
            session.save();
        }
    }

    /**
     * Logs the user out and releases every per-user resource: alarms, the event bus listeners that
     * react to "CANCEL", the data store, the session, both databases, the repositories and
     * managers, two services and all WorkManager jobs.
     */
    public void removeUserData() {
        new FormAlarmManager().cancelAllAlarms();
        EventBus.getDefault().post(new MIEvent("CANCEL"));
        Timber.tag(TAG).i("Removing User Data");

        // The data store is cleared through the session field, not getSession, so the step is
        // skipped instead of loading a fresh session when none is held; it must run before
        // setSession(null) for the same reason.
        AuthentManager.getInstance().logout();

        // Clear the data store
        if(session!=null)
            DataStore.getInstance(session.userId).clear();

        // Clear out session data
        Session.clear();
        // Clearing the field makes the next getSession call load state again after Session.clear.
        setSession(null);

        /**
         * ActiveRecord User Database and Repositories
         * */
        // Close and clear our database manager
        if (databaseManager != null) {
            // Each close is followed by setting the field to null, so a later loadData or
            // onTerminate will not close the same object twice.
            databaseManager.close();
            databaseManager = null;
        }

        // Clear our repository references
        accountsRepository = null;
        countriesRepository = null;
        formsRepository = null;
        adHocFormsRepository = null;
        storesRepository = null;
        storeTypesRepository = null;
        tasksRepository = null;
        visitsRepository = null;
        salesGoalsRepository = null;

        // Close and clear the normal SQLite database
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }

        // Clear our manager references
        formManager = null;
        // The login manager, visit manager and REST service are not reset here and survive a
        // logout.
        alertManager = null;
        userAccountManager = null;
        pictureManager = null;

        // Stops the GPS ping service and PhotoPrefs by Intent, so per-user background work does
        // not keep running after logout.
        stopService(new Intent(this, GpsPingSenderService.class));
        stopService(new Intent(this, PhotoPrefs.class));
        // Cancels all WorkManager work for the app, not only jobs queued for this user.
        WorkManager.getInstance(getApplicationContext()).cancelAllWork();
    }


    /**
     * Android calls onTerminate only in emulated processes, so on devices these databases are not
     * closed here.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        // Close out our databases
        if (databaseManager != null) {
            databaseManager.close();
            databaseManager = null;
        }

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }


    public FormManager getFormManager() {
        return formManager;
    }


    /**
     * Replaces the whole stored list with the given one; the static msavedStoreVisitArray is not
     * updated by this call.
     */
    public void storedVisitArray(ArrayList<String> visitArray) {
        JSONArray jsonArray = new JSONArray(visitArray);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY, jsonArray.toString());
        // commit() writes synchronously, so a following getSavedStoreId call sees the new list.
        editor.commit();
    }

    /**
     * Returns a new list each time; with no saved value, or a value that fails to parse as a JSON
     * array, the result is empty.
     */
    public ArrayList<String> getSavedStoreId() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PREF_NAME, 0);
        ArrayList<String> visitIdArray = new ArrayList<>();
        String savedVisitId = sharedPreferences.getString(KEY, null);
        if (savedVisitId != null && !savedVisitId.equalsIgnoreCase(null)) {
            try {
                JSONArray jsonArray = new JSONArray(savedVisitId);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object json = (Object) jsonArray.get(i);
                        // Each entry must be a JSON string, since it is cast straight to String.
                        visitIdArray.add((String) json);
                    }
                }
            } catch (JSONException e) {
                Timber.tag("Value").e("while parsing" + e.getMessage());
            }

        }
        return visitIdArray;

    }

    /**
     * Removes every saved ID equal to storeID ignoring case from both the preferences and the
     * static list, then rewrites the stored array. A saved value that fails to parse becomes "[]"
     * after this call.
     */
    public void removeStoredVisit(String storeID) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PREF_NAME, 0);

        ArrayList<String> visitIdArray = new ArrayList<>();
        String savedVisitId = sharedPreferences.getString(KEY, null);

        if (savedVisitId != null && !savedVisitId.equalsIgnoreCase(null)) {
            try {
                JSONArray jsonArray = new JSONArray(savedVisitId);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object json = (Object) jsonArray.get(i);
                        visitIdArray.add((String) json);
                    }
                }
            } catch (JSONException e) {
                Timber.tag("Value").i("while parsing" + e.getMessage());
            }

        }

        // An Iterator is used so entries can be removed while looping; with ["A1","a1","B2"] and
        // storeID "a1", both A1 entries go and ["B2"] is saved.
        for (Iterator<String> iter = visitIdArray.iterator(); iter.hasNext(); ) {
            String visitId = iter.next();
            if (visitId.equalsIgnoreCase(storeID)) {
                iter.remove();
                // The static list is searched with the exact stored string, so its entry is
                // removed even if the case differs from storeID.
                msavedStoreVisitArray.remove(visitId);
            }
        }
        // The array is written even when nothing matched.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY, new JSONArray(visitIdArray).toString());
        editor.commit();
    }



    /**
     * Holds the value most recently pushed by onSharedPreferenceChanged; before
     * initializePreferences runs it is the field's initial value.
     */
    public String getBaseUrl(){
              return strBase_URL;
    }

    public Labels getLabels() {
        return labels;
    }

    /**
     * Merges field by field: a null argument is ignored, and any empty or null incoming field
     * keeps the current value, so defaults from createDefaultLabels remain for anything the server
     * omits.
     */
    public void setLabels(Labels incomingLabels) {
        if (incomingLabels == null) {
            return;
        }
        if (!TextUtils.isEmpty(incomingLabels.getStoreUpperCaseSingular())) {
            labels.setStoreUpperCaseSingular(incomingLabels.getStoreUpperCaseSingular());
        }
        if (!TextUtils.isEmpty(incomingLabels.getStoreUpperCasePlural())) {
            labels.setStoreUpperCasePlural(incomingLabels.getStoreUpperCasePlural());
        }
        if (!TextUtils.isEmpty(incomingLabels.getAccountUpperCaseSingular())) {
            labels.setAccountUpperCaseSingular(incomingLabels.getAccountUpperCaseSingular());
        }
        if (!TextUtils.isEmpty(incomingLabels.getAccountUpperCasePlural())) {
            labels.setAccountUpperCasePlural(incomingLabels.getAccountUpperCasePlural());
        }
        if (!TextUtils.isEmpty(incomingLabels.getClusterUpperCaseSingular())) {
            labels.setClusterUpperCaseSingular(incomingLabels.getClusterUpperCaseSingular());
        }
        if (!TextUtils.isEmpty(incomingLabels.getDivisionUpperCaseSingular())) {
            labels.setDivisionUpperCaseSingular(incomingLabels.getDivisionUpperCaseSingular());
        }
        if (!TextUtils.isEmpty(incomingLabels.getRegionUpperCaseSingular())) {
            labels.setRegionUpperCaseSingular(incomingLabels.getRegionUpperCaseSingular());
        }
        if (!TextUtils.isEmpty(incomingLabels.getRegionUpperCasePlural())) {
            labels.setRegionUpperCasePlural(incomingLabels.getRegionUpperCasePlural());
        }
        if (!TextUtils.isEmpty(incomingLabels.getStoreDesignationUpperCaseSingular())) {
            labels.setStoreDesignationUpperCaseSingular(incomingLabels.getStoreDesignationUpperCaseSingular());
        }
        if (!TextUtils.isEmpty(incomingLabels.getStoreDesignationUpperCasePlural())) {
            labels.setStoreDesignationUpperCasePlural(incomingLabels.getStoreDesignationUpperCasePlural());
        }
        if (!TextUtils.isEmpty(incomingLabels.getStoreTypeUpperCaseSingular())) {
            labels.setStoreTypeUpperCaseSingular(incomingLabels.getStoreTypeUpperCaseSingular());
        }
        if (!TextUtils.isEmpty(incomingLabels.getStoreTypeUpperCasePlural())) {
            labels.setStoreTypeUpperCasePlural(incomingLabels.getStoreTypeUpperCasePlural());
        }
        // The locale follows the same rule: it changes only when a non-empty one is supplied.
        if (!TextUtils.isEmpty(incomingLabels.getLocale())) {
            labels.setLocale(incomingLabels.getLocale());
        }
    }

    public long getInProgressFormKey() {
        return inProgressFormKey;
    }

    /**
     * Logs every change under the "ALARM" tag before storing the key.
     */
    public void setInProgressFormKey(long inProgressFormKey) {
        Timber.tag("ALARM").d("setInProgressFormKey() called with: inProgressFormKey = [" + inProgressFormKey + "]");
        this.inProgressFormKey = inProgressFormKey;
    }
    /**
     * Starts a one-shot 500 ms countdown; if stopActivityTransitionTimer is not called before it
     * ends, the task marks the app as having gone to the background.
     */
    public void startActivityTransitionTimer() {
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's own background thread, not the main thread.
                wasInBackground = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Cancels a pending countdown and clears the background flag, so wasInBackground is read as
     * true only after a full 500 ms gap with no activity resumed.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        this.wasInBackground = false;
    }





    /**
     * Counts photos still waiting for S3 upload among the keys of the "PhotoPrefs" preferences
     * file. Each key must have at least three dash-separated parts whose third is a millisecond
     * timestamp, or parsing it throws.
     */
    public int checkForPhotos() {
        int count = 0;
        SharedPreferences sharedPreferences = getInstance().getSharedPreferences(
                "PhotoPrefs", 0);
        Map<String, ?> uploadPhotos = sharedPreferences.getAll();
        // Count photos from the last 300 days that are not yet uploaded
        for (Map.Entry<String, ?> pair : uploadPhotos.entrySet()) {
            // Keys for which PhotoPrefs.get returns null are skipped and not counted.
            PictureItem item = PhotoPrefs.get(pair.getKey());
            // 25,920,000,000 ms is 300 × 86,400,000, so a key timestamped T counts only if T ≥ now
            // − 25,920,000,000 and its item is not yet marked uploaded.
            if(item!=null && Long.parseLong(pair.getKey().split("-")[2]) >= System.currentTimeMillis()-25920000000L && !item.isUploadedToS3())
                count++;
        }
        return count;
    }
}
