/*
 * Serves category rows from the category_record table through a content provider backed by one
 * shared, static DatabaseHelper. switchDatabases must run before any query, insert, delete or
 * update, because onCreate leaves that helper unset and every data method reads it. query picks
 * its tables and filter from the URI matched by the static UriMatcher. insert, delete and update
 * always target category_record and call notifyChange, so cursors registered with
 * setNotificationUri can reload.
 */
package com.syvitor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.syvitor.persistence.DatabaseHelper;
import com.syvitor.persistence.FormDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Provider for category data.
 */

public class CategoryProvider extends ContentProvider {
    private static final String TAG = "CategoryProvider";

    private static final String PROVIDER_NAME="com.syvitor.provider.categories";
    private static final String CATEGORIES_PATH = "categories/";
    private static final String AVAILABLE_CATEGORIES_PATH = CATEGORIES_PATH + "available/";

    //Uri to access the categories
    public static final Uri CATEGORIES_URI = Uri.parse("content://" + PROVIDER_NAME + "/" + CATEGORIES_PATH);
    public static final Uri AVAILABLE_CATEGORIES_URI = Uri.parse("content://" + PROVIDER_NAME + "/" + AVAILABLE_CATEGORIES_PATH);

    private static final int CATEGORIES = 1;            //constant for matching all categories
    private static final int CATEGORIES_AVAILABLE = 2;    //constant for matching all available categories

    private static final UriMatcher uriMatcher;


    /**
     * Static, so every instance of this provider shares one helper, and switchDatabases replaces
     * it as a whole.
     */
    private static DatabaseHelper dbHelper;

    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(PROVIDER_NAME, CATEGORIES_PATH, CATEGORIES);
        // The # wildcard matches only a numeric segment, such as categories/available/7, which
        // query later reads back as the picture id.
        uriMatcher.addURI(PROVIDER_NAME, AVAILABLE_CATEGORIES_PATH + "#", CATEGORIES_AVAILABLE);
    }


    /**
     * Switch to a different database
     * @param context
     * @param newDatabase
     */
    public static void switchDatabases(Context context, String newDatabase){
        // close the current helper
        if(dbHelper!=null)
            dbHelper.close();
        // The previous helper is closed first, so its connections are released before the field
        // points at the new database.
        dbHelper = new DatabaseHelper(context, newDatabase);
        new FormDatabaseHelper(dbHelper);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        Timber.tag(TAG).i("Query - Called with uri: '" + uri	 + "'");

        switch (uriMatcher.match(uri)) {
            case CATEGORIES_AVAILABLE:
                qb.setTables("category_record left join picture_category " +
                        "on category_record._id = picture_category.category_id");
                Map<String, String> projectionMap = new HashMap<String, String>();
                projectionMap.put("_id", "category_record._id as _id");
                projectionMap.put("name", "category_record.name as name");
                qb.setProjectionMap(projectionMap);
                // Only _id and name are projected, so distinct collapses the repeated rows the
                // left join produces when a category is linked to several pictures.
                qb.setDistinct(true);
                // The # match makes the last segment numeric. For picture 7, the filter keeps
                // categories linked to picture 7 even when inactive, plus every active category.
                qb.appendWhere("picture_id = " + uri.getLastPathSegment() +
                        " " +
                        "or is_active = " + 1 );
                break;
            case CATEGORIES:
                qb.setTables("category_record");
                qb.appendWhere("is_active = " + 1);
                break;
            default:
                Timber.tag(TAG).e("Query - Unsupported uri: '"	+ uri + "'");
                throw new IllegalArgumentException("Unknown URI");
        }

        Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI, so notifyChange on that URI from insert, delete
        // or update makes it reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }


    @Override
    public String	getType	(Uri uri)	{
        return null;
    }


    @Override
    public Uri	insert	(Uri	uri, ContentValues values)	{
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long	id	=	0;
        try {
            // insertOrThrow throws on a constraint failure instead of returning -1, which is what
            // lets the catch fall back to updating the row with the same _id.
            id = db.insertOrThrow("category_record", null, values);
        }
        catch(Exception e){
            //      the insert failed, e.g. for an item with a _id that is already in the table, so update it instead
            if(db.update("category_record", values, "_id = ?",new String[]{values.get("_id").toString()}) <1) {
                Timber.tag("com.syvitor.provider.categories").d("Error inserting category " + values.toString() +" "+ e.toString());
                return null;
            }
        }

        // After a successful fallback update, id is still 0, so no change is announced and the
        // returned URI ends in /0. A null return means both the insert and the update failed.
        if (id > 0) {
            // Tell any listening cursors that things have changed.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int	delete	(Uri	uri, String selection, String[]	selectionArgs) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int count = db.delete("category_record", selection, selectionArgs);

            if (count > 0)
                getContext().getContentResolver().notifyChange(uri,	null);

            return count;
        }
        catch (NullPointerException e){
            // A NullPointerException inside the block is reported as -1 instead of reaching the
            // caller.
            return -1;
        }
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The selection is passed straight through, so a null selection updates every row of
        // category_record.
        int count  =  db.update("category_record", values,   selection, selectionArgs);
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri,	null);

        return count;
    }
}
