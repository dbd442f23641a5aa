package com.syvitor.ui;

import android.os.Bundle;

import com.syvitor.common.CustomPreferenceActivity;

/**
 * Alert settings screen; its whole content area is the AlertsSettingsFragment.
 */
public class AlertsSettingsActivity extends CustomPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(
                    android.R.id.content, new AlertsSettingsFragment()).commit();
        }
    }
}
