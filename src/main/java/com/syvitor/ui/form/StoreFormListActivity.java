package com.syvitor.ui.form;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.manager.ManagerListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts StoreFormListActivityFragment, the form list of one store visit. The fragment reads
 * storeId and the other extras from this activity's intent, and shows the progress dialogs
 * created here through showDialog/removeDialog.
 */
public class StoreFormListActivity extends CustomActivity {

    /**
     * Dialog ids used by the fragment: ending the visit (task 9), validating the geofence
     * (task 33) and downloading the store (task 12).
     */
    private static final int DIALOG_END_VISIT = 130;
    private static final int DIALOG_VALIDATE_GEOFENCE = 131;
    private static final int DIALOG_LOAD_STORE = 132;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(
                    android.R.id.content, new StoreFormListActivityFragment()).commit();
        }
    }

    /** The store the fragment asked for by id (LOAD_STORE_BY_ID) is its task 12 once stored. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreEvent event) {
        if (event.getState() == 1 && event.getStoreId() == getIntent().getIntExtra("storeId", 0)) {
            ((ManagerListener) getFragmentManager().findFragmentById(android.R.id.content)).taskSucceeded(12, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_END_VISIT:
                return progressDialog(getString(R.string.please_wait));
            case DIALOG_VALIDATE_GEOFENCE:
                return progressDialog(getString(R.string.validating_gps_message));
            case DIALOG_LOAD_STORE:
                return progressDialog(getString(R.string.loading_wait));
            default:
                return super.onCreateDialog(id);
        }
    }

    private Dialog progressDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        return dialog;
    }
}
