/*
 * Shows one form of a store visit or an ad hoc visit and lets the user fill it, keep it in
 * progress, pause a visit timer, email it and submit it. setUpViews reads the intent extras into
 * fields. onStart then calls continueWithForm, which either downloads the form definition or
 * restores saved records. The FormManager callbacks taskSucceeded, taskFailed and taskCancelled,
 * told apart by task type number, build the field views or report the outcome. Submission runs
 * submitClick, submitForm, checkForEmptyField, an optional geofence check, submitFormToServer and
 * submit, which can turn the CounterUpTimer laps into payroll time sets before calling
 * submitFormAsync. fieldsInOrder and fieldsMap hold the same Field objects and are rebuilt
 * together, the timer is stored in the timer DAO under getFormIdForCounterUpTimer, pause data sits
 * in the pause_time_pref preferences under getPrefKey, and EventBus handlers react on the main
 * thread to store, activity, sales goal, payroll and history events.
 */
package com.syvitor.ui.form;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.syvitor.R;
import com.syvitor.calendar.CalendarHelper;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.GetLocationTask;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.Util;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.manager.StoreManager;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.model.CurrentFormData;
import com.syvitor.datastore.model.SalesGoals;
import com.syvitor.datastore.model.Store;
import com.syvitor.documentformat.Document;
import com.syvitor.documentformat.HtmlDocumentVisitor;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.documentformat.ZipFile;
import com.syvitor.eventbus.ActivityEvent;
import com.syvitor.eventbus.HistoryEvent;
import com.syvitor.eventbus.PayrollApproveEvent;
import com.syvitor.eventbus.PictureHistoryEvent;
import com.syvitor.eventbus.SalesGoalsEvent;
import com.syvitor.eventbus.SignatureHistoryEvent;
import com.syvitor.eventbus.StopwatchHistoryEvent;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.gcm.AnalyticsUtil;
import com.syvitor.manager.AuthentManager;
import com.syvitor.manager.FormManager;
import com.syvitor.manager.ManagerListener;
import com.syvitor.manager.VisitLocationManager;
import com.syvitor.model.AdHocForm;
import com.syvitor.model.FormSummary;
import com.syvitor.model.GeoFenceReport;
import com.syvitor.model.Session;
import com.syvitor.model.form.Data;
import com.syvitor.model.form.Details;
import com.syvitor.model.form.FieldData;
import com.syvitor.model.form.Form;
import com.syvitor.model.form.FormKey;
import com.syvitor.model.form.MultiSelectData;
import com.syvitor.model.form.PayRoll;
import com.syvitor.model.form.PictureGroupData;
import com.syvitor.model.form.PictureItem;
import com.syvitor.model.form.StopWatchData;
import com.syvitor.model.form.TimeStampData;
import com.syvitor.presenter.form.BarcodeField;
import com.syvitor.presenter.form.Field;
import com.syvitor.presenter.form.FormPresenter;
import com.syvitor.presenter.form.InformationalPictureField;
import com.syvitor.presenter.form.PictureField;
import com.syvitor.presenter.form.SignatureField;
import com.syvitor.presenter.form.TimestampField;
import com.syvitor.service.GpsPingService;
import com.syvitor.service.HttpService;
import com.syvitor.service.rest.RestServiceHelper;
import com.syvitor.service.rest.photos.PhotoPrefs;
import com.syvitor.service.rest.photos.UploadPicturesManager;
import com.syvitor.ui.ConfirmationDialogBuilder;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.common.DialogUtils;
import com.syvitor.utils.CounterUpTimer;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * The activity registers itself with FormManager in setUpViews and removes itself in onDestroy, so
 * the three ManagerListener callbacks reach it only in between. Field.OnConditionChangedListener
 * lets fields hide or show each other through onConditionChanged, and ComponentCallbacks2 supplies
 * onTrimMemory.
 */
