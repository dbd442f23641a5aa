/*
 * Edits a saved store's nickname, phone, email and working hours, chosen by a storeId extra.
 * onCreate finishes at once without extras, otherwise loads the store and fills the form. The save
 * menu item reloads the store, copies the fields, checks a non-empty email against Android's email
 * pattern and, if it passes, marks the store for update, starts the "UPDATE_STORE" HttpService
 * work and closes the screen. An invalid email shows an error dialog and keeps the screen open.
 */
package com.syvitor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Store;
import com.syvitor.model.Timing;
import com.syvitor.service.HttpService;
import com.syvitor.ui.stores.BottomWorkingHoursFragment;

import java.sql.Timestamp;
import java.text.DateFormat;

public class StoreEditActivity extends CustomActivity {

    /**
     * Per-user DataStore set in onCreate; it serves the working-days sheet and the store update.
     */
    private DataStore dataStorage;
    /**
     * Instance obtained from getInstance; shown by onWorkingHoursClick and dismissed in onPause.
     */
    private BottomWorkingHoursFragment bottomWorkingHoursFragment = BottomWorkingHoursFragment.getInstance();

    private Store store;

    private TableLayout hoursTableView;
    private Button generalFromView;
    private Button generalToView;
    private Button fridayFromView;
    private Button fridayToView;
    private Button saturdayFromView;
    private Button saturdayToView;
    private Button sundayFromView;
    private Button sundayToView;

    private Timing generalTiming;
    private Timing fridayTiming;
    private Timing saturdayTiming;
    private Timing sundayTiming;

    /**
     * The Timestamp tag of the button being edited; changing it changes the button's tag too.
     */
    private Timestamp editingTime;
    private TimePicker timePickerView;
    private LinearLayout timePickerButtonsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Without extras no storeId exists, so the activity closes before any layout or DAO work.
        if(extras == null){
            finish();
            return;
        }

        dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);

        setContentView(R.layout.edit_store_activity);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(R.string.edit_store_title);

        // Bundle.getInt gives 0 when the key is missing; the form fields below are filled from
        // this store.
        store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(extras.getInt("storeId"));

        ((EditText) findViewById(R.id.edit_store_nickname)).setText(store.getNickname());
        ((EditText)findViewById(R.id.edit_phone)).setText(store.getPhoneNumber());
        ((EditText)findViewById(R.id.edit_email)).setText(store.getEmail());
        findViewById(R.id.edit_workingHours).setOnClickListener(v -> onWorkingHoursClick());

                // Each day group's Timing is rebuilt from the matching value on the loaded store.
                generalTiming = new Timing(store.getGeneralTiming());
        fridayTiming = new Timing(store.getFridayTiming());
        saturdayTiming = new Timing(store.getSaturdayTiming());
        sundayTiming = new Timing(store.getSundayTiming());

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the working-hours sheet whenever the activity pauses.
        if (bottomWorkingHoursFragment != null && bottomWorkingHoursFragment.isVisible()) {
            bottomWorkingHoursFragment.dismiss();
        }
    }

    private void onWorkingHoursClick(){
        // Fills the sheet with the DAO's current working days before showing it.
        bottomWorkingHoursFragment.setWorkingDays(dataStorage.getStoreDao().getWorkingDays(), true);
        bottomWorkingHoursFragment.show(getSupportFragmentManager(), "WorkingHoursDialog");
    }

    /**
     * Writes the picked hour and minute into the shared tag, keeping its date and seconds, then
     * refreshes all eight button labels.
     */
    public void timePickerSubmitClick(View buttonView) {
        timePickerView.setVisibility(View.GONE);
        timePickerButtonsView.setVisibility(View.GONE);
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
     * Each button's tag is cast to Timestamp and shown in the device's time format.
     */
    public void readTiming() {
        Button[] buttons = new Button[]{generalFromView, generalToView, fridayFromView, fridayToView, saturdayFromView, saturdayToView, sundayFromView, sundayToView};
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        for (Button button : buttons) {
            Timestamp timestamp = (Timestamp) button.getTag();
            button.setText(timeFormat.format(timestamp));
        }
    }

    /**
     * Shows the picker at the tag's hour and minute and hides the hours table until submit or
     * cancel.
     */
    public void pickTimeClick(View buttonView) {
        editingTime = (Timestamp) buttonView.getTag();
        hoursTableView.setVisibility(View.GONE);
        timePickerView.setCurrentHour(editingTime.getHours());
        timePickerView.setCurrentMinute(editingTime.getMinutes());
        timePickerView.setVisibility(View.VISIBLE);
        timePickerButtonsView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // The store is read again at save time; if that lookup returns null, the copy
                // loaded in onCreate is edited instead.
                Store store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(extras.getInt("storeId"));
                if (store != null)
                    this.store = store;

                // Nickname, phone and working days are copied before the email check, so after an
                // invalid email they sit only on the in-memory store.
                this.store.setNickname(((EditText) findViewById(R.id.edit_store_nickname)).getText().toString());
                this.store.setPhoneNumber(((EditText)findViewById(R.id.edit_phone)).getText().toString());
                this.store.setWorkingDays(dataStorage.getStoreDao().getWorkingDays());

                String email = ((EditText)findViewById(R.id.edit_email)).getText().toString();
                if(email.length() > 0) {
                    if (isValidEmail(email)) {
                        this.store.setEmail(email);
                        persistStore();
                    } else {
                        showEmailNotValidDialog();
                    }
                } else {
                    persistStore();
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showEmailNotValidDialog()
    {
        // OK only cancels the dialog, so the user can correct the email and save again.
        new AlertDialog.Builder(StoreEditActivity.this, R.style.DialogTheme)
                .setTitle(app.getString(R.string.email_title_error))
                .setMessage(app.getString(R.string.email_error))
                .setPositiveButton(android.R.string.ok, (di, i) -> di.cancel())
                .show();
    }

    /**
     * Marks the store for update, starts "UPDATE_STORE" without a store id and closes the screen
     * without waiting for the result.
     */
    private void persistStore() {
        dataStorage.getStoreDao().setToUpdate(store);
        HttpService.doWork(StoreEditActivity.this, "UPDATE_STORE");
        finish();
    }

    /**
     * Null or empty input fails, otherwise the whole string must match Android's EMAIL_ADDRESS
     * pattern.
     */
    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
