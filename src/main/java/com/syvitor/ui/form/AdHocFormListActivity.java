package com.syvitor.ui.form;

import android.os.Bundle;
import android.view.MenuItem;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;

/**
 * Hosts AdHocFormListActivityFragment, the list of ad hoc forms. The fragment reads its extras
 * (e.g. complianceWarning) from this activity's intent.
 */
public class AdHocFormListActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.adhoc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(
                    android.R.id.content, new AdHocFormListActivityFragment()).commit();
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
}
