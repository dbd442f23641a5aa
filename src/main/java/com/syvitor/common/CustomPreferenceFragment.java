/*
 * Base PreferenceFragment that, on create, keeps the application and the host activity's intent
 * extras, using an empty Bundle when there are none. It also offers the shared logout, which
 * resets app state and opens the login screen.
 */
package com.syvitor.common;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.utils.Dictionary;

/**
 * This customPreferenceFragment class allows code  reusability by having common functions inherited by other fragments
 */
public class CustomPreferenceFragment extends PreferenceFragment {
	protected SyviTorApplication app;
	protected Bundle extras;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the fragment to be attached, since getActivity() is used without a check.
		this.app = (SyviTorApplication) getActivity().getApplication();

		if( getActivity().getIntent() != null )
			this.extras = getActivity().getIntent().getExtras();
		
		if( this.extras == null )
			this.extras = new Bundle();
	}

	/**
	 * Common logout of the application
	 */
	protected void applyLogout() {
		SyviTorApplication.getInstance().setVisitsInProgressPrompt(false);
		SyviTorApplication.getInstance().setLabels(Dictionary.createDefaultLabels());
		app.removeUserData();

		// finish only schedules the activity's end, so getActivity() remains usable for the login
		// intent.
		getActivity().finish();

		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}
}
