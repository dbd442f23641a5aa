/*
 * Keeps pending picture items in SharedPreferences so they outlive the process. put stores an item
 * as Gson JSON in the file named by TAG under the key visitId-recordId-millis. update records the
 * item's uploaded-to-S3 flag under that same key in a second file named TAG plus posted, get reads
 * an item back and overlays that flag, and remove deletes both entries along with cached
 * thumbnails. put, update and remove synchronize on the singleton returned by getInstance, while
 * get is static and unsynchronized.
 */
package com.syvitor.service.rest.photos;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syvitor.common.ImageUtil;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.form.PictureItem;

import java.util.Map;

import timber.log.Timber;

import static android.content.Context.MODE_PRIVATE;

public class PhotoPrefs {
    private static final String TAG = PhotoPrefs.class.getSimpleName();

    private static PhotoPrefs instance;

    private PhotoPrefs() { }

    /**
     * Created lazily on the first call.
     */
    public static PhotoPrefs getInstance() {
        if (instance == null) {
            synchronized (PhotoPrefs.class) {
                if (instance == null) {
                    instance = new PhotoPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Store the picture item in the shared preferences.
     *
     * @param visitId - id of the current visit
     * @param item - a picture item to post
     */
    public synchronized void put(long visitId, PictureItem item) {
        Timber.tag("MI_UPLOAD_PIC").d("put() called with: visitId = [" + visitId + "], item = [" + item.getImagePath() + "]");
        SharedPreferences sharedPreferences = SyviTorApplication.getInstance().getSharedPreferences(TAG, MODE_PRIVATE);
        if (sharedPreferences != null) {
            for (Map.Entry<String, ?> entry: sharedPreferences.getAll().entrySet()) {
                // we already have this item in our shared preferences so there's no need to insert it again
                String[] key = entry.getKey().split("-");
                // key[1] is the recordId part; the match ignores visitId and timestamp, so an item
                // whose recordId is already stored under any visit is not inserted again.
                if (key[1].equalsIgnoreCase(String.valueOf(item.getRecordId()))) {
                    return;
                }
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(item);
            // For example, visit 12 and record 5 give a key starting 12-5- followed by the current
            // millis; apply updates memory at once and writes to disk later.
            editor.putString(visitId + "-" + item.getRecordId() + "-" + System.currentTimeMillis(), json);
            editor.apply();
        }
    }

    /**
     * Writes only the S3 flag, to every key whose recordId matches regardless of visit; the stored
     * JSON is not rewritten, so other changes to the item are not persisted here.
     */
    public synchronized void update(long visitId, PictureItem item) {
        Timber.tag("MI_UPLOAD_PIC").d("update() called with: visitId = [" + visitId + "], item = [" + item.getRecordId() + "]");
        SharedPreferences sharedPreferences = SyviTorApplication.getInstance().getSharedPreferences(TAG, MODE_PRIVATE);
        if (sharedPreferences != null) {
            for (Map.Entry<String, ?> entry: sharedPreferences.getAll().entrySet()) {
                String[] key = entry.getKey().split("-");
                if (key[1].equalsIgnoreCase(String.valueOf(item.getRecordId()))) {
                    Timber.tag("MI_UPLOAD_PIC").d("updated key[" + entry.getKey() + "]");
                    Timber.tag("MI_UPLOAD_PIC").d("updated item s3Uploaded [" + item.isUploadedToS3() + "]");
                    SharedPreferences preferences = SyviTorApplication.getInstance().getSharedPreferences(TAG + "posted", MODE_PRIVATE);
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(entry.getKey(), item.isUploadedToS3());
                        editor.apply();
                    }
                }
            }
        }
    }

    /**
     * Static read by full key: parses the stored JSON, then sets uploadedToS3 from the posted
     * file, defaulting to false when no flag was written for that key.
     */
    public static PictureItem get(String key) {
        SharedPreferences sharedPreferences = SyviTorApplication.getInstance().getSharedPreferences(TAG, MODE_PRIVATE);
        if (sharedPreferences != null) {
            Gson gson = new Gson();
            PictureItem p = gson.fromJson(sharedPreferences.getString(key, ""), PictureItem.class);
            SharedPreferences preferences = SyviTorApplication.getInstance().getSharedPreferences(TAG + "posted", MODE_PRIVATE);
            if (preferences != null) {
                p.setUploadedToS3(preferences.getBoolean(key,false));
            }
            return p;
        }
        return null;
    }

    /**
     * Remove a picture item from the shared preferences.
     * @param formVisitId - id of the active visit
     * @param item - the picture item to remove
     */
    public synchronized void remove(long formVisitId, PictureItem item) {
        Timber.tag("MI_UPLOAD_PIC").d("remove() called with: formVisitId = [" + formVisitId + "], item = [" + item.getImagePath() + "]");
        SharedPreferences sharedPreferences = SyviTorApplication.getInstance().getSharedPreferences(TAG, MODE_PRIVATE);
        if (sharedPreferences != null) {
            for (Map.Entry<String, ?> entry: sharedPreferences.getAll().entrySet()) {
                // Matching on the full visitId-recordId- prefix limits removal to this visit. For
                // visit 12 and record 5, the prefix 12-5- matches 12-5-<millis> but, because of
                // the trailing dash, not 12-50-<millis>.
                if (entry.getKey().startsWith(formVisitId + "-" + item.getRecordId() + "-")) {
                    sharedPreferences.edit().remove(entry.getKey()).apply();
                    SharedPreferences preferences = SyviTorApplication.getInstance().getSharedPreferences(TAG + "posted", MODE_PRIVATE);
                    if (preferences != null) { preferences.edit().remove(entry.getKey()).apply(); }
                    Timber.tag("MI_UPLOAD_PIC").d("removed key: " + entry.getKey());
                    // Runs once per matching key, each time deleting the thumbnails for the item's
                    // file name.
                    ImageUtil.deleteCachedThumbnails(SyviTorApplication.getInstance(), item.getFileName());
                }
            }
        }
    }

}
