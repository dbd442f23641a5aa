// Stand-in for the android-active-record library (org.kroz.activerecord), written for this project; no maker's code.
package org.kroz.activerecord;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An open SQLite database. Each entity class maps to a table named after the class, with an
 * "_id" key and one column per persisted field, created when the class is first used.
 * A version change drops every table, so they are rebuilt from the current classes.
 */
public class Database {
    static final String ID = "_id";
    private static final Map<String, DatabaseBuilder> builders = new HashMap<>();

    private final SQLiteOpenHelper helper;
    private final SQLiteDatabase sql;
    private final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void setBuilder(DatabaseBuilder builder) {
        builders.put(builder.getName(), builder);
    }

    private static synchronized DatabaseBuilder getBuilder(String name) {
        return builders.get(name);
    }

    Database(Context context, String name, int version) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                List<String> names = new ArrayList<>();
                Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                        + " AND name NOT LIKE 'sqlite%' AND name <> 'android_metadata'", null);
                try {
                    while (c.moveToNext()) names.add(c.getString(0));
                } finally {
                    c.close();
                }
                for (String table : names) db.execSQL("DROP TABLE IF EXISTS " + quote(table));
            }
        };
        sql = helper.getWritableDatabase();
        DatabaseBuilder builder = getBuilder(name);
        if (builder != null) {
            for (Class<?> type : builder.getClasses()) table(type);
        }
    }

    SQLiteDatabase sql() {
        return sql;
    }

    /**
     * Returns the quoted table name of the class, creating the table if it does not exist yet.
     */
    synchronized String table(Class<?> type) {
        String table = quote(type.getSimpleName());
        if (!tables.contains(type)) {
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                create.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            }
            sql.execSQL(create.append(')').toString());
            tables.add(type);
        }
        return table;
    }

    void close() {
        helper.close();
    }

    static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /**
     * The class's own non-static, non-transient fields of a storable type, made accessible.
     */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                    || sqlType(f.getType()) == null) continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class
                || Date.class.isAssignableFrom(t)) return "INTEGER";
        return null;
    }
}
