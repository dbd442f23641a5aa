/*
 * Edits one picture record of a form: it shows the image, a description field and a checkable
 * category list, then hands the updated record back through setResult. A picked or captured image
 * gets upload status 8 in onActivityResult, and onResume then calls processImage to send a resize
 * request through RestServiceHelper. ResizeReceiver stores the output path and sets status 1. A
 * download request id passed in the extras is tracked the same way through DownloadReceiver. When
 * formMode is 1, a handler repaints the form timer every second while the activity is in the
 * foreground. Receivers and the timer task are added in onResume and removed in onPause, and
 * EventBus registration is paired across onStart and onStop.
 */
package com.syvitor.ui.form;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.syvitor.R;
import com.syvitor.common.CustomFragmentActivity;
import com.syvitor.common.ImageUtil;
import com.syvitor.common.VisitTimer;
import com.syvitor.datastore.DataStore;
import com.syvitor.eventbus.PictureResizeEvent;
import com.syvitor.gcm.AnalyticsUtil;
import com.syvitor.model.form.Category;
import com.syvitor.model.form.PictureItem;
import com.syvitor.service.rest.PictureResizeService;
import com.syvitor.service.rest.RestServiceHelper;
import com.syvitor.ui.ConfirmationDialogBuilder;
import com.syvitor.ui.common.DialogUtils;
import com.syvitor.utils.CounterUpTimer;
import com.syvitor.view.PictureView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class PhotoItemActivity extends CustomFragmentActivity {
	/**
	 * Broadcast actions the two receivers filter on. The receivers are registered as not exported,
	 * so only broadcasts sent inside the app reach them.
	 */
	private static final String GET_PICTURE_REQUEST_RESULT = "GET_PICTURE_REQUEST_RESULT";
	private static final String RESIZE_PICTURE_REQUEST_RESULT = "RESIZE_PICTURE_REQUEST_RESULT";
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int CONFIRM_DELETE_PICTURE_DIALOG = 2;
	private static final int PICTURE_DETAIL_DIALOG = 1;

	private final PictureHelper pictureHelper = new PictureHelper();
	private int pictureMode;
	private int formMode;
	private TextView descriptionView;
	private PictureView pictureView;
	private PictureItem pictureRecord;
	private ProgressDialog progressDialog;
	private RestServiceHelper mServiceHelper;
	private DownloadReceiver mDownloadReqReceiver;
	/**
	 * Null means no download is being tracked. A non-null value is kept through recreation by the
	 * saved state, so onResume can pick the request up again.
	 */
	private Long mDownloadReqId;
	private VisitTimer timer;

	private TextView timerView;
	private CounterUpTimer counterUpTimer;
	private DataStore dataStorage;
	private Handler mUpdateTimeHandler;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_picture_item);

		mServiceHelper = RestServiceHelper.getInstance(this.getApplicationContext());
		dataStorage = DataStore.getInstance(app.getSession().userId);

		Button button = (Button) findViewById(R.id.form_action);
		button.setText(R.string.picture_item_submit);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPictureItemDone();
			}
		});
		
		extras.getInt("visit_type");
		pictureMode = extras.getInt("picture_mode");
		formMode = extras.getInt("form_mode");
		isEditable = extras.getBoolean("picture_editable");
		pictureRecord = (PictureItem) extras.get("picture_record");			
		form_key_id = extras.getInt("form_key");
		
		timerView = (TextView) findViewById(R.id.form_timer);	
		int currentFormKeyId = extras.getInt("form_id");
		int currentActivityId = extras.getInt("activityId");
		// The timer is looked up under the combined id from getFormIdForCounterUpTimer and may be
		// null. In that case the update task draws nothing.
		counterUpTimer = dataStorage.getTimerDao()
				.getTimerObj(getFormIdForCounterUpTimer(currentFormKeyId, currentActivityId));
		
		if (counterUpTimer != null) {
			// The tick listener is empty. The display is refreshed by mUpdateTimeTask instead, and
			// resume only keeps the shared timer counting.
			counterUpTimer.setTickListener(1000, tick -> {
			});			
			counterUpTimer.resume();			
		}
		
		// The handler exists only when formMode is 1, so onPause and onResume check the same
		// condition before touching it.
		if (formMode == 1) {
			mUpdateTimeHandler = new Handler();
			mUpdateTimeHandler.postDelayed(mUpdateTimeTask, 100);
		} else {
			timerView.setVisibility(View.INVISIBLE);
		}
		
		CategoryListFragment listFragment = (CategoryListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.category_list_fragment);
		// The category fragment's list also hosts the header with the description field. Checked
		// positions and getItemAtPosition therefore count the header as position 0.
		list = listFragment.getListView();

		LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.picture_item_header, null);
		list.addHeaderView(headerView);

		pictureView = (PictureView) findViewById(R.id.imageView);
		descriptionView = (EditText) list.findViewById(R.id.descriptionEditView);

		// getLong returns 0 when the extra is absent, so 0 means no download request to follow.
		long downloadReqId = extras.getLong("download_req_id");
		if (downloadReqId != 0) {
			mDownloadReqId = downloadReqId;
		}
		
		
	}
	
	// With activities enabled, the timer is keyed by the real form id followed by the activity id.
	private int getFormIdForCounterUpTimer(int currentFormKeyId, int currentActivityId) {		
		int formId = 0;
        if (app.getSession().areActivitiesEnabled()){
            formId = app.formManager.getRealFormId(currentFormKeyId, currentActivityId);
            try{
                // Digits are concatenated, not added: real form id 12 with activity 3 gives "123".
                // If the joined digits exceed the int range, for example 2000000000 and 5,
                // parseInt throws and the id falls back to 0.
                formId = Integer.parseInt(String.valueOf(formId) + String.valueOf(currentActivityId));
            } catch (Exception e) {
                formId = 0;
            }
        } else 
            formId =  currentFormKeyId;   
        
		return formId;
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The text field is copied into the record first, so typed but unsaved text survives
		// recreation along with any outstanding request ids.
		pictureRecord.setDescription(descriptionView.getText().toString());
		outState.putSerializable("picture_item", pictureRecord);
		if (mDownloadReqId != null) {
			outState.putLong("download_request_id", mDownloadReqId);
		}
		if (mResizeReqId != null) {
			outState.putLong("resize_request_id", mResizeReqId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The timer task is stopped here. Receivers are unregistered, but their request ids are
		// kept so onResume can register again or read the finished result from storage.
		if (formMode == 1)
			mUpdateTimeHandler.removeCallbacks(mUpdateTimeTask);

		if (mDownloadReqReceiver != null) {
			unregisterReceiver(mDownloadReqReceiver);
			mDownloadReqReceiver = null;
		}

		if (mResizeReqReceiver != null) {
			unregisterReceiver(mResizeReqReceiver);
			mResizeReqReceiver = null;
		}

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * A resize failure event stops the resize service and offers a retry. Pressing the button
	 * sends a new resize request whose id replaces mResizeReqId.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PictureResizeEvent event) {
		progressDialog.dismiss();
		Intent resizeIntent = new Intent(this, PictureResizeService.class);
		stopService(resizeIntent);

		String title = getString(R.string.oups_text);
		String message = "Image processing failed. Please try again.";
		String button1String = getString(R.string.ok);

		DialogUtils.WarningDialogCallBack dialogCallBack = new DialogUtils.WarningDialogCallBack() {
			@Override
			public void onPositiveButtonClick(DialogInterface dialog) {
				mResizeReqId = mServiceHelper.resizePicture(pictureRecord.getRecordId(), pictureRecord.getImagePath());
			}
		};
		DialogUtils.showWarningDialog(PhotoItemActivity.this, title, message, button1String, dialogCallBack);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs before onResume, so the restored record and request ids replace the ones read
		// from the extras in onCreate.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("picture_item")) {
			pictureRecord = (PictureItem) (savedInstanceState.getSerializable("picture_item"));
		}
		if (savedInstanceState.containsKey("download_request_id")) {
			mDownloadReqId = savedInstanceState.getLong("download_request_id");
		}
		if (savedInstanceState.containsKey("resize_request_id")) {
			mResizeReqId = savedInstanceState.getLong("resize_request_id");
		}
	}

	private ResizeReceiver mResizeReqReceiver;
	private Long mResizeReqId;
	/**
	 * The task reposts itself every 1000 ms while a timer exists, and it stops only when onPause
	 * removes it.
	 */
	private final Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (counterUpTimer != null) {
				timerView.setText(counterUpTimer.getHumanFriendlyTime());
				mUpdateTimeHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
		if (formMode == 1) {
			// Pending posts are removed first so that repeated resumes never stack several update
			// loops.
			mUpdateTimeHandler.removeCallbacks(mUpdateTimeTask);
			mUpdateTimeHandler.postDelayed(mUpdateTimeTask, 100);
		}

		descriptionView.setText(pictureRecord.getDescription());
		descriptionView.setEnabled(isEditable);
		pictureView.setImage(pictureRecord.getImagePath(), pictureRecord.getUploadStatus());

		if (mDownloadReqId != null) {
			final IntentFilter savePictureFilter = new IntentFilter(GET_PICTURE_REQUEST_RESULT);
			mDownloadReqReceiver = new DownloadReceiver();
			ContextCompat.registerReceiver(this, mDownloadReqReceiver, savePictureFilter,
					ContextCompat.RECEIVER_NOT_EXPORTED);
			// A download that finished while paused sent its broadcast when no receiver was
			// listening, so the stored record is read back. Unless its status is 4, the result is
			// applied and tracking ends. With status 4 the receiver stays registered and keeps
			// waiting.
			PictureItem p = app.getFormManager().getPictureRecord(pictureRecord.getRecordId());
			if (p != null && p.getUploadStatus() != 4) {
				pictureRecord.setImagePath(p.getImagePath());
				pictureRecord.setUploadStatus(p.getUploadStatus());
				AnalyticsUtil.sendEvent("PictureItem", "Modified",
						"field ID:" + pictureRecord.getFieldId() + " / upload tatus:" + pictureRecord.getUploadStatus(),
						0L);
				pictureView.setImage(p.getImagePath(), p.getUploadStatus());
				unregisterReceiver(mDownloadReqReceiver);
				mDownloadReqReceiver = null;
				mDownloadReqId = null;
			}
		}

		if (mResizeReqId != null) {
			// If the resize is still pending, a blocking spinner is shown until ResizeReceiver
			// dismisses it. Otherwise the result came in while paused and is taken from the stored
			// record.
			if (mServiceHelper.isRequestPending(mResizeReqId)) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.picture_resize_please_wait));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();

				final IntentFilter resizeImageFilter = new IntentFilter(RESIZE_PICTURE_REQUEST_RESULT);
				mResizeReqReceiver = new ResizeReceiver();
				ContextCompat.registerReceiver(this, mResizeReqReceiver, resizeImageFilter,
						ContextCompat.RECEIVER_NOT_EXPORTED);
			} else {
				PictureItem p = app.getFormManager().getPictureRecord(pictureRecord.getRecordId());
				pictureRecord.setImagePath(p.getImagePath());
				pictureRecord.setUploadStatus(p.getUploadStatus());
				AnalyticsUtil.sendEvent("PictureItem", "Modified",
						"field ID:" + pictureRecord.getFieldId() + " / upload tatus:" + pictureRecord.getUploadStatus(),
						0L);
				pictureView.setImage(pictureRecord.getImagePath(), pictureRecord.getUploadStatus());
				mResizeReqId = null;
			}
		} else if (pictureRecord.getUploadStatus() == 8) {
			processImage();
		}

		// Tapping the picture opens the upload detail dialog only when the status is 5.
		if (pictureRecord.getUploadStatus() == 5) {
			pictureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog(PICTURE_DETAIL_DIALOG);

				}
			});
		}
	}

	private void processImage() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.picture_resize_please_wait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		// A new picture in mode 1 that has no record id yet is inserted first, so the resize
		// request can refer to its stored record id.
		if (pictureMode == 1 && pictureRecord.getRecordId() == 0) {
			int recordId = app.getFormManager().addPictureRecord(pictureRecord, form_key_id);
			pictureRecord.setRecordId(recordId);
		}

		// The receiver is registered before the request is sent, so the result broadcast cannot
		// arrive with no one listening.
		final IntentFilter resizeImageFilter = new IntentFilter(RESIZE_PICTURE_REQUEST_RESULT);
		mResizeReqReceiver = new ResizeReceiver();
		ContextCompat.registerReceiver(this, mResizeReqReceiver, resizeImageFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
		mResizeReqId = mServiceHelper.resizePicture(pictureRecord.getRecordId(), pictureRecord.getImagePath());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);

		Dialog dialog;
		// showDialog builds each id once through this switch and then reuses the dialog. Unknown
		// ids yield null.
		switch (id) {
		case PICTURE_DETAIL_DIALOG:
			dialog = pictureHelper.getPictureUploadDialog(PhotoItemActivity.this);
			break;
		case CONFIRM_DELETE_PICTURE_DIALOG:
			dialog = new AlertDialog.Builder(this)
					.setTitle(app.getString(R.string.value_alert_title_confirm))
					.setMessage(app.getString(R.string.value_alert_photo_removephoto))
					.setPositiveButton(R.string.yes_remove, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeCurrentPicture();
						}
					}).setNegativeButton(R.string.no, null).create();
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	@Override
	public void onBackPressed() {
		// A new picture in an active form (both modes equal to 1) asks for confirmation, and
		// confirming removes the picture. Any other case returns the record as it stands, without
		// saving the description or categories.
		if (formMode == 1 && pictureMode == 1) {
			showDialog(CONFIRM_DELETE_PICTURE_DIALOG);
		} else {
			Intent intent = new Intent();
			intent.putExtra("picture_record", pictureRecord);
			intent.putExtra("picture_mode", pictureMode);
			setResult(RESULT_OK, intent);

			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private void onPictureItemDone() {
		Category category;
		List<Category> categories = new ArrayList<Category>();
		// The array can hold positions that were checked and later unchecked, with a value of
		// false. Only entries whose value is true are collected, and their keys include the header
		// offset.
		SparseBooleanArray p = list.getCheckedItemPositions();

		for (int i = 0; i < p.size(); i++) {
			if (p.valueAt(i)) {
				category = (Category) list.getItemAtPosition(p.keyAt(i));
				categories.add(category);
			}
		}

		// At least one category is required. Otherwise a warning is shown and the activity stays
		// open.
		if (categories.size() == 0) {
			String title = app.getString(R.string.value_alert_title_oops);
			String message = app.getString(R.string.value_alert_photo_selectcategory);
			new ConfirmationDialogBuilder(this, title, message, null).create().show();
		} else {
			String description = descriptionView.getText().toString();

			pictureRecord.setDescription(description);
			pictureRecord.setCategories(categories);

			// The description and categories are written to storage before the result is returned.
			// The active flag is written only on the first completion, when it flips from false to
			// true.
			app.getFormManager().updatePictureDescription(pictureRecord);
			app.getFormManager().updatePictureCategories(pictureRecord);

			if (!pictureRecord.isActive()) {
				pictureRecord.setActive(true);
				app.getFormManager().updatePictureActive(pictureRecord);
			}

			Intent intent = new Intent();
			intent.putExtra("picture_record", pictureRecord);
			intent.putExtra("picture_mode", pictureMode);
			setResult(RESULT_OK, intent);

			finish();
		}
	}

	private void removeCurrentPicture() {
		AnalyticsUtil.sendEvent("Picture Activity", "delete", "field ID:" + pictureRecord.getFieldId(), 0L);
		// The stored record and its cached thumbnails are deleted. The result then carries
		// picture_mode 3 in place of the current mode.
		app.getFormManager().deletePictureRecord(pictureRecord);
		ImageUtil.deleteCachedThumbnails(this.getApplicationContext(), pictureRecord.getFileName());
		Intent intent = new Intent();
		intent.putExtra("picture_record", pictureRecord);
		intent.putExtra("picture_mode", 3);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class ResizeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The status is set to 1 and the path is taken from the output file name extra. The
			// receiver then unregisters itself, clears the request id and closes the spinner, so
			// it handles a single result.
			pictureRecord.setUploadStatus(1);
			Timber.tag("SET_PATH").e("onReceive - extra " + intent.getStringExtra(
					RestServiceHelper.EXTRA_OUT_FILE_NAME));
			pictureRecord.setImagePath(intent.getStringExtra(
					RestServiceHelper.EXTRA_OUT_FILE_NAME));
			Timber.tag("SET_PATH").e("onReceive - record img path " + pictureRecord.getImagePath());
			pictureView.setImage(pictureRecord.getImagePath(), pictureRecord.getUploadStatus());
			AnalyticsUtil.sendEvent("PictureItem", "Modified",
					"field ID:" + pictureRecord.getFieldId() + " / upload tatus:" + pictureRecord.getUploadStatus(),
					0L);
			unregisterReceiver(mResizeReqReceiver);
			mResizeReqReceiver = null;
			mResizeReqId = null;

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PictureItem p = (PictureItem) intent.getSerializableExtra(RestServiceHelper.EXTRA_PICTURE_ITEM);
			// Broadcasts for other picture records are ignored, and the receiver stays registered
			// for its own record.
			if (p.getRecordId() != pictureRecord.getRecordId()) {
				return;
			}

			pictureRecord.setImagePath(p.getImagePath());
			pictureRecord.setUploadStatus(p.getUploadStatus());
			pictureView.setImage(p.getImagePath(), p.getUploadStatus());
			AnalyticsUtil.sendEvent("PictureItem", "Modified",
					"field ID:" + p.getFieldId() + " / upload tatus:" + p.getUploadStatus(), 0L);
			unregisterReceiver(mDownloadReqReceiver);
			mDownloadReqReceiver = null;
			mDownloadReqId = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A camera capture takes its path from pictureHelper, while a gallery pick resolves
			// the returned content Uri to a file path through FileUtils.
			if (requestCode == PictureHelper.TAKE_PICTURE_REQUEST) {
				pictureRecord.setImagePath(pictureHelper.getLastImagePath(this));
			} else if (requestCode == PictureHelper.SELECT_PICTURE_REQUEST) {
				Uri selectedImageUri = data.getData();
				String selectedPath = FileUtils.getRealPath(this, selectedImageUri);

				pictureRecord.setImagePath(selectedPath);
			}

			// Status 8 marks the image for resizing on the next onResume. The click listener is
			// cleared so the detail dialog cannot open for an unprocessed image.
			pictureRecord.setUploadStatus(8);
			pictureView.setOnClickListener(null);
			pictureView.setImage(pictureRecord.getImagePath(), pictureRecord.getUploadStatus());
			AnalyticsUtil.sendEvent("PictureItem", "Modified",
					"field ID:" + pictureRecord.getFieldId() + " / upload tatus:" + pictureRecord.getUploadStatus(),
					0L);
		}
	}

	/**
	 * form_key_id is used when a new picture record is inserted in processImage.
	 */
	private int form_key_id;
	private ListView list;
	/**
	 * The default of true is replaced in onCreate by the picture_editable extra, which defaults to
	 * false when the extra is absent.
	 */
	private boolean isEditable = true;
}
