/*
 * Downloads each picture in the list that RestServiceHelper.downloadPicture put in the parameters
 * bundle and saves it in the app's private files directory. For each picture it sets the upload
 * status and local path, writes both to the database through the form manager, builds thumbnails,
 * and then reports that one picture to the ResultReceiver. Every report carries the picture and a
 * download status. The last picture is marked finished, which is the only status on which the
 * helper clears its pending download entry. Checked exceptions declared by execute are handled by
 * RestService.onHandleIntent, but downloadPicture catches its own errors and returns null instead.
 */
package com.syvitor.service.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.gcm.AnalyticsUtil;
import com.syvitor.model.form.PictureItem;
import com.syvitor.ui.form.PictureHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import timber.log.Timber;

/**
 *A Picture Download Service.
 *
 */
public class PictureDownloadService extends RestService {
    private static final String TAG = PictureDownloadService.class.getSimpleName();

    public PictureDownloadService() {
        super(TAG);
    }

    @Override
    protected void execute(int verb, Bundle params, ResultReceiver receiver) throws IOException, URISyntaxException {
        long startTime = System.currentTimeMillis();
        // The cast is unchecked, and a missing list makes size() throw. An empty list runs no
        // iterations, so no result is sent to the receiver at all.
        List<PictureItem> pictureItems = (List<PictureItem>) params.getSerializable(RestServiceHelper.EXTRA_PICTURE_ITEMS_LIST);

        for (int i=0, size=pictureItems.size();i<size;i++) {
            PictureItem pictureItem = pictureItems.get(i);
            // Returns the stored file name, or null when the response code is 300 or more, the
            // body is empty, or anything throws.
            String fileName = downloadPicture(pictureItem.getViewPhotoLink(), pictureItem.getServerId());
            if (fileName != null) {
                // Success sets status 6. The path is rebuilt under getFilesDir because
                // openFileOutput writes its files there.
                pictureItem.setUploadStatus(6);
                pictureItem.setImagePath(new File(getFilesDir(), fileName).getAbsolutePath());
                // Report the status change to analytics
                AnalyticsUtil.sendEvent("PictureItem", "Modified",
                        "field ID:"+pictureItem.getFieldId()+" / upload tatus:"+pictureItem.getUploadStatus(), (long) 0);
            } else {
                // Failure sets status 7 and leaves the item's image path as it was, so the
                // database update below writes that old path back.
                pictureItem.setUploadStatus(7);
                // Report the status change to analytics
                AnalyticsUtil.sendEvent("PictureItem", "Modified",
                        "field ID:"+pictureItem.getFieldId()+" / upload tatus:"+pictureItem.getUploadStatus(), (long) 0);
            }

            // Update database
            ((SyviTorApplication) getApplicationContext()).getFormManager()
                    .updatePicturePathAndStatus(pictureItem.getRecordId(), pictureItem.getImagePath(), pictureItem.getUploadStatus());

            // Create thumbnails
            PictureHelper.createThumbnails(getApplicationContext(), pictureItem.getImagePath(), String.valueOf(pictureItem.getServerId()));

            Bundle originalIntentBundle = getOriginalIntentBundle();
            originalIntentBundle.putSerializable(RestServiceHelper.EXTRA_PICTURE_ITEM, pictureItem);
            // Only the last index is marked finished. With three pictures, i = 0 and 1 report
            // IN_PROGRESS and i = 2 reports FINISHED.
            if (i == size - 1) {
                originalIntentBundle.putInt(RestServiceHelper.EXTRA_DOWNLOAD_STATUS, RestServiceHelper.STATUS_DOWNLOAD_FINISHED);
            } else {
                originalIntentBundle.putInt(RestServiceHelper.EXTRA_DOWNLOAD_STATUS, RestServiceHelper.STATUS_DOWNLOAD_IN_PROGRESS);
            }

            // The code is STATUS_CODE_OK even when this picture failed, so receivers must read the
            // item's upload status to tell the outcomes apart.
            receiver.send(RestServiceHelper.STATUS_CODE_OK, originalIntentBundle);
        }

        long endTime = System.currentTimeMillis();
        Timber.tag(TAG).i("It took "+ (endTime - startTime)+" ms to download the pictures");
    }

    /**
     * Fetches urlPath and streams the body in 8 KB chunks into photo_<serverId>.jpg. For example,
     * server id 15 gives photo_15.jpg. MODE_PRIVATE without append truncates any earlier file of
     * the same name.
     */
    private String downloadPicture(String urlPath, int serverId) {
        try {
            URL url = new URL(urlPath);
            HttpURLConnection connection = null;
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            boolean empty = true;

            // getResponseCode sends the request. Every code below 300 is treated as success,
            // including 1xx codes.
            if (connection.getResponseCode() < 300) {

                String fileName = "photo_" + serverId + ".jpg";
                InputStream input = connection.getInputStream();
                OutputStream output = null;
                try {
                    output = openFileOutput(fileName, Context.MODE_PRIVATE);

                    int responseCode;
                    byte[] buffer = new byte[8192];

                    // The variable holds the byte count returned by read, not an HTTP code, and -1
                    // marks the end of the stream.
                    while ((responseCode = input.read(buffer)) != -1) {
                        output.write(buffer, 0, responseCode);
                        empty = false;
                    }
                } finally {
                    // The nested finally closes the output stream even when closing the input
                    // throws.
                    try {
                        input.close();
                    } finally {
                        if (output != null) {
                            output.close();
                        }
                    }
                }

                // A body that gives zero bytes counts as a failure, and the caller then sets
                // status 7.
                if (!empty) {
                    return fileName;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
