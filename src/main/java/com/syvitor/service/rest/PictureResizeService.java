/*
 * Scales the picture at the given path down to ImageSizeHelper's maximum size and saves it in the
 * files directory, named by picture id plus the input's extension. It then records the resulting
 * path with status 1 and builds thumbnails. The absolute path is returned to the ResultReceiver
 * from RestServiceHelper.resizePicture as OK or ERROR. Any exception skips the receiver and posts
 * a PictureResizeEvent on the default EventBus instead.
 */
package com.syvitor.service.rest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.syvitor.common.ImageSizeHelper;
import com.syvitor.common.ImageUtil;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.eventbus.PictureResizeEvent;
import com.syvitor.ui.form.PictureHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * PictureResizeService class
 */
public class PictureResizeService extends AbstractService {
    private static final String TAG = PictureResizeService.class.getSimpleName();

    public PictureResizeService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        super.onHandleIntent(intent);
        Bundle b = intent.getExtras();
        // Without the receiver key nothing is processed and only a log line is written.
        if (b != null && b.containsKey("restservice.EXTRA_RESULT_RECEIVER")) {
            ResultReceiver resultReceiver = (ResultReceiver)
                    b.getParcelable("restservice.EXTRA_RESULT_RECEIVER");

            try {
                // A missing params bundle makes getInt throw, which leads to the EventBus path
                // below.
                Bundle extras = b.getParcelable("restservice.EXTRA_PARAMS");
                int pictureId = extras.getInt(RestServiceHelper.EXTRA_PICTURE_ID);
                String inPath = extras.getString(RestServiceHelper.EXTRA_IN_FILE_PATH);
                Timber.tag("SET_PATH").e("onHandleIntent- inFilePath"+inPath);

                // Save
                String ext = "."+ImageUtil.getExtensionFromPath(inPath);
                // If getExtensionFromPath returns "png", picture id 42 gives 42.png.
                String outFileName = pictureId+ext;
                Bitmap selectedBitmap = ImageUtil.getScaledBitmap(getContentResolver(), inPath, ImageSizeHelper.getInstance(getApplicationContext()).getMaxSize());
                boolean res = false;
                if (selectedBitmap != null) {
                    Timber.tag("SET_PATH").e("onHandleIntent- save to "+outFileName);
                    // The scaled bitmap is saved with quality 90. res stays false when scaling
                    // returned null.
                    res = PictureHelper.saveThumbnail(getApplicationContext(), selectedBitmap, outFileName, 90);
                }

                // When saving failed, inPath keeps the unscaled input path, so the database and
                // the thumbnails use the original file.
                if (res) {
                    inPath = new File(getFilesDir(), outFileName).getAbsolutePath();
                    Timber.tag("SET_PATH").e("onHandleIntent- saved -absPath "+ inPath);
                }

                // Update db
                ((SyviTorApplication) getApplicationContext()).getFormManager()
                        .updatePicturePathAndStatus(pictureId, inPath, 1);

                // Create thumbnails
                PictureHelper.createThumbnails(getApplicationContext(), inPath, String.valueOf(pictureId));


                Bundle originalIntentBundle = getOriginalIntentBundle();
                Timber.tag("SET_PATH").e("onHandleIntent- "+inPath);
                // The absolute path, not a bare file name, goes under EXTRA_OUT_FILE_NAME, and
                // handleResizePictureResponse broadcasts it as is.
                originalIntentBundle.putString(RestServiceHelper.EXTRA_OUT_FILE_NAME, inPath);

                if (res) {
                    resultReceiver.send(RestServiceHelper.STATUS_CODE_OK, originalIntentBundle);
                } else {
                    resultReceiver.send(RestServiceHelper.STATUS_CODE_ERROR, originalIntentBundle);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // No result reaches the receiver on this path, so the helper's pending resize
                // entry stays in place.
                EventBus.getDefault().post(new PictureResizeEvent());
            }

        } else {
            Timber.tag(TAG).e("You did not pass extras or data with the Intent.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
