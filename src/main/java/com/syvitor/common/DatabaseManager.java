/*
 * Opens the app's local ActiveRecord database under a given name and keeps the open connection for
 * callers to use. The constructor registers the model classes on a builder, makes that builder
 * global, and then opens the database at a fixed schema version. An open or build failure is
 * logged, and connection is then left null.
 */
package com.syvitor.common;

import android.content.Context;

import com.syvitor.model.Account;
import com.syvitor.model.AdHocForm;
import com.syvitor.model.Country;
import com.syvitor.model.FormRecord;
import com.syvitor.model.SalesGoal;
import com.syvitor.model.State;
import com.syvitor.model.Store;
import com.syvitor.model.StoreType;
import com.syvitor.model.Task;
import com.syvitor.model.UserGroupStoreMapping;
import com.syvitor.model.Visit;
import com.syvitor.model.VisitEventType;

import org.kroz.activerecord.ActiveRecordBase;
import org.kroz.activerecord.ActiveRecordException;
import org.kroz.activerecord.Database;
import org.kroz.activerecord.DatabaseBuilder;

import timber.log.Timber;

public class DatabaseManager {

    private static final String TAG = "MI-DatabaseManager";
    /**
     * Schema version passed to open; the library compares it with the version of the file on disk.
     */
    private static final int DATABASE_VERSION = 5020;

    /**
     * Public so other code can run queries on it directly; it is the single handle closed by
     * close().
     */
    public ActiveRecordBase connection;

    public DatabaseManager(Context context, String databaseName) {
        try {
            DatabaseBuilder builder = new DatabaseBuilder(databaseName);
            // The model classes are added before the builder is made global and the database is
            // opened, so a schema built at open has their tables.
            addBuilderClass(builder);
            Database.setBuilder(builder);
            connection = ActiveRecordBase.open(context, databaseName, DATABASE_VERSION);
        } catch (ActiveRecordException e) {
            Timber.tag(TAG).e("Error opening (or building) the local database");
        }
    }

    public void close() {
        connection.close();
    }

    /*
     * ============================= Private methods
     */

    private void addBuilderClass(DatabaseBuilder builder) {
        // Registers twelve model classes; a model used with this database needs to be listed here
        // to get a table.
        builder.addClass(Account.class);
        builder.addClass(AdHocForm.class);
        builder.addClass(Country.class);
        builder.addClass(FormRecord.class);
        builder.addClass(State.class);
        builder.addClass(Store.class);
        builder.addClass(StoreType.class);
        builder.addClass(Task.class);
        builder.addClass(Visit.class);
        builder.addClass(VisitEventType.class);
        builder.addClass(UserGroupStoreMapping.class);
        builder.addClass(SalesGoal.class);
    }

}