public
class FormDetailsActivity
        extends CustomActivity
        implements ManagerListener, Field.OnConditionChangedListener, ComponentCallbacks2
{

    /**
     * Values of the form_status extra read in continueWithForm. FORM_STATUS_START downloads the
     * definition and may start the activity, and FORM_STATUS_IN_PROGRESS restores saved records.
     * saveData puts the second into its result intent, and taskSucceeded compares the extra with
     * the first when store details arrive.
     */
    public static final  int    FORM_STATUS_START                = 1;
    public static final  int    FORM_STATUS_IN_PROGRESS          = 2;

    /**
     * Request code matched in onActivityResult to read the serialized signature paths and the
     * field_id that come back in the result extras.
     */
    public static final  int    SIGNATURE_CAPTURE                = 999;
    /**
     * Preferences file and key that hold cameraImagecounter. getCameraImageCounter reads the value
     * during setUpViews with a default of 1, and onDestroy writes it back.
     */
    public static final  String BB_IMAGE_COUNTER                 = "mi_bb_state_prefs";
    public static final  String CAMERA_IMAGE_COUNTER             = "camera_imagecounter";
    /**
     * Static, so its value outlives a single instance of this screen.
     */
    public static        int    cameraImagecounter                = 1;
    /**
     * Static handle to the submit button of the latest instance. setUpViews replaces it,
     * submitClick disables it, and the error dialogs and cancel buttons along the submit path
     * enable it again.
     */
    public static        FloatingActionButton fab;
    private static final String TAG                               = "MI-FormDetailsActivity";
    /**
     * Dialog ids for showDialog and removeDialog; onCreateDialog builds the ones it has a case
     * for. DATE_PICKER_DIALOG_ID and SHOW_PICTURE_LIST_REQUEST both equal 1 without clashing,
     * because one is a dialog id and the other an activity request code.
     */
    private static final int    GET_STORE_DETAILS_DIALOG_ID       = 111;
    private static final int    DATE_PICKER_DIALOG_ID             = 1;
    private static final int    TIME_PICKER_DIALOG_ID             = 2;
    private static final int    DATE_TIME_PICKER_DIALOG_ID        = 3;
    private static final int    GEOFENCE_REPORT_DIALOG_ID         = 4;
    private static final int    SUBMIT_FROM_DIALOG_ID             = 5;
    private static final int    GET_FORM_DIALOG_ID                = 121;
    /**
     * Autosave period in seconds. continueWithForm and mSaveFormTask multiply it by 1000, so a
     * save is posted every 120000 ms, which is two minutes.
     */
    private static final int    SAVE_DELAY                        = 120;
    /**
     * Request code for PhotoSummaryActivity. Its RESULT_OK result carries updated picture field
     * data under field_data.
     */
    private static final int    SHOW_PICTURE_LIST_REQUEST         = 1;
    /**
     * Set in continueWithForm, which uses it to check pending upload and download requests. The
     * form-definition callback also uses it to start picture downloads.
     */
    private              RestServiceHelper    mServiceHelper;
    private              Handler              mSaveFormHandler;
    /**
     * Ids of background upload and download requests. onSaveInstanceState keeps them across
     * recreation, onRestoreInstanceState turns a stored 0 back into null, and continueWithForm
     * checks whether each is still pending.
     */
    private              Long                 mUploadReqId      = null;
    private              Long                 mDownloadReqId    = null;
    /**
     * Registered while a picture download is pending, either when the definition arrives or in
     * continueWithForm. onStop and a finished download status unregister it and set it to null.
     */
    private              BroadcastReceiver    mDownloadReqReceiver;
    /**
     * Location from the latest GetLocationTask result. It is loaded again into each geofence
     * report, so the report carries the user's position.
     */
    private              Location             tempLocation;
    /**
     * Geofence report of the latest submit attempt. It is kept so the StoreEvent handler can pass
     * it to submit once a missing store has been loaded.
     */
    private              GeoFenceReport       tempGeoFenceReport;
    /**
     * Set by onDateFieldClick and read by onCreateDialog, onPrepareDialog and both picker
     * callbacks. It must be a TimestampField, because getTimestamp and setTimestamp cast it.
     */
    private              Field                selectedPickerField;
    private              FormManager          formManager;
    private              Gson                 gson;
    /**
     * Key of the saved in-progress form. It is set by restoreFormInProgress, by the downloaded
     * form in taskSucceeded and, when still null, by clearInProgressForm. The history dialogs read
     * the previous visit time and user from it.
     */
    private              FormKey              mFormKey;
    /**
     * Taken from the activityId extra, and -1 when that extra is absent. It feeds getFormId,
     * getRealFormId, getPrefKey and the timer key, and restoreFormInProgress can replace it with
     * the saved form's value.
     */
    private              int                  activityId;
    private              int                  visitId;
    /**
     * True when visitType is 2. Ad hoc forms skip the event lookup in getEventId and use the plain
     * formId as the timer key.
     */
    private              boolean              isAdHocForm;
    /**
     * True unless the isEditable extra is present and false. It decides whether fields accept
     * input and whether the submit button is shown.
     */
    private              boolean              isEditable;
    /**
     * Taken from the isFromHistory extra. Such forms get no timer in onStart, no payroll record on
     * submit, and are removed rather than saved in onDestroy.
     */
    private              boolean              isFromHistory;
    /**
     * Visit times and date as strings from the extras. emailForm prints them as given.
     */
    private              String               visitTimeIn;
    private              String               visitTimeOut;
    /**
     * Name printed as the user in the email. When it is null, the session's full name is printed
     * instead.
     */
    private              String               creator;
    private              String               visitDate;
    /**
     * Set when submitFormToServer finds no local store and asks StoreManager to load it. The
     * StoreEvent handler clears it and submits.
     */
    private              boolean              shouldSubmitAfterGettingStoreId;
    /**
     * Taken from the visitType extra. 1 uses the scheduled form repository and the store form
     * list, and 2 marks an ad hoc form. Most branches test for 1 and take the ad hoc path
     * otherwise.
     */
    private              int                  visitType;
    /**
     * Form id used for lookups and records. In mode 1 setUpViews reads it from the formId extra,
     * possibly replaced by the repository item's id; in mode 2 it reads it from visitFormId.
     */
    private              int                  formId;
    /**
     * Id returned by a successful submission that has pictures to upload. The picture records are
     * stored in PhotoPrefs under it.
     */
    private              int                  formIdForUpload;
    private              String               formName;
    /**
     * Id of the barcode field that started a scan. It is kept in instance state so
     * onActivityResult can find the field after the scanner returns.
     */
    private              int                  scanFieldId;
    /**
     * Group id sent with the form definition request. Only scheduled visits read it from the
     * extras, and the default is the group selected in the group DAO.
     */
    private              int                  selectedGroupId   = 0;
    /**
     * The form_status extra as read by continueWithForm at each start. That extra is then removed
     * from the intent, so later starts read 0.
     */
    private              int                  formStatus;
    /**
     * Id of the saved form key. Picture fields, the photo screen, the picture upload and the
     * application's in-progress key all use it.
     */
    private              long                 formKeyId;
    /**
     * Store id from the extras, or -1 when absent. Most checks use storeId > 0 to tell store
     * visits from ad hoc ones.
     */
    private              long                 storeId;
    private              long                 pausedAt;
    /**
     * Visit timer loaded from and saved to the timer DAO. It is null after a cancel or a confirmed
     * submission, and the tick listener checks for that before writing the time.
     */
    private              CounterUpTimer       counterUpTimer;
    /**
     * One field shared by the saving and upload progress dialogs, so a new dialog replaces the
     * reference to the previous one. onStop and onDestroy dismiss whichever is current.
     */
    private              ProgressDialog       progressDialog;
    private              DataStore            dataStorage;
    /**
     * Non-null after onRestoreInstanceState has rebuilt the fields. The next continueWithForm then
     * skips downloading or restoring once and resets it to null.
     */
    private              List<FieldData>      restoredFieldData;
    private              PayRoll              payRoll;
    private              TextView             timerView;
    private              TextView             titleView;
    /**
     * Fields by their data id, for callbacks that receive an id: conditions, barcode scans,
     * picture and signature results, and download broadcasts. populateFormFields rebuilds it
     * together with fieldsInOrder.
     */
    private              SparseArray<Field>   fieldsMap         = new SparseArray<>();
    /**
     * Fields in display order. Saving, validation, email and counting walk this list.
     */
    private              List<Field> fieldsInOrder = new ArrayList<>();
    /**
     * True from saveData until the save callback ends it. It is stored in instance state so
     * continueWithForm can show the spinner again after recreation.
     */
    private              boolean              savingForm;
    /**
     * When false, onDestroy neither saves nor removes the in-progress form. saveData, cancelForm,
     * the success confirmation, a finishing onSaveInstanceState and a declined definition retry
     * clear it, and a failed save sets it back to true.
     */
    private              boolean              shouldSaveWhenDestroyed = true;
    /**
     * Set in checkForEmptyField when a visible picture field is seen before any error. The submit
     * callback uploads pictures only when this is true and the mode is 1.
     */
    private              boolean              hasPictureSupport;
    /**
     * Store row from the store DAO. submitFormAsync receives it, and a null value here makes
     * submitFormToServer wait for StoreManager.
     */
    private              Store                storeObj;
    /**
     * Guard set by submit, so a second call returns early. The cancel and failure paths of
     * submission reset it to false.
     */
    private              boolean              isFromBackgroundWhenSubmitting = false;

    /**
     * This is the key under which the timer is stored in the timer DAO. With activities on, and
     * for a form that is neither ad hoc nor from history, the decimal digits of the real form id
     * and the activity id are joined and parsed. For example, real id 42 with activity 7 gives
     * 427. When the joined digits do not fit in an int, the key falls back to 0, as on the photo
     * item screen. Every load, save and clear of the timer goes through this method so they hit
     * the same key. restoreFormInProgress can change activityId, and that changes the key.
     */
    private int                 getFormIdForCounterUpTimer() {

        if ( app.getSession().areActivitiesEnabled() && !isAdHocForm && !isFromHistory ) {
            int idValue;
            try {
                idValue = Integer.parseInt( formManager.getRealFormId( formId , activityId ) + String.valueOf( activityId ) );
            } catch ( NumberFormatException e ) {
                idValue = 0;
            }
            Timber.tag( "formIdForCounterUpTimer" ).e( String.valueOf( idValue ) );
            return idValue;

        } else {
            Timber.tag( "formIdForCounterUpTimer" ).e( String.valueOf( formId ) );
            return formId;
        }
    }

    /**
     * Reloads the timer from the DAO on each onStart and attaches a listener that posts every 1000
     * ms tick to the UI thread. The first tick shows timerView, which setUpViews hid. emailForm
     * reads that visibility, so a ticking timer changes what gets emailed.
     */
    private void setupTimer ( ) {
        counterUpTimer = dataStorage.getTimerDao().getTimerObj( getFormIdForCounterUpTimer() );
        counterUpTimer.setTickListener( 1000 , tick -> runOnUiThread( ( ) -> {
            if ( timerView.getVisibility() == View.INVISIBLE ) {
                timerView.setVisibility( View.VISIBLE );
            }
            // Checked because cancelForm and confirmationDialogCallback set the timer to null
            // while a posted tick may still run.
            if ( counterUpTimer != null ) {
                timerView.setText( counterUpTimer.getHumanFriendlyTime() );
            }
        } ) );

    }

    /**
     * Does nothing when no timer has been loaded.
     */
    private void startTimer ( ) {
        if ( counterUpTimer != null ) {
            counterUpTimer.resume();
        }
    }

    /**
     * With activities enabled, each resume requests the submitted activities of the last 30 days.
     */
    @Override
    protected void onResume () {
        super.onResume();
        if ( app.getSession().areActivitiesEnabled() ) {
            requestSubmittedActivities();
        }
    }

    /**
     * Both dates are stripped to midnight and sent as yyyy-MM-dd strings: the first is 30 days
     * before now and the second is today. A resume on day D asks for D-30 through D.
     */
    private void requestSubmittedActivities ( ) {
        Calendar          calendar = Calendar.getInstance();
        final Timestamp today    = CalendarHelper.stripTime( new Timestamp( calendar.getTimeInMillis() ) );
        // The calendar is moved back only after today has been captured, so the two values differ
        // by 30 days.
        calendar.add( Calendar.DATE , -30 );
        HttpService.doWork( this
                , "LOAD_SUBMITTED_ACTIVITIES"
                , new String[]{ DateFormat.format( "yyyy-MM-dd" , CalendarHelper.stripTime( new Timestamp(
                        calendar.getTimeInMillis() ) ) )
                          .toString()
                , DateFormat.format( "yyyy-MM-dd" , today ).toString() } );
    }

    /**
     * Builds the views first, because setUpViews sets storeId, which the geofence logging below
     * needs. A store visit logs the user's distance from the store through executeGeoFenceReport,
     * without blocking the form.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        Timber.tag( TAG ).d( "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]" );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_form_details );
        dataStorage = DataStore.getInstance( app.getSession().userId );
        setUpViews();
        if ( storeId > 0 ) {
            Location lastKnownLocation = GpsPingService.getLastKnownLocation();
            if ( lastKnownLocation != null ) {
                executeGeoFenceReport( lastKnownLocation , ( int ) storeId );
            } else {
                // With no fix yet, one retry runs after 5000 ms. If there is still no location,
                // nothing is logged.
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run () {
                        Location location = GpsPingService.getLastKnownLocation();
                        if ( location != null ) {
                            executeGeoFenceReport( location , ( ( int ) storeId ) );
                        }
                    }
                } , 5000 );
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public
    void onEvent( ActivityEvent event ) {

        // Leave the form if its activity has already been submitted
        if ( event.getState() == 3 ) {
            // The submitted list is read from the local activity DAO, not from the event.
            List<Activity> submittedActivities =
                    DataStore.getInstance( SyviTorApplication.getInstance()
                                                                   .getSession().userId ).getActivityDao()
                             .getSubmittedActivities();

            // Forms opened without an activity (-1) or with activity id 0 skip the check.
            if ( activityId > 0 ) {

                boolean  isActivitySubmitted = false;
                for ( Activity activity : submittedActivities ) {
                    if ( activityId == activity.getId() ) {
                        isActivitySubmitted = true;
                        break;
                    }
                }
                if ( isActivitySubmitted ) {

                    // The dialog cannot be cancelled, so the user must confirm. Confirming clears
                    // the in-progress record and the pause preferences through
                    // clearInProgressForm, then closes the screen.
                    new AlertDialog.Builder( this , R.style.DialogTheme )
                            .setCancelable( false )
                            .setTitle( getString( R.string.value_alert_title_oops ) )
                            .setMessage( getString( R.string.activity_already_submitted ) )
                            .setPositiveButton( getString( R.string.ok ) ,
                                    ( di , which ) -> {
                                        clearInProgressForm();
                                        finish();
                                    } )
                            .create().show();
                }
            }
        }
    }

    /**
     * Runs only when the session enables form counts. The count arrives in taskSucceeded as task
     * type 150 and is shown in formCount; a failure of that task hides the view.
     */
    private
    void handleFormCount ( ) {


        if ( shouldShowFormCount() ) {
            app.formManager.getFormCount( storeId , formId );
        }
    }

    private
    Boolean shouldShowFormCount ( ) {
        return SyviTorApplication.getInstance().getSession().isFormCountEnabled();
    }

    /**
     * Reads every launch extra into fields, wires the toolbar, title and buttons, and starts the
     * form count and sales goal requests. visitType must be read before isAdHocForm and the group
     * id, and mode decides where formId comes from.
     */
    private
    void setUpViews ( ) {
        SyviTorApplication.getInstance().setVisitsInProgressPrompt( true );
        final ScrollView scrollView = ( ScrollView ) findViewById( R.id.form_scroll_view );
        // Gson instance used to read and write the pause Data JSON in the pause_time_pref
        // preferences.
        gson = new GsonBuilder().create();
        formManager = app.getFormManager();
        dataStorage = DataStore.getInstance( app.getSession().userId );

        // Returning false lets the scroll view still handle the touch; the listener only clears
        // focus from the field being edited.
        scrollView.setOnTouchListener( ( v , event ) -> {
            scrollView.clearFocus();
            return false;
        } );
        Toolbar toolbar = ( Toolbar ) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        visitType = extras.getInt( "visitType" );
        creator = extras.getString( "creator" );
        visitDate = extras.getString( "visitDate" );
        // A missing extra means the form is editable; a present extra is used as given.
        isEditable = !extras.containsKey( "isEditable" ) || extras.getBoolean( "isEditable" );
        isAdHocForm = ( visitType == 2 );
        // visitId keeps its default of 0 unless the extra is present, and getEventId treats only
        // positive values as set.
        if ( extras.containsKey( "visitId" ) ) {
            visitId = extras.getInt( "visitId" );
        }
        isFromHistory = extras.getBoolean( "isFromHistory" , false );
        if ( visitType == 1 ) {
            // Only scheduled visits read a group id; the default is the group selected in the
            // group DAO.
            selectedGroupId = extras.getInt( "groupId" , dataStorage.getGroupDao()
                                                                     .getSelectedGroup() );
        }
        // -1 marks a form with no activity. getFormIdForCounterUpTimer and getPrefKey still
        // include it when activities are on.
        activityId = extras.getInt( "activityId" , -1 );
        // Loads the static camera image counter before any picture field can use it.
        getCameraImageCounter();
        titleView = ( TextView ) findViewById( R.id.title );
        timerView = ( TextView ) findViewById( R.id.form_timer );
        // Stays hidden until the first timer tick in setupTimer makes it visible.
        timerView.setVisibility( View.INVISIBLE );
        Button saveForm = ( Button ) findViewById( R.id.form_save_exit );
        AutofitHelper saveExitAutofit = AutofitHelper.create( saveForm );
        saveExitAutofit.setEnabled( true );
        AutofitHelper emailAutofit = AutofitHelper.create( ( Button ) findViewById( R.id.form_email ) );
        emailAutofit.setEnabled( true );
        mSaveFormHandler = new Handler();
        // The button calls submitClick. The static reference is replaced each time the screen is
        // created.
        fab = ( FloatingActionButton ) findViewById( R.id.fab );
        fab.setOnClickListener( this::submitClick );
        // Read as an int with a default of -1, then widened to long. -1 fails every storeId > 0
        // check, so those checks treat it like an ad hoc visit.
        storeId = extras.getInt( "storeId" , -1 );
        // Mode 1: formId comes from the formId extra. When the matching repository holds that
        // form, the repository item's id and name replace the extra's values. The ad hoc branch
        // also makes Save and exit visible.
        if ( mode == 1 ) {
            formId = extras.getInt( "formId" );
            Log.v( "TESTLOGG" , " set FormId setUpViews (mode == AccessMode.ADD) " + formId );

            if ( visitType == 1 ) {
                if ( app.formsRepository != null ) {
                    FormSummary form = app.formsRepository.getItem( formId );
                    if ( form != null ) {
                        formId = form.id;
                        Log.v( "TESTLOGG" , " set FormId setUpViews SCHEDULED " + formId );
                        formName = form.name;
                    }
                }
            } else {
                AdHocForm form = null;
                if ( app.adHocFormsRepository != null ) {
                    form = app.adHocFormsRepository.getItem( formId );
                }
                if ( form != null ) {
                    formId = form.id;
                    Log.v( "TESTLOGG" , " set FormId setUpViews adHocForm " + formId );
                    formName = form.name;
                }
                saveForm.setVisibility( View.VISIBLE );
            }
        } else if ( mode == 2 ) {
            saveForm.setVisibility( View.INVISIBLE );
            timerView.setVisibility( View.INVISIBLE );
            formId = extras.getInt( "visitFormId" );
            Log.v( "TESTLOGG" , " set FormId setUpViews mode == AccessMode.EDIT " + formId );
            visitTimeIn = extras.getString( "visitTimeIn" );
            visitTimeOut = extras.getString( "visitTimeOut" );
            formName = extras.getString( "titleForm" );
            if ( !isEditable ) {
                fab.hide();
            }
        }
        // Falls back to the titleForm extra when no repository supplied a name.
        if ( TextUtils.isEmpty( formName ) ) {
            formName = extras.getString( "titleForm" );
        }
        // The name goes through Util.fromBbCode and is rendered as HTML. LinkMovementMethod makes
        // links inside the title clickable.
        formName = Util.fromBbCode( formName );
        titleView.setText( Html.fromHtml( formName ) );
        titleView.setClickable( true );
        titleView.setMovementMethod( LinkMovementMethod.getInstance() );

        // Registers for the FormManager task callbacks; onDestroy removes the listener.
        if ( app.getFormManager() != null ) {
            app.getFormManager().addListener( this );
        }
        handleFormCount();

        // Store visits request sales goals. A SalesGoalsEvent with state 1 then calls
        // populateSalesGoals.
        if ( storeId > 0 ) {
            HttpService.doWork( FormDetailsActivity.this , "LOAD_SALESGOALS" , storeId );
        }
    }


    /**
     * Returns the id of the visit event this form belongs to, or -1. A positive visitId wins.
     * Otherwise the EVENT_FORMS entries are scanned, with each key split on '|' into event id,
     * store id and creation millis. An entry counts when its store matches, it was created today
     * and its value's text contains formId; the last match wins. Example: key 55|12|<millis of
     * today>, with storeId 12 and a value holding formId, gives 55. Ad hoc forms return -1.
     */
    private
    int getEventId ( ) {
        int out = -1;
        if ( !isAdHocForm ) {
            if ( visitId > 0 ) {
                return visitId;
            }
            SharedPreferences        eventFormsPrefs = SyviTorApplication.getInstance()
                                                                               .getSharedPreferences( "EVENT_FORMS" , MODE_PRIVATE );
            Map<String, ?> allEntries      = eventFormsPrefs.getAll();
            for ( Map.Entry<String, ?> entry : allEntries.entrySet() ) {
                if ( ( storeId == getStoreId( entry.getKey() ) ) && ( isToday( entry.getKey() ) ) && entry.getValue()
                                                                                                          .toString()
                                                                                                          .contains( String.valueOf( formId ) ) ) {
                    out = Integer.parseInt( entry.getKey().split( "\\|" )[0] );
                }
            }
            // With no match, visitId is filled from the scheduled visit DAO, but this call still
            // returns -1. Later calls return that visitId from the first check.
            if ( out == -1 ) {
                visitId = dataStorage.getScheduledVisitDao().getScheduledVisit().visitId;
            }
            Timber.tag( "GREEN_CHECKMARK" ).d( "Form Details Activity Get Event Id visitId= " + out );
        }
        return out;
    }

    /**
     * Parses the third '|' part of an EVENT_FORMS key as epoch millis and checks it against today
     * in the device time zone. A key with fewer parts, or a part that is not a number, throws.
     */
    private
    boolean isToday ( String key ) {
        String[] prefKey       = key.split( "\\|" );
        long     eventCreateAt = Long.parseLong( prefKey[2] );
        return DateUtils.isToday( eventCreateAt );
    }

    /**
     * Parses the second '|' part of an EVENT_FORMS key as the store id; the same parsing errors
     * apply as in isToday.
     */
    private
    int getStoreId ( String key ) {
        String splitKey[] = key.split( "\\|" );
        Timber.tag( "EVENT_FORMS" ).d( "getStoreId: " + Integer.parseInt( splitKey[1] ) );
        return Integer.parseInt( splitKey[1] );
    }

    /**
     * Persists the camera counter, detaches from FormManager, and restores the submit button and
     * rotation. Unless a save, cancel or finish has already handled the form, it then decides
     * whether the in-progress record stays.
     */
    @Override
    protected
    void onDestroy ( ) {

        Timber.tag( TAG ).d( "onDestroy() called" );
        saveCameraImageCounter( cameraImagecounter );
        SyviTorApplication.picturePath = null;
        if ( app.getFormManager() != null ) {
            app.getFormManager().removeListener( this );
        }
        // fab is static, so it is enabled again here for whichever instance uses it next.
        fab.setEnabled( true );
        isFromBackgroundWhenSubmitting = false;
        enableScreenRotation();
        if ( progressDialog != null ) {
            if ( progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
        }
        if ( shouldSaveWhenDestroyed ) {
            // Copies the view values into the field data before counting, so the decision and the
            // save below see what the user typed.
            int count = updateDataFields();
            // A history form's record is removed, whatever was filled in.
            if ( isFromHistory ) {
                removeFormInProgress();
            } else {
                // At least one visible, filled, non-label answer keeps the form in progress. With
                // none, the record is removed only when the form has no picture field at all, so
                // forms with picture fields keep their records.
                if ( count > 0 ) {
                    saveFormInProgress();
                } else {
                    if ( !containsPhotos() ) {
                        removeFormInProgress();
                    }
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected
    void onPause () {
        super.onPause();
        Timber.tag( TAG ).d( "onPause() called" );
    }

    public
    void emailClick ( View v ) {
        emailForm();
    }

    /**
     * When the timer was left paused, appends one Details entry to the pause data in preferences.
     * The entry is built from the current time and the timer's last pause timestamp, and the Data
     * object is created on first use. onStart calls this at every start, so each start while
     * paused adds one more entry.
     */
    private
    void setUpVisitCounter ( ) {
        Data dataFromPref = getDataFromPref();
        if ( counterUpTimer != null && counterUpTimer.isPaused() ) {
            long endDate = System.currentTimeMillis();
            Details details = new Details( endDate , counterUpTimer.getLastPauseTimestamp() );
            if ( dataFromPref == null ) {
                dataFromPref = new Data();
                List<Details> list = new ArrayList<>();
                list.add( details );
                dataFromPref.setDetailsList( list );
            } else {
                List<Details> list = dataFromPref.getDetailsList();
                list.add( details );
                dataFromPref.setDetailsList( list );
            }
            savePauseDataToPref( dataFromPref );
        }
    }

    /**
     * Called from onStart. It shows the saving spinner again after recreation and restarts
     * autosave. It loads or restores the form once per launch intent, resumes tracking of upload
     * and download requests, refreshes drawn fields, and marks this form as the application's form
     * in progress.
     */
    private
    void continueWithForm ( ) {

        Timber.tag( TAG ).d( "onResume() called" );
        if ( !isFinishing() ) {
            if ( savingForm ) {
                progressDialog = new ProgressDialog( this );
                progressDialog.setMessage( getString( R.string.please_wait ) );
                progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                progressDialog.setCancelable( false );
                progressDialog.show();
            }
        }
        // Removing before posting keeps exactly one autosave pending, however many times the
        // screen starts.
        if ( mode == 1 ) {
            mSaveFormHandler.removeCallbacks( mSaveFormTask );
            mSaveFormHandler.postDelayed( mSaveFormTask , SAVE_DELAY * 1000 );
        }
        // form_status is removed from the intent after it is read, so a later start reads 0 and
        // does neither a download nor a restore. extras is then re-read so it no longer holds the
        // key.
        formStatus = extras.getInt( "form_status" );
        getIntent().removeExtra( "form_status" );
        extras = getIntent().getExtras();

        // Set by onRestoreInstanceState, which has already rebuilt the fields from saved data; it
        // is consumed once here.
        if ( restoredFieldData != null ) {
            restoredFieldData = null;
        } else {
            if ( formStatus == FORM_STATUS_START ) {
                // A fresh form with an activity first tells the server that the activity has
                // started, then requests the definition.
                if ( app.getSession().areActivitiesEnabled() && activityId != -1 ) {
                    HttpService.doWork( this , "START_ACTIVITY" , activityId );
                }
                downloadForm();
            } else if ( formStatus == FORM_STATUS_IN_PROGRESS ) {
                restoreFormInProgress();
            }
        }
        mServiceHelper = RestServiceHelper.getInstance( getApplicationContext() );


        // An upload id survives recreation. If the request ended while the screen was gone, the
        // form is cleared and, without payroll, the success dialog is shown.
        if ( mUploadReqId != null ) {
            if ( mServiceHelper.isRequestPending( mUploadReqId ) ) {
                startUploadProgress();
            } else {
                mUploadReqId = null;
                clearInProgressForm();
                if ( !app.getSession().isPayrollEnabled() ) {
                    showSuccessSubmitFormDialog();
                }
            }
        }
        // A still pending download gets a new receiver, since onStop unregistered the old one, and
        // a finished download drops its id. In both cases the results the helper holds for this
        // formKeyId are then applied to their picture fields.
        if ( mDownloadReqId != null ) {
            if ( mServiceHelper.isRequestPending( mDownloadReqId ) ) {
                IntentFilter filter = new IntentFilter( "GET_PICTURE_REQUEST_RESULT" );
                mDownloadReqReceiver = new DownloadReceiver();
                ContextCompat.registerReceiver( this , mDownloadReqReceiver , filter ,
                        ContextCompat.RECEIVER_NOT_EXPORTED );
            } else {
                mDownloadReqId = null;
            }
            for ( PictureItem item : mServiceHelper.getUploadPicturesResult( formKeyId ) ) {
                // fieldsMap must contain each result's field id, and that field must be a
                // PictureField, for the cast and the update to work.
                PictureField field = (PictureField) fieldsMap.get( item.getFieldId() );
                field.updatePictureRecord( item );
                field.refreshThumbnails();
            }
        }

        // Signature and informational picture fields redraw, as in onConfigurationChanged.
        for ( Field field : fieldsInOrder ) {
            if ( field instanceof SignatureField ) {
                ( (SignatureField) field ).refresh();
            }
            if ( field instanceof InformationalPictureField ) {
                ( (InformationalPictureField) field ).refresh();
            }
        }
        // Set last, after a restore may have changed formKeyId. onStop clears it again while the
        // screen is stopped.
        SyviTorApplication.getInstance().setInProgressFormKey( formKeyId );
    }

    /**
     * continueWithForm runs first so the fields and the form key exist; the timer is then loaded
     * and resumed for forms not from history.
     */
    @Override
    protected
    void onStart ( ) {
        super.onStart();
        continueWithForm();
        if ( !isFromHistory ) {
            setupTimer();
            // Must follow setupTimer, because it reads the paused state of the freshly loaded
            // timer.
            setUpVisitCounter();

            if ( app.getSession().isPayrollEnabled() ) {
                // A payroll timer left paused asks whether to resume. Yes unpauses, records a lap
                // as the time-in and resumes the timer; no saves and leaves through saveData.
                if ( counterUpTimer.isPaused() ) {
                    DialogUtils.showWarningDialog( this , getString( R.string.reminder ) ,
                            getString( R.string.payroll_time_out_warning_message ) ,
                            getString( R.string.yes ) , getString( R.string.no ) , new DialogUtils.AlertDialogCallBack() {
                                @Override
                                public
                                void onPositiveButtonClick ( ) {
                                    counterUpTimer.setPaused( false );
                                    counterUpTimer.lap();
                                    startTimer();
                                }

                                @Override
                                public
                                void onNegativeButtonClick ( ) {
                                    saveData( false );
                                }
                            } );
                } else {
                    startTimer();
                }
            } else {
                startTimer();
            }
        } else {
            // History forms get no timer, and a read-only one also hides the submit button.
            if ( !isEditable ) {
                fab.hide();
            }
        }
        // A positive event id is saved in the scheduled visit DAO at every start. The -1 returned
        // for ad hoc or unmatched forms saves nothing.
        int eventId = getEventId();
        if ( eventId > 0 ) {
            dataStorage.getScheduledVisitDao().saveVisitId( eventId );
        }
    }

    @Override
    protected
    void onStop ( ) {
        super.onStop();
        if ( progressDialog != null ) {
            if ( progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
        }
        // The in-progress key is cleared while stopped, unless a newer form screen has set its
        // own. continueWithForm sets it again at its end.
        if ( SyviTorApplication.getInstance().getInProgressFormKey() == formKeyId ) {
            SyviTorApplication.getInstance().setInProgressFormKey( 0 );
        }
        // Autosave stops while the screen is not visible. continueWithForm schedules it again in
        // mode 1.
        mSaveFormHandler.removeCallbacks( mSaveFormTask );
        if ( mDownloadReqReceiver != null ) {
            unregisterReceiver( mDownloadReqReceiver );
            mDownloadReqReceiver = null;
        }
        if ( counterUpTimer != null ) {
            dataStorage.getTimerDao()
                       .saveTimerObj( getFormIdForCounterUpTimer() , counterUpTimer );
        }
    }

    /**
     * Saves the request ids, the scan field, the saving flag and the form key in the bundle. The
     * timer goes to its DAO and the field values go to the CurrentFormData singleton rather than
     * the bundle; onRestoreInstanceState reads them back from there.
     */
    @Override
    protected
    void onSaveInstanceState ( Bundle savedInstanceState ) {
        super.onSaveInstanceState( savedInstanceState );
        Timber.tag( TAG ).d( "onSaveInstanceState() called with: savedInstanceState = [" + savedInstanceState + "]" );
        // A finishing screen is not recreated, so onDestroy is told not to save again.
        if ( isFinishing() ) {
            shouldSaveWhenDestroyed = false;
        }
        if ( mUploadReqId != null ) {
            savedInstanceState.putLong( "upload_request_id" , mUploadReqId.longValue() );
        }
        if ( mDownloadReqId != null ) {
            savedInstanceState.putLong( "download_request_id" , mDownloadReqId.longValue() );
        }
        savedInstanceState.putInt( "scanFieldId" , scanFieldId );
        savedInstanceState.putBoolean( "SAVING_FORM" , savingForm );
        savedInstanceState.putLong( "form_key_id" , formKeyId );
        savedInstanceState.putLong( "form_key" , formId );
        dataStorage.getTimerDao().saveTimerObj( getFormIdForCounterUpTimer() , counterUpTimer );
        // Each field first copies its view value into its data, so the snapshot matches the
        // screen.
        ArrayList<FieldData> fields = new ArrayList<>();
        for ( Field field : fieldsInOrder ) {
            field.updateFieldData();
            FieldData fieldData = field.getFieldData();
            fields.add( fieldData );
        }
        CurrentFormData.getInstance().setData( fields );
        // Store visits in mode 1 also save the in-progress record. An ad hoc form with storeId -1
        // also passes storeId != 0.
        if ( storeId != 0 && mode == 1 ) {
            saveFormInProgress();
        }
    }

    /**
     * Android calls this after onStart, so the continueWithForm of this start has already run. The
     * fields rebuilt here come from the CurrentFormData singleton, and restoredFieldData stays set
     * so the next start skips loading once.
     */
    @Override
    protected
    void onRestoreInstanceState ( Bundle savedInstanceState ) {

        Timber.tag( TAG ).d( "onRestoreInstanceState() called with: savedInstanceState = [" + savedInstanceState + "]" );
        super.onRestoreInstanceState( savedInstanceState );
        // A stored 0 is mapped back to null, the value that means no request.
        if ( savedInstanceState.containsKey( "upload_request_id" ) ) {
            mUploadReqId = savedInstanceState.getLong( "upload_request_id" );
            if ( mUploadReqId.longValue() == 0 ) {
                mUploadReqId = null;
            }
        }
        if ( savedInstanceState.containsKey( "download_request_id" ) ) {
            mDownloadReqId = savedInstanceState.getLong( "download_request_id" );
            if ( mDownloadReqId.longValue() == 0 ) {
                mDownloadReqId = null;
            }
        }
        if ( savedInstanceState.containsKey( "scanFieldId" ) ) {
            scanFieldId = savedInstanceState.getInt( "scanFieldId" );
        }
        savingForm = savedInstanceState.getBoolean( "SAVING_FORM" , false );
        // The timer is reloaded from its DAO under the current key, which is where
        // onSaveInstanceState saved it.
        counterUpTimer = dataStorage.getTimerDao().getTimerObj( getFormIdForCounterUpTimer() );
        formKeyId = savedInstanceState.getLong( "form_key_id" );
        SyviTorApplication.getInstance().setInProgressFormKey( formKeyId );
        ArrayList<FieldData> fields = CurrentFormData.getInstance().getData();
        restoredFieldData = new ArrayList<>();
        if ( fields != null ) {
            restoredFieldData.addAll( fields );
        }
        // The list is sorted by FieldData's own ordering before the views are rebuilt. With no
        // snapshot the list is empty and the form shows no fields.
        Collections.sort( restoredFieldData );
        populateFormFields( restoredFieldData , false );
    }

    /**
     * Autosave task: while storeId != 0 it saves and posts itself again every SAVE_DELAY seconds.
     * A storeId of -1 from a missing extra keeps it running too, and onStop removes it.
     */
    private
    Runnable mSaveFormTask   = new Runnable()
    {
        @Override
        public
        void run ( ) {
            if ( storeId != 0 ) {
                saveFormInProgress();
                mSaveFormHandler.postDelayed( mSaveFormTask , SAVE_DELAY * 1000 );
            }

        }
    };

    /**
     * Collects every field's data, adding each CheckBoxGroup or RadioButtonGroup's option records
     * right after the group's own record, and hands the list to FormManager to write
     * asynchronously. Store visits pass the store id and others pass null, and the form id goes
     * through getFormId with activityId. The data is read without calling updateFieldData. The
     * title progress shown here is hidden by the task type 2 callbacks.
     */
    private
    void saveFormInProgress ( ) {
        setTitleProgressBarVisibility( true );
        List<FieldData> fields = new ArrayList<>();
        for ( Field field : fieldsInOrder ) {
            FieldData fieldData = field.getFieldData();
            fields.add( fieldData );
            if ( ( fieldData.getType().equals( "CheckBoxGroup" ) ) || ( fieldData.getType()
                                                                                 .equals( "RadioButtonGroup" ) ) ) {
                fields.addAll( ( (MultiSelectData) fieldData ).getOptionsList() );
            }
        }

        if ( app.getFormManager() != null ) {
            FormManager mFormManager      = app.getFormManager();
            int         activityFormId    = mFormManager.getFormId( formId , activityId );
            mFormManager.updateFormRecordsAsync( storeId > 0 ? ( int ) storeId : null ,
                    activityFormId , fields );
        }
    }

    /**
     * Looks up the saved form key: by store and activity form id for scheduled visits, or by form
     * id for ad hoc ones. It then loads the key's records and adopts the saved key id and activity
     * id, which also changes the timer key. A form without saved records is downloaded instead.
     */
    private
    void restoreFormInProgress ( ) {
        populateSalesGoals();
        Form mForm = null;
        if ( app.getFormManager() != null ) {

            FormManager mFormManager = app.getFormManager();
            if ( visitType == 1 ) {
                mFormKey = app.getFormManager()
                              .retrieveFormKeyInProgress( app.getSession().orgId
                                      , app.getSession().userId , ( int ) storeId , mFormManager.getFormId( formId
                                              , activityId ) );
            } else {
                mFormKey = app.getFormManager()
                              .retriveAdhocFormKeyInPrgoress( app.getSession().orgId , app.getSession().userId , formId );
            }
            mForm = app.getFormManager().getFormInProgressKeyVale( mFormKey );
        }
        if ( mForm != null ) {
            formKeyId = mForm.getKey().getId();
            activityId = mForm.getKey().getActivityId();
            SyviTorApplication.getInstance().setInProgressFormKey( formKeyId );
        }
        if ( mForm != null && mForm.getRecords().size() > 0 ) {
            populateFormFields( mForm.getRecords() , false );
        } else {
            downloadForm();
        }
    }

    /**
     * Shows the blocking GET_FORM_DIALOG_ID spinner and requests the definition for the current
     * mode, visit type, form, group, activity, store and visit. The result arrives as task type
     * 27, which builds the fields and removes the spinner; a failure offers a retry.
     */
    public
    void downloadForm ( ) {
        showDialog( GET_FORM_DIALOG_ID );
        app.formManager.getFormDefinitionAsync( mode , visitType , formId , selectedGroupId ,
                activityId , DataStore.getInstance( SyviTorApplication.getInstance().getSession().userId )
                                      .getStoreDao()
                                      .getStore( ( int ) storeId ) , visitId );
    }

    /**
     * Fills salesGoalsContainer for scheduled visits in mode 1 when the static permission flag
     * allows it. It adds a title, a last-updated line when the first record's date is not 0, one
     * item per goal and a footer title. A null list returns before the container is cleared, while
     * an exception leaves the list null, so the container is only cleared.
     */
    private
    void populateSalesGoals ( ) {
        if ( ( visitType == 1 ) && ( Session.PERMISSION_VIEW_SALES_GOALS ) && ( mode == 1 ) ) {
            List<SalesGoals> salesGoalsRecords = null;
            try {
                salesGoalsRecords = DataStore.getInstance( SyviTorApplication.getInstance()
                                                                                   .getSession().userId )
                                             .getSalesGoalsDao()
                                             .getSalesGoals( ( int ) storeId );
                if ( salesGoalsRecords == null ) {
                    return;
                }
            } catch ( Throwable throwable ) {
            }
            LinearLayout sgContainer = ( LinearLayout ) findViewById( R.id.salesGoalsContainer );
            sgContainer.removeAllViews();
            if ( salesGoalsRecords != null && salesGoalsRecords.size() > 0 ) {

                final LayoutInflater inflater = ( LayoutInflater ) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                LinearLayout titleView = ( LinearLayout ) inflater.inflate( R.layout.form_details_title ,
                        null , false );
                TextView titleText = ( TextView ) titleView.findViewById( R.id.titleText );
                titleText.setText( R.string.form_details_sales_goals_title );
                sgContainer.addView( titleView );

                // Only the first record's date is shown, as the date for the whole list.
                long lastUpdatedDate = salesGoalsRecords.get( 0 ).getLastUpdatedDate();
                if ( lastUpdatedDate != 0 ) {
                    LinearLayout sgInformationLayout = ( LinearLayout ) inflater.inflate( R.layout.form_details_sales_goals_information ,
                            null , false );
                    java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat( this );
                    TextView textView = ( TextView ) sgInformationLayout.findViewById( R.id.salesGoalsInformationText );
                    textView.setText( getString( R.string.form_details_sales_goals_last_updated ) + " " + dateFormat
                            .format( lastUpdatedDate ) );
                    sgContainer.addView( sgInformationLayout );
                }

                // An explicit iterator is used so hasNext can mark the last item.
                for ( Iterator<SalesGoals> iter = salesGoalsRecords.iterator(); ( iter.hasNext() ); ) {
                    SalesGoals salesGoals = iter.next();
                    LinearLayout itemView = ( LinearLayout ) inflater.inflate( R.layout.form_details_sales_goal_item ,
                            null , false );
                    TextView goalName = ( TextView ) itemView.findViewById( R.id.goalNameText );
                    goalName.setText( salesGoals.getHeader() );
                    TextView thisMonthText = ( TextView ) itemView.findViewById( R.id.thisMonthText );
                    // The this-month line shows when either a goal or an actual exists for the
                    // current month.
                    if ( salesGoals.doesCurrentMonthGoalExist() || salesGoals.doesCurrentMonthActualExist() ) {
                        thisMonthText.setVisibility( View.VISIBLE );
                        thisMonthText
                                .setText( getString( R.string.form_details_sales_goal_line1 ) + " " + salesGoals.getCurrentMonthData() );
                    } else {
                        thisMonthText.setVisibility( View.GONE );
                    }
                    TextView lastMonthText = ( TextView ) itemView.findViewById( R.id.lastMonthText );
                    // The last-month line shows only when the previous period is enabled and a
                    // previous goal or actual exists.
                    if ( ( !salesGoals.isShowPreviousPeriod() ) || ( ( !salesGoals.isDoesPreviousMonthGoalExist() )
                            && ( !salesGoals.doesPreviousMonthActualExist() ) ) ) {
                        lastMonthText.setVisibility( View.GONE );
                    } else {
                        lastMonthText.setVisibility( View.VISIBLE );
                        lastMonthText
                                .setText( getString( R.string.form_details_sales_goal_line2 ) + " " + salesGoals.getLastMonthData() );
                    }
                    // An item with neither line is still added to the container, but hidden.
                    if ( thisMonthText.getVisibility() != View.VISIBLE && lastMonthText
                            .getVisibility() != View.VISIBLE ) {
                        itemView.setVisibility( View.GONE );
                    }
                    // The last item drops its separator and gets 20 px of bottom padding.
                    if ( !iter.hasNext() ) {
                        View view = itemView.findViewById( R.id.separator );
                        view.setVisibility( View.GONE );
                        itemView.setPadding( 0 , 0 , 0 , 20 );
                    }
                    sgContainer.addView( itemView );
                }
                LinearLayout footerView = ( LinearLayout ) inflater.inflate( R.layout.form_details_title , null ,
                        false );
                TextView footerText = ( TextView ) footerView.findViewById( R.id.titleText );
                footerText.setText( app.getString( R.string.form_details_visit_form_title ) );
                sgContainer.addView( footerView );
            }
        }
    }

    /*- Dynamically add fields to the scroll view container using the passed array of
        dbObjects. The type (text, boolean etc) is determined from the type field of
        the array item. */

    private
    void populateFormFields ( List<FieldData> fields , boolean isDownloaded ) {
        // Rebuilds the whole form: the old views, fieldsInOrder and fieldsMap are cleared, so
        // calling this twice leaves one copy of each field.
        LinearLayout form = ( LinearLayout ) findViewById( R.id.fieldsContainer );
        form.removeAllViews();
        fieldsInOrder.clear();
        fieldsMap.clear();
        if ( isEditable ) {
            fab.show();
        } else {
            fab.hide();
        }
        // FormPresenter turns each FieldData into a Field bound to formKeyId; isEditable then
        // decides in initialize whether the field accepts input.
        List<Field> formFields = FormPresenter.getFormFields( this , fields , formKeyId );
        for ( Field field : formFields ) {
            field.initialize( isEditable );
            field.setConditionListener( this );
            fieldsInOrder.add( field );
            // Fields are keyed by data id, so a duplicate id leaves only the later field in the
            // map.
            fieldsMap.put( field.getFieldData().getId() , field );
            List<View> views = field.getViews();
            for ( View view : views ) {
                form.addView( view );
            }
        }

        // Conditions are evaluated only after every field exists, because a condition can call
        // onConditionChanged for a field later in the list.
        for ( Field field : fieldsInOrder ) {
            field.checkConditions();
        }
        // For a freshly downloaded form in mode 2, the visibility right after the conditions are
        // applied is stored as the initial visibility. submitClick and checkForEmptyField compare
        // against it.
        if ( mode == 2 && isDownloaded ) {
            for ( Field field : fieldsInOrder ) {
                FieldData fieldData = field.getFieldData();
                fieldData.setInitiallyVisible( field.isVisible() );
            }
        }
        // An empty view 80 dp tall ends the list, for example 240 px at density 3, leaving that
        // much space below the last field.
        View endView = new View( this );
        int  pixelsMargin = ( int ) TypedValue
                .applyDimension( TypedValue.COMPLEX_UNIT_DIP , 80 , getResources().getDisplayMetrics() );
        LinearLayout.LayoutParams sbLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT , pixelsMargin );
        endView.setLayoutParams( sbLayoutParams );
        form.addView( endView );
    }

    /**
     * Uses GONE so a hidden field takes no space. The id must be in fieldsMap, which
     * populateFormFields fills before it evaluates any condition.
     */
    @Override
    public
    void onConditionChanged ( int fieldId , boolean visible ) {
        Field field = fieldsMap.get( fieldId );
        field.setVisibility( visible ? View.VISIBLE : View.GONE );
    }

    /**
     * Called for configuration changes the activity handles itself. Focus moves to the root
     * layout, and signature and informational picture fields are refreshed.
     */
    @Override
    public
    void onConfigurationChanged ( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        Timber.tag( TAG ).d( "onConfigurationChanged() called with: newConfig = [" + newConfig + "]" );

        LinearLayout form = ( LinearLayout ) findViewById( R.id.my_layout );
        form.requestFocus();

        for ( Field field : fieldsInOrder ) {
            if ( field instanceof SignatureField ) {
                ( (SignatureField) field ).refresh();
            }
            if ( field instanceof InformationalPictureField ) {
                ( (InformationalPictureField) field ).refresh();
            }
        }

    }

    /**
     * Click handler for date fields; the view's tag holds the Field. For TimeStamp and DatePicker
     * fields, date format 1 opens the time picker, 2 the date picker and 3 the combined dialog;
     * any other value opens nothing.
     */
    public
    void onDateFieldClick ( View v ) {
        Field field = ( Field ) v.getTag();
        String            fieldType       = field.getFieldData().getType();
        if ( fieldType.equals( "TimeStamp" ) || fieldType.equals( "DatePicker" ) ) {
            selectedPickerField = field;
            int dateFormat = ( ( TimeStampData ) field.getFieldData() ).getDateFormat();
            switch ( dateFormat ) {
                case 1:
                    showDialog( TIME_PICKER_DIALOG_ID );
                    break;

                case 2:
                    showDialog( DATE_PICKER_DIALOG_ID );
                    break;

                case 3:
                    showDialog( DATE_TIME_PICKER_DIALOG_ID );
                    break;
            }
        }
    }

    /**
     * Managed dialogs can be reused, so each show resets the picker to the field's current value,
     * or to now when the field is empty. The combined dialog is not reset here.
     */
    @Override
    protected
    void onPrepareDialog ( int id , Dialog dialog ) {
        super.onPrepareDialog( id , dialog );
        Calendar dateTime = Calendar.getInstance();
        Timestamp timestamp;
        switch ( id ) {
            case DATE_PICKER_DIALOG_ID:
                timestamp = getTimestamp( selectedPickerField );
                dateTime.setTimeInMillis( timestamp.getTime() );
                ( ( DatePickerDialog ) dialog ).updateDate( dateTime.get( Calendar.YEAR ) ,
                        dateTime.get( Calendar.MONTH ) , dateTime.get( Calendar.DAY_OF_MONTH ) );
                break;
            case TIME_PICKER_DIALOG_ID:
                timestamp = getTimestamp( selectedPickerField );
                dateTime.setTimeInMillis( timestamp.getTime() );
                ( ( TimePickerDialog ) dialog ).updateTime( dateTime.get( Calendar.HOUR_OF_DAY ) ,
                        dateTime.get( Calendar.MINUTE ) );
                break;
        }
    }

    /**
     * The three progress dialogs return at once without a dismiss listener and stay cached until
     * the task callbacks call removeDialog. The pickers and the combined dialog are removed on
     * dismiss, so each opening builds a new one.
     */
    @Override
    protected
    Dialog onCreateDialog ( final int id ) {
        super.onCreateDialog( id );
        Calendar dateTime = Calendar.getInstance();
        Dialog   dialog   = null;
        switch ( id ) {
            case DATE_PICKER_DIALOG_ID:
                Timestamp timestamp = getTimestamp( selectedPickerField );
                dateTime.setTimeInMillis( timestamp.getTime() );
                dialog = new DatePickerDialog( this , ( view , year , monthOfYear , dayOfMonth ) -> datePickerCallback( year , monthOfYear , dayOfMonth ) ,
                        dateTime.get( Calendar.YEAR ) , dateTime.get( Calendar.MONTH ) , dateTime.get( Calendar.DAY_OF_MONTH ) );
                break;

            case TIME_PICKER_DIALOG_ID:
                timestamp = getTimestamp( selectedPickerField );
                dateTime.setTimeInMillis( timestamp.getTime() );
                dialog = new TimePickerDialog( this , ( view , hourOfDay , minute ) -> timePickerCallback( hourOfDay , minute ) , dateTime
                        .get( Calendar.HOUR_OF_DAY ) , dateTime.get( Calendar.MINUTE ) , false );
                break;

            case DATE_TIME_PICKER_DIALOG_ID:
                dialog = new Dialog( this );
                dialog.setContentView( R.layout.date_time_picker );
                // Cancelling the combined dialog removes it as well, so the next opening starts
                // fresh.
                dialog.setOnCancelListener( di -> FormDetailsActivity.this.removeDialog( id ) );
                break;
            case GEOFENCE_REPORT_DIALOG_ID:

                ProgressDialog locationUpdateDialog = new ProgressDialog( this );
                locationUpdateDialog.setCanceledOnTouchOutside( false );
                String submitDialogMessage = getString( R.string.task_working_message , getString( R.string
                        .submitting_form_message ) );
                locationUpdateDialog.setMessage( submitDialogMessage );
                locationUpdateDialog.setIndeterminate( true );
                locationUpdateDialog.setCancelable( false );
                return locationUpdateDialog;
            case SUBMIT_FROM_DIALOG_ID:
                ProgressDialog submitDialog = new ProgressDialog( this );
                submitDialog.setCanceledOnTouchOutside( false );
                String submitDialogMessage1 = getString( R.string.task_working_message , getString( R.string
                        .submitting_form_message ) );
                submitDialog.setMessage( submitDialogMessage1 );
                submitDialog.setIndeterminate( true );
                submitDialog.setCancelable( false );
                return submitDialog;
            case GET_FORM_DIALOG_ID:
                ProgressDialog getFormDef = new ProgressDialog( this );
                getFormDef.setCanceledOnTouchOutside( false );
                String pleaseWaitMessage = getString( R.string.please_wait );
                getFormDef.setMessage( pleaseWaitMessage );
                getFormDef.setIndeterminate( true );
                getFormDef.setCancelable( false );
                return getFormDef;
            default:
                break;
        }
        if ( dialog != null ) {
            dialog.setOnDismissListener( di -> removeDialog( id ) );
        }
        return dialog;
    }

    /**
     * Builds the date in a UTC calendar. set(year, month, day) keeps the current time of day, so
     * picking the 5th stores the 5th at the present UTC hour and minute. monthOfYear is 0-based,
     * as Calendar expects.
     */
    public
    void datePickerCallback ( int year , int monthOfYear , int dayOfMonth ) {
        Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
        calendar.set( year , monthOfYear , dayOfMonth );
        Timestamp timestamp = new Timestamp( calendar.getTimeInMillis() );
        setTimestamp( selectedPickerField , timestamp );
    }

    /**
     * Changes only the hour and minute of the field's current timestamp, or of now when the field
     * is empty. The date and seconds are kept, and the deprecated setters use the device time
     * zone.
     */
    public
    void timePickerCallback ( int hourOfDay , int minute ) {
        Timestamp timestamp = getTimestamp( selectedPickerField );
        timestamp.setHours( hourOfDay );
        timestamp.setMinutes( minute );
        setTimestamp( selectedPickerField , timestamp );
    }

    /**
     * Empty fields default to the current time, so the pickers open on now.
     */
    private
    Timestamp getTimestamp ( Field field ) {
        return ( field.isFilledOut() ) ? ( ( TimestampField ) field ).getTimestamp() : new Timestamp( System
                .currentTimeMillis() );
    }

    private
    void setTimestamp ( Field field , Timestamp timestamp ) {
        ( ( TimestampField ) field ).setTimestamp( timestamp );
    }

    /**
     * Offers save, pause and cancel, with cancel as the third entry.
     */
    public
    void saveExitClick ( View v ) {
        showAlertDialogButtonClicked( R.string.cancel );
    }

    /**
     * Shows a three-item list. 0 saves and leaves, 1 saves and then pauses the timer, and 2 clears
     * the paused flag and closes the list. The caller supplies the third label.
     */
    public
    void showAlertDialogButtonClicked ( final int thirdOption ) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( this );
        CharSequence optionsList[] = new CharSequence[]{
                getString( R.string.save )
                , getString( R.string.pause )
                , getString( thirdOption )
        };
        builder.setItems( optionsList , ( dialog , which ) -> {
            switch ( which ) {
                case 0:
                    // The paused flag is cleared after saveData has started the save.
                    saveData( false );
                    counterUpTimer.setPaused( false );
                    break;

                case 1:
                    //pause
                    if ( app.getSession().isPayrollEnabled() ) {
                        // With payroll on, the first two pauses ask for confirmation. A confirmed
                        // pause saves, counts the pause, marks the timer paused, stops it and
                        // records a lap as the time-out. From the third attempt on, a max-attempts
                        // warning appears and the counter still grows.
                        if ( counterUpTimer.getPauseCounter() < 2 ) {
                            DialogUtils.showWarningDialog( this , getString( R.string.reminder ) ,
                                    getString( R.string.payroll_time_in_warning_message ) ,
                                    getString( R.string.yes ) , getString( R.string.no ) , new DialogUtils.AlertDialogCallBack() {
                                        @Override
                                        public
                                        void onPositiveButtonClick ( ) {
                                            saveData( true );
                                            counterUpTimer.increasePauseCounter();
                                            counterUpTimer.setPaused( true );
                                            counterUpTimer.pause();
                                            counterUpTimer.lap();
                                        }

                                        @Override
                                        public
                                        void onNegativeButtonClick ( ) {
                                            dialog.dismiss();
                                        }
                                    } );
                        } else {
                            DialogUtils.showWarningDialog( this , getString( R.string.oups_text ) ,
                                    getString( R.string.payroll_max_atempts ) ,
                                    getString( R.string.ok ) , di -> {
                                        counterUpTimer.increasePauseCounter();
                                        di.dismiss();
                                    } );
                        }
                    } else {
                        // Without payroll, a pause needs no confirmation and has no limit.
                        saveData( true );
                        counterUpTimer.setPaused( true );
                        counterUpTimer.pause();
                        counterUpTimer.lap();
                    }
                    break;
                case 2:
                    counterUpTimer.setPaused( false );
                    dialog.dismiss();
                    break;
            }
        } );
        builder.create().show();

    }

    /**
     * Shows a blocking spinner and turns off the save in onDestroy. With at least one counted
     * answer, the form is saved and a result for the form list is set; dismissSavingFormDialog,
     * called from the save callback, then dismisses the spinner and finishes the screen. With no
     * counted answer, the record is removed, the result is canceled and the screen finishes at
     * once.
     */
    private
    void saveData ( boolean isPaused ) {
        progressDialog = new ProgressDialog( this );
        progressDialog.setMessage( getString( R.string.please_wait ) );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progressDialog.setCancelable( false );
        progressDialog.show();
        savingForm = true;
        shouldSaveWhenDestroyed = false;
        int count = updateDataFields();
        if ( count > 0 ) {
            Intent mIntent;
            if ( visitType == 1 ) {
                mIntent = new Intent( this , StoreFormListActivity.class );
                if ( storeId > 0 ) {
                    mIntent.putExtra( "storeId" , ( int ) storeId );
                }
            } else {
                mIntent = new Intent( this , AdHocFormListActivity.class );
            }
            saveFormInProgress();
            mIntent.putExtra( "formId" , formId );
            mIntent.putExtra( "formName" , formName );
            mIntent.putExtra( "form_status" , FORM_STATUS_IN_PROGRESS );
            mIntent.putExtra( "hasChanged" , false );
            setResult( RESULT_OK , mIntent );
        } else {
            removeFormInProgress();
            setResult( RESULT_CANCELED );
            dismissSavingFormDialog();
        }
    }

    /**
     * Builds a preference key from the prefix, formId, '/' and storeId, plus '/' and activityId
     * when the static activities flag is set. Example: prefix start_visit_at, form 42, store 12
     * and activity 7 give start_visit_at42/12/7. An ad hoc form has store -1.
     */
    private
    String getPrefKey ( String startVisitKey ) {
        StringBuilder key = new StringBuilder( startVisitKey );
        key.append( formId );
        key.append( "/" );
        key.append( storeId );
        if ( Session.ACTIVITIES_ENABLED ) {
            key.append( "/" );
            key.append( activityId );
        }
        return key.toString();
    }

    /**
     * Stores a long under the key in pause_time_pref; apply writes it in the background.
     */
    private
    void saveTimeToPref ( String key , long time ) {
        SharedPreferences prefs  = app.getSharedPreferences( "pause_time_pref" , 0 );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong( key , time );
        editor.apply();
    }

    /**
     * Returns 0 when the key is missing.
     */
    private
    long getTimeFromPref ( String key ) {
        SharedPreferences prefs = app.getSharedPreferences( "pause_time_pref" , 0 );
        return prefs.getLong( key , 0 );
    }

    /**
     * Reads the pause Data JSON under this form's key, or returns null when none was saved.
     */
    private
    Data getDataFromPref ( ) {
        SharedPreferences prefs   = app.getSharedPreferences( "pause_time_pref" , 0 );
        String            jsonIn  = prefs.getString( getPrefKey( "pause_start_server_obj" ) , null );
        if ( jsonIn != null ) {
            Data dataObj = gson.fromJson( jsonIn , Data.class );
            return dataObj;
        } else {
            return null;
        }
    }

    /**
     * Overwrites the pause Data JSON under this form's key.
     */
    private
    void savePauseDataToPref ( Data dataObj ) {
        SharedPreferences.Editor editor = app.getSharedPreferences( "pause_time_pref" , 0 ).edit();
        String json = gson.toJson( dataObj );
        editor.putString( getPrefKey( "pause_start_server_obj" ) , json );
        editor.apply();
    }

    /**
     * True when any field is a picture field, visible or not.
     */
    private
    boolean containsPhotos ( ) {
        for ( Field field : fieldsInOrder ) {
            if ( field instanceof PictureField ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies each field's view value into its data, then counts the visible, filled fields that
     * are not SectionLabel, WorkflowField, TextLabel or InformationText. Hidden fields are updated
     * but not counted. Example: a filled visible text field, a filled label and a filled hidden
     * field give 1.
     */
    private
    int updateDataFields ( ) {
        int count = 0;
        for ( Field field : fieldsInOrder ) {
            field.updateFieldData();
            FieldData fieldData = field.getFieldData();
            if ( !field.isVisible() ) {
                continue;
            }
            boolean filledOut = field.isFilledOut();
            if ( filledOut ) {
                if ( ( !fieldData.getType().equalsIgnoreCase( "SectionLabel" ) ) && ( !fieldData
                        .getType()
                        .equalsIgnoreCase( "WorkflowField" ) ) && ( !fieldData.getType()
                                                                             .equalsIgnoreCase( "TextLabel" ) ) && ( !fieldData
                        .getType()
                        .equalsIgnoreCase( "InformationText" ) ) ) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Disables the button and locks rotation at once, then posts the rest to the view's queue so
     * it runs after the current click.
     */
    public
    void submitClick ( final View v ) {
        fab.setEnabled( false );

        disableScreenRotation();
        // Counts submission attempts in a static counter of FormListFragment.
        FormListFragment.FORM_SUBMISSION_COUNT++;

        v.post( new Runnable() {
            @Override
            public
            void run ( ) {
                // Show a warning here for Edit mode

                if ( mode == 2 ) {
                    // In mode 2, the first field that is hidden now but was visible when loaded
                    // raises a warning that its answer will be lost. Confirming continues to
                    // submitForm, and the button is enabled again either way.
                    for ( Field field : fieldsInOrder ) {
                        if ( !field.isVisible() && field.getFieldData().isInitiallyVisible() ) {
                            final String message = getString( R.string.value_alert_conditional_question_lost );
                            final String title = getString( R.string
                                    .value_for_key_alert_event_warning_title );
                            final ConfirmationDialogBuilder dialogBuilder = new ConfirmationDialogBuilder( FormDetailsActivity.this , title , message ,
                                    ( dialog , which ) -> submitForm() ,
                                    ( dialog , which ) -> {
                                    } );
                            dialogBuilder.create().show();
                            fab.setEnabled( true );
                            return;
                        }
                    }
                }

                submitForm();
            }
        } );
    }

    /**
     * Handles a store load. It re-reads the store and, if a submission was waiting for it, clears
     * the flag and submits with the stored geofence report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    synchronized public
    void onEvent( final StoreEvent event ) {
        storeObj = ( Store ) dataStorage.getStoreDao().getStore( ( int ) storeId );
        if ( shouldSubmitAfterGettingStoreId ) {
            shouldSubmitAfterGettingStoreId = false;
            submit( tempGeoFenceReport );
        }
    }

    /**
     * Resets the picture flag, which checkForEmptyField sets again while it walks the fields.
     */
    protected
    void submitForm ( ) {
        hasPictureSupport = false;
        List<Field> formFields = fieldsInOrder;
        checkForEmptyField( formFields );
    }

    /**
     * Checks the visible fields in order and stops at the first problem: a required empty field,
     * the field's own error, or a running stopwatch. A mode 2 picture field that was hidden at
     * load is not treated as required. The error dialog restores the button, the submit guard and
     * rotation. When every field passes, scheduled visits in mode 1 with both location permissions
     * start the geofence check, and all others submit with no report.
     */
    private
    void checkForEmptyField ( List<Field> formFields ) {
        for ( Field field : formFields ) {
            if ( !field.isVisible() ) {
                continue;
            }
            FieldData fieldData    = field.getFieldData();
            String    errorMessage = null;
            if ( ( fieldData.isRequired() ) && ( !field.isFilledOut() ) ) {
                if ( mode == 2 && fieldData.getType().equals( "PictureField" )
                        && !fieldData.isInitiallyVisible() ) {
                    errorMessage = null;
                } else {
                    errorMessage = app.getString( R.string.value_alert_form_questioncompulsory );
                    // The <QuestionName> placeholder is replaced by the field label in single
                    // quotes; a field labeled Brand gives 'Brand'.
                    if ( errorMessage.contains( "<QuestionName>" ) ) {
                        errorMessage = errorMessage.replace( "<QuestionName>" , "'" + fieldData
                                .getLabel() + "'" );
                    }
                }
            } else {
                errorMessage = field.errorValueMessage();
            }
            // A running stopwatch replaces any earlier message for that field.
            if ( fieldData.getType().equals( "Stopwatch" ) ) {
                if ( ( ( StopWatchData ) fieldData ).isRunning() ) {
                    errorMessage = app.getString( R.string.stopwatch_running );
                }
            }
            if ( errorMessage != null ) {
                final String title = app.getString( R.string.value_alert_title_oops );
                final ConfirmationDialogBuilder builder = new ConfirmationDialogBuilder(
                        this , title , errorMessage , null );
                builder.create().show();
                fab.setEnabled( true );
                isFromBackgroundWhenSubmitting = false;
                enableScreenRotation();
                return;
            }
            if ( !hasPictureSupport ) {
                if ( fieldData.getType().equals( "PictureField" ) ) {
                    hasPictureSupport = true;
                }
            }
        }

        // Validate Geofence
        if ( visitType == 1 && mode == 1 ) {
            // Both fine and coarse permission are needed. Without them the form is submitted with
            // no report rather than blocked.
            if ( ActivityCompat.checkSelfPermission( SyviTorApplication.getInstance() ,
                    Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission( SyviTorApplication.getInstance() ,
                    Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {
                startGeoFence();
            } else {
                showDialog( SUBMIT_FROM_DIALOG_ID );
                submitFormToServer( null );
            }
        } else {

            showDialog( SUBMIT_FROM_DIALOG_ID );
            submitFormToServer( null );
        }
    }

    /**
     * Builds an HTML document with a visit header and every visible field, and zips the images it
     * names. It then opens a chooser for ACTION_SEND_MULTIPLE with the subject, plain and HTML
     * text, and the zip.
     */
    private
    void emailForm ( ) {

        ArrayList<Uri> uris      = new ArrayList<>();

        long eventTime = ( new Date().getTime() );
        // Scheduled forms refresh formId and formName from the repository, so the subject uses the
        // repository name.
        if ( visitType == 1 && app.formsRepository != null ) {
            FormSummary form = app.formsRepository.getItem( formId );
            if ( form != null ) {
                formId = form.id;
                Log.v( "TESTLOGG" , " set FormId emailForm " + formId );
                formName = form.name;
            }
        }

        int          mFormStatus = formStatus;
        SimpleDateFormat sdf1        = new SimpleDateFormat( "hh:mm a" , Locale.getDefault() );
        SimpleDateFormat sdfDate     = new SimpleDateFormat( "MM/dd/yyyy" , Locale.getDefault() );
        Document      doc         = new Document();
        Field.DocumentData documentData = new Field.DocumentData( doc , null );

        final Paragraph visitParagraph = new Paragraph();
        doc.addObservable( visitParagraph );
        // Store visits start with the store label and, when the store is stored locally, its name.
        if ( storeId > 0 ) {
            Text txStore = new Text( getString( R.string.store_name ) , 2 );
            visitParagraph.addObservable( txStore );
            storeObj = ( Store ) dataStorage.getStoreDao().getStore( ( int ) storeId );
            if ( storeObj != null ) {
                Text storeLabel = new Text( storeObj.getStoreName() + "\n" );
                visitParagraph.addObservable( storeLabel );
            }
        }
        // The submitted date is added only for a history form whose status at the last start was
        // FORM_STATUS_START and whose timer view is still hidden. The visitDate extra wins over
        // today's date.
        if ( ( mFormStatus == FORM_STATUS_START ) && ( isFromHistory ) && ( timerView
                .getVisibility() == View.INVISIBLE ) ) {
            Text txDate = new Text( getString( R.string.form_submitted_date ) , 2 );
            visitParagraph.addObservable( txDate );
            Text dataLabel;
            if ( visitDate != null ) {
                dataLabel = new Text( visitDate + "\n" );
            } else {
                dataLabel = new Text( sdfDate.format( eventTime ) + "\n" );
            }
            visitParagraph.addObservable( dataLabel );
        }
        // Time in comes from the visitTimeIn extra or, failing that, from the timer start; the
        // timer is loaded first when it has not been.
        Text txTimeIn = new Text( getString( R.string.time_in ) , 2 );
        visitParagraph.addObservable( txTimeIn );
        if ( visitTimeIn != null ) {
            Text txTimeInLabel = new Text( visitTimeIn.trim() + "\n" );
            visitParagraph.addObservable( txTimeInLabel );
        } else {
            if ( counterUpTimer == null ) {
                counterUpTimer = dataStorage.getTimerDao().getTimerObj( getFormIdForCounterUpTimer() );
            }
            Text txTimeInLabel = new Text( sdf1.format(
                    new Timestamp( counterUpTimer.getStartTimestamp() ) ) + "\n" );
            visitParagraph.addObservable( txTimeInLabel );
        }
        if ( ( mFormStatus == FORM_STATUS_START ) && ( isFromHistory ) && ( timerView
                .getVisibility() == View.INVISIBLE ) ) {
            Text txTimeOut = new Text( getString( R.string.time_out ) , 2 );
            visitParagraph.addObservable( txTimeOut );
            Text txTimeOutLabel;
            if ( visitTimeOut != null ) {
                txTimeOutLabel = new Text( visitTimeOut.trim() + "\n" );
                visitParagraph.addObservable( txTimeOutLabel );
            } else if ( app.getSession().areActivitiesEnabled() && activityId != -1 ) {
                Activity submittedActivity = dataStorage.getActivityDao().getSubmittedActivity( activityId );
                txTimeOutLabel = new Text( sdf1.format( submittedActivity.getTimeOut() ) +
                        "\n" );
                visitParagraph.addObservable( txTimeOutLabel );
            } else {
                txTimeOutLabel = new Text( sdf1.format( eventTime ) + "\n" );
                visitParagraph.addObservable( txTimeOutLabel );
            }
        }
        Text txUser = new Text( getString( R.string.user ) , 2 );
        visitParagraph.addObservable( txUser );

        // The user is the creator extra or, when that is absent, the session's full name.
        Text txUserLabel = new Text( ( creator == null ) ? ( ( SyviTorApplication ) this.getApplication() )
                .getSession().userFullName : creator );
        visitParagraph.addObservable( txUserLabel );

        int pictureCounter = 0;
        SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd" , Locale.US );
        // Image names share one pattern, the date plus a two-digit number; the second image
        // becomes <yyyy-MM-dd>_02.jpg.
        String imageFileFormat = df.format( eventTime ) + "_%02d.jpg";
        List<String> imageNames = new ArrayList<String>();
        for ( Field field : fieldsInOrder ) {
            if ( !field.isVisible() ) {
                continue;
            }
            // One device type, checked by name, takes image URIs directly from the picture fields.
            // All others let each field write itself into the document and collect the image file
            // names.
            if ( SyviTorApplication.deviceType.equalsIgnoreCase( "Blackberry" ) ) {
                FieldData mFieldData = field.getFieldData();
                Timber.tag( TAG ).i( String.format( Locale.getDefault() , "Adding to email field %d (%s): %s" , mFieldData
                        .getId() ,
                        mFieldData.getType() , mFieldData.getLabel() ) );
                if ( mFieldData.getType().equals( "PictureField" ) ) {
                    PictureField pictureField = ( PictureField ) field;
                    HashMap<String, Uri> hasMap = pictureField.getImageUriBlackberry();
                    for ( String imageName : hasMap.keySet() ) {
                        imageNames.add( imageName );
                        uris.add( hasMap.get( imageName ) );
                    }
                }
                String valueForEmail = field.getValueForEmail();
                String splitEmail[]  = valueForEmail.split( "\n" );
                for ( int i = 0 ; i < splitEmail.length ; i++ ) {
                    if ( splitEmail[i].contains( "Image" ) ) {
                        if ( imageNames.size() > 0 ) {
                            splitEmail[i] = "Image: " + imageNames.get( pictureCounter );
                            pictureCounter++;
                        }
                    }
                }
            } else {
                FieldData bFieldData = field.getFieldData();
                Timber.tag( TAG ).i( String.format( Locale.getDefault() , "Adding to email field %d (%s): %s" , bFieldData
                        .getId() , bFieldData.getType() , bFieldData.getLabel() ) );
                // updateDocument returns the advanced picture counter, so the numbering continues
                // across fields.
                pictureCounter = field.updateDocument( documentData , pictureCounter , imageFileFormat );
                if ( bFieldData.getType().equals( "PictureField" ) ) {
                    PictureField pPictureField = ( PictureField ) field;
                    imageNames.addAll( pPictureField.getImageFileNames() );
                }
                // Signature and informational picture files join the image list, so they are
                // zipped with the photos.
                if ( bFieldData.getType().equals( "Signature" ) ) {
                    String fileName = null;
                    if ( field instanceof SignatureField ) {
                        SignatureField sField = ( SignatureField) field;
                        fileName = sField.getFileName();
                    }
                    if ( ( !TextUtils.isEmpty( fileName ) ) && ( field instanceof SignatureField ) ) {
                        SignatureField sField = ( SignatureField ) field;
                        imageNames.add( sField.getFileName() );
                    }
                }
                if ( bFieldData.getType().equals( "InformationalPicture" ) ) {
                    if ( field instanceof InformationalPictureField ) {
                        InformationalPictureField iField = ( InformationalPictureField ) field;
                        imageNames.add( iField.getFileName() );
                    }
                }
            }


        }

        HtmlDocumentVisitor docVisitor = new HtmlDocumentVisitor();
        doc.acceptVisit( docVisitor );
        Intent intentMultiple = new Intent( Intent.ACTION_SEND_MULTIPLE );
        intentMultiple.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

        intentMultiple.setType( "text/html" );

        intentMultiple.putExtra( Intent.EXTRA_SUBJECT , formName );
        String html = docVisitor.getHtmlString();
        intentMultiple.putExtra( Intent.EXTRA_TEXT , Html.fromHtml( html ) );
        intentMultiple.putExtra( Intent.EXTRA_HTML_TEXT , html );

        // The images are copied into images.zip in the app's files directory and renamed with the
        // same pattern, counting from 1. An IOException is only printed, and the email then goes
        // without the zip.
        if ( imageNames.size() > 0 ) {
            try {
                ZipFile zipFile = new ZipFile();
                String zipFileFullPath = getFilesDir() + "/" + "images.zip";
                zipFile.open( zipFileFullPath );
                try {
                    int counter = 1;
                    for ( String imageName : imageNames ) {
                        zipFile.addFile( getFilesDir() + "/" + imageName , String.format( imageFileFormat ,
                                counter ) );
                        counter++;
                    }
                } finally {
                    zipFile.close();
                }
                // The zip is shared through a content URI of the app's own provider, together with
                // the read-URI flag set above.
                Uri zipFileUri = Uri.parse( "content://com.syvitor.provider.local.file/mail/attachment/images.zip" );
                uris.add( zipFileUri );
                intentMultiple.putParcelableArrayListExtra( Intent.EXTRA_STREAM , uris );
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        startActivity( Intent.createChooser( intentMultiple , null ) );
    }

    /**
     * Runs GetLocationTask with the GPS validation message; its onPostExecute passes the result to
     * getLocationCallback.
     */
    public
    void startGeoFence ( ) {
        new GetLocationTask( FormDetailsActivity.this , 3
                , app.getString( R.string.validating_gps_message ) ) {
            @Override
            protected
            void onPostExecute ( Object result ) {
                super.onPostExecute( result );
                getLocationCallback( result );
            }
        }.execute( new Void[0] );
    }

    /**
     * A null result does nothing. An Exception opens the GPS error dialog with three choices:
     * retry, submit without a report, or cancel. A Location builds a geofence report for the store
     * at once and passes it to getGeoFenceReportCallback.
     */
    public
    void getLocationCallback ( Object result ) {
        if ( result == null ) {
            return;
        }
        if ( result instanceof Exception ) {
            BaseTask.showGpsErrorDialog( FormDetailsActivity.this , ( Exception ) result ,
                    ( dialog , which ) -> startGeoFence() ,
                    ( dialog , which ) -> {
                        // Proceed anyway, without a geofence report
                        showDialog( SUBMIT_FROM_DIALOG_ID );
                        submitFormToServer( null );
                    } ,
                    ( dialog , which ) -> {
                        // Cancel
                        fab.setEnabled( true );
                        isFromBackgroundWhenSubmitting = false;
                        enableScreenRotation();
                    } );
        } else if ( result instanceof Location ) {
            tempLocation = ( Location ) result;
            GeoFenceReport geoFenceReport = new GeoFenceReport();
            geoFenceReport.loadUserLocation( tempLocation );
            geoFenceReport.loadStore( ( int ) storeId );
            geoFenceReport.execute();
            getGeoFenceReportCallback( geoFenceReport );
        }
    }

    /**
     * Inside the fence, a toast is shown and the form is submitted. Outside, the user may submit
     * anyway or cancel, and for an unknown location Continue submits and No cancels. Each cancel,
     * and the exception path, restores the button, the submit guard and rotation.
     */
    public
    void getGeoFenceReportCallback ( Object result ) {
        if ( result == null ) {
            return;
        }
        if ( result instanceof Exception ) {
            fab.setEnabled( true );
            isFromBackgroundWhenSubmitting = false;
            enableScreenRotation();
            BaseTask.showServiceErrorDialog( FormDetailsActivity.this , ( Exception ) result );
        } else {
            // Update user current location
            GeoFenceReport report = ( GeoFenceReport ) result;
            // tempLocation is loaded again, so the report kept for submit carries the user's
            // position.
            report.loadUserLocation( tempLocation );
            tempGeoFenceReport = report;
            if ( report.isWithinFence() ) {
                Toast toast = Toast.makeText( FormDetailsActivity.this , getString( R.string
                                .you_are_within_the_store_simple_message ,
                        SyviTorApplication.getInstance().getLabels()
                                                .getStoreUpperCaseSingular() ) , Toast.LENGTH_LONG );
                toast.show();

                showDialog( SUBMIT_FROM_DIALOG_ID );
                submitFormToServer( tempGeoFenceReport );
            } else {
                final String title = app.getString( R.string.value_alert_title_oops );
                if ( report.isOutsideFence() ) {
                    final String message = app
                            .getString( R.string.value_alert_form_geofencefail );
                    final ConfirmationDialogBuilder builder = new ConfirmationDialogBuilder(
                            FormDetailsActivity.this , title , message , new DialogInterface.OnClickListener() {
                        @Override
                        public
                        void onClick ( DialogInterface dialog , int id ) {
                            showDialog( SUBMIT_FROM_DIALOG_ID );
                            submitFormToServer( tempGeoFenceReport );
                        }
                    } , new DialogInterface.OnClickListener() {
                        @Override
                        public
                        void onClick ( DialogInterface dialog , int id ) {
                            fab.setEnabled( true );
                            isFromBackgroundWhenSubmitting = false;
                            enableScreenRotation();
                        }
                    } );
                    builder.create().show();
                } else {
                    final String message = app.getString( R.string.value_alert_feofence_unknownlocation , SyviTorApplication
                            .getInstance()
                            .getLabels().getStoreUpperCaseSingular() );
                    final ConfirmationDialogBuilder builder = new ConfirmationDialogBuilder(
                            FormDetailsActivity.this , title , message , "Continue" , "No" , new DialogInterface.OnClickListener() {
                        @Override
                        public
                        void onClick ( DialogInterface dialog , int id ) {
                            showDialog( SUBMIT_FROM_DIALOG_ID );
                            submitFormToServer( tempGeoFenceReport );
                        }
                    } , new DialogInterface.OnClickListener() {
                        @Override
                        public
                        void onClick ( DialogInterface dialog , int id ) {
                            fab.setEnabled( true );
                            isFromBackgroundWhenSubmitting = false;
                            enableScreenRotation();
                        }
                    } );
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Logs the user's distance from the store in feet, and the in-fence flag, through
     * VisitLocationManager. It does not affect submission.
     */
    private
    void executeGeoFenceReport ( Location location , int storeId ) {
        GeoFenceReport geoFenceReport = new GeoFenceReport();
        geoFenceReport.loadUserLocation( location );
        geoFenceReport.loadStore( storeId );
        geoFenceReport.execute();
        VisitLocationManager.create( storeId ,
                location.getLatitude() ,
                location.getLongitude() ,
                geoFenceReport.getDistanceInFeetDouble() ,
                geoFenceReport.isWithinFence() );
    }

    /**
     * With a store id but no local store, asks StoreManager to load the store and leaves the
     * StoreEvent handler to submit later; otherwise submits now.
     */
    public
    void submitFormToServer ( GeoFenceReport geoFenceReport ) {
        storeObj = ( Store ) dataStorage.getStoreDao().getStore( ( int ) storeId );
        if ( storeId > 0 && ( storeObj == null ) ) {
            shouldSubmitAfterGettingStoreId = true;
            StoreManager.loadStore( ( int ) storeId );
        } else {
            submit( geoFenceReport );
        }
    }

    /**
     * Re-reads the formId extra into a local that shadows the field. In mode 1 the value is
     * resolved through the matching repository; in mode 2 the extra is returned unchanged.
     */
    private
    int handleFormId ( ) {
        int formId = extras.getInt( "formId" );
        if ( mode == 1 ) {
            if ( visitType == 1 ) {
                FormSummary form = app.formsRepository.getItem( formId );
                if ( form != null ) {
                    formId = form.id;
                }
            } else {
                AdHocForm adhocform = null;
                if ( app.adHocFormsRepository != null ) {
                    adhocform = app.adHocFormsRepository.getItem( formId );
                }
                if ( adhocform != null ) {
                    formId = adhocform.id;
                }
            }
        }
        return formId;
    }

    /**
     * Logs the location again, guards against a second run, stores the report on the application
     * (an empty report when there is none), builds the payroll record when payroll is enabled, and
     * calls submitFormAsync. The result arrives as task type 30.
     */
    private
    void submit ( GeoFenceReport geoFenceReport ) {
        if ( storeId > 0 ) {
            Location location = GpsPingService.getLastKnownLocation();
            if ( location != null ) {
                executeGeoFenceReport( location , ( int ) storeId );
            }
        }
        // A second call while a submission is running returns here; the failure and cancel paths
        // reset the flag.
        if ( isFromBackgroundWhenSubmitting ) {
            return;
        }
        isFromBackgroundWhenSubmitting = true;
        if ( geoFenceReport != null ) {
            app.currentVisitGeoFenceReport = geoFenceReport;
        } else {
            app.currentVisitGeoFenceReport = new GeoFenceReport();
        }
        if ( hasPictureSupport ) {
            IntentFilter intentFilter = new IntentFilter( "POST_PICTURES_REQUEST_RESULT" );
        }
        GeoFenceReport geoReport = app.currentVisitGeoFenceReport;

        AnalyticsUtil.sendEvent( "FormSubmit" , "submit" , "Form ID:" + formId , ( long ) 0 );
        Data dataFromPref = getDataFromPref();

        long endTime = ( new Date().getTime() );
        int id = handleFormId();
        Log.v("TESTLOGG", " id " + id + " activityId " + activityId );
        // The real form id is used for forms with an activity and for forms in progress with
        // activityId -1. A fresh form without an activity keeps the repository id.
        if (activityId > 0 || ( activityId == -1 && formStatus == FORM_STATUS_IN_PROGRESS ) ) {
            id = formManager.getRealFormId( id, activityId );
        }
        Log.v("TESTLOGG", " realFormId " + id );
        int timezoneId = 0;
        String storeName = "";
        String formName = "";
        // The store name, time zone and title are taken only when the store is found; otherwise
        // time zone 0 and empty names are used.
        if ( storeId > 0 ) {
            storeObj = ( Store ) dataStorage.getStoreDao().getStore( ( int ) storeId );
            if ( storeObj != null ) {
                timezoneId = storeObj.getTimeZoneId();
                storeName = storeObj.getDisplayName();
                formName = titleView.getText().toString();
            }
        }

        TimeZone timeZoneDao;
        // Payroll splits the visit into worked intervals using the timer laps. The laps alternate
        // between a pause (time out) and a resume (time in), starting with a pause.
        if ( app.getSession().isPayrollEnabled() && !isFromHistory ) {
            timeZoneDao = dataStorage.getTimeZoneDao().getTimeZone( timezoneId );

            PayRoll payRoll = new PayRoll( app.getSession().userId , timeZoneDao.getID() , id ,
                    storeName , formName );
            payRoll.setActivityId( activityId );
            long timeInTimestamp = counterUpTimer.getStartTimestamp();
            // The lap count sets the shape of the intervals. An interval or pause gap for which
            // shouldAddMinute returns true changes the result. Flagged worked intervals are
            // dropped; when all of them are flagged, only the first is kept, with 1 minute added
            // to its end. A flagged gap joins its two neighbours.
            switch ( counterUpTimer.getLapCount() ) {
                // One lap means one pause. The single interval runs from the start to lap 0,
                // extended by a minute when flagged.
                case 1:
                    long timeOutLap0 = counterUpTimer.getLapTimestamp( 0 );
                    if ( com.syvitor.utils.DateUtils.shouldAddMinute( timeInTimestamp , timeOutLap0 , timeZoneDao.getID() ) ) {
                        long timeOutTimeUpdated = com.syvitor.utils.DateUtils.addMinuteToDate( timeOutLap0 , 1 , timeZoneDao.getID() );
                        payRoll.addPayRollTimeSet( timeInTimestamp , timeOutTimeUpdated );
                    } else {
                        payRoll.addPayRollTimeSet( timeInTimestamp , timeOutLap0 );
                    }
                    break;
                // Two laps give the intervals start..lap0 and lap1..end. Example: only the second
                // flagged keeps start..lap0, and only the gap lap0..lap1 flagged gives start..end.
                case 2:
                    long inLap0 = counterUpTimer.getLapTimestamp( 0 );
                    long outLap1 = counterUpTimer.getLapTimestamp( 1 );
                    if ( com.syvitor.utils.DateUtils.shouldAddMinute( timeInTimestamp , inLap0 , timeZoneDao.getID() ) && com.syvitor.utils.DateUtils
                            .shouldAddMinute( outLap1 , endTime , timeZoneDao.getID() ) ) {
                        long timeOutTimeUpdated = com.syvitor.utils.DateUtils.addMinuteToDate( inLap0 , 1 , timeZoneDao.getID() );
                        payRoll.addPayRollTimeSet( timeInTimestamp , timeOutTimeUpdated );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( timeInTimestamp , inLap0 , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( outLap1 , endTime );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( outLap1 , endTime , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( timeInTimestamp , inLap0 );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( inLap0 , outLap1 , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( timeInTimestamp , endTime );
                    } else {
                        payRoll.addPayRollTimeSet( timeInTimestamp , inLap0 );
                        payRoll.addPayRollTimeSet( outLap1 , endTime );
                    }
                    break;
                // Three laps mean the timer was paused again at lap 2, so the intervals are
                // start..lap0 and lap1..lap2, and the end time is not used.
                case 3:
                    long IN_Lap0 = counterUpTimer.getLapTimestamp( 0 );
                    long OUT_Lap1 = counterUpTimer.getLapTimestamp( 1 );
                    long IN_Lap2 = counterUpTimer.getLapTimestamp( 2 );
                    if ( com.syvitor.utils.DateUtils.shouldAddMinute( timeInTimestamp , IN_Lap0 , timeZoneDao.getID() ) && com.syvitor.utils.DateUtils
                            .shouldAddMinute( OUT_Lap1 , IN_Lap2 , timeZoneDao.getID() ) ) {
                        long timeOutTimeUpdated = com.syvitor.utils.DateUtils.addMinuteToDate( IN_Lap0 , 1 , timeZoneDao.getID() );
                        payRoll.addPayRollTimeSet( timeInTimestamp , timeOutTimeUpdated );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( timeInTimestamp , IN_Lap0 , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( OUT_Lap1 , IN_Lap2 );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( OUT_Lap1 , IN_Lap2 , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( timeInTimestamp , IN_Lap0 );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( IN_Lap0 , OUT_Lap1 , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( timeInTimestamp , IN_Lap2 );
                    } else {
                        payRoll.addPayRollTimeSet( timeInTimestamp , IN_Lap0 );
                        payRoll.addPayRollTimeSet( OUT_Lap1 , IN_Lap2 );
                    }
                    break;
                // Four laps give the intervals start..lap0, lap1..lap2 and lap3..end. The checks
                // run in order, so with the first and third flagged but not the second, the
                // first-only branch wins and keeps lap1..lap2 and lap3..end.
                case 4:
                    long IN_Lap0a = counterUpTimer.getLapTimestamp( 0 );
                    long OUT_Lap1a = counterUpTimer.getLapTimestamp( 1 );
                    long IN_Lap2a = counterUpTimer.getLapTimestamp( 2 );
                    long OUT_Lap3a = counterUpTimer.getLapTimestamp( 3 );
                    if ( com.syvitor.utils.DateUtils.shouldAddMinute( timeInTimestamp , IN_Lap0a , timeZoneDao.getID() ) && com.syvitor.utils.DateUtils
                            .shouldAddMinute
                                    ( OUT_Lap1a , IN_Lap2a , timeZoneDao.getID() ) && com.syvitor.utils.DateUtils
                            .shouldAddMinute( OUT_Lap3a , endTime , timeZoneDao.getID() ) ) {
                        long timeOutTimeUpdated = com.syvitor.utils.DateUtils.addMinuteToDate( IN_Lap0a , 1 , timeZoneDao.getID() );
                        payRoll.addPayRollTimeSet( timeInTimestamp , timeOutTimeUpdated );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( timeInTimestamp , IN_Lap0a , timeZoneDao
                            .getID() ) && com.syvitor.utils.DateUtils.shouldAddMinute( OUT_Lap1a , IN_Lap2a , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( OUT_Lap3a , endTime );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( OUT_Lap1a , IN_Lap2a , timeZoneDao.getID() )
                            && com.syvitor.utils.DateUtils.shouldAddMinute( OUT_Lap3a , endTime , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( timeInTimestamp , IN_Lap0a );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( timeInTimestamp , IN_Lap0a , timeZoneDao
                            .getID() ) ) {
                        payRoll.addPayRollTimeSet( OUT_Lap1a , IN_Lap2a );
                        payRoll.addPayRollTimeSet( OUT_Lap3a , endTime );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( OUT_Lap1a , IN_Lap2a , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( timeInTimestamp , IN_Lap0a );
                        payRoll.addPayRollTimeSet( OUT_Lap3a , endTime );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( OUT_Lap3a , endTime , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( timeInTimestamp , IN_Lap0a );
                        payRoll.addPayRollTimeSet( OUT_Lap1a , IN_Lap2a );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( IN_Lap0a , OUT_Lap1a , timeZoneDao.getID() )
                            && com.syvitor.utils.DateUtils.shouldAddMinute( IN_Lap2a , OUT_Lap3a , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( timeInTimestamp , endTime );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( IN_Lap0a , OUT_Lap1a , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( timeInTimestamp , IN_Lap2a );
                        payRoll.addPayRollTimeSet( OUT_Lap3a , endTime );
                    } else if ( com.syvitor.utils.DateUtils.shouldAddMinute( IN_Lap2a , OUT_Lap3a , timeZoneDao.getID() ) ) {
                        payRoll.addPayRollTimeSet( timeInTimestamp , IN_Lap0a );
                        payRoll.addPayRollTimeSet( OUT_Lap1a , endTime );
                    } else {
                        payRoll.addPayRollTimeSet( timeInTimestamp , IN_Lap0a );
                        payRoll.addPayRollTimeSet( OUT_Lap1a , IN_Lap2a );
                        payRoll.addPayRollTimeSet( OUT_Lap3a , endTime );
                    }
                    break;
                // With no laps, or more than four, there is one interval from the start to now,
                // extended by a minute when flagged.
                default:
                    long timeIn = counterUpTimer.getStartTimestamp();

                    if ( com.syvitor.utils.DateUtils.shouldAddMinute( timeIn , endTime , timeZoneDao.getID() ) ) {
                        long timeOutTimeUpdated = com.syvitor.utils.DateUtils.addMinuteToDate( endTime , 1 , timeZoneDao.getID() );
                        payRoll.addPayRollTimeSet( timeIn , timeOutTimeUpdated );
                    } else {
                        payRoll.addPayRollTimeSet( timeIn , endTime );
                    }
                    break;
            }
            dataStorage.getPayRollDao().savePayRollObj( payRoll );
        }
        // Without a timer, start 0 and duration 0 are sent. The duration is in whole seconds, so
        // 95500 ms gives 95.
        long startTimestamp = 0;
        int duration = 0;
        if ( counterUpTimer != null ) {
            startTimestamp = counterUpTimer.getStartTimestamp();
            duration = ( int ) TimeUnit.MILLISECONDS.toSeconds( counterUpTimer.getTime() );
        }

        Timber.tag( "GREEN_CHECKMARK" ).d( "Form Details Activity SubmitFormAsync visitId= " + getEventId() );
        // visitFormId is 0 when the extra is absent.
        int visitFormId = extras != null ? extras.getInt( "visitFormId" ) : 0;

        Log.v("TESTLOGG", " realFormId END " + id );
        // An id of 1000000 or more is replaced by the formId extra.
        if (id >= 1000000) {
            id = extras.getInt( "formId" );
        }
        // getEventId is called again here and may fill visitId. The pause data is sent as JSON, or
        // as an empty string when there is none.
        app.formManager.submitFormAsync( mode , visitType , getEventId() , formKeyId , storeObj , id , visitFormId , activityId
                , startTimestamp , endTime , geoReport , fieldsInOrder
                , duration , ( dataFromPref != null ) ? gson.toJson( getDataFromPref() ) : "" , storeId );
    }

    /**
     * For store visits, marks the form key Done and not in progress, looking the key up first when
     * none is held, then deletes the store form records. Ad hoc forms delete the ad hoc record
     * instead. Both paths then clear the start time and pause data preferences.
     */
    private
    void clearInProgressForm ( ) {
        FormManager mFormManager = app.getFormManager();
        if ( storeId > 0 ) {
            if ( ( mFormKey == null ) && ( app != null ) ) {
                if ( Session.ACTIVITIES_ENABLED ) {
                    mFormKey = mFormManager.retrieveFormKeyInProgress( app.getSession().orgId , app.getSession().userId ,
                            ( int ) storeId , mFormManager.getFormId( formId , activityId ) );
                } else {
                    mFormKey = mFormManager.retrieveFormKeyInProgress( app.getSession().orgId , app.getSession().userId ,
                            ( int ) storeId , formId );
                }

            }
            if ( mFormKey != null ) {
                mFormKey.setStatus( "Done" );
                mFormKey.setInProgress( false );
                mFormManager.updateFormKey( mFormKey );
            }
            mFormManager.removeForm( ( int ) storeId , mFormManager.getFormId( formId , activityId ) );
        } else {
            mFormManager.removeAdHocForm( mFormManager.getFormId( formId , activityId ) );
        }
        app.getSharedPreferences( "pause_time_pref" , 0 )
           .edit()
           .remove( getPrefKey( "start_visit_at" ) )
           .remove( getPrefKey( "pause_start_server_obj" ) )
           .apply();
    }

    /**
     * Confirming the success dialog runs confirmationDialogCallback, which ends the screen.
     */
    private
    void showSuccessSubmitFormDialog ( ) {
        final String          message = app.getString( R.string.value_alert_form_submission_success );
        final String          title   = app.getString( R.string.value_alert_title_gotit );
        final ConfirmationDialogBuilder builder = new ConfirmationDialogBuilder(
                FormDetailsActivity.this , title , message , ( dialog , which ) -> {
            confirmationDialogCallback();
        } );
        builder.create().show();
    }

    /**
     * Blocking spinner shown while an upload started before recreation is still pending.
     */
    private
    void startUploadProgress ( ) {
        progressDialog = new ProgressDialog( this );
        progressDialog.setMessage( getString( R.string.picture_upload_please_wait ) );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progressDialog.setCancelable( false );
        progressDialog.show();
    }

    /**
     * Clears the timer and its stored copy, then returns to the form list. When the screen was
     * opened to restore a visit it starts the list; otherwise it sets RESULT_OK with hasChanged.
     * It then marks the activity object submitted and finishes without the onDestroy save.
     */
    public
    void confirmationDialogCallback ( ) {
        counterUpTimer = null;
        dataStorage.getTimerDao().clear( getFormIdForCounterUpTimer() );
        if ( extras.containsKey( "restoreVisitInProgress" ) ) {
            Intent listFragment;
            if ( storeId <= 0 ) {
                listFragment = new Intent( FormDetailsActivity.this , AdHocFormListActivity.class );
            } else {
                listFragment = new Intent( FormDetailsActivity.this , StoreFormListActivity.class );
                listFragment.putExtra( "storeId" , ( int ) storeId );
            }
            listFragment.putExtra( "formName" , formName );
            listFragment.putExtra( "hasChanged" , true );
            startActivity( listFragment );
        } else {
            Intent data = new Intent();
            data.putExtra( "formId" , formId );
            data.putExtra( "formName" , formName );
            data.putExtra( "hasChanged" , true );
            setResult( RESULT_OK , data );
        }
        shouldSaveWhenDestroyed = false;
        if ( app.getSession().areActivitiesEnabled() && ( activityId > 0 ) ) {
            Activity activity = DataStore.getInstance( SyviTorApplication.getInstance()
                                                                               .getSession().userId ).getActivityDao().getActivity( activityId );
            if ( activity != null ) {
                activity.setSubmitted( true );
            }
        }
        finish();
    }

    /**
     * Read-only forms and mode 2 cancel at once. Editable new forms restore the button, the submit
     * guard and rotation, then ask before deleting.
     */
    @Override
    public
    void onBackPressed ( ) {
        if ( !isEditable || ( mode == 2 ) ) {
            cancelForm();
            super.onBackPressed();
        } else {
            fab.setEnabled( true );
            isFromBackgroundWhenSubmitting = false;
            enableScreenRotation();
            deleteFormWarningDialog();
        }
    }

    private
    void deleteFormWarningDialog ( ) {
        final String message    = getString( R.string.form_cancel_confirmation_message );
        final String title      = getString( R.string.form_cancel_confirmation_title );
        final ConfirmationDialogBuilder builder = new ConfirmationDialogBuilder(
                FormDetailsActivity.this , title , message , new DialogInterface.OnClickListener() {
            @Override
            public
            void onClick ( DialogInterface dialog , int id ) {
                cancelForm();
            }
        } , null );
        builder.create().show();
    }

    /**
     * Discards the form: removes the records, pause data and signature files, writes 0 as the
     * start time, and clears the user's payroll record and the stored timer. It then navigates
     * back and finishes without the onDestroy save.
     */
    public
    void cancelForm ( ) {

        removeFormInProgress();
        pausedAt = 0;
        saveTimeToPref( getPrefKey( "start_visit_at" ) , 0 );
        dataStorage.getPayRollDao().clear( app.getSession().userId );
        counterUpTimer = null;
        dataStorage.getTimerDao().clear( getFormIdForCounterUpTimer() );
        if ( extras.containsKey( "restoreVisitInProgress" ) ) {
            Intent listFragment;
            if ( storeId <= 0 ) {
                listFragment = new Intent( FormDetailsActivity.this , AdHocFormListActivity.class );
            } else {
                listFragment = new Intent( FormDetailsActivity.this , StoreFormListActivity.class );
                listFragment.putExtra( "storeId" , ( int ) storeId );
            }
            startActivity( listFragment );
        } else {
            setResult( RESULT_CANCELED );
        }
        shouldSaveWhenDestroyed = false;
        counterUpTimer = null;
        finish();
    }

    /**
     * Deletes the in-progress records (by store id, or null for ad hoc), both pause preference
     * keys and the cached signature files. With no FormManager it does nothing.
     */
    public
    void removeFormInProgress ( ) {
        FormManager mFormManager = app.getFormManager();
        if ( mFormManager != null ) {
            mFormManager.removeForm( ( storeId > 0 ) ? ( int ) storeId : null , mFormManager.getFormId( formId , activityId ) );
            app.getSharedPreferences( "pause_time_pref" , 0 )
               .edit()
               .remove( getPrefKey( "start_visit_at" ) )
               .remove( getPrefKey( "pause_start_server_obj" ) )
               .apply();
            removeCachedSignatures();
        }
    }

    /**
     * Signature files live in the app's private files directory, so deleteFile takes the bare
     * name; empty names are skipped. Each field typed Signature is cast to SignatureField.
     */
    private
    void removeCachedSignatures ( ) {
        for ( Field field : fieldsInOrder ) {
            if ( field.getFieldData().getType().equals( "Signature" ) ) {
                String fileName = ( ( SignatureField ) field ).getFileName();
                if ( !TextUtils.isEmpty( fileName ) ) {
                    deleteFile( fileName );
                }
            }
        }
    }

    /**
     * The view tag holds the field id as an Integer. It is stored in scanFieldId, which
     * onSaveInstanceState keeps, before the scan starts.
     */
    public
    void onBarcodeFieldSelected ( View v ) {
        int fieldId = ( Integer ) v.getTag();
        scanFieldId = fieldId;
        BarcodeField field = ( BarcodeField ) fieldsMap.get( fieldId );
        field.scanBarcode( this );
    }

    /**
     * Opens PhotoSummaryActivity with the visit type, mode, form, store, activity, form key, the
     * field's picture data and any pending download id. The timer is saved first, under the same
     * key the photo screen reads.
     */
    public
    void onPictureFieldSelected ( View v ) {
        int              fieldId = ( Integer ) v.getTag();
        Field field   = fieldsMap.get( fieldId );
        PictureGroupData fieldData      = ( PictureGroupData ) field.getFieldData();
        Intent           intent;
        intent = new Intent( this , PhotoSummaryActivity.class );
        intent.putExtra( "visit_type" , visitType );
        intent.putExtra( "mode" , mode );
        intent.putExtra( "form_id" , formId );
        if ( storeId > 0 ) {
            intent.putExtra( "store_id" , storeId );
        }
        if ( app.getSession().areActivitiesEnabled() ) {
            intent.putExtra( "activityId" , activityId );
        }
        intent.putExtra( "formkeyid" , formKeyId );
        Timber.tag( "" ).i( "onPictureFieldSelected formkeyid:" + formKeyId );
        intent.putExtra( "picture_field" , fieldData );
        Timber.tag( "" ).i( "formkeyid:" + formKeyId );
        if ( mDownloadReqId != null ) {
            intent.putExtra( "download_req_id" , mDownloadReqId );
        }
        dataStorage.getTimerDao().saveTimerObj( getFormIdForCounterUpTimer() , counterUpTimer );
        startActivityForResult( intent , SHOW_PICTURE_LIST_REQUEST );
    }

    /**
     * ZXing's parser returns a result only for its own request code. That result goes to the
     * barcode field in scanFieldId, with null contents when the scan was cancelled. Other results
     * are handled only on RESULT_OK: the picture list returns updated field data, and signature
     * capture returns serialized paths and a field id.
     */
    @Override
    protected
    void onActivityResult ( int requestCode , int resultCode , Intent data ) {
        super.onActivityResult( requestCode , resultCode , data );
        IntentResult scanResult = IntentIntegrator.parseActivityResult( requestCode , resultCode , data );
        if ( scanResult != null ) {
            // handle scan result
            String contents = scanResult.getContents();
            BarcodeField field = ( BarcodeField ) fieldsMap.get( scanFieldId );
            field.generateBarcodeImage( contents, scanResult.getFormatName());
        }
        if ( resultCode == RESULT_OK ) {
            switch ( requestCode ) {
                case SHOW_PICTURE_LIST_REQUEST:
                    Bundle bundle = data.getExtras();
                    if ( bundle != null ) {
                        PictureGroupData fieldData = ( PictureGroupData ) bundle
                                .getSerializable( "field_data" );
                        if ( fieldData != null ) {
                            int   fieldId = fieldData.getId();
                            Field field   = fieldsMap.get( fieldId );
                            if ( field != null ) {
                                field.setFieldData( fieldData );
                                PictureField pictureField = ( PictureField ) field;
                                pictureField.refreshThumbnails();
                            }
                        }
                    }
                    break;
            }
            switch ( requestCode ) {
                case SIGNATURE_CAPTURE:
                    Bundle extra = data.getExtras();
                    if ( extra != null ) {
                        String paths = extra.getString( "paths" );
                        if ( paths != null ) {
                            // The paths are set on the field and then saved into its field data,
                            // so a later save or submit includes them.
                            List<List<Point>> pathList = DrawingActivity.deserializePaths( paths );
                            int               fieldId    = extra.getInt( "field_id" );
                            SignatureField    signature  = ( SignatureField ) fieldsMap.get( fieldId );
                            if ( signature != null ) {
                                signature.setPaths( pathList );
                                signature.saveFieldData();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads the _data column of the first row, or returns null when the resolver gives no cursor.
     */
    public
    String getPath ( Uri uri ) {
        String[] projection = { "_data" };
        Cursor   cursor     = getContentResolver().query( uri , projection , null , null , null );
        if ( cursor != null ) {
            cursor.moveToFirst();
            String s = cursor.getString( 0 );
            cursor.close();
            return s;
        }
        return null;
    }

    public
    void setmUploadReqId ( Long mUploadReqId ) {
        this.mUploadReqId = mUploadReqId;
    }

    public
    void setmDownloadReqId ( Long mDownloadReqId ) {
        this.mDownloadReqId = mDownloadReqId;
    }

    public
    void setFormKeyId ( long formKeyId ) {
        this.formKeyId = formKeyId;
    }

    public
    Long getmDownloadReqId ( ) {
        return mDownloadReqId;
    }

    public
    long getFormKeyId ( ) {
        return formKeyId;
    }

    /**
     * Handles cancels by task type. 2 ends the save progress; 22 restores the submission state and
     * removes the geofence dialog; 27 removes the form spinner; 30 removes the submit dialog and
     * restores the submission state.
     */
    @Override
    public
    void taskCancelled ( int taskType ) {
        if ( taskType == 2 ) {
            dismissSavingFormDialog();
            setTitleProgressBarVisibility( false );
        } else if ( taskType == 22 ) {
            fab.setEnabled( true );
            isFromBackgroundWhenSubmitting = false;
            enableScreenRotation();
            removeDialog( GEOFENCE_REPORT_DIALOG_ID );
        } else if ( taskType == 27 ) {
            removeDialog( GET_FORM_DIALOG_ID );
        } else if ( taskType == 30 ) {
            removeDialog( SUBMIT_FROM_DIALOG_ID );
            fab.setEnabled( true );
            isFromBackgroundWhenSubmitting = false;
            enableScreenRotation();
        }
    }

    /**
     * Acts only while saving and when a dialog exists, then finishes the screen. Autosaves leave
     * savingForm false, so they do not finish it.
     */
    private
    void dismissSavingFormDialog ( ) {
        if ( savingForm ) {
            if ( progressDialog != null ) {
                progressDialog.dismiss();
                savingForm = false;
                finish();
            }
        }
    }

    /**
     * Dispatches FormManager results by task type; each branch below uses the result as its cast
     * shows.
     */
    @Override
    public
    void taskSucceeded ( int taskType , Object result ) {
        if ( taskType == 2 ) {
            dismissSavingFormDialog();
            setTitleProgressBarVisibility( false );
        } else if ( taskType == 22 ) {
            removeDialog( GEOFENCE_REPORT_DIALOG_ID );
            if ( result != null ) {
                GeoFenceReport geoFenceReport = ( GeoFenceReport ) result;
                // Without a stored location, the report is dropped and nothing is submitted.
                if ( tempLocation == null ) {
                    return;
                }
                geoFenceReport.loadUserLocation( tempLocation );
                tempGeoFenceReport = geoFenceReport;
                if ( geoFenceReport.isWithinFence() ) {
                    Toast toast = Toast
                            .makeText( FormDetailsActivity.this , getString( R.string
                                    .you_are_within_the_store_simple_message , SyviTorApplication
                                    .getInstance()
                                    .getLabels().getStoreUpperCaseSingular() ) , Toast.LENGTH_LONG );
                    toast.show();

                    showDialog( SUBMIT_FROM_DIALOG_ID );
                    submitFormToServer( tempGeoFenceReport );
                } else {
                    final String title = app.getString( R.string.value_alert_title_oops );
                    if ( geoFenceReport.isOutsideFence() ) {
                        final String message = app
                                .getString( R.string.value_alert_form_geofencefail );
                        final ConfirmationDialogBuilder builder = new ConfirmationDialogBuilder(
                                FormDetailsActivity.this , title , message , ( dialog , which ) -> {
                            showDialog( SUBMIT_FROM_DIALOG_ID );
                            submitFormToServer( tempGeoFenceReport );
                        } , ( dialog , which ) -> {
                            fab.setEnabled( true );
                            isFromBackgroundWhenSubmitting = false;
                            enableScreenRotation();
                        } );
                        builder.create().show();
                    } else {
                        final String message = app.getString( R.string.value_alert_feofence_unknownlocation , SyviTorApplication
                                .getInstance()
                                .getLabels()
                                .getStoreUpperCaseSingular() );
                        final ConfirmationDialogBuilder builder = new ConfirmationDialogBuilder(
                                FormDetailsActivity.this , title , message , "Continue" , "No" , ( dialog , which ) -> {
                            showDialog( SUBMIT_FROM_DIALOG_ID );
                            submitFormToServer( tempGeoFenceReport );
                        } , ( dialog , which ) -> {
                            fab.setEnabled( true );
                            isFromBackgroundWhenSubmitting = false;
                            enableScreenRotation();
                        } );
                        builder.create().show();
                    }
                }
            }
        } else if ( taskType == 12 ) {
            removeDialog( GET_STORE_DETAILS_DIALOG_ID );
            if ( extras.getInt( "form_status" ) != FORM_STATUS_START ) {
                restoreFormInProgress();
            } else {
                downloadForm();
            }
        } else if ( taskType == 27 ) {
            if ( result != null ) {
                Form formData = ( Form ) result;
                mFormKey = formData.getKey();
                formKeyId = formData.getKey().getId();
                SyviTorApplication.getInstance().setInProgressFormKey( formKeyId );
                formName = formData.getFormName();
                if ( ( formName != null ) && ( formName.length() > 0 ) ) {
                    titleView.setText( formName );
                }
                boolean pictureSupport = false;
                populateSalesGoals();
                List<FieldData>    fields        = formData.getRecords();
                List<PictureItem> pictureItems = new ArrayList<>();
                for ( FieldData field : fields ) {
                    if ( field.getType().equals( "PictureField" ) ) {
                        PictureGroupData pictureGroupData = ( PictureGroupData ) field;
                        List<PictureItem> picturelistItems = pictureGroupData
                                .getPictureRecords();
                        for ( PictureItem pictureItem : picturelistItems ) {
                            // Upload status 4: the picture still has to be downloaded
                            if ( pictureItem.getUploadStatus() == 4 ) {
                                pictureItems.add( pictureItem );
                            }
                        }
                        pictureSupport = true;
                    }
                }
                if ( ( pictureSupport ) ) {
                    app.pictureManager.getPictureCategoriesAsync();
                }
                // The downloads are tracked by the receiver registered here; continueWithForm
                // registers a new one after a restart.
                if ( pictureItems.size() > 0 ) {
                    IntentFilter intentFilter = new IntentFilter( "GET_PICTURE_REQUEST_RESULT" );
                    mDownloadReqReceiver = new DownloadReceiver();
                    ContextCompat.registerReceiver( this , mDownloadReqReceiver , intentFilter ,
                            ContextCompat.RECEIVER_NOT_EXPORTED );
                    mDownloadReqId = mServiceHelper.downloadPicture( pictureItems );
                }
                populateFormFields( fields , true );
            }
            // The spinner is removed even when the result is null.
            removeDialog( GET_FORM_DIALOG_ID );
        } else if ( taskType == 30 ) {
            if ( result != null ) {
                // In mode 1 with a visible picture field, this form key's pictures are stored in
                // PhotoPrefs under the returned id before the upload starts.
                if ( hasPictureSupport && mode == 1 ) {
                    formIdForUpload = ( Integer ) result;
                    List<PictureItem> uploadImages = app
                            .getFormManager().getPictureRecordsForVisit( formKeyId );

                    if ( !uploadImages.isEmpty() ) {
                        final UploadPicturesManager uploadPicturesManager = new UploadPicturesManager();
                        AnalyticsUtil.sendEvent( "FormSubmit" , "uploadPictures" , "Form Visit ID:" + formIdForUpload + " / hasPictureSupport: " + hasPictureSupport , ( long ) 0 );

                        // Save data to the PhotoPrefs SharedPreferences file
                        final PhotoPrefs photoPrefs = PhotoPrefs.getInstance();
                        for ( PictureItem item : uploadImages ) {
                            photoPrefs.put( formIdForUpload , item );
                        }
                        uploadPicturesManager.uploadPictures( formIdForUpload , uploadImages );
                    }
                }
                // The form is cleared before any navigation. Payroll forms not from history go to
                // VisitTimeSummaryActivity with the id and close; the others see the success
                // dialog.
                clearInProgressForm();
                if ( app.getSession().isPayrollEnabled() ) {
                    if ( !isFromHistory ) {
                        Intent visitTimeSummary = new Intent( this , VisitTimeSummaryActivity.class );
                        visitTimeSummary.putExtra( "formVisitIdForPayroll" , ( Integer ) result );
                        startActivity( visitTimeSummary );
                        finish();
                    } else {
                        showSuccessSubmitFormDialog();
                    }
                } else {
                    showSuccessSubmitFormDialog();
                }
            }
        } else if ( taskType == 150 ) {
            if ( result != null ) {
                TextView textView = ( TextView ) findViewById( R.id.formCount );
                textView.setVisibility( View.VISIBLE );
                textView.setText( getString( R.string.form_count , result.toString() ) );
            }
        }
    }

    /**
     * A 401 status logs out, whatever the task type. Otherwise: a failed save finishes through
     * dismissSavingFormDialog; a failed definition offers a retry or closes without saving; a
     * failed submission restores the button, guard and rotation and shows a message that depends
     * on the mode; a failed count hides the count view.
     */
    @Override
    public
    void taskFailed ( int taskType , String errorMessage , int httpStatusCode ) {
        if ( httpStatusCode == 401 ) {
            applyLogout();
        } else {
            if ( taskType == 2 ) {
                if ( savingForm ) {
                    // Turns the onDestroy save back on, so the answers are written when the screen
                    // finishes.
                    shouldSaveWhenDestroyed = true;
                }
                dismissSavingFormDialog();
                Toast toast = Toast.makeText( FormDetailsActivity.this , getString( R.string
                        .failed_saving_form ) , Toast.LENGTH_SHORT );
                toast.show();
                setTitleProgressBarVisibility( false );
            } else if ( taskType == 22 ) {
                removeDialog( GEOFENCE_REPORT_DIALOG_ID );
                fab.setEnabled( true );
                isFromBackgroundWhenSubmitting = false;
                enableScreenRotation();
                BaseTask.showServiceErrorDialog( FormDetailsActivity.this , errorMessage );
            } else if ( taskType == 27 ) {
                removeDialog( GET_FORM_DIALOG_ID );
                BaseTask.showRetryErrorDialog( FormDetailsActivity.this , getString( R.string
                                .title_form_details ) ,
                        getString( R.string.error_contacting_server_message ) + "\n" + getString( R
                                .string.form_retrieved_unsuccesfully ) , new DialogInterface.OnClickListener() {
                            @Override
                            public
                            void onClick ( DialogInterface dialog , int id ) {
                                downloadForm();
                            }
                        } , new DialogInterface.OnClickListener() {
                            @Override
                            public
                            void onClick ( DialogInterface dialog , int id ) {
                                // Cancel
                                Toast toast = Toast.makeText( FormDetailsActivity.this , R.string
                                        .cannot_retrieve_form_def , Toast.LENGTH_SHORT );
                                toast.show();
                                shouldSaveWhenDestroyed = false;
                                finish();
                            }
                        } );
            } else if ( taskType == 30 ) {
                fab.setEnabled( true );
                isFromBackgroundWhenSubmitting = false;
                enableScreenRotation();
                removeDialog( SUBMIT_FROM_DIALOG_ID );
                BaseTask.showServiceErrorDialog( FormDetailsActivity.this , app.getString( R.string
                                .value_alert_title_uhoh ) ,
                        ( mode == 1 ) ? app.getString( R.string
                                .value_alert_form_submission_failed ) :
                                getString( R.string.value_alert_yourform_updating_failed ) );
            } else if ( taskType == 150 ) {
                TextView textView = ( TextView ) findViewById( R.id.formCount );
                textView.setVisibility( View.GONE );
            }
        }
    }

    /**
     * Writes the counter to the BB_IMAGE_COUNTER preferences with apply.
     */
    public
    void saveCameraImageCounter ( int saveCameraImageCounter ) {
        SharedPreferences.Editor editor = getSharedPreferences( BB_IMAGE_COUNTER , 0 ).edit();
        editor.putInt( CAMERA_IMAGE_COUNTER , saveCameraImageCounter );
        editor.apply();
    }

    /**
     * Reads the counter into the static field, defaulting to 1.
     */
    public
    void getCameraImageCounter ( ) {
        SharedPreferences prefs = getSharedPreferences( BB_IMAGE_COUNTER , 0 );
        cameraImagecounter = prefs.getInt( CAMERA_IMAGE_COUNTER , 1 );
    }

    /**
     * State 1 rebuilds the sales goals; other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public
    void onEvent( SalesGoalsEvent event ) {
        if ( event.getState() == 1 ) {
            populateSalesGoals();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public
    void onEvent( HistoryEvent event ) {
        showHistoryDialog( event.getMessage() , event.isCopyAllowed() );
    }

    /**
     * Shows a previous answer. Unless the text is the no-data message, the title shows the
     * previous visit date (MMM d yyyy) and user from mFormKey. Newlines become <br /> inside
     * italics, and copy puts the raw text on the clipboard.
     */
    private
    void showHistoryDialog ( final String result , boolean isCopyAllowed ) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( FormDetailsActivity.this );

        if ( !result.equalsIgnoreCase( getString( R.string.no_data_message ) ) ) {
            builder.setTitle( new SimpleDateFormat( "MMM d yyyy" , Locale.US ).format( mFormKey
                    .getPrevVisitTimeStamp() ) + " - " + mFormKey.getPrevVisitUser() );
        }
        builder.setMessage( Html.fromHtml( "<i>" + result.replaceAll( "\n" , "<br />" ) + "</i>" ) );
        builder.setPositiveButton( getString( R.string.close ) , ( dialog , which ) -> {
            dialog.dismiss();
        } );
        if ( isCopyAllowed ) {
            builder.setNegativeButton( getString( R.string.copy_to_clipboard ) , ( dialog , which ) -> {
                dialog.dismiss();
                ClipboardManager cManager;
                cManager = ( ClipboardManager ) getSystemService( Context.CLIPBOARD_SERVICE );
                cManager.setPrimaryClip( ClipData.newPlainText( "message" , result ) );
                Toast.makeText( FormDetailsActivity.this , getString( R.string.copied ) , Toast.LENGTH_SHORT ).show();
            } );
        }
        builder.create().show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public
    void onEvent( PictureHistoryEvent event ) {
        showPictureHistorydialog( event.getMessage() );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public
    void onEvent( PayrollApproveEvent event ) {

        // The submit dialog is removed whatever the state.
        removeDialog( SUBMIT_FROM_DIALOG_ID );
        // State 3: the payroll has already been approved
        if ( event.getState() == 3 ) {
            DialogUtils.showWarningDialog( FormDetailsActivity.this ,
                    getString( R.string.oups_text ) ,
                    getString( R.string.payroll_already_aproved_message ) ,
                    getString( R.string.ok ) ,
                    new DialogUtils.WarningDialogCallBack() {
                        @Override
                        public
                        void onPositiveButtonClick ( DialogInterface dialog ) {

                            // Goes to MainActivity, clears the user's payroll record and the
                            // stored timer, then closes.
                            startActivity( new Intent( FormDetailsActivity.this , MainActivity.class ) );
                            dataStorage.getPayRollDao().clear( app.getSession().userId );
                            counterUpTimer = null;
                            dataStorage.getTimerDao().clear( getFormIdForCounterUpTimer() );
                            finish();
                        }
                    } );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public
    void onEvent( SignatureHistoryEvent event ) {
        showSignatureHistoryDialog( event.getMessage() );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public
    void onEvent( StopwatchHistoryEvent event ) {
        showStopwatchHistoryDialog( event.getMessage() );
    }

    /**
     * The title shows the previous visit (MM/dd/yyyy) and user, and the serialized paths are drawn
     * into a thumbnail DrawingView.
     */
    private
    void showSignatureHistoryDialog ( String result ) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( FormDetailsActivity.this );
        builder.setTitle( new SimpleDateFormat( "MM/dd/yyyy" , Locale.US ).format( mFormKey
                .getPrevVisitTimeStamp() ) + " - " + mFormKey.getPrevVisitUser() );
        builder.setPositiveButton( getString( R.string.close ) , new DialogInterface.OnClickListener() {
            @Override
            public
            void onClick ( DialogInterface arg0 , int arg1 ) {
                arg0.dismiss();
            }
        } );
        DrawingView drawingView = new DrawingView( FormDetailsActivity.this );
        drawingView.displayAsThumbnail( true );
        SignatureField.extractPaths( drawingView , result );
        builder.setView( drawingView );
        builder.create().show();
    }

    /**
     * Same title as the signature history; the result text is shown as it is.
     */
    private
    void showStopwatchHistoryDialog ( String result ) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( FormDetailsActivity.this );
        builder.setTitle( new SimpleDateFormat( "MM/dd/yyyy" , Locale.US ).format( mFormKey
                .getPrevVisitTimeStamp() ) + " - " + mFormKey.getPrevVisitUser() );
        builder.setPositiveButton( getString( R.string.close ) , new DialogInterface.OnClickListener() {
            @Override
            public
            void onClick ( DialogInterface arg0 , int arg1 ) {
                arg0.dismiss();
            }
        } );
        builder.setMessage( result );
        builder.create().show();
    }

    /**
     * The result holds pictures separated by ';', each as 'photoId|description|categories', shown
     * one per page in a ViewPager.
     */
    private
    void showPictureHistorydialog ( String result ) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( FormDetailsActivity.this );
        builder.setTitle( new SimpleDateFormat( "MM/dd/yyyy" , Locale.US ).format( mFormKey
                .getPrevVisitTimeStamp() ) + " - " + mFormKey.getPrevVisitUser() );
        builder.setPositiveButton( getString( R.string.close ) , ( dialog , which ) -> {
            dialog.dismiss();
        } );
        String pictureItems[] = result.split( ";" );
        ViewPager pager = new ViewPager( FormDetailsActivity.this );
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter( FormDetailsActivity.this , pictureItems );
        pager.setAdapter( imagePagerAdapter );
        builder.setView( pager );
        builder.create().show();
    }

    /**
     * For background, moderate, complete, the three running levels and UI hidden, runs
     * finalization and requests garbage collection; any other level is only logged.
     */
    @Override
    public
    void onTrimMemory ( int level ) {
        Timber.tag( "TRIMMEMORY" ).e( "onTrimMemory()" );
        if ( ( level == TRIM_MEMORY_BACKGROUND ) || ( level == TRIM_MEMORY_COMPLETE ) || ( level == TRIM_MEMORY_MODERATE ) ) {
            Timber.tag( "TRIMMEMORY" ).e( "memory background, moderate or complete" );
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        }
        if ( ( level == TRIM_MEMORY_RUNNING_CRITICAL ) || ( level == TRIM_MEMORY_RUNNING_LOW ) || ( level == TRIM_MEMORY_RUNNING_MODERATE ) ) {
            Timber.tag( "TRIMMEMORY" ).e( "memory running low, moderate or critical" );
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        }
        if ( level == TRIM_MEMORY_UI_HIDDEN ) {
            Timber.tag( "TRIMMEMORY" ).e( "UI hidden" );
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * Pages for the picture history dialog, one per 'id|description|categories' string.
     */
    public
    class ImagePagerAdapter
            extends PagerAdapter
    {
        private String[]                   pictureItems;
        private Context mContext;

        ImagePagerAdapter ( Context pContext , String[] pictureItems ) {
            mContext = pContext;
            this.pictureItems = pictureItems;
        }

        @Override
        public
        Object instantiateItem ( ViewGroup collection , int position ) {
            LayoutInflater inflater = LayoutInflater.from( mContext );

            // Each page sets the pager's height to half the screen height; a screen 1920 px tall
            // gives 960.
            ViewGroup.LayoutParams layoutParams = collection.getLayoutParams();
            int screenHeight = SyviTorApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
            layoutParams.height = screenHeight / 2;
            collection.setLayoutParams( layoutParams );

            ViewGroup layout = ( ViewGroup ) inflater.inflate( R.layout
                    .picture_history_item , collection , false );
            ImageView imageView = ( ImageView ) layout.findViewById( R.id.image );
            TextView textView = ( TextView ) layout.findViewById( R.id.text );
            // An item with fewer than three '|' parts throws when indexed.
            String     pictureItem[]    = pictureItems[position].split( "\\|" );
            String     photoId          = pictureItem[0];
            String     photoDescription = pictureItem[1];
            // A trailing comma followed by whitespace is removed, so 'Shelf, Promo, ' becomes
            // 'Shelf, Promo'.
            String     category = pictureItem[2].replaceAll( ",(\\s+)$" , "" );
            textView.setText( Html.fromHtml( getString( R.string.description ) + photoDescription + "<br />" + getString( R.string.categories ) + category ) );
            // The photo is fetched over HTTPS from the organization's photos endpoint with a JSON
            // Accept header and an Authorization header from AuthentManager. It is cached on disk
            // and fitted inside the view.
            GlideUrl url = new GlideUrl( "https://" + SyviTorApplication.getInstance().getBaseUrl() + "/api/organizations/" +
                    app.getSession().orgId + "/photos/" + photoId
                    , new LazyHeaders.Builder().addHeader( "Accept" , "application/json" )
                    .addHeader( "Authorization" , AuthentManager.getInstance().basicAuthentString()
                    ).build() );
            Glide.with( FormDetailsActivity.this )
                 .load( url )
                 .apply( new RequestOptions().diskCacheStrategy( DiskCacheStrategy.ALL )
                                             .centerInside() )
                 .listener( new RequestListener<Drawable>() {
                     @Override
                     public
                     boolean onLoadFailed ( GlideException e , Object model , Target<Drawable> target , boolean isFirstResource ) {
                         // Any failed load logs the user out. Returning false lets Glide go on
                         // with its usual failure handling.
                         applyLogout();
                         return false;
                     }

                     @Override
                     public
                     boolean onResourceReady ( Drawable resource , Object model , Target<Drawable> target , DataSource dataSource , boolean isFirstResource ) {
                         return false;
                     }
                 } )
                 .into( imageView );

            // The page is added to the pager and returned as the key that isViewFromObject
            // compares by identity.
            collection.addView( layout , 0 );

            return layout;
        }

        @Override
        public
        int getCount ( ) {
            // A null array counts as zero pages.
            if ( pictureItems != null ) {
                return pictureItems.length;
            } else {
                return 0;
            }
        }

        @Override
        public
        void destroyItem ( ViewGroup collection , int position , Object view ) {
            collection.removeView( ( View ) view );
        }

        @Override
        public
        boolean isViewFromObject ( View view , Object object ) {
            return view == object;
        }

    }

    // Receives picture download results and refreshes the matching picture field
    private
    class DownloadReceiver
            extends BroadcastReceiver
    {
        @Override
        public
        void onReceive ( Context context , Intent intent ) {
            // Only broadcasts for the current download id are handled. Status 2 drops the receiver
            // and the id before the item, if there is one, is applied to its picture field.
            long requestId = intent.getLongExtra( RestServiceHelper.EXTRA_REQUEST_ID , 0 );
            if ( requestId == mDownloadReqId ) {
                int resultCode = intent.getIntExtra( RestServiceHelper.EXTRA_RESULT_CODE , 0 );

                // Download status 2: all pictures downloaded, stop listening
                int downloadStatus = intent
                        .getIntExtra( RestServiceHelper.EXTRA_DOWNLOAD_STATUS , 0 );
                if ( downloadStatus == 2 ) {
                    unregisterReceiver( mDownloadReqReceiver );
                    mDownloadReqReceiver = null;
                    mDownloadReqId = null;
                }
                PictureItem pictureItem = ( PictureItem ) intent
                        .getSerializableExtra( RestServiceHelper.EXTRA_PICTURE_ITEM );
                // The item's field id must map to a PictureField in fieldsMap, which
                // populateFormFields filled.
                if ( pictureItem != null ) {
                    PictureField field = ( PictureField ) fieldsMap.get( pictureItem.getFieldId() );
                    field.updatePictureRecord( pictureItem );
                    field.refreshThumbnails();
                }
            }
        }
    }
}
