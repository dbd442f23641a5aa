/*
 * Hosts the basic preferences in a fragment that fills the activity's content area, and logs the
 * stored service URL when created.
 */
package com.syvitor.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.syvitor.R;

import timber.log.Timber;

public class BasicSettingsActivity extends PreferenceActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            /*
                Show the basic preference fragment in the settings
             */
            getFragmentManager().beginTransaction().replace(
                    android.R.id.content, new BasicPreferenceFragment()).commit();

            checkValues();
        }

    private void checkValues(){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The key is read from a string resource; "NA" is logged when no URL has been saved
            // yet.
            String serviceUrl = prefs.getString(getString(R.string.service_url), "NA");

            Timber.tag("BasicSettingsActivity").d("serviceUrl =" + serviceUrl);
        }

        /**
         * Static, so the framework can recreate the fragment without an instance of the activity;
         * it only inflates basic_preferences.
         */
        public static class BasicPreferenceFragment extends PreferenceFragment {

            @Override
            public void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                addPreferencesFromResource(R.xml.basic_preferences);

            }
        }
    }
