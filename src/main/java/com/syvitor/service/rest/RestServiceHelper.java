/*
 * Process-wide entry point for background picture work. Each public request method creates a
 * random request id and records it as pending under its action. It then starts a service with the
 * parameters, a ResultReceiver and the id. The receiver's callbacks read the id back from the
 * original intent in the result bundle. They clear the pending entry when it still holds that id
 * and rebroadcast the outcome under the action name. Callers get the id back to match broadcasts
 * or to poll isRequestPending.
 */
package com.syvitor.service.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.form.PictureItem;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/**
 * RestServiceHelper class
 *
 */
public class RestServiceHelper {
    private static final String TAG = RestServiceHelper.class.getSimpleName();

    /**
     * Created lazily in getInstance under lock, so only one instance exists per process.
     */
    private static RestServiceHelper instance = null;

    public static final int STATUS_CODE_OK = 200;
    public static final int STATUS_CODE_ERROR = -1;

    public static final int STATUS_DOWNLOAD_IN_PROGRESS = 1;
    public static final int STATUS_DOWNLOAD_FINISHED = 2;

    /**
     * Held as SyviTorApplication so getUploadPicturesResult can reach the form manager.
     */
    private final SyviTorApplication appContext;

    private static final String URL_PROTOCOL = "https://";
    private static final String SERVICE_URL_PATH = "/api/";
    /**
     * Static and public, and rewritten by every setServiceUrl call, so all readers share the last
     * value set.
     */
    public static String serviceUrl;

    private static final Object lock = new Object();

    /**
     * Each key is prefixed by the simple class name, so this one is
     * "RestServiceHelper.EXTRA_REQUEST_ID".
     */
    public static final String EXTRA_REQUEST_ID = RestServiceHelper.class.getSimpleName() + ".EXTRA_REQUEST_ID";
    public static final String EXTRA_RESULT_CODE = RestServiceHelper.class.getSimpleName() + ".EXTRA_RESULT_CODE";
    public static final String EXTRA_FORM_KEY_ID = RestServiceHelper.class.getSimpleName() + ".EXTRA_FORM_KEY_ID";
    public static final String EXTRA_FIELD_ID = RestServiceHelper.class.getSimpleName() + ".EXTRA_FIELD_ID";
    public static final String EXTRA_PICTURE_ITEM = RestServiceHelper.class.getSimpleName() + ".extra.picture_item";
    public static final String EXTRA_PICTURE_ITEMS_LIST = RestServiceHelper.class.getSimpleName() + ".extra.picture_item_list";
    public static final String EXTRA_PICTURE_STATUS = RestServiceHelper.class.getSimpleName() + ".extra.picture_status";
    public static final String EXTRA_PICTURE_STATUS_LIST = RestServiceHelper.class.getSimpleName() + ".extra.picture_status_list";
    public static final String EXTRA_DOWNLOAD_STATUS = RestServiceHelper.class.getSimpleName() + ".extra.download_status";
    public static final String EXTRA_FORM_ID = RestServiceHelper.class.getSimpleName() + ".extra.form_id";
    public static final String EXTRA_FORM_VISIT_MODE = RestServiceHelper.class.getSimpleName() + ".extra.form_visit_mode";
    public static final String EXTRA_PICTURE_ID = RestServiceHelper.class.getSimpleName() + ".extra.picture_id";
    public static final String EXTRA_IN_FILE_PATH = RestServiceHelper.class.getSimpleName() + ".extra.in_file_path";
    public static final String EXTRA_OUT_FILE_NAME = RestServiceHelper.class.getSimpleName() + ".extra.out_file_name";

    /**
     * Each action is the broadcast action for its results and also the key of its entry in
     * pendingRequests.
     */
    public static final String ACTION_GET_HAS_STORES = "GET_HAS_STORES_REQUEST_RESULT";
    public static final String ACTION_GET_CATEGORIES = "GET_CATEGORIES_REQUEST_RESULT";
    public static final String ACTION_UPLOAD_PICTURES = "POST_PICTURES_REQUEST_RESULT";
    public static final String ACTION_DOWNLOAD_PICTURE = "GET_PICTURE_REQUEST_RESULT";
    public static final String ACTION_RESIZE_PICTURE = "RESIZE_PICTURE_REQUEST_RESULT";

