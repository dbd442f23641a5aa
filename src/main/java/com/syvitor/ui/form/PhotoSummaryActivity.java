/*
 * Shows the photos attached to one picture field of a form as a list of thumbnails, and lets the
 * user add them from the camera or gallery, or open one to edit or delete it. New and existing
 * pictures open in PhotoItemActivity, and its result adds, updates or removes the record in
 * pictureField. The thumbnails are rebuilt from that field whenever the screen resumes. While a
 * download request id is set, a broadcast receiver refreshes thumbnails as records arrive and
 * unregisters once none is left in status 4. The field travels back to the caller on back press,
 * and a shared visit counter is loaded, shown each second when mode is 1, and saved before each
 * edit screen opens.
 */
package com.syvitor.ui.form;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.syvitor.PermissionUtil;
import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.ImageUtil;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.VisitTimer;
import com.syvitor.gcm.AnalyticsUtil;
import com.syvitor.model.Session;
import com.syvitor.model.form.PictureGroupData;
import com.syvitor.model.form.PictureItem;
import com.syvitor.service.rest.RestServiceHelper;
import com.syvitor.utils.CounterUpTimer;
import com.syvitor.view.PictureView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.grantland.widget.AutofitHelper;

import timber.log.Timber;

public class PhotoSummaryActivity extends CustomActivity {

    /**
     * Request code for the gallery permissions, matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_PHOTO_GALLERY = 2;

    /**
     * Request code for PhotoItemActivity, whose result carries the record and a picture_mode of 1
     * (add), 2 (update) or 3 (delete).
     */
    private static final int EDIT_PICTURE_ITEM_REQUEST = 3;

    private final PictureHelper pictureHelper = new PictureHelper();

    private LayoutInflater inflater;

    private LinearLayout itemsListView;

    private View noPhotosView;

    /**
     * The field being edited; it is the model that all thumbnails are built from and the value
     * returned on back press.
     */
    private PictureGroupData pictureField;

    private TextView timerView;

    private Button addPhotosButton;
    int activityId, formId;
    TextView mTextView;

    private View actionPanel;

    private Handler mUpdateTimeHandler;

    /**
     * Non-null only while a picture download is pending; it decides whether onResume registers
     * mDownloadReqReceiver.
     */
    private Long mDownloadReqId;

    private DownloadReceiver mDownloadReqReceiver;

    /**
     * Passed as a long extra and narrowed to int, then used both to query picture records and as
     * the form key of new PictureItems.
     */
    private int form_key_id;

    private int visitType;

    private VisitTimer timer;
    private CounterUpTimer counterUpTimer;


