package com.syvitor.service.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.gcm.AnalyticsUtil;
import com.syvitor.manager.FormManager;
import com.syvitor.model.form.PictureItem;
import com.syvitor.service.PhotoRetryService;
import com.syvitor.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import timber.log.Timber;

/**
 * Uploads the queued photos of one visit: gets an upload URL, PUTs the file, then creates the
 * photo item on the server.
 */
public class PictureUploadService extends RestService {
    private boolean isPhotoItemCreated;
    private static final String TAG = PictureUploadService.class.getSimpleName();
    private PhotoController service;
    private boolean isCalledUpload;

    public PictureUploadService() {
        super(TAG);
    }

    @Override
    protected void execute(int verb, Bundle params, ResultReceiver receiver) {
        Timber.tag("MI_UPLOAD_PIC").d("execute() called with: verb = [" + verb + "], params = [" + params + "], receiver = [" + receiver + "]");

        long start = System.currentTimeMillis();
        long formKeyId = params.getLong(RestServiceHelper.EXTRA_FORM_KEY_ID);
        int formMode = params.getInt(RestServiceHelper.EXTRA_FORM_VISIT_MODE);
        long formVisitId = params.getLong(RestServiceHelper.EXTRA_FORM_ID);
        // Visit id 0 means the extra was absent, so nothing is uploaded.
        if(formVisitId == 0)
            return;
        service = NetworkUtils.getRetrofitInstance().create(PhotoController.class);

        //This API call to upload the photos to S3

        if(!isCalledUpload) {
            isCalledUpload=true;
            Bundle bundle = new Bundle();

            Context context = getApplicationContext();
            FormManager formManager =((SyviTorApplication) context).getFormManager();

            List<PictureItem> pictureItemList = PhotoRetryService.getInstance().getPictureRecordsForVisit(formVisitId);
            Timber.tag("UploadPhoto").d("picture items size" + pictureItemList.size());
            for (final PictureItem pictureItem : pictureItemList) {
                Timber.tag(TAG).w("UploadPhoto execute: " + pictureItem.toString());
                AnalyticsUtil.sendEvent("FormSubmit", "postPictureItem",
                        "Form ID:"+formVisitId+" / field ID:"+pictureItem.getFieldId()+" / picture ID:"+pictureItem.getServerId(), 0L );
                int status = 0;
                // Held in an array so the callback lambda can write it.
                boolean[] posted = {false};
                // Statuses 1 to 3 upload to S3 unless an earlier run already marked the item
                // uploaded; status 6 counts as posted except in form mode 2. Other statuses stay
                // unposted.
                switch (pictureItem.getUploadStatus()) {

                    case 1:
                    case 2:
                    case 3:
                        //  Checking the posted success ,if success then true else posted = false.
                        posted[0] = PhotoRetryService.getInstance().getS3status(formVisitId,pictureItem);
                        Timber.tag("MI_UPLOAD_PIC").d("execute() called with: item = ["+pictureItem.getRecordId()+"name: "+pictureItem.getFileName()+"imagePath: "+pictureItem.getImagePath()+" fieldId: "+pictureItem.getFieldId()+"] posted ["+posted[0]+"]");
                        if(!posted[0]) {
                            ApiCallback callback = success -> {
                                Timber.tag("UPLOAD_PIC").e(success +"");
                                posted[0] = success;
                                // The queue entry is removed only after both the S3 upload and
                                // photo item creation succeed, so any failure leaves it for
                                // start() to retry.
                                if(posted[0] &&  createPhotoItem(formVisitId,pictureItem)){
                                    PhotoRetryService.getInstance().remove(formVisitId,pictureItem);
                                }
                            };
                            postPictureItem(callback, formVisitId, pictureItem);
                        } else if (createPhotoItem(formVisitId, pictureItem)) {
                            PhotoRetryService.getInstance().remove(formVisitId, pictureItem);
                        }
                        break;
                    case 6:
                        // Form mode 2 still goes through updatePictureItem
                        posted[0] = formMode != 2 || updatePictureItem(pictureItem.getPhotoPath(), pictureItem);
                        Timber.tag("PhotoUpload").d("upload status download");
                }
                System.gc();
                // isPhotoItemCreated is instance-wide, so it reflects the most recent
                // createPhotoItem call, not necessarily this item.
                if (posted[0] && (pictureItem.getUploadStatus() == 6 || isPhotoItemCreated)) {
                    // upload success
                    status = 2;
                    Timber.tag("PhotoUpload - Status").d("posted=" + posted[0] + "-- isPhotoCreated " + isPhotoItemCreated);
                } else {
                    // upload failed
                    status = 3;
                }
                if (status != 2) {
                    AnalyticsUtil.sendEvent("FormSubmit",
                            "Post aborted",
                            "Form ID:"+formVisitId+" / field ID:"+pictureItem.getFieldId()+" / upload status:"+pictureItem.getUploadStatus(),
                            0L);
                }
                formManager.updatePictureStatus(pictureItem.getServerId(), pictureItem.getUploadStatus());

                bundle.putInt(String.valueOf(pictureItem.getServerId()), status);
            }
        }
    }

