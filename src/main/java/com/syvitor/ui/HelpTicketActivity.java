/*
 * Hosts the help-ticket screen, with a toolbar that has an up button and a floating action button
 * whose image, visibility and click handler are set by the fragment through setFabImage,
 * setFabVisible and setFabListener.
 */
package com.syvitor.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.CustomFragment;

public class HelpTicketActivity extends CustomActivity {
    private CustomFragment.MainFabListener fabListener;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_ticket);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before any fragment has registered a listener are ignored.
                if (fabListener != null) {
                    fabListener.onFabClick();
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(app.getString(R.string.title_help_ticket));
    }

    @Override
    public void setFabImage(int res) {
        // A new image also shows the button, so setting the image is enough to make the button
        // appear.
        fab.setImageResource(res);
        fab.show();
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
        // Only one listener is held, and a later call replaces the previous one.
        fabListener = listener;
    }
}
