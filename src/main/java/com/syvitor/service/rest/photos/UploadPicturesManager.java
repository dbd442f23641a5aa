/*
 * Queues background uploads for a visit's pictures through WorkManager, one independent three-step
 * chain per item: create the photo item, fetch an S3 URL, then upload. The first request's input
 * carries the visit id and the item as JSON. Each later step receives its parent's output data, as
 * WorkManager chains do. An empty list enqueues nothing.
 */
package com.syvitor.service.rest.photos;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.form.PictureItem;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class UploadPicturesManager {

    public void uploadPictures(int visitId, List<PictureItem> items) {
        for(PictureItem item : items) {
            // Every step retries with exponential backoff starting at 30,000 ms, and only runs
            // while a network connection is available.
            OneTimeWorkRequest.Builder createRequestBuilder =  new OneTimeWorkRequest.Builder(CreatePhotoItemWorker.class)
                    .setBackoffCriteria(
                            BackoffPolicy.EXPONENTIAL,
                            30000,
                            TimeUnit.MILLISECONDS
                    ).setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build());


            Data.Builder builder =  new Data.Builder();
            // The int visit id is widened and stored as a long, so workers must read it with
            // getLong.
            builder.putLong("visitId", visitId);
            Gson gson = new Gson();
            // The item is serialized with Gson so it fits in WorkManager Data, which holds only
            // primitive values and strings.
            builder.putString("pictureItem",gson.toJson(item));

            createRequestBuilder.setInputData(builder.build());

            OneTimeWorkRequest.Builder getS3UrlBuilder =  new OneTimeWorkRequest.Builder(GetS3UrlWorker.class)
                    .setBackoffCriteria(
                            BackoffPolicy.EXPONENTIAL,
                            30000,
                            TimeUnit.MILLISECONDS
                    ).setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build());


            OneTimeWorkRequest.Builder uploadS3Builder =  new OneTimeWorkRequest.Builder(UploadS3Worker.class)
                    .setBackoffCriteria(
                            BackoffPolicy.EXPONENTIAL,
                            30000,
                            TimeUnit.MILLISECONDS
                    ).setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build());


            // The order create, then get URL, then upload is fixed by the chain. If a step ends in
            // failure, WorkManager marks the remaining steps of that item's chain as failed, and
            // other items' chains are not affected.
            WorkManager
                    .getInstance(SyviTorApplication.getInstance().getApplicationContext())
                    .beginWith(createRequestBuilder.build())
                    .then(getS3UrlBuilder.build())
                    .then(uploadS3Builder.build()).enqueue();

        }
    }
}
