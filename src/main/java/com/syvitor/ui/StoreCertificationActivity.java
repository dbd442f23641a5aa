/*
 * Shows a store's details, lets the user edit phone, nickname and working hours, and sends the
 * store for certification with the device's GPS position. The store is loaded by id in onCreate
 * only in mode 2. submitClick locks rotation and runs a location lookup whose result reaches
 * getLocationCallback, which either offers retry or skip on a GPS error, or calls
 * startCertification. That method updates the store, marks it for certification in the local
 * DataStore and asks HttpService to run "CERTIFY_STORE". The outcome returns as an MIEvent on the
 * main thread, and onEvent routes it to taskSucceeded or taskFailed, which remove the progress
 * dialog and unlock rotation.
 */
package com.syvitor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.GetLocationTask;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Store;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.model.StoreType;
import com.syvitor.model.Timing;
import com.syvitor.service.HttpService;
import com.syvitor.ui.stores.BottomWorkingHoursFragment;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreCertificationActivity extends CustomActivity {
    /**
     * Instance obtained from getInstance; shown by workingHoursClick and dismissed in onPause.
     */
    private BottomWorkingHoursFragment bottomWorkingHoursFragment = BottomWorkingHoursFragment.getInstance();
    /**
     * Ids passed to showDialog and removeDialog and matched in onCreateDialog.
     */
    private static final int CERTIFICATION_SKIPPED_DIALOG_ID = 1;
    private static final int CERTIFY_STORE_DIALOG_ID = 109;

    /**
     * Remains null unless onCreate loads it; readStore, startCertification and
     * closeCertificationActivity dereference it.
     */
    private Store store;

    private EditText nicknameView;
    private EditText phoneNumberEditText;
    private TableLayout hoursTableView;
    private Button generalFromView;
    private Button generalToView;
    private Button fridayFromView;
    private Button fridayToView;
    private Button saturdayFromView;
    private Button saturdayToView;
    private Button sundayFromView;
    private Button sundayToView;
    private TextView storeNameTextView;
    private TextView storeAddressTextView;
    private TextView storeTypeTextView;
    private TextView storeDesignationTextView;
    private TextView titleView;

    private Timing generalTiming;
    private Timing fridayTiming;
    private Timing saturdayTiming;
    private Timing sundayTiming;

    /**
     * The Timestamp tag of the button being edited; it is the tag object itself, so changing it
     * changes what that button holds.
     */
    private Timestamp editingTime;
    private TimePicker timePickerView;
    private LinearLayout timePickerButtonsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_certification);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Title text is built from the app's configurable singular store label.
        getSupportActionBar().setTitle(app.getString(R.string.title_store_certification, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular()));

        titleView = (TextView) findViewById(R.id.title);
        storeNameTextView = (TextView) findViewById(R.id.store_name_textview);
        storeAddressTextView = (TextView) findViewById(R.id.store_address_textview);
        storeTypeTextView = (TextView) findViewById(R.id.store_type_textview);
        storeDesignationTextView = (TextView) findViewById(R.id.designation);
        phoneNumberEditText = findViewById(R.id.phone);
        nicknameView = findViewById(R.id.nickname);

        // Load data if any
        if (mode == 2) {
            if (extras.containsKey("storeId")) {
                store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(extras.getInt("storeId"));
                if (store != null)
                    readStore();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the working-hours sheet whenever the activity pauses.
        if (bottomWorkingHoursFragment != null && bottomWorkingHoursFragment.isVisible()) {
            bottomWorkingHoursFragment.dismiss();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        switch (id) {
            // The OK button closes this activity with RESULT_OK through
            // closeCertificationActivity.
            case CERTIFICATION_SKIPPED_DIALOG_ID: {
                String storeLabelUppercase = SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular();
                String title = getString(R.string.certification_skipped_title, storeLabelUppercase);
                // The store label fills two placeholders, once as given and once lower-cased.
                String message = getString(R.string.certification_skipped_message, storeLabelUppercase, storeLabelUppercase.toLowerCase());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                closeCertificationActivity();
                            }
                        });

                return builder.create();
            }
            case CERTIFY_STORE_DIALOG_ID: {
                String message = getString(R.string.please_wait);
                // Blocking spinner: back and outside touches cannot cancel it, and the listener
                // only dismisses; removeDialog takes it down.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(message);
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
                return dialog;
            }
            default:
                // Unknown ids return null, so no dialog is shown.
                return null;
        }
    }

    public void readStore() {
        titleView.setText(store.getDisplayName());
        storeNameTextView.setText(store.getDisplayName());

        // A null address counts as empty; a non-empty one is followed by a newline in portrait or
        // ", " in landscape before the city, so "12 Main St" and "Springfield" become "12 Main
        // St\nSpringfield" in portrait, and an empty address shows only the city.
        String store_address = (store.getAddress() != null ? store.getAddress() : "");

        if (!store_address.isEmpty()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                store_address += "\n";
            } else {
                store_address += ", ";
            }
        }
        store_address += store.getCity();
        storeAddressTextView.setText(store_address);

        // Type and designation lines read "Label: value" and are cleared when the value is null or
        // empty.
        if (store.getStoreType() != null && !store.getStoreType().isEmpty()) {
            String storeType = SyviTorApplication.getInstance().getLabels().getStoreTypeUpperCaseSingular() + ": " + store.getStoreType();
            storeTypeTextView.setText(storeType);
        } else {
            storeTypeTextView.setText("");
        }

        if (store.getStoreDesignation() != null && !store.getStoreDesignation().isEmpty()) {
            String storeDesignation = SyviTorApplication.getInstance().getLabels().getStoreDesignationUpperCaseSingular() + ": " + store.getStoreDesignation();
            storeDesignationTextView.setText(storeDesignation);
        } else {
            storeDesignationTextView.setText("");
        }

        phoneNumberEditText.setText(store.getPhoneNumber());
        nicknameView.setText(store.getNickname());

        // Each day group's Timing is rebuilt from the matching value on the loaded store.
        generalTiming = new Timing(store.getGeneralTiming());
        fridayTiming = new Timing(store.getFridayTiming());
        saturdayTiming = new Timing(store.getSaturdayTiming());
        sundayTiming = new Timing(store.getSundayTiming());
    }

    public void workingHoursClick(View v){
        // Fills the sheet with the working days held in the inherited dataStorage before showing
        // it.
        bottomWorkingHoursFragment.setWorkingDays(dataStorage.getStoreDao().getWorkingDays(), true);
        bottomWorkingHoursFragment.show(getSupportFragmentManager(), "WorkingHoursDialog");
    }

    public void readTiming() {
        // Eight buttons in from/to pairs; each tag is cast to Timestamp and shown in the device's
        // time format.
        Button[] buttons = new Button[]{generalFromView, generalToView, fridayFromView, fridayToView, saturdayFromView, saturdayToView, sundayFromView, sundayToView};
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        for (Button button : buttons) {
            Timestamp timestamp = (Timestamp) button.getTag();
            button.setText(timeFormat.format(timestamp));
        }
    }

    public void pickTimeClick(View buttonView) {
        // Keeps the button's own Timestamp, shows the picker at its hour and minute and hides the
        // hours table until submit or cancel.
        editingTime = (Timestamp) buttonView.getTag();
        hoursTableView.setVisibility(View.GONE);
        timePickerView.setCurrentHour(editingTime.getHours());
        timePickerView.setCurrentMinute(editingTime.getMinutes());
        timePickerView.setVisibility(View.VISIBLE);
        timePickerButtonsView.setVisibility(View.VISIBLE);
    }

    public void timePickerSubmitClick(View buttonView) {
        timePickerView.setVisibility(View.GONE);
        timePickerButtonsView.setVisibility(View.GONE);
        // Writes hour and minute into the shared tag, leaving the date and seconds as they were,
        // then reformats all buttons.
        editingTime.setHours(timePickerView.getCurrentHour());
        editingTime.setMinutes(timePickerView.getCurrentMinute());
        hoursTableView.setVisibility(View.VISIBLE);
        readTiming();
    }

    /**
     * Cancel restores the table and leaves editingTime unchanged.
     */
    public void timePickerCancelClick(View buttonView) {
        timePickerView.setVisibility(View.GONE);
        timePickerButtonsView.setVisibility(View.GONE);
        hoursTableView.setVisibility(View.VISIBLE);
    }

    /**
     * Same in-place tag update as the picker submit, but reformats only the given button.
     */
    public void pickTimeCallback(TimePicker view, int hourOfDay, int minute, Timestamp tag, Button buttonView) {
        tag.setHours(hourOfDay);
        tag.setMinutes(minute);
        buttonView.setText(android.text.format.DateFormat.getTimeFormat(this).format(tag));
    }

    /**
     * Rotation is locked so the activity is not recreated during the GPS lookup and certification.
     * getLocationCallback, taskSucceeded and taskFailed unlock it again.
     */
    public void submitClick(View view) {
        disableScreenRotation();
        // The lookup result goes to getLocationCallback and may be null, an Exception or a
        // Location.
        new GetLocationTask(this, 3, app.getString(R.string.validating_gps_message)) {
            @Override
            protected void onPostExecute(Object location) {
                super.onPostExecute(location);
                StoreCertificationActivity.this.getLocationCallback(location);
            }
        }.execute();
    }

    public void getLocationCallback(Object location) {
        // A null result returns at once and does not call enableScreenRotation.
        if (location == null)
            return;
        if (location instanceof Exception) {
            // Three choices: retry re-runs submitClick, which locks rotation again; the second
            // shows the certification-skipped dialog; the third unlocks rotation.
            BaseTask.showGpsErrorDialog(this, (Exception) location, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    submitClick(null);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    showDialog(CERTIFICATION_SKIPPED_DIALOG_ID);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    enableScreenRotation();
                }
            });
        } else if (location instanceof Location) {
            // Returns before the unlock below, so rotation stays locked until taskSucceeded or
            // taskFailed runs.
            startCertification((Location) location);
            return;
        }

        // Reached for an Exception or any other non-Location result, so rotation unlocks as soon
        // as the error dialog is up.
        enableScreenRotation();
    }

    public void startCertification(Location location) {

        // Setting certification data
        if(store.getPhoneNumber() == null) {
            phoneNumberEditText.getText().toString().isEmpty();
        } else {
            store.getPhoneNumber().equals(phoneNumberEditText.getText().toString());
        }

        // A store without a type gets the first entry of getAllItems(true); it stays unset if that
        // list is null or empty.
        if(store.getStoreType() == null || store.getStoreType().isEmpty()) {
            List<StoreType> storeTypes = app.storeTypesRepository.getAllItems(true);
            if (storeTypes != null && !storeTypes.isEmpty()) {
                store.setStoreType(storeTypes.get(0).name);
            }
        }

        // Coordinates are narrowed from double to float.
        store.setLatitude((float) location.getLatitude());
        store.setLongitude((float) location.getLongitude());
        // Phone is always overwritten from the field, and working days come from the DAO that the
        // bottom sheet was filled from.
        store.setPhoneNumber(phoneNumberEditText.getText().toString());
        store.setWorkingDays(dataStorage.getStoreDao().getWorkingDays());

        // Sending nickname
        if (!nicknameView.getText().toString().equals(store.getNickname())) {
            store.setNickname(nicknameView.getText().toString());
        }

        // The progress dialog stays up until taskSucceeded, taskFailed or taskCancelled with type
        // 10 removes it.
        showDialog(CERTIFY_STORE_DIALOG_ID);

        // The store is marked in the local DAO before the HttpService call, which names the action
        // "CERTIFY_STORE" and passes the store id; the result arrives through onEvent.
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().setToCertify(store);
        HttpService.doWork(this, "CERTIFY_STORE", store.getId());
    }

    public void closeCertificationActivity() {
        Intent intent = new Intent();
        // The caller receives the store id, narrowed to int, with hasChanged set to true.
        intent.putExtra("storeId", (int) store.getId());
        intent.putExtra("hasChanged", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void taskSucceeded() {
        // The certified flag is set and the store saved locally before the success dialog is
        // shown.
        store.setCertifiedStoreStatus(true);
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().create(store);

        removeDialog(CERTIFY_STORE_DIALOG_ID);
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().create(store);
        String title = app.getString(R.string.value_alert_title_gotit);
        String message = app.getString(R.string.value_alert_certification_success_message, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());

        // Confirming closes the activity with RESULT_OK through closeCertificationActivity.
        ConfirmationDialogBuilder builder = new ConfirmationDialogBuilder(this, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                closeCertificationActivity();
            }
        });
        builder.create().show();
        enableScreenRotation();
    }

    /**
     * Shows the service error text from the event, then unlocks rotation.
     */
    public void taskFailed(String error) {
        removeDialog(CERTIFY_STORE_DIALOG_ID);
        BaseTask.showServiceErrorDialog(this, error);
        enableScreenRotation();
    }

    /**
     * Only type 10 is handled, and it removes the progress dialog; other types are ignored and
     * rotation is left as it is.
     */
    public void taskCancelled(int type) {
        switch (type) {
            case 10: {
                removeDialog(CERTIFY_STORE_DIALOG_ID);
                break;
            }
        }
    }

    /**
     * Delivered on the main thread, so the dialog and rotation calls run there; the action name is
     * matched ignoring case, and isError picks the path, with getData used as the error text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MIEvent event) {
        if (event.getAction().equalsIgnoreCase("CERTIFY_STORE")) {
            if (event.isError()) {
                taskFailed(event.getData());
            } else {
                taskSucceeded();
            }
        }
    }
}
