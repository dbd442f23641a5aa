/*
 * Hosts a screen whose toolbar has the up button enabled and is titled from the schedule_an_event
 * string. Clicks on its floating action button go to whichever listener a fragment registered
 * through setFabListener, and fragments can also show or hide that button.
 */
package com.syvitor.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.CustomFragment;

public class VisitDetailsActivity extends CustomActivity {

    private CustomFragment.MainFabListener fabListener;

    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The listener is read when the click happens, so a later setFabListener takes effect
        // without rebinding; clicks before any listener is set do nothing.
        fab.setOnClickListener(view -> {
            if (fabListener != null) {
                fabListener.onFabClick();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(app.getString(R.string.value_for_key_schedule_an_event));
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
        // This replaces any earlier listener, and passing null makes later FAB clicks do nothing.
        fabListener = listener;
    }

    @Override
    public void onBackPressed() {
        // The cancelled toast is shown before the default back handling closes the screen.
        Toast.makeText(this, R.string.cancelled, Toast.LENGTH_SHORT).show();
        super.onBackPressed();
    }

}
