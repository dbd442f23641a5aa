/*
 * Runs as the last step of a picture upload chain. It PUTs the picture's JPEG file to a presigned
 * S3 URL taken from its input data. On HTTP 200 it removes the item's record from the "PhotoPrefs"
 * preferences and from their "PhotoPrefsposted" companion, and deletes cached thumbnails. On any
 * other result it stores a false upload flag and asks WorkManager to retry. Records use keys of
 * the form visitId-recordId-timestamp, whose values are the item's JSON.
 */
package com.syvitor.service.rest.photos;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.syvitor.common.ImageUtil;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.form.PictureItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import timber.log.Timber;

public class UploadS3Worker extends Worker {

    /**
     * Used both as the log tag and as the name of the preferences file holding pending pictures.
     */
    private static final String TAG = "PhotoPrefs";

    public UploadS3Worker(
            Context context,
            WorkerParameters params
    ) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        Log.v("TESTLOGG", "UploadS3Worker doWork");

        // we'll give it some max number of retries
        if(getRunAttemptCount() > 700){
            Timber.d("too many failed attempts, give up");
            Log.v("TESTLOGG", "too many failed attempts, give up");
            return Result.failure();
        }

        Timber.d("running upload pictures worker");

        Data inputData = getInputData();
        // Falls back to 0 when no visit id is present in the merged input.
        long visitId = inputData.getLong("visitId", 0);
        String pictureItemString = inputData.getString("pictureItem");