    /**
     * Maps an action to the id of its latest request. A second request of the same action replaces
     * the earlier id, so only the newest one can be cleared.
     */
    private final Map<String, Long> pendingRequests = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * An unset "serviceUrl" preference reads as an empty domain, which leaves the protocol prefix
     * directly followed by the /api/ path.
     */
    private RestServiceHelper(Context context) {
        appContext = (SyviTorApplication) context.getApplicationContext();
        String domain = PreferenceManager.getDefaultSharedPreferences(appContext).getString("serviceUrl", "");
        setServiceUrl(domain);
        Timber.tag(TAG).i("Creating Rest Service Helper with Service domain " + domain);
    }

    /**
     * Only the first caller's context is used. Later calls return the same instance whatever
     * context they pass.
     */
    public static RestServiceHelper getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new RestServiceHelper(context);
            }
        }
        return instance;
    }

    public void setServiceUrl(String domain) {
        serviceUrl = URL_PROTOCOL + domain + SERVICE_URL_PATH;
    }

    /**
     * Takes the low 64 bits of a random UUID, so the id can be negative.
     */
    private long generateRequestID() {
        long result = UUID.randomUUID().getLeastSignificantBits();
        return result;
    }

    /**
     * Locks on the synchronized map itself, the mutex Collections.synchronizedMap uses, so the
     * compare and the remove happen atomically. An older request's result cannot clear a newer
     * request's entry.
     */
    private void removePendingRequest(String action, long requestId) {
        synchronized (pendingRequests) {
            Long pending = pendingRequests.get(action);
            if (pending != null && pending == requestId) {
                pendingRequests.remove(action);
            }
        }
    }

    /**
     * Searches the ids of every action, not one action's.
     */
    public boolean isRequestPending(long requestId){
        return pendingRequests.containsValue(requestId);
    }

    /**
     * A null Handler makes onReceiveResult run on whatever thread calls send, here the service's
     * thread.
     */
    public long downloadPicture(List<PictureItem> pictureItemsList) {
        long requestId = generateRequestID();
        pendingRequests.put(ACTION_DOWNLOAD_PICTURE, requestId);
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                handleDownloadPicturesResponse(resultCode, resultData);
            }
        };

        Bundle b = new Bundle();
        // The list must be a Serializable implementation, or this cast throws ClassCastException.
        b.putSerializable(EXTRA_PICTURE_ITEMS_LIST, (Serializable) pictureItemsList);

        Intent intent = new Intent(appContext, PictureDownloadService.class);
        intent.putExtra("restservice.EXTRA_PARAMS", b);
        intent.putExtra("restservice.EXTRA_RESULT_RECEIVER", receiver);
        // The handlers read this id back from the intent stored under
        // restservice.ORIGINAL_INTENT_EXTRA in each result bundle.
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        appContext.startService(intent);
        return requestId;
    }

    /**
     * The form key id, visit mode and visit id go to PictureUploadService. Its result arrives in
     * handleUploadPicturesResponse.
     */
    public long uploadPictures(long formKeyId, int formMode, long formVisitId) {
        long requestId = generateRequestID();
        pendingRequests.put(ACTION_UPLOAD_PICTURES, requestId);
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                handleUploadPicturesResponse(resultCode, resultData);
            }
        };

        Bundle b = new Bundle();
        b.putLong(EXTRA_FORM_KEY_ID, formKeyId);
        b.putInt(EXTRA_FORM_VISIT_MODE, formMode);
        b.putLong(EXTRA_FORM_ID, formVisitId);

        Intent intent = new Intent(appContext, PictureUploadService.class);
        intent.putExtra("restservice.EXTRA_PARAMS", b);
        intent.putExtra("restservice.EXTRA_RESULT_RECEIVER", receiver);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        appContext.startService(intent);
        return requestId;
    }

    /**
     * Starts PictureResizeService for one picture file. Its result arrives in
     * handleResizePictureResponse.
     */
    public long resizePicture(int pictureId, String inFilePath) {
        long requestId = generateRequestID();
        pendingRequests.put(ACTION_RESIZE_PICTURE, requestId);
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                handleResizePictureResponse(resultCode, resultData);
            }
        };

        Bundle b = new Bundle();
        b.putInt(EXTRA_PICTURE_ID, pictureId);
        b.putString(EXTRA_IN_FILE_PATH, inFilePath);

        Intent intent = new Intent(appContext, PictureResizeService.class);
        intent.putExtra("restservice.EXTRA_PARAMS", b);
        intent.putExtra("restservice.EXTRA_RESULT_RECEIVER", receiver);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        appContext.startService(intent);
        return requestId;
    }

    /**
     * Clears the pending resize, if it is still this request's, whatever the result code is. A
     * missing picture id reads as 0, and missing paths read as null.
     */
    protected void handleResizePictureResponse(int resultCode, Bundle resultData) {
        // A null resultData throws here. Without the original intent nothing is cleared or
        // broadcast.
        Intent intent = resultData.getParcelable("restservice.ORIGINAL_INTENT_EXTRA");
        if (intent != null) {
            long requestId = intent.getLongExtra(EXTRA_REQUEST_ID, 0);

            removePendingRequest(ACTION_RESIZE_PICTURE, requestId);

            int pictureId = resultData.getInt(EXTRA_PICTURE_ID, 0);
            String filePath = resultData.getString(EXTRA_IN_FILE_PATH);
            String fileName = resultData.getString(EXTRA_OUT_FILE_NAME);

            // The broadcast carries no result code or request id, only the picture id and the two
            // paths.
            Intent broadcastIntent = new Intent(ACTION_RESIZE_PICTURE);
            broadcastIntent.putExtra(EXTRA_PICTURE_ID, pictureId);
            broadcastIntent.putExtra(EXTRA_IN_FILE_PATH, filePath);
            broadcastIntent.putExtra(EXTRA_OUT_FILE_NAME, fileName);

            appContext.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Called once per picture. The pending download entry is removed only when the status is
     * FINISHED and it is still this request's.
     */
    protected void handleDownloadPicturesResponse(int resultCode, Bundle resultData) {
        Intent intent = resultData.getParcelable("restservice.ORIGINAL_INTENT_EXTRA");
        if (intent != null) {
            long requestId = intent.getLongExtra(EXTRA_REQUEST_ID, 0);

            // A bundle without the status reads 0, which is neither IN_PROGRESS nor FINISHED, so
            // the pending entry is kept. The REQUEST_INVALID results from RestService are one such
            // case.
            int downloadStaus = resultData.getInt(EXTRA_DOWNLOAD_STATUS);
            if (downloadStaus == STATUS_DOWNLOAD_FINISHED) {
                removePendingRequest(ACTION_DOWNLOAD_PICTURE, requestId);
            }

            // Null when the bundle holds no item, and it is then broadcast as null.
            PictureItem item = (PictureItem) resultData.getSerializable(EXTRA_PICTURE_ITEM);

            Intent broadcastIntent = new Intent(ACTION_DOWNLOAD_PICTURE);
            broadcastIntent.putExtra(EXTRA_REQUEST_ID, requestId);
            broadcastIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
            broadcastIntent.putExtra(EXTRA_PICTURE_ITEM, item);
            broadcastIntent.putExtra(EXTRA_DOWNLOAD_STATUS, downloadStaus);

            appContext.sendBroadcast(broadcastIntent);
        }
        // Logged even when the original intent was missing and nothing was broadcast.
        Timber.tag(TAG).i("handleDownloadPicturesResponse " + resultCode + " " + resultData);
    }

    /**
     * The status list is forwarded as a Bundle, and the pending upload entry is removed on any
     * result, if it is still this request's.
     */
    protected void handleUploadPicturesResponse(int resultCode, Bundle resultData) {
        Intent intent = resultData.getParcelable("restservice.ORIGINAL_INTENT_EXTRA");
        if (intent != null) {
            long requestId = intent.getLongExtra(EXTRA_REQUEST_ID, 0);
            // Null when absent, and forwarded as null.
            Bundle pictureStatusList = resultData.getBundle(EXTRA_PICTURE_STATUS_LIST);

            removePendingRequest(ACTION_UPLOAD_PICTURES, requestId);
            Intent broadcastIntent = new Intent(ACTION_UPLOAD_PICTURES);
            broadcastIntent.putExtra(EXTRA_REQUEST_ID, requestId);
            broadcastIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
            broadcastIntent.putExtra(EXTRA_PICTURE_STATUS_LIST, pictureStatusList);

            appContext.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Reads the visit's picture records from the database. It neither reads nor changes the
     * pending request state.
     */
    public List<PictureItem> getUploadPicturesResult(long formKeyId) {
        return appContext.getFormManager().getPictureRecordsForVisit(formKeyId);
    }
}
