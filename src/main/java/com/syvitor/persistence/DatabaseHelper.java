/*
 * Opens one SQLite database and hands table creation and migration to whichever entity storages
 * are registered, calling them in registration order. A storage registered after the framework has
 * already run onCreate or onUpgrade for this open will not take part in it.
 */
package com.syvitor.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for databases created with a lower
     * version.
     */
    public static final int DATABASE_VERSION = 30;
    private static final String TAG = "MI-DBHelper";
    List<EntityDatabaseHelper> entityHelpers = new ArrayList<>();

    public DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Timber.tag(TAG).i("Create Database");

        // With no storages registered, the database is created without any tables.
        for (EntityDatabaseHelper helper : entityHelpers) {
            helper.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.tag(TAG).i("Upgrade Database");

        // Each storage gets the same old and new versions and must migrate its own tables on its
        // own.
        for (EntityDatabaseHelper helper : entityHelpers) {
            helper.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public void registerStorage(EntityDatabaseHelper storage) {
        // ArrayList accepts duplicates, so a storage added twice is called twice;
        // unregisterStorage removes only the first match.
        this.entityHelpers.add(storage);
    }

    public void unregisterStorage(EntityDatabaseHelper storage) {
        this.entityHelpers.remove(storage);
    }

}