    /**
     * Reschedules itself every 1000 ms as long as counterUpTimer exists; onPause removes it, so
     * the label only updates while the screen is in front.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (counterUpTimer != null) {
                timerView.setText(counterUpTimer.getHumanFriendlyTime());
                mUpdateTimeHandler.postDelayed(this, 1000);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picture_list);

        SyviTorApplication app = SyviTorApplication.getInstance();
        Session session = app.getSession();
        if(!session.PERMISSION_CHOOSE_FROM_GALLERY){
            findViewById(R.id.gallery_pick_buton).setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The extras used here and below must be present, because pictureField is dereferenced
        // without a null check.
        visitType = extras.getInt("visit_type");
        pictureField = (PictureGroupData) extras.getSerializable("picture_field");
        form_key_id = (int) extras.getLong("formkeyid");

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemsListView = (LinearLayout) findViewById(R.id.picture_list_item_layout);

        formId =  extras.getInt("form_id");
        activityId = extras.getInt("activityId");

        counterUpTimer = dataStorage.getTimerDao().getTimerObj(getFormIdForCounterUpTimer());
        if(counterUpTimer !=null) {
            // The tick listener does nothing; the label is instead refreshed by mUpdateTimeTask,
            // and resume() restarts the stored counter.
            counterUpTimer.setTickListener(1000,(tick) -> {

            });
            counterUpTimer.resume();
        }

        actionPanel = findViewById(R.id.action_layout);
        addPhotosButton = (Button) findViewById(R.id.form_action);
        // The button only gets its label here; whether actions show is decided by actionPanel in
        // updateAddPhotosButton.
        addPhotosButton.setVisibility(View.GONE);
        addPhotosButton.setText(R.string.picture_items_submit);
        updateAddPhotosButton();

        mTextView = findViewById(R.id.picture_question_label);

        mTextView.setText(Html.fromHtml(pictureField.getLabel()));
        mTextView.setClickable(true);
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());


        String maxLabel;
        // For more than one picture, maxPictures is used as an index into the pic_count array, so
        // it must be below that array's length.
        if (pictureField.getMaxPictures() == 1) {
            maxLabel = getString(R.string.picture_items_max_info_singular);

        } else {
            String[] imagesMaxNumber = getResources().getStringArray(R.array.pic_count);
            maxLabel = getString(R.string.picture_items_max_info_plural, imagesMaxNumber[pictureField.getMaxPictures()]);
        }
        ((TextView) findViewById(R.id.picture_question_max)).setText(maxLabel);

        timerView = (TextView) findViewById(R.id.form_timer);
        TextView titleView = (TextView) findViewById(R.id.form_title);
        titleView.setText(R.string.picture_items_title);

        AutofitHelper.create(titleView).setEnabled(true);

        // Only in mode 1 is the handler created, which is why onPause and onResume also check mode
        // before touching it.
        if (mode == 1) {
            mUpdateTimeHandler = new Handler();
            mUpdateTimeHandler.postDelayed(mUpdateTimeTask, 100);
        }
        else {
            timerView.setVisibility(View.INVISIBLE);
        }

        // 0 is taken to mean that no download request was passed.
        long downloadReqId = extras.getLong("download_req_id");
        if (downloadReqId != 0) {
            mDownloadReqId = Long.valueOf(downloadReqId);
        }

    }


    /**
     * Builds the key under which the counter is stored by joining the real form id and the
     * activity id as digits: real id 12 and activity 5 give "125", so 125. If the joined digits do
     * not fit in an int, parseInt throws and 0 is returned. Without activities, or with activityId
     * -1, the plain formId is the key.
     */
    private int getFormIdForCounterUpTimer(){
        if(app.getSession().areActivitiesEnabled() && activityId != -1 ){
            int formID = app.formManager.getRealFormId(formId,activityId);
            try {
                int id = Integer.parseInt(formID + "" + activityId);
                Timber.tag("formIdForCounterUpTimer").e(id+"");
                return id;
            }catch(Exception e){
                return 0;
            }
        }else{
            Timber.tag("formIdForCounterUpTimer").e(formId+"");
            return formId;
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("picture_field", pictureField);
        // Saved under a different key from the download_req_id extra read in onCreate;
        // onRestoreInstanceState reads this same key.
        if (mDownloadReqId != null) {
            outState.putLong("download_request_id", mDownloadReqId.longValue());
        }

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pictureField = (PictureGroupData) savedInstanceState.getSerializable("picture_field");
        if (savedInstanceState.containsKey("download_request_id")) {
            mDownloadReqId = Long.valueOf(savedInstanceState.getLong("download_request_id"));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mode == 1) {
            mUpdateTimeHandler.removeCallbacks(mUpdateTimeTask);
        }
        // Undoes the registration made in onResume, so a receiver is never left registered while
        // paused.
        if (mDownloadReqReceiver != null) {
            unregisterReceiver(mDownloadReqReceiver);
            mDownloadReqReceiver = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mode == 1) {
            // Removing first keeps a second copy of the task from being queued when onResume runs
            // again.
            mUpdateTimeHandler.removeCallbacks(mUpdateTimeTask);
            mUpdateTimeHandler.postDelayed(mUpdateTimeTask, 100);

        }
        // This is where thumbnails for records added in onActivityResult appear, as that callback
        // runs before onResume.
        refreshPictureViews();
        if (mDownloadReqId != null) {
            // register a receiver to handle picture download result
            IntentFilter filter = new IntentFilter("GET_PICTURE_REQUEST_RESULT");
            mDownloadReqReceiver = new DownloadReceiver();
            ContextCompat.registerReceiver(this, mDownloadReqReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            // The stored records are checked too, because results may have been written while no
            // receiver was registered; finished ones are copied into pictureField and their views
            // redrawn.
            boolean remainInUploading = false;
            // check each picture item's status (4 = still in progress)
            List<PictureItem> pictureItems = app.getFormManager().getPictureRecordsForField(pictureField.getId(), form_key_id);
            for (PictureItem item : pictureItems) {
                if (item.getUploadStatus() == 4) {
                    remainInUploading = true;
                } else {
                    pictureField.updatePictureRecord(item);
                    updateImageItemView(item);
                }
            }
            // If nothing is still in status 4, the receiver and request id are dropped at once, so
            // later resumes do not register again.
            if (!remainInUploading) {
                if (mDownloadReqReceiver != null) {
                    unregisterReceiver(mDownloadReqReceiver);
                    mDownloadReqReceiver = null;
                    mDownloadReqId = null;
                }
            }
        }
    }


    /**
     * noPhotosView is non-null exactly while the empty placeholder is in the list, so it is added
     * or removed only on a change between zero and some records. Views are found by record id, and
     * only records with no view get one, so existing thumbnails are not duplicated.
     */
    private void refreshPictureViews() {
        List<PictureItem> pictureItems = pictureField.getPictureRecords();
        int count = pictureItems.size();

        if (count == 0 && noPhotosView == null) {
            noPhotosView = inflater.inflate(R.layout.picture_list_no_item, null, false);
            itemsListView.addView(noPhotosView);
        }
        else if (count > 0 && noPhotosView != null) {
            itemsListView.removeView(noPhotosView);
            noPhotosView = null;
        }

        updateAddPhotosButton();

        for (int i = 0; i < count; i++) {
            PictureItem item = pictureItems.get(i);
            LinearLayout view = (LinearLayout) findViewById(item.getRecordId());
            if (view == null) {
                addImageItemView(item);
            }
        }
    }


    /**
     * Both read and write storage permission are needed before the gallery opens; otherwise they
     * are requested and the result comes back with PERMISSIONS_REQUEST_PHOTO_GALLERY.
     */
    public void galleryClick(View view) {
        int readPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPerm == PackageManager.PERMISSION_GRANTED &&
                writePerm == PackageManager.PERMISSION_GRANTED) {
            pictureHelper.openGallery(this);
        }
        else {
            requestPhotoLibraryPermissions();
        }
    }

    public void cameraClick(View view) {
        pictureHelper.openCamera(this);
    }

    private void requestPhotoLibraryPermissions() {
        // The rationale check is made for read permission only; after the user taps OK the same
        // two permissions are requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Snackbar.make(findViewById(android.R.id.content), R.string.permission_photo_library_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(PhotoSummaryActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_PHOTO_GALLERY);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_PHOTO_GALLERY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        if (code == PERMISSIONS_REQUEST_PHOTO_GALLERY) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Permission has been granted
                Snackbar.make(findViewById(android.R.id.content), R.string.permission_available_photo_library, Snackbar.LENGTH_SHORT).show();
                // Calls galleryClick again, which now passes the permission check and opens the
                // gallery; the view argument is not used.
                galleryClick(null);
            } else {
                Snackbar.make(findViewById(android.R.id.content), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else if (code == PictureHelper.CAMERA_PERMISSION_REQUEST) {
            // camera permission request
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Permission has been granted
                pictureHelper.openCamera(this);
            } else {
                // A denied camera permission closes the screen rather than leaving it open.
                finish();
            }
        } else {
            super.onRequestPermissionsResult(code, permissions, grantResults);
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        switch (id) {
            // Dialog id 1 is the picture upload dialog built by PictureHelper; any other id gives
            // no dialog.
            case 1:
                return pictureHelper.getPictureUploadDialog(this);
            default:
                return null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The camera result is read from the fixed file image.jpg in the app files directory,
            // not from the intent.
            if (requestCode == PictureHelper.TAKE_PICTURE_REQUEST) {
                // picture taken with the camera
                File file = new File(getFilesDir(), "image.jpg");
                showPictureScreen(file.getAbsolutePath());
            } else if (requestCode == PictureHelper.SELECT_PICTURE_REQUEST) {
                // picture selected from the gallery
                String path = "";
                // When the intent has no URI the path stays empty and an empty path is still
                // passed on to showPictureScreen.
                Uri uri = data.getData();
                int flags = data.getFlags();
                Timber.tag("").e("uri after filter:"+uri);
                if(uri != null){

                    path = FileUtils.getRealPath(this, uri);
                }
                Timber.tag("").e("requestCode == PictureHelper.SELECT_PICTURE_REQUEST path:"+path);
                showPictureScreen(path);
            } else if (requestCode == EDIT_PICTURE_ITEM_REQUEST) {

                Bundle extras = data.getExtras();
                PictureItem pictureItem = (PictureItem) extras.get("picture_record");
                // This local mode is the picture_mode returned by PhotoItemActivity and hides the
                // activity's own mode field in this block.
                int mode = extras.getInt("picture_mode");

                // An added record gets no view here; refreshPictureViews in the following onResume
                // creates it.
                if (mode == 1) {
                    // add picture
                    pictureField.addPictureRecord(pictureItem);

                } else if (mode == 2) {
                    // update picture
                    pictureField.updatePictureRecord(pictureItem);
                    updateImageItemView(pictureItem);

                } else if (mode == 3) {
                    // delete picture
                    pictureField.removePictureRecord(pictureItem);
                    removeImageItemView(pictureItem);
                }
            }
        }
    }


    /**
     * Runs in order: analytics event, stored record, cached thumbnails, the in-memory record, its
     * view, and finally a refresh so the placeholder and the action panel match the new count.
     */
    private void removePicture(PictureItem pictureItem) {

        // track the removal
        AnalyticsUtil.sendEvent("Picture Activity", "delete", "field ID:" + pictureItem.getFieldId(), 0L);

        app.getFormManager().deletePictureRecord(pictureItem);

        // delete cached picture thumbnails
        ImageUtil.deleteCachedThumbnails(getApplicationContext(), pictureItem.getFileName());

        pictureField.removePictureRecord(pictureItem);

        removeImageItemView(pictureItem);

        refreshPictureViews();
    }


    private void addImageItemView(PictureItem pictureItem) {

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.picture_item_thumb, null, false);
        // The record id becomes the view id, which is how updateImageItemView, removeImageItemView
        // and refreshPictureViews find this thumbnail later.
        view.setId(pictureItem.getRecordId());
        // The tag holds the record so click and long-click handlers can get the current item;
        // updateImageItemView replaces it.
        view.setTag(pictureItem);

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // Removal by long press is only offered in mode 1.
                if(mode == 1) {
                    new AlertDialog.Builder(PhotoSummaryActivity.this)
                            .setTitle(app.getString(R.string.value_alert_title_confirm))
                            .setMessage(app.getString(R.string.value_alert_photo_removephoto))
                            .setPositiveButton(R.string.yes_remove, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reads the record from the tag when the dialog is confirmed,
                                    // so an update made while the dialog was open is used.
                                    PictureItem item = (PictureItem) view.getTag();
                                    removePicture(item);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .create().show();
                }
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });

        PictureView item = (PictureView) view.findViewById(R.id.picture_item_image);
        item.setImage(pictureItem.getImagePath(), pictureItem.getUploadStatus());

        TextView label = (TextView) view.findViewById(R.id.picture_item_details);

        label.setText(Html.fromHtml(pictureItem.getDetailsString()));
        itemsListView.addView(view);
    }


