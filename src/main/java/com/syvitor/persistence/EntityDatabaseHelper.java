/*
 * Contract each entity storage follows to create and migrate its tables.
 */
package com.syvitor.persistence;

import android.database.sqlite.SQLiteDatabase;

public interface EntityDatabaseHelper {
    void onCreate(SQLiteDatabase db);
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
