/*
 * Base ListActivity with the same extras, custom-title and title-progress handling as the other
 * base activities. It also records an analytics screen name on each onResume, taken from the
 * concrete class name, and offers a screen-rotation lock. enableScreenRotation releases the lock
 * that disableScreenRotation sets.
 */
package com.syvitor.common;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;

import com.syvitor.R;
import com.syvitor.gcm.AnalyticsUtil;

public class CustomListActivity extends ListActivity {
	protected SyviTorApplication app;
	protected Bundle extras;
	
	private boolean customTitleSupport = false;
	private boolean customTitleEnabled = false;
	private boolean progressBarSupport = false;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.app = (SyviTorApplication) this.getApplication();
		
		if( this.getIntent() != null )
			this.extras = this.getIntent().getExtras();
		
		// Extras are never null after onCreate, so subclasses can read them without a check; an
		// intent with no extras yields an empty Bundle.
		if( this.extras == null )
			this.extras = new Bundle();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set screen name.
		AnalyticsUtil.setScreenName(this.getClass().getName());
	}
	
	public void enableCustomTitle() {
		this.customTitleSupport = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if( !this.customTitleSupport )
			this.progressBarSupport = requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
	}
	
	@Override
	public void setTitle(int titleId) {
		this.setTitle(getString(titleId));
	}
	
	@Override
	public void setTitle(CharSequence title) {
		if( this.customTitleSupport ) {
			// The last argument is true only for the first custom title set on this activity.
			CustomActivity.setTitleProcedure(this, title, !this.customTitleEnabled);
			this.customTitleEnabled = true;
		}
		else
			super.setTitle(title + " - " + getString(R.string.vision));
	}
	
	/**
	 * Does nothing when enableCustomTitle obtained neither feature.
	 */
	public void setTitleProgressBarVisibility(boolean visible) {
		if( this.customTitleSupport )
			CustomActivity.setTitleProgressBarVisibilityProcedure(this, visible);
		else if( this.progressBarSupport )
			super.setProgressBarIndeterminateVisibility(visible);
		
	}
	
	public void disableScreenRotation() {
		// Stop the screen orientation changing during an event
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		// Compares the display's pixel size rather than the configuration, and a square display
		// counts as landscape. For example, 720 wide by 1280 high locks to portrait.
		if( defaultDisplay.getWidth() < defaultDisplay.getHeight() ) //Portrait
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else 
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	public void enableScreenRotation() {
		// Allow the screen to rotate
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
