/*
 * WorkManager worker that registers a photo's metadata on the server. doWork reads a visit id and
 * a JSON-serialized PictureItem from its input, and createPhotoItem posts the item's category ids,
 * description and photo path as JSON through the Retrofit PhotoController. The state string that
 * createPhotoItem returns decides the Result. Success passes the same id and item on as output
 * data for any chained work, an error asks for a retry, and past 700 counted attempts the work
 * fails.
 */
package com.syvitor.service.rest.photos;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.form.Category;
import com.syvitor.model.form.PictureItem;
import com.syvitor.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import timber.log.Timber;

/**
 * A worker class used by the {@link androidx.work.WorkManager} which creates photo items on the server.
 */
public class CreatePhotoItemWorker extends Worker {
    private static final String TAG = PhotoPrefs.class.getSimpleName();

    /**
     * Retrofit proxy created when the worker is constructed; WorkManager builds a new worker
     * instance for each run, so each run gets a new proxy.
     */
    private final PhotoController service = NetworkUtils.getRetrofitInstance().create(PhotoController.class);

    public CreatePhotoItemWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Log.v("TESTLOGG", "CreatePhotoItemWorker doWork");
        // getRunAttemptCount is 0 on the first run, so runs with counts 0 through 700 still try
        // the upload, and the 702nd run, count 701, returns failure without a network call.
        if (getRunAttemptCount() > 700) {
            Timber.d("too many failed attempts, give up");
            Log.v("TESTLOGG", "too many failed attempts, give up");
            return Result.failure();
        }
        Timber.d("running upload pictures worker");

        long formVisitId = getInputData().getLong("visitId", 0);
        String json = getInputData().getString("pictureItem");

        // Without a serialized item there is nothing to post, so the run ends in success with
        // empty output.
        if (null != json) {
            PictureItem pictureItem = new Gson().fromJson(json, PictureItem.class);
            String status = createPhotoItem(formVisitId, pictureItem);
            if (status.equals(CreatePhotoItemState.SUCCESS)) {
                return Result.success(
                        new Data.Builder()
                                .putLong("visitId", formVisitId)
                                .putString("pictureItem", new Gson().toJson(pictureItem))
                                .build()
                );
            }
            else {
                Log.v("TESTLOGG", "create photo error");
                // Retry leaves scheduling to WorkManager's backoff policy, and the attempt count
                // rises each time.
                return Result.retry();
            }
        }
        else {
            Log.v("TESTLOGG", "final success");
            return Result.success();
        }
    }

    /**
     * Uploads the picture item's meta data to the server.
     *
     * @return create picture state checker
     */
    private String createPhotoItem(long formVisitId, PictureItem picture) {
        Timber.tag("MI_UPLOAD_PIC").d("createPhotoItem() called with: formVisitId = [" + formVisitId + "], picture = [" + picture + "]");
        long orgId = SyviTorApplication.getInstance().getSession().orgId;
        Map<String, Object> postParam = new HashMap<>();
        List<Integer> categories = new ArrayList<>();
        Timber.tag(TAG).d("createPhotoItem: " + picture.toString());
        // Collects each category's id; for example, categories with ids 3 and 7 give
        // photoCategoryId [3, 7] in the JSON. The cast requires every element to be a Category.
        for (int i = 0; i < picture.getCategories().size(); i++) {
            categories.add(((Category) picture.getCategories().get(i)).getId());
        }
        postParam.put("photoCategoryId", categories);
        postParam.put("photoDescription", picture.getDescription());
        // The .jpeg suffix matches the filename GetS3UrlWorker sends when it asks for the upload
        // URL.
        postParam.put("photoPath", picture.getPhotoPath() + ".jpeg");
        JSONObject params = new JSONObject(postParam);
        Timber.tag(TAG).w("createPhotoItem: " + params.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        Log.v("TESTLOGG", " visitId " + formVisitId + " fieldId " + picture.getFieldId() + " body " + requestBody);
        Call<Void> call = service.createPhotoItem(orgId, formVisitId, picture.getFieldId(), requestBody);
        Response<Void> response;
        try {
            response = call.execute();
            if (response != null) {
                if (response.code() == 200) {
                    Timber.tag("CREATE_PHOTO").e("status=" + response.code());
                    return CreatePhotoItemState.SUCCESS;
                } else if (response.code() == 400) {
                    return CreatePhotoItemState.SUCCESS;
                } else {
                    return CreatePhotoItemState.ERROR;
                }
            }
        } catch (IOException e) {
            // Network or I/O failure maps to ERROR, which doWork turns into a retry.
            return CreatePhotoItemState.ERROR;
        }
        return CreatePhotoItemState.SUCCESS;

    }

    static class CreatePhotoItemState {
        static final String SUCCESS = "CreatePhotoItemState_SUCCESS";
        static final String ERROR = "CreatePhotoItemState_ERROR";
    }

    interface PhotoController {

        @POST("api/organizations/{orgId}/visits/{visitId}/fields/{fieldId}/photoItem")
        Call<Void> createPhotoItem(@Path("orgId") long orgId,
                                     @Path("visitId") long visitId,
                                     @Path("fieldId") long fieldId,
                                     @Body RequestBody params);

    }
}
