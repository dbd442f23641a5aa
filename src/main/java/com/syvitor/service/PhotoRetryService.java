package com.syvitor.service;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syvitor.common.ImageUtil;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.model.form.PictureItem;
import com.syvitor.service.rest.RestServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Queue that re-runs failed photo tasks.
 * Keys are stored as "formVisitId-recordId-timestamp".
 */
public class PhotoRetryService {

    /**
     * Preference file names derive from this tag, so renaming the class moves both stores and
     * orphans queued entries.
     */
    private final static String TAG = PhotoRetryService.class.getSimpleName();

    private static PhotoRetryService instance;

    /**
     * Holds the queued items as Gson JSON, keyed "formVisitId-recordId-timestamp".
     */
    private static final SharedPreferences prefs = SyviTorApplication.getInstance()
            .getSharedPreferences(TAG, 0);

    /**
     * Holds the S3-uploaded flag for each item under the same key as in prefs, so both stores must
     * be edited together.
     */
    private static final SharedPreferences postedPrefs = SyviTorApplication.getInstance()
            .getSharedPreferences(TAG + "posted", 0);

    private PhotoRetryService(){}

    public static PhotoRetryService getInstance(){
        if(instance == null){
            synchronized (PhotoRetryService.class) {
                if(instance == null) {
                    instance = new PhotoRetryService();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing if any queued key already has this record id, whatever its visit id; the first
     * put for a record wins.
     */
    public synchronized void put(long formVisitId, PictureItem item){
        Timber.tag("MI_UPLOAD_PIC").d("put() called with: visitId = ["+formVisitId+"], item = ["+item.getImagePath()+"]");
        Map<String, ?> keys = prefs.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()){
            if(entry.getKey().split("-")[1].equalsIgnoreCase(String.valueOf(item.getRecordId()))){
                return;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(item);
        // The timestamp part is the enqueue time that start() ages against.
        editor.putString(formVisitId +"-"+ item.getRecordId()+"-"+String.valueOf(System.currentTimeMillis()), json);
        editor.apply();
    }

    /**
     * Writes only the uploaded flag to postedPrefs; the queued JSON keeps whatever it held at put
     * time.
     */
    public synchronized void update(long formVisitId, PictureItem item){
        Timber.tag("MI_UPLOAD_PIC").d("update() called with: visitId = ["+formVisitId+"], item = ["+item.getRecordId()+"]");
        Map<String, ?> keys = prefs.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()){
            if(entry.getKey().split("-")[1].equalsIgnoreCase(String.valueOf(item.getRecordId()))){
                Timber.tag("MI_UPLOAD_PIC").d("updated key["+entry.getKey()+"]");
                Timber.tag("MI_UPLOAD_PIC").d("updated item s3Uploaded ["+item.isUploadedToS3()+"]");
                SharedPreferences.Editor editor = postedPrefs.edit();
                editor.putBoolean(entry.getKey(),item.isUploadedToS3());
                editor.apply();
            }
        }
    }

    /**
     * The key must exist in prefs; the uploaded flag comes from postedPrefs, not from the stored
     * JSON, and defaults to false.
     */
    public PictureItem get(String key){
        Gson gson = new Gson();
        String json = prefs.getString(key, "");
        PictureItem item = gson.fromJson(json, PictureItem.class);
        item.setUploadedToS3(postedPrefs.getBoolean(key, false));
        return item;
    }

    /**
     * Matches both ids exactly against the key's visit and record parts; the first matching key
     * wins, and no match means false.
     */
    public boolean getS3status(long formVisitId, PictureItem item) {
        Map<String, ?> keys = postedPrefs.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()){
            Timber.tag("MI_UPLOAD_PIC").d("getS3status() found posted items: status = ["+postedPrefs.getBoolean(entry.getKey(), false)+"], item = ["+item.getRecordId()+"]");
            if(entry.getKey().startsWith(formVisitId + "-" + item.getRecordId() + "-")){
                return postedPrefs.getBoolean(entry.getKey(), false);
            }
        }
        return false;
    }

    public synchronized void start(){
        Timber.tag("MI_UPLOAD_PIC").d("start() called");
        Map<String, ?> keys = prefs.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()){
            Timber.tag("MI_UPLOAD_PIC").d("retryQueue key: "+entry.getKey());
            PictureItem item = get(entry.getKey());
            List<PictureItem> items = new ArrayList<>();
            items.add(item);
            //delete after 10 days
            long due = System.currentTimeMillis() - 864000000L;
            // Expired entries are dropped together with the visit's stored links and are not
            // retried.
            if(Long.parseLong(entry.getKey().split("-")[2]) < due) {
                remove(Long.parseLong(entry.getKey().split("-")[0]), get(entry.getKey()));
                DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getPhotoLinksDao().removeLinks(entry.getKey().split("-")[0]);
                continue;
            }
            // The visit id is parsed as an int here but as a long elsewhere.
            uploadPictures(entry.getKey(), Integer.parseInt(entry.getKey().split("-")[0]), items);
        }
    }

    private void uploadPictures(String key, int formIdx, List<PictureItem> items) {
        // Only the first item is used.
        RestServiceHelper.getInstance(SyviTorApplication.getInstance()).uploadPictures(items.get(0).getFormKeyId(), items.get(0).getUploadStatus(), formIdx);
    }

    /**
     * Clears both stores and cached thumbnails for every key whose visit and record parts equal
     * both ids.
     */
    public synchronized void remove(long formVisitId, PictureItem item){
        Timber.tag("MI_UPLOAD_PIC").d("remove() called with: formVisitId = ["+formVisitId+"], item = ["+item.getImagePath()+"]");
        Map<String, ?> keys = prefs.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()){
            if(entry.getKey().startsWith(formVisitId + "-" + item.getRecordId() + "-")){
                prefs.edit().remove(entry.getKey()).apply();
                postedPrefs.edit().remove(entry.getKey()).apply();
                Timber.tag("MI_UPLOAD_PIC").d("removed key: "+entry.getKey());
                ImageUtil.deleteCachedThumbnails(SyviTorApplication.getInstance(),item.getFileName());
            }
        }
    }

    public List<PictureItem> getPictureRecordsForVisit(long formVisitId) {
        List<PictureItem> items = new ArrayList<>();
        Map<String, ?> keys = prefs.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()){
            // Exact match on the visit part of the key, as in remove() and getS3status().
            if(entry.getKey().split("-")[0].equalsIgnoreCase(String.valueOf(formVisitId))){
                PictureItem item = get(entry.getKey());
                items.add(item);
            }
        }
        return items;
    }
}
