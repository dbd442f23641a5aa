/*
 * Opens the visit counter screen: sets its layout, installs the toolbar as action bar and shows
 * the up button, with no other state or logic.
 */
package com.syvitor.ui;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;

/**
 * Visit counter screen of the application.
 */
public class VisitCounterActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_counter);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
