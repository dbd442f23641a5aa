/*
 * Edits the store filters kept in StoreDao: a group picked from a spinner, a "days with no visit"
 * period, and multi-select account and designation sets. onCreate reads the current values from
 * the data store to set up each control, and each control then writes its own change back to
 * StoreDao. Picking a group or saving a days period also starts a background load through
 * HttpService. Toolbar navigation clears the account and designation filters before closing, while
 * the save menu item just closes, keeping what the controls already stored.
 */
package com.syvitor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SpinnerArrayAdapter;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.model.Group;
import com.syvitor.service.HttpService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreFilterActivity extends CustomActivity {

    TextView daysWithNoVisit;
    private String[] daysNoVisitsItems;
    private StoreDao storeDao;
    /**
     * Holds the last group id picked in the spinner during this screen's life; -1 means none was
     * picked, and onStop uses that to skip re-writing the filter.
     */
    private int groupId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_filter);

        storeDao = dataStorage.getStoreDao();

        // The stored days value is turned into a label by passing this array to
        // getStringFromIdValue, and the dialog stores entries of it by position, so both rely on
        // the same order.
        daysNoVisitsItems = new String[]{getString(R.string.do_not_answer), getString(R.string.last_week),
                getString(R.string.last_two_weeks), getString(R.string.last_month), getString(R.string.last_two_months)
        };


        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Leaving through the navigation icon drops the account and designation selections; the
        // group and days filters are left as stored.
        toolbar.setNavigationOnClickListener((View v) -> {
            storeDao.clearAccounts();
            storeDao.clearDesignations();
            finish();
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.filter_stores, app.getLabels().getStoreUpperCasePlural()));


        View.OnClickListener accountsClickListener = v -> showAccountFilterDialog();
        View.OnClickListener designationsClickListener = v -> showDesignationFilterDialog();

        // Manage spinner of group
        final List<Group> groups = dataStorage.getGroupDao().getSortedGroups();
        final List<String> groupStrings = new ArrayList<>();

        // The stored group id is looked up in the loop and its position in the spinner list is
        // kept. Without a match the first position is used.
        int selectedGroupId = dataStorage.getGroupDao().getFilterSelectedGroup();
        int selectedSpinnerItemPosition = 0;

        for (Group group : groups) {
            groupStrings.add(group.getName());

            if (selectedGroupId == group.getId()) {
                // indexOf returns the first entry with that name, so if two groups share a name
                // the earlier one's position is used.
                selectedSpinnerItemPosition = groupStrings.indexOf(group.getName());
            }
        }

        Spinner groupSpinner = findViewById(R.id.groups);
        final SpinnerAdapter groupSpinnerAdapter = new SpinnerArrayAdapter<>(this, groupStrings);
        groupSpinner.setAdapter(groupSpinnerAdapter);

        groupSpinner.setSelection(selectedSpinnerItemPosition);
        // Picks a default group for the filter: the second entry when there are two or more,
        // otherwise the only one. With groups [A, B, C] the filter is set to B's id whatever
        // position the spinner shows; the spinner listener writes the id again when an item is
        // selected.
        String spinnerDefaultItem = null;
        if (groupStrings.size() > 1) {
            spinnerDefaultItem = groupStrings.get(1);
        } else if (!groupStrings.isEmpty()) {
            spinnerDefaultItem = groupStrings.get(0);
        }
        if (spinnerDefaultItem != null) {
            storeDao.setGroupFilterId(dataStorage.getGroupDao().getGroupIdByName(spinnerDefaultItem));
        }

        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                // The adapter holds group names only, so the id is looked up by name through the
                // group DAO.
                String item = (String) groupSpinnerAdapter.getItem(position);

                if (item != null) {
                    groupId = dataStorage.getGroupDao().getGroupIdByName(item);
                    storeDao.setGroupFilterId(groupId);

                    // Starts loading the stores of the new group, and the id is saved so the next
                    // onCreate restores this spinner position.
                    HttpService.doWork(app, "LOAD_GROUP_STORES", groupId);

                    // Remember the selected group
                    dataStorage.getGroupDao().setFilterSelectedGroup(groupId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        daysWithNoVisit = findViewById(R.id.days_with_no_visit);


        // A stored value of 0 means no period is set, so the "select" prompt is shown instead of a
        // label.
        int idDaysNoVisit = storeDao.getDaysWithNoVisit();
        String daysNoVisitText;
        if (idDaysNoVisit == 0) {
            daysNoVisitText = getString(R.string.select);
        } else {
            daysNoVisitText = storeDao.getStringFromIdValue(idDaysNoVisit, daysNoVisitsItems);
        }
        daysWithNoVisit.setText(daysNoVisitText);
        daysWithNoVisit.setOnClickListener(v -> showDaysWithNoVisitsDialog());
        //account
        TextView headerAccountsView = findViewById(R.id.account_header);
        headerAccountsView.setText(app.getLabels().getAccountUpperCasePlural());
        TextView accountsView = findViewById(R.id.accounts);
        headerAccountsView.setOnClickListener(accountsClickListener);
        accountsView.setOnClickListener(accountsClickListener);
        // Fills the accounts summary from the stored map; the dialog's dismiss listener calls this
        // again after each edit.
        updateAccounts();

        //designation
        TextView headerDesignationsView = findViewById(R.id.designation_header);
        headerDesignationsView.setText(app.getLabels().getStoreDesignationUpperCasePlural());
        TextView designationsView = findViewById(R.id.designations);
        headerDesignationsView.setOnClickListener(designationsClickListener);
        designationsView.setOnClickListener(designationsClickListener);
        updateDesignations();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Writes the spinner-picked group back when the screen stops, so StoreDao ends with that
        // group even if something changed it meanwhile.
        if (groupId != -1) {
            storeDao.setGroupFilterId(groupId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save only closes the screen; every filter has already been written to StoreDao by its
        // own control.
        if (item.getItemId() == R.id.save) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the days period as a single-choice list, preselecting the stored value. A tap stores
     * its choice at once, and Save reads it back to decide whether to load stores or clear the
     * days filter.
     */
    private void showDaysWithNoVisitsDialog() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        alertDialogBuilder.setTitle(R.string.menu_filter);
        int daysValue = storeDao.getDaysWithNoVisit();
        String daysString = storeDao.getStringFromIdValue(daysValue, daysNoVisitsItems);
        // Finds the stored label's position in the list; with no stored period or no matching
        // label, the first item is preselected.
        int select = 0;
        for (int i = 0; i < daysNoVisitsItems.length; i++) {
            if (daysString != null && daysString.equals(daysNoVisitsItems[i])) {
                select = i;
            }
        }

        alertDialogBuilder.setSingleChoiceItems(daysNoVisitsItems, select, (dialog, which) -> {
            // The choice is stored on every tap, before Save is pressed, so closing the dialog
            // another way keeps the last tapped value.
            storeDao.setDaysWithNoVisit(daysNoVisitsItems[which]);
        }).setPositiveButton(R.string.save, (dialog, which) -> {
            int idDay = 0;
            if (dataStorage != null && storeDao != null) {
                idDay = storeDao.getDaysWithNoVisit();
            }
            String daysNoVisitText;
            // A non-zero id starts a server load for the chosen period; id 0 empties the current
            // days filter set instead.
            if (idDay != 0) {
                HttpService.doWork(this, "LOAD_STORES_NO_VISITS");
            } else {
                assert storeDao != null;
                storeDao.getStoreDaysWithNoVisitsFilter().clear();
            }
            if (idDay == 0) {
                daysNoVisitText = getString(R.string.select);
            } else {
                daysNoVisitText = storeDao.getStringFromIdValue(idDay, daysNoVisitsItems);
            }
            daysWithNoVisit.setText(daysNoVisitText);
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Shows the accounts as a multi-choice list built from the map returned by getAccounts. Save
     * passes that map to setAccounts, Clear calls clearAccounts, and any dismissal refreshes the
     * summary text.
     */
    private void showAccountFilterDialog() {
        Map<String, Boolean> accounts = storeDao.getAccounts();
        final AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        alertdialogBuilder.setTitle(R.string.menu_filter);


        // Labels and checked flags both come from the same map's keySet and values, so position i
        // refers to the same account in both arrays.
        CharSequence[] sizes = accounts.keySet().toArray(new CharSequence[0]);
        boolean[] checked = new boolean[accounts.values().size()];
        for (int i = 0; i < checked.length; i++)
            checked[i] = accounts.values().toArray(new Boolean[0])[i];

        alertdialogBuilder.setMultiChoiceItems(sizes, checked, (dialog, which, isChecked) -> {
            // The tapped position is turned back into a key through keySet, so this relies on the
            // map iterating in the same order as when the arrays were built.
            String key = accounts.keySet().toArray(new String[0])[which];
            Boolean value = accounts.get(key);
            if (value != null) {
                // The stored flag is flipped rather than set from isChecked; since each tap
                // toggles the box once, the two stay in step.
                accounts.put(key, !value);
            }

        }).setPositiveButton(R.string.save, (dialog, which) -> storeDao.setAccounts(accounts))
                .setNegativeButton(R.string.clear, (dialog, which) -> storeDao.clearAccounts())
                .setOnDismissListener(dialog -> updateAccounts());

        AlertDialog alertDialog2 = alertdialogBuilder.create();

        alertDialog2.show();
    }

    /**
     * Builds the accounts summary from the map's true entries. For {X=true, Y=false, Z=true} it
     * appends "X, Z, " and then cuts the last two characters to give "X, Z"; with nothing selected
     * it shows "All".
     */
    private void updateAccounts() {
        StringBuilder selectedValuesBuilder = new StringBuilder();
        Map<String, Boolean> accounts = storeDao.getAccounts();
        TextView accountsText = findViewById(R.id.accounts);
        for (String key : accounts.keySet()) {
            Boolean e = accounts.get(key);
            if (e != null && e) {
                selectedValuesBuilder.append(key).append(", ");
            }
        }
        String selectedValue = selectedValuesBuilder.toString();
        if (TextUtils.isEmpty(selectedValue)) {
            selectedValuesBuilder = new StringBuilder("All");
        } else {
            selectedValuesBuilder = new StringBuilder(selectedValuesBuilder.substring(0, selectedValuesBuilder.length() - 2));
        }
        accountsText.setText(selectedValuesBuilder.toString());
    }

    /**
     * Display alert dialog for the designation filter
     */
    private void showDesignationFilterDialog() {
        // Works like the accounts dialog but on the designations map, with setDesignations on Save
        // and clearDesignations on Clear.
        Map<String, Boolean> designations = storeDao.getDesignations();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        alertDialogBuilder.setTitle(R.string.menu_filter);

        CharSequence[] sizes = designations.keySet().toArray(new CharSequence[0]);
        boolean[] checked = new boolean[designations.values().size()];
        for (int i = 0; i < checked.length; i++)
            checked[i] = designations.values().toArray(new Boolean[0])[i];


        alertDialogBuilder.setMultiChoiceItems(sizes, checked, (dialogInterface, i, b) -> {
            String key = designations.keySet().toArray(new String[0])[i];
            Boolean value = designations.get(key);
            if (value != null) {
                designations.put(key, !value);
            }
        }).setPositiveButton(R.string.save, (dialog, which) -> storeDao.setDesignations(designations))
                .setNegativeButton(R.string.clear, (dialog, which) -> storeDao.clearDesignations())
                .setOnDismissListener(dialog -> updateDesignations());

        AlertDialog alertDialog2 = alertDialogBuilder.create();
        alertDialog2.show();
    }

    /**
     * Same joining as updateAccounts: selected designation names separated by ", ", or "All" when
     * none are true.
     */
    private void updateDesignations() {
        StringBuilder selectedValuesBuilder = new StringBuilder();
        Map<String, Boolean> designations = storeDao.getDesignations();
        TextView designationsText = findViewById(R.id.designations);
        for (String key : designations.keySet()) {
            Boolean e = designations.get(key);
            if (e != null && e) {
                selectedValuesBuilder.append(key).append(", ");
            }
        }
        String selectedValue = selectedValuesBuilder.toString();
        if (TextUtils.isEmpty(selectedValue)) {
            selectedValuesBuilder = new StringBuilder("All");
        } else {
            selectedValuesBuilder = new StringBuilder(selectedValuesBuilder.substring(0, selectedValuesBuilder.length() - 2));
        }
        designationsText.setText(selectedValuesBuilder.toString());
    }
}
