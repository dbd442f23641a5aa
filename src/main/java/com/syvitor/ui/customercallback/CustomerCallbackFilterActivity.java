/*
 * Lets the user set a callback filter: a multi-choice status list, single-choice division, market
 * and region, and a store name. Each choice goes straight into the ViewModel's DAOs, while the
 * on-screen label shows "Select" for an unset field. Saving passes those labels to onSaveClicked,
 * which treats "Select" as unset. Pressing back clears every choice. Picking a division resets
 * market and region, and picking a market resets the region label.
 */
package com.syvitor.ui.customercallback;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.databinding.ActivityCustomerCallbackFilterBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CustomerCallbackFilterActivity extends CustomActivity {

    private CustomerCallBackFilterViewModel viewModel;
    private ActivityCustomerCallbackFilterBinding binding;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding =
                DataBindingUtil.setContentView(this, R.layout.activity_customer_callback_filter);
        viewModel = new ViewModelProvider(this).get(CustomerCallBackFilterViewModel.class);
        setUpViews(binding);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.save) {
            // Passes the label texts rather than the stored values, because onSaveClicked uses the
            // literal "Select" to decide which fields count as unset.
            viewModel.onSaveClicked(binding.storeNameInput.getText().toString(),
                    binding.divisionTextViewSelection.getText().toString(),
                    binding.marketTextViewSelection.getText().toString(),
                    binding.regionTextViewSelection.getText().toString());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        viewModel.clearData();
        finish();
    }



    /**
     * Restores each field from the stored selections, and the order of these steps matters.
     * onDivisionSelected runs with keepFilters true, so the stored market and region survive, but
     * it also sets both of their labels to "Select". The market and region calls that follow then
     * rewrite those labels, and onMarketSelected also resets the region label before
     * onRegionSelected sets it again.
     */
    private void setUpViews(ActivityCustomerCallbackFilterBinding binding) {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.menu_filter);
        binding.divisionLabel.setText(viewModel.getDivision());
        binding.marketLabel.setText(viewModel.getMarket());
        binding.regionLabel.setText(viewModel.getRegion());

        onStatusSelected();
        binding.statusTextViewSelection.setOnClickListener(view -> showStatusFilterDialog());

        onDivisionSelected(viewModel.getSelectedDivision(), true);
        binding.divisionTextViewSelection.setOnClickListener(view -> showDivisionDialog());

        onMarketSelected(viewModel.getSelectedMarket());
        binding.marketTextViewSelection.setOnClickListener(view -> showMarketDialog());

        onRegionSelected(viewModel.getSelectedRegion());
        binding.regionTextViewSelection.setOnClickListener(view -> showRegionDialog());

       final String inputStoreName = viewModel.getInputStoreName();
       if(inputStoreName != null && !inputStoreName.isEmpty()){
           binding.storeNameInput.setText(inputStoreName);
       }
        // Only non-empty text is passed on, so clearing the field leaves the earlier store name in
        // the DAO. Save still sends the field's current text.
        binding.storeNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               if(s.length() > 0){
                   viewModel.setInputStoreName(s);
               }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }


            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }


    /**
     * Builds the checked flags by looking up each predefined status in the stored map, and a name
     * missing from the map counts as unchecked. Ticks change a local copy of the map, which is
     * written back only by Save; Clear wipes the stored flags instead. Any dismissal then
     * refreshes the status label from the DAO.
     */
    private void showStatusFilterDialog() {
        final Map<String, Boolean> customerCallbackStatusMap = viewModel.loadCustomerCallbackStatuses();
        final List<String> predefinedStatuses = viewModel.getPredefinedStatuses();
        final List<Boolean> statuses = new ArrayList<>();
        for(String status : predefinedStatuses){
            statuses.add(customerCallbackStatusMap.get(status));
        }
        final AlertDialog.Builder statusDialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        statusDialogBuilder.setTitle(R.string.menu_filter);
        final CharSequence[] items = predefinedStatuses.toArray(new CharSequence[0]);
        final boolean[] checkedItems = new boolean[statuses.size()];
        for (int i = 0; i < checkedItems.length; i++) {
            checkedItems[i] = Boolean.TRUE.equals(statuses.get(i));
        }
        statusDialogBuilder.setMultiChoiceItems(items,
                checkedItems, (dialog, which, isChecked) -> {
                    final String status = predefinedStatuses.toArray(new String[0])[which];
                    // A status absent from the map is never added to it. For example, if the map
                    // holds only "New" and the user ticks "Closed", the tick is shown in the
                    // dialog but is not saved.
                    final Boolean currentState = statuses.get(which);
                    if (currentState != null) {
                        customerCallbackStatusMap.put(status, isChecked);
                    }
                });
        statusDialogBuilder.setPositiveButton(R.string.save,
                (dialog, which) -> viewModel.setSelectedCustomerStatuses(customerCallbackStatusMap));
        statusDialogBuilder.setNegativeButton(R.string.clear, (dialog, which) -> {
            viewModel.clearSelectedStatuses();
        });
        // The dismiss listener runs after Save, Clear or a cancel, so the label always ends up
        // reflecting what the DAO holds.
        statusDialogBuilder.setOnDismissListener(dialogInterface -> onStatusSelected());

        statusDialogBuilder.create().show();
    }


    private void onStatusSelected(){
        String text;
        // An empty selection string from the DAO is shown as "Select", which keeps onSaveClicked's
        // "Select" rule consistent with this label.
        if (viewModel.getSelectedStatus().isEmpty()) {
            text = "Select";
        } else {
            text = viewModel.getSelectedStatus();
        }
        binding.statusTextViewSelection.setText(text);
    }


    private void showDivisionDialog(){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
        alertDialog.setTitle(R.string.menu_filter);
        // Sorts the list and puts DO_NOT_ANSWER in front of it. For example, [West, East] becomes
        // [Don't Answer, East, West], and a stored "West" gives checkedIndex 2. With nothing
        // stored, index 0 is pre-checked. A stored name not in the list gives -1, so no item is
        // checked.
        final List<String> divisions = viewModel.fetchDivisions();
        Collections.sort(divisions);
        divisions.add(0, viewModel.DO_NOT_ANSWER);
        final String selectedDivision = viewModel.getSelectedDivision();
        int checkedIndex = 0;
        if (!selectedDivision.isEmpty()) {
            checkedIndex = divisions.indexOf(selectedDivision);
        }

        alertDialog.setSingleChoiceItems(divisions.toArray(new String[0]), checkedIndex, null);
        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            final ListView lw = ((AlertDialog) dialog).getListView();
            final int checkedItemPosition = lw.getCheckedItemPosition();
            // Position 0, which is DO_NOT_ANSWER, and the -1 that ListView reports when nothing is
            // checked both become null, which clears the division.
            if (checkedItemPosition > 0) {
                onDivisionSelected(divisions.get(checkedItemPosition), false);
            }else{
                onDivisionSelected(null, false);
            }
        });

        final AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * The division is always cleared first, so passing null or an empty string leaves it unset. A
     * pick from the dialog (keepFilters false) also clears the stored market and region. In every
     * case, the market and region labels are reset to "Select".
     */
    private void onDivisionSelected(String selectedDivision, boolean keepFilters) {
        viewModel.clearSelectedDivision();
        String text;
        if (!keepFilters) {
            viewModel.clearSelectedMarket();
            viewModel.clearSelectedRegion();
        }

        if (selectedDivision == null || selectedDivision.isEmpty()) {
            text = "Select";
        } else {
            viewModel.setSelectedDivision(selectedDivision);
            text = selectedDivision;
        }
        binding.divisionTextViewSelection.setText(text);

        binding.marketTextViewSelection.setText("Select");
        binding.regionTextViewSelection.setText("Select");
    }

    private void showMarketDialog(){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
        alertDialog.setTitle(R.string.menu_filter);
        // Uses the same list layout as the division dialog: sorted names with DO_NOT_ANSWER at
        // index 0, which maps to null when OK is pressed.
        final List<String> markets = viewModel.fetchMarkets();
        Collections.sort(markets);
        markets.add(0, viewModel.DO_NOT_ANSWER);

        final String selectedMarket = viewModel.getSelectedMarket();
        int checkedIndex = 0;
        if (!selectedMarket.isEmpty()) {
            checkedIndex = markets.indexOf(selectedMarket);
        }

        alertDialog.setSingleChoiceItems(markets.toArray(new String[0]), checkedIndex, null);
        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            final ListView lw = ((AlertDialog) dialog).getListView();
            final int checkedItemPosition = lw.getCheckedItemPosition();
            if (checkedItemPosition > 0) {
                onMarketSelected(markets.get(checkedItemPosition));
            }else{
                onMarketSelected(null);
            }
        });

        final AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Resets the region label but not the stored region, so a save right after this sends a null
     * region because its label reads "Select".
     */
    private void onMarketSelected(String selectedMarket) {
        viewModel.clearSelectedMarket();

        String text;
        if (selectedMarket == null ||  selectedMarket.isEmpty()) {
            text = "Select";
        } else {
            viewModel.setSelectedMarket(selectedMarket);
            text = selectedMarket;
        }

        binding.marketTextViewSelection.setText(text);
        binding.regionTextViewSelection.setText("Select");
    }

    private void showRegionDialog(){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
        alertDialog.setTitle(R.string.menu_filter);
        // Uses the same list layout as the other dialogs; index 0 (DO_NOT_ANSWER) or no checked
        // item clears the region.
        final List<String> regions = viewModel.fetchRegions();
        Collections.sort(regions);
        regions.add(0, viewModel.DO_NOT_ANSWER);
        final String selectedRegion = viewModel.getSelectedRegion();
        int checkedIndex = 0;
        if (!selectedRegion.isEmpty()) {
            checkedIndex = regions.indexOf(selectedRegion);
        }
        alertDialog.setSingleChoiceItems(regions.toArray(new String[0]), checkedIndex, null);
        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            final ListView lw = ((AlertDialog) dialog).getListView();
            final int checkedItemPosition = lw.getCheckedItemPosition();
            if (checkedItemPosition > 0) {
                onRegionSelected(regions.get(checkedItemPosition));
            }else{
                onRegionSelected(null);
            }
        });

        final AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void onRegionSelected(String selectedRegion) {
        // Clears the stored region first and sets it again only for a non-empty name, so null or
        // an empty string leaves the region unset.
        viewModel.clearSelectedRegion();

        String text;
        if (selectedRegion == null || selectedRegion.isEmpty()) {
            text = "Select";
        } else {
            viewModel.setSelectedRegion(selectedRegion);
            text = selectedRegion;
        }
        binding.regionTextViewSelection.setText(text);
    }
}