    /**
     * Blocks on the request, so it must run off the main thread; here it runs from the upload
     * executor's callback.
     */
    private synchronized boolean createPhotoItem(long formVisitId, PictureItem picture){
        Timber.tag("MI_UPLOAD_PIC").d("createPhotoItem() called with: formVisitId = ["+formVisitId+"], picture = ["+picture+"]");

        long orgId = SyviTorApplication.getInstance().getSession().orgId;
        Map<String,Object> map = new HashMap<>();
        List<Integer> photoCategoryIds = new ArrayList<>();
        Timber.tag(TAG).d("createPhotoItem: " + picture.toString());
        for(int i = 0 ; i< picture.getCategories().size(); i++)
            photoCategoryIds.add(picture.getCategories().get(i).getId());

        map.put("photoCategoryId",photoCategoryIds);
        map.put("photoDescription",picture.getDescription());
        // The server path adds the ".jpeg" suffix, as getS3Url and the link lookup do.
        map.put("photoPath",picture.getPhotoPath()+".jpeg");
        JSONObject js = new JSONObject(map);
        Timber.tag(TAG).w("createPhotoItem: " + js.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());

        retrofit2.Call<Void> s = service.createPhotoItem(orgId,formVisitId,picture.getFieldId(),requestBody);
        Response<Void> response = null;
        try {
            response = s.execute();
        } catch (IOException e) {
            e.printStackTrace();
            isPhotoItemCreated = false;
        }
        if (response != null) {
            if (response.code() == 200) {
                Timber.tag("CREATE_PHOTO").e("status=" + response.code());
                isPhotoItemCreated = true;
                return true;
            } else {
                try {
                    // A 400 for an item that already reached its maximum count is treated as success
                    if (response.code() == 400 && response.errorBody().string().contains("has maximum number of")) {
                        isPhotoItemCreated = true;
                        return true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        isPhotoItemCreated = false;
        return false;
    }


    /**
     * A fresh URL from the server takes precedence; an unsuccessful response or a failed call
     * falls back to the link stored for this visit under "<photoPath>.jpeg".
     */
    private synchronized void postPictureItem(final ApiCallback callback, long formVisitId, PictureItem picture) {

        long orgId = SyviTorApplication.getInstance().getSession().orgId;

        Timber.tag("postPictureItem").d("name: "+picture.getFileName()+"imagePath: "+picture.getImagePath()+" fieldId: "+picture.getFieldId());
        service.getS3Url(orgId,formVisitId,picture.getPhotoPath()+".jpeg" ,picture.getFieldId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                String uploadVisitFiles = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getPhotoLinksDao().getLinks(formVisitId).get(picture.getPhotoPath()+".jpeg");
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            uploadVisitFiles = response.body().string();
                            Timber.tag("UPLOAD_PIC").e("S3 URL" + uploadVisitFiles);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                uploadPicture(uploadVisitFiles, picture, formVisitId, callback);
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                Timber.tag("Get S3Url").e(t.getMessage());
                Timber.tag("postPictureItem").d("onS3Fail");
                // Reset so a later execute() can start another upload pass.
                isCalledUpload=false;
                // Fall back to the stored upload link
                String uploadVisitFiles = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getPhotoLinksDao().getLinks(formVisitId).get(picture.getPhotoPath()+".jpeg");
                uploadPicture(uploadVisitFiles, picture, formVisitId, callback);
            }
        });
    }

    /**
     * The PUT runs on the application executor; the callback may be invoked more than once per
     * call, and always at least once with false.
     */
    private synchronized void uploadPicture(String uploadVisitFiles, PictureItem picture, long formVisitId, ApiCallback callback){
        SyviTorApplication.getInstance().getExecutorService().execute(()->{
            String file = picture.getImagePath();
            try {

                FileInputStream imageInFile = new FileInputStream(new File(file));
                HttpURLConnection connection = null;
                int responseCode;
                try {
                    URL url = new URL(uploadVisitFiles);
                    connection = (HttpURLConnection) url.openConnection();
                    // The body is the raw file bytes with an image/jpeg content type.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("PUT");
                    connection.setRequestProperty("Content-Type", "image/jpeg");
                    OutputStream os = connection.getOutputStream();
                    int i;
                    while ((i = imageInFile.read()) != -1) {
                        os.write(i);
                    }
                    os.flush();
                    os.close();
                    responseCode = connection.getResponseCode();
                    Timber.tag(TAG).d("postPictureItem: picture.getPhotoPath=" + picture.getPhotoPath() + "responsecode=" + connection.getResponseCode());
                } finally {
                    imageInFile.close();
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (responseCode == 200) {
                    // The flag is persisted before the callback so a later run's getS3status skips
                    // the re-upload.
                    picture.setUploadedToS3(true);
                    PhotoRetryService.getInstance().update(formVisitId, picture);
                    callback.onResponse(true);
                }
                else{
                    isCalledUpload=false;
                }
                callback.onResponse(false);
            } catch (FileNotFoundException e) {
                // The image file is gone, so drop it from the retry queue
                PhotoRetryService.getInstance().remove(formVisitId, picture);
                Timber.tag("MI_UPLOAD_PIC").d("postPictureItem: " + picture.getPhotoPath(), e);
                callback.onResponse(false);
                isCalledUpload=false;
            }
            catch (Exception e) {
                Timber.tag("MI_UPLOAD_PIC").d("postPictureItem: " + picture.getPhotoPath(), e);
                callback.onResponse(false);
                isCalledUpload=false;
            }
        });
        callback.onResponse(false);
    }

    /**
     * Always reports success.
     */
    private boolean updatePictureItem(String photoLink, PictureItem picture) {
        return true;
    }

    interface PhotoController {
        /**
         * Returns the upload URL as a plain response body.
         */
        @GET("api/organizations/{orgId}/visits/{photoVisitId}/get-photo-upload-url")
        retrofit2.Call<ResponseBody> getS3Url(@Path("orgId") long orgId,
                                              @Path("photoVisitId") long formVisitId,
                                              @Query("filename") String photoFilename,
                                              @Query("formFieldId") int fieldId);

        @POST("api/organizations/{orgId}/visits/{visitId}/fields/{fieldId}/photoItem")
        retrofit2.Call<Void> createPhotoItem(@Path("orgId") long orgId,
                                             @Path("visitId") long formVisitId,
                                             @Path("fieldId") long fieldId, @Body RequestBody requestBody);
    }

    public interface ApiCallback{
        void onResponse(boolean success);
    }
}
