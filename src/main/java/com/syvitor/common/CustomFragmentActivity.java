/*
 * Base FragmentActivity that keeps the application and a non-null extras Bundle from onCreate.
 * When enableCustomTitle obtained the custom title feature, titles and the title progress bar go
 * through CustomActivity. enableCustomTitle must run before content is set, as
 * requestWindowFeature requires.
 */
package com.syvitor.common;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.syvitor.R;

public class CustomFragmentActivity extends FragmentActivity {
	protected SyviTorApplication app;
	protected Bundle extras;

	/**
	 * The custom title and the progress-bar feature never both hold, since the second is requested
	 * only when the first is refused.
	 */
	private boolean customTitleSupport = false;
	private boolean customTitleEnabled = false;
	private boolean progressBarSupport = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (SyviTorApplication) this.getApplication();

		if( this.getIntent() != null )
			this.extras = this.getIntent().getExtras();

		if( this.extras == null )
			this.extras = new Bundle();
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
			// The last argument is true only on the first call; after that, customTitleEnabled
			// stays set.
			CustomActivity.setTitleProcedure(this, title, !this.customTitleEnabled);
			this.customTitleEnabled = true;
		}
		else
			super.setTitle(String.format("%s - %s", title, getString(R.string.vision)));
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
}
