/*
 * Shows one customer callback, the one already chosen in the callback DAO, and lets the user
 * change its status and its two-day, two-week and thirty-day notes. The save menu item sends the
 * edits through the ViewModel. The activity stays open until the observed LiveData reports back,
 * then finishes on success or shows a toast with the error. Tapping the call button or the phone
 * number places a call, asking for CALL_PHONE first if it has not been granted.
 */
package com.syvitor.ui.customercallback;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.syvitor.PermissionUtil;
import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SpinnerArrayAdapter;
import com.syvitor.databinding.ActivityCustomerCallbackDetailsBinding;
import com.syvitor.service.rest.model.CustomerCallBack;
import com.syvitor.service.rest.model.CustomerCallBackStatus;
import com.syvitor.service.rest.model.CustomerCallbackBody;

import java.util.List;

public class CustomerCallbackDetailsActivity extends CustomActivity {

    /**
     * This request code lets onRequestPermissionsResult tell its own CALL_PHONE request apart from
     * the requests the superclass handles.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 543;

    private CustomerCallbackDetailsViewModel viewModel;
    /**
     * Must be in the same order as the spinner's adapter, because buildCustomerCallbackBody uses
     * the spinner position to index into this list.
     */
    private List<CustomerCallBackStatus> statuses;
    private CustomerCallBack customerCallBack;
    private ActivityCustomerCallbackDetailsBinding binding;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_customer_callback_details);
        viewModel = new ViewModelProvider(this).get(CustomerCallbackDetailsViewModel.class);
        subscribeObservers();
    }

    /**
     * Runs each time the screen becomes visible, including the return from the phone call. It
     * reloads the callback from the DAO and rebinds every view, so any unsaved note edits are
     * replaced by the stored values.
     */
    @Override
    protected void onStart() {
        super.onStart();
        statuses = viewModel.getCustomerCallbackStatuses();
        customerCallBack = viewModel.getSelectedCustomerCallBack();
        setUpViews(binding);
    }

    private void setUpViews(final ActivityCustomerCallbackDetailsBinding binding) {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.call_back_summary);
        binding.customerNameTextview.setText(String.format("%s %s", customerCallBack.getCustomerFirstName(), customerCallBack.getCustomerLastName()));
        binding.assignedToValue.setText(customerCallBack.getStoreName());
        binding.repValue.setText(customerCallBack.getRepLastName());
        binding.phoneValue.setText(customerCallBack.getCustomerPhoneNo());
        binding.deviceValue.setText(customerCallBack.getDevices());
        binding.carrierValue.setText(customerCallBack.getCarrier());
        binding.twoDayNotesInput.setText(customerCallBack.getNotes2Days());
        binding.twoWeekNotesInput.setText(customerCallBack.getNotes2Weeks());
        binding.thirtyDayNotesInput.setText(customerCallBack.getNotes30Days());
        // setSelection uses the index that getSelectedStatus finds by matching status names; when
        // no name matches, it falls back to position 0.
        binding.statusSpinner.setAdapter(new SpinnerArrayAdapter(this,viewModel.getCustomerCallbackStatuses()));
        binding.statusSpinner.setSelection(viewModel.getSelectedStatus());
        binding.callFabButton.setOnClickListener(view -> {
            navigateToPhoneDialer();
        });
        binding.phoneValue.setOnClickListener(view -> {
            navigateToPhoneDialer();
        });
    }

    private void subscribeObservers() {
        // Treats a null success flag as failure; in that case the error field is read as a string
        // resource id for the toast.
        viewModel.getIsCustomerCallbackUpdated().observe(this, passedPhoneNumberVerificationResult -> {
            if (passedPhoneNumberVerificationResult.getSuccess() != null && passedPhoneNumberVerificationResult.getSuccess()) {
                finish();
            } else {
                Toast.makeText(this, getString(passedPhoneNumberVerificationResult.getError()), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Without the permission this only sends the request, and the call is placed later from
     * onRequestPermissionsResult if the user grants it.
     */
    private void navigateToPhoneDialer() {
        int permission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.CALL_PHONE);
        // permission has not been granted.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            navigateToCellPhone();
        }
    }

    private void navigateToCellPhone() {
        // ACTION_CALL places the call directly rather than opening the dialer, which is why
        // CALL_PHONE is needed. The stored phone number is appended to "tel:" as it stands.
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + customerCallBack.getCustomerPhoneNo()));
        startActivity(phoneIntent);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // On a grant it shows a snackbar and then places the call right away; on a denial it only
        // shows a snackbar.
        if (requestCode == PERMISSIONS_REQUEST_CALL_PHONE) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(findViewById(android.R.id.content), R.string.permission_available_location,
                        Snackbar.LENGTH_SHORT).show();
                navigateToCellPhone();
            } else {
                Snackbar.make(findViewById(android.R.id.content), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
            // Sends the callback's id with the edited body; the screen closes only once the
            // observer sees a successful result.
            viewModel.updateCustomerCallbackItem(customerCallBack.getId(), buildCustomerCallbackBody());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private CustomerCallbackBody buildCustomerCallbackBody(){
        // Maps the spinner position to a status id. For example, position 2 sends
        // statuses.get(2).getId() together with the three note texts as currently typed.
        final int selectedItemPosition = binding.statusSpinner.getSelectedItemPosition();
        final CustomerCallBackStatus customerCallBackStatus = statuses.get(selectedItemPosition);
        return new CustomerCallbackBody(
                customerCallBackStatus.getId(),
                binding.twoDayNotesInput.getText().toString(),
                binding.twoWeekNotesInput.getText().toString(),
                binding.thirtyDayNotesInput.getText().toString()
        );
    }
}
