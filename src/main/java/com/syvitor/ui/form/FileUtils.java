package com.syvitor.ui.form;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Turns a picked content Uri into a file path the picture code can decode.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * The file path behind uri: the path of a file Uri, the media store's path when that file is
     * readable, otherwise a copy of the content in the app's cache directory. Null when the
     * content cannot be read.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            // Providers that do not know the column throw instead of returning null.
            Timber.tag(TAG).w(e, "query of %s failed for %s", column, uri);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        // The name keeps its extension, which the resize step reuses for the stored picture.
        File out = new File(context.getCacheDir(), name != null ? new File(name).getName() : "picked_image.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            Timber.tag(TAG).e(e, "copy of %s failed", uri);
            return null;
        }
    }
}