    /**
     * Does nothing when no thumbnail with this record id is in the layout.
     */
    private void updateImageItemView(PictureItem pictureItem) {
        LinearLayout view = (LinearLayout) findViewById(pictureItem.getRecordId());
        if (view != null) {
            view.setTag(pictureItem);

            PictureView item = (PictureView) view.findViewById(R.id.picture_item_image);
            item.setImage(pictureItem.getImagePath(), pictureItem.getUploadStatus());

            TextView label = (TextView) view.findViewById(R.id.picture_item_details);
            label.setText(Html.fromHtml(pictureItem.getDetailsString()));
        }
    }


    private void removeImageItemView(PictureItem pictureItem) {
        LinearLayout view = (LinearLayout) findViewById(pictureItem.getRecordId());
        if (view != null) {
            itemsListView.removeView(view);
            // Also removes the record from pictureField, so callers that already removed it call
            // removePictureRecord twice.
            pictureField.removePictureRecord(pictureItem);
        }
    }


    private void updateAddPhotosButton() {
        // The whole action panel is hidden in mode 2 or once the field holds its maximum number of
        // pictures.
        if (mode == 2 || pictureField.hasMaxItems()) {
            actionPanel.setVisibility(View.GONE);
        } else {
            actionPanel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Uses the record stored in the view tag and opens it in picture mode 2, which is edit.
     */
    public void onPictureItemClick(View v) {
        PictureItem pictureItem = (PictureItem) v.getTag();
        showPictureScreen(pictureItem, 2);
    }


    private void showPictureScreen(String selectedImage) {
        // The new record's third argument is one past the current count, so with two records it
        // gets 3; it also gets a random UUID string.
        PictureItem photoItem = new PictureItem(form_key_id,
                pictureField.getId(),
                pictureField.getPictureRecords().size() + 1,
                selectedImage,
                8, false,
                UUID.randomUUID().toString(), null);
        showPictureScreen(photoItem, 1);
        // on Blackberry devices, also keep the picture paths per field
        if(SyviTorApplication.deviceType.equalsIgnoreCase("Blackberry")) {
            // Under this device type the chosen path is also appended to a global map keyed by
            // field id; the existing list is copied into a new one before the path is added.
            if (SyviTorApplication.picturePath == null) {
                SyviTorApplication.picturePath = new HashMap<>();
            }
            if (SyviTorApplication.picturePath.containsKey(photoItem.getFieldId())) {
                List<String> imageList = new ArrayList<>();
                for (String image : SyviTorApplication.picturePath.get(photoItem.getFieldId())
                ) {
                    imageList.add(image);
                }
                imageList.add(selectedImage);
                SyviTorApplication.picturePath.put(photoItem.getFieldId(), imageList);
            } else {
                List<String> imageList = new ArrayList<>();
                imageList.add(selectedImage);
                SyviTorApplication.picturePath.put(photoItem.getFieldId(),imageList);
            }
        }
    }


    /**
     * The parameter mode is the picture mode (1 add, 2 edit), while this.mode is the activity's
     * form mode passed as form_mode.
     */
    private void showPictureScreen(PictureItem photoItem, int mode) {
        Intent intent = new Intent(this, PhotoItemActivity.class);
        intent.putExtra("form_mode", this.mode);
        intent.putExtra("form_key", form_key_id );
        intent.putExtra("visit_type", visitType);
        intent.putExtra("form_id", extras.getInt("form_id"));
        intent.putExtra("picture_mode", mode);
        // Pictures are editable when the form is in mode 1, or otherwise when the field allows
        // editing.
        intent.putExtra("picture_editable", this.mode == 1 || pictureField.isEditable());
        intent.putExtra("picture_record", photoItem);
        if(app.getSession().areActivitiesEnabled()) {
            intent.putExtra("activityId", activityId);
        }
        if (mDownloadReqId != null) {
            intent.putExtra("download_req_id", mDownloadReqId.longValue());
        }
        // Stores the counter under the same key onCreate loads it with, before the edit screen
        // starts.
        dataStorage.getTimerDao().saveTimerObj(getFormIdForCounterUpTimer(),counterUpTimer);
        startActivityForResult(intent, EDIT_PICTURE_ITEM_REQUEST);
    }


    @Override
    public void onBackPressed() {
        // Back always ends with RESULT_OK and the current field, so the caller receives every add,
        // edit and delete made here.
        Intent i = new Intent();
        i.putExtra("field_data", pictureField);
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }


    /**
     * Handles GET_PICTURE_REQUEST_RESULT broadcasts while a download request is pending.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PictureItem pictureItem = (PictureItem) intent.getSerializableExtra(RestServiceHelper.EXTRA_PICTURE_ITEM);

            boolean allDone = true;
            List<PictureItem> pictureItems = pictureField.getPictureRecords();
            int count = pictureItems.size();

            for (int i = 0; i < count; i++) {
                // Records are matched by record id; the matching one is replaced with the
                // broadcast copy and its view redrawn.
                if (pictureItems.get(i).getRecordId() == pictureItem.getRecordId()) {
                    pictureField.updatePictureRecord(pictureItem);
                    updateImageItemView(pictureItem);
                }
                else if (pictureItems.get(i).getUploadStatus() == 4) {
                    allDone = false;
                }
            }
            // Once no other record is in status 4, the receiver unregisters itself and clears the
            // request id, so onResume stops registering it.
            if (allDone) {
                if (mDownloadReqReceiver != null) {
                    unregisterReceiver(mDownloadReqReceiver);
                    mDownloadReqReceiver = null;
                    mDownloadReqId = null;
                }
            }
        }
    }
}
