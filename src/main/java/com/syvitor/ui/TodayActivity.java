/*
 * Shows the today_activity_layout screen and does no other work. Each lifecycle callback first
 * calls the superclass and then writes a debug log line through Timber, tagged with TAG, so the
 * order of the callbacks can be followed in the log.
 */
package com.syvitor.ui;

import android.os.Bundle;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;

import timber.log.Timber;

public class TodayActivity extends CustomActivity {

    public static final String TAG = "TodayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_activity_layout);

        // The bundle is null on a fresh start and non-null when the activity is recreated.
        Timber.tag(TAG).d("onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.tag(TAG).d("onStart() called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.tag(TAG).d("onResume() called");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.tag(TAG).d("onPause() called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.tag(TAG).d("onStop() called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.tag(TAG).d("onDestroy() called");
    }
}
