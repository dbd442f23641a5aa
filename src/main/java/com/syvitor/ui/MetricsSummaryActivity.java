/*
 * Opens the metrics summary screen with a toolbar that has an up button and a custom title bar in
 * place of the default title, and makes that title's text shrink to fit its view.
 */
package com.syvitor.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;

import me.grantland.widget.AutofitHelper;

public class MetricsSummaryActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metrics_summary);
        // The default title is blanked so that only the custom view's title shows.
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.metrics_title_bar);

        TextView titleView = (TextView) findViewById(R.id.title);
        // R.id.title exists only after setCustomView has inflated the title bar, so this lookup
        // must follow it.
        AutofitHelper autofitHelper = AutofitHelper.create(titleView);
        autofitHelper.setEnabled(true);
    }
}
