/*
 * WorkManager worker that fetches the upload URL for one photo. doWork reads a visit id and a
 * JSON-serialized PictureItem, and getS3 calls the get-photo-upload-url endpoint synchronously
 * with the photo's file name and field id. The response text becomes the s3Url output, placed
 * alongside the same visit id and item for chained work. A failed request yields the ERROR marker
 * and a retry. Beyond 700 counted attempts the work fails, and input without an item ends in
 * success with no output.
 */
package com.syvitor.service.rest.photos;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.form.PictureItem;
import com.syvitor.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import timber.log.Timber;

/**
 * A worker class used by the {@link androidx.work.WorkManager} which fetches the upload URL for a photo item.
 */
public class GetS3UrlWorker extends Worker {
    private static final String TAG = PhotoPrefs.class.getSimpleName();

    private final PhotoController service = NetworkUtils.getRetrofitInstance().create(PhotoController.class);

    public GetS3UrlWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Log.v("TESTLOGG", "GetS3UrlWorker doWork");
        // Same cap as in CreatePhotoItemWorker: runs with counts 0 to 700 make the request, and
        // count 701 fails.
        if (getRunAttemptCount() > 700) {
            Timber.d("too many failed attempts, give up");
            Log.v("TESTLOGG", "too many failed attempts, give up");
            return Result.failure();
        }
        Timber.d("running upload pictures worker");

        long formVisitId = getInputData().getLong("visitId", 0);
        String json = getInputData().getString("pictureItem");

        if (null != json) {
            PictureItem pictureItem = new Gson().fromJson(json, PictureItem.class);
            String s3Url = getS3(formVisitId, pictureItem);
            // Any text other than the ERROR marker counts as a URL, including an empty body.
            if (!s3Url.equals(GetS3UrlState.ERROR)) {
                return Result.success(
                        new Data.Builder()
                                .putString("s3Url", s3Url)
                                .putLong("visitId", formVisitId)
                                .putString("pictureItem", new Gson().toJson(pictureItem))
                                .build()
                );
            }
            else {
                Log.v("TESTLOGG", "S3 error");
                return Result.retry();
            }
        }
        else {
            Log.v("TESTLOGG", "final success");
            return Result.success();
        }
    }

    /**
     * Requests the upload URL for the picture item from the server.
     *
     * @param pictureItem the respective picture item
     * @return the upload URL, or the error state if the request failed
     */
    private String getS3(long visitId, PictureItem pictureItem) {
        try {
            // The org id comes from the current session, and the filename gets the same .jpeg
            // suffix that CreatePhotoItemWorker appends to photoPath.
            Response<ResponseBody> response = service.getS3Url(
                    SyviTorApplication.getInstance().getSession().orgId,
                    visitId,
                    pictureItem.getPhotoPath() + ".jpeg",
                    pictureItem.getFieldId()
            ).execute();
            // isSuccessful covers codes 200 to 299; any other code, or a missing body, returns
            // ERROR, whereas CreatePhotoItemWorker also accepts 400.
            if (response.isSuccessful() && response.body() != null) {
                try {
                    // Reads the whole body as text and returns it unchanged as the URL.
                    return response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    return GetS3UrlState.ERROR;
                }
            }
            else return GetS3UrlState.ERROR;
        } catch (IOException e) {
            e.printStackTrace();
            return GetS3UrlState.ERROR;
        }
    }

    /**
     * doWork compares results only against ERROR.
     */
    static class GetS3UrlState {
        final static String SUCCESS = "GetS3UrlState_SUCCESS";
        final static String ERROR = "GetS3UrlState_ERROR";
    }

    interface PhotoController {

        /**
         * formFieldId is an int here, while CreatePhotoItemWorker's path takes the field id as a
         * long.
         */
        @GET("api/organizations/{orgId}/visits/{photoVisitId}/get-photo-upload-url")
        Call<ResponseBody> getS3Url(@Path("orgId") long orgId,
                                    @Path("photoVisitId") long photoVisitId,
                                    @Query("filename") String filename,
                                    @Query("formFieldId") int formFieldId);

    }
}
