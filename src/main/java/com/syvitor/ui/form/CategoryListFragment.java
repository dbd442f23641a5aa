/*
 * Shows the full category list from the picture manager as a multi-choice list and pre-checks the
 * categories already attached to the picture record passed in the launching intent. The intent
 * extras are read once the activity exists; each resume hides the list, registers this fragment as
 * a listener and requests the categories asynchronously, and the success callback builds the
 * adapter and reveals the list. Registration lasts from resume to pause. A 401 failure logs the
 * user out, while other failures or a cancellation just reveal the list again.
 */
package com.syvitor.ui.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.manager.ManagerListener;
import com.syvitor.model.form.Category;
import com.syvitor.model.form.PictureItem;
import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.utils.Dictionary;

import java.util.List;

public class CategoryListFragment extends ListFragment implements ManagerListener {
	protected SyviTorApplication app;
	
	private int pictureItemId;
	private int mode;
	private List<Category> initialCategoryList;
	private CategoryAdapter mAdapter;
	/**
	 * True only on first creation; any restored state brings it back as false because
	 * onSaveInstanceState always writes false, so the record's initial categories are pre-checked
	 * once and not again after a restore.
	 */
	private boolean isFirstRestore = true;
	private boolean isEditable;

  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SyviTorApplication) getActivity().getApplication();
			if (savedInstanceState != null) {
				isFirstRestore = savedInstanceState.getBoolean("isFirstRestore");
			}
	}
  	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		if (activity != null){
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// Requires the launching intent to carry extras, otherwise getExtras() returns null
			// here.
			mode = activity.getIntent().getExtras().getInt("picture_mode");
			isEditable = activity.getIntent().getExtras().getBoolean("picture_editable");
			Object activityObject = activity.getIntent().getExtras().get("picture_record");
			// Without a picture record, pictureItemId stays 0 and initialCategoryList stays null,
			// so no rows are pre-checked.
			if (activityObject != null){
				PictureItem ai = (PictureItem) activityObject;
				pictureItemId = ai.getRecordId();
				initialCategoryList = ai.getCategories();
			}
		}
	}
	
	 @Override
	public void onResume() {
		super.onResume();
     	// Keeps the progress state visible until one of the task callbacks reveals the list again.
     	setListShown(false);
		app.pictureManager.addListener(this); 
		app.pictureManager.getPictureCategoriesAsync();
	}
	 
	
	@Override
	public void onPause() {
		super.onPause();
		app.pictureManager.removeListener(this);
	}

	// inner class inflates the list of categories
	private class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Category> categories;

		public CategoryAdapter(Context ctx, List<Category> categories) {
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.categories = categories;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return categories.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
	        if (v == null) {
	            v = inflater.inflate(R.layout.picture_item_category_list_item, null);
	        }
	        TextView t = (TextView) v.findViewById(android.R.id.text1);
	        t.setText(categories.get(position).getName());
			return v;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Rows accept taps only when the intent marked the picture as editable, which makes
			// the list read-only otherwise.
			if (isEditable) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public boolean areAllItemsEnabled(){
			return false;
		}
	}
	
	//http responses
	@Override
	public void taskSucceeded(int taskType, Object response) {
		ListView lv = getListView();
		// Rebuilds the adapter on every success, whatever the task type, over the manager's shared
		// category list.
		setListAdapter(mAdapter = new CategoryAdapter(getActivity().getApplicationContext(), app.pictureManager.categories));
		// Matching is by category id, comparing each listed category with each initial one.
		if (isFirstRestore && initialCategoryList != null){
			for (int i=0; i<mAdapter.getCount(); i++){
				Category c = (Category) mAdapter.getItem(i);
				for (Category c2 : initialCategoryList){
					if (c.getId() == c2.getId()){
						lv.setItemChecked(i+1, true);
					}
				}
			}
		}
     	setListShown(true);
	}

	@Override
	public void taskFailed(int taskType, String error, int httpStatusCode) {
		// A 401 leads to logout and the list is never revealed; any other status reveals the list
		// as it stands.
		if (httpStatusCode == 401) applyLogout();
	 	else { 
	 		setListShown(true);
	 	} 
	}
	
	@Override
	public void taskCancelled(int taskType) {
		setListShown(true);
	}

	/**
	 * Resets the in-progress prompt flag and the labels to defaults and drops stored user data,
	 * then finishes the host activity before opening the login screen.
	 */
	protected void applyLogout() {
		SyviTorApplication.getInstance().setVisitsInProgressPrompt(false);
		SyviTorApplication.getInstance().setLabels(Dictionary.createDefaultLabels());
		app.removeUserData();
		getActivity().finish();
        startActivity( new Intent(getActivity(), LoginActivity.class) );		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isFirstRestore", false);
		super.onSaveInstanceState(outState);
	}
}
