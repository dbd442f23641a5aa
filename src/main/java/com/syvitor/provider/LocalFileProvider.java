/*
 * Exposes files in the app's internal files directory to other apps through openFile, the only
 * method here that does real work; query, getType, insert, delete and update just return null or
 * 0. The static UriMatcher sorts URIs into two kinds. mail/attachment URIs map the requested name
 * to the stored one and open that file read-only. camera/result URIs open a file read-write,
 * creating it empty first if needed. Both paths accept only a bare file name, checked by
 * isPlainFileName.
 */
package com.syvitor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import timber.log.Timber;

/**
 * A Provider giving access to private files in our internal storage, so they can be sent to other apps
 * (mail attachments, read only) or written by them (camera results, read/write).
 */

public class LocalFileProvider extends ContentProvider {

    private static final String TAG = "LocalFileProvider";

    public static final String PROVIDER_NAME="com.syvitor.provider.local.file";
    private static final String MAIL_PATH = "mail/attachment";
    private static final String CAMERA_PATH = "camera/result";

    /**
     * Callers append a file name to these prefixes, and the * patterns below match exactly one
     * further path segment.
     */
    public static final String MAIL_FILE_URI = "content://" + PROVIDER_NAME + "/" + MAIL_PATH+ "/";
    private static final int MAIL = 1;

    public static final String CAMERA_FILE_URI = "content://" + PROVIDER_NAME + "/" + CAMERA_PATH+ "/";
    private static final int CAMERA = 2;


    private static final UriMatcher uriMatcher;

    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(PROVIDER_NAME, MAIL_PATH + "/*", MAIL);
        uriMatcher.addURI(PROVIDER_NAME, CAMERA_PATH + "/*", CAMERA);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    // Only plain file names directly inside filesDir may be served.
    private static boolean isPlainFileName(String name) {
        // A name containing a separator differs from its own getName, so it is refused; for
        // example, sub/a.pdf yields a.pdf.
        return name != null && name.equals(new File(name).getName());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        Timber.tag(TAG).i("Open File - Called with uri: '" + uri + "'."+ uri.getLastPathSegment());

        File f;
        // Checks to see if we have a file to actually return.
        switch (uriMatcher.match(uri)) {
            case MAIL:
                // Strip the prefix up to the first "_" and any leading zeros to get the stored file name.
                String fileName = uri.getLastPathSegment();
                // For example, report_00042.pdf becomes 00042.pdf and then 42.pdf. A name without
                // an underscore is used unchanged, leading zeros included.
                if(fileName.indexOf("_")!=-1) {
                    fileName = fileName.substring(fileName.indexOf("_") + 1);
                    while (fileName.startsWith("0"))
                       fileName = fileName.substring(1);
                }
                // The check runs on the rewritten name, since that is the name joined to the files
                // directory.
                if (!isPlainFileName(fileName))
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                String path = getContext().getFilesDir() + File.separator+ fileName;
                 f = new File(path);
                ParcelFileDescriptor result = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
                return result;

            case CAMERA:
                if (!isPlainFileName(uri.getLastPathSegment()))
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                 f = new File(getContext().getFilesDir(), uri.getLastPathSegment());

                // MODE_READ_WRITE alone does not create a file, so a missing one is first created
                // empty through openFileOutput, which writes into the same files directory.
                if(!f.exists()) {
                    try {
                        getContext().openFileOutput( uri.getLastPathSegment(), Context.MODE_PRIVATE).close();
                    } catch (FileNotFoundException e) {
                        // A failure to create the file goes to the caller. A failure to close the
                        // new stream is only logged, and opening goes ahead.
                        throw e;
                    } catch (IOException e) {
                        Timber.tag(TAG).w(e, "Open File - Could not close new file for uri: '" + uri + "'.");
                    }
                }
                ParcelFileDescriptor result1 = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
                return result1;

            default:
                Timber.tag(TAG).e("Open File - Unsupported uri: '"	+ uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }

}


}