        // With no serialized item in the input there is nothing to upload, and the step still
        // reports success.
        if(pictureItemString!= null) {
            Gson gson = new Gson();
            PictureItem pictureItem = gson.fromJson(pictureItemString, PictureItem.class);


            // Expected in the input merged from the preceding work's output. A null value makes
            // the URL constructor throw, which yields ERROR.
            String s3Url = getInputData().getString("s3Url");

            Log.v("TESTLOGG", "uploadToS3 id" + pictureItem.getFieldId() + " getS3Url " + s3Url);

            String uploadToS3State = uploadPicture(s3Url, pictureItem);
            if (uploadToS3State.equals(UploadToS3State.SUCCESS)) {
                Log.v("TESTLOGG", "Result.success() pictureItem" + pictureItem.getFieldId() );

                success(pictureItem, visitId);
                return Result.success();
            }
            else{
                Log.v("TESTLOGG", "upload to S3 error");
                fail(pictureItem);
                // A failed upload returns retry rather than failure, so backoff applies until the
                // attempt cap above is reached.
                return Result.retry();
            }
        }
        else{
            Log.v("TESTLOGG", "final success");
            return Result.success();
        }
    }



    /**
     * Any exception counts as ERROR, including a null URL or a missing file. HTTP 200 counts as
     * SUCCESS; every other status is ERROR.
     */
    private String uploadPicture(String getS3Url, PictureItem picture) {
        String imagePath = picture.getImagePath();
        FileInputStream fileInputStream = null;
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        try {
            // Opening the file first means a missing or unreadable image fails before any
            // connection is made.
            fileInputStream = new FileInputStream(new File(imagePath));
            URL url = new URL(getS3Url);
            urlConnection = (HttpURLConnection) url.openConnection();
            // 180 * 10000 is 1,800,000 ms, a thirty-minute limit for both connecting and reading.
            urlConnection.setConnectTimeout(180 * 10000);
            urlConnection.setReadTimeout(180 * 10000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type", "image/jpeg");

            outputStream = urlConnection.getOutputStream();

            int read;

            // Copies the file one byte at a time into the request body until read returns -1 at
            // end of file.
            while ((read = fileInputStream.read()) != -1) {
                outputStream.write(read);
            }

            outputStream.flush();
            outputStream.close();

            // Reading the status code completes the request and waits for the server's reply.
            int responseCode = urlConnection.getResponseCode();
            Timber.tag(TAG).d("postPictureItem: picture.getPhotoPath=" + picture.getPhotoPath() + "responsecode="+urlConnection.getResponseCode());
            urlConnection.disconnect();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                return UploadToS3State.SUCCESS;
            } else {
                return UploadToS3State.ERROR;
            }

        } catch (Exception ex) {
            return UploadToS3State.ERROR;
        } finally {
            if (outputStream != null) {
                try { outputStream.close(); } catch (Exception ignored) { }
            }
            if (fileInputStream != null) {
                try { fileInputStream.close(); } catch (Exception ignored) { }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * String constants serve as result codes, so callers must compare them with equals.
     */
    static class UploadToS3State {
        final static String SUCCESS = "UploadToS3State_SUCCESS";
        final static String ERROR = "UploadToS3State_ERROR";
    }

    private void success(PictureItem pictureItem, long formVisitId){
        pictureItem.setUploadedToS3(true);
        remove(formVisitId ,pictureItem);
    }

    private void fail(PictureItem pictureItem){
        pictureItem.setUploadedToS3(false);
        update(pictureItem.getFieldId(),pictureItem);

    }

    /**
     * Searches every pending key whose second dash-separated part matches the item's record id,
     * ignoring case. For each match it writes the item's upload flag under the same key in the
     * "PhotoPrefsposted" file, leaving the pending record itself in place.
     */
    public synchronized void update(long visitId, PictureItem pictureItem) {
        Timber.tag("MI_UPLOAD_PIC").d("update() called with: visitId = [" + visitId + "], item = [" + pictureItem.getRecordId() + "]");
        SharedPreferences photoPrefs = SyviTorApplication.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE);

        if(photoPrefs!=null) {
            for(Map.Entry<String, ?> entry : photoPrefs.getAll().entrySet()){

                //0=visitId 1=recordId 2=timestamp
                String[] keys = entry.getKey().split("-");
                if(keys[1].equalsIgnoreCase(String.valueOf(pictureItem.getRecordId()))){
                    Timber.tag("MI_UPLOAD_PIC").d("updated key[" + entry.getKey() + "]");
                    Timber.tag("MI_UPLOAD_PIC").d("updated item s3Uploaded [" + pictureItem.isUploadedToS3() + "]");
                    SharedPreferences posted = SyviTorApplication.getInstance().getSharedPreferences(TAG + "posted", Context.MODE_PRIVATE);
                    if (posted != null) {
                        SharedPreferences.Editor editor = posted.edit();
                        editor.putBoolean(entry.getKey(), pictureItem.isUploadedToS3());
                        editor.apply();
                    }
                }
            }
        }
    }

    /**
     * Deletes only keys whose visit part and record part both match. For example, visit 12 and
     * record 5 match "12-5-1700" but not "13-5-1700".
     */
    public synchronized void remove(long formVisitId, PictureItem item) {
        Timber.tag("MI_UPLOAD_PIC").d("remove() called with: formVisitId = [" + formVisitId + "], item = [" + item.getImagePath() + "]");
        SharedPreferences photoPrefs = SyviTorApplication.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if(photoPrefs != null) {
            String key = "" + formVisitId;

            for(Map.Entry<String, ?> entry : photoPrefs.getAll().entrySet()){
                //0=visitId 1=recordId 2=timestamp
                String[] keys = entry.getKey().split("-");

                // The length check skips keys that have no dash-separated record part.
                if(keys.length > 1 && keys[0].equals(key) && keys[1].equals("" + item.getRecordId())) {
                    photoPrefs.edit().remove(entry.getKey()).apply();
                    SharedPreferences posted = SyviTorApplication.getInstance().getSharedPreferences(TAG + "posted", Context.MODE_PRIVATE);
                    if(posted != null) {
                        posted.edit().remove(entry.getKey()).apply();
                    }
                    Timber.tag("MI_UPLOAD_PIC").d("removed key: " + entry.getKey());
                    // Thumbnail cleanup runs once for each matching key, so duplicates of the same
                    // record each trigger it.
                    ImageUtil.deleteCachedThumbnails(SyviTorApplication.getInstance(), item.getFileName());
                }
            }
        }
    }

    /**
     * Adds a pending record unless one with the same record id already exists under any visit. The
     * timestamp suffix keeps keys distinct.
     */
    public synchronized void put(long formVisitId, PictureItem item) {
        Timber.tag("MI_UPLOAD_PIC").d("put() called with: visitId = [" + formVisitId + "], item = [" + item.getImagePath() + "]");
        SharedPreferences sharedPreferences = SyviTorApplication.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE);

        if(sharedPreferences!=null) {
            //skip put if same item already exits
            boolean itemExists = false;
            for(Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()){

                //0=visitId 1=recordId 2=timestamp
                String[] keys = entry.getKey().split("-");
                if(keys[1].equalsIgnoreCase(String.valueOf(item.getRecordId()))){
                    itemExists = true;
                    break;
                }
            }

            //no entry for this record yet, then put new item
            if(itemExists == false){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gson = new Gson();
                String pictureItem = gson.toJson(item);

                // Produces keys such as "12-5-1700000000000" for visit 12 and record 5, the layout
                // that update and remove split on "-".
                editor.putString(formVisitId + "-" + item.getRecordId() + "-" + System.currentTimeMillis(), pictureItem);
                editor.apply();
            }
        }
    }
}
